/*
 * Stand-in for Firebase core (firebase-common): there is no Firebase project or server here.
 * initializeApp only records the application context, which the other Firebase stand-ins
 * (FirebaseRemoteConfig) use to read the app's resources.
 */
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {

    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Sets up the default app for this context's application and returns it. Calling it again
     * with the same application returns the same app; a different application (as with a fresh
     * Robolectric test application) replaces it.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        Context applicationContext = context.getApplicationContext() == null
                ? context : context.getApplicationContext();
        if (defaultApp == null || defaultApp.applicationContext != applicationContext) {
            defaultApp = new FirebaseApp(applicationContext);
        }
        return defaultApp;
    }

    /** Throws IllegalStateException when initializeApp has not been called yet. */
    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process."
                    + " Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
