/*
 * One favorite linking a list id to a store id; Gson reads the JSON keys list_id and fil_id.
 */
package de.ixdavex.android.oeffnungszeiten.api.data;

import com.google.gson.annotations.SerializedName;

public class FavoriteDAO {

	public long id;

	@SerializedName("list_id")
	public long listId;

	@SerializedName("fil_id")
	public long filId;
}
