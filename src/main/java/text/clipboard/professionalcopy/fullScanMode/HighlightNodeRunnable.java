/*
 * Flashes a highlight over one node. A plain view is added at index 0 of the overlay, so it sits
 * beneath existing children, and sized to the node's bounds. Its background fades from transparent
 * to the highlight color and back. HighlightRemoveListener then removes it. scanState counts
 * highlights in flight: it is incremented here and decremented on removal.
 */
package text.clipboard.professionalcopy.fullScanMode;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import copy.text.clipboard.professionalcopy.R;

import app.text.clipboard.professionalcopy.CopyNode;

public final class HighlightNodeRunnable implements Runnable
{
    public final FullScanModeService service;
    public final CopyNode node;

    public final boolean stopAfterScan;

    public HighlightNodeRunnable(FullScanModeService service, CopyNode node, boolean stopAfterScan)
    {
        this.service = service;
        this.node = node;

        this.stopAfterScan = stopAfterScan;
    }

    @Override
    public final void run() {
        // Without an overlay nothing is added and scanState is not incremented, which keeps the
        // count matched with HighlightRemoveListener.
        if(service.overlayView != null)
        {
            Context context = service.overlayView.getContext();

            final View highlightView;

            highlightView = new View(context);

            // Incremented before the view is added; HighlightRemoveListener decrements it when the
            // flash ends.
            service.scanState = service.scanState + 1;

            Rect bounds = node.bounds;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bounds.width(), bounds.height());
            params.leftMargin = bounds.left;

            int statusBar = service.getStatusBarHeight();
            // The top is shifted up by the status bar height and clamped at 0. With a 60 px bar,
            // top 40 gives 0 and top 200 gives 140.
            params.topMargin = Math.max(0, bounds.top - statusBar);

            params.width = bounds.width();
            params.height = bounds.height();

            ((FrameLayout) service.overlayView).addView(highlightView, 0, params);

            // Starts at 0, which is fully transparent; the ArgbEvaluator set below makes the int
            // values blend per color channel.
            ObjectAnimator highlightAnimator = ObjectAnimator.ofInt(highlightView, "backgroundColor", 0, context.getResources().getColor(R.color.selectionHighlight));

            highlightAnimator.setDuration(250);
            highlightAnimator.setEvaluator(new ArgbEvaluator());
            highlightAnimator.setInterpolator(new AccelerateInterpolator());
            // One forward run and one reversed run of 250 ms each give a 500 ms flash that ends
            // transparent.
            highlightAnimator.setRepeatMode(ValueAnimator.REVERSE);
            highlightAnimator.setRepeatCount(1);
            highlightAnimator.start();
            // stopAfterScan is passed on to the remove listener's finishScan.
            highlightAnimator.addListener(new HighlightRemoveListener(service, highlightView, stopAfterScan));
        }
    }
}
