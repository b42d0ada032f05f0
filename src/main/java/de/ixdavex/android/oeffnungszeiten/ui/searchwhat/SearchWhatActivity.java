/*
 * Lets the user choose what to search for, either by typing a query or by picking a category from
 * the list, along with an only-open filter and a search radius. Both filter values are loaded from
 * the "default" shared preferences in onCreate. They are written back just before either path
 * starts SearchActivity with the query, the open flag and the radius as extras. After handing off,
 * the activity finishes itself, while the close button and the back key leave through a
 * finish-after-transition instead.
 */
package de.ixdavex.android.oeffnungszeiten.ui.searchwhat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.ixdavex.android.oeffnungszeiten.R;
import de.ixdavex.android.oeffnungszeiten.adapter.SearchWhatAdapter;
import de.ixdavex.android.oeffnungszeiten.adapter.SearchWhatAdapterListener;
import de.ixdavex.android.oeffnungszeiten.ui.search.SearchActivity;

public class SearchWhatActivity extends AppCompatActivity implements SearchWhatAdapterListener {

    private static final String TAG = SearchActivity.class.getSimpleName();

    EditText mSearchView;
    ImageButton mCloseButton;
    RecyclerView mRecyclerView;
    CheckBox mCheckboxOnlyOpen;
    SeekBar mSeekbarRadius;
    TextView mTextViewRadius;

    /**
     * Query passed in by SearchActivity and used only to prefill the text field; null or empty
     * leaves the field blank with just the hint.
     */
    private String mQuery;
    private SharedPreferences mSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_what);

        mSearchView = (EditText) findViewById(R.id.search_view);
        mCloseButton = (ImageButton) findViewById(R.id.buttonClose);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mCheckboxOnlyOpen = (CheckBox) findViewById(R.id.checkboxOnlyOpen);
        mSeekbarRadius = (SeekBar) findViewById(R.id.seekbarRadius);
        mTextViewRadius = (TextView) findViewById(R.id.textViewRadius);

        // The same keys are read here and written in saveSettings, so the screen reopens with the
        // last filter used for a search.
        mSettings = getSharedPreferences("default", Context.MODE_PRIVATE);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        SearchWhatAdapter adapter = new SearchWhatAdapter(this, this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(adapter);

        Intent intent = getIntent();
        mQuery = intent.getStringExtra(SearchActivity.EXTRA_CURRENT_QUERY);

        setupSearchView();

        // Seekbar progress 0 corresponds to a radius of 5
        mCheckboxOnlyOpen.setChecked(mSettings.getBoolean("preference_only_open", false));
        // A stored value of 12, for example, gives progress 7, and the label below shows 12 again.
        mSeekbarRadius.setProgress(mSettings.getInt("preference_radius", 5) - 5);
        mTextViewRadius.setText(getString(R.string.radius_text, mSeekbarRadius.getProgress() + 5));

        mSeekbarRadius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the label follows the slider while dragging; the value is persisted only
                // when a search is started.
                mTextViewRadius.setText(getString(R.string.radius_text, progress + 5));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * commit writes synchronously, so the values are stored before SearchActivity is launched and
     * this activity finishes.
     */
    @SuppressLint("CommitPrefEdits")
    private void saveSettings() {
        mSettings.edit()
                .putInt("preference_radius", mSeekbarRadius.getProgress() + 5)
                .putBoolean("preference_only_open",
                        mCheckboxOnlyOpen.isChecked())
                .commit();
    }

    private void setupSearchView() {
        mSearchView.setHint(getString(R.string.hint_what));
        if (!TextUtils.isEmpty(mQuery)) {
            mSearchView.setText(mQuery);
        }

        mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handle = false;
                // Only the keyboard's search action is consumed; any other action returns false so
                // the EditText keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mSearchView.clearFocus();
                    saveSettings();
                    Intent intent = new Intent(SearchWhatActivity.this, SearchActivity.class);
                    intent.putExtra(SearchActivity.EXTRA_WHAT_QUERY, v.getText().toString());
                    intent.putExtra(SearchActivity.EXTRA_WHAT_OPEN,
                            mCheckboxOnlyOpen.isChecked());
                    intent.putExtra(SearchActivity.EXTRA_WHAT_RADIUS,
                            mSeekbarRadius.getProgress() + 5);
                    startActivity(intent);
                    // Finishing here removes this screen from the back stack, so going back from
                    // the results does not return to it.
                    finish();
                    handle = true;
                }
                return handle;
            }
        });

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two-step close: a tap on a non-empty field clears it, and a tap on an empty
                // field leaves the screen.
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
     * Has the signature of an XML onClick handler; the view argument is ignored.
     */
    public void dismiss(View view) {
        ActivityCompat.finishAfterTransition(this);
    }

    @Override
    public void onBackPressed() {
        dismiss(null);
    }

    /**
     * Called by the adapter when a category row is chosen; it follows the same save-then-launch
     * path as the keyboard search, with the category text as the query.
     */
    @Override
    public void onCategorySelected(String category) {
        saveSettings();
        Intent intent = new Intent(SearchWhatActivity.this, SearchActivity.class);
        intent.putExtra(SearchActivity.EXTRA_WHAT_QUERY, category);
        intent.putExtra(SearchActivity.EXTRA_WHAT_OPEN, mCheckboxOnlyOpen.isChecked());
        intent.putExtra(SearchActivity.EXTRA_WHAT_RADIUS,
                mSeekbarRadius.getProgress() + 5);
        startActivity(intent);
        finish();
    }
}
