/*
 * Builds the app's main settings screen and keeps it in step with stored state and system state.
 * onCreate loads the base preference XML and then appends preferences built in code: a
 * battery-optimization warning, a purchase entry, onboarding, a triggers category, an options
 * category and an about category. Each of these is wired to one of the inner listener classes. The
 * code reads keys such as "service_active", "accessibility_active", "notification_active" and
 * "long_click_button" from the default SharedPreferences. updateServiceState turns the combined
 * service state into the "linked_pref" summary and the foreground notification, and onResume
 * re-syncs the switches and the warning when the user comes back from system screens. The host
 * activity is cast to SettingsActivity, AppCompatActivity and InAppPurchaseActivity, so it must be
 * all three, and getArguments() must be non-null.
 */
package text.clipboard.professionalcopy.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import copy.text.clipboard.professionalcopy.FAQActivity;
import copy.text.clipboard.professionalcopy.MaterialSwitchPreference;
import copy.text.clipboard.professionalcopy.R;
import copy.text.clipboard.professionalcopy.SwitchAppWidgetProvider;
import copy.text.clipboard.professionalcopy.UniversalCopyService;
import copy.text.clipboard.professionalcopy.onboarding.OnboardingActivity;
import copy.text.clipboard.professionalcopy.settings.SettingsActivity;

import java.util.LinkedHashMap;

import app.text.clipboard.professionalcopy.Utils;
import app.text.clipboard.professionalcopy.billing.InAppPurchaseActivity;
import app.text.clipboard.professionalcopy.preference.OnOffListPreference;

/**
 * A PreferenceFragment that also takes purchase-state callbacks through onChange and reports its
 * tag through fragmentName.
 */
public class SettingsFragment extends PreferenceFragment
        implements InAppPurchaseActivity.OnBooleanChange, FragmentTagOwner {

    public static final String FRAGMENT_TAG = "main_settings_fragment";

    /**
     * Nullable cache of the navigation-bar check: null means not computed yet, so onCreate runs
     * the check only while it is null and otherwise reuses the value already here.
     */
    public Boolean hasNavigationBar;

    @Override
    public void onChange(boolean newValue) {
        // Only a true value acts, retitling the purchase entry to manage purchases; false leaves
        // the title as it is, so an earlier retitle is not undone.
        if (newValue) {
            Preference prefToUpdate = getPreferenceScreen().findPreference("uc_plus_pref");
            // The "uc_plus_pref" entry is added in onCreate, so a callback that comes before that
            // finds nothing and is ignored.
            if (prefToUpdate != null) {
                prefToUpdate.setTitle(R.string.manage_purchases_title);
                prefToUpdate.setSummary(R.string.manage_purchases_description);
            }
        }
    }

    /**
     * Callers pass the combined service-and-accessibility flag as serviceState. The notification
     * branch does not depend on it: notificationState true shows the foreground notification even
     * when the service is inactive.
     */
    public final void updateServiceState(final boolean serviceState, final boolean notificationState) {
        Preference linkedPreference = getPreferenceScreen().findPreference("linked_pref");
        if (serviceState) {
            linkedPreference.setSummary(R.string.pref_active_summary);
        } else {
            linkedPreference.setSummary(R.string.pref_inactive_summary);
        }

        if(notificationState) {
            UniversalCopyService.showForegroundServiceNotification(getActivity());
        }
        else {
            UniversalCopyService.cancelNotification(getActivity());
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The XML must be loaded first: it supplies "service_active", which is looked up just
        // below and named as a dependency later, and every preference built in code is appended
        // after its entries.
        addPreferencesFromResource(R.xml.preferences);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Accent colour, used later only for the small "PLUS" suffix of the purchase title.
        final int colorAccentInt = this.getResources().getColor(R.color.colorAccent);

        final Preference serviceActive = getPreferenceScreen()
                .findPreference("service_active");

        // Init the service toggle
        serviceActive.setOnPreferenceChangeListener(new ServiceToggleListener());

        // Show warning msg to ask to turn off battery optimization
        final Boolean ignoreBatteryOpti = ((SettingsActivity) getActivity()).isBatteryOptimizationIgnored();

        // The warning appears only when the arguments flag an accessibility reset and the battery
        // check returned exactly FALSE; a null (unknown) result shows no warning, because
        // Boolean.FALSE.equals(null) is false.
        if (getArguments().getBoolean("accessibility_was_reset", false) &&
                Boolean.FALSE.equals(ignoreBatteryOpti)) {
            Preference warningPreference = new Preference(getActivity());
            // This key lets onResume find the warning later to rewrite its summary or remove it.
            warningPreference.setKey("uc_warning_whitelist_app");
            final String warnButtonTxt = getString(R.string.ask_whitelist);

            final int warningColor = getResources().getColor(R.color.warningColor);

            SpannableString warningSpan = new SpannableString(warnButtonTxt);
            // Span to set text color to warning color
            warningSpan.setSpan(new ForegroundColorSpan(warningColor), 0, warningSpan.length(), 0);
            // Add warning span
            warningPreference.setSummary(warningSpan);

            warningPreference.setOnPreferenceClickListener(new IgnoreBatteryClickListener());
            getPreferenceScreen().addPreference(warningPreference);
        }

        // Show Uc Plus section
        Preference ucPlusPreference = new Preference(getActivity());
        // onChange looks this key up to retitle the entry once a purchase is reported.
        ucPlusPreference.setKey("uc_plus_pref");
        final String moreOptionsTxt = getString(R.string.uc_plus_pref_title);

        // The suffix " PLUS" is five characters and the span starts four from the end, so only
        // "PLUS" is styled and the space is not; for a title "More", the text "More PLUS" has
        // length 9 and the spans cover 5 to 9.
        SpannableString commandSpan = new SpannableString(moreOptionsTxt + " PLUS");
        final int startIndex = commandSpan.length() - 4;
        final int endIndex = commandSpan.length();
        // Span to set text "super" style
        commandSpan.setSpan(new SuperscriptSpan(), startIndex, endIndex, 0);
        // Make the "super" smaller
        commandSpan.setSpan(new RelativeSizeSpan(0.7f), startIndex, endIndex, 0);
        // Set the command color to the accent color
        commandSpan.setSpan(new ForegroundColorSpan(colorAccentInt), startIndex, endIndex, 0);
        ucPlusPreference.setTitle(commandSpan);

        ucPlusPreference.setSummary(R.string.uc_plus_pref_description);
        ucPlusPreference.setOnPreferenceClickListener(new PurchaseClickListener());
        getPreferenceScreen().addPreference(ucPlusPreference);

        // Add a entry to see greetings page again
        Preference seeGreetingsAgainPref = new Preference(getActivity());
        seeGreetingsAgainPref.setTitle(R.string.how_to_use_pref_title);
        seeGreetingsAgainPref.setSummary(R.string.how_to_use_pref_summary);
        seeGreetingsAgainPref.setOnPreferenceClickListener(new OnboardingClickListener());
        getPreferenceScreen().addPreference(seeGreetingsAgainPref);


        // Add the triggers category
        PreferenceCategory triggersCategory = new PreferenceCategory(getActivity());
        triggersCategory.setTitle(R.string.triggers_category);
        getPreferenceScreen().addPreference(triggersCategory);

        // The default follows the system's notification setting for the app; like any default, it
        // applies only while "notification_active" has no stored value.
        MaterialSwitchPreference notificationPref = new MaterialSwitchPreference(getActivity(), null);
        notificationPref.setTitle(R.string.triggers_notification_pref_title);
        notificationPref.setSwitchTextOn(R.string.active);
        notificationPref.setSwitchTextOff(R.string.disabled);
        notificationPref.setDefaultValue(isNotificationsEnabled(getActivity()));
        notificationPref.setKey("notification_active");
        notificationPref.setOnPreferenceChangeListener(new NotificationToggleListener());
        triggersCategory.addPreference(notificationPref);

        // Should we show the button mapping or not
        final int sdkVersion = Build.VERSION.SDK_INT;
        // JELLY_BEAN_MR2 is API 18 and LOLLIPOP is API 21, so three cases follow: below 18 the
        // button list is disabled; from 18 to 20 it is shown without the navigation-bar mappings;
        // from 21 every mapping can appear.
        final boolean isSdkTooOldToAndroidSystemMapping = sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR2;
        final boolean isSdkTooOldToAltLongPress = sdkVersion < Build.VERSION_CODES.LOLLIPOP;

        ListPreference buttonPref = new ListPreference(getActivity());
        buttonPref.setKey("long_click_button");
        buttonPref.setTitle(R.string.triggers_button_pref_title);

        buttonPref.setEnabled(!isSdkTooOldToAndroidSystemMapping);

        if(!isSdkTooOldToAndroidSystemMapping) {
            // A LinkedHashMap keeps insertion order, so the list shows entries in the order they
            // are put; keys are the visible labels and values the stored strings, and two equal
            // labels would collapse into one entry.
            final LinkedHashMap<String, String> buttonValues = new LinkedHashMap<String, String>();
            buttonValues.put(getString(R.string.triggers_button_disabled), "NONE");

            // Each system setting is read with "" as the fallback; an empty result later counts as
            // "no mapping" and its entry is left out.
            final String accessibilityBackButtonValue = Utils.getSystemSetting(getActivity(),
                    "accessibility_back", "com.android.systemui", "");
            final String accessibilityHomeButtonValue =  Utils.getSystemSetting(getActivity(),
                    "accessibility_home", "com.android.systemui", "");
            final String accessibilityRecentButtonValue = Utils.getSystemSetting(getActivity(),
                    "accessibility_recent", "com.android.systemui", "");

            if (hasNavigationBar == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // Compares the full display size with the size the app can use; a difference
                    // in either dimension is taken as a navigation bar. For example, a real
                    // 1080x1920 against a usable 1080x1794 gives a 126-pixel gap, so the result is
                    // true.
                    Display display = getActivity().getWindowManager().getDefaultDisplay();

                    DisplayMetrics realDisplayMetrics = new DisplayMetrics();
                    display.getRealMetrics(realDisplayMetrics);

                    int realHeight = realDisplayMetrics.heightPixels;
                    int realWidth = realDisplayMetrics.widthPixels;

                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    display.getMetrics(displayMetrics);

                    int displayHeight = displayMetrics.heightPixels;
                    int displayWidth = displayMetrics.widthPixels;

                    hasNavigationBar = (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
                } else {
                    // Below API 17, getRealMetrics cannot be used here, so a device with neither a
                    // permanent menu key nor a back key is assumed to have a navigation bar.
                    boolean hasMenuKey = ViewConfiguration.get(getActivity()).hasPermanentMenuKey();
                    boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
                    hasNavigationBar = !hasMenuKey && !hasBackKey;
                }
            }

            final String buttonBackMapping;
            final String buttonHomeMapping;
            final String buttonRecentAppsMapping;

            // Set default values for processing below
            if (!hasNavigationBar) {
                // Without a navigation bar the buttons are hardware keys, so their KeyEvent codes
                // are stored as strings: back becomes "4", home "3" and recent apps "187".
                buttonBackMapping = String.valueOf(KeyEvent.KEYCODE_BACK);
                buttonHomeMapping = String.valueOf(KeyEvent.KEYCODE_HOME);
                buttonRecentAppsMapping = String.valueOf(KeyEvent.KEYCODE_APP_SWITCH);

            // Or if preference is not possible because system is not compatible
            } else if (isSdkTooOldToAltLongPress) {
                // A navigation bar on API 18 to 20 gives empty strings, so the back, recent and
                // home entries are all skipped below.
                buttonBackMapping = "";
                buttonHomeMapping = "";
                buttonRecentAppsMapping = "";

            // Set actual mapping
            } else {
                // On API 21 and up with a navigation bar, the raw systemui values are used, and
                // any that came back empty are also skipped.
                buttonBackMapping = accessibilityBackButtonValue;
                buttonHomeMapping = accessibilityHomeButtonValue;
                buttonRecentAppsMapping = accessibilityRecentButtonValue;
            }

            // The final order is disabled, back, recent, home, volume up, volume down, with only
            // the first and the last two always present.
            if (!"".equals(buttonBackMapping)) {
                buttonValues.put(getString(R.string.triggers_button_back), buttonBackMapping);
            }
            if (!"".equals(buttonRecentAppsMapping)) {
                buttonValues.put(getString(R.string.triggers_button_recent), buttonRecentAppsMapping);
            }
            if (!"".equals(buttonHomeMapping)) {
                buttonValues.put(getString(R.string.triggers_button_home), buttonHomeMapping);
            }
            // Volume keys are always offered, as the strings "24" for volume up and "25" for
            // volume down.
            buttonValues.put(getString(R.string.triggers_button_volup), "" + KeyEvent.KEYCODE_VOLUME_UP);
            buttonValues.put(getString(R.string.triggers_button_voldown), "" + KeyEvent.KEYCODE_VOLUME_DOWN);

            // Both arrays come from the same map, so each label sits at the same index as its
            // stored value.
            buttonPref.setEntries(buttonValues.keySet().toArray(new String[] {}));
            buttonPref.setEntryValues(buttonValues.values().toArray(new String[] {}));
            // "NONE" is the default and is the only built-in value that is not a number, which
            // ButtonMappingListener relies on to tell "no key" apart.
            buttonPref.setDefaultValue("NONE");
            // The listener gets the raw systemui values, not the chosen mappings, and it also
            // matches the KeyEvent codes, so a stored value of either kind gets the right label.
            buttonPref.setOnPreferenceChangeListener(
                    new ButtonMappingListener(accessibilityHomeButtonValue,
                                              accessibilityBackButtonValue,
                                              accessibilityRecentButtonValue,
                                              buttonPref)
            );
            // Calling the listener by hand with the stored value sets the summary and sends the
            // key-watcher broadcast each time the screen is created, not only when the user picks
            // an entry.
            buttonPref.getOnPreferenceChangeListener().onPreferenceChange(buttonPref,
                    prefs.getString("long_click_button", "NONE"));
        } else {
            buttonPref.setSummary(R.string.system_too_old_lollipop_problem);
        }

        triggersCategory.addPreference(buttonPref);
        // On API 18 and up the list is enabled only while "service_active" is on, because the
        // dependency is checked in addition to the SDK-based setEnabled above.
        buttonPref.setDependency("service_active");


        PreferenceCategory optionsCategory = new PreferenceCategory(getActivity());
        optionsCategory.setTitle(R.string.pref_options_category);
        getPreferenceScreen().addPreference(optionsCategory);

        // Add option to enable OCR mode
        MaterialSwitchPreference ocrActive = new MaterialSwitchPreference(getActivity(), null);
        // OCR mode needs API 21 or newer; on older systems the switch is disabled and its summary
        // explains why.
        ocrActive.setDefaultValue(false);
        ocrActive.setTitle(R.string.ocr_pref_title);
        ocrActive.setEnabled(!isSdkTooOldToAltLongPress);
        ocrActive.setKey("ocr_mode_active");

        if(!isSdkTooOldToAltLongPress) {
            ocrActive.setSummary(R.string.ocr_pref_summary);
        }
        else {
            ocrActive.setSummary(R.string.system_too_old_lollipop_problem);
        }

        optionsCategory.addPreference(ocrActive);


        // Add option to auto order the content you copy
        OnOffListPreference autoOrder = new OnOffListPreference(getActivity());
        autoOrder.setDefaultValue("off");
        autoOrder.setTitle(R.string.auto_order_pref_title);
        autoOrder.setKey("pref_auto_order");
        // The current stored value is read with the same default as setDefaultValue, so an unset
        // key is shown the same way it will later be read.
        autoOrder.setOnOffEntries(prefs.getString("pref_auto_order", "off"),
                getString(R.string.auto_order_on_pref_value),
                getString(R.string.auto_order_off_pref_value),
                false);

        optionsCategory.addPreference(autoOrder);

        // Add option to automatically scroll down
        OnOffListPreference autoScroll = new OnOffListPreference(getActivity());
        // Auto-scroll is the only one of these three on/off options that defaults to "on".
        autoScroll.setDefaultValue("on");
        autoScroll.setTitle(R.string.auto_scroll_pref_title);
        autoScroll.setKey("pref_scroll_mode");
        autoScroll.setOnOffEntries(prefs.getString("pref_scroll_mode", "on"),
                getString(R.string.auto_scroll_on_pref_value),
                getString(R.string.auto_scroll_off_pref_value),
                true);

        optionsCategory.addPreference(autoScroll);

        // Add option to automatically select the current text field
        OnOffListPreference autoSelect = new OnOffListPreference(getActivity());
        autoSelect.setDefaultValue("off");
        autoSelect.setTitle(R.string.auto_select_pref_title);
        autoSelect.setKey("pref_auto_select");
        autoSelect.setOnOffEntries(prefs.getString("pref_auto_select", "off"),
                getString(R.string.auto_select_on_pref_value),
                getString(R.string.auto_select_off_pref_value),
                false);

        optionsCategory.addPreference(autoSelect);

        // Add preference to switch to more options section
        Preference otherOptionsPreference = new Preference(getActivity());
        otherOptionsPreference.setTitle(R.string.other_copy_options);
        otherOptionsPreference.setOnPreferenceClickListener(new OtherOptionsClickListener());

        optionsCategory.addPreference(otherOptionsPreference);
        // The dependency is on the category, so every option inside it is disabled while the
        // service switch is off.
        optionsCategory.setDependency("service_active");

        // Add the about category
        PreferenceCategory aboutCategory = new PreferenceCategory(getActivity());
        aboutCategory.setTitle(R.string.pref_category_about_title);
        getPreferenceScreen().addPreference(aboutCategory);


        Preference shareAppPref = new Preference(getActivity());
        shareAppPref.setTitle(R.string.pref_share_title);
        shareAppPref.setSummary(R.string.pref_share_summary);
        shareAppPref.setOnPreferenceClickListener(new ShareClickListener());
        aboutCategory.addPreference(shareAppPref);

        Preference faqPref = new Preference(getActivity());
        faqPref.setTitle(R.string.faq_title);
        faqPref.setSummary(R.string.faq_description);
        faqPref.setOnPreferenceClickListener(new FaqClickListener());
        aboutCategory.addPreference(faqPref);

            MaterialSwitchPreference darkThemePref = new MaterialSwitchPreference(getActivity(), null);
            darkThemePref.setTitle(R.string.night_mode_preference);
            darkThemePref.setKey("night_mode");
            darkThemePref.setDefaultValue(false);
            // The listener applies the chosen night mode at once; the switch's stored value is
            // kept because the listener returns true.
            darkThemePref.setOnPreferenceChangeListener(new NightModeListener(this));
            aboutCategory.addPreference(darkThemePref);

        Preference privacyPolicyPref = new Preference(getActivity());
        privacyPolicyPref.setTitle(R.string.policy_title);
        privacyPolicyPref.setOnPreferenceClickListener(new PrivacyPolicyClickListener());
        aboutCategory.addPreference(privacyPolicyPref);

        Preference aboutPref = new Preference(getActivity());
        aboutPref.setTitle(R.string.pref_about_title);

        try {
            // The version name is added to the about summary; if the package lookup fails, the
            // summary is never set and only the title shows.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String version = pInfo.versionName;
            aboutPref.setSummary(getResources().getString(R.string.pref_about_summary) + " " + version);
        } catch (PackageManager.NameNotFoundException e) {

        }
        aboutPref.setOnPreferenceClickListener(new RateAppClickListener());
        aboutCategory.addPreference(aboutPref);
// Runs the notification-permission check on every creation of this fragment.
allowPermission();
    }

    /**
     * Acts only on API 33 and up. If the system says a rationale should be shown, the user gets
     * the settings dialog; otherwise a request is made only while the permission is not yet
     * granted. Before any request the rationale flag is false, so the first run asks directly.
     */
    public void allowPermission(){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.POST_NOTIFICATIONS)) {
                Log.e("TAG", "onRequestPermissionsResult: shouldShowRequestPermissionRationale" );
                showPermissionRationaleDialog();
            } else {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    Log.e("TAG", "onRequestPermissionsResult: ssettings houldShowRequestPermissionRationale" );

                    // The same request code is used when the notification switch is turned on.
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.POST_NOTIFICATIONS},
                            1011);
                }
            }
        }
    }

    /**
     * Sends the user to this app's notification settings instead of requesting again, for the case
     * where a plain request was already turned down; Cancel only closes the dialog.
     */
    private void showPermissionRationaleDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Permission Required");
        builder.setMessage("This app requires permission to post notifications.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
                getActivity().startActivity(intent);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        final ActionBar actionBar =
                ((AppCompatActivity)getActivity()).getSupportActionBar();
        // Clears the action-bar subtitle so that this screen shows none.
        actionBar.setSubtitle(null);

        Preference whitelistWarningPref = getPreferenceScreen().findPreference("uc_warning_whitelist_app");
        MaterialSwitchPreference serviceActive = (MaterialSwitchPreference) getPreferenceScreen()
                .findPreference("service_active");

        // The service switch shows as on only when both the fragment's own "service_active" flag
        // and "accessibility_active" are true.
        if (serviceActive != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(serviceActive.getContext());
            boolean selfServiceState = prefs.getBoolean("service_active", false);
            boolean accessibilityState = prefs.getBoolean("accessibility_active", false);
            boolean notificationState = prefs.getBoolean("notification_active", isNotificationsEnabled(serviceActive.getContext()));

            serviceActive.setChecked(selfServiceState && accessibilityState);

            updateServiceState(selfServiceState && accessibilityState, notificationState);
            // Once the service is fully active the warning is removed, and the local is set to
            // null so the battery block below skips it.
            if (whitelistWarningPref != null && selfServiceState && accessibilityState) {
                getPreferenceScreen().removePreference(whitelistWarningPref);
                whitelistWarningPref = null;
            }
        }

        final Boolean ignoreBatteryOpti = ((SettingsActivity) getActivity()).isBatteryOptimizationIgnored();
        // If battery optimization is now ignored and the warning is still there: after an
        // accessibility reset it stays, with a toast and a "done" summary; otherwise it is
        // removed.
        if (whitelistWarningPref != null && Boolean.TRUE.equals(ignoreBatteryOpti)) {
            if (getArguments().getBoolean("accessibility_was_reset", false)) {
                Toast.makeText(getActivity(), R.string.whitelist_toast_confirm, Toast.LENGTH_LONG).show();
                final int warningColor = getResources().getColor(R.color.warningColor);
                SpannableString warningSpan = new SpannableString(getString(R.string.ask_whitelist_done));
                warningSpan.setSpan(new ForegroundColorSpan(warningColor), 0, warningSpan.length(), 0);
                whitelistWarningPref.setSummary(warningSpan);
            } else {
                getPreferenceScreen().removePreference(whitelistWarningPref);
            }
        }

        // Syncs a "uc_whitelist_app" switch if the screen has one; when the battery state is
        // unknown (null), its checked state is left unchanged.
        Preference ucWhitelistApp = getPreferenceScreen().findPreference("uc_whitelist_app");
        if (ucWhitelistApp != null && ignoreBatteryOpti != null) {
            ((MaterialSwitchPreference) ucWhitelistApp).setChecked(ignoreBatteryOpti);
        }
    }

    /**
     * Before API 24 the system offers no per-app notification check here, so the method returns
     * true.
     */
    @SuppressLint("NewApi")
    public static boolean isNotificationsEnabled(Context context) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getSystemService(NotificationManager.class).areNotificationsEnabled();
        }

        return true;
    }

    @Override
    public String fragmentName() {
        return FRAGMENT_TAG;
    }

    /**
     * True forces night mode. False switches to following the system, not to forced day mode.
     */
    public class NightModeListener implements Preference.OnPreferenceChangeListener {
        public NightModeListener(SettingsFragment settingsFragment) {}

        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            AppCompatDelegate.setDefaultNightMode(
                    ((boolean) value) ?
                            AppCompatDelegate.MODE_NIGHT_YES :
                            AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            );
            return true;
        }
    }

    /**
     * Does nothing if a CopySettingsFragment already fills nav_host_fragment. Its tag is read by
     * reflection from a static FRAGMENT_TAG field; if that fails, the error is logged and nothing
     * is shown. An existing fragment with that tag is reused, otherwise a new one is made. The
     * back-stack entry makes Back return here, and commitAllowingStateLoss avoids an exception if
     * the state was already saved, at the risk of that transaction being lost.
     */
    public class OtherOptionsClickListener implements Preference.OnPreferenceClickListener {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            FragmentManager manager = getFragmentManager();
            Fragment shown = manager.findFragmentById(R.id.nav_host_fragment);

            if (shown != null && CopySettingsFragment.class.isInstance(shown)) {
                return true;
            }

            try {
                final String tag = (String) CopySettingsFragment.class.getField("FRAGMENT_TAG").get(null);

                Fragment copySettingsFragment = manager.findFragmentByTag(tag);

                if (copySettingsFragment == null) {
                    try {
                        copySettingsFragment = CopySettingsFragment.class.newInstance();
                    } catch (Exception e) {
                        Log.e("professional_copy", "Instantiating a fragment failed !", e);
                        return true;
                    }
                }

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.nav_host_fragment, copySettingsFragment, tag);


                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
            } catch (Exception e) {
                Log.e("professional_copy", "Trying to show a fragment without a FRAGMENT_TAG property",
                        e);
            }

            return true;
        }
    }

    public class PurchaseClickListener implements Preference.OnPreferenceClickListener {
        @Override
        public boolean onPreferenceClick(Preference preference) {
                ((InAppPurchaseActivity) SettingsFragment.this.getActivity()).startPurchaseActivity();

            // Returning true marks the click as handled; the activity is cast to
            // InAppPurchaseActivity to start the purchase flow.
            return true;
        }
    }

    /**
     * The return value decides whether the switch change is stored. A widget update is sent on
     * every attempt, even a rejected one. With accessibility active, any change is accepted.
     * Without it, turning the switch on shows the accessibility dialog and is rejected, while
     * turning it off is accepted.
     */
    public class ServiceToggleListener implements Preference.OnPreferenceChangeListener {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(preference.getContext());
            boolean accessibilityState = sharedPref.getBoolean("accessibility_active", false);
            boolean notificationState = sharedPref.getBoolean("notification_active", isNotificationsEnabled(preference.getContext()));
            boolean newState = (boolean) newValue;

            SwitchAppWidgetProvider.sendWidgetUpdate(SettingsFragment.this.getActivity());

            if (accessibilityState) {
                updateServiceState(newState, notificationState);

                return true;
            }

            // The isChecked comparison limits the dialog to a real off-to-on change; a call that
            // passes true while the switch is already on skips it and is accepted below.
            if (((MaterialSwitchPreference) preference).isChecked() != newState
                    && newState) {
                Utils.showAccessibilityDialog(preference.getContext());

                // Ignore service toggling cause accessibility service is not active
                return false;
            }

            updateServiceState(newState, notificationState);
            return true;
        }

        /**
         * Opens the system accessibility settings; if nothing can handle that, a toast is shown
         * instead, and the dialog is closed in both cases.
         */
        public class OpenAccessibilityClickListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    SettingsFragment.this.startActivity(
                            new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                } catch(ActivityNotFoundException e) {
                    Toast.makeText(SettingsFragment.this.getActivity(),
                            SettingsFragment.this.getResources().getString(R.string.error_no_package_found),
                            Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        }
    }

    /**
     * Turning notifications off always succeeds and cancels the notification. Turning them on
     * below API 33 shows the notification and is accepted. On API 33 and up it is accepted only
     * when the permission is already granted; otherwise the rationale dialog or a request is shown
     * and false keeps the switch off until the user tries again after granting.
     */
    public class NotificationToggleListener implements Preference.OnPreferenceChangeListener {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            PreferenceManager.getDefaultSharedPreferences(preference.getContext());

            final boolean newState = (boolean) newValue;
            if (newState) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(SettingsFragment.this.getActivity(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                        // Permission is granted
                        // You can now show notifications
                         UniversalCopyService.showForegroundServiceNotification(SettingsFragment.this.getActivity());
                        return true;
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(SettingsFragment.this.getActivity(), Manifest.permission.POST_NOTIFICATIONS)) {
                        // Permission was denied before
                        // Show a dialog to guide the user to app settings
                        showPermissionRationaleDialog();


                    } else {
                        // Permission is denied
                        // You need to request the permission
                        ActivityCompat.requestPermissions(SettingsFragment.this.getActivity(), new String[]{Manifest.permission.POST_NOTIFICATIONS},
                                1011);
                    }
                } else {
                    // For Android versions below 13, notification permission is granted by default
                    // You can show notifications
                    UniversalCopyService.showForegroundServiceNotification(SettingsFragment.this.getActivity());
                 return true;
                    }
                // Reached only on API 33 and up without the permission, after the dialog or
                // request was shown; the switch stays off.
                return false;
            } else  {

                UniversalCopyService.cancelNotification(SettingsFragment.this.getActivity());
               return  true;
            }

        }

    }

    /**
     * Turns a stored value back into its label and tells listeners whether a real key is chosen.
     * Home is checked first, then back, then recent, each matching either the systemui value or
     * the KeyEvent code; then the volume codes; anything else, "NONE" included, gets the disabled
     * label. For example, "25" gives the volume-down label and a true extra, while "NONE" gives
     * the disabled label and false.
     */
    public class ButtonMappingListener implements Preference.OnPreferenceChangeListener {

        /**
         * The raw systemui values captured in onCreate; any of them may be empty.
         */
        public final String homeKeyValue;
        public final String backKeyValue;
        public final String recentKeyValue;
        public final ListPreference listPreference;

        public ButtonMappingListener(String home, String back, String recent,
                                     ListPreference listPref) {
            super();
            homeKeyValue = home;
            backKeyValue = back;
            recentKeyValue = recent;
            listPreference = listPref;
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {

            String customValue = (String) newValue;
            String listLabel = getString(R.string.triggers_button_disabled);

            if (!homeKeyValue.equals(customValue)
                    && !String.valueOf(KeyEvent.KEYCODE_HOME).equals(customValue)) {
                if (!backKeyValue.equals(customValue)
                        && !String.valueOf(KeyEvent.KEYCODE_BACK).equals(customValue)) {
                    if (!recentKeyValue.equals(customValue)
                            && !String.valueOf(KeyEvent.KEYCODE_APP_SWITCH).equals(customValue)) {
                        if (String.valueOf(KeyEvent.KEYCODE_VOLUME_DOWN).equals(customValue)) {
                            listLabel = getString(R.string.triggers_button_voldown);
                        } else if (String.valueOf(KeyEvent.KEYCODE_VOLUME_UP).equals(customValue)) {
                            listLabel = getString(R.string.triggers_button_volup);
                        }

                    } else {
                        listLabel = getString(R.string.triggers_button_recent);
                    }

                } else {
                    listLabel = getString(R.string.triggers_button_back);
                }

            } else {
                listLabel = getString(R.string.triggers_button_home);
            }

            listPreference.setSummary(listLabel);

            boolean customValueIsInt = true;

            // Only key codes are numeric, so a failed parse means no key is mapped; "NONE" fails,
            // and so does a number too large for an int.
            try {
                Integer.parseInt(customValue);
            } catch (NumberFormatException ex) {
                customValueIsInt = false;
            }

            // The broadcast carries only whether a numeric key code was chosen, not the code
            // itself.
            Intent intent = new Intent("PROFESSIONAL_COPY_TOGGLE_KEYWATCHER");
            intent.putExtra("keywatcher_toggle_value", customValueIsInt);
            SettingsFragment.this.getActivity().sendBroadcast(intent);

            return true;
        }
    }

    // Ask the user to exempt the app from battery optimization
    public class IgnoreBatteryClickListener implements Preference.OnPreferenceClickListener {
        /**
         * Opens the system prompt to exempt this package from battery optimization; the package is
         * named through the "package:" data URI.
         */
        @Override
        public boolean onPreferenceClick(Preference preference) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("package:" + SettingsFragment.this.getActivity().getPackageName()));
            SettingsFragment.this.startActivity(intent);

            return true;
        }
    }

    /**
     * Shares a text message through a chooser; if no app can take it, a toast is shown and the
     * click still counts as handled.
     */
    public class ShareClickListener implements Preference.OnPreferenceClickListener {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            final Context context = preference.getContext();

            final Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text) +
                    " - http://link.example/app");
            sendIntent.setType("text/plain");

            try {
                SettingsFragment.this.startActivity(
                        Intent.createChooser(sendIntent,
                                getResources().getString(R.string.share_title))
                );
            } catch(ActivityNotFoundException e) {
                Toast.makeText(context,
                        SettingsFragment.this.getResources().getString(R.string.error_no_package_found),
                        Toast.LENGTH_SHORT).show();
            }

            return true;
        }
    }

    public class FaqClickListener implements Preference.OnPreferenceClickListener {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            SettingsFragment.this.startActivity(
                    new Intent(SettingsFragment.this.getActivity(), FAQActivity.class));
            return true;
        }
    }

    public class OnboardingClickListener implements Preference.OnPreferenceClickListener {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            SettingsFragment.this.startActivity(
                    new Intent(SettingsFragment.this.getActivity(), OnboardingActivity.class));
            return true;
        }
    }

    /**
     * Opens this package's store page through a market URI; if no app handles that scheme, a toast
     * is shown instead.
     */
    public class RateAppClickListener implements Preference.OnPreferenceClickListener {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            final Context context = preference.getContext();

            final Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("market://details?id=" + context.getPackageName()));

            try {
                SettingsFragment.this.startActivity(intent);
            } catch(ActivityNotFoundException e) {
                Toast.makeText(context,
                        SettingsFragment.this.getResources().getString(R.string.error_no_package_found),
                        Toast.LENGTH_SHORT).show();
            }

            return true;
        }
    }

    /**
     * Opens the privacy-policy page in a viewer app; if none is installed, the same error toast is
     * shown.
     */
    public class PrivacyPolicyClickListener implements Preference.OnPreferenceClickListener {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            final Context context = preference.getContext();

            final Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("https://policy.example/privacy"));

            try {
                SettingsFragment.this.startActivity(intent);
            } catch(ActivityNotFoundException e) {
                Toast.makeText(context,
                        SettingsFragment.this.getResources().getString(R.string.error_no_package_found),
                        Toast.LENGTH_SHORT).show();
            }

            return true;
        }
    }
}
