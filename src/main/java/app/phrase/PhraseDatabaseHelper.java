/*
 * SQLite helper that creates two tables with identical schemas, phrase_list and clipboard_list.
 * Each row has a parent id, a required type, a display name, an order, text content and creation
 * and update timestamps. onCreate builds both tables for a fresh database. onUpgrade adds
 * clipboard_list only when upgrading from version 1. Both methods are synchronized on the helper
 * instance.
 */
package app.phrase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class PhraseDatabaseHelper extends SQLiteOpenHelper {

    public static final calendar.DatabaseProvider provider = new calendar.DatabaseProvider(18);

    public PhraseDatabaseHelper(Context context, String str, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(context, str, cursorFactory, version);
    }

    @Override
    public synchronized void onCreate(SQLiteDatabase db) {
        if (db != null) {
            // Because _id is INTEGER PRIMARY KEY, it aliases the rowid and is assigned
            // automatically when omitted. Timestamps default to local wall-clock text from
            // datetime(..., 'localtime'), such as "YYYY-MM-DD HH:MM:SS".
            db.execSQL(  "CREATE TABLE phrase_list (" +
                    "_id INTEGER PRIMARY KEY," +
                    "parent_folder_id INTEGER," +
                    "displayed_name TEXT," +
                    "data_type INTEGER NOT NULL," +
                    "data_order INTEGER," +
                    "created_at TEXT DEFAULT (datetime(CURRENT_TIMESTAMP,'localtime'))," +
                    "updated_at TEXT DEFAULT (datetime(CURRENT_TIMESTAMP,'localtime'))," +
                    "data_content TEXT" +
                    ");");
        }
        // This schema must match the one created in onUpgrade, or fresh installs and upgraded
        // installs end up with different tables.
        if (db != null) {
            db.execSQL(  "CREATE TABLE clipboard_list (" +
                    "_id INTEGER PRIMARY KEY," +
                    "parent_folder_id INTEGER," +
                    "displayed_name TEXT," +
                    "data_type INTEGER NOT NULL," +
                    "data_order INTEGER," +
                    "created_at TEXT DEFAULT (datetime(CURRENT_TIMESTAMP,'localtime'))," +
                    "updated_at TEXT DEFAULT (datetime(CURRENT_TIMESTAMP,'localtime'))," +
                    "data_content TEXT" +
                    ");");
        }
    }

    @Override
    public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < newVersion) {
            // Only an old version of 1 does anything: upgrading from 1 to 3 creates
            // clipboard_list, while upgrading from 2 to 3 makes no change.
            switch (oldVersion) {
                case 1:
                    if (db == null) {
                        return;
                    }
                    db.execSQL("CREATE TABLE clipboard_list (" +
                            "_id INTEGER PRIMARY KEY," +
                            "parent_folder_id INTEGER," +
                            "displayed_name TEXT," +
                            "data_type INTEGER NOT NULL," +
                            "data_order INTEGER," +
                            "created_at TEXT DEFAULT (datetime(CURRENT_TIMESTAMP,'localtime'))," +
                            "updated_at TEXT DEFAULT (datetime(CURRENT_TIMESTAMP,'localtime'))," +
                            "data_content TEXT" +
                            ");");
            }
        }
    }
}
