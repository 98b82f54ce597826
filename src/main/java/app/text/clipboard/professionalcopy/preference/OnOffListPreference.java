/*
 * A list preference with two choices stored as "on" and "off". Its summary shows the label of the
 * current choice and is updated on every change.
 */
package app.text.clipboard.professionalcopy.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.preference.Preference;

public class OnOffListPreference extends ListPreference
{
    public OnOffListPreference(Context context)
    {
        super(context);
    }

    public void setOnOffEntries(String currentValue, String onSummary, String offSummary, boolean onFirst)
    {
        // onFirst only decides the display order; the stored values are "on" and "off" either way.
        if (onFirst)
        {
            this.setEntryValues(new CharSequence[]{"on", "off"});
            this.setEntries(new CharSequence[]{onSummary, offSummary});
        }
        else
        {
            this.setEntryValues(new CharSequence[]{"off", "on"});
            this.setEntries(new CharSequence[]{offSummary, onSummary});
        }

        this.setOnPreferenceChangeListener(new SummaryChangeListener(onSummary, offSummary));

        // Any value other than "on", null included, shows the off summary.
        if ("on".equals(currentValue))
        {
            this.setSummary(onSummary);
        }
        else
        {
            this.setSummary(offSummary);
        }
    }

    public class SummaryChangeListener implements Preference.OnPreferenceChangeListener
    {
        public final String summaryOn;
        public final String summaryOff;

        public SummaryChangeListener(String onSummary, String offSummary)
        {
            this.summaryOn = onSummary;
            this.summaryOff = offSummary;
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue)
        {
            // A null or non-"on" value shows the off summary. Both paths return true, so every
            // change is accepted.
            if ("on".equals((String) newValue))
            {
                OnOffListPreference.this.setSummary(summaryOn);
                return true;
            }

            OnOffListPreference.this.setSummary(summaryOff);
            return true;
        }
    }
}
