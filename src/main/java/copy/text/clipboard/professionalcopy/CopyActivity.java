/*
 * Runs the copy overlay: it reads the captured text nodes from its launch intent, draws each one
 * as a selectable CopyOverlayView over a dimmed screen, and lets the user copy, share or edit the
 * chosen text before the activity animates out. Selection is tracked in two places: the
 * selectedOverlays list of views and the active nodes of the inherited handler, which getAllText
 * joins in an order chosen by autoOrder. Every copy or share goes through showAdThenRun. It shows
 * an AdMob, Vungle or in-app UCPlusInterstitial, or skips the ad, and then reports a boolean that
 * the callbacks here pass to animateOut. Ad setup waits until both the purchase check and the
 * entrance animation are done. Mode switches and orientation changes finish this activity and
 * broadcast a request to show the overlay again.
 */
package copy.text.clipboard.professionalcopy;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.text.TextUtilsCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAd;
import com.vungle.ads.InterstitialAd;
import com.vungle.ads.InterstitialAdListener;
import com.vungle.ads.VungleError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import app.text.clipboard.professionalcopy.OverlayAnimatorListener;
import app.text.clipboard.professionalcopy.PurchaseResultForwarder;
import app.text.clipboard.professionalcopy.CopyToClipboardCallback;
import app.text.clipboard.professionalcopy.RateAppClickListener;
import app.text.clipboard.professionalcopy.SelectAllRunnable;
import app.text.clipboard.professionalcopy.CopyNode;
import app.text.clipboard.professionalcopy.CopyOverlayView;
import app.text.clipboard.professionalcopy.Utils;
import app.text.clipboard.professionalcopy.billing.InAppPurchaseActivity;
import app.text.clipboard.professionalcopy.billing.UCPlusInterstitial;
import app.text.clipboard.professionalcopy.preference.EntityViewModel;
import app.text.clipboard.professionalcopy.preference.ShortcutsDialogFragment;
import text.clipboard.professionalcopy.fullScanMode.FullScanBroadcastListener;
import text.clipboard.professionalcopy.fullScanMode.FullScanMode;
import text.clipboard.professionalcopy.fullScanMode.FullScanModeHandler;
import text.clipboard.professionalcopy.percelable.SelectNode;

public class CopyActivity extends FullScanMode {
    public static final int DEFAULT_FLAG = 0;
    /**
     * Static, so a loaded Vungle ad outlives this activity instance and can be played by the next
     * one. scheduleAdLoad skips loading while it can still play, and showAdThenRun turns to it
     * when no AdMob ad is held.
     */
    private static InterstitialAd vungleInterstitialAd;
    /**
     * Set by AdLoaderRunnable when an AdMob load succeeds and cleared once that ad has shown.
     * While it is non-null, scheduleAdLoad and maybeInitUcAds both return without doing anything.
     */
    public com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;
    public Boolean adCloseAdError;
    /**
     * Pixels added to the editor sheet's peek height in SheetShowListener; onCreate sets it to 132
     * dp.
     */
    public int sheetExtraHeight = 0;
    /**
     * Resolved from the theme's actionBarSize in onCreate. It stays 0 if the attribute does not
     * resolve, which also makes the toolbar slide offsets cover only the status bar.
     */
    public int actionBarHeight = 0;
    /**
     * Cache for getStatusBarHeight, where 0 means not fetched yet.
     */
    public int statusBarHeight = 0;
    public BottomSheetDialog textEditorDialog;
    public Toolbar toolbar;
    public Menu optionsMenu;
    public List<CopyOverlayView> selectedOverlays;
    public OverlayCallback overlayCallback;
    public View leftBorder;
    public View rightBorder;
    public View bottomBorder;
    public View topBorder;
    /**
     * Raised while a touch, a copy, a share or an order change is under way, so that the end of
     * the text selection mode does not dismiss the editor sheet. TouchResetRunnable and
     * SelectionActionCallback lower it again.
     */
    public boolean suppressAutoClose = false;
    /**
     * Read by SheetDismissListener. When true, dismissing the editor sheet exits the activity
     * instead of returning to the overlay.
     */
    public boolean closeAfterDialog = false;
    public boolean fullScreenMode = false;
    public boolean ocrMode = false;
    /**
     * False when the disable_animation preference is set. The sheet callbacks also force it false
     * after an ad has run, so the exit then goes straight to finish.
     */
    public boolean animationsEnabled = true;
    /**
     * Set by the first animateOut call. Later calls return at once, so only the first exit's
     * callback ever runs.
     */
    public boolean exitStarted = false;
    /**
     * purchaseChecked and entranceDone are the two conditions maybeInitUcAds waits for. Each is
     * set right before a call to it, so ad setup starts when the second of the two arrives,
     * whichever it is.
     */
    public boolean purchaseChecked = false;
    public boolean entranceDone = false;
    public FrameLayout overlayRoot;
    public CoordinatorLayout coordinator;
    public FloatingActionButton copyFab;
    public FloatingActionButton exitFab;
    public FloatingActionButton ocrSwitchFab;
    public FloatingActionButton fullScreenBackFab;
    public Spinner toolbarSpinner;
    /**
     * Number of overlay views added in onCreate. Select all compares it with
     * selectedOverlays.size() to decide whether to select everything or clear the selection.
     */
    public int totalOverlayCount = 0;
    /**
     * Set when an AdLoaderRunnable is posted, so repeated selection changes do not queue further
     * loads.
     */
    public boolean adLoadScheduled = false;
    /**
     * Computed in maybeInitUcAds. True when this session's ad slot is reserved for the in-app
     * UCPlusInterstitial, which also skips Mobile Ads initialisation and stops scheduleAdLoad.
     */
    public boolean ucAdPending = false;
    /**
     * Upper bound for the editor sheet's peek height; onCreate sets it to the screen height.
     */
    public int maxSheetHeight = 0;
    /**
     * Time of the last ad request. showAdThenRun logs how long the ad had been loading by the time
     * it was needed.
     */
    public long adRequestTime;
    /**
     * Start time of Mobile Ads initialisation, which AdsInitListener uses to log how long the SDK
     * took to start.
     */
    public long adInitStartTime;

    /**
     * Switches full-screen mode on a given instance. Entering hides the action bar and lets
     * updateMenuForSelection show the floating buttons that match the current selection. Leaving
     * brings the toolbar back and hides all four buttons.
     */
    public static void setFullScreenState(CopyActivity copyActivity, boolean fullScreen) {
        copyActivity.fullScreenMode = fullScreen;
        if (fullScreen) {
            copyActivity.setToolbarVisible(false);
            copyActivity.updateMenuForSelection();
        } else {
            if (copyActivity.animationsEnabled) {
                // Moves the toolbar one full height (action bar plus status bar) above its place
                // and makes it transparent, then slides and fades it in over 300 ms. With
                // animations off it simply appears.
                copyActivity.toolbar.setTranslationY(-copyActivity.actionBarHeight - copyActivity.getStatusBarHeight());
                copyActivity.toolbar.setAlpha(0.f);
                copyActivity.toolbar.animate()
                        .translationY(0).alpha(1.f)
                        .setInterpolator(new DecelerateInterpolator())
                        .setDuration(300L);
            }
            copyActivity.setActionBarVisible(true);
            // The buttons are looked up only when full-screen mode was on in onCreate, so each one
            // can be null here.
            if (copyActivity.copyFab != null) {
                copyActivity.copyFab.hide();
            }
            if (copyActivity.exitFab != null) {
                copyActivity.exitFab.hide();
            }

            if (copyActivity.fullScreenBackFab != null) {
                copyActivity.fullScreenBackFab.hide();
            }
            if (copyActivity.ocrSwitchFab != null) {
                copyActivity.ocrSwitchFab.hide();
            }
        }
    }

    /**
     * Receives the purchase result. It marks the check as done so maybeInitUcAds may proceed, and
     * for a purchased copy drops Remove ads from a menu that already exists. A menu built later
     * checks purchaseUpdateStatus itself.
     */
    @Override
    public void updatePurchaseStatus(boolean isPurchased) {
        purchaseChecked = true;
        maybeInitUcAds();
        if (isPurchased) {
            if (optionsMenu != null) {
                optionsMenu.removeItem(R.id.remove_ads);
            }
        }
    }


    /**
     * Exits the activity at most once. With animations off, or with playAd true, endAdapter gets
     * onAnimationEnd(null) and the activity finishes at once. Otherwise the borders drift outward,
     * the background tint fades out and the toolbar slides away over 300 ms, and
     * FinishAnimatorListener runs endAdapter and finishes when the fade ends.
     */
    @Override
    public void animateOut(final boolean playAd, final AnimatorListenerAdapter endAdapter) {
        // Stops a second exit, such as a back press during the fade, and any call made after
        // finish().
        if (exitStarted || isFinishing()) {
            return;
        }
        exitStarted = true;
        if (!animationsEnabled || playAd) {
            if (endAdapter != null) {
                endAdapter.onAnimationEnd(null);
            }
            CopyActivity.this.finish();
            // A zero transition right after finish() removes the window's exit animation.
            CopyActivity.this.overridePendingTransition(0, 0);
            return;
        }

        // Distance each side and bottom border moves outward; at density 2 this is 10 px.
        final int movement = Utils.dpToPx(CopyActivity.this, 5);
        final AccelerateInterpolator interpolator = new AccelerateInterpolator();

        final ObjectAnimator backgroundFade = ObjectAnimator
                .ofObject(CopyActivity.this.overlayRoot, "backgroundColor", new ArgbEvaluator(), 0x22000000, 0)
                .setDuration(300);
        backgroundFade.setInterpolator(interpolator);
        bottomBorder.animate().translationYBy(movement).setInterpolator(interpolator).setDuration(300);
        rightBorder.animate().translationXBy(movement).setInterpolator(interpolator).setDuration(300);
        leftBorder.animate().translationXBy(-movement).setInterpolator(interpolator).setDuration(300);
        backgroundFade.setDuration(300).start();
        // Passing true slides the toolbar up and out; see setToolbarVisible.
        setToolbarVisible(true);
        // The listener is added after start(), which is still before the animation can end, since
        // it runs on later frames of this thread.
        backgroundFade.addListener(new FinishAnimatorListener(endAdapter));
    }

    /**
     * Puts a copy or share behind an interstitial and reports the outcome to callback. Most
     * callbacks here pass the boolean to animateOut as playAd, so true skips the exit animation.
     * False means no ad ran: the user has purchased, the frequency cap refused, or the ad was
     * skipped. In the in-app dialog, Not now reports true, while Buy opens the purchase screen
     * without calling back.
     */
    public final void showAdThenRun(final InAppPurchaseActivity.OnBooleanResult callback) {
        if (isFinishing()) {
            return;
        }else if( purchaseUpdateStatus) {
            callback.onResult(false);
            return;
        }
        // Starts true only when this slot was reserved for the in-app offer. The network-ad branch
        // sets it too, so the count grows whenever that branch runs.
        boolean countAsShown = CopyActivity.this.ucAdPending;
        long elapsedSinceRequest = System.currentTimeMillis() - CopyActivity.this.adRequestTime;
        // The in-app dialog is used when Vungle cannot play and either the slot is reserved for it
        // or no AdMob ad is held. For example, ucAdPending false with an AdMob ad loaded takes the
        // AdMob branch, while ucAdPending true with neither network ad ready opens the dialog.
        if ((CopyActivity.this.ucAdPending || CopyActivity.this.interstitialAd == null) && (vungleInterstitialAd == null || !vungleInterstitialAd.canPlayAd())) {
            Log.e("sam_ads_main", "non of the ads loaded");
            UCPlusInterstitial interstitial = new UCPlusInterstitial(getFirebaseRemoteConfig().getString("UC_AD_ADDITIONAL_TEXT"));
            interstitial.onNotNowListener = v -> callback.onResult(true);
            interstitial.onBuyListener = v -> startPurchaseActivity();
            // Dismissing the sheet here fires SheetDismissListener. With closeAfterDialog still
            // false, that restores the overlay menu under the dialog.
            if (textEditorDialog != null) {
                textEditorDialog.dismiss();
            }
            interstitial.show(getSupportFragmentManager(), "UC_PLUS_INTERSTITIAL");
            Utils.logScreen(CopyActivity.this, "SCREEN_UC_INTERSTITIAL");
            // Logs a load miss only when the dialog replaces a network ad that was not ready,
            // tagged by whether preloading was enabled.
            if (!CopyActivity.this.ucAdPending) {
                Utils.logAdsEvent(getApplication(), "ADS_LOG", getBoolean("PRELOAD_ADS") ? "AD_NOT_PRELOADED" : "AD_NOT_LOADED", elapsedSinceRequest);
            }
        } else {
            Log.e("sam_ads_main", "any one ad  loaded");
            if (CopyActivity.this.interstitialAd != null) {
                // The content callback is set before show() so that the shown and dismissed events
                // are both delivered to it.
                CopyActivity.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.e("interstitial_ad", "admob onAdDismissedFullScreenContent");
                        callback.onResult(true);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        callback.onResult(true);
                        // Clearing the field lets scheduleAdLoad and maybeInitUcAds start over,
                        // because both skip while an AdMob ad is held.
                        CopyActivity.this.interstitialAd = null;
                        updateLastInterstitialShownTime(getSharedPreferences("interstitial_ad", MODE_PRIVATE));
                        Log.e("interstitial_ad", "admob onAdShowedFullScreenContent");
                    }
                });

                SharedPreferences sharedPreferences = getSharedPreferences("interstitial_ad", MODE_PRIVATE);
                // Frequency cap, see shouldShowInterstitial. When it refuses, the ad stays loaded
                // for a later call and the callback gets false.
                if (shouldShowInterstitial(sharedPreferences)) {
                    CopyActivity.this.interstitialAd.show(CopyActivity.this);
                } else {
                    callback.onResult(false);
                }
            } else if (vungleInterstitialAd != null && vungleInterstitialAd.canPlayAd()) {
                SharedPreferences sharedPreferences = getSharedPreferences("interstitial_ad", MODE_PRIVATE);
                if (shouldShowInterstitial(sharedPreferences)) {
                    // Reports true as soon as play() is called. Vungle's start and end events
                    // stamp the frequency-cap time in loadVungleAds.
                    vungleInterstitialAd.play(CopyActivity.this);
                    callback.onResult(true);
                } else {
                    callback.onResult(false);
                }
            } else {
                callback.onResult(false);
            }
            // Logged whenever this branch runs, including when the frequency cap skipped the ad.
            Utils.logAdsEvent(getApplication(), "ADS_LOG", getBoolean("PRELOAD_ADS") ? "AD_PRELOADED" : "AD_LOADED", elapsedSinceRequest);
            countAsShown = true;

        }
        // uc_ads_shown is the running count maybeInitUcAds uses to place the next in-app offer. It
        // grows after every network-ad branch and every reserved offer, but not when the dialog
        // only covered a missing ad.
        if (countAsShown) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(CopyActivity.this);
            sp.edit().putLong("uc_ads_shown", sp.getLong("uc_ads_shown", 0L) + 1).apply();
        }
    }

    /**
     * Frequency cap for network interstitials. It returns true if no show has been recorded yet
     * (the first marker still has its default) or if more than 60,000 ms have passed since the
     * last show. For example, with a last show at time t, a call at t + 45 s returns false and one
     * at t + 61 s returns true.
     */
    private boolean shouldShowInterstitial(SharedPreferences sharedPreferences) {
        long currentTime = System.currentTimeMillis();
        long lastShownTime = sharedPreferences.getLong("interstitial_ad_shown", 0);
        String status = sharedPreferences.getString("first", "first");
        if (status.equals("first") || (currentTime - lastShownTime) > 60000) {
            return true;
        }
        return false;
    }

    /**
     * Stores now as the last show time and replaces the first marker, so from then on only the
     * 60-second rule applies.
     */
    private void updateLastInterstitialShownTime(SharedPreferences sharedPreferences) {
        long currentTime = System.currentTimeMillis();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("interstitial_ad_shown", currentTime);
        editor.putString("first", "second");
        editor.apply();
    }

    /**
     * Returns the highlighted part of textView, or the whole text when nothing is highlighted. A
     * null view means the joined node text from getAllText. Equal offsets, including -1 and -1
     * when there is no selection, count as nothing highlighted.
     */
    public final String getSelectedText(TextView textView) {
        if (textView == null) {
            return getAllText();
        } else {
            CharSequence text = textView.getText();
            int start = textView.getSelectionStart();
            int end = textView.getSelectionEnd();
            if (start == end) {
                return text.toString();
            } else {
                // If subSequence throws, for instance because start is greater than end, the whole
                // text is returned instead.
                try {
                    CharSequence subText = text.subSequence(start, end);
                    if (subText != null) {
                        return subText.toString();
                    }
                } catch (IndexOutOfBoundsException e) {
                    // fall back to the whole text
                }
                return text.toString();
            }
        }
    }

    /**
     * Joins the text of the active nodes with one newline between entries and none after the last.
     * For example, nodes "a", "b" and "c" give "a\nb\nc", and no active nodes give an empty
     * string.
     */
    public final String getAllText() {
        final ArrayList<SelectNode> selectNodes = handler.getActiveNodes();
        // With autoOrder, nodes go in position order using the handler's scroll direction;
        // otherwise they go by ascending index. Collections.sort reorders the list that
        // getActiveNodes returned.
        if (autoOrder) {
            Collections.sort(selectNodes, new SelectNodeSortComparator(handler.scrollDirection));
        } else {
            Collections.sort(selectNodes, new SelectNodeIndexComparator());
        }
        final int count = selectNodes.size();
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            final SelectNode selectNode = selectNodes.get(i);
            builder.append(selectNode.text);
            if (i + 1 < count) {
                builder.append('\n');
            }
        }
        return builder.toString();
    }

    public final int getStatusBarHeight() {
        // A fetched height of 0 is not cached, so in that case it is queried again on every call.
        if (statusBarHeight == 0) {
            statusBarHeight = Utils.getStatusBarHeight(CopyActivity.this);
        }
        return statusBarHeight;
    }

    /**
     * With true, the toolbar slides up by its full height while fading out over 300 ms, and the
     * action bar is hidden only when that animation ends. With false, the action bar is hidden at
     * once with no animation.
     */
    public final void setToolbarVisible(boolean isVisible) {
        if (isVisible) {
            toolbar.animate()
                    .translationY(-actionBarHeight - getStatusBarHeight())
                    .alpha(0.f)
                    .setInterpolator(new AccelerateInterpolator())
                    .setDuration(300L)
                    .setListener(new ActionBarHideListener());
        } else {
            setActionBarVisible(false);
        }
    }


    /**
     * Back goes down one level per press. It first clears the selection of overlay views, then
     * clears any node indexes the handler still holds, and exits only when neither is present.
     */
    @Override
    public void onBackPressed() {
        if (selectedOverlays.size() > 0) {
            for (CopyOverlayView selectedOverlay : selectedOverlays) {
                selectedOverlay.updateActiveState(false, false);
            }
            selectedOverlays.clear();
            updateSelectCountTitle(false);
            updateMenuForSelection();
        } else {
            boolean updated = false;
            for (SelectNode selectNode : handler.selectNodes) {
                if (selectNode.hasIndex()) {
                    // Resets the index to -1 and notes the change, so the title and menu are
                    // refreshed instead of the activity exiting.
                    selectNode.index = -1;
                    updated = true;
                }
            }
            if (updated) {
                updateSelectCountTitle(false);
                updateMenuForSelection();
            } else {
                animateOut(false, null);
            }
        }
    }

    /**
     * Instead of laying out again in place, the overlay exits and OrientationBroadcastListener
     * asks for it to be shown again with the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        animateOut(false, new OrientationBroadcastListener(newConfig.orientation));
    }

    /**
     * Builds the overlay from the launch intent extras copy_nodes, ocr_mode and full_screen_mode,
     * where full_screen_mode overrides the full_screen_auto preference. Views and listeners are
     * wired first, then each node becomes a positioned CopyOverlayView, and the entrance animation
     * is posted last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so that it applies to this window.
        setTheme(R.style.OverlayTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.copy_overlay);
        // Fetched early so the cached value is ready for the toolbar height calculation below.
        int statusBarHeight = getStatusBarHeight();
        ocrMode = getIntent().getBooleanExtra("ocr_mode", false);
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            try {
                // If this throws, for example because the window already supplies an action bar,
                // the activity carries on without one. Later code checks getSupportActionBar for
                // null.
                setSupportActionBar(toolbar);
            } catch (Throwable t) {
                // keep going without a support action bar
            }
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(null);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
            }
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Night mode is forced on by the preference and otherwise follows the system.
        AppCompatDelegate.setDefaultNightMode(sp.getBoolean("night_mode", false) ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        CopyOverlayView.setIsPreviewModeEnabled(sp.getBoolean("preview_copy_zones", true));
        selectedOverlays = new ArrayList<>();
        // One listener is shared by every overlay view and keeps selectedOverlays in step with the
        // views' checked state.
        overlayCallback = new OverlayActionListener(sp);

        fullScreenMode = sp.getBoolean("full_screen_auto", false);
        if (getIntent().hasExtra("full_screen_mode")) {
            fullScreenMode = getIntent().getBooleanExtra("full_screen_mode", fullScreenMode);
        }

        // The floating buttons are looked up only in full-screen mode. Their uses are either
        // null-checked or placed behind fullScreenMode.
        if (fullScreenMode) {
            copyFab = findViewById(R.id.fab_copy_main);
            copyFab.setOnClickListener(new FabCopyClickListener());
            exitFab = findViewById(R.id.exit_button);
            exitFab.setOnClickListener(new ExitClickListener());
            ocrSwitchFab = findViewById(R.id.switch_ocr_mode);
            // The icon and description name the mode the button switches to.
            ocrSwitchFab.setImageResource(ocrMode ? R.drawable.normal_button_text : R.drawable.ocr_button_text);
            ocrSwitchFab.setContentDescription(getString(ocrMode ? R.string.menu_normal_mode : R.string.menu_ocr_mode));
            ocrSwitchFab.setOnClickListener(new OcrSwitchClickListener());
            fullScreenBackFab = findViewById(R.id.switch_back_fullscreen);
            fullScreenBackFab.setOnClickListener(new FullScreenBackClickListener());
        }
        bottomBorder = findViewById(R.id.bottom_border);
        rightBorder = findViewById(R.id.right_border);
        leftBorder = findViewById(R.id.left_border);
        topBorder = findViewById(R.id.top_border);
        final int screenHeight = Utils.getScreenHeight(getWindowManager());
        WindowManager wm = getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        overlayRoot = findViewById(R.id.overlay_root);
        coordinator = findViewById(R.id.coordinator);

        final TypedValue typedValue = new TypedValue();
        // When the attribute resolves, the toolbar is made tall enough to cover the status bar as
        // well; WindowInsetsListener pads its content down below the bar.
        if (getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
            if (toolbar != null) {
                ((FrameLayout.LayoutParams) toolbar.getLayoutParams()).height = statusBarHeight + actionBarHeight;
            }
        }
        ViewCompat.setOnApplyWindowInsetsListener(overlayRoot, new WindowInsetsListener());

        toolbarSpinner = findViewById(R.id.spinner_toolbar);
        List<String> modeTitles = new ArrayList<String>();
        modeTitles.add(0, getString(R.string.popup_title_normal_mode));
        // The OCR entry is added only on Lollipop and later, so spinner position 1 exists only
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            modeTitles.add(1, getString(R.string.popup_title_ocr_mode));
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                R.layout.actionbar_spinner_item, modeTitles);
        dataAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        toolbarSpinner.setAdapter(dataAdapter);
        // Opens the dropdown 8 dp above the bottom of the action bar.
        toolbarSpinner.setDropDownVerticalOffset(actionBarHeight - Utils.dpToPx(this, 8));
        // Selects the entry for the current mode. SpinnerSelectionListener ignores any pick that
        // matches the current mode.
        toolbarSpinner.setSelection(ocrMode ? 1 : 0);
        toolbarSpinner.setOnItemSelectedListener(new SpinnerSelectionListener());

        maxSheetHeight = screenHeight;
        sheetExtraHeight = Utils.dpToPx(this, 132);
        ArrayList<CopyNode> allNodes = getIntent().getParcelableArrayListExtra("copy_nodes");
        if (allNodes != null && allNodes.size() > 0) {
            // The handler receives the nodes in intent order, before they are re-sorted by area
            // below.
            handler.assignNodes(allNodes, selectAllMode, screenHeight, actionBarHeight, getStatusBarHeight(), fullScreenMode, null);
            // In right-to-left locales the margin is measured from the right edge. For example, on
            // a 1080 px wide screen, bounds.right 900 gives a start margin of 180.
            boolean useLeft = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
            Collections.sort(allNodes, new CopyNodeAreaComparator()); // sort by size so small nodes are on top of big nodes
            for (CopyNode copyNode : allNodes) {
                final CopyOverlayView view = new CopyOverlayView(this, copyNode, overlayCallback);
                final Rect bounds = view.copyNode.bounds;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bounds.width(), bounds.height());
                params.leftMargin = bounds.left;
                // A node that starts above the screen is clamped to the top but keeps its full
                // height, so it is shifted down rather than cropped.
                params.topMargin = Math.max(0, bounds.top);
                params.width = bounds.width();
                params.height = bounds.height();
                if (useLeft) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        params.setMarginStart(screenWidth - bounds.right);
                    } else {
                        params.leftMargin = screenWidth - bounds.right;
                    }
                }
                // Inserting at index 0 pushes the views added earlier, which are the smaller ones,
                // up the drawing order, so the largest node ends up at the bottom.
                overlayRoot.addView(view, 0, params);
                totalOverlayCount++;
                // Views whose node is already checked start out selected.
                if (view.checked) {
                    selectedOverlays.add(view);
                }
            }
        }

        overlayRoot.setOnClickListener(new RootClickListener());
        overridePendingTransition(0, 0);
        // Read before the entrance runnable, which depends on it.
        animationsEnabled = !sp.getBoolean("disable_animation", false);
        // The action bar stays hidden until setFullScreenState runs at the end of the entrance.
        setActionBarVisible(false);
        // Posted so the entrance runs on the UI thread after onCreate has returned.
        overlayRoot.post(new EntranceRunnable(allNodes));
    }


    /**
     * Builds the menu to match the current state and keeps a reference to it.
     * updatePurchaseStatus, updateSelectCountTitle and updateMenuItems skip their menu work until
     * this has run.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        final MenuItem toggleMode = menu.findItem(R.id.action_toggle_mode);
        if (toggleMode != null) {
            // The toggle names the mode it will switch to. Only the switch back to normal mode
            // gets a tooltip, and only on Oreo and later.
            final boolean switchToOcr = !ocrMode;
            if (switchToOcr) {
                toggleMode.setTitle(R.string.menu_ocr_mode);
            } else {
                toggleMode.setTitle(R.string.menu_normal_mode);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    toggleMode.setTooltipText(getString(R.string.toggle_mode_normal_title));
                }
            }
        }
        final MenuItem autoModeSwitch = menu.findItem(R.id.auto_mode_switch);
        if (autoModeSwitch != null) {
            final boolean autoScroll = autoScrollMode;
            autoModeSwitch.setChecked(autoScroll);
            autoScrollMode = autoScroll;
        }

        final MenuItem autoSelectSwitch = menu.findItem(R.id.auto_select_switch);
        if (autoSelectSwitch != null) {
            final boolean selectAll = selectAllMode;
            autoSelectSwitch.setChecked(selectAll);
            selectAllMode = selectAll;
        }
        // Purchased copies do not get Remove ads. updatePurchaseStatus handles a purchase result
        // that arrives after this point.
        if (purchaseUpdateStatus) {
            menu.removeItem(R.id.remove_ads);
        }

        optionsMenu = menu;
        // Passing true makes the title update delay any ad load by 300 ms.
        updateSelectCountTitle(true);
        updateMenuForSelection();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true and unknown items return false.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_copy:
                // Copies the whole joined selection, then exits through MainCopyCallback.
                showAdThenRun(new CopyToClipboardCallback(CopyActivity.this, getSelectedText(null), new MainCopyCallback()));
                return true;
            case R.id.action_full_screen:
                // Going full screen exits this overlay first, and OverlayAnimatorListener takes
                // over when the exit ends.
                animateOut(false, new OverlayAnimatorListener(this));
                return true;
            case R.id.action_select_all: {
                // Works as a toggle: it selects every overlay unless all are already selected. For
                // example, 3 of 5 selected leads to all 5 selected, and 5 of 5 clears them.
                final boolean selectAll = selectedOverlays.size() < totalOverlayCount;
                selectedOverlays.clear();
                for (int i = 0; i < overlayRoot.getChildCount(); i++) {
                    final View view = overlayRoot.getChildAt(i);
                    if (view instanceof CopyOverlayView) {
                        final CopyOverlayView overlayChild = (CopyOverlayView) view;
                        if (selectAll) {
                            selectedOverlays.add(overlayChild);
                        } else {
                            overlayChild.updateActiveState(false, false);
                        }
                    }
                }
                // Selected views are activated in reading order: by top edge, then left, then
                // right edge, then text.
                Collections.sort(selectedOverlays, new OverlayPositionComparator());
                for (CopyOverlayView selectedOverlay : selectedOverlays) {
                    selectedOverlay.updateActiveState(selectAll, false);
                }
                updateSelectCountTitle(false);
                updateMenuForSelection();
                return true;
            }
            case R.id.action_select_mode:
                showTextEditorDialog();
                return true;
            case R.id.action_share:
                showAdThenRun(new PurchaseResultForwarder(CopyActivity.this, getSelectedText(null), new MainShareCallback()));
                return true;
            case R.id.action_start_fullscan: {
                Utils.logEvent(getApplication(), "MAIN_ACTIONS", "ACTION_SCROLL_MODE");
                final boolean isOcrMode = ocrMode;
                // From Marshmallow on, the scan needs the draw-over-other-apps permission. Without
                // it, the system settings page for this package opens and the overlay stays open;
                // the request code differs by OCR mode.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                    String packageName = CopyActivity.this.getPackageName();
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName));
                    startActivityForResult(intent, isOcrMode ? 888 : 777);
                } else {
                    animateOut(false, new FullScanBroadcastListener(this, isOcrMode));
                }
                return true;
            }
            case R.id.remove_ads: {
                startPurchaseActivity();
                return true;
            }
            case R.id.action_toggle_mode:
                toggleOcrMode();
                return true;
            case R.id.auto_mode_switch: {
                // Checkable menu items do not toggle themselves, so the new state is set here and
                // copied into the inherited flag.
                final boolean checked = !item.isChecked();
                item.setChecked(checked);
                autoScrollMode = checked;
                return true;
            }
            case R.id.auto_select_switch: {
                final boolean checked = !item.isChecked();
                item.setChecked(checked);
                selectAllMode = checked;
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the system transition on pause, matching the zero transitions used on entry and
        // exit.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Queues one ad load after delay ms, unless a load is not needed: the user has purchased, a
     * load is already queued, the slot is reserved for the in-app offer, or an AdMob or playable
     * Vungle ad is already held.
     */
    public final void scheduleAdLoad(int delay) {
        if (purchaseUpdateStatus == true) {
            return;
        } else if (adLoadScheduled == true) {
            return;
        } else if (ucAdPending == true) {
            return;
        } else if (interstitialAd != null) {
            return;
        } else if (vungleInterstitialAd != null && vungleInterstitialAd.canPlayAd()) {
            return;
        } else {
            adLoadScheduled = true;
            overlayRoot.postDelayed(new AdLoaderRunnable(), delay);
        }
    }

    /**
     * Once both the purchase check and the entrance are done, decides whether this session's slot
     * goes to the in-app offer or to a network ad, and starts the Mobile Ads SDK for a network ad.
     * For example, with MIN_ADS_BEFORE_UC_AD 3 and SHOW_UC_AD_EVERY_N_ADS 4, showFirstUcAdAfter is
     * 2. The offer is then reserved when uc_ads_shown is 2, 5, 9, 13 and so on, where (shown - 2)
     * % 4 equals 3. With N at 0 or below, only the match at 2 applies.
     */
    public final void maybeInitUcAds() {
   Log.e("firebaseAnalytics_cO2",String.valueOf(ucAdPending));
        if (interstitialAd == null &&  purchaseUpdateStatus == false && purchaseChecked && entranceDone) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            long shown = sp.getLong("uc_ads_shown", 0L);
            long showFirstUcAdAfter = getFirebaseRemoteConfig().getLong("MIN_ADS_BEFORE_UC_AD") - 1;
            long showEveryNAds = getFirebaseRemoteConfig().getLong("SHOW_UC_AD_EVERY_N_ADS");
            boolean showEveryN = showEveryNAds > 0 && shown > showFirstUcAdAfter && (shown - showFirstUcAdAfter) % (showEveryNAds) == (showEveryNAds - 1);
            ucAdPending = shown == showFirstUcAdAfter || showEveryN;

            adInitStartTime = System.currentTimeMillis();
            if (!ucAdPending) {
                // When the slot is reserved, the SDK is not started, so AdsInitListener never
                // preloads in this session.
                MobileAds.initialize(CopyActivity.this, new AdsInitListener());
            }
        }
    }

    /**
     * Creates a new Vungle interstitial in the shared static field, replacing any earlier one, and
     * starts loading it. showAdThenRun plays it only after canPlayAd reports it ready.
     */
    private void loadVungleAds() {
        vungleInterstitialAd = new InterstitialAd(this, "YOUR_VUNGLE_PLACEMENT_ID", new AdConfig());
        vungleInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(BaseAd baseAd) {
                Log.d("InterstitialAds", "onAdLoaded");
            }

            // Both the start and the end of playback stamp the frequency-cap time, so the
            // 60-second wait counts from whichever came last.
            @Override
            public void onAdStart(BaseAd baseAd) {
                // Called before playing an ad
                updateLastInterstitialShownTime(getSharedPreferences("interstitial_ad", MODE_PRIVATE));
                Log.d("InterstitialAds", "onAdStart");
            }

            @Override
            public void onAdImpression(BaseAd baseAd) {
                // Called when the ad's UI has been displayed.
                Log.d("InterstitialAds", "onAdImpression");
            }

            @Override
            public void onAdEnd(BaseAd baseAd) {
                updateLastInterstitialShownTime(getSharedPreferences("interstitial_ad", MODE_PRIVATE));
                // Called when the user leaves the ad and control is returned to the application.
                Log.d("InterstitialAds", "onAdEnd");
            }

            @Override
            public void onAdClicked(BaseAd baseAd) {
                // Called when the user clicks on the ad.
                Log.d("InterstitialAds", "onAdClicked");
            }

            @Override
            public void onAdLeftApplication(BaseAd baseAd) {
                // Called when the user has left the app.
                Log.d("InterstitialAds", "onAdLeftApplication");
            }

            @Override
            public void onAdFailedToLoad(BaseAd baseAd, VungleError vungleError) {
                // Called when an ad fails to load.
                Log.d("InterstitialAds", "onAdFailedToLoad : " + vungleError);
            }

            @Override
            public void onAdFailedToPlay(BaseAd baseAd, VungleError vungleError) {
                // Called when an ad fails to play.
                Log.d("InterstitialAds", "onAdFailedToPlay : " + vungleError);
            }
        });

        vungleInterstitialAd.load(null);
    }

    /**
     * Opens the editor bottom sheet, filled with the joined text of the active nodes, for
     * sub-selection. While the sheet is open the menu switches to its non-editor items and the up
     * button is hidden. SheetDismissListener either restores them or exits.
     */
    public final void showTextEditorDialog() {
        suppressAutoClose = false;
        updateMenuItems(false, false);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        textEditorDialog = new BottomSheetDialog(this, R.style.SubSelectMode);
        final View sheetView = getLayoutInflater().inflate(R.layout.text_editor_dialog, null);
        final FrameLayout.LayoutParams sheetViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Sets the top margin to the action bar height minus 44 dp, which is 12 px for a 56 px bar
        // at density 1.
        sheetViewParams.topMargin = actionBarHeight - Utils.dpToPx(this, 44);
        sheetView.setLayoutParams(sheetViewParams);
        final AppCompatEditText editText = sheetView.findViewById(R.id.text);
        final SpannableString text = new SpannableString(getAllText());
        editText.setText(text, TextView.BufferType.SPANNABLE);
        // The callback is given no overlay listener and keeps only the text view.
        editText.setCustomSelectionActionModeCallback(new SelectionActionCallback(editText, null));

        final TextView orderModePopupText = sheetView.findViewById(R.id.order_mode_popup_text);
        editText.setOnTouchListener(new TextTouchListener(editText));
        FloatingActionButton copyFab = sheetView.findViewById(R.id.fab_copy);
        copyFab.setOnClickListener(new SheetCopyClickListener(editText));
        FloatingActionButton shareFab = sheetView.findViewById(R.id.fab_share);
        shareFab.setOnClickListener(new SheetShareClickListener(editText));
        FloatingActionButton orderFab = sheetView.findViewById(R.id.fab_magic_order);
        orderFab.setOnClickListener(new MagicOrderClickListener(orderModePopupText, orderFab, editText, sheetView));
        updateOrderButton(orderModePopupText, orderFab);

        textEditorDialog.setContentView(sheetView);
        // The behavior comes from the sheet's parent, the container the dialog wraps the content
        // in, so it can be obtained only after setContentView.
        textEditorDialog.setOnShowListener(new SheetShowListener(BottomSheetBehavior.from((View) sheetView.getParent()), editText, sheetView));
        textEditorDialog.setOnDismissListener(new SheetDismissListener());
        textEditorDialog.show();
    }

    /**
     * Switches between normal and OCR mode by exiting and broadcasting for a new overlay. Leaving
     * OCR mode works on any version. Entering it needs Lollipop or later; on older versions a
     * toast is shown and nothing changes.
     */
    public final void toggleOcrMode() {
        if (ocrMode || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            animateOut(false, new OcrModeAnimationListener());
        } else {
            Toast.makeText(this, R.string.system_too_old_lollipop_problem, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Does nothing when the window has no support action bar, for example when setSupportActionBar
     * failed in onCreate.
     */
    public final void setActionBarVisible(boolean visible) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        if (visible) {
            actionBar.show();
        } else {
            actionBar.hide();
        }
    }

    /**
     * Derives the menu from whether any node is active: editor actions when something is selected,
     * the mode spinner and the full-screen item when nothing is.
     */
    public final void updateMenuForSelection() {
        final ArrayList<SelectNode> selectNodes = handler.getActiveNodes();
        final boolean hasSelection = selectNodes.size() > 0;

        updateMenuItems(!hasSelection, hasSelection);
        // The shortcuts panel shows, for a new selection, the entities found in its text.
        findViewById(R.id.app_shortcuts_container).setVisibility(hasSelection ? View.VISIBLE : View.GONE);
        // Each call made with a selection replaces the previous shortcuts fragment with a new one.
        if (hasSelection) {
            getSupportFragmentManager().beginTransaction().replace(R.id.app_shortcuts_container, new ShortcutsDialogFragment()).commit();
        }
    }

    /**
     * spinnerVisible chooses between the mode spinner with a close icon and a back arrow without
     * the spinner. isModeEditor shows copy, share and edit and hides full screen. In full-screen
     * mode it also shows the copy button in place of the exit and OCR buttons.
     */
    public final void updateMenuItems(boolean spinnerVisible, boolean isModeEditor) {
        if (optionsMenu != null) {
            optionsMenu.findItem(R.id.action_full_screen).setVisible(!isModeEditor);
            optionsMenu.findItem(R.id.action_copy).setVisible(isModeEditor);
            optionsMenu.findItem(R.id.action_share).setVisible(isModeEditor);
            optionsMenu.findItem(R.id.action_select_mode).setVisible(isModeEditor);
        }
        if (fullScreenMode) {
            fullScreenBackFab.show();
            if (isModeEditor) {
                exitFab.hide();
                ocrSwitchFab.hide();
                copyFab.show();
            } else {
                copyFab.hide();
                exitFab.show();
                ocrSwitchFab.show();
            }
        }
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        if (!spinnerVisible) {
            toolbarSpinner.setVisibility(View.GONE);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        } else {
            toolbarSpinner.setVisibility(View.VISIBLE);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        }
    }

    public final void updateOrderButton(TextView textView, FloatingActionButton fab) {
        // The text and the tint both follow autoOrder: the accent colour when it is on, the
        // primary text colour when it is off.
        textView.setText(autoOrder ? R.string.auto_order_popup_text_on : R.string.auto_order_popup_text_off);
        ImageViewCompat.setImageTintList(fab, ColorStateList.valueOf(getResources().getColor(autoOrder ? R.color.colorAccent : R.color.textColorPrimary)));
    }

    /**
     * Writes the selected/total count to the menu title and to the shared EntityViewModel; for
     * example, 2 of 7 active nodes gives "2/7". Once anything is selected it asks for an ad load,
     * delayed by 300 ms when adjusting is true. Nothing happens before the menu exists.
     */
    public final void updateSelectCountTitle(boolean adjusting) {
        if (optionsMenu != null) {
            MenuItem selectCount = optionsMenu.findItem(R.id.select_count);
            final FullScanModeHandler scanHandler = handler;
            final int selected = scanHandler.getActiveNodes().size();
            final int total = scanHandler.selectNodes.size();
            selectCount.setTitle(selected + "/" + total);
            // The shortcuts panel's Selection button shows the same count.
            new ViewModelProvider(this).get(EntityViewModel.class).selection.setValue(new Pair<>(selected, total));

            if (selected > 0) {
                scheduleAdLoad(adjusting ? 300 : 0);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /** Copies the text, as the overlay's copy does. */
    public final void handleText(String text) {
        showAdThenRun(new CopyToClipboardCallback(this, text, new PurchaseResultForwarder(this)));
    }

    /**
     * Gives the same order as OverlayPositionComparator.
     */
    public static class OverlayPositionFallbackComparator implements Comparator<CopyOverlayView> {
        @Override
        public int compare(CopyOverlayView left, CopyOverlayView right) {
            return new OverlayPositionComparator().compare(left, right);
        }
    }

    /**
     * Orders nodes by ascending area, width times height. For example, a 10x20 node (200) sorts
     * before a 15x15 one (225). Equal areas compare as 0, so the stable Collections.sort keeps
     * their input order.
     */
    public static class CopyNodeAreaComparator implements Comparator<CopyNode> {
        @Override
        public int compare(CopyNode left, CopyNode right) {
            return left.bounds.height() * left.bounds.width() > right.bounds.height() * right.bounds.width() ? 1 :
                    left.bounds.height() * left.bounds.width() == right.bounds.height() * right.bounds.width() ? 0 :
                            -1;
        }
    }

    /**
     * Reading order for views: top edge, then left, then right, then text, each in ascending
     * order.
     */
    public static class OverlayPositionComparator implements Comparator<CopyOverlayView> {
        @Override
        public int compare(CopyOverlayView lhs, CopyOverlayView rhs) {
            int diff = Integer.compare(lhs.getTop(), rhs.getTop());
            if (diff == 0) {
                diff = Integer.compare(lhs.getLeft(), rhs.getLeft());
                if (diff == 0) {
                    diff = Integer.compare(lhs.getRight(), rhs.getRight());
                    if (diff == 0) {
                        return lhs.getText().toString().compareTo(rhs.getText().toString());
                    }
                }
            }
            return diff;
        }
    }

    /**
     * The same reading order, applied to node bounds and node text.
     */
    public static class CopyNodePositionComparator implements Comparator<CopyNode> {
        @Override
        public int compare(CopyNode lhs, CopyNode rhs) {
            int diff = Integer.compare(lhs.bounds.top, rhs.bounds.top);
            if (diff == 0) {
                diff = Integer.compare(lhs.bounds.left, rhs.bounds.left);
                if (diff == 0) {
                    diff = Integer.compare(lhs.bounds.right, rhs.bounds.right);
                    if (diff == 0) {
                        return lhs.text.toString().compareTo(rhs.text.toString());
                    }
                }
            }
            return diff;
        }
    }

    /**
     * With scrollDirection 1 the key is reversed. Nodes sharing an itemCount order by descending
     * fromIndex; others order by descending itemCount - toIndex. When either node is matched by
     * position, or the keys tie, top decides. On a further tie a matched node sorts after an
     * unmatched one, two matched nodes order by text with null last, and two unmatched nodes are
     * equal.
     */
    public static class SelectNodeSortComparator implements Comparator<SelectNode> {
        public final int scrollDirection;

        public SelectNodeSortComparator(int scrollDirection) {
            this.scrollDirection = scrollDirection;
        }

        @Override
        public int compare(SelectNode left, SelectNode right) {
            // With any other direction, the key is the raw fromIndex in ascending order, whatever
            // the itemCount. For direction 1: equal itemCount with fromIndex 3 and 5 gives keys -3
            // and -5, so the node at 5 sorts first. itemCount 10 with toIndex 4 against itemCount
            // 8 with toIndex 7 gives -6 and -1, so the first node sorts first.
            int leftValue = left.fromIndex;
            int rightValue = right.fromIndex;
            if (scrollDirection == 1) {
                if (left.itemCount == right.itemCount) {
                    leftValue = -leftValue;
                    rightValue = -rightValue;
                } else {
                    leftValue = -(left.itemCount - left.toIndex);
                    rightValue = -(right.itemCount - right.toIndex);
                }
            }
            int diff = Integer.compare(leftValue, rightValue);
            if (left.matchedByPosition || right.matchedByPosition || diff == 0) {
                diff = Integer.compare(left.top, right.top);
                if (diff == 0) {
                    if (left.matchedByPosition && right.matchedByPosition) {
                        if (left.text == null && right.text == null) {
                            diff = 0;
                        } else if (left.text == null) {
                            diff = 1;
                        } else if (right.text == null) {
                            diff = -1;
                        } else {
                            diff = left.text.compareTo(right.text);
                        }
                    } else if (left.matchedByPosition) {
                        diff = 1;
                    } else if (right.matchedByPosition) {
                        diff = -1;
                    }
                }
            }
            return diff;
        }
    }

    /**
     * Ascending index, so nodes reset to -1 by onBackPressed sort ahead of any non-negative index.
     */
    public static class SelectNodeIndexComparator implements Comparator<SelectNode> {
        @Override
        public int compare(SelectNode left, SelectNode right) {
            return Integer.compare(left.index, right.index);
        }
    }

    /**
     * Callback handed to each CopyOverlayView; OverlayActionListener is the implementation here.
     */
    public interface OverlayCallback {
        void refreshMenu();
    }


    /**
     * Maps AdMob listener events to the boolean result: a closed ad reports true and a failed load
     * reports false.
     */
    public class AdLoadListener extends AdListener {

        public final InAppPurchaseActivity.OnBooleanResult callback;

        public AdLoadListener(CopyActivity copyActivity, InAppPurchaseActivity.OnBooleanResult callback) {
            this.callback = callback;
        }

        @Override
        public void onAdClosed() {
            callback.onResult(true);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            Log.e("firebaseAnalytics_1","ad erroer=="+loadAdError);
            callback.onResult(false);
        }
    }

    /**
     * Runs when the Mobile Ads SDK is ready. It logs the time since maybeInitUcAds started the SDK
     * and, if the PRELOAD_ADS flag is on, queues an ad load at once.
     */
    public class AdsInitListener implements OnInitializationCompleteListener {
        @Override
        public void onInitializationComplete(InitializationStatus initializationStatus) {
            long currentTime = System.currentTimeMillis();
            Utils.logAdsEvent(getApplication(), "ADS_LOG", "ADMOB_SDK_READY", currentTime - adInitStartTime);
            Log.e("sam_ads_main", "admob onInitializationComplete");
            if (getBoolean("PRELOAD_ADS")) {
                Log.e("sam_ads_main", "admob preload ad enable");
                scheduleAdLoad(0);
            }
        }
    }

    /**
     * Runs when the exit ends and asks for the overlay to be shown again in the other mode.
     */
    public class OcrModeAnimationListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationEnd(Animator animation) {
            Log.e("sam_scanner_mode", "two");
            final Intent broadcast = new Intent("PROFESSIONAL_COPY_SHOW_OVERLAY");
            // Only this app's service may receive the screen text the extras carry.
            broadcast.setPackage(getPackageName());
            // The original extras are copied first so that the two puts below override their mode
            // values.
            broadcast.putExtras(getIntent());
            broadcast.putExtra("ocr_mode", !ocrMode);
            broadcast.putExtra("full_screen_mode", fullScreenMode);
            sendBroadcast(broadcast);
        }
    }

    /**
     * Sizes the sheet when it first shows, after the text view has been measured.
     */
    public class SheetShowListener implements DialogInterface.OnShowListener {
        public final BottomSheetBehavior sheetBehavior;
        public final AppCompatEditText editText;
        public final View sheetView;

        public SheetShowListener(BottomSheetBehavior sheetBehavior, AppCompatEditText editText, View sheetView) {
            this.sheetBehavior = sheetBehavior;
            this.editText = editText;
            this.sheetView = sheetView;
        }

        @Override
        public void onShow(DialogInterface dialog) {
            // For example, at density 1 a 56 px bar, a 300 px text view, 132 px extra and 44 px
            // give 112 + 300 + 132 - 44 = 500 px. The result is capped at the screen height.
            final int peek = actionBarHeight * 2 + (editText.getHeight() + sheetExtraHeight) - Utils.dpToPx(CopyActivity.this, 44);
            sheetBehavior.setPeekHeight(peek > maxSheetHeight ? maxSheetHeight : peek);
            sheetView.requestLayout();
            // Selection is posted so that it runs after the layout pass the new peek height
            // triggers.
            sheetView.post(new SelectAllRunnable(CopyActivity.this, editText));
        }
    }

    /**
     * closeAfterDialog, set by the copy and share callbacks, turns this dismissal into an exit.
     * Otherwise the overlay menu and the up button come back. The flag is cleared either way, so
     * the next sheet starts fresh.
     */
    public class SheetDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (closeAfterDialog) {
                textEditorDialog = null;
                animateOut(false, null);
            } else {
                textEditorDialog = null;
                updateMenuForSelection();
                final ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                }
            }
            closeAfterDialog = false;
        }
    }

    /**
     * Hides the action bar only after setToolbarVisible(true) has finished sliding the toolbar
     * out.
     */
    public class ActionBarHideListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationEnd(Animator animation) {
            setActionBarVisible(false);
        }
    }

    /**
     * Ends an animated exit by running the caller's listener first and then finishing with no
     * transition.
     */
    public class FinishAnimatorListener extends AnimatorListenerAdapter {
        public final AnimatorListenerAdapter callback;

        public FinishAnimatorListener(AnimatorListenerAdapter callback) {
            this.callback = callback;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (callback != null) {
                callback.onAnimationEnd(animation);
            }
            CopyActivity.this.finish();
            CopyActivity.this.overridePendingTransition(0, 0);
        }
    }

    /**
     * Clears suppressAutoClose 600 ms after a touch on the editor text.
     */
    public class TouchResetRunnable implements Runnable {
        @Override
        public void run() {
            suppressAutoClose = false;
        }
    }

    /**
     * Action mode for the editor text. It hides the floating selection menu and closes the sheet
     * when the selection mode ends without a recent touch or action.
     */
    public class SelectionActionCallback implements android.view.ActionMode.Callback {
        public final TextView textView;

        public SelectionActionCallback(TextView textView, OverlayActionListener overlayActionListener) {
            this.textView = textView;
        }

        @Override
        public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public void onDestroyActionMode(android.view.ActionMode mode) {
            // The flag is raised before dismiss so that a nested teardown during the dismiss does
            // not dismiss again, and it is cleared afterwards in every case.
            if (textEditorDialog != null && !suppressAutoClose) {
                suppressAutoClose = true;
                try {
                    textEditorDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // dialog may already be detached
                }
            }
            suppressAutoClose = false;
        }

        @Override
        public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
            // Hides every item of the selection menu.
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setVisible(false);
            }
            return false;
        }

        @Override
        public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
            final int id = item.getItemId();
            // Only copy is handled: it sends the highlighted text through the ad gate and then
            // exits.
            if (id == android.R.id.copy) {
                showAdThenRun(new CopyToClipboardCallback(CopyActivity.this, getSelectedText(textView), new ActionModeCopyCallback()));
                return true;
            }
            return false;
        }

        public class ActionModeCopyCallback implements InAppPurchaseActivity.OnBooleanResult {

            @Override
            public void onResult(boolean adFinished) {
                animateOut(adFinished, null);
            }
        }
    }

    /**
     * Loads one interstitial. When ENABLE_ADMOB is on it uses AdMob with the remote AD_UNIT_ID and
     * falls back to Vungle if that load fails; otherwise it goes straight to Vungle.
     */
    public class AdLoaderRunnable implements Runnable {


        @Override
        public void run() {
            Log.e("firebaseAnalytics_1","load ad");
            // Marks the request time that showAdThenRun logs against.
            adRequestTime = System.currentTimeMillis();
            if(CopyActivity.this.getBoolean("ENABLE_ADMOB") == true) {
                AdRequest adRequest = new AdRequest.Builder().build();
                com.google.android.gms.ads.interstitial.InterstitialAd.load(CopyActivity.this, getFirebaseRemoteConfig().getString("AD_UNIT_ID"), adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd loadedAd) {
                                interstitialAd = loadedAd;
                                Log.e("InterstitialAds", "admob onAdLoaded");
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                Log.e("InterstitialAds", "admob onAdFailedToLoad");
                                loadVungleAds();
                            }
                        });
            }
            else {
                Log.e("InterstitialAds", "loadVungleAds call");
                loadVungleAds();
            }
        }
    }

    /**
     * In normal mode, a tap on the overlay background shows a snackbar offering to switch to OCR
     * mode. In OCR mode it does nothing.
     */
    public class RootClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!ocrMode) {
                final String buttonText = coordinator.getResources().getString(R.string.switch_to_ocr_mode_popup_button);
                final String popupText = coordinator.getResources().getString(R.string.switch_to_ocr_mode_popup_message);
                final Snackbar snackbar = Snackbar.make(v, popupText, Snackbar.LENGTH_SHORT);
                snackbar.setAction(buttonText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleOcrMode();
                        snackbar.dismiss();
                    }
                }).setActionTextColor(getResources().getColor(R.color.colorAccent)).show();
            }
        }
    }

    /**
     * Carries the new orientation, together with the current modes, to the broadcast that shows
     * the overlay again.
     */
    public class OrientationBroadcastListener extends AnimatorListenerAdapter {
        public final int orientation;

        public OrientationBroadcastListener(int orientation) {
            this.orientation = orientation;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            final Intent broadcastIntent = new Intent("PROFESSIONAL_COPY_SHOW_OVERLAY");
            broadcastIntent.setPackage(getPackageName());
            broadcastIntent.putExtras(getIntent());
            broadcastIntent.putExtra("REQUESTED_ORIENTATION", orientation);
            broadcastIntent.putExtra("ocr_mode", ocrMode);
            broadcastIntent.putExtra("full_screen_mode", fullScreenMode);
            sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Connects the overlay views to the activity: it keeps selectedOverlays in step with their
     * checked state and runs the action named by a preference for an overlay gesture.
     */
    public class OverlayActionListener implements OverlayCallback {
        public final SharedPreferences prefs;

        public OverlayActionListener(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public void onSelectionChanged(CopyOverlayView overlayView) {
            // The contains check keeps the list free of duplicates, and removing a view that is
            // not in the list does nothing.
            if (overlayView.checked) {
                if (!selectedOverlays.contains(overlayView)) {
                    selectedOverlays.add(overlayView);
                }
            }
            if (!overlayView.checked) {
                selectedOverlays.remove(overlayView);
            }
            updateSelectCountTitle(false);
        }

        @Override
        public void refreshMenu() {
            updateMenuForSelection();
        }

        /**
         * pref names the setting to read, and defaultValue applies when it is unset. copy and
         * share use the text of every active node, not only this overlay's. edit refreshes the
         * menu and opens the editor only if the view is checked. Any other value does nothing.
         */
        public final void handleAction(String pref, String defaultValue, CopyOverlayView overlayView) {
            final String action = prefs.getString(pref, defaultValue);
            if ("copy".equals(action)) {
                showAdThenRun(new CopyToClipboardCallback(CopyActivity.this, getAllText(), new PurchaseResultForwarder(CopyActivity.this)));
            } else if ("share".equals(action)) {
                showAdThenRun(new ShareResultCallback());
            } else if ("edit".equals(action)) {
                updateMenuForSelection();
                if (overlayView.checked) {
                    showTextEditorDialog();
                }
            }
        }

        /**
         * Shares the joined text first, then exits.
         */
        public class ShareResultCallback implements InAppPurchaseActivity.OnBooleanResult {

            @Override
            public void onResult(boolean adFinished) {
                Utils.share(getApplication(), CopyActivity.this, getAllText());
                animateOut(adFinished, null);
            }
        }
    }

    public class WindowInsetsListener implements OnApplyWindowInsetsListener {
        @Override
        public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
            // Pads the toolbar by the system window insets on the left, top and right, with a
            // bottom of 0. The insets are returned unchanged, so other views receive them too.
            toolbar.setPadding(
                    insets.getSystemWindowInsetLeft(),
                    insets.getSystemWindowInsetTop(),
                    insets.getSystemWindowInsetRight(),
                    0
            );
            return insets;
        }
    }

    /**
     * Marks the editor as touched for 600 ms, so a selection mode that ends mid-touch does not
     * close the sheet. Returning false leaves the touch itself to the text view.
     */
    public class TextTouchListener implements View.OnTouchListener {
        public final TextView textView;

        public TextTouchListener(TextView textView) {
            this.textView = textView;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            suppressAutoClose = true;
            textView.postDelayed(new TouchResetRunnable(), 600L);
            return false;
        }
    }

    /**
     * Copies the highlighted text of the editor, or all of it when nothing is highlighted.
     */
    public class SheetCopyClickListener implements View.OnClickListener {
        public final TextView textView;

        public SheetCopyClickListener(TextView textView) {
            this.textView = textView;
        }

        @Override
        public void onClick(View v) {
            showAdThenRun(new CopyToClipboardCallback(CopyActivity.this, getSelectedText(textView), new SheetCopyCallback()));
        }

        public class SheetCopyCallback implements InAppPurchaseActivity.OnBooleanResult {

            @Override
            public void onResult(boolean adFinished) {
                // These flags are set before dismiss so that SheetDismissListener exits instead of
                // restoring the menu, with no exit animation if an ad ran. If the sheet is already
                // gone, the activity finishes directly.
                suppressAutoClose = true;
                closeAfterDialog = true;
                animationsEnabled = animationsEnabled && !adFinished;
                final BottomSheetDialog textEditorDialog = CopyActivity.this.textEditorDialog;
                Log.e("BottomSheetDialog_", "++ " + String.valueOf(textEditorDialog != null));
                if (textEditorDialog != null) {
                    textEditorDialog.dismiss();
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * Shares the highlighted text of the editor, or all of it when nothing is highlighted.
     */
    public class SheetShareClickListener implements View.OnClickListener {
        public final TextView textView;

        public SheetShareClickListener(TextView textView) {
            this.textView = textView;
        }

        @Override
        public void onClick(View v) {
            showAdThenRun(new PurchaseResultForwarder(CopyActivity.this, getSelectedText(textView), new SheetShareCallback()));
        }

        public class SheetShareCallback implements InAppPurchaseActivity.OnBooleanResult {

            @Override
            public void onResult(boolean adFinished) {
                // Sets the same flags as the copy callback, so the dismissal exits the activity.
                suppressAutoClose = true;
                closeAfterDialog = true;
                animationsEnabled = animationsEnabled && !adFinished;
                final BottomSheetDialog textEditorDialog = CopyActivity.this.textEditorDialog;
                if (textEditorDialog != null) {
                    textEditorDialog.dismiss();
                }
            }
        }
    }

    /**
     * Full-screen copy button: copies all active text, then exits.
     */
    public class FabCopyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showAdThenRun(new CopyToClipboardCallback(CopyActivity.this, getSelectedText(null), new FabCopyResultCallback()));
        }

        public class FabCopyResultCallback implements InAppPurchaseActivity.OnBooleanResult {

            @Override
            public void onResult(boolean adFinished) {
                animateOut(adFinished, null);
            }
        }
    }

    /**
     * Runs after the toolbar copy; a true result skips the exit animation.
     */
    public class MainCopyCallback implements InAppPurchaseActivity.OnBooleanResult {

        @Override
        public void onResult(boolean adFinished) {
            animateOut(adFinished, null);
        }
    }

    /**
     * Runs after the toolbar share; a true result skips the exit animation.
     */
    public class MainShareCallback implements InAppPurchaseActivity.OnBooleanResult {

        @Override
        public void onResult(boolean adFinished) {
            animateOut(adFinished, null);
        }
    }

    /**
     * Toggles autoOrder and rebuilds the editor text in the new order. suppressAutoClose is raised
     * so that if the selection mode ends as the text is replaced, the sheet stays open.
     * closeAfterDialog is lowered so a later dismissal returns to the overlay.
     */
    public class MagicOrderClickListener implements View.OnClickListener {
        public final TextView orderModeText;
        public final FloatingActionButton fab;
        public final AppCompatEditText editText;
        public final View sheetView;

        public MagicOrderClickListener(TextView orderModeText, FloatingActionButton fab, AppCompatEditText editText, View sheetView) {
            this.orderModeText = orderModeText;
            this.fab = fab;
            this.editText = editText;
            this.sheetView = sheetView;
        }

        @Override
        public void onClick(View v) {
            autoOrder = !autoOrder;

            updateOrderButton(orderModeText, fab);

            suppressAutoClose = true;
            closeAfterDialog = false;
            editText.setText(new SpannableString(getAllText()), TextView.BufferType.SPANNABLE);
            sheetView.post(new SelectAllRunnable(CopyActivity.this, editText));
        }
    }

    /**
     * Switches mode only when the picked entry differs from the current mode, which also ignores
     * the callback for the spinner's initial selection.
     */
    public class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            final boolean switchToOcr = position == 1;
            if (!switchToOcr && !ocrMode) {
                return;
            }

            if (switchToOcr && ocrMode) {
                return;
            }

            toggleOcrMode();

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    /**
     * Exits with the full animation.
     */
    public class ExitClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            animateOut(false, null);
        }
    }

    public class OcrSwitchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            toggleOcrMode();
        }
    }

    public class FullScreenBackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Leaves full-screen mode, bringing back the toolbar and hiding the floating buttons.
            setFullScreenState(CopyActivity.this, false);
        }
    }

    /**
     * Plays the entrance: the borders and the dim background appear, animated unless animations
     * are off. EntranceEndListener then sets up the toolbar, the ads and any notices.
     */
    public class EntranceRunnable implements Runnable {
        public final List nodes;

        public EntranceRunnable(List nodes) {
            this.nodes = nodes;
        }

        @Override
        public void run() {
            class EntranceEndListener extends AnimatorListenerAdapter {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Applies the initial full-screen state, which shows either the toolbar or the
                    // full-screen buttons.
                    setFullScreenState(CopyActivity.this, fullScreenMode);
                    Utils.logScreen(CopyActivity.this, ocrMode ? "SCREEN_COPY_OCR" : "SCREEN_COPY");
                    // Together with purchaseChecked, this lets maybeInitUcAds proceed.
                    entranceDone = true;
                    if (!isFinishing()) {
                        maybeInitUcAds();
                        Log.e("samfirebase","oncreate3");
                        fetchAndActivate();
                        // Warns when the launch carried no nodes to copy.
                        if (nodes == null || nodes.size() <= 0) {
                            Toast.makeText(CopyActivity.this, R.string.error_nothing_to_copy, Toast.LENGTH_LONG).show();
                        }
                        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(CopyActivity.this);
                        // A stored 0 means no version has been recorded; the value is raised
                        // without showing the dialog. Any other stored value below 64 shows the
                        // changelog once, with a button to rate the app.
                        final int changelogVersion = sharedPreferences.getInt("pref_changelog_version", 0);
                        if (changelogVersion < 64) {
                            sharedPreferences.edit().putInt("pref_changelog_version", 64).apply();
                            if (changelogVersion > 0) {
                                final CopyActivity context = CopyActivity.this;
                                final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
                                builder.setTitle(context.getText(R.string.changelog_title));
                                builder.setCancelable(false);
                                builder.setIcon(R.mipmap.ic_launcher);
                                builder.setMessage(context.getText(R.string.changelog_content));
                                builder.setPositiveButton(context.getText(android.R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.setNegativeButton(context.getText(R.string.rate_the_app), new RateAppClickListener(context));
                                builder.create().show();
                            }
                        }
                    }
                }
            }

            final EntranceEndListener listener = new EntranceEndListener();
            bottomBorder.setVisibility(View.VISIBLE);
            topBorder.setVisibility(View.VISIBLE);
            leftBorder.setVisibility(View.VISIBLE);
            rightBorder.setVisibility(View.VISIBLE);
            overlayRoot.setBackgroundColor(0x22000000);
            if (animationsEnabled) {
                bottomBorder.setScaleX(0f);
                bottomBorder.animate().scaleX(1f).setDuration(300);
                // The side borders start one screen height below their place and rise over 400 ms
                // after a 200 ms delay. The top border grows from its centre after 300 ms.
                final float screenHeightFloat = (float) Utils.getScreenHeight(getWindowManager());
                rightBorder.setTranslationY(screenHeightFloat);
                rightBorder.animate().setInterpolator(new AccelerateInterpolator()).translationY(0).setStartDelay(200).setDuration(400);
                leftBorder.setTranslationY(screenHeightFloat);
                leftBorder.animate().setInterpolator(new AccelerateInterpolator()).translationY(0).setStartDelay(200).setDuration(400);
                topBorder.setScaleX(0f);
                topBorder.animate().scaleX(1f).setInterpolator(new AccelerateInterpolator()).setStartDelay(300).setDuration(300);
                // The flash runs unless the launch turns it off. Its second phase starts 400 ms
                // later, when the first ends, and carries the end listener. Without the flash, or
                // with animations off, the end listener runs at once with a null animation.
                if (getIntent().getBooleanExtra("show_full_animation", true)) {
                    final ObjectAnimator flashAnim = ObjectAnimator.ofObject(overlayRoot, "backgroundColor", new ArgbEvaluator(), 0x00ffffff, 0xddffffff);
                    flashAnim.setInterpolator(new DecelerateInterpolator());
                    flashAnim.setDuration(400).start();
                    final ObjectAnimator colorAnim = ObjectAnimator.ofObject(overlayRoot, "backgroundColor", new ArgbEvaluator(), 0xddffffff, 0x22000000);
                    colorAnim.setInterpolator(new AccelerateInterpolator());
                    colorAnim.setStartDelay(400);
                    colorAnim.setDuration(300).start();
                    colorAnim.addListener(listener);
                } else {
                    listener.onAnimationEnd(null);
                }
            } else {
                listener.onAnimationEnd(null);
            }
        }
    }

}
