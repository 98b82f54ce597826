/*
 * When an animation ends, sends a broadcast limited to this app's package. It carries the OCR
 * flag, the current selection, the three mode flags and the copy nodes, so a receiver can start a
 * new full scan with the same state.
 */
package text.clipboard.professionalcopy.fullScanMode;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;

public class FullScanBroadcastListener extends AnimatorListenerAdapter
{
    public final boolean ocrMode;
    public final FullScanMode activity;

    public FullScanBroadcastListener(FullScanMode activity, boolean ocrMode)
    {
        this.activity = activity;
        this.ocrMode = ocrMode;
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        Intent retryIntent = new Intent("PROFESSIONAL_COPY_FULLSCAN");
        // setPackage limits delivery to receivers in this app's own package.
        retryIntent.setPackage(activity.getPackageName());
        retryIntent.putExtra("ocr_mode", ocrMode);
        // Passed back under the key FullScanMode.onCreate reads as the previous selection.
        retryIntent.putParcelableArrayListExtra("previous_text", activity.handler.selectNodes);
        retryIntent.putExtra("autoscroll_mode", activity.autoScrollMode);
        retryIntent.putExtra("selectall_mode", activity.selectAllMode);
        retryIntent.putExtra("auto_order", activity.autoOrder);
        // Copy nodes are forwarded as they arrived in the intent that started this activity.
        retryIntent.putExtra("copy_nodes", activity.getIntent().getParcelableArrayListExtra("copy_nodes"));
        activity.sendBroadcast(retryIntent);
    }
}
