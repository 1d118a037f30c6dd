/*
 * Runs the search screen: each query goes either to a remote feed, when a search URL resource is
 * set, or to two local searches for music and videos, and the results land in the shared aTracks
 * and aVideos arrays. Every completion callback builds a fresh SearchRowAdapter, which reads those
 * arrays to lay out a Music header, track rows or a No Music row, a Videos header, and video rows
 * or a No Videos row. Rows that show a result record a map of array index and search type, which
 * onItemClick reads back to fill the FeedAccount singletons before opening the mixtape, music or
 * video screen. A progress dialog spans each submitted search, and an optional mini-player layout
 * wraps the list.
 */
package com.lorrolor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrolor.SearchTask.SearchType;
import com.lorrolor.music.FeedAccount;
import com.lorrolor.music.MediaPlayerService;
import com.lorrolor.music.MixtapeActivity;
import com.lorrolor.music.MusicPlayerActivity;
import com.lorrolor.music.RetrieveJsonFeedTask;
import com.lorrolor.slidinguppanel.SlidingUpPanelLayout;
import com.lorrolor.video.YoutubeActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Activity for music/video cloud and local search
 */
public class SearchActivity extends BVActivity implements AdapterView.OnItemClickListener, SearchView.OnQueryTextListener, SearchTask.SearchTaskDelegate {
    private ListView itemsListView;
    private LayoutInflater inflater = null;
    /**
     * True when the searchURL resource is non-empty. It is set once in onCreate and decides
     * whether searchDB queries the server feed or runs the local SearchTasks, and whether typing
     * searches live.
     */
    private boolean bUseServer = false;

    /**
     * Holds the music results or the server feed's tracks. The adapter reads it to build rows, and
     * onItemClick hands it to FeedAccount. It is null until a search completes, and again after a
     * short or server-mode text change.
     */
    private JSONArray aTracks;
    /**
     * Holds video results from the local search only. Server mode never sets it, so when tracks
     * are present the list ends at the Videos header.
     */
    private JSONArray aVideos;

    /**
     * Shown on submit with fixed text. It is cancelable, so the user can back out of a slow
     * search.
     */
    private ProgressDialog loadingDialog;
    private Tracker myTracker;

    private LoadBannerTask bannerAd;

    @SuppressLint("NewApi")
    @Override
	public void onCreate(Bundle savedInstanceState) {
        Log.i(getClass().getSimpleName(), "Start");

        super.onCreate(savedInstanceState);

        // With the mini-player flag, the search list is inflated and added to the sliding panel as
        // its first child; otherwise it is the whole content view.
        if (getResources().getString(R.string.bMiniPlayer).equalsIgnoreCase("Y")) {
            setContentView(R.layout.view_with_mini_player);
            SlidingUpPanelLayout parentLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View includeLayout = inflater.inflate(R.layout.search_list, parentLayout, false);
            includeLayout.setId(1996);
            parentLayout.addView(includeLayout, 0);
            initMiniPlayer();
        } else {
            setContentView(R.layout.search_list);
        }

        // An empty searchURL resource selects local search.
        bUseServer = !getResources().getString(R.string.searchURL).equalsIgnoreCase("");

		itemsListView = (ListView)findViewById(R.id.listView);

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setCancelable(true);
        loadingDialog.setMessage("Loading...");

        // This touch listener is used to detect when user has touched the list view.
        // This allows the soft keyboard to be closed when user is scrolling.
        final Activity activity = this;
        itemsListView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                if (activity.getCurrentFocus() != null) {
                    activity.getCurrentFocus().clearFocus();
                }
                // Calling performClick on release keeps the touch listener accessible. Returning
                // false below leaves the event to the list, so it still scrolls and reports item
                // clicks.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.performClick();
                }
                return false;
            }
        });

        // Load Primary Color, if set
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A saved owner color takes precedence. An empty value falls back to the
        // action_bar_bg_color resource read as a string.
        String sPrimaryColor = prefs.getString("OWNER_PRIMARYCOLOR", "");

        // Set title bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarCommon);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");

        if ((sPrimaryColor == null) || (sPrimaryColor.equalsIgnoreCase(""))) {
            sPrimaryColor = getResources().getString(R.color.action_bar_bg_color); // Default
        }

        if ((sPrimaryColor != null) && (!sPrimaryColor.equalsIgnoreCase(""))) {
            try {
                // Create a ColorDrawable and pass it to setBackgroundDrawable.
                sPrimaryColor = sPrimaryColor.replace("#", "");
                // Stripping then re-adding '#' accepts both "#1A2B3C" and "1A2B3C". A malformed
                // value makes parseColor throw; the catch absorbs it and the default bar colors
                // stay.
                ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#" + sPrimaryColor));
                actionBar.setBackgroundDrawable(colorDrawable);

                // Status bar tinting is only available from Lollipop on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(Color.parseColor("#" + sPrimaryColor));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Lock to portrait orientation
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (getResources().getString(R.string.bMiniPlayer).equalsIgnoreCase("Y")) {
            initMiniPlayer();

            // If the service already has a player open, the mini-player is shown as soon as the
            // screen opens.
            if (MediaPlayerService.getInstance().isPlayerOpen()) {
                loadMiniPlayer(false, true);
            }
        }

        // Load Banner ad
        bannerAd = new LoadBannerTask(this);
        // The banner task is kept in a field so onPause, onResume and onDestroy can forward
        // lifecycle events to it.
        bannerAd.execute();

        // GA
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        myTracker = application.getDefaultTracker();
        // Sends one Search event per screen creation, with the app name as category.
        myTracker.send(new HitBuilders.EventBuilder()
                .setCategory(getResources().getString(R.string.app_name))
                .setAction("Search")
                .setLabel(null)
                .build());
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (bannerAd != null) {
            bannerAd.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (bannerAd != null) {
            bannerAd.onDestroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (bannerAd != null) {
            bannerAd.onResume();
        }

        // Each resume records a screen view and closes any keyboard left open by a focused view,
        // such as the search field.
        myTracker.setScreenName(getResources().getString(R.string.app_name));
        myTracker.send(new HitBuilders.ScreenViewBuilder().build());

        View v = this.getCurrentFocus();

        if (v != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search_menu_active, menu);

        // Get the SearchView and set the searchable configuration
        boolean bMiniPlayerOpen = false;

        // The mini-player only counts as open when the layout flag is on and the service reports
        // an open player.
        if ((getResources().getString(R.string.bMiniPlayer).equalsIgnoreCase("Y")) && (MediaPlayerService.getInstance().isPlayerOpen())) {
            bMiniPlayerOpen = true;
        }

        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setQueryHint("Search for Music & Videos");
        // An open mini-player starts the search view collapsed to its icon; otherwise the field
        // opens expanded and ready for typing.
        searchView.setIconified(bMiniPlayerOpen);
        searchView.setIconifiedByDefault(bMiniPlayerOpen);
        searchView.setOnQueryTextListener(this);

        // When the mini-player is open, expand the search field after a short delay
        if (bMiniPlayerOpen) {
            // The Handler is created on the UI thread, so the delayed expansion runs there, where
            // views may be changed.
            Handler handler = new Handler();
            final SearchView searchViewFinal = searchView;

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchViewFinal.setIconified(false);
                    searchViewFinal.setIconifiedByDefault(false);
                }
            }, 1000);
        }

		return super.onCreateOptionsMenu(menu);
	}

    @Override
    public void onStart() {
        super.onStart();

        // GA for Search activity
        myTracker.setScreenName(getResources().getString(R.string.app_name));
        myTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up arrow closes this screen. Every item, handled or not, returns true as consumed.
		switch(item.getItemId())
		{
			case android.R.id.home:
				finish();
				break;
			default:  
				break;
		}

        return true;
	}

    @Override
    public boolean onQueryTextChange(String searchText) {
        Log.v(getClass().getSimpleName(), "Search: " + searchText);
        // Local mode searches live from two characters on. Server mode never searches while
        // typing, so any edit there clears results and hides the list until the next submit. For
        // example, typing "ab" locally starts both SearchTasks, while deleting back to "a" hides
        // the list and drops both arrays.
        if ((searchText.length() >= 2) && (!bUseServer)) {
            searchDB(searchText);
            itemsListView.setVisibility(View.VISIBLE);
        } else {
            loadingDialog.dismiss();
            itemsListView.setVisibility(View.INVISIBLE);
            aTracks = null;
            aVideos = null;
        }

        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String searchText) {
        Log.v(getClass().getSimpleName(), "Search Clicked: " + searchText);
        // In server mode this dialog is dismissed by the feed callback, in local mode by the
        // search completions, or in either by a text change below two characters.
        loadingDialog.show();

        searchDB(searchText);

        // Returning false lets the SearchView go on with its default submit handling.
        return false;
    }

    /**
     * Server mode makes one feed request whose callback fills aTracks. Local mode starts two
     * independent SearchTasks that report to searchMusicComplete and searchVideosComplete on this
     * activity, in whichever order they finish.
     */
    private void searchDB(String searchText) {
        // Trimming means " abc " is queried as "abc", both in the URL and in the local tasks.
        searchText = searchText.trim();

        if (bUseServer) {
            // Search Server
            String searchUrl = getResources().getString(R.string.searchURL);

            // Encode search term
            try {
                // The term is URL-encoded and appended to the configured prefix, so "a b" becomes
                // "a+b". If encoding throws, the bare prefix is requested.
                searchUrl += URLEncoder.encode(searchText, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            final SearchActivity activity = this;
            // The feed callback replaces aTracks and rebuilds the list. A null array leaves the
            // previous list in place and the loading dialog open.
            new RetrieveJsonFeedTask(new RetrieveJsonFeedTask.RetrieveJsonFeedDelegate() {
                @Override
                public void jsonFeedComplete(String strKey, JSONArray trackArray, String sTitle) {
                    if (trackArray != null) {
                        aTracks = trackArray;

                        // Display track list
                        SearchRowAdapter adapter = new SearchRowAdapter();
                        itemsListView.setAdapter(adapter);
                        itemsListView.setOnItemClickListener(activity);
                        itemsListView.setVisibility(View.VISIBLE);
                        itemsListView.requestFocusFromTouch();
                        loadingDialog.dismiss();
                    }
                }
            }, this, searchText, null, 1).execute(searchUrl);

        } else {
            // Search Music
            new SearchTask(this, this, SearchTask.SearchType.ST_MUSIC, searchText, 50).execute("");

            // Search Videos
            new SearchTask(this, this, SearchTask.SearchType.ST_VIDEOS, searchText, 50).execute("");
        }
    }

    @Override
    public void searchMusicComplete(JSONArray items, String searchTerm) {
        // Only the music array is replaced. aVideos keeps whatever the last video callback or text
        // clear left, and the rebuilt adapter shows both.
        aTracks = items;

        // Display track list
        SearchRowAdapter adapter = new SearchRowAdapter();
        itemsListView.setAdapter(adapter);
        itemsListView.setOnItemClickListener(this);
        itemsListView.setVisibility(View.VISIBLE);
        loadingDialog.dismiss();
    }

    @Override
    public void searchVideosComplete(JSONArray items, String searchTerm) {
        aVideos = items;
        // The music results are cleared with the query, so videos that arrive after a clear are
        // listed with no music
        if (aTracks == null) {
            aTracks = new JSONArray();
        }

        // Display track list
        SearchRowAdapter adapter = new SearchRowAdapter();
        itemsListView.setAdapter(adapter);
        itemsListView.setOnItemClickListener(this);
        itemsListView.setVisibility(View.VISIBLE);
        loadingDialog.dismiss();
    }

    /*
     * Called when a list item is clicked on.
     * Opens a mixtape, plays a music track or plays a video
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header and 'None' rows have no entry in the adapter's map, so getItemAtPosition returns
        // null for them and the click is ignored.
        Object rowObject = parent.getItemAtPosition(position);

        if (rowObject != null) {
            try {
                @SuppressWarnings("unchecked")
                Map<String, Object> currentItem = (Map<String, Object>) rowObject;
                // Any failure from here on ends in the error dialog below. Examples are a missing
                // searchType or index, which throws on switch or unboxing, a failed cast, or an
                // index outside the current arrays.
                SearchType searchType = (SearchTask.SearchType) currentItem.get("searchType");

                switch (searchType) {
                    case ST_MUSIC:
                    case ST_DOWNLOADS:
                        // Check if this is a mixtape
                        if ((getResources().getString(R.string.bMixtapeList).equalsIgnoreCase("Y")) && (currentItem.get("trackType") != null) && (currentItem.get("trackType").toString().equalsIgnoreCase("1"))) {
                            // A mixtape opens alone: a one-element array holding the selected
                            // track is stored under its own key, with selection 0.
                            JSONArray aMixtapes = new JSONArray();
                            aMixtapes.put(aTracks.get((Integer) currentItem.get("index")));

                            // Load custom Audiomack list for Mixtapes
                            FeedAccount.getInstance().setAcctType(FeedAccount.AccountType.AT_AUDIOMACK_DICT);
                            FeedAccount.getInstance().setAmTrackArrayDict("searchmixtapes", aMixtapes);
                            FeedAccount.getInstance().setSelectionIndex(0);
                            FeedAccount.getInstance().setJsonKey("searchmixtapes");

                            // Call the Mixtape Activity
                            startActivity(new Intent(this, MixtapeActivity.class).putExtra("accttype", "").putExtra("btnBack", "Search").putExtra("origin", this.getClass().getSimpleName()));
                        } else {
                            // Songs
                            FeedAccount.getInstance().setAcctType(FeedAccount.AccountType.AT_AUDIOMACK_DICT);
                            // Plain tracks pass the whole result array to FeedAccount. Both the
                            // browsing selection and the player selection are set to the row's
                            // array index, so the player side gets the full list and the tapped
                            // position.
                            FeedAccount.getInstance().setAmTrackArrayDict("search", aTracks);
                            FeedAccount.getInstance().setSelectionIndex((Integer) currentItem.get("index"));
                            FeedAccount.getInstance().setJsonKey("search");
                            FeedAccount.getInstance().setAcctTypePlayer(FeedAccount.AccountType.AT_AUDIOMACK_DICT);
                            FeedAccount.getInstance().setJsonKeyPlayer("search");
                            FeedAccount.getInstance().setSelectionIndexPlayer((Integer) currentItem.get("index"));

                            if (getResources().getString(R.string.bMiniPlayer).equalsIgnoreCase("Y")) {
                                // Play the selected track in mini-player
                                loadMiniPlayer(true, false);
                            } else {
                                // Call the Music Player Activity
                                startActivity(new Intent(this, MusicPlayerActivity.class).putExtra("accttype", "").putExtra("btnBack", "Search").putExtra("origin", this.getClass().getSimpleName()));
                            }
                        }
                        break;
                    case ST_VIDEOS:
                        // Videos use the separate video FeedAccount, which receives the whole
                        // video array and the row's index before YoutubeActivity opens.
                        com.lorrolor.video.FeedAccount.getInstance().setItemArrayDict("search", aVideos);
                        com.lorrolor.video.FeedAccount.getInstance().setSelectionIndex((Integer) currentItem.get("index"));
                        com.lorrolor.video.FeedAccount.getInstance().setJsonKey("search");
                        startActivity(new Intent(this, YoutubeActivity.class));
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();

                new AlertDialog.Builder(this)
                        .setTitle("Error")
                        .setMessage("Unable to load this item.  Please try searching again.")
                        .setPositiveButton("OK", null)
                        .show();
            }
        }
    }

  /*
   * Adapter for displaying search results
   */
  public class SearchRowAdapter extends BaseAdapter {
      private SparseArray<Map<String, Object>> aObjects;      // Caches the map objects for every view

      public SearchRowAdapter() {
          // A new adapter is built after each search, so this map starts empty. It fills only as
          // getView draws result rows.
          aObjects = new SparseArray<>();

          // The inflater is created once and shared by this screen's adapters.
          if (inflater == null) {
              inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          }
      }

      /**
       * Reports that not every row is selectable, because header and 'None' rows are mixed in with
       * results.
       */
      public boolean areAllItemsSelectable() {
          return false;
      }

      /**
       * Examples: 3 tracks and 2 videos give 3+2+2 = 7 rows. 0 tracks and 2 videos give 2+1+2 = 5,
       * the extra row being No Music. Both empty gives the single None row.
       */
      @Override
      public int getCount() {
          // Extra rows for music and videos headers and for 'None' rows
          int iCount = 0;

          if (aTracks != null) {
              iCount = aTracks.length();
          }

          if (aVideos != null) {
              iCount += aVideos.length();
          }

          // If no records, show a 'None' row
          if (iCount == 0) {
              iCount = 1;
          } else {
              // Only an empty, non-null array adds a 'None' row; a null array adds no row at all.
              if ((aTracks != null) && (aTracks.length() == 0)) {
                  iCount++;
              }
              if ((aVideos != null) && (aVideos.length() == 0)) {
                  iCount++;
              }

              // Add two rows for header rows
              iCount += 2;
          }

          return iCount;
      }

      @Override
      public Object getItem(int position) {
          // Returns the map recorded by getView, or null for header rows, 'None' rows and rows not
          // yet drawn.
          return (aObjects != null) ? aObjects.get(position) : null;
      }

      @Override
      public long getItemId(int pos) {
          return pos;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
          // convertView is not reused; every call inflates the layout that fits its position.
          View v = convertView;
          int origPosition = position;

          // The sectioned layout applies when at least one result array has entries; otherwise
          // getCount's single 'None' row is drawn.
          if (((aTracks != null) && (aTracks.length() != 0)) || ((aVideos != null) && (aVideos.length() != 0))) {
              if (position == 0) {
                  // Display Music header
                  v = inflater.inflate(R.layout.search_header, parent, false);
                  TextView header = (TextView) v.findViewById(R.id.listHeader);
                  header.setText("Music");
              } else {
                  // Load from search results
                  position -= 1;

                  // From here on, position counts past the Music header, while origPosition keeps
                  // the list row used as the map key.
                  try {
                      String strRowImage;
                      Bitmap img;
                      Map<String, Object> currentItem = new HashMap<>();

                      // List rows 1 to n map to track indexes 0 to n-1; with 3 tracks, list row 2
                      // shows track 1.
                      if (position < aTracks.length()) {
                          // Music Tracks first
                          v = inflater.inflate(R.layout.search_row_music, parent, false);
                          JSONObject track = aTracks.getJSONObject(position);

                          TextView artist = (TextView) v.findViewById(R.id.artistTextView);
                          artist.setText(track.getString("artist"));

                          TextView title = (TextView) v.findViewById(R.id.titleTextView);
                          title.setText(track.getString("title"));
                          strRowImage = track.getString("artwork_url");
                          img = FeedAccount.getInstance().getImage(strRowImage);
                          // The map stores the array index rather than the list row, because
                          // onItemClick indexes the result arrays with it. trackType is kept only
                          // when the track has one, for the mixtape check.
                          currentItem.put("index", Integer.valueOf(position));
                          currentItem.put("searchType", SearchType.ST_MUSIC);
                          if (track.has("track_type")) {
                              currentItem.put("trackType", track.getString("track_type"));
                          }
                          aObjects.put(origPosition, currentItem);
                      } else {
                          // Show No Music row, if no tracks exist
                          if ((position == 0) && (aTracks.length() == 0)) {
                              // With no tracks, the slot right after the Music header is the No
                              // Music row.
                              v = inflater.inflate(R.layout.no_search_listing_row_music, parent, false);
                              return v;
                          } else {
                              // The Videos header sits right after the last track, or at adjusted
                              // position 1 when the No Music row took position 0.
                              if ((position == aTracks.length()) || ((aTracks.length() == 0) && (position == 1))) {
                                  // Display Videos header
                                  v = inflater.inflate(R.layout.search_header, parent, false);
                                  TextView header = (TextView) v.findViewById(R.id.listHeader);
                                  header.setText("Videos");
                                  return v;
                              } else {
                                  // Video Section
                                  if ((position > aTracks.length()) && (aVideos.length() > 0)) {
                                      // Video rows need adjusted positions past the Videos header
                                      // and a non-empty video array; otherwise this slot is the No
                                      // Videos row.
                                      v = inflater.inflate(R.layout.search_row_videos, parent, false);

                                      // Adjust index for mp3 & video counts
                                      int iTrackLength = aTracks.length();
                                      // The No Music row takes a slot like a track, so an empty
                                      // track list counts as 1. With 3 tracks, list row 5 gives
                                      // position 4 and index 4-3-1 = 0. With no tracks, list row 3
                                      // gives position 2 and index 2-1-1 = 0.
                                      if (iTrackLength == 0) {
                                          iTrackLength++;
                                      }
                                      int iIndex = position - iTrackLength - 1;

                                      JSONObject track = aVideos.getJSONObject(iIndex);

                                      TextView title = (TextView) v.findViewById (R.id.titleTextView);
                                      title.setText(track.getString("title"));
                                      // Thumbnails are built from the video id on the YouTube
                                      // image host rather than read from the result.
                                      strRowImage = "http://i.ytimg.com/vi/" + track.getString("videoid") + "/default.jpg";
                                      img = com.lorrolor.video.FeedAccount.getInstance().getImage(strRowImage);
                                      currentItem.put("index", Integer.valueOf(iIndex));
                                      currentItem.put("searchType", SearchType.ST_VIDEOS);
                                      aObjects.put(origPosition, currentItem);
                                  } else {
                                      // No Videos row
                                      v = inflater.inflate(R.layout.no_search_listing_row_videos, parent, false);
                                      return v;
                                  }
                              }
                          }
                      }

                      // Display Image
                      if ((strRowImage != null) && (!strRowImage.equalsIgnoreCase(""))) {
                          // A bitmap already held by the matching FeedAccount is shown at once.
                          // Otherwise a download starts, and its result is cached in the
                          // FeedAccount that matches the row's search type.
                          ImageView imageView = (ImageView) v.findViewById(R.id.imageView);
                          if (img != null) {
                              imageView.setImageBitmap(img);
                          } else {
                              // Asynchronous Image download task
                              final String strImage = strRowImage;
                              final SearchType searchType = (SearchType) currentItem.get("searchType");
                              new DownloadImageTask(imageView, new DownloadImageTask.DownloadImageDelegate() {
                                  @Override
                                  public void imageDownloadFinished(ImageView imgView, Bitmap img) {
                                      switch (searchType) {
                                          case ST_MUSIC:
                                          case ST_DOWNLOADS:
                                          case ST_MIXTAPES:
                                              FeedAccount.getInstance().cacheImage(strImage, img);
                                              break;
                                          case ST_VIDEOS:
                                              com.lorrolor.video.FeedAccount.getInstance().cacheImage(strImage, img);
                                              break;
                                          default:
                                              break;
                                      }
                                  }
                              }).execute(strImage);
                          }
                      }
                  } catch (JSONException e) {
                      // A missing JSON field or any other failure is only logged; the row keeps
                      // whatever had been filled in before the failure.
                      e.printStackTrace();
                  } catch (Exception e) {
                      e.printStackTrace();
                  }
              }
          } else {
              // Display a 'None' row
              v = inflater.inflate(R.layout.no_search_listing_row_content, parent, false);
          }

          return v;
      }
  }
}
