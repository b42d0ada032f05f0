/*
 * Caches the name and count text views of a location row, found once in the constructor, so a
 * RecyclerView adapter can fill them on each bind without repeated lookups.
 */
package de.ixdavex.android.oeffnungszeiten.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.ixdavex.android.oeffnungszeiten.R;

public class LocationViewHolder extends RecyclerView.ViewHolder {

	public TextView nameView;
	public TextView countView;

	public LocationViewHolder (View view) {
		super(view);

		nameView = (TextView) view.findViewById(R.id.name);
		countView = (TextView) view.findViewById(R.id.count);
	}
}
