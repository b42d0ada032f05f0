/*
 * Feeds a RecyclerView with FilialeDAO branches and, while mIsAppending is set, one extra loading
 * row after the last item. setIsAppending(true) adds that row, and addData appends results and
 * drops it; setData and clearData replace or empty the list. Every structural change is reported
 * with a matching fine-grained notify call, so the order of list edits and notifications matters.
 * A tap on a branch row goes to the FilialenAdapterListener, and distances can be shown or hidden
 * for all rows at once.
 */
package de.ixdavex.android.oeffnungszeiten.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.ixdavex.android.oeffnungszeiten.R;
import de.ixdavex.android.oeffnungszeiten.adapter.viewholder.FilialeViewHolder;
import de.ixdavex.android.oeffnungszeiten.api.data.FilialeDAO;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter für Filialenliste.
 */
public class FilialenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
    private static final String TAG = FilialenAdapter.class.getSimpleName();
    private static final int VIEW_TYPE_PROGRESS = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    private final ArrayList<FilialeDAO> mData = new ArrayList<>();
    private final FilialenAdapterListener mListener;
    /**
     * When true, getItemCount counts one more position, at index mData.size(), which holds the
     * loading row.
     */
    private boolean mIsAppending;

    private boolean mShowDistances;

    public FilialenAdapter(final FilialenAdapterListener pListener)
        {
        this(pListener, true);
        }

    public FilialenAdapter(final FilialenAdapterListener pListener, final boolean pShowDistances)
        {
        mListener = pListener;
        mShowDistances = pShowDistances;
        }

    private boolean isAppending()
        {
        return mIsAppending;
        }

    public void addData(final List<FilialeDAO> pData)
        {
        // The start index is taken before appending. With 10 items and the loading row at 10,
        // adding 5 reports inserts at 10 to 14, which pushes the loading row to 15;
        // setIsAppending(false) then removes position 15.
        final int position = mData.size();
        mData.addAll(pData);
        notifyItemRangeInserted(position, pData.size());
        setIsAppending(false);
        }

    public void clearData()
        {
        // Clearing the flag first removes the loading row on its own, so length counts data rows
        // only and the removed range matches them.
        setIsAppending(false);
        final int length = getItemCount();
        mData.clear();
        notifyItemRangeRemoved(0, length);
        }

    @Override
    public int getItemCount()
        {
        if (isAppending())
            return mData.size() + 1;
        return mData.size();
        }

    @Override
    public long getItemId(final int pPosition)
        {
        // The position just past the data is the loading row, which has no branch and gets NO_ID.
        return pPosition == mData.size() ? RecyclerView.NO_ID : mData.get(pPosition).id;
        }

    @Override
    public int getItemViewType(final int pPosition)
        {
        return isAppending() && pPosition >= mData.size() ? VIEW_TYPE_PROGRESS : VIEW_TYPE_ITEM;
        }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder pHolder, final int pPosition)
        {
        // Loading rows have nothing to bind.
        if (!(pHolder instanceof FilialeViewHolder))
            return;

        final Context context = pHolder.itemView.getContext();
        final int colorOpenState = context.getResources().getColor(R.color.open_state, context.getTheme());
        final int colorClosedState = context.getResources().getColor(R.color.closed_state, context.getTheme());
        final int colorUnknownOpenState = context.getResources().getColor(R.color.unknown_open_state, context.getTheme());

        final FilialeViewHolder holder = (FilialeViewHolder) pHolder;
        final FilialeDAO filiale = mData.get(pPosition);

        /* Filialname */
        holder.titleView.setText(filiale.sname);

        /* Zusatz, falls vorhanden */
        if (filiale.lname == null || filiale.lname.isEmpty())
            holder.subtitleView.setVisibility(View.GONE);
        else
            {
            // Visibility is set in both branches because a recycled holder keeps the state of the
            // row it showed before.
            holder.subtitleView.setText(filiale.lname);
            holder.subtitleView.setVisibility(View.VISIBLE);
            }

        /* Entfernung */
        holder.distanceView.setText(pHolder.itemView.getContext().getString(R.string.distance_km, filiale.entfernung));

        /* Adresse */
        holder.addressView.setText(filiale.adresse);

        /* Öffnungsstatus */
        holder.openStateView.setTextColor(filiale.isOpen() == 1 ? colorOpenState : (filiale.isOpen() == 0 ? colorClosedState : colorUnknownOpenState));
        // isOpen() of 1 means open and 0 means closed; any other value selects the unknown colour
        // and text.
        holder.openStateView.setText(
                context.getString(
                        filiale.isOpen() == 1 ? R.string.open : (filiale.isOpen() == 0
                                ? R.string.closed
                                : R.string.open_undefined
                        )
                ));

        /* Event für Klick auf das Item. */
        holder.itemView.setOnClickListener(new View.OnClickListener()
            {
            @Override
            public void onClick(final View pView)
                {
                // A null listener makes taps do nothing; the branch reported is the one captured
                // at this bind.
                if (mListener != null)
                    {
                    mListener.onItemClicked(filiale);
                    }
                }
            });

        /* Ggf. Entfernung ausblenden. */
        if (!mShowDistances)
            {
            // Set on every bind, as with the subtitle, since recycled rows keep their earlier
            // visibility.
            holder.distanceView.setVisibility(View.GONE);
            }
        else
            {
            holder.distanceView.setVisibility(View.VISIBLE);
            }
        }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup pParent, final int pViewType)
        {
        // Any view type other than VIEW_TYPE_ITEM gets the loading layout.
        if (pViewType == VIEW_TYPE_ITEM)
            {
            final View view = LayoutInflater.from(pParent.getContext()).inflate(R.layout.item_filiale, pParent, false);
            return new FilialeViewHolder(view);
            }
        else
            {
            final View view = LayoutInflater.from(pParent.getContext()).inflate(R.layout.item_loading, pParent, false);
            return new LoadingViewHolder(view);
            }
        }

    /**
     * Setzt die Daten, sofern die Liste leer ist oder pIgnoreScroll gesetzt ist.
     *
     * @param pData          Die neuen Daten.
     * @param pIgnoreScroll  Daten auch ersetzen, wenn die Liste nicht leer ist.
     */
    public void setData(final List<FilialeDAO> pData, final boolean pIgnoreScroll)
        {
        // Drops the loading row first, so length below counts data rows only.
        setIsAppending(false);

        final int length = getItemCount();
        /* Nur überschreiben, wenn leer oder erzwungen. */
        if (length == 0 || pIgnoreScroll)
            {
            // If the list has items and pIgnoreScroll is false, pData is ignored. Otherwise the
            // removal of all old rows is reported before the new ones are inserted: 8 old and 3
            // new give removed 0 to 7, then inserted 0 to 2.
            mData.clear();
            notifyItemRangeRemoved(0, length);
            mData.addAll(pData);
            notifyItemRangeInserted(0, mData.size());
            }
        }

    public void setIsAppending(final boolean pIsLoading)
        {
        // The old loading row's removal is reported before the flag changes and the new row's
        // insertion after it, both at mData.size(). Calling with true while already appending
        // removes and reinserts the row; calling with false twice notifies nothing.
        if (isAppending())
            notifyItemRemoved(mData.size());
        mIsAppending = pIsLoading;
        if (isAppending())
            notifyItemInserted(mData.size());
        }

    public void setShowDistances(final boolean pShowDistances)
        {
        mShowDistances = pShowDistances;
        // A full refresh, since distance visibility is applied only in onBindViewHolder.
        notifyDataSetChanged();
        }

    /**
     * Holds the inflated item_loading view and binds nothing.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder
        {
        LoadingViewHolder(@NonNull final View itemView)
            {
            super(itemView);
            }
        }
    }
