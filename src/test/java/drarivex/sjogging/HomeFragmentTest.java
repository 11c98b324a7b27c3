/*
 * Tests the home screen under Robolectric against the test backend. Signed out, it shows the
 * stored workout count, a disconnected label, an ad, and working links and menu items. Signed in
 * with a reward due from the server, it fades in the reward card once, plays one sound and opens
 * the rewards page. When the server cannot be reached, no reward card or sound appears. Media
 * sources are captured so sounds can be counted.
 */
package drarivex.sjogging;

import static drarivex.sjogging.TestSupport.app;
import static drarivex.sjogging.TestSupport.idle;
import static drarivex.sjogging.TestSupport.nextStarted;
import static drarivex.sjogging.TestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest extends BackendTest {

    /**
     * Holds one entry per media source the app prepares.
     */
    final java.util.List<Object> sounds = new java.util.ArrayList<>();

    @Before
    public void setUp() {
        sounds.clear();
        // Robolectric needs media info for each source before playback. Returning a 250 ms
        // duration with no preparation delay lets PlaySound run, and the callback records the
        // source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.add(source);
            return new ShadowMediaPlayer.MediaInfo(250, 0);
        });
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void signedOutHomeCountsWorkoutsAndLinks() {
        TestSupport.storeWorkout("01.06.2026 08:00", "1.000", 600, 2, 100, "50.0,8.0", "free");
        TestSupport.storeWorkout("02.06.2026 08:00", "2.000", 900, 4, 200, "50.0,8.0", "free");
        MainActivity main = TestSupport.mainShowing(1);
        // startpage shows the number of stored workouts, which is 2 here.
        assertEquals("2", text(main, R.id.startpage));
        assertEquals("disconnected", text(main, R.id.goto_online));
        assertEquals(View.GONE, main.findViewById(R.id.reward).getVisibility());
        assertTrue(((LinearLayout) main.findViewById(R.id.gAd)).getChildAt(0) instanceof AdView);

        main.findViewById(R.id.goto_online).performClick();
        // Of the two clicks, only goto_facebook starts an activity, as the null check below
        // confirms.
        main.findViewById(R.id.goto_facebook).performClick();
        Intent social = nextStarted(main);
        assertEquals(ContentActivity.class.getName(), social.getComponent().getClassName());
        assertEquals("https://social.example/app-page", social.getStringExtra("feed"));
        assertEquals(null, nextStarted(main));

        // Menu items switch fragments through transactions, so idle() runs them before the shown
        // fragment is checked.
        shadowOf(main).clickMenuItem(R.id.action_extendet_profile);
        idle();
        assertEquals(ProfileFragment.class, shown(main).getClass());
        main.displayView(1);
        idle();
        shadowOf(main).clickMenuItem(R.id.action_extendet_feedback);
        idle();
        assertEquals(AboutFragment.class, shown(main).getClass());
    }

    @Test
    public void rewardFadesInOnceAndOpensThePage() throws Exception {
        // The server account holds 5 workouts, which is the number the reward text reports.
        TestSupport.serverAccount("ann@runner.example", 5);
        TestSupport.signIn("ann@runner.example");
        MainActivity main = TestSupport.mainShowing(1);
        assertEquals("ann@runner.example", text(main, R.id.goto_online));
        assertEquals(View.VISIBLE, main.findViewById(R.id.reward).getVisibility());
        assertEquals("New reward: you reached 5 workouts!", text(main, R.id.reward_desc));
        // Exactly one sound is played together with the reward card.
        assertEquals(1, sounds.size());

        main.findViewById(R.id.reward).performClick();
        // A click hides the card at once and opens the rewards page for the signed-in mail.
        assertEquals(View.GONE, main.findViewById(R.id.reward).getVisibility());
        assertEquals("http://www.runner-site.example/rewards/ann@runner.example",
                nextStarted(main).getStringExtra("feed"));

        // Returning to Home no longer shows the card, but goto_online still leads to the rewards
        // page.
        main.displayView(1); // nothing new on the next visit
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.reward).getVisibility());
        main.findViewById(R.id.goto_online).performClick();
        assertEquals("http://www.runner-site.example/rewards/ann@runner.example",
                nextStarted(main).getStringExtra("feed"));
    }

    @Test
    public void aFailedRewardsRequestShowsNoReward() throws Exception {
        TestSupport.serverAccount("bea@runner.example", 5);
        TestSupport.signIn("bea@runner.example");
        backend.stop(); // the server cannot be reached
        try {
            MainActivity main = TestSupport.mainShowing(1);
            assertEquals(View.GONE, main.findViewById(R.id.reward).getVisibility());
            assertEquals(0, sounds.size());
        } finally {
            // A new backend is started so the class's remaining tests, and the stop in
            // @AfterClass, still have one running.
            backend = BackendStandIn.start();
        }
    }
}
