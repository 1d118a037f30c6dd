/*
 * Reads the app's state for tests from outside the app's classes. rows opens the app's database by
 * its dbName resource, runs a raw query, and flattens each row into one string. player reaches by
 * reflection into whichever MediaPlayerService instance getInstance returns now, so it still works
 * after AppTest swaps in a new instance.
 */
package com.lorrolor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;

import com.lorrolor.music.MediaPlayerService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** What the tests read of the app's state: rows of its database and its one MediaPlayer. */
public final class Probe {
    private Probe() {
    }

    /** The rows the query gives, each as its columns joined by "|". */
    public static List<String> rows(Context context, String sql) {
        List<String> rows = new ArrayList<>();
        // Mode 0 is private; a file that is not there yet is created empty.
        SQLiteDatabase db = context.openOrCreateDatabase(context.getString(R.string.dbName), 0, null);
        try (Cursor rs = db.rawQuery(sql, null)) {
            while (rs.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < rs.getColumnCount(); i++) {
                    // A NULL column comes back from getString as null, which the builder writes as
                    // "null". A row t100, Nina Vale gives "t100|Nina Vale".
                    row.append(i > 0 ? "|" : "").append(rs.getString(i));
                }
                rows.add(row.toString());
            }
        } finally {
            // Runs even when the query throws; try-with-resources has already closed the cursor by
            // then.
            db.close();
        }
        return rows;
    }

    public static MediaPlayer player() {
        try {
            Field field = MediaPlayerService.class.getDeclaredField("mediaPlayer");
            field.setAccessible(true);
            // The field is private; it holds null until play has run once on this instance.
            return (MediaPlayer) field.get(MediaPlayerService.getInstance());
        } catch (ReflectiveOperationException e) {
            // A renamed field fails the test at once, and callers need no throws clause.
            throw new AssertionError(e);
        }
    }
}
