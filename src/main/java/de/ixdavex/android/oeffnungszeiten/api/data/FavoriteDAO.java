package de.ixdavex.android.oeffnungszeiten.api.data;

import e2.c_2;

/**
 * The annotated names map JSON keys list_id and fil_id onto these fields.
 */
public class FavoriteDAO {

	public long id;

	@c_2("list_id")
	public long listId;

	@c_2("fil_id")
	public long filId;
}
