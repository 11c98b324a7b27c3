/*
 * Holds coordinate text for workouts in its own SQLite file, one row per insert, each row keyed by
 * an id SQLite assigns and tagged with a workout number. addTracking writes a row, getTracking
 * fetches one row for a workout, getAllTrackings lists every row newest first, deleteTracking
 * clears a workout's rows, and the two count methods report the table size. Writers close the
 * database after each call; readers leave it to the helper.
 */
package drarivex.sjogging.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class db_tracking extends SQLiteOpenHelper {
 
    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "tracking.db";
    // table name
    private static final String TABLE_CONFIG = "tracking";
    // Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_WK = "workout";
    private static final String KEY_COORDS = "coords";

    public db_tracking(Context context) {
        // tracking.db is opened or created on the first getReadableDatabase or getWritableDatabase
        // call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    public void onCreate(SQLiteDatabase db) {
        // As INTEGER PRIMARY KEY, id is assigned by SQLite when an insert leaves it out, normally
        // one more than the largest in use, which is what the DESC ordering in getAllTrackings
        // uses to put newest rows first.
        String CREATE_TABLE_CONFIG = "CREATE TABLE " + TABLE_CONFIG + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_WK + " INTEGER," + KEY_COORDS + " TEXT"+ ")";
        db.execSQL(CREATE_TABLE_CONFIG);
    }

    /**
     * Not an SQLiteOpenHelper callback; runs only when called directly.
     */
    public void onDestroy(SQLiteDatabase db) {

        // Close the database
        db.close();
    }
 
    // Upgrading database
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONFIG);
 
        // Create tables again
        onCreate(db);
    }
 
    // Adding new tracking
    public void addTracking(tracking config) {
        // The object's id is not written, since the table assigns its own; a second call for the
        // same workout adds another row rather than replacing the first.
        SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        values.put(KEY_WK, config.getWorkout()); // Workout ID is KEY
        values.put(KEY_COORDS, config.getCoords()); // Coordinates
 
        // Inserting Row
        db.insert(TABLE_CONFIG, null, values);
        db.close(); // Closing database connection
    }
 
    // Getting the tracking of a workout
    public tracking getTracking(int wk) {
        SQLiteDatabase db = this.getReadableDatabase();
 
        // With LIMIT 1 and no ORDER BY, a workout with several rows yields any one of them; null
        // comes back when it has none.
        Cursor cursor = db.query(TABLE_CONFIG, new String[] { KEY_ID,
                        KEY_WK, KEY_COORDS }, " workout = ?",
                new String[] { String.valueOf(wk) }, null, null, null, "1");
        if (cursor != null && cursor.moveToFirst()) {
            tracking config = new tracking();
            config.setID(Integer.parseInt(cursor.getString(0)));
            // Integer.parseInt throws NumberFormatException if the workout column is NULL, as it
            // is when the stored tracking had a null workout.
            config.setWorkout(Integer.parseInt(cursor.getString(1)));
            config.setCoords(cursor.getString(2));
            cursor.close();
            return config;
        }
        if (cursor != null) cursor.close();
        return null;
    }
 
    // Getting All trackings
    public List<tracking> getAllTrackings() {

        List<tracking> configList = new ArrayList<tracking>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_CONFIG + " ORDER BY " + KEY_ID + " DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
 
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                tracking config = new tracking();
                config.setID(Integer.parseInt(cursor.getString(0)));
                config.setWorkout(Integer.parseInt(cursor.getString(1)));
                config.setCoords(cursor.getString(2));
                configList.add(config);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // return tracking list
        return configList;
    }

    // Deleting the trackings of a workout
    public void deleteTracking(int wk) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row for the workout, not only the one getTracking returns.
        db.delete(TABLE_CONFIG, KEY_WK + " = ?",
                new String[] { String.valueOf(wk) });
        db.close();
    }

    // Getting trackings Count
    public int getConfigCount() {
        // Counts by loading all rows into a cursor; checkConfigData does the same.
        String countQuery = "SELECT  * FROM " + TABLE_CONFIG;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int retVal = cursor.getCount();
        cursor.close();
 
        // return count
        return retVal;
    }

    /* check if tracking is left */
    public int checkConfigData() {
        String countQuery = "SELECT  * FROM " + TABLE_CONFIG;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int retVal = cursor.getCount();
        cursor.close();

        // return count
        return retVal;
    }

}
