package app.text.clipboard.professionalcopy.launchers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;

import copy.text.clipboard.professionalcopy.R;

import app.text.clipboard.professionalcopy.Utils;
import app.text.clipboard.professionalcopy.faltu.ConfigStringUtils;
import app.text.clipboard.professionalcopy.actions.ResolvingAction;

public final class BrowserAction extends ResolvingAction {

    public BrowserAction() {
        super("BROWSER");

        this.action = Intent.ACTION_VIEW;
        this.labelResId = R.string.launcher_browser_action_title;
    }

    @Override
    public final Intent createIntent(Context context, String text, boolean flag) {
        String match = Utils.extractMatch(text, Patterns.WEB_URL);
        if (match == null) {
            match = Utils.extractMatch(text, Patterns.IP_ADDRESS);
        }
        // Without a match, the whole text is used as it is.
        if (match != null) {
            text = match;
        }
        if (!text.startsWith("http://") && !text.startsWith("https://")) {
            text = ConfigStringUtils.concatTwo("http://", text);
        }
        return new Intent(this.action, Uri.parse(text));
    }

    @Override
    public final void resolveDefaults(Context context) {
        // A real URL lets resolveTarget find the browser app, unlike the empty text that the
        // parent passes.
        resolveTarget(context, "http://www.google.com");
    }
}
