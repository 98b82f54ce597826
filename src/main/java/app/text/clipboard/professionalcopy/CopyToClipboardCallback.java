/*
 * Handles the end of a copy flow. When text is non-null, it stores a history row with the current
 * date and time and puts the text on the system clipboard as plain text. After that, it logs an
 * analytics event, shows the copied toast and passes the boolean result unchanged to the wrapped
 * callback. The event and toast happen even when text is null.
 */
package app.text.clipboard.professionalcopy;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import copy.text.clipboard.database.AppDatabase;
import copy.text.clipboard.database.table.CopyTextHistoryTable;
import copy.text.clipboard.professionalcopy.CopyActivity;
import copy.text.clipboard.professionalcopy.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.text.clipboard.professionalcopy.billing.InAppPurchaseActivity;

public class CopyToClipboardCallback implements InAppPurchaseActivity.OnBooleanResult {

    public final @NonNull
          CopyActivity                activity;
    public final @Nullable
    String                      text;
    public final @Nullable
    InAppPurchaseActivity.OnBooleanResult callback;

    public CopyToClipboardCallback(
            @NonNull final CopyActivity activity,
            @Nullable final String text,
            @Nullable final InAppPurchaseActivity.OnBooleanResult callback) {
        this.activity = activity;
        this.text     = text;
        this.callback = callback;
    }

    @Override
    public void onResult(boolean result) {
        CopyActivity copyActivity = this.activity;
        /*
         * Store the text in the history and put it on the clipboard.
         */
        if (text != null) {

            // Date and time go into separate columns, formatted dd-MM-yyyy and HH:mm:ss in the
            // default locale.
            String date = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(
                    new Date());
            String time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
            Log.e("CopyTextHistoryTable_1", "++" + new StringBuilder(date).append(
                    time).toString());
            // The insert runs on a new thread, so the database write stays off the calling thread.
            // The clipboard update and toast below do not wait for it.
            new Thread(new Runnable() {
                public void run() {
                    Log.e("CopyTextHistoryTable_2", "++" + new StringBuilder(date).append(
                            time).toString());
                    AppDatabase.Companion.getDatabase(copyActivity)
                            .copyTextHistoryDao()
                            .insert(new CopyTextHistoryTable(date, time, text));
                }
            }).start();

            ClipboardManager clipboardManager = (ClipboardManager) copyActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip gets a null label, and only the text itself is set.
            final ClipData   clip             = ClipData.newPlainText(null, text);
            clipboardManager.setPrimaryClip(clip);
        }
        // The event name depends on the activity's purchaseUpdateStatus: ACTION_COPY_PLUS when
        // true, ACTION_COPY otherwise.
        Utils.logEvent(copyActivity.getApplication(), "MAIN_ACTIONS", (copyActivity).purchaseUpdateStatus ? "ACTION_COPY_PLUS" : "ACTION_COPY");
        Toast.makeText(copyActivity, R.string.text_copied_confirmation, Toast.LENGTH_SHORT).show();
        // The callback is optional. When it is present, it receives the same result this method
        // got.
        if (callback != null) callback.onResult(result);
    }

}
