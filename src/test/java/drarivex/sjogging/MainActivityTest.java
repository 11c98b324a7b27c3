/*
 * Tests check how MainActivity picks its screen. displayView numbers map to a fragment and a
 * title, and a click on the navigation list also picks a fragment. The "loadfragment" extra
 * chooses the first screen shown. The first start writes five default config rows that a later
 * start keeps, and isNetworkAvailable follows the connectivity shadow.
 */
package drarivex.sjogging;

import static drarivex.sjogging.TestSupport.app;
import static drarivex.sjogging.TestSupport.idle;
import static drarivex.sjogging.TestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import drarivex.sjogging.database.Config;
import drarivex.sjogging.database.ConfigHandler;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void everyNumberAndListEntryShowsItsScreen() {
        MainActivity main = TestSupport.mainShowing(1);
        // Each row is the number given to displayView, the fragment expected on screen and the
        // activity title; 21 is the profile screen.
        Object[][] views = {
            {1, HomeFragment.class, "Home"}, {2, WorkoutFragment.class, "Workout"},
            {3, WorkoutlistFragment.class, "Workouts"}, {4, NickiFragment.class, "Coach"},
            {5, SyncFragment.class, "Sync"}, {21, ProfileFragment.class, "Profile"},
        };
        for (Object[] v : views) {
            main.displayView((Integer) v[0]);
            idle();
            assertEquals(v[1], shown(main).getClass());
            assertEquals(v[2], main.getTitle().toString());
        }
        ListView nav = main.findViewById(R.id.nav_list);
        // List position 3 opens NickiFragment, the same screen that number 4 shows.
        nav.performItemClick(null, 3, 3);
        idle();
        assertEquals(NickiFragment.class, shown(main).getClass());
    }

    @Test
    public void loadfragmentExtraAndFirstStartDefaults() {
        // The extra is the string "3", and it opens the same fragment as displayView(3).
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app(), MainActivity.class).putExtra("loadfragment", "3")).setup().get();
        assertEquals(WorkoutlistFragment.class, shown(main).getClass());
        ConfigHandler cf = new ConfigHandler(app());
        assertEquals("0.08", cf.getConfig("conf_sq1_distance", "0").getValue());
        assertEquals("distance", cf.getConfig("conf_halftime", "0").getValue());
        // The first start writes five config rows, among them conf_sq1_distance "0.08" and
        // conf_halftime "distance".
        assertEquals(5, cf.getConfigCount());

        // later starts keep what the settings hold
        cf.updateConfig(new Config("conf_sq1_distance", "0.2", 0));
        TestSupport.mainShowing(1);
        assertEquals("0.2", new ConfigHandler(app()).getConfig("conf_sq1_distance", "0").getValue());
        assertEquals(5, new ConfigHandler(app()).getConfigCount());
    }

    @Test
    public void networkState() {
        MainActivity main = TestSupport.mainShowing(1);
        assertTrue(main.isNetworkAvailable());
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Setting the active network to null turns the check false.
        assertFalse(main.isNetworkAvailable());
    }
}
