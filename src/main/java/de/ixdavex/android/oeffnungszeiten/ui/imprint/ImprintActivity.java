/*
 * Shows a toolbar titled with the info string and fills one text view. That view holds the app
 * name and, on a second line, version_text formatted with the build's VERSION_NAME.
 */
package de.ixdavex.android.oeffnungszeiten.ui.imprint;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import de.ixdavex.android.oeffnungszeiten.BuildConfig;
import de.ixdavex.android.oeffnungszeiten.R;

/**
 * The info screen: app name and version. Up and back return to the screen that opened it.
 */
public class ImprintActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imprint);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null only after setSupportActionBar, so this order is
        // required.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.info);

        TextView text = findViewById(R.id.imprint_text);
        text.setText(getString(R.string.app_name) + "\n" + getString(R.string.version_text, BuildConfig.VERSION_NAME));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home; finishing returns to the calling
        // screen, just as back does.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
