/* Stand-in for Google Maps' UiSettings: the stand-in map has no pan or zoom gestures, taps on markers stay. */
package com.google.android.gms.maps;

public final class UiSettings {
    boolean gesturesEnabled = true;

    public void setAllGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }
}
