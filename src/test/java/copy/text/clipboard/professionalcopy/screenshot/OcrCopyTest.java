/*
 * Tests the OCR copy path from its entry points to the overlay. The notification action,
 * StartCopyModeActivity with the ocr_mode_active preference, and the service's show broadcast in
 * OCR mode all lead to ScreenshotActivity. That screen starts ScreenshotService and asks for
 * screen capture; the tests then call ScreenshotTextSuccessListener or ScreenshotFailureListener
 * themselves with a Text built by recognized. A success opens CopyActivity in OCR mode, a refusal
 * or failure ends the screenshot with a toast, and in a full scan a FullScanScreenshotActivity
 * result goes back through the service, which merges the new lines with previous_text.
 */
package copy.text.clipboard.professionalcopy.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static text.clipboard.professionalcopy.fullScanMode.FullScanTest.idle;
import static text.clipboard.professionalcopy.fullScanMode.FullScanTest.texts;
import static text.clipboard.professionalcopy.fullScanMode.FullScanTest.window;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.preference.PreferenceManager;

import com.google.mlkit.vision.text.Text;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.text.clipboard.professionalcopy.CopyNode;
import app.text.clipboard.professionalcopy.clicklistener.ScreenshotFailureListener;
import app.text.clipboard.professionalcopy.clicklistener.ScreenshotTextSuccessListener;
import copy.text.clipboard.professionalcopy.CopyActivity;
import copy.text.clipboard.professionalcopy.R;
import copy.text.clipboard.professionalcopy.StartCopyModeActivity;
import copy.text.clipboard.professionalcopy.UniversalCopyService;
import text.clipboard.professionalcopy.percelable.SelectNode;

/**
 * OCR copy. Screen capture (MediaProjection) and ML Kit's on-device recognizer cannot run on the
 * JVM: the tests stop at the capture request and give the recognizer's listeners its result.
 */
@RunWith(RobolectricTestRunner.class)
public class OcrCopyTest {

    final Application app = RuntimeEnvironment.getApplication();

    /** The recognizer's result: one block per text, 100 px apart. */
    static Text recognized(String... texts) {
        // Block i spans from top 100 + 100·i to bottom 140 + 100·i, so "Hello" gets
        // (10,100,200,140) and "World" gets (10,200,200,240).
        List<Text.TextBlock> blocks = new ArrayList<>();
        for (int i = 0; i < texts.length; i++) {
            blocks.add(new Text.TextBlock(texts[i], new Rect(10, 100 + 100 * i, 200, 140 + 100 * i),
                    new ArrayList<>(), "en", null, new ArrayList<>()));
        }
        // The full text is the block texts joined with newlines.
        return new Text(String.join("\n", texts), blocks);
    }

    static String started(Intent intent) {
        // The full class name, compared with getName() of the expected class.
        return intent.getComponent().getClassName();
    }

    @Test
    public void ocrCopyOpensTheOverlayWithOneZonePerBlock() {
        // The notification's OCR action, and the copy shortcut with OCR mode on, open the screenshot.
        UniversalCopyService.showForegroundServiceNotification(app);
        // Notification id 0; its first action's PendingIntent holds the intent that opens the
        // screenshot screen.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals(ScreenshotActivity.class.getName(), started(shadowOf(shown.actions[0].actionIntent).getSavedIntent()));
        // Committed synchronously so StartCopyModeActivity reads OCR mode on creation.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ocr_mode_active", true).commit();
        Activity start = Robolectric.buildActivity(StartCopyModeActivity.class, new Intent(app, StartCopyModeActivity.class)).setup().get();
        // The start activity finishes straight after forwarding to the screenshot screen.
        assertTrue(start.isFinishing());
        assertEquals(ScreenshotActivity.class.getName(), started(shadowOf(app).getNextStartedActivity()));

        // A copy through the service in OCR mode names the app beneath.
        UniversalCopyService service = Robolectric.setupService(UniversalCopyService.class);
        shadowOf(service).setRootInActiveWindow(window());
        // The ocr_mode_active preference set above is still on, so this copy goes to the
        // screenshot screen.
        app.sendBroadcast(new Intent("PROFESSIONAL_COPY_SHOW_OVERLAY").setPackage(app.getPackageName()));
        idle(1000);
        Intent fromCopy = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenshotActivity.class.getName(), started(fromCopy));

        // The screenshot screen runs its foreground service and asks for screen capture.
        ScreenshotActivity shot = Robolectric.buildActivity(ScreenshotActivity.class, fromCopy).setup().get();
        // The service intent ScreenshotActivity started, run here by hand with flags 0 and start
        // id 1.
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        ScreenshotService capture = Robolectric.buildService(ScreenshotService.class, serviceIntent).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(capture).getLastForegroundNotification());
        // The capture permission request, started for a result, is where the real flow would
        // continue.
        assertNotNull(shadowOf(shot).getNextStartedActivityForResult());

        // The recognized text: the overlay in OCR mode, one zone per block grown by 3 dp a side.
        shadowOf(app).clearNextStartedActivities();
        new ScreenshotTextSuccessListener(shot, null).onSuccess(recognized("Hello", "World"));
        assertTrue(shot.isFinishing());
        Intent overlayIntent = shadowOf(app).getNextStartedActivity();
        // The source_package extra set earlier in the chain reaches the overlay intent.
        assertEquals("com.example.notes", overlayIntent.getStringExtra("source_package"));
        ArrayList<CopyNode> zones = overlayIntent.getParcelableArrayListExtra("copy_nodes");
        // (10,100,200,140) grown by 3 on each side gives (7,97,203,143): at this test density 3 dp
        // is 3 px.
        assertEquals(new Rect(7, 97, 203, 143), zones.get(0).bounds);
        CopyActivity overlay = Robolectric.buildActivity(CopyActivity.class, overlayIntent).setup().get();
        idle(1000);
        assertTrue(overlay.ocrMode);
        assertEquals(Arrays.asList("Hello", "World"), texts(overlay.handler.selectNodes, false));
    }

    @Test
    public void refusedCaptureOrNoTextEndsTheScreenshotAndAFullScanGetsTheBlocks() throws Exception {
        Intent intent = new Intent(app, ScreenshotActivity.class).putExtra("source_package", "com.example.notes");
        ActivityController<ScreenshotActivity> refused = Robolectric.buildActivity(ScreenshotActivity.class, intent).setup();
        ScreenshotActivity shot = refused.get();
        Intent ask = shadowOf(shot).getNextStartedActivityForResult().intent;
        while (shot.handler == null) Thread.sleep(5); // the capture thread starts in the background
        // A cancelled capture request stands for the user refusing screen capture.
        shadowOf(shot).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.screenshot_permission_error), ShadowToast.getTextOfLatestToast());
        assertTrue(shot.isFinishing());
        // Refusal also stops the screenshot's foreground service.
        assertEquals(ScreenshotService.class.getName(), started(shadowOf(app).getNextStoppedService()));
        // Once the screen is gone its capture thread ends too
        refused.destroy();
        // The handler's looper thread is the capture thread; join waits at most 2 s for it.
        Thread captureThread = shot.handler.getLooper().getThread();
        captureThread.join(2000);
        assertFalse(captureThread.isAlive());

        shot = Robolectric.buildActivity(ScreenshotActivity.class, intent).setup().get();
        // A recognizer failure gets the nothing-to-copy toast and also finishes the screen.
        new ScreenshotFailureListener(shot, null).onFailure(new Exception("no text"));
        assertEquals(app.getString(R.string.error_nothing_to_copy_ocr), ShadowToast.getTextOfLatestToast());
        assertTrue(shot.isFinishing());

        // In an OCR full scan the capture button opens the full-scan screenshot; its blocks end the scan.
        UniversalCopyService service = Robolectric.setupService(UniversalCopyService.class);
        shadowOf(service).setRootInActiveWindow(window());
        // An OCR full scan starting with an empty previous_text list.
        app.sendBroadcast(new Intent("PROFESSIONAL_COPY_FULLSCAN").putExtra("ocr_mode", true)
                .putParcelableArrayListExtra("previous_text", new ArrayList<SelectNode>()));
        idle(1000);
        shadowOf(app).clearNextStartedActivities();
        // overlayView is the service's floating view holding the capture button.
        service.overlayView.findViewById(R.id.capture_btn).performClick();
        Intent scanShot = shadowOf(app).getNextStartedActivity();
        assertEquals(FullScanScreenshotActivity.class.getName(), started(scanShot));
        shot = Robolectric.buildActivity(FullScanScreenshotActivity.class, scanShot).setup().get();
        shadowOf(app).clearNextStartedActivities();
        new ScreenshotTextSuccessListener(shot, null).onSuccess(recognized("Hello", "World"));
        // A long idle lets the service finish its delayed steps before the overlay intent is read.
        idle(3000);
        Intent overlayIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(CopyActivity.class.getName(), started(overlayIntent));
        assertTrue(overlayIntent.getBooleanExtra("ocr_mode", false));
        // With nothing before, previous_text holds exactly the two new blocks in order.
        assertEquals(Arrays.asList("Hello", "World"), texts(overlayIntent.getParcelableArrayListExtra("previous_text"), false));
    }

    @Test
    public void ocrFullScanKeepsALineSeenOnTwoScreenshotsOnce() {
        UniversalCopyService service = Robolectric.setupService(UniversalCopyService.class);
        shadowOf(service).setRootInActiveWindow(window());
        Intent intent = new Intent(app, ScreenshotActivity.class).putExtra("source_package", "com.example.notes");
        ScreenshotActivity shot = Robolectric.buildActivity(ScreenshotActivity.class, intent).setup().get();
        shadowOf(app).clearNextStartedActivities();
        // First screenshot: "Chapter one" and "Second line".
        new ScreenshotTextSuccessListener(shot, null).onSuccess(recognized("Chapter one", "Second line"));
        CopyActivity overlay = Robolectric.buildActivity(CopyActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle(1000);

        // "Scroll and copy", then a second screenshot where OCR misreads one letter of a line seen before.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(overlay).clickMenuItem(R.id.action_start_fullscan);
        idle(1000);
        shadowOf(app).clearNextStartedActivities();
        service.overlayView.findViewById(R.id.capture_btn).performClick();
        shot = Robolectric.buildActivity(FullScanScreenshotActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(app).clearNextStartedActivities();
        // "Secand line" differs from "Second line" by one letter.
        new ScreenshotTextSuccessListener(shot, null).onSuccess(recognized("Secand line", "Third line"));
        idle(3000);
        overlay = Robolectric.buildActivity(CopyActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle(1000);
        // The line seen twice is kept once, as first read, and only "Third line" is added.
        assertEquals(Arrays.asList("Chapter one", "Second line", "Third line"), texts(overlay.handler.selectNodes, false));
        // No zone is selected out of three, so the count reads "0/3".
        assertEquals("0/3", overlay.optionsMenu.findItem(R.id.select_count).getTitle().toString());
    }
}
