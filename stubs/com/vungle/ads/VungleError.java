/*
 * Stand-in for the Vungle (Liftoff Monetize) ads SDK: the ad servers cannot be reached here, so
 * every load fails. This is the error a failed load or play reports. The code values are this
 * stand-in's own.
 */
package com.vungle.ads;

public class VungleError extends Exception {

    private static final long serialVersionUID = 1L;

    /** The server had no ad for the placement. */
    public static final int NO_SERVE = 10001;
    /** play() was called with no ad loaded. */
    public static final int AD_NOT_LOADED = 210;

    private final int code;
    private final String errorMessage;

    VungleError(int code, String errorMessage) {
        super(errorMessage);
        this.code = code;
        this.errorMessage = errorMessage;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "VungleError{code=" + code + ", message=" + errorMessage + "}";
    }
}
