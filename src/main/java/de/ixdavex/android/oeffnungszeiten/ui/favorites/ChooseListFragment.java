/*
 * Shows a dialog listing the stored favorite lists, so the user can file one branch, given by its
 * id, into a chosen list or open NewListFragment to create a list first. The chosen list id and
 * the branch id go to DBHelper.addFavoriteByFilId as strings. While the dialog is resumed, it
 * holds a SqlBrite query on the favorite-lists content URI, and each emission refills the inner
 * adapter. onPause drops that subscription, so the rows update only between onResume and onPause.
 * The adapter is built in onCreateDialog, which the dialog lifecycle runs before onResume, so the
 * query callback finds it already set.
 */
package de.ixdavex.android.oeffnungszeiten.ui.favorites;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import de.ixdavex.android.oeffnungszeiten.R;
import de.ixdavex.android.oeffnungszeiten.api.data.FavoritesListDAO;
import de.ixdavex.android.oeffnungszeiten.db.DBHelper;
import de.ixdavex.android.oeffnungszeiten.db.FavoritesContract;


import java.util.ArrayList;
import java.util.List;

import com.squareup.sqlbrite.SqlBrite;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ChooseListFragment extends DialogFragment {

    /**
     * Argument key for the branch id; newInstance writes it and onCreateDialog reads it back.
     */
    private static final String EXTRA_FIL_ID = "filId";
    private static final String TAG = ChooseListFragment.class.getSimpleName();
    private FavoritesListsAdapter mAdapter;
    /**
     * Live query on the lists table; it is non-null only between onResume and onPause.
     */
    private Subscription mSubscription;
    /**
     * Branch id to file. The value 0 means there is no branch, and choosing a list then adds
     * nothing.
     */
    private long mFilId;

    /**
     * The id is packed into the arguments so it survives the system recreating the fragment.
     */
    public static ChooseListFragment newInstance(long filId) {
        ChooseListFragment fragment = new ChooseListFragment();

        Bundle args = new Bundle();
        args.putLong(EXTRA_FIL_ID, filId);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mAdapter = new FavoritesListsAdapter();
        // getLong yields 0 when the key is absent, which falls into the no-branch case below.
        mFilId = getArguments().getLong(EXTRA_FIL_ID);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.choose_a_list)
                .setAdapter(mAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row's position, so it indexes the adapter's current
                        // data directly.
                        final FavoritesListDAO item = mAdapter.getItem(which);
                        // With id 0 the tap only closes the dialog, because AlertDialog dismisses
                        // itself after an adapter item is clicked.
                        if (mFilId != 0) {
                            DBHelper.addFavoriteByFilId(getActivity().getContentResolver(),
                                    Long.toString(mFilId), Long.toString(item.id));
                        }
                    }
                });
        builder.setPositiveButton(R.string.or_create_a_new_list, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The same branch id is passed on so the new list receives it once it is created.
                // This fragment's target is forwarded with request code 300 so the new dialog
                // answers the same caller, and this dialog then closes.
                NewListFragment fragment = NewListFragment.newInstance(mFilId);
                fragment.setTargetFragment(getTargetFragment(), 300);
                fragment.show(getActivity().getSupportFragmentManager(), "NewListFragment");
                ChooseListFragment.this.dismiss();
            }
        });
        return builder.create();
    }

    @Override
    public void onPause() {
        // Unsubscribing stops further emissions once the dialog leaves the foreground; setting the
        // field to null marks the query as inactive.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new query starts on every resume. With notifyForDescendents false, only change
        // notifications on the lists URI itself rerun it.
        mSubscription = SqlBrite.create().wrapContentProvider(getActivity().getContentResolver(), Schedulers.io())
                .createQuery(FavoritesContract.FavoritesList.CONTENT_URI, null, null, null, null, false)
                .mapToList(new Func1<Cursor, FavoritesListDAO>() {
                    @Override
                    public FavoritesListDAO call(Cursor cursor) {
                        // Each row becomes a FavoritesListDAO built from its name and _id columns.
                        final FavoritesListDAO dao = new FavoritesListDAO(cursor.getString(cursor.getColumnIndex("name")));
                        dao.id = cursor.getInt(cursor.getColumnIndex("_id"));
                        return dao;
                    }
                }).subscribe(new Action1<List<FavoritesListDAO>>() {
            @Override
            public void call(List<FavoritesListDAO> favoritesListDAOs) {
                mAdapter.setData(favoritesListDAOs);
            }
        }, new Action1<Throwable>() {
            // A query error is logged and the dialog closes rather than keep showing an old list.
            @Override
            public void call(Throwable e) {
                Log.e(TAG, "query", e);
                ChooseListFragment.this.dismiss();
            }
        });
    }

    /**
     * Adapter behind the dialog rows; setData replaces its whole list.
     */
    private class FavoritesListsAdapter extends BaseAdapter {

        private final ArrayList<FavoritesListDAO> mData;

        public FavoritesListsAdapter() {
            mData = new ArrayList<>();
        }

        @Override
        public FavoritesListDAO getItem(int i) {
            return mData.get(i);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public long getItemId(int i) {
            // The row id is the list's database id.
            return getItem(i).id;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // The platform one-line row is inflated only when no recycled view is passed in; a
            // reused view is just given the new label.
            if (view == null) {
                final LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                view = inflater.inflate(android.R.layout.simple_list_item_1, viewGroup, false);
            }

            ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(i).name);

            return view;
        }

        /**
         * The entries are copied into the adapter's own list, and the dialog is then told to
         * redraw.
         */
        public void setData(List<FavoritesListDAO> data) {
            mData.clear();
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }
}
