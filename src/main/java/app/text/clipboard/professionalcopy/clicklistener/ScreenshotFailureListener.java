/*
 * Handles a failed task by recycling the bitmap it was given, if any, and then calling
 * onTextRecognized with null. The exception itself is not passed on.
 */
package app.text.clipboard.professionalcopy.clicklistener;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.OnFailureListener;

import copy.text.clipboard.professionalcopy.screenshot.ScreenshotActivity;

public final class ScreenshotFailureListener implements OnFailureListener {
    public final ScreenshotActivity activity;
    public final Bitmap bitmap;

    public ScreenshotFailureListener(ScreenshotActivity screenshotActivity, Bitmap bitmap) {
        this.activity = screenshotActivity;
        this.bitmap = bitmap;
    }

    @Override
    public final void onFailure(Exception exc) {
        if (this.bitmap != null) {
            this.bitmap.recycle();
        }
        // Null tells the activity that no text was recognized, the same signal the cancel listener
        // sends.
        this.activity.onTextRecognized(null);
    }
}
