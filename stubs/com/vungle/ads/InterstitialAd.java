/*
 * Stand-in for the Vungle (Liftoff Monetize) ads SDK: the ad servers cannot be reached here, so
 * no interstitial ever fills. load() reports onAdFailedToLoad and play() reports onAdFailedToPlay,
 * both asynchronously on the main Looper.
 */
package com.vungle.ads;

import android.content.Context;

public class InterstitialAd extends BaseAd {

    private InterstitialAdListener adListener;

    public InterstitialAd(Context context, String placementId, AdConfig adConfig) {
        super(context, placementId, adConfig);
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    /** Nothing is ever loaded, so playing always fails with VungleError.AD_NOT_LOADED. */
    public void play(Context context) {
        final VungleError error = new VungleError(VungleError.AD_NOT_LOADED,
                "No ad loaded for placement " + getPlacementId() + ".");
        post(new Runnable() {
            @Override
            public void run() {
                InterstitialAdListener listener = adListener;
                if (listener != null) {
                    listener.onAdFailedToPlay(InterstitialAd.this, error);
                }
            }
        });
    }

    @Override
    void onLoadFailed(VungleError error) {
        InterstitialAdListener listener = adListener;
        if (listener != null) {
            listener.onAdFailedToLoad(this, error);
        }
    }
}
