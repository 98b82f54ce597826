/*
 * Stand-in for Firebase Crashlytics: there is no crash-report server here, so reports go to the
 * Android log (android.util.Log, tag "FirebaseCrashlytics") instead of being uploaded.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /** Logs a caught exception with its stack trace; null is ignored with a warning. */
    public void recordException(Throwable throwable) {
        if (throwable == null) {
            Log.w(TAG, "A null value was passed to recordException. Ignoring.");
            return;
        }
        Log.e(TAG, "Non-fatal exception recorded", throwable);
    }

    /** Logs a message that a report would have carried as breadcrumb. */
    public void log(String message) {
        Log.i(TAG, message);
    }
}
