/*
 * Drives copy mode under Robolectric. StartCopyModeActivity either reaches UniversalCopyService,
 * which turns the active window's accessibility nodes into CopyNode lists, or shows a dialog.
 * CopyActivity shows one zone per node and copies, shares or edits the picked text. Most tests
 * build an overlay with overlay(), pick zones with synthetic touches, fire menu items or sheet
 * buttons and pass the upgrade dialog with notNow. They then read the result from the clipboard,
 * the share chooser intent or the history rows. Preferences written in the middle of a test affect
 * only the overlays built after them.
 */
package copy.text.clipboard.professionalcopy;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import app.text.clipboard.professionalcopy.CopyNode;
import app.text.clipboard.professionalcopy.CopyOverlayView;
import copy.text.clipboard.database.AppDatabase;
import copy.text.clipboard.database.table.CopyTextHistoryTable;
import copy.text.clipboard.professionalcopy.screenshot.ScreenshotActivity;
import text.clipboard.professionalcopy.percelable.SelectNode;

/** Copy mode from the accessibility service to the overlay: copy, share and edit. */
@RunWith(RobolectricTestRunner.class)
public class CopyModeTest {

    /**
     * The shadow of this application records started activities in order, and shared() and the
     * tests consume them one at a time.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** CopyActivity sets the night mode. */
    @After
    public void resetNightMode() {
        // The default night mode is static on AppCompatDelegate, so without this reset the next
        // test would start its activities in whatever mode the last one left.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
    }

    private static void idle(int millis) {
        // Advances the paused main looper's clock and runs every task that falls due in that span,
        // which lets delayed posts finish before asserts.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The overlay as the service starts it, over two text nodes; the entrance has run. */
    private CopyActivity overlay(Intent intent) {
        // The nodes are listed with the lower one first, so picking order and position order can
        // differ: position order gives First then Second.
        ArrayList<CopyNode> nodes = new ArrayList<>();
        nodes.add(new CopyNode(new Rect(10, 300, 300, 340), "Second"));
        nodes.add(new CopyNode(new Rect(10, 100, 300, 140), "First"));
        intent.setClass(app, CopyActivity.class).putParcelableArrayListExtra("copy_nodes", nodes);
        CopyActivity activity = Robolectric.buildActivity(CopyActivity.class, intent).setup().get();
        idle(1000);
        return activity;
    }

    private CopyActivity overlay() {
        return overlay(new Intent());
    }

    private static CopyOverlayView zone(CopyActivity activity, String text) {
        // Only direct children of overlayRoot are searched, and the whole text must match, so a
        // node that got no zone yields null.
        for (int i = 0; i < activity.overlayRoot.getChildCount(); i++) {
            View view = activity.overlayRoot.getChildAt(i);
            if (view instanceof CopyOverlayView && text.contentEquals(((CopyOverlayView) view).getText())) {
                return (CopyOverlayView) view;
            }
        }
        return null;
    }

    private static void touch(View view, long down) {
        // Both events share one down time, as one gesture requires, and lie 50 ms apart at the
        // view's local point (5, 5), which makes them a short tap.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private static void tap(View view) {
        touch(view, SystemClock.uptimeMillis());
        // The 400 ms wait lets any tap handling that waits for a possible second tap run before
        // the caller asserts.
        idle(400);
    }

    private static void doubleTap(View view) {
        long now = SystemClock.uptimeMillis();
        touch(view, now);
        // The second tap starts 150 ms after the first, inside the system double tap window, so
        // both touches form one double tap rather than two toggles.
        touch(view, now + 150);
        idle(400);
    }

    private static String title(CopyActivity activity) {
        // The title reads selected/total, for example "1/2" after one tap with two zones.
        return activity.optionsMenu.findItem(R.id.select_count).getTitle().toString();
    }

    private static void menu(CopyActivity activity, int id) {
        // Runs the item's action as a menu click would, without opening the menu.
        activity.optionsMenu.performIdentifierAction(id, 0);
        idle(100);
    }

    /** The free user's gate: the upgrade interstitial is up; "Not now" goes on. */
    private static void notNow(CopyActivity activity) {
        idle(100);
        // If the dialog fragment was never shown, the lookup gives null and the next line throws,
        // so every caller also proves that the dialog appeared.
        DialogFragment gate = (DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("UC_PLUS_INTERSTITIAL");
        gate.getView().findViewById(R.id.uc_plus_not_now).performClick();
        idle(500);
    }

    /** A touch held past the long press timeout. */
    private static void press(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The looper has to run while the finger is down, because the long press is a delayed post
        // that only fires once its time has passed.
        idle(1000);
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(500);
    }

    private static View sheet(CopyActivity activity, int id) {
        // Callers use this only after a long press or the select-mode item has opened the sheet.
        return activity.textEditorDialog.findViewById(id);
    }

    /** The text the system share sheet was given. */
    private String shared() {
        // Takes the next unconsumed started activity, so the share must be the next start in the
        // test; the chooser wraps the ACTION_SEND intent whose text is returned.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    private String clipboard() {
        // Reads the first item of the primary clip; if nothing was copied, getPrimaryClip gives
        // null and this throws.
        return ((ClipboardManager) app.getSystemService(ClipboardManager.class)).getPrimaryClip()
                .getItemAt(0).getText().toString();
    }

    private List<CopyTextHistoryTable> history() throws Exception {
        Callable<List<CopyTextHistoryTable>> query =
                () -> AppDatabase.Companion.getDatabase(app).copyTextHistoryDao().getCopyTextHistory();
        // Each try runs the query on a new single-thread executor, off the test thread. It polls
        // because the row may be written after the copy. Fifty tries 100 ms apart give about five
        // seconds; after that an empty list is returned, and get(0) in the caller fails.
        for (int i = 0; i < 50; i++) {
            List<CopyTextHistoryTable> rows = Executors.newSingleThreadExecutor().submit(query).get();
            if (!rows.isEmpty()) {
                return rows;
            }
            Thread.sleep(100);
        }
        return new ArrayList<>();
    }

    private static AccessibilityNodeInfo node(String text, String description, int top) {
        // Each node is 290 by 40 px at the given top and belongs to a package other than the
        // app's.
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setPackageName("com.example.chat");
        node.setText(text);
        node.setContentDescription(description);
        node.setBoundsInScreen(new Rect(10, top, 300, top + 40));
        return node;
    }

    /** Job 1: the running service answers the broadcast and opens the overlay with the window's nodes. */
    @Test
    public void startCopyModeWithServiceOpensOverlayWithWindowNodes() {
        UniversalCopyService service = Robolectric.setupService(UniversalCopyService.class);
        AccessibilityNodeInfo root = node(null, null, 0);
        root.setBoundsInScreen(new Rect(0, 0, 320, 470));
        // The root has no text and is left out. Of its children, the one added later comes out
        // first, and its blank text is replaced by its description, so the list is [Send, Hello].
        shadowOf(root).addChild(node("Hello", "Greeting", 100));
        shadowOf(root).addChild(node(" ", "Send", 200));
        shadowOf(service).setRootInActiveWindow(root);

        StartCopyModeActivity start = Robolectric.buildActivity(StartCopyModeActivity.class,
                new Intent(app, StartCopyModeActivity.class)).setup().get();
        idle(200);

        // The start activity finishes once the service has answered, and the overlay intent it
        // sent carries the nodes.
        assertTrue(start.isFinishing());
        Intent overlay = shadowOf(app).getNextStartedActivity();
        assertEquals(CopyActivity.class.getName(), overlay.getComponent().getClassName());
        ArrayList<CopyNode> nodes = overlay.getParcelableArrayListExtra("copy_nodes");
        assertEquals(2, nodes.size());
        assertEquals("Send", nodes.get(0).text.toString());
        assertEquals("Hello", nodes.get(1).text.toString());
        assertEquals(new Rect(10, 100, 300, 140), nodes.get(1).bounds);
        // Rebuilding CopyActivity from the captured intent checks that the parcelled nodes become
        // two zones.
        assertEquals(2, Robolectric.buildActivity(CopyActivity.class, overlay).setup().get().totalOverlayCount);
    }

    /** Job 2: nothing answers; the dialog offers the accessibility settings and OCR mode. */
    @Test
    public void startCopyModeWithoutServiceOffersSettingsAndOcr() {
        // No service is set up in this test, so nothing answers and the disabled-accessibility
        // dialog appears instead.
        StartCopyModeActivity start = Robolectric.buildActivity(StartCopyModeActivity.class,
                new Intent(app, StartCopyModeActivity.class)).setup().get();
        idle(200);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.accessibility_disabled_popup_title),
                shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(start.isFinishing());

        // The first start has already finished, so a second one is needed to try the dialog's
        // negative button, which opens ScreenshotActivity.
        Robolectric.buildActivity(StartCopyModeActivity.class, new Intent(app, StartCopyModeActivity.class)).setup();
        idle(200);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertEquals(ScreenshotActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 3: one zone per node, tap toggles, select all toggles, back clears before closing. */
    @Test
    public void overlayZonesSelectAndBack() {
        CopyActivity activity = overlay();
        CopyOverlayView first = zone(activity, "First");
        assertEquals(2, activity.totalOverlayCount);
        assertEquals("0/2", title(activity));
        // An unpicked zone shows first_highlight; once it is picked it shows highlight.
        assertEquals(app.getColor(R.color.first_highlight), ((ColorDrawable) first.getBackground()).getColor());

        tap(first);
        assertTrue(first.checked);
        assertEquals("1/2", title(activity));
        assertEquals(app.getColor(R.color.highlight), ((ColorDrawable) first.getBackground()).getColor());
        tap(first);
        assertEquals("0/2", title(activity));

        menu(activity, R.id.action_select_all);
        assertEquals("2/2", title(activity));
        menu(activity, R.id.action_select_all);
        assertEquals("0/2", title(activity));

        tap(zone(activity, "Second"));
        // The first back press only clears the selection; with nothing selected, the second one
        // closes the overlay.
        activity.onBackPressed();
        assertEquals("0/2", title(activity));
        assertTrue(!activity.isFinishing());
        activity.onBackPressed();
        idle(500);
        assertTrue(activity.isFinishing());

        // With preview_copy_zones off, a new overlay leaves its zones without a background.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("preview_copy_zones", false).commit();
        assertEquals(null, zone(overlay(), "First").getBackground());
    }

    /** Job 4: copy from the menu, the full-screen button and a double tap, after the free user's gate. */
    @Test
    public void copyGoesThroughGateToClipboardHistoryAndCloses() throws Exception {
        CopyActivity activity = overlay();
        tap(zone(activity, "Second"));
        tap(zone(activity, "First"));
        menu(activity, R.id.action_copy);
        notNow(activity);
        // No auto_order extra is passed, so the lines join with a newline in picking order:
        // Second, then First.
        assertEquals("Second\nFirst", clipboard());
        assertEquals(app.getString(R.string.text_copied_confirmation), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        CopyTextHistoryTable row = history().get(0);
        assertEquals("Second\nFirst", row.getCopyText());
        // The regexes check only the shape of the stored date (two, two and four digits) and time
        // (hh:mm:ss), not their values.
        assertTrue(row.getDate().matches("\\d\\d-\\d\\d-\\d{4}") && row.getTime().matches("\\d\\d:\\d\\d:\\d\\d"));

        // With full_screen_mode set, copyFab becomes visible once a zone is picked.
        activity = overlay(new Intent().putExtra("full_screen_mode", true));
        tap(zone(activity, "First"));
        assertEquals(View.VISIBLE, activity.copyFab.getVisibility());
        activity.copyFab.performClick();
        notNow(activity);
        assertEquals("First", clipboard());
        assertTrue(activity.isFinishing());

        activity = overlay();
        // With no shortcut preference set, a double tap copies only the tapped zone and closes the
        // overlay.
        doubleTap(zone(activity, "Second"));
        notNow(activity);
        assertEquals("Second", clipboard());
        assertTrue(activity.isFinishing());
    }

    /** Job 5: share from the menu, the edit sheet and a shortcut set to share, after the gate. */
    @Test
    public void shareGoesThroughGateToShareSheet() {
        CopyActivity activity = overlay();
        tap(zone(activity, "First"));
        menu(activity, R.id.action_share);
        notNow(activity);
        assertEquals("First", shared());
        assertTrue(activity.isFinishing());

        activity = overlay();
        tap(zone(activity, "Second"));
        menu(activity, R.id.action_select_mode);
        // The sheet opened from the select-mode item shares the picked zone's text.
        sheet(activity, R.id.fab_share).performClick();
        notNow(activity);
        assertEquals("Second", shared());

        // Setting shortcut_doubletap to share turns the double tap from a copy into a share.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("shortcut_doubletap", "share").commit();
        activity = overlay();
        doubleTap(zone(activity, "First"));
        notNow(activity);
        assertEquals("First", shared());
        assertTrue(activity.isFinishing());
    }

    /** Job 6: a long press opens the edit sheet; order toggles auto order; copy copies the selected part. */
    @Test
    public void editSheetOrdersAndCopiesSelection() {
        CopyActivity activity = overlay();
        tap(zone(activity, "Second"));
        // The long press also selects the pressed zone, hence 2/2, and the sheet's text keeps
        // picking order.
        press(zone(activity, "First"));
        assertEquals("2/2", title(activity));
        assertTrue(activity.textEditorDialog.isShowing());
        EditText text = (EditText) sheet(activity, R.id.text);
        assertEquals("Second\nFirst", text.getText().toString());

        // The order button turns autoOrder on and rewrites the sheet's text in position order.
        sheet(activity, R.id.fab_magic_order).performClick();
        idle(100);
        assertTrue(activity.autoOrder);
        assertEquals("First\nSecond", text.getText().toString());
        assertEquals(app.getString(R.string.auto_order_popup_text_on),
                ((TextView) sheet(activity, R.id.order_mode_popup_text)).getText().toString());

        // In "First\nSecond" index 5 is the newline, so the range 6 to 12 is "Second", and copy
        // takes only that part.
        text.setSelection(6, 12);
        sheet(activity, R.id.fab_copy).performClick();
        notNow(activity);
        assertEquals("Second", clipboard());
        assertTrue(activity.isFinishing());
    }

    /** Job 7: after an update the changelog shows once, with its rate button. */
    @Test
    public void changelogShowsOnceAfterUpdateWithRateButton() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // With 0 stored, no changelog appears, yet the stored version is updated to 64.
        prefs.edit().putInt("pref_changelog_version", 0).commit();
        overlay();
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals(64, prefs.getInt("pref_changelog_version", 0));

        // A lower non-zero stored version, 60 against 64, makes the changelog show.
        prefs.edit().putInt("pref_changelog_version", 60).commit();
        overlay();
        androidx.appcompat.app.AlertDialog changelog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(changelog.isShowing());
        Button rate = changelog.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(app.getString(R.string.rate_the_app), rate.getText().toString());
        rate.performClick();
        idle(100);
        // The rate button opens the store details page for this package and dismisses the dialog.
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(!changelog.isShowing());

        // The stored version is now current, so no new dialog is made and the latest dialog is
        // still the dismissed changelog.
        overlay();
        assertEquals(changelog, ShadowDialog.getLatestDialog());
    }

    /** collectNodes: on-screen nodes with text, children before parents, web views and widgets filtered. */
    @Test
    public void nodeFilters() {
        UniversalCopyService service = Robolectric.setupService(UniversalCopyService.class);
        AccessibilityNodeInfo root = node("Parent", null, 0);
        root.setBoundsInScreen(new Rect(0, 0, 320, 470));
        AccessibilityNodeInfo web = node("Page", null, 50);
        web.setClassName("android.webkit.WebView");
        shadowOf(web).addChild(node("In page", null, 60));
        shadowOf(root).addChild(web);
        shadowOf(root).addChild(node("Below", null, 480));
        AccessibilityNodeInfo flat = node("Flat", null, 100);
        flat.setBoundsInScreen(new Rect(10, 100, 300, 100));
        shadowOf(root).addChild(flat);
        shadowOf(root).addChild(node("Live chat", null, 120));
        shadowOf(root).addChild(node(null, " ", 140));
        AccessibilityNodeInfo button = node("OK", null, 160);
        button.setClassName("android.widget.Button");
        shadowOf(root).addChild(button);

        // Children come before their parent, and later children come first. The web view's own
        // text, the node below the 470 px root, the zero-height node, "Live chat" and the
        // blank-description node are dropped, while the web view's child stays.
        assertEquals("[OK, In page, Parent]", texts(service.getCopyNodes(root, true, false, false, null)));
        // Passing true as the fourth argument also removes the Button node.
        assertEquals("[In page, Parent]", texts(service.getCopyNodes(root, true, false, true, null)));

        root.setPackageName("com.android.systemui");
        // For the system UI package the method returns null when given a callback; once retryCount
        // is 20 it returns an empty list instead.
        assertEquals(null, service.getCopyNodes(root, true, false, false, () -> { }));
        service.retryCount = 20;
        assertEquals("[]", texts(service.getCopyNodes(root, true, false, false, null)));
    }

    private static String texts(List<CopyNode> nodes) {
        // Joins the texts as List.toString, for example "[OK, In page, Parent]", so a whole list
        // can be compared on one line.
        List<String> texts = new ArrayList<>();
        for (CopyNode node : nodes) {
            texts.add(node.text.toString());
        }
        return texts.toString();
    }

    /** The copied text: picking order, or position order with auto order; a part of the sheet's text. */
    @Test
    public void textOrderAndSelectedPart() {
        CopyActivity activity = overlay(new Intent().putExtra("auto_order", true));
        tap(zone(activity, "Second"));
        tap(zone(activity, "First"));
        assertEquals("First\nSecond", activity.getAllText());
        activity.autoOrder = false;
        assertEquals("Second\nFirst", activity.getAllText());
        // Passing null returns the whole joined text.
        assertEquals("Second\nFirst", activity.getSelectedText(null));

        EditText text = new EditText(activity);
        text.setText("one two");
        // A bare caret counts as no selection and returns the full text; only a real range narrows
        // it.
        text.setSelection(3);
        assertEquals("one two", activity.getSelectedText(text));
        text.setSelection(4, 7);
        assertEquals("two", activity.getSelectedText(text));
    }

    /** Zones: nodes under the status and action bars get none; smaller zones lie above larger ones. */
    @Test
    public void zonesSkipBarsAndStackSmallOnTop() {
        ArrayList<CopyNode> nodes = new ArrayList<>();
        // The top node lies under the status and action bars and gets no zone, so three nodes give
        // a count of 2.
        nodes.add(new CopyNode(new Rect(0, 0, 300, 40), "Under the bar"));
        nodes.add(new CopyNode(new Rect(0, 100, 300, 400), "Big"));
        nodes.add(new CopyNode(new Rect(10, 150, 100, 180), "Small"));
        CopyActivity activity = Robolectric.buildActivity(CopyActivity.class,
                new Intent(app, CopyActivity.class).putParcelableArrayListExtra("copy_nodes", nodes)).setup().get();
        idle(1000);
        assertEquals(2, activity.totalOverlayCount);
        assertEquals(null, zone(activity, "Under the bar"));
        FrameLayout root = activity.overlayRoot;
        // Small is added after Big, so it sits above Big in z-order and stays reachable by touch.
        assertTrue(root.indexOfChild(zone(activity, "Small")) > root.indexOfChild(zone(activity, "Big")));
    }

    /** Comparators behind the auto order and the zone stacking. */
    @Test
    public void comparators() {
        SelectNode a = new SelectNode("a", 0, 0, 0, 0, 300, 0);
        SelectNode b = new SelectNode("b", 1, 0, 0, 0, 100, 0);
        CopyActivity.SelectNodeSortComparator down = new CopyActivity.SelectNodeSortComparator(-1);
        assertTrue(down.compare(a, b) < 0);
        // Setting matchedByPosition on a flips the result, so the flag outweighs the numeric
        // arguments.
        a.matchedByPosition = true;
        assertTrue(down.compare(a, b) > 0);
        // With direction 1 and only the second argument differing, c sorts after d.
        assertTrue(new CopyActivity.SelectNodeSortComparator(1).compare(new SelectNode("c", 0, 0, 0, 0, 5, 9),
                new SelectNode("d", 1, 0, 0, 0, 5, 9)) > 0);
        SelectNode same = new SelectNode(null, 0, 0, 0, 0, 300, 0);
        same.matchedByPosition = true;
        // Against a flagged node with null text and equal numbers, a still sorts first; an
        // unflagged node sorts before a flagged one.
        assertTrue(down.compare(a, same) < 0);
        assertTrue(down.compare(new SelectNode("e", 0, 0, 0, 0, 300, 0), a) < 0);

        CopyNode small = new CopyNode(new Rect(0, 50, 10, 60), "x");
        CopyNode large = new CopyNode(new Rect(0, 10, 100, 100), "y");
        // The area comparator puts the 10 by 10 node (area 100) before the 100 by 90 one (area
        // 9000), smallest first.
        assertTrue(new CopyActivity.CopyNodeAreaComparator().compare(small, large) < 0);
        CopyActivity.CopyNodePositionComparator position = new CopyActivity.CopyNodePositionComparator();
        // Position compares the top first, so large at top 10 precedes small at top 50.
        assertTrue(position.compare(large, small) < 0);
        // With equal top and left, the node with the smaller right and bottom comes first.
        assertTrue(position.compare(new CopyNode(new Rect(0, 10, 50, 20), "z"), large) < 0);
        // With equal bounds the text decides: "a" sorts before "y".
        assertTrue(position.compare(new CopyNode(new Rect(0, 10, 100, 100), "a"), large) < 0);
    }
}

