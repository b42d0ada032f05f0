/*
 * Runs a three-page wizard for entering a new entry or editing an existing one. The first page
 * takes name and address, the second phone, website and tags, and the third opening times per
 * weekday and contact details. All pages share the one NewFilialeModel owned by the activity,
 * which they reach through PageCallbacks.getData(). Every text watcher writes its field into that
 * model and calls notifyDataChanged, which recomputes from the presenter's per-page validation how
 * many pages the pager exposes, then refreshes the bottom buttons. The next button validates the
 * visible page: on the first page it geocodes the address off the main thread and stores the
 * coordinates before moving on, and on the last it asks the presenter to submit. Until
 * onPresenterPrepared delivers the presenter, the pager exposes no pages.
 */
package de.ixdavex.android.oeffnungszeiten.ui.newfiliale;

import android.content.Context;
import android.content.res.TypedArray;
import android.location.Address;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;

import de.ixdavex.android.oeffnungszeiten.R;
import de.ixdavex.android.oeffnungszeiten.ui.dialogs.AlertDialogFragment;
import de.ixdavex.android.oeffnungszeiten.ui.dialogs.TimePickerFragment;
import de.ixdavex.android.oeffnungszeiten.util.location.GeocoderObservable;
import de.ixdavex.android.oeffnungszeiten.util.mvp.BasePresenterActivity;
import de.ixdavex.android.oeffnungszeiten.util.mvp.PresenterFactory;
import de.ixdavex.android.oeffnungszeiten.util.regex.ValidationHelper;
import de.ixdavex.android.oeffnungszeiten.util.viewpager.SmartFragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Serves as the presenter's view, as the PageCallbacks host for the three page fragments, and as
 * the alert dialog listener whose onClickOk closes the screen.
 */
public class NewFilialeActivity extends BasePresenterActivity<NewFilialeActivityPresenter, NewFilialeActivityView>
		implements NewFilialeActivityView, PageCallbacks, AlertDialogFragment.AlertDialogFragmentListener {

	/**
	 * Only the presence of this intent extra is checked here, and it switches the screen into edit
	 * mode; the whole intent is handed to presenter.init.
	 */
	public static final String EXTRA_FILIALE = "filiale";

	private static final String TAG = "NewFilialeActivity";

	ViewPager mViewPager;
	private MyPagerAdapter mAdapterViewPager;

	Button mNextButton;

	Button mPreviousButton;

	/**
	 * Created together with the activity so that it already exists when a fragment calls getData()
	 * from its onCreate. The fragments write straight into its data object.
	 */
	private final NewFilialeModel mModel = new NewFilialeModel();

	/**
	 * Set once in onCreate. SecondFragment reads it to hide and skip the tags field.
	 */
	private boolean mIsEdit = false;

	/**
	 * Stays null until onPresenterPrepared; recalculateCutOffPage treats null as "no pages
	 * reachable".
	 */
	private NewFilialeActivityPresenter mPresenter;

	/** The address lookup of the first page; released when the activity is destroyed. */
	private Subscription mGeocodeSubscription;

	@Override
	public Context getContext() {
		// Hands out the application context rather than the activity, so whatever receives it,
		// such as presenter.init, gets a context that is not tied to this activity.
		return getApplicationContext();
	}

	@Override
	public NewFilialeModel getData() {
		// Returns the shared model instance itself, so edits made by one page are seen by the
		// activity and by the other pages.
		return mModel;
	}

	@Override
	protected PresenterFactory<NewFilialeActivityPresenter> getPresenterFactory() {
		return new NewFilialeActivityPresenterFactory();
	}

	@Override
	public boolean isEdit() {
		return mIsEdit;
	}

	@Override
	public void notifyDataChanged() {
		// The pager is rebuilt only when the number of reachable pages actually changed, while the
		// button labels are refreshed on every call, including on every keystroke in any page.
		if (recalculateCutOffPage()) {
			mAdapterViewPager.notifyDataSetChanged();
		}

		updateBottomBar();
	}

	@Override
	public void onClickOk() {
		// Runs when the success dialog shown after a submit is confirmed, and ends the flow by
		// closing the screen.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, otherwise they return null.
		setContentView(R.layout.activity_new_filiale);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mNextButton = (Button) findViewById(R.id.button_next);
		mPreviousButton = (Button) findViewById(R.id.button_previous);

		// Edit mode depends only on whether the extra exists; its content is not inspected here.
		if (getIntent().getStringExtra(EXTRA_FILIALE) != null) {
			mIsEdit = true;
		}

		// The up arrow is handled in onOptionsItemSelected.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		if (mIsEdit) {
			setTitle(getString(R.string.edit_entry));
		}

		// A new adapter starts with a cut-off of -1, so getCount() is 0 until notifyDataChanged
		// runs with a presenter.
		mAdapterViewPager = new MyPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapterViewPager);

		// Only page selection matters here: it keeps the next and previous buttons in step after
		// swipes as well as after setCurrentItem calls.
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				updateBottomBar();
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		mNextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The current page of the pager decides which branch below runs: 0 checks the
				// address, 2 submits, and anything else just advances.
				final int position = mViewPager.getCurrentItem();
				// The adapter keeps track of the live fragment at each position. All three page
				// fragments implement ValidationFragment, so the cast holds for positions 0 to 2.
				ValidationFragment fragment = (ValidationFragment) mAdapterViewPager.getRegisteredFragment(position);

				// Validation flags every failing field on the page, so on failure the user sees
				// all errors at once.
				if (fragment.validateAndShowErrors()) {
					if (position == 0) {

						// The address is checked against the geocoder before the user may leave
						// the first page.
						final FilialeSubmitDAO data = mPresenter.getData();

						// The query reads street and number, then a comma, then area code and
						// city.
						final Observable<List<Address>> observable =
								Observable.create(new GeocoderObservable(getApplicationContext(),
										String.format("%s %s, %s %s",
												data.street, data.number, data.areaCode, data.city), 1));
						// The lookup runs on the IO scheduler so it does not block the UI. Results
						// are delivered on the main thread because the callbacks touch the pager
						// and show snackbars. The subscription is kept so onDestroy can cancel it.
						mGeocodeSubscription = observable.subscribeOn(Schedulers.io())
								.observeOn(AndroidSchedulers.mainThread())
								.subscribe(new Action1<List<Address>>() {
									@Override
									public void call(final List<Address> addressList) {
										// An empty result means the address could not be resolved.
										// The user stays on the first page and sees a snackbar.
										if (addressList.size() > 0) {
											final Address address = addressList.get(0);
											// Only the first match is used; its coordinates go
											// into the presenter's data before the page changes.
											mPresenter.getData().latitude = address.getLatitude();
											mPresenter.getData().longitude = address.getLongitude();

											mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
										} else {
											Snackbar.make(mViewPager, R.string.address_not_valid, Snackbar.LENGTH_LONG)
													.show();
										}
									}
								}, new Action1<Throwable>() {
									@Override
									public void call(final Throwable throwable) {
										// Any error raised by the lookup ends up here and leaves
										// the user on the first page.
										Snackbar.make(mViewPager, R.string.could_not_check_address_try_again_later, Snackbar.LENGTH_LONG)
												.show();
									}
								});
					} else if (position == 2) {
						// The third page is the last one, so its next button, labelled submit by
						// updateBottomBar, hands the form to the presenter.
						mPresenter.submitForm();
					} else {
						// ViewPager clamps the index to the adapter's count, so this only moves if
						// recalculateCutOffPage has already exposed the next page.
						mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
					}
				} else {
					// Moves focus to the first field that carries an error, in the page's own
					// order.
					fragment.focusFirstError();
				}
			}
		});

		mPreviousButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going back needs no validation. The button is invisible on the first page, and
				// ViewPager clamps a negative index to 0.
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Cancels a pending address lookup so that a late result cannot change the pager or show a
		// snackbar after the activity is gone.
		if (mGeocodeSubscription != null) {
			mGeocodeSubscription.unsubscribe();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// The up arrow simply closes this screen and consumes the event.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPresenterPrepared(final NewFilialeActivityPresenter presenter) {
		// Stored first because notifyDataChanged below needs the presenter in order to compute the
		// reachable pages.
		mPresenter = presenter;

		presenter.init(getIntent(), getContext());
		// Decides which side owns the form data. If a restored fragment marked the model as
		// initialized, the presenter adopts the model's data; otherwise the model takes over the
		// data the presenter just set up from the intent and is marked initialized.
		if (mModel.isInitialized) {
			mPresenter.mData = mModel.data;
		} else {
			mModel.data = mPresenter.mData;
			mModel.isInitialized = true;
		}

		// This is the first time the reachable pages are computed with a presenter, so the pager
		// gets its pages here.
		notifyDataChanged();
	}

	private boolean recalculateCutOffPage() {
		// Without a presenter, the cut-off is forced to -1, which makes getCount() return 0.
		// Returning true still makes the caller refresh the pager.
		if (mPresenter == null) {
			if (mAdapterViewPager.getCutOffPage() != -1) {
				mAdapterViewPager.setCutOffPage(-1);
			}
			return true;
		}

		// The cut-off is the first page that does not validate, or 3 if all do
		int cutOff = -1;
		// Example: if pages 0 and 1 validate and page 2 does not, the loop breaks at i = 2 with
		// cutOff = 1. The increment makes it 2, and getCount() returns min(3, 3) = 3. If page 0
		// fails, cutOff goes from -1 to 0 and only one page is shown.
		for (int i = 0; i < 3; ++i) {
			if (mPresenter.validate(i)) {
				cutOff = i;
			} else {
				break;
			}
		}

		// cutOff leaves the loop at 2 or less, so this increment always applies. It turns the last
		// consecutively valid index into the index of the first invalid page, or 3 when all pages
		// are valid.
		if (cutOff < 3) {
			cutOff++;
		}

		// The adapter is only touched when the value differs, so most keystrokes cause no
		// notifyDataSetChanged.
		if (mAdapterViewPager.getCutOffPage() != cutOff) {
			mAdapterViewPager.setCutOffPage(cutOff);
			return true;
		}

		return false;
	}

	@Override
	public void showError(final String msg) {
		// The snackbar is anchored to the next button, which is present whatever page is shown.
		Snackbar.make(mNextButton, msg, Snackbar.LENGTH_LONG).show();
	}

	@Override
	public void showSuccessDialog() {
		// The activity listens to this dialog, and confirming it reaches onClickOk, which finishes
		// the activity.
		AlertDialogFragment dialog = AlertDialogFragment
				.NewInstance(getString(R.string.data_send_successful_thanks));
		dialog.show(getSupportFragmentManager(), "AlertDialogFragment");
	}

	@Override
	protected String tag() {
		return TAG;
	}

	private void updateBottomBar() {
		// Position 2 is the last page, so its button reads submit, matching the submit branch of
		// the next button.
		int position = mViewPager.getCurrentItem();
		if (position == 2) {
			mNextButton.setText(R.string.submit);
		} else {
			mNextButton.setText(R.string.next);
		}

		// INVISIBLE rather than GONE keeps the previous button's space on the first page, so the
		// bar layout does not shift.
		mPreviousButton.setVisibility(position <= 0 ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * Implemented by every page so that the activity's next button can validate the current page
	 * and move focus without knowing which page it is.
	 */
	interface ValidationFragment {
		void focusFirstError();

		boolean validateAndShowErrors();
	}

	/**
	 * First page: collects name, notes and the address parts that the next button geocodes.
	 */
	public static class FirstFragment extends Fragment implements ValidationFragment {
		public static FirstFragment newInstance() {
			return new FirstFragment();
		}

		EditText mNameView;

		EditText mNotesView;

		EditText mStreetView;

		EditText mNumberView;

		EditText mAreaCodeView;

		EditText mCityView;

		/**
		 * Set in onAttach and cleared in onDetach. It is used both to fetch the shared model and
		 * to report edits.
		 */
		private PageCallbacks mCallbacks;
		private NewFilialeModel mModel;

		@Override
		public void focusFirstError() {
			// Checks the fields in the same order they are validated and focuses only the first
			// one with an error. Notes and number are never validated, so they are not checked
			// here.
			if (mNameView.getError() != null) {
				mNameView.requestFocus();
			} else if (mStreetView.getError() != null) {
				mStreetView.requestFocus();
			} else if (mAreaCodeView.getError() != null) {
				mAreaCodeView.requestFocus();
			} else if (mCityView.getError() != null) {
				mCityView.requestFocus();
			}
		}

		@Override
		public void onAttach(Context context) {
			super.onAttach(context);

			// Fails fast if the hosting activity cannot supply the shared model and the change
			// callback.
			if (!(context instanceof PageCallbacks)) {
				throw new ClassCastException("Activity must implement PageFragmentCallbacks");
			}

			mCallbacks = (PageCallbacks) context;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// onAttach has already run at this point, so mCallbacks is set. The model reference
			// comes from the activity and is not a copy.
			mModel = mCallbacks.getData();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_new_filiale_first, container, false);
			mNameView = (EditText) rootView.findViewById(R.id.name);
			mNotesView = (EditText) rootView.findViewById(R.id.notes);
			mStreetView = (EditText) rootView.findViewById(R.id.street);
			mNumberView = (EditText) rootView.findViewById(R.id.number);
			mAreaCodeView = (EditText) rootView.findViewById(R.id.area_code);
			mCityView = (EditText) rootView.findViewById(R.id.city);

			// The fields are filled before the watchers are attached in onViewCreated, so setting
			// the initial text does not write back into the model or trigger notifyDataChanged.
			mNameView.setText(mModel.data.name);
			mNotesView.setText(mModel.data.notes);
			mStreetView.setText(mModel.data.street);
			mNumberView.setText(mModel.data.number);
			mAreaCodeView.setText(mModel.data.areaCode);
			mCityView.setText(mModel.data.city);

			return rootView;
		}

		@Override
		public void onDetach() {
			super.onDetach();
			mCallbacks = null;
		}

		@Override
		public void onViewCreated(final View view, final Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);

			// Every watcher follows the same pattern: it copies its field into the model, then
			// asks the activity to recompute the reachable pages and the buttons.
			mNameView.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					// A null Editable is stored as an empty string, so the isEmpty checks in
					// validateAndShowErrors get a string from these watchers.
					mModel.data.name = s != null ? s.toString() : "";
					mCallbacks.notifyDataChanged();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}
			});

			mNotesView.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					mModel.data.notes = s != null ? s.toString() : "";
					mCallbacks.notifyDataChanged();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}
			});

			mStreetView.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					mModel.data.street = s != null ? s.toString() : "";
					mCallbacks.notifyDataChanged();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}
			});

			mNumberView.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					mModel.data.number = s != null ? s.toString() : "";
					mCallbacks.notifyDataChanged();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}
			});

			mAreaCodeView.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					mModel.data.areaCode = s != null ? s.toString() : "";
					mCallbacks.notifyDataChanged();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}
			});

			mCityView.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					mModel.data.city = s != null ? s.toString() : "";
					mCallbacks.notifyDataChanged();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}
			});
		}

		@Override
		public void onViewStateRestored(final Bundle savedInstanceState) {
			super.onViewStateRestored(savedInstanceState);

			// A non-null bundle means the fragment is being recreated. Marking the shared model as
			// initialized makes onPresenterPrepared, if it runs afterwards, push the model's data
			// into the presenter instead of replacing it.
			if (savedInstanceState != null) {
				mModel.isInitialized = true;
			}
		}

		@Override
		public boolean validateAndShowErrors() {
			// Every rule is evaluated, with no early return, so each failing field gets its own
			// error message.
			boolean result = true;

			if (mModel.data.name.isEmpty()) {
				mNameView.setError(getString(R.string.please_enter_name));
				result = false;
			}

			if (mModel.data.street.isEmpty()) {
				mStreetView.setError(getString(R.string.please_enter_street));
				result = false;
			}

			// The area code must be present and must also pass ValidationHelper.checkIsAreaCode.
			if (mModel.data.areaCode.isEmpty() || !ValidationHelper.checkIsAreaCode(mModel.data.areaCode)) {
				mAreaCodeView.setError(getString(R.string.please_enter_area_code));
				result = false;
			}

			if (mModel.data.city.isEmpty()) {
				mCityView.setError(getString(R.string.please_enter_city));
				result = false;
			}

			return result;
		}

	}

	/**
	 * Second page: optional phone and website, plus tags that are required only when creating a
	 * new entry.
	 */
	public static class SecondFragment extends Fragment implements ValidationFragment {
		public static SecondFragment newInstance() {
			return new SecondFragment();
		}

		EditText mPhoneView;

		EditText mWebsiteView;

		EditText mTagsView;

		TextView mTagsDescriptionView;

		private PageCallbacks mCallbacks;
		private NewFilialeModel mModel;

		@Override
		public void focusFirstError() {
			if (mPhoneView.getError() != null) {
				mPhoneView.requestFocus();
			} else if (mWebsiteView.getError() != null) {
				mWebsiteView.requestFocus();
			} else if (mTagsView.getError() != null) {
				mTagsView.requestFocus();
			}
		}

		@Override
		public void onAttach(Context context) {
			super.onAttach(context);

			if (!(context instanceof PageCallbacks)) {
				throw new ClassCastException("Activity must implement PageFragmentCallbacks");
			}

			mCallbacks = (PageCallbacks) context;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			mModel = mCallbacks.getData();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_new_filiale_second, container, false);
			mPhoneView = (EditText) rootView.findViewById(R.id.phone_number);
			mWebsiteView = (EditText) rootView.findViewById(R.id.website);
			mTagsView = (EditText) rootView.findViewById(R.id.tags);
			mTagsDescriptionView = (TextView) rootView.findViewById(R.id.tags_description);

			// In edit mode, both the tags field and its description are hidden.
			// validateAndShowErrors skips the tags rule in that case too.
			if (mCallbacks.isEdit()) {
				mTagsDescriptionView.setVisibility(View.GONE);
				mTagsView.setVisibility(View.GONE);
			} else {
				mTagsDescriptionView.setVisibility(View.VISIBLE);
				mTagsView.setVisibility(View.VISIBLE);
			}

			// Filled before the watchers are attached in onViewCreated, for the same reason as on
			// the first page.
			mPhoneView.setText(mModel.data.phone);
			mWebsiteView.setText(mModel.data.website);
			mTagsView.setText(mModel.data.tags);

			return rootView;
		}

		@Override
		public void onDetach() {
			super.onDetach();
			mCallbacks = null;
		}

		@Override
		public void onViewCreated(final View view, final Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);

			// Same write-into-model-and-notify pattern as the first page.
			mPhoneView.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					mModel.data.phone = s != null ? s.toString() : "";
					mCallbacks.notifyDataChanged();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}
			});

			mWebsiteView.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					mModel.data.website = s != null ? s.toString() : "";
					mCallbacks.notifyDataChanged();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}
			});

			mTagsView.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					mModel.data.tags = s != null ? s.toString() : "";
					mCallbacks.notifyDataChanged();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}
			});
		}

		@Override
		public void onViewStateRestored(final Bundle savedInstanceState) {
			super.onViewStateRestored(savedInstanceState);

			if (savedInstanceState != null) {
				mModel.isInitialized = true;
			}
		}

		@Override
		public boolean validateAndShowErrors() {
			boolean result = true;
			// The phone number is optional: the format check runs only when the field has content,
			// and the same holds for the website below.
			if (!mModel.data.phone.isEmpty() && !ValidationHelper.checkIsPhone(mModel.data.phone)) {
				mPhoneView.setError(getString(R.string.please_enter_valid_phone_number));
				result = false;
			}
			if (!mModel.data.website.isEmpty() && !ValidationHelper.checkIsUrl(mModel.data.website)) {
				mWebsiteView.setError(getString(R.string.please_enter_valid_website));
				result = false;
			}
			// The tags rule applies only when creating an entry. In edit mode the field is hidden
			// and never flagged.
			if (!ValidationHelper.checkTags(mModel.data.tags) && !mCallbacks.isEdit()) {
				mTagsView.setError(getString(R.string.please_enter_at_least_two_tags));
				result = false;
			}
			return result;
		}
	}

	/**
	 * Third page: up to two opening intervals for each of seven days, filled through a time
	 * picker, plus an optional contact name and email.
	 */
	public static class ThirdFragment extends Fragment implements ValidationFragment, TimePickerFragment.TimePickerFragmentListener {
		public static ThirdFragment newInstance() {
			return new ThirdFragment();
		}

		EditText mContactNameView;

		EditText mContactEmailView;

		/**
		 * Holds one Day per weekday index 0 to 6, in the order of the resource arrays, so
		 * mDays.get(i) matches model index i.
		 */
		ArrayList<Day> mDays;

		/**
		 * Groups the views of one weekday: the copy button, the toggle for the second interval,
		 * both interval rows and their four time fields.
		 */
		static class Day {
			Button actionButton;

			ImageButton showSecondButton;

			LinearLayout first;

			LinearLayout second;

			EditText firstOpen;

			EditText firstClose;

			EditText secondOpen;

			EditText secondClose;

			String name;
			/**
			 * The weekday index, used to pick the picker's target, the copy source, and the model
			 * slot.
			 */
			int position;
		}

		private PageCallbacks mCallbacks;
		private NewFilialeModel mModel;

		@Override
		public void focusFirstError() {
			// Searches days in order and, within a day, first open, first close, second open, then
			// second close. Only when no time field has an error is the email field considered.
			Day d;
			for (int i = 0; i < 7; ++i) {
				d = mDays.get(i);
				if (d.firstOpen.getError() != null) {
					d.firstOpen.requestFocus();
					return;
				}
				if (d.firstClose.getError() != null) {
					d.firstClose.requestFocus();
					return;
				}
				if (d.secondOpen.getError() != null) {
					d.secondOpen.requestFocus();
					return;
				}
				if (d.secondClose.getError() != null) {
					d.secondClose.requestFocus();
					return;
				}
			}

			if (mContactEmailView.getError() != null) {
				mContactEmailView.requestFocus();
			}
		}

		@Override
		public void onAttach(Context context) {
			super.onAttach(context);

			if (!(context instanceof PageCallbacks)) {
				throw new ClassCastException("Activity must implement PageFragmentCallbacks");
			}

			mCallbacks = (PageCallbacks) context;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			mModel = mCallbacks.getData();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_new_filiale_third, container, false);
			mContactNameView = (EditText) rootView.findViewById(R.id.contact_name);
			mContactEmailView = (EditText) rootView.findViewById(R.id.contact_email);

			// These watchers are attached before the setText calls at the end of onCreateView.
			// Those calls therefore run them, writing the same values back and calling
			// notifyDataChanged.
			mContactNameView.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					mModel.data.contactName = s != null ? s.toString() : "";
					mCallbacks.notifyDataChanged();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}
			});

			mContactEmailView.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					mModel.data.contactEmail = s != null ? s.toString() : "";
					mCallbacks.notifyDataChanged();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}
			});

			// The seven day names are indexed like the id arrays below.
			String[] days = getResources().getStringArray(R.array.day_names_english);

			// Each typed array lists one view id per weekday. They are recycled once the loop has
			// resolved every id.
			final TypedArray actionButtonIds = getResources().obtainTypedArray(R.array.day_action_buttons_ids);
			final TypedArray moreButtonIds = getResources().obtainTypedArray(R.array.day_more_buttons_ids);
			final TypedArray firstLayoutIds = getResources().obtainTypedArray(R.array.day_first_container_ids);
			final TypedArray secondLayoutIds = getResources().obtainTypedArray(R.array.day_second_container_ids);

			final TypedArray firstOpenIds = getResources().obtainTypedArray(R.array.day_first_open_ids);
			final TypedArray firstCloseIds = getResources().obtainTypedArray(R.array.day_first_close_ids);
			final TypedArray secondOpenIds = getResources().obtainTypedArray(R.array.day_second_open_ids);
			final TypedArray secondCloseIds = getResources().obtainTypedArray(R.array.day_second_close_ids);

			mDays = new ArrayList<>();

			for (int i = 0; i < 7; ++i) {
				final Day day = new Day();
				day.position = i;
				day.name = days[i];

				// getResourceId(i, 0) looks up the view id for day i. A missing entry yields 0.
				day.actionButton = (Button) rootView.findViewById(actionButtonIds.getResourceId(i, 0));
				day.showSecondButton = (ImageButton) rootView.findViewById(moreButtonIds.getResourceId(i, 0));
				day.first = (LinearLayout) rootView.findViewById(firstLayoutIds.getResourceId(i, 0));
				day.second = (LinearLayout) rootView.findViewById(secondLayoutIds.getResourceId(i, 0));

				day.firstOpen = (EditText) rootView.findViewById(firstOpenIds.getResourceId(i, 0));
				day.firstClose = (EditText) rootView.findViewById(firstCloseIds.getResourceId(i, 0));
				day.secondOpen = (EditText) rootView.findViewById(secondOpenIds.getResourceId(i, 0));
				day.secondClose = (EditText) rootView.findViewById(secondCloseIds.getResourceId(i, 0));

				// The fields are filled from the model before their watchers are attached further
				// down, so this does not write back into the model.
				day.firstOpen.setText(mModel.data.getFirstOpen(i));
				day.firstClose.setText(mModel.data.getFirstClose(i));
				String so = mModel.data.getSecondOpen(i);
				day.secondOpen.setText(so);
				String sc = mModel.data.getSecondClose(i);
				day.secondClose.setText(sc);
				// The second interval row is shown when either of its times is set. Otherwise it
				// keeps its layout visibility.
				if (!so.isEmpty() || !sc.isEmpty()) {
					day.second.setVisibility(View.VISIBLE);
				}

				// Not focusable, so a tap does not open the keyboard; times are entered only
				// through the picker started by the click listener.
				day.firstOpen.setFocusable(false);
				day.firstOpen.setFocusableInTouchMode(false);
				day.firstOpen.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Codes passed to the picker: 1 first open, 2 first close, 3 second open,
						// 4 second close, decoded again in onTimeSet.
						showTimePickerDialog(day.position, 1, day.firstOpen);
					}
				});

				day.firstClose.setFocusable(false);
				day.firstClose.setFocusableInTouchMode(false);
				day.firstClose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showTimePickerDialog(day.position, 2, day.firstClose);
					}
				});

				day.secondOpen.setFocusable(false);
				day.secondOpen.setFocusableInTouchMode(false);
				day.secondOpen.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showTimePickerDialog(day.position, 3, day.secondOpen);
					}
				});

				day.secondClose.setFocusable(false);
				day.secondClose.setFocusableInTouchMode(false);
				day.secondClose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showTimePickerDialog(day.position, 4, day.secondClose);
					}
				});

				// A copy of the loop index, so each watcher writes its own day's slot in the
				// model.
				final int position = i;
				day.firstOpen.addTextChangedListener(new TextWatcher() {
					@Override
					public void afterTextChanged(Editable s) {
						// Writes through the model's indexed setters. Changes from the picker,
						// from copying and from onTimeSet all pass through here.
						mModel.data.setFirstOpen(position, s != null ? s.toString() : "");
						mCallbacks.notifyDataChanged();
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}
				});

				day.firstClose.addTextChangedListener(new TextWatcher() {
					@Override
					public void afterTextChanged(Editable s) {
						mModel.data.setFirstClose(position, s != null ? s.toString() : "");
						mCallbacks.notifyDataChanged();
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}
				});

				day.secondOpen.addTextChangedListener(new TextWatcher() {
					@Override
					public void afterTextChanged(Editable s) {
						mModel.data.setSecondOpen(position, s != null ? s.toString() : "");
						mCallbacks.notifyDataChanged();
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}
				});

				day.secondClose.addTextChangedListener(new TextWatcher() {
					@Override
					public void afterTextChanged(Editable s) {
						mModel.data.setSecondClose(position, s != null ? s.toString() : "");
						mCallbacks.notifyDataChanged();
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}
				});


				// Toggles the second interval row. Hiding it does not clear its times in the
				// model.
				day.showSecondButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						day.second.setVisibility(day.second.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
					}
				});

				// The first day's button copies its times to all other days. Every other day's
				// button copies the previous day's times into its own fields.
				day.actionButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (day.position == 0) {
							final Day referenceDay = mDays.get(0);

							// The text is read from the first day's fields rather than from the
							// model. The errors on the source fields are cleared as well.
							final String firstOpen = referenceDay.firstOpen.getText().toString();
							final String firstClose = referenceDay.firstClose.getText().toString();
							final String secondOpen = referenceDay.secondOpen.getText().toString();
							final String secondClose = referenceDay.secondClose.getText().toString();

							referenceDay.firstOpen.setError(null);
							referenceDay.firstClose.setError(null);
							referenceDay.secondOpen.setError(null);
							referenceDay.secondClose.setError(null);

							Day d;
							// Days 1 to 6 receive the copy. setText runs their watchers, so the
							// model is updated too.
							for (int i = 1; i < 7; ++i) {
								d = mDays.get(i);
								d.firstOpen.setText(firstOpen);
								d.firstClose.setText(firstClose);
								d.secondOpen.setText(secondOpen);
								d.secondClose.setText(secondClose);

								// A filled second interval opens the target's second row. An empty
								// one leaves the row's visibility unchanged.
								if (!secondOpen.isEmpty() || !secondClose.isEmpty()) {
									d.second.setVisibility(View.VISIBLE);
								}

								d.firstOpen.setError(null);
								d.firstClose.setError(null);
								d.secondOpen.setError(null);
								d.secondClose.setError(null);
							}
						} else {
							// Example: pressing the button of day 3 copies day 2's four times into
							// day 3 and clears the errors on both days.
							final Day sourceDay = mDays.get(day.position - 1);

							final String firstOpen = sourceDay.firstOpen.getText().toString();
							final String firstClose = sourceDay.firstClose.getText().toString();
							final String secondOpen = sourceDay.secondOpen.getText().toString();
							final String secondClose = sourceDay.secondClose.getText().toString();

							sourceDay.firstOpen.setError(null);
							sourceDay.firstClose.setError(null);
							sourceDay.secondOpen.setError(null);
							sourceDay.secondClose.setError(null);

							final Day targetDay = mDays.get(day.position);

							targetDay.firstOpen.setText(firstOpen);
							targetDay.firstClose.setText(firstClose);
							targetDay.secondOpen.setText(secondOpen);
							targetDay.secondClose.setText(secondClose);

							if (!secondOpen.isEmpty() || !secondClose.isEmpty()) {
								targetDay.second.setVisibility(View.VISIBLE);
							}

							targetDay.firstOpen.setError(null);
							targetDay.firstClose.setError(null);
							targetDay.secondOpen.setError(null);
							targetDay.secondClose.setError(null);
						}
					}
				});

				// Days are added in index order, which keeps mDays.get(i) aligned with day i.
				mDays.add(day);
			}

			// TypedArrays must be recycled after use; the resolved ids are already stored in the
			// Day objects.
			actionButtonIds.recycle();
			moreButtonIds.recycle();
			firstLayoutIds.recycle();
			secondLayoutIds.recycle();

			firstOpenIds.recycle();
			firstCloseIds.recycle();
			secondOpenIds.recycle();
			secondCloseIds.recycle();

			// Set after the loop; this fires the contact watchers attached above.
			mContactNameView.setText(mModel.data.contactName);
			mContactEmailView.setText(mModel.data.contactEmail);

			return rootView;
		}

		@Override
		public void onDetach() {
			super.onDetach();
			mCallbacks = null;
		}

		@Override
		public void onTimeSet(final int position, final int timePosition, final int hour, final int minute) {
			// position and timePosition are the values passed to showTimePickerDialog and handed
			// on to the picker. Any unknown timePosition is ignored.
			Day d = mDays.get(position);
			switch (timePosition) {
				case 1:
					// Zero-pads both parts, so hour 9 and minute 5 become "09:05". setText runs
					// the watcher, which stores the time in the model.
					d.firstOpen.setText(String.format("%02d:%02d", hour, minute));
					d.firstOpen.setError(null);
					break;
				case 2:
					d.firstClose.setText(String.format("%02d:%02d", hour, minute));
					d.firstClose.setError(null);
					break;
				case 3:
					d.secondOpen.setText(String.format("%02d:%02d", hour, minute));
					d.secondOpen.setError(null);
					break;
				case 4:
					d.secondClose.setText(String.format("%02d:%02d", hour, minute));
					d.secondClose.setError(null);
					break;
				default:
					break;
			}
		}

		@Override
		public void onViewStateRestored(final Bundle savedInstanceState) {
			super.onViewStateRestored(savedInstanceState);

			if (savedInstanceState != null) {
				mModel.isInitialized = true;
			}
		}

		/**
		 * Opens the picker preset to the field's current time, or 00:00 if there is none.
		 */
		public void showTimePickerDialog(int position, int timePosition, EditText view) {
			int hour = 0;
			int minute = 0;

			String currentText = view.getText().toString();
			if (!currentText.isEmpty()) {
				final String[] timeParts = currentText.split(":");
				// Only text with exactly one colon is parsed, so "18:30" gives 18 and 30, while
				// "8" keeps 0 and 0.
				if (timeParts.length == 2) {

					try {
						// hour is assigned before minute is parsed. With "12:xx", hour stays 12
						// and minute stays 0 after the exception.
						hour = Integer.parseInt(timeParts[0]);
						minute = Integer.parseInt(timeParts[1]);
					} catch (NumberFormatException ex) {

					}
				}
			}

			TimePickerFragment newFragment = TimePickerFragment.NewInstance(position, timePosition, hour, minute);
			// This fragment becomes the picker's target, so the picker can call back into it
			// through onTimeSet.
			newFragment.setTargetFragment(this, 1001);
			newFragment.show(getActivity().getSupportFragmentManager(), "timePicker");
		}

		@Override
		public boolean validateAndShowErrors() {
			// Every day and both intervals are checked with no early exit, so all faulty fields
			// are flagged in one pass.
			boolean result = true;

			Day d;
			for (int i = 0; i < 7; ++i) {
				d = mDays.get(i);
				// When an interval is invalid, the specific fields are flagged: a bad format gives
				// invalid_time on that field. An incomplete pair flags its empty side; open wins
				// when both sides are empty.
				if (!mModel.data.isValidTimeFirst(i)) {
					result = false;
					if (!mModel.data.isValidOpenFirst(i)) {
						d.firstOpen.setError(getString(R.string.invalid_time));
					}
					if (!mModel.data.isValidCloseFirst(i)) {
						d.firstClose.setError(getString(R.string.invalid_time));
					}
					if (!mModel.data.isValidCombinationFirst(i)) {
						if (mModel.data.getFirstOpen(i).isEmpty()) {
							d.firstOpen.setError(getString(R.string.please_enter_time));
						} else if (mModel.data.getFirstClose(i).isEmpty()) {
							d.firstClose.setError(getString(R.string.please_enter_time));
						}
					}
				}
				if (!mModel.data.isValidTimeSecond(i)) {
					result = false;
					if (!mModel.data.isValidOpenSecond(i)) {
						d.secondOpen.setError(getString(R.string.invalid_time));
					}
					if (!mModel.data.isValidCloseSecond(i)) {
						d.secondClose.setError(getString(R.string.invalid_time));
					}
					if (!mModel.data.isValidCombinationSecond(i)) {
						if (mModel.data.getSecondOpen(i).isEmpty()) {
							d.secondOpen.setError(getString(R.string.please_enter_time));
						} else if (mModel.data.getSecondClose(i).isEmpty()) {
							d.secondClose.setError(getString(R.string.please_enter_time));
						}
					}
				}
			}

			// The email is optional and is checked against Patterns.EMAIL_ADDRESS only when it is
			// filled.
			if (!mModel.data.contactEmail.isEmpty()
					&& !Patterns.EMAIL_ADDRESS.matcher(mModel.data.contactEmail).matches()) {
				mContactEmailView.setError(getString(R.string.please_enter_valid_email));
				result = false;
			}

			return result;
		}
	}

	/**
	 * An inner class, so setCutOffPage can call notifyDataChanged. The activity reads the cut-off
	 * through getCutOffPage.
	 */
	public class MyPagerAdapter extends SmartFragmentStatePagerAdapter {
		/**
		 * Total number of pages. Positions 0 to 2 map to the three fragments in getItem.
		 */
		private final int NUM_ITEMS = 3;
		/**
		 * Index of the first page that does not validate, 3 when all do, or -1 with no presenter.
		 * Only recalculateCutOffPage sets it.
		 */
		private int mCutOffPage = -1;

		MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		// Returns the number of pages up to the cut-off page
		@Override
		public int getCount() {
			// Example: a cut-off of -1 gives 0 pages, 1 gives 2 pages, and 3 is capped to 3 pages.
			return Math.min(mCutOffPage + 1, NUM_ITEMS);
		}

		// Returns the fragment to display for that page
		@Override
		public Fragment getItem(int position) {
			// A fresh fragment is returned for each request. Each one fetches the shared model
			// itself in onCreate.
			switch (position) {
				case 0:
					return FirstFragment.newInstance();
				case 1:
					return SecondFragment.newInstance();
				case 2:
					return ThirdFragment.newInstance();
				default:
					// No other position is reachable, because getCount() never exceeds 3.
					return null;
			}
		}

		// Pages have no title
		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}

		public int getCutOffPage() {
			return mCutOffPage;
		}

		public void setCutOffPage(final int cutOffPage) {
			// Stores the value, then calls notifyDataChanged. recalculateCutOffPage only sets a
			// value that differs from the stored one.
			this.mCutOffPage = cutOffPage;
			notifyDataChanged();
		}
	}
}
