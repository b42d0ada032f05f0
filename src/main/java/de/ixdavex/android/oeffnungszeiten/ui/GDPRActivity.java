/*
 * Consent gate shown before the search screen: it stores acceptance in the private preferences
 * file "default" and, once accepted, forwards straight to SearchActivity and finishes itself. When
 * opened through a VIEW link, a numeric id is taken from the link's last path segment and passed
 * on as the deepLinkId extra. The three buttons open the privacy URL in a browser, record
 * acceptance, or close without recording anything.
 */
package de.ixdavex.android.oeffnungszeiten.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import de.ixdavex.android.oeffnungszeiten.R;
import de.ixdavex.android.oeffnungszeiten.ui.dialogs.AlertDialogFragment;
import de.ixdavex.android.oeffnungszeiten.ui.search.SearchActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GDPRActivity extends AppCompatActivity
		implements AlertDialogFragment.AlertDialogFragmentListener {
	
	private SharedPreferences settings;
	public static final String SETTING_GDPR_ACCEPTED = "SETTING_GDPR_ACCEPTED";
	
	/**
	 * Id parsed from an incoming link; 0 means none was found, and startApp then adds no extra.
	 */
	private long mDeepLinkId;
	
	public Button buttonInfoGdpr, buttonAcceptGdpr, buttonDenyGdpr;
	
	private void startApp() {
		Intent intent = new Intent(this, SearchActivity.class);
		
		if (mDeepLinkId != 0) {
			intent.putExtra("deepLinkId", mDeepLinkId);
		}
		
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onClickOk() {
	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gdpr);
		
		buttonInfoGdpr = (Button) findViewById(R.id.buttonInfoGdpr);
		buttonAcceptGdpr = (Button) findViewById(R.id.buttonAcceptGdpr);
		buttonDenyGdpr = (Button) findViewById(R.id.buttonDenyGdpr);
		
		Intent intent = getIntent();
		String action = intent.getAction();
		Uri data = intent.getData();
		
		if (Intent.ACTION_VIEW.equals(action) && data != null) {
			String lastPathSegment = data.getLastPathSegment();
			
			// Example: a last segment of "shop-42B.html" matches with group 1 "42", so mDeepLinkId
			// becomes 42; a segment without one capital letter right before .html leaves it at 0.
			Pattern r = Pattern.compile("^.*-(\\d+)[A-Z]\\.html$");
			Matcher m = r.matcher(lastPathSegment);
			if (m.find()) {
				mDeepLinkId = Long.parseLong(m.group(1));
			}
		}
		
		settings = getSharedPreferences("default", MODE_PRIVATE);
		
		// Consent given earlier skips this screen; startApp finishes the activity, but the
		// listeners below are still set.
		if (settings.getBoolean(SETTING_GDPR_ACCEPTED, false)) {
			startApp();
		}
		
		buttonInfoGdpr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(getResources().getString(R.string.privacy_url));
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				if (i.resolveActivity(getPackageManager()) != null) {
					startActivity(i);
				} else {
					AlertDialogFragment.NewInstance(getString(R.string.browser_app_needed))
							.show(getSupportFragmentManager(), "AlertDialogFragmentBrowser");
				}
			}
		});
		
		buttonAcceptGdpr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit writes synchronously, so the flag is stored before the next screen
				// starts.
				settings.edit().putBoolean(SETTING_GDPR_ACCEPTED, true).commit();
				startApp();
			}
		});
		
		buttonDenyGdpr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
