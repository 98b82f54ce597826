/*
 * Icon-only copy action. Its icon is a bundled drawable themed by the context. launch hands the
 * joined text to the hosting CopyActivity's handleText, so the context must be a CopyActivity.
 */
package app.text.clipboard.professionalcopy.launchers;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import copy.text.clipboard.professionalcopy.CopyActivity;
import copy.text.clipboard.professionalcopy.R;

import app.text.clipboard.professionalcopy.actions.TextAction;

public final class CopyAction extends TextAction {

    public CopyAction() {
        super("COPY");

        this.labelResId = R.string.action_copy;
        this.iconOnly = true;
    }

    @Override
    public final Drawable getIcon(Context context) {
        // Loaded fresh on each call; the inherited icon field is not used.
        return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_content_copy_white_24dp, context.getTheme());
    }

    @Override
    public final void launch(Context context, String text, boolean flag) {
        ((CopyActivity) context).handleText(text);
    }
}
