/*
 * A named favorites list. Its favorites list starts empty and id stays 0 until assigned, so
 * entries can be added right after construction.
 */
package de.ixdavex.android.oeffnungszeiten.api.data;

import java.util.ArrayList;
import java.util.List;

public class FavoritesListDAO {

	public long id;
	public String name;
	public List<FavoriteDAO> favorites = new ArrayList<>();

	public FavoritesListDAO(String name) {
		this.name = name;
	}
}
