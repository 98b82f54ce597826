package copy.text.clipboard.professionalcopy.settings;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.preference.*;
import android.provider.Settings;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import copy.text.clipboard.professionalcopy.*;
import copy.text.clipboard.professionalcopy.billing.PurchaseActivity;
import copy.text.clipboard.professionalcopy.history.TextCopyHistory;
import copy.text.clipboard.professionalcopy.screenshot.ScreenshotActivity;
import text.clipboard.professionalcopy.fragments.CopySettingsFragment;
import text.clipboard.professionalcopy.fragments.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static String str(int id) {
        return app().getString(id);
    }

    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    public static boolean on(String key) {
        return prefs().getBoolean(key, false);
    }

    public static Class<?> started() throws Exception {
        return Class.forName(shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Starts the launcher activity; serviceOn: accessibility running and the service switched on. */
    public static ActivityController<SettingsActivity> launch(boolean serviceOn) {
        prefs().edit().putBoolean("tutorial_done", true).putBoolean("accessibility_active", serviceOn)
                .putBoolean("service_active", serviceOn).commit();
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, launch).setup();
        idle();
        return controller;
    }

    public static PreferenceFragment shown(Activity activity) {
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    /** Taps the row of the preference with this key or title, as the user does. */
    public static Preference click(PreferenceFragment fragment, String keyOrTitle) {
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Preference p = (Preference) adapter.getItem(i);
            if (keyOrTitle.equals(p.getKey()) || keyOrTitle.equals(String.valueOf(p.getTitle()))) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                idle();
                return p;
            }
        }
        fail("not shown: " + keyOrTitle);
        return null;
    }

    public static ListPreference choose(PreferenceFragment fragment, String key, int index) {
        ListPreference p = (ListPreference) click(fragment, key);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle();
        return p;
    }

    private static int notificationCount() {
        return shadowOf(app().getSystemService(NotificationManager.class)).size();
    }

    private static Class<?> target(PendingIntent intent) throws Exception {
        return Class.forName(shadowOf(intent).getSavedIntent().getComponent().getClassName());
    }

    /** Earlier test classes leave activities undestroyed; a night-mode change would recreate them. */
    @Before
    public void forgetEarlierActivities() throws Exception {
        java.lang.reflect.Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((java.util.Collection<?>) delegates.get(null)).clear();
    }

    @After
    public void resetNightMode() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void bottomNavigationSwitchesTabsAndBackPopsThem() throws Exception {
        SettingsActivity activity = launch(true).get();
        BottomNavigationView nav = activity.findViewById(R.id.bottomNavigationView);
        String more = str(R.string.more_options_actionbar_subtitle);

        tap(nav, R.id.more);
        assertTab(activity, CopySettingsFragment.class, R.id.more, more);
        tap(nav, R.id.history);
        assertTab(activity, TextCopyHistory.class, R.id.history, "History");
        nav.findViewById(R.id.premium).performClick();
        assertEquals(PurchaseActivity.class, started());
        nav.findViewById(R.id.home).performClick();
        assertEquals(SettingsActivity.class, started());

        back(activity);
        assertTab(activity, CopySettingsFragment.class, R.id.more, more);
        back(activity);
        assertTab(activity, SettingsFragment.class, R.id.home, str(R.string.app_name));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private static void tap(BottomNavigationView nav, int id) {
        nav.findViewById(id).performClick();
        idle();
    }

    private static void back(Activity activity) {
        activity.onBackPressed();
        idle();
    }

    private static void assertTab(SettingsActivity activity, Class<?> fragment, int tab, String title) {
        assertEquals(fragment, shown(activity).getClass());
        assertEquals(tab, ((BottomNavigationView) activity.findViewById(R.id.bottomNavigationView)).getSelectedItemId());
        assertEquals(title, String.valueOf(activity.getSupportActionBar().getTitle()));
    }

    @Test
    public void serviceSwitchNeedsAccessibilityThenFollowsIt() {
        ActivityController<SettingsActivity> controller = launch(false);
        PreferenceFragment home = shown(controller.get());
        SwitchPreference service = (SwitchPreference) home.findPreference("service_active");
        Preference linked = home.findPreference("linked_pref");

        click(home, "service_active");
        assertEquals(str(R.string.accessibility_disabled_popup_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertFalse(service.isChecked());
        assertFalse(on("service_active"));

        // The user turns the accessibility service on and comes back
        Robolectric.setupService(UniversalCopyService.class);
        controller.pause().resume();
        assertTrue(service.isChecked());
        assertEquals(str(R.string.pref_active_summary), linked.getSummary());

        click(home, "service_active");
        assertFalse(on("service_active"));
        assertEquals(str(R.string.pref_inactive_summary), linked.getSummary());
        assertEquals(1, notificationCount()); // notification_active is on

        prefs().edit().putBoolean("notification_active", false).commit();
        click(home, "service_active");
        assertTrue(on("service_active"));
        assertEquals(str(R.string.pref_active_summary), linked.getSummary());
        assertEquals(0, notificationCount());
    }

    @Test
    public void notificationSwitchAsksPermissionAndTheNotificationOpensCopyMode() throws Exception {
        SettingsActivity activity = launch(true).get();
        PreferenceFragment home = shown(activity);
        SwitchPreference switchPref = (SwitchPreference) home.findPreference("notification_active");
        assertTrue(switchPref.isChecked()); // default: the system allows notifications

        click(home, "notification_active");
        assertEquals(0, notificationCount());
        click(home, "notification_active");
        assertFalse(switchPref.isChecked());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1011, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);

        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity.onRequestPermissionsResult(1011, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(on("notification_active"));
        NotificationManager manager = app().getSystemService(NotificationManager.class);
        Notification n = shadowOf(manager).getNotification(0);
        assertEquals(NotificationManager.IMPORTANCE_MIN, manager.getNotificationChannel(n.getChannelId()).getImportance());
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(str(R.string.menu_ocr_mode), n.actions[0].title);
        assertEquals(ScreenshotActivity.class, target(n.actions[0].actionIntent));
        assertEquals(str(R.string.menu_normal_mode), n.actions[1].title);
        assertEquals(StartCopyModeActivity.class, target(n.actions[1].actionIntent));

        // A tap on the notification opens StartCopyModeActivity, which the running service answers
        Robolectric.setupService(UniversalCopyService.class);
        shadowOf(app()).clearNextStartedActivities();
        n.contentIntent.send();
        Intent tap = shadowOf(app()).getNextStartedActivity();
        assertEquals("UC_NOTIFICATION_BUTTON", tap.getStringExtra("TRIGGER_TYPE"));
        assertFalse(tap.hasExtra("ocr_mode"));
        assertTrue(Robolectric.buildActivity(StartCopyModeActivity.class, tap).setup().get().isFinishing());
    }

    @Test
    public void optionsAndMoreOptionsAreStoredAndOcrModeSkipsTheOverlay() throws Exception {
        ActivityController<SettingsActivity> controller = launch(true);
        SettingsActivity activity = controller.get();
        PreferenceFragment home = shown(activity);

        click(home, "ocr_mode_active");
        shadowOf(app()).clearNextStartedActivities();
        StartCopyModeActivity start = Robolectric.buildActivity(StartCopyModeActivity.class,
                new Intent(app(), StartCopyModeActivity.class)).setup().get();
        assertTrue(start.isFinishing());
        assertEquals(ScreenshotActivity.class, started());

        assertEquals(str(R.string.auto_order_on_pref_value), choose(home, "pref_auto_order", 1).getSummary());
        assertEquals(str(R.string.auto_scroll_off_pref_value), choose(home, "pref_scroll_mode", 1).getSummary());
        assertEquals(str(R.string.auto_select_on_pref_value), choose(home, "pref_auto_select", 1).getSummary());
        assertEquals("on off on", prefs().getString("pref_auto_order", "") + " "
                + prefs().getString("pref_scroll_mode", "") + " " + prefs().getString("pref_auto_select", ""));

        click(home, str(R.string.other_copy_options));
        PreferenceFragment more = shown(activity);
        assertTrue(more instanceof CopySettingsFragment);
        for (String key : new String[]{"preview_copy_zones", "full_screen_auto", "disable_animation", "pref_exclude_unimportant_zones"}) {
            boolean before = ((SwitchPreference) more.findPreference(key)).isChecked();
            click(more, key);
            assertEquals(key, !before, on(key));
        }
        choose(more, "shortcut_doubletap", 3);
        choose(more, "shortcut_longpress", 0);
        assertEquals("share none", prefs().getString("shortcut_doubletap", "") + " " + prefs().getString("shortcut_longpress", ""));

        SwitchPreference whitelist = (SwitchPreference) click(more, "uc_whitelist_app");
        Intent battery = shadowOf(app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
        assertEquals("package:" + app().getPackageName(), battery.getDataString());
        assertFalse(whitelist.isChecked());
        shadowOf(app().getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app().getPackageName(), true);
        controller.pause().resume();
        assertTrue(whitelist.isChecked());

        back(activity);
        click(shown(activity), "night_mode");
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void buttonMappingLabelsFollowTheChosenValue() {
        // No navigation bar here: the hardware keycodes are offered
        ListPreference button = (ListPreference) shown(launch(true).get()).findPreference("long_click_button");
        assertArrayEquals(new CharSequence[]{"NONE", "4", "187", "3", "24", "25"}, button.getEntryValues());
        String[] values = {"3", "4", "187", "24", "25", "NONE", "99"};
        int[] labels = {R.string.triggers_button_home, R.string.triggers_button_back, R.string.triggers_button_recent,
                R.string.triggers_button_volup, R.string.triggers_button_voldown, R.string.triggers_button_disabled,
                R.string.triggers_button_disabled};
        for (int i = 0; i < values.length; i++) {
            button.getOnPreferenceChangeListener().onPreferenceChange(button, values[i]);
            assertEquals(values[i], str(labels[i]), button.getSummary());
        }
    }

    @Test
    public void batteryWhitelistSwitchOpensTheScreenForTheRealState() {
        String pkg = app().getPackageName();
        PowerManager power = app().getSystemService(PowerManager.class);
        shadowOf(power).setIgnoringBatteryOptimizations(pkg, true);
        ActivityController<SettingsActivity> controller = launch(true);
        click(shown(controller.get()), str(R.string.other_copy_options));
        PreferenceFragment more = shown(controller.get());
        shadowOf(app()).clearNextStartedActivities();

        // Whitelisted when the screen was built, switched off: the general list opens, the switch stays
        SwitchPreference whitelist = (SwitchPreference) click(more, "uc_whitelist_app");
        Intent list = shadowOf(app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, list.getAction());
        assertNull(list.getData());
        assertTrue(whitelist.isChecked());

        // Taken off the list in the system screen, then switched on: the request opens, the
        // switch stays with the real state
        shadowOf(power).setIgnoringBatteryOptimizations(pkg, false);
        controller.pause().resume();
        click(more, "uc_whitelist_app");
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(app()).getNextStartedActivity().getAction());
        assertFalse(whitelist.isChecked());

        // No system screen to open: a toast says so
        shadowOf(app()).checkActivities(true);
        click(more, "uc_whitelist_app");
        assertEquals(str(R.string.error_no_package_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accessibilityServiceCountsAsOnOnlyWhenTheSystemListsIt() {
        String me = app().getPackageName() + "/" + UniversalCopyService.class.getName();
        // {ACCESSIBILITY_ENABLED (null: unset), ENABLED_ACCESSIBILITY_SERVICES}: only the first counts as on
        String[][] cases = {{"1", "com.other/.Reader:" + me.toUpperCase()}, {"1", "com.other/.Reader"}, {"0", me},
                {"1", null}, {null, me}};
        for (String[] c : cases) {
            Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, c[0]);
            Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, c[1]);
            prefs().edit().putBoolean("accessibility_active", false).commit();
            SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            idle();
            // When off, the screen is told the service was reset and shows the battery warning
            assertEquals(c[1], c == cases[0], shown(activity).findPreference("uc_warning_whitelist_app") == null);
        }
    }
}
