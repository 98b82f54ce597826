package app.text.clipboard.professionalcopy.extraction;

import com.google.mlkit.nl.languageid.internal.LanguageIdentifierImpl;

import java.util.Objects;

public final class LanguageIdTask implements Runnable {
    public final EntityController owner;
    public final String text;

    public LanguageIdTask(EntityController entityController, String str) {
        this.owner = entityController;
        this.text = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        EntityController entityController = this.owner;
        LanguageIdentifierImpl languageIdentifier = entityController.languageIdentifier;
        Objects.requireNonNull(entityController.languageIdentifier);
    }
}
