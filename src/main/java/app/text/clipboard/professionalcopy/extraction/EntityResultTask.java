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

    public EntityResultTask(ExtractorReadyListener extractorReadyListener, String str, List list) {
        this.owner = extractorReadyListener;
        this.text = str;
        this.annotations = list;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ShortcutsDialogFragment.ChangeCallback onChangeListener = this.owner.owner.listener;
        String str = this.text;
        List list = this.annotations;
        ShortcutsDialogFragment fragment = ((ShortcutsDialogFragment.DefaultChangeCallback) onChangeListener).fragment;
        SparseIntArray sparseIntArray = new SparseIntArray(0);
        SparseArray sparseArray = new SparseArray(0);
        // Types for which EntityController.iconForEntityType returns null are dropped. Repeated
        // texts count once, so an address annotated twice gives a count of 1.
        for (EntityAnnotation annotation : (List<EntityAnnotation>) list) {
            for (Entity entity : annotation.getEntities()) {
                int type = entity.getType();
                Integer num = EntityController.iconForEntityType(type);
                if (num != null) {
                    // A new type gets a fresh list, which reaches sparseArray only through the put
                    // below.
                    List list2 = (List) sparseArray.get(type, new ArrayList(0));
                    String annotatedText = annotation.getAnnotatedText();
                    if (!list2.contains(annotatedText)) {
                        list2.add(annotatedText);
                        sparseArray.put(type, list2);
                        sparseIntArray.put(type, list2.size());
                    }
                }
            }
        }
        // -2 holds @mentions, -3 holds #hashtags
        List<String> mentions = fragment.findMatches(str, "(@\\w+)");
        if (mentions.size() > 0) {
            sparseArray.put(-2, mentions);
            sparseIntArray.put(-2, mentions.size());
        }
        List<String> hashtags = fragment.findMatches(str, "(#\\w+)");
        if (hashtags.size() > 0) {
            sparseArray.put(-3, hashtags);
            sparseIntArray.put(-3, hashtags.size());
        }
        // Stops before touching any views when there is no live activity.
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
            return;
        }
        // Fixed display order. Types with a zero count are left out, for example counts {8:2,
        // -3:1} give entries (8,2) then (-3,1).
        int[] displayOrder = {Entity.TYPE_ADDRESS, Entity.TYPE_PHONE, Entity.TYPE_EMAIL, Entity.TYPE_URL, -2, -3, Entity.TYPE_DATE_TIME};
        ArrayList<Pair<Integer, Integer>> entries = new ArrayList<>(sparseIntArray.size());
        for (int i = 0; i < displayOrder.length; i++) {
            int count = sparseIntArray.get(displayOrder[i]);
            if (count > 0) {
                entries.add(new Pair<>(Integer.valueOf(displayOrder[i]), Integer.valueOf(count)));
            }
        }
        fragment.entitiesByType = sparseArray;
        EntityTypeAdapter entityTypeAdapter = (EntityTypeAdapter) fragment.entityList.getAdapter();
        entityTypeAdapter.entries.clear();
        entityTypeAdapter.entries.addAll(entries);
        entityTypeAdapter.notifyDataSetChanged();
        // Swaps the loader for the list.
        fragment.loader.setVisibility(View.GONE);
        fragment.appList.setVisibility(View.VISIBLE);
    }
}
