/*
 * Tests exercise the profile screen, number 21 of MainActivity. fill() enters a nick, an age, a
 * gender and a distance target. Saving writes the profile to the backend account when one is
 * signed in, otherwise to ConfigHandler rows on the phone, and either way returns to HomeFragment.
 * Other tests toggle the Facebook button against the "facebook-session" preferences and feed BLE
 * scan records to the callbacks the screen registers. The last test leaves the screen while a save
 * is pending, catching uncaught exceptions through a default handler.
 */
package drarivex.sjogging;

import static drarivex.sjogging.TestSupport.app;
import static drarivex.sjogging.TestSupport.idle;
import static drarivex.sjogging.TestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drarivex.sjogging.database.ConfigHandler;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest extends BackendTest {

    /**
     * Gender position 1 is stored as "Male". Checking the distance switch makes its edit field
     * visible.
     */
    static void fill(MainActivity main, String nick, String distance) {
        ((TextView) main.findViewById(R.id.edit_nick)).setText(nick);
        ((TextView) main.findViewById(R.id.edit_age)).setText("41");
        ((Spinner) main.findViewById(R.id.edit_gender)).setSelection(1);
        ((Switch) main.findViewById(R.id.switch_target_distance)).setChecked(true);
        ((TextView) main.findViewById(R.id.edit_target_distance)).setText(distance);
    }

    @Test
    public void signedInSaveGoesToTheServerAndComesBack() throws Exception {
        // The account is created on the test backend and signed in before the screen opens, so the
        // save goes to the server.
        TestSupport.serverAccount("ann@runner.example", 0);
        TestSupport.signIn("ann@runner.example");
        MainActivity main = TestSupport.mainShowing(21);
        // The distance field stays hidden until its switch is on.
        assertEquals(View.GONE, main.findViewById(R.id.edit_target_distance).getVisibility());
        fill(main, "Ann", "10");
        assertEquals(View.VISIBLE, main.findViewById(R.id.edit_target_distance).getVisibility());
        main.findViewById(R.id.edit_save).performClick();
        idle();
        assertEquals(HomeFragment.class, shown(main).getClass());
        // The server's copy of the profile holds the nick, the gender text and the target distance
        // under nick, gender and tg_dist.
        assertEquals("Ann", backend.profileOf("ann@runner.example").get("nick"));
        assertEquals("Male", backend.profileOf("ann@runner.example").get("gender"));
        assertEquals("10", backend.profileOf("ann@runner.example").get("tg_dist"));

        // Reopening the screen loads the saved profile back: gender position 1, the distance
        // switch on and the time switch off.
        main.displayView(21);
        idle();
        assertEquals("Ann", ((TextView) main.findViewById(R.id.edit_nick)).getText().toString());
        assertEquals(1, ((Spinner) main.findViewById(R.id.edit_gender)).getSelectedItemPosition());
        assertTrue(((Switch) main.findViewById(R.id.switch_target_distance)).isChecked());
        assertFalse(((Switch) main.findViewById(R.id.switch_target_time)).isChecked());
        ((Switch) main.findViewById(R.id.switch_target_distance)).setChecked(false);
        assertEquals("", ((TextView) main.findViewById(R.id.edit_target_distance)).getText().toString());
    }

    @Test
    public void saveWithoutAccountStaysOnThePhone() {
        MainActivity main = TestSupport.mainShowing(21);
        fill(main, "Bob", "5");
        main.findViewById(R.id.edit_save).performClick();
        idle();
        assertEquals(HomeFragment.class, shown(main).getClass());
        // With no account, the values land in ConfigHandler rows whose second key is "0".
        assertEquals("Bob", new ConfigHandler(app()).getConfig("nick", "0").getValue());
        assertEquals("5", new ConfigHandler(app()).getConfig("tg_dist", "0").getValue());
    }

    @Test
    public void facebookConnectAndDisconnect() {
        MainActivity main = TestSupport.mainShowing(21);
        Button fb = main.findViewById(R.id.facebook_connect);
        assertEquals("connect", fb.getText().toString());
        // Connecting writes a session whose expires_date lies in the future and relabels the
        // button "disconnect".
        fb.performClick();
        assertEquals("disconnect", fb.getText().toString());
        SharedPreferences session = app().getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
        assertTrue(session.getLong("expires_date", 0) > System.currentTimeMillis());

        main.displayView(21); // the session is kept
        idle();
        fb = main.findViewById(R.id.facebook_connect);
        assertEquals("disconnect", fb.getText().toString());
        // A second click on the reopened screen removes the access token, and the button reads
        // "connect" again.
        fb.performClick();
        idle();
        assertNull(session.getString("access_token", null));
        assertEquals("connect", ((Button) main.findViewById(R.id.facebook_connect)).getText().toString());
    }

    @Test
    public void heartRateSensorPanelSwitchesWhenASensorIsSeen() throws InterruptedException {
        // The adapter is enabled before the screen opens, so the screen registers LE scan
        // callbacks, which the loops below call directly.
        BluetoothAdapter adapter = ((BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        MainActivity main = TestSupport.mainShowing(21);
        // Byte 13 of a 20-byte record carries the rate. With 30 no sensor counts as seen, the
        // 10-byte record must be ignored, and 95 switches to the active panel showing "95 bpm".
        byte[] record = new byte[20];
        record[13] = (byte) 30; // out of range: no sensor yet
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(null, -60, record);
        }
        idle();
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(null, -70, new byte[10]); // another device's short record
        }
        idle();
        record[13] = (byte) 95;
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(null, -60, record);
        }
        Thread.sleep(1300); // the screen looks once, a second after it opens
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.layout_hrsensor_inactive).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_hrsensor_active).getVisibility());
        assertEquals("95 bpm", ((TextView) main.findViewById(R.id.profile_hr_scale)).getText().toString());
    }

    @Test
    public void leavingWhileSavingOrBeforeTheSensorCheckIsSafe() throws Exception {
        // Uncaught exceptions from any thread go into a thread-safe list. The previous default
        // handler is put back in finally, so other tests keep it.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            MainActivity main = TestSupport.mainShowing(21);
            fill(main, "Cid", "7");
            main.findViewById(R.id.edit_save).performClick(); // its result is still on the way
            // The test switches to the coach screen while the save is pending. Executing the
            // pending transactions at once removes the profile fragment before its save result and
            // its one-second sensor check arrive.
            main.displayView(4);
            main.getFragmentManager().executePendingTransactions();
            idle();
            assertEquals(NickiFragment.class, shown(main).getClass());
            // The nick is still stored on the phone although the screen was left.
            assertEquals("Cid", new ConfigHandler(app()).getConfig("nick", "0").getValue());
            Thread.sleep(1300); // the sensor check comes a second after the screen opened
            idle();
            // Neither late callback may have thrown on any thread.
            assertEquals(List.of(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
