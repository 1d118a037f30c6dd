/*
 * Shows a "More" menu whose rows are built from string resources and saved preferences, and turns
 * each tap into an intent for an in-app screen, a web page, the dialer, an SMS composer or an
 * email chooser, logging most taps to analytics. MoreRowAdapter fills three static parallel lists
 * once per process, and the click listener maps a tapped position back through moreIdentifiers.
 * onPageSelected rebuilds the adapter and listener on the existing view and, once per instance,
 * starts LoadBannerTask, which places a Millennial Media or AdMob banner on the main thread, or
 * clears it. onCreateView must run first, since it assigns the tracker.
 */
package com.lorrolor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrolor.music.MusicListingActivity;
import com.lorrolor.music.MusicPlayerActivity;
import com.lorrolor.photo.PhotoGalleryActivity;
import com.lorrolor.twitter.TwitterActivity;
import com.lorrolor.video.VideoChannelsListActivity;
import com.lorrolor.video.YoutubeListActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MoreFragment extends Fragment {
	// Dynamically Load Ad Code
	private AdView adView;
	/**
	 * Millennial Media banner, set only while a publisher ID starting with "mm" is shown; nulled
	 * when an AdMob banner replaces it or the ad is removed.
	 */
	private MMAdView adViewMM;
	/**
	 * Refresh helper wrapped around adViewMM; created after each Millennial Media load and nulled
	 * in the other two ad paths, and exposed through getMmHandler and setMmHandler.
	 */
	private RefreshHandler mmHandler;
	/**
	 * Guards onPageSelected so that LoadBannerTask starts once per fragment instance, however
	 * often the page is selected.
	 */
	private boolean bAdLoaded = false;

	// Tracker
    private Tracker myTracker;

	/**
	 * Row identifiers: each is stored in moreIdentifiers when its row is added, and the click
	 * listener compares them case-insensitively, so a row and its tap branch must use the same
	 * constant.
	 */
	private static final String MORE_ABOUT = "about";
	private static final String MORE_LINKS = "links";
	private static final String MORE_APPLE_MUSIC = "applemusic";
	private static final String MORE_NAPSTER = "napster";
	private static final String MORE_PANDORA = "pandora";
	private static final String MORE_SPOTIFY = "spotify";
	private static final String MORE_TIDAL = "tidal";
	private static final String MORE_PERISCOPE = "periscope";
	private static final String MORE_INSTAGRAM = "instagram";
	private static final String MORE_FACEBOOK = "facebook";
	private static final String MORE_TWITTER = "twitter";
	private static final String MORE_TV = "tv";
	private static final String MORE_HOME_MENU = "homemenu";
	private static final String MORE_MUSIC_2 = "music2";
	private static final String MORE_BUY_MUSIC = "buymusic";
	private static final String MORE_PHOTOS = "photos2";
	private static final String MORE_VIDEO = "video";
	private static final String MORE_VIDEOLIST = "videolist";
	private static final String MORE_RADIO = "radio";
	private static final String MORE_CONTACT = "contact";
	private static final String MORE_BLOG = "blog";
	private static final String MORE_SITE = "site";
	private static final String MORE_SITE_2 = "site2";
	private static final String MORE_SITE_3 = "site3";
	private static final String MORE_CALL = "call";
	private static final String MORE_TEXT = "text";

	/**
	 * Shared by every MoreRowAdapter of this fragment; the first adapter fetches it from the
	 * activity and later ones reuse it.
	 */
	private LayoutInflater inflater = null;
	/**
	 * Three parallel lists: every row block in the adapter constructor adds one entry to each, so
	 * an index means the same row in all three and the list position equals the ListView position.
	 */
	private static List<String> moreTitles = null;
	private static List<String> moreIcons = null;
	private static List<String> moreIdentifiers = null;

	/**
	 * Phone and SMS numbers read while the rows are built; the Call and Text tap branches only run
	 * while these are non-null.
	 */
	private static String sOwnerPhone = null;
	private static String sOwnerText = null;
	/**
	 * Assigned only while the static row lists are being built, so an instance that reuses
	 * existing lists keeps the initial empty value.
	 */
	private String strPeriscopeText = "";
    private String sOwnerLinksLabel = "";
	private boolean bDarkTheme = false;
	/**
	 * Publisher ID of the banner currently in the admob layout, or "" or "0" when none; showBanner
	 * compares the preference against it to skip reloading the same ad and to decide when to
	 * clear.
	 */
	private String sCurrentPubID = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Only inflates the layout; the list is filled later by setPageContent, when
		// onPageSelected runs.
		View rootView = inflater.inflate(R.layout.more, container, false);
        // Assumes the application object is an AnalyticsApplication; any other Application type
        // fails this cast.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        myTracker = application.getDefaultTracker();
		return rootView;
	}

	/**
	 * Called when this tab becomes the visible page; needs onCreateView to have run, because it
	 * reads myTracker and the action bar.
	 */
	public void onPageSelected() {
		Log.i(this.getClass().getSimpleName(),
				"onPageSelected: " + this.getClass().getCanonicalName());

		// Passing null makes setPageContent fall back to getView(), so nothing is built if the
		// view is not created yet.
		setPageContent(null);

		AppCompatActivity ab = (AppCompatActivity) getActivity();
		ab.getSupportActionBar().setTitle(
				getActivity().getResources().getString(R.string.tabMore));

		// The flag is set right after starting the task, so a second selection never starts
		// another banner load on this instance.
		if (!bAdLoaded) {
			// Execute Dynamic Ad Task
			new LoadBannerTask().execute();
			bAdLoaded = true;
		}
        // Google Analytics
        myTracker.setScreenName(getActivity().getResources().getString(R.string.app_name));
        // Screen name is the app name, so every screen view from this tab reports under the same
        // name; the event below tags it with the "More" action.
        myTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Event
        myTracker.send(new HitBuilders.EventBuilder().setCategory(getActivity().getResources().getString(R.string.app_name)).setAction("More").setLabel(null).build());
	}

	/**
	 * Finds the list in the given or current view, applies the dark theme flag, then attaches a
	 * new adapter and click listener; it does nothing when no view exists.
	 */
	@SuppressWarnings("deprecation")
	private void setPageContent(View rootView) {

		// Object to hold View From onCreateView
		if (rootView == null)
			rootView = getView();

		// Without a view there is no list to fill; this happens when onPageSelected runs before
		// onCreateView or after the view is destroyed.
		if (rootView != null) {

			ListView moreListView = (ListView) rootView
					.findViewById(R.id.moreListView);

			// bDarkTheme must be set here before the adapter is created below, because
			// MoreRowAdapter.getView reads it when drawing each row; it is never set back to
			// false.
			if (this.getActivity().getResources()
					.getString(R.string.bDarkTheme).equals("Y")) {
				Log.v(this.getClass().getSimpleName(), "Set Dark Theme");
				moreListView.setBackgroundColor(Color.BLACK);
				bDarkTheme = true;
			}

			// Setup Custom Adapter
			moreListView.setAdapter(new MoreRowAdapter(getActivity()));

			// Replaces any earlier listener, so repeated calls keep one handler; the handler
			// dispatches on the identifier at the tapped position.
			moreListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						// Each tap reads moreIdentifiers at the same position as the row, walks an
						// if-else chain of identifier comparisons and runs the first matching
						// branch; an identifier with no branch does nothing.
						public void onItemClick(AdapterView<?> adapterView,
								View view, int position, long id) {

							// Get Resource Strings
							SharedPreferences preferences = PreferenceManager
									.getDefaultSharedPreferences(getActivity());
							// Read on every tap and used as the event action for both the
							// home-menu and the video-stream branches.
							String sHomeMenuText = preferences.getString(
									"OWNER_HOME_MENU_TEXT", getActivity()
											.getResources().getString(
													R.string.homeMenuText));

							// The stored identifier is compared case-insensitively, so "About" and
							// "about" both match this branch.
							if (moreIdentifiers.get(position)
									.equalsIgnoreCase(MORE_ABOUT)) {
								// About
								startActivity(new Intent(getActivity(),
										AboutActivity.class));
							}// BUY MUSIC
							else if (moreIdentifiers.get(position)
									.equalsIgnoreCase(MORE_BUY_MUSIC)) {

								// The link comes straight from a string resource, unlike the
								// social rows, which combine a fixed prefix with a preference
								// value.
								String url = getActivity().getResources()
										.getString(R.string.buymusic);
								Intent intent = new Intent(
										Intent.ACTION_VIEW);
								intent.setData(Uri.parse(url));
								startActivity(intent);
                                myTracker.send(new HitBuilders.EventBuilder().setCategory(getActivity().getResources().getString(R.string.app_name)).setAction("Launch Site").setLabel(url).build());
                            }// MORE SITE 2 OPEN
							else if (moreIdentifiers.get(position)
									.equalsIgnoreCase(MORE_SITE_2)) {

								// Open More Site 2
								String url = getActivity().getResources()
										.getString(R.string.more_site_2);

								Intent intent = new Intent(
										Intent.ACTION_VIEW);
								intent.setData(Uri.parse(url));
								startActivity(intent);
                                myTracker.send(new HitBuilders.EventBuilder().setCategory(getActivity().getResources().getString(R.string.app_name)).setAction("Launch Site").setLabel(url).build());
                            } // HOME MENU
							else if (moreIdentifiers.get(position)
									.equalsIgnoreCase(MORE_HOME_MENU)) {
								// Uses the preference when present and the resource default
								// otherwise; the adapter only adds this row when both URL and
								// label are non-empty.
								String sHomeMenu = preferences.getString(
										"OWNER_HOME_MENU_URL", getActivity()
												.getResources().getString(
														R.string.homeMenuURL));

								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(sHomeMenu));
								startActivity(intent);
                                myTracker.send(new HitBuilders.EventBuilder().setCategory(getActivity().getResources().getString(R.string.app_name)).setAction(sHomeMenuText).setLabel(sHomeMenu).build());
                            }// SUPPORT/EMAIL
							else if (moreIdentifiers.get(position)
									.equalsIgnoreCase(MORE_CONTACT)) {
								// Stays empty when the package lookup throws, so the email body
								// then shows a blank version line.
								String sVersName = "";
								try {
									PackageInfo pInfo = getActivity()
											.getPackageManager()
											.getPackageInfo(
													getActivity()
															.getPackageName(),
													0);
									sVersName = pInfo.versionName;
								} catch (PackageManager.NameNotFoundException e) {
									// Nothing
								}
								// The resource value is the default only when the preference key
								// is absent; a stored empty string passes through unchanged to
								// sendEmail.
								String strOwnerEmail = preferences.getString(
										"OWNER_EMAIL", getActivity()
												.getResources().getString(
														R.string.email));
								if (strOwnerEmail == null)
									strOwnerEmail = "support@app-vendor.example";
								// Prefills device details, for example "Model: <manufacturer>
								// <model>", then "OS: <release>" and "Version: <versionName>",
								// followed by a dashed separator and a blank line for the user's
								// message.
								String strBody = "Model: "
										+ Build.MANUFACTURER
										+ " "
										+ Build.MODEL
										+ "\nOS: "
										+ Build.VERSION.RELEASE
										+ "\nVersion: "
										+ sVersName
										+ "\n"
										+ "-----\n\n";
                                // The subject is ">>> " followed by the app name.
                                sendEmail(
										strOwnerEmail,
										">>> "
												+ getActivity()
														.getResources()
														.getString(
																R.string.app_name),
										strBody);
                                myTracker.send(new HitBuilders.EventBuilder().setCategory(getActivity().getResources().getString(R.string.app_name)).setAction("Email").setLabel(strOwnerEmail).build());
                            }// SITE
							else if (moreIdentifiers.get(position)
									.equalsIgnoreCase(MORE_SITE)) {
								// The getString default covers only a missing key; the
								// empty-string check below covers a key stored as "".
								String sOwnerSite = preferences.getString(
										"OWNER_SITE", getActivity()
												.getResources().getString(
														R.string.site));
								if (sOwnerSite.equalsIgnoreCase(""))
									sOwnerSite = getActivity().getResources()
											.getString(R.string.site);
								Log.i(this.getClass().getSimpleName(),
										"sOwnerSite=" + sOwnerSite);
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(sOwnerSite));
								startActivity(intent);
                                myTracker.send(new HitBuilders.EventBuilder().setCategory(getActivity().getResources().getString(R.string.app_name)).setAction("Launch Site").setLabel(sOwnerSite).build());
                            }// SETTINGS
							else if (moreIdentifiers.get(position)
									.equalsIgnoreCase("settings")) {
								startActivity(new Intent(getActivity(),
										SettingsPage.class));
							}// VIDEO
							else if (moreIdentifiers.get(position)
									.equalsIgnoreCase(MORE_VIDEO)) {
								startActivity(new Intent(getActivity(),
										YoutubeListActivity.class));
							}// PHOTOS
							else if (moreIdentifiers.get(position)
									.equalsIgnoreCase(MORE_PHOTOS)) {
								startActivity(new Intent(getActivity(),
										PhotoGalleryActivity.class));
							}// TWITTER
							else if (moreIdentifiers.get(position)
									.equalsIgnoreCase(MORE_TWITTER)) {
								startActivity(new Intent(getActivity(),
										TwitterActivity.class));
							}// PERISCOPE
							else if (moreIdentifiers.get(position)
									.equalsIgnoreCase(MORE_PERISCOPE)) {
								String sOwnerPeriscope = preferences.getString(
										"OWNER_PERISCOPE", "");
								// The stored handle is appended raw, with no "@", to a fixed
								// profile prefix; a handle "abc" opens that prefix followed by
								// "abc", and an empty handle opens the bare prefix.
								String url = "http://www.periscope.tv/"
										+ sOwnerPeriscope;
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(url));
								startActivity(intent);
                                myTracker.send(new HitBuilders.EventBuilder().setCategory(getActivity().getResources().getString(R.string.app_name)).setAction("Launch Periscope").setLabel(sOwnerPeriscope).build());
                            }// FACEBOOK
							else if (moreIdentifiers.get(position)
									.equalsIgnoreCase(MORE_FACEBOOK)) {
								String sOwnerFacebook = preferences.getString(
										"OWNER_FACEBOOK", getActivity()
												.getResources().getString(
														R.string.facebook));
								// Uses the raw preference value; the "/" that the row title shows
								// is added only inside the adapter and never reaches this URL.
								String url = "http://www.facebook.com/"
										+ sOwnerFacebook;
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(url));
								startActivity(intent);
                                myTracker.send(new HitBuilders.EventBuilder().setCategory(getActivity().getResources().getString(R.string.app_name)).setAction("Launch Facebook").setLabel(sOwnerFacebook).build());
                            }// INSTAGRAM
							else if (moreIdentifiers.get(position)
									.equalsIgnoreCase(MORE_INSTAGRAM)) {
								String sOwnerInstagram = preferences.getString(
										"OWNER_INSTAGRAM", getActivity()
												.getResources().getString(
														R.string.instagram));
								String url = "http://www.instagram.com/"
										+ sOwnerInstagram;
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(url));
								startActivity(intent);
                                myTracker.send(new HitBuilders.EventBuilder().setCategory(getActivity().getResources().getString(R.string.app_name)).setAction("Launch Instagram").setLabel(sOwnerInstagram).build());
                            }// CALL
							else if (sOwnerPhone != null
									&& moreIdentifiers.get(position)
											.equalsIgnoreCase(MORE_CALL)) {

								// The dialer is opened with the number prefilled but not called;
								// if no activity handles the intent, the catch shows an alert
								// instead.
								try {
									Intent phoneIntent = new Intent(
											Intent.ACTION_DIAL, Uri
													.parse("tel:"
															+ sOwnerPhone));
									startActivity(phoneIntent);
                                    myTracker.send(new HitBuilders.EventBuilder().setCategory(getActivity().getResources().getString(R.string.app_name)).setAction("Call").setLabel(sOwnerPhone).build());
                                } catch (Exception e) {
									// The message is shown in a dialog with a single OK button
									// that just dismisses it.
									String error = "Not supported on this Device";
									String message = "Unable to call this number from this device.";

									new AlertDialog.Builder(getActivity())
                                            .setTitle(error)
											.setMessage(message)
											.setPositiveButton("OK", null)
											.show();
								}
							}// TEXT
							else if (sOwnerText != null
									&& moreIdentifiers.get(position)
											.equalsIgnoreCase(MORE_TEXT)) {

								// Opens the SMS composer addressed to sOwnerText; the row title
								// shows that same value after the Text label.
								try {
									Intent smsIntent = new Intent(
											Intent.ACTION_SENDTO, Uri
													.parse("sms:" + sOwnerText));
									startActivity(smsIntent);
                                    myTracker.send(new HitBuilders.EventBuilder().setCategory(getActivity().getResources().getString(R.string.app_name)).setAction("Text").setLabel(sOwnerText).build());
                                } catch (Exception e) {
                                    String error = "Not supported on this Device";
									String message = "Unable to send text messages from this device.";

									new AlertDialog.Builder(getActivity())
                                            .setTitle(error)
											.setMessage(message)
											.setPositiveButton("OK", null)
											.show();
								}
							}// VIDEO TV
							else if (moreIdentifiers.get(position)
									.equalsIgnoreCase(MORE_TV)) {
								// Defaults to an empty string, which parses to an empty Uri; the
								// event reuses the home-menu text as its action.
								String sOwnerVideoStreamLink = preferences
										.getString("OWNER_VIDEO_STREAM_LINK",
												"");
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri
										.parse(sOwnerVideoStreamLink));
								startActivity(intent);
                                myTracker.send(new HitBuilders.EventBuilder().setCategory(getActivity().getResources().getString(R.string.app_name)).setAction(sHomeMenuText).setLabel(sOwnerVideoStreamLink).build());
                            }// LINKS
							else if (moreIdentifiers.get(position).equalsIgnoreCase(MORE_LINKS)) {
								startActivity(new Intent(getActivity(),
										LinksActivity.class));
							}// MUSIC
							else if (moreIdentifiers.get(position).equalsIgnoreCase(MORE_MUSIC_2)) {
								// The "bSecondMusicTab" extra tells MusicListingActivity to act as
								// the second music listing.
								startActivity(new Intent(getActivity(),
										MusicListingActivity.class).putExtra(
										"bSecondMusicTab", "Y"));
							}// VIDEO CHANNELS
							else if (moreIdentifiers.get(position)
									.equalsIgnoreCase(MORE_VIDEOLIST)) {
								startActivity(new Intent(getActivity(),
										VideoChannelsListActivity.class));
							}// MORE SITE 3 OPEN
							else if (moreIdentifiers.get(position)
									.equalsIgnoreCase(MORE_SITE_3)) {

								// Open More Site 3
								String url = getActivity().getResources()
										.getString(R.string.more_site_3);

								Intent intent = new Intent(
										Intent.ACTION_VIEW);
								intent.setData(Uri.parse(url));
								startActivity(intent);
                                myTracker.send(new HitBuilders.EventBuilder().setCategory(getActivity().getResources().getString(R.string.app_name)).setAction("Launch Site").setLabel(url).build());
                            } else if (moreIdentifiers.get(position).equalsIgnoreCase(
                                    MORE_RADIO)) {
								// MUSIC PLAYER ACTIVITY
								int numItems = 1;

								// The player reads its queue from the FeedAccount singleton, so
								// four one-slot arrays are installed and filled before the
								// activity starts; all four must share the same length.
								com.lorrolor.radio.FeedAccount.getInstance()
										.setItemIDArray(new String[numItems]);
								com.lorrolor.radio.FeedAccount.getInstance()
										.setTitleArray(new String[numItems]);
								com.lorrolor.radio.FeedAccount.getInstance()
										.setStreamArray(new String[numItems]);
								com.lorrolor.radio.FeedAccount.getInstance()
										.setPicArray(new String[numItems]);

								// Slot 0 holds the only live stream: a fixed item ID, the stream
								// name preference (defaulting to the radio row label) and the
								// stream URL preference.
								com.lorrolor.radio.FeedAccount.getInstance()
										.getItemIDArray()[0] = "1";
								com.lorrolor.radio.FeedAccount.getInstance()
										.getTitleArray()[0] = preferences
										.getString("OWNER_AUDIOSTREAMNAME",
												getActivity().getResources()
														.getString(
																R.string.more_row_radio));
								com.lorrolor.radio.FeedAccount.getInstance()
										.getStreamArray()[0] = preferences
										.getString("OWNER_AUDIOSTREAM", "");
								// Picture path comes from blogs.xml's "radiophoto" element;
								// getHeaderFilename returns "" when that file or element is
								// missing.
								com.lorrolor.radio.FeedAccount.getInstance()
										.getPicArray()[0] = getHeaderFilename("radiophoto");

								// Index 0 selects the single entry just written.
								com.lorrolor.radio.FeedAccount.getInstance().setSelectionIndex(
										0);

								// FLAG_ACTIVITY_CLEAR_TOP lets an existing player instance on the
								// back stack be reused instead of stacked; the extras mark a
								// live-listen session and where it came from.
								startActivity(new Intent(getActivity(),
										MusicPlayerActivity.class).putExtra(
										"accttype", "listenlive").putExtra("btnBack", "Radio Stations")
										.putExtra("origin", this.getClass().getSimpleName())
										.addFlags(
												Intent.FLAG_ACTIVITY_CLEAR_TOP));
							}// SPOTIFY
							else if (moreIdentifiers.get(position)
									.equalsIgnoreCase(MORE_SPOTIFY)) {

								// Open Spotify Site
								String url = getActivity().getResources()
										.getString(R.string.spotify);

								Intent intent = new Intent(
										Intent.ACTION_VIEW);
								intent.setData(Uri.parse(url));
								startActivity(intent);
                                // This and the next four streaming branches use the service's own
                                // string resource as the event category, where the other branches
                                // use the app name.
                                myTracker.send(new HitBuilders.EventBuilder().setCategory(getActivity().getResources().getString(R.string.spotify)).setAction("Launch Site").setLabel(url).build());
                            }// PANDORA
							else if (moreIdentifiers.get(position)
									.equalsIgnoreCase(MORE_PANDORA)) {

								// Open Pandora Site
								String url = getActivity().getResources()
										.getString(R.string.pandora);

								Intent intent = new Intent(
										Intent.ACTION_VIEW);
								intent.setData(Uri.parse(url));
								startActivity(intent);
                                myTracker.send(new HitBuilders.EventBuilder().setCategory(getActivity().getResources().getString(R.string.pandora)).setAction("Launch Site").setLabel(url).build());
                            }// NAPSTER
							else if (moreIdentifiers.get(position)
									.equalsIgnoreCase(MORE_NAPSTER)) {

								// Open Napster Site
								String url = getActivity().getResources()
										.getString(R.string.napster);

								Intent intent = new Intent(
										Intent.ACTION_VIEW);
								intent.setData(Uri.parse(url));
								startActivity(intent);
                                myTracker.send(new HitBuilders.EventBuilder().setCategory(getActivity().getResources().getString(R.string.napster)).setAction("Launch Site").setLabel(url).build());
                            }// TIDAL
							else if (moreIdentifiers.get(position)
									.equalsIgnoreCase(MORE_TIDAL)) {

								// Open Tidal Site
								String url = getActivity().getResources()
										.getString(R.string.tidal);

								Intent intent = new Intent(
										Intent.ACTION_VIEW);
								intent.setData(Uri.parse(url));
								startActivity(intent);
                                myTracker.send(new HitBuilders.EventBuilder().setCategory(getActivity().getResources().getString(R.string.tidal)).setAction("Launch Site").setLabel(url).build());
                            }// APPLE MUSIC
							else if (moreIdentifiers.get(position)
									.equalsIgnoreCase(MORE_APPLE_MUSIC)) {

								// Open Apple Music Site
								String url = getActivity().getResources()
										.getString(R.string.applemusic);

								Intent intent = new Intent(
										Intent.ACTION_VIEW);
								intent.setData(Uri.parse(url));
								startActivity(intent);
                                myTracker.send(new HitBuilders.EventBuilder().setCategory(getActivity().getResources().getString(R.string.applemusic)).setAction("Launch Site").setLabel(url).build());
                            }// BLOG
							else if (moreIdentifiers.get(position)
									.equalsIgnoreCase(MORE_BLOG)) {
								// Resets the shared category selection to the first entry before
								// the blogs screen opens.
								com.lorrolor.categories.FeedAccount.getInstance()
										.setSelectionIndex(0);
								startActivity(new Intent(getActivity(),
										BlogsActivity.class));
							}
						}
					});
		}
	}

	/**
	 * Needs the fragment's view to exist; getView() is null before onCreateView or after the view
	 * is destroyed.
	 */
	public void scrollToTop() {
		((ListView) getView().findViewById(R.id.moreListView))
				.smoothScrollToPosition(0);
	}

	/**
	 * Builds an ACTION_SEND intent with recipient, subject and body, and always routes it through
	 * a chooser titled "Send email...".
	 */
	private void sendEmail(String sTo, String sSubject, String sBody) {

		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		// A non-empty address goes in as the one-element array the EXTRA_EMAIL key expects.
		if (!sTo.equals("")) {
			String[] strRecip = { sTo };
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, strRecip);
		} else
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, sSubject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, sBody);
		// The "message/rfc822" type narrows the chooser to apps that handle email messages.
		emailIntent.setType("message/rfc822");
		startActivity(Intent.createChooser(emailIntent, "Send email..."));
	}

	/**
	 * Loads the banner; the background step only posts showBanner to the main looper, because
	 * every view change in it must run on the UI thread.
	 */
	public class LoadBannerTask extends AsyncTask<String, Void, String> {

		public LoadBannerTask() {
			Log.v(this.getClass().getSimpleName(), "Load Banner Task()");
		}

		/**
		 * Returns null at once; no work is done off the main thread and onPostExecute is not
		 * overridden.
		 */
		protected String doInBackground(String... params) {
			Handler mainHandler = new Handler(Looper.getMainLooper());

			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					showBanner();
				}
			};

			mainHandler.post(myRunnable);

			return null;
		}

		/**
		 * Ad sizes in dp; showBanner tries them from largest to smallest with canFit and falls
		 * back to the 320x50 banner.
		 */
		private static final int MED_BANNER_WIDTH = 480;
		private static final int MED_BANNER_HEIGHT = 60;
		private static final int IAB_LEADERBOARD_WIDTH = 728;
		private static final int IAB_LEADERBOARD_HEIGHT = 90;
		private static final int BANNER_AD_WIDTH = 320;
		private static final int BANNER_AD_HEIGHT = 50;

		@SuppressLint("CutPasteId")
		@SuppressWarnings("deprecation")
		private void showBanner() {

			// The AdPublisherID preference overrides the resource value; "0" or "" means no ad
			// should show.
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(getActivity());
			String sZoneID = preferences.getString("AdPublisherID",
					getActivity().getResources().getString(
							R.string.AdPublisherID));

			try {
				// With bOverrideAd set to "Y" no new ad is loaded, though the removal check
				// further down still runs.
				if (!getActivity().getResources().getString(R.string.bOverrideAd)
						.equals("Y")) {
					// Proceeds only when the ID differs from the one already shown, so calling
					// again with the same ID keeps the current banner.
					if (!sZoneID.equals("0") && !sZoneID.equals("")) {
						if (!sZoneID.equalsIgnoreCase(sCurrentPubID)) {
							Log.i(this.getClass().getSimpleName(),
									"Load AdView for Publisher ID: (" + sZoneID
											+ ")");
							// Any existing banner from either network is removed first, so the
							// layout holds at most one ad view.
							RelativeLayout layout = (RelativeLayout) getView()
									.findViewById(com.lorrolor.R.id.admob);

							// Clear Existing Layout
							layout.removeAllViews();

                            // DETERMINE IF ADMOB OR MILLENNIAL MEDIA ZONE
							if (sZoneID.startsWith("mm")) {
								Log.i(this.getClass().getSimpleName(),
										"Load Millennial Media");
								// Recorded before the request, so a later call with the same ID is
								// skipped even if this load fails.
								sCurrentPubID = sZoneID;

                                // CREATE AD AND SET PROPERTIES
                                adViewMM = new MMAdView(getActivity());
                                // replace removes every "mm" in the string, not only the prefix;
                                // "mm12345" becomes "12345".
                                String sZoneIDalt = sZoneID.replace("mm", "");
                                adViewMM.setApid(sZoneIDalt);
                                adViewMM.setId(MMSDK.getDefaultAdId());
                                //Set the placement size (the default is 320x50)
                                int placementWidth = BANNER_AD_WIDTH; //This is the minimum and default size
                                int placementHeight = BANNER_AD_HEIGHT; //This is the minimum and default size
                                //You can check to see if you have additional room for a larger ad by testing if the width will fit on the display
                                if (canFit(IAB_LEADERBOARD_WIDTH)) {
                                    // canFit is checked against the widest size first; on a screen
                                    // 1080 px wide at density 2.0, 728 dp needs 1456 px and fails,
                                    // while 480 dp needs 960 px and fits, giving 480x60.
                                    placementWidth = IAB_LEADERBOARD_WIDTH; //This is a tablet sized ad so we set the placement size and height manually
                                    placementHeight = IAB_LEADERBOARD_HEIGHT;
                                } else if (canFit(MED_BANNER_WIDTH)) {
                                    placementWidth = MED_BANNER_WIDTH;
                                    placementHeight = MED_BANNER_HEIGHT;
                                }
                                adViewMM.setWidth(placementWidth);
                                adViewMM.setHeight(placementHeight);
                                Log.i(this.getClass().getSimpleName(), "Placement Width = " + placementWidth + ", Height = " + placementHeight);
                                //Convert the value from device independent pixels (DP) to pixels for density independence
                                int mmWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, placementWidth, getActivity().getResources().getDisplayMetrics());
                                // The placement size is in dp and is converted to pixels for the
                                // layout; 320x50 dp at density 1.5 becomes 480x75 px.
                                int mmHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, placementHeight, getActivity().getResources().getDisplayMetrics());
                                // Pins the ad to the top and centers it horizontally in the admob
                                // RelativeLayout.
                                RelativeLayout.LayoutParams mmParams = new RelativeLayout.LayoutParams(mmWidth, mmHeight);
                                mmParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                mmParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                layout.addView(adViewMM, mmParams);

								// Sends the app's description string as the request's keywords
								// meta value.
								Map<String, String> metaDataMap = new HashMap<>();
								metaDataMap.put("keywords", getActivity()
										.getResources().getString(
												R.string.description));

								MMRequest request = new MMRequest();
								request.setMetaValues(metaDataMap);
                                //Call the request object containing all metadata associated with the request
                                adViewMM.setMMRequest(request);

								// Handle All Millennial Ad Callbacks
                                adViewMM.setListener(new AdListener(layout, mmParams.height));

                                // The listener is attached before this call so it receives every
                                // callback from this request; it gets the layout and the pixel
                                // height.
                                adViewMM.getAd();

                                if (adViewMM != null) {
                                    mmHandler = new RefreshHandler(adViewMM);
                                }

								// Null adView
								adView = null;
							} else {
								// CREATE AD AND SET PROPERTIES
								Log.i(this.getClass().getSimpleName(),
										"Load AdMob");
								sCurrentPubID = sZoneID;
								// The AdMob path uses the full ID unchanged as the ad unit, with
								// no prefix removed.
								adView = new AdView(getActivity());
								adView.setAdUnitId(sZoneID);
								// SMART_BANNER takes the full width; the layout params below keep
								// MATCH_PARENT width with wrap_content height.
								adView.setAdSize(AdSize.SMART_BANNER);

								// SET LAYOUT FOR BANNER AD DISPLAY
								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT,
										ViewGroup.LayoutParams.WRAP_CONTENT);
								layout.addView(adView, params);
								adView.loadAd(new AdRequest.Builder().build());

								// Null adViewMM
								adViewMM = null;
								// Dropping the Millennial Media references keeps only the active
								// network's view reachable from this fragment.
								mmHandler = null;
							}
						}
					}
				}
				// Remove Existing Ad
				if ((sZoneID.equals("0") || sZoneID.equals(""))
						&& (!sCurrentPubID.equalsIgnoreCase("0") && !sCurrentPubID
								.equalsIgnoreCase(""))) {
					// Runs only when the preference now disables ads and a real ID was previously
					// shown; on the very first call sCurrentPubID is "", so nothing is cleared.
					Log.i(this.getClass().getSimpleName(), "Remove Banner");
					RelativeLayout layout = (RelativeLayout) getView()
							.findViewById(com.lorrolor.R.id.admob);

					// Clear Existing Layout
					layout.removeAllViews();

					// Storing the "0" or "" ID makes the next call skip this block, since there is
					// no longer a current ID.
					sCurrentPubID = sZoneID;
					adView = null;
					adViewMM = null;
					mmHandler = null;
				}
			} catch (Exception e) {
                // Any failure, such as a missing view or a detached activity, is only printed, and
                // the ad state stays as it was.
                e.printStackTrace();
            }
		}

        /**
         * Converts the ad width from dp to pixels at the current density and reports whether the
         * display width in pixels is at least that large.
         */
        @SuppressWarnings("deprecation")
        protected boolean canFit(int adWidth) {
            int adWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adWidth, getActivity().getResources().getDisplayMetrics());
            DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
            // Compares against the full display width, not the width of the admob layout.
            if (metrics.widthPixels >= adWidthPx) {
                return true;
            }
            return false;
        }


}

	/**
	 * Supplies one inflated row per entry of the static lists; the constructor builds those lists
	 * only if they do not exist yet.
	 */
	public class MoreRowAdapter extends BaseAdapter {
		private Activity activity;

		public MoreRowAdapter(Activity context) {
			activity = context;

			// Only the first adapter fetches the system inflater; it is kept in the fragment field
			// for later adapters.
			if (inflater == null)
				inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// The row lists are static and built only once, on the first adapter that finds
			// moreTitles null. Later adapters, including ones made after preferences change, reuse
			// the same rows until the process restarts. sOwnerPhone and sOwnerText, which the Call
			// and Text taps read, are static too, so they stay set for those rows.
			if (moreTitles == null) {

				// Read Preferences
				SharedPreferences preferences = PreferenceManager
						.getDefaultSharedPreferences(activity);
				// Each value falls back to a resource default only when its key is missing; a
				// saved "" still counts as unset for the row checks below.
				String sOwnerTwitter = preferences.getString("OWNER_TWITTER",
						activity.getResources().getString(R.string.twitter));
				String sOwnerFacebook = preferences.getString("OWNER_FACEBOOK",
						activity.getResources().getString(R.string.facebook));
				String sOwnerInstagram = preferences
						.getString("OWNER_INSTAGRAM", activity.getResources()
								.getString(R.string.instagram));
				String sOwnerPeriscope = preferences.getString(
						"OWNER_PERISCOPE", "");
				String sHomeMenu = preferences.getString("OWNER_HOME_MENU_URL",
						activity.getResources().getString(
								R.string.homeMenuURL));
				String sHomeMenuText = preferences.getString(
						"OWNER_HOME_MENU_TEXT", activity.getResources()
								.getString(R.string.homeMenuText));
				String sOwnerAudioStreamName = preferences.getString(
						"OWNER_AUDIOSTREAMNAME", activity.getResources()
								.getString(R.string.more_row_radio));
				String sOwnerAudioStreamLink = preferences.getString(
						"OWNER_AUDIOSTREAM", "");
				String sOwnerContactLabel = preferences.getString(
						"OWNER_CONTACT_LABEL", activity.getResources()
								.getString(R.string.contactLabel));
				String sPlaylistId = preferences.getString("OWNER_PLAYLISTID",
						activity.getResources().getString(R.string.playlistid));
				sOwnerLinksLabel = preferences.getString("OWNER_LINKS_LABEL", "");

				Log.i(this.getClass().getSimpleName(), "sOwnerTwitter="
						+ sOwnerTwitter);

				// FORMAT SOCIAL MEDIA DATA
				if (sOwnerTwitter != null && !sOwnerTwitter.equals(""))
					sOwnerTwitter = "@" + sOwnerTwitter;
				// Formats only the displayed titles: "@" before the Twitter and Instagram handles
				// and "/" before the Facebook name, so "band" shows as "@band".
				if (sOwnerFacebook != null
						&& !sOwnerFacebook.equalsIgnoreCase(""))
					sOwnerFacebook = "/" + sOwnerFacebook;
				if (sOwnerInstagram != null
						&& !sOwnerInstagram.equalsIgnoreCase(""))
					sOwnerInstagram = "@" + sOwnerInstagram;

				// SET DEFAULTS
				if (sOwnerContactLabel == null
						|| sOwnerContactLabel.equalsIgnoreCase(""))
					sOwnerContactLabel = activity
							.getString(R.string.more_row_email);

				// Create List of Icons with Corresponding Titles
				moreTitles = new ArrayList<String>();
				// The rows appear in the order of the blocks below, and that order fixes the
				// positions the click listener receives.
				moreIcons = new ArrayList<String>();
				moreIdentifiers = new ArrayList<String>();

				// RADIO STATION
				if (!isMainTab(MORE_RADIO) && !isMainTab(MORE_RADIO + "list")) {
					// The radio row needs the bRadioTab flag and a non-empty stream URL, and is
					// skipped when a main tab is already "radio" or "radiolist".
					if (activity.getString(R.string.bRadioTab)
							.equalsIgnoreCase("Y")
							&& (sOwnerAudioStreamLink != null && !sOwnerAudioStreamLink
									.equalsIgnoreCase(""))) {
						// The title is the stream name preference, defaulting to the radio row
						// label.
						moreTitles.add(sOwnerAudioStreamName);
						moreIcons.add("icon_microphone");
						moreIdentifiers.add(MORE_RADIO);
					}
				}
				// ABOUT
				if (!isMainTab(MORE_ABOUT)) {
					moreTitles.add(activity.getString(R.string.more_row_about));
					moreIcons.add("icon_info");
					moreIdentifiers.add(MORE_ABOUT);
				}
				// TWITTER
				if (!isMainTab(MORE_TWITTER)) {
					// Twitter is hidden when it is a main tab; the Facebook and Instagram rows
					// below have no main-tab check.
					if ((sOwnerTwitter != null && !sOwnerTwitter
							.equalsIgnoreCase(""))) {
						moreTitles.add(sOwnerTwitter);
						moreIcons.add("icon_twitter");
						moreIdentifiers.add(MORE_TWITTER);
					}
				}
				// FACEBOOK
				if (sOwnerFacebook != null && !sOwnerFacebook.equals("")) {
					// The title shows "/" plus the name, while the tap branch builds its URL from
					// the unprefixed preference.
					moreTitles.add(sOwnerFacebook);
					moreIcons.add("icon_facebook");
					moreIdentifiers.add(MORE_FACEBOOK);
				}
				// INSTAGRAM
				if (sOwnerInstagram != null && !sOwnerInstagram.equals("")) {
					moreTitles.add(sOwnerInstagram);
					moreIcons.add("icon_instagram");
					moreIdentifiers.add(MORE_INSTAGRAM);
				}
				// PERISCOPE
				if (sOwnerPeriscope != null && !sOwnerPeriscope.equals("")) {
					strPeriscopeText = "@" + sOwnerPeriscope;
					moreTitles.add(strPeriscopeText);
					moreIcons.add("icon_periscope");
					moreIdentifiers.add(MORE_PERISCOPE);
				}
				// BUY MUSIC
				if (!activity.getString(R.string.buymusic).equalsIgnoreCase("")) {
					// The buy row's icon name comes from a string resource, not a fixed drawable
					// name.
					moreTitles.add(activity.getString(R.string.more_row_buy));
					moreIcons.add(activity.getString(R.string.more_row_buy_icon));
					moreIdentifiers.add(MORE_BUY_MUSIC);
				}
				// CALL
				sOwnerPhone = preferences.getString("OWNER_PHONE",
						getActivity().getResources().getString(R.string.phone));
				// Sets the static number read by the Call tap branch; the title is the call label,
				// a space, then the number.
				if (sOwnerPhone != null && !sOwnerPhone.equals("")) {
					moreTitles.add(activity.getString(R.string.more_row_call)
							+ " " + sOwnerPhone);
					moreIcons.add("icon_phone");
					moreIdentifiers.add(MORE_CALL);
				}
				// HOME MENU
				if (sHomeMenu != null && !sHomeMenu.equals("")
						&& sHomeMenuText != null && !sHomeMenuText.equals("")) {
					// Needs both the URL and its label; the label doubles as the row title and as
					// the tap event's action.
					moreTitles.add(sHomeMenuText);
					moreIcons.add("icon_home_menu");
					moreIdentifiers.add(MORE_HOME_MENU);
				}
				// CONTACT
				if (!activity.getString(R.string.bShowContactLink)
						.equalsIgnoreCase("N")) {
					// Shown unless bShowContactLink is "N"; any other value, including empty,
					// keeps it.
					moreTitles.add(sOwnerContactLabel);
					moreIcons.add("icon_email");
					moreIdentifiers.add(MORE_CONTACT);
				}
				// SECOND MUSIC TAB
				if (!isMainTab(MORE_MUSIC_2)) {
					if (activity.getString(R.string.bSecondMusicTab)
							.equalsIgnoreCase("Y")) {
						moreTitles.add(activity
								.getString(R.string.SecondMusicTabName));
						moreIcons.add("icon_music2");
						moreIdentifiers.add(MORE_MUSIC_2);
					}
				}
				// SITE
				moreTitles.add(activity.getString(R.string.more_row_site));
				// Always present, with no flag or preference check.
				moreIcons.add("icon_site");
				moreIdentifiers.add(MORE_SITE);
				// PHOTOS
				if (!isMainTab("photos")) {
					// Hidden when "photos" is a main tab; otherwise shown only if bPhotosTab is
					// "Y".
					if (activity.getString(R.string.bPhotosTab)
							.equalsIgnoreCase("Y")) {
						moreTitles.add(activity
								.getString(R.string.more_row_photos));
						moreIcons.add("icon_photos");
						moreIdentifiers.add(MORE_PHOTOS);
					}
				}
				// MORE BLOG
				if (!activity.getString(R.string.more_blog_icon)
						.equalsIgnoreCase("")
						&& !activity.getString(R.string.more_blog_text)
								.equalsIgnoreCase("")) {
					moreTitles.add(activity.getString(R.string.more_blog_text));
					moreIcons.add(activity.getString(R.string.more_blog_icon));
					moreIdentifiers.add(MORE_BLOG);
				}
				// MORE SITE 2
				if (!activity.getString(R.string.more_site_2)
						.equalsIgnoreCase("")) {
					moreTitles.add(activity
							.getString(R.string.more_site_2_text));
					moreIcons.add(activity.getString(R.string.more_site_2_icon));
					moreIdentifiers.add(MORE_SITE_2);
				}
				// LINKS
				if (sOwnerLinksLabel != null && !sOwnerLinksLabel.equals("")) {
					// The links row appears only when OWNER_LINKS_LABEL is non-empty, and that
					// label is its title.
					moreTitles.add(sOwnerLinksLabel);
					moreIcons.add("icon_links");
					moreIdentifiers.add(MORE_LINKS);
				}
				// TEXT
				sOwnerText = preferences.getString("OWNER_TEXT",
						getActivity().getResources().getString(R.string.text));
				// Sets the static SMS number used by the Text tap branch; the title follows the
				// same label-space-number form as the call row.
				if (sOwnerText != null && !sOwnerText.equals("")) {
					moreTitles.add(activity.getString(R.string.more_row_text)
							+ " " + sOwnerText);
					moreIcons.add("icon_message");
					moreIdentifiers.add(MORE_TEXT);
				}
				// VIDEOS
				if (!isMainTab("videos") && !isMainTab("videosgrid")) {
					// Needs bVideosTab "Y" and a playlist ID, and is hidden when a main tab is
					// "videos" or "videosgrid"; the video list row below can appear under the same
					// title.
					if ((activity.getString(R.string.bVideosTab)
							.equalsIgnoreCase("Y"))
							&& sPlaylistId != null
							&& !sPlaylistId.equalsIgnoreCase("")) {
						moreTitles.add(activity
								.getString(R.string.more_row_videos));
						moreIcons.add("icon_video");
						moreIdentifiers.add(MORE_VIDEO);
					}
				}
				// VIDEO LIST FEED
				if (activity.getString(R.string.bVideoListMore)
						.equalsIgnoreCase("Y")) {
					// Added on its own flag alone, with no main-tab check; it opens the channel
					// list rather than the playlist screen.
					moreTitles.add(activity.getString(R.string.more_row_videos));
					moreIcons.add("icon_video");
					moreIdentifiers.add(MORE_VIDEOLIST);
				}
				// MORE SITE 3
				if (!activity.getString(R.string.more_site_3)
						.equalsIgnoreCase("")) {
					moreTitles.add(activity
							.getString(R.string.more_site_3_text));
					moreIcons.add(activity.getString(R.string.more_site_3_icon));
					moreIdentifiers.add(MORE_SITE_3);
				}
				// Apple Music
				if (!activity.getString(R.string.applemusic)
						.equalsIgnoreCase("")
						&& !activity.getString(R.string.applemusicText)
								.equalsIgnoreCase("")) {
					moreTitles.add(activity.getString(R.string.applemusicText));
					moreIcons.add("icon_applemusic");
					moreIdentifiers.add(MORE_APPLE_MUSIC);
				}
				// Napster
				if (!activity.getString(R.string.napster).equalsIgnoreCase("")
						&& !activity.getString(R.string.napsterText)
								.equalsIgnoreCase("")) {
					moreTitles.add(activity.getString(R.string.napsterText));
					moreIcons.add("icon_napster");
					moreIdentifiers.add(MORE_NAPSTER);
				}
				// Pandora
				if (!activity.getString(R.string.pandora).equalsIgnoreCase("")
						&& !activity.getString(R.string.pandoraText)
								.equalsIgnoreCase("")) {
					moreTitles.add(activity.getString(R.string.pandoraText));
					moreIcons.add("icon_pandora");
					moreIdentifiers.add(MORE_PANDORA);
				}
				// Spotify
				if (!activity.getString(R.string.spotify).equalsIgnoreCase("")
						&& !activity.getString(R.string.spotifyText)
								.equalsIgnoreCase("")) {
					moreTitles.add(activity.getString(R.string.spotifyText));
					moreIcons.add("icon_spotify");
					moreIdentifiers.add(MORE_SPOTIFY);
				}
				// Tidal
				if (!activity.getString(R.string.tidal).equalsIgnoreCase("")
						&& !activity.getString(R.string.tidalText)
								.equalsIgnoreCase("")) {
					moreTitles.add(activity.getString(R.string.tidalText));
					moreIcons.add("icon_tidal");
					moreIdentifiers.add(MORE_TIDAL);
				}
			}
		}

		/**
		 * Reads the static list, so it reflects the rows built by whichever adapter created them
		 * first.
		 */
		public int getCount() {
			return moreTitles.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Ignores convertView and inflates a fresh row on every call; returns null when no parent
		 * is given.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;

			if (parent != null) {
				v = inflater.inflate(R.layout.more_row, parent, false);

				TextView rowTextView = (TextView) v
						.findViewById(R.id.rowTextView);
				rowTextView.setText(moreTitles.get(position));

				ImageView rowImgView = (ImageView) v
						.findViewById(R.id.rowIconView);
				// The icon name is looked up as a drawable in this package; a name with no
				// matching drawable gives 0.
				int resId = activity.getResources().getIdentifier(
						moreIcons.get(position), "drawable",
						getActivity().getPackageName());
                rowImgView.setImageDrawable(ContextCompat.getDrawable(getActivity(), resId));

				// bDarkTheme is set by setPageContent before the adapter exists, so every row is
				// recolored to white text on black.
				if (bDarkTheme) {
					rowTextView.setTextColor(Color.WHITE);
					v.setBackgroundColor(Color.BLACK);
				}
			}

			return v;
		}
	}

	// RETURN HANDLER
	public RefreshHandler getMmHandler() {
		// Null unless a Millennial Media banner is the current ad.
		return mmHandler;
	}

	public void setMmHandler(RefreshHandler mmHandler) {
		this.mmHandler = mmHandler;
	}

    // CHECK IF IS MAIN TAB FUNCTION
    private boolean isMainTab(String tabName) {
        // True when any of the four tab resources equals the name, ignoring case; the adapter uses
        // this to skip rows already reachable from a main tab.
        return getActivity().getResources().getString(R.string.tab1).equalsIgnoreCase(tabName) ||
                getActivity().getResources().getString(R.string.tab2).equalsIgnoreCase(tabName) ||
                getActivity().getResources().getString(R.string.tab3).equalsIgnoreCase(tabName) ||
                getActivity().getResources().getString(R.string.tab4).equalsIgnoreCase(tabName);
    }

    // RETURN HEADER PHOTO URL
    private String getHeaderFilename(String sHeaderName) {
        // Reads blogs.xml from app-private storage and returns the text of the first element named
        // sHeaderName, or "" when the file, element or parse is missing or fails.
        String feedStr = "";

        try {

            // The existence check keeps a missing file from throwing; feedStr then stays "" and
            // the method returns "".
            File blogsFile = getActivity().getFileStreamPath(
                    "blogs.xml");

            // If file exist
            if (blogsFile.exists()) {

                BufferedReader inputReader = new BufferedReader(
                        new InputStreamReader(getActivity().openFileInput("blogs.xml")));
                StringBuffer strBuff = new StringBuffer();
                String inputString;

                // Line breaks are put back after each line, so the parser sees the same line
                // structure.
                while ((inputString = inputReader.readLine()) != null) {
                    strBuff.append(inputString + "\n");
                }
                inputReader.close();

                feedStr = strBuff.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Parsing is attempted only when the file gave some content.
        if (feedStr != null && !feedStr.equalsIgnoreCase("")) {
            try {

                XmlPullParserFactory factory = XmlPullParserFactory
                        .newInstance();
                XmlPullParser parser = factory.newPullParser();
                // With namespaces off, a prefixed tag keeps its full "prefix:name" text, so it
                // must match sHeaderName exactly, ignoring case.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES,
                        false);
                parser.setInput(new StringReader(feedStr));
                int eventType = parser.getEventType();

                String currentTag = "";

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    // TEXT events have no name, so currentTag keeps the name of the most recent
                    // start or end tag and a text event is matched to that tag.
                    if (parser.getName() != null)
                        currentTag = parser.getName();

                    switch (eventType) {
                        case XmlPullParser.TEXT:
                            // Whitespace-only text between tags is skipped; the first non-blank
                            // text under a matching tag ends the search.
                            if (currentTag.equalsIgnoreCase(sHeaderName)
                                    && !parser.isWhitespace()) {
                                // Return Value & Exit
                                Log.v(this.getClass().getSimpleName(),
                                        "Found Header so Return it: "
                                                + parser.getText());
                                return parser.getText();
                            }
                            break;
                        default:
                            break;
                    }
                    // Advances one event at a time until the end of the document.
                    eventType = parser.next();
                }

                // Reached only when no matching element had text; the method then returns "".
                Log.v(this.getClass().getSimpleName(),
                        "Reached End of Document so Return");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If Reached End Pass Back Empty String >> Default Header Photo
            return "";
        } else {

            return "";
        }
    }
}
