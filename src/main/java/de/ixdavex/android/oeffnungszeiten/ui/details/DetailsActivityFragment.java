/*
 * Shows one FilialeDAO record inside a fragment that serves as the view for a DetailsPresenter.
 * onActivityCreated reads an id and an optional JSON-encoded record from the hosting activity's
 * intent. onPresenterPrepared and the retry button then ask the presenter to load data, and they
 * prefer the decoded record over the id. The presenter calls back through the DetailsView methods.
 * showLoading, setData and showMessage move the ViewAnimator between its loading, content and
 * message children, and setData also fills the views and attaches the click handlers. Dialing,
 * browsing, maps and contact creation are handed to other apps by intents; the dial, browse and
 * maps intents show an alert dialog when no app can handle them.
 */
package de.ixdavex.android.oeffnungszeiten.ui.details;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import de.ixdavex.android.oeffnungszeiten.R;
import de.ixdavex.android.oeffnungszeiten.api.data.FilialeDAO;
import de.ixdavex.android.oeffnungszeiten.ui.dialogs.AlertDialogFragment;
import de.ixdavex.android.oeffnungszeiten.ui.favorites.ChooseListFragment;
import de.ixdavex.android.oeffnungszeiten.util.mvp.BasePresenterFragment;
import de.ixdavex.android.oeffnungszeiten.util.mvp.PresenterFactory;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The presenter comes from the base class through getPresenterFactory and is handed over in
 * onPresenterPrepared. This class is also the target of the alert dialogs it shows, so it receives
 * their onClickOk callback.
 */
public class DetailsActivityFragment extends BasePresenterFragment<DetailsPresenter, DetailsView> implements DetailsView, AlertDialogFragment.AlertDialogFragmentListener {

    private static final String TAG = DetailsActivityFragment.class.getSimpleName();

    /**
     * Intent extra key for the record id, read as a long that falls back to 0 when the extra is
     * absent.
     */
    private static final String EXTRA_ID = "id";

    /**
     * Intent extra key for a Gson-serialized FilialeDAO. When it is present and decodes, it takes
     * precedence over the id for loading and for the favorites dialog.
     */
    public static final String EXTRA_FILIALE = "filiale";

    /**
     * Assigned only in onPresenterPrepared. The retry, edit, supplement-data and floating-button
     * handlers dereference it, so they depend on that call having happened first.
     */
    private DetailsPresenter mPresenter;

    /**
     * Id from the intent, or 0 when the extra is missing.
     */
    private long mId;

    /**
     * Record decoded from the intent JSON, or null when the extra is absent or holds null.
     */
    private FilialeDAO mFiliale;

    /**
     * Has three children: 0 is loading (showLoading), 1 is the filled content (setData) and 2 is
     * the message with the retry button (showMessage).
     */
    ViewAnimator mViewAnimator;

    TextView mMessageView;

    Button mButtonRetry;

    TextView mNameView;

    TextView mDescriptionView;

    TextView mAddressView;

    Button mPhoneView;

    TextView mFaxView;

    LinearLayout mFaxContainer;

    Button mWebsiteView;

    TextView mOpenState;

    LinearLayout mAddressContainer;

    Button mSupplementDataButton;

    LinearLayout mSupplementDataContainer;

    LinearLayout mDaysContainer;

    /**
     * Seven day rows. setData highlights one of them: day1 on Calendar.MONDAY, and so on through
     * day7 on Calendar.SUNDAY.
     */
    RelativeLayout mDay1Container;

    RelativeLayout mDay2Container;

    RelativeLayout mDay3Container;

    RelativeLayout mDay4Container;

    RelativeLayout mDay5Container;

    RelativeLayout mDay6Container;

    RelativeLayout mDay7Container;

    /**
     * Each row's hours text is built by createHoursString from that row's two open/close pairs.
     */
    TextView mDay1HoursView;

    TextView mDay2HoursView;

    TextView mDay3HoursView;

    TextView mDay4HoursView;

    TextView mDay5HoursView;

    TextView mDay6HoursView;

    TextView mDay7HoursView;

    /**
     * These buttons get their click listeners only inside setData, so they have no handler until
     * the first non-null record arrives.
     */
    FloatingActionButton mFabFavorite;

    FloatingActionButton mFabAddContact;

    FloatingActionButton mFabNavigate;

    public DetailsActivityFragment() {
    }

    @Override
    protected String tag() {
        return TAG;
    }

    /**
     * Stores the presenter and starts the first load from the values that onActivityCreated took
     * from the intent. A decoded record is passed directly; otherwise the load goes by id, which
     * is 0 if no id extra was given.
     */
    @Override
    protected void onPresenterPrepared(DetailsPresenter presenter) {
        mPresenter = presenter;

        if (mFiliale != null)
            presenter.loadData(mFiliale);
        else
            presenter.loadData(mId);
    }

    @Override
    protected PresenterFactory<DetailsPresenter> getPresenterFactory() {
        return new DetailsPresenterFactory();
    }

    //region Presenter interface

    @Override
    public void setData(FilialeDAO data) {
        // A null record changes nothing, so the ViewAnimator keeps whatever child it was showing.
        if (data != null) {
            // isOpen() is read as three states: 1 is open, 0 is closed, and any other value is
            // unknown. Each state gets its own background color and label.
            mOpenState.setBackgroundResource(data.isOpen() == 1 ? R.color.open_state : data.isOpen() == 0 ? R.color.closed_state : R.color.unknown_open_state);
            mOpenState.setText(getString(data.isOpen() == 1 ? R.string.open : data.isOpen() == 0 ? R.string.closed : R.string.open_undefined));

            // Hours are shown for states 1 and 0. A negative state hides the day list and shows
            // the supplement-data container instead.
            if (data.isOpen() >= 0) {
                mDay1HoursView.setText(createHoursString(data.monauf1, data.monzu1, data.monauf2, data.monzu2));
                mDay2HoursView.setText(createHoursString(data.diauf1, data.dizu1, data.diauf2, data.dizu2));
                mDay3HoursView.setText(createHoursString(data.miauf1, data.mizu1, data.miauf2, data.mizu2));
                mDay4HoursView.setText(createHoursString(data.doauf1, data.dozu1, data.doauf2, data.dozu2));
                mDay5HoursView.setText(createHoursString(data.frauf1, data.frzu1, data.frauf2, data.frzu2));
                mDay6HoursView.setText(createHoursString(data.saauf1, data.sazu1, data.saauf2, data.sazu2));
                mDay7HoursView.setText(createHoursString(data.soauf1, data.sozu1, data.soauf2, data.sozu2));

                // Uses the current day of the default calendar. All rows are cleared first so that
                // a second setData call on a later day does not leave two rows highlighted.
                int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                mDay1Container.setBackground(null);
                mDay2Container.setBackground(null);
                mDay3Container.setBackground(null);
                mDay4Container.setBackground(null);
                mDay5Container.setBackground(null);
                mDay6Container.setBackground(null);
                mDay7Container.setBackground(null);
                switch (currentDay) {
                    case (Calendar.MONDAY):
                        mDay1Container.setBackgroundResource(R.color.details_today_highlight);
                        break;
                    case (Calendar.TUESDAY):
                        mDay2Container.setBackgroundResource(R.color.details_today_highlight);
                        break;
                    case (Calendar.WEDNESDAY):
                        mDay3Container.setBackgroundResource(R.color.details_today_highlight);
                        break;
                    case (Calendar.THURSDAY):
                        mDay4Container.setBackgroundResource(R.color.details_today_highlight);
                        break;
                    case (Calendar.FRIDAY):
                        mDay5Container.setBackgroundResource(R.color.details_today_highlight);
                        break;
                    case (Calendar.SATURDAY):
                        mDay6Container.setBackgroundResource(R.color.details_today_highlight);
                        break;
                    case (Calendar.SUNDAY):
                        mDay7Container.setBackgroundResource(R.color.details_today_highlight);
                        break;
                }

                mDaysContainer.setVisibility(View.VISIBLE);
                mSupplementDataContainer.setVisibility(View.GONE);
            }
            else {
                mDaysContainer.setVisibility(View.GONE);
                mSupplementDataContainer.setVisibility(View.VISIBLE);
                // Sends the user into the presenter's edit flow, the same one the edit menu item
                // opens.
                mSupplementDataButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.onEdit(getContext());
                    }
                });
            }

            mNameView.setText(data.sname);

            mDescriptionView.setText(data.lname);

            // Produces "strasse nr, ort", for example "Main St 5, Springfield". A null part is
            // printed as the text null.
            mAddressView.setText(String.format("%s %s, %s", data.strasse, data.nr, data.ort));

            // The phone button is shown only for a non-blank number; a number made only of
            // whitespace counts as missing.
            if (data.telefon != null && !data.telefon.trim().isEmpty()) {
                mPhoneView.setText(data.telefon);
                // A final copy so that the anonymous listener can capture the record.
                final FilialeDAO filiale = data;
                mPhoneView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL opens a dialer with the number filled in but does not place
                        // the call. resolveActivity checks that some app can take the intent; if
                        // none can, an alert explains what is needed, targeted back here with
                        // request code 7001.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + filiale.telefon));
                        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                            startActivity(intent);
                        }
                        else {
                            AlertDialogFragment dialogFragment = AlertDialogFragment.NewInstance(getString(R.string.phone_app_needed));
                            dialogFragment.setTargetFragment(DetailsActivityFragment.this, 7001);
                            dialogFragment.show(getActivity().getSupportFragmentManager(), "AlertDialogFragment");
                        }
                    }
                });
                mPhoneView.setVisibility(View.VISIBLE);
            }
            else {
                mPhoneView.setVisibility(View.GONE);
            }

            // The fax row appears only for a non-blank value, and its container is hidden
            // otherwise.
            if (data.fax != null && !data.fax.trim().isEmpty()) {
                mFaxView.setText(data.fax);
                mFaxContainer.setVisibility(View.VISIBLE);
            }
            else {
                mFaxContainer.setVisibility(View.GONE);
            }

            if (data.url != null && !data.url.trim().isEmpty()) {
                final FilialeDAO filiale = data;
                mWebsiteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (filiale.url != null && !filiale.url.isEmpty()) {
                            Uri uri = Uri.parse(String.format("https://%s", filiale.url));
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                                startActivity(intent);
                            }
                            else {
                                AlertDialogFragment dialogFragment = AlertDialogFragment.NewInstance(getString(R.string.browser_app_needed));
                                dialogFragment.setTargetFragment(DetailsActivityFragment.this, 7002);
                                dialogFragment.show(getActivity().getSupportFragmentManager(), "AlertDialogFragmentBrowser");
                            }
                        }
                    }
                });
                mWebsiteView.setVisibility(View.VISIBLE);
            }
            else {
                mWebsiteView.setVisibility(View.GONE);
            }

            // Tapping the address opens a map search for the record's coordinates and uses sname
            // as the label in parentheses.
            final FilialeDAO filiale = data;
            View.OnClickListener navigateClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Locale.US keeps a dot as the decimal separator, so coordinates format as
                    // "52.520000,13.405000" even on locales that use a comma. %f always prints six
                    // decimals.
                    Uri gmmIntentUri = Uri.parse(String.format(Locale.US, "geo:0,0?q=%f,%f(%s)", filiale.latitude, filiale.longitude, filiale.sname));
                    Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    // Restricting the intent to this one package means resolveActivity finds
                    // nothing when that app is absent, even if another app could handle geo URIs,
                    // and the alert is shown instead.
                    intent.setPackage("com.google.android.apps.maps");
                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivity(intent);
                    }
                    else {
                        AlertDialogFragment dialogFragment = AlertDialogFragment.NewInstance(getString(R.string.google_maps_needed));
                        dialogFragment.setTargetFragment(DetailsActivityFragment.this, 7003);
                        dialogFragment.show(getActivity().getSupportFragmentManager(), "AlertDialogFragmentMap");
                    }
                }
            };
            mAddressContainer.setOnClickListener(navigateClickListener);

            // The three floating buttons delegate to the public handlers below, which forward to
            // the presenter.
            mFabFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DetailsActivityFragment.this.onFavoriteClicked();
                }
            });

            mFabAddContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DetailsActivityFragment.this.onAddContactClicked();
                }
            });

            mFabNavigate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DetailsActivityFragment.this.onNavigateClicked();
                }
            });

            // Switches to the content child only after every view and listener has been set.
            mViewAnimator.setDisplayedChild(1);
        }
    }

    @Override
    public void updateFavoriteStatus(boolean isFavorite) {
        // A filled icon marks a favorite and an outlined icon marks a non-favorite.
        mFabFavorite.setImageResource(isFavorite ? R.drawable.ic_favorite_black_24dp : R.drawable.ic_favorite_border_black_24dp);
    }

    @Override
    public void showLoading() {
        // Child 0 is the loading state.
        mViewAnimator.setDisplayedChild(0);
    }

    @Override
    public void showMessage(String message) {
        // Child 2 shows the message together with the retry button.
        mMessageView.setText(message);
        mViewAnimator.setDisplayedChild(2);
    }

    @Override
    public void showFavoritesListSelectFragment() {
        // Uses the decoded record's id when one exists; otherwise it uses mId, which is 0 if the
        // intent carried neither extra. Request code 300 routes the dialog's result back to this
        // fragment.
        Long filialeId = mFiliale != null ? mFiliale.id : mId;
        ChooseListFragment dialogFragment = ChooseListFragment.newInstance(filialeId);
        dialogFragment.setTargetFragment(this, 300);
        dialogFragment.show(getActivity().getSupportFragmentManager(), "ChooseListFragment");
    }

    @Override
    public void showAddContact(FilialeDAO filiale) {
        final FilialeDAO filiale1 = filiale;
        // The fax is passed as the second number and stored as a work fax. The postal line uses
        // the same "strasse nr, ort" layout as the address view.
        insertContact(filiale1.sname, filiale1.telefon, filiale1.fax, filiale1.url, String.format(Locale.US, "%s %s, %s", filiale1.strasse, filiale1.nr, filiale1.ort));
    }

    @Override
    public void showRoute(double latitude, double longitude) {
        // A google.navigation URI asks the maps app to route to the coordinates. Locale.US keeps
        // the decimal dot, as in the address handler.
        Uri gmmIntentUri = Uri.parse(String.format(Locale.US, "google.navigation:q=%f,%f", latitude, longitude));
        Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        intent.setPackage("com.google.android.apps.maps");
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
        else {
            AlertDialogFragment dialogFragment = AlertDialogFragment.NewInstance(getString(R.string.google_maps_needed));
            dialogFragment.setTargetFragment(this, 7004);
            dialogFragment.show(getActivity().getSupportFragmentManager(), "AlertDialogFragmentRoute");
        }
    }

    @Override
    public android.content.ContentResolver getContentResolver() {
        // The application context's resolver does not hold onto the activity, but getContext()
        // must be non-null, so this only works while the fragment is attached.
        return getContext().getApplicationContext().getContentResolver();
    }

    //endregion

    //region Fragment lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked, and the edit action would not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The extras are read from the hosting activity's intent, so that activity must already
        // exist at this point.
        mId = getActivity().getIntent().getLongExtra(EXTRA_ID, 0);

        if (getActivity().getIntent().hasExtra(EXTRA_FILIALE)) {
            String fileGson = getActivity().getIntent().getStringExtra(EXTRA_FILIALE);
            if (fileGson != null) {
                Gson gson = new Gson();
                // The TypeToken gives Gson the target type. A malformed string makes fromJson
                // throw a JsonSyntaxException here.
                Type filialeType = new com.google.gson.reflect.TypeToken<FilialeDAO>(){}.getType();
                mFiliale = gson.fromJson(fileGson, filialeType);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_details, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The edit action opens the same presenter flow as the supplement-data button. Other items
        // go to the default handling.
        if (item.getItemId() == R.id.action_edit) {
            mPresenter.onEdit(getContext());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_details, container, false);

        mViewAnimator = rootView.findViewById(R.id.viewAnimator);
        mMessageView = rootView.findViewById(R.id.messageView);
        mButtonRetry = rootView.findViewById(R.id.button_retry);

        mNameView = rootView.findViewById(R.id.name);
        mDescriptionView = rootView.findViewById(R.id.description);
        mAddressView = rootView.findViewById(R.id.address);
        mPhoneView = rootView.findViewById(R.id.phone);
        mFaxView = rootView.findViewById(R.id.fax);
        mFaxContainer = rootView.findViewById(R.id.faxContainer);
        mWebsiteView = rootView.findViewById(R.id.website);
        mOpenState = rootView.findViewById(R.id.openState);
        mAddressContainer = rootView.findViewById(R.id.addressContainer);

        mSupplementDataButton = rootView.findViewById(R.id.supplement_data_button);
        mSupplementDataContainer = rootView.findViewById(R.id.container_supplement_data);

        mDaysContainer = rootView.findViewById(R.id.days_container);
        mDay1Container = rootView.findViewById(R.id.day1_container);
        mDay2Container = rootView.findViewById(R.id.day2_container);
        mDay3Container = rootView.findViewById(R.id.day3_container);
        mDay4Container = rootView.findViewById(R.id.day4_container);
        mDay5Container = rootView.findViewById(R.id.day5_container);
        mDay6Container = rootView.findViewById(R.id.day6_container);
        mDay7Container = rootView.findViewById(R.id.day7_container);

        mDay1HoursView = rootView.findViewById(R.id.day1_hours);
        mDay2HoursView = rootView.findViewById(R.id.day2_hours);
        mDay3HoursView = rootView.findViewById(R.id.day3_hours);
        mDay4HoursView = rootView.findViewById(R.id.day4_hours);
        mDay5HoursView = rootView.findViewById(R.id.day5_hours);
        mDay6HoursView = rootView.findViewById(R.id.day6_hours);
        mDay7HoursView = rootView.findViewById(R.id.day7_hours);

        mFabFavorite = rootView.findViewById(R.id.fabFavorite);
        mFabAddContact = rootView.findViewById(R.id.fabAddContact);
        mFabNavigate = rootView.findViewById(R.id.fabNavigate);

        // Retry repeats the first load and keeps the same preference for the decoded record over
        // the id.
        mButtonRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mFiliale != null)
                    mPresenter.loadData(mFiliale);
                else
                    mPresenter.loadData(mId);
            }
        });

        return rootView;
    }

    //endregion

    public void onFavoriteClicked() {
        // Hands the presenter a ContentResolver from the application context, the same source that
        // getContentResolver uses.
        mPresenter.onFavoriteClicked(getContext().getApplicationContext().getContentResolver());
    }

    public void onNavigateClicked() {
        mPresenter.onNavigateClicked();
    }

    public void onAddContactClicked(){
        mPresenter.onAddContactClicked();
    }

    /**
     * A value that is null, empty or exactly the text "false" counts as missing. A pair produces
     * "open - close" only when both ends are present. If the first pair is missing, the day reads
     * as closed even when the second pair exists; otherwise a present second pair is appended
     * after " / ". For example, 08:00, 12:00, 14:00, 18:00 gives "08:00 - 12:00 / 14:00 - 18:00",
     * while 08:00, 12:00, false, null gives "08:00 - 12:00".
     */
    private String createHoursString(String auf1, String zu1, String auf2, String zu2) {
        auf1 = auf1 == null || auf1.equals("false") ? null : auf1;
        zu1 = zu1 == null || zu1.equals("false") ? null : zu1;
        auf2 = auf2 == null || auf2.equals("false") ? null : auf2;
        zu2 = zu2 == null || zu2.equals("false") ? null : zu2;

        String time1 = auf1 == null || auf1.isEmpty() || zu1 == null || zu1.isEmpty() ? "" : String.format("%s - %s", auf1, zu1);
        String time2 = auf2 == null || auf2.isEmpty() || zu2 == null || zu2.isEmpty() ? "" : String.format("%s - %s", auf2, zu2);

        String times = time1.isEmpty() ? getString(R.string.closed) : time2.isEmpty() ? time1 : String.format("%s / %s", time1, time2);

        return times;
    }

    private void insertContact(String name, String phone, String mobilePhone, String website, String postal) {
        // Opens the system contact editor with the fields pre-filled. Nothing is saved until the
        // user confirms in that editor.
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

        // Extra that asks the contacts editor to finish after saving, so the user returns to this
        // screen.
        intent.putExtra("finishActivityOnSaveCompleted", true);

        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        // The phone is stored as a work number, and only when it is non-empty.
        if (phone != null && !phone.isEmpty()) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        }
        // The second number is stored as a work fax.
        if (mobilePhone != null && !mobilePhone.isEmpty()) {
            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, mobilePhone);
            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);
        }
        if (website != null && !website.isEmpty()) {
            // Insert has no direct website extra, so the URL is added as a data row with the
            // Website MIME type through Insert.DATA.
            ArrayList<ContentValues> contactData = new ArrayList<ContentValues>();

            ContentValues websiteRow = new ContentValues();
            websiteRow.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
            websiteRow.put(ContactsContract.CommonDataKinds.Website.URL, website);
            contactData.add(websiteRow);

            intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, contactData);
        }
        // The postal address is stored as a work address.
        if (postal != null && !postal.isEmpty()) {
            intent.putExtra(ContactsContract.Intents.Insert.POSTAL, postal);
            intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
        }

        startActivity(intent);
    }

    /**
     * Confirming one of the alert dialogs needs no further action here.
     */
    @Override
    public void onClickOk() {

    }
}
