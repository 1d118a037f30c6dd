/*
 * Runs one SQLite query off the UI thread against the app database named by the dbName resource.
 * Each row becomes a JSONObject whose keys follow the feed's names, for example trackId becomes id
 * and purchaseUrl becomes buy_link. onPostExecute then passes the array to the delegate method
 * that matches the search type. Type, term and limit are fixed in the constructor, so each
 * instance runs a single search. ST_DOWNLOADS and ST_MIXTAPES match no branch: they query nothing
 * and call no delegate method.
 */
package com.lorrolor;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Local search: finds the term in the saved Tracks (artist or title) or Videos (title) and hands
 * at most max items to the delegate. A missing table gives an empty result.
 */
public class SearchTask extends AsyncTask<String, Void, JSONArray> {
    public enum SearchType {ST_MUSIC, ST_VIDEOS, ST_DOWNLOADS, ST_MIXTAPES}

    public interface SearchTaskDelegate {
        public void searchMusicComplete(JSONArray items, String searchTerm);

        public void searchVideosComplete(JSONArray items, String searchTerm);
    }

    private Activity activity;
    private SearchTaskDelegate delegate;
    private SearchType searchType;
    private String strTerm;
    private int iMax;

    public SearchTask(Activity activity, SearchTaskDelegate delegate, SearchType searchType, String strTerm, int iMax) {
        this.activity = activity;
        this.delegate = delegate;
        this.searchType = searchType;
        this.strTerm = strTerm;
        this.iMax = iMax;
    }

    @Override
    protected JSONArray doInBackground(String... params) {
        JSONArray aItems = new JSONArray();
        SQLiteDatabase appDB = null;
        Cursor rs = null;
        // The term is wrapped in % for a contains match and bound as a parameter, so quotes in it
        // cannot break the SQL; a % or _ typed by the user still acts as a LIKE wildcard. SQLite
        // LIKE ignores ASCII case, so "love" matches "Lovesick".
        String sLike = "%" + strTerm + "%";

        try {
            // Mode 0 is private mode. The database is opened again for every search and closed in
            // the finally block.
            appDB = activity.openOrCreateDatabase(activity.getResources().getString(R.string.dbName), 0, null);

            if (searchType == SearchType.ST_MUSIC) {
                // LIMIT is bound as a string that SQLite converts to an integer: an iMax of 25
                // returns at most 25 rows. The column positions 0 to 7 read below follow the order
                // of this SELECT.
                rs = appDB.rawQuery("SELECT trackId, artist, title, artworkURL, permalinkUrl, purchaseUrl, trackDate, trackType FROM Tracks WHERE artist LIKE ? OR title LIKE ? LIMIT ?",
                        new String[]{sLike, sLike, String.valueOf(iMax)});
                while (rs.moveToNext()) {
                    JSONObject track = new JSONObject();
                    track.put("id", rs.getString(0));
                    track.put("artist", rs.getString(1));
                    track.put("title", rs.getString(2));
                    track.put("artwork_url", rs.getString(3));
                    track.put("permalink_url", rs.getString(4));
                    track.put("buy_link", rs.getString(5));
                    // trackDate is read as a long, so released holds a number, not text.
                    track.put("released", rs.getLong(6));
                    track.put("track_type", rs.getString(7));
                    aItems.put(track);
                }
            } else if (searchType == SearchType.ST_VIDEOS) {
                rs = appDB.rawQuery("SELECT videoId, title FROM Videos WHERE title LIKE ? LIMIT ?",
                        new String[]{sLike, String.valueOf(iMax)});
                while (rs.moveToNext()) {
                    JSONObject video = new JSONObject();
                    video.put("videoid", rs.getString(0));
                    video.put("title", rs.getString(1));
                    aItems.put(video);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed before the database that owns it.
            if (rs != null && !rs.isClosed()) {
                rs.close();
            }
            if (appDB != null) {
                appDB.close();
            }
        }

        Log.i(getClass().getSimpleName(), searchType + " \"" + strTerm + "\": " + aItems.length());
        return aItems;
    }

    @Override
    protected void onPostExecute(JSONArray items) {
        // With no delegate, the result is only logged.
        if (delegate == null) {
            return;
        }
        if (searchType == SearchType.ST_MUSIC) {
            delegate.searchMusicComplete(items, strTerm);
        } else if (searchType == SearchType.ST_VIDEOS) {
            delegate.searchVideosComplete(items, strTerm);
        }
    }
}
