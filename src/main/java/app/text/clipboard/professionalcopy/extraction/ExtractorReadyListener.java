/*
 * Continues the extraction chain once the model download succeeds. It runs annotate on the same
 * extractor for the stored text and registers AnnotateSuccessListener and AnnotateFailureListener
 * on that task. Those listeners reach the controller's handler through owner, which is why this
 * object is passed to them.
 */
package app.text.clipboard.professionalcopy.extraction;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.nl.entityextraction.EntityExtractionParams;
import com.google.mlkit.nl.entityextraction.EntityExtractor;

public final class ExtractorReadyListener implements OnSuccessListener<Void> {
    public final EntityController owner;
    public final EntityExtractor extractor;
    public final String text;

    public ExtractorReadyListener(EntityController entityController, String text, EntityExtractor entityExtractor) {
        this.owner = entityController;
        this.text = text;
        this.extractor = entityExtractor;
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public final void onSuccess(Void unused) {
        this.extractor.annotate(new EntityExtractionParams.Builder(this.text).build()).addOnSuccessListener(new AnnotateSuccessListener(this, this.text)).addOnFailureListener(new AnnotateFailureListener(this));
    }
}
