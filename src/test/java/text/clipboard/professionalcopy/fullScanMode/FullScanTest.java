package text.clipboard.professionalcopy.fullScanMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.text.clipboard.professionalcopy.CopyNode;
import copy.text.clipboard.professionalcopy.CopyActivity;
import copy.text.clipboard.professionalcopy.R;
import copy.text.clipboard.professionalcopy.UniversalCopyService;
import text.clipboard.professionalcopy.percelable.SelectNode;

/** Scroll mode. The default screen is 320 x 470 px; status bar 24 px, action bar 56 px. */
@RunWith(RobolectricTestRunner.class)
public class FullScanTest {

    final Application app = RuntimeEnvironment.getApplication();

    static CopyNode node(String text, int top) {
        return new CopyNode(new Rect(10, top, 200, top + 40), text);
    }

    /** A window of another app with one text view per text, 100 px apart from the top. */
    public static AccessibilityNodeInfo window(String... texts) {
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        root.setPackageName("com.example.notes");
        root.setBoundsInScreen(new Rect(0, 0, 320, 470));
        for (int i = 0; i < texts.length; i++) {
            AccessibilityNodeInfo child = AccessibilityNodeInfo.obtain();
            child.setPackageName("com.example.notes");
            child.setText(texts[i]);
            child.setBoundsInScreen(node(texts[i], 100 + 100 * i).bounds);
            shadowOf(root).addChild(child);
        }
        return root;
    }

    public static List<String> texts(List<SelectNode> nodes, boolean selectedOnly) {
        List<String> out = new ArrayList<>();
        for (SelectNode n : nodes) if (!selectedOnly || n.hasIndex()) out.add(n.text);
        return out;
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The top margins of the boxes flashed on the widget from now on. */
    static List<Integer> flashes(ViewGroup widget) {
        List<Integer> flashed = new ArrayList<>();
        widget.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override public void onChildViewAdded(View parent, View child) {
                flashed.add(((FrameLayout.LayoutParams) child.getLayoutParams()).topMargin);
            }
            @Override public void onChildViewRemoved(View parent, View child) { }
        });
        return flashed;
    }

    static AccessibilityEvent scroll(String pkg, long time, int from, int to, int count) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_SCROLLED);
        event.setPackageName(pkg);
        event.setEventTime(time);
        event.setFromIndex(from);
        event.setToIndex(to);
        event.setItemCount(count);
        return event;
    }

    @Test
    public void scrollModeGathersTheZonesOfEachScrollAndReopensTheOverlay() {
        UniversalCopyService service = Robolectric.setupService(UniversalCopyService.class);
        shadowOf(service).setRootInActiveWindow(window("Alpha", "Beta"));

        // The overlay of that window, both zones selected.
        Intent open = new Intent(app, CopyActivity.class).putExtra("source_package", "com.example.notes")
                .putParcelableArrayListExtra("copy_nodes", new ArrayList<>(Arrays.asList(node("Alpha", 100), node("Beta", 200))));
        CopyActivity overlay = Robolectric.buildActivity(CopyActivity.class, open).setup().get();
        idle(1000);
        shadowOf(overlay).clickMenuItem(R.id.action_select_all);

        // Without the draw-over permission the system screen is asked; still refused: a toast.
        ShadowSettings.setCanDrawOverlays(false);
        shadowOf(overlay).clickMenuItem(R.id.action_start_fullscan);
        Intent ask = shadowOf(overlay).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        shadowOf(overlay).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.allow_draw_permission), ShadowToast.getTextOfLatestToast());

        // Granted: the overlay closes and the service shows its floating widget with selected/total.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(overlay).receiveResult(ask, Activity.RESULT_OK, null);
        idle(1000);
        assertTrue(overlay.isFinishing());
        ViewGroup widget = (ViewGroup) service.overlayView;
        assertTrue(widget.isAttachedToWindow());
        TextView count = widget.findViewById(R.id.select_count);
        assertEquals("2/2", count.getText().toString());

        // The user scrolls: Beta moves up, Gamma comes in. Only Gamma flashes; the count grows.
        List<Integer> flashed = flashes(widget);
        shadowOf(service).setRootInActiveWindow(window("Beta", "Gamma"));
        service.onAccessibilityEvent(scroll("com.example.notes", 1000, -1, -1, -1));
        idle(3000);
        assertEquals(Arrays.asList(200 - 24), flashed);
        assertEquals("2/3", count.getText().toString());

        // Without auto-select the scan then ends: the overlay reopens with every zone and the selection.
        assertFalse(widget.isAttachedToWindow());
        Intent reopened = shadowOf(app).getNextStartedActivity();
        assertEquals(CopyActivity.class.getName(), reopened.getComponent().getClassName());
        ArrayList<SelectNode> gathered = reopened.getParcelableArrayListExtra("previous_text");
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), texts(gathered, false));
        assertEquals(Arrays.asList("Alpha", "Beta"), texts(gathered, true));
    }

    /** In scroll mode with zones gathered, the close button takes the window at once, without a flash. */
    @Test
    public void theCloseButtonTakesTheWindowAtOnceWhenZonesWereGathered() {
        UniversalCopyService service = Robolectric.setupService(UniversalCopyService.class);
        shadowOf(service).setRootInActiveWindow(window("Alpha", "Beta"));
        app.sendBroadcast(new Intent("PROFESSIONAL_COPY_FULLSCAN")
                .putParcelableArrayListExtra("previous_text", new ArrayList<SelectNode>())
                .putParcelableArrayListExtra("copy_nodes", new ArrayList<>(Arrays.asList(node("Alpha", 100)))));
        idle(1000);
        ViewGroup widget = (ViewGroup) service.overlayView;
        List<Integer> flashed = flashes(widget);
        widget.findViewById(R.id.close_button).performClick();
        idle(3000);
        assertTrue(flashed.isEmpty());
        Intent reopened = shadowOf(app).getNextStartedActivity();
        assertEquals(Arrays.asList("Alpha", "Beta"), texts(reopened.getParcelableArrayListExtra("previous_text"), false));
    }

    @Test
    public void assignNodesKeepsVisibleZonesAndFindsThemAgainByNeighboursThenPosition() {
        FullScanModeHandler handler = new FullScanModeHandler(false, new ArrayList<>(), -1, -1, -1, -1);
        // Under the bars (bottom <= 24 + 10 + 56), below the screen (top >= 470 - 10), or empty: dropped.
        List<CopyNode> first = new ArrayList<>(Arrays.asList(node("Bar", 45), node("Beta", 200), node("Alpha", 100),
                node("Below", 462), new CopyNode(new Rect(50, 300, 50, 340), "Empty")));
        handler.assignNodes(first, false, 470, 56, 24, false, null);
        assertEquals(Arrays.asList("Alpha", "Beta"), texts(handler.selectNodes, false));
        SelectNode beta = handler.selectNodes.get(1);
        // Full screen has no action bar: only the status bar hides a zone.
        List<CopyNode> fullScreen = new ArrayList<>(Arrays.asList(node("Bar", 45)));
        new FullScanModeHandler(false, new ArrayList<>(), -1, -1, -1, -1).assignNodes(fullScreen, false, 470, 56, 24, true, null);
        assertEquals(1, fullScreen.size());

        // Beta selected, then scrolled by one row: Beta is found again by its neighbours; Gamma is
        // new and numbered after the highest index.
        beta.index = 4;
        handler = new FullScanModeHandler(false, handler.selectNodes, -1, -1, -1, -1);
        List<CopyNode> second = new ArrayList<>(Arrays.asList(node("Beta", 100), node("Gamma", 200)));
        handler.assignNodes(second, true, 470, 56, 24, false, null);
        assertSame(beta, second.get(0).selectNode);
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), texts(handler.selectNodes, false));
        assertEquals(5, handler.selectNodes.get(2).index);

        // New neighbours around Beta, but it is still at the same place: found by position.
        handler = new FullScanModeHandler(false, handler.selectNodes, -1, -1, -1, -1);
        List<CopyNode> third = new ArrayList<>(Arrays.asList(node("Xeno", 100), node("Beta", 200), node("Zeta", 300)));
        handler.assignNodes(third, false, 470, 56, 24, false, null);
        assertSame(beta, third.get(1).selectNode);
        assertEquals(5, handler.selectNodes.size());
    }

    @Test
    public void scrollEventsTellTheDirectionWhenTheListGrows() {
        UniversalCopyService service = Robolectric.setupService(UniversalCopyService.class);
        // 20 items, 10-15 shown; 10 older items load above and 12-17 are shown: it went up (1).
        service.onAccessibilityEvent(scroll("com.example.notes", 1000, 10, 15, 20));
        service.onAccessibilityEvent(scroll("com.example.notes", 2000, 12, 17, 30));
        assertEquals(1, service.lastScrollDirection);
        // 10 more load below and 35-40 are shown: it went down (-1).
        service.onAccessibilityEvent(scroll("com.example.notes", 3000, 35, 40, 40));
        assertEquals(-1, service.lastScrollDirection);
        // An event less than 400 ms after the last is not tracked.
        service.onAccessibilityEvent(scroll("com.example.notes", 3300, 0, 5, 50));
        assertEquals(-1, service.lastScrollDirection);
        // Another app's events reset the tracking.
        service.onAccessibilityEvent(scroll("com.example.mail", 5000, 0, 1, 2));
        assertEquals(2, service.lastItemCount);
    }
}
