/*
 * Stand-in for AdMob's banner sizes, an ad service that is not rebuilt here.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    // Full width, 50dp high
    public static final AdSize SMART_BANNER = new AdSize(50);

    private final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }

    public int getHeightInPixels(Context context) {
        return (int) (heightDp * context.getResources().getDisplayMetrics().density);
    }
}
