/*
 * Shows an events list built from a JSON feed, first from a private cache file and then from the
 * network. onCreateView starts LoadCachedFilesTask, which reads the cache file and posts the
 * parsed array to setArrayItems on the main thread. onPageSelected (first time only, when online),
 * refresh and onRefresh start DownloadJSONTask, which fetches and parses the feed, rewrites the
 * cache and hands the array to setArrayItems. setArrayItems stores the array in the FeedAccount
 * singleton under the events URL and binds a new EventsListingRowAdapter. onItemClick reads that
 * same stored array back and records the tapped position before opening the details screen.
 */
package com.lorrolor.events;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrolor.AnalyticsApplication;
import com.lorrolor.BVActivity;
import com.lorrolor.Connectivity;
import com.lorrolor.DownloadImageTask;
import com.lorrolor.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.soundcloud.api.Http;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment registers itself both as the list's click listener and as the swipe layout's
 * refresh listener.
 */
public class EventListFragment extends Fragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Made visible when a download starts and hidden again in setArrayItems.
     */
    private ProgressBar loadingBar;
    /**
     * Disabled while a download runs so taps wait for the new data; setArrayItems enables it
     * again.
     */
    private ListView itemsListView;
    /**
     * Filled lazily in the adapter constructor and kept for this fragment's later adapters.
     */
    private LayoutInflater inflater = null;
    /**
     * Set in onCreateView, so onStart and onPageSelected depend on the view having been created
     * first.
     */
    private Tracker myTracker;
    /**
     * Used for both the connect and the read timeout, so each is 20 * 1000 = 20000 ms.
     */
    private static final int timeoutSeconds = 20;
    /**
     * File in app-private storage that DownloadJSONTask writes with the raw feed text and
     * LoadCachedFilesTask reads back through parseJSON.
     */
    private String cacheFilename = "events.xml";

    /**
     * Read by the row adapter, so rows built after onCreateView get white text on black.
     */
    private boolean bDarkTheme = false;

    /**
     * Builds the view, applies the theme, sets the feed identity that eventsJSONURL depends on,
     * and starts the cache load before any network request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.events_list_no_header, container, false);

        // Reference views
        loadingBar = (ProgressBar)rootView.findViewById(R.id.listProgressBar);
        itemsListView = (ListView)rootView.findViewById(R.id.listView);

        // Set dark theme items
        if (getResources().getString(R.string.bDarkTheme).equals("Y"))
        {
            // The theme is switched by a string resource equal to exactly "Y"; any other value
            // keeps the default colors.
            Log.v(this.getClass().getSimpleName(), "Set Dark Theme");

            // A black background and black divider make the row separators invisible against the
            // list.
            itemsListView.setBackgroundColor(Color.BLACK);

            ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#000000"));
            itemsListView.setDivider(colorDrawable);

            // Rows are drawn later by the adapter, so the choice is kept in a field for getView to
            // read.
            bDarkTheme = true;
        }

        // Set Feed Account
        FeedAccount.getInstance().setUserID(getResources().getString(R.string.userid));
        FeedAccount.getInstance().setUsername(getResources().getString(R.string.username));
        // The URL is built from the two values just set, as ".../events/" + userid + "-" +
        // username + ".json", so both must be set before any download or dictionary lookup.
        Log.v(this.getClass().getSimpleName(), "Events JSON URL:" + FeedAccount.getInstance().eventsJSONURL());

        // Handle Refreshes
        SwipeRefreshLayout mPullToRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.ptr_layout);
        // A pull gesture calls onRefresh on this fragment.
        mPullToRefreshLayout.setOnRefreshListener(this);

        // Google Analytics
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        // The tracker comes from the application object, so the host activity's application must
        // be an AnalyticsApplication or this cast throws.
        myTracker = application.getDefaultTracker();

        // Load cached Events if the cached file exists
        new LoadCachedFilesTask(this).execute();

        // The cached array arrives through a main-looper post, so it is applied after this method
        // has returned the view.
        return rootView;
    }

    /**
     * Not a Fragment lifecycle callback; it uses loadingBar and myTracker, so it must run after
     * onCreateView.
     */
    public void onPageSelected()
    {
        Log.i(this.getClass().getSimpleName(), "onPageSelected: " + this.getClass().getCanonicalName());

        // Update actionbar title
        if (getActivity() != null)
        {
            ((BVActivity)this.getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.tabEvents));
        }

        // firstLoad lives in the singleton and is cleared only after a download starts, so the
        // automatic download runs once per process; if offline, the flag stays true and a later
        // selection while online tries again.
        if ((FeedAccount.getInstance().getFirstLoad()) && (Connectivity.isNetworkOnline(this.getActivity())))
        {
            // Activate loading indicator
            loadingBar.setVisibility(View.VISIBLE);

            // Retrieve events channel information
            new DownloadJSONTask(this).execute(FeedAccount.getInstance().eventsJSONURL());

            // First Load complete
            FeedAccount.getInstance().setFirstLoad(false);
        }

        // Send to GA
        myTracker.setScreenName(getResources().getString(R.string.app_name));
        // A screen view is sent first, then a separate event hit with action "Events" and no
        // label.
        myTracker.send(new HitBuilders.ScreenViewBuilder().build());

        myTracker.send(new HitBuilders.EventBuilder()
                .setCategory(getResources().getString(R.string.app_name))
                .setAction("Events")
                .setLabel(null)
                .build());
    }

    /**
     * Only the screen name is set here; hits are sent from onPageSelected.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        // Depends on myTracker, which onCreateView sets.
        myTracker.setScreenName(getResources().getString(R.string.app_name));
    }

    /**
     * A manual refresh: offline it shows a dialog and starts nothing, online it shows both
     * progress indicators, locks the list and starts a download. InlinedApi is suppressed because
     * the Material dialog style is used only behind the SDK check.
     */
    @SuppressLint("InlinedApi")
    public void refresh()
    {
        try
        {
            if (!Connectivity.isNetworkOnline(this.getActivity()))
            {
                Log.i(this.getClass().getSimpleName(), "No Connection");

                // A dialog needs an attached activity; when detached, the offline case is only
                // logged.
                if (this.getActivity() != null)
                {
                    AlertDialog.Builder builder;
                    // The Material alert style exists from Lollipop (API 21); older devices get
                    // the default builder style.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        builder = new AlertDialog.Builder(this.getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
                    }
                    else
                    {
                        builder = new AlertDialog.Builder(this.getActivity());
                    }

                    builder.setTitle("No Connection")
                            .setMessage("The Internet is currently unavailable.  Please try again")
                            .setPositiveButton("OK", null)
                            .show();
                }
            }
            else
            {
                // getView() is null once the view is destroyed, so the swipe indicator is touched
                // only while it exists.
                if (getView() != null)
                {
                    SwipeRefreshLayout mPullToRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.ptr_layout);
                    // Turned on here because this path does not come from a swipe; setArrayItems
                    // turns it off.
                    mPullToRefreshLayout.setRefreshing(true);
                }

                if (loadingBar != null)
                {
                    loadingBar.setVisibility(View.VISIBLE);
                }

                if (itemsListView != null)
                {
                    itemsListView.setEnabled(false);
                }

                // Retrieve events channel information
                new DownloadJSONTask(this).execute(FeedAccount.getInstance().eventsJSONURL());
            }
        }
        catch (Exception e)
        {
            // Any failure is only logged; the indicators may then stay on until the next result.
            e.printStackTrace();
        }
    }

    /**
     * Expects an object like {"response": {"events": [...]}} and returns the inner array, e.g. two
     * event objects give a two-element array. A missing key makes org.json throw JSONException to
     * the caller.
     */
    private JSONArray parseJSON(String json) throws JSONException
    {
        JSONArray jReturnArray = null;

        JSONObject jsonObj = new JSONObject(json);

        JSONObject jResponse = jsonObj.getJSONObject("response");
        if (jResponse != null)
        {
            // Result Array
            jReturnArray = jResponse.getJSONArray("events");
        }

        return jReturnArray;
    }

    /**
     * Called by the swipe layout, which already shows its own spinner, so only the bar and the
     * list lock are set here.
     */
    @Override
    public void onRefresh()
    {
        // Activate loading indicator
        loadingBar.setVisibility(View.VISIBLE);
        // Re-enabled in setArrayItems in both the success and the null branch.
        itemsListView.setEnabled(false);

        // Retrieve events channel information
        new DownloadJSONTask(this).execute(FeedAccount.getInstance().eventsJSONURL());
    }

    /**
     * Touches views, so it must run on the main thread; it is reached from onPostExecute and from
     * the cache task's main-looper post.
     */
    @SuppressLint("InlinedApi")
    public void setArrayItems(JSONArray jsonArray)
    {
        // DownloadJSONTask returns null on any failure (network, JSON, memory), so a failed
        // download also ends here and shows the "No Events" dialog.
        if (jsonArray == null)
        {
            String error = "No Events";
            String message = "There are no events available at this time.";

            // The earlier array is dropped, so a tap on the "No Events" row opens nothing
            FeedAccount.getInstance().setItemArrayDict(FeedAccount.getInstance().eventsJSONURL(), null);

            // When the fragment is detached, only the stored array is cleared; indicators and
            // adapter stay as they were.
            if (this.getActivity() != null)
            {
                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    builder = new AlertDialog.Builder(this.getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
                }
                else
                {
                    builder = new AlertDialog.Builder(this.getActivity());
                }

                builder.setTitle(error)
                        .setMessage(message)
                        .setPositiveButton("OK", null)
                        .show();

                // Undoes the loading state set by refresh or onRefresh.
                loadingBar.setVisibility(View.INVISIBLE);
                itemsListView.setEnabled(true);

                if (getView() != null)
                {
                    SwipeRefreshLayout mPullToRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.ptr_layout);
                    mPullToRefreshLayout.setRefreshing(false);

                    // No items to load (the list is only there while the view is)
                    EventsListingRowAdapter adapter = new EventsListingRowAdapter(getActivity(), null);
                    // A null array makes the adapter show its single placeholder row.
                    ListView eventsListView = (ListView) getView().findViewById(R.id.listView);
                    eventsListView.setAdapter(adapter);
                    // A tap on that row reaches onItemClick, which finds no stored array and does
                    // nothing.
                    eventsListView.setOnItemClickListener(this);
                }
            }
        }
        else
        {
            // Set in hashmap
            FeedAccount.getInstance().setItemArrayDict(FeedAccount.getInstance().eventsJSONURL(), jsonArray);

            // The array is already stored above, so even without a view onItemClick can use it
            // once a list exists.
            if (getView() != null)
            {
                // Each result gets a new adapter rather than updating the old one.
                EventsListingRowAdapter adapter = new EventsListingRowAdapter(getActivity(), jsonArray);
                ListView eventsListView = (ListView) getView().findViewById(R.id.listView);
                eventsListView.setAdapter(adapter);
                eventsListView.setOnItemClickListener(this);

                if (itemsListView != null)
                {
                    itemsListView.setAdapter(adapter);
                    itemsListView.setOnItemClickListener(this);
                    itemsListView.setEnabled(true);
                }
            }

            // Set loading to invisible
            if (loadingBar != null)
            {
                // Hidden whether or not a view exists, since loadingBar is a field that outlives
                // getView().
                loadingBar.setVisibility(View.INVISIBLE);
            }

            if (getView() != null)
            {
                SwipeRefreshLayout mPullToRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.ptr_layout);
                // Stops the swipe spinner started by a pull or by refresh.
                mPullToRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Taps act only after a non-empty array is stored. The tapped position is handed to the details
     * screen through the singleton rather than the Intent.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {
        // Uses the same URL key that setArrayItems stored under, so taps see the latest result.
        JSONArray items = FeedAccount.getInstance().getItemArrayDict(FeedAccount.getInstance().eventsJSONURL());
        if (items != null && items.length() > 0)
        {
            // Set Selected Item
            FeedAccount.getInstance().setSelectionIndex(position);
            // The key names which stored array the selection index belongs to.
            FeedAccount.getInstance().setJsonKey(FeedAccount.getInstance().eventsJSONURL());

            // The Intent carries no extras; the details screen has to read index and key from the
            // singleton.
            Intent detail = new Intent(this.getActivity(), EventDetailsActivity.class);
            startActivity(detail);
        }
    }

    /**
     * Smoothly scrolls to the first row; does nothing before onCreateView has set the list.
     */
    public void scrollToTop()
    {
        if (itemsListView != null)
        {
            itemsListView.smoothScrollToPosition(0);
        }
    }

    /**
     * This class is responsible for receiving JSON
     */
    @SuppressLint("TrulyRandom")
    public class DownloadJSONTask extends AsyncTask<String, Void, JSONArray>
    {
        /**
         * Kept only to call setArrayItems from onPostExecute.
         */
        private EventListFragment fragment;

        public DownloadJSONTask(EventListFragment eventListFragment)
        {
            fragment = eventListFragment;
        }

        @SuppressLint("TrulyRandom")
        @Override
        protected JSONArray doInBackground(String... strings)
        {
            // Retrieve parameters
            String strJSONFeedURL = strings[0];

            // Runs on a worker thread; strings[0] must be the feed URL, as every caller passes
            // eventsJSONURL().
            Log.i(this.getClass().getSimpleName(), "Retrieve URL: " + strJSONFeedURL);

            // Retrieve JSON from URL
            String feedStr = "";

            // Get stream
            FileOutputStream outputStream = null;
            InputStream stream = null;

            JSONArray json = null;

            try
            {
                URL feedURL = new URL(strJSONFeedURL);

                URLConnection con = feedURL.openConnection();

                // toMillis returns a long; the cast to int is fine for 20000 ms.
                con.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(timeoutSeconds));
                con.setReadTimeout((int) TimeUnit.SECONDS.toMillis(timeoutSeconds));

                // Blocks until the server answers or a timeout throws, which the generic catch
                // handles.
                stream = con.getInputStream();

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(stream));
                String line;
                // readLine drops line terminators, so lines are joined with no separator.
                while ((line = in.readLine()) != null)
                {
                    feedStr += line;
                }
                // Closing the reader also closes stream; the later close in finally is then a
                // harmless repeat.
                in.close();

                // Format JSON String so JSONArray can parse
                String jsonStr = Http.formatJSON(feedStr);

                // Logs the whole formatted body, which can be large.
                Log.i(this.getClass().getSimpleName(), "json=" + jsonStr);

                // JSON Array
                json = parseJSON(jsonStr);

                // Cache file data for reloading later, once it has parsed, so a bad answer keeps
                // the earlier cache
                outputStream = getActivity().openFileOutput(cacheFilename, Context.MODE_PRIVATE);
                // The raw body is written before formatting, so the cache loader parses the
                // unformatted text; MODE_PRIVATE replaces any earlier file.
                outputStream.write(feedStr.getBytes());
                outputStream.close();
            }
            catch (OutOfMemoryError e)
            {
                // A very large body can exhaust memory; json stays null and the list shows "No
                // Events".
                e.printStackTrace();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Each close has its own try so that a failure in one still lets the other run.
                try
                {
                    if (stream != null)
                    {
                        stream.close();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                try
                {
                    if (outputStream != null)
                    {
                        outputStream.close();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            // Non-null only when the body parsed.
            return json;
        }

        @Override
        protected void onPostExecute(JSONArray resultArray)
        {
            // Runs on the main thread, so setArrayItems can touch views directly.
            fragment.setArrayItems(resultArray);
        }
    }

    /**
     * This class is responsible for loading the cached events file
     */
    public class LoadCachedFilesTask extends AsyncTask<String, Void, String>
    {
        /**
         * The argument is ignored; the inner class reaches the outer fragment directly.
         */
        public LoadCachedFilesTask(EventListFragment eventListFragment)
        {
        }

        @Override
        protected String doInBackground(String... strings)
        {
            try
            {
                // Verify File Exists before loading
                File cacheFile = getActivity().getFileStreamPath(cacheFilename);
                // On a first run there is no file; nothing is posted and the list stays empty
                // until a download finishes.
                if (cacheFile.exists())
                {
                    BufferedReader inputReader = new BufferedReader(new InputStreamReader(getActivity().openFileInput(cacheFilename)));
                    StringBuffer stringBuffer = new StringBuffer();

                    String inputString;
                    while ((inputString = inputReader.readLine()) != null)
                    {
                        // Lines are rejoined with "\n", unlike the download path.
                        stringBuffer.append(inputString + "\n");
                    }

                    inputReader.close();

                    // JSON Array
                    final JSONArray json = parseJSON(stringBuffer.toString());

                    // Only a non-null array is posted, so this path never triggers the "No Events"
                    // dialog.
                    if (json != null)
                    {
                        // doInBackground runs off the main thread, and setArrayItems updates
                        // views, so the call is posted to the main looper.
                        Handler mainHandler = new Handler(Looper.getMainLooper());

                        Runnable myRunnable = new Runnable()
                        {
                            @Override
                            public void run()
                            {
                            setArrayItems(json);
                            }
                        };

                        mainHandler.post(myRunnable);
                    }
                    else
                    {
                        // Thrown only to jump to the catch below, which logs it.
                        throw new Exception();
                    }
                }
                else
                {
                    Log.i(this.getClass().getSimpleName(), "Cached File Does NOT Exist.  Exit");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // The result is unused; with no onPostExecute, the runnable posted above is the only
            // output.
            return null;
        }
    }

    /**
     * Given a null or empty array, it shows one placeholder row so the list is never empty.
     */
    public class EventsListingRowAdapter extends BaseAdapter
    {
        /**
         * Used only to look up the inflater the first time.
         */
        private Activity activity;
        private JSONArray jsonArray;
        /**
         * Hex color from default shared preferences; the empty default keeps the layout's own date
         * background.
         */
        private String sOwnerSecColor;

        /**
         * The inflater is a fragment field, so the first adapter's lookup is reused by all later
         * adapters.
         */
        public EventsListingRowAdapter(Activity hostActivity, JSONArray jsonArray)
        {
            activity = hostActivity;
            this.jsonArray = jsonArray;

            if(inflater == null)
            {
                inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(hostActivity);
            sOwnerSecColor = sharedPrefs.getString("OWNER_SECCOLOR", "");
        }

        /**
         * Returns at least 1, so an empty result still draws the placeholder row.
         */
        public int getCount()
        {
            if ((jsonArray == null) || (jsonArray.length() == 0))
            {
                // One row for the "no events" layout, for a null or an empty array.
                return 1;
            }
            else
            {
                return jsonArray.length();
            }
        }

        /**
         * Returns the position itself, not the JSON object; callers needing data read the stored
         * array.
         */
        public Object getItem(int position)
        {
            return position;
        }

        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Inflates a row, then fills the month/day box, thumbnail, title and location from the
         * event at this position; placeholder layout when there is no data.
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = null;
            try
            {
                v = inflater.inflate(R.layout.events_listing_row, parent, false);

                // The event row inflated above is replaced by the placeholder layout when there is
                // no data.
                if ((jsonArray == null) || (jsonArray.length() == 0))
                {
                    v = inflater.inflate(R.layout.no_events_listing_row, parent, false);
                } else
                {
                    // Check if we can set the color to the custom color
                    if ((sOwnerSecColor != null) && (!sOwnerSecColor.equalsIgnoreCase("")))
                    {
                        // Remove Hash
                        sOwnerSecColor = sOwnerSecColor.replace("#", "");

                        // A stored value "#3366CC" becomes "3366CC" after the replace and then
                        // "#ee3366CC", an ARGB color with alpha 0xEE (238 of 255). A malformed
                        // value makes parseColor throw, which the generic catch logs, and the row
                        // is returned partly filled.
                        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#ee" + sOwnerSecColor));
                        LinearLayout dateBackground = (LinearLayout) v.findViewById(R.id.dateBackground);

                        dateBackground.setBackground(colorDrawable);
                    }

                    // Download Image
                    if (jsonArray.getJSONObject(position).has("event_image"))
                    {
                        // The image URL is both the download source and the key for the singleton
                        // image cache.
                        final String strImage = jsonArray.getJSONObject(position).getString("event_image");
                        final ImageView thumbImageView = (ImageView) v.findViewById(R.id.thumbImageView);

                        // A new download starts every time the row is built; the delegate stores
                        // the bitmap in FeedAccount, which keeps at most 150 images and drops the
                        // oldest first.
                        new DownloadImageTask(thumbImageView, new DownloadImageTask.DownloadImageDelegate()
                        {
                            @Override
                            public void imageDownloadFinished(ImageView imgView, Bitmap img)
                            {
                                FeedAccount.getInstance().cacheImage(strImage, img);
                            }
                        }).execute(strImage);
                    }

                    // Populate Dates
                    if (jsonArray.getJSONObject(position).has("event_start"))
                    {
                        // Parses a start time with weekday, day, month, year, 24-hour time and
                        // zone, in US English names; text that does not match throws
                        // ParseException into the generic catch.
                        SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm z", Locale.US);
                        Date startDate = format.parse(jsonArray.getJSONObject(position).getString("event_start"));

                        if (startDate != null)
                        {
                            SimpleDateFormat sdf = new SimpleDateFormat("MMM", Locale.US);
                            TextView textView = (TextView) v.findViewById(R.id.monthTextView);
                            // "MMM" gives the three-letter month name and "d" below gives the day
                            // number without padding.
                            textView.setText(sdf.format(startDate));

                            sdf = new SimpleDateFormat("d", Locale.US);
                            textView = (TextView) v.findViewById(R.id.dayTextView);
                            textView.setText(sdf.format(startDate));
                        }
                    }

                    // Populate Text
                    if (jsonArray.getJSONObject(position).has("event_title"))
                    {
                        // The location line is filled only when there is a title; without
                        // "event_title" the layout's defaults stay.
                        TextView title = (TextView) v.findViewById(R.id.titleTextView);
                        title.setText(jsonArray.getJSONObject(position).getString("event_title"));

                        TextView location = (TextView) v.findViewById(R.id.locationTextView);
                        if (jsonArray.getJSONObject(position).has("event_location")
                                && !jsonArray.getJSONObject(position).getString("event_location").equalsIgnoreCase(""))
                        {
                            // A non-empty location wins; otherwise a non-empty phone number is
                            // shown, and if both are empty the field keeps its layout text.
                            location.setText(jsonArray.getJSONObject(position).getString("event_location"));
                        }
                        else
                        {
                            // Attempt to load the phone number if no location specified
                            if (jsonArray.getJSONObject(position).has("event_phone"))
                            {
                                if (!jsonArray.getJSONObject(position).getString("event_phone").equalsIgnoreCase(""))
                                {
                                    location.setText(jsonArray.getJSONObject(position).getString("event_phone"));
                                }
                            }
                        }

                        // Set colors for dark theme
                        if (bDarkTheme)
                        {
                            // The dark colors are applied only inside the title branch, so rows
                            // without a title keep the default colors.
                            title.setTextColor(Color.WHITE);
                            location.setTextColor(Color.WHITE);
                            v.setBackgroundColor(Color.BLACK);
                        }
                    }
                }
            }
            catch (JSONException e)
            {
                // A missing or wrong-typed key stops filling at that point; the partly filled row
                // is still returned.
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Null only if the first inflate itself failed.
            return v;
        }
    }
}
