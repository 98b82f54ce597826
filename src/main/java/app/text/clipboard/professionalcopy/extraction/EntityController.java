package app.text.clipboard.professionalcopy.extraction;

import android.os.Build;
import android.os.Handler;

import com.google.mlkit.nl.entityextraction.EntityExtraction;
import com.google.mlkit.nl.entityextraction.EntityExtractor;
import com.google.mlkit.nl.entityextraction.EntityExtractorOptions;
import com.google.mlkit.nl.languageid.internal.LanguageIdentifierImpl;

import copy.text.clipboard.professionalcopy.R;

import java.util.Locale;
import java.util.Objects;

import app.text.clipboard.professionalcopy.preference.ShortcutsDialogFragment;

/**
 * Drives language-aware entity extraction and posts results and failures to its handler.
 */
public final class EntityController {
    public final Handler handler;
    public LanguageIdentifierImpl languageIdentifier = new LanguageIdentifierImpl();
    public final ShortcutsDialogFragment.ChangeCallback listener;

    /**
     * Posts a Runnable whose body is empty. Every failure path ends here.
     */
    public static void postEmpty(EntityController entityController) {
        entityController.handler.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
            }
        });
    }

    /**
     * Picks the model language from the detected tag.
     */
    public static void prepareModel(EntityController entityController, String str, String str2) {
        Objects.requireNonNull(entityController);
        String modelId;
        // "und" means the language could not be determined
        if ("und".equals(str2)) {
            // Below API 21 no locale tag is read, so the fallback applies.
            if (Build.VERSION.SDK_INT >= 21) {
                modelId = EntityExtractorOptions.fromLanguageTag(Locale.getDefault().toLanguageTag());
            } else {
                modelId = null;
            }
        } else {
            modelId = EntityExtractorOptions.fromLanguageTag(str2);
        }
        // Falls back to "english" whenever fromLanguageTag yields null, whether from "und" or from
        // a tag with no model.
        String languageId = modelId == null ? "english" : modelId;
        EntityExtractor entityExtractorClient = EntityExtraction.getClient(new EntityExtractorOptions.Builder(languageId).build());
        // Annotation starts only after the model is available. A failed download posts the no-op
        // task.
        entityExtractorClient.downloadModelIfNeeded().addOnSuccessListener(new ExtractorReadyListener(entityController, str, entityExtractorClient)).addOnFailureListener(new ModelDownloadFailureListener(entityController));
    }

    public EntityController(Handler handler, ShortcutsDialogFragment.ChangeCallback onChangeListener) {
        this.handler = handler;
        this.listener = onChangeListener;
    }

    // Icon for an entity type, or null when the type is not shown
    public static Integer to(int i) {
        // -3 and -2 are the hashtag and mention groups built in EntityResultTask. Positive values
        // are extractor entity types.
        if (i == -3) {
            return Integer.valueOf(R.drawable.ic_hashtag_24dp);
        }
        if (i == -2) {
            return Integer.valueOf(R.drawable.ic_arobase_24dp);
        }
        if (i == 1) {
            return Integer.valueOf(R.drawable.ic_location_24dp);
        }
        if (i == 2) {
            return Integer.valueOf(R.drawable.ic_event_24dp);
        }
        if (i == 3) {
            return Integer.valueOf(R.drawable.ic_email_24dp);
        }
        if (i == 8) {
            return Integer.valueOf(R.drawable.ic_phone_24dp);
        }
        if (i != 10) {
            return null;
        }
        return Integer.valueOf(R.drawable.ic_link_24dp);
    }
}
