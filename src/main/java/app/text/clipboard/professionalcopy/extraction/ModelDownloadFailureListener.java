/*
 * Ends the extraction chain when the entity model download fails: it logs at debug level and posts
 * the empty runnable, so annotation never runs for that text.
 */
package app.text.clipboard.professionalcopy.extraction;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

public final class ModelDownloadFailureListener implements OnFailureListener {
    public final EntityController owner;

    public ModelDownloadFailureListener(EntityController entityController) {
        this.owner = entityController;
    }

    @Override // com.google.android.gms.tasks.OnFailureListener
    public final void onFailure(Exception exc) {
        Log.d("universal_copy", "Could not download model", exc);
        EntityController.postEmpty(this.owner);
    }
}
