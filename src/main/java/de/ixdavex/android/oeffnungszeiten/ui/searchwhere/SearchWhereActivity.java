/*
 * Lets the user type a place and suggests matching cities while typing. Text changes from the
 * field are rate-limited and passed to SearchWherePresenter, which fetches suggestions and returns
 * them through setData to the list adapter. The text-change subscription exists only between
 * onResume and onPause, so input is observed only while the screen is in the foreground.
 * Submitting the keyboard search or tapping a suggested city starts SearchActivity with the place
 * as its where query.
 */
package de.ixdavex.android.oeffnungszeiten.ui.searchwhere;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.ixdavex.android.oeffnungszeiten.R;
import de.ixdavex.android.oeffnungszeiten.adapter.SearchWhereAdapter;
import de.ixdavex.android.oeffnungszeiten.api.data.LocationDAO;
import de.ixdavex.android.oeffnungszeiten.ui.search.SearchActivity;
import de.ixdavex.android.oeffnungszeiten.util.mvp.BasePresenterActivity;
import de.ixdavex.android.oeffnungszeiten.util.mvp.PresenterFactory;

import com.jakewharton.rxbinding.widget.TextViewTextChangeEvent;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class SearchWhereActivity extends BasePresenterActivity<SearchWherePresenter, SearchWhereView> implements SearchWhereView,
        SearchWhereAdapter.SearchWhereAdapterListener {

    private static final String TAG = SearchWhereActivity.class.getSimpleName();

    EditText mSearchView;
    ImageButton mCloseButton;
    RecyclerView mRecyclerView;
    private String mQuery;
    private SearchWhereAdapter mAdapter;
    /**
     * Received through onPresenterPrepared; the text-change handler dereferences it on every
     * emitted event.
     */
    private SearchWherePresenter mPresenter;
    /**
     * Live text-change subscription, created on each resume and cancelled in onPause so that
     * resumes never stack duplicate subscriptions.
     */
    private Subscription mSubscription;

    @Override
    protected void onPresenterPrepared(SearchWherePresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    protected PresenterFactory<SearchWherePresenter> getPresenterFactory() {
        return new SearchWherePresenterFactory();
    }

    @Override
    protected String tag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_where);

        mSearchView = (EditText) findViewById(R.id.search_view);
        mCloseButton = (ImageButton) findViewById(R.id.buttonClose);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mAdapter = new SearchWhereAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);

        Intent intent = getIntent();
        mQuery = intent.getStringExtra(SearchActivity.EXTRA_CURRENT_QUERY);
    }

    @Override
    protected void onPause() {
        // Stops the autocomplete stream before leaving the foreground; a request already running
        // inside the presenter is not cancelled by this.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
        super.onPause();
    }

    public void dismiss(View view) {
        ActivityCompat.finishAfterTransition(this);
    }

    @Override
    public void onBackPressed() {
        dismiss(null);
    }

    @Override
    public void setData(List<LocationDAO> list) {
        mAdapter.setData(list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume and rebinds all listeners, along with a fresh text subscription to
        // replace the one onPause released.
        setupSearchView();
    }

    private void setupSearchView() {
        mSearchView.setHint(getString(R.string.hint_where));
        if (!TextUtils.isEmpty(mQuery)) {
            mSearchView.setText(mQuery);
            // Moves the cursor to the end of the prefilled text so that typing appends to it.
            mSearchView.setSelection(mQuery.length());
            // Prefilled once, so a later resume keeps what the user typed since.
            mQuery = null;
        }

        // Text change events, rate-limited before triggering an autocomplete search
        Observable<TextViewTextChangeEvent> searchView = com.jakewharton.rxbinding.widget.RxTextView.textChangeEvents(mSearchView);
        // throttleLast keeps at most one event per 100 ms, and debounce then waits for 200 ms
        // without new events, so typing "Ber" quickly yields a single search for "Ber". Both
        // operators emit on a background scheduler, so observeOn brings events back to the main
        // thread where the presenter and views are used. RxBinding requires subscribing on the
        // main thread and emits the current text right away.
        mSubscription = searchView.throttleLast(100, TimeUnit.MILLISECONDS).debounce(200, TimeUnit.MILLISECONDS).onBackpressureLatest()
                .subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<TextViewTextChangeEvent>() {
            @Override
            public void call(TextViewTextChangeEvent event) {

                mPresenter.search(event.text().toString());
            }
        });

        mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handle = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mSearchView.clearFocus();

                    Intent intent = new Intent(SearchWhereActivity.this, SearchActivity.class);
                    // The typed text goes out as the where query, and this screen stays open
                    // underneath.
                    intent.putExtra(SearchActivity.EXTRA_WHERE_QUERY, mSearchView.getText().toString());
                    startActivity(intent);
                    handle = true;
                }
                return handle;
            }
        });

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same two-step close as the what screen: clear the field first, then leave once
                // it is empty.
                if (mSearchView.getText().toString().isEmpty()) {
                    dismiss(null);
                } else {
                    mSearchView.setText("");
                }
            }
        });

        mSearchView.requestFocus();
    }

    /**
     * Used by city clicks; passes the city as the where query.
     */
    private void onSearch(String city) {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra(SearchActivity.EXTRA_WHERE_QUERY, city);
        startActivity(intent);
    }

    @Override
    public void onCityClicked(String city) {
        onSearch(city);
    }
}
