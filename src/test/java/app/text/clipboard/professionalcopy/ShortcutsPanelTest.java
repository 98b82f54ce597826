/*
 * Robolectric tests that drive the copy overlay activity with fake text nodes and check its entity
 * shortcuts panel: when the panel shows, which entity types detection finds, how choosing a type
 * lists items to check, and what the actions do with the checked items or with the whole
 * selection. The open helper builds the activity from an intent of stacked nodes, and idle
 * advances the main looper so queued work runs. The other helpers find the panel, editor and
 * upgrade fragments by id or tag and read adapter contents through each row's view holder.
 */
package app.text.clipboard.professionalcopy;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Parcel;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.text.clipboard.professionalcopy.actions.Action;
import app.text.clipboard.professionalcopy.preference.EntityTypeAdapter;
import app.text.clipboard.professionalcopy.preference.ShortcutAdapter;
import app.text.clipboard.professionalcopy.preference.ShortcutsDialogFragment;
import app.text.clipboard.professionalcopy.preference.TextEditorDialogFragment;
import copy.text.clipboard.professionalcopy.CopyActivity;
import copy.text.clipboard.professionalcopy.R;

/** The entity shortcuts panel of the copy overlay, driven through the overlay and the panel's views. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w900dp-h1600dp")
public class ShortcutsPanelTest {

    private CopyActivity activity;

    @After
    public void tearDown() {
        // Puts the app-wide night mode back to following the system, so no test inherits another's
        // setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void panelShowsWhileTheOverlayHasASelection() {
        open(false, "See www.example.com", "or call 650-555-0123", "nothing here");
        View container = activity.findViewById(R.id.app_shortcuts_container);
        // Without select-all mode, the panel stays hidden until a selection exists.
        assertEquals(View.GONE, container.getVisibility());

        // Selecting all through the menu gives the overlay a selection, which brings up the panel.
        shadowOf(activity).clickMenuItem(R.id.action_select_all);
        idle();
        ShortcutsDialogFragment panel = panel();
        assertEquals(View.VISIBLE, container.getVisibility());
        // 3/3 counts the selected nodes out of the three opened.
        assertEquals("Selection (3/3)", panel.selectButton.getText().toString());
        // Entries read type=count in panel order; here two types are found, each once.
        assertEquals("[8=1, 10=1]", entries(panel));
        // A type's button shows checked over listed items, here 0 of 1 before any type is chosen.
        assertEquals("0/1", typeButton(panel, 10));
        // With a selection and no type chosen, every action key is offered, in this order.
        assertEquals("[SELECT_ALL, COPY, SHARE, EDIT, TRANSLATE, SEARCH, MAPS, EMAIL, DIAL, SMS]", keys(panel));

        // Pressing back hides the panel again.
        activity.onBackPressed();
        idle();
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void detectionFillsThePanelThatAsked() {
        // Clears the captured logs so the language assertion sees only this test's detection.
        ShadowLog.clear();
        open(true, "Meet the team at www.example.com", "call 650-555-0123 or 650-555-0199", "#launch with @anna");
        ShortcutsDialogFragment panel = panel();

        // Detection logs the language it identified; English is expected for these texts.
        assertTrue(ShadowLog.getLogsForTag("universal_copy").stream().anyMatch(l -> l.msg.equals("Found language code: en")));
        // Both numbers in the second node are counted, which gives 8=2.
        assertEquals("[8=2, 10=1, -2=1, -3=1]", entries(panel));
        // Once results arrive, the loader hides and the item list shows.
        assertEquals(View.GONE, panel.loader.getVisibility());
        assertEquals(View.VISIBLE, panel.appList.getVisibility());
    }

    @Test
    public void choosingATypeListsItsItemsToCheck() {
        // Opened in select-all mode, so the panel appears without a menu action.
        open(true, "anna@example.org", "bob@example.net", "650-555-0123");
        ShortcutsDialogFragment panel = panel();

        // Choosing a type lists its items unchecked and narrows the actions to those that fit it.
        chooseType(panel, 3);
        assertEquals("[anna@example.org=false, bob@example.net=false]", checks(panel));
        assertEquals("0/2", typeButton(panel, 3));
        assertEquals("[SELECT_ALL, COPY, SHARE, EDIT, EMAIL]", keys(panel));
        // SELECT_ALL toggles: a first tap checks every listed item and a second unchecks them.
        tap(panel, "SELECT_ALL");
        assertEquals("[anna@example.org=true, bob@example.net=true]", checks(panel));
        assertEquals("2/2", typeButton(panel, 3));
        tap(panel, "SELECT_ALL");
        assertEquals("0/2", typeButton(panel, 3));

        // Switching to another type replaces the list; its single item shows as checked here.
        chooseType(panel, 8);
        assertEquals("[650-555-0123=true]", checks(panel));
        assertEquals("1/1", typeButton(panel, 8));

        // The select button returns to whole-selection mode: the item list empties, every action
        // comes back and the button takes the accent color.
        panel.selectButton.performClick();
        idle();
        assertEquals(0, panel.appList.getAdapter().getItemCount());
        assertEquals("[SELECT_ALL, COPY, SHARE, EDIT, TRANSLATE, SEARCH, MAPS, EMAIL, DIAL, SMS]", keys(panel));
        assertEquals(activity.getColor(R.color.colorAccent), panel.selectButton.getCurrentTextColor());
    }

    @Test
    public void actionsRunOnTheCheckedItemsOrTheSelection() {
        // Edit opens the editor sheet on the checked items, or on the selection; its buttons
        // share and copy.
        open(true, "Call 650-555-0123", "Mail anna@example.org");
        // Choosing type 8 checks its one item, so Edit gets only that number.
        chooseType(panel(), 8);
        tap(panel(), "EDIT");
        assertEquals("650-555-0123", editor().editor.getText().toString());
        // Its items survive a parcel, as when the sheet's state is saved
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(editor().getArguments());
        // Rewinds the parcel to its start so the bundle just written is read back.
        parcel.setDataPosition(0);
        // Reading needs ParcelablePair's class loader so the bundle can rebuild its items.
        assertEquals(editor().getArguments().getParcelableArrayList("text_to_edit"),
                parcel.readBundle(ParcelablePair.class.getClassLoader()).getParcelableArrayList("text_to_edit"));
        editor().getView().findViewById(R.id.fab_share).performClick();
        // The upgrade screen comes up after the action and has to be dismissed before the shared
        // text can be read.
        skipUpgradeScreen();
        assertEquals("650-555-0123", shared());
        // A fresh overlay, so no type is chosen and Edit gets the whole selection joined by
        // newlines.
        open(true, "Call 650-555-0123", "Mail anna@example.org");
        tap(panel(), "EDIT");
        assertEquals("Call 650-555-0123\nMail anna@example.org", editor().editor.getText().toString());
        editor().getView().findViewById(R.id.fab_copy).performClick();
        skipUpgradeScreen();
        assertEquals("Call 650-555-0123\nMail anna@example.org", clipboard());

        // Copy and Share, here in plain-selection mode, work on the selection and close the overlay.
        open(true, "Call 650-555-0123", "Mail anna@example.org");
        tap(panel(), "COPY");
        skipUpgradeScreen();
        assertEquals("Call 650-555-0123\nMail anna@example.org", clipboard());
        assertTrue(activity.isFinishing());
        open(true, "Call 650-555-0123", "Mail anna@example.org");
        tap(panel(), "SHARE");
        skipUpgradeScreen();
        assertEquals("Call 650-555-0123\nMail anna@example.org", shared());

        // The launchers start their intents from the checked items, or from the selection.
        open(true, "Call 650-555-0123", "Mail anna@example.org");
        chooseType(panel(), 3);
        tap(panel(), "EMAIL");
        // Email uses the checked address, not the whole selection.
        assertEquals("mailto:anna@example.org", next().getDataString());
        chooseType(panel(), 8);
        tap(panel(), "DIAL");
        assertEquals("tel:650-555-0123", next().getDataString());
        tap(panel(), "SMS");
        // SMS puts the number in both the recipient and the body.
        assertEquals("smsto:650-555-0123?body=650-555-0123", next().getDataString());
        // Back to the whole selection, so Search sends the joined text as its query extra.
        panel().selectButton.performClick();
        idle();
        tap(panel(), "SEARCH");
        assertEquals("Call 650-555-0123\nMail anna@example.org", next().getStringExtra("query"));
    }

    @Test
    public void detectionFallsBackToADefaultModel() {
        ShadowLog.clear();
        // No language can be told: the device language's model is used.
        open(true, "bob@example.org 650-555-0123");
        // und is the code logged when no language could be identified.
        assertTrue(ShadowLog.getLogsForTag("universal_copy").stream().anyMatch(l -> l.msg.equals("Found language code: und")));
        assertEquals("[8=1, 3=1, -2=1]", entries(panel()));
        // A language without a model falls back to English.
        open(true, "\u05e9\u05dc\u05d5\u05dd \u05dc\u05db\u05d5\u05dc\u05dd \u05e8\u05d0\u05d5 \u05d0\u05ea \u05d4\u05d0\u05ea\u05e8 example.org");
        assertTrue(ShadowLog.getLogsForTag("universal_copy").stream().anyMatch(l -> l.msg.equals("Found language code: he")));
        // Only one entry is found under the English fallback.
        assertEquals("[10=1]", entries(panel()));
    }

    @Test
    public void actionsWarnWithoutCheckedItemsOrAnAppToHandleThem() {
        open(true, "anna@example.org", "bob@example.net", "650-555-0123");
        chooseType(panel(), 3);
        tap(panel(), "EMAIL");
        // With a type chosen but none of its items checked, the action only warns and starts
        // nothing.
        assertEquals("Select at least one item first.", ShadowToast.getTextOfLatestToast());
        assertNull(next());

        // checkActivities(true) makes starting an intent that no app resolves throw, so the dial
        // action shows its error toast and the overlay stays open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        chooseType(panel(), 8);
        tap(panel(), "DIAL");
        assertEquals("No app found to open this.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    private void open(boolean selectAll, String... texts) {
        ArrayList<CopyNode> nodes = new ArrayList<>();
        for (int i = 0; i < texts.length; i++) {
            // Each node is a 780 by 100 px box placed 120 px below the one before, starting at
            // y=300, so the nodes never overlap.
            nodes.add(new CopyNode(new Rect(20, 300 + 120 * i, 800, 400 + 120 * i), texts[i]));
        }
        // The extras carry the nodes and whether the overlay starts with everything selected.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CopyActivity.class)
                .putParcelableArrayListExtra("copy_nodes", nodes).putExtra("selectall_mode", selectAll);
        // setup() drives the activity through its creation lifecycle until it is visible.
        activity = Robolectric.buildActivity(CopyActivity.class, intent).setup().get();
        idle();
    }

    private static void idle() {
        // Runs main-looper work that is queued or due within 50 ms of simulated time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private void chooseType(ShortcutsDialogFragment panel, int type) {
        // Clicks a type's button in the entity list, found by that type's adapter position.
        holder(panel.entityList, indexOfType(panel, type)).performClick();
        idle();
    }

    private String typeButton(ShortcutsDialogFragment panel, int type) {
        return ((android.widget.Button) holder(panel.entityList, indexOfType(panel, type))).getText().toString();
    }

    /**
     * Positions follow the adapter's entries list; a missing type fails the test instead of
     * clicking a wrong row.
     */
    private static int indexOfType(ShortcutsDialogFragment panel, int type) {
        List<androidx.core.util.Pair<Integer, Integer>> entries = ((EntityTypeAdapter) panel.entityList.getAdapter()).entries;
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).first == type) {
                return i;
            }
        }
        throw new AssertionError("no type " + type);
    }

    private void tap(ShortcutsDialogFragment panel, String key) {
        // Looks actions up by key, so the tests do not depend on their position in the list.
        List<Action> items = ((ShortcutAdapter) panel.actionList.getAdapter()).items;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).key.equals(key)) {
                holder(panel.actionList, i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no action " + key);
    }

    private static View holder(RecyclerView list, int position) {
        // Only rows that are laid out have a holder; for any other row the lookup gives null and
        // reading itemView throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String checks(ShortcutsDialogFragment panel) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < panel.appList.getAdapter().getItemCount(); i++) {
            // Each item row is itself a CheckBox whose label is the item text.
            CheckBox box = (CheckBox) holder(panel.appList, i);
            out.add(box.getText() + "=" + box.isChecked());
        }
        return out.toString();
    }

    private TextEditorDialogFragment editor() {
        return (TextEditorDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TEXT_EDITOR");
    }

    private void skipUpgradeScreen() {
        idle();
        DialogFragment upgrade = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("UC_PLUS_INTERSTITIAL");
        // The Not now button dismisses the upgrade screen so the pending copy or share result can
        // be checked.
        upgrade.getView().findViewById(R.id.uc_plus_not_now).performClick();
        idle();
    }

    private static Intent next() {
        // Pops the next started intent, so each call consumes one; it gives null when none was
        // started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String shared() {
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share wraps its send intent in a chooser, so the text is read from the inner intent.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    private static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private ShortcutsDialogFragment panel() {
        // The panel lives in the shortcuts container, so it is found by container id rather than
        // by tag.
        return (ShortcutsDialogFragment) activity.getSupportFragmentManager().findFragmentById(R.id.app_shortcuts_container);
    }

    private static String entries(ShortcutsDialogFragment panel) {
        List<String> out = new ArrayList<>();
        for (androidx.core.util.Pair<Integer, Integer> e : ((EntityTypeAdapter) panel.entityList.getAdapter()).entries) {
            out.add(e.first + "=" + e.second);
        }
        return out.toString();
    }

    private static String keys(ShortcutsDialogFragment panel) {
        List<String> out = new ArrayList<>();
        for (Action action : ((ShortcutAdapter) panel.actionList.getAdapter()).items) {
            out.add(action.key);
        }
        return out.toString();
    }
}
