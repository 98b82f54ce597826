/*
 * Opens the dialer with a tel: URI. The URI uses the first phone number found in the text, or the
 * whole text when none matches, and the value is encoded into the template.
 */
package app.text.clipboard.professionalcopy.launchers;

import android.content.Context;
import android.content.Intent;
import android.util.Patterns;

import copy.text.clipboard.professionalcopy.R;

import app.text.clipboard.professionalcopy.Utils;
import app.text.clipboard.professionalcopy.actions.UriAction;

public final class DialAction extends UriAction {

    public DialAction() {
        super("DIAL");

        this.labelResId = R.string.launcher_dial_action_title;
        this.action = Intent.ACTION_DIAL;
        // The template has no query part because setUriTemplate is not used. For example, 5550100
        // gives tel:5550100.
        this.uriTemplate = "tel:" + paramName(0);
    }

    @Override
    public final Intent createIntent(Context context, String text, boolean flag) {
        String match = Utils.extractMatch(text, Patterns.PHONE);
        if (match == null) {
            match = text;
        }
        return buildUri(match, null);
    }
}
