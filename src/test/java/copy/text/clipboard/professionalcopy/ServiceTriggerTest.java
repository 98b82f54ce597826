/*
 * Checks when the accessibility service starts CopyActivity. A chosen hardware key held down, or a
 * SystemUI navigation-button long click whose label matches the chosen one, opens the copy screen
 * with the active window's text, and only while "service_active" is on. The preference
 * "long_click_button" holds the choice. serviceOver builds a service over a one-line window,
 * connect plays the binding so the service's info flags can be read back, and copyAfter advances
 * the main looper and reports what started.
 */
package copy.text.clipboard.professionalcopy;

import static android.accessibilityservice.AccessibilityServiceInfo.*;
import static android.os.Looper.getMainLooper;
import static android.view.KeyEvent.*;
import static copy.text.clipboard.professionalcopy.settings.SettingsScreensTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.*;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import app.text.clipboard.professionalcopy.CopyNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ServiceTriggerTest {

    /** Plays the system's side of binding the accessibility service; returns the info it keeps. */
    static AccessibilityServiceInfo[] connect(UniversalCopyService service) throws Exception {
        // A one-element array lets setServiceInfo replace the info while the caller keeps the same
        // reference, so info[0] shows flags the service changes later, as when the trigger
        // preference changes.
        final AccessibilityServiceInfo[] info = {new AccessibilityServiceInfo()};
        IAccessibilityServiceConnection system = new IAccessibilityServiceConnection.Default() {
            @Override public AccessibilityServiceInfo getServiceInfo() { return info[0]; }
            @Override public void setServiceInfo(AccessibilityServiceInfo i) { info[0] = i; }
        };
        // Calling init with connection id 1 is how the service learns it is connected; idle() then
        // lets work queued on the main looper finish before the info is returned.
        IAccessibilityServiceClient.Stub.asInterface(service.onBind(new Intent(AccessibilityService.SERVICE_INTERFACE)))
                .init(system, 1, null);
        idle();
        return info;
    }

    /** A service whose active window is an app showing one line of text. */
    static UniversalCopyService serviceOver(String text) {
        UniversalCopyService service = Robolectric.setupService(UniversalCopyService.class);
        // One app window of 300 by 400 pixels with a single line inside; copyAfter returns the
        // first node the copy screen gets, so this line's text is what the tests expect back.
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        root.setPackageName("com.example.chat");
        root.setBoundsInScreen(new Rect(0, 0, 300, 400));
        AccessibilityNodeInfo line = AccessibilityNodeInfo.obtain();
        line.setText(text);
        line.setBoundsInScreen(new Rect(10, 10, 200, 40));
        shadowOf(root).addChild(line);
        shadowOf(service).setRootInActiveWindow(root);
        // Cleared so copyAfter sees only screens started after this setup.
        shadowOf(app()).clearNextStartedActivities();
        return service;
    }

    /** The text the copy screen was started with after millis, or null when none started. */
    static String copyAfter(int millis) {
        // Advancing the clock runs the delayed posts that fall due: 400 ms covers a key hold, and
        // 500 ms is used to show that nothing starts.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
        Intent next = shadowOf(app()).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        assertEquals(CopyActivity.class.getName(), next.getComponent().getClassName());
        // The zones arrive as the "copy_nodes" list; String.valueOf turns a null text into "null"
        // instead of throwing.
        ArrayList<CopyNode> nodes = next.getParcelableArrayListExtra("copy_nodes");
        return String.valueOf(nodes.get(0).text);
    }

    static KeyEvent key(int action, int code) {
        // Down and event time are both now with repeat count 0, so each call is a fresh first
        // press, not an auto-repeat.
        return new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, code, 0);
    }

    static AccessibilityEvent longClick(String description) {
        AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_LONG_CLICKED);
        e.setPackageName("com.android.systemui");
        e.setContentDescription(description);
        return e;
    }

    @Test
    public void chosenTriggerButtonStartsCopy() throws Exception {
        // SystemUI labels its navigation buttons, and the screen has a navigation bar
        PackageInfo systemUi = new PackageInfo();
        systemUi.packageName = "com.android.systemui";
        shadowOf(app().getPackageManager()).installPackage(systemUi);
        // getIdentifier below returns a name's index plus one, which is the index of its label, so
        // getString(id) gives the label: "accessibility_home" sits at 2, gets id 3, and names[3]
        // is "Home"; an unknown name gives -1 + 1 = 0.
        final String[] names = {"accessibility_back", "Back", "accessibility_home", "Home", "accessibility_recent", "Overview"};
        Resources own = app().getResources();
        ShadowPackageManager.resources.put("com.android.systemui",
                new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
                    @Override public int getIdentifier(String name, String type, String pkg) {
                        return java.util.Arrays.asList(names).indexOf(name) + 1;
                    }
                    @Override public String getString(int id) { return names[id]; }
                });
        WindowManager wm = app().getSystemService(WindowManager.class);
        shadowOf(wm.getDefaultDisplay()).setRealHeight(wm.getDefaultDisplay().getHeight() + 48);

        UniversalCopyService service = serviceOver("Hello");
        AccessibilityServiceInfo[] info = connect(service);
        PreferenceFragment home = shown(launch(true).get());
        ListPreference button = (ListPreference) home.findPreference("long_click_button");
        // NONE, then the three labels read through the SystemUI resources above, then 24 and 25,
        // the values of KEYCODE_VOLUME_UP and KEYCODE_VOLUME_DOWN.
        assertArrayEquals(new CharSequence[]{"NONE", "Back", "Overview", "Home", "24", "25"}, button.getEntryValues());

        // Index 5 picks "25", volume down.
        choose(home, "long_click_button", 5);
        assertEquals(str(R.string.triggers_button_voldown), button.getSummary());
        // A key choice makes the service request key filtering on its live info, which Android
        // needs before it delivers onKeyEvent; choosing a navigation button below clears the flag
        // again.
        assertTrue((info[0].flags & FLAG_REQUEST_FILTER_KEY_EVENTS) != 0);
        shadowOf(app()).clearNextStartedActivities();
        service.onKeyEvent(key(ACTION_DOWN, KEYCODE_VOLUME_DOWN));
        // The key is never released, so after 400 ms of looper time the hold counts.
        assertEquals("Hello", copyAfter(400));

        choose(home, "long_click_button", 1);
        assertEquals(str(R.string.triggers_button_back), button.getSummary());
        assertEquals(0, info[0].flags & FLAG_REQUEST_FILTER_KEY_EVENTS);
        service.onAccessibilityEvent(longClick("Back"));
        // A matching long click needs no hold, so 100 ms of looper time is enough.
        assertEquals("Hello", copyAfter(100));
    }

    @Test
    public void serviceLifecycleMarksStateSetsFlagsAndRedrawsWidget() throws Exception {
        // Chosen before creation so the service requests key filtering as soon as it connects.
        prefs().edit().putString("long_click_button", "25").commit();
        ServiceController<UniversalCopyService> controller = Robolectric.buildService(UniversalCopyService.class).create();
        assertTrue(on("accessibility_active"));
        assertTrue(on("service_active"));

        AccessibilityServiceInfo info = connect(controller.get())[0];
        int wanted = FLAG_INCLUDE_NOT_IMPORTANT_VIEWS | FLAG_RETRIEVE_INTERACTIVE_WINDOWS | FLAG_REQUEST_FILTER_KEY_EVENTS;
        assertEquals(wanted, info.flags & wanted);
        // Exact match: scroll and long-click events and no others.
        assertEquals(AccessibilityEvent.TYPE_VIEW_SCROLLED | AccessibilityEvent.TYPE_VIEW_LONG_CLICKED, info.eventTypes);

        shadowOf(app()).clearBroadcastIntents();
        controller.destroy();
        assertFalse(on("accessibility_active"));
        assertFalse(on("service_active"));
        boolean redraw = false;
        // destroy must send an APPWIDGET_UPDATE aimed at SwitchAppWidgetProvider so the widget
        // redraws as off; the OR over every broadcast makes its position among them irrelevant.
        for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
            redraw |= AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(sent.getAction())
                    && SwitchAppWidgetProvider.class.getName().equals(sent.getComponent().getClassName());
        }
        assertTrue(redraw);
    }

    @Test
    public void serviceComesBackOnOnlyIfItWasOnWhenStopped() {
        // Switched off by the user when stopped: stays off on the next start; switched on: comes back on
        for (boolean on : new boolean[]{false, true}) {
            ServiceController<UniversalCopyService> service = Robolectric.buildService(UniversalCopyService.class).create();
            prefs().edit().putBoolean("service_active", on).commit();
            service.destroy();
            // The new service marks accessibility active either way, but restores "service_active"
            // to its state at destroy rather than to true, even though destroy itself turns it
            // off.
            Robolectric.buildService(UniversalCopyService.class).create();
            assertTrue(on("accessibility_active"));
            assertEquals(on, on("service_active"));
        }
    }

    @Test
    public void notificationNormalModeActionShowsTheZonesWhileOcrIsOn() throws Exception {
        prefs().edit().putBoolean("ocr_mode_active", true).commit();
        serviceOver("Hello");
        UniversalCopyService.showForegroundServiceNotification(app());
        Notification n = shadowOf(app().getSystemService(NotificationManager.class)).getNotification(0);
        // The second action's PendingIntent starts StartCopyModeActivity, which finishes at once
        // and leads to the copy screen over the window serviceOver set up.
        n.actions[1].actionIntent.send();
        Intent normal = shadowOf(app()).getNextStartedActivity();
        assertTrue(Robolectric.buildActivity(StartCopyModeActivity.class, normal).setup().get().isFinishing());
        assertEquals("Hello", copyAfter(400));
    }

    @Test
    public void triggersCopyOnlyOnAHeldChosenButtonWhileActive() {
        // 187 is the value of KEYCODE_APP_SWITCH.
        prefs().edit().putString("long_click_button", "187").commit();
        UniversalCopyService service = serviceOver("Hi");

        // Released before 400 ms: no copy
        service.onKeyEvent(key(ACTION_DOWN, KEYCODE_APP_SWITCH));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        service.onKeyEvent(key(ACTION_UP, KEYCODE_APP_SWITCH));
        assertNull(copyAfter(500));
        // The menu key counts for recent apps
        service.onKeyEvent(key(ACTION_DOWN, KEYCODE_MENU));
        assertEquals("Hi", copyAfter(400));
        // Held on, the key repeats its down event: still one copy for the press
        for (int repeat = 1; repeat <= 10; repeat++) {
            long now = SystemClock.uptimeMillis();
            service.onKeyEvent(new KeyEvent(now, now, ACTION_DOWN, KEYCODE_MENU, repeat));
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        service.onKeyEvent(key(ACTION_UP, KEYCODE_MENU));
        assertNull(copyAfter(500));

        // A navigation button long click needs the chosen label; nothing starts while the service is off
        prefs().edit().putString("long_click_button", "Back").commit();
        // Three non-starts follow: a label that differs from the chosen one, then a matching label
        // and a held chosen key after "service_active" goes false; the single copyAfter(500) below
        // checks all three.
        service.onAccessibilityEvent(longClick("Home"));
        prefs().edit().putBoolean("service_active", false).commit();
        service.onAccessibilityEvent(longClick("Back"));
        prefs().edit().putString("long_click_button", "187").commit();
        service.onKeyEvent(key(ACTION_DOWN, KEYCODE_APP_SWITCH));
        assertNull(copyAfter(500));
    }
}
