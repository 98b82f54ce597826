package copy.text.clipboard.staticads.general;

import android.content.Context;
import android.preference.PreferenceManager;

import copy.text.clipboard.professionalcopy.MainApplication;

/** The purchase flag stored on the device. */
public class AdConfig2 {

    /** The stored flag under key, or defaultValue when none is stored. */
    public static boolean adRemoved(String key, boolean defaultValue) {
        final Context context = MainApplication.getApplicationContext_();
        if (context == null) {
            return defaultValue;
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }
}
