package com.lorrolor.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrolor.AppTest;
import com.lorrolor.MainActivity;
import com.lorrolor.R;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

@Config(shadows = EventsTest.GeocoderFindsNothing.class)
public class EventsTest extends AppTest {
    /**
     * Robolectric's Geocoder waits 15 s on the blocking lookup that the map row makes; this one finds nothing at once,
     * and fails a lookup made on the UI thread.
     */
    @Implements(Geocoder.class)
    public static class GeocoderFindsNothing {
        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new AssertionError("the map row looks up " + locationName + " on the UI thread");
            }
            return new ArrayList<>();
        }
    }

    private static final String FEED = "stubs/web/www.eventfeed.example/xml/events/1001-citysounds.json";
    private static final String IMAGE = "https://img.eventfeed.example/events/e1.png";
    private static final String MAPS = "https://www.google.com/maps/search/?api=1&query=100%20Pier%20Road%2C%20Portland%2C%20ME";

    private MainActivity main;
    private ListView list;

    private void launch() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (ListView) main.findViewById(R.id.listView);
    }

    private void waitForFeed() throws InterruptedException {
        waitFor("the events feed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
    }

    private EventListFragment eventsPage() {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EventListFragment) {
                return (EventListFragment) fragment;
            }
        }
        throw new AssertionError("no events page");
    }

    private static View row(ListView listView, int position) {
        return listView.getAdapter().getView(position, null, listView);
    }

    private static void tap(ListView listView, int position) {
        listView.performItemClick(row(listView, position), position, position);
    }

    /** Taps the event on the Events page and opens the screen that the tap starts. */
    private ListView openEvent(int position) throws InterruptedException {
        if (main == null) {
            launch();
            waitForFeed();
        }
        tap(list, position);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), intent.getComponent().getClassName());
        return (ListView) Robolectric.buildActivity(EventDetailsActivity.class, intent).setup().get().findViewById(R.id.listView);
    }

    /** The intent that the screen holding the list started last. */
    private static Intent started(ListView rows) {
        return shadowOf((Activity) rows.getContext()).getNextStartedActivity();
    }

    private static String feed() throws Exception {
        return new String(Files.readAllBytes(Paths.get(FEED)), StandardCharsets.UTF_8);
    }

    private static void assertView(String url, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    private static void assertField(ListView rows, int position, String label, String value) {
        View row = row(rows, position);
        assertEquals(label, text(row, R.id.labelTextView));
        assertEquals(value, text(row, R.id.valueTextView));
    }

    private static Intent addToCalendar(ListView rows) {
        View row = row(rows, 10);
        row.findViewById(R.id.btnAddToCalendar).performClick();
        Intent intent = started(rows);
        assertEquals(Intent.ACTION_INSERT, intent.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, intent.getData());
        assertFalse(intent.getBooleanExtra(CalendarContract.Events.ALL_DAY, true));
        return intent;
    }

    private static long millis(String instant) {
        return Instant.parse(instant).toEpochMilli();
    }

    @Test
    public void theFeedIsCachedAndListedAndATapOpensThatEvent() throws Exception {
        launch();
        waitForFeed();

        assertEquals(feed().replace("\n", ""), new String(Files.readAllBytes(main.getFileStreamPath("events.xml").toPath()), StandardCharsets.UTF_8));
        String[][] expected = {{"Mar", "2", "Harbour Jazz Night", "100 Pier Road, Portland, ME"},
                {"Mar", "9", "Open Mic", "555-0120"}, {"Mar", "5", "Spring Fest 2016", "City Park Bandstand"}};
        for (int i = 0; i < expected.length; i++) {
            View row = row(list, i);
            assertEquals(expected[i][0], text(row, R.id.monthTextView));
            assertEquals(expected[i][1], text(row, R.id.dayTextView));
            assertEquals(expected[i][2], text(row, R.id.titleTextView));
            assertEquals(expected[i][3], text(row, R.id.locationTextView));
        }
        ImageView thumb = (ImageView) row(list, 1).findViewById(R.id.thumbImageView);
        waitFor("the row's image", () -> thumb.getDrawable() != null);

        ListView details = openEvent(1);
        assertEquals("Bring your songs.", text(row(details, 1), R.id.descriptionTextView));
        assertEquals("9", text(row(details, 1), R.id.dayTextView));
    }

    @Test
    public void theNextStartShowsTheCachedListAndRefreshDownloadsAgain() throws Exception {
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("events.xml", 0)) {
            out.write("{\"response\":{\"events\":[{\"event_title\":\"Cached Show\",\"event_location\":\"Old Hall\"}]}}\n".getBytes(StandardCharsets.UTF_8));
        }
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        launch();
        waitFor("the cached list", () -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Cached Show", text(row(list, 0), R.id.titleTextView));
        assertEquals("Old Hall", text(row(list, 0), R.id.locationTextView));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        eventsPage().refresh();
        waitForFeed();
        assertEquals("Harbour Jazz Night", text(row(list, 0), R.id.titleTextView));
    }

    @Test
    public void aFeedThatFailsOrCannotBeParsedShowsNoEvents() throws Exception {
        launch();
        waitForFeed();

        // The feed that was shown is gone (404): its "No Events" row opens nothing
        Path gone = Paths.get(FEED + ".gone");
        Files.move(Paths.get(FEED), gone);
        AlertDialog notFound;
        try {
            eventsPage().onRefresh();
            waitFor("the no-events row", () -> list.getAdapter().getCount() == 1);
            notFound = assertNoEvents();
            tap(list, 0);
            assertNull(shadowOf(main).getNextStartedActivity());
        } finally {
            Files.move(gone, Paths.get(FEED));
        }
        eventsPage().onRefresh();
        waitForFeed();

        // An empty feed shows the "No Events" row with no dialog; the row opens nothing
        FeedAccount.getInstance().setUsername("empty");
        eventsPage().onRefresh();
        waitFor("the no-events row", () -> list.getAdapter().getCount() == 1);
        assertEquals("No Events", ((TextView) row(list, 0)).getText().toString());
        assertSame(notFound, ShadowAlertDialog.getLatestAlertDialog());
        tap(list, 0);
        assertNull(shadowOf(main).getNextStartedActivity());

        ListAdapter emptyList = list.getAdapter();
        FeedAccount.getInstance().setUsername("broken");
        eventsPage().refresh();
        waitFor("the no-events row", () -> list.getAdapter() != emptyList);
        AlertDialog broken = assertNoEvents();
        assertNotSame(notFound, broken);

        // A failure that comes after the page's view is gone still tells so
        EventListFragment page = eventsPage();
        main.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        page.setArrayItems(null);
        assertNotSame(broken, ShadowAlertDialog.getLatestAlertDialog());
    }

    private AlertDialog assertNoEvents() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Events", shadowOf(dialog).getTitle().toString());
        assertEquals("There are no events available at this time.", shadowOf(dialog).getMessage().toString());
        assertEquals("No Events", ((TextView) row(list, 0)).getText().toString());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.listProgressBar).getVisibility());
        assertTrue(list.isEnabled());
        return dialog;
    }

    @Test
    public void detailsShowTheEventAndEachTapOpensWhatItNames() throws Exception {
        ListView rows = openEvent(0);
        assertEquals(11, rows.getAdapter().getCount());

        View desc = row(rows, 1);
        assertEquals("Mar", text(desc, R.id.monthTextView));
        assertEquals("2", text(desc, R.id.dayTextView));
        assertEquals(new JSONObject(feed()).getJSONObject("response").getJSONArray("events").getJSONObject(0).getString("event_desc"),
                text(desc, R.id.descriptionTextView));
        assertField(rows, 4, "Address:", "100 Pier Road, Portland, ME");
        assertField(rows, 5, "Start:", "Mar 2 - 7:30 PM EST");
        assertField(rows, 6, "End:", "Mar 2 - 11:00 PM EST");
        assertField(rows, 7, "Price:", "$20");
        assertField(rows, 8, "Phone:", "555-0110");
        assertField(rows, 9, "Website:", "https://www.harbourjazz.example/");

        tap(rows, 4);
        assertView(MAPS, started(rows));
        row(rows, 3).findViewById(R.id.mapImageView).performClick();
        assertView(MAPS, started(rows));
        tap(rows, 9);
        assertView("https://www.harbourjazz.example/", started(rows));
        tap(rows, 8);
        assertView("tel://555-0110", started(rows));
        row(rows, 0).findViewById(R.id.logoImageView).performClick();
        assertView(IMAGE, started(rows));
        Button action = (Button) row(rows, 2).findViewById(R.id.btnAction);
        assertEquals("Buy Tickets", action.getText().toString());
        action.performClick();
        assertView("https://tickets.harbourjazz.example/e1", started(rows));

        Intent calendar = addToCalendar(rows);
        assertEquals("Harbour Jazz Night", calendar.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(text(desc, R.id.descriptionTextView), calendar.getStringExtra(CalendarContract.Events.DESCRIPTION));
        assertEquals("100 Pier Road, Portland, ME", calendar.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        assertEquals(millis("2030-03-03T00:30:00Z"), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(millis("2030-03-03T04:00:00Z"), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));

        waitFor("the event's image", () -> FeedAccount.getInstance().getImage(IMAGE) != null);
        shadowOf((Activity) rows.getContext()).clickMenuItem(R.id.shareButtonMenu);
        Intent chooser = started(rows);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Harbour Jazz Night", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Shared from Lorrolor\nHarbour Jazz Night\nhttps://www.harbourjazz.example/", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/png", share.getType());
        assertEquals("com.lorrolor.fileprovider", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }

    @Test
    public void whatAnEventLacksIsBlankAndAPastEventCannotBeAdded() throws Exception {
        ListView rows = openEvent(1);
        for (int blank : new int[]{2, 3, 4, 6, 7, 9}) {
            assertFalse("row " + blank + " is blank", row(rows, blank) instanceof ViewGroup);
        }
        assertField(rows, 8, "Phone:", "555-0120");
        tap(rows, 9);
        assertNull(started(rows));
        Intent calendar = addToCalendar(rows);
        assertEquals("555-0120", calendar.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        assertEquals(millis("2030-03-10T01:00:00Z"), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(millis("2030-03-10T02:00:00Z"), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));

        ListView past = openEvent(2);
        tap(past, 8);
        assertNull(started(past));
        Button passed = (Button) row(past, 10).findViewById(R.id.btnAddToCalendar);
        assertEquals("Event Has Passed", passed.getText().toString());
        assertFalse(passed.isEnabled());
    }

    @Test
    public void aDescriptionOfMoreThanFiveLinesOffersMore() throws Exception {
        ListView rows = openEvent(0);
        idle();
        View desc = rows.getChildAt(1);
        assertEquals(7, ((TextView) desc.findViewById(R.id.descriptionTextView)).getText().toString().split("\n").length);
        assertEquals(View.VISIBLE, desc.findViewById(R.id.moreTextView).getVisibility());
        desc.findViewById(R.id.moreTextView).performClick();
        assertEquals(View.GONE, desc.findViewById(R.id.moreTextView).getVisibility());
        assertEquals(200, ((TextView) desc.findViewById(R.id.descriptionTextView)).getMaxLines());
    }
}
