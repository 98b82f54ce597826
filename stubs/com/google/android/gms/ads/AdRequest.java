/*
 * Stand-in for Google AdMob (play-services-ads): the ad servers cannot be reached here, so no ad
 * ever fills. This is the (empty) request the app builds before asking for an ad, plus the error
 * codes a failed load reports.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    /** The ad unit id was empty. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    /** The request was fine but there was no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
