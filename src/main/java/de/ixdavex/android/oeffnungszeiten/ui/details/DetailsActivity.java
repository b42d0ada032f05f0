/*
 * Detail screen that installs the layout's toolbar as the action bar and enables the up arrow in
 * it.
 */
package de.ixdavex.android.oeffnungszeiten.ui.details;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.ixdavex.android.oeffnungszeiten.R;

public class DetailsActivity extends AppCompatActivity {
	
	private FloatingActionButton mFabFavorite;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		// Not null here because setSupportActionBar was just called with the layout's toolbar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
}
