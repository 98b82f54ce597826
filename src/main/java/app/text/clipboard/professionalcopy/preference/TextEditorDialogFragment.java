/*
 * Shows a bottom sheet with editable text built from the "text_to_edit" pairs in its arguments,
 * ordered by the host CopyActivity's autoOrder flag. The copy and share buttons hand the selected
 * text, or the whole text when nothing is selected, to the activity. Copy from the selection menu
 * goes to the same handleText. The magic order button flips autoOrder, updates its caption and
 * tint, and rebuilds the text from the arguments. The arguments must hold "text_to_edit",
 * "action_bar_height" and "window_height", and the host must be a CopyActivity.
 */
package app.text.clipboard.professionalcopy.preference;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.widget.ImageViewCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import copy.text.clipboard.professionalcopy.CopyActivity;
import copy.text.clipboard.professionalcopy.R;

import java.util.ArrayList;
import java.util.Collections;

import app.text.clipboard.professionalcopy.ParcelablePair;
import app.text.clipboard.professionalcopy.Utils;

public class TextEditorDialogFragment extends BottomSheetDialogFragment
{
    public AppCompatEditText editor;

    public static final int DEFAULT_FLAGS = 0;

    /**
     * Sets the sheet's peek height when the dialog shows, once the editor has a height to read.
     */
    public class BottomSheetShowListener implements DialogInterface.OnShowListener
    {
        public final View view;

        public BottomSheetShowListener(View view)
        {
            this.view = view;
        }

        @Override
        public void onShow(DialogInterface dialog)
        {
            AppCompatEditText editText = TextEditorDialogFragment.this.editor;
            int buttonBarHeight = Utils.dpToPx(TextEditorDialogFragment.this.getContext(), 147);
            int windowHeight = TextEditorDialogFragment.this.getArguments().getInt("window_height");
            // Example: an editor of 400 px, 147 dp as 294 px at density 2, and an action bar of
            // 112 px give 400 + 294 + 224 = 918. A smaller window_height caps the result.
            int expectedHeight = editText.getHeight() + buttonBarHeight + TextEditorDialogFragment.this.getArguments().getInt("action_bar_height") * 2;

            if (expectedHeight > windowHeight)
            {
                expectedHeight = windowHeight;
            }

            // The fragment view's parent must carry a BottomSheetBehavior, or
            // BottomSheetBehavior.from throws IllegalArgumentException.
            BottomSheetBehavior.from((View) this.view.getParent()).setPeekHeight(expectedHeight);
        }
    }

    public class MagicOrderClickListener implements View.OnClickListener
    {
        public final TextView orderModeText;
        public final FloatingActionButton magicOrderButton;

        public MagicOrderClickListener(TextView orderModeText, FloatingActionButton magicOrderButton)
        {
            this.orderModeText = orderModeText;
            this.magicOrderButton = magicOrderButton;
        }

        @Override
        public void onClick(View v)
        {
            CopyActivity copyActivity = TextEditorDialogFragment.this.getCopyActivity();

            // Does nothing when the fragment is detached or the activity is finishing.
            if (copyActivity != null && !copyActivity.isFinishing())
            {
                copyActivity.autoOrder = !copyActivity.autoOrder;
                TextEditorDialogFragment.this.updateMagicOrderState(this.orderModeText, this.magicOrderButton);
                // Rebuilding from the arguments replaces anything the user typed in the editor.
                TextEditorDialogFragment.this.editor.setText(
                        new SpannableString(TextEditorDialogFragment.this.getEditorText()),
                        TextView.BufferType.SPANNABLE
                );
            }
        }
    }

    public class SelectionActionCallback implements ActionMode.Callback
    {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu)
        {
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu)
        {
            // Hides every item in the selection menu each time the menu is prepared.
            for (int i = 0; i < menu.size(); ++i)
            {
                menu.getItem(i).setVisible(false);
            }

            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item)
        {
            // Returning true consumes copy, so the selected text goes to handleText and the default
            // copy does not run.
            if(item.getItemId() == android.R.id.copy)
            {
                CopyActivity copyActivity = TextEditorDialogFragment.this.getCopyActivity();

                if(copyActivity != null && !copyActivity.isFinishing())
                {
                    copyActivity.handleText(getSelectedText());
                }

                return true;
            }

            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode)
        {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.text_editor_dialog, container, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int actionBarHeight = getArguments().getInt("action_bar_height");
        // Places the sheet's content below the action bar height passed in the arguments.
        params.topMargin = actionBarHeight;
        view.setLayoutParams(params);

        editor = view.findViewById(R.id.text);
        editor.setText(new SpannableString(getEditorText()), TextView.BufferType.SPANNABLE);
        editor.setCustomSelectionActionModeCallback(new SelectionActionCallback());
        // Gives the keyboard a Done action with a plain text input class.
        editor.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editor.setRawInputType(InputType.TYPE_CLASS_TEXT);

        // The dialog already exists when onCreateView runs, so the show listener can be attached
        // here.
        getDialog().setOnShowListener(new BottomSheetShowListener(view));

        TextView orderModeText = view.findViewById(R.id.order_mode_popup_text);

        FloatingActionButton copyButton = view.findViewById(R.id.fab_copy);
        copyButton.setOnClickListener(new CopyClickListener(this));

        FloatingActionButton shareButton = view.findViewById(R.id.fab_share);
        shareButton.setOnClickListener(new ShareClickListener(this));

        FloatingActionButton magicOrderButton = view.findViewById(R.id.fab_magic_order);
        magicOrderButton.setOnClickListener(new MagicOrderClickListener(orderModeText, magicOrderButton));
        // Shows the current autoOrder state on the button once, at creation.
        updateMagicOrderState(orderModeText, magicOrderButton);

        return view;
    }

    public final CopyActivity getCopyActivity()
    {
        // Returns null once the fragment is detached, and throws ClassCastException if the host is
        // not a CopyActivity.
        return (CopyActivity) this.getActivity();
    }

    public final void updateMagicOrderState(TextView orderModeText, FloatingActionButton magicOrderButton)
    {
        CopyActivity copyActivity = this.getCopyActivity();
        boolean autoOrder = copyActivity.autoOrder;

        orderModeText.setText(autoOrder ? R.string.auto_order_popup_text_on : R.string.auto_order_popup_text_off);

        int colorId = autoOrder ? R.color.colorAccent : R.color.textColorPrimary;
        // Resolves the color with Resources.getColor, which takes no theme.
        ImageViewCompat.setImageTintList(magicOrderButton, ColorStateList.valueOf(this.getResources().getColor(colorId)));
    }

    public final String getEditorText()
    {
        @SuppressWarnings("unchecked")
        ArrayList<ParcelablePair> thePairs = getArguments().getParcelableArrayList("text_to_edit");
        CopyActivity copyActivity = this.getCopyActivity();

        // With autoOrder off, a shallow copy is sorted with PairSecondComparator, so the list in
        // the arguments keeps its order for later calls. With autoOrder on, the stored order is
        // used as it is.
        if(!copyActivity.autoOrder)
        {
            thePairs = (ArrayList<ParcelablePair>) thePairs.clone();
            Collections.sort(thePairs, new ParcelablePair.PairSecondComparator());
        }

        return Utils.joinPairs(thePairs);
    }

    public final String getSelectedText()
    {
        Editable editorText = this.editor.getText();
        int startPos = this.editor.getSelectionStart();
        int endPos = this.editor.getSelectionEnd();

        // Equal ends, meaning a caret or no selection, return the whole text.
        if (startPos == endPos)
        {
            return editorText.toString();
        }

        try
        {
            return editorText.subSequence(startPos, endPos).toString();
        }
        catch (IndexOutOfBoundsException e)
        {
            return editorText.toString();
        }
    }
}
