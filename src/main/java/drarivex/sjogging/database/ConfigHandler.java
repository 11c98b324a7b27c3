/*
 * Keeps named text settings in one SQLite table, each row tagged with a workout number;
 * setGlobalConfig writes 0 there for settings tied to no workout. Callers add rows, look one up by
 * name plus workout, update, delete per row, per workout or per name, and count rows. Each method
 * gets the database from the helper on every call, and several close it afterwards, so the next
 * call reopens it. Reads build Config objects from cursor strings and parse the id and workout
 * columns with Integer.parseInt.
 */
package drarivex.sjogging.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ConfigHandler extends SQLiteOpenHelper {
 
    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "config.db";
    // Config table name
    private static final String TABLE_CONFIG = "config";
    // Config table column names
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_VALUE = "value";
    private static final String KEY_WK = "workout";

    public ConfigHandler(Context context) {
        // The file config.db is not opened here; SQLiteOpenHelper opens or creates it on the first
        // getReadableDatabase or getWritableDatabase call, and runs onCreate only when the file is
        // new.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    public void onCreate(SQLiteDatabase db) {
        String CREATE_TABLE_CONFIG = "CREATE TABLE " + TABLE_CONFIG + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT," + KEY_VALUE + " TEXT," + KEY_WK + " INTEGER"+ ")";
        db.execSQL(CREATE_TABLE_CONFIG);
    }

    /**
     * Not one of SQLiteOpenHelper's callbacks, so it runs only when called directly.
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
 
    /**
     * All CRUD(Create, Read, Update, Delete) Operations
     */
 
    // Adding new configname
    public void addConfig(Config config) {
        // Nothing checks for an existing row with the same name and workout, so repeated calls
        // store duplicates, and getConfig then returns just one of them.
        SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, config.getName()); // Configuration name
        values.put(KEY_VALUE, config.getValue()); // Configuration value
        values.put(KEY_WK, config.getWk()); // Workout ID
 
        // Inserting Row
        db.insert(TABLE_CONFIG, null, values);
        db.close(); // Closing database connection
    }
 
    // Getting single config
    public Config getConfig(String name, String wk) {
        SQLiteDatabase db = this.getReadableDatabase();
 
        // The workout is bound as text; because the column has INTEGER affinity, SQLite compares
        // "3" as the number 3. With LIMIT 1 and no ORDER BY, the query picks any one of several
        // duplicate rows.
        Cursor cursor = db.query(TABLE_CONFIG, new String[] { KEY_ID,
                        KEY_NAME, KEY_VALUE }, " name = ? AND workout = ?",
                new String[] { name, wk }, null, null, null, "1");
        if (cursor != null && cursor.moveToFirst()) {
            // The workout column is not selected, so the returned Config's workout is never set
            // here; null comes back when nothing matches.
            Config config = new Config();
            config.setID(Integer.parseInt(cursor.getString(0)));
            config.setName(cursor.getString(1));
            config.setValue(cursor.getString(2));
            Log.d("getConfig("+name+")", config.toString());
            cursor.close();
            return config;
        }
        if (cursor != null) cursor.close();
        return null;
    }
 
    // Getting All configs
    public List<Config> getAllConfigs() {
        List<Config> configList = new ArrayList<Config>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_CONFIG;

        // parseInt on column 3 throws if a row has a null workout.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
 
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Config config = new Config();
                config.setID(Integer.parseInt(cursor.getString(0)));
                config.setName(cursor.getString(1));
                config.setValue(cursor.getString(2));
                config.setWk(Integer.parseInt(cursor.getString(3)));

                // Adding config to list
                configList.add(config);
            } while (cursor.moveToNext());
        }
        cursor.close();
 
        // return config list
        return configList;
    }

    // Updating single config
    public int updateConfig(Config config) {
        // Rows are matched on name and workout, and the name written back is the one matched on,
        // so in effect only value changes: name "pace" with workout 2 rewrites the value of every
        // row with that pair. Returns the number of rows changed, 0 if none match.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NAME, config.getName());
        values.put(KEY_VALUE, config.getValue());

        // updating row
        return db.update(TABLE_CONFIG, values, KEY_NAME + " = ? AND workout = ?",
                new String[] { String.valueOf(config.getName()), String.valueOf(config.getWk()) });
    }
 
    // Deleting single config
    public void deleteConfig(Config config) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_CONFIG, KEY_ID + " = ?",
                new String[] { String.valueOf(config.getID()) });
        db.close();
    }

    // Deleting workout configs
    public void deleteWorkoutConfig(String Workout) {
        // Every row of that workout is removed, whatever its name.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_CONFIG, KEY_WK + " = ?",
                new String[] { Workout });
        db.close();
    }

    // Deleting heartrate config
    public void deleteHRConfig(Config config) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes only rows named heartrate, matching the workout column against the id of the
        // given config.
        db.delete(TABLE_CONFIG, "workout = ? AND name = 'heartrate'",
                new String[] { String.valueOf(config.getID()) });
        db.close();
    }

 
    // Getting configs Count
    public int getConfigCount() {
        // Loads every row into a cursor only to read its size, so the cost grows with the table.
        String countQuery = "SELECT  * FROM " + TABLE_CONFIG;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int retVal = cursor.getCount();
        cursor.close();
 
        // return count
        return retVal;
    }

    // global config
    public void setGlobalConfig(Config config){
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes rows with this name across all workouts, not only workout 0: with rows ("pace",
        // 3) and ("pace", 0), both go and a single ("pace", 0) is inserted.
        db.delete(TABLE_CONFIG, KEY_NAME + " = ?",
                new String[] { String.valueOf(config.getName()) });

        ContentValues values = new ContentValues();
        values.put(KEY_NAME, config.getName()); // Configuration name
        values.put(KEY_VALUE, config.getValue()); // Configuration value
        values.put(KEY_WK, 0); // no Workout linked

        // Inserting Row
        db.insert(TABLE_CONFIG, null, values);
        db.close(); // Closing database connection
    }

    /* get number of unsynced workouts */
    public int getUnSync() {
        int ret = 0;
        SQLiteDatabase db = this.getReadableDatabase();

        // Counts rows named sync whose value is the string "1"; three sync rows with values "1",
        // "0", "1" give 2.
        Cursor cursor = db.query(TABLE_CONFIG, new String[] { KEY_ID }, " name = ? AND value = ?",
                new String[] { "sync", "1" }, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            Config config = new Config();
            config.setID(Integer.parseInt(cursor.getString(0)));

            ret = cursor.getCount();
        }
        if (cursor != null) cursor.close();

        // Stays 0 when there are no matches.
        return ret;
    }

    /* check if config is left */
    public int checkConfigData() {
        // Same full-table row count as getConfigCount; 0 means the table is empty.
        String countQuery = "SELECT  * FROM " + TABLE_CONFIG;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int retVal = cursor.getCount();
        cursor.close();

        // return count
        return retVal;
    }

}
