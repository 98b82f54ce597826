/*
 * A list preference with four shortcut choices. Labels come from shortcut_names and match the
 * stored values none, copy, edit and share by index, so the array needs four entries in that
 * order.
 */
package app.text.clipboard.professionalcopy.preference;

import android.content.Context;
import android.preference.ListPreference;

import copy.text.clipboard.professionalcopy.R;

public class ShortcutListPreference extends ListPreference
{

    public ShortcutListPreference(Context context)
    {
        super(context);
        this.setEntries(R.array.shortcut_names);
        this.setEntryValues(new CharSequence[]{
                "none", "copy", "edit", "share"
        });
    }
}
