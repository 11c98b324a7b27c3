/*
 * Tests run the tracking screen SJoggingActivity under Robolectric with simulated GPS fixes, BLE
 * heart-rate records, accelerometer events and a main-looper clock moved by hand. setUp enables
 * the Bluetooth adapter, reports BLE support and registers an accelerometer before every test.
 * runIntent builds the run settings, and start grants location and sets the activity up. fix, beat
 * and tick then feed position, pulse and time, and distances appear in miles. Paths ending in
 * System.exit run inside expectExit, which turns the exit into an exception and restores the old
 * security manager afterwards.
 */
package drarivex.sjogging;

import static drarivex.sjogging.TestSupport.app;
import static drarivex.sjogging.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.androidplot.xy.XYPlot;

import java.security.Permission;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import drarivex.sjogging.database.ConfigHandler;
import drarivex.sjogging.database.db_tracking;
import drarivex.sjogging.database.db_workouts;
import drarivex.sjogging.database.workouts;

@RunWith(RobolectricTestRunner.class)
public class SJoggingActivityTest {

    static final double MILES = 0.62137;
    /**
     * Set in setUp; beat() hands records to the scan callbacks registered on this adapter.
     */
    BluetoothAdapter adapter;
    /**
     * Registered with the sensor shadow, so the step-counter test can address events to it.
     */
    Sensor accelerometer;

    @Before
    public void setUp() {
        adapter = ((android.bluetooth.BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // The BLE system feature is reported present before any activity is built, as is the
        // enabled adapter above.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
    }

    /**
     * Walk and run legs are 0.12 and 0.18 miles. ALERT_TYPE is "none", "miles" or "time", with
     * ALERT_DIST as its target. RUN_MODE is "sequences" or "free", and STEP_COUNTER is "on" or
     * "off". All values travel as strings.
     */
    static Intent runIntent(String mode, String alertType, String alertValue, String steps) {
        return new Intent(app(), SJoggingActivity.class).putExtra("KM_WALK", "0.12").putExtra("KM_RUN", "0.18")
                .putExtra("ALERT_TYPE", alertType).putExtra("ALERT_DIST", alertValue)
                .putExtra("RUN_MODE", mode).putExtra("STEP_COUNTER", steps);
    }

    static SJoggingActivity start(Intent intent) {
        // Both location permissions are granted before setup, so the activity takes fixes without
        // a permission request; the permission tests build the activity without this.
        shadowOf((android.app.Application) app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        return Robolectric.buildActivity(SJoggingActivity.class, intent).setup().get();
    }

    /** A fix that many km north of the start point, a second after the last one. */
    static void fix(double kmNorth, float accuracy) {
        // The clock moves a second before each fix, so consecutive fixes are a second apart. One
        // degree of latitude is taken as 111.195 km, so 0.1 km north adds about 0.0009 degrees.
        tick(1);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(50 + kmNorth / 111.195);
        location.setLongitude(8);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void tick(int seconds) {
        // idleFor moves the main looper's clock forward and runs the tasks that fall due in that
        // span, so delayed work posted by the activity fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * The rate goes into byte 13 of a 20-byte record. The record is handed with signal strength
     * -60 to every scan callback the adapter holds, and then the looper is drained.
     */
    void beat(int bpm) {
        byte[] record = new byte[20];
        record[13] = (byte) bpm;
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(null, -60, record);
        }
        idle();
    }

    /**
     * The lock toggle is checked first; with it unchecked, Go during a run only toasts that the
     * screen is locked.
     */
    static void stop(SJoggingActivity activity) {
        ((ToggleButton) activity.findViewById(R.id.stop_lock)).setChecked(true);
        activity.findViewById(R.id.go).performClick();
    }

    @Test
    public void runIsMeasuredAndSaved() {
        SJoggingActivity activity = start(runIntent("sequences", "none", "2", "off"));
        fix(0, 3);
        Button go = activity.findViewById(R.id.go);
        assertEquals("Start", go.getText().toString());
        go.performClick();
        beat(120);
        tick(2);
        fix(0.1, 3);
        beat(132);
        tick(1);
        // Go, then tick(2), then the fix's own second, then tick(1): four seconds in all.
        assertEquals("00:00:04", text(activity, R.id.stoppuhr));
        // 0.1 km north is 0.0621 miles, shown to three places.
        assertEquals("0.062 miles", text(activity, R.id.cont_distance));
        assertEquals("74.6 mph", text(activity, R.id.cont_kmh)); // 0.0621 miles in 3 s
        // The pulse is smoothed five parts old to one part new, so 120 then 132 gives (600 + 132)
        // / 6 = 122.
        assertEquals("122 bpm", text(activity, R.id.heart_rate));

        stop(activity);
        // Stopping with some distance asks whether to save. The positive button stores the run and
        // returns to MainActivity.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        List<workouts> saved = new db_workouts(app()).getAllWorkouts();
        assertEquals(1, saved.size());
        assertEquals("0.062", saved.get(0).getDistance());
        assertEquals(Integer.valueOf(4), saved.get(0).getSeconds());
        int id = saved.get(0).getID();
        ConfigHandler cf = new ConfigHandler(app());
        // Per-workout settings are ConfigHandler rows keyed by the workout id, here the smoothed
        // pulses "120,122" and the mode.
        assertEquals("120,122", cf.getConfig("heartrate", "" + id).getValue());
        assertEquals("sequences", cf.getConfig("mode", "" + id).getValue());
        String coords = new db_tracking(app()).getTracking(id).getCoords();
        // The stored track for the workout splits on "/" into three parts.
        assertEquals(3, coords.split("/").length);
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void accuracyIconFollowsTheBands() {
        SJoggingActivity activity = start(runIntent("free", "none", "2", "off"));
        // Each accuracy falls in a different band, from 45 for the disconnected icon down to 5 for
        // the full one. Each fix also moves 10 m further north.
        float[] accuracies = {45, 35, 25, 15, 8, 5};
        int[] icons = {R.drawable.networkwirelessdisconnected, R.drawable.networkwirelessnone,
                R.drawable.networkwirelesslow, R.drawable.networkwirelessmedium,
                R.drawable.networkwirelesshigh, R.drawable.networkwirelessfull};
        TextView clock = activity.findViewById(R.id.stoppuhr);
        for (int i = 0; i < icons.length; i++) {
            fix(0.01 * i, accuracies[i]);
            // The icon is the left compound drawable of the clock view, compared by the resource
            // it was created from.
            assertEquals(icons[i], shadowOf(clock.getCompoundDrawables()[0]).getCreatedFromResId());
        }
        // Free mode shows its own label instead of a sequence.
        assertEquals("Free Running", text(activity, R.id.sequence_statuss));
    }

    @Test
    public void sequencesSwitchBetweenWalkAndRun() {
        // Walking lasts 0.12 miles and running a further 0.18. At 0.2 km, or 0.124 miles, the run
        // leg starts. At 0.45 km, or 0.280 miles, the run is only 0.155 in. At 0.6 km, or 0.373
        // miles, it is 0.249 in, so walking resumes.
        SJoggingActivity activity = start(runIntent("sequences", "none", "2", "off"));
        fix(0, 3);
        activity.findViewById(R.id.go).performClick();
        fix(0.1, 3);
        assertEquals("Sequence:\nwalk", text(activity, R.id.sequence_statuss));
        fix(0.2, 3); // 0.124 miles walked: the run leg begins
        assertEquals("Sequence:\nrun", text(activity, R.id.sequence_statuss));
        // A leg change is announced by speech and by a one-second vibration.
        assertEquals("Sequence changed, keep running.",
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        assertEquals(1000, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE))
                .getMilliseconds());
        fix(0.45, 3); // 0.155 miles run: not yet 0.18
        assertEquals("Sequence:\nrun", text(activity, R.id.sequence_statuss));
        fix(0.6, 3);
        assertEquals("Sequence:\nwalk", text(activity, R.id.sequence_statuss));
        // roundx is 2 after the two leg changes.
        assertEquals(2, activity.roundx);
    }

    @Test
    public void halftimeAlertByDistanceComesOnce() {
        SJoggingActivity activity = start(runIntent("free", "miles", "0.4", "off"));
        fix(0, 3);
        activity.findViewById(R.id.go).performClick();
        fix(0.3, 3); // 0.186 miles, half of 0.4 is 0.2
        tick(1);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.title_alert_mess).getVisibility());
        // 0.35 km is 0.217 miles, past half of the 0.4-mile target, so the alert shows after the
        // next tick.
        fix(0.35, 3);
        tick(1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_alert_mess).getVisibility());
        assertEquals("Halbzeit erreicht!", ShadowToast.getTextOfLatestToast());
        // With toasts reset, three more seconds past the mark bring no second toast.
        ShadowToast.reset();
        tick(3);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void halftimeAlertByTime() {
        // A target of 1 with type "time" puts halftime 30 seconds after Go. At 29 seconds nothing
        // shows; the 30th second shows the alert and speaks.
        SJoggingActivity activity = start(runIntent("free", "time", "1", "off"));
        fix(0, 3);
        activity.findViewById(R.id.go).performClick();
        tick(29);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.title_alert_mess).getVisibility());
        tick(1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_alert_mess).getVisibility());
        assertEquals("You have reached your halftime.",
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void stepCounterCountsPeaksOnlyWhenOn() throws InterruptedException {
        // Each setting gets its own freshly started activity.
        for (String setting : new String[] {"on", "off"}) {
            SJoggingActivity activity = start(runIntent("free", "none", "2", setting));
            fix(0, 3);
            SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
            Thread.sleep(250); // peaks within 200 ms of the start are not counted
            // Two readings a simulated second apart count as two steps when the counter is on.
            // When it is off, none are counted and the count view stays invisible.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {20, 0, 0}).build());
            tick(1);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {9, 0, 3}).build());
            boolean on = setting.equals("on");
            assertEquals(on ? 2 : 0, activity.stepscounted);
            assertEquals(on ? View.VISIBLE : View.INVISIBLE,
                    activity.findViewById(R.id.stepcounter_count).getVisibility());
        }
    }

    @Test
    public void heartRateIsSmoothedFilteredAndPlotted() {
        SJoggingActivity activity = start(runIntent("free", "none", "2", "off"));
        fix(0, 3);
        beat(100); // before Go: shown nowhere, kept as the smoothing base
        assertEquals("n/a", text(activity, R.id.heart_rate));
        activity.findViewById(R.id.go).performClick();
        beat(220); // (500 + 220) / 6 = 120
        assertEquals("120 bpm", text(activity, R.id.heart_rate));
        beat(10); // (600 + 10) / 6 = 101
        beat(0); // (505 + 0) / 6 = 84
        beat(255); // (420 + 255) / 6 = 112
        // The smoothed values after Go are 120, 101, 84 and 112. So the maximum is 120, and their
        // mean 417 / 4 = 104.25 shows as 104.2; the bar holds the latest value.
        assertEquals("max. hr\n120 bpm", text(activity, R.id.heart_rate_max));
        assertEquals("hr avg.\n104.2 bpm", text(activity, R.id.heart_rate_maxx));
        assertEquals(112, ((ProgressBar) activity.findViewById(R.id.hrBar)).getProgress());
        ((ViewFlipper) activity.findViewById(R.id.details)).showNext();
        idle();
        ViewGroup row = (ViewGroup) activity.findViewById(R.id.heart_rate_max).getParent();
        for (int i = 0; i < row.getChildCount(); i++) { // pulse, average, max: none pushed below the row
            assertTrue(row.getChildAt(i).getBottom() <= row.getHeight());
        }
        // After 21 more beats the plot is visible, and its first series holds 20 points.
        for (int i = 0; i < 21; i++) {
            beat(112);
        }
        XYPlot plot = activity.findViewById(R.id.mySimpleXYPlot);
        assertEquals(View.VISIBLE, plot.getVisibility());
        assertEquals(20, plot.getSeriesSet().iterator().next().size());
    }

    @Test
    public void outOfRangeBeatsAreDropped() {
        SJoggingActivity activity = start(runIntent("free", "none", "2", "off"));
        fix(0, 3);
        activity.findViewById(R.id.go).performClick();
        // 50 and 220 are both dropped, so lastbeat stays "0"; 219 and 51 are accepted.
        beat(50);
        beat(220);
        assertEquals("0", activity.lastbeat);
        // With no earlier accepted beat, 219 becomes the smoothing base at once, which is why the
        // next line uses 5 × 219 = 1095.
        beat(219);
        beat(51); // (1095 + 51) / 6 = 191
        assertEquals("191 bpm", text(activity, R.id.heart_rate));
        assertEquals("max. hr\n219 bpm", text(activity, R.id.heart_rate_max));
        // A short record from another device leaves the shown pulse as it was.
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(null, -70, new byte[10]); // another device's short record
        }
        idle();
        assertEquals("191 bpm", text(activity, R.id.heart_rate));
    }

    @Test
    public void stopNeedsTheLockAndZeroDistanceEndsWithoutAsking() {
        SJoggingActivity activity = start(runIntent("free", "none", "2", "off"));
        Button go = activity.findViewById(R.id.go);
        go.performClick(); // no fix yet: nothing happens
        // start_counter stays 0 because Go does nothing before a fix.
        assertEquals(0, activity.start_counter);
        fix(0, 3);
        go.performClick();
        // The first Go after a fix starts the run and shows the lock toggle.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stop_lock).getVisibility());
        go.performClick();
        assertEquals("Gesperrt. Unlock zum entsperren.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, activity.start_counter);
        // Stopping with zero distance exits at once, with no save dialog and no workout row.
        expectExit(() -> stop(activity));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, new db_workouts(app()).getWkCount());
    }

    @Test
    public void discardSavesNothing() {
        SJoggingActivity activity = start(runIntent("free", "none", "2", "off"));
        fix(0, 3);
        activity.findViewById(R.id.go).performClick();
        fix(0.5, 3);
        stop(activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        expectExit(() -> {
            // The negative button discards the run: the activity exits, and neither workout nor
            // tracking rows are stored.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
        });
        assertEquals(0, new db_workouts(app()).getWkCount());
        assertEquals(0, new db_tracking(app()).getConfigCount());
    }

    @Test
    public void backTwiceAbandons() {
        SJoggingActivity activity = start(runIntent("free", "none", "2", "off"));
        // The first back press only toasts the double-exit hint; the second finishes the activity
        // and starts MainActivity.
        activity.onBackPressed();
        assertEquals(app().getString(R.string.doubleexit), ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void musicSwipeAndPauseNotification() {
        ActivityController<SJoggingActivity> controller = Robolectric.buildActivity(SJoggingActivity.class,
                runIntent("free", "none", "2", "off"));
        // Only fine location is granted here.
        shadowOf((android.app.Application) app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SJoggingActivity activity = controller.setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_music);
        assertEquals(MediaStore.INTENT_ACTION_MUSIC_PLAYER, TestSupport.nextStarted(activity).getAction());

        View layout = activity.findViewById(R.id.layout);
        // A swipe from x = 300 to x = 100 moves the details flipper to its second page.
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
        assertEquals(1, ((ViewFlipper) activity.findViewById(R.id.details)).getDisplayedChild());

        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Pausing posts notification 1 with the notify text; resuming cancels it.
        controller.pause();
        assertEquals(app().getString(R.string.notify), shadowOf(shadowOf(notifications).getNotification(1)).getContentText());
        controller.resume();
        assertNull(shadowOf(notifications).getNotification(1));
    }

    /** Answers the pending permission request as the system's dialog does. */
    static void answerPermissions(SJoggingActivity activity, int result) {
        // The extras carry the permission names the activity asked for and one result per name.
        // The requestPermissions who-key routes this result to the activity's permission callback,
        // as the platform's dialog does.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", activity.PermissionsLocation)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {result, result});
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", 0,
                Activity.RESULT_OK, answer);
    }

    @Test
    public void grantingLocationStartsTheFixes() {
        SJoggingActivity activity = Robolectric.buildActivity(SJoggingActivity.class,
                runIntent("free", "none", "2", "off")).setup().get();
        // Without granted permissions the activity asks on setup, with coarse location first.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, asked[0]);
        shadowOf((android.app.Application) app()).grantPermissions(asked);
        answerPermissions(activity, PackageManager.PERMISSION_GRANTED);
        // Once granted, a fix arrives and Go reads "Start".
        fix(0, 3);
        assertEquals("Start", ((Button) activity.findViewById(R.id.go)).getText().toString());
        activity.onBackPressed();
        activity.onBackPressed(); // the reset stops the fixes it started
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusingLocationLeavesTheRun() {
        SJoggingActivity activity = Robolectric.buildActivity(SJoggingActivity.class,
                runIntent("free", "none", "2", "off")).setup().get();
        // A refusal finishes the activity.
        answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bluetoothEnableRequestStartsTheScanWhenAccepted() {
        // With the adapter off, the activity asks to enable it and does not scan. A cancelled
        // answer changes nothing; an accepted one registers one scan callback.
        shadowOf(adapter).setEnabled(false);
        SJoggingActivity activity = start(runIntent("free", "none", "2", "off"));
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
    }

    @Test
    public void stopScanAndDestroyReleaseTheScanAndSensors() {
        shadowOf((android.app.Application) app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<SJoggingActivity> controller = Robolectric.buildActivity(SJoggingActivity.class,
                runIntent("free", "none", "2", "on")).setup();
        SJoggingActivity activity = controller.get();
        // stopScan and startScan take a view argument but work with null, removing and adding the
        // single scan callback.
        activity.stopScan(null);
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        activity.startScan((View) null);
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
        // Tearing the activity down removes the scan callback and every sensor listener, the step
        // counter's included.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertTrue(shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty());
    }

    /**
     * A distinct type lets expectExit tell the trapped exit from any other exception in a cause
     * chain.
     */
    static final class ExitTrapped extends SecurityException {
    }

    /** The activity ends some paths with System.exit(0); this catches it. */
    static void expectExit(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        // Every permission check passes except exit, which throws ExitTrapped instead of ending
        // the test process.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitTrapped();
            }
        });
        try {
            action.run();
            // If no exit came, fail throws an AssertionError that the catch below receives. It has
            // no ExitTrapped among its causes, so assertNotNull reports it.
            fail("System.exit was not called");
        } catch (Throwable t) {
            Throwable cause = t;
            // The exit may arrive wrapped in another exception, so the cause chain is walked.
            while (cause != null && !(cause instanceof ExitTrapped)) {
                cause = cause.getCause();
            }
            assertNotNull("unexpected " + t, cause);
        } finally {
            // The previous security manager is restored even when an assertion fails.
            System.setSecurityManager(previous);
        }
    }
}
