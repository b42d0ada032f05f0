/*
 * Shows LocationDAO entries as city name and count. setData replaces the whole list with a full
 * refresh, and a tap reports the row's city name to the nested listener.
 */
package de.ixdavex.android.oeffnungszeiten.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.ixdavex.android.oeffnungszeiten.R;
import de.ixdavex.android.oeffnungszeiten.adapter.viewholder.LocationViewHolder;
import de.ixdavex.android.oeffnungszeiten.api.data.LocationDAO;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter für Ortsauswahl.
 */
public class SearchWhereAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
    private static final String TAG = SearchWhereAdapter.class.getSimpleName();
    private final List<LocationDAO> mData = new ArrayList<>();
    private final SearchWhereAdapterListener mListener;

    public SearchWhereAdapter(final SearchWhereAdapterListener pListener)
        {
        mListener = pListener;
        }

    @Override
    public int getItemCount()
        {
        return mData.size();
        }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder pHolder, final int pPosition)
        {
        final LocationDAO location = mData.get(pPosition);
        final LocationViewHolder holder = (LocationViewHolder) pHolder;

        holder.nameView.setText(location.city);
        // The count goes through String.valueOf because setText with an int would treat it as a
        // string resource id.
        holder.countView.setText(String.valueOf(location.count));

        holder.itemView.setOnClickListener(new View.OnClickListener()
            {
            @Override
            public void onClick(final View pView)
                {
                // A null listener is allowed and makes taps do nothing.
                if (mListener != null)
                    mListener.onCityClicked(location.city);
                }
            });
        }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup pParent, final int pViewType)
        {
        final View view = LayoutInflater.from(pParent.getContext()).inflate(R.layout.item_location, pParent, false);
        return new LocationViewHolder(view);
        }

    public void setData(final List<LocationDAO> pData)
        {
        // An existing list is emptied and announced first, then the data is added and announced
        // again. With an empty pData the list ends empty; otherwise it holds exactly pData.
        if (!mData.isEmpty())
            {
            mData.clear();
            notifyDataSetChanged();
            }
        mData.addAll(pData);
        notifyDataSetChanged();
        }

    public interface SearchWhereAdapterListener
        {
        void onCityClicked(String pCity);
        }
    }
