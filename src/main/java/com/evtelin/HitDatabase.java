/*
 * Persists hits that could not be sent, in an SQLite table holding an auto id, the URL and a
 * timestamp. insertHit adds a row, and loadHits reads every row, oldest first, into Hits carrying
 * their ids. deleteHit removes a row once its hit has been sent. Insert and delete swallow
 * failures and report them as a boolean.
 */
package com.evtelin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public final class HitDatabase extends SQLiteOpenHelper {

    /**
     * The order matters: loadHits reads index 0 as the id, 1 as the URL and 2 as the timestamp.
     */
    private static final String[] columns = {"_id", "url", "time_stamps"};

    public HitDatabase(Context paramContext) {
        // Schema version 1. onUpgrade is empty, so changing the table needs a higher version
        // together with upgrade code.
        super(paramContext, "com.at.db", null, 1);
    }


    public final void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS tb_waitTask (time_stamps INTEGER NOT NULL , url TEXT NOT NULL , _id INTEGER PRIMARY KEY );");
    }

    public final void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }

    public final boolean insertHit(Hit hit) {
        boolean insertionSuccessful = false;
        try {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("url", hit.url);
            contentValues.put("time_stamps", Long.valueOf(hit.getTimestamp()));
            // SQLiteDatabase.insert returns -1 on failure. The _id is assigned automatically
            // because an INTEGER PRIMARY KEY column aliases the rowid.
            insertionSuccessful = sqLiteDatabase.insert("tb_waitTask", null, contentValues) != -1;
        } catch (Exception exception) {
        }
        return insertionSuccessful;
    }

    public final boolean deleteHit(int paramInt) {
        // Starts as true, so deleting an id that matches no row still reports success. Only an
        // exception turns the result false.
        boolean deletionSuccessful = true;
        try {
            getWritableDatabase().delete("tb_waitTask", "_id=?", new String[]{Integer.toString(paramInt)});
        } catch (Exception exception) {
            deletionSuccessful = false;
        }
        return deletionSuccessful;
    }

    public final ArrayList<Hit> loadHits() {
        Cursor cursor = null;
        // This call sits outside the try block, so a failure to open the database propagates to
        // the caller.
        SQLiteDatabase localSQLiteDatabase = getReadableDatabase();
        ArrayList<Hit> hits = new ArrayList<Hit>();
        try {
            // Sorting oldest first lets QueueRunner replay stored hits in the order they were
            // recorded.
            cursor = localSQLiteDatabase.query("tb_waitTask", columns, null, null, null, null, "time_stamps ASC");
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        // The Hit(String, int, long) constructor appends "&olt=" with this stored
                        // timestamp, so a replayed URL carries its original time.
                        hits.add(new Hit(cursor.getString(1), cursor.getInt(0), cursor.getLong(2)));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            return hits;
        } catch (Exception exception) {
            if (cursor != null) {
                cursor.close();
            }
            return hits;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
