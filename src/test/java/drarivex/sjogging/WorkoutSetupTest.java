/*
 * Robolectric tests for the workout setup screen, view 2 of MainActivity, and the settings screen
 * it opens. Choosing a mode enables the start button. That button launches SJoggingActivity with
 * the run mode, the walk and run distances, the alert type and value, and the step-counter state
 * taken from the stored settings. The second test edits those settings, saves them, and checks
 * that they reach the next run intent and the reopened form. It then saves the "none" alert choice
 * with the step counter off and checks how the form comes back.
 */
package drarivex.sjogging;

import static drarivex.sjogging.TestSupport.idle;
import static drarivex.sjogging.TestSupport.nextStarted;
import static drarivex.sjogging.TestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorkoutSetupTest {

    static void set(MainActivity main, int id, String text) {
        ((TextView) main.findViewById(id)).setText(text);
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void chosenModeStartsTheRunWithTheStoredSettings() {
        MainActivity main = TestSupport.mainShowing(2);
        View start = main.findViewById(R.id.startit);
        // The start button stays disabled until one of the mode buttons is pressed.
        assertFalse(start.isEnabled());
        main.findViewById(R.id.imageButton2).performClick();
        assertTrue(start.isEnabled());
        start.performClick();
        Intent run = nextStarted(main);
        assertEquals(SJoggingActivity.class.getName(), run.getComponent().getClassName());
        assertEquals("free", run.getStringExtra("RUN_MODE"));
        // With nothing saved yet, the intent carries the defaults: walk 0.08, run 0.12, a distance
        // alert of 2, and the step counter off.
        assertEquals("0.08", run.getStringExtra("KM_WALK"));
        assertEquals("0.12", run.getStringExtra("KM_RUN"));
        assertEquals("distance", run.getStringExtra("ALERT_TYPE"));
        assertEquals("2", run.getStringExtra("ALERT_DIST"));
        assertEquals("off", run.getStringExtra("STEP_COUNTER"));
        // Picking the other mode button changes RUN_MODE to sequences.
        main.findViewById(R.id.imageButton1).performClick();
        start.performClick();
        assertEquals("sequences", nextStarted(main).getStringExtra("RUN_MODE"));
    }

    @Test
    public void settingsAreSavedAndComeBack() {
        MainActivity main = TestSupport.mainShowing(2);
        // The third image button opens the settings screen in the same frame.
        main.findViewById(R.id.imageButton3).performClick();
        idle();
        assertEquals(ConfigFragment.class, shown(main).getClass());
        assertEquals("0.08", text(main, R.id.km_walk));
        assertEquals("0.12", text(main, R.id.km_run));
        assertEquals("2", text(main, R.id.alert_distance));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_spinner).getVisibility());
        ToggleButton alert = main.findViewById(R.id.alert_status);
        // Turning the alert off hides the distance row, and turning it back on shows
        // layout_distance_t.
        alert.performClick();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.layout_distance).getVisibility());
        alert.performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_distance_t).getVisibility());

        set(main, R.id.km_walk, "0.1");
        set(main, R.id.km_run, "0.3");
        set(main, R.id.alert_distance, "30");
        ((Spinner) main.findViewById(R.id.alert_halftime)).setSelection(2);
        main.findViewById(R.id.steps_toggle).performClick();
        // The settings screen reuses the startit id for its save button.
        View save = main.findViewById(R.id.startit); // below the screen's edge until the form is dragged up
        View form = main.findViewById(R.id.frame_container);
        long t = SystemClock.uptimeMillis();
        // A press at y 300, moves from 280 up to 0 in 20 px steps with rising event times, and a
        // release at 0 drag the form about 300 px up, so the save button ends fully inside the
        // window, as the assertion after idle() checks.
        form.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
        for (int y = 280; y >= 0; y -= 20) {
            form.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        form.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 50, 0, 0));
        idle();
        int[] at = new int[2];
        save.getLocationInWindow(at);
        assertTrue(save.getHeight() > 0 && at[1] + save.getHeight() <= main.getWindow().getDecorView().getHeight());
        save.performClick();
        idle();
        // Saving returns to the setup screen.
        assertEquals(WorkoutFragment.class, shown(main).getClass());

        main.findViewById(R.id.imageButton1).performClick();
        main.findViewById(R.id.startit).performClick();
        Intent run = nextStarted(main);
        // The saved values reach the run intent, and spinner entry 2 sends the alert type as time
        // with 30 as its value.
        assertEquals("0.1", run.getStringExtra("KM_WALK"));
        assertEquals("0.3", run.getStringExtra("KM_RUN"));
        assertEquals("time", run.getStringExtra("ALERT_TYPE"));
        assertEquals("30", run.getStringExtra("ALERT_DIST"));
        assertEquals("on", run.getStringExtra("STEP_COUNTER"));

        // Reopening settings reads back the stored values, the spinner choice and the step toggle.
        main.startFragment(new ConfigFragment(), "Settings");
        idle();
        assertEquals("0.1", text(main, R.id.km_walk));
        assertEquals("time", ((Spinner) main.findViewById(R.id.alert_halftime)).getSelectedItem());
        assertTrue(((ToggleButton) main.findViewById(R.id.steps_toggle)).isChecked());

        // "none" hides the alert rows on the next visit, and the step counter can go off again
        ((Spinner) main.findViewById(R.id.alert_halftime)).setSelection(0);
        // Spinner entry 0 and the toggle turned off are saved; no drag is needed this time, since
        // performClick runs the click listener wherever the button sits.
        main.findViewById(R.id.steps_toggle).performClick();
        main.findViewById(R.id.startit).performClick();
        idle();
        main.startFragment(new ConfigFragment(), "Settings");
        idle();
        // On the next visit the alert toggle starts off and the spinner row is hidden.
        assertFalse(((ToggleButton) main.findViewById(R.id.alert_status)).isChecked());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.layout_spinner).getVisibility());
        assertFalse(((ToggleButton) main.findViewById(R.id.steps_toggle)).isChecked());
    }
}
