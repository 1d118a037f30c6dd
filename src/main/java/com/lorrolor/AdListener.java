package com.lorrolor;

import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.RequestListener;

/**
 * Millennial Media callbacks: shows the banner layout at the given height when an ad comes and
 * hides it when none does.
 */
public class AdListener implements RequestListener {
    private RelativeLayout layout;
    private int height;

    public AdListener(RelativeLayout layout, int height) {
        this.layout = layout;
        this.height = height;
    }

    @Override
    public void requestCompleted(MMAdView ad) {
        Log.i(getClass().getSimpleName(), "Millennial Ad Loaded");
        layout.getLayoutParams().height = height;
        layout.setVisibility(View.VISIBLE);
        layout.requestLayout();
    }

    @Override
    public void requestFailed(MMAdView ad) {
        Log.i(getClass().getSimpleName(), "No Millennial Ad");
        layout.setVisibility(View.GONE);
    }
}
