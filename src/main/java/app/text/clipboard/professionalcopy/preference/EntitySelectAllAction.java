package app.text.clipboard.professionalcopy.preference;

import android.content.Context;

import app.text.clipboard.professionalcopy.menuactions.SelectAllAction;

public final class EntitySelectAllAction
extends SelectAllAction {
    public final int category;
    public final ShortcutsDialogFragment fragment;

    public EntitySelectAllAction(ShortcutsDialogFragment fragment, int n) {
        this.fragment = fragment;
        this.category = n;
    }

    @Override
    public final void launch(Context context, String string, boolean bl) {
        // In plain-selection mode there are no entity rows to toggle.
        if (this.category == -1) {
            return;
        }
        EntityTextAdapter entityTextAdapter = (EntityTextAdapter)this.fragment.appList.getAdapter();
        int n = entityTextAdapter.getSelectedItems().size();
        int n2 = entityTextAdapter.items.size();
        // Select everything unless all items are already selected
        n = n < n2 ? 1 : 0;
        for (n2 = 0; n2 < entityTextAdapter.items.size(); ++n2) {
            entityTextAdapter.setItemChecked(n2, n != 0);
        }
        // With 2 of 5 checked, all 5 become checked and the count is 5. With 5 of 5, all are
        // cleared and the count is 0.
        n2 = n != 0 ? entityTextAdapter.items.size() : 0;
        entityTextAdapter.selectedCount = n2;
        ((ShortcutsDialogFragment.EntityCountBinder)entityTextAdapter.listener).onSelectionCountChanged(n2);
        entityTextAdapter.notifyDataSetChanged();
    }
}
