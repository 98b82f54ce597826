/*
 * Stand-in for Google AdMob (play-services-ads): the ad servers cannot be reached here, so no
 * interstitial ever fills and no InterstitialAd object is ever made. load() always reports
 * onAdFailedToLoad, asynchronously on the main Looper: ERROR_CODE_INVALID_REQUEST for an empty
 * ad unit id, ERROR_CODE_NO_FILL otherwise.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {

    public static void load(Context context, String adUnitId, AdRequest adRequest,
            final InterstitialAdLoadCallback loadCallback) {
        final LoadAdError error;
        if (adUnitId == null || adUnitId.isEmpty()) {
            error = new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST,
                    "Invalid request: missing ad unit id.", LoadAdError.DOMAIN);
        } else {
            error = new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", LoadAdError.DOMAIN);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadCallback.onAdFailedToLoad(error);
            }
        });
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);
}
