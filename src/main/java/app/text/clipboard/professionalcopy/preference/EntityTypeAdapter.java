/*
 * Shows one MaterialButton per entity type, with an icon, a count label and a spoken description,
 * and keeps at most one type highlighted. A click moves the highlight, rebinds the old and new
 * rows and passes the type to the ActionCallback. The label shows selectedCount only on the
 * highlighted row and 0 on the others, beside that type's total.
 */
package app.text.clipboard.professionalcopy.preference;

import android.content.res.Resources;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.mlkit.nl.entityextraction.Entity;

import copy.text.clipboard.professionalcopy.R;

import java.util.ArrayList;
import java.util.List;

import app.text.clipboard.professionalcopy.extraction.EntityController;

public final class EntityTypeAdapter extends RecyclerView.Adapter<EntityTypeAdapter.EntityTypeViewHolder>
{
    /**
     * Each pair holds an entity type (first) and that type's item count (second).
     */
    public final List<Pair<Integer, Integer>> entries;
    public final ShortcutsDialogFragment.ActionCallback options;

    public int selectedCount;
    /**
     * -1 means no row is highlighted. A row counts as highlighted only while selectionEnabled is
     * also true.
     */
    public int selectedPosition = -1;

    public boolean selectionEnabled = true;

    public static class EntityTypeViewHolder extends RecyclerView.ViewHolder
    {
        public MaterialButton button;

        public EntityTypeViewHolder(View itemView)
        {
            super(itemView);
            button = (MaterialButton) itemView;
        }
    }

    public EntityTypeAdapter(ShortcutsDialogFragment.ActionCallback options)
    {
        this.options = options;
        selectedCount = 0;
        entries = new ArrayList<>(0);
    }

    @Override
    public EntityTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.entity_type_row, parent, false);

        return new EntityTypeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(EntityTypeViewHolder holder, final int position)
    {
        Pair<Integer, Integer> entry = entries.get(position);
        int type = entry.first;
        Integer icon = EntityController.iconForEntityType(type);
        Resources resources = holder.button.getResources();

        boolean selected = selectedPosition == position && selectionEnabled;

        if (icon != null)
        {
            holder.button.setIconResource(icon);
            // Formats entity_quantity with the selected count on the highlighted row, or 0
            // elsewhere, followed by the total. Example: highlighted with selectedCount 2 and 5
            // items gives the arguments 2 and 5. The text is set only when the type has an icon.
            String buttonText = resources.getString(R.string.entity_quantity, selected ? selectedCount : 0, entry.second);
            holder.button.setText(buttonText);
        }
        else
        {
            holder.button.setIcon(null);
        }

        Integer desc = null;
        // The negative codes -1, -2 and -3 are checked alongside ML Kit's Entity constants. Any
        // other type leaves the content description unchanged.
        if (type == Entity.TYPE_ADDRESS)
        {
            desc = R.string.entity_type_addresses;
        }
        else if (type == -2)
        {
            desc = R.string.entity_type_arobases;
        }
        else if (type == Entity.TYPE_DATE_TIME)
        {
            desc = R.string.entity_type_datetimes;
        }
        else if (type == Entity.TYPE_EMAIL)
        {
            desc = R.string.entity_type_emails;
        }
        else if (type == -3)
        {
            desc = R.string.entity_type_hashtags;
        }
        else if (type == Entity.TYPE_PHONE)
        {
            desc = R.string.entity_type_phone_numbers;
        }
        else if (type == Entity.TYPE_URL)
        {
            desc = R.string.entity_type_urls;
        }
        else if (type == -1)
        {
            desc = R.string.entity_type_selection;
        }

        if (desc != null)
        {
            holder.button.setContentDescription(resources.getString(desc));
        }

        int colorId = selected ? R.color.colorAccent : R.color.textColorPrimary;
        Resources res = holder.button.getResources();
        // Resolves the color int for the text. Before API 23 it uses Resources.getColor, which
        // takes no theme. The icon tint uses the resource id directly.
        int iconColor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? ResourcesCompat.getColor(res, colorId, null)
                : res.getColor(colorId);
        holder.button.setIconTintResource(colorId);
        holder.button.setTextColor(iconColor);

        holder.button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int previousSelectedPos = selectedPosition;
                // A rebind is needed when the highlight moves or was disabled. Clicking the row
                // that is already highlighted and enabled rebinds nothing and keeps its count, but
                // the callback still runs.
                boolean notifyChanged = selectedPosition != position || !selectionEnabled;

                selectionEnabled = true;

                if (selectedPosition != position)
                {
                    // Moving to another type starts its selected count at zero. Example: highlight
                    // on row 2 with count 3, then a click on row 5 sets the count to 0 and rebinds
                    // rows 2 and 5.
                    selectedCount = 0;
                }

                selectedPosition = position;

                if (notifyChanged)
                {
                    // Rebinding the previous row restores its plain colors and resets its label
                    // count to 0.
                    notifyItemChanged(previousSelectedPos);
                    notifyItemChanged(position);
                }
                // The panel lists this type's items and its actions.
                options.onEntityTypeSelected(type);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return entries.size();
    }
}
