/*
 * Lists saved favorite translations read from the Room favorites table, and opens a tapped entry
 * in ActivityFull by passing its languages and texts as intent extras. Database reads and the
 * delete-all run on AsyncTask background threads, and their onPostExecute steps update the shared
 * favorites list, the adapter and the empty-state view on the main thread. Clearing goes from the
 * toolbar menu to a confirm dialog to the background delete. A banner ad is built in onCreate and
 * paused, resumed and destroyed with the activity lifecycle.
 */
package all.languages.image.text.translator.activities;

import app.ui.rows.RecentTypeAdapter;

import all.languages.image.text.translator.R;
import all.languages.image.text.translator.room.AppDatabaseHolder;
import all.languages.image.text.translator.room.FavoriteItem;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class ActivityFavorite extends ActivityParent {

    /**
     * Replaced by the loaded list when the load task finishes; the click listener and the clear
     * task both read whatever list it holds at that moment.
     */
    private List<FavoriteItem> favorites;
    private Context context;
    private TextView emptyView;
    private AdView adView;
    private FrameLayout bannerContainer;
    private RecyclerView favoritesList;
    private RecentTypeAdapter adapter;

    private void destroyAd() {
        if (adView != null) adView.destroy();
    }

    /**
     * Deletes every row through the DAO off the main thread, then on the main thread empties the
     * in-memory list, redraws and shows the empty message, so the screen matches the emptied table
     * without a second load.
     */
    private void clearAllFavorites() {
        class ClearFavoritesTask extends AsyncTask<Void, Void, Void> {
            @Override
            protected Void doInBackground(Void... voids) {
                AppDatabaseHolder.getInstance(context).getDatabase().getFavoriteDao().deleteAll();
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                favorites.clear();
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        new ClearFavoritesTask().execute();
    }

    private void showClearConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog);
        builder.setTitle(R.string.txt_fav_clear);
        builder.setMessage(R.string.txt_fav_clear_message);
        builder.setPositiveButton(R.string.txt_yes, this::onClearConfirmed);
        builder.setNegativeButton(R.string.txt_no, (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    /**
     * Reads all rows off the main thread. On return, the first call builds the adapter and
     * attaches it to the RecyclerView, and any later call only hands the new list to the existing
     * adapter.
     */
    private void loadFavorites() {
        class LoadFavoritesTask extends AsyncTask<Void, Void, List<FavoriteItem>> {
            @Override
            protected List<FavoriteItem> doInBackground(Void... voids) {
                return AppDatabaseHolder.getInstance(context).getDatabase().getFavoriteDao().getAll();
            }

            @Override
            protected void onPostExecute(List<FavoriteItem> items) {
                super.onPostExecute(items);
                favorites = items;
                // An empty result shows the no-favorites view; one or more rows hide it.
                emptyView.setVisibility(favorites.isEmpty() ? View.VISIBLE : View.GONE);
                if (adapter != null) {
                    adapter.setItems(favorites);
                } else {
                    adapter = new RecentTypeAdapter(context, itemClickListener, favorites);
                    favoritesList.setAdapter(adapter);
                }
            }
        }

        new LoadFavoritesTask().execute();
    }

    /**
     * The tapped position is used directly as an index into favorites, and the four fields go to
     * ActivityFull under the keys it reads: INPUT_LANG, OUTPUT_LANG, INPUT and OUTPUT.
     */
    RecentTypeAdapter.RecentTypeListener itemClickListener = position -> {
        FavoriteItem item = favorites.get(position);
        Intent intent = new Intent(context, ActivityFull.class)
                .putExtra("INPUT_LANG", item.getLangInput())
                .putExtra("OUTPUT_LANG", item.getLangOutput())
                .putExtra("INPUT", item.getTextInput())
                .putExtra("OUTPUT", item.getTextOutput());
        startActivity(intent);
    };

    private void onClearConfirmed(DialogInterface dialog, int which) {
        clearAllFavorites();
        dialog.dismiss();
    }

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * Needs adView and bannerContainer from bindViews; the ad unit id, the size from computeAdSize
     * and the request are all set before loadAd.
     */
    private void setupAd() {
        adView.setAdUnitId(getResources().getString(R.string.banner_fav));
        bannerContainer.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = computeAdSize(context);
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarFav);
        setSupportActionBar(toolbar);
        // The toolbar keeps its navigation icon but shows no title text.
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(view -> onBackClicked(view));
    }

    private void bindViews() {
        setupToolbar();
        emptyView = (TextView) findViewById(R.id.tvFavNone);
        favoritesList = (RecyclerView) findViewById(R.id.rvFav);
        favoritesList.setLayoutManager(new LinearLayoutManager(context));
        // Item changes are not expected to resize the RecyclerView itself, so it can skip
        // re-measuring on content updates.
        favoritesList.setHasFixedSize(true);
        bannerContainer = (FrameLayout) findViewById(R.id.flFavBanner);
        adView = new AdView(context);
    }

    /**
     * Starts with an empty list so favorites is non-null before the asynchronous load replaces it.
     */
    private void initData() {
        favorites = new ArrayList<>();
        loadFavorites();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.clear_fav_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the clear item is handled here; any other item falls through to the parent's
        // handling.
        if (menuItem.getItemId() == R.id.item_menu_clear) {
            showClearConfirmDialog();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_favorite);
        context = this;
        // Views must be bound before initData, because the load task's onPostExecute writes to
        // emptyView and favoritesList, and before setupAd, which uses adView and bannerContainer.
        bindViews();
        initData();
        setupAd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyAd();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) adView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
    }
}
