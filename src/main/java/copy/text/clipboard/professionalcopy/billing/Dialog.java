/*
 * Alert dialog builder preset to the app's v7_alert_dialog_theme style.
 */
package copy.text.clipboard.professionalcopy.billing;

import android.app.AlertDialog;
import android.content.Context;

import copy.text.clipboard.professionalcopy.R;

public class Dialog extends AlertDialog.Builder
{
    public Dialog(final Context context)
    {
        super(context, R.style.v7_alert_dialog_theme);
    }
}
