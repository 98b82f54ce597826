/*
 * Sends a launch request either straight to the OCR screenshot screen or, as an ordered broadcast,
 * to receivers of the PROFESSIONAL_COPY_SHOW_OVERLAY action in this package. It then reads the
 * broadcast's result to decide whether the overlay started. The activity shows no layout and stays
 * open until ActivityResultReceiver, the final receiver of that broadcast, runs. That receiver
 * finishes the activity on success. When no receiver reported a result, it shows a dialog offering
 * accessibility settings or OCR mode instead. The static startOcrScreenshot is shared by the OCR
 * path in onCreate and by the dialog's OCR button.
 */
package copy.text.clipboard.professionalcopy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import copy.text.clipboard.professionalcopy.screenshot.ScreenshotActivity;

import java.lang.ref.WeakReference;

import app.text.clipboard.professionalcopy.Utils;

public class StartCopyModeActivity
        extends Activity
{
    /**
     * Default read for uc_mode_result. A value still equal to 0 after the ordered broadcast means
     * no receiver wrote one, and the receiver treats that as failure, so success must be reported
     * with a nonzero value.
     */
    public static final int NOT_SET =
            0;


    /**
     * Opens ScreenshotActivity tagged with the notification OCR trigger. NEW_TASK lets this start
     * from contexts that are not an Activity, and CLEAR_TASK, which only works together with
     * NEW_TASK, removes activities already in the target task.
     */
    public static void startOcrScreenshot(Context context) {
        final Intent ocrIntent =
                new Intent(context, ScreenshotActivity.class);
        ocrIntent.setPackage(context.getPackageName());
        ocrIntent.putExtra("TRIGGER_TYPE", "UC_NOTIFICATION_BUTTON_OCR");
        ocrIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ocrIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ocrIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ocrIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(ocrIntent);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The intent's ocr_mode extra, where present, decides over the ocr_mode_active pref. With
        // OCR mode on, the overlay broadcast is skipped entirely.
        final boolean ocrMode = getIntent().getBooleanExtra("ocr_mode",
                PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ocr_mode_active", false));
        // Finishing here is required because no ActivityResultReceiver exists on this path to
        // finish the activity later.
        if(ocrMode)
        {
            Log.e("ocr_mode_active","true");
            startOcrScreenshot(this);
            finish();
            return;
        }

        final Intent intent =
                new Intent("PROFESSIONAL_COPY_SHOW_OVERLAY");
        intent.setPackage(this.getPackageName());
        // Copied only when the caller supplied it. On this path its value is always false, because
        // true returned above.
        if (getIntent().hasExtra("ocr_mode")) {
            intent.putExtra("ocr_mode", ocrMode);
        }
        String triggerType = "";
        if (getIntent().hasExtra("TRIGGER_TYPE"))
        {
            triggerType =
                    getIntent().getStringExtra("TRIGGER_TYPE");
            intent.putExtra("TRIGGER_TYPE", triggerType);
        }

        // Track the launch together with its trigger type
        Utils.logEventWithLabel(getApplication(), "APP_DATA", "UC_ACCESSIBILITY_LAUNCH", triggerType);
        // set animation to nothing
        this.overridePendingTransition(0, 0);
        // ActivityResultReceiver is the final receiver, the initial code is 0 and the result
        // extras start as an empty Bundle. Earlier receivers in the chain can write uc_mode_result
        // into that Bundle. Sending through the application context keeps the send itself
        // independent of this activity.
        this.getApplicationContext().sendOrderedBroadcast(
                intent,null, new ActivityResultReceiver(this), null, 0, null, new Bundle());

    }

    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
    }

    /**
     * Holds the activity weakly so a pending broadcast does not keep a finished activity alive.
     * All work is skipped if the activity is already gone or destroyed.
     */
    public static class ActivityResultReceiver
            extends BroadcastReceiver
    {
        public final WeakReference<StartCopyModeActivity>
                activityRef;


        public ActivityResultReceiver(StartCopyModeActivity activity)
        {
            this.activityRef =
                    new WeakReference<>(activity);
        }


        @Override
        public void onReceive(Context context, Intent intent) {
            StartCopyModeActivity activity = activityRef.get();

            if (activity == null || activity.isDestroyed()) {
                activityRef.clear();
                return;
            }

            // enable use of extra bundle parameter to get result
            Bundle extras = this.getResultExtras(true);
            // Example: if no receiver wrote the key, the empty Bundle yields 0 (NOT_SET) and the
            // error dialog is built. If a receiver stored 1, the success branch finishes the
            // activity.
            int result = extras.getInt("uc_mode_result", StartCopyModeActivity.NOT_SET);


            if (result == StartCopyModeActivity.NOT_SET) {
                Utils.logEvent(activity.getApplication(),
                        "APP_DATA",
                        "UC_ACCESSIBILITY_ERROR");

                // Both buttons work through the dialog's own context and end by dismissing the
                // dialog. Dismissing fires the dismiss listener below, which finishes the
                // activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
                builder.setTitle(R.string.accessibility_disabled_popup_title);
                builder.setMessage(R.string.accessibility_disabled_popup_text);
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.settings_popup_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Context context = ((Dialog) dialog).getContext();
                        try {
                            context.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                        } catch (final ActivityNotFoundException e) {
                            Toast.makeText(context, context.getResources().getString(R.string.error_no_package_found), Toast.LENGTH_SHORT).show();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.menu_ocr_mode, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Context context = ((Dialog) dialog).getContext();
                        startOcrScreenshot(context);
                        dialog.dismiss();
                    }
                });
                // A cancel by back press or outside touch still leads to the dismiss listener, so
                // cancelling also ends in finish().
                builder.setOnCancelListener(null);

                // if dialog is dismissed, finish activity
                builder.setOnDismissListener(new AlertDialog.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        activity.finish();
                    }
                });

                // Skipped when the activity is finishing or destroyed, since its window can no
                // longer host a dialog.
                if(!activity.isFinishing() && !activity.isDestroyed())
                {
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
            else {
                Utils.logEvent(activity.getApplication(),
                        "APP_DATA",
                        "UC_ACCESSIBILITY_SUCCESS");
                activity.finish();
                //set animation to nothing
                activity.overridePendingTransition(0, 0);
            }

            // The final receiver of an ordered broadcast is called once, so the reference is
            // dropped after use.
            activityRef.clear();

            Log.d("PROFESSIONAL_copy", "UC Accessibility mode result = " + result);
        }
    }
}
