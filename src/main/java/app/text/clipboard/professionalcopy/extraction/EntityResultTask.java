package app.text.clipboard.professionalcopy.extraction;

import androidx.core.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;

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
        ShortcutsDialogFragment instance = ((ShortcutsDialogFragment.DefaultChangeCallback) onChangeListener).fragment;
        SparseIntArray sparseIntArray = new SparseIntArray(0);
        SparseArray sparseArray = new SparseArray(0);
        // Types for which EntityController.to returns null are dropped. Repeated texts count once,
        // so an address annotated twice gives a count of 1.
        for (EntityAnnotation annotation : (List<EntityAnnotation>) list) {
            for (Entity entity : annotation.getEntities()) {
                int type = entity.getType();
                Integer num = EntityController.to(type);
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
        List strArrInstance = instance.findMatches(str, "(@\\w+)");
        // findMatches must return an ArrayList, or this cast throws.
        ArrayList arrayList = (ArrayList) strArrInstance;
        if (arrayList.size() > 0) {
            sparseArray.put(-2, strArrInstance);
            sparseIntArray.put(-2, arrayList.size());
        }
        List strArrInstance2 = instance.findMatches(str, "(#\\w+)");
        ArrayList arrayList2 = (ArrayList) strArrInstance2;
        if (arrayList2.size() > 0) {
            sparseArray.put(-3, strArrInstance2);
            sparseIntArray.put(-3, arrayList2.size());
        }
        // Stops before touching any views when there is no live activity.
        if (instance.getActivity() == null || instance.getActivity().isFinishing()) {
            return;
        }
        // Fixed display order. Types with a zero count are left out, for example counts {8:2,
        // -3:1} give entries (8,2) then (-3,1). The loop bound 7 must match this array's length.
        int[] iArr = {1, 8, 3, 10, -2, -3, 2};
        ArrayList arrayList3 = new ArrayList(sparseIntArray.size());
        for (int i = 0; i < 7; i++) {
            int i2 = sparseIntArray.get(iArr[i]);
            if (i2 > 0) {
                arrayList3.add(new Pair(Integer.valueOf(iArr[i]), Integer.valueOf(i2)));
            }
        }
        instance.entitiesByType = sparseArray;
        EntityTypeAdapter entityTypeAdapter = (EntityTypeAdapter) instance.entityList.getAdapter();
        entityTypeAdapter.entries.clear();
        entityTypeAdapter.entries.addAll(arrayList3);
        entityTypeAdapter.notifyDataSetChanged();
        // 8 is View.GONE and 0 is View.VISIBLE, which swap the loader for the list.
        instance.loader.setVisibility(8);
        instance.appList.setVisibility(0);
    }
}
