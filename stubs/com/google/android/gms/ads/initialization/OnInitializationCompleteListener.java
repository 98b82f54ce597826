/*
 * Stand-in for Google AdMob (play-services-ads): the ad servers cannot be reached here. This
 * listener hears that MobileAds.initialize has finished.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus initializationStatus);
}
