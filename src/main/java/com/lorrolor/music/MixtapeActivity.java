/*
 * Shows one mixtape as a list and manages offline copies of its songs. setPageContent picks the
 * mixtape from the FeedAccount singleton's track array for the current account type, fills its
 * songs from the local Songs table or the server, rereads the saved and queued song ids from the
 * Downloads and DownloadsQueue tables, and rebuilds ListingRowAdapter. The adapter shows a cover
 * row, an info row with a save-all or delete-all button, and one row per song whose button
 * reflects saved, downloading, queued or not-saved state. While any song is queued, a main-looper
 * Handler keeps rerunning setPageContent. Tapping a song stores the selection in FeedAccount and
 * opens the mini player or MusicPlayerActivity.
 */
package com.lorrolor.music;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrolor.AnalyticsApplication;
import com.lorrolor.BVActivity;
import com.lorrolor.CommonFunctions;
import com.lorrolor.DownloadImageTask;
import com.lorrolor.LoadBannerTask;
import com.lorrolor.R;
import com.lorrolor.ShareItem;
import com.lorrolor.slidinguppanel.SlidingUpPanelLayout;
import com.google.android.gms.analytics.HitBuilders;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InlinedApi")
public class MixtapeActivity extends BVActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Shared by every ListingRowAdapter: the first adapter fills it, later ones reuse it.
	 */
	private LayoutInflater inflater = null;
	/**
	 * Becomes true once the banner task has been started, so scrolling starts it no more than once
	 * per activity.
	 */
	private boolean bAdLoaded = false;
	private ListView itemsListView;
	private LoadBannerTask bannerAd;
	/**
	 * The mixtape on screen: the element at selectionIndex of the account's track array, or null.
	 * Its "tracks" array backs list rows 2 onward.
	 */
	private JSONObject trackObject = null;
	private ProgressDialog loadingDialog;
	/**
	 * Filled only when row 1 is drawn: the artist, then the title if present. It is sent as the
	 * "btnBack" extra to MusicPlayerActivity.
	 */
	private String mBackButton="";
	private String sExtraAcctType = "";
	private Handler mHandler;
	/**
	 * Song ids of this mixtape that have a Downloads row. loadSavedSongs replaces the list on
	 * every setPageContent.
	 */
	private ArrayList<String> savedSongs;
	/**
	 * Song ids of this mixtape that have a DownloadsQueue row. While it is non-empty, the page
	 * keeps refreshing itself.
	 */
	private ArrayList<String> pendingSongs;
	/**
	 * Delay between refreshes scheduled by pageRunnable: 5 seconds, posted as 5 × 1000 = 5000 ms.
	 */
	private final int SECS_BETWEEN_REFRESH = 5;
	/**
	 * Index into the account's track array. It is read from FeedAccount in onCreate and written
	 * back when a song is played.
	 */
	private int selectionIndex;

	/**
	 * Called when the activity is first created.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With the mini player enabled, the list layout is inflated into the sliding panel and
		// added as its first child. Otherwise it becomes the whole content view. Both paths must
		// provide toolbarCommon and itemsListView.
		if (getResources().getString(R.string.bMiniPlayer)
				.equalsIgnoreCase("Y")) {

			setContentView(R.layout.view_with_mini_player);

			SlidingUpPanelLayout parentLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View includeLayout = inflater.inflate(R.layout.mixtape_list,
					parentLayout, false);
			includeLayout.setId(1996);
			parentLayout.addView(includeLayout, 0);

		} else {
			setContentView(R.layout.mixtape_list);
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarCommon);
		this.setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Extras are optional. "btnBack" becomes the title, and "accttype" is kept so it can be
		// forwarded to the player.
		if(getIntent().getExtras() != null) {
			this.setTitle(getIntent().getExtras().getString("btnBack"));
			sExtraAcctType = getIntent().getExtras().getString("accttype");
		}

		// The owner colour from preferences wins, and the action_bar_bg_color resource is the
		// fallback when the preference is missing or empty.
		String sPrimaryColor = PreferenceManager.getDefaultSharedPreferences(this).getString("OWNER_PRIMARYCOLOR", "");
		
		if(sPrimaryColor == null || sPrimaryColor.equalsIgnoreCase("")) {
		  sPrimaryColor = this.getResources().getString(R.color.action_bar_bg_color);
		}
			  
		if (sPrimaryColor != null && !sPrimaryColor.equalsIgnoreCase("")) {
			try {

				// The '#' is stripped and then added back, so both "#336699" and "336699" parse. A
				// malformed value throws and is only logged.
				sPrimaryColor = sPrimaryColor.replace("#", "");
				ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#" + sPrimaryColor));
				actionBar.setBackgroundDrawable(colorDrawable);
				// Window.setStatusBarColor exists only from API 21, so older devices keep the
				// default status bar.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					getWindow().setStatusBarColor(Color.parseColor("#" + sPrimaryColor));
				}

			} catch (Exception ex) {
				ex.printStackTrace();			
			}
		}

		// Shown only while loadMixtapeSongs fetches songs from the server. It is dismissed in that
		// fetch's callback.
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setCancelable(true);
		loadingDialog.setMessage("Loading...");

		itemsListView = (ListView) findViewById(R.id.itemsListView);
		final Activity activity = this;
		//Scroll event needs to be triggered to load ad.  See logic below
		itemsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Lazy load the ad so it doesn't impact the app launch
				// Has to use on scroll as a trigger
				if (itemsListView.getAdapter() != null && bAdLoaded == false
						&& itemsListView.getLastVisiblePosition() > 5) {
					// getLastVisiblePosition() > 5 means row index 6 is on screen, which is the
					// fifth song after the cover and info rows.
					bannerAd = new LoadBannerTask(activity);
					bannerAd.execute();
					bAdLoaded = true;
				}

			}
		});

	    // Must be read before setPageContent, which uses it to pick the mixtape from the track
	    // array.
	    selectionIndex = FeedAccount.getInstance().getSelectionIndex();
		setPageContent();
		
		if(this.getResources().getString(R.string.bMiniPlayer)
				.equalsIgnoreCase("Y")) {
			
			this.initMiniPlayer();
			
			// If playback is already running, the mini player is shown at once, not only after a
			// new song is tapped.
			if(MediaPlayerService.getInstance().isPlayerOpen())
			{
				loadMiniPlayer(false, true);
			}
		}
		
		// Setup Google  Tracking
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		// myTracker is inherited. onResume, which runs after onCreate, sends a screen view through
		// it.
		myTracker = application.getDefaultTracker();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Removes any scheduled refresh so pageRunnable does not rebuild a list that belongs to a
		// destroyed activity.
		if (mHandler != null) {
			mHandler.removeCallbacks(pageRunnable);
			mHandler = null;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();

		if (bannerAd != null) {
			bannerAd.onResume();
		}

		// Each resume records one screen view, named after the app_name string rather than this
		// screen.
		if (myTracker != null) {
			myTracker.setScreenName(this.getResources().getString(
					R.string.app_name));
			myTracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}

	@Override
	protected void onPause() {

		super.onPause();
		if (bannerAd != null) {
			bannerAd.onPause();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.music_player_menu, menu);
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.v(getClass().getSimpleName(), "Menu Pressed:" + item.getItemId());

		// The up arrow closes this screen. Every item still falls through to super at the end.
		if (item.getItemId() == android.R.id.home) {
			this.finish();
		}
		
		if (item.getItemId() == R.id.shareButtonMenu) {
			try {
				// Sharing needs title, permalink_url and artwork_url. When any is missing, a
				// dialog asks the user to reload instead.
				if(trackObject != null && trackObject.has("title") && trackObject.has("permalink_url") && trackObject.has("artwork_url")) {
					
					String sShareText = trackObject.getString("title");
			
					String sArtist = trackObject.optString("artist");
					if(trackObject.has("artist") && !trackObject.getString("artist").equalsIgnoreCase("")) {
						// The share text is "artist - title", for example "Artist - Song", or the
						// title alone when there is no artist.
						sShareText = sArtist+" - "+sShareText;
					}

					Bitmap img = null;
					try {
						// The artwork comes only from FeedAccount's image cache, so img can be
						// null if the cover has not been loaded yet.
						if(trackObject.has("artwork_url"))
							img = FeedAccount.getInstance().getImage(trackObject.getString("artwork_url"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					ShareItem shareItem = new ShareItem(this);
					shareItem.setArtist(sArtist);		
					shareItem.setSong(trackObject.getString("title"));
					shareItem.Share(sShareText, trackObject.getString("permalink_url"),img);
					
				} else {
					//popup an error message can't share mixtape - please reload page
					new AlertDialog.Builder(this)
					.setTitle("Share")
					.setMessage("Unable to share this mixtape.  Please reload the page")
					.setPositiveButton("OK", null)
					.show();

				}
			}catch (JSONException e) {
				e.printStackTrace();
				
			} catch (Exception ex)
			{
				ex.printStackTrace();
			}
			
		}
		return super.onOptionsItemSelected(item);
	}

	public void onItemClick(AdapterView<?> a, View v, int position, long id) {

		// Row 0 is the image
		// Row 1 is the album overview

		if (position >= 2) {

			// Load the song before loading the music player
			// if the song is saved locally, pass the song id to MusicPlayer so
			// it will be loaded instead of loading from internet
			try {
				// The item is the object held inside trackObject's "tracks" array, so the
				// downloadId set or removed here travels with it to the player.
				JSONArray aTracks = trackObject.getJSONArray("tracks");
				JSONObject item = (JSONObject) aTracks.get(position-2);
				if (item != null && item.has("song_id")) {

					if (isSongSaved(item.getString("song_id")))
						item.put("downloadId", item.getString("song_id"));
					else
						item.remove("downloadId");

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The player reads its account type, JSON key, selection and track index from these
			// FeedAccount fields, so all of them are set before it opens.
			FeedAccount.getInstance().setSelectionIndex(selectionIndex);
			FeedAccount.getInstance()
					.setAcctTypePlayer(FeedAccount.getInstance().getAcctType());
			
			FeedAccount.getInstance().setJsonKeyPlayer(FeedAccount.getInstance().getJsonKey());
			FeedAccount.getInstance().setSelectionIndexPlayer(selectionIndex);
			FeedAccount.getInstance().setTrackIndex(position - 1);
			
			if(this.getResources().getString(R.string.bMiniPlayer)
					.equalsIgnoreCase("Y"))
			{
				loadMiniPlayer(true, false);
			} else {
				startActivity(new Intent(this, MusicPlayerActivity.class)
					.putExtra("accttype", sExtraAcctType)
					.putExtra("btnBack", mBackButton)
					.putExtra("origin", this.getClass().getSimpleName())
					.putExtra("trackNum", position-1));
			}
			

		}
	}

	/**
	 * Rebuilds the whole list from current state. It runs on create, after queuing or deleting
	 * downloads, from pageRunnable, and after a server fetch. If no mixtape is found at
	 * selectionIndex, it returns before touching the list.
	 */
	private void setPageContent() {

		JSONArray aTrackArray = null;

		Log.i(getClass().getSimpleName(), "setPageContent: Reload Table");

		// Each account type keeps its own track array in FeedAccount. AT_AUDIOMACK_DICT is looked
		// up by the current JSON key, and any other type uses getScTrackArray. optJSONObject
		// yields null for an index out of range.
		if (FeedAccount.getInstance().getAcctType() == FeedAccount.AccountType.AT_AUDIOMACK) {
			aTrackArray = FeedAccount.getInstance().getAmTrackArray();
			trackObject = (aTrackArray != null) ? aTrackArray.optJSONObject(selectionIndex) : null;

		}  else if (FeedAccount.getInstance().getAcctType() == FeedAccount.AccountType.AT_AUDIOMACK2) {
			aTrackArray = FeedAccount.getInstance().getAmTrackArray2();
			trackObject = (aTrackArray != null) ? aTrackArray.optJSONObject(selectionIndex) : null;

		} else if (FeedAccount.getInstance().getAcctType() == FeedAccount.AccountType.AT_AUDIOMACK3) {
			aTrackArray = FeedAccount.getInstance().getAmTrackArray3();
			trackObject = (aTrackArray != null) ? aTrackArray.optJSONObject(selectionIndex) : null;

		} else if (FeedAccount.getInstance().getAcctType() == FeedAccount.AccountType.AT_AUDIOMACK4) {
			aTrackArray = FeedAccount.getInstance().getAmTrackArray4();
			trackObject = (aTrackArray != null) ? aTrackArray.optJSONObject(selectionIndex) : null;

		} else if (FeedAccount.getInstance().getAcctType() == FeedAccount.AccountType.AT_AUDIOMACK5) {
			aTrackArray = FeedAccount.getInstance().getAmTrackArray5();
			trackObject = (aTrackArray != null) ? aTrackArray.optJSONObject(selectionIndex) : null;

		}  else if (FeedAccount.getInstance().getAcctType() == FeedAccount.AccountType.AT_AUDIOMACK_DICT) {
			aTrackArray = FeedAccount.getInstance().getAmTrackArrayDict(FeedAccount.getInstance().getJsonKey());
			trackObject = (aTrackArray != null) ? aTrackArray.optJSONObject(selectionIndex) : null;

		}
		else {
			aTrackArray = FeedAccount.getInstance().getScTrackArray();
			trackObject = (aTrackArray != null) ? aTrackArray.optJSONObject(selectionIndex) : null;

		}

		if (trackObject == null)
			return;

		try {
			Log.i(getClass().getSimpleName(),
					"setPageContent: Current Page ("
							+ trackObject.getString("title") + ")");
		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		if (trackObject != null) {

			// loadMixtapeSongs may fill "tracks" at once from the database, or only later from a
			// server callback. In the second case this pass draws just the two header rows.
			if (!trackObject.has("tracks")) {

				// Load the mixtape's songs from the database or the server
				loadMixtapeSongs();
			}

			// Both lists are rebuilt from the database on every call, so row states follow the
			// Downloads and DownloadsQueue tables. Pending is read first: a song saved between the
			// two reads is then in the saved list, not in neither.
			loadPendingSongs();
			loadSavedSongs();
		}

		// Keeps the scroll position across the adapter swap. Example: first visible row 3 whose
		// top is at -20 px with 0 padding gives offset -20, so the list reopens on row 3 partly
		// scrolled out of view.
		if (itemsListView != null) {

			// Save the scroll position
			int position = itemsListView.getFirstVisiblePosition();
			View v = itemsListView.getChildAt(0);
			int offset = (v == null) ? 0 : v.getTop()
					- itemsListView.getPaddingTop();

			ListingRowAdapter adapter = new ListingRowAdapter(this, trackObject);

			itemsListView.setAdapter(adapter);
			itemsListView.setOnItemClickListener(this);
			itemsListView.setSelectionFromTop(position, offset);

		}

		// pendingSongs is never null here, because loadPendingSongs always assigns a new list
		// before this point. A new Handler replaces the old one after its queued refresh is
		// removed.
		if(pendingSongs.size() > 0) {
			//Check pending songs again shortly
			if (mHandler != null) {
				mHandler.removeCallbacks(pageRunnable);
			}
			mHandler = new Handler(Looper.getMainLooper());
			mHandler.postDelayed(pageRunnable, 1000);
			
		}
	}
	
	/**
	 * Each run rereads the tables and rebuilds the list. It keeps rescheduling itself every
	 * SECS_BETWEEN_REFRESH seconds until no song of this mixtape is left in DownloadsQueue.
	 */
	private Runnable pageRunnable = new Runnable() {
	    public void run() {

			  setPageContent();
			  if(pendingSongs != null && pendingSongs.size() > 0)
				  mHandler.postDelayed(pageRunnable, SECS_BETWEEN_REFRESH*1000);
			  else
				  Log.d(getClass().getSimpleName(),"No Pending Songs so don't refresh content");
	    }
	};	
	
	/**
	 * Hands the whole mixtape to SongDownloader. The setPageContent that follows rereads
	 * DownloadsQueue, so the new queue entries show as pending and polling starts.
	 */
	private void queueDownloadAll() 
	{
		Log.i(getClass().getSimpleName(), "queueDownloadAll");

		SongDownloader songDownloader = new SongDownloader(this);
		songDownloader.queueDownload(trackObject);

		//Refresh the list; pending songs keep triggering periodic refreshes
		setPageContent();
	}
	
	/**
	 * Same as queueDownloadAll, but for one song's JSON object taken from the adapter row.
	 */
	private void queueDownloadSong(JSONObject track) {
		Log.i(getClass().getSimpleName(), "queueDownloadSong");

		SongDownloader songDownloader = new SongDownloader(this);
		songDownloader.queueDownload(track);

		//Refresh the list; pending songs keep triggering periodic refreshes
		setPageContent();
	}

	/**
	 * Collects downloaded song ids by joining Downloads to Songs on the mixtape's id. Without an
	 * "id", or on a database error, the list stays empty or partly filled. The cursor and database
	 * are closed in every case.
	 */
	private void loadSavedSongs() {

		savedSongs = new ArrayList<String>();

		SQLiteDatabase appDB = null;
		Cursor rs = null;
		
		try {

			if (trackObject != null && trackObject.has("id")) {

				appDB = openOrCreateDatabase(getResources().getString(R.string.dbName),
						MODE_PRIVATE, null);

				String sql = "SELECT downloadId FROM Downloads inner join Songs on Downloads.downloadId = Songs.songId where Songs.TrackId = ?";

				Log.i(getClass().getSimpleName(), "SQL: " + sql);

				rs = appDB.rawQuery(sql, new String[] { trackObject.getString("id") });

				while (rs.moveToNext()) {

					savedSongs.add(rs.getString(0));
					Log.i(getClass().getSimpleName(),
							"Load Saved Song: " + rs.getString(0));

				}

			}

		} catch (SQLException s) {
			s.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally
		{
			if (rs != null && !rs.isClosed()) 
				rs.close();
			
			if (appDB != null)
				appDB.close();
		}
	}

	/**
	 * Case-insensitive linear scan. A null or empty list gives false.
	 */
	private boolean isSongSaved(String id) {

		if (savedSongs != null && savedSongs.size() > 0) {

			for (int i = 0; i < savedSongs.size(); i++) {

				if (id.equalsIgnoreCase(savedSongs.get(i)))
					return true;
			}

		}

		return false;
	}
	
	/**
	 * Same query shape as loadSavedSongs, but against DownloadsQueue, so it lists songs waiting to
	 * download.
	 */
	private void loadPendingSongs() {

		pendingSongs = new ArrayList<String>();

		SQLiteDatabase appDB = null;
		Cursor rs = null;
		
		try {

			if (trackObject != null && trackObject.has("id")) {

				appDB = openOrCreateDatabase(getResources().getString(R.string.dbName),
						MODE_PRIVATE, null);

				String sql = "SELECT downloadId FROM DownloadsQueue inner join Songs on DownloadsQueue.downloadId = Songs.songId where Songs.TrackId = ?";

				Log.i(getClass().getSimpleName(), "SQL: " + sql);

				rs = appDB.rawQuery(sql, new String[] { trackObject.getString("id") });

				while (rs.moveToNext()) {

					pendingSongs.add(rs.getString(0));
					Log.i(getClass().getSimpleName(),
							"Load Pending Song: " + rs.getString(0));

				}

			}

		} catch (SQLException s) {
			s.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally
		{
			if (rs != null && !rs.isClosed()) 
				rs.close();
			
			if (appDB != null)
				appDB.close();
		}
	}	
	
	private boolean isSongPending(String id) {

		if (pendingSongs != null && pendingSongs.size() > 0) {

			for (int i = 0; i < pendingSongs.size(); i++) {

				if (id.equalsIgnoreCase(pendingSongs.get(i)))
					return true;
			}

		}

		return false;
	}	

	/**
	 * A song counts as downloading only when its id matches CommonFunctions.strCurrentDownload,
	 * ignoring case. A null current value gives false.
	 */
	private boolean isSongDownloading(String id) {

			return id.equalsIgnoreCase(CommonFunctions.strCurrentDownload);
	}


	/**
	 * Only asks for confirmation. The actual removal happens in deleteItem when "Delete" is
	 * pressed, and "Cancel" does nothing.
	 */
	private void deleteSong(final JSONObject track) {
		Log.i(getClass().getSimpleName(), "deleteSong");

		if (track != null) {

			try {

				if (track.has("song_id"))
				{
					final String currentTrackId = track.getString("song_id");

					// From API 21 the dialog uses the material light alert theme. The two branches
					// are otherwise identical.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
						new AlertDialog.Builder(this,android.R.style.Theme_Material_Light_Dialog_Alert)
								.setTitle("Delete Song")
								.setMessage("Are you sure you want to delete this song?")
								.setPositiveButton("Delete",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {

												deleteItem(currentTrackId);

											}
										}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								}).show();
					}else {
						new AlertDialog.Builder(this)
								.setTitle("Delete Song")
								.setMessage("Are you sure you want to delete this song?")
								.setPositiveButton("Delete",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {

												deleteItem(currentTrackId);

											}
										}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								}).show();
					}


				} else {
					Log.i(getClass().getSimpleName(),
							"ERROR: track is null or JSON doens't have song_id");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Log.i(getClass().getSimpleName(),
					"ERROR: track is null or JSON doens't have song_id");
		}
	}

	/**
	 * Removes one song: its Downloads and DownloadsQueue rows, the mp3 under the public Downloads
	 * folder in a directory named after the package, and the cached jpg in internal storage. It
	 * then redraws the list and refreshes mPlayer.
	 */
	private void deleteItem(String currentTrackId) {
		SQLiteDatabase appDB = null;
		try {

			Toast.makeText(this, "Deleting song...", Toast.LENGTH_SHORT).show();

			appDB = openOrCreateDatabase(getResources().getString(R.string.dbName),
					MODE_PRIVATE, null);

			String sql = "DELETE FROM  Downloads where downloadId = ?;";
			Log.i(getClass().getSimpleName(), "SQL: " + sql);
			appDB.execSQL(sql, new Object[] { currentTrackId });

			sql = "DELETE FROM DownloadsQueue WHERE downloadId = ?;";
			Log.i(getClass().getSimpleName(), "SQL: " + sql);
			appDB.execSQL(sql, new Object[] { currentTrackId });

			try {
				File sdCard = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
				String path = sdCard.getAbsolutePath() + "/"
						+ getPackageName() + "/" + currentTrackId + ".mp3";
				File downloadFile = new File(path);

				if (downloadFile.exists()) {
					Log.v(getClass().getSimpleName(),
							"Deleted File: " + downloadFile.toString());
					downloadFile.delete();
				}

				File fileImage = getFileStreamPath(currentTrackId + ".jpg");
				if (fileImage.exists()) {
					fileImage.delete();
				}

				// Called from a dialog click on the UI thread, so runOnUiThread runs
				// setPageContent straight away. The rows are already deleted, so the song shows as
				// not saved.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						setPageContent();
					}

				});

			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (SQLException s) {
			s.printStackTrace();
		} catch (OutOfMemoryError o) {
			o.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (appDB != null) {

				appDB.close();
			}
		}

		// mPlayer is inherited. It is refreshed even when the deletion failed.
		if(mPlayer != null) {
			mPlayer.setPlayerContent();
		}
	}

	/**
	 * Asks for confirmation before deleteAll. It does nothing but log when no mixtape is loaded.
	 */
	private void deleteAllSongs() {
		Log.i(getClass().getSimpleName(), "deleteAllSongs");

		if (trackObject != null) {

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
				new AlertDialog.Builder(this,android.R.style.Theme_Material_Light_Dialog_Alert)
						.setTitle("Delete All Songs")
						.setMessage("Are you sure you want to delete all songs?")
						.setPositiveButton("Delete",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {

										deleteAll();

									}
								}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
			}else {
				new AlertDialog.Builder(this)
						.setTitle("Delete All Songs")
						.setMessage("Are you sure you want to delete all songs?")
						.setPositiveButton("Delete",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {

										deleteAll();

									}
								}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
			}

		} else {
			Log.i(getClass().getSimpleName(),
					"ERROR: trackObject is null");
		}
	}

	/**
	 * Deletes every Downloads and DownloadsQueue row whose song belongs to this mixtape's id.
	 * Files are removed only for songs listed in the in-memory "tracks" array.
	 */
	private void deleteAll() {

		String trackId = "";
		try {

			if (trackObject != null && trackObject.has("id")) {

				trackId = trackObject.getString("id");
			} else {
				Log.i(getClass().getSimpleName(),
						"ERROR: trackObject is null or JSON doens't have id");
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		SQLiteDatabase appDB = null;
		try {

			Toast.makeText(this, "Deleting songs...", Toast.LENGTH_SHORT)
					.show();

			appDB = openOrCreateDatabase(getResources().getString(R.string.dbName),
					MODE_PRIVATE, null);

			// The subquery selects songs by trackId, so a song missing from the "tracks" array
			// still loses its database rows here.
			String sql = "DELETE FROM Downloads where downloadId in (select songId from Songs where trackId = ?); ";
			Log.i(getClass().getSimpleName(), "SQL: " + sql);
			appDB.execSQL(sql, new Object[] { trackId });

			sql = "DELETE FROM DownloadsQueue where downloadId in (select songId from Songs where trackId = ?);";
			Log.i(getClass().getSimpleName(), "SQL: " + sql);
			appDB.execSQL(sql, new Object[] { trackId });
			
			//Delete downloaded Files if they exist
			if( trackObject.has("tracks")) {
					
					File sdCard = Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
					
				JSONArray aTracks = trackObject.getJSONArray("tracks");
				
				// A failure on one song's files is caught inside the loop, so the remaining songs
				// are still processed.
				for(int i=0; i<aTracks.length(); i++) {
					
					JSONObject song = aTracks.getJSONObject(i);
					
					if(song.has("song_id")) {
						String songId = song.getString("song_id");
						
						try {
							
							String path = sdCard.getAbsolutePath() + "/"
									+ getPackageName() + "/" + songId + ".mp3";
							File downloadFile = new File(path);
		
							if (downloadFile.exists()) {
								Log.v(getClass().getSimpleName(),
										"Deleted File: " + downloadFile.toString());
								downloadFile.delete();
							}
		
							File fileImage = getFileStreamPath(songId + ".jpg");
							if (fileImage.exists()) {
								fileImage.delete();
							}
		
							
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			}
			
			runOnUiThread(new Runnable() {

					@Override
					public void run() {
						setPageContent();
					}

				});


		} catch (SQLException s) {
			s.printStackTrace();
		} catch (OutOfMemoryError o) {
			o.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (appDB != null) {

				appDB.close();
			}
		}
		
		if(mPlayer != null) {
			mPlayer.setPlayerContent();
		}

	}

	/**
	 * Rows of the list. Row 0 is the cover, row 1 is artist, title and the save-all button, and
	 * rows 2 onward are songs. It reads savedSongs and pendingSongs from the activity, so they
	 * must be loaded before the adapter is set.
	 */
	public class ListingRowAdapter extends BaseAdapter {

		private Activity activity;
		/**
		 * Starts as an empty array, so a mixtape without "tracks" shows only the two header rows.
		 */
		private JSONArray aTracks = new JSONArray();
		private JSONObject trackObject;

		public ListingRowAdapter(Activity a, JSONObject object) {
			activity = a;

			trackObject = object;
			if (trackObject != null) {
				try {
					if (trackObject.has("tracks")) {

						aTracks = trackObject.getJSONArray("tracks");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Created once and reused by every adapter of this screen.
			if (inflater == null)
				inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Example: 3 songs give 3 + 2 = 5 rows.
		 */
		@Override
		public int getCount() {
			// Need to add 2 rows to account for the image and title
			return Math.max(aTracks.length() + 2, 1);
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Every call inflates a fresh layout. convertView is returned only if inflation itself
		 * throws.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
		
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
			String sSecColor = preferences.getString("OWNER_SECCOLOR", "");
		
			// A non-empty mixtapeListColor resource overrides the owner's secondary colour. The
			// value is used with '#' prepended, so it must be stored without one.
			if(!activity.getResources().getString(R.string.mixtapeListColor).equalsIgnoreCase(""))
			{
				sSecColor = activity.getResources().getString(R.string.mixtapeListColor);
			}
			
			if (position == 0) {

				try {
					v = inflater.inflate(R.layout.mixtape_list_album_cover,
							parent, false);

					final String strImage = trackObject
							.getString("artwork_url");
					ImageView imageView = (ImageView) v
							.findViewById(R.id.albumImageViewMixtape);

					ViewGroup.LayoutParams params = imageView.getLayoutParams();
					// Setting the image height to the list's width gives a square cover across the
					// full width.
					params.height = itemsListView.getWidth();
					Bitmap img = FeedAccount.getInstance().getImage(strImage);

					// A cached bitmap is shown straight away. Otherwise the image is downloaded
					// into the view and cached under its URL for later rows and for sharing.
					if (img != null) {
						imageView.setImageBitmap(img);
					} else {
						if (strImage != null
								&& !strImage.equalsIgnoreCase("")) {
							DownloadImageTask task = new DownloadImageTask(
									imageView,
									new DownloadImageTask.DownloadImageDelegate() {

										@Override
										public void imageDownloadFinished(
												ImageView listImage, Bitmap img) {

											FeedAccount.getInstance().cacheImage(strImage,
													img);

										}

									});
							task.execute(strImage);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (position == 1) {

				try {
					v = inflater.inflate(R.layout.mixtape_list_album_info,
							parent, false);

					ImageView btnSaveAll = (ImageView) v
							.findViewById(R.id.btnSaveAll);
					
					// When saving is not allowed, the save-all area is hidden, but the artist and
					// title are still filled.
					if(!activity.getResources().getString(R.string.allowSaved).equalsIgnoreCase("Y"))
					{
    					View layoutSaveAll = v.findViewById(R.id.layoutSaveAll);
    					layoutSaveAll.setVisibility(View.GONE);	
					}
					
					if (trackObject.has("artist")) {
						TextView artist = (TextView) v
								.findViewById(R.id.artistTextView);
						
						artist.setText(trackObject.getString("artist").trim());
						mBackButton = trackObject.getString("artist").trim();
					}
					if (trackObject.has("title")) {
						TextView title = (TextView) v
								.findViewById(R.id.titleTextView);	
						title.setText(trackObject.getString("title").trim());	
						mBackButton = trackObject.getString("title").trim();
												
						if (sSecColor != null && !sSecColor.equalsIgnoreCase("")) {
							title.setTextColor(Color.parseColor("#"+sSecColor));
						}
						
						// The button is set only when the mixtape has a title. Example with 4
						// songs: 4 saved shows the trash icon for delete-all; 2 saved and 2 queued
						// shows the pending icon with no click action; anything else shows the
						// download icon for queue-all.
						if (savedSongs != null && savedSongs.size() == aTracks.length()) {
							btnSaveAll.setImageResource(R.drawable.trash_default);

							btnSaveAll.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									deleteAllSongs();
								}
							});
						} else if((pendingSongs != null && savedSongs != null && pendingSongs.size()+ savedSongs.size() == aTracks.length())){
							btnSaveAll.setImageResource(R.drawable.pending_download);
						} else {
							btnSaveAll
									.setImageResource(R.drawable.download_default);

							btnSaveAll.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									queueDownloadAll();
								}
							});
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {

				try {
					v = inflater.inflate(R.layout.mixtape_list_row, parent,
							false);

					// Two steps map the row to a song. Example: row 2 becomes position 1, shown as
					// track "1.", and reads tracks[0].
					position = position - 1;
					final JSONObject item = aTracks.getJSONObject(position - 1);
					
					ImageView btnSave = (ImageView) v.findViewById(R.id.btnSave);
					
					ProgressBar spinnerView = (ProgressBar) v.findViewById(R.id.progressBarDownloadMixtapeRow);
					if (sSecColor != null && !sSecColor.equalsIgnoreCase("")) {
						spinnerView.getIndeterminateDrawable().setColorFilter(Color.parseColor("#"+sSecColor), PorterDuff.Mode.SRC_IN );
					}

					if (item != null) {
						TextView trackNumber = (TextView) v
								.findViewById(R.id.trackNumber);
						
						//The track number excludes the image and artist/title rows
						trackNumber.setText(position + ".");

						if (item.has("title")) {
							TextView title = (TextView) v
									.findViewById(R.id.titleTextView);
							title.setText(item.getString("title").trim());

							if (sSecColor != null && !sSecColor.equalsIgnoreCase("")) {
								title.setTextColor(Color.parseColor("#"+sSecColor));
							}			
						}

						if (item.has("song_id")) {

						
							// Without the allowSaved flag, the row's save area is hidden and the
							// row is returned with only number and title.
							if(!activity.getResources().getString(R.string.allowSaved).equalsIgnoreCase("Y"))
							{
			    				View layoutSave = v.findViewById(R.id.layoutSave);
								layoutSave.setVisibility(View.GONE);	
								return v;
							}
							 
							// State precedence is saved (trash, deletes), then currently
							// downloading (spinner only), then queued (pending icon, no action),
							// then not saved (download icon, queues this song).
							if (isSongSaved(item.getString("song_id"))) {
								spinnerView.setVisibility(View.INVISIBLE);
								btnSave.setVisibility(View.VISIBLE);
								btnSave.setImageResource(R.drawable.trash_default);

								btnSave.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										deleteSong(item);
									}
								});
							} else if (isSongDownloading(item.getString("song_id"))) {
								spinnerView.setVisibility(View.VISIBLE);
								btnSave.setVisibility(View.INVISIBLE);
							} else if (isSongPending(item.getString("song_id"))) {
								spinnerView.setVisibility(View.INVISIBLE);
								btnSave.setVisibility(View.VISIBLE);
								btnSave.setImageResource(R.drawable.pending_download);

							} else {
								spinnerView.setVisibility(View.INVISIBLE);
								btnSave.setVisibility(View.VISIBLE);
								btnSave.setImageResource(R.drawable.download_default);

								btnSave.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										queueDownloadSong(item);
									}

						});
							}
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return v;
		}
	}

	/**
	 * Called through the BVActivity base. Only with the mini player enabled, it schedules one
	 * setPageContent 1 second later and replaces any refresh already scheduled.
	 */
	@Override
	public void refreshActivityContent() {

		if(this.getResources().getString(R.string.bMiniPlayer)
				.equalsIgnoreCase("Y"))
		{
			if (mHandler != null) {
				mHandler.removeCallbacks(pageRunnable);
			}

			mHandler = new Handler(Looper.getMainLooper());
			mHandler.postDelayed(pageRunnable, 1000);
		}
	}
	
	/**
	 * Fills trackObject's "tracks" when it is missing. Songs stored in the local Songs table for
	 * this mixtape id are used at once. With none stored and a non-empty searchURL, it fetches
	 * from the server, and the callback stores the tracks and redraws the list.
	 */
	private void loadMixtapeSongs() {

		SQLiteDatabase appDB = null;
		Cursor rs = null;

		try {

			if (trackObject != null && trackObject.has("id")) {
				
			    if(!trackObject.has("tracks")) {
			    	
				    JSONArray aSongs = new JSONArray();

					appDB = openOrCreateDatabase(getResources().getString(R.string.dbName),
							MODE_PRIVATE, null);

					String sql = "SELECT songId, songTitle FROM Songs where trackId = ?";

					Log.i(getClass().getSimpleName(), "SQL: " + sql);

					rs = appDB.rawQuery(sql, new String[] { trackObject.getString("id") });

					while (rs.moveToNext()) {
						
						JSONObject song = new JSONObject();
						song.put("song_id", rs.getString(0));
						song.put("title", rs.getString(1));
						
						aSongs.put(song);
						
						Log.i(getClass().getSimpleName(),
								"Load Pending Song: " + rs.getString(0));

					}

					// An empty searchURL resource turns the server fetch off, and the list then
					// keeps only its header rows.
					if(aSongs.length() == 0 && !getResources().getString(R.string.searchURL).equalsIgnoreCase("")) {
						//load tracks from server
						loadingDialog.show();
						RetrieveJsonFeedTask task = new RetrieveJsonFeedTask(
						new RetrieveJsonFeedTask.RetrieveJsonFeedDelegate() {

							public void jsonFeedComplete(String strKey, JSONArray array, String sTitle) {

							    if(array != null && array.length() != 0)
							    {
							      try {

									JSONObject track = array.getJSONObject(0);
									
									// The first element of the reply must carry a "tracks"
									// JSONArray. Otherwise the dialog is dismissed and nothing
									// changes.
									if(track.has("tracks") && (track.get("tracks") instanceof JSONArray ) ) {
										trackObject.put("tracks", track.getJSONArray("tracks"));
									} else {
										
  							            loadingDialog.dismiss();
									   return;
							        }
								  } catch (JSONException e) {
									e.printStackTrace();
								  }
					
								 // The callback hands the redraw to runOnUiThread, so the list is
								 // touched only on the UI thread. The new "tracks" makes the next
								 // setPageContent skip this fetch.
								 runOnUiThread(new Runnable() {
					
									@Override
									public void run() {
					
										setPageContent();
					
									}
					
								});
								
                                loadingDialog.dismiss();
							    } else {
							       loadingDialog.dismiss();
						        }
							  }
								
						}, this, trackObject.getString("id"),
						null, 1);
			
				        // The mixtape id is appended as a track_id query parameter to the
				        // configured search URL.
				        task.execute(getResources().getString(R.string.searchURL)+"&track_id="+trackObject.getString("id"));

				    }                    
					else {

						// Songs found locally become the "tracks" array without any network call.
						trackObject.put("tracks", aSongs);
					}
			    
			    }
			}

		} catch (SQLException s) {
			s.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			if (rs != null && !rs.isClosed()) 
				rs.close();
			
			if (appDB != null)
				appDB.close();	
		}

	}
}
