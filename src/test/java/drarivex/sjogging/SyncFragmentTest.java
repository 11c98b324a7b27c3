/*
 * Robolectric tests that drive the sync screen, opened as view 5 of MainActivity, against the
 * server account set up through TestSupport. They cover uploading one workout, refusing a
 * duplicate or rejected upload, importing the server's workouts over the local ones, signing in
 * from the embedded form, and surviving a recreate. Each test seeds the server account and the
 * local workout, track and mode rows before it opens the screen, so the fragment's first count and
 * list already see them. Clicks hand work to the app's background tasks, and idle() drains the
 * main looper so their results land before the assertions. The fragment's unsavedwks field and
 * popup are read directly.
 */
package drarivex.sjogging;

import static drarivex.sjogging.TestSupport.app;
import static drarivex.sjogging.TestSupport.idle;
import static drarivex.sjogging.TestSupport.shown;
import static drarivex.sjogging.TestSupport.storeWorkout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.android.Facebook;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import drarivex.sjogging.classes.Toolbox;
import drarivex.sjogging.database.ConfigHandler;
import drarivex.sjogging.database.db_tracking;
import drarivex.sjogging.database.db_workouts;
import drarivex.sjogging.database.tracking;
import drarivex.sjogging.database.workouts;

@RunWith(RobolectricTestRunner.class)
public class SyncFragmentTest extends BackendTest {

    /**
     * Builds a fresh row view for the position through the adapter and clicks the list with that
     * same view, so the storage icon returned is the one the click handler updates; idle() then
     * runs the queued results so its drawable is final.
     */
    static ImageView tapRow(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.synclist);
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        idle();
        return row.findViewById(R.id.sync_storage);
    }

    @Test
    public void uploadStoresTheWebIdAndSharesOnFacebook() throws Exception {
        // Two workouts already on the server make the first count 2, and after one upload the
        // count read back is 3.
        TestSupport.serverAccount("ann@runner.example", 2);
        TestSupport.signIn("ann@runner.example");
        storeWorkout("06.06.2026 06:45", "2.000", 1200, 4, 2000, "50.0,8.0/50.01,8.0", "free");
        int id = storeWorkout("07.06.2026 06:45", "4.100", 2400, 8, 5000, "50.0,8.0/50.02,8.0", "sequences");
        // A session token that expires a minute from now lets the share after the upload go out
        // without a login.
        app().getSharedPreferences("facebook-session", Context.MODE_PRIVATE).edit()
                .putString("access_token", "token").putLong("expires_date", System.currentTimeMillis() + 60000).commit();
        // POSTS is static and outlives each test, so it is emptied before the share this test
        // waits for.
        Facebook.POSTS.clear();

        MainActivity main = TestSupport.mainShowing(5);
        SyncFragment sync = (SyncFragment) shown(main);
        // unsavedwks holds the count the server reports, here the two seeded workouts, not the
        // number of local rows.
        assertEquals("2", sync.unsavedwks);
        ListView list = main.findViewById(R.id.synclist);
        assertEquals(2, list.getAdapter().getCount());
        // The list shows newest first, so row 0 is the workout whose id was kept from the second
        // storeWorkout call.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("07.06.2026 06:45", ((TextView) row.findViewById(R.id.workout_title)).getText().toString());

        ImageView icon = tapRow(main, 0);
        // Tapping a row only opens a dialog; the upload starts from its positive button.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(R.drawable.ic_action_storage_save, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(app().getString(R.string.wk_saved), ShadowToast.getTextOfLatestToast());
        ConfigHandler cf = new ConfigHandler(app());
        // After an upload, the sync config under the workout's id reads "1" and the id config
        // holds the numeric id the server returned.
        assertEquals("1", cf.getConfig("sync", "" + id).getValue());
        String webId = cf.getConfig("id", "" + id).getValue();
        assertTrue(webId.matches("\\d+"));
        assertEquals(HomeFragment.class, shown(main).getClass());
        // The share is posted off the main looper, so the test polls up to 100 times at 20 ms,
        // about two seconds, before reading the first post.
        for (int i = 0; i < 100 && Facebook.POSTS.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals("http://www.stride.example/workout/" + webId, Facebook.POSTS.get(0).getString("link"));

        main.displayView(5); // only the other workout is left to sync
        idle();
        // Reopening the screen lists only the workout not yet uploaded, 2 minus 1, and the server
        // count has grown from 2 to 3.
        assertEquals(1, ((ListView) main.findViewById(R.id.synclist)).getAdapter().getCount());
        assertEquals("3", ((SyncFragment) shown(main)).unsavedwks);
    }

    @Test
    public void aDateTheServerHoldsIsADuplicate() throws Exception {
        TestSupport.serverAccount("bob@runner.example", 1);
        TestSupport.signIn("bob@runner.example");
        // This date equals the first one serverAccount uploads, so the server already holds it.
        storeWorkout("01.05.2026 07:30", "2.500", 1500, 4, 3000, "50.0,8.0/50.01,8.01", "sequences");
        MainActivity main = TestSupport.mainShowing(5);
        ImageView icon = tapRow(main, 0);
        // No dialog button is pressed, yet after tapRow's idle the icon keeps its plain storage
        // drawable, the toast reports the workout as already saved, and the screen stays on sync.
        assertEquals(R.drawable.ic_action_storage, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(app().getString(R.string.wk_allreadysaved), ShadowToast.getTextOfLatestToast());
        assertEquals(SyncFragment.class, shown(main).getClass());
    }

    @Test
    public void importReplacesLocalWorkoutsWithTheServers() throws Exception {
        TestSupport.serverAccount("cat@runner.example", 2);
        TestSupport.signIn("cat@runner.example");
        // A track under workout id 99, which has no workout row, checks that the import also drops
        // tracks that belong to no workout.
        new db_tracking(app()).addTracking(new tracking(0, 99, "1.0,1.0")); // a track left from a deleted workout
        storeWorkout("09.06.2026 10:00", "9.000", 3600, 10, 9000, "52.0,9.0/52.1,9.0", "free");
        MainActivity main = TestSupport.mainShowing(5);
        // The import button opens the popup whose title quotes the server count.
        main.findViewById(R.id.syncit).performClick();
        View pop = ((SyncFragment) shown(main)).popup.getContentView();
        assertEquals("The server holds 2 workouts. Replace the workouts on this phone with them?",
                ((TextView) pop.findViewById(R.id.imp_title)).getText().toString());
        pop.findViewById(R.id.button_yes).performClick();
        idle();
        assertEquals(app().getString(R.string.finished), ShadowToast.getTextOfLatestToast());
        assertEquals(HomeFragment.class, shown(main).getClass());

        // The server's two workouts replace the local one; the first row returned is the second
        // uploaded workout, and its whole-second time came through as 1500.
        List<workouts> local = new db_workouts(app()).getAllWorkouts();
        assertEquals(2, local.size());
        assertEquals("02.05.2026 07:30", local.get(0).getDate());
        assertEquals(Integer.valueOf(1500), local.get(0).getSeconds());
        // Two tracks remain, one per imported workout, so both the orphan track and the old local
        // track were removed.
        assertEquals(2, new db_tracking(app()).getConfigCount());
        assertEquals("50.0,8.0/50.01,8.01", new db_tracking(app()).getTracking(local.get(0).getID()).getCoords());
        // No mode config is left under id 1, and an imported workout is marked as synced.
        assertNull(new ConfigHandler(app()).getConfig("mode", "1"));
        assertEquals("1", new ConfigHandler(app()).getConfig("sync", "" + local.get(1).getID()).getValue());
    }

    @Test
    public void withoutAccountTheSignInFormSignsIn() {
        storeWorkout("09.06.2026 10:00", "9.000", 3600, 10, 9000, "52.0,9.0/52.1,9.0", "free");
        MainActivity main = TestSupport.mainShowing(5);
        tapRow(main, 0);
        // With no user mail stored, tapping a row shows the sign-in form instead of the sync form.
        assertEquals(View.VISIBLE, main.findViewById(R.id.register_form).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.sync_form).getVisibility());

        // The toggle flips the submit button's text between login and connect, and a second click
        // brings it back to connect.
        TextView toggle = main.findViewById(R.id.signin_newaccount);
        toggle.performClick();
        assertEquals(app().getString(R.string.login), ((Button) main.findViewById(R.id.signin_submit)).getText());
        assertEquals(app().getString(R.string.signin_newaccount), toggle.getText());
        toggle.performClick();
        assertEquals(app().getString(R.string.connect), ((Button) main.findViewById(R.id.signin_submit)).getText());

        ((TextView) main.findViewById(R.id.signin_mail)).setText("dan@runner.example");
        ((TextView) main.findViewById(R.id.signin_password)).setText("x");
        // The first password, "x", is refused with the signup_e2 toast; the second submit, with a
        // longer password, is accepted.
        main.findViewById(R.id.signin_submit).performClick();
        idle();
        assertEquals(app().getString(R.string.signup_e2), ShadowToast.getTextOfLatestToast());
        ((TextView) main.findViewById(R.id.signin_password)).setText("secret1");
        main.findViewById(R.id.signin_submit).performClick();
        idle();
        // A successful sign-in stores the mail in the defaults, switches to the sync form, and
        // leaves the new account's server count at "0".
        assertEquals("dan@runner.example", new Toolbox(null, app()).getDefaults("user_mail"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.sync_form).getVisibility());
        assertTrue(shown(main) instanceof SyncFragment);
        assertEquals("0", ((SyncFragment) shown(main)).unsavedwks);
    }

    @Test
    public void afterTurningThePhoneThePreloaderIsOnTheScreenAndImportAsksBeforeTheCount() {
        TestSupport.signIn("eve@runner.example");
        // The activity is built directly instead of through mainShowing, so the same controller
        // can recreate it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().displayView(5);
        idle();
        // From here on, AsyncTasks go to an executor that drops them, so the count requested after
        // the recreate never runs and the preloader stays on screen.
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the count never arrives
        MainActivity main = controller.recreate().get();
        idle();
        PopupWindow preloader = ((SyncFragment) shown(main)).popup;
        assertTrue(preloader.isShowing());
        // A non-null window token shows the popup was attached to the recreated activity's window.
        assertNotNull(((WindowManager.LayoutParams) preloader.getContentView().getRootView().getLayoutParams()).token);
        // With no count delivered, the import popup quotes 0.
        main.findViewById(R.id.syncit).performClick();
        assertEquals("The server holds 0 workouts. Replace the workouts on this phone with them?",
                ((TextView) ((SyncFragment) shown(main)).popup.getContentView().findViewById(R.id.imp_title)).getText());
    }

    @Test
    public void aMalformedImportKeepsTheLocalWorkouts() throws Exception {
        TestSupport.serverAccount("fay@runner.example", 1);
        // An extra server workout whose time has a fraction, 1500.5, and whose track has a single
        // point, while serverAccount always sends whole seconds.
        TestSupport.post("https://sync.example/sjogging/sync.php", "workout_user=fay@runner.example"
                + "&workout_date=02.05.2026+07:30&workout_dist=2.5&workout_time=1500.5&workout_sqs=4"
                + "&workout_steps=3000&workout_tracking=50.0,8.0");
        TestSupport.signIn("fay@runner.example");
        storeWorkout("09.06.2026 10:00", "9.000", 3600, 10, 9000, "52.0,9.0/52.1,9.0", "free");
        MainActivity main = TestSupport.mainShowing(5);
        main.findViewById(R.id.syncit).performClick();
        ((SyncFragment) shown(main)).popup.getContentView().findViewById(R.id.button_yes).performClick();
        // Confirming the import leaves the single local workout and its track untouched, so one
        // bad server row keeps the whole replace from happening.
        idle();
        List<workouts> local = new db_workouts(app()).getAllWorkouts();
        assertEquals(1, local.size());
        assertEquals("09.06.2026 10:00", local.get(0).getDate());
        assertEquals(1, new db_tracking(app()).getConfigCount());
    }

    @Test
    public void anUploadTheServerRefusesStaysUnsynced() {
        TestSupport.signIn("gus@runner.example"); // the server holds no such account
        int id = storeWorkout("09.06.2026 10:00", "9.000", 3600, 10, 9000, "52.0,9.0/52.1,9.0", "free");
        MainActivity main = TestSupport.mainShowing(5);
        // The upload fails without any dialog button being pressed: the row shows the error icon,
        // signup_e6 is toasted, and no sync config is written for the workout.
        ImageView icon = tapRow(main, 0);
        assertEquals(R.drawable.ic_action_storage_error, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(app().getString(R.string.signup_e6), ShadowToast.getTextOfLatestToast());
        assertNull(new ConfigHandler(app()).getConfig("sync", "" + id));
    }
}
