/*
 * Shows a list of strings as checkboxes and records which are checked by putting a stamp in each
 * item's second value: null means unchecked, and a number taken from the ever-rising
 * selectionCounter marks a checked row. setItems replaces the list and reports the starting count.
 * Row taps re-stamp the item and, only for real presses, change selectedCount. getSelectedItems
 * reads the checked items back. Each count change goes to the listener, which is cast to
 * ShortcutsDialogFragment.EntityCountBinder.
 */
package app.text.clipboard.professionalcopy.preference;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import copy.text.clipboard.professionalcopy.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.text.clipboard.professionalcopy.ParcelablePair;

public final class EntityTextAdapter extends RecyclerView.Adapter<EntityTextAdapter.EntityTextViewHolder>
{
    /**
     * Each entry pairs the row text (first) with its check stamp (second); a changed row gets a
     * new pair rather than an edited one.
     */
    public final List<ParcelablePair> items = new ArrayList<>();

    public final SelectionListener listener;

    /**
     * While -1, every bound row hides its checkbox; setItems sets it.
     */
    public int activePosition = -1;
    /**
     * Only grows. setItemChecked increments it before use, so with the counter at 3 the next
     * checked row gets stamp 4.
     */
    public int selectionCounter = 0;
    /**
     * Number of checked rows, set by setItems and changed by pressed toggles; binding leaves it
     * alone.
     */
    public int selectedCount = 0;

    public interface SelectionListener
    {
    }

    public class EntityTextViewHolder extends RecyclerView.ViewHolder
    {
        public CheckBox checkBox;

        public EntityTextViewHolder(View itemView)
        {
            super(itemView);

            checkBox = itemView.findViewById(R.id.entity_text);

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    // Runs whenever setChecked changes the state, including during binding, so the
                    // item gets a new stamp. Only pressed changes alter the count; listener must
                    // be an EntityCountBinder or the cast throws.
                    int adapterPosition = getAdapterPosition();
                    setItemChecked(adapterPosition, isChecked);

                    if (buttonView.isPressed())
                    {
                        selectedCount += isChecked ? 1 : -1;
                        ((ShortcutsDialogFragment.EntityCountBinder) listener).onSelectionCountChanged(selectedCount);
                    }
                }
            });
        }
    }

    public EntityTextAdapter(SelectionListener listener)
    {
        this.listener = listener;
    }

    @Override
    public EntityTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.entity_text_row, parent, false);

        return new EntityTextViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(EntityTextViewHolder holder, int position)
    {
        ParcelablePair item = items.get(position);

        // A hidden row returns before its text and state are set, so a recycled checkbox keeps its
        // old values while it is gone.
        if (activePosition == -1)
        {
            holder.checkBox.setVisibility(View.GONE);
            return;
        }
        else
        {
            holder.checkBox.setVisibility(View.VISIBLE);
        }

        holder.checkBox.setText(item.first);
        holder.checkBox.setChecked(item.second != null);
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    public final ArrayList<ParcelablePair> getSelectedItems()
    {
        // Returns checked items in list order, not stamp order, and an empty list when none are
        // checked.
        ArrayList<ParcelablePair> result = new ArrayList<>(0);

        for (ParcelablePair item : items)
        {
            if (item.second != null)
            {
                result.add(item);
            }
        }

        return result;
    }

    public final void setItemChecked(int position, boolean checked)
    {
        ParcelablePair item = items.get(position);
        ++selectionCounter;
        // Unchecking stores null, which drops the row from getSelectedItems.
        items.set(position, new ParcelablePair(item.first, checked ? selectionCounter : null));
    }

    public final void setItems(Collection<String> items, int activePosition)
    {
        this.items.clear();

        // A single item starts checked with the current counter value, and the counter then grows;
        // with several items all start unchecked. Example: one string with the counter at 7 gives
        // stamp 7 and leaves the counter at 8.
        Integer selectionId = items.size() == 1 ? selectionCounter++ : null;

        for (String item : items)
        {
            this.items.add(new ParcelablePair(item, selectionId));
        }

        this.selectedCount = items.size() == 1 ? 1 : 0;
        this.activePosition = activePosition;
        ((ShortcutsDialogFragment.EntityCountBinder) this.listener).onSelectionCountChanged(this.selectedCount);

        // Rebinds all rows so their visibility follows the new activePosition.
        notifyDataSetChanged();
    }
}
