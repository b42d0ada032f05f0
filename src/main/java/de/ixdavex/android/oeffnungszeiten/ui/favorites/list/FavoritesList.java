/*
 * Hosts a FavoritesListFragment for one list, taking the list's name and id from the launching
 * intent. The name becomes the toolbar title, and both values go to the fragment, which is placed
 * in R.id.content with its class name as tag.
 */
package de.ixdavex.android.oeffnungszeiten.ui.favorites.list;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import de.ixdavex.android.oeffnungszeiten.R;

public class FavoritesList extends AppCompatActivity {
    public static final String EXTRA_LIST_NAME = "list_name";
    public static final String EXTRA_LIST_ID = "list_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Shows the up arrow in the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String listName = getIntent().getStringExtra(EXTRA_LIST_NAME);
        // A missing list id defaults to 0.
        long listId = getIntent().getLongExtra(EXTRA_LIST_ID, 0);

        getSupportActionBar().setTitle(listName);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content, FavoritesListFragment.NewInstance(listName, listId), FavoritesListFragment.class.getSimpleName())
                .commit();
    }
}
