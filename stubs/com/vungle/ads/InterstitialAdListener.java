/*
 * Stand-in for the Vungle (Liftoff Monetize) ads SDK: the ad servers cannot be reached here, so
 * only onAdFailedToLoad and onAdFailedToPlay are ever called. These are the events of an
 * interstitial ad's life.
 */
package com.vungle.ads;

public interface InterstitialAdListener {

    void onAdLoaded(BaseAd baseAd);

    void onAdStart(BaseAd baseAd);

    void onAdImpression(BaseAd baseAd);

    void onAdEnd(BaseAd baseAd);

    void onAdClicked(BaseAd baseAd);

    void onAdLeftApplication(BaseAd baseAd);

    void onAdFailedToLoad(BaseAd baseAd, VungleError vungleError);

    void onAdFailedToPlay(BaseAd baseAd, VungleError vungleError);
}
