/*
 * Looks up the text in a maps app through the geo:0,0?q=PARAM_0 template. When no default handler
 * exists, the named maps package is preferred during resolution.
 */
package app.text.clipboard.professionalcopy.launchers;

import android.content.Intent;

import copy.text.clipboard.professionalcopy.R;

import app.text.clipboard.professionalcopy.actions.UriAction;

public final class MapsAction extends UriAction {

    public MapsAction() {
        super("MAPS");

        this.labelResId = R.string.launcher_maps_action_title;
        this.action = Intent.ACTION_VIEW;
        this.preferredPackage = "com.google.android.apps.maps";
        setUriTemplate("geo:0,0", null);
    }
}
