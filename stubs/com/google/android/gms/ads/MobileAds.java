package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad service's entry point (not served here): there is no ad server to set up.
 */
public class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}
