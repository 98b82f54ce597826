/*
 * Stand-in for the Vungle (Liftoff Monetize) ads SDK: the ad servers cannot be reached here, so
 * no ad ever fills. This is the per-ad configuration the app passes when it makes an ad; the app
 * sets nothing on it.
 */
package com.vungle.ads;

public class AdConfig {

    public AdConfig() {
    }
}
