package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's listener (not served here).
 */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
