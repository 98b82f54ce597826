/*
 * Starts an email compose with SENDTO. When the trimmed text is exactly one email address, it
 * becomes the mailto recipient and the body is empty. Otherwise the whole untrimmed text goes into
 * EXTRA_TEXT and the URI is a bare mailto:.
 */
package app.text.clipboard.professionalcopy.launchers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Patterns;

import copy.text.clipboard.professionalcopy.R;

import app.text.clipboard.professionalcopy.faltu.RecyclerTextUtils;
import app.text.clipboard.professionalcopy.actions.IntentAction;

public final class EmailAction extends IntentAction {

    public EmailAction() {
        super("EMAIL");

        this.labelResId = R.string.launcher_email_action_title;
        this.action = Intent.ACTION_SENDTO;
        this.extraKey = Intent.EXTRA_TEXT;
    }

    @Override
    public final Intent createIntent(Context context, String text, boolean flag) {
        Uri uri;
        CharSequence bodyText;
        String trimmed = text.trim();
        if (TextUtils.isEmpty(trimmed) || !Patterns.EMAIL_ADDRESS.matcher(trimmed).matches()) {
            bodyText = SpannableStringBuilder.valueOf(text);
            uri = Uri.parse("mailto:");
        } else {
            bodyText = SpannableStringBuilder.valueOf("");
            uri = Uri.parse(RecyclerTextUtils.newStringBuilder("mailto:").append(text.trim()).toString());
        }
        Intent intent = super.createIntent(context, bodyText.toString(), flag);
        // The parent sets only the action and the extra, so the data URI is added afterwards.
        intent.setData(uri);
        return intent;
    }
}
