/*
 * Runs the parent's screen capture and OCR but, instead of opening the copy screen, broadcasts the
 * recognized nodes to receivers in this app, along with the source package and the STOP_AFTER_SCAN
 * flag. Unlike the parent, it sends even an empty list.
 */
package copy.text.clipboard.professionalcopy.screenshot;

import android.content.Intent;

import java.util.ArrayList;

import app.text.clipboard.professionalcopy.CopyNode;

/** A version of the ScreenshotActivity which broadcasts the detected nodes */
public class FullScanScreenshotActivity extends ScreenshotActivity {
    @Override
    public void sendResult(final ArrayList<CopyNode> nodes) {
        final Intent scanIntent = new Intent("PROFESSIONAL_COPY_FULLSCAN_UPDATE");
        scanIntent.setPackage(getPackageName());
        scanIntent.putParcelableArrayListExtra("copy_nodes", nodes);
        scanIntent.putExtra("source_package", sourcePackage);
        // Defaults to false when the launching intent lacks the extra.
        scanIntent.putExtra("STOP_AFTER_SCAN", getIntent().getBooleanExtra("STOP_AFTER_SCAN", false));
        sendBroadcast(scanIntent);
    }
}
