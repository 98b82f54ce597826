package app.text.clipboard.professionalcopy.menuactions;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import copy.text.clipboard.professionalcopy.R;

import java.util.ArrayList;

import app.text.clipboard.professionalcopy.ParcelablePair;
import app.text.clipboard.professionalcopy.actions.Action;

/**
 * Icon-only action keyed "EDIT". It carries no intent and its launchWithItems body is empty, so
 * choosing it starts nothing from this class.
 */
public final class EditModeAction extends Action {
    public EditModeAction() {
        super("EDIT");
        labelResId = R.string.action_select_mode;
        iconOnly = true;
    }

    /**
     * Always reports the optional flag as set for this action.
     */
    @Override
    public final Boolean getOptionalFlag() {
        return true;
    }

    @Override
    public final Drawable getIcon(Context context) {
        return ResourcesCompat.getDrawable(context.getResources(),
                R.drawable.ic_edit_white_24dp, context.getTheme());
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
