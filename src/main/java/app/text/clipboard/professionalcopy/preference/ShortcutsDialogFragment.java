/*
 * Shows the shortcut panel for copied text in three linked lists: detected entity types, the texts
 * found for the chosen type, and the actions that can run on them. onCreateView wires the adapters
 * together and posts language detection on a Handler, and onViewCreated subscribes to the
 * selection in EntityViewModel and switches to plain selection. selectCategory is the shared
 * switch: it records the current category, fills the text list from entitiesByType and rebuilds
 * the action list. A tapped action gathers either the overlay's selected nodes, when the category
 * is -1, or the checked entity texts, then logs an event and launches.
 */
package app.text.clipboard.professionalcopy.preference;

import android.app.Application;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.mlkit.nl.entityextraction.Entity;

import copy.text.clipboard.professionalcopy.CopyActivity;
import copy.text.clipboard.professionalcopy.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.text.clipboard.professionalcopy.ParcelablePair;
import app.text.clipboard.professionalcopy.Utils;
import app.text.clipboard.professionalcopy.actions.Action;
import app.text.clipboard.professionalcopy.launchers.CalendarAction;
import app.text.clipboard.professionalcopy.launchers.DialAction;
import app.text.clipboard.professionalcopy.launchers.CopyAction;
import app.text.clipboard.professionalcopy.launchers.EmailAction;
import app.text.clipboard.professionalcopy.launchers.MapsAction;
import app.text.clipboard.professionalcopy.launchers.BrowserAction;
import app.text.clipboard.professionalcopy.launchers.SmsAction;
import app.text.clipboard.professionalcopy.launchers.SearchAction;
import app.text.clipboard.professionalcopy.launchers.ShareAction;
import app.text.clipboard.professionalcopy.launchers.TranslateAction;
import app.text.clipboard.professionalcopy.menuactions.EditModeAction;
import app.text.clipboard.professionalcopy.extraction.CommitAndResultListener;
import app.text.clipboard.professionalcopy.extraction.EntityController;
import app.text.clipboard.professionalcopy.extraction.LanguageIdTask;
import text.clipboard.professionalcopy.percelable.SelectNode;

public class ShortcutsDialogFragment
extends Fragment {
    /**
     * Not used; 0 matches no category (plain selection is -1, entity types are positive).
     */
    public static final int ALL_CATEGORIES = 0;
    public RecyclerView actionList;
    public RecyclerView appList;
    /**
     * Current category: -1 is the plain overlay selection, any other value an entity type key. The
     * field starts at 0, so the first selectCategory(-1) always rebuilds the lists.
     */
    public int category;
    public RecyclerView entityList;
    /**
     * Entity texts keyed by entity type; selectCategory reads it for every category except -1.
     */
    public SparseArray<List<String>> entitiesByType;
    public ProgressBar loader;
    public Button selectButton;

    /**
     * Returns each whole match once, trimmed, in order of first appearance; a match that differs
     * from an earlier one only by surrounding spaces counts as a duplicate. With input "#a #b #a"
     * and regex "#\w+" the result is [#a, #b].
     */
    public final List<String> findMatches(String input, String regex) {
        ArrayList<String> matches = new ArrayList<String>(0);
        Matcher matcher = Pattern.compile(regex).matcher(input);
        while (matcher.find()) {
            String match = matcher.group(0).trim();
            if (!matches.contains(match)) {
                matches.add(match);
            }
        }
        return matches;
    }

    /**
     * Casts the host activity, so every caller assumes the fragment sits in a CopyActivity.
     */
    public final CopyActivity getCopyActivity() {
        return (CopyActivity)this.getActivity();
    }

    /**
     * Highlights the select button only while enabled is true and plain selection is active; the
     * type adapter is told to redraw its selected row only when its flag really changes.
     */
    public final void updateSelectAll(boolean enabled) {
        this.updateButtonColor(enabled && this.category == -1);
        EntityTypeAdapter entityTypeAdapter = (EntityTypeAdapter)this.entityList.getAdapter();
        if (enabled != entityTypeAdapter.selectionEnabled) {
            entityTypeAdapter.selectionEnabled = enabled;
            entityTypeAdapter.notifyItemChanged(entityTypeAdapter.selectedPosition);
        }
    }

    /**
     * An unchanged category leaves both lists alone; only the button colour may still change.
     */
    public final void selectCategory(int category, boolean changeSelectButton) {
        ShortcutAdapter shortcutAdapter;
        ArrayList<Action> actions;
        boolean plainSelection = category == -1;
        if (category != this.category) {
            this.category = category;
            // Plain selection clears the type highlight and count, redraws the row that was
            // highlighted, and hands the text list an empty list.
            if (plainSelection) {
                EntityTypeAdapter entityTypeAdapter = (EntityTypeAdapter)this.entityList.getAdapter();
                int selectedPosition = entityTypeAdapter.selectedPosition;
                entityTypeAdapter.selectedPosition = -1;
                entityTypeAdapter.selectedCount = 0;
                // The saved position is used because selectedPosition has just been set to -1.
                entityTypeAdapter.notifyItemChanged(selectedPosition);
                ArrayList<String> emptyItems = new ArrayList<String>(1);
                EntityTextAdapter entityTextAdapter = (EntityTextAdapter)this.appList.getAdapter();
                entityTextAdapter.setItems(emptyItems, this.category);
            } else {
                EntityTextAdapter entityTextAdapter = (EntityTextAdapter)this.appList.getAdapter();
                // indexOfKey is negative for a type with no entry, and max turns that into index
                // 0: with keys {1, 3}, asking for 5 shows the texts of type 1.
                List<String> list = this.entitiesByType.valueAt(Math.max(this.entitiesByType.indexOfKey(category), 0));
                entityTextAdapter.setItems(list, this.category);
            }
            category = this.category;
            actions = new ArrayList();
            // Every category starts with the same four actions: select all, copy, share and edit
            // mode.
            actions.add(new EntitySelectAllAction(this, category));
            actions.add(new CopyAction());
            actions.add(new ShareAction());
            actions.add(new EditModeAction());
            // Type-specific launchers follow; a type with no branch here keeps only the four
            // common actions.
            if (category == Entity.TYPE_ADDRESS) {
                actions.add(new MapsAction());
                actions.add(new SearchAction());
            } else if (category==Entity.TYPE_DATE_TIME) {
                actions.add(new CalendarAction());
            } else if (category==Entity.TYPE_EMAIL) {
                actions.add(new EmailAction());
            } else if (category==Entity.TYPE_PHONE) {
                actions.add(new DialAction());
                actions.add(new SmsAction());
            } else if (category==Entity.TYPE_URL) {
                actions.add(new BrowserAction());
            }
            // Plain selection, matching none of the type branches, gets six general launchers in
            // this order, ten actions in all.
            if (category == -1) {
                actions.add(new TranslateAction());
                actions.add(new SearchAction());
                actions.add(new MapsAction());
                actions.add(new EmailAction());
                actions.add(new DialAction());
                actions.add(new SmsAction());
            }
            shortcutAdapter = (ShortcutAdapter)this.actionList.getAdapter();
            Objects.requireNonNull(shortcutAdapter);
            Log.d("universal_copy","Size = "+actions.size());
            // The list is replaced wholesale, so the whole adapter is redrawn.
            shortcutAdapter.items = new ArrayList<Action>(actions);
            shortcutAdapter.notifyDataSetChanged();
        }
        if (changeSelectButton) {
            // The accent colour is used only for plain selection; onViewCreated passes false and
            // leaves the button as it is.
            this.updateButtonColor(plainSelection);
            this.getCopyActivity();
        }
    }

    public final void updateButtonColor(boolean selected) {
        int textColorPrimaryColor = selected ? R.color.colorAccent : R.color.textColorPrimary;
        Resources resources = this.getResources();
        // From API 23 the colour is resolved through ResourcesCompat with no theme; older devices
        // use Resources.getColor.
        textColorPrimaryColor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? ResourcesCompat.getColor(resources, textColorPrimaryColor, null) : resources.getColor(textColorPrimaryColor);
        this.selectButton.setTextColor(textColorPrimaryColor);
    }

    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.app_shortcuts_dialog, viewGroup, false);
        this.loader = view.findViewById(R.id.app_shortcuts_loader);
        // The type adapter reports taps to DefaultActionCallback, which calls selectCategory.
        EntityTypeAdapter entityTypeAdapter = new EntityTypeAdapter(new DefaultActionCallback());
        // The text adapter reports count changes through EntityCountBinder to the type adapter, so
        // the selected type row shows the new count.
        EntityTextAdapter entityTextAdapter = new EntityTextAdapter(new EntityCountBinder(entityTypeAdapter));
        this.selectButton = view.findViewById(R.id.text_selected_button);
        this.selectButton.setOnClickListener(new ResetClickListener());
        this.appList = view.findViewById(R.id.app_shortcuts_listview);
        this.appList.setNestedScrollingEnabled(false);
        this.appList.setAdapter(entityTextAdapter);
        this.entityList = view.findViewById(R.id.entities_list);
        this.entityList.setNestedScrollingEnabled(false);
        this.entityList.setAdapter(entityTypeAdapter);
        this.actionList = view.findViewById(R.id.entity_actions_list);
        this.actionList.setNestedScrollingEnabled(false);
        // The action adapter keeps the text adapter so it can read the checked texts when an
        // action is tapped.
        this.actionList.setAdapter(new ActionAdapter(entityTextAdapter));
        // Starts in a loading state: loader shown, text list gone.
        this.loader.setVisibility(View.VISIBLE);
        this.appList.setVisibility(View.GONE);
        // A Handler built with no Looper uses the current thread's; called from onCreateView that
        // is the main thread, so the posted task runs there after this method returns.
        EntityController entityController = new EntityController(new Handler(), new DefaultChangeCallback());
        CopyActivity copyActivity = this.getCopyActivity();
        // Detection of the selected text starts once the view is built; EntityResultTask fills it.
        entityController.handler.post(new LanguageIdTask(entityController, copyActivity.getAllText()));
        return view;
    }

    /**
     * Runs after onCreateView, so the adapters that selectCategory casts already exist.
     */
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Observing with the view's lifecycle owner stops delivery once the view is destroyed.
        new ViewModelProvider(this.requireActivity()).get(EntityViewModel.class).selection.observe(this.getViewLifecycleOwner(), new CommitAndResultListener(this));
        this.selectCategory(-1, false);
    }

    /**
     * Routes a tapped entity type to selectCategory and recolours the select button.
     */
    public class DefaultActionCallback implements ActionCallback {
        public final void onEntityTypeSelected(int type) {
            ShortcutsDialogFragment.this.selectCategory(type, true);
        }
    }

    /**
     * Gives EntityController a path back to this fragment.
     */
    public class DefaultChangeCallback implements ChangeCallback {
        public final ShortcutsDialogFragment fragment = ShortcutsDialogFragment.this;
    }

    /**
     * Stores the new count on the type adapter and redraws its selected row.
     */
    public class EntityCountBinder
    implements EntityTextAdapter.SelectionListener {
        public final EntityTypeAdapter entityAdapter;

        public EntityCountBinder(EntityTypeAdapter entityTypeAdapter) {
            this.entityAdapter = entityTypeAdapter;
        }

        public final void onSelectionCountChanged(int count) {
            EntityTypeAdapter entityTypeAdapter = this.entityAdapter;
            entityTypeAdapter.selectedCount = count;
            entityTypeAdapter.notifyItemChanged(entityTypeAdapter.selectedPosition);
        }
    }

    /**
     * The select button always returns the panel to plain selection.
     */
    public class ResetClickListener
    implements View.OnClickListener {
        public final void onClick(View view) {
            ShortcutsDialogFragment.this.selectCategory(-1, true);
        }
    }

    /**
     * Action list adapter for this fragment; a tap collects the items to act on, logs the choice
     * and launches the action.
     */
    public class ActionAdapter
    extends ShortcutAdapter {
        public final EntityTextAdapter selector;
        public final ShortcutsDialogFragment fragment = ShortcutsDialogFragment.this;

        public ActionAdapter(EntityTextAdapter entityTextAdapter) {
            this.selector = entityTextAdapter;
        }

        @Override
        public final void onShortcutChosen(Action shortcutAction) {
            ArrayList<ParcelablePair> selectedItems;
            Boolean optionalFlag = shortcutAction.getOptionalFlag();
            // A null flag counts as false, and false means the items get sorted.
            boolean pairFlag = optionalFlag == null ? false : optionalFlag;
            // Plain-selection mode passes the overlay's selected texts, stamped with their pick order.
            if (ShortcutsDialogFragment.this.category == -1) {
                selectedItems = new ArrayList<>();
                for (SelectNode node : ShortcutsDialogFragment.this.getCopyActivity().handler.getActiveNodes()) {
                    selectedItems.add(new ParcelablePair(node.text, node.index));
                }
            } else {
                // Other categories use the texts checked in the text list.
                selectedItems = this.selector.getSelectedItems();
            }
            if (!pairFlag) {
                // Sorts by each pair's second value; for plain selection that is the node index,
                // so indexes 2, 0, 1 run as 0, 1, 2.
                Collections.sort(selectedItems, new ParcelablePair.PairSecondComparator());
            }
            // Actions that are not clip-only need at least one item; otherwise only a toast is
            // shown.
            if (!shortcutAction.isClipOnly() && selectedItems.size() <= 0) {
                Toast.makeText(ShortcutsDialogFragment.this.requireContext(), R.string.warning_nothing_selected, Toast.LENGTH_SHORT).show();
            } else {
                Application application = ShortcutsDialogFragment.this.requireActivity().getApplication();
                String actionKey = shortcutAction.key;
                String categoryLabel = null;
                // The category is mapped to a log label; a type with no branch logs null.
                int category = ShortcutsDialogFragment.this.category;
                if(category==-3){
                    categoryLabel = "ENTITY_HASHTAG";
                }
                else if(category==-2){
                    categoryLabel = "ENTITY_AROBASE";
                }
                else if(category==-1){
                    categoryLabel = "ENTITY_SELECTION";
                }
                else if(category==Entity.TYPE_ADDRESS){
                    categoryLabel = "ENTITY_ADDRESS";
                }
                else if(category==Entity.TYPE_DATE_TIME){
                    categoryLabel = "ENTITY_DATE";
                }
                else if(category==Entity.TYPE_EMAIL){
                    categoryLabel = "ENTITY_EMAIL";
                }
                else if(category==Entity.TYPE_PHONE){
                    categoryLabel = "ENTITY_PHONE";
                }
                else if(category==Entity.TYPE_URL){
                    categoryLabel = "ENTITY_URL";
                }
                Utils.logEvent(application, "APP_SHORTCUT", actionKey, categoryLabel);
                // Only actions without an intent are launched with the item list here; the others
                // go through ShortcutActionTask.
                if (!shortcutAction.hasIntent()) {
                    shortcutAction.launchWithItems(ShortcutsDialogFragment.this.getCopyActivity(), selectedItems, true);
                } else {
                    // apply(true, false) passes the success check, so the action launches at once.
                    new ShortcutActionTask(this, shortcutAction, selectedItems).apply(true, false);
                }
            }
        }
    }

    /**
     * Carries entity-type taps from EntityTypeAdapter, which holds it in options.
     */
    public interface ActionCallback {
        void onEntityTypeSelected(int type);
    }

    /**
     * Empty interface; DefaultChangeCallback implements it to hand EntityController the fragment.
     */
    public interface ChangeCallback {

    }

}
