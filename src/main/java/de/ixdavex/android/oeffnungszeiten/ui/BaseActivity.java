/*
 * Shared base for the app's drawer-based screens: each subclass reports which drawer entry it
 * represents through getNavId, and this class handles taps in the navigation drawer and keeps the
 * matching entry highlighted. A tap either opens another internal screen, often finishing the
 * current one so screens are swapped rather than stacked, or opens a configured web address in an
 * external app. After any tap the drawer is closed, so each subclass layout must contain views
 * with the ids drawer_layout and nav_view.
 */
package de.ixdavex.android.oeffnungszeiten.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import de.ixdavex.android.oeffnungszeiten.R;
import de.ixdavex.android.oeffnungszeiten.ui.favorites.lists.FavoriteLists;
import de.ixdavex.android.oeffnungszeiten.ui.imprint.ImprintActivity;
import de.ixdavex.android.oeffnungszeiten.ui.newfiliale.NewFilialeActivity;
import de.ixdavex.android.oeffnungszeiten.ui.savedsearch.list.SavedSearchActivity;
import de.ixdavex.android.oeffnungszeiten.ui.search.SearchActivity;
import de.ixdavex.android.oeffnungszeiten.ui.vks.SearchVksActivity;

public abstract class BaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
	
	/**
	 * Menu item id of the drawer entry for this screen; it is compared with tapped ids and used to
	 * set the checked entry.
	 */
	protected abstract int getNavId();

	@SuppressWarnings("StatementWithEmptyBody")
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();
		
		// Tapping the current screen's own entry starts nothing; the drawer is just closed below.
		if (id == getNavId()) {
		
		} else if (id == R.id.nav_search) {
			Intent searchIntent = new Intent(this, SearchActivity.class);
			startActivity(searchIntent);
			finish();
		
		} else if (id == R.id.nav_favorites) {
			Intent searchIntent = new Intent(this, FavoriteLists.class);
			startActivity(searchIntent);
			// The search screen stays on the back stack so that back returns to it; any other
			// screen is replaced.
			if (getNavId() != R.id.nav_search) {
				finish();
			}
			
		} else if (id == R.id.nav_new_entry) {
			Intent intent = new Intent(this, NewFilialeActivity.class);
			startActivity(intent);
			
		} else if (id == R.id.nav_my_searches) {
			Intent searchIntent = new Intent(this, SavedSearchActivity.class);
			startActivity(searchIntent);
			if (getNavId() != R.id.nav_search) {
				finish();
			}
			
		} else if (id == R.id.nav_rate_app) {
			Intent goToMarket = new Intent(Intent.ACTION_VIEW)
					.setData(Uri.parse(getResources().getString(R.string.google_play_url)));
			// External links open only when some installed app can handle the URL; otherwise the
			// tap does nothing beyond closing the drawer.
			if (goToMarket.resolveActivity(getPackageManager()) != null) {
				startActivity(goToMarket);
			}
			
		} else if (id == R.id.nav_vks) {
			Intent searchVksIntent = new Intent(this, SearchVksActivity.class);
			startActivity(searchVksIntent);
			if (getNavId() != R.id.nav_search) {
				finish();
			}
			
		} else if (id == R.id.nav_info) {
			Intent intent = new Intent(this, ImprintActivity.class);
			startActivity(intent);
			
		} else if (id == R.id.nav_imprint) {
			Intent goToImprint = new Intent(Intent.ACTION_VIEW)
					.setData(Uri.parse(getResources().getString(R.string.imprint_url)));
			if (goToImprint.resolveActivity(getPackageManager()) != null) {
				startActivity(goToImprint);
			}
			
		} else if (id == R.id.nav_privacy) {
			Intent goToPrivacy = new Intent(Intent.ACTION_VIEW)
					.setData(Uri.parse(getResources().getString(R.string.privacy_url)));
			if (goToPrivacy.resolveActivity(getPackageManager()) != null) {
				startActivity(goToPrivacy);
			}
		
		}
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		drawer.closeDrawer(Gravity.START);
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		NavigationView navigationView = findViewById(R.id.nav_view);
		// Runs on every resume, so coming back to this screen with back highlights its entry
		// again.
		navigationView.setCheckedItem(getNavId());
	}
}
