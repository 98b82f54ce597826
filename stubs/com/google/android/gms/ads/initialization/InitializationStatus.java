/*
 * Stand-in for Google AdMob (play-services-ads): the ad servers cannot be reached here. This is
 * the status MobileAds.initialize hands to its listener; the app reads nothing from it.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
