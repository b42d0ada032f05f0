/*
 * Shows EntryDAO entries with grund, ort, datum with zeit, and distance, and reports a tapped
 * entry to the nested listener. Like the branch list, it replaces its data only when empty or when
 * forced. It has no loading row, so positions map one to one onto mData.
 */
package de.ixdavex.android.oeffnungszeiten.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.ixdavex.android.oeffnungszeiten.R;
import de.ixdavex.android.oeffnungszeiten.adapter.viewholder.VksEntryViewHolder;
import de.ixdavex.android.oeffnungszeiten.api.data.EntryDAO;

import java.util.ArrayList;
import java.util.List;

public class VksEntryAdapter extends RecyclerView.Adapter<VksEntryViewHolder>
    {
    private static final String TAG = VksEntryAdapter.class.getSimpleName();
    private final ArrayList<EntryDAO> mData = new ArrayList<>();
    private final VksEntryAdapterListener mListener;

    public VksEntryAdapter(final VksEntryAdapterListener pListener)
        {
        mListener = pListener;
        }

    public void clearData()
        {
        // Length is taken before clearing so the removed range covers every old row.
        final int length = getItemCount();
        mData.clear();
        notifyItemRangeRemoved(0, length);
        }

    @Override
    public int getItemCount()
        {
        return mData.size();
        }

    @Override
    public long getItemId(final int pPosition)
        {
        // The id is the position itself, so ids follow positions rather than entries and change
        // when the data is replaced.
        return pPosition;
        }

    @Override
    public void onBindViewHolder(@NonNull final VksEntryViewHolder pHolder, final int pPosition)
        {
        final Context context = pHolder.itemView.getContext();
        final EntryDAO entry = mData.get(pPosition);

        pHolder.titleView.setText(entry.grund);
        pHolder.subtitleView.setText(entry.ort);
        // datum and zeit are joined with " | " into one info line.
        pHolder.infoView.setText(String.format("%s | %s", entry.datum, entry.zeit));
        pHolder.distanceView.setText(context.getString(R.string.distance_km_number, entry.distance));

        /* Event für Klick auf das Item. */
        pHolder.itemView.setOnClickListener(new View.OnClickListener()
            {
            @Override
            public void onClick(final View pView)
                {
                // A null listener makes taps do nothing; the entry reported is the one captured at
                // this bind.
                if (mListener != null)
                    {
                    mListener.onItemClicked(entry);
                    }
                }
            });
        }

    @Override
    @NonNull
    public VksEntryViewHolder onCreateViewHolder(@NonNull final ViewGroup pParent, final int pViewType)
        {
        final View view = LayoutInflater.from(pParent.getContext()).inflate(R.layout.item_vks, pParent, false);
        return new VksEntryViewHolder(view);
        }

    /**
     * Setzt die Daten, sofern die Liste leer ist oder pIgnoreScroll gesetzt ist.
     */
    public void setData(final List<EntryDAO> pData, final boolean pIgnoreScroll)
        {
        // With 4 current entries and pIgnoreScroll false, pData is ignored. With true, the removal
        // of 0 to 3 is reported before the new entries are inserted from 0.
        final int length = getItemCount();
        /* Nur überschreiben, wenn leer oder erzwungen. */
        if (length == 0 || pIgnoreScroll)
            {
            mData.clear();
            notifyItemRangeRemoved(0, length);
            mData.addAll(pData);
            notifyItemRangeInserted(0, mData.size());
            }
        }

    public interface VksEntryAdapterListener
        {
        void onItemClicked(EntryDAO pItem);
        }
    }
