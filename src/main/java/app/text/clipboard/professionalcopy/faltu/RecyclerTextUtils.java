/*
 * Helpers that add text to StringBuilders.
 */
package app.text.clipboard.professionalcopy.faltu;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerTextUtils {

    public static String appendRecyclerView(RecyclerView recyclerView, StringBuilder result) {
        // Mutates the caller's builder and returns its entire contents, not just the appended
        // part.
        result.append(recyclerView.toString());
        return result.toString();
    }

    public static StringBuilder newStringBuilder(String text) {
        return new StringBuilder().append(text);
    }
}
