/*
 * Keeps a persistent download queue in the app's SQLite database and drains it on AsyncTask's
 * serial executor. queueDownload writes rows into DownloadsQueue and then schedules downloadQueue.
 * That pass takes one row at a time, gets a missing stream URL from the search server, streams the
 * file to shared Downloads storage and calls finishDownload, which records success in Downloads
 * and drops the row. Each step opens and closes its own database handle, so no connection stays
 * open during network work. CommonFunctions.strCurrentDownload holds the id of the song being
 * fetched during a transfer.
 */
package com.lorrolor.music;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.lorrolor.CommonFunctions;
import com.lorrolor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Queues songs in DownloadsQueue and downloads the queue one song at a time off the UI thread,
 * to Downloads/<package>/<song_id>.mp3. A downloaded song gets a Downloads row and leaves the
 * queue.
 */
public class SongDownloader {
    /**
     * Used for both the connect and the read timeout, in seconds: 30 becomes 30000 ms.
     */
    private static final int timeoutSeconds = 30;

    private Context context;

    public SongDownloader(Context context) {
        // The application context is kept because the download pass runs later on a background
        // thread and can outlive a calling activity.
        this.context = context.getApplicationContext();
    }

    /**
     * For example, id t100 maps to t100.mp3 in a folder named after the package, inside the public
     * Downloads directory.
     */
    public static File getSongFile(Context context, String songId) {
        File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        return new File(sdCard, context.getPackageName() + "/" + songId + ".mp3");
    }

    /**
     * The stream of a song that carries only its id, from the search server: searchURL +
     * "&track_id=" + the id answers {"results":[{song_id, title, streaming_url}]}. Empty when it
     * can't be had. It reaches the network, so it runs off the UI thread.
     */
    public static String getStreamingUrl(Context context, String songId) {
        try {
            URLConnection con = new URL(context.getResources().getString(R.string.searchURL) + "&track_id=" + songId).openConnection();
            con.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(timeoutSeconds));
            con.setReadTimeout((int) TimeUnit.SECONDS.toMillis(timeoutSeconds));
            // The \A delimiter makes next() return the whole body as one token. Only the first
            // result is read, and optString yields an empty string if streaming_url is absent.
            try (Scanner answer = new Scanner(con.getInputStream(), "UTF-8")) {
                return new JSONObject(answer.useDelimiter("\\A").next()).getJSONArray("results").getJSONObject(0).optString("streaming_url");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * An album (with "tracks") queues each song that is not saved yet; a song queues itself.
     */
    public void queueDownload(JSONObject track) {
        SQLiteDatabase appDB = null;

        try {
            // A song without a tracks array is wrapped in a one-element array, so albums and
            // single songs share the loop below.
            JSONArray aSongs = track.optJSONArray("tracks");
            if (aSongs == null) {
                aSongs = new JSONArray().put(track);
            }

            appDB = openDatabase();
            for (int i = 0; i < aSongs.length(); i++) {
                JSONObject song = aSongs.getJSONObject(i);
                // INSERT OR IGNORE keeps a queued song from being queued twice, and NOT EXISTS
                // skips a song already in Downloads. The id is bound twice, once for each use.
                String sql = "INSERT OR IGNORE INTO DownloadsQueue(downloadId, streamingUrl) SELECT ?, ? WHERE NOT EXISTS (SELECT 1 FROM Downloads WHERE downloadId = ?);";
                Log.i(getClass().getSimpleName(), "SQL: " + sql);
                // A song without song_id throws here and ends the loop. Songs before it stay
                // queued.
                appDB.execSQL(sql, new Object[]{song.getString("song_id"), song.optString("streaming_url"), song.getString("song_id")});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (appDB != null) {
                appDB.close();
            }
        }

        // The serial executor runs one download pass at a time
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                downloadQueue();
            }
        });
    }

    private SQLiteDatabase openDatabase() {
        // Both tables are created on every open, so any method can run first on a fresh install.
        SQLiteDatabase appDB = context.openOrCreateDatabase(context.getResources().getString(R.string.dbName), Context.MODE_PRIVATE, null);
        appDB.execSQL("CREATE TABLE IF NOT EXISTS Downloads(downloadId TEXT PRIMARY KEY ASC);");
        appDB.execSQL("CREATE TABLE IF NOT EXISTS DownloadsQueue(downloadId TEXT PRIMARY KEY ASC, streamingUrl TEXT);");
        return appDB;
    }

    private void downloadQueue() {
        String[] aNext;
        // The loop runs until the queue is empty. Each song leaves the queue whether or not its
        // file was saved, so one failing URL cannot stall the loop.
        while ((aNext = nextInQueue()) != null) {
            CommonFunctions.strCurrentDownload = aNext[0];
            // An empty stored URL means the song was queued without one. If the lookup also fails,
            // saveFile gets an empty URL and fails, and the song leaves the queue unsaved.
            String strUrl = aNext[1].equals("") ? getStreamingUrl(context, aNext[0]) : aNext[1];
            boolean bSaved = saveFile(strUrl, getSongFile(context, aNext[0]));
            // This is cleared before the database write, so the marker is null once the transfer
            // ends, whether it succeeded or not.
            CommonFunctions.strCurrentDownload = null;

            // The pass stops if the queue row could not be deleted, because the next nextInQueue
            // would return the same song again.
            if (!finishDownload(aNext[0], bSaved)) {
                return;
            }
        }
    }

    // The first queued song as {id, streaming url}, or null when the queue is empty
    private String[] nextInQueue() {
        SQLiteDatabase appDB = null;
        Cursor rs = null;

        try {
            appDB = openDatabase();
            // LIMIT 1 without ORDER BY takes whichever row SQLite returns first, so no order among
            // queued songs is set.
            rs = appDB.rawQuery("SELECT downloadId, streamingUrl FROM DownloadsQueue LIMIT 1", null);
            if (rs.moveToNext()) {
                return new String[]{rs.getString(0), rs.getString(1)};
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null && !rs.isClosed()) {
                rs.close();
            }
            if (appDB != null) {
                appDB.close();
            }
        }
        // Also reached when the query throws, which ends the download pass as an empty queue
        // would.
        return null;
    }

    // A song that could not be downloaded leaves the queue unsaved
    private boolean finishDownload(String songId, boolean bSaved) {
        SQLiteDatabase appDB = null;

        try {
            appDB = openDatabase();
            if (bSaved) {
                // OR REPLACE lets a song that is already marked saved be recorded again without a
                // key conflict.
                appDB.execSQL("INSERT OR REPLACE INTO Downloads(downloadId) VALUES(?);", new Object[]{songId});
            }
            appDB.execSQL("DELETE FROM DownloadsQueue WHERE downloadId = ?;", new Object[]{songId});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (appDB != null) {
                appDB.close();
            }
        }
        // Reached only when one of the writes threw.
        return false;
    }

    private boolean saveFile(String strUrl, File file) {
        Log.i(getClass().getSimpleName(), "Download: " + strUrl + " to " + file);
        InputStream in = null;
        OutputStream out = null;

        try {
            // Creates the package folder under Downloads on first use.
            file.getParentFile().mkdirs();
            URLConnection con = new URL(strUrl).openConnection();
            con.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(timeoutSeconds));
            con.setReadTimeout((int) TimeUnit.SECONDS.toMillis(timeoutSeconds));
            in = con.getInputStream();
            out = new FileOutputStream(file);

            byte[] buffer = new byte[8192];
            int iRead;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((iRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, iRead);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Removes a partly written file so that a failed song leaves nothing at its path.
            file.delete();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
