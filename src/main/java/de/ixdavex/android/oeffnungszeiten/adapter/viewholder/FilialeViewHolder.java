/*
 * Holds the five TextViews of a shop row, found by id in the row's view, so binding a row never
 * has to search the view tree again.
 */
package de.ixdavex.android.oeffnungszeiten.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.ixdavex.android.oeffnungszeiten.R;

/**
 * Holds the views of a shop row, looked up once when the holder is created.
 */
public class FilialeViewHolder extends RecyclerView.ViewHolder {

	public TextView titleView;
	public TextView subtitleView;
	public TextView distanceView;
	public TextView addressView;
	public TextView openStateView;

	public FilialeViewHolder (View view) {
		super(view);

		// findViewById returns null when the row layout lacks an id, and each cast assumes the
		// view under that id is a TextView.
		titleView = (TextView) view.findViewById(R.id.title);
		subtitleView = (TextView) view.findViewById(R.id.subtitle);
		distanceView = (TextView) view.findViewById(R.id.distance);
		addressView = (TextView) view.findViewById(R.id.address);
		openStateView = (TextView) view.findViewById(R.id.openState);
	}
}
