/*
 * Stand-in for Google AdMob (play-services-ads): the ad servers cannot be reached here, so only
 * onAdFailedToLoad is ever called. Every method does nothing unless overridden.
 */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
