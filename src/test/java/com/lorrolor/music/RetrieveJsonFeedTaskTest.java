/*
 * Tests RetrieveJsonFeedTask by running it on URLs and checking two things: the JSONArray it hands
 * to its delegate, and the rows it leaves in the Tracks and Songs tables. Each test gets a fresh
 * plain Activity from openScreen. It calls load, which collects the delegated feed and waits for
 * it, then reads the database through rows. The cases cover an array feed, a paged "results" feed
 * with an item cap and appending to the caller's array, a feed read with a username string set,
 * and inputs that yield null.
 */
package com.lorrolor.music;

import static com.lorrolor.Probe.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.lorrolor.AppTest;
import com.lorrolor.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class RetrieveJsonFeedTaskTest extends AppTest {
    private static final String API = "https://www.eventfeed.example/api/";

    private Activity activity;

    @Before
    public void openScreen() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the task on the url and gives what it hands to its delegate. */
    private JSONArray load(String url, JSONArray current, int page, int maxItems) throws Exception {
        // The delegate ignores the key and title and keeps only the feed, so results.get(0) is the
        // first hand-over, and it is null when the task hands over null.
        List<JSONArray> results = new ArrayList<>();
        new RetrieveJsonFeedTask((key, feed, title) -> results.add(feed), activity, "key", current, page, maxItems).execute(url);
        // The condition turns true only once the delegate has added a feed; reading results before
        // that could find the list empty.
        waitFor(url, () -> !results.isEmpty());
        return results.get(0);
    }

    private static List<String> ids(JSONArray items) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            ids.add(items.optJSONObject(i).optString("id"));
        }
        return ids;
    }

    private List<String> tracks() {
        // Each row comes back as its columns joined by "|", the form the expected strings use.
        // Ordering by trackDate keeps the list order fixed across runs.
        return rows(activity, "SELECT trackId, audioSource, artist, title, artworkURL, permalinkUrl, trackDate, purchaseUrl, trackType FROM Tracks ORDER BY trackDate");
    }

    @Test
    public void arrayFeedIsHandedOverWithItsTracksAndSongsSaved() throws Exception {
        // The catalogue file is a feed whose top level is an array
        JSONArray items = load(API + "catalogue.json", null, 1, 0);

        // All four top-level items come through in feed order, mixes included.
        assertEquals(Arrays.asList("t100", "t101", "m200", "m201"), ids(items));
        // The third item, m200, keeps its nested "tracks" array in what is handed over.
        assertEquals("Opening", items.getJSONObject(2).getJSONArray("tracks").getJSONObject(0).getString("title"));
        assertEquals(Arrays.asList(
                "t100|6|Nina Vale|City Lights|https://img.eventfeed.example/art/t100.png|https://www.eventfeed.example/music/t100|1457200000|https://www.music-store.example/t100|0",
                "t101|6|Nina Vale|Harbour Night|https://img.eventfeed.example/art/t101.png|https://www.eventfeed.example/music/t101|1457300000|https://www.music-store.example/t101|0",
                "m200|6|DJ Corvo|Summer Mixtape|https://img.eventfeed.example/art/m200.png|https://www.eventfeed.example/music/m200|1457400000|https://www.music-store.example/m200|1",
                "m201|6|Nina Vale|Winter Mixtape|https://img.eventfeed.example/art/m201.png|https://www.eventfeed.example/music/m201|1457500000|https://www.music-store.example/m201|1"),
                tracks());
        // Only m200's three songs are saved, each linked by trackId m200 and numbered 1 to 3.
        assertEquals(Arrays.asList("s201|Opening|1|m200", "s202|Night Drive|2|m200", "s203|Last Call|3|m200"),
                rows(activity, "SELECT songId, songTitle, songNum, trackId FROM Songs ORDER BY songNum"));
    }

    @Test
    public void resultsFeedStopsAtMaxItemsAndLaterPagesAppendToTheCallersArray() throws Exception {
        // maxItems 2 cuts the first page after t100 and t101, so only those two tracks are saved.
        JSONArray firstPage = load(API + "search?q=nina", null, 1, 2);
        assertEquals(Arrays.asList("t100", "t101"), ids(firstPage));
        assertEquals(2, tracks().size());

        JSONArray secondPage = load(API + "search?q=mixtape", firstPage, 2, 0);
        // Page 2 with firstPage passed as current hands back that same array, grown from 2 to 4
        // items: m200 and m201 match "mixtape" and are appended. maxItems 0 put no cap on them.
        assertSame(firstPage, secondPage);
        assertEquals(Arrays.asList("t100", "t101", "m200", "m201"), ids(firstPage));
        assertEquals(4, tracks().size());

        JSONArray again = load(API + "search?q=summer", firstPage, 1, 0);
        // With page 1 the caller's array is not reused: the result holds only m200, and firstPage
        // keeps its 4 items.
        assertEquals(Arrays.asList("m200"), ids(again));
        assertEquals(4, firstPage.length());
    }

    @Test
    @Config(shadows = Strings.class)
    public void talkShowFeedKeepsAndSavesOnlyItsPlayableShows() throws Exception {
        // Gives R.string.username a value through the Strings shadow for this test.
        Strings.VALUES.put(R.string.username, "talkshowhost");
        JSONArray items = load(API + "shows.json", null, 1, 0);

        assertEquals(Arrays.asList("801"), ids(items));
        assertEquals("https://audio.eventfeed.example/songs/t100.mp3", items.getJSONObject(0).getString("streaming_url"));
        // The saved show has an empty artist and purchaseUrl, trackType 0, and a default artwork
        // URL in place of its own.
        assertEquals(Arrays.asList("801|6||Pier Talk|http://www.media-host.example/images/default-show-artwork.jpg|https://www.eventfeed.example/shows/801|0||0"),
                tracks());
    }

    @Test
    public void unreadableOrUnreachableFeedGivesNull() throws Exception {
        assertNull(load(API + "missing.json", null, 1, 0));
        // An empty URL also ends in a null hand-over rather than a thrown error.
        assertNull(load("", null, 1, 0));
        // An object without "results" (the events feed's shape)
        assertNull(load("https://www.eventfeed.example/xml/events/1001-citysounds.json", null, 1, 0));

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network makes even the catalogue, which loads in the first test,
        // give null.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertNull(load(API + "catalogue.json", null, 1, 0));
        // No Tracks table exists afterwards, so none of the failing loads wrote anything to the
        // database.
        assertEquals(Arrays.asList(), rows(activity, "SELECT name FROM sqlite_master WHERE name = 'Tracks'"));
    }
}
