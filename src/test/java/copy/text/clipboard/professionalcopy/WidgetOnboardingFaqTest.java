/*
 * Drives the switch widget, first-start onboarding, the FAQ screen and the settings links under
 * Robolectric. Each screen starts from the intent Android would use: the launcher intent, a widget
 * tap, or an intent taken from the shadow application's queue of started activities. The shared
 * state is default preferences such as "service_active", "accessibility_active", "tutorial_done"
 * and "notification_active". Helpers click settings preferences by title, pick started intents by
 * class, and advance the main looper one second so posted work finishes before the assertions.
 */
package copy.text.clipboard.professionalcopy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.text.clipboard.professionalcopy.preference.ExpandableCardView;
import copy.text.clipboard.professionalcopy.billing.PurchaseActivity;
import copy.text.clipboard.professionalcopy.onboarding.OnboardingActivity;
import copy.text.clipboard.professionalcopy.settings.SettingsActivity;

/** Home-screen widget, onboarding, FAQ and the about/menu links, each started as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class WidgetOnboardingFaqTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @After
    public void resetNightMode() {
        // The default night mode is static state of AppCompatDelegate, so a mode the app sets
        // during one test would otherwise carry into the next.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
    }

    @Test
    public void widgetShowsStateAndTapTogglesServiceOrOpensAccessibilitySettings() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        ComponentName provider = new ComponentName(app, SwitchAppWidgetProvider.class);
        // Two widget instances bound to one provider and updated by one broadcast carrying both
        // ids show whether a state change redraws every instance, not only the tapped one.
        shadowOf(manager).bindAppWidgetId(1, provider);
        shadowOf(manager).bindAppWidgetId(2, provider);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {1, 2}));
        idle();
        assertWidget(manager, 1, false);
        assertWidget(manager, 2, false);

        // Accessibility off: the tap opens its settings with a toast and leaves the service off.
        tapWidget(manager, 2);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(app.getString(R.string.widget_toast_accessibility), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("service_active", false));

        // The accessibility service starts: it switches the service on and every widget follows.
        Robolectric.setupService(UniversalCopyService.class);
        idle();
        assertWidget(manager, 1, true);
        assertWidget(manager, 2, true);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With the notification enabled, switching off must also remove notification 0 and
        // switching on must post it again.
        prefs.edit().putBoolean("notification_active", true).commit();
        tapWidget(manager, 1);
        assertFalse(prefs.getBoolean("service_active", true));
        assertWidget(manager, 1, false);
        assertWidget(manager, 2, false);
        assertNull(shadowOf(notifications).getNotification(0));

        tapWidget(manager, 1);
        assertTrue(prefs.getBoolean("service_active", false));
        assertWidget(manager, 2, true);
        assertNotNull(shadowOf(notifications).getNotification(0));
        // Accessibility is active by now, so this tap toggles the service without sending the user
        // to the settings.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void onboardingOnFirstStartHoldsAccessibilitySlideUntilActive() {
        // The first launch, with "tutorial_done" never set, starts onboarding; its intent is kept
        // so the onboarding screen is built as Android would start it.
        ActivityController<SettingsActivity> settings = launchSettings();
        Intent onboarding = nextStartedActivity(OnboardingActivity.class);
        // Shown once only: a second start goes straight to the settings.
        launchSettings();
        assertNull(nextStartedActivity(OnboardingActivity.class));
        // Nor while accessibility is on, even with the tutorial not done.
        prefs.edit().putBoolean("tutorial_done", false).putBoolean("accessibility_active", true).commit();
        launchSettings();
        assertNull(nextStartedActivity(OnboardingActivity.class));
        // Set back to inactive so the accessibility slide has something to wait for.
        prefs.edit().putBoolean("accessibility_active", false).commit();

        ActivityController<OnboardingActivity> controller =
                Robolectric.buildActivity(OnboardingActivity.class, onboarding).setup();
        OnboardingActivity intro = controller.get();
        // One step forward lands on slide 1, the accessibility slide.
        intro.getNextButton().performClick();
        assertEquals(1, intro.getCurrentSlide());
        View settingsButton = intro.findViewById(R.id.check_accessibility_button);
        View doneMark = intro.findViewById(R.id.check_done);
        assertEquals(View.VISIBLE, settingsButton.getVisibility());
        assertEquals(View.GONE, doneMark.getVisibility());

        // While accessibility is inactive, the next button stays on slide 1 and explains with a
        // toast instead of moving on.
        intro.getNextButton().performClick();
        assertEquals(1, intro.getCurrentSlide());
        assertEquals(app.getString(R.string.onboarding_accessibility_activate_toast), ShadowToast.getTextOfLatestToast());

        settingsButton.performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // The user leaves for the system settings; starting the service there sets
        // "accessibility_active", and the restart and resume on return make the slide swap the
        // settings button for the done mark.
        controller.pause().stop();
        Robolectric.setupService(UniversalCopyService.class);
        controller.restart().resume();
        assertEquals(View.GONE, settingsButton.getVisibility());
        assertEquals(View.VISIBLE, doneMark.getVisibility());

        // Slides 2 to 5 each show the string resource named "onboarding_title_" plus the slide
        // number, looked up by name; on slide 5 the next button is gone and done finishes the
        // screen.
        for (int slide = 2; slide <= 5; slide++) {
            intro.getNextButton().performClick();
            assertEquals(slide, intro.getCurrentSlide());
            assertEquals(app.getString(app.getResources().getIdentifier("onboarding_title_" + slide, "string", app.getPackageName())),
                    ((TextView) intro.findViewById(R.id.title)).getText().toString());
        }
        assertEquals(View.GONE, intro.getNextButton().getVisibility());
        intro.getDoneButton().performClick();
        assertTrue(intro.isFinishing());

        // "How to use" opens it again; skip closes it.
        clickPreference(settings.get(), R.string.how_to_use_pref_title);
        OnboardingActivity again = Robolectric.buildActivity(OnboardingActivity.class,
                nextStartedActivity(OnboardingActivity.class)).setup().get();
        again.getSkipButton().performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void faqFromPreferenceAndHelpMenuOpensOneAnswerAtATime() {
        SettingsActivity settings = launchSettings().get();
        shadowOf(app).clearNextStartedActivities();
        // The help menu item and the FAQ preference both start FAQActivity; only the second intent
        // is built into a screen.
        shadowOf(settings).clickMenuItem(R.id.help);
        assertNotNull(nextStartedActivity(FAQActivity.class));
        clickPreference(settings, R.string.faq_title);
        // visible() attaches the window so the views are measured and laid out, which answerShown
        // needs for real heights.
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class, nextStartedActivity(FAQActivity.class))
                .setup().visible().get();
        idle();

        String[] questions = app.getResources().getStringArray(R.array.faq_questions);
        String[] answers = app.getResources().getStringArray(R.array.faq_answers);
        // The content view's first child holds a container whose children are the cards, one per
        // question in array order.
        ViewGroup cards = (ViewGroup) ((ViewGroup) ((ViewGroup) faq.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(questions.length, cards.getChildCount());
        ExpandableCardView first = (ExpandableCardView) cards.getChildAt(0);
        ExpandableCardView second = (ExpandableCardView) cards.getChildAt(1);
        assertEquals(questions[1], ((TextView) second.findViewById(R.id.title)).getText().toString());
        assertEquals(answers[1], ((TextView) second.findViewById(R.id.description)).getText().toString());
        assertFalse(answerShown(first));
        assertFalse(answerShown(second));

        // The cards act as an accordion: opening the second closes the first, and tapping an open
        // card closes it; each idle lets the expand or collapse finish.
        first.findViewById(R.id.expandableTitlePanel).performClick();
        idle();
        assertTrue(answerShown(first));
        second.findViewById(R.id.expandableTitlePanel).performClick();
        idle();
        assertFalse(answerShown(first));
        assertTrue(answerShown(second));
        second.findViewById(R.id.expandableTitlePanel).performClick();
        idle();
        assertFalse(answerShown(second));
    }

    @Test
    public void aboutAndMenuLinksOpenTheirTargets() {
        SettingsActivity settings = launchSettings().get();
        shadowOf(app).clearNextStartedActivities();

        // Share wraps an ACTION_SEND in a chooser; its text only has to start with share_text, so
        // more may follow.
        clickPreference(settings, R.string.pref_share_title);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.share_text)));

        clickPreference(settings, R.string.policy_title);
        Intent policy = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertTrue(policy.getDataString().startsWith("http"));

        clickPreference(settings, R.string.pref_about_title);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        // No store app installed: a toast instead.
        shadowOf(app).checkActivities(true);
        clickPreference(settings, R.string.pref_about_title);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.error_no_package_found), ShadowToast.getTextOfLatestToast());
        shadowOf(app).checkActivities(false);

        shadowOf(settings).clickMenuItem(R.id.setting);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        shadowOf(settings).clickMenuItem(R.id.rate);
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());
        shadowOf(settings).clickMenuItem(R.id.donate);
        assertNotNull(nextStartedActivity(PurchaseActivity.class));
    }

    private ActivityController<SettingsActivity> launchSettings() {
        // The intent a launcher sends, so SettingsActivity sees the same action and categories as
        // on a real start.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, launch).setup();
        idle();
        return controller;
    }

    /** The next started activity of the given class, skipping others; null when none. */
    private Intent nextStartedActivity(Class<?> cls) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Walks the list of the framework preference fragment in nav_host_fragment and clicks the
     * first preference, categories excluded, whose title equals the string; the item click is what
     * runs the preference's click handling, and a missing title fails the test.
     */
    private static void clickPreference(SettingsActivity activity, int titleRes) {
        Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.nav_host_fragment);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        String title = activity.getString(titleRes);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && !(item instanceof PreferenceCategory) && title.equals(String.valueOf(((Preference) item).getTitle()))) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        fail("no preference " + title);
    }

    private void assertWidget(AppWidgetManager manager, int id, boolean on) {
        // Reads the views the shadow manager rendered for that widget id: the image must come from
        // the on or off drawable, and its description must be "Professional Copy " followed by the
        // active or disabled string.
        ImageView image = shadowOf(manager).getViewFor(id).findViewById(R.id.image_view);
        assertEquals(on ? R.drawable.ic_widget_on : R.drawable.ic_widget_off,
                shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals("Professional Copy " + app.getString(on ? R.string.active : R.string.disabled),
                image.getContentDescription().toString());
    }

    private static void tapWidget(AppWidgetManager manager, int id) {
        // Clicking the image fires the click set on the widget's views; idle lets the work it
        // starts finish.
        shadowOf(manager).getViewFor(id).findViewById(R.id.image_view).performClick();
        idle();
    }

    private static boolean answerShown(ExpandableCardView card) {
        View panel = card.findViewById(R.id.descriptionPanel);
        // Shown means both VISIBLE and laid out taller than zero, so a panel left visible but
        // collapsed to no height counts as hidden.
        return panel.getVisibility() == View.VISIBLE && panel.getHeight() > 0;
    }

    private static void idle() {
        // One second of looper time, long enough for the posts and animations these tests wait on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
