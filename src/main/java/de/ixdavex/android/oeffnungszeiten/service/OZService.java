/*
 * Talks to the server's one endpoint over HTTP. Each public call builds a query string, plus a
 * form body for reports. request() sends it and parses the XML answer down to its root Element,
 * which the Element classes then deserialize. The session id that a successful auth() stores is
 * static, so every instance shares it with getFiliale. The Context stored by the constructor is
 * static too, and startGPS and stopGPS use it. Failures are logged and turned into null, false or
 * an empty list.
 */
package de.ixdavex.android.oeffnungszeiten.service;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import de.ixdavex.android.oeffnungszeiten.OZApp;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The old screens' access to the app's server (ozservice.php under OZApp.BASE_URL_API): XML
 * answers parsed with org.w3c.dom into the Element classes. The session of auth() is kept for
 * every instance. Nothing throws: failures come back as null, false or an empty list.
 */
public class OZService {
	private static final String TAG = "OZService";
	private static final String URL_SERVICE = OZApp.BASE_URL_API + "ozservice.php";
	private static final String[] DAYS = {"mon", "tue", "wed", "thu", "fri", "sat", "sun"};
	/**
	 * Starts empty, so getFiliale sends an empty sid until auth() succeeds.
	 */
	private static String sid = "";
	/**
	 * Each constructor call replaces it with the application context; until the first instance
	 * exists, the GPS methods do nothing.
	 */
	private static Context context;
	/**
	 * The same listener object goes to requestLocationUpdates and to removeUpdates, which is what
	 * lets stopGPS cancel the request.
	 */
	private static final LocationListener gpsListener = location -> { };

	public OZService(Context ctx) {
		context = ctx.getApplicationContext();
	}

	/** Opens a session: its sid and challenge. Never null; empty when the server can't be reached. */
	public AuthElement connectToServer() {
		AuthElement auth = new AuthElement();
		Element e = request("typ=connect", null);
		if (e != null) {
			try {
				// A NumberFormatException from deserialize is logged, and the element is still
				// returned.
				auth.deserialize(e);
			} catch (NumberFormatException ex) {
				Log.e(TAG, "connect", ex);
			}
		}
		return auth;
	}

	public boolean auth(String sid, String authCode) {
		// Success only means HTTP 200 and XML that parses; the answer's content is not checked.
		if (request("typ=auth&sid=" + encode(sid) + "&code=" + encode(authCode), null) == null) {
			return false;
		}
		// Assigns the static field, not the parameter of the same name.
		OZService.sid = sid;
		return true;
	}

	public FilialeDetailElement getFiliale(String id) {
		Element e = request("typ=filiale&sid=" + encode(sid) + "&id=" + encode(id), null);
		if (e == null) {
			return null;
		}
		FilialeDetailElement filiale = new FilialeDetailElement();
		filiale.deserialize(e);
		// Set after deserialize, so the element holds the requested id even if deserialize set
		// one.
		filiale.setID(id);
		return filiale;
	}

	/** A page of 20 offers from the offset on. */
	public ArrayList<AngebotElement> getAngebote(int offset) {
		ArrayList<AngebotElement> result = new ArrayList<>();
		// The offset is an int and goes in unencoded; a failed request yields an empty page.
		for (Element e : items(request("typ=angebote&offset=" + offset + "&anz=20", null), "angebot")) {
			AngebotElement angebot = new AngebotElement();
			angebot.deserialize(e);
			result.add(angebot);
		}
		return result;
	}

	public ArrayList<CompanyElement> getCompany(String companyId) {
		ArrayList<CompanyElement> result = new ArrayList<>();
		for (Element e : items(request("typ=company&id=" + encode(companyId), null), "company")) {
			CompanyElement company = new CompanyElement();
			company.deserialize(e);
			result.add(company);
		}
		return result;
	}

	public void tracking(String articleId, String type) {
		request("typ=tracking&id=" + encode(articleId) + "&type=" + encode(type), null);
	}

	public void trackings(String[] articleIds, String type) {
		// The ids are joined before encoding, so {"a","b"} is sent as ids=a%7Cb.
		request("typ=trackings&ids=" + encode(String.join("|", articleIds)) + "&type=" + encode(type), null);
	}

	/** Sends a report of a new branch; the times run von, bis, second von, second bis from Monday to Sunday. */
	public boolean meldeFiliale(String name, String bemerkungen, String strasse, String nummer, String plz,
			String ort, String telefonnummer, String webseite, String tags, String vName, String email,
			String... zeiten) {
		StringBuilder form = new StringBuilder();
		String[] keys = {"name", "notes", "street", "house_number", "area_code", "city", "phone", "website", "tags",
				"contact_name", "contact_email"};
		String[] values = {name, bemerkungen, strasse, nummer, plz, ort, telefonnummer, webseite, tags, vName, email};
		// keys and values pair up by index, and null values go out as empty strings through
		// encode.
		for (int i = 0; i < keys.length; i++) {
			form.append(keys[i]).append('=').append(encode(values[i])).append('&');
		}
		// At most 28 times are sent, four per day over seven days. Any extra ones are ignored, and
		// missing ones are simply not sent.
		for (int i = 0; i < zeiten.length && i < 28; i++) {
			// i/4 picks the day, i%4 the first or second slot, i%2 open or close. For example, i=5
			// gives tue1close and i=6 gives tue2open.
			String key = DAYS[i / 4] + (i % 4 < 2 ? "1" : "2") + (i % 2 == 0 ? "open" : "close");
			form.append(key).append('=').append(encode(zeiten[i])).append('&');
		}
		// typ stays in the URL while the fields travel as the POST body.
		return request("typ=melden", form.toString()) != null;
	}

	public static Bitmap getBitmapFromURL(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try (InputStream in = connection.getInputStream()) {
				// decodeStream yields null for data it can't decode; connection failures are
				// logged and also give null.
				return BitmapFactory.decodeStream(in);
			}
		} catch (Exception e) {
			Log.e(TAG, "bitmap " + url, e);
			return null;
		}
	}

	/** Asks the platform LocationManager for GPS fixes while a report is written. */
	public static void startGPS() {
		// Without a stored context or the fine-location permission, the call returns without doing
		// anything.
		if (context == null || context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			// Asks for updates at most every 10 s and 10 m, delivered on the main looper, so the
			// calling thread needs no Looper.
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10, gpsListener, Looper.getMainLooper());
		} catch (RuntimeException e) {
			Log.e(TAG, "startGPS", e);
		}
	}

	public static void stopGPS() {
		if (context != null) {
			((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(gpsListener);
		}
	}

	private static String encode(String value) {
		try {
			// null becomes the empty string, and form encoding turns spaces into "+".
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** The root element of the server's answer, or null when the request or its parse failed. */
	private static Element request(String query, String form) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(URL_SERVICE + "?" + query).openConnection();
			if (form != null) {
				// Setting doOutput makes HttpURLConnection send a POST.
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(form.getBytes("UTF-8"));
				}
			}
			// Any status other than 200 counts as failure, and the body is not read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			try (InputStream in = connection.getInputStream()) {
				// Parsing runs on the calling thread; a malformed answer throws and lands in the
				// catch below.
				return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			}
		} catch (Exception e) {
			Log.e(TAG, query, e);
			return null;
		}
	}

	private static ArrayList<Element> items(Element root, String tag) {
		ArrayList<Element> items = new ArrayList<>();
		if (root != null) {
			// getElementsByTagName finds matching elements at any depth, in document order.
			NodeList nodes = root.getElementsByTagName(tag);
			for (int i = 0; i < nodes.getLength(); i++) {
				items.add((Element) nodes.item(i));
			}
		}
		return items;
	}
}
