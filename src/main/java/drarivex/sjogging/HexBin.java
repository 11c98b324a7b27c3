package drarivex.sjogging;

/**
 * Turns bytes into upper-case hex text, two characters a byte, so byte n stands at characters 2n
 * and 2n+1.
 */
public final class HexBin {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    private HexBin() {
    }

    public static String encode(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[2 * i] = DIGITS[(data[i] >> 4) & 0x0F];
            out[2 * i + 1] = DIGITS[data[i] & 0x0F];
        }
        return new String(out);
    }
}
