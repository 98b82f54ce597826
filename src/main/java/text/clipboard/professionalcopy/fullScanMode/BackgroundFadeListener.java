/*
 * Runs after another animation ends: it fades the scan overlay's translucent white background to
 * transparent over 300 ms. When the fade ends, it clears the service's cancel flag and finishes
 * the scan with the stored stop-after-scan flag.
 */
package text.clipboard.professionalcopy.fullScanMode;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.view.animation.DecelerateInterpolator;

public class BackgroundFadeListener extends AnimatorListenerAdapter
{
    public final FullScanModeService service;
    public final boolean stopAfterScan;

    public BackgroundFadeListener(FullScanModeService service, boolean stopAfterScan)
    {
        this.service = service;
        this.stopAfterScan = stopAfterScan;
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        if(service.overlayView != null)
        {
            // The alpha goes from 0xaa (170 of 255) to 0 while the RGB stays white, and
            // ArgbEvaluator interpolates each channel separately.
            ObjectAnimator fadeOutAnimator = ObjectAnimator.ofObject(service.overlayView, "backgroundColor", new ArgbEvaluator(), 0xaaffffff, 0x00ffffff);
            fadeOutAnimator.setInterpolator(new DecelerateInterpolator());
            fadeOutAnimator.setDuration(300).start();
            fadeOutAnimator.addListener(new FadeOutEndListener());
        }
    }

    public class FadeOutEndListener extends AnimatorListenerAdapter
    {
        @Override
        public void onAnimationEnd(Animator animation)
        {
            // The cancel flag is reset before finishScan runs, so that call sees the scan as not
            // cancelled.
            service.scanCancelled = false;
            service.finishScan(stopAfterScan);
        }
    }
}
