/*
 * Base RecyclerView adapter for a row of action shortcuts: it binds each Action's icon and label
 * into an inflated row and turns a tap into onShortcutChosen, which subclasses implement.
 */
package app.text.clipboard.professionalcopy.preference;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import copy.text.clipboard.professionalcopy.R;

import java.util.ArrayList;
import java.util.List;

import app.text.clipboard.professionalcopy.Utils;
import app.text.clipboard.professionalcopy.actions.Action;

public abstract class ShortcutAdapter
extends RecyclerView.Adapter<ShortcutAdapter.ShortcutViewHolder> {
    public List<Action> items = new ArrayList<Action>();

    public final int getItemCount() {
        return this.items.size();
    }

    public final long itemKey(int position) {
        // The row key is the hash of the action's key string, so two actions with equal keys share
        // a row key.
        return this.items.get(position).key.hashCode();
    }

    public final void onBindViewHolder(ShortcutViewHolder shortcutViewHolder, int position) {
        Action action = this.items.get(position);
        Context context = shortcutViewHolder.itemView.getContext();
        ImageView imageView = shortcutViewHolder.icon;
        imageView.setImageDrawable(action.getIcon(imageView.getContext()));
        // Both branches set background and padding because holders are reused: an icon-only row
        // gets the rounded background and 9 dp of padding, and any other row has both cleared.
        if (action.iconOnly) {
            shortcutViewHolder.icon.setBackgroundResource(R.drawable.rounded_button);
            int padding = Utils.dpToPx(context, 9);
            shortcutViewHolder.icon.setPadding(padding, padding, padding, padding);
        } else {
            shortcutViewHolder.icon.setBackground(null);
            shortcutViewHolder.icon.setPadding(0, 0, 0, 0);
        }
        String label = action.getLabel(context);
        shortcutViewHolder.label.setText(label);
        // The label doubles as the row's content description for accessibility services.
        shortcutViewHolder.itemView.setContentDescription(label);
        // A fresh listener on each bind captures the action now at this position.
        shortcutViewHolder.itemView.setOnClickListener(new ShortcutClickListener(this, action, position));
    }

    public ShortcutViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Passing false leaves attaching the row to the RecyclerView.
        return new ShortcutViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.app_shortcut_row, viewGroup, false));
    }

    public abstract void onShortcutChosen(Action action);

    public class ShortcutViewHolder
    extends RecyclerView.ViewHolder {
        public TextView label;
        public ImageView icon;

        public ShortcutViewHolder(View view) {
            super(view);
            this.label = view.findViewById(R.id.text);
            this.icon = view.findViewById(R.id.image);
        }

    }

}
