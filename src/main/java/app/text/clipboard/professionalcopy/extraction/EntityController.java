/*
 * Starts and steers on-device entity extraction for a text. It keeps the handler that results are
 * posted to, the language identifier that runs first, and the change callback whose fragment
 * receives the results. prepareModel turns a detected language tag into an extractor, downloads
 * its model if needed, and chains ExtractorReadyListener and ModelDownloadFailureListener on that
 * task. Failures end in postEmpty. iconForEntityType decides which entity types are kept and
 * shown.
 */
package app.text.clipboard.professionalcopy.extraction;

import android.os.Build;
import android.os.Handler;

import com.google.mlkit.nl.entityextraction.Entity;
import com.google.mlkit.nl.entityextraction.EntityExtraction;
import com.google.mlkit.nl.entityextraction.EntityExtractor;
import com.google.mlkit.nl.entityextraction.EntityExtractorOptions;
import com.google.mlkit.nl.languageid.internal.LanguageIdentifierImpl;

import copy.text.clipboard.professionalcopy.R;

import java.util.Locale;
import java.util.Objects;

import app.text.clipboard.professionalcopy.preference.ShortcutsDialogFragment;

public final class EntityController {
    public final Handler handler;
    public LanguageIdentifierImpl languageIdentifier = new LanguageIdentifierImpl();
    public final ShortcutsDialogFragment.ChangeCallback listener;

    /**
     * Posts a Runnable with an empty body; the failure listeners use it as their final step, and
     * it changes no state.
     */
    public static void postEmpty(EntityController entityController) {
        entityController.handler.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
            }
        });
    }

    public static void prepareModel(EntityController entityController, String text, String languageTag) {
        Objects.requireNonNull(entityController);
        String modelId;
        // "und" means the language could not be determined
        if ("und".equals(languageTag)) {
            // For an undetermined language, the device locale's tag picks the model.
            // Locale.toLanguageTag only exists from API 21, so below that no model id is found.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                modelId = EntityExtractorOptions.fromLanguageTag(Locale.getDefault().toLanguageTag());
            } else {
                modelId = null;
            }
        } else {
            modelId = EntityExtractorOptions.fromLanguageTag(languageTag);
        }
        // When no model id was found, english is used; for example "und" below API 21 gives null
        // here and so english.
        String languageId = modelId == null ? "english" : modelId;
        EntityExtractor entityExtractorClient = EntityExtraction.getClient(new EntityExtractorOptions.Builder(languageId).build());
        // The extractor is handed to ExtractorReadyListener, so annotation runs on the same client
        // once its model is ready.
        entityExtractorClient.downloadModelIfNeeded().addOnSuccessListener(new ExtractorReadyListener(entityController, text, entityExtractorClient)).addOnFailureListener(new ModelDownloadFailureListener(entityController));
    }

    public EntityController(Handler handler, ShortcutsDialogFragment.ChangeCallback onChangeListener) {
        this.handler = handler;
        this.listener = onChangeListener;
    }

    // Icon for an entity type, or null when the type is not shown
    public static Integer iconForEntityType(int type) {
        // -3 and -2 are this app's own types for hashtags and mentions, filled in by
        // EntityResultTask from regex matches rather than from ML Kit.
        if (type == -3) {
            return Integer.valueOf(R.drawable.ic_hashtag_24dp);
        }
        if (type == -2) {
            return Integer.valueOf(R.drawable.ic_arobase_24dp);
        }
        if (type == Entity.TYPE_ADDRESS) {
            return Integer.valueOf(R.drawable.ic_location_24dp);
        }
        if (type == Entity.TYPE_DATE_TIME) {
            return Integer.valueOf(R.drawable.ic_event_24dp);
        }
        if (type == Entity.TYPE_EMAIL) {
            return Integer.valueOf(R.drawable.ic_email_24dp);
        }
        if (type == Entity.TYPE_PHONE) {
            return Integer.valueOf(R.drawable.ic_phone_24dp);
        }
        if (type != Entity.TYPE_URL) {
            return null;
        }
        return Integer.valueOf(R.drawable.ic_link_24dp);
    }
}
