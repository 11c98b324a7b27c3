/*
 * Holds the app's custom permission names as string constants for code to reference.
 */
package drarivex.sjogging;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "drarivex.sjogging.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "drarivex.sjogging.permission.MAPS_RECEIVE";
    }
}
