/*
 * Handles a cancelled task by recycling the bitmap it was given, if any, and then calling
 * onTextRecognized with null. This gives the activity the same result as a failure.
 */
package app.text.clipboard.professionalcopy.clicklistener;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.OnCanceledListener;

import copy.text.clipboard.professionalcopy.screenshot.ScreenshotActivity;

public final class ScreenshotCanceledListener implements OnCanceledListener {
    public final ScreenshotActivity activity;
    public final Bitmap bitmap;

    public ScreenshotCanceledListener(ScreenshotActivity screenshotActivity, Bitmap bitmap) {
        this.activity = screenshotActivity;
        this.bitmap = bitmap;
    }

    @Override
    public final void onCanceled() {
        // Recycled before the callback, so neither this listener nor the activity may draw this
        // bitmap afterwards.
        if (this.bitmap != null) {
            this.bitmap.recycle();
        }
        this.activity.onTextRecognized(null);
    }
}
