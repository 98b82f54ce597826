/*
 * Drives full-scan mode as an accessibility service: it follows scroll events to track each app's
 * list position and scroll direction, and each scroll starts a scan whose CopyNodes go to the
 * shared FullScanModeHandler. beginScan either opens the screenshot activity or posts a
 * FullScanStartRunnable 100 ms later; scanActiveWindow and scanRootWindow collect nodes through
 * the subclass's getCopyNodes, and applyScanResult loads the tracked scroll data into the handler
 * before assignNodes. finishScan hides the progress views, refreshes the count and optionally
 * slides the overlay away through hideScanView. The flags scanning, scanState and scanCancelled
 * decide which of these steps take effect, and overlayView and scanHandler must be set before
 * scans run.
 */
package text.clipboard.professionalcopy.fullScanMode;

import android.accessibilityservice.AccessibilityService;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.AccelerateInterpolator;

import androidx.appcompat.widget.AppCompatButton;

import copy.text.clipboard.professionalcopy.R;
import copy.text.clipboard.professionalcopy.UniversalCopyService;
import copy.text.clipboard.professionalcopy.screenshot.FullScanScreenshotActivity;

import java.util.ArrayList;

import app.text.clipboard.professionalcopy.CopyNode;
import app.text.clipboard.professionalcopy.Utils;
import text.clipboard.professionalcopy.percelable.SelectNode;

public abstract class FullScanModeService extends AccessibilityService {

    public WindowManager windowManager;

    public View overlayView;

    public String lastPackage;

    /**
     * 0 means not yet computed; the getters below fill these in lazily once overlayView exists.
     */
    public int statusBarHeight = 0;
    public int actionBarHeight = 0;

    /**
     * True from beginScan until finishScan or hideScanView, and blocks any new scan meanwhile.
     */
    public boolean scanning = false;
    /**
     * beginScan sets 1 and applyScanResult resets it to 0; finishScan acts only at 0, so a finish
     * requested before the result arrives does nothing.
     */
    public int scanState = 0;
    public boolean scanCancelled = false;

    public boolean useScreenshotActivity = false;
    public boolean scanOnScroll = true;
    public boolean selectAllMode = false;

    public boolean autoOrder = false;
    public boolean scanComplete = false;
    public ArrayList<CopyNode> copyNodes;
    public FullScanModeHandler scanHandler;

    /**
     * Last list position reported by scroll events for scrollPackage, reset when another app's
     * events arrive.
     */
    public int lastFromIndex = 0;
    public int lastToIndex = 0;
    public int lastItemCount = 0;
    /**
     * -1 or 1 from the comparison in onAccessibilityEvent; -1 is also the reset value.
     */
    public int lastScrollDirection = -1;

    public String scrollPackage;
    /**
     * Event time of the last tracked scroll, used to limit tracking to one event per 400 ms.
     */
    public long lastEventTime = 0L;

    /**
     * If the theme attribute cannot be resolved, the value stays 0 and resolution is tried again
     * on the next call.
     */
    public final int getActionBarHeight() {
        if (actionBarHeight == 0 && overlayView != null) {
            TypedValue typedValue = new TypedValue();
            Context context = overlayView.getContext();

            if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data,
                        context.getResources().getDisplayMetrics());
            }
        }

        return actionBarHeight;
    }

    public final int getStatusBarHeight() {
        if (statusBarHeight == 0 && overlayView != null) {
            statusBarHeight = Utils.getStatusBarHeight(overlayView.getContext());
        }

        return statusBarHeight;
    }

    /**
     * Does nothing while a scan is running; with a null overlayView the flags are left alone but
     * the screenshot or delayed start still happens.
     */
    public void beginScan(String packageName, boolean stopAfter,
                          boolean highlight) {
        if (!scanning) {
            if (overlayView != null) {
                scanning = true;
                scanCancelled = false;
                scanState = 1;

                // Here scanState is already 1, so this finishScan call returns without effect; the
                // scan is closed later by applyScanResult.
                if (!highlight) {
                    finishScan(stopAfter);
                } else {
                    overlayView.findViewById(R.id.scanning_view).setVisibility(View.VISIBLE);
                    overlayView.findViewById(R.id.scan_mode_progress).setVisibility(View.VISIBLE);

                    ObjectAnimator objectAnimator = ObjectAnimator.ofObject(overlayView, "backgroundColor",
                            new ArgbEvaluator(), 16777215, -1426063361);

                    objectAnimator.setInterpolator(new AccelerateInterpolator());

                    objectAnimator.setDuration(400L).start();
                    // The listener receives stopAfter, so the fade's end can carry the hide
                    // decision forward.
                    objectAnimator.addListener(new BackgroundFadeListener(this, stopAfter));
                }
            }

            if (useScreenshotActivity) {
                Intent intent = new Intent(this, FullScanScreenshotActivity.class);
                intent.putExtra("source_package", packageName);
                intent.putExtra("STOP_AFTER_SCAN", stopAfter);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // CLEAR_TASK is added for every source package except the one named in this check.
                if (!"copy.text.clipboard.professionalcopy".equals(packageName)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }

                startActivity(intent);
                return;
            }

            ((UniversalCopyService) this).handler.postDelayed(new FullScanStartRunnable(this, stopAfter, highlight), 100L);
        }
    }

    public abstract void startCopyActivity(String sourcePackage, Boolean ocrMode, Boolean fullScreenMode,
                                 Boolean autoscrollMode, Boolean selectAllMode, Boolean autoOrder,
                                 ArrayList<CopyNode> copyNodes,
                                 ArrayList<SelectNode> previousText,
                                 boolean showFullAnimation);

    /**
     * A missing root or package is swallowed, leaving both null. When getCopyNodes returns null,
     * nothing is applied and the scan state is left as it was.
     */
    public final void scanActiveWindow(boolean stopAfterScan, boolean highlight) {
        AccessibilityNodeInfo rootNode = null;
        String packageName = null;

        try {
            rootNode = getRootInActiveWindow();
            packageName = rootNode.getPackageName().toString();
        } catch (Exception ignored) {
        }

        // Each preference falls back to the default shown here when it was never set.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        ArrayList<CopyNode> nodes = getCopyNodes(rootNode,
                preferences.getBoolean("accessibility_refresh_nodes", true),
                preferences.getBoolean("accessibility_recycle_nodes", true),
                preferences.getBoolean("pref_exclude_unimportant_zones", false),
                new FullScanRestartRunnable(this, stopAfterScan, highlight));

        if (nodes == null) {
            return;
        }

        applyScanResult(packageName, nodes, stopAfterScan, highlight);
    }

    /**
     * A root that is present but has no package name yields the text "null", not a null reference.
     */
    public final String getRootPackageName() {
        AccessibilityNodeInfo rootNode = null;
        try {
            rootNode = getRootInActiveWindow();
        } catch (Exception ignored) {
        }
        return rootNode != null ? String.valueOf(rootNode.getPackageName()) : null;
    }

    private String getRootPackageNameSafe() {
        AccessibilityNodeInfo rootNode = null;
        try {
            rootNode = getRootInActiveWindow();
        } catch (Exception ignored) {
        }
        return rootNode != null ? String.valueOf(rootNode.getPackageName()) : null;
    }

    /**
     * Unlike scanActiveWindow, a failure reading the package name also discards the root, so
     * getCopyNodes receives null.
     */
    public final void scanRootWindow(boolean stopAfterScan, boolean highlight) {
        AccessibilityNodeInfo rootNode;
        String packageName = null;

        try {
            rootNode = getRootInActiveWindow();
            packageName = rootNode.getPackageName().toString();
        } catch (Exception ignored) {
            rootNode = null;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        ArrayList<CopyNode> nodes = getCopyNodes(rootNode,
                preferences.getBoolean("accessibility_refresh_nodes", true),
                preferences.getBoolean("accessibility_recycle_nodes", true),
                preferences.getBoolean("pref_exclude_unimportant_zones", false),
                new FullScanRestartRunnable(this, stopAfterScan, highlight));

        if (nodes != null) {
            applyScanResult(packageName, nodes, stopAfterScan, highlight);
        }
    }

    public abstract ArrayList<CopyNode> getCopyNodes(AccessibilityNodeInfo rootNode,
                                                      boolean refreshNodes, boolean recycleNodes,
                                                      boolean excludeUnimportantZones, Runnable runnable);

    public void applyScanResult(String packageName, ArrayList<CopyNode> nodes,
                                boolean stopAfterScan, boolean highlight) {
        // Without an overlay the result is dropped and no state changes.
        if (overlayView == null) return;
        // Resetting scanState to 0 allows finishScan to act from here on.
        scanState = 0;
        scanComplete = false;

        // The previous list is emptied in place before being replaced, so anything still holding
        // it sees it empty.
        if (copyNodes != null) copyNodes.clear();

        int screenHeight = Utils.getScreenHeight(windowManager);
        int actionBar = getActionBarHeight();
        int statusBar = getStatusBarHeight();

        // scanHandler must be non-null here, since its fields are set directly.
        FullScanModeHandler handler = scanHandler;
        int fromIndex = lastFromIndex;
        int toIndex = lastToIndex;
        int itemCount = lastItemCount;
        // Scans of this app's own window always use direction -1, whatever was tracked.
        int direction = getPackageName().equals(packageName) ? -1 : lastScrollDirection;

        handler.fromIndex = fromIndex;
        handler.toIndex = toIndex;
        handler.scrollDirection = direction;
        handler.itemCount = itemCount;

        // selectAllMode decides whether new records are numbered, and ignoreActionBar is false, so
        // the action bar height is added to the visible-area cutoff.
        scanHandler.assignNodes(nodes, this.selectAllMode, screenHeight, actionBar, statusBar,
                false, new FullScanHandlerCallback(this, highlight, stopAfterScan));

        copyNodes = nodes;
        lastPackage = packageName;

        // scanComplete is set by the handler's callback only for new nodes. If there are none, or
        // highlight is false, the scan ends here.
        if (!scanComplete || !highlight) {
            finishScan(stopAfterScan);
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        int eventType = event.getEventType();
        String packageName = event.getPackageName() != null ? event.getPackageName().toString() : null;

        // Events without a package or from the system UI package are ignored entirely.
        if (packageName == null || "com.android.systemui".equals(packageName)) {
            return;
        }

        // An event from any app other than the tracked one or this service's own package discards
        // the tracked position and direction.
        if (!packageName.equals(scrollPackage) && !getPackageName().equals(packageName)) {
            lastFromIndex = 0;
            lastToIndex = 0;
            lastItemCount = 0;
            scrollPackage = null;
            lastScrollDirection = -1;
        }

        // Track scroll position to tell in which direction the list moved
        if (eventType == AccessibilityEvent.TYPE_VIEW_SCROLLED && lastEventTime + 400L < event.getEventTime()) {
            // Tracking runs at most once per 400 ms of event time.
            lastEventTime = event.getEventTime();

            if (scrollPackage == null || !getPackageName().equals(packageName)) {
                scrollPackage = packageName;
            }

            // Views that report no item indices (-1) fall back to pixel scroll offsets.
            int fromIndex = event.getFromIndex();
            if (fromIndex < 0) fromIndex = event.getScrollY();

            int toIndex = event.getToIndex();
            if (toIndex < 0) toIndex = event.getScrollY();

            int itemCount = event.getItemCount();
            if (itemCount < 0) itemCount = event.getMaxScrollY();

            int savedFrom = lastFromIndex;
            int savedTo = lastToIndex;

            // Direction is judged only for another app's list that grew and had more than one item
            // before. Example: count 20 to 30 with a saved start of 5; a new start of 16 exceeds
            // 15, giving -1, otherwise an end below the saved end plus 10 gives 1.
            if (!getPackageName().equals(packageName) && itemCount > lastItemCount && lastItemCount > 1) {
                if (fromIndex > savedFrom + (itemCount - lastItemCount)) {
                    lastScrollDirection = -1;
                } else if (toIndex < savedTo + (itemCount - lastItemCount)) {
                    lastScrollDirection = 1;
                }
            }

            // Events from this app's own package update nothing here while another package is
            // tracked.
            if (packageName.equals(scrollPackage)) {
                lastFromIndex = fromIndex;
                lastToIndex = toIndex;
                lastItemCount = itemCount;
            }
        }

        // Every scroll event asks for a scan, with no throttle, but beginScan ignores the request
        // while a scan is running.
        if (overlayView != null && eventType == AccessibilityEvent.TYPE_VIEW_SCROLLED && scanOnScroll) {
            beginScan(packageName, !selectAllMode, true);
        }
    }

    public final void finishScan(boolean hideAfter) {
        // All four conditions must hold, so a cancelled scan, one whose result is pending, or a
        // second call does nothing.
        if (scanState == 0 && !scanCancelled && overlayView != null && scanning) {
            View scanningView = overlayView.findViewById(R.id.scanning_view);
            View progressView = overlayView.findViewById(R.id.scan_mode_progress);

            scanningView.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);

            // The count is refreshed before scanning is cleared, so it reflects the handler's
            // state after assignNodes.
            updateSelectCount();

            scanning = false;
            if (hideAfter) {
                hideScanView();
            }
        }
    }

    /**
     * The flags are reset at once, before the slide-out animation ends, so a new scan may begin
     * while it is still running.
     */
    public void hideScanView() {
        scanCancelled = false;
        scanning = false;
        scanState = 0;

        if (overlayView != null) {
            overlayView.animate()
                    .setInterpolator(new AccelerateInterpolator())
                    .translationY((float) (-getActionBarHeight() - 5))
                    .setDuration(300L)
                    .setListener(new ScanViewRemoveListener(this, true))
                    .start();
        }
    }

    public final void updateSelectCount() {
        AppCompatButton button = overlayView.findViewById(R.id.select_count);

        // Shows active records over all records, such as "3/10"; overlayView and scanHandler must
        // both be non-null.
        button.setText(scanHandler.getActiveNodes().size() + "/" + scanHandler.selectNodes.size());
    }
}
