/*
 * Stores workout summaries (sequence count, steps, distance, date, duration in seconds) as rows of
 * a SQLite table whose columns, apart from the id, are all TEXT. addWorkout inserts a row and
 * returns its new id, which getWorkout and deleteWorkout use to reach that row; getAllWorkouts
 * lists rows highest id first. Numbers go in through ContentValues, are stored as text, and come
 * back through getString and Integer.parseInt, while distance and date stay strings.
 */
package drarivex.sjogging.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class db_workouts extends SQLiteOpenHelper {
 
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "workouts.db";

    // table name
    private static final String TABLE_CONFIG = "workouts";

    // Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_DATE = "date";
    private static final String KEY_SQ = "sequences";
    private static final String KEY_STEPS = "steps";
    private static final String KEY_DIST = "distance";
    private static final String KEY_SEC = "seconds";

    public db_workouts(Context context) {
        // workouts.db is opened or created on the first getReadableDatabase or getWritableDatabase
        // call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    public void onCreate(SQLiteDatabase db) {
        // Column order is id, sequences, steps, distance, date, seconds; getAllWorkouts reads
        // SELECT * by these positions, so reordering columns shifts its indexes.
        String CREATE_TABLE_CONFIG = "CREATE TABLE " + TABLE_CONFIG + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_SQ + " TEXT," + KEY_STEPS + " TEXT," + KEY_DIST + " TEXT," + KEY_DATE + " TEXT," + KEY_SEC + " TEXT"+ ")";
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
 
    // Adding new workout
    public long addWorkout(workouts config) {
        // The object's id and mode are not written; the table assigns the id.
        SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        values.put(KEY_SQ, config.getSequences()); // Workout Sequences
        values.put(KEY_DIST, config.getDistance()); // Workout Distance
        values.put(KEY_STEPS, config.getSteps()); // Workout Steps
        values.put(KEY_DATE, config.getDate()); // Workout Date
        values.put(KEY_SEC, config.getSeconds()); // Workout duration in seconds

        // Inserting Row
        long id = db.insert(TABLE_CONFIG, null, values);
        db.close(); // Closing database connection
        // The row id from insert, or -1 when SQLite rejects the insert.
        return id;
    }
 
    // Getting single workout
    public workouts getWorkout(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
 
        // The indexes below follow this projection, not the table order: 0 sequences, 1 distance,
        // 2 steps, 3 date, 4 seconds. The id comes from the argument, not the cursor.
        Cursor cursor = db.query(TABLE_CONFIG, new String[] { KEY_SQ,
                        KEY_DIST, KEY_STEPS, KEY_DATE, KEY_SEC }, " id = ?",
                new String[] { String.valueOf(id) }, null, null, null, "1");
        if (cursor != null && cursor.moveToFirst()) {
            workouts config = new workouts();
            config.setID(id);
            config.setSequences(Integer.parseInt(cursor.getString(0)));
            config.setDistance(cursor.getString(1));
            config.setSteps(Integer.parseInt(cursor.getString(2)));
            config.setDate(cursor.getString(3));
            // A seconds value of 95 was stored as the text "95" and parseInt turns it back into
            // 95; NULL or non-numeric text throws NumberFormatException.
            config.setSeconds(Integer.parseInt(cursor.getString(4)));
            cursor.close();
            return config;
        }
        if (cursor != null) cursor.close();
        // No row has that id.
        return null;
    }

    // Getting All workouts
    public List<workouts> getAllWorkouts() {
        List<workouts> configList = new ArrayList<workouts>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_CONFIG + " ORDER BY " + KEY_ID + " DESC";

        // Newest first by id.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
 
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                workouts config = new workouts();
                // Positions follow the CREATE TABLE order, starting with id at 0.
                config.setID(Integer.parseInt(cursor.getString(0)));
                config.setSequences(Integer.parseInt(cursor.getString(1)));
                config.setSteps(Integer.parseInt(cursor.getString(2)));
                config.setDistance(cursor.getString(3));
                config.setDate(cursor.getString(4));
                config.setSeconds(Integer.parseInt(cursor.getString(5)));

                // Adding workout to list
                configList.add(config);
            } while (cursor.moveToNext());
        }
        cursor.close();
 
        // return workout list
        return configList;
    }
 
    // Deleting single workout
    public void deleteWorkout(workouts config) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Matches on the object's id; a workouts built with the no-argument constructor has id 0
        // unless setID was called.
        db.delete(TABLE_CONFIG, KEY_ID + " = ?",
                new String[] { String.valueOf(config.getID()) });
        db.close();
    }

    // Getting workouts Count
    public int getWkCount() {
        // Count of all rows, read by loading them into a cursor; checkConfigData returns the same
        // number.
        String countQuery = "SELECT  * FROM " + TABLE_CONFIG;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int retVal = cursor.getCount();

        cursor.close();
 
        // return count
        return retVal;
    }

    /* check if workouts is left */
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
