/*
 * Forwards a tap on a shortcut row to its adapter's onShortcutChosen, passing the action captured
 * when the row was bound.
 */
package app.text.clipboard.professionalcopy.preference;

import android.view.View;

import app.text.clipboard.professionalcopy.actions.Action;

public final class ShortcutClickListener
implements View.OnClickListener {
    public final ShortcutAdapter adapter;
    public final Action item;
    public final int position;

    public ShortcutClickListener(ShortcutAdapter shortcutAdapter, Action action, int position) {
        this.adapter = shortcutAdapter;
        this.item = action;
        this.position = position;
    }

    public final void onClick(View view) {
        // The tapped view itself is ignored; only the captured action decides the outcome.
        this.adapter.onShortcutChosen(this.item);
    }
}
