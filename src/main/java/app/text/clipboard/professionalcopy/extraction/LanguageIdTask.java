/*
 * A Runnable that begins the extraction chain for one text by asking the controller's language
 * identifier for its language. Success goes to LanguageSuccessListener, which prepares the
 * matching model. Failure goes to CommitAndResultListener, which logs and posts the empty
 * runnable.
 */
package app.text.clipboard.professionalcopy.extraction;

import com.google.mlkit.nl.languageid.internal.LanguageIdentifierImpl;

import java.util.Objects;

public final class LanguageIdTask implements Runnable {
    public final EntityController owner;
    public final String text;

    public LanguageIdTask(EntityController entityController, String text) {
        this.owner = entityController;
        this.text = text;
    }

    @Override // java.lang.Runnable
    public final void run() {
        EntityController entityController = this.owner;
        LanguageIdentifierImpl languageIdentifier = entityController.languageIdentifier;
        Objects.requireNonNull(entityController.languageIdentifier);
        // The detected tag picks the extraction model; a failure ends with no result.
        languageIdentifier.identifyLanguage(this.text).addOnSuccessListener(new LanguageSuccessListener(this, this.text)).addOnFailureListener(new CommitAndResultListener(this));
    }
}
