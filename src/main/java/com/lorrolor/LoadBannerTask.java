/*
 * Runs as an AsyncTask only to post showBanner back to the main thread. There showBanner reads the
 * zone from the default shared preferences and clears the admob layout. It then adds either a
 * Millennial Media view, with an AdListener that resizes the layout once the request ends, or an
 * AdMob smart banner. Only the AdMob view is kept in a field, so onPause, onResume and onDestroy
 * act on that view alone and never reach a Millennial banner.
 */
package com.lorrolor;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;

/**
 * Puts the banner for the AdPublisherID preference (default the resource) into the activity's
 * admob layout, by the rules of MoreFragment's banner: none for "0" or "" or when bOverrideAd is
 * "Y"; an "mm" zone loads Millennial Media, any other AdMob.
 */
public class LoadBannerTask extends AsyncTask<String, Void, String> {
    /**
     * Banner size in dp. The height is turned into pixels for the Millennial layout: 50 dp at a
     * density of 2.0 gives 100 px.
     */
    private static final int BANNER_AD_WIDTH = 320;
    private static final int BANNER_AD_HEIGHT = 50;

    private Activity activity;
    private AdView adView;

    public LoadBannerTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Views are made and attached on the main thread only, so the work is posted there.
     */
    @Override
    protected String doInBackground(String... params) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showBanner();
            }
        });
        return null;
    }

    private void showBanner() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String sZoneID = preferences.getString("AdPublisherID", activity.getResources().getString(R.string.AdPublisherID));

        try {
            // If the activity has no admob layout, removeAllViews throws a NullPointerException,
            // the catch below logs it, and no banner is shown.
            RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.admob);
            // The layout is cleared before the checks, so a banner from an earlier run is removed
            // even when the settings now ask for none.
            layout.removeAllViews();

            if (activity.getResources().getString(R.string.bOverrideAd).equals("Y") || sZoneID.equals("0") || sZoneID.equals("")) {
                Log.i(getClass().getSimpleName(), "No Banner");
                return;
            }

            if (sZoneID.startsWith("mm")) {
                Log.i(getClass().getSimpleName(), "Load Millennial Media: " + sZoneID);
                MMAdView adViewMM = new MMAdView(activity);
                // The "mm" prefix marks a Millennial zone, and removing it leaves the placement
                // id: "mm12345" becomes "12345".
                adViewMM.setApid(sZoneID.replace("mm", ""));
                adViewMM.setId(MMSDK.getDefaultAdId());
                adViewMM.setWidth(BANNER_AD_WIDTH);
                adViewMM.setHeight(BANNER_AD_HEIGHT);
                int iHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BANNER_AD_HEIGHT, activity.getResources().getDisplayMetrics());
                // The layout first gets the full pixel height. AdListener then either reapplies
                // iHeight and shows the layout when an ad arrives, or hides the layout when none
                // does.
                layout.addView(adViewMM, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, iHeight));
                adViewMM.setMMRequest(new MMRequest());
                adViewMM.setListener(new AdListener(layout, iHeight));
                adViewMM.getAd();
            } else {
                Log.i(getClass().getSimpleName(), "Load AdMob: " + sZoneID);
                adView = new AdView(activity);
                adView.setAdUnitId(sZoneID);
                // SMART_BANNER takes its height from the screen, so this view wraps its content
                // rather than taking a fixed pixel height.
                adView.setAdSize(AdSize.SMART_BANNER);
                layout.addView(adView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                adView.loadAd(new AdRequest.Builder().build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * adView stays null for a Millennial zone, when no banner is wanted, or before showBanner has
     * run; in those cases all three lifecycle calls do nothing.
     */
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
    }

    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
    }

    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
    }
}
