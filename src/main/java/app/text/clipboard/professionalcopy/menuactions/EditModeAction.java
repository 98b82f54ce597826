/*
 * Passes the chosen items to a text editor sheet, together with the activity's maxSheetHeight and
 * actionBarHeight as fragment arguments.
 */
package app.text.clipboard.professionalcopy.menuactions;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.core.content.res.ResourcesCompat;

import copy.text.clipboard.professionalcopy.CopyActivity;
import copy.text.clipboard.professionalcopy.R;

import java.util.ArrayList;

import app.text.clipboard.professionalcopy.ParcelablePair;
import app.text.clipboard.professionalcopy.actions.Action;
import app.text.clipboard.professionalcopy.preference.TextEditorDialogFragment;

/**
 * Icon-only action keyed "EDIT". It carries no intent: launchWithItems opens the editor sheet
 * (TextEditorDialogFragment) on the items.
 */
public final class EditModeAction extends Action {
    public EditModeAction() {
        super("EDIT");
        labelResId = R.string.action_select_mode;
        iconOnly = true;
    }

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
        // Opens the editor sheet on the chosen items.
        CopyActivity copyActivity = (CopyActivity) context;
        Bundle arguments = new Bundle();
        // The items are stored under text_to_edit, and the two heights under their own keys.
        arguments.putParcelableArrayList("text_to_edit", items);
        arguments.putInt("window_height", copyActivity.maxSheetHeight);
        arguments.putInt("action_bar_height", copyActivity.actionBarHeight);
        TextEditorDialogFragment editor = new TextEditorDialogFragment();
        editor.setArguments(arguments);
        editor.show(copyActivity.getSupportFragmentManager(), "TEXT_EDITOR");
    }

    @Override
    public final boolean hasIntent() {
        return false;
    }
}
