/*
 * Removes a highlight view after its flash animation, decrements the service's in-flight highlight
 * count and asks the service to finish the scan.
 */
package text.clipboard.professionalcopy.fullScanMode;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.FrameLayout;

public class HighlightRemoveListener extends AnimatorListenerAdapter
{
    public final FullScanModeService service;
    public final View highlightView;
    public final boolean stopAfterScan;

    public HighlightRemoveListener(FullScanModeService service, View highlightView, boolean stopAfterScan)
    {
        this.service = service;
        this.highlightView = highlightView;
        this.stopAfterScan = stopAfterScan;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // If the overlay is already gone, nothing is removed, scanState is unchanged and
        // finishScan is not called.
        if (service.overlayView != null) {
            ((FrameLayout) service.overlayView).removeView(highlightView);
            // This matches the increment in HighlightNodeRunnable and runs before finishScan reads
            // the count.
            service.scanState = service.scanState - 1;
            service.finishScan(stopAfterScan);
        }
    }
}
