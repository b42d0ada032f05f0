/*
 * Runs the search screen, with a "what" field and a "where" field, a current-location button, a
 * clear button, a save action and a navigation drawer. Tapping either field opens a separate
 * picker activity seeded with the field's text. Query, location and save actions go to the
 * fragment tagged "searchFragment" and are dropped when no such fragment is attached. A new intent
 * is stored by onNewIntent and applied once in onResumeFragments, where a typed place name is
 * geocoded before it reaches the fragment. Device coordinates come from the fused client's last
 * known location, behind a runtime permission check whose result calls updateLocation again.
 */
package de.ixdavex.android.oeffnungszeiten.ui.search;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import de.ixdavex.android.oeffnungszeiten.R;
import de.ixdavex.android.oeffnungszeiten.ui.BaseActivity;
import de.ixdavex.android.oeffnungszeiten.ui.details.DetailsActivity;
import de.ixdavex.android.oeffnungszeiten.ui.searchwhat.SearchWhatActivity;
import de.ixdavex.android.oeffnungszeiten.ui.searchwhere.SearchWhereActivity;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

public class SearchActivity extends BaseActivity {
    /**
     * Log tag, used only for Geocoder failures.
     */
    private static final String TAG = SearchActivity.class.getSimpleName();
    /**
     * Extra key carrying the field's current text to the what/where picker activities.
     */
    public static final String EXTRA_CURRENT_QUERY = "EXTRA_CURRENT_QUERY";
    /**
     * Extra keys read in onResumeFragments from a newly delivered intent; radius defaults to 5 and
     * open-only to false when absent.
     */
    public static final String EXTRA_WHAT_QUERY = "EXTRA_WHAT_QUERY";
    public static final String EXTRA_WHERE_QUERY = "EXTRA_WHERE_QUERY";
    public static final String EXTRA_WHAT_OPEN = "EXTRA_WHAT_OPEN";
    public static final String EXTRA_WHAT_RADIUS = "EXTRA_WHAT_RADIUS";

    public ImageButton mButtonCurrentLocation;
    public EditText mSearchWhatView;
    public EditText mSearchWhereView;
    public View mLocationContainer;
    public ImageButton mButtonClearQuery;
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Set by onNewIntent and reset in onResumeFragments, so the extras of a new intent are applied
     * on one resume only, not on every later resume.
     */
    private boolean mIsNewIntent = false;

    /**
     * Toolbar clear button path: the text field is emptied by the caller, and the fragment is told
     * to drop its query.
     */
    public void clearQuery() {
        SearchFragment searchFragment = (SearchFragment) getSupportFragmentManager().findFragmentByTag("searchFragment");
        if (searchFragment != null) {
            searchFragment.onQueryCleared();
        }
    }

    @Override
    public int getNavId() {
        return R.id.nav_search;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, and only leaves the screen when the drawer is already
        // closed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Client later used by updateLocation to read the last known device location.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        mLocationContainer = findViewById(R.id.location_container);
        mButtonCurrentLocation = findViewById(R.id.buttonCurrentLocation);
        mButtonClearQuery = findViewById(R.id.buttonClearQuery);
        mSearchWhatView = (EditText) findViewById(R.id.queryWhat);
        mSearchWhereView = (EditText) findViewById(R.id.queryWhere);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        // Opens the picker with the current text, so editing starts from what is shown rather than
        // from empty.
        mSearchWhatView.setOnClickListener((view) -> {
            Intent intent = new Intent(this, SearchWhatActivity.class);
            intent.putExtra(EXTRA_CURRENT_QUERY, mSearchWhatView.getText().toString());
            startActivity(intent);
        });

        mSearchWhereView.setOnClickListener((view) -> {
            Intent intent = new Intent(this, SearchWhereActivity.class);
            intent.putExtra(EXTRA_CURRENT_QUERY, mSearchWhereView.getText().toString());
            startActivity(intent);
        });

        // Emptying the where text first means updateLocation hands an empty query string to the
        // fragment along with the device coordinates.
        mButtonCurrentLocation.setOnClickListener((view) -> {
            mSearchWhereView.setText("");
            updateLocation();
        });

        // Enlarge the touch area of the current-location button
        mLocationContainer.post(() -> {
            // Runs after layout via post, so getHitRect returns real bounds. Only right and bottom
            // grow: a hit rect of (10,10)-(58,58) becomes (10,10)-(158,158) in pixels, with left
            // and top unchanged.
            Rect delegateArea = new Rect();
            mButtonCurrentLocation.getHitRect(delegateArea);
            delegateArea.right += 100;
            delegateArea.bottom += 100;
            TouchDelegate expandedArea = new TouchDelegate(delegateArea, mButtonCurrentLocation);
            // getParent returns a ViewParent, which need not be a View, so the delegate is set
            // only when it is one.
            if (mButtonCurrentLocation.getParent() instanceof View) {
                ((View) mButtonCurrentLocation.getParent()).setTouchDelegate(expandedArea);
            }
        });

        mButtonClearQuery.setOnClickListener((view) -> {
            mSearchWhatView.setText("");
            clearQuery();
        });

        // A missing extra yields 0, so only a positive id opens the details screen on top of this
        // one; zero and negative values are ignored.
        long deepLinkId = getIntent().getLongExtra("deepLinkId", 0);
        if (deepLinkId > 0) {
            Intent intent = new Intent(this, DetailsActivity.class);
            intent.putExtra("id", deepLinkId);
            startActivity(intent);
        }

        // With no place typed at creation, the device location is fetched at once, which may first
        // trigger the permission prompt.
        if (mSearchWhereView.getText().toString().equals("")) {
            updateLocation();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes getIntent in onResumeFragments return these extras,
        // not the original launch intent.
        setIntent(intent);
        mIsNewIntent = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (R.id.action_save == id) {
            saveSearch();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Either permission is enough here, as in updateLocation.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
                (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            // The request code is not checked: any permission result after which one location
            // permission is granted leads to a new location fetch.
            updateLocation();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        // Runs on every resume, so both fields are refilled from the fragment's presenter state,
        // for example after returning from a picker activity.
        SearchFragment searchFragment = (SearchFragment) getSupportFragmentManager().findFragmentByTag("searchFragment");
        if (searchFragment != null) {
            mSearchWhatView.setText(searchFragment.getWhatQuery());
            mSearchWhereView.setText(searchFragment.getWhereQuery());
        }

        if (!mIsNewIntent) {
            return;
        }
        mIsNewIntent = false;

        String query = getIntent().getStringExtra(EXTRA_WHAT_QUERY);
        String location = getIntent().getStringExtra(EXTRA_WHERE_QUERY);
        boolean isOpen = getIntent().getBooleanExtra(EXTRA_WHAT_OPEN, false);
        // Open-only and radius are read here but used only when a what query is present as well.
        int radius = getIntent().getIntExtra(EXTRA_WHAT_RADIUS, 5);

        // Null means the extra was absent and the what query is left as is; an empty string still
        // goes to the fragment.
        if (query != null) {
            mSearchWhatView.setText(query);
            if (searchFragment != null) {
                searchFragment.onQueryChanged(query, isOpen, radius);
            }
        }

        if (location != null) {
            mSearchWhereView.setText(location);
            if (searchFragment != null) {
                // A typed place is geocoded synchronously to its first match, and those
                // coordinates are passed with isUserLocation false.
                if (!location.isEmpty()) {
                    Geocoder coder = new Geocoder(this);
                    List<Address> address;
                    try {
                        // May throw an IOException
                        address = coder.getFromLocationName(location, 1);
                        // An empty result and an IOException both end in onLocationNotFound; the
                        // exception is logged first.
                        if (address.size() > 0) {
                            searchFragment.onLocationChange(location, address.get(0).getLatitude(), address.get(0).getLongitude(), false);
                    } else {
                            searchFragment.onLocationNotFound();
                        }
                    } catch (IOException ex) {
                        Log.e(TAG, "Geocoder", ex);
                        searchFragment.onLocationNotFound();
                    }
                } else {
                    // An empty location clears the field; the fragment drops its location only
                    // when the hint is not the current-location string, so while that hint is
                    // showing, the device location stays in use.
                    mSearchWhereView.setText("");
                    if (!mSearchWhereView.getHint().equals(getString(R.string.current_location))) {
                        searchFragment.onLocationCleared();
                    }
                }
            }
        }
    }

    /**
     * Save action from the options menu; the fragment decides whether there is anything to save.
     */
    public void saveSearch() {
        SearchFragment searchFragment = (SearchFragment) getSupportFragmentManager().findFragmentByTag("searchFragment");
        if (searchFragment != null) {
            searchFragment.onSaveSearch();
        }
    }

    public void updateLocation() {
        // Permission is requested only when both fine and coarse are denied, with request code
        // 101; the answer arrives in onRequestPermissionsResult.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, 101);
        } else {
            // getLastLocation can deliver null when no fix is cached, and then nothing changes;
            // the listener is bound to this activity's lifecycle.
            fusedLocationClient.getLastLocation().addOnSuccessListener(this, location -> {
                if (location != null) {
                    SearchFragment searchFragment = (SearchFragment) getSupportFragmentManager().findFragmentByTag("searchFragment");
                    if (searchFragment != null) {
                        // Passes the where text, which is empty after the current-location button,
                        // with isUserLocation true.
                        searchFragment.onLocationChange(mSearchWhereView.getText().toString(), location.getLatitude(), location.getLongitude(), true);
                    }
                }
            });
        }
    }
}
