/*
 * Builds the extra-options settings screen in code: three general switches, a shortcuts category
 * with double-tap and long-press actions, and an advanced category that exists only when the
 * hosting SettingsActivity reports a non-null battery-optimization state. The whitelist switch
 * does not store a user toggle that departs from the system state. Its listener opens the system
 * battery screen and vetoes the change instead. onResume reads the state again, sets the switch to
 * it and installs a listener holding that state, so the switch follows what was decided in the
 * system screen.
 */
package text.clipboard.professionalcopy.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import copy.text.clipboard.professionalcopy.MaterialSwitchPreference;
import copy.text.clipboard.professionalcopy.R;
import copy.text.clipboard.professionalcopy.settings.SettingsActivity;

import app.text.clipboard.professionalcopy.preference.ShortcutListPreference;

public class CopySettingsFragment extends PreferenceFragment
        implements FragmentTagOwner
{
    public final static String FRAGMENT_TAG = "other_copy_settings_fragment";

    /**
     * Vetoes a toggle of the whitelist switch when the requested value differs from both the
     * reference state and the switch's current value, and opens a system battery-optimization
     * screen instead.
     */
    public class BatteryOptimizationListener implements Preference.OnPreferenceChangeListener
    {
        /**
         * The whitelist state when the screen was built or last resumed. Auto-unboxed in the
         * comparison below, so it must not be null.
         */
        public final Boolean initialChecked;

        public BatteryOptimizationListener(Boolean initialChecked)
        {
            this.initialChecked = initialChecked;
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue)
        {
            // newValue is the requested state, while isChecked still returns the state before this
            // change, because the listener runs before the value is stored.
            boolean checked = (Boolean) newValue;
            boolean realChecked = ((MaterialSwitchPreference)preference).isChecked();

            // Example: reference false, switch off, user turns it on: checked true differs from
            // both, so the request screen opens and the switch stays off. If checked equals the
            // reference, the change is accepted and stored.
            if(initialChecked != checked && realChecked != checked)
            {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Turning on uses the request action for this package, which takes the package:
                // URI set below; turning off opens the general optimization settings list with no
                // data.
                intent.setAction(checked ? Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                                    : Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                if(checked)
                    intent.setData(Uri.parse("package:" + getActivity().getPackageName()));

                // When no activity handles the intent, a short toast is shown instead, and the
                // switch still keeps its old value.
                try{ startActivity(intent); }
                catch (ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.error_no_package_found), Toast.LENGTH_SHORT)
                            .show();
                }

                // Returning false leaves the switch unchanged; whatever happened in the system
                // screen is applied in onResume.
                return false;
            }

            return true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setPreferenceScreen(getPreferenceManager().createPreferenceScreen(getActivity()));

        // Each key below names the default shared-preferences entry the switch or list persists
        // to; the default applies while none is stored.
        MaterialSwitchPreference previewCopyZonesPref = new MaterialSwitchPreference(getActivity(), null);
        previewCopyZonesPref.setDefaultValue(true);
        previewCopyZonesPref.setSummary(R.string.preview_copy_zones_pref_description);
        previewCopyZonesPref.setTitle(R.string.preview_copy_zones_pref_title);
        previewCopyZonesPref.setKey("preview_copy_zones");
        getPreferenceScreen().addPreference(previewCopyZonesPref);

        MaterialSwitchPreference fullScreenModePref = new MaterialSwitchPreference(getActivity(), null);
        fullScreenModePref.setDefaultValue(false);
        fullScreenModePref.setSummary(R.string.pref_full_screen_summary);
        fullScreenModePref.setTitle(R.string.pref_full_screen_title);
        fullScreenModePref.setKey("full_screen_auto");
        getPreferenceScreen().addPreference(fullScreenModePref);

        MaterialSwitchPreference disableAnimations = new MaterialSwitchPreference(getActivity(), null);
        disableAnimations.setDefaultValue(false);
        disableAnimations.setSummary(R.string.disable_animation_pref_summary);
        disableAnimations.setTitle(R.string.disable_animation_pref_title);
        disableAnimations.setKey("disable_animation");
        getPreferenceScreen().addPreference(disableAnimations);

        PreferenceCategory shortcutsCategory = new PreferenceCategory(getActivity());
        shortcutsCategory.setTitle(R.string.pref_shortcuts_category);
        getPreferenceScreen().addPreference(shortcutsCategory);

        ShortcutListPreference doubleTapPref = new ShortcutListPreference(getActivity());
        doubleTapPref.setDefaultValue("copy");
        doubleTapPref.setKey("shortcut_doubletap");
        doubleTapPref.setTitle(R.string.pref_doubletap_shortcut_title);
        doubleTapPref.setSummary(R.string.pref_doubletap_shortcut_summary);
        shortcutsCategory.addPreference(doubleTapPref);

        ShortcutListPreference longPressPref = new ShortcutListPreference(getActivity());
        longPressPref.setDefaultValue("edit");
        longPressPref.setKey("shortcut_longpress");
        longPressPref.setTitle(R.string.pref_longpress_shortcut_title);
        longPressPref.setSummary(R.string.pref_longpress_shortcut_summary);
        shortcutsCategory.addPreference(longPressPref);

        // The "Advanced" category is only shown when the whitelist state is known
        Boolean whiteListEnabled = ((SettingsActivity)getActivity()).isBatteryOptimizationIgnored();
        // A null state drops the whole advanced category, including the exclude-unimportant-zones
        // switch, so findPreference in onResume then finds no whitelist switch.
        if(whiteListEnabled != null)
        {
            PreferenceCategory advancedCategory = new PreferenceCategory(getActivity());
            advancedCategory.setTitle(R.string.pref_advanced_category);
            getPreferenceScreen().addPreference(advancedCategory);

            MaterialSwitchPreference whiteListAppPref = new MaterialSwitchPreference(getActivity(), null);
            whiteListAppPref.setDefaultValue(false);
            // whiteListEnabled is non-null here, so unboxing cannot throw; the switch shows the
            // system state rather than any stored value.
            whiteListAppPref.setChecked(whiteListEnabled);
            whiteListAppPref.setKey("uc_whitelist_app");
            whiteListAppPref.setTitle(R.string.pref_whitelist_title);
            whiteListAppPref.setSummary(R.string.pref_whitelist_summary);
            // The listener keeps the state from this moment as its reference, until onResume
            // renews it.
            whiteListAppPref.setOnPreferenceChangeListener(new BatteryOptimizationListener(whiteListEnabled));
            advancedCategory.addPreference(whiteListAppPref);

            MaterialSwitchPreference excludeUnimportantZonesPref = new MaterialSwitchPreference(getActivity(), null);
            excludeUnimportantZonesPref.setDefaultValue(false);
            excludeUnimportantZonesPref.setKey("pref_exclude_unimportant_zones");
            excludeUnimportantZonesPref.setTitle(R.string.pref_exclude_unimportant_zones_title);
            excludeUnimportantZonesPref.setSummary(R.string.pref_exclude_unimportant_zones_summary);
            advancedCategory.addPreference(excludeUnimportantZonesPref);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.app_name);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle(R.string.more_options_actionbar_subtitle);

        // Read again on each resume because the user may have come back from the system battery
        // screen; null means the state is unknown.
        Boolean whitelistEnabled = ((SettingsActivity) getActivity()).isBatteryOptimizationIgnored();

        // Keep the "whitelist" switch in sync with the current whitelist state
        Preference whitelistApp = getPreferenceScreen().findPreference("uc_whitelist_app");

        // whitelistApp is null when onCreate skipped the advanced category; a null state leaves
        // the switch and its listener as they were.
        if(whitelistApp != null && whitelistEnabled != null) {
            ((MaterialSwitchPreference) whitelistApp).setChecked(whitelistEnabled);
            // The state may have changed in the system screen: it is the listener's new reference.
            whitelistApp.setOnPreferenceChangeListener(new BatteryOptimizationListener(whitelistEnabled));
        }
    }

    @Override
    public String fragmentName()
    {
        return FRAGMENT_TAG;
    }
}
