/*
 * Holds the title text view of a category row, looked up once when the holder is built, so an
 * adapter can bind text without searching the layout again.
 */
package de.ixdavex.android.oeffnungszeiten.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.ixdavex.android.oeffnungszeiten.R;

public class CategoryViewHolder extends RecyclerView.ViewHolder {


	public TextView titleView;

	public CategoryViewHolder (View view) {
		super(view);

		titleView = (TextView) view.findViewById(R.id.title);
	}
}
