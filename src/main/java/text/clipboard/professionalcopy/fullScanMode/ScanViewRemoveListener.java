package text.clipboard.professionalcopy.fullScanMode;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Removes the scan overlay from the window once its animation ends and, if asked, opens the copy
 * screen with the gathered nodes.
 */
public class ScanViewRemoveListener extends AnimatorListenerAdapter
{
    public final boolean openCopyScreen;
    public final FullScanModeService service;

    public ScanViewRemoveListener(FullScanModeService service, boolean openCopyScreen)
    {
        this.service = service;
        this.openCopyScreen = openCopyScreen;
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        // The null check also stops a second end callback from removing the view twice.
        if(service.overlayView != null)
        {
            // Move the view off screen before it is removed
            service.overlayView.setY(-10000f);

            service.windowManager.removeView(service.overlayView);

            // Must run before the fields below are cleared, because it reads lastPackage,
            // copyNodes and scanHandler.selectNodes.
            if(openCopyScreen)
            {
                service.startCopyActivity(service.lastPackage, service.useScreenshotActivity, false, service.scanOnScroll, service.selectAllMode, service.autoOrder,
                        service.copyNodes, service.scanHandler.selectNodes, false);
            }

            // Clearing overlayView makes the other overlay listeners skip their work.
            service.scanHandler = null;
            service.copyNodes = null;
            service.lastPackage = null;
            service.overlayView = null;
        }
    }
}
