/*
 * Shows a company's name, address, phone, e-mail and opening hours from the company object and
 * logo that AngebotView puts in the starting Intent. onCreate fills the views and wires the
 * buttons, then loadOZ binds the opening-hours list to a ListView. onClick handles navigation,
 * mail and calling. The company field is set once in onCreate and read again by onClick for the
 * e-mail address and phone number.
 */
package de.ixdavex.android.oeffnungszeiten.angebote;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import de.ixdavex.android.oeffnungszeiten.ui.imprint.ImprintActivity;
import de.ixdavex.android.oeffnungszeiten.R;
import de.ixdavex.android.oeffnungszeiten.service.CompanyElement;
import de.ixdavex.android.oeffnungszeiten.service.TextFitTextView;
import de.ixdavex.android.oeffnungszeiten.service.ZeitenElement;

import java.util.List;

public class CompanyView extends Activity implements View.OnClickListener {

    private CompanyElement company = null;
    private ImageView imgBild = null;
    private TextView txtName = null;
    private TextView txtStrasse = null;
    private TextView txtOrt = null;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.companyview);

        // Get the Extras (company)
        company = (CompanyElement) getIntent().getExtras().getSerializable("company");
        // and the Extras (Companybild)
        final Bitmap bitmap = (Bitmap) getIntent().getParcelableExtra("bmp");

        // Company (Bild, Strasse, PLZ, Ort)
        imgBild = (ImageView) findViewById(R.id.imgBild);
        imgBild.setImageBitmap(bitmap);

        txtName = (TextView) findViewById(R.id.txtName);
        txtName.setText(company.getTitle());
        txtStrasse = (TextView) findViewById(R.id.txtStrasse);
        // Street and number, then ZIP and city, are each joined with a single space, e.g.
        // "Hauptstr" and "5" give "Hauptstr 5".
        txtStrasse.setText(company.getStreet() + " " + company.getNumber());
        txtOrt = (TextView) findViewById(R.id.txtOrt);
        txtOrt.setText(company.getZIP() + " " + company.getCity());

        // Berschrift
        TextFitTextView txtHeader = (TextFitTextView) findViewById(R.id.txtHeader);
        txtHeader.setText(company.getTitle());
        txtHeader.setMinEms(12);
        txtHeader.setFitTextToBox(true);

        // Button (MJ, Info, Back)
        Button btnMJ = (Button) findViewById(R.id.btnMarktjagd);
        btnMJ.setOnClickListener(this);
        Button btnInfo = (Button) findViewById(R.id.btnInfo);
        btnInfo.setOnClickListener(this);
        Button btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        // Button (Telefon/E-Mail)
        Button btnTelefon = (Button) findViewById(R.id.btnTelefon);
        // An empty phone or e-mail hides its button with INVISIBLE, which keeps its space in the
        // layout, and attaches no listener, so onClick only receives those ids when a value is
        // present.
        if (!company.getPhone().equals("")) {

            btnTelefon.setOnClickListener(this);
            btnTelefon.setText(company.getPhone());
        }
        else {

            btnTelefon.setVisibility(View.INVISIBLE);
        }
        Button btnEmail = (Button) findViewById(R.id.btnEmail);
        if (!company.getEmail().equals("")) {

            btnEmail.setOnClickListener(this);
            btnEmail.setText(company.getEmail());
        }
        else {

            btnEmail.setVisibility(View.INVISIBLE);
        }

        // Oeffnungszeiten
        loadOZ(company.getZeiten());

        // Tracking
        Tracker tracker = GoogleAnalytics.getInstance(this).getTracker("UA-XXXXXXX-X");
        // Reports a screen view named "Company View" once per onCreate.
        tracker.send(MapBuilder.createAppView().set("&cd", "Company View").build());
    }

    /**
     * Binds the day and time entries to listOZ. For each position, getView inflates the ozrow
     * layout and fills the day and time from resultsList, the same list the adapter holds, so rows
     * keep the list's order.
     */
    public void loadOZ(final List<ZeitenElement> resultsList) {

        ArrayAdapter<ZeitenElement> arrayAdapter = new ArrayAdapter<ZeitenElement>(CompanyView.this, R.layout.companyview, resultsList) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View row = getLayoutInflater().inflate(R.layout.ozrow, parent, false);

                ZeitenElement entry = resultsList.get(position);
                ((TextView) row.findViewById(R.id.txtTag)).setText(entry.getTag());
                ((TextView) row.findViewById(R.id.txtZeit)).setText(entry.getZeit());

                return row;
            }
        };
        ListView listView = (ListView) findViewById(R.id.listOZ);
        listView.setAdapter(arrayAdapter);
    }

    /**
     * OnClick Listener
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.btnBack:

                finish();
                break;

            case R.id.btnMarktjagd:

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=de.marktjagd.android"));
                startActivity(intent);
                break;

            case R.id.btnInfo:

                Intent iInfo = new Intent(this, ImprintActivity.class);
                startActivity(iInfo);
                // Animation beim wechseln
                overridePendingTransition(R.anim.grow, R.anim.shrink);
                break;

            case R.id.btnEmail:

                // ACTION_SEND with type text/plain and the address in EXTRA_EMAIL lets the user
                // pick a mail app through a chooser titled "Mail senden".
                Intent iEmail = new Intent(Intent.ACTION_SEND);

                iEmail.setType("text/plain");
                iEmail.putExtra(Intent.EXTRA_EMAIL, new String[]{company.getEmail()});
                startActivity(Intent.createChooser(iEmail, "Mail senden"));
                break;

            case R.id.btnTelefon:

                // The regex keeps digits, '+' and '|' (inside a character class '|' is literal)
                // and drops everything else, e.g. "+49 (351) 123-45" becomes "+4935112345".
                // ACTION_CALL then places the call directly instead of opening the dialer.
                Intent iCall = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + company.getPhone().replaceAll("[^0-9|\\+]", "")));
                startActivity(iCall);
                break;
        }
    }
}
