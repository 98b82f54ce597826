/*
 * Handles a failed entity annotation call by logging a warning and handing control back to the
 * controller's handler through EntityController.postEmpty, so no entity list is built for that
 * text.
 */
package app.text.clipboard.professionalcopy.extraction;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

public final class AnnotateFailureListener implements OnFailureListener {
    public final ExtractorReadyListener listener;

    public AnnotateFailureListener(ExtractorReadyListener extractorReadyListener) {
        this.listener = extractorReadyListener;
    }

    @Override // com.google.android.gms.tasks.OnFailureListener
    public final void onFailure(Exception exc) {
        Log.w("universal_copy", "Could not annotate text", exc);
        EntityController.postEmpty(this.listener.owner);
    }
}
