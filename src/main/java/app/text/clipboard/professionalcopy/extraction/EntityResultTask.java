/*
 * Turns one batch of annotation results into the entity list of a ShortcutsDialogFragment, running
 * on the controller's handler. It groups the distinct annotated texts by supported entity type and
 * adds regex matches for mentions and hashtags. Then, if the fragment's activity is still live, it
 * stores the texts in entitiesByType and refills the EntityTypeAdapter in a fixed order. The cast
 * to DefaultChangeCallback means the controller must be built with that callback type.
 */
package app.text.clipboard.professionalcopy.extraction;

import androidx.core.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.google.mlkit.nl.entityextraction.Entity;
import com.google.mlkit.nl.entityextraction.EntityAnnotation;

import java.util.ArrayList;
import java.util.List;

import app.text.clipboard.professionalcopy.preference.ShortcutsDialogFragment;
import app.text.clipboard.professionalcopy.preference.EntityTypeAdapter;

public final class EntityResultTask implements Runnable {
    public final List annotations;
    public final ExtractorReadyListener owner;
    public final String text;

    public EntityResultTask(ExtractorReadyListener extractorReadyListener, String text, List annotations) {
        this.owner = extractorReadyListener;
        this.text = text;
        this.annotations = annotations;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Reaches the fragment through two owner hops: first this task's ExtractorReadyListener,
        // then its EntityController.
        ShortcutsDialogFragment.ChangeCallback onChangeListener = this.owner.owner.listener;
        ShortcutsDialogFragment fragment = ((ShortcutsDialogFragment.DefaultChangeCallback) onChangeListener).fragment;
        SparseIntArray countsByType = new SparseIntArray(0);
        SparseArray textsByType = new SparseArray(0);
        // Types for which EntityController.iconForEntityType returns null are dropped. Repeated
        // texts count once, so an address annotated twice gives a count of 1.
        for (EntityAnnotation annotation : (List<EntityAnnotation>) this.annotations) {
            for (Entity entity : annotation.getEntities()) {
                int type = entity.getType();
                Integer icon = EntityController.iconForEntityType(type);
                if (icon != null) {
                    // A new type gets a fresh list, which reaches textsByType only through the put
                    // below.
                    List texts = (List) textsByType.get(type, new ArrayList(0));
                    String annotatedText = annotation.getAnnotatedText();
                    if (!texts.contains(annotatedText)) {
                        texts.add(annotatedText);
                        textsByType.put(type, texts);
                        countsByType.put(type, texts.size());
                    }
                }
            }
        }
        // -2 holds @mentions, -3 holds #hashtags
        List<String> mentions = fragment.findMatches(this.text, "(@\\w+)");
        // These lists come straight from findMatches and skip the contains check used for the ML
        // Kit types above.
        if (mentions.size() > 0) {
            textsByType.put(-2, mentions);
            countsByType.put(-2, mentions.size());
        }
        List<String> hashtags = fragment.findMatches(this.text, "(#\\w+)");
        if (hashtags.size() > 0) {
            textsByType.put(-3, hashtags);
            countsByType.put(-3, hashtags.size());
        }
        // The results are computed before this check but dropped if the activity is gone or
        // finishing, so nothing touches the views of a dead fragment.
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
            return;
        }
        // Fixed display order. Types with a zero count are left out, for example counts {8:2,
        // -3:1} give entries (8,2) then (-3,1).
        int[] displayOrder = {Entity.TYPE_ADDRESS, Entity.TYPE_PHONE, Entity.TYPE_EMAIL, Entity.TYPE_URL, -2, -3, Entity.TYPE_DATE_TIME};
        ArrayList<Pair<Integer, Integer>> entries = new ArrayList<>(countsByType.size());
        for (int i = 0; i < displayOrder.length; i++) {
            // SparseIntArray.get returns 0 for a missing key, and the count > 0 test filters that
            // out.
            int count = countsByType.get(displayOrder[i]);
            if (count > 0) {
                entries.add(new Pair<>(Integer.valueOf(displayOrder[i]), Integer.valueOf(count)));
            }
        }
        // entitiesByType keeps the full text lists for each type, while the adapter only gets
        // (type, count) pairs.
        fragment.entitiesByType = textsByType;
        EntityTypeAdapter entityTypeAdapter = (EntityTypeAdapter) fragment.entityList.getAdapter();
        // Clearing first replaces the previous run's entries instead of appending to them.
        entityTypeAdapter.entries.clear();
        entityTypeAdapter.entries.addAll(entries);
        entityTypeAdapter.notifyDataSetChanged();
        // Swaps the loader for the list.
        fragment.loader.setVisibility(View.GONE);
        fragment.appList.setVisibility(View.VISIBLE);
    }
}
