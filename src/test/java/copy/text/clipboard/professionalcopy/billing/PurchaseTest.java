/*
 * Covers the paid upgrade and the gate it lifts. PurchaseActivity queries BillingClient's
 * TestStore for prices and completes a purchase. Settings and the copy overlay read the owned
 * purchases to swap the PLUS offer for managing purchases and to skip the gate, while a free
 * user's copy or share waits behind either the UC_PLUS_INTERSTITIAL upgrade fragment or a network
 * interstitial ad. The "uc_ads_shown" counter and the "interstitial_ad_shown" time decide which
 * one appears.
 */
package copy.text.clipboard.professionalcopy.billing;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.TestStore;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import app.text.clipboard.professionalcopy.CopyNode;
import copy.text.clipboard.professionalcopy.CopyActivity;
import copy.text.clipboard.professionalcopy.R;
import copy.text.clipboard.professionalcopy.settings.SettingsActivity;

/** Upgrade screen, purchase status and the gate before copy and share. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @After
    public void tearDown() {
        // Products and purchases added through TestStore's static calls are cleared so no test
        // sees another's offers or purchases.
        TestStore.reset();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
    }

    /** Job 1: Premium tab and donate menu open the upgrade screen, which sells and confirms. */
    @Test
    public void upgradeScreenShowsPricesAndCompletesPurchase() {
        SettingsActivity settings = settings().get();
        ((BottomNavigationView) settings.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.premium);
        // Selecting the Premium tab starts PurchaseActivity as the next activity, which holds only
        // because settings() kept onboarding from starting first; this intent is reused below to
        // build the screen.
        Intent upgrade = shadowOf(app).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), upgrade.getComponent().getClassName());
        shadowOf(settings).clickMenuItem(R.id.donate);
        assertEquals(PurchaseActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The three offers the screen queries; the buttons show each price followed by " for
        // LifeTime", " per Month" or " per Year".
        TestStore.addInAppProduct("lifetime_subscription", "Lifetime", "€9.99");
        TestStore.addSubscriptionProduct("monthly_subscription", "Monthly", "m1", "€0.99");
        TestStore.addSubscriptionProduct("yearly_subscription", "Yearly", "y1", "€5.99");
        PurchaseActivity screen = Robolectric.buildActivity(PurchaseActivity.class, upgrade).setup().get();
        // Idling runs the billing connection and product query callbacks; afterwards the latest
        // dialog is a ProgressDialog that is no longer showing.
        shadowOf(getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("€9.99 for LifeTime", screen.premiumUpgradeLifetimeBtn.getText().toString());
        assertEquals("€0.99 per Month", screen.premiumUpgradeMonthlyBtn.getText().toString());
        assertEquals("€5.99 per Year", screen.premiumUpgradeAnnuallyBtn.getText().toString());
        assertTrue(screen.premiumUpgradeLifetimeBtn.isEnabled());

        // The click opens a purchase flow; completing it reports the purchase back, and after
        // idling the screen confirms with a toast and closes.
        screen.premiumUpgradeLifetimeBtn.performClick();
        assertTrue(TestStore.hasOpenFlow());
        TestStore.completeTestPurchase();
        shadowOf(getMainLooper()).idle();
        assertEquals(app.getString(R.string.purchase_confirmation_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    /** Job 2: start and resume learn the purchase; settings, overlay menu and gate follow it. */
    @Test
    public void payingUserGetsManagePurchasesNoRemoveAdsAndNoGate() {
        ActivityController<SettingsActivity> settings = settings();
        assertEquals("Professional Copy PLUS", plusTitle(settings));
        // The title holds across a recreate while nothing is owned.
        settings.recreate();
        shadowOf(getMainLooper()).idle();
        assertEquals("Professional Copy PLUS", plusTitle(settings));

        // A completed but unacknowledged lifetime purchase; the resume below re-queries the
        // purchases, after which the app has acknowledged it.
        TestStore.addOwnedPurchase("lifetime_subscription", BillingClient.ProductType.INAPP,
                Purchase.PurchaseState.PURCHASED, false);
        settings.pause().resume();
        shadowOf(getMainLooper()).idle();
        assertEquals(app.getString(R.string.manage_purchases_title), plusTitle(settings));
        assertTrue(TestStore.getOwnedPurchases().get(0).isAcknowledged());

        // For a paying user the overlay shows no remove_ads item, select all schedules no ad load,
        // and copy puts the text on the clipboard with no UC_PLUS_INTERSTITIAL fragment in
        // between.
        CopyActivity overlay = overlay().get();
        assertNull(overlay.optionsMenu.findItem(R.id.remove_ads));
        shadowOf(overlay).clickMenuItem(R.id.action_select_all);
        assertFalse(overlay.adLoadScheduled);
        shadowOf(overlay).clickMenuItem(R.id.action_copy);
        shadowOf(getMainLooper()).idle();
        assertNull(overlay.getSupportFragmentManager().findFragmentByTag("UC_PLUS_INTERSTITIAL"));
        assertEquals("Hello world", clip());
    }

    /** Job 3: a free user meets the upgrade interstitial; Not now copies, Buy opens the upgrade screen. */
    @Test
    public void freeUserMeetsUpgradeInterstitialBeforeCopy() throws Exception {
        CopyActivity overlay = overlay().get();
        // Written into the served values before the interstitial reads them, so its extra text
        // line shows.
        remoteConfig().put("UC_AD_ADDITIONAL_TEXT", "Ads keep this app free");
        assertFalse(overlay.adLoadScheduled);
        shadowOf(overlay).clickMenuItem(R.id.action_select_all);
        // For a free user, select all schedules an ad load ahead of the copy.
        assertTrue(overlay.adLoadScheduled);
        shadowOf(getMainLooper()).idle();
        shadowOf(overlay).clickMenuItem(R.id.action_copy);
        shadowOf(getMainLooper()).idle();
        View dialog = interstitial(overlay).getView();
        TextView text = dialog.findViewById(R.id.ad_remote_config_text);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals("Ads keep this app free", text.getText().toString());
        // Copy waits behind the interstitial: nothing is on the clipboard until Not now is tapped.
        assertNull(clip());
        dialog.findViewById(R.id.uc_plus_not_now).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Hello world", clip());
        assertTrue(overlay.isFinishing());
        // The counter of shown ads stays 0, so this interstitial did not count as a shown ad.
        assertEquals(0, prefs.getLong("uc_ads_shown", 0));

        overlay = overlay().get();
        shadowOf(overlay).clickMenuItem(R.id.remove_ads);
        assertEquals(PurchaseActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        shadowOf(overlay).clickMenuItem(R.id.action_select_all);
        // Share is gated the same way; Buy opens the upgrade screen, and the empty queue after it
        // shows that no share chooser started.
        shadowOf(overlay).clickMenuItem(R.id.action_share);
        shadowOf(getMainLooper()).idle();
        interstitial(overlay).getView().findViewById(R.id.uc_plus_buy_button).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(PurchaseActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Pending purchases grant nothing; only a purchase from this screen's flow closes it, or no offers. */
    @Test
    public void onlyCompletedPurchasesCountAndOnlyNewOnesCloseUpgradeScreen() {
        // A pending purchase, not a completed one: settings still offer PLUS.
        TestStore.addOwnedPurchase("lifetime_subscription", BillingClient.ProductType.INAPP,
                Purchase.PurchaseState.PENDING, false);
        assertEquals("Professional Copy PLUS", plusTitle(settings()));
        TestStore.reset();

        // A yearly subscription owned and acknowledged before the screen opens does not close it,
        // and a cancelled flow leaves it open too.
        TestStore.addInAppProduct("lifetime_subscription", "Lifetime", "€9.99");
        TestStore.addOwnedPurchase("yearly_subscription", BillingClient.ProductType.SUBS,
                Purchase.PurchaseState.PURCHASED, true);
        PurchaseActivity screen = upgradeScreen();
        assertFalse(screen.isFinishing());
        screen.premiumUpgradeLifetimeBtn.performClick();
        TestStore.cancelTestPurchase();
        shadowOf(getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        TestStore.reset();

        // With no products added the query finds no offers; within a second the screen shows
        // premium_upgrade_error_msg and finishes.
        screen = upgradeScreen();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(app.getString(R.string.premium_upgrade_error_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    /** Shipped defaults MIN_ADS_BEFORE_UC_AD 2, SHOW_UC_AD_EVERY_N_ADS 3: slots on 1, 3, 6 ads shown. */
    @Test
    public void upgradeSlotFallsOnMinAdsThenEveryNthAd() {
        ActivityController<CopyActivity> controller = overlay();
        StringBuilder slots = new StringBuilder();
        // Each pause and resume re-reads the counter written just before it, so the string records
        // ucAdPending for the counts 0 to 6 in order.
        for (long shown = 0; shown < 7; shown++) {
            prefs.edit().putLong("uc_ads_shown", shown).commit();
            controller.pause().resume();
            shadowOf(getMainLooper()).idle();
            slots.append(controller.get().ucAdPending ? 'U' : '-');
        }
        assertEquals("-U-U--U", slots.toString());

        // The loop ended at count 6, an upgrade slot: select all schedules no ad load, copy shows
        // the upgrade interstitial instead of the ready ad, and the counter still moves from 6 to
        // 7.
        CopyActivity overlay = controller.get();
        shadowOf(overlay).clickMenuItem(R.id.action_select_all);
        assertFalse(overlay.adLoadScheduled);
        ReadyAd ad = new ReadyAd();
        overlay.interstitialAd = ad;
        shadowOf(overlay).clickMenuItem(R.id.action_copy);
        shadowOf(getMainLooper()).idle();
        assertNotNull(interstitial(overlay));
        assertEquals(0, ad.shows);
        assertEquals(7, prefs.getLong("uc_ads_shown", 0));
    }

    /** The first network ad always shows; later ones only more than a minute after the last. */
    @Test
    public void networkAdsKeepOneMinuteApart() {
        // The time of the last network ad is kept in its own "interstitial_ad" preferences.
        SharedPreferences adPrefs = app.getSharedPreferences("interstitial_ad", Context.MODE_PRIVATE);
        assertEquals(1, copyWithReadyAd());
        assertTrue(System.currentTimeMillis() - adPrefs.getLong("interstitial_ad_shown", 0) < 60000);
        // 45 s ago is within the minute, so the ad is skipped; 61 s ago is past it, so the ad
        // shows again.
        adPrefs.edit().putLong("interstitial_ad_shown", System.currentTimeMillis() - 45000).commit();
        assertEquals(0, copyWithReadyAd());
        adPrefs.edit().putLong("interstitial_ad_shown", System.currentTimeMillis() - 61000).commit();
        assertEquals(1, copyWithReadyAd());
    }

    /** Copies on a fresh overlay holding a ready AdMob ad; returns how often the ad showed. */
    private int copyWithReadyAd() {
        // Count 0 is not an upgrade slot, so the copy can reach the network ad; the counter
        // reaches 1 whether or not the minute gap let the ad show.
        prefs.edit().putLong("uc_ads_shown", 0).commit();
        CopyActivity overlay = overlay().get();
        ReadyAd ad = new ReadyAd();
        overlay.interstitialAd = ad;
        // Cleared so the clipboard check proves that this copy wrote it.
        app.getSystemService(ClipboardManager.class).clearPrimaryClip();
        shadowOf(overlay).clickMenuItem(R.id.action_select_all);
        shadowOf(overlay).clickMenuItem(R.id.action_copy);
        shadowOf(getMainLooper()).idle();
        assertEquals("Hello world", clip());
        assertEquals(1, prefs.getLong("uc_ads_shown", 0));
        return ad.shows;
    }

    /** A filled AdMob interstitial, which the ad stand-in never gives: showing it reports the show. */
    static class ReadyAd extends InterstitialAd {
        FullScreenContentCallback callback;
        int shows;

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        @Override
        public void show(Activity activity) {
            // Relies on the activity having set the callback before showing; counting the show and
            // reporting it through that callback is what the timestamp check in
            // networkAdsKeepOneMinuteApart depends on.
            shows++;
            callback.onAdShowedFullScreenContent();
        }
    }

    private ActivityController<SettingsActivity> settings() {
        // Marks the tutorial done so launching settings starts no onboarding screen ahead of the
        // activities the tests read.
        prefs.edit().putBoolean("tutorial_done", true).commit();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, launch).setup();
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    private PurchaseActivity upgradeScreen() {
        PurchaseActivity screen = Robolectric.buildActivity(PurchaseActivity.class,
                new Intent(app, PurchaseActivity.class)).setup().get();
        // A plain idle runs the billing callbacks already queued; the no-offer case idles one more
        // second for its delayed error.
        shadowOf(getMainLooper()).idle();
        return screen;
    }

    /** The overlay as the service starts it, with one text zone, after its entrance. */
    private ActivityController<CopyActivity> overlay() {
        ArrayList<CopyNode> nodes = new ArrayList<>();
        // One zone from (0, 300) to (500, 400) holding "Hello world", the text select all then
        // copy or share acts on.
        nodes.add(new CopyNode(new Rect(0, 300, 500, 400), "Hello world"));
        Intent intent = new Intent(app, CopyActivity.class).putParcelableArrayListExtra("copy_nodes", nodes);
        ActivityController<CopyActivity> controller = Robolectric.buildActivity(CopyActivity.class, intent).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return controller;
    }

    private static String plusTitle(ActivityController<SettingsActivity> settings) {
        // Settings are reached through the framework fragment manager, while interstitial() below
        // searches CopyActivity's androidx support manager.
        PreferenceFragment fragment = (PreferenceFragment) settings.get().getFragmentManager()
                .findFragmentById(R.id.nav_host_fragment);
        return fragment.findPreference("uc_plus_pref").getTitle().toString();
    }

    private static Fragment interstitial(CopyActivity overlay) {
        return overlay.getSupportFragmentManager().findFragmentByTag("UC_PLUS_INTERSTITIAL");
    }

    private String clip() {
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        // Null when there is no primary clip, which lets the tests assert that nothing was copied
        // yet.
        return clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText().toString() : null;
    }

    /** The served remote-config values, as a server's fetch would change them. */
    @SuppressWarnings("unchecked")
    private static Map<String, String> remoteConfig() throws Exception {
        // Reads the instance's "defaults" field by reflection, with setAccessible allowing access
        // whatever its modifier; puts into the returned map change the values the app reads, and
        // the cast assumes String keys and values.
        Field defaults = FirebaseRemoteConfig.class.getDeclaredField("defaults");
        defaults.setAccessible(true);
        return (Map<String, String>) defaults.get(FirebaseRemoteConfig.getInstance());
    }
}
