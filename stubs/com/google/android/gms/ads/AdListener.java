/*
 * Stand-in for Google AdMob (play-services-ads): the ad servers cannot be reached here, so no ad
 * ever fills. Listener for banner-style ad events; every method does nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
