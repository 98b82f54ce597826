package app.text.clipboard.professionalcopy.preference;

import android.view.View;

/**
 * Moves the entity type selection to the tapped row.
 */
public final class ItemSelectClickListener
implements View.OnClickListener {
    public final EntityTypeAdapter adapter;
    public final int extra;
    public final int position;

    public ItemSelectClickListener(EntityTypeAdapter entityTypeAdapter, int n, int n2) {
        this.adapter = entityTypeAdapter;
        this.position = n;
        this.extra = n2;
    }

    public final void onClick(View view) {
        EntityTypeAdapter entityTypeAdapter = this.adapter;
        int n = entityTypeAdapter.selectedPosition;
        int n2 = this.position;
        int n3 = n == n2 ? 1 : 0;
        // Rows repaint unless the tapped row was already selected with selection enabled.
        boolean bl = !(n3 != 0 && entityTypeAdapter.selectionEnabled);
        entityTypeAdapter.selectionEnabled = true;
        // A different type starts with zero checked items, while re-tapping the same row keeps its
        // count.
        if (n3 == 0) {
            entityTypeAdapter.selectedCount = 0;
        }
        entityTypeAdapter.selectedPosition = n2;
        ShortcutsDialogFragment.ActionCallback callback = entityTypeAdapter.options;
        if (bl) {
            // Repaints the old row and the new one. When they are the same, the row is repainted
            // twice.
            this.adapter.notifyItemChanged(n);
            this.adapter.notifyItemChanged(this.position);
        }
    }
}
