/*
 * Receives the language tag found for a text, logs it, and passes it with that text to
 * EntityController.prepareModel. target must be the LanguageIdTask that started the lookup,
 * because its owner supplies the controller; execute does nothing.
 */
package app.text.clipboard.professionalcopy.extraction;

import android.util.Log;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.Objects;

public final class LanguageSuccessListener implements OnSuccessListener, SynchronizationGuard.CriticalSection {
    public final Object target;
    public final Object text;

    @Override // com.google.android.datatransport.runtime.synchronization.SynchronizationGuard.CriticalSection
    public final Object execute() {
        return null;
    }

    public LanguageSuccessListener(Object target, Object text) {
        this.target = target;
        this.text = text;
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public final void onSuccess(Object result) {
        LanguageIdTask languageIdTask = (LanguageIdTask) this.target;
        String languageTag = (String) result;
        Objects.requireNonNull(languageIdTask);
        Log.i("universal_copy", "Found language code: " + languageTag);
        // The tag may be "und", which prepareModel maps to the device locale's tag.
        EntityController.prepareModel(languageIdTask.owner, (String) this.text, languageTag);
    }
}
