/*
 * Tests the History tab of the settings screen against a real Room database under Robolectric.
 * Each test calls openHistory, which inserts rows through the DAO on a worker thread, starts
 * SettingsActivity from the package's launch intent, clicks the History tab and lays the list out
 * tall enough that every item is a child view. The tests then click row buttons and check the
 * list, the clipboard, the started chooser and the stored rows. openHistory also sets the shared
 * activity field, so it must run before any lookup on activity. Rows written in one test stay
 * visible to a later openHistory in that same test.
 */
package copy.text.clipboard.professionalcopy.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import copy.text.clipboard.database.AppDatabase;
import copy.text.clipboard.database.CopyTextHistoryDao;
import copy.text.clipboard.database.table.CopyTextHistoryTable;
import copy.text.clipboard.professionalcopy.R;
import copy.text.clipboard.professionalcopy.settings.SettingsActivity;

/** The History tab of the settings screen, on rows stored in the app's database. */
@RunWith(RobolectricTestRunner.class)
public class TextCopyHistoryTest {

    /**
     * Set by each openHistory call and replaced when a test opens the tab a second time.
     */
    private SettingsActivity activity;

    @Test
    public void listShowsRowsInCopyOrderWithAdAtPositionOne() throws Exception {
        // Taken before openHistory, so threads created for the seed inserts and for the screen's
        // query both count as new.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        RecyclerView list = openHistory("first", "second", "third");
        // The query's thread ends once the list is read
        for (int tries = 0; tries < 100 && !newPoolThreads(before).isEmpty(); tries++) {
            Thread.sleep(20);
        }
        // The loop above waits at most 100 × 20 ms = 2 s; onDb's own executor threads are named
        // "pool-" too and must also have ended by now.
        assertEquals(List.of(), newPoolThreads(before));
        // Three stored rows plus one ad item give 4.
        assertEquals(4, list.getAdapter().getItemCount());
        assertRow(list, 0, "Copied Text 1", "first");
        // Every row is stored with time "10:00:00" and date "16-12-2024", shown as time, then
        // date.
        assertEquals("10:00:00 / 16-12-2024", text(list, 0, R.id.date_time));
        // Position 1 holds the ad layout, so the stored rows sit at 0, 2 and 3.
        assertTrue(list.getChildAt(1).findViewById(R.id.ad_native_layout) != null);
        // Titles count stored texts, not adapter positions: the ad at 1 does not shift the number,
        // so position 2 is "Copied Text 2".
        assertRow(list, 2, "Copied Text 2", "second");
        assertRow(list, 3, "Copied Text 3", "third");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.delete_all).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void copyPutsRowTextOnClipboard() throws Exception {
        RecyclerView list = openHistory("first", "second");
        // Child 2 is the second stored text, because the ad takes position 1.
        list.getChildAt(2).findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("second", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied Text", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOpensChooserWithRowText() throws Exception {
        RecyclerView list = openHistory("first", "second");
        list.getChildAt(0).findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Only checks that the text sits between blank lines; the rest of the shared message is
        // not compared.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("\n\nfirst\n\n"));
    }

    @Test
    public void deleteRemovesRowFromListAndDatabase() throws Exception {
        RecyclerView list = openHistory("first", "second", "third");
        // Child 2 is "second".
        list.getChildAt(2).findViewById(R.id.delete).performClick();
        // A fresh layout makes the child views match the adapter after the removal.
        layout(list);
        assertEquals(3, list.getAdapter().getItemCount());
        assertRow(list, 0, "Copied Text 1", "first");
        // The remaining "third" is renumbered to "Copied Text 2".
        assertRow(list, 2, "Copied Text 2", "third");
        // The app deletes from the database on its own thread, so the stored rows are polled until
        // two remain.
        assertEquals(List.of("first", "third"), waitForRows(2));
    }

    @Test
    public void deleteAllEmptiesDatabaseAndTabShowsEmptyText() throws Exception {
        openHistory("first", "second");
        activity.findViewById(R.id.delete_all).performClick();
        assertEquals("All Copied Text Deleted open again", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), waitForRows(0));
        // Passing no texts inserts nothing and starts a new activity over the now empty table.
        RecyclerView list = openHistory();
        // With no rows, no ad item is added either: the count is 0, not 1.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.delete_all).getVisibility());
    }

    @Test
    public void showMoreTogglesTextsLongerThan200Characters() throws Exception {
        // 201 characters is one past the 200-character limit; the 200-character text is at the
        // limit and gets no toggle.
        String longText = "x".repeat(201);
        RecyclerView list = openHistory("x".repeat(200), longText);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.show_more).getVisibility());
        // Child 2 is the long text, since the ad is at position 1.
        View row = list.getChildAt(2);
        TextView showMore = row.findViewById(R.id.show_more);
        TextView copied = row.findViewById(R.id.copied_text);
        assertEquals("Show More", showMore.getText().toString());
        // Collapsed rows show three lines; expanded rows show Integer.MAX_VALUE lines.
        assertEquals(3, copied.getMaxLines());
        showMore.performClick();
        assertEquals("Show Less", showMore.getText().toString());
        assertEquals(Integer.MAX_VALUE, copied.getMaxLines());
        showMore.performClick();
        assertEquals("Show More", showMore.getText().toString());
        assertEquals(3, copied.getMaxLines());

        // Expanded, then recycled for the short text: no toggle, three lines
        showMore.performClick();
        // Rebinding the expanded holder to position 0 (the 200-character text) checks that binding
        // resets the toggle and the line limit instead of keeping the expanded state.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(row), 0);
        assertEquals(View.GONE, showMore.getVisibility());
        assertEquals(3, copied.getMaxLines());
    }

    /** Stores the texts, starts the settings screen as the launcher does and opens its History tab. */
    private RecyclerView openHistory(String... texts) throws Exception {
        // Inserts run in the given order, which is the order the list shows them.
        onDb(() -> {
            for (String text : texts) {
                dao().insert(new CopyTextHistoryTable("16-12-2024", "10:00:00", text));
            }
            return null;
        });
        // commit writes the flag synchronously, so it is in place when the activity is created on
        // the next lines.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("tutorial_done", true).commit();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup runs create, start and resume.
        activity = Robolectric.buildActivity(SettingsActivity.class, launch).setup().get();
        activity.findViewById(R.id.history).performClick();
        // Runs the main-thread work posted by the tab switch, such as handing the query result to
        // the adapter.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        layout(list);
        return list;
    }

    /**
     * A 1080 × 20000 exact size lets RecyclerView create a child for every item at once, so
     * getChildAt(i) is adapter position i; with a short height, later rows would have no child
     * view.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    /**
     * row is a child index, equal to the adapter position only after layout has placed every item.
     */
    private static void assertRow(RecyclerView list, int row, String title, String copied) {
        assertEquals(title, text(list, row, R.id.title));
        assertEquals(copied, text(list, row, R.id.copied_text));
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** The stored texts once the app's own delete thread has brought them down to count. */
    private static List<String> waitForRows(int count) throws Exception {
        // Polls up to 100 times, 20 ms apart, and returns the last reading even if the count was
        // never reached, so the caller's assertEquals shows the actual rows.
        List<String> texts = new ArrayList<>();
        for (int tries = 0; tries < 100; tries++) {
            texts.clear();
            for (CopyTextHistoryTable row : onDb(() -> dao().getCopyTextHistory())) {
                texts.add(row.getCopyText());
            }
            if (texts.size() == count) {
                break;
            }
            Thread.sleep(20);
        }
        return texts;
    }

    private static CopyTextHistoryDao dao() {
        // Every call asks AppDatabase for the database of the test application and takes its
        // history DAO from it.
        return AppDatabase.Companion.getDatabase(RuntimeEnvironment.getApplication()).copyTextHistoryDao();
    }

    /** Room refuses queries on the main thread, which is the test's thread. */
    private static <T> T onDb(Callable<T> call) throws Exception {
        // A new single-thread executor per call; get blocks the test thread until the task ends
        // and rethrows its failure wrapped in an ExecutionException.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(call).get();
        } finally {
            // shutdown lets the worker end once its task is done; that thread's "pool-" name is
            // what newPoolThreads counts.
            executor.shutdown();
        }
    }

    /** Executor threads alive now that were not in before. */
    private static List<String> newPoolThreads(Set<Thread> before) {
        List<String> names = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // "pool-" is the prefix of the default thread names given by Executors.
            if (thread.getName().startsWith("pool-") && !before.contains(thread)) {
                names.add(thread.getName());
            }
        }
        return names;
    }
}
