/*
 * Runs an accessibility service that turns the text of the window in front into copyable items and
 * opens a copy screen with them, or opens a screenshot screen when OCR mode is on. A copy can
 * start from a long press of an assigned hardware key, a long click on a matching system
 * navigation button, or one of the app's own broadcasts, and each of these posts a delayed task on
 * the shared handler that ends in performCopy. performCopy waits for the requested orientation,
 * then walks the node tree with collectNodes, which keeps each on-screen node's text with its
 * bounds, and starts the copy activity with the result. Retry counters and the node cap are fields
 * shared across these calls, so they are reset at the start or end of each attempt. The same
 * receiver also builds and removes the floating widget used by the inherited full-scan mode, and
 * an ongoing notification offers OCR and normal copy buttons.
 */
package copy.text.clipboard.professionalcopy;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.app.ActivityOptions;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import copy.text.clipboard.professionalcopy.screenshot.ScreenshotActivity;

import java.util.ArrayList;
import java.util.Arrays;

import app.text.clipboard.professionalcopy.ServiceCallTask;
import app.text.clipboard.professionalcopy.ServiceCallDefaultTask;
import app.text.clipboard.professionalcopy.CopyNode;
import app.text.clipboard.professionalcopy.Utils;
import text.clipboard.professionalcopy.fullScanMode.FullScanModeHandler;
import text.clipboard.professionalcopy.fullScanMode.FullScanModeService;
import text.clipboard.professionalcopy.fullScanMode.FullScanPrimaryClickListener;
import text.clipboard.professionalcopy.fullScanMode.FullScanSecondaryClickListener;
import text.clipboard.professionalcopy.percelable.SelectNode;

/**
 * Service state lives on the instance and is read and written from the main-thread handler, the
 * key filter and the broadcast receiver; fields such as overlayView, copyNodes, scanHandler and
 * lastScrollDirection are inherited, not declared here.
 */
public class UniversalCopyService extends FullScanModeService {

    public static final int INITIAL_STATE = 0;

    /**
     * Created in onCreate; every delayed task and retry is posted here, so anything that posts
     * must run after onCreate.
     */
    public Handler handler;
    /**
     * Made on the first matching key event and then reused, so the instance that is posted is the
     * same one removeCallbacks cancels when the key is released early.
     */
    public PhysicalButtonTask physicalButtonTask;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    public ActionReceiver actionReceiver;

    /**
     * Running total of items kept across one whole recursive walk; getCopyNodes zeroes it before
     * each walk, and collectNodes stops adding items once it reaches 10000.
     */
    public int collectedNodeCount = 0;
    /**
     * Counts 100 ms retries while no app window is in front; after 20 the next getCopyNodes call
     * returns an empty list and resets it to 0.
     */
    public int retryCount = 0;
    /**
     * Counts 100 ms retries while the window shape does not match the requested orientation;
     * capped at 20 and reset whenever the check passes or is skipped.
     */
    public int orientationRetryCount = 0;
    /**
     * Event time of the first down press of the assigned key, or 0 when no press is being timed;
     * compared with the release time to tell a short press from a long one.
     */
    public long lastKeyDownTime = 0L;

    /**
     * Posts the ongoing, minimum-priority notification with id 0, the same id cancelNotification
     * removes, so calling it again replaces the notification already shown.
     */
    public static void showForegroundServiceNotification(Context context) {
        // Channels exist only from Android O; creating the channel again with the same id does not
        // add a second one, so this block can run on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence appName = context.getString(R.string.app_name);
            String description = context.getString(R.string.popup_title);
            NotificationChannel appChannel = new NotificationChannel("uc_copy_mode_channel", appName, NotificationManager.IMPORTANCE_MIN);
            appChannel.setDescription(description);
            appChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            appChannel.setShowBadge(false);
            NotificationManager appNotificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            appNotificationManager.createNotificationChannel(appChannel);
        }

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, "uc_copy_mode_channel");
        builder.setSmallIcon(R.drawable.ic_content_copy_white_24dp)
                .setVibrate(null)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(context.getResources().getString(R.string.notification_text))
                .setBadgeIconType(-1)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setColor(context.getResources().getColor(R.color.colorPrimary))
                .setOngoing(true)
                .setAutoCancel(false);

        // FLAG_IMMUTABLE exists only from Android M; below that the pending intents are created
        // with no flags.
        int flags = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = PendingIntent.FLAG_IMMUTABLE;
        }

        {
            // The trigger name travels as the TRIGGER_TYPE extra so the opened screen receives
            // which notification control started it.
            String triggerData = "UC_NOTIFICATION_BUTTON_OCR";
            Intent triggerIntent = new Intent(context, ScreenshotActivity.class);
            triggerIntent.setPackage(context.getPackageName());
            triggerIntent.putExtra("TRIGGER_TYPE", triggerData);
            triggerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            triggerIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            triggerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            triggerIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // Request code 0 is also used by the normal action below, but the two intents name
            // different activities, so they resolve to separate pending intents.
            PendingIntent triggerPendingIntent = PendingIntent.getActivity(context, 0, triggerIntent, flags);
            NotificationCompat.Action ocrAction = new NotificationCompat.Action(R.drawable.ocr_button_text, context.getString(R.string.menu_ocr_mode), triggerPendingIntent);
            builder.addAction(ocrAction);
        }

        {
            String triggerData = "UC_NOTIFICATION_BUTTON_NORMAL";
            Intent triggerIntent = new Intent(context, StartCopyModeActivity.class);
            triggerIntent.setPackage(context.getPackageName());
            triggerIntent.putExtra("TRIGGER_TYPE", triggerData);
            // ocr_mode is set to false explicitly here, while the content intent below sends no
            // ocr_mode extra at all.
            triggerIntent.putExtra("ocr_mode", false);
            triggerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            triggerIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            triggerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            triggerIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            PendingIntent triggerPendingIntent = PendingIntent.getActivity(context, 0, triggerIntent, flags);
            NotificationCompat.Action normalAction = new NotificationCompat.Action(R.drawable.normal_button_text, context.getString(R.string.menu_normal_mode), triggerPendingIntent);
            builder.addAction(normalAction);
        }

        {
            String triggerData = "UC_NOTIFICATION_BUTTON";
            Intent triggerIntent = new Intent(context, StartCopyModeActivity.class);
            triggerIntent.setPackage(context.getPackageName());
            triggerIntent.putExtra("TRIGGER_TYPE", triggerData);
            triggerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            triggerIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            triggerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            triggerIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // Its own request code: with 0 it matched the normal action's PendingIntent (same
            // component) and the tap carried that action's extras.
            PendingIntent triggerPendingIntent = PendingIntent.getActivity(context, 1, triggerIntent, flags);
            // Tapping the notification body opens the copy start screen with only TRIGGER_TYPE
            // set.
            builder.setContentIntent(triggerPendingIntent);
        }

        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(0, builder.build());
    }

    /**
     * Marks the service off in the default preferences and tells the home-screen widget and the
     * quick settings tile to refresh. Removing accessibility_service_has_been_created only when
     * service_active was true means the next onCreate treats the service as newly created and
     * switches service_active back on.
     */
    public static void deactivateService(Context context) {
        SharedPreferences defaultSp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = defaultSp.edit();
        if (defaultSp.getBoolean("service_active", false)) {
            editor.remove("accessibility_service_has_been_created");
        }
        // commit() writes synchronously, so the new values are stored before the widget and tile
        // broadcasts below go out.
        editor.putBoolean("accessibility_active", false)
                .putBoolean("service_active", false).commit();

        SwitchAppWidgetProvider.sendWidgetUpdate(context);
        // call the toggle tile service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.sendBroadcast(new Intent("UC_TILE_UPDATE"));
        }
    }

    /**
     * Packs the collected nodes and the scan state into an intent for CopyActivity. The four
     * nullable mode flags are put only when non-null, so a missing value stays absent from the
     * extras rather than becoming false; the scanning indexes, item count and scroll direction
     * come from inherited full-scan fields.
     */
    @Override
    public void startCopyActivity(String sourcePackage, Boolean ocrMode, Boolean fullScreenMode, Boolean autoscrollMode,
            Boolean selectAllMode, Boolean autoOrder, ArrayList<CopyNode> copyNodes,
            ArrayList<SelectNode> previousText, boolean showFullAnimation) {
        Intent intent = new Intent(this, CopyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // When the source is this app the existing task is kept; any other source also clears the
        // task before the copy screen starts.
        if (!"copy.text.clipboard.professionalcopy".equals(sourcePackage)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intent.putParcelableArrayListExtra("copy_nodes", copyNodes);
        intent.putExtra("source_package", sourcePackage);
        intent.putExtra("ocr_mode", ocrMode);
        intent.putParcelableArrayListExtra("previous_text", previousText);
        intent.putExtra("scanning_from_index", lastFromIndex);
        intent.putExtra("scanning_to_index", lastToIndex);
        intent.putExtra("scroll_item_count", lastItemCount);
        // Scans of this app itself carry no scroll direction
        intent.putExtra("scroll_direction", getPackageName().equals(sourcePackage) ? -1 : lastScrollDirection);
        intent.putExtra("show_full_animation", showFullAnimation);
        if (fullScreenMode != null) {
            intent.putExtra("full_screen_mode", fullScreenMode);
        }
        if (autoOrder != null) {
            intent.putExtra("auto_order", autoOrder);
        }
        if (autoscrollMode != null) {
            intent.putExtra("autoscroll_mode", autoscrollMode);
        }
        if (selectAllMode != null) {
            intent.putExtra("selectall_mode", selectAllMode);
        }
        // The options bundle only sets the fade in and fade out transition.
        startActivity(intent, ActivityOptions.makeCustomAnimation(this, R.anim.fade_in, R.anim.fade_out).toBundle());
    }

    /**
     * Returns null when a retry has just been posted, an empty list once 20 retries are used up,
     * and otherwise the items found under rootNode. Callers must read null as "not now" and start
     * nothing; performCopy checks for exactly that.
     */
    @Override
    public ArrayList<CopyNode> getCopyNodes(AccessibilityNodeInfo rootNode, boolean refreshNodesBeforeProcessing,
            boolean recycleNodes, boolean excludeUnimportantZones, Runnable retryTask) {
        ArrayList<CopyNode> nodes = new ArrayList<>();
        if (retryCount < 20) {
            Log.d("PROFESSIONAL_COPY", "Trying to get universal copy data - try " + (retryCount + 1));
            // String.valueOf turns a missing package name into the text null, so the contains
            // check below never sees a null string once rootNode exists.
            String packageName = rootNode != null ? String.valueOf(rootNode.getPackageName()) : null;
            // Try again later while no app window is in front
            if (rootNode == null || packageName.contains("com.android.systemui")) {
                retryCount++;
                // retryTask is posted after 100 ms; with the 20-try limit this waits roughly two
                // seconds in all before giving up with an empty result.
                handler.postDelayed(retryTask, 100L);
                return null;
            }
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            // Screen size bounds the on-screen test in collectNodes; height comes from Utils while
            // width comes from the default display metrics.
            int screenHeight = Utils.getScreenHeight(windowManager);
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            AccessibilityNodeInfoCompat rootCompat = AccessibilityNodeInfoCompat.wrap(rootNode);
            // Zeroed so the 10000-item cap applies to this walk only, not to earlier walks.
            collectedNodeCount = 0;
            nodes = collectNodes(rootCompat, screenWidth, screenHeight, 0, refreshNodesBeforeProcessing, recycleNodes, excludeUnimportantZones);
        }
        // Reached after a walk and also after the limit is hit, so the next attempt counts from
        // zero; when the limit was hit, nodes is still the empty list made above.
        retryCount = 0;
        return nodes;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        // The superclass sees every event first; this override only adds the software navigation
        // button trigger on top.
        super.onAccessibilityEvent(accessibilityEvent);
        int eventType = accessibilityEvent.getEventType();
        String packageName = null;
        if (accessibilityEvent.getPackageName() != null) {
            packageName = accessibilityEvent.getPackageName().toString();
        }
        if (eventType == AccessibilityEvent.TYPE_VIEW_LONG_CLICKED) {
            // Long clicks on the software navigation buttons come from the system UI package
            if ("com.android.systemui".equals(packageName)) {
                SharedPreferences defaultSp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                String softwareButtonPref = defaultSp.getString("long_click_button", "NONE");
                // The same long_click_button preference holds either a numeric key code, used by
                // onKeyEvent, or a button's content description, used here; a match posts a
                // SoftwareButtonTask 100 ms later, and only while service_active is on.
                if (softwareButtonPref.equals(accessibilityEvent.getContentDescription()) && defaultSp.getBoolean("service_active", false)) {
                    handler.postDelayed(new SoftwareButtonTask(softwareButtonPref), 100);
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Only the first creation, or the first after deactivateService removed the marker,
        // switches service_active on and logs the activation event; later restarts keep the stored
        // on or off choice.
        if (!sharedPreferences.getBoolean("accessibility_service_has_been_created", false)) {
            editor.putBoolean("service_active", true);
            editor.putBoolean("accessibility_service_has_been_created", true);
            Utils.sendEvent(getApplication(), "SETTINGS", "ACCESSIBILITY_ACTIVATED");
        }
        editor.putBoolean("accessibility_active", true).commit();

        Context context = getApplicationContext();
        SwitchAppWidgetProvider.sendWidgetUpdate(context);
        // call the toggle tile service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.sendBroadcast(new Intent("UC_TILE_UPDATE"));
        }
        actionReceiver = new ActionReceiver();
        IntentFilter intentFilter = new IntentFilter("PROFESSIONAL_COPY_SHOW_OVERLAY");
        intentFilter.addAction("PROFESSIONAL_COPY_TOGGLE_KEYWATCHER");
        intentFilter.addAction("PROFESSIONAL_COPY_FULLSCAN");
        intentFilter.addAction("PROFESSIONAL_COPY_FULLSCAN_STOP");
        intentFilter.addAction("PROFESSIONAL_COPY_FULLSCAN_EDIT_STOP");
        intentFilter.addAction("PROFESSIONAL_COPY_FULLSCAN_UPDATE");
        // RECEIVER_NOT_EXPORTED keeps this receiver from getting these actions from other apps.
        ContextCompat.registerReceiver(this, actionReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Handler() binds to the looper of the thread running onCreate, the main thread, so every
        // posted task and retry runs there.
        handler = new Handler();
    }

    @Override
    public void onDestroy() {
        // Preferences, widget and tile are updated first, then the full-scan widget is removed and
        // the receiver unregistered before the superclass teardown.
        deactivateService(getApplicationContext());
        hideScanView();
        unregisterReceiver(actionReceiver);
        super.onDestroy();
    }

    /**
     * Removes the notification posted by showForegroundServiceNotification, which uses the same id
     * 0.
     */
    public static void cancelNotification(Context context) {
        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.cancel(0);
    }

    /**
     * Turns a long press of the assigned key into a copy: the first down posts physicalButtonTask
     * 400 ms later, and a release inside that window removes it. Example: down at 1000 ms posts
     * the task for 1400 ms; up at 1200 ms gives 200 < 400 and cancels it, while up at 1500 ms
     * comes too late and the copy runs. The matched key's release returns false so it is not
     * consumed, and other events go to the superclass.
     */
    @Override
    public boolean onKeyEvent(KeyEvent keyEvent) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean eventHandledByOurService = false;
        try {
            // If the key pref fails to convert to integer then it's not turned on
            int keyCodeFromPrefDefaultVolume = Integer.parseInt(sharedPrefs.getString("long_click_button", "NONE"));
            if (keyEvent.getKeyCode() == keyCodeFromPrefDefaultVolume) {
                eventHandledByOurService = true;
            }

            // The app switch key setting also reacts to the menu key
            if (keyCodeFromPrefDefaultVolume == KeyEvent.KEYCODE_APP_SWITCH
                    && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_APP_SWITCH || keyEvent.getKeyCode() == KeyEvent.KEYCODE_MENU)) {
                eventHandledByOurService = true;
            }

            if (eventHandledByOurService) {
                if (physicalButtonTask == null) {
                    physicalButtonTask = new PhysicalButtonTask();
                }

                if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    // A release before the long press delay cancels the pending copy
                    if (keyEvent.getEventTime() - lastKeyDownTime < 400) {
                        handler.removeCallbacks(physicalButtonTask);
                    }
                    // Cleared so a later release with no timed down measures from 0 and never
                    // falls under 400.
                    lastKeyDownTime = 0L;
                    return false;
                } else if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getRepeatCount() == 0
                        && sharedPrefs.getBoolean("service_active", false)) {
                    // Only the first down of a press counts: a held key's repeats post no more copies.
                    lastKeyDownTime = keyEvent.getEventTime();
                    // The configured code is stored on the shared task for its analytics label, so
                    // with the app switch setting a menu key press is still recorded as
                    // KEYCODE_APP_SWITCH.
                    physicalButtonTask.keyCode = keyCodeFromPrefDefaultVolume;
                    handler.postDelayed(physicalButtonTask, 400);
                }
            }
        } catch (NumberFormatException nfe) {
            // No key is assigned in the key pref, just return false
            return false;
        }

        return super.onKeyEvent(keyEvent);
    }

    @Override
    public void onServiceConnected() {
        // After connecting, interactive windows become readable, key filtering follows whether a
        // numeric key is assigned, and views not marked important are included in the tree.
        super.onServiceConnected();
        // Read the content of all interactive windows
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setServiceFlag(true, AccessibilityServiceInfo.FLAG_RETRIEVE_INTERACTIVE_WINDOWS);
        }

        // Filter key events only when a key is assigned to the long press
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            boolean turnItOn = false;
            try {
                // Only whether the value parses matters: any numeric value turns key filtering on,
                // and NONE or any other text turns it off.
                Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("long_click_button", "NONE"));
                turnItOn = true;
            } catch (NumberFormatException nfe) {
                turnItOn = false;
            }
            setServiceFlag(turnItOn, AccessibilityServiceInfo.FLAG_REQUEST_FILTER_KEY_EVENTS);
        }


        // Include views that are not marked important for accessibility
        setServiceFlag(true, AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS);

        AccessibilityServiceInfo info = getServiceInfo();
        // eventTypes is replaced, not extended, so from here only scroll and long-click events
        // arrive, both in this class and in the superclass.
        info.eventTypes = AccessibilityEvent.TYPE_VIEW_SCROLLED | AccessibilityEvent.TYPE_VIEW_LONG_CLICKED;
        setServiceInfo(info);
    }

    /**
     * Returns true for null, for empty text and for text made only of whitespace such as a space,
     * newline and tab; any other character makes it false.
     */
    public final boolean isBlank(CharSequence text) {
        if (text != null) {
            String stripped = text.toString().replaceAll("\\s", "");
            if ("".equals(stripped)) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Sets or clears one flag bit and pushes the info back only when the bit actually changes;
     * with no service info yet it logs and does nothing. Example: flags 0b0110, flagToSet 0b0010
     * and enableThis false give 0b0100 and one setServiceInfo call, while enableThis true changes
     * nothing.
     */
    public final void setServiceFlag(boolean enableThis, int flagToSet) {
        AccessibilityServiceInfo asi = getServiceInfo();

        if (asi == null) {
            Log.e("PROFESSIONAL_COPY", "Failed to change flag, service info was null");
            return;
        }

        boolean isSet = (asi.flags & flagToSet) != 0;

        if (isSet != enableThis) {
            if (enableThis) {
                asi.flags |= flagToSet;
            } else {
                asi.flags &= ~flagToSet;
            }

            setServiceInfo(asi);
        }
    }

    /**
     * Main copy path, run from the posted tasks. It drops any full-scan widget, reads the active
     * window, waits for the requested orientation, then either opens the screenshot screen for OCR
     * or collects nodes and opens the copy screen.
     */
    public final void performCopy(Boolean ocrMode, Bundle intentExtras, int requestedOrientation) {
        if (overlayView != null) {
            hideScanView();
        }
        AccessibilityNodeInfo rootNode = null;
        try {
            // Any exception leaves rootNode null; then the orientation check is skipped and,
            // without OCR, getCopyNodes posts its retry.
            rootNode = getRootInActiveWindow();
        } catch (Exception e) {

        }
        String packageName = null;
        if (rootNode != null) {
            packageName = rootNode.getPackageName().toString();
            // Wait until the window has the requested orientation
            if (retryIfOrientationMismatch(rootNode, requestedOrientation, new ServiceCallTask(this, ocrMode, intentExtras, requestedOrientation))) {
                return;
            }
        }
        SharedPreferences defaultSp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // An explicit ocrMode wins; with null, the stored ocr_mode_active preference is the
        // default and an ocr_mode extra overrides it. Example: preference true and extra false
        // give false.
        boolean ocrModeValue = false;
        if (ocrMode == null) {
            ocrModeValue = defaultSp.getBoolean("ocr_mode_active", false);
            if (intentExtras != null) {
                ocrModeValue = intentExtras.getBoolean("ocr_mode", ocrModeValue);
            }
        } else {
            ocrModeValue = ocrMode;
        }
        if (ocrModeValue) {
            Intent intent = new Intent(this, ScreenshotActivity.class);
            if (intentExtras != null) {
                intent.putExtras(intentExtras);
            }
            // Put after the extras are copied, so it replaces any source_package already in them;
            // it is null when no window was read.
            intent.putExtra("source_package", packageName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (!"copy.text.clipboard.professionalcopy".equals(packageName)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            startActivity(intent);
            // retryCount is otherwise reset only by getCopyNodes, which this branch skips, and
            // orientationRetryCount is cleared too in case the orientation check was skipped.
            retryCount = 0;
            orientationRetryCount = 0;
        } else {
            // Walk options come from preferences: refresh and recycle default to on, exclusion of
            // unimportant zones to off, and the last one reaches collectNodes as
            // excludeNodesWithoutBackgroundColor.
            boolean refreshNodesBeforeProcessing = defaultSp.getBoolean("accessibility_refresh_nodes", true);
            boolean recycleNodes = defaultSp.getBoolean("accessibility_recycle_nodes", true);
            boolean excludeUnimportantZones = defaultSp.getBoolean("pref_exclude_unimportant_zones", false);
            ArrayList<CopyNode> base = getCopyNodes(rootNode, refreshNodesBeforeProcessing, recycleNodes, excludeUnimportantZones, new ServiceCallDefaultTask(this, intentExtras, requestedOrientation));

            // null means getCopyNodes has posted a retry, so nothing is started and nothing is
            // logged now.
            if (base != null) {
                // false is passed for OCR because this branch runs only without it; the other
                // flags and previous_text come from the extras and may be null.
                startCopyActivity(packageName, false,
                        (Boolean) Utils.getExtraValue(intentExtras, "full_screen_mode"),
                        (Boolean) Utils.getExtraValue(intentExtras, "autoscroll_mode"),
                        (Boolean) Utils.getExtraValue(intentExtras, "selectall_mode"),
                        (Boolean) Utils.getExtraValue(intentExtras, "auto_order"),
                        base,
                        (ArrayList<SelectNode>) Utils.getExtraValue(intentExtras, "previous_text"),
                        true);

                // An empty result still opens the copy screen but is logged as failed, with the
                // source package as label.
                String action = "UC_MODE_FAILED";
                if (base.size() > 0) {
                    action = "UC_MODE_SUCCEED";
                }
                Utils.sendEventWithLabel(getApplication(), "APP_DATA", action, packageName);
            }
        }
    }

    /**
     * Returns true and posts retryTask after 100 ms while the window shape does not match
     * requestedOrientation, up to 20 times; returns false and resets the counter when orientation
     * is 0, the shape matches, or the limit is reached. Example: bounds 0,0,1080,2340 give height
     * 2340 and width 1080, so portrait 1; a request for 2 retries, and after 20 retries the copy
     * goes ahead anyway.
     */
    private boolean retryIfOrientationMismatch(AccessibilityNodeInfo rootNode, int requestedOrientation, Runnable retryTask) {
        if (requestedOrientation != 0 && orientationRetryCount < 20) {
            Rect windowBounds = new Rect();
            rootNode.getBoundsInScreen(windowBounds);
            // Absolute differences, so edge order does not matter; a square window counts as
            // portrait.
            int window_height = windowBounds.top - windowBounds.bottom;
            if (window_height < 0) {
                window_height *= -1;
            }
            int window_width = windowBounds.right - windowBounds.left;
            if (window_width < 0) {
                window_width *= -1;
            }
            // 1 is portrait, 2 is landscape
            int currentOrientation = 2;
            if (window_height >= window_width) {
                currentOrientation = 1;
            }
            // The device is not yet rotated to correct orientation, try again later
            if (currentOrientation != requestedOrientation) {
                Log.d("PROFESSIONAL_COPY", "Retrying for orientation");
                orientationRetryCount++;
                handler.postDelayed(retryTask, 100L);
                return true;
            }
        }
        orientationRetryCount = 0;
        return false;
    }

    /**
     * Walks the tree depth first and adds a node's own item after all of its descendants' items. A
     * node contributes when it has text, passes the screen-bounds test and the 10000 cap, and is
     * not excluded by class; WebView nodes and nodes whose text is exactly WebView or Live chat
     * add nothing themselves but still return their children's items. With recycleNodes set, every
     * visited node, the root included, is recycled once before return, so the caller must not use
     * rootNode afterwards.
     */
    public final ArrayList<CopyNode> collectNodes(AccessibilityNodeInfoCompat node, int width, int height, int depth, boolean refreshNodesBeforeProcessing, final boolean recycleNodes, boolean excludeNodesWithoutBackgroundColor) {
        ArrayList<CopyNode> nodes = new ArrayList<>();

        // Both a null wrapper and a wrapper around no node give an empty list.
        if (node != null && node.unwrap() != null) {
            if (refreshNodesBeforeProcessing) {
                // refresh() reloads the node's data from the window before anything is read.
                node.refresh();
            }
            node.performAction(AccessibilityNodeInfoCompat.ACTION_NEXT_AT_MOVEMENT_GRANULARITY);
            // A node at depth 50 is still read itself, but its children are not visited.
            if (depth < 50) {
                // Iterating from the last child means items from later children come before those
                // of earlier ones in the returned list.
                for (int i = node.getChildCount() - 1; i >= 0; i--) {
                    AccessibilityNodeInfoCompat childNode = node.getChild(i);

                    nodes.addAll(collectNodes(childNode, width, height, depth + 1, refreshNodesBeforeProcessing, recycleNodes, excludeNodesWithoutBackgroundColor));

                }
            }

            if (node.getClassName() != null && node.getClassName().equals("android.webkit.WebView")) {
                // Web views are skipped
                if (recycleNodes) {
                    node.recycle();
                }
                return nodes;
            }

            // Text choice: non-blank getText wins, else a non-blank content description, else
            // nothing. Example: description Send with text of spaces keeps Send, while description
            // Send with text Hi gives Hi.
            CharSequence text = node.getContentDescription();
            if (isBlank(text)) {
                text = null;
            }
            CharSequence textNode = node.getText();
            if (!isBlank(textNode)) {
                text = textNode;
            }

            if (text != null) {
                if ("WebView".equals(text.toString())) {
                    if (recycleNodes) {
                        node.recycle();
                    }
                    return nodes;
                }
                if ("Live chat".equals(text.toString())) {
                    if (recycleNodes) {
                        node.recycle();
                    }
                    return nodes;
                }

                Rect bounds = new Rect();
                node.getBoundsInScreen(bounds);

                boolean isCollectedByLocation = true;

                // On-screen test: the box must reach at least column and row 0, start no further
                // right than width and no lower than height, and have non-zero width and height.
                // Example on a 1080x2340 screen: left 0, top 2400, right 100, bottom 2500 fails on
                // top, and left 10, top 10, right 10, bottom 50 fails on zero width.
                boolean bottom = bounds.bottom >= 0;
                boolean right = bounds.right >= 0;
                boolean top = bounds.top <= height;
                boolean left = bounds.left <= width;
                boolean notBottomTop = bounds.bottom == bounds.top;
                boolean notLeftRight = bounds.left == bounds.right;

                if (!bottom || !right || !top || !left || notBottomTop || notLeftRight) {
                    isCollectedByLocation = false;
                }
                // The cap counts across the whole walk through the shared field; once 10000 items
                // are kept, later nodes are still visited and recycled but add nothing.
                if (isCollectedByLocation && collectedNodeCount < 10000) {
                    CharSequence cls = node.getClassName();
                    String className = null;
                    // With the flag off, className stays null, so the class check below compares
                    // null instead of the node's class.
                    if (excludeNodesWithoutBackgroundColor && cls != null) {
                        className = cls.toString();
                    }

                    // Nodes whose class name is listed in CopyNode.widgetClassNames are left out;
                    // the rest become one CopyNode holding their bounds and chosen text.
                    if (!Arrays.asList(CopyNode.widgetClassNames).contains(className)) {
                        CopyNode copyNode = new CopyNode(bounds, text);
                        nodes.add(copyNode);
                        collectedNodeCount++;
                    }
                }
            }

            // Recycled after its children, which their own calls recycle, so each node is released
            // once.
            if (recycleNodes) {
                node.recycle();
            }
        }

        return nodes;
    }

    private boolean isWithinScreen(Rect bounds, int width, int height) {
        return bounds.bottom >= 0 && bounds.right >= 0 && bounds.top <= height && bounds.left <= width
                && bounds.bottom != bounds.top && bounds.left != bounds.right;
    }

    /**
     * Same walk as collectNodes, except that this node is always refreshed and recycled whatever
     * the flags say, and its own item skips the class check; its children are gathered through
     * collectNodes, so they follow that method's flags and filter.
     */
    public final ArrayList<CopyNode> collectNodesUnfiltered(AccessibilityNodeInfoCompat node, int width, int height, int depth, boolean refreshNodesBeforeProcessing, final boolean recycleNodes, boolean excludeNodesWithoutBackgroundColor) {
        ArrayList<CopyNode> nodes = new ArrayList<>();

        if (node != null && node.unwrap() != null) {
            node.refresh();
            node.performAction(AccessibilityNodeInfoCompat.ACTION_NEXT_AT_MOVEMENT_GRANULARITY);
            if (depth < 50) {
                for (int i = node.getChildCount() - 1; i >= 0; i--) {
                    AccessibilityNodeInfoCompat childNode = node.getChild(i);

                    nodes.addAll(collectNodes(childNode, width, height, depth + 1, refreshNodesBeforeProcessing, recycleNodes, excludeNodesWithoutBackgroundColor));

                }
            }

            if (node.getClassName() != null && node.getClassName().equals("android.webkit.WebView")) {
                // Web views are skipped
                node.recycle();
                return nodes;
            }

            CharSequence text = node.getContentDescription();
            if (isBlank(text)) {
                text = null;
            }
            CharSequence textNode = node.getText();
            if (!isBlank(textNode)) {
                text = textNode;
            }

            if (text != null) {
                if ("WebView".equals(text.toString())) {
                    node.recycle();
                    return nodes;
                }
                if ("Live chat".equals(text.toString())) {
                    node.recycle();
                    return nodes;
                }
                boolean isCollectedByLocation = true;

                Rect bounds = new Rect();
                node.getBoundsInScreen(bounds);

                boolean bottom = bounds.bottom >= 0;
                boolean right = bounds.right >= 0;
                boolean top = bounds.top <= height;
                boolean left = bounds.left <= width;
                boolean notBottomTop = bounds.bottom == bounds.top;
                boolean notLeftRight = bounds.left == bounds.right;

                if (!bottom || !right || !top || !left || notBottomTop || notLeftRight) {
                    isCollectedByLocation = false;
                }
                if (isCollectedByLocation && collectedNodeCount < 10000) {
                    CharSequence cls = node.getClassName();
                    String className = null;
                    if (excludeNodesWithoutBackgroundColor && cls != null) {
                        className = cls.toString();
                    }
                    CopyNode copyNode = new CopyNode(bounds, text);
                    nodes.add(copyNode);
                    collectedNodeCount++;
                }
            }

            node.recycle();
        }

        return nodes;
    }

    @Override
    public void onInterrupt() {
    }

    /**
     * Runnable that shows the ongoing notification with this service as context.
     */
    public class ForegroundNotificationTask implements Runnable {
        @Override
        public void run() {
            showForegroundServiceNotification(UniversalCopyService.this);
        }
    }

    /**
     * Posted 400 ms after the assigned key goes down; logs the key code, then copies with the
     * default mode, no extras and no orientation requirement.
     */
    public class PhysicalButtonTask implements Runnable {
        public int keyCode;

        @Override
        public void run() {
            Utils.sendEventWithLabel(getApplication(), "TRIGGER_DATA", "UC_PHYSICAL_BUTTON", "" + keyCode);
            performCopy(null, null, 0);
        }
    }

    /**
     * Posted 100 ms after a matching long click on a system navigation button; logs the matched
     * preference value, then copies the same way as the key task.
     */
    public class SoftwareButtonTask implements Runnable {
        public final String triggerData;

        public SoftwareButtonTask(String triggerData) {
            this.triggerData = triggerData;
        }

        @Override
        public void run() {
            Utils.sendEventWithLabel(getApplication(), "TRIGGER_DATA", "UC_SOFTWARE_BUTTON", triggerData);
            performCopy(null, null, 0);
        }
    }

    /**
     * Handles the app's own broadcasts: SHOW_OVERLAY starts a copy, TOGGLE_KEYWATCHER switches key
     * filtering, FULLSCAN shows the floating full-scan widget, FULLSCAN_STOP removes it and
     * FULLSCAN_UPDATE passes a scan result on. It runs on the main thread, the same thread as the
     * handler, so the service fields it sets are not shared across threads.
     */
    public class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("PROFESSIONAL_COPY_SHOW_OVERLAY".equals(intent.getAction())) {
                String triggerData = (String) Utils.getExtraValue(intent.getExtras(), "TRIGGER_TYPE");
                Boolean ocrModeActive = (Boolean) Utils.getExtraValue(intent.getExtras(), "ocr_mode");
                // 0 means no orientation requirement, which retryIfOrientationMismatch passes
                // without checking.
                int requestedOrientation = intent.getIntExtra("REQUESTED_ORIENTATION", 0);
                handler.postDelayed(new ShowOverlayTask(triggerData, ocrModeActive, intent, requestedOrientation), 100);
                // Writes into the broadcast's result extras, creating the bundle if none exists,
                // so an ordered sender gets 100 as soon as the task is queued, before the copy
                // itself runs.
                getResultExtras(true).putInt("uc_mode_result", 100);
            } else if ("PROFESSIONAL_COPY_TOGGLE_KEYWATCHER".equals(intent.getAction())) {
                boolean turnItOn = intent.getBooleanExtra("keywatcher_toggle_value", false);
                setServiceFlag(turnItOn, AccessibilityServiceInfo.FLAG_REQUEST_FILTER_KEY_EVENTS);
            } else if ("PROFESSIONAL_COPY_FULLSCAN".equals(intent.getAction())) {
                boolean useScreenshotActivity = intent.getBooleanExtra("ocr_mode", false);
                // Auto scroll defaults to on and the other modes to off when the sender leaves
                // them out.
                boolean useAutoScroll = intent.getBooleanExtra("autoscroll_mode", true);
                boolean selectAll = intent.getBooleanExtra("selectall_mode", false);
                boolean autoOrder = intent.getBooleanExtra("auto_order", false);
                ArrayList<SelectNode> previousText = intent.getParcelableArrayListExtra("previous_text");
                ArrayList<CopyNode> nodes = intent.getParcelableArrayListExtra("copy_nodes");
                UniversalCopyService service = UniversalCopyService.this;
                Context baseContext = service.getBaseContext();
                service.useScreenshotActivity = useScreenshotActivity;
                service.scanOnScroll = useAutoScroll;
                service.selectAllMode = selectAll;
                service.autoOrder = autoOrder;
                // The scan starts with no scroll direction, stored as -1, and lastPackage records
                // the package in front when the scan begins.
                service.lastScrollDirection = -1;
                service.copyNodes = nodes;
                service.lastPackage = service.getRootPackageName();
                service.scanHandler = new FullScanModeHandler(useScreenshotActivity, previousText, -1, -1, -1, -1);
                // Inflated from the base context with no parent, because the view goes into its
                // own window below.
                service.overlayView = LayoutInflater.from(baseContext).inflate(R.layout.fullscan_floating_widget, null);
                service.updateSelectCount();

                ImageButton captureButton = service.overlayView.findViewById(R.id.capture_btn);
                // The capture button shows a stop icon while scrolling is automatic and a camera
                // icon otherwise.
                if (useAutoScroll) {
                    captureButton.setImageResource(R.drawable.ic_stop_white_24dp);
                } else {
                    captureButton.setImageResource(R.drawable.ic_camera_enhance_white_24dp);
                }
                // Both buttons end the scan the same way.
                captureButton.setOnClickListener(new FullScanPrimaryClickListener(service));
                service.overlayView.findViewById(R.id.close_button).setOnClickListener(new FullScanSecondaryClickListener(service));

                // Full-width overlay window that never takes focus, so key input stays with the
                // app underneath; TYPE_APPLICATION_OVERLAY is needed from O, and older versions
                // use TYPE_PHONE.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
                params.gravity = Gravity.TOP | Gravity.START;
                params.x = 0;
                params.y = -10000;
                service.windowManager = (WindowManager) baseContext.getSystemService(Context.WINDOW_SERVICE);
                service.windowManager.addView(service.overlayView, params);

                // Slide the widget in from above the screen
                ObjectAnimator animator = ObjectAnimator.ofObject(service.overlayView, "Y", new FloatEvaluator(),
                        Integer.valueOf(-service.getActionBarHeight() - 5), Float.valueOf(0.0F));
                // Starts one action-bar height plus 5 px above its resting place and eases to 0
                // over 300 ms; FloatEvaluator accepts the Integer start value as a Number.
                animator.setInterpolator(new DecelerateInterpolator());
                animator.setDuration(300L).start();
            } else if ("PROFESSIONAL_COPY_FULLSCAN_STOP".equals(intent.getAction())) {
                hideScanView();
            } else if ("PROFESSIONAL_COPY_FULLSCAN_UPDATE".equals(intent.getAction())) {
                // STOP_AFTER_SCAN defaults to the opposite of selectAllMode: with select-all off,
                // an update without the extra asks applyScanResult to stop after this scan.
                applyScanResult(intent.getStringExtra("source_package"), intent.getParcelableArrayListExtra("copy_nodes"), intent.getBooleanExtra("STOP_AFTER_SCAN", !selectAllMode), true);
            }
        }

        /**
         * Carries the broadcast's values to the handler so the copy runs 100 ms after onReceive
         * returns.
         */
        public class ShowOverlayTask implements Runnable {
            public final String triggerType;
            public final Boolean ocrMode;
            public final Intent intent;
            public final int orientation;

            public ShowOverlayTask(String triggerType, Boolean ocrMode, Intent intent, int orientation) {
                this.triggerType = triggerType;
                this.ocrMode = ocrMode;
                this.intent = intent;
                this.orientation = orientation;
            }

            @Override
            public void run() {
                if (triggerType != null) {
                    Utils.sendEvent(getApplication(), "TRIGGER_DATA", triggerType);
                }
                // The whole broadcast extras go to performCopy, so mode flags, previous_text and
                // ocr_mode in them reach the copy or screenshot screen.
                performCopy(ocrMode, intent.getExtras(), orientation);
            }
        }
    }
}
