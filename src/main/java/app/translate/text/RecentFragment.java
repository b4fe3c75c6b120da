/*
 * Lists saved recent translations and reopens a tapped one in ActivityFull. onCreate caches the
 * context, onCreateView inflates the layout, and onViewCreated binds views and starts a background
 * database load whose result replaces recentItems and fills the adapter on the main thread.
 * onResume reloads only when the shared "RECENT_UPDATE" preference flag is set, removing it first
 * so each flagged change causes one reload. The clear button asks for confirmation, then deletes
 * every row in the background and empties the list in place.
 */
package app.translate.text;

import app.ui.rows.TypeRowAdapter;
import app.util.AppPreferences;

import all.languages.image.text.translator.R;
import all.languages.image.text.translator.activities.ActivityFull;
import all.languages.image.text.translator.room.AppDatabaseHolder;
import all.languages.image.text.translator.room.RecentItem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RecentFragment extends KeyboardFragment {

    private Context context;
    private View rootView;


    private List<RecentItem> recentItems;

    private TextView emptyView;
    private AppCompatImageView clearButton;
    private RecyclerView recyclerView;
    private TypeRowAdapter adapter;

    /**
     * Reads the tapped row from recentItems by position and passes both languages and both texts
     * as extras, so the full screen can show the translation without querying again.
     */
    TypeRowAdapter.TypeRowListener onItemClick = new TypeRowAdapter.TypeRowListener() {
        @Override
        public void onItemClick(int position) {
            RecentItem item = recentItems.get(position);
            startActivity(new Intent(context, ActivityFull.class)
                    .putExtra("INPUT_LANG", item.getLangInput())
                    .putExtra("OUTPUT_LANG", item.getLangOutput())
                    .putExtra("INPUT", item.getTextInput())
                    .putExtra("OUTPUT", item.getTextOutput())
            );

        }


    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recent, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The context here was cached in onCreate; the list loaded in onViewCreated is not
        // refreshed on resume unless the flag was set.
        if (AppPreferences.getInstance().getBoolean(context, "RECENT_UPDATE", false)) {
            AppPreferences.getInstance().remove(context, "RECENT_UPDATE");
            loadRecentItems();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        initData();

        // Touching anything inside the parentText subtree that is not a text field closes the
        // keyboard.
        attachKeyboardDismiss(view.findViewById(R.id.parentText), context);
    }

    private void bindViews() {
        emptyView = rootView.findViewById(R.id.tvRecentTypeNone);
        clearButton = rootView.findViewById(R.id.btnRecentTypeClear);
        recyclerView = rootView.findViewById(R.id.rvRecentType);
        // The layout manager uses the cached context, so onCreate must have run first.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        clearButton.setOnClickListener(this::onClearClicked);
    }

    private void initData() {
        recentItems = new ArrayList<>();
        loadRecentItems();
    }

    private void onClearClicked(View v) {
        // With an empty list no dialog is shown, so the clear task only ever runs after a load has
        // filled recentItems.
        if (!recentItems.isEmpty()) {
            showClearConfirm();
        }
    }

    /**
     * Starts the background deletion, then closes the dialog without waiting for it.
     */
    private void onClearConfirmed(DialogInterface dialog, int which) {
        clearHistory();
        dialog.dismiss();
    }

    /**
     * Queries the database off the main thread; each call starts a new task, and the last one to
     * finish sets the shown list.
     */
    private void loadRecentItems() {
        @SuppressLint("StaticFieldLeak")
        class LoadRecentTask extends AsyncTask<Void, Void, List<RecentItem>> {

            @Override
            protected List<RecentItem> doInBackground(Void... voids) {
                return AppDatabaseHolder.getInstance(context).getDatabase().getRecentDao().getAll();
            }

            @Override
            protected void onPostExecute(List<RecentItem> items) {
                super.onPostExecute(items);
                // The query result replaces the list by reference, so later clicks and clears use
                // these items.
                recentItems = items;
                emptyView.setVisibility(recentItems.isEmpty() ? View.VISIBLE : View.GONE);
                // The adapter is created on the first load and only refilled after that. It is
                // handed to the list each time, since a recreated view has a new list.
                if (adapter != null) {
                    adapter.setItems(recentItems);
                } else {
                    adapter = new TypeRowAdapter(context, onItemClick, recentItems);
                }
                recyclerView.setAdapter(adapter);

            }

        }

        LoadRecentTask task = new LoadRecentTask();
        task.execute();
    }

    /**
     * Positive answer runs onClearConfirmed; negative only closes the dialog.
     */
    private void showClearConfirm() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(R.string.txt_recent_clear);
        alertDialog.setMessage(R.string.txt_recent_clear_message);
        alertDialog.setPositiveButton(R.string.txt_yes, this::onClearConfirmed);
        alertDialog.setNegativeButton(R.string.txt_no, (dialog, which) -> dialog.dismiss());
        alertDialog.create().show();
    }

    private void clearHistory() {

        @SuppressLint("StaticFieldLeak")
        class ClearHistoryTask extends AsyncTask<Void, Void, Void> {
            @Override
            protected Void doInBackground(Void... voids) {
                AppDatabaseHolder.getInstance(context).getDatabase().getRecentDao().deleteAll();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The adapter is never null here: clearing needs a non-empty list, and the load
                // that filled it also created the adapter.
                recentItems.clear();
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        ClearHistoryTask task = new ClearHistoryTask();
        task.execute();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here because onCreate runs before onCreateView and onViewCreated, which use this
        // context for the layout manager, preferences and dialogs.
        context = getContext();
    }

}
