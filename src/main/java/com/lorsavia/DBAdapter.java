/*
 * Keeps photo items in a single SQLite table, one row per item holding the image name, an optional
 * label, created and modified timestamps and a small-version flag. One shared instance lives in
 * DATABASE: openDB creates it once and (re)opens the connection, and closeDB closes it. Lookups
 * call DATABASE.open() themselves, so they work again after a close. Reads turn rows back into
 * Item objects with id, image name, label and flag only; the timestamps are written as "yyyy-MM-dd
 * HH:mm:ss" text but never read back.
 */
package com.lorsavia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lorsavia.entities.Item;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * DBAdapter - Class to manage database interaction with sqlite
 */
public class DBAdapter {
    private static final String TAG = "DBAdapter";
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }

        /**
         * Any version change drops the items table and rebuilds it empty, losing all stored items.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            String dropTableItems = String.format("DROP TABLE IF EXISTS %s", DATABASE_TABLE);
            db.execSQL(dropTableItems);
            onCreate(db);
        }
    }

    private static final String KEY_ROWID = "_id";
    private static final String KEY_MODIFIED = "modified";
    private static final String KEY_CREATED = "created";
    private static final String KEY_IMAGE_NAME = "imageName";
    private static final String KEY_LABEL = "label";
    private static final String KEY_IS_SMALL_VERSION = "isSmallVersion";

    private static final String DATABASE_NAME = "fast_photo_notes";
    private static final String DATABASE_TABLE = "items";
    private static final int DATABASE_VERSION = 1;
    /**
     * Matches the row id that SQLiteDatabase.insert returns when an insert fails.
     */
    public static int DB_ERROR = -1;
    public static DBAdapter DATABASE;

    private static final String DATABASE_CREATE =
            String.format(
                "create table %s (%s integer primary key autoincrement, %s text not null, %s text null, %s date, %s date, %s integer);"
                , DATABASE_TABLE, KEY_ROWID, KEY_IMAGE_NAME, KEY_LABEL, KEY_MODIFIED, KEY_CREATED, KEY_IS_SMALL_VERSION
        );

    private final Context context;

    private DatabaseHelper DBHelper;
    private SQLiteDatabase db;

    public DBAdapter(Context ctx) {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }

    /**
     * Fetches a writable database only when there is none yet or the last one was closed, so
     * repeated calls are cheap.
     */
    public DBAdapter open() throws SQLException {
        if ((db == null) || (!db.isOpen())) {
            db = DBHelper.getWritableDatabase();
        }
        return this;
    }

    public static void openDB(Context context) {
        if (DATABASE == null) {
            DATABASE = new DBAdapter(context);
        }
        DATABASE.open();
    }

    public void close() {
        DBHelper.close();
    }

    public static void closeDB() {
        if (null != DATABASE) {
            DATABASE.close();
        }
    }

    /**
     * The id from insert is written back into the item, so a failed insert leaves the item with id
     * -1. A null label is left out, so the column stays null.
     */
    public Item insertItem(Item item) {
        ContentValues initialValues = new ContentValues();
        SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            initialValues.put(KEY_CREATED, dbDateFormat.format(item.getCreated()));
            initialValues.put(KEY_MODIFIED, dbDateFormat.format(item.getModified()));
        initialValues.put(KEY_IMAGE_NAME, item.getImageName());
        initialValues.put(KEY_IS_SMALL_VERSION, item.isSmallVersion() ? 1 : 0);
        if(item.getLabel() != null) {
            initialValues.put(KEY_LABEL, item.getLabel());
        }
        long id = db.insert(DATABASE_TABLE, null, initialValues);
        item.setId(id);
        return item;
    }

    public boolean deleteItem(Item item) {
        return db.delete(DATABASE_TABLE, KEY_ROWID + "=" + item.getId(), null) > 0;
    }

    /**
     * Returns null straight away for ids of zero or less, without querying. Otherwise it returns
     * null when no row matches.
     */
    public Item getItem(long rowId) throws SQLException {
    	if(rowId > 0) {
	        Item item = null;
	    	DATABASE.open();
	        Cursor cursor =
	                db.query(true, DATABASE_TABLE, new String[]{
	                        KEY_ROWID,
                            KEY_IMAGE_NAME, KEY_LABEL, KEY_IS_SMALL_VERSION
	                		},
                                KEY_ROWID + "=" + rowId, null, null, null, null, null);
	        if (cursor != null) {
	        	if(cursor.moveToFirst())
		            item = generateItem(cursor);
		        cursor.close();
	        }
	        return item;
	    }
	    return null;
    }
    
    /**
     * The name is passed as a bound argument rather than pasted into the SQL. Matching is exact,
     * so checkFileName relies on it when testing whether a ".jpg" name is taken.
     */
    public Item getItem(String imageName) throws SQLException {
        Item item = null;
    	DATABASE.open();
        Cursor cursor =
                db.query(true, DATABASE_TABLE, new String[]{
                        KEY_ROWID,
                        KEY_IMAGE_NAME,KEY_LABEL, KEY_IS_SMALL_VERSION
                },
                        KEY_IMAGE_NAME + "=?", new String[]{String.valueOf(imageName)}, null, null, null, null);
        if (cursor != null) {
        	if(cursor.moveToFirst())
	            item = generateItem(cursor);
	        cursor.close();
        }
        return item;
    }
    
    /**
     * Stamps the item with the current time before saving. Unlike insert, it always writes the
     * label, so a null label clears the stored one. Returns false when no row has the item's id.
     */
    public boolean updateItem(Item item) {
        ContentValues args = new ContentValues();
        item.setModified(new Date());
        args.put(KEY_IMAGE_NAME, item.getImageName());
        args.put(KEY_IS_SMALL_VERSION, item.isSmallVersion() ? 1 : 0);
        args.put(KEY_LABEL, item.getLabel());
        SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            args.put(KEY_MODIFIED, dbDateFormat.format(item.getModified()));
        boolean success = db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + item.getId(), null) > 0;
        return success;
    }

    private Item generateItem(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndex(KEY_ROWID));
        String imageName = cursor.getString(cursor.getColumnIndex(KEY_IMAGE_NAME));
        String label = cursor.getString(cursor.getColumnIndex(KEY_LABEL));
        // Only a stored 1 counts as true.
        boolean isSmallVersion = cursor.getInt(cursor.getColumnIndex(KEY_IS_SMALL_VERSION)) == 1;
        return new Item(id, imageName, label, isSmallVersion);
    }
}
