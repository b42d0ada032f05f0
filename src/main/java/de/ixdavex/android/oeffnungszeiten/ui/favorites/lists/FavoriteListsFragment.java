/*
 * Shows the saved favourite lists as a live list sorted by name. onCreateView binds the views,
 * onActivityCreated wraps the content resolver in SqlBrite and sets up the RecyclerView, onResume
 * subscribes to a query that rebuilds the adapter on each result, and onPause ends that
 * subscription. The adapter opens a list on tap and offers deletion on long press, while
 * onNewListClicked, called by the hosting activity, opens the dialog for creating a list.
 */
package de.ixdavex.android.oeffnungszeiten.ui.favorites.lists;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.ixdavex.android.oeffnungszeiten.R;
import de.ixdavex.android.oeffnungszeiten.api.data.FavoritesListDAO;
import de.ixdavex.android.oeffnungszeiten.db.DBHelper;
import de.ixdavex.android.oeffnungszeiten.db.FavoritesContract;
import de.ixdavex.android.oeffnungszeiten.ui.favorites.NewListFragment;
import de.ixdavex.android.oeffnungszeiten.ui.favorites.list.FavoritesList;
import de.ixdavex.android.oeffnungszeiten.util.recyclerview.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import com.squareup.sqlbrite.BriteContentResolver;
import com.squareup.sqlbrite.SqlBrite;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FavoriteListsFragment extends Fragment {

    private static final String TAG = FavoriteListsFragment.class.getSimpleName();

    FrameLayout mFragmentContentContainer;

    /**
     * These views are bound in onCreateView, which runs before onActivityCreated and onResume use
     * them.
     */
    RecyclerView mRecyclerView;
    TextView mMessageView;
    ProgressBar mProgressView;
    /**
     * Switches between result states: child 0 shows the list and child 3 is shown when there are
     * no lists.
     */
    ViewAnimator mResultAnimator;

    /**
     * Created in onActivityCreated; onResume can use it because onActivityCreated always runs
     * first.
     */
    private BriteContentResolver mBriteContentResolver;
    /**
     * The live query subscription; it is non-null only between onResume and onPause.
     */
    private Subscription mSubscription;

    private FavoriteListsAdapter mAdapter;

    public FavoriteListsFragment() {
        // Required empty public constructor
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ContentResolver contentResolver = getContext().getContentResolver();
        this.mBriteContentResolver = SqlBrite.create()
                .wrapContentProvider(contentResolver, Schedulers.io());

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 1));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_favorite_lists, container, false);
        mFragmentContentContainer = (FrameLayout) view.findViewById(R.id.fragment_content_container);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        mMessageView = (TextView) view.findViewById(R.id.messageView);

        mProgressView = (ProgressBar) view.findViewById(R.id.progressView);
        mResultAnimator = (ViewAnimator) view.findViewById(R.id.resultAnimator);
        return view;
    }

    public void onNewListClicked()
    {

        // The dialog gets the R.string.new_list text as its argument, and setting this fragment as
        // target with request code 300 lets the dialog address its result back here.
        NewListFragment newListFragment = NewListFragment.newInstance(getString(R.string.new_list));

        newListFragment.setTargetFragment(this, 300);
        newListFragment.show(getActivity().getSupportFragmentManager(), "NewListFragment");

    }

    @Override
    public void onPause() {
        // Unsubscribing stops results from arriving while paused, so the callback cannot touch
        // views in the background; clearing the field makes a repeated pause skip the call.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Queries every favourites list sorted by name ignoring case; the final true also re-runs
        // the query on changes to URIs below CONTENT_URI, so inserts and deletions produce a new
        // emission.
        mSubscription = mBriteContentResolver.createQuery(FavoritesContract.FavoritesList.CONTENT_URI, null,
                null, null, "name COLLATE NOCASE", true)
                .mapToList(new Func1<Cursor, FavoritesListDAO>() {
                    @Override
                    public FavoritesListDAO call(Cursor cursor) {
                        // Each row becomes a DAO built from its name column, with _id copied into
                        // id so it can serve as the stable item id.
                        FavoritesListDAO list = new FavoritesListDAO(
                                cursor.getString(cursor.getColumnIndex("name"))
                        );
                        list.id = cursor.getLong(cursor.getColumnIndex("_id"));
                        return list;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<FavoritesListDAO>>() {
                    @Override public void call(List<FavoritesListDAO> lists) {
                        if (lists.isEmpty())
                        {
                            // With no rows the animator shows child 3; the previous adapter is not
                            // replaced in this branch.
                            mResultAnimator.setDisplayedChild(3);
                        } else {
                            // Every emission builds a fresh adapter; swapAdapter with false keeps
                            // the existing item views for rebinding, and stable ids match them to
                            // rows.
                            mAdapter = new FavoriteListsAdapter(lists);
                            mRecyclerView.swapAdapter(mAdapter, false);

                            mResultAnimator.setDisplayedChild(0);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override public void call(Throwable throwable) {
                        // Errors are only logged, and the displayed child stays as it was.
                        Log.e(TAG, "getFavoritesLists", throwable);
                    }
                });



    }

    /**
     * Holds the title view of one row.
     */
    public static class ListViewHolder extends RecyclerView.ViewHolder
    {
        public TextView title;

        public ListViewHolder(View v)
        {
            super(v);
            title = (TextView)v.findViewById(R.id.title);
        }

    }

    /**
     * Shows one row per list, in the order the query returned them.
     */
    private static class FavoriteListsAdapter extends RecyclerView.Adapter<ListViewHolder> {

        private final List<FavoritesListDAO> mFavoritesList;

        public FavoriteListsAdapter(List<FavoritesListDAO> favoritesLists) {
            // A null list is treated as empty, giving a count of zero.
            mFavoritesList = favoritesLists == null ? new ArrayList<FavoritesListDAO>() : favoritesLists;
            // Stable ids come from getItemId, which returns each list's database id.
            setHasStableIds(true);
        }

        @Override
        public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_favorites_list, parent, false);

            ListViewHolder vh = new ListViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(final ListViewHolder holder, int position) {
            // Reads the item at the holder's current adapter position rather than the passed
            // position.
            FavoritesListDAO list = mFavoritesList.get(holder.getAdapterPosition());
            String name = list.name;
            holder.title.setText(name);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is looked up again at click time, so the tap opens whichever
                    // list the holder shows then; the activity receives its name and id as
                    // list_name and list_id.
                    FavoritesListDAO dao = mFavoritesList.get(holder.getAdapterPosition());
                    Intent intent = new Intent(v.getContext(), FavoritesList.class);
                    intent.putExtra("list_name", dao.name);
                    intent.putExtra("list_id", dao.id);
                    v.getContext().startActivity(intent);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(final View v) {
                    // The list is taken now: the live query may rebind this holder while the
                    // dialog is open.
                    final long listId = getItemId(holder.getAdapterPosition());
                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(v.getContext());

                    alertDialog.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletes by the id captured when the dialog opened; nothing here
                            // updates the adapter, so the list only changes when the query emits
                            // again.
                            DBHelper.deleteFavoritesList(v.getContext().getContentResolver(), Long.toString(listId));
                            dialog.dismiss();
                        }
                    });

                    alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Dismiss the Dialog
                            dialog.dismiss();
                        }
                    });

                    alertDialog.setTitle(R.string.delete_favorites_list);

                    alertDialog.show();
                    // Returning true consumes the long press so no ordinary click follows it.
                    return true;
                }
            });
        }


        @Override
        public int getItemCount() {
            return mFavoritesList.size();
        }

        @Override
        public long getItemId(int position) {
            FavoritesListDAO dao= mFavoritesList.get(position);
            // For example, a list row with _id 7 has item id 7.
            return dao.id;
        }

    }
}
