package com.lorrolor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.millennialmedia.android.MMAdView;

/**
 * Asks the Millennial ad view for a new ad whenever it gets a message.
 */
public class RefreshHandler extends Handler {
    private MMAdView adView;

    public RefreshHandler(MMAdView adView) {
        super(Looper.getMainLooper());
        this.adView = adView;
    }

    @Override
    public void handleMessage(Message msg) {
        adView.getAd();
    }
}
