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
        CharSequence charSequence;
        String trim = text.trim();
        if (TextUtils.isEmpty(trim) || !Patterns.EMAIL_ADDRESS.matcher(trim).matches()) {
            charSequence = SpannableStringBuilder.valueOf(text);
            uri = Uri.parse("mailto:");
        } else {
            charSequence = SpannableStringBuilder.valueOf("");
            uri = Uri.parse(RecyclerTextUtils.newStringBuilder("mailto:").append(text.trim()).toString());
        }
        Intent createIntent = super.createIntent(context, charSequence.toString(), flag);
        createIntent.setData(uri);
        return createIntent;
    }
}
