/*
 * Builds the main screen: a toolbar, a two-page ViewPager and a search menu item that starts
 * SearchActivity. The pager's adapter makes an EventListFragment at position 0 and a MoreFragment
 * at any other position. The page fields are filled in onAttachFragment rather than from the
 * adapter, so they are set whether the pager created the fragments or the fragment manager
 * restored them. Each time a page is chosen, and once after the first layout pass, selectPage
 * calls that fragment's onPageSelected.
 */
package com.lorrolor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.lorrolor.events.EventListFragment;

/**
 * The launcher: the Events and More pages in a ViewPager, and a menu item that opens search.
 */
public class MainActivity extends BVActivity {
    private ViewPager mViewPager;
    private EventListFragment eventsPage;
    private MoreFragment morePage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbarCommon));

        // FragmentPagerAdapter calls getItem only when the fragment manager has no fragment for
        // that position yet. Restored pages skip getItem, which is why the references are taken in
        // onAttachFragment.
        FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return (position == 0) ? new EventListFragment() : new MoreFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }
        };

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectPage(position);
            }
        });

        // The first page shows at start, once the pager has made its pages
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                selectPage(mViewPager.getCurrentItem());
            }
        });
    }

    // The pages as the pager made them, or as they were restored
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof EventListFragment) {
            eventsPage = (EventListFragment) fragment;
        } else if (fragment instanceof MoreFragment) {
            morePage = (MoreFragment) fragment;
        }
    }

    /**
     * Position 0 is the events page and any other position is the More page. The matching field
     * must already have been set by onAttachFragment, which is why the first call is posted to run
     * after layout.
     */
    private void selectPage(int position) {
        if (position == 0) {
            eventsPage.onPageSelected();
        } else {
            morePage.onPageSelected();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            startActivity(new Intent(this, SearchActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
