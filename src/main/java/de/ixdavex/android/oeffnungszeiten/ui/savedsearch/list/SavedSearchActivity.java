/*
 * Shows the saved searches as a drawer screen. onResume subscribes to a SqlBrite query on the
 * saved-search content URI, which reruns on the io scheduler whenever the provider reports a
 * change. Each row becomes an {id, name} pair. On the main thread a fresh adapter is swapped in
 * and either the list or the empty view is shown. onPause drops the subscription, so no updates
 * arrive in the background. A tap starts SavedSearchDetails with the id and name. A confirmed long
 * press deletes through DBHelper, and the list changes only through the live query.
 */
package de.ixdavex.android.oeffnungszeiten.ui.savedsearch.list;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ViewAnimator;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.squareup.sqlbrite.SqlBrite;

import de.ixdavex.android.oeffnungszeiten.R;
import de.ixdavex.android.oeffnungszeiten.db.DBHelper;
import de.ixdavex.android.oeffnungszeiten.db.FavoritesContract;
import de.ixdavex.android.oeffnungszeiten.ui.BaseActivity;
import de.ixdavex.android.oeffnungszeiten.ui.favorites.lists.FavoriteListsFragment.ListViewHolder;
import de.ixdavex.android.oeffnungszeiten.ui.savedsearch.details.SavedSearchDetails;
import de.ixdavex.android.oeffnungszeiten.util.recyclerview.DividerItemDecoration;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The drawer's "my searches" screen: the saved searches sorted by name, kept live while resumed.
 * A tap opens one, a long press deletes it after asking.
 */
public class SavedSearchActivity extends BaseActivity {

    private static final String TAG = SavedSearchActivity.class.getSimpleName();

    private RecyclerView mRecyclerView;
    private ViewAnimator mResultAnimator;
    private Subscription mSubscription;

    @Override
    public int getNavId() {
        // The drawer item id of this screen, handed to BaseActivity.
        return R.id.nav_my_searches;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes an open drawer first and leaves the screen only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_searches);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer icon to the drawer; syncState draws that icon to
        // match the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Drawer selections go to the listener this activity inherits from BaseActivity.
        navigationView.setNavigationItemSelectedListener(this);

        mResultAnimator = (ViewAnimator) findViewById(R.id.resultAnimator);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // 1 is LinearLayoutManager.VERTICAL, so a divider is drawn under each row.
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // COLLATE NOCASE sorts "apple" before "Zoo", which a plain sort would reverse. The final
        // true also watches URIs below CONTENT_URI. Each emission is a whole new list.
        mSubscription = SqlBrite.create().wrapContentProvider(getContentResolver(), Schedulers.io())
                .createQuery(FavoritesContract.SavedSearches.CONTENT_URI, null, null, null,
                        FavoritesContract.SavedSearches.COLUMN_NAME_NAME + " COLLATE NOCASE", true)
                .mapToList((Cursor cursor) -> new String[]{
                        cursor.getString(cursor.getColumnIndex(FavoritesContract.SavedSearches._ID)),
                        cursor.getString(cursor.getColumnIndex(FavoritesContract.SavedSearches.COLUMN_NAME_NAME))})
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(searches -> {
                    // Child 1 of the animator is the empty state, child 0 the list.
                    mRecyclerView.swapAdapter(new SavedSearchAdapter(searches), false);
                    mResultAnimator.setDisplayedChild(searches.isEmpty() ? 1 : 0);
                }, throwable -> Log.e(TAG, "getSavedSearches", throwable));
    }

    @Override
    protected void onPause() {
        if (mSubscription != null) {
            // Stops the query from observing and updating the views of a paused screen; the next
            // onResume creates it again.
            mSubscription.unsubscribe();
            mSubscription = null;
        }
        super.onPause();
    }

    /**
     * Rows of id and name.
     */
    private static class SavedSearchAdapter extends RecyclerView.Adapter<ListViewHolder> {
        /**
         * Each element is {id, name} as strings, in the query's order.
         */
        private final List<String[]> mSearches;

        SavedSearchAdapter(List<String[]> searches) {
            mSearches = searches;
        }

        @Override
        public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Uses the favorites-list row layout and its holder.
            return new ListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favorites_list, parent, false));
        }

        @Override
        public void onBindViewHolder(final ListViewHolder holder, int position) {
            // The listeners are set again on every bind, so a recycled row never acts on the
            // search it showed before.
            final String[] search = mSearches.get(position);
            holder.title.setText(search[1]);
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(v.getContext(), SavedSearchDetails.class);
                // The id column was read as a string and is turned back into a long for the extra.
                intent.putExtra(SavedSearchDetails.EXTRA_SAVED_SEARCH_ID, Long.parseLong(search[0]));
                intent.putExtra(SavedSearchDetails.EXTRA_SAVED_SEARCH_NAME, search[1]);
                v.getContext().startActivity(intent);
            });
            holder.itemView.setOnLongClickListener(v -> {
                // Only the positive button deletes; cancel has no listener and just closes the
                // dialog.
                new AlertDialog.Builder(v.getContext())
                        .setTitle(R.string.delete_saved_search)
                        .setPositiveButton(R.string.delete, (dialog, which) ->
                                DBHelper.deleteSavedSearch(v.getContext().getContentResolver(), search[0]))
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                // Returning true consumes the long press, so no click follows it.
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return mSearches.size();
        }
    }
}
