/*
 * Hosts the app's screens. onCreate seeds default settings into an empty config table, wires the
 * drawer list to displayView, and shows either the screen named by the "loadfragment" extra or
 * Home. displayView maps a number to a fragment and hands it to startFragment, which swaps it into
 * frame_container, sets the title and closes the drawer. The drawer field must be set in onCreate
 * before either of those runs. isNetworkAvailable reports whether an active network is connected.
 */
package drarivex.sjogging;

import android.app.Activity;
import android.app.Fragment;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import drarivex.sjogging.database.Config;
import drarivex.sjogging.database.ConfigHandler;

/**
 * The main screen: a navigation drawer with Home (1), Workout (2), Workouts (3), Coach (4) and
 * Sync (5), and the chosen screen beside it. displayView also takes 21 for the profile.
 */
public class MainActivity extends Activity {

    DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Settings are only ever updated, so the rows must exist before the first save
        ConfigHandler cf = new ConfigHandler(this);
        // A count of 0 is taken to mean the table has no rows yet, so the five defaults are added
        // once, each under workout id 0.
        if (cf.checkConfigData() == 0) {
            cf.addConfig(new Config("conf_sq1_distance", "0.08", 0));
            cf.addConfig(new Config("conf_sq2_distance", "0.12", 0));
            cf.addConfig(new Config("conf_stepcounter", "off", 0));
            cf.addConfig(new Config("conf_halftime", "distance", 0));
            cf.addConfig(new Config("conf_halftime_value", "2", 0));
        }
        cf.close();

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ListView nav = (ListView) findViewById(R.id.nav_list);
        nav.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions start at 0 and screen numbers at 1, so the first row shows Home
                // (1) and the fifth shows Sync (5).
                displayView(position + 1);
            }
        });
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // When the activity is recreated, for example after rotation, the fragment manager
        // restores the shown fragment itself, so a new one is added only on first creation.
        if (savedInstanceState == null) {
            String load = getIntent().getStringExtra("loadfragment");
            // The extra holds the number as text, so "21" opens the profile, while text that is
            // not a number throws NumberFormatException.
            displayView(load == null ? 1 : Integer.parseInt(load));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            drawer.openDrawer(Gravity.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void displayView(int position) {
        // Any number other than 1 to 5 or 21 matches no case, leaving the current screen and title
        // as they are.
        switch (position) {
            case 1:
                startFragment(new HomeFragment(), getString(R.string.nav_home));
                break;
            case 2:
                startFragment(new WorkoutFragment(), getString(R.string.nav_workout));
                break;
            case 3:
                startFragment(new WorkoutlistFragment(), getString(R.string.nav_workouts));
                break;
            case 4:
                startFragment(new NickiFragment(), getString(R.string.nav_coach));
                break;
            case 5:
                startFragment(new SyncFragment(), getString(R.string.nav_sync));
                break;
            case 21:
                startFragment(new ProfileFragment(), getString(R.string.profile));
                break;
        }
    }

    public void startFragment(Fragment fragment, String title) {
        // replace removes whatever fragment is already in frame_container, so only one screen
        // shows at a time.
        getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
        setTitle(title);
        drawer.closeDrawers();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // With no active network the result is null, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}
