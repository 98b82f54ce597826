/*
 * Receives the entity annotations for a text and passes them, with that text, to an
 * EntityResultTask posted on the controller's handler, so the results are applied on that
 * handler's thread rather than inside the task callback. On the success path, target holds an
 * ExtractorReadyListener.
 */
package app.text.clipboard.professionalcopy.extraction;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.List;
import java.util.Objects;

public final class AnnotateSuccessListener implements OnSuccessListener, SynchronizationGuard.CriticalSection {
    public final Object target;
    public final Object text;

    public AnnotateSuccessListener(Object target, Object text) {
        this.target = target;
        this.text = text;
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public final void onSuccess(Object annotations) {
        ExtractorReadyListener extractorReadyListener = (ExtractorReadyListener) this.target;
        // The casts assume text is a String and annotations a List; any other type throws
        // ClassCastException here.
        extractorReadyListener.owner.handler.post(new EntityResultTask(extractorReadyListener, (String) this.text, (List) annotations));
    }

    @Override // com.google.android.datatransport.runtime.synchronization.SynchronizationGuard.CriticalSection
    public final Object execute() {
        Objects.requireNonNull((Uploader) this.target);
        return null;
    }
}
