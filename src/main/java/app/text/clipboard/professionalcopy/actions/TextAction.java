/*
 * Reduces a multi-item launch to a single string. launchWithItems joins the items with
 * Utils.joinItems and passes the result to launch, which each subclass implements. Because
 * launchWithItems is final, every TextAction handles items this way.
 */
package app.text.clipboard.professionalcopy.actions;

import android.content.Context;

import java.util.ArrayList;

import app.text.clipboard.professionalcopy.ParcelablePair;
import app.text.clipboard.professionalcopy.Utils;

public abstract class TextAction extends Action {
    public TextAction(String key) {
        super(key);
    }

    public abstract void launch(Context context, String text, boolean flag);

    @Override
    public final void launchWithItems(Context context, ArrayList<ParcelablePair> items, boolean flag) {
        launch(context, Utils.joinItems(items), flag);
    }
}
