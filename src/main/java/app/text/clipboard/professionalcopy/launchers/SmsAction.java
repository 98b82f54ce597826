/*
 * Opens a messaging app with ACTION_VIEW on an smsto: URI, or sms: when the manufacturer is
 * Huawei. The URI is addressed to the first phone number found in the text, or to the whole text
 * when none matches. The full text is URL-encoded as the body.
 */
package app.text.clipboard.professionalcopy.launchers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Patterns;

import copy.text.clipboard.professionalcopy.R;

import java.net.URLEncoder;

import app.text.clipboard.professionalcopy.Utils;
import app.text.clipboard.professionalcopy.faltu.ConcatUtils;
import app.text.clipboard.professionalcopy.actions.IntentAction;

public final class SmsAction extends IntentAction {

    public SmsAction() {
        super("SMS");

        this.labelResId = R.string.launcher_sms_action_title;
        this.action = Intent.ACTION_VIEW;
    }

    @Override
    public final Intent createIntent(Context context, String text, boolean flag) {
        String match = Utils.extractMatch(text, Patterns.PHONE);
        if (match == null) {
            match = text;
        }
        // extraKey is null here, so the parent sets only the action and the number is not stored
        // as an extra.
        Intent intent = super.createIntent(context, match, flag);
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer != null && manufacturer.equalsIgnoreCase("Huawei")) {
            // For example, the text 5550100 gives sms:5550100?body=5550100 here and
            // smsto:5550100?body=5550100 on other devices. Spaces in the body are encoded as +.
            intent.setData(Uri.parse(ConcatUtils.concatThree("sms:", match, "?body=" + URLEncoder.encode(text)).toString()));
        } else {
            intent.setData(Uri.parse(ConcatUtils.concatThree("smsto:", match, "?body=" + URLEncoder.encode(text)).toString()));
        }
        return intent;
    }
}
