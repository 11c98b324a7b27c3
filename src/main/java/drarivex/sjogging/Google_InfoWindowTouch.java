package drarivex.sjogging;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Touch listener for a button inside a map info window: a press released on the button confirms a
 * click for the marker whose window is shown.
 */
public abstract class Google_InfoWindowTouch implements View.OnTouchListener {

    private final View view;
    private Marker marker;
    private boolean pressed = false;

    public Google_InfoWindowTouch(View view) {
        this.view = view;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean inside = event.getX() >= 0 && event.getX() <= view.getWidth()
                && event.getY() >= 0 && event.getY() <= view.getHeight();
        int action = event.getActionMasked();
        if (inside && action == MotionEvent.ACTION_DOWN) {
            pressed = true;
        } else if (inside && action == MotionEvent.ACTION_UP && pressed) {
            pressed = false;
            onClickConfirmed(view, marker);
        } else if (!inside || action == MotionEvent.ACTION_CANCEL) {
            pressed = false;
        }
        view.setPressed(pressed);
        return false;
    }

    protected abstract void onClickConfirmed(View v, Marker marker);
}
