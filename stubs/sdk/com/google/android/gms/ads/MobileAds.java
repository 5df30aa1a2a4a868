// Stand-in for the Google Mobile Ads SDK, which can't be had here: no ad is ever served.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static String appId;

    private MobileAds() {
    }

    /** Only records the app id; there is no ad service to reach. */
    public static void initialize(Context context, String applicationCode) {
        appId = applicationCode;
    }
}
