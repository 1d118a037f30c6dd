/*
 * Stand-in for the Millennial Media SDK, an ad service that is not rebuilt here.
 */
package com.millennialmedia.android;

public class MMSDK {
    // The view id that a banner takes
    public static int getDefaultAdId() {
        return 0x1F0A0001;
    }
}
