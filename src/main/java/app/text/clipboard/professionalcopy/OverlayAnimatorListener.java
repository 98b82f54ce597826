/*
 * Once an animation finishes, this sends a broadcast that asks the app to show its overlay again.
 * The broadcast carries the activity's launch extras plus its ocrMode and fullScreenMode flags.
 */
package app.text.clipboard.professionalcopy;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;

import androidx.annotation.NonNull;

import copy.text.clipboard.professionalcopy.CopyActivity;

public class OverlayAnimatorListener extends AnimatorListenerAdapter {

    public final @NonNull
    CopyActivity activity;

    public OverlayAnimatorListener(@NonNull final CopyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        Intent overlayIntent = new Intent("PROFESSIONAL_COPY_SHOW_OVERLAY");
        // setPackage limits delivery to receivers inside this app's own package.
        overlayIntent.setPackage(activity.getPackageName());
        // Launch extras are copied first, so the two putExtra calls below override any keys with
        // the same name. full_screen_mode is sent as the inverse of fullScreenMode.
        overlayIntent.putExtras(activity.getIntent());
        overlayIntent.putExtra("ocr_mode", activity.ocrMode);
        overlayIntent.putExtra("full_screen_mode", !activity.fullScreenMode);
        activity.sendBroadcast(overlayIntent);
    }
}
