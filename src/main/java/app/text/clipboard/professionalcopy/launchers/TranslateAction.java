/*
 * Translates the text. From Android M on, it first tries a PROCESS_TEXT intent aimed at the Google
 * Translate package and keeps the overlay open if that app resolves. Otherwise it opens the mobile
 * translate web page with q, sl and tl filled in. The label is the title resource followed by a
 * suffix with the source and target language codes.
 */
package app.text.clipboard.professionalcopy.launchers;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import copy.text.clipboard.professionalcopy.R;

import java.util.Locale;

import app.text.clipboard.professionalcopy.faltu.RecyclerTextUtils;
import app.text.clipboard.professionalcopy.actions.UriAction;

public final class TranslateAction extends UriAction {
    public String labelSuffix;
    public String sourceLanguage;
    public String targetLanguage;

    public TranslateAction() {
        super("TRANSLATE");

        this.sourceLanguage = "auto";
        // Read once at construction; a later locale change does not update this or labelSuffix.
        this.targetLanguage = Locale.getDefault().getLanguage();
        this.action = Intent.ACTION_VIEW;
        // For example, with a German default locale the suffix is " (AUTO - DE)". The fixed locale
        // for toUpperCase keeps the result independent of the device locale.
        this.labelSuffix = RecyclerTextUtils.newStringBuilder(" (").append(this.sourceLanguage.toUpperCase(Locale.FRENCH)).append(" - ").append(this.targetLanguage.toUpperCase(Locale.FRENCH)).append(")").toString();
        setUriTemplate("https://translate.google.com/m/translate", new String[]{"sl", "tl"});
    }

    @Override
    public final String getLabel(Context context) {
        return RecyclerTextUtils.newStringBuilder(context.getResources().getString(R.string.launcher_trad_action_title)).append(this.labelSuffix).toString();
    }

    @Override
    public final Intent createIntent(Context context, String text, boolean flag) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent("android.intent.action.PROCESS_TEXT");
            intent.putExtra(Intent.EXTRA_PROCESS_TEXT, text).putExtra(Intent.EXTRA_PROCESS_TEXT_READONLY, true).setType("text/plain").setPackage("com.google.android.apps.translate");
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                // Set here because launch reads it right after createIntent returns.
                this.closeAfterLaunch = false;
                return intent;
            }
        }
        this.closeAfterLaunch = true;
        return buildUri(text, new String[]{this.sourceLanguage, this.targetLanguage});
    }
}
