/*
 * Drives SearchActivity through Robolectric. open builds the screen, submit sends a term and waits
 * for the list's new adapter, rowTexts reads the rows back as text, and tap clicks a row and
 * returns the intent it started. The tests check the listed results, the rows saved in Tracks,
 * playback through MediaPlayerService's player on the player screen and in the mini player, and
 * the local search over a Videos table that the tests create themselves. Each test starts after
 * AppTest's reset of the singletons and player.
 */
package com.lorrolor;

import static com.lorrolor.Probe.player;
import static com.lorrolor.Probe.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrolor.music.MixtapeActivity;
import com.lorrolor.music.MusicPlayerActivity;
import com.lorrolor.video.YoutubeActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

public class SearchTest extends AppTest {
    /**
     * Stream URLs are compared as SONGS plus the track id plus ".mp3", e.g. t101.mp3 for Harbour
     * Night.
     */
    private static final String SONGS = "https://audio.eventfeed.example/songs/";

    private SearchActivity activity;
    private ListView list;

    private void open() {
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.listView);
    }

    private void submit(String term) throws InterruptedException {
        ListAdapter before = list.getAdapter();
        activity.onQueryTextSubmit(term);
        // The screen installs a new adapter when results arrive, so a changed reference marks the
        // end; comparing counts could pass before anything changed. waitFor pumps the main looper,
        // which lets the tasks' results reach the screen.
        waitFor("results for " + term, () -> list.getAdapter() != before);
    }

    /** Each row as its text: a header or None row's, a result's "artist / title" or a video's title. */
    private List<String> rowTexts() {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter bind a fresh row on each call.
            View row = list.getAdapter().getView(i, null, list);
            // Header and None rows are plain TextViews, and rows without artistTextView are video
            // rows. A song row reads like "Nina Vale / City Lights".
            texts.add(row instanceof TextView ? ((TextView) row).getText().toString()
                    : row.findViewById(R.id.artistTextView) == null ? text(row, R.id.titleTextView)
                    : text(row, R.id.artistTextView) + " / " + text(row, R.id.titleTextView));
        }
        return texts;
    }

    private Intent tap(int position) {
        // The id is passed as the position; the list's item listener runs as it would on a real
        // tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
        // Gives null when the tap started no screen, as for a header or a song played in place.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void submittedTermListsAndSavesTheResultsAndShortTextClearsThem() throws Exception {
        open();
        // The padded term still brings Nina Vale's results.
        submit("  nina vale ");
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(Arrays.asList("Music", "Nina Vale / City Lights", "Nina Vale / Harbour Night",
                "Nina Vale / Winter Mixtape"), rowTexts().subList(0, 4));
        ImageView artwork = (ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.imageView);
        // The artwork loads off the UI thread, so the image arrives after the rows do.
        waitFor("the artwork", () -> artwork.getDrawable() != null);
        // The mixtape m201 is saved alongside the two songs. Ordering by trackDate gives t100,
        // t101, m201.
        assertEquals(Arrays.asList("t100|Nina Vale|City Lights|https://img.eventfeed.example/art/t100.png|1457200000",
                        "t101|Nina Vale|Harbour Night|https://img.eventfeed.example/art/t101.png|1457300000",
                        "m201|Nina Vale|Winter Mixtape|https://img.eventfeed.example/art/m201.png|1457500000"),
                rows(activity, "SELECT trackId, artist, title, artworkURL, trackDate FROM Tracks ORDER BY trackDate"));
        // Listing results fills Tracks but writes nothing to Songs.
        assertEquals(Arrays.asList(), rows(activity, "SELECT * FROM Songs"));

        submit("zzz");
        assertEquals(Arrays.asList("None"), rowTexts());
        // The loading dialog is closed even when nothing is found.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        submit("city");
        activity.onQueryTextChange("c");
        // A single character typed after a search hides the list and leaves just the None row.
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(Arrays.asList("None"), rowTexts());
    }

    @Test
    public void tappedSongPlaysItsStreamAndTappedMixtapeOpensItsScreen() throws Exception {
        open();
        submit("nina");
        // Row 0 is the "Music" header, which starts no screen.
        assertNull(tap(0));

        Intent mixtapeIntent = tap(3);
        assertEquals(MixtapeActivity.class.getName(), mixtapeIntent.getComponent().getClassName());
        // Robolectric does not launch started activities, so the intent is used to build the
        // mixtape screen here.
        MixtapeActivity mixtape = Robolectric.buildActivity(MixtapeActivity.class, mixtapeIntent).setup().get();
        waitFor("the mixtape's songs", () -> !ShadowDialog.getLatestDialog().isShowing());
        ListView songs = (ListView) mixtape.findViewById(R.id.itemsListView);
        assertEquals("Winter Mixtape", text(songs.getAdapter().getView(1, null, songs), R.id.titleTextView));

        // Here a tapped song opens MusicPlayerActivity; with bMiniPlayer "Y" in the last test, the
        // same kind of tap plays in place.
        Intent playerIntent = tap(2);
        assertEquals(MusicPlayerActivity.class.getName(), playerIntent.getComponent().getClassName());
        MusicPlayerActivity playerScreen = Robolectric.buildActivity(MusicPlayerActivity.class, playerIntent).setup().get();
        // AppTest's media info provider lets any source prepare; idling runs the prepare callback,
        // which starts the player because bPlaying is set.
        idle();
        View controls = playerScreen.findViewById(R.id.miniPlayer);
        assertEquals("Harbour Night", text(controls, R.id.titleTextView));
        assertEquals("Nina Vale", text(controls, R.id.artistTextView));
        assertEquals(DataSource.toDataSource(SONGS + "t101.mp3"), shadowOf(player()).getDataSource());
        assertEquals(State.STARTED, shadowOf(player()).getState());
        assertEquals("Pause", text(controls, R.id.btnPlayPause));

        // Each click goes through togglePlayPause, then the button text is reread from isPlaying.
        controls.findViewById(R.id.btnPlayPause).performClick();
        assertEquals(State.PAUSED, shadowOf(player()).getState());
        assertEquals("Play", text(controls, R.id.btnPlayPause));
        controls.findViewById(R.id.btnPlayPause).performClick();
        assertEquals(State.STARTED, shadowOf(player()).getState());
        assertEquals("Pause", text(controls, R.id.btnPlayPause));
    }

    /** The local search (searchURL empty) as SearchActivity runs it: both SearchTasks report to the screen. */
    private void searchLocally(String term) throws InterruptedException {
        SearchTask music = new SearchTask(activity, activity, SearchTask.SearchType.ST_MUSIC, term, 50);
        SearchTask videos = new SearchTask(activity, activity, SearchTask.SearchType.ST_VIDEOS, term, 50);
        // Each task reports to the screen on its own, so the wait covers both of them finishing in
        // either order.
        music.execute("");
        videos.execute("");
        waitFor("the local search for " + term, () -> videos.getStatus() == AsyncTask.Status.FINISHED
                && music.getStatus() == AsyncTask.Status.FINISHED);
    }

    private void assertVideoRowOpens(int position, String title, String videoId) {
        YoutubeActivity video = Robolectric.buildActivity(YoutubeActivity.class, tap(position)).setup().get();
        assertEquals(title, video.getTitle().toString());
        ViewGroup screen = (ViewGroup) video.findViewById(R.id.screenContent);
        // The embed page is the last child added to screenContent.
        WebView webView = (WebView) screen.getChildAt(screen.getChildCount() - 1);
        assertEquals("https://www.youtube.com/embed/" + videoId, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void localSearchFindsSavedTracksAndVideosAndAVideoRowOpensItsEmbedPage() throws Exception {
        open();
        submit("nina");
        searchLocally("harbour");
        // No Videos table exists yet, so the video section shows "No Videos".
        assertEquals(Arrays.asList("Music", "Nina Vale / Harbour Night", "Videos", "No Videos"), rowTexts());

        SQLiteDatabase db = activity.openOrCreateDatabase(activity.getString(R.string.dbName), 0, null);
        // Only videoId and title columns are created; the search needs no others here.
        db.execSQL("CREATE TABLE Videos(videoId TEXT, title TEXT)");
        db.execSQL("INSERT INTO Videos VALUES('v1', 'Harbour Session'), ('v2', 'Tour Diary'), ('v3', 'Harbour Walk')");
        db.close();
        searchLocally("harbour");
        // The lower-case term matches titles starting with "Harbour"; Tour Diary is left out.
        assertEquals(Arrays.asList("Music", "Nina Vale / Harbour Night", "Videos", "Harbour Session", "Harbour Walk"), rowTexts());
        // Row 4 counts Music, Harbour Night, Videos and Harbour Session before it.
        assertVideoRowOpens(4, "Harbour Walk", "v3");

        searchLocally("tour");
        // No track contains "tour", so the music section shows "No Music".
        assertEquals(Arrays.asList("Music", "No Music", "Videos", "Tour Diary"), rowTexts());
        assertVideoRowOpens(3, "Tour Diary", "v2");
    }

    @Test
    @Config(shadows = Strings.class)
    public void withNoSearchUrlASubmitSearchesLocallyAndVideosThatArriveAfterAClearAreListed() throws Exception {
        // Set before open, so the screen reads the empty searchURL from the start.
        Strings.VALUES.put(R.string.searchURL, "");
        open();
        SQLiteDatabase db = activity.openOrCreateDatabase(activity.getString(R.string.dbName), 0, null);
        db.execSQL("CREATE TABLE Videos(videoId TEXT, title TEXT)");
        db.execSQL("INSERT INTO Videos VALUES('v1', 'Harbour Session')");
        db.close();
        List<String> harbour = Arrays.asList("Music", "No Music", "Videos", "Harbour Session");

        submit("harbour");
        // submit returns on the first adapter change, which can come before the videos do.
        waitFor("the videos", () -> list.getAdapter().getCount() == 4);
        assertEquals(harbour, rowTexts());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The query is cleared before the video search ends
        activity.onQueryTextChange("h");
        SearchTask videos = new SearchTask(activity, activity, SearchTask.SearchType.ST_VIDEOS, "harbour", 50);
        videos.execute("");
        // Waiting on the row count as well as the task lets the screen's update land before the
        // rows are read.
        waitFor("the videos", () -> videos.getStatus() == AsyncTask.Status.FINISHED && list.getAdapter().getCount() == 4);
        assertEquals(harbour, rowTexts());
    }

    @Test
    @Config(shadows = Strings.class)
    public void miniPlayerPlaysTheTappedSongAndRefreshesTheMixtapeScreen() throws Exception {
        // "Y" gives the screens the layout that holds the mini player panel.
        Strings.VALUES.put(R.string.bMiniPlayer, "Y");
        open();
        View panel = activity.findViewById(R.id.miniPlayer);
        // Nothing has played yet, so the panel is hidden.
        assertEquals(View.GONE, panel.getVisibility());
        submit("nina");
        // Row 1 is City Lights; with the mini player it plays in place and starts no screen.
        assertNull(tap(1));
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("City Lights", text(panel, R.id.titleTextView));
        assertEquals("Nina Vale", text(panel, R.id.artistTextView));
        assertEquals(DataSource.toDataSource(SONGS + "t100.mp3"), shadowOf(player()).getDataSource());
        assertEquals(State.STARTED, shadowOf(player()).getState());
        panel.findViewById(R.id.btnPlayPause).performClick();
        assertEquals(State.PAUSED, shadowOf(player()).getState());
        assertEquals("Play", text(panel, R.id.btnPlayPause));

        submit("mixtape");
        MixtapeActivity mixtape = Robolectric.buildActivity(MixtapeActivity.class, tap(1)).setup().get();
        View mixtapePanel = mixtape.findViewById(R.id.miniPlayer);
        // The new screen's panel shows the paused City Lights: the player track and
        // MediaPlayerService are shared by all screens.
        assertEquals("City Lights", text(mixtapePanel, R.id.titleTextView));
        ListView songs = (ListView) mixtape.findViewById(R.id.itemsListView);
        // Five rows mark the mixtape's songs as loaded.
        waitFor("the mixtape's songs", () -> songs.getAdapter().getCount() == 5);

        songs.performItemClick(songs.getAdapter().getView(3, null, songs), 3, 3);
        idle();
        assertNull(shadowOf(mixtape).getNextStartedActivity());
        assertEquals("Night Drive", text(mixtapePanel, R.id.titleTextView));
        assertEquals("DJ Corvo", text(mixtapePanel, R.id.artistTextView));
        assertEquals(DataSource.toDataSource(SONGS + "s202.mp3"), shadowOf(player()).getDataSource());
        // Started although the last track was paused: play resets the player and sets bPlaying, so
        // the prepare callback starts it.
        assertEquals(State.STARTED, shadowOf(player()).getState());

        // Lets earlier refreshes settle before the adapter shown now is captured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListAdapter shown = songs.getAdapter();
        mixtapePanel.findViewById(R.id.btnPlayPause).performClick();
        assertEquals("Play", text(mixtapePanel, R.id.btnPlayPause));
        // The click's refresh does not rebuild the mixtape list at once; a second of looper time
        // later it has a new adapter.
        assertSame(shown, songs.getAdapter());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotSame(shown, songs.getAdapter());
    }
}
