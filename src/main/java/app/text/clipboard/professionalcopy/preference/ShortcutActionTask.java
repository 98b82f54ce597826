/*
 * Holds an action and the items chosen for it until apply is called, then launches the action with
 * those items in the fragment's CopyActivity.
 */
package app.text.clipboard.professionalcopy.preference;

import java.util.ArrayList;

import app.text.clipboard.professionalcopy.ParcelablePair;
import app.text.clipboard.professionalcopy.actions.Action;

public final class ShortcutActionTask {
    public final ShortcutsDialogFragment.ActionAdapter adapter;
    public final Action item;
    public final ArrayList<ParcelablePair> items;

    public ShortcutActionTask(ShortcutsDialogFragment.ActionAdapter actionAdapter, Action action, ArrayList<ParcelablePair> items) {
        this.adapter = actionAdapter;
        this.item = action;
        this.items = items;
    }

    public final void apply(boolean success, boolean cancelled) {
        // A failed or cancelled request starts nothing.
        if (success && !cancelled) {
            // The activity is looked up at apply time through the adapter's fragment, not when the
            // task is built.
            this.item.launchWithItems(this.adapter.fragment.getCopyActivity(), this.items, true);
        }
    }
}
