/*
 * Stand-in for Google AdMob (play-services-ads): the ad servers cannot be reached here, so every
 * load fails. This is the error a failed load reports.
 */
package com.google.android.gms.ads;

public final class LoadAdError {

    /** Domain of the errors this stand-in reports. */
    public static final String DOMAIN = "com.google.android.gms.ads";

    private final int code;
    private final String message;
    private final String domain;

    public LoadAdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    /** One of the AdRequest.ERROR_CODE_ values. */
    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDomain() {
        return domain;
    }

    @Override
    public String toString() {
        return "LoadAdError{code=" + code + ", message=" + message + ", domain=" + domain + "}";
    }
}
