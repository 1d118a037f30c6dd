/*
 * Shows the details of one event, picked from the event feed held by FeedAccount, as a list of
 * rows in a fixed order: image, description, action button, map, address, start, end, price,
 * phone, website and calendar. onCreate reads the feed key and selection index from FeedAccount,
 * pulls that event's JSON object, and hands it to the inner ListViewRowAdapter, which builds one
 * row per entry of listOrder. The same listOrder turns a tapped position back into a row kind in
 * onItemClick, so the adapter and the click handler must stay in step. A resource flag decides
 * whether the screen is hosted inside a sliding mini-player layout and whether the mini player is
 * started.
 */
package com.lorrolor.events;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrolor.AnalyticsApplication;
import com.lorrolor.BVActivity;
import com.lorrolor.DownloadImageTask;
import com.lorrolor.R;
import com.lorrolor.ShareItem;
import com.lorrolor.music.MediaPlayerService;
import com.lorrolor.slidinguppanel.SlidingUpPanelLayout;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row taps are handled by this activity itself, which is registered as the list's item-click
 * listener.
 */
public class EventDetailsActivity extends BVActivity implements AdapterView.OnItemClickListener {

    //region Local Variables
    private ListView mListView;
    /**
     * Position of the shown event in the feed's item array, read once from FeedAccount in
     * onCreate.
     */
    private int selectionIndex = 0;
    private boolean bDarkTheme = false;
    /**
     * Filled by this screen's first adapter; later adapters of the same screen reuse it.
     */
    private LayoutInflater inflater=null;
    /**
     * Row kinds in display order: a row's list position is its index here, both in getView and in
     * onItemClick. A key with no case in getView keeps the blank row that getView inflates first.
     */
    private ArrayList<String> listOrder = new ArrayList<>();
    private Tracker myTracker;
    private String strKey;
    /**
     * Stays null when the feed has no item array for strKey; the adapter then shows a single blank
     * row.
     */
    private JSONObject jsonEvent;
    /**
     * sPermalink is set only when the event has an event_site key and is otherwise null when
     * shared.
     */
    private String sTitle, sPermalink;
    //endregion

    //region Activity Overrides
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Picks the layout, fills listOrder, styles the toolbar, loads the selected event, binds
        // the list, then starts the mini player and sends an analytics event. The order matters
        // because the adapter reads listOrder and the list view when rows are built.
        super.onCreate(savedInstanceState);

        if(getResources().getString(R.string.bMiniPlayer).equalsIgnoreCase("Y")) {
            //Inflate my music details list into the mini player
            setContentView(R.layout.view_with_mini_player);
            SlidingUpPanelLayout parentLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View includeLayout = inflater.inflate(R.layout.event_details, parentLayout, false);
            // The inflated details layout is given a fixed view id before it is added to the
            // sliding panel.
            includeLayout.setId(1996);
            // Inserted at child index 0, ahead of any children the sliding layout already holds.
            parentLayout.addView(includeLayout, 0);
        }
        else
            setContentView(R.layout.event_details);

        //region Sort View Order
        listOrder.add("image");
        listOrder.add("desc");
        listOrder.add("action");
        listOrder.add("map");
        listOrder.add("address");
        listOrder.add("start");
        listOrder.add("end");
        listOrder.add("price");
        listOrder.add("phone");
        listOrder.add("site");
        listOrder.add("calendar");
        //endregion

        //region Add Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarCommon);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        //endregion

        //region Set Colors
        String sPrimaryColor= PreferenceManager.getDefaultSharedPreferences(this).getString("OWNER_PRIMARYCOLOR", "");
        // An empty or missing owner colour preference falls back to the colour resource read as a
        // string.
        if(sPrimaryColor==null || sPrimaryColor.equalsIgnoreCase(""))
            sPrimaryColor = getResources().getString(R.color.action_bar_bg_color);
        if(sPrimaryColor!=null && !sPrimaryColor.equalsIgnoreCase("")) {
            try {
                // Any '#' is stripped and one is put back, so both "FF5722" and "#FF5722" become
                // "#FF5722" before parsing.
                sPrimaryColor = sPrimaryColor.replace("#","");
                ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#" + sPrimaryColor));
                actionBar.setBackgroundDrawable(colorDrawable);
                // Setting the status bar colour needs API 21 or later; older devices only get the
                // coloured action bar.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(Color.parseColor("#" + sPrimaryColor));
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        //endregion

        //region Set Title
        setTitle("Events");
        //endregion

        //region Set Data Information
        //Load the Selected Object
        strKey = FeedAccount.getInstance().getJsonKey();
        // FeedAccount must already hold the key and index chosen on the previous screen; nothing
        // here checks them.
        selectionIndex = FeedAccount.getInstance().getSelectionIndex();
        try {
            JSONArray itemArray = FeedAccount.getInstance().getItemArrayDict(strKey);
            if (itemArray != null) {
                //Set Selected Event
                jsonEvent = itemArray.getJSONObject(selectionIndex);
                if (jsonEvent != null) {
                    sTitle = jsonEvent.getString("event_title");
                    // event_site is optional, unlike event_title, which getString requires.
                    if(jsonEvent.has("event_site"))
                    sPermalink = jsonEvent.getString("event_site");
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            new AlertDialog.Builder(this).setTitle("Error").setMessage("Unable to load this content. Please try again later.").setPositiveButton("OK", null).show();
            return;
        }
        //endregion

        //region Set List View Information
        ListViewRowAdapter adapter=new ListViewRowAdapter(EventDetailsActivity.this, jsonEvent);
        mListView=(ListView)findViewById(R.id.listView);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        //endregion

        //region MiniPlayer
        if(getResources().getString(R.string.bMiniPlayer).equalsIgnoreCase("Y")) {
            initMiniPlayer();
            //Set Mini Player Control View
            if (MediaPlayerService.getInstance().isPlayerOpen()) {
                loadMiniPlayer(false, true);
            }
        }
        //endregion

        //region Google Analytics
        //Analytics
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        myTracker = application.getDefaultTracker();
        // The event is labelled with the event title; myTracker is only set when onCreate gets
        // this far, which is why onResume checks it for null.
        myTracker.send(new HitBuilders.EventBuilder()
                .setCategory(getResources().getString(R.string.app_name))
                .setAction("Events")
                .setLabel(sTitle)
                .build());
        //endregion
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();

        //Analytics
        if (myTracker !=null) {
            myTracker.setScreenName(getResources().getString(R.string.app_name));
            myTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // events_menu supplies the share button handled in onOptionsItemSelected.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.events_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen; the method then returns true for every item, handled or not.
        if(item.getItemId()==android.R.id.home) {
            finish();
        }

        if(item.getItemId()==R.id.shareButtonMenu) {
            Bitmap img = null;
            try {
                // The share image is fetched from FeedAccount by the event_image value; any
                // failure leaves img null and the share goes ahead without a picture.
                if(jsonEvent.has("event_image"))
                    img = FeedAccount.getInstance().getImage(jsonEvent.getString("event_image"));
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // Shares the title and site link with a caption built from the shareVideoCaption
            // resources.
            ShareItem shareItem=new ShareItem(EventDetailsActivity.this);
            shareItem.setCustomCaption(getResources().getString(R.string.shareVideoCaption), getResources().getString(R.string.shareVideoCaptionMaxLength));
            shareItem.Share(sTitle, sPermalink, img);
        }

        return true;
    }
    //endregion

    //region On Item Click Listener
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Only address, site and phone react to a tap here; those are also the only fields rows in
        // getView that do not call setDisabled.
        switch (listOrder.get(position)) {
            case "address":
                try {
                    // Without a location the general maps page is opened instead.
                    if(jsonEvent.has("event_location"))
                        launchGoogleMaps(jsonEvent.getString("event_location"));
                    else
                        launchGoogleMaps("");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "site":
                Intent intentSite=new Intent(android.content.Intent.ACTION_VIEW);
                try {
                    // A blank row (no site) opens nothing
                    intentSite.setData(Uri.parse(jsonEvent.getString("event_site")));
                    if (!jsonEvent.getString("event_site").equalsIgnoreCase(""))
                        startActivity(intentSite);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "phone":
                Intent intentPhone=new Intent(android.content.Intent.ACTION_VIEW);
                try {
                    // A blank row (no phone) opens nothing
                    intentPhone.setData(Uri.parse("tel://" + jsonEvent.getString("event_phone")) );
                    if (!jsonEvent.getString("event_phone").equalsIgnoreCase(""))
                        startActivity(intentPhone);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
    //endregion

    //region Launch Google Maps Location
    public void launchGoogleMaps(String strLocation) {
        // Opens a maps search for the given text in whatever app handles the web URL; null or
        // empty text opens the maps home page.
        Intent intentAddress=new Intent(Intent.ACTION_VIEW);
        if(strLocation!=null && !strLocation.equalsIgnoreCase(""))
            intentAddress.setData(Uri.parse("https://www.google.com/maps/search/?api=1&query=" + Uri.encode(strLocation)));
        else
            intentAddress.setData(Uri.parse("https://www.google.com/maps/"));
        startActivity(intentAddress);
    }


    //endregion

    //region Event ListViewBaseAdapter Class
    public class ListViewRowAdapter extends BaseAdapter  {

        //region Local Variables
        private Activity activity;
        /**
         * Shadows the activity's jsonEvent; rows are built from the object passed to the
         * constructor. The adapter otherwise shares the activity's listOrder, inflater, list view
         * and bDarkTheme.
         */
        private JSONObject jsonEvent;
        //endregion

        //region Constructor
        public ListViewRowAdapter(Activity a, JSONObject jsonEvent){
            // The activity-wide inflater is created on first use and kept for later adapters.
            this.activity=a;
            this.jsonEvent = jsonEvent;
            if(inflater==null)
                inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        //endregion

        //region List Row Initialization Methods

        @Override
        public int getCount() {
            //A single blank row when no event is loaded
            return (jsonEvent==null ? 1 : listOrder.size());
        }

        /**
         * Items carry no data of their own; the position is both the item and its id.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Turns off only the row view itself; buttons and images inside the row keep the listeners
         * set on them before this call.
         */
        private void setDisabled(View v) {
            v.setEnabled(false);
            v.setOnClickListener(null);
        }

        /**
         * Builds a new row on every call and never reuses convertView. The row kind comes from
         * listOrder at this position; each case inflates its own layout and falls back to the
         * blank layout when the fields it needs are missing or empty.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v=null;

            try {
                // Starting with a blank row means v is never null, even when a key has no case
                // below or an exception is thrown before any other layout is inflated.
                v = inflater.inflate(R.layout.event_details_row_blank, parent, false);

                if (jsonEvent == null) {
                    //No event loaded
                    v = inflater.inflate(R.layout.event_details_row_blank, parent, false);
                } else {
                    // assign view based on row and set text
                    String sKey = listOrder.get(position);
                    switch (sKey) {
                        case "image":
                            v = inflater.inflate(R.layout.event_details_row_image, parent, false);

                            if (jsonEvent.has("event_image") && !jsonEvent.getString("event_image").equalsIgnoreCase("")) {
                                final String sImageURL = jsonEvent.getString("event_image");
                                ImageView logoImageView = (ImageView) v.findViewById(R.id.logoImageView);
                                // DownloadImageTask is given the logo view and the image URL;
                                // tapping the image opens that URL in a viewer.
                                new DownloadImageTask(logoImageView).execute(sImageURL);
                                logoImageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(sImageURL));
                                        startActivity(intent);
                                    }
                                });
                            }
                            break;
                        case "desc":
                            v = inflater.inflate(R.layout.event_details_row_desc, parent, false);

                            if (jsonEvent.has("event_start") && !jsonEvent.getString("event_start").equalsIgnoreCase("")) {
                                // event_start must match this US-locale pattern, a short weekday,
                                // comma, day, short month, four-digit year, 24-hour time and zone;
                                // a mismatch throws ParseException, caught at the end of getView,
                                // so the row is returned without its description.
                                SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm z", Locale.US);
                                Date startDate = format.parse(jsonEvent.getString("event_start"));

                                //Set Month
                                SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", Locale.US);
                                TextView monthTextView = (TextView) v.findViewById(R.id.monthTextView);
                                monthTextView.setText(monthFormat.format(startDate));

                                //Set Day (of the Month)
                                SimpleDateFormat dayFormat = new SimpleDateFormat("d", Locale.US);
                                TextView dayTextView = (TextView) v.findViewById(R.id.dayTextView);
                                dayTextView.setText(dayFormat.format(startDate));
                            }

                            //Set Description
                            if (jsonEvent.has("event_desc")) {
                                final TextView moreText = (TextView) v.findViewById(R.id.moreTextView);
                                final TextView title = (TextView) v.findViewById(R.id.descriptionTextView);
                                title.setText(jsonEvent.getString("event_desc"));
                                // The line count is only known after the text has been laid out,
                                // so the check is posted to run later; more than five lines shows
                                // the "more" link.
                                title.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.v(getClass().getSimpleName(), "Description Line Count = " + title.getLineCount());
                                        if (title.getLineCount() > 5)
                                            moreText.setVisibility(View.VISIBLE);
                                    }
                                });

                                final LinearLayout dateBackground = (LinearLayout) v.findViewById(R.id.dateBackground);
                                final View divider = v.findViewById(R.id.dividerLine);

                                // Tapping "more" hides the date badge, the divider and the link
                                // itself and lifts the line limit to 200 so the full description
                                // fits.
                                moreText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Log.i(getClass().getSimpleName(), "Show Full Description");
                                        dateBackground.setVisibility(View.GONE);
                                        divider.setVisibility(View.GONE);
                                        moreText.setVisibility(View.GONE);
                                        title.setMaxLines(200);
                                    }
                                });
                            }

                            setDisabled(v);
                            break;
                        case "action":
                            v = inflater.inflate(R.layout.event_details_row_action, parent, false);

                            // The button needs both a label and a target URL; if either is missing
                            // or empty the row is blank.
                            if (jsonEvent.has("event_action") && !jsonEvent.getString("event_action").equalsIgnoreCase("") &&
                                    jsonEvent.has("event_action_site") && !jsonEvent.getString("event_action_site").equalsIgnoreCase("")) {
                                Button btnAction = (Button) v.findViewById(R.id.btnAction);
                                btnAction.setText(jsonEvent.getString("event_action"));
                                btnAction.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        final Intent intentAction = new Intent(Intent.ACTION_VIEW);
                                        try {
                                            // The target URL is read again from the event at tap
                                            // time; if that read fails the intent is started
                                            // without data.
                                            intentAction.setData(Uri.parse(jsonEvent.getString("event_action_site")));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        startActivity(intentAction);
                                    }
                                });
                            } else
                                v = inflater.inflate(R.layout.event_details_row_blank, parent, false);
                            setDisabled(v);
                            break;
                        case "price":
                            v = inflater.inflate(R.layout.event_details_row_fields, parent, false);
                            if (jsonEvent.has("event_price") && !jsonEvent.getString("event_price").equalsIgnoreCase("")) {
                                TextView labelTextView = (TextView) v.findViewById(R.id.labelTextView);
                                labelTextView.setText("Price:");
                                TextView valueTextView = (TextView) v.findViewById(R.id.valueTextView);
                                valueTextView.setText(jsonEvent.getString("event_price"));
                            } else
                                v = inflater.inflate(R.layout.event_details_row_blank, parent, false);
                            setDisabled(v);
                            break;
                        // Not disabled, so a tap reaches onItemClick, which opens the location in
                        // maps.
                        case "address":
                            v = inflater.inflate(R.layout.event_details_row_fields, parent, false);
                            if (jsonEvent.has("event_location") && !jsonEvent.getString("event_location").equalsIgnoreCase("")) {
                                TextView labelTextView = (TextView) v.findViewById(R.id.labelTextView);
                                labelTextView.setText("Address:");
                                TextView valueTextView = (TextView) v.findViewById(R.id.valueTextView);
                                valueTextView.setText(jsonEvent.getString("event_location"));
                            } else
                                v = inflater.inflate(R.layout.event_details_row_blank, parent, false);
                            break;
                        case "map":
                            v = inflater.inflate(R.layout.event_details_row_map, parent, false);

                            if (jsonEvent.has("event_location") && !jsonEvent.getString("event_location").equalsIgnoreCase("")) {

                                final String strLocation = jsonEvent.getString("event_location");
                                // The list's current width in pixels becomes the width of the
                                // static map image.
                                final int iMapWidth = mListView.getWidth();

                                ImageView mapImageView = (ImageView) v.findViewById(R.id.mapImageView);
                                // The geocoder may look the place up over the network, so the
                                // lookup runs with the image download, off the UI thread.
                                new DownloadImageTask(mapImageView) {
                                    @Override
                                    protected Bitmap doInBackground(String... urls) {
                                        //Add Map
                                        String sImageURL = "";
                                        double selectedLat = 0;
                                        double selectedLng = 0;

                                        //Get Latitude and Longitude of Event Venue
                                        try {
                                            Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
                                            // Only the first geocoder match is used; no match
                                            // throws on get(0) and is caught, leaving both
                                            // coordinates at 0.
                                            Address address = geocoder.getFromLocationName(strLocation, 1).get(0); // Only retrieve first address.
                                            selectedLat = address.getLatitude();
                                            selectedLng = address.getLongitude();
                                            Log.i(getClass().getSimpleName(), "Latitude = " + selectedLat + " / Longitude = " + selectedLng);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        //Load Maps Image
                                        try {
                                            // With coordinates, the map gets a red marker, for
                                            // example markers=size:mid|color:red|12.5,-3.25; if
                                            // either coordinate is exactly 0 the map is instead
                                            // centred on the URL-encoded location text.
                                            if (selectedLat != 0 && selectedLng != 0)
                                                sImageURL = "http://maps.googleapis.com/maps/api/staticmap?scale=2&sensor=false&zoom=18&size=" + iMapWidth + "x200&markers=size:mid|color:red|" + selectedLat + "," + selectedLng;
                                            else
                                                sImageURL = "http://maps.googleapis.com/maps/api/staticmap?scale=2&sensor=false&zoom=18&size=" + iMapWidth + "x200&center=" + URLEncoder.encode(strLocation, "UTF-8");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        Log.i(getClass().getSimpleName(), "Map Image URL = " + sImageURL);
                                        return super.doInBackground(sImageURL);
                                    }
                                }.execute();
                                // The map row is disabled, but the image keeps this listener and
                                // opens the same location in maps.
                                mapImageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        launchGoogleMaps(strLocation);
                                    }
                                });

                            } else
                                v = inflater.inflate(R.layout.event_details_row_blank, parent, false);
                            setDisabled(v);
                            break;
                        // Like address, left enabled so onItemClick can open the site; the phone
                        // row below works the same way.
                        case "site":
                            v = inflater.inflate(R.layout.event_details_row_fields, parent, false);
                            if (jsonEvent.has("event_site") && !jsonEvent.getString("event_site").equalsIgnoreCase("")) {
                                TextView labelTextView = (TextView) v.findViewById(R.id.labelTextView);
                                labelTextView.setText("Website:");
                                TextView valueTextView = (TextView) v.findViewById(R.id.valueTextView);
                                valueTextView.setText(jsonEvent.getString("event_site"));
                            } else
                                v = inflater.inflate(R.layout.event_details_row_blank, parent, false);
                            break;
                        case "phone":
                            v = inflater.inflate(R.layout.event_details_row_fields, parent, false);
                            if (jsonEvent.has("event_phone") && !jsonEvent.getString("event_phone").equalsIgnoreCase("")) {
                                TextView labelTextView = (TextView) v.findViewById(R.id.labelTextView);
                                labelTextView.setText("Phone:");
                                TextView valueTextView = (TextView) v.findViewById(R.id.valueTextView);
                                valueTextView.setText(jsonEvent.getString("event_phone"));
                            } else
                                v = inflater.inflate(R.layout.event_details_row_blank, parent, false);
                            break;
                        case "start":
                            v = inflater.inflate(R.layout.event_details_row_fields, parent, false);

                            if (jsonEvent.has("event_start") && !jsonEvent.getString("event_start").equalsIgnoreCase("")) {
                                TextView labelTextView = (TextView) v.findViewById(R.id.labelTextView);
                                labelTextView.setText("Start:");

                                // Parse JSON Date String
                                SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm z", Locale.US);
                                Date startDate = format.parse(jsonEvent.getString("event_start"));
                                SimpleDateFormat sdf = new SimpleDateFormat("MMM d - h:mm a z", Locale.US);

                                TextView valueTextView = (TextView) v.findViewById(R.id.valueTextView);
                                valueTextView.setText(sdf.format(startDate));

                            } else
                                v = inflater.inflate(R.layout.event_details_row_blank, parent, false);
                            setDisabled(v);
                            break;
                        case "end":
                            v = inflater.inflate(R.layout.event_details_row_fields, parent, false);

                            if (jsonEvent.has("event_end") && !jsonEvent.getString("event_end").equalsIgnoreCase("")) {
                                TextView labelTextView = (TextView) v.findViewById(R.id.labelTextView);
                                labelTextView.setText("End:");

                                // event_end is parsed and shown the same way as event_start in the
                                // row above.
                                SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm z", Locale.US);
                                Date endDate = format.parse(jsonEvent.getString("event_end"));
                                SimpleDateFormat sdf = new SimpleDateFormat("MMM d - h:mm a z", Locale.US);

                                TextView valueTextView = (TextView) v.findViewById(R.id.valueTextView);
                                valueTextView.setText(sdf.format(endDate));
                            } else
                                v = inflater.inflate(R.layout.event_details_row_blank, parent, false);
                            setDisabled(v);
                            break;
                        case "calendar":
                            v = inflater.inflate(R.layout.event_details_row_calendar, parent, false);

                            if (jsonEvent.has("event_start") && !jsonEvent.getString("event_start").equalsIgnoreCase("")) {
                                SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm z", Locale.US);
                                Date startDate = format.parse(jsonEvent.getString("event_start"));
                                Button btnCalendar = (Button) v.findViewById(R.id.btnAddToCalendar);

                                //See if this event has taken place already
                                Date today = new Date();
                                // Once the current time is past the start, the button shows the
                                // eventsPassed text and is disabled, so no calendar intent can be
                                // sent.
                                if (today.after(startDate)) {
                                    btnCalendar.setText(activity.getResources().getString(R.string.eventsPassed));
                                    btnCalendar.setEnabled(false);
                                } else {
                                    btnCalendar.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                String title = "";
                                                String desc = "";
                                                String location = "";
                                                long endTime = 0;

                                                if (jsonEvent.has("event_title"))
                                                    title = jsonEvent.getString("event_title");
                                                if (jsonEvent.has("event_desc"))
                                                    desc = jsonEvent.getString("event_desc");
                                                // The calendar location falls back to the phone
                                                // number when the event has no location text.
                                                if (jsonEvent.has("event_location") && !jsonEvent.getString("event_location").equalsIgnoreCase(""))
                                                    location = jsonEvent.getString("event_location");
                                                else if (jsonEvent.has("event_phone") && !jsonEvent.getString("event_phone").equalsIgnoreCase(""))
                                                    location = jsonEvent.getString("event_phone");
                                                // Without event_end the entry lasts one hour: 1000 *
                                                // 60 * 60 = 3,600,000 ms added to the start time.
                                                if (jsonEvent.has("event_end") && !jsonEvent.getString("event_end").equalsIgnoreCase("")) {
                                                    Date endDate = format.parse(jsonEvent.getString("event_end"));
                                                    endTime = endDate.getTime();
                                                } else
                                                    endTime = startDate.getTime() + (1000 * 60 * 60);

                                                // Opens the calendar app's insert screen prefilled
                                                // with these fields; nothing is saved until the user
                                                // confirms there.
                                                Intent intent = new Intent(Intent.ACTION_INSERT);
                                                intent.setData(CalendarContract.Events.CONTENT_URI);

                                                intent.putExtra(CalendarContract.Events.TITLE, title);
                                                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDate.getTime());
                                                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);
                                                intent.putExtra(CalendarContract.Events.ALL_DAY, false);
                                                intent.putExtra(CalendarContract.Events.DESCRIPTION, desc);
                                                intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
                                                startActivity(intent);
                                            } catch (JSONException e) {
                                                new AlertDialog.Builder(activity).setTitle("Error").setMessage("There's a problem with the data in this event.  Please report this to issue so we can fix it.").setPositiveButton("OK", null).show();
                                                e.printStackTrace();
                                            } catch (Exception e) {
                                                new AlertDialog.Builder(activity).setTitle("Error").setMessage("Unable to add this event to your calendar.").setPositiveButton("OK", null).show();
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            } else
                                v = inflater.inflate(R.layout.event_details_row_blank, parent, false);
                            break;
                    }

                    //Set Dark or Light Theme
                    if (bDarkTheme)
                        v.setBackgroundColor(Color.BLACK);
                }
            }
            catch(JSONException e){
                e.printStackTrace();
            }
            catch(Exception e){
                e.printStackTrace();
            }
            // After an exception this is the row as it stood when the exception was thrown,
            // possibly only partly filled.
            return v;
        }
        //endregion
    }
    //endregion

}
