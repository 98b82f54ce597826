/*
 * Opens the app's own store page when a dialog button is pressed, using the given activity both
 * for the package name and to start the view intent.
 */
package app.text.clipboard.professionalcopy;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import copy.text.clipboard.professionalcopy.CopyActivity;
import copy.text.clipboard.professionalcopy.R;

/** The changelog dialog's rate button: opens the app's store page. */
public class RateAppClickListener implements DialogInterface.OnClickListener {

    public final CopyActivity activity;

    public RateAppClickListener(CopyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The market: scheme needs a store app to handle it; where none is installed,
        // startActivity throws and the toast below is shown instead.
        final Intent intent = new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("market://details?id=" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.error_no_package_found, Toast.LENGTH_SHORT).show();
        }
        // Dismisses the dialog whether or not the page opened.
        dialog.dismiss();
    }
}
