/*
 * Tests the switches between normal copy mode and OCR mode, and the overlay's reaction to turning
 * the device. open starts CopyActivity with one "Alpha" zone and the chosen mode extras, and
 * reopened reads which screen the app starts next and its ocr_mode extra. A UniversalCopyService
 * with an active window is set up first, because the switches go through the service's
 * PROFESSIONAL_COPY_SHOW_OVERLAY broadcast before a screen reopens. The second test sends that
 * broadcast directly with a requested orientation and uses FullScanTest.idle to let 100 ms retries
 * pass.
 */
package copy.text.clipboard.professionalcopy.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static text.clipboard.professionalcopy.fullScanMode.FullScanTest.idle;
import static text.clipboard.professionalcopy.fullScanMode.FullScanTest.window;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

import app.text.clipboard.professionalcopy.CopyNode;
import copy.text.clipboard.professionalcopy.CopyActivity;
import copy.text.clipboard.professionalcopy.R;
import copy.text.clipboard.professionalcopy.UniversalCopyService;

/** Switches between normal and OCR mode, full screen, and turning the device. */
@RunWith(RobolectricTestRunner.class)
public class ModeSwitchTest {

    final Application app = RuntimeEnvironment.getApplication();

    /**
     * The single zone runs from (10,100) to (200,140) with text "Alpha"; the 1000 ms idle lets
     * posted setup work finish. The controller is returned so a test can apply a configuration
     * change.
     */
    ActivityController<CopyActivity> open(boolean ocr, boolean fullScreen) {
        Intent intent = new Intent(app, CopyActivity.class).putExtra("ocr_mode", ocr).putExtra("full_screen_mode", fullScreen)
                .putExtra("copy_nodes", new ArrayList<>(Arrays.asList(new CopyNode(new Rect(10, 100, 200, 140), "Alpha"))));
        ActivityController<CopyActivity> controller = Robolectric.buildActivity(CopyActivity.class, intent).setup();
        idle(1000);
        return controller;
    }

    /** The screen the service opened next, and its mode. */
    String reopened() {
        // The idle gives the service time to answer the switch broadcast. The short class name is
        // relative to the package, for example ".screenshot.ScreenshotActivity". If nothing was
        // started, next is null and this throws, so checks for no start use assertNull directly.
        idle(1000);
        Intent next = shadowOf(app).getNextStartedActivity();
        return next.getComponent().getShortClassName() + " ocr=" + next.getBooleanExtra("ocr_mode", false);
    }

    @Test
    public void switchesReopenTheOverlayInTheOtherMode() {
        UniversalCopyService service = Robolectric.setupService(UniversalCopyService.class);
        shadowOf(service).setRootInActiveWindow(window("Alpha"));

        CopyActivity overlay = open(false, false).get();
        // From normal mode the menu toggle reopens in the screenshot screen with ocr=true.
        shadowOf(overlay).clickMenuItem(R.id.action_toggle_mode);
        assertEquals(".screenshot.ScreenshotActivity ocr=true", reopened());

        overlay = open(true, false).get();
        // In OCR mode, spinner entry 0 switches back to the normal overlay.
        overlay.toolbarSpinner.setSelection(0);
        assertEquals(".CopyActivity ocr=false", reopened());

        overlay = open(false, true).get();
        overlay.findViewById(R.id.switch_ocr_mode).performClick();
        assertEquals(".screenshot.ScreenshotActivity ocr=true", reopened());

        // A tap beside the zones offers OCR in a snackbar.
        overlay = open(false, false).get();
        // The tap lands on the overlay root, outside the zone.
        overlay.findViewById(R.id.overlay_root).performClick();
        idle(1000);
        overlay.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(".screenshot.ScreenshotActivity ocr=true", reopened());

        // The full-screen back button leaves full-screen mode in place.
        overlay = open(false, true).get();
        // Full-screen mode opens with the action bar hidden.
        assertFalse(overlay.getSupportActionBar().isShowing());
        overlay.findViewById(R.id.switch_back_fullscreen).performClick();
        idle(1000);
        assertTrue(overlay.getSupportActionBar().isShowing());
        // After the back button the bar is shown again and the OCR switch is hidden.
        assertEquals(View.GONE, overlay.findViewById(R.id.switch_ocr_mode).getVisibility());

        // Turning the device: the overlay reopens once the window is in landscape.
        ActivityController<CopyActivity> turned = open(false, false);
        Configuration landscape = new Configuration(turned.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        turned.configurationChange(landscape);
        idle(500);
        // The window is still portrait-sized, so after 500 ms nothing has reopened.
        assertNull(shadowOf(app).getNextStartedActivity());
        AccessibilityNodeInfo turnedWindow = window("Alpha");
        // A 470 × 320 window is wider than tall, which lets the waiting reopen go ahead.
        turnedWindow.setBoundsInScreen(new Rect(0, 0, 470, 320));
        shadowOf(service).setRootInActiveWindow(turnedWindow);
        assertEquals(".CopyActivity ocr=false", reopened());

        // The switches carry the screen's text: only this app's service may receive them.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("PROFESSIONAL_COPY_SHOW_OVERLAY".equals(sent.getAction())) {
                assertEquals(app.getPackageName(), sent.getPackage());
            }
        }
    }

    @Test
    public void theServiceWaitsTwentyTriesForTheRequestedOrientation() {
        // The window stays portrait for this whole test, so the landscape request is never met.
        UniversalCopyService service = Robolectric.setupService(UniversalCopyService.class);
        shadowOf(service).setRootInActiveWindow(window("Alpha"));
        Intent landscape = new Intent("PROFESSIONAL_COPY_SHOW_OVERLAY").setPackage(app.getPackageName())
                .putExtra("REQUESTED_ORIENTATION", Configuration.ORIENTATION_LANDSCAPE);
        app.sendBroadcast(landscape);
        idle(1000);
        // After 1000 ms, about 10 of the 100 ms tries have passed and the service is still
        // waiting.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Still portrait after 20 tries 100 ms apart: the copy goes ahead as it is.
        idle(1500);
        // 1000 + 1500 ms is past the 20 × 100 ms = 2000 ms limit.
        assertEquals(".CopyActivity ocr=false", reopened());
        // The next request has its 20 tries again.
        app.sendBroadcast(landscape);
        idle(1000);
        assertNull(shadowOf(app).getNextStartedActivity());
        // After 1000 ms, with nothing started, a count above zero shows this request is still
        // retrying.
        assertTrue(service.orientationRetryCount > 0);
    }
}
