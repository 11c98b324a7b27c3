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
        if (view != 1) { // the main screen opens on Home
            main.displayView(view);
        }
        idle();
        return main;
    }

    static Fragment shown(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.frame_container);
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Posts a form to the backend stand-in, as another phone of the user would. */
    static String post(String url, String form) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /** Registers the mail on the backend stand-in and uploads that many workouts from elsewhere. */
    static void serverAccount(String mail, int workouts) throws Exception {
        post("https://sync.example/sjogging/login.php", "user=" + mail + "&pass=secret1");
        for (int i = 0; i < workouts; i++) {
            post("https://sync.example/sjogging/sync.php", "workout_user=" + mail + "&workout_date=0" + (i + 1)
                    + ".05.2026+07:30&workout_dist=2.5&workout_time=1500&workout_sqs=4&workout_steps=3000"
                    + "&workout_tracking=50.0,8.0/50.01,8.01");
        }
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
