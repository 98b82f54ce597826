/*
 * Handles a successful task by recycling the bitmap it was given, if any, and then passing the
 * recognized ML Kit Text to onTextRecognized.
 */
package app.text.clipboard.professionalcopy.clicklistener;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.text.Text;

import copy.text.clipboard.professionalcopy.screenshot.ScreenshotActivity;

public final class ScreenshotTextSuccessListener implements OnSuccessListener {
    public final ScreenshotActivity activity;
    public final Bitmap bitmap;

    public ScreenshotTextSuccessListener(ScreenshotActivity screenshotActivity, Bitmap bitmap) {
        this.activity = screenshotActivity;
        this.bitmap = bitmap;
    }

    @Override
    public final void onSuccess(Object it) {
        // The raw listener type delivers Object, so a task whose result is not Text throws
        // ClassCastException here.
        Text text = (Text) it;
        if (this.bitmap != null) {
            this.bitmap.recycle();
        }
        this.activity.onTextRecognized(text);
    }
}
