/*
 * Click handler for one entity-type row: it marks that row selected in the adapter, resets the
 * selection count when the row changes, and redraws the old and new rows.
 */
package app.text.clipboard.professionalcopy.preference;

import android.view.View;

public final class ItemSelectClickListener
implements View.OnClickListener {
    public final EntityTypeAdapter adapter;
    public final int extra;
    public final int position;

    public ItemSelectClickListener(EntityTypeAdapter entityTypeAdapter, int position, int extra) {
        this.adapter = entityTypeAdapter;
        this.position = position;
        this.extra = extra;
    }

    public final void onClick(View view) {
        EntityTypeAdapter entityTypeAdapter = this.adapter;
        int previousPosition = entityTypeAdapter.selectedPosition;
        int position = this.position;
        boolean samePosition = previousPosition == position;
        // The only tap that skips redrawing is one on the row already selected while selection is
        // enabled.
        boolean repaint = !(samePosition && entityTypeAdapter.selectionEnabled);
        entityTypeAdapter.selectionEnabled = true;
        if (!samePosition) {
            // Moving to a different row zeroes the count carried over from the previous one.
            entityTypeAdapter.selectedCount = 0;
        }
        entityTypeAdapter.selectedPosition = position;
        ShortcutsDialogFragment.ActionCallback callback = entityTypeAdapter.options;
        if (repaint) {
            this.adapter.notifyItemChanged(previousPosition);
            this.adapter.notifyItemChanged(this.position);
        }
    }
}
