package app.text.clipboard.professionalcopy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.Toast;

import copy.text.clipboard.professionalcopy.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers shared by the screens and the service. No analytics service is used: events go to the
 * log under the tag "EVENTS".
 */
public final class Utils {

    private static final String EVENT_TAG = "EVENTS";

    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static int getScreenHeight(WindowManager windowManager) {
        final DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    /** The system's status bar height in pixels, 0 where the system names none. */
    public static int getStatusBarHeight(Context context) {
        final Resources resources = context.getResources();
        final int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /** The first match of the pattern in the text, or null. */
    public static String extractMatch(String text, Pattern pattern) {
        final Matcher matcher = pattern.matcher(text);
        return matcher.find() ? matcher.group() : null;
    }

    /** The items' texts one per line, in list order. */
    public static String joinItems(ArrayList<ParcelablePair> items) {
        return joinPairs(items);
    }

    /** The pairs' texts one per line, in list order, with no trailing newline. */
    public static String joinPairs(ArrayList<ParcelablePair> pairs) {
        final StringBuilder builder = new StringBuilder();
        for (ParcelablePair pair : pairs) {
            if (builder.length() > 0) {
                builder.append('\n');
            }
            builder.append(pair.first);
        }
        return builder.toString();
    }

    /** Opens the system share sheet with the text. */
    public static void share(Application application, Activity activity, String text) {
        final Intent sendIntent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text);
        try {
            activity.startActivity(Intent.createChooser(sendIntent, null));
            logEvent(application, "MAIN_ACTIONS", "ACTION_SHARE");
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.error_no_package_found, Toast.LENGTH_SHORT).show();
        }
    }

    /** The extra's value, or null when there are no extras. */
    public static Object getExtraValue(Bundle extras, String key) {
        return extras == null ? null : extras.get(key);
    }

    /** Lifetime products are one-time ("inapp"), the others subscriptions ("subs"). */
    public static String getProductType(String productId) {
        return productId != null && productId.startsWith("lifetime") ? "inapp" : "subs";
    }

    /**
     * A string resource of another package (SystemUI names its navigation buttons' accessibility
     * labels this way), or the default when the package or the name is missing.
     */
    public static String getSystemSetting(Context context, String name, String packageName, String defaultValue) {
        try {
            final Resources resources = context.getPackageManager().getResourcesForApplication(packageName);
            final int id = resources.getIdentifier(name, "string", packageName);
            return id != 0 ? resources.getString(id) : defaultValue;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /** Throws ActivityNotFoundException where the system has no accessibility settings screen. */
    public static void openAccessibilitySettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Tells the user the accessibility service is off and offers its settings. */
    public static void showAccessibilityDialog(final Context context) {
        new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setTitle(R.string.accessibility_disabled_popup_title)
                .setMessage(R.string.accessibility_disabled_popup_text)
                .setPositiveButton(R.string.settings_popup_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            openAccessibilitySettings(context);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(context, R.string.error_no_package_found, Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static void logEvent(Application application, String category, String action) {
        Log.i(EVENT_TAG, category + " " + action);
    }

    public static void logEvent(Application application, String category, String action, String label) {
        Log.i(EVENT_TAG, category + " " + action + " " + label);
    }

    public static void logEventWithLabel(Application application, String category, String action, String label) {
        logEvent(application, category, action, label);
    }

    public static void sendEvent(Application application, String category, String action) {
        logEvent(application, category, action);
    }

    public static void sendEventWithLabel(Application application, String category, String action, String label) {
        logEvent(application, category, action, label);
    }

    public static void logAdsEvent(Application application, String category, String action, long millis) {
        logEvent(application, category, action, millis + " ms");
    }

    public static void logScreen(Activity activity, String screenName) {
        Log.i(EVENT_TAG, "SCREEN " + screenName);
    }

    /** Keeps the last value of an event in the default preferences, under "category_action". */
    public static void savePreference(Application application, String category, String action, String value) {
        PreferenceManager.getDefaultSharedPreferences(application).edit()
                .putString(category + "_" + action, value).apply();
    }
}
