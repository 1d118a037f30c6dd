/*
 * Launches MainActivity under Robolectric and checks three things: the events page fills from the
 * stubbed feed, moving to the second page retitles the bar to More and lists its rows, and the
 * search menu item starts SearchActivity.
 */
package com.lorrolor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

    @Test
    public void launchShowsTheFeedsEventsThenTheMoreRows() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ListView events = (ListView) activity.findViewById(R.id.listView);
        // The feed loads in the background, so the looper runs until all three events are in the
        // adapter.
        waitFor("the events feed", () -> events.getAdapter() != null && events.getAdapter().getCount() == 3);
        assertEquals("Events", activity.getSupportActionBar().getTitle());
        assertEquals("Harbour Jazz Night", text(events.getAdapter().getView(0, null, events), R.id.titleTextView));
        assertEquals("Spring Fest 2016", text(events.getAdapter().getView(2, null, events), R.id.titleTextView));

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        // Runs the page change on the main looper before the title is read.
        idle();
        assertEquals("More", activity.getSupportActionBar().getTitle());
        ListView more = (ListView) activity.findViewById(R.id.moreListView);
        assertEquals("About", text(more.getAdapter().getView(0, null, more), R.id.rowTextView));

        shadowOf(activity).clickMenuItem(R.id.action_search);
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
