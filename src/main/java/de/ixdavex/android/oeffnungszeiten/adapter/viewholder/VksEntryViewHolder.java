package de.ixdavex.android.oeffnungszeiten.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.ixdavex.android.oeffnungszeiten.R;

/**
 * Holds the views of a shopping-Sunday row, looked up once when the holder is created.
 */
public class VksEntryViewHolder extends RecyclerView.ViewHolder {

	public TextView titleView;
	public TextView subtitleView;
	public TextView infoView;
	public TextView distanceView;

	/**
	 * Looked up once here, so binding a recycled row does no view search; a missing id leaves its
	 * field null.
	 */
	public VksEntryViewHolder (View view) {
		super(view);

		titleView = (TextView) view.findViewById(R.id.title);
		subtitleView = (TextView) view.findViewById(R.id.subtitle);
		infoView = (TextView) view.findViewById(R.id.info);
		distanceView = (TextView) view.findViewById(R.id.distance);
	}
}
