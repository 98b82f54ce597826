/*
 * Icon-only menu action keyed "BUY" and labelled with the remove-ads string. It has no intent, and
 * its launchWithItems does nothing, so selecting it triggers no behaviour from this class.
 */
package app.text.clipboard.professionalcopy.menuactions;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import copy.text.clipboard.professionalcopy.R;

import java.util.ArrayList;

import app.text.clipboard.professionalcopy.ParcelablePair;
import app.text.clipboard.professionalcopy.actions.Action;

public final class BuyAction extends Action {
    public BuyAction() {
        super("BUY");
        labelResId = R.string.menu_remove_ads;
        iconOnly = true;
    }

    @Override
    public final Drawable getIcon(Context context) {
        // Loads the buy icon with the context's theme, so themed attributes in the drawable
        // resolve.
        return ResourcesCompat.getDrawable(context.getResources(),
                R.drawable.ic_buy_24dp, context.getTheme());
    }

    @Override
    public final void launchWithItems(
            Context context,
            ArrayList<ParcelablePair> items,
            boolean flag) {
    }

    @Override
    public final boolean hasIntent() {
        return false;
    }
}
