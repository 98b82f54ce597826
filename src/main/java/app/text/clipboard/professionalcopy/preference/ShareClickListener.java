/*
 * Hands the selected editor text, or all of it when nothing is selected, to the activity's
 * showAdThenRun, wrapped in nested PurchaseResultForwarder objects.
 */
package app.text.clipboard.professionalcopy.preference;

import android.view.View;

import copy.text.clipboard.professionalcopy.CopyActivity;

import java.util.Objects;

import app.text.clipboard.professionalcopy.PurchaseResultForwarder;

public final class ShareClickListener implements View.OnClickListener
{
    public final TextEditorDialogFragment fragment;

    public ShareClickListener(TextEditorDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        CopyActivity copyActivity = this.fragment.getCopyActivity();
        String text = this.fragment.getSelectedText();
        // Throws NullPointerException when the fragment has no activity; by then the text has
        // already been read from the editor.
        Objects.requireNonNull(copyActivity);
        copyActivity.showAdThenRun(new PurchaseResultForwarder(copyActivity, text, new PurchaseResultForwarder(copyActivity)));
    }
}
