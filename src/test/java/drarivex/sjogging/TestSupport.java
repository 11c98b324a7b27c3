package drarivex.sjogging;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import drarivex.sjogging.database.ConfigHandler;
import drarivex.sjogging.database.Config;
import drarivex.sjogging.database.db_tracking;
import drarivex.sjogging.database.db_workouts;
import drarivex.sjogging.database.tracking;
import drarivex.sjogging.database.workouts;

/** Helpers shared by the tests: starting screens, running the app's tasks, storing workouts. */
final class TestSupport {

    private TestSupport() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's AsyncTasks then run at once, and their results land on the next idle(). */
    static void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity mainShowing(int view) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.displayView(view);
        idle();
        return main;
    }

    static Fragment shown(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.frame_container);
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static void signIn(String mail) {
        new drarivex.sjogging.classes.Toolbox(null, app()).setDefaults("user_mail", mail);
    }

    /** Stores a workout as the run screen saves it: workout row, track and mode. */
    static int storeWorkout(String date, String distance, int seconds, int sequences, int steps,
            String coords, String mode) {
        db_workouts db = new db_workouts(app());
        int id = (int) db.addWorkout(new workouts(sequences, seconds, steps, distance, date));
        db.close();
        db_tracking tdb = new db_tracking(app());
        tdb.addTracking(new tracking(0, id, coords));
        tdb.close();
        ConfigHandler cf = new ConfigHandler(app());
        cf.addConfig(new Config("mode", mode, id));
        cf.close();
        return id;
    }
}
