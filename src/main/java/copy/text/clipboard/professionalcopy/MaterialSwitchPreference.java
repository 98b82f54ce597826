package copy.text.clipboard.professionalcopy;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

/** The on/off switch preference used by the settings screens. */
public class MaterialSwitchPreference extends SwitchPreference {

    public MaterialSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
