/*
 * Keeps favourites in one SQLite table with an autoincrement id, a name and a URL. addFavourite
 * inserts rows, queryFavourite and remove match on the name, and getFavourites reads every row
 * ordered by id, which is insertion order. Nothing here prevents two rows with the same name, and
 * remove deletes all of them.
 */
package com.raldazo.app.alb32;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The favourites, kept in one SQLite table of channel names and stream addresses.
 */
public class NotesDatabase extends SQLiteOpenHelper {
    private static final String TABLE = "favourites";

    public NotesDatabase(Context context) {
        // This is schema version 1. onUpgrade does nothing, so a higher version number would leave
        // the existing table as it is.
        super(context, "favourites.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, url TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns true when the row was stored.
     */
    public boolean addFavourite(String name, String url) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("url", url);
        // SQLiteDatabase.insert returns -1 on failure and the new row id otherwise.
        return getWritableDatabase().insert(TABLE, null, values) != -1;
    }

    /**
     * The rows stored under that name.
     */
    public Cursor queryFavourite(String name) {
        // The caller gets an open cursor and is responsible for closing it.
        return getReadableDatabase().query(TABLE, null, "name = ?", new String[]{name}, null, null, null);
    }

    /**
     * Every saved entry, in the order added.
     */
    public ArrayList<SavedNote> getFavourites() {
        ArrayList<SavedNote> notes = new ArrayList<>();
        // Reads only the name and url columns, ordered by id. Try-with-resources closes the cursor
        // even if reading fails.
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"name", "url"}, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                notes.add(new SavedNote(cursor.getString(0), cursor.getString(1)));
            }
        }
        return notes;
    }

    public ArrayList<SavedNote> getAll() {
        return getFavourites();
    }

    /**
     * Returns true when a row was removed.
     */
    public boolean remove(String name) {
        // delete returns the number of rows removed, so this is true when at least one row with
        // that name existed.
        return getWritableDatabase().delete(TABLE, "name = ?", new String[]{name}) > 0;
    }
}
