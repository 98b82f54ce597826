/*
 * Shows the stored copied-text history in a PreferenceFragment. onCreateView reads all rows
 * through getHistory, which runs the DAO query on a pool thread and blocks until it returns, then
 * hands the list to HistoryAdapter. Once the list is non-empty, the adapter places an ad card at
 * position 1 and shifts later rows by one, both when binding and when mapping a click back to a
 * list index. Each row can copy, share or delete its text, or expand and collapse long text; a
 * delete-all card clears the table and rebuilds the adapter from a fresh read. The night_mode
 * preference picks the colors for rows and for the ad.
 */
package copy.text.clipboard.professionalcopy.history;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import copy.text.clipboard.database.AppDatabase;
import copy.text.clipboard.database.table.CopyTextHistoryTable;
import copy.text.clipboard.professionalcopy.MainApplication;
import copy.text.clipboard.professionalcopy.R;
import copy.text.clipboard.staticads.selfAds.StaticAppAds;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import text.clipboard.professionalcopy.fragments.FragmentTagOwner;

public class TextCopyHistory extends PreferenceFragment implements FragmentTagOwner {

    /**
     * Bundle keys that newInstance uses to store the two string arguments and that onCreate uses
     * to read them back.
     */
    private static final String ARG_PARAM1 = "accessibility_was_reset";
    private static final String ARG_PARAM2 = "param2";


    public static final String FRAGMENT_TAG = "other_text_copy_history";



    /**
     * Filled from the arguments in onCreate; they stay null when the fragment was created without
     * arguments.
     */
    private String mParam1;
    private String mParam2;

    public TextCopyHistory() {
        // Required empty public constructor
    }

    /**
     * Puts both values into the arguments Bundle rather than into fields, so the framework
     * restores them when it recreates the fragment and onCreate reads them again.
     */
    public static TextCopyHistory newInstance(String param1, String param2) {
        TextCopyHistory fragment = new TextCopyHistory();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Set in onCreateView and used later by the delete-all click handler, which swaps in a new
     * adapter.
     */
    RecyclerView recyclerView;
    CardView cardView;
    TextView empty;
    HistoryAdapter historyAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates without attaching (false) because the framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_text_copy_history, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        cardView = view.findViewById(R.id.delete_all);
        empty = view.findViewById(R.id.empty);
        cardView = view.findViewById(R.id.delete_all);
        // Requires the host to be an AppCompatActivity that has a support action bar, since both
        // the cast and the calls on actionBar depend on it.
        ActionBar  actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
                actionBar .setDisplayHomeAsUpEnabled(true);
        actionBar .setTitle("History");
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Blocks until the history query returns; the adapter built below keeps and changes this
        // same list.
        List<CopyTextHistoryTable> list = getHistory();
        cardView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Thread deleteThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The delete runs off the main thread. The click handler waits
                                // for it before the list is read again.
                                AppDatabase.Companion.getDatabase(getActivity()).copyTextHistoryDao().deleteAll();
                            }
                        });
                        deleteThread.start();
                        try {
                            deleteThread.join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Reads the cleared table again and installs a new adapter instead of
                        // emptying the old list in place.
                        historyAdapter = new HistoryAdapter(getHistory());
                        recyclerView.setAdapter(historyAdapter);

                        Toast.makeText(getActivity(),
                                "All Copied Text Deleted open again",
                                Toast.LENGTH_SHORT).show();
                    }
                }
        );

        // Only one of the two views is made visible here: the delete-all card when there are rows,
        // the empty label otherwise; the other keeps the visibility set in the layout.
        if (list.size() > 0) {
            cardView.setVisibility(View.VISIBLE);
        } else {
            empty.setVisibility(View.VISIBLE);
        }
        historyAdapter = new HistoryAdapter(list);
        recyclerView.setAdapter(historyAdapter);
        return view;
    }

    /**
     * Callable run on the pool thread by getHistory; it reads every history row through the DAO of
     * the activity's database.
     */
    class Task implements Callable<List<CopyTextHistoryTable>> {

        @Override
        public List<CopyTextHistoryTable> call() throws Exception {
            return AppDatabase.Companion.getDatabase(getActivity()).copyTextHistoryDao().getCopyTextHistory();
        }
    }

    public final List<CopyTextHistoryTable> getHistory() {
        // A new pool is created on each call, and only one task is ever submitted to it.
        ExecutorService pool = Executors.newFixedThreadPool(10);
        Future<List<CopyTextHistoryTable>> historyQuery = pool.submit(new Task());
        // The query still runs; the pool's thread then ends instead of waiting for more work.
        pool.shutdown();
        try {
            // Calling get a second time returns the result already computed and does not run the
            // query again.
            Log.e("getkeyhis22", "getkeyhis" + historyQuery.get());
            return historyQuery.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Reached when the query throws or the wait is interrupted, so callers can receive null.
        return null;
    }

    /**
     * Reports FRAGMENT_TAG so the owner can identify this fragment by that tag.
     */
    @Override
    public String fragmentName() {
        return FRAGMENT_TAG;
    }

    class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The same list the fragment passed in; a row delete removes its entry from this list.
         */
        List<CopyTextHistoryTable>  rows;

        HistoryAdapter(List<CopyTextHistoryTable>  rows) {
            this.rows = rows;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            // Type 1 comes from getItemViewType and marks the ad slot.
            if (viewType == 1) {
                return new StaticAds(
                        LayoutInflater.from(viewGroup.getContext())
                                .inflate(R.layout.folder_list_ad_container, viewGroup, false)
                );
            }
            return new TextHistoryViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_history_copytext, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof TextHistoryViewHolder) {

                // Position 1 holds the ad, so later list items are shifted by one
                if (position != 0 && rows.size() > 0) {
                    // With three rows there are four positions: 0 shows row 0, 1 is the ad, 2
                    // shows row 1 and 3 shows row 2.
                    position--;

                }

                TextHistoryViewHolder textHistoryViewHolder = (TextHistoryViewHolder) holder;
                textHistoryViewHolder.date_time.setVisibility(View.VISIBLE);
                // Titles count rows from 1 by list index, so the remaining rows are renumbered
                // when they are bound again after a delete.
                textHistoryViewHolder.title.setText("Copied Text " + String.valueOf(position + 1));
                textHistoryViewHolder.date_time.setText(rows.get(position).getTime() + " / " + rows.get(position).getDate());
                textHistoryViewHolder.copied_text.setText(rows.get(position).getCopyText());

                // Texts longer than 200 characters get the toggle; a tag of true means collapsed,
                // so the next click expands.
                if (textHistoryViewHolder.copied_text.getText().length() > 200) {
                    textHistoryViewHolder.show_more.setVisibility(View.VISIBLE);
                    textHistoryViewHolder.show_more.setText("Show More");
                    textHistoryViewHolder.show_more.setTag(true);
                } else {
                    // A recycled holder may still carry a long item's toggle.
                    textHistoryViewHolder.show_more.setVisibility(View.GONE);
                    textHistoryViewHolder.show_more.setTag(null);
                }
                // Every bind starts collapsed at three lines, even if a recycled holder was
                // expanded before.
                textHistoryViewHolder.copied_text.setMaxLines(3);
                // Only the last row gets these margins, set in pixels on its existing layout
                // params.
                if (position == rows.size() - 1) {

                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) textHistoryViewHolder.itemView.getLayoutParams();
                    layoutParams.setMargins(50, 30, 50, 30);
                }
            } else if (holder instanceof StaticAds) {
                ((StaticAds) holder).bind();
            }


        }

        @Override
        public int getItemCount() {
            // One extra slot is added for the ad when there is any row; an empty list gives zero
            // items and no ad. For example, 1 row gives 2 items: the row at position 0 and the ad
            // at position 1.
            if (rows.size() > 0) {
                return rows.size() + 1;
            }
            return rows.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 1 is the ad, so the ad never shows without a row and always follows
            // the first row.
            if (position == 1) {
                return 1;
            }
            return 0;
        }

        public final class StaticAds extends RecyclerView.ViewHolder {
            /**
             * Container that receives the ad view; if the layout lacks the id it is null and bind
             * does nothing.
             */
            private final ViewGroup adView;

            public StaticAds(View view) {
                super(view);
                this.adView = view.findViewById(R.id.ad_container);
            }

            public void bind() {
                // Adding only to an empty container keeps a recycled holder from stacking a second
                // ad.
                if (this.adView != null && adView.getChildCount() == 0) {
                    // The ad is built from the application context, while night_mode is read from
                    // the activity's default preferences to choose one of two fixed color sets.
                    View staticAd = StaticAppAds.create(MainApplication.getApplicationContext_(), R.layout.native_ad_layout);
                    boolean nightMode = PreferenceManager.getDefaultSharedPreferences(getActivity())
                            .getBoolean("night_mode", false);

                    if (nightMode) {
                        staticAd.findViewById(R.id.ad_native_layout)
                                .setBackgroundColor(0xff262626);

                        ((TextView) staticAd.findViewById(R.id.ad_title_textview)).setTextColor(0xffffffff);
                        ((TextView) staticAd.findViewById(R.id.ad_describe_textview)).setTextColor(0xffffffff);
                        ((Button) staticAd.findViewById(R.id.ad_action_button)).setTextColor(0xffff4a87);
                    } else {
                        staticAd.findViewById(R.id.ad_native_layout)
                                .setBackgroundColor(0xffffffff);

                        ((TextView) staticAd.findViewById(R.id.ad_title_textview)).setTextColor(0xdd000000);
                        ((TextView) staticAd.findViewById(R.id.ad_describe_textview)).setTextColor(0xdd000000);
                        ((Button) staticAd.findViewById(R.id.ad_action_button)).setTextColor(0xfff60e5c);
                    }

                    this.adView.addView(staticAd);
                    return;
                }
            }
        }

        /**
         * A single listener handles clicks on the row, copy, share, delete and show-more views,
         * and dispatches on the view id.
         */
        public class TextHistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public ImageView copyButton;
            public ImageView delete;
            public ImageView share;
            public TextView date_time, copied_text;
            public TextView show_more, title;

            public TextHistoryViewHolder(@NonNull View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.title);
                copyButton = itemView.findViewById(R.id.copy);
                share = itemView.findViewById(R.id.share);
                delete = itemView.findViewById(R.id.delete);
                copyButton = itemView.findViewById(R.id.copy);
                copied_text = itemView.findViewById(R.id.copied_text);
                show_more = itemView.findViewById(R.id.show_more);
                date_time = itemView.findViewById(R.id.date_time);
                itemView.setOnClickListener(this);
                share.setOnClickListener(this);
                copyButton.setOnClickListener(this);
                delete.setOnClickListener(this);
                show_more.setOnClickListener(this);
                // Colors are set once, when the holder is created, so a night_mode change only
                // shows in holders created afterwards.
                boolean nightMode = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("night_mode", false);

                if (nightMode) {
                    ((TextView) itemView.findViewById(R.id.title)).setTextColor(0xffffffff);
                    ((TextView) itemView.findViewById(R.id.copied_text)).setTextColor(0xffffffff);
                } else {
                    ((TextView) itemView.findViewById(R.id.title)).setTextColor(0xdd000000);
                    ((TextView) itemView.findViewById(R.id.copied_text)).setTextColor(0xdd000000);

                }

            }

            @Override
            public void onClick(View v) {
                // Maps the adapter position back to a list index with the same shift as
                // onBindViewHolder: adapter position 3 gives row 2, and position 0 gives row 0.
                int i = 0;
                if (getAdapterPosition() != 0 && rows.size() > 0) {
                    i = getAdapterPosition() - 1;
                } else {
                    i = getAdapterPosition();
                }
                // A click on the row itself matches none of these ids and does nothing.
                if (v.getId() == R.id.copy) {
                    addToClipboard(rows.get(i).getCopyText());

                }
                else
                if (v.getId() == R.id.share) {
                    share(rows.get(i).getCopyText());
                } else if (v.getId() == R.id.delete) {
                    delete(i);
                }
                else if (v.getId() == R.id.show_more) {
                    // A null tag marks short text that has no toggle; true expands to all lines,
                    // and false collapses back to three.
                    if ((Boolean) show_more.getTag() != null) {
                        if ((Boolean) show_more.getTag()) {
                            copied_text.setMaxLines(Integer.MAX_VALUE);
                            show_more.setText("Show Less");
                            show_more.setTag(false);
                        } else {
                            show_more.setTag(true);
                            copied_text.setMaxLines(3);
                            show_more.setText("Show More");
                        }
                    } else {
                        Toast.makeText(getActivity(), "No More Text", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            /**
             * Puts the text on the system clipboard as plain text with a null label, replacing the
             * current primary clip.
             */
            private final void addToClipboard(String copiedText) {
                Toast.makeText(getActivity(), "Copied Text", Toast.LENGTH_SHORT).show();
                ((ClipboardManager) getActivity().getSystemService(
                        Context.CLIPBOARD_SERVICE)).setPrimaryClip(
                        ClipData.newPlainText(null, copiedText));
            }

            private final void delete(final int i) {
                // Read the text before the item is removed from the list below
                final String copyText = rows.get(i).getCopyText();
                // The database delete runs on its own thread and is not awaited; it matches rows
                // by their text rather than by an id.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AppDatabase.Companion.getDatabase(getActivity()).copyTextHistoryDao().deleteByCopyText(copyText);
                    }
                }).start();
                Toast.makeText(getActivity(),
                        "All Copied Text Deleted",
                        Toast.LENGTH_SHORT).show();

                // The notifyDataSetChanged call after the removal rebinds every row, which also
                // renumbers the titles.
                rows.remove(i);
                notifyItemRemoved(i);
                notifyDataSetChanged();
            }

            /**
             * Wraps the text with a fixed header and footer and lets the user pick the target
             * through a chooser; startActivity goes through the fragment, so the fragment must be
             * attached.
             */
            public final void share(String copiedText) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                String shareText = "Copied Text " + "\n\n" + copiedText + "\n\n" + "Provided by YouTags Pro:\n" + "https://play.google.com/store/apps/details?id=copy.text.clipboard.professionalcopy";
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "YouTags");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(intent, "Share using"));
            }
        }
    }
}
