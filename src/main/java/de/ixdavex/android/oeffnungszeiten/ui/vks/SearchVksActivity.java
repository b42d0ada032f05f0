/*
 * Hosts the vks search screen. A date spinner, a radius seek bar and a free-text place field feed
 * one RxJava pipeline, which rebuilds SearchParams and hands them to the SearchVksFragment found
 * under the tag "searchVksFragment". The pipeline is built only when setSpinnerData is called with
 * the dates, and onPause tears it down, so the subscription lives between those two calls. Device
 * location takes a separate path: updateLocation reads the last known fix, asking for permission
 * first if needed, and passes the coordinates straight to the same fragment. The chosen radius is
 * kept in private shared preferences across launches.
 */
package de.ixdavex.android.oeffnungszeiten.ui.vks;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import de.ixdavex.android.oeffnungszeiten.R;
import de.ixdavex.android.oeffnungszeiten.ui.BaseActivity;
import de.ixdavex.android.oeffnungszeiten.util.location.GeocoderObservable;

import com.google.android.gms.location.FusedLocationProviderClient;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import com.jakewharton.rxbinding.widget.RxAdapterView;
import com.jakewharton.rxbinding.widget.RxSeekBar;
import com.jakewharton.rxbinding.widget.RxTextView;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class SearchVksActivity extends BaseActivity {

	private static final String TAG = SearchVksActivity.class.getSimpleName();

	/**
	 * Key for the last radius in the "default" preferences file; onCreate reads it with 25 as the
	 * fallback.
	 */
	private static final String PREFERENCE_VKS_RADIUS = "preference_vks_radius";

	public ImageButton mButtonCurrentLocation;
	public Spinner mDateSpinnerView;
	public SeekBar mSeekbarView;
	public TextView mTextViewRadius;
	public EditText mSearchWhereView;

	private FusedLocationProviderClient fusedLocationClient;
	
	private SharedPreferences mSettings;
	/**
	 * Set only when the activity starts without saved state, so a recreated activity (for example
	 * after rotation) does not look up the location again.
	 */
	private boolean mIsFirstStart = false;

	/**
	 * Held so the combined search stream can be cancelled in onPause and before setSpinnerData
	 * builds a new one.
	 */
	private Subscription mSubscription;

	@Override
	public int getNavId() {
		return R.id.nav_vks;
	}

	//
	// lifecycle stuff
	//

	@Override
	public void onBackPressed() {

		DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		// Back first closes an open navigation drawer and only leaves the screen when the drawer
		// is already shut.
		if (drawerLayout.isDrawerOpen(Gravity.START)) {
			drawerLayout.closeDrawer(Gravity.START);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_vks);

		fusedLocationClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(this);

		mButtonCurrentLocation = (ImageButton) findViewById(R.id.buttonCurrentLocation);
		mDateSpinnerView = (Spinner) findViewById(R.id.spinnerDate);
		mSeekbarView = (SeekBar) findViewById(R.id.seekbarRadius);
		mTextViewRadius = (TextView) findViewById(R.id.textViewRadius);
		mSearchWhereView = (EditText) findViewById(R.id.queryWhere);

		mSettings = getSharedPreferences("default", MODE_PRIVATE);
		// The stored radius goes to the seek bar and its label before any stream exists, so the
		// screen shows it from the start.
		int radius = mSettings.getInt(PREFERENCE_VKS_RADIUS, 25);
		mSeekbarView.setProgress(radius);
		mTextViewRadius.setText(String.format(getString(R.string.radius_text), radius));

		// toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar supportActionBar = getSupportActionBar();
		// requireNonNull makes a missing action bar fail here at once instead of at a later call.
		Objects.requireNonNull(supportActionBar).setDisplayShowTitleEnabled(false);

		// drawer (burger menu)
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.addDrawerListener(toggle);
		// syncState matches the burger icon to the drawer's current open or closed state.
		toggle.syncState();

		// add navigation listener
		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);

		// The field is cleared so a typed place no longer stands next to the device location; once
		// the pipeline exists, this also sends a new text event through it.
		mButtonCurrentLocation.setOnClickListener(v -> {
					updateLocation();
					mSearchWhereView.setText("");
				}
		);

		// savedInstanceState is null only on a fresh launch, never after recreation.
		if(savedInstanceState == null) {
			mIsFirstStart = true;
		}

		// The device location is looked up automatically only on a fresh start with an empty place
		// field.
		if(mIsFirstStart && mSearchWhereView.getText().toString().isEmpty()) {
			updateLocation();
		}

	}

	@Override protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the newest intent so later getIntent calls return it.
		setIntent(intent);
	}

	@Override protected void onPause() {
		// Stops the search stream, including any pending debounce or geocode, while paused; only a
		// new setSpinnerData call builds it again.
		if (mSubscription != null) {
			mSubscription.unsubscribe();
			mSubscription = null;
		}
		super.onPause();
	}

	@Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// Either permission is enough here, as in updateLocation. Any request code takes this
		// path.
		if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_COARSE_LOCATION)
				== PackageManager.PERMISSION_GRANTED)) {
			updateLocation();
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if(savedInstanceState == null) {
			mIsFirstStart = true;
		}
	}

	/**
	 * A new instance is built for each combined emission. hasLocation is true only when geocoding
	 * the typed place gave an address, and the subscriber fills in searchQuery on the main thread.
	 */
	public static class SearchParams {
		String date;
		int radius;
		boolean hasLocation = false;
		double latitude;
		double longitude;
		boolean isCurrentLocation = false;
		String searchQuery = "";

		@Override public String toString() {
			return "SearchParams{"
					+ "address=2131296330"
					+ ", date='" + date + '\''
					+ ", radius=" + radius
					+ '}';
		}
	}

	/**
	 * Receives the date list from the fragment, fills the spinner and then rebuilds the pipeline.
	 * combineLatest waits until each of its three streams has emitted once, then emits again on
	 * every later change from any of them.
	 */
	public void setSpinnerData(ArrayList<String> dates) {

		// set date spinner adapter
		ArrayAdapter<String> adapter =
				new ArrayAdapter<>(
						mDateSpinnerView.getContext(),
						android.R.layout.simple_spinner_item,
						android.R.id.text1,
						dates);
		adapter.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		// The adapter is set first because the date stream reads items back from it by position; a
		// negative position maps to "". The radius label updates on every seek bar move, but the
		// value passes on only after 500 ms without movement. Typed text is geocoded 500 ms after
		// the last keystroke, and a geocoder error becomes null.
		mDateSpinnerView.setAdapter(adapter);

		// build rx stuff

		// radius observer as int
		Observable<Integer> radiusObserver = RxSeekBar
				.changeEvents(mSeekbarView)
				.doOnNext(it -> mTextViewRadius.setText(String.format(getString(R.string.radius_text), ((SeekBar) it.view()).getProgress())))
				.debounce(500, TimeUnit.MILLISECONDS)
				.map(it -> ((SeekBar) it.view()).getProgress());

		// date observer as string
		Observable<String> dateObserver = RxAdapterView
				.itemSelections(mDateSpinnerView)
				.map(position ->
						position >= 0 ? ((String) mDateSpinnerView.getAdapter().getItem(position)) : "");

		// where observer as Address
		Observable<Address> addressObserver = RxTextView
				.textChangeEvents(mSearchWhereView)
				.debounce(500, TimeUnit.MILLISECONDS)
				.flatMap(event ->
						Observable
								.create(
										new GeocoderObservable(
												getApplicationContext(),
												event.text().toString(),
												1))
								.onErrorReturn(e -> null))
				.map(addresses -> {
					// Only the first address is kept; an empty list, or null from a failed lookup,
					// yields null, which leaves hasLocation false.
					if (addresses != null && addresses.size() > 0) {
						return addresses.get(0);
					} else {
						return null;
					}
				});

		// Drops the earlier pipeline so repeated calls never leave two subscriptions feeding the
		// fragment.
		if(mSubscription != null) {
			mSubscription.unsubscribe();
			mSubscription = null;
		}

		// build subscription
		mSubscription = Observable.combineLatest(
				addressObserver,
				dateObserver,
				radiusObserver,
				(address, date, radius) -> {
					// Example: a place resolving to 48.14, 11.58 with radius 25 gives hasLocation
					// true, those coordinates, radius 25 and the selected spinner string as date.
					SearchVksActivity.SearchParams searchParams = new SearchVksActivity.SearchParams();
					if (address != null) {
						searchParams.hasLocation = true;
						searchParams.latitude = address.getLatitude();
						searchParams.longitude = address.getLongitude();
					}
					searchParams.date = date;
					searchParams.radius = radius;
					return searchParams;
				})
				.retry()
				.subscribeOn(AndroidSchedulers.mainThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(
						searchParams -> {
							// debounce delivers on RxJava's computation scheduler, so observeOn
							// moves this handler to the main thread, where views and the fragment
							// may be touched. retry resubscribes the combined stream after an
							// upstream error. The query text is read from the field when the
							// emission arrives.
							searchParams.searchQuery = mSearchWhereView.getText().toString();

							// remember radius after destroy
							mSettings.edit().putInt(PREFERENCE_VKS_RADIUS, searchParams.radius).commit();

							// The label is rewritten from the debounced value, so it shows the
							// radius that was actually searched.
							mTextViewRadius.setText(String.format(getString(R.string.radius_text), searchParams.radius));

							SearchVksFragment fragment
									= (SearchVksFragment) getSupportFragmentManager().findFragmentByTag("searchVksFragment");

							// If the fragment is not attached yet, the emission is dropped.
							if (fragment != null) {
								fragment.onSearchParamsChange(searchParams);
							}
						},
						e -> {
							// Errors are logged, and the fragment switches to its server error
							// pane.
							Log.e(TAG, "searchParams", e);
							SearchVksFragment fragment = (SearchVksFragment) getSupportFragmentManager()
									.findFragmentByTag("searchVksFragment");
							if (fragment != null) {
								fragment.onError();
							}
						}

				);
	}

	/**
	 * Either location permission is enough. getLastLocation may give null when no recent fix
	 * exists, and then nothing happens. The success listener is tied to this activity, so it is
	 * removed when the activity stops. Otherwise both permissions are requested with code 101, and
	 * onRequestPermissionsResult calls this method again if one is granted.
	 */
	public void updateLocation() {

		if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_COARSE_LOCATION)
				== PackageManager.PERMISSION_GRANTED)) {
			// do it now

			//noinspection MissingPermission
			fusedLocationClient.getLastLocation().addOnSuccessListener(this, location -> {
				if (location != null) {

					SearchVksFragment fragment =
							(SearchVksFragment) getSupportFragmentManager()
									.findFragmentByTag("searchVksFragment");

					if (fragment != null) {
						fragment.onLocationChange(location.getLatitude(), location.getLongitude());
					}
				}
			});
		} else {
			// request the location permissions
			requestPermissions(new String[] {
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION
			}, 101);
		}
	}
}
