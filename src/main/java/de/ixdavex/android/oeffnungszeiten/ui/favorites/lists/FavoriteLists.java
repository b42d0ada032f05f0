/*
 * Runs the favourite-lists screen: onCreate installs the layout, toolbar, drawer toggle and
 * navigation listener, and the floating button hands new-list requests to the
 * FavoriteListsFragment it finds by tag. A back press closes an open drawer before anything else
 * happens.
 */
package de.ixdavex.android.oeffnungszeiten.ui.favorites.lists;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import de.ixdavex.android.oeffnungszeiten.R;
import de.ixdavex.android.oeffnungszeiten.ui.BaseActivity;

public class FavoriteLists extends BaseActivity {

    /**
     * Gives the base class R.id.nav_favorites as this screen's navigation id.
     */
    @Override
    public int getNavId() {
        return R.id.nav_favorites;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // While the drawer is open, back only closes it, so a second press is needed to leave the
        // screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_lists);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The lookup depends on the fragment having been added under exactly the tag
                // "favoritesListFragment"; the activity itself does no list work.
                FavoriteListsFragment fragment = (FavoriteListsFragment)getSupportFragmentManager().findFragmentByTag("favoritesListFragment");
                fragment.onNewListClicked();
            }
        });

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState makes the toolbar's drawer indicator match the drawer's current open or closed
        // state once the listener is attached.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Passing this means BaseActivity is the item-selected listener, so menu choices are
        // handled there.
        navigationView.setNavigationItemSelectedListener(this);

    }
}
