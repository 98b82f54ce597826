package app.text.clipboard.professionalcopy.preference;

import android.view.View;

/**
 * Passes the selected text to handleText, or the whole text when nothing is selected.
 */
public final class CopyClickListener implements View.OnClickListener
{
    public final TextEditorDialogFragment fragment;

    public CopyClickListener(TextEditorDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        this.fragment.getCopyActivity().handleText(this.fragment.getSelectedText());
    }
}
