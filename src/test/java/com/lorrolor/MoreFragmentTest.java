/*
 * Tests the More page of MainActivity from end to end: the row list built from string resources
 * and preferences, the intent each kind of row starts, the ad banner chosen by the AdPublisherID
 * preference, and a second launch in the same process. Preferences and files are written before
 * openMorePage, so the page sees them when it is created. openMorePage waits for the banner task,
 * so every assertion sees a settled page. Analytics hits are checked through the newest log line
 * under the Tracker tag. Playback is checked through a ShadowMediaPlayer info provider that
 * records each data source.
 */
package com.lorrolor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.lorrolor.music.MusicPlayerActivity;
import com.millennialmedia.android.MMAdView;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class MoreFragmentTest extends AppTest {
    /**
     * Serves both as the radio stream preference and as the data source that the player must
     * receive.
     */
    private static final String STREAM = "https://audio.eventfeed.example/songs/t100.mp3";
    /**
     * Written into blogs.xml before the page opens. The radio test then waits for a picture to
     * appear.
     */
    private static final String RADIO_PHOTO = "https://img.eventfeed.example/art/t100.png";

    private MainActivity main;
    private ListView rows;

    /**
     * commit, not apply, writes at once, so the page built next reads the value.
     */
    private static void setPreference(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
    }

    /**
     * These preferences add or rename rows and so shift positions: with them Call is row 7 and
     * Text row 16, while without them, as in the last test, Call is row 5 and Text row 13.
     */
    private static void setRowPreferences() {
        setPreference("OWNER_AUDIOSTREAM", STREAM);
        setPreference("OWNER_AUDIOSTREAMNAME", "City Radio");
        setPreference("OWNER_PERISCOPE", "citysoundslive");
        setPreference("OWNER_LINKS_LABEL", "Our Links");
    }

    /** Starts the app and selects the More page, as a user's swipe does. */
    private MoreFragment openMorePage() throws InterruptedException {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        rows = (ListView) main.findViewById(R.id.moreListView);
        // The banner task runs on AsyncTask's serial executor: once a later task has run, it is done
        AtomicBoolean done = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        // waitFor runs the main looper while it polls, so work that the banner task posts back is
        // not held up.
        waitFor("the banner task", done::get);
        idle();
        // The page is found by its type, not by its pager position.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MoreFragment) {
                return (MoreFragment) fragment;
            }
        }
        throw new AssertionError("no More page");
    }

    private View row(int position) {
        return rows.getAdapter().getView(position, null, rows);
    }

    private Intent tap(int position) {
        // performItemClick reaches the list's item-click listener. The started intent comes from
        // the shadow and is null if the row started nothing.
        rows.performItemClick(row(position), position, position);
        return shadowOf(main).getNextStartedActivity();
    }

    private static String lastHit() {
        List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("Tracker");
        // Each tracked event is logged under Tracker, so the newest entry belongs to the last
        // action.
        return hits.get(hits.size() - 1).msg;
    }

    @Test
    public void theRowsAreBuiltFromResourcesAndPreferencesEachWithItsIcon() throws Exception {
        setRowPreferences();
        openMorePage();

        String[][] expected = {{"City Radio", "icon_microphone"}, {"About", "icon_info"}, {"@citysounds", "icon_twitter"},
                {"/citysounds", "icon_facebook"}, {"@citysounds", "icon_instagram"}, {"@citysoundslive", "icon_periscope"},
                {"Buy Music", "icon_buy"}, {"Call 5550100", "icon_phone"}, {"Menu", "icon_home_menu"},
                {"Contact Us", "icon_email"}, {"More Music", "icon_music2"}, {"Website", "icon_site"}, {"Photos", "icon_photos"},
                {"Blog", "icon_blog"}, {"Tour Site", "icon_site2"}, {"Our Links", "icon_links"}, {"Text 5550101", "icon_message"},
                {"Videos", "icon_video"}, {"Videos", "icon_video"}, {"Fan Club", "icon_site3"}, {"Apple Music", "icon_applemusic"},
                {"Napster", "icon_napster"}, {"Pandora", "icon_pandora"}, {"Spotify", "icon_spotify"}, {"Tidal", "icon_tidal"}};
        // The count is checked first, so a missing or extra row fails here rather than as a
        // shifted label below.
        assertEquals(expected.length, rows.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            View row = row(i);
            assertEquals(expected[i][0], text(row, R.id.rowTextView));
            // Icons are compared by drawable resource id, which is looked up from the names in the
            // table.
            int icon = main.getResources().getIdentifier(expected[i][1], "drawable", main.getPackageName());
            // The row label is the failure message, so a wrong icon names its row.
            assertEquals(expected[i][0], icon, shadowOf(((ImageView) row.findViewById(R.id.rowIconView)).getDrawable()).getCreatedFromResId());
        }

        assertEquals("More", main.getSupportActionBar().getTitle());
        assertEquals("UA-00000000-1 {type=event, category=Lorrolor, action=More, label=null, screen=Lorrolor}", lastHit());
    }

    @Test
    public void eachKindOfRowStartsWhatItNames() throws Exception {
        setRowPreferences();
        // Mode 0 is MODE_PRIVATE, which replaces any file from an earlier write.
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("blogs.xml", 0)) {
            out.write(("<blogs>\n<title>City blog</title>\n<radiophoto>" + RADIO_PHOTO + "</radiophoto>\n</blogs>\n").getBytes(StandardCharsets.UTF_8));
        }
        List<DataSource> played = new ArrayList<>();
        // Replaces the base provider so that every data source given to a player is recorded. The
        // 60 s duration matches the base.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        openMorePage();

        // Row 3 is the /citysounds row. Its handle becomes both the URL path and the event label.
        Intent site = tap(3);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.facebook.com/citysounds", site.getDataString());
        assertEquals("UA-00000000-1 {type=event, category=Lorrolor, action=Launch Facebook, label=citysounds, screen=Lorrolor}", lastHit());

        // The email row wraps ACTION_SEND in a chooser, so the inner intent is read from
        // EXTRA_INTENT.
        Intent chooser = tap(9);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());
        assertArrayEquals(new String[]{"hello@citysounds.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(">>> Lorrolor", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body fills in the device make, model and OS release and the app version, then a
        // separator line and two blank lines.
        assertEquals("Model: " + Build.MANUFACTURER + " " + Build.MODEL + "\nOS: " + Build.VERSION.RELEASE + "\nVersion: 1.0\n-----\n\n",
                email.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("UA-00000000-1 {type=event, category=Lorrolor, action=Email, label=hello@citysounds.example, screen=Lorrolor}", lastHit());

        // The dial and SMS intents carry the bare numbers that appear in the labels Call 5550100
        // and Text 5550101.
        Intent call = tap(7);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:5550100", call.getDataString());
        Intent text = tap(16);
        assertEquals(Intent.ACTION_SENDTO, text.getAction());
        assertEquals("sms:5550101", text.getDataString());
        assertEquals("UA-00000000-1 {type=event, category=Lorrolor, action=Text, label=5550101, screen=Lorrolor}", lastHit());

        // Screen rows start an activity by class. Building that activity from the same intent
        // checks that it shows the row's label as its title.
        Intent screen = tap(1);
        assertEquals(AboutActivity.class.getName(), screen.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, screen).setup().get();
        assertEquals("About", about.getSupportActionBar().getTitle());

        // The radio row opens the player in listenlive mode with CLEAR_TOP, so an existing player
        // in the task comes forward with the activities above it cleared.
        Intent radio = tap(0);
        assertEquals(MusicPlayerActivity.class.getName(), radio.getComponent().getClassName());
        assertEquals("listenlive", radio.getStringExtra("accttype"));
        assertTrue((radio.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Building the player from this intent runs its onCreate, which plays the station that was
        // selected when the row was tapped.
        MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class, radio).setup().get();
        assertEquals("City Radio", text(player.findViewById(android.R.id.content), R.id.titleTextView));
        ImageView photo = (ImageView) player.findViewById(R.id.imageView);
        // The picture loads on a background task, so the test waits for it before checking
        // playback.
        waitFor("the station photo", () -> photo.getDrawable() != null);
        // Exactly one data source shows that opening the player started the stream once.
        assertEquals(1, played.size());
        assertEquals(DataSource.toDataSource(STREAM), played.get(0));
        // The button reads Pause, so the service reports playing right after onCreate.
        assertEquals("Pause", text(player.findViewById(android.R.id.content), R.id.btnPlayPause));
    }

    @Test
    public void theBannerFollowsAdPublisherID() throws Exception {
        // With no AdPublisherID preference, one AdView carrying the resource unit id is added and
        // no MM handler exists.
        MoreFragment more = openMorePage();
        RelativeLayout banner = (RelativeLayout) main.findViewById(R.id.admob);
        assertEquals(1, banner.getChildCount());
        AdView adMob = (AdView) banner.getChildAt(0);
        assertEquals("ca-app-pub-1234567890123456/1234567890", adMob.getAdUnitId());
        assertEquals("Ad: ca-app-pub-1234567890123456/1234567890", adMob.getText().toString());
        assertNull(more.getMmHandler());

        // An id that starts with mm selects MMAdView with the prefix removed: mm98765 gives apid
        // 98765.
        setPreference("AdPublisherID", "mm98765");
        more = openMorePage();
        banner = (RelativeLayout) main.findViewById(R.id.admob);
        assertEquals(1, banner.getChildCount());
        assertEquals("98765", ((MMAdView) banner.getChildAt(0)).getApid());
        // The MM banner starts hidden. Making it visible first shows that message 0 to the handler
        // hides it again.
        assertEquals(View.GONE, banner.getVisibility());
        banner.setVisibility(View.VISIBLE);
        more.getMmHandler().sendEmptyMessage(0);
        idle();
        assertEquals(View.GONE, banner.getVisibility());

        // A publisher id of 0 adds no banner and no handler.
        setPreference("AdPublisherID", "0");
        more = openMorePage();
        assertEquals(0, ((RelativeLayout) main.findViewById(R.id.admob)).getChildCount());
        assertNull(more.getMmHandler());
    }

    /** The row lists are built once per process; a second More page (the app started again, or rotated) keeps Call and Text working. */
    @Test
    public void callAndTextWorkWhenTheAppStartsAgainInTheSameProcess() throws Exception {
        openMorePage();
        // The second opening is the one under test. No row preferences are set here, so Call sits
        // at row 5 and Text at row 13.
        openMorePage();
        assertEquals("Call 5550100", text(row(5), R.id.rowTextView));
        Intent call = tap(5);
        // A null intent here means the Call row started nothing on the second page.
        assertNotNull("the Call row started nothing", call);
        assertEquals("tel:5550100", call.getDataString());
        assertEquals("Text 5550101", text(row(13), R.id.rowTextView));
        Intent text = tap(13);
        assertNotNull("the Text row started nothing", text);
        assertEquals("sms:5550101", text.getDataString());
    }
}
