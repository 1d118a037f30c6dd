/*
 * Stand-in for the Millennial Media banner view, an ad service that is not rebuilt here: getAd()
 * answers its listener that there is no ad to show.
 */
package com.millennialmedia.android;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class MMAdView extends View {
    private String apid;
    private int width;
    private int height;
    private MMRequest request;
    private RequestListener listener;

    public MMAdView(Context context) {
        super(context);
    }

    public void setApid(String apid) {
        this.apid = apid;
    }

    public String getApid() {
        return apid;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMMRequest(MMRequest request) {
        this.request = request;
    }

    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    public void getAd() {
        Log.i("MMAdView", "getAd " + apid + " " + width + "x" + height + ": no ad");
        if (listener != null) {
            listener.requestFailed(this);
        }
    }
}
