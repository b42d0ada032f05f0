/*
 * Hosts the details of one saved search. It reads the search's id and name from the intent, shows
 * the name as the toolbar title with up navigation, and places a SavedSearchDetailsFragment for
 * that id into R.id.content.
 */
package de.ixdavex.android.oeffnungszeiten.ui.savedsearch.details;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import de.ixdavex.android.oeffnungszeiten.R;

public class SavedSearchDetails extends AppCompatActivity {
    public static final String EXTRA_SAVED_SEARCH_ID = "saved_search_id";
    public static final String EXTRA_SAVED_SEARCH_NAME = "saved_search_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_saved_search_details);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A missing id extra becomes 0 and is passed on unchanged.
        long id = getIntent().getLongExtra(EXTRA_SAVED_SEARCH_ID, 0);
        String name = getIntent().getStringExtra(EXTRA_SAVED_SEARCH_NAME);

        getSupportActionBar().setTitle(name);

        getSupportFragmentManager().beginTransaction().replace(R.id.content, SavedSearchDetailsFragment.NewInstance(id), "SavedSearchDetailsFragment").commit();
    }
}
