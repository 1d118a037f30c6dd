package com.lorrolor.music;

import android.app.Activity;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.lorrolor.Connectivity;
import com.lorrolor.R;
import com.soundcloud.api.Http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Fetches a JSON feed off the UI thread, optionally caches tracks and album songs in SQLite, and
 * hands the resulting array to the delegate on the UI thread.
 */
public class RetrieveJsonFeedTask extends AsyncTask <String, Void, JSONArray>{
	private RetrieveJsonFeedDelegate delegate = null;
	private JSONArray aCurrent = null;
	private Activity activity;
	private String strKey;
	private int iPage;
	private String sTitle;
	private int maxItems = 0;
	private String audioSource = "6";
	
	private static final int timeoutSeconds = 30;
	
	public interface RetrieveJsonFeedDelegate {
        public void jsonFeedComplete(String strKey, JSONArray jsonFeed, String sTitle);
    }
	
	public RetrieveJsonFeedTask(RetrieveJsonFeedDelegate delegate, Activity act, String strKey, JSONArray aCurrent, int iPage) {
       this.delegate = delegate;
       this.activity = act;
       this.iPage = iPage;
       this.aCurrent = aCurrent;
       this.strKey = strKey;
    }
	
	public RetrieveJsonFeedTask(RetrieveJsonFeedDelegate delegate, Activity act, String strKey, JSONArray aCurrent, int iPage, int maxItems) {
       this.delegate = delegate;
       this.activity = act;
       this.iPage = iPage;
       this.aCurrent = aCurrent;
       this.strKey = strKey;
       this.maxItems = maxItems;
    }

	@Override
	protected JSONArray doInBackground(String... arg0) {
		JSONArray json = null;	// return JSON data
		SQLiteDatabase appDB = null;
		Object JSONResponse;
		String strUrl = "";
		String feedStr = "";
		String sLine = "";
		InputStream in = null;
		
		// Check for a Network Connection
		if (!Connectivity.isNetworkOnline(activity)){
			Log.i(this.getClass().getSimpleName(), "No Connection");
			return json;
		}
		
		// Check for a feed URL
		strUrl = arg0[0];
		if (strUrl == null || strUrl.equalsIgnoreCase("")){
			Log.i(this.getClass().getSimpleName(), "No JSON Feed URL");
			return json;
		}
		Log.i(this.getClass().getSimpleName(), "Load JSON Feed URL: " + strUrl);
		
		try {
			// Connect to URL
			URL url = new URL(strUrl);
			URLConnection con = url.openConnection();
			con.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(timeoutSeconds));
			con.setReadTimeout((int) TimeUnit.SECONDS.toMillis(timeoutSeconds));
			in = con.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			
			// Read JSON Feed
			while ((sLine = reader.readLine()) != null) {
				feedStr += sLine;
			}
			reader.close();
			in.close();
			
			// Parse JSON Feed
			if (feedStr != null && feedStr != ""){
				feedStr = Http.formatJSON(feedStr);
				// The top level may be an array or an object, so it is read as whichever it is.
				JSONResponse = new JSONTokener(feedStr).nextValue();
				if (JSONResponse instanceof JSONArray){
					// Array with no header info
					json = (JSONArray) JSONResponse;
				} else if (JSONResponse instanceof JSONObject && ((JSONObject) JSONResponse).has("results")){
					// Array with header info
					json = ((JSONObject) JSONResponse).getJSONArray("results");
				} else {
					// Neither: the delegate receives null, as for a failed download.
					return null;
				}
				
				JSONArray jsonReturn = new JSONArray();
				// Page 1 or a null current array starts a fresh list; for page 2 and later the new
				// items are appended to the caller's own array, so that array is changed in place.
				if (aCurrent != null && iPage > 1){
					// Add current array if loading page 2+
					jsonReturn = aCurrent;
				}
	
				JSONObject u = null;
				// Check setting if tracks should be saved to the database
				if (activity.getResources().getString(R.string.allowSaved).equalsIgnoreCase("Y")){
					// Open Database
					appDB = activity.openOrCreateDatabase(activity.getResources().getString(R.string.dbName), 0, null);
					
					// Setup Database
					appDB.execSQL("CREATE TABLE IF NOT EXISTS Tracks(trackId TEXT PRIMARY KEY ASC, audioSource TEXT, artist TEXT, title TEXT, artworkURL TEXT, permalinkUrl TEXT, trackDate INTEGER, purchaseUrl TEXT, trackType TINYINT);");
					appDB.execSQL("CREATE TABLE IF NOT EXISTS Songs(songId TEXT PRIMARY KEY ASC, songTitle TEXT, songNum INTEGER, trackId TEXT);");
				}
				
				// Format JSON Feed (stop at max items, 0 means no limit)
				for(int iCount=0;iCount < json.length() && (maxItems > iCount || maxItems == 0); iCount += 1){
					u = json.getJSONObject(iCount);
					
					// Format dynamic JSON
					if (activity.getResources().getString(R.string.username).equalsIgnoreCase("contraband")){
						// formatJson_contraband edits the feed object in place and returns it,
						// whereas formatJson_dougstewartshow builds a new object and may return
						// null.
						u = formatJson_contraband(json.getJSONObject(iCount));
					} else if (activity.getResources().getString(R.string.username).equalsIgnoreCase("talkshowhost")){
						u = formatJson_dougstewartshow(json.getJSONObject(iCount));
					}
					
					// Check setting if tracks should be saved to the database (a show that is not
					// playable is null and is skipped)
					if (u != null && activity.getResources().getString(R.string.allowSaved).equalsIgnoreCase("Y")){
						// Get Track Date (0 when the item has none, as a rebuilt show item)
						long trackDate = u.optLong("released");
						// Get Track Type
						int trackType = 0;
						// Any item with a "tracks" key is stored as an album (type 1); its songs
						// go into the Songs table below.
						if (u.has("tracks")){
							trackType = 1;
						}
						// Add Track to DB
						Object[] trackArgs = new Object[]{
								u.getString("id"),
								audioSource,
								u.optString("artist"),
								u.optString("title"),
								u.optString("artwork_url"),
								u.optString("permalink_url"),
								trackDate,
								u.optString("buy_link"),
								trackType};
						// INSERT OR REPLACE keyed on trackId means reloading a feed overwrites
						// earlier rows instead of failing on duplicates.
						String sql = "INSERT OR REPLACE INTO Tracks(" +
								"trackId, audioSource, artist, title, artworkURL, permalinkUrl, trackDate, purchaseUrl, trackType) " +
								" VALUES(?,?,?,?,?,?,?,?,?);";
						Log.i(this.getClass().getSimpleName(), "SQL: " + sql);
						appDB.execSQL(sql, trackArgs);
						
						// If an Album
						if (trackType == 1){
							JSONObject o = null;
							JSONArray aSongs = u.getJSONArray("tracks");
							for(int iSong=0;iSong < aSongs.length(); iSong += 1){
								// optJSONObject yields null for a non-object entry, and the
								// following getString then throws, aborting the load.
								o = aSongs.optJSONObject(iSong);
								Object[] songArgs = new Object[]{
										o.getString("song_id"),
										o.getString("title"),
										iSong + 1,
										u.getString("id")};
								sql = "INSERT OR REPLACE INTO Songs(" +
										"songId, songTitle, songNum, trackId) " +
										" VALUES(?,?,?,?);";
								Log.i(this.getClass().getSimpleName(), "SQL: " + sql);
								appDB.execSQL(sql, songArgs);
							}
						}
					}
					
					// Add Data
					if (u != null){
						jsonReturn.put(u);
					}
				}
				
				return jsonReturn;
			}
			
		} catch (JSONException je) {
    		je.printStackTrace();
    	} catch (SQLException se) {
    		se.printStackTrace();
    	} catch (OutOfMemoryError me) {
    		me.printStackTrace();
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    		// Closing in finally runs on every path, including the early returns inside the try.
    		if(appDB != null){
    			appDB.close();
    		}
    		if (in != null){
    			try {
    				in.close();
    			} catch (IOException e) {}
    		}
    	}
		
		// Reached only after an exception or an empty feed: null for an empty feed, otherwise the
		// raw array parsed before the failure, without merging or formatting.
		return json;
	}
	
	@Override
    protected void onPostExecute(JSONArray result) {
        if(delegate!=null)
        {
        	// sTitle is never assigned in this class, so the delegate always receives null for it.
        	delegate.jsonFeedComplete(strKey, result, sTitle);
        }
    }
	
	// Format dynamic Contraband JSON
	private JSONObject formatJson_contraband(JSONObject json){
		try {
			// Map ID JSON node
			if (json.has("track_id")){
					// Keys are copied, not renamed; the original track_id, artist, image_url and
					// buy_link stay alongside the new ones.
					json.put("id", json.getString("track_id"));
			}
			// Map Artist JSON node
			if (json.has("artist")){
					json.put("artist_name", json.getString("artist"));
			}
			// Map Artwork JSON node
			if (json.has("image_url")){
					json.put("artwork_url", json.getString("image_url"));
			}
			// Map Buy Link JSON node
			if (json.has("buy_link")){
					json.put("purchase_url", json.getString("buy_link"));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		return json;
	}

	// Format dynamic radio show JSON
	private JSONObject formatJson_dougstewartshow(JSONObject json){
		// Only the fields mapped below survive; every other field of the source item is discarded.
		JSONObject jsonNew = new JSONObject();
		
		try {
			// ID JSON node
			if (json.has("id")){
					jsonNew.put("id", json.getString("id"));
			} else {
				// NO ID (not a playable show)
				return null;
			}
			
			// Map Title JSON node
			if (json.optJSONObject("title") != null && json.getJSONObject("title").has("rendered")){
					jsonNew.put("title", json.getJSONObject("title").getString("rendered"));
			}
			
			// Map Show Link JSON node
			if (json.has("link")){
					jsonNew.put("permalink_url", json.getString("link"));
			}
			
			// Map Duration JSON node
			if (json.optJSONObject("meta") != null && json.getJSONObject("meta").has("duration")){
					jsonNew.put("song_duration", json.getJSONObject("meta").getString("duration"));
			}
			
			// Audio File
			if (json.optJSONObject("meta") == null || !json.getJSONObject("meta").has("audio_file")){
				// no audio_file (not a playable show)
				return null;
			}
			
			// Stream URL
			jsonNew.put("streaming_url", json.getJSONObject("meta").getString("audio_file"));
			
			// Default Artwork
			String sArtwork = "http://www.media-host.example/images/default-show-artwork.jpg";
			// Featured image, if present
			if (json.optJSONObject("better_featured_image") != null && json.optJSONObject("better_featured_image").has("media_type") && 
					json.optJSONObject("better_featured_image").getString("media_type").equalsIgnoreCase("image") &&
					json.optJSONObject("better_featured_image").optJSONObject("media_details") != null &&
					json.optJSONObject("better_featured_image").optJSONObject("media_details").has("source_url") &&
					!json.optJSONObject("better_featured_image").optJSONObject("media_details").getString("source_url").equalsIgnoreCase("")){
					// Any missing or empty part of the featured-image path leaves the default
					// artwork in place.
					sArtwork = json.optJSONObject("better_featured_image").optJSONObject("media_details").getString("source_url");
			}
			
			// Map Artist JSON node
			if (json.has("artist")){
					jsonNew.put("artist", json.getString("artist"));
			}
			
			// Map Artwork JSON node
			jsonNew.put("artwork_url", sArtwork);
								
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		// After a JSONException part-way through, the partly filled object is returned rather than
		// null.
		return jsonNew;
	}
}
