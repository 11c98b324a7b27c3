/*
 * Robolectric tests for the workout list, the detail screen, deletion, sharing and the map screen.
 * setUp makes the app's AsyncTasks run inline and stores two workouts, an older sequences one and
 * a newer free one, each with a track and a mode config. The ids of those workouts are kept in
 * first and second. The map checks find a marker's screen point through the map projection, tap
 * it, then tap the button of the info window that tap opened. They reach private fields such as
 * mMap, infoWindow and markers by reflection.
 */
package drarivex.sjogging;

import static drarivex.sjogging.TestSupport.app;
import static drarivex.sjogging.TestSupport.idle;
import static drarivex.sjogging.TestSupport.nextStarted;
import static drarivex.sjogging.TestSupport.storeWorkout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import drarivex.sjogging.database.Config;
import drarivex.sjogging.database.ConfigHandler;
import drarivex.sjogging.database.db_tracking;
import drarivex.sjogging.database.db_workouts;
import drarivex.sjogging.database.workouts;

@RunWith(RobolectricTestRunner.class)
public class WorkoutsTest {

    /**
     * Ids returned by storeWorkout for the two seeded workouts, passed to the screens as the wid
     * or workoutid extra.
     */
    int first;
    int second;

    @Before
    public void setUp() {
        // Runs the app's AsyncTasks at once for every test; their results still wait for idle().
        TestSupport.runTasksInline();
        first = storeWorkout("01.06.2026 08:00", "3.200", 1800, 6, 3000, "50.0,8.0/50.01,8.01/50.02,8.03", "sequences");
        second = storeWorkout("03.06.2026 18:30", "1.500", 1500, 0, 1200, "51.0,9.0/51.005,9.01", "free");
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Opens the detail screen the way the list does, with the workout id as a string extra named
     * wid.
     */
    static DetailActivity detail(int wid) {
        return Robolectric.buildActivity(DetailActivity.class,
                new Intent(app(), DetailActivity.class).putExtra("wid", "" + wid)).setup().get();
    }

    /** A private field of the screen, such as its map or info window, or of the map. */
    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass makes it throw NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static GoogleMap map(Activity activity) throws Exception {
        return (GoogleMap) field(activity, "mMap");
    }

    static void touch(View target, float x, float y) {
        // A DOWN then an UP at the same point, 10 ms apart, makes a tap, and idle() lets the map's
        // click handling finish.
        target.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Taps the marker on the map, then the zoom button of the info window it opens. */
    static void tapMarkerThenButton(Activity activity, Marker marker) throws Exception {
        View wrapper = activity.findViewById(R.id.maplayout);
        Point at = map(activity).getProjection().toScreenLocation(marker.getPosition());
        touch(wrapper, at.x, at.y);
        ViewGroup window = (ViewGroup) field(activity, "infoWindow");
        View button = window.findViewById(R.id.button);
        // The info window sits 59 dp above the marker point; the density is cast to int before the
        // multiply, so a density of 1.5 counts as 1.
        int bottom = 59 * (int) activity.getResources().getDisplayMetrics().density;
        // The window is centred on the marker horizontally and its bottom lies that offset above
        // it, so its top-left is at x minus half its width and at y minus the offset minus its
        // height; adding the centre of the button within the window gives the screen point to tap.
        touch(wrapper, at.x - window.getWidth() / 2f + button.getLeft() + button.getWidth() / 2f,
                at.y - bottom - window.getHeight() + button.getTop() + button.getHeight() / 2f);
    }

    @Test
    public void listShowsNewestFirstAndOpensTheDetail() {
        MainActivity main = TestSupport.mainShowing(3);
        ListView list = main.findViewById(R.id.workoutlist);
        // Newest first: the free workout is row 0, its 1500 seconds shown as 00:25:00 and its mode
        // drawn with the small free icon.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("03.06.2026 18:30", ((TextView) row.findViewById(R.id.workout_title)).getText().toString());
        assertEquals("1.500", ((TextView) row.findViewById(R.id.workout_distance)).getText().toString());
        assertEquals("00:25:00", ((TextView) row.findViewById(R.id.workout_time)).getText().toString());
        assertEquals(R.drawable.ic_free_small,
                shadowOf(((ImageView) row.findViewById(R.id.workout_ico)).getDrawable()).getCreatedFromResId());
        // Passing row as convertView checks that the adapter resets the mode icon on a reused row:
        // the sequences workout shows 6 sequences and no drawable.
        View other = list.getAdapter().getView(1, row, list); // the free workout's row, reused
        assertEquals("6", ((TextView) other.findViewById(R.id.workout_sequences)).getText().toString());
        assertNull(((ImageView) other.findViewById(R.id.workout_ico)).getDrawable());

        // Row 1 is the older workout, so the started DetailActivity gets first as wid.
        shadowOf(list).performItemClick(1);
        Intent open = nextStarted(main);
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("" + first, open.getStringExtra("wid"));
    }

    @Test
    public void detailShowsFiguresBarsMarkerAndRoute() throws Exception {
        DetailActivity activity = detail(first);
        idle();
        // 3.200 miles in 1800 seconds, which is half an hour, gives the 6.40 mph average.
        assertEquals("Distance\n3.200miles", text(activity, R.id.workout_distance));
        assertEquals("Time\n00:30:00", text(activity, R.id.workout_time));
        assertEquals("Average speed\n6.40mph", text(activity, R.id.workout_speedaverage));
        assertEquals("Calories\n~90.00 Kcal", text(activity, R.id.workout_calories));
        assertEquals("Targets: 5.0 miles, 60 minutes, 6.0 mph.", text(activity, R.id.recommendation));
        // The bars are set against the targets: distance 3.2 of 5.0 gives 64, time 30 of 60
        // minutes gives 50 percent, and 6.40 against 6.0 mph shows 100.
        assertEquals(64, ((ProgressBar) activity.findViewById(R.id.progressBar1)).getProgress());
        assertEquals("50%", text(activity, R.id.display_pr2));
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progressBar3)).getProgress());
        // Share stays hidden because this workout has no id config; the share test adds one.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.workout_list_share).getVisibility());

        Marker marker = activity.markers;
        // The marker sits on the track's last point, latitude 50.02, and the camera is centred
        // there.
        assertEquals(50.02, marker.getPosition().latitude, 1e-9);
        assertEquals(50.02, map(activity).getCameraPosition().target.latitude, 1e-9); // fitted to the marker
        tapMarkerThenButton(activity, marker);
        // After the info-window button is tapped, the whole three-point track is drawn and the
        // zoom is 7.
        assertEquals(3, activity.line.getPoints().size());
        assertEquals(7f, map(activity).getCameraPosition().zoom, 0f);

        // The place button opens GMapActivity for this workout, and cancel finishes the detail
        // screen.
        activity.findViewById(R.id.workout_list_place).performClick();
        Intent map = nextStarted(activity);
        assertEquals(GMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("" + first, map.getStringExtra("workoutid"));
        activity.findViewById(R.id.workout_list_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWorkoutOfNoSecondsOpensWithAFullSpeedBar() {
        // Zero seconds leaves no elapsed time for the average speed, and the speed bar must still
        // come out full at 100.
        DetailActivity activity = detail(storeWorkout("04.06.2026 07:00", "0.400", 0, 0, 500, "50.0,8.0", "free"));
        idle();
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progressBar3)).getProgress());
    }

    @Test
    public void deleteRemovesWorkoutTrackAndConfig() {
        DetailActivity activity = detail(second);
        // Deleting removes the workout row, its track and its mode config, leaves the other
        // workout, and starts an intent asking for fragment 3, the list.
        activity.findViewById(R.id.workout_list_del).performClick();
        assertNull(new db_workouts(app()).getWorkout(second));
        assertNull(new db_tracking(app()).getTracking(second));
        assertNull(new ConfigHandler(app()).getConfig("mode", "" + second));
        assertTrue(new db_workouts(app()).getWorkout(first) != null);
        Intent back = nextStarted(activity);
        assertEquals("3", back.getStringExtra("loadfragment"));
    }

    @Test
    public void shareNeedsFacebookAndAWebId() throws Exception {
        // An id config for the workout makes the share button visible, and its value 77 ends the
        // shared link.
        new ConfigHandler(app()).addConfig(new Config("id", "77", first));
        DetailActivity activity = detail(first);
        View share = activity.findViewById(R.id.workout_list_share);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        // Without a stored session, sharing only toasts the facebook_description text.
        assertEquals(app().getString(R.string.facebook_description), ShadowToast.getTextOfLatestToast());

        app().getSharedPreferences("facebook-session", Context.MODE_PRIVATE).edit()
                .putString("access_token", "token").putLong("expires_date", System.currentTimeMillis() + 60000).commit();
        Facebook.POSTS.clear();
        // A new detail screen is built so it reads the session just written.
        activity = detail(first);
        activity.findViewById(R.id.workout_list_share).performClick();
        // The post is made off the main looper, so the test polls for up to about two seconds.
        for (int i = 0; i < 100 && Facebook.POSTS.isEmpty(); i++) {
            Thread.sleep(20);
        }
        // The message joins the date and the distance, and the link ends in the id 77.
        assertEquals("01.06.2026 08:00: 3.200 miles", Facebook.POSTS.get(0).getString("message"));
        assertEquals("http://www.stride.example/workout/77", Facebook.POSTS.get(0).getString("link"));
    }

    @Test
    public void mapShowsEveryTrackedWorkout() throws Exception {
        db_workouts db = new db_workouts(app());
        // This third workout has no track, so it counts for neither completeworkouts nor a marker.
        db.addWorkout(new workouts(1, 60, 10, "0.1", "04.06.2026 07:00")); // no track: no marker
        GMapActivity activity = Robolectric.buildActivity(GMapActivity.class).setup().get();
        idle();
        assertEquals(2, activity.completeworkouts);
        assertEquals(2, ((List<?>) field(map(activity), "markers")).size()); // one per tracked workout
        LatLng center = map(activity).getCameraPosition().target;
        // The camera target lies midway between the last track points of the two workouts: (50.02
        // + 51.005) / 2 = 50.5125.
        assertEquals(50.5125, center.latitude, 1e-9); // between the two markers
        // No route is drawn until a marker's info-window button is tapped.
        assertNull(activity.line);

        tapMarkerThenButton(activity, activity.markers); // the last marker placed: the first workout
        assertEquals(3, activity.line.getPoints().size());
        // On this screen the button zooms to 15, against 7 on the detail screen.
        assertEquals(15f, map(activity).getCameraPosition().zoom, 0f);
    }

    @Test
    public void mapWithAWorkoutIdDrawsItsRouteAtOnce() throws Exception {
        // A workoutid extra makes the screen draw that workout's route without any tap: the second
        // workout's two points, ending at latitude 51.005.
        GMapActivity activity = Robolectric.buildActivity(GMapActivity.class,
                new Intent(app(), GMapActivity.class).putExtra("workoutid", "" + second)).setup().get();
        idle();
        assertEquals(2, activity.line.getPoints().size());
        assertEquals(51.005, activity.line.getPoints().get(1).latitude, 1e-9);
    }
}
