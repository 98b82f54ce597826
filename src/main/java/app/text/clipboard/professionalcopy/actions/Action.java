/*
 * Base type for the launcher actions. Each action has a key, an optional label resource id and
 * icon, and an iconOnly flag. Subclasses implement launchWithItems to act on the selected items
 * and may override the getters, whose defaults are given here.
 */
package app.text.clipboard.professionalcopy.actions;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

import app.text.clipboard.professionalcopy.ParcelablePair;
import app.text.clipboard.professionalcopy.menuactions.BuyAction;
import app.text.clipboard.professionalcopy.launchers.CopyAction;

public abstract class Action {
    public Drawable icon;
    public int labelResId;
    public boolean iconOnly = false;
    public String key;

    public Action(String key) {
        this.key = key;
    }

    public abstract void launchWithItems(Context context, ArrayList<ParcelablePair> items, boolean flag);

    public boolean isClipOnly() {
        return this instanceof BuyAction;
    }

    /**
     * Only a positive resource id is looked up. Zero or a negative id gives null.
     */
    public String getLabel(Context context) {
        int resId = this.labelResId;
        if (resId > 0) {
            return context.getString(resId);
        }
        return null;
    }

    public Drawable getIcon(Context context) {
        return this.icon;
    }

    /**
     * True for every action except CopyAction instances. Subclasses may override it, as
     * ShareAction does to return false.
     */
    public boolean hasIntent() {
        return !(this instanceof CopyAction);
    }

    /**
     * The base returns null, meaning no flag is offered.
     */
    public Boolean getOptionalFlag() {
        return null;
    }
}
