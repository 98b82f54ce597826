/*
 * Abstract icon-only text action keyed "SELECT_ALL" with a check icon. It has no intent and marks
 * itself clip-only, and subclasses supply the rest of its behaviour.
 */
package app.text.clipboard.professionalcopy.menuactions;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import copy.text.clipboard.professionalcopy.R;

import app.text.clipboard.professionalcopy.actions.TextAction;

public abstract class SelectAllAction extends TextAction {
    public SelectAllAction() {
        super("SELECT_ALL");
        labelResId = R.string.menu_action_select_all;
        iconOnly = true;
    }

    @Override
    public final Drawable getIcon(Context context) {
        return ResourcesCompat.getDrawable(context.getResources(),
                R.drawable.check_icon, context.getTheme());
    }

    @Override
    public final boolean isClipOnly() {
        // Because the method is final, this holds for every subclass.
        return true;
    }

    @Override
    public final boolean hasIntent() {
        return false;
    }
}
