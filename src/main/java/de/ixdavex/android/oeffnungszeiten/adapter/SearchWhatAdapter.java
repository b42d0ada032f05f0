/*
 * Lists the category names from the categories string array. On a tap it reports the entry at the
 * same index of the categories_search array, so both arrays are read in parallel and
 * categories_search needs at least as many entries. The item count follows the categories array
 * alone.
 */
package de.ixdavex.android.oeffnungszeiten.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.ixdavex.android.oeffnungszeiten.R;
import de.ixdavex.android.oeffnungszeiten.adapter.viewholder.CategoryViewHolder;

/**
 * Adapter für Branchenliste.
 */
public class SearchWhatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
    private static final String TAG = SearchWhatAdapter.class.getSimpleName();
    private final SearchWhatAdapterListener mListener;
    private final String[] mCategories;
    private final String[] mCategoriesSearch;

    public SearchWhatAdapter(final Context pContext, final SearchWhatAdapterListener pListener)
        {
        mListener = pListener;
        mCategories = pContext.getResources().getStringArray(R.array.categories);
        mCategoriesSearch = pContext.getResources().getStringArray(R.array.categories_search);
        }

    @Override
    public int getItemCount()
        {
        return mCategories.length;
        }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder pHolder, final int pPosition)
        {
        // The cast holds because onCreateViewHolder creates only CategoryViewHolder instances.
        final CategoryViewHolder holder = (CategoryViewHolder) pHolder;
        holder.titleView.setText(mCategories[pPosition]);

        holder.itemView.setOnClickListener(new View.OnClickListener()
            {
            @Override
            public void onClick(final View pView)
                {
                // The position is read at click time rather than captured at bind. The listener is
                // not null-checked, so this adapter needs a non-null listener.
                mListener.onCategorySelected(mCategoriesSearch[holder.getAdapterPosition()]);
                }
            });
        }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup pParent, final int pViewType)
        {
        final View view = LayoutInflater.from(pParent.getContext()).inflate(R.layout.item_category, pParent, false);
        return new CategoryViewHolder(view);
        }
    }
