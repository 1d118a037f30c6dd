/*
 * Stand-in for the Millennial Media ad callbacks, an ad service that is not rebuilt here.
 */
package com.millennialmedia.android;

public interface RequestListener {
    void requestCompleted(MMAdView ad);

    void requestFailed(MMAdView ad);
}
