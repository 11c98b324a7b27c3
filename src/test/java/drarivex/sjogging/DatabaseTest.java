/*
 * Tests the three local tables directly against the Robolectric application. It covers config rows
 * looked up by name and workout id, workouts and their tracks being written, read back and
 * deleted, and the listing methods closing their cursors. The first assertions depend on the
 * tables starting empty.
 */
package drarivex.sjogging;

import static drarivex.sjogging.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;

import drarivex.sjogging.database.Config;
import drarivex.sjogging.database.ConfigHandler;
import drarivex.sjogging.database.db_tracking;
import drarivex.sjogging.database.db_workouts;
import drarivex.sjogging.database.tracking;
import drarivex.sjogging.database.workouts;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void configRowsByNameAndWorkout() {
        ConfigHandler cf = new ConfigHandler(app());
        // getConfig takes the workout id as text and gives null when no row matches.
        assertNull(cf.getConfig("conf_halftime", "0"));
        // updateConfig returns the number of rows it changed, which is 0 here because no row
        // exists yet.
        assertEquals(0, cf.updateConfig(new Config("conf_halftime", "time", 0))); // only rows that exist
        cf.addConfig(new Config("mode", "free", 4));
        cf.addConfig(new Config("sync", "1", 4));
        cf.addConfig(new Config("sync", "1", 5));
        cf.addConfig(new Config("heartrate", "120,130", 5));
        // Calling setGlobalConfig twice for the same name keeps one row with the later value. The
        // closing count of 2 is left after deleting workout 4's rows and workout 5's heartrate
        // row, which leaves only sync for 5 and the single nick row.
        cf.setGlobalConfig(new Config("nick", "Ann", 0));
        cf.setGlobalConfig(new Config("nick", "Bob", 0));
        assertEquals("Bob", cf.getConfig("nick", "0").getValue());
        assertEquals("free", cf.getConfig("mode", "4").getValue());
        assertNull(cf.getConfig("mode", "5"));
        // getUnSync gives 2 here, one per sync row for workouts 4 and 5. It drops to 1 once
        // workout 4's rows are deleted.
        assertEquals(2, cf.getUnSync());

        cf.deleteWorkoutConfig("4");
        assertNull(cf.getConfig("mode", "4"));
        assertEquals(1, cf.getUnSync());
        Config hr = new Config();
        // deleteHRConfig takes the workout id from the Config's id field, so setting 5 removes
        // workout 5's heartrate row.
        hr.setID(5);
        cf.deleteHRConfig(hr);
        assertNull(cf.getConfig("heartrate", "5"));
        assertEquals(2, cf.checkConfigData());
    }

    @Test
    public void workoutsAndTracksRoundTrip() {
        db_workouts db = new db_workouts(app());
        // The arguments are sequences, seconds, steps, distance and date, in that order, as the
        // reads below confirm.
        long a = db.addWorkout(new workouts(3, 900, 1000, "1.234", "01.07.2026 09:00"));
        long b = db.addWorkout(new workouts(5, 1200, 2000, "2.500", "02.07.2026 09:00"));
        workouts read = db.getWorkout((int) a);
        assertEquals(Integer.valueOf(3), read.getSequences());
        assertEquals("1.234", read.getDistance());
        assertEquals(Integer.valueOf(1000), read.getSteps());
        assertEquals("01.07.2026 09:00", read.getDate());
        assertEquals(Integer.valueOf(900), read.getSeconds());
        List<workouts> all = db.getAllWorkouts();
        // getAllWorkouts lists the newest id first, so b, which was added later, comes before a.
        assertEquals(Integer.valueOf((int) b), all.get(0).getID());
        assertEquals(Integer.valueOf(2000), all.get(0).getSteps());
        db.deleteWorkout(new workouts((int) a));
        assertNull(db.getWorkout((int) a));
        assertEquals(1, db.getWkCount());

        db_tracking tdb = new db_tracking(app());
        tdb.addTracking(new tracking(0, (int) b, "50.0,8.0/50.1,8.1"));
        tdb.addTracking(new tracking(0, (int) b, "50.2,8.2"));
        // No stored workout has id 9, yet the track is kept, because tracks are filed by workout
        // id alone.
        tdb.addTracking(new tracking(0, 9, "51.0,9.0"));
        // b has two tracks, and getTracking returns the first one added.
        assertEquals("50.0,8.0/50.1,8.1", tdb.getTracking((int) b).getCoords());
        // The track added last, for workout 9, is listed first.
        assertEquals(Integer.valueOf(9), tdb.getAllTrackings().get(0).getWorkout());
        tdb.deleteTracking((int) b);
        assertNull(tdb.getTracking((int) b));
        // deleteTracking removes both of b's tracks, leaving only the track for workout 9.
        assertEquals(1, tdb.checkConfigData());
    }

    @Test
    public void listingsCloseTheirCursors() {
        new db_workouts(app()).getAllWorkouts();
        new db_tracking(app()).getAllTrackings();
        // Counts close-guard reports that mention AbstractCursor.close; a count of 0 means both
        // listings closed their cursors.
        assertEquals(0, ShadowCloseGuard.getErrors().stream()
                .filter(open -> open.getMessage().contains("AbstractCursor.close")).count());
    }
}
