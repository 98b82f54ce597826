/*
 * Stand-in for the Vungle (Liftoff Monetize) ads SDK: the ad servers cannot be reached here, so
 * no ad ever fills. load() always fails with VungleError.NO_SERVE, reported asynchronously on the
 * main Looper, and canPlayAd() is always false.
 */
package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class BaseAd {

    private final String placementId;

    /** Nothing is fetched, so the context and the config are not kept. */
    protected BaseAd(Context context, String placementId, AdConfig adConfig) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    /** Never true: nothing is ever loaded. */
    public Boolean canPlayAd() {
        return Boolean.FALSE;
    }

    /** Asks for an ad (adMarkup is for bidding and may be null); the answer is always no fill. */
    public void load(String adMarkup) {
        final VungleError error = new VungleError(VungleError.NO_SERVE,
                "No advertisement for placement " + placementId + ".");
        post(new Runnable() {
            @Override
            public void run() {
                onLoadFailed(error);
            }
        });
    }

    /** Tells the subclass's listener, if any, that the load failed. */
    abstract void onLoadFailed(VungleError error);

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
