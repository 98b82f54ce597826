/*
 * Selects all of an edit text's content and then performs a long click on that field.
 */
package app.text.clipboard.professionalcopy;

import android.text.Editable;
import android.text.Selection;

import androidx.appcompat.widget.AppCompatEditText;

import copy.text.clipboard.professionalcopy.CopyActivity;

public class SelectAllRunnable implements Runnable {

    public final AppCompatEditText editText;

    public SelectAllRunnable(CopyActivity copyActivity, AppCompatEditText content) {
        editText = content;
    }

    @Override
    public void run() {
        Editable editable = editText.getText();
        // The selection spans from 0 to the text length, which on empty text is 0 to 0.
        Selection.selectAll(editable);
        // the long click is best-effort; its failure is ignored
        try {
            // The selection above stays in place even if the long click throws.
            editText.performLongClick();
        } catch (ArrayIndexOutOfBoundsException ignored) {
        }
    }
}
