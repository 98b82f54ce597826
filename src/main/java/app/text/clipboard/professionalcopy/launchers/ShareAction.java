/*
 * Icon-only share action with a bundled icon. The action and EXTRA_TEXT are set, but launch does
 * not call createIntent. Instead it hands the text to the hosting CopyActivity through
 * showAdThenRun, wrapped in PurchaseResultForwarder objects, and hasIntent returns false.
 */
package app.text.clipboard.professionalcopy.launchers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

import copy.text.clipboard.professionalcopy.CopyActivity;
import copy.text.clipboard.professionalcopy.R;

import java.util.Objects;

import app.text.clipboard.professionalcopy.PurchaseResultForwarder;
import app.text.clipboard.professionalcopy.actions.IntentAction;

public final class ShareAction extends IntentAction {

    public ShareAction() {
        super("SHARE");

        this.extraKey = Intent.EXTRA_TEXT;
        this.action = Intent.ACTION_SEND;
        this.labelResId = R.string.action_share;
        this.iconOnly = true;
    }

    @Override
    public final Drawable getIcon(Context context) {
        return AppCompatResources.getDrawable(context, R.drawable.ic_share_white_24dp);
    }

    @Override
    public final void launch(Context context, String text, boolean flag) {
        // A null context throws NullPointerException here, and a context that is not a
        // CopyActivity fails at the cast.
        Objects.requireNonNull((CopyActivity) context);
        // Shares as the overlay's share does: after the ad check, then the overlay closes.
        ((CopyActivity) context).showAdThenRun(new PurchaseResultForwarder((CopyActivity) context, text, new PurchaseResultForwarder((CopyActivity) context)));
    }

    @Override
    public final boolean hasIntent() {
        return false;
    }
}
