/*
 * Select-all action for an entity category: it toggles every entity text in the fragment's text
 * list on or off, then stores the new count and pushes it to the type list through the text
 * adapter's listener.
 */
package app.text.clipboard.professionalcopy.preference;

import android.content.Context;

import app.text.clipboard.professionalcopy.menuactions.SelectAllAction;

public final class EntitySelectAllAction
extends SelectAllAction {
    public final int category;
    public final ShortcutsDialogFragment fragment;

    public EntitySelectAllAction(ShortcutsDialogFragment fragment, int category) {
        this.fragment = fragment;
        this.category = category;
    }

    @Override
    public final void launch(Context context, String text, boolean flag) {
        // -1 is plain selection, where this action does nothing.
        if (this.category == -1) {
            return;
        }
        EntityTextAdapter entityTextAdapter = (EntityTextAdapter)this.fragment.appList.getAdapter();
        int selected = entityTextAdapter.getSelectedItems().size();
        int total = entityTextAdapter.items.size();
        // Select everything unless all items are already selected
        boolean selectAll = selected < total;
        for (int i = 0; i < entityTextAdapter.items.size(); ++i) {
            entityTextAdapter.setItemChecked(i, selectAll);
        }
        // With 5 items and 3 checked, all 5 get checked and the count is 5; with 5 of 5 checked,
        // all are cleared and the count is 0.
        int count = selectAll ? entityTextAdapter.items.size() : 0;
        entityTextAdapter.selectedCount = count;
        ((ShortcutsDialogFragment.EntityCountBinder)entityTextAdapter.listener).onSelectionCountChanged(count);
        entityTextAdapter.notifyDataSetChanged();
    }
}
