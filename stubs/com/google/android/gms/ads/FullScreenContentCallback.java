/*
 * Stand-in for Google AdMob (play-services-ads): the ad servers cannot be reached here, so no
 * full-screen ad is ever shown and these callbacks are never called. Every method does nothing
 * unless overridden.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
