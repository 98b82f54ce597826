/*
 * Stand-in for the "rate us" dialog library (com.rateus), which is not served by the package
 * registry used for this build. Written from the app's own call; not the library's code.
 */
package com.rateus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * A plain dialog asking the user to rate the app, with Rate and Later buttons. Rate opens the
 * app's store page in the market app, or in a browser when no market app is installed.
 */
public final class RateUsDialog {

    private RateUsDialog() {
    }

    /**
     * Shows the dialog over the activity, dark when nightMode is true. Returns the dialog, or null
     * when the activity is finishing and nothing was shown.
     */
    public static AlertDialog showRateDialog(Activity activity, boolean nightMode) {
        if (activity.isFinishing()) {
            return null;
        }
        int theme = nightMode ? android.R.style.Theme_DeviceDefault_Dialog_Alert
                : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;
        CharSequence appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
        AlertDialog dialog = new AlertDialog.Builder(activity, theme)
                .setTitle("Rate " + appName)
                .setMessage("If you enjoy using " + appName + ", please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate", (d, which) -> openStorePage(activity))
                .setNegativeButton("Later", (d, which) -> d.dismiss())
                .create();
        dialog.show();
        return dialog;
    }

    private static void openStorePage(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException noMarketApp) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (ActivityNotFoundException noBrowser) {
                // Nothing on the device can open the store page.
            }
        }
    }
}
