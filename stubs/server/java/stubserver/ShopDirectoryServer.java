/*
 * Stand-in for the shop directory's web service (and the geocoding web API the app falls back to),
 * which can't be had here: a small HTTP server on this machine answering the app's requests from
 * the data file stubs/server/shops.json. Point the app at it with -Doz.baseUrl (see README).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.text.StringEscapeUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShopDirectoryServer {
    /** The placeholder that OZApp derives its auth value with. */
    static final String SALT = "API_SALT_PLACEHOLDER";
    static final String[] DAYS = {"mon", "di", "mi", "do", "fr", "sa", "so"};
    static final String[] FORM_DAYS = {"mon", "tue", "wed", "thu", "fri", "sat", "sun"};

    private final HttpServer mServer;
    private final JsonObject mTowns;
    final List<JsonObject> mShops = new CopyOnWriteArrayList<>();
    private final JsonArray mVks;
    private final JsonArray mOffers;
    private final JsonArray mCompanies;
    /** The old version's tracking calls, "type:id" each. */
    public final List<String> trackings = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> mChallenges = new ConcurrentHashMap<>();
    private final Set<String> mSessions = ConcurrentHashMap.newKeySet();
    private final Random mRandom = new Random();
    /**
     * While above 0, each rpc request of a session and each form post whose path and query contain
     * failOn fails with 500 and counts it down, as a server error would.
     */
    public final java.util.concurrent.atomic.AtomicInteger failures = new java.util.concurrent.atomic.AtomicInteger();
    public volatile String failOn = "";
    /** Requests answered, "path?query" each, newest last. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public ShopDirectoryServer(String dataFile, int port) throws IOException {
        JsonObject data;
        try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(dataFile)), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, JsonObject.class);
        }
        mTowns = data.getAsJsonObject("towns");
        for (JsonElement shop : data.getAsJsonArray("shops")) {
            mShops.add(shop.getAsJsonObject());
        }
        mVks = data.getAsJsonArray("vks");
        mOffers = data.getAsJsonArray("angebote");
        mCompanies = data.getAsJsonArray("companies");
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
    }

    private static ShopDirectoryServer sShared;

    /**
     * The server of this JVM from the project's data file, started on the port of the system
     * property stub.port (a free one without it) on the first call.
     */
    public static synchronized ShopDirectoryServer shared() throws IOException {
        if (sShared == null) {
            sShared = new ShopDirectoryServer("stubs/server/shops.json", Integer.getInteger("stub.port", 0));
            sShared.mServer.start();
        }
        return sShared;
    }

    /** Ends every session, so the next request needs a new one. */
    public void clearSessions() {
        mSessions.clear();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ShopDirectoryServer server = new ShopDirectoryServer(args.length > 0 ? args[0] : "stubs/server/shops.json",
                args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        server.mServer.start();
        System.out.println("shop directory stand-in at " + server.baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        requests.add(path + (rawQuery == null ? "" : "?" + rawQuery));
        Map<String, String> query = parse(rawQuery, StandardCharsets.UTF_8);
        try {
            if (path.endsWith("/maps/api/geocode/json")) {
                send(exchange, 200, "application/json", geocode(query.getOrDefault("address", "")));
            } else if (path.endsWith("/neueFiliale.html") || path.endsWith("/filialeBearbeiten")) {
                if (failNow(exchange)) return;
                byte[] body = exchange.getRequestBody().readAllBytes();
                Map<String, String> form = parse(new String(body, StandardCharsets.ISO_8859_1), StandardCharsets.ISO_8859_1);
                int status = storeEntry(form, path.endsWith("/filialeBearbeiten"));
                send(exchange, status, "text/html", status == 200 ? "<html>Danke</html>" : "<html>Fehler</html>");
            } else if (path.endsWith("/version.json")) {
                send(exchange, 200, "application/json", "{\"version\":75}");
            } else if (path.endsWith("/rpc/iphone5.php")) {
                rpc(exchange, query);
            } else if (path.endsWith("/rpc/ozservice.php")) {
                ozService(exchange, query);
            } else if (path.startsWith("/images/")) {
                sendImage(exchange, path);
            } else if (path.endsWith("/rpc/VksLegacyXml.php")) {
                if (!mSessions.contains(query.getOrDefault("sid", ""))) {
                    send(exchange, 401, "text/plain", "no session");
                } else if (!failNow(exchange)) {
                    send(exchange, 200, "text/xml", vksXml());
                }
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e));
        }
    }

    private void rpc(HttpExchange exchange, Map<String, String> query) throws IOException {
        String typ = query.getOrDefault("typ", "");
        String sid = query.getOrDefault("sid", "");
        if (typ.equals("init")) {
            String newSid = Long.toHexString(mRandom.nextLong() & Long.MAX_VALUE);
            int challenge = 1000 + mRandom.nextInt(9000);
            mChallenges.put(newSid, challenge);
            JsonObject init = new JsonObject();
            init.addProperty("challenge", Integer.toString(challenge));
            init.addProperty("sid", newSid);
            send(exchange, 200, "application/json", init.toString());
            return;
        }
        if (typ.equals("auth")) {
            Integer challenge = mChallenges.get(sid);
            if (challenge != null && md5(SALT + (challenge + 2)).equals(query.get("auth"))) {
                mSessions.add(sid);
                send(exchange, 200, "application/json", "{}");
            } else {
                send(exchange, 403, "text/plain", "auth refused");
            }
            return;
        }
        if (!mSessions.contains(sid)) {
            send(exchange, 401, "text/plain", "no session");
            return;
        }
        if (failNow(exchange)) {
            return;
        }
        switch (typ) {
            case "query":
                send(exchange, 200, "application/json", query(query).toString());
                break;
            case "list":
                JsonArray list = new JsonArray();
                for (String id : query.getOrDefault("ids", "").split("\\|")) {
                    JsonObject shop = find(id);
                    if (shop != null) {
                        list.add(withOpenState(shop));
                    }
                }
                send(exchange, 200, "application/json", list.toString());
                break;
            case "autocomplete":
                send(exchange, 200, "application/json", autocomplete(StringEscapeUtils.unescapeHtml4(query.getOrDefault("q", ""))).toString());
                break;
            default:
                send(exchange, 400, "text/plain", "unknown typ");
        }
    }

    /**
     * The old version's service: XML with the shops' fields as attributes, offers and companies
     * as child elements. Its auth code ends with the challenge plus 2.
     */
    private void ozService(HttpExchange exchange, Map<String, String> query) throws IOException {
        if (failNow(exchange)) {
            return;
        }
        String typ = query.getOrDefault("typ", "");
        String xml;
        switch (typ) {
            case "connect":
                String sid = Long.toHexString(mRandom.nextLong() & Long.MAX_VALUE);
                int challenge = 1000 + mRandom.nextInt(9000);
                mChallenges.put(sid, challenge);
                xml = "<auth status=\"ok\" statuscode=\"200\" sid=\"" + sid + "\" challenge=\"" + challenge + "\"/>";
                break;
            case "auth":
                Integer expected = mChallenges.get(query.getOrDefault("sid", ""));
                if (expected == null || !query.getOrDefault("code", "").endsWith(Integer.toString(expected + 2))) {
                    send(exchange, 403, "text/xml", "<auth status=\"refused\"/>");
                    return;
                }
                mSessions.add(query.get("sid"));
                xml = "<auth status=\"ok\"/>";
                break;
            case "filiale":
                JsonObject shop = find(query.getOrDefault("id", ""));
                if (!mSessions.contains(query.getOrDefault("sid", "")) || shop == null) {
                    send(exchange, shop == null ? 404 : 401, "text/xml", "<error/>");
                    return;
                }
                StringBuilder attributes = new StringBuilder("<filiale");
                for (Map.Entry<String, JsonElement> field : withOpenState(shop).entrySet()) {
                    if (!field.getKey().equals("id")) {
                        attributes.append(' ').append(field.getKey()).append("=\"")
                                .append(StringEscapeUtils.escapeXml10(field.getValue().getAsString())).append('"');
                    }
                }
                xml = attributes.append("/>").toString();
                break;
            case "angebote":
                int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
                int count = Integer.parseInt(query.getOrDefault("anz", "20"));
                StringBuilder offers = new StringBuilder("<angebote>");
                for (int i = offset; i < Math.min(mOffers.size(), offset + count); i++) {
                    JsonObject offer = mOffers.get(i).getAsJsonObject();
                    offers.append("<angebot>");
                    for (String field : new String[]{"id", "company_id", "category_id", "title", "description", "price", "shipping"}) {
                        offers.append(tag(field, offer.get(field).getAsString()));
                    }
                    offers.append(image(offer.get("id").getAsString(), offer.get("width").getAsString(), offer.get("height").getAsString()))
                            .append("</angebot>");
                }
                xml = offers.append("</angebote>").toString();
                break;
            case "company":
                StringBuilder companies = new StringBuilder("<companies>");
                for (JsonElement e : mCompanies) {
                    JsonObject company = e.getAsJsonObject();
                    if (!company.get("id").getAsString().equals(query.get("id"))) continue;
                    companies.append("<company>");
                    for (String field : new String[]{"id", "title", "street", "street_number", "zipcode", "city", "email", "phone_number", "hours_text"}) {
                        companies.append(tag(field, company.get(field).getAsString()));
                    }
                    companies.append(image(company.get("id").getAsString(), "160", "80")).append("<hours>");
                    for (JsonElement hour : company.getAsJsonArray("hours")) {
                        companies.append("<hour>");
                        for (String field : new String[]{"day_from", "day_to", "time_from", "time_to"}) {
                            companies.append(tag(field, hour.getAsJsonObject().get(field).getAsString()));
                        }
                        companies.append("</hour>");
                    }
                    companies.append("</hours></company>");
                }
                xml = companies.append("</companies>").toString();
                break;
            case "tracking":
            case "trackings":
                for (String id : query.getOrDefault(typ.equals("tracking") ? "id" : "ids", "").split("\\|")) {
                    trackings.add(query.get("type") + ":" + id);
                }
                xml = "<ok/>";
                break;
            case "melden":
                Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), StandardCharsets.UTF_8);
                if (storeEntry(form, false) != 200) {
                    send(exchange, 400, "text/xml", "<error/>");
                    return;
                }
                xml = "<ok/>";
                break;
            default:
                send(exchange, 400, "text/xml", "<error/>");
                return;
        }
        send(exchange, 200, "text/xml", xml);
    }

    private String image(String name, String width, String height) {
        return "<images><image><dimensions><dimension>" + tag("url", baseUrl() + "images/" + name + ".png")
                + tag("width", width) + tag("height", height) + "</dimension></dimensions></image></images>";
    }

    /** A small placeholder PNG: one solid colour, from the image's name. */
    private static void sendImage(HttpExchange exchange, String path) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int colour = 0x404040 | (path.hashCode() & 0xBFBFBF);
        for (int x = 0; x < 40; x++) for (int y = 0; y < 30; y++) image.setRGB(x, y, colour);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    private boolean failNow(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().toString().contains(failOn) && failures.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
            send(exchange, 500, "text/plain", "server error");
            return true;
        }
        return false;
    }

    private JsonArray query(Map<String, String> query) {
        double lat = Double.parseDouble(query.get("lat"));
        double lon = Double.parseDouble(query.get("lon"));
        double radius = Double.parseDouble(query.getOrDefault("umkreis", "5"));
        String search = query.getOrDefault("suche", "").trim().toLowerCase(Locale.GERMAN);
        boolean onlyOpen = !query.getOrDefault("nuroffen", "").isEmpty();
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        int count = Integer.parseInt(query.getOrDefault("anz", "50"));

        List<JsonObject> found = new ArrayList<>();
        for (JsonObject shop : mShops) {
            double distance = distanceKm(lat, lon, shop.get("latitude").getAsDouble(), shop.get("longitude").getAsDouble());
            String text = (shop.get("sname").getAsString() + " " + shop.get("tags").getAsString()).toLowerCase(Locale.GERMAN);
            if (distance > radius || (!search.isEmpty() && !text.contains(search))) {
                continue;
            }
            JsonObject result = withOpenState(shop);
            if (onlyOpen && !"1".equals(result.get("offen").getAsString())) {
                continue;
            }
            result.addProperty("entfernung", String.format(Locale.US, "%.1f", distance));
            found.add(result);
        }
        found.sort(Comparator.comparingDouble(s -> s.get("entfernung").getAsDouble()));
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(found.size(), offset + count); i++) {
            page.add(found.get(i));
        }
        return page;
    }

    private JsonArray autocomplete(String q) {
        JsonArray result = new JsonArray();
        for (String town : mTowns.keySet()) {
            if (!q.isEmpty() && town.toLowerCase(Locale.GERMAN).startsWith(q.toLowerCase(Locale.GERMAN))) {
                int count = 0;
                for (JsonObject shop : mShops) {
                    if (shop.get("ort").getAsString().equals(town)) count++;
                }
                JsonObject location = new JsonObject();
                location.addProperty("city", StringEscapeUtils.escapeHtml4(town));
                location.addProperty("count", count);
                result.add(location);
            }
        }
        return result;
    }

    /**
     * Unlike the Google Geocoding API, which resolves any address, this only recognises an address
     * that contains a town name or postcode from the data file. It answers with that town's point,
     * or with a shop's point when the address also holds that shop's street and number in that
     * town. A later matching town replaces an earlier one.
     */
    private String geocode(String address) {
        String lower = address.toLowerCase(Locale.GERMAN);
        double[] point = null;
        for (String town : mTowns.keySet()) {
            JsonObject t = mTowns.getAsJsonObject(town);
            if (lower.contains(town.toLowerCase(Locale.GERMAN)) || lower.contains(t.get("plz").getAsString())) {
                point = new double[]{t.get("lat").getAsDouble(), t.get("lon").getAsDouble()};
                for (JsonObject shop : mShops) {
                    String street = (shop.get("strasse").getAsString() + " " + shop.get("nr").getAsString()).toLowerCase(Locale.GERMAN);
                    if (shop.get("ort").getAsString().equals(town) && lower.contains(street)) {
                        point = new double[]{shop.get("latitude").getAsDouble(), shop.get("longitude").getAsDouble()};
                    }
                }
            }
        }
        // The real Geocoding API also returns a "status" field ("ZERO_RESULTS" when nothing
        // matches, "OK" on success) and more fields per result; these answers leave "status" out
        // and give each result only geometry.location.
        if (point == null) {
            return "{\"results\":[]}";
        }
        return String.format(Locale.US, "{\"results\":[{\"geometry\":{\"location\":{\"lat\":%f,\"lng\":%f}}}]}", point[0], point[1]);
    }

    private String vksXml() {
        DateTimeFormatter format = DateTimeFormatter.ofPattern("dd.MM.yy");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><entries>");
        for (JsonElement e : mVks) {
            JsonObject entry = e.getAsJsonObject();
            xml.append("<entry>")
                    .append(tag("Zeit", entry.get("zeit").getAsString()))
                    .append(tag("Datum", LocalDate.now().plusDays(entry.get("inDays").getAsInt()).format(format)))
                    .append(tag("Grund", entry.get("grund").getAsString()))
                    .append(tag("PLZ", entry.get("plz").getAsString()))
                    .append(tag("Ort", entry.get("ort").getAsString()))
                    .append(tag("Land", entry.get("land").getAsString()))
                    .append(tag("lat", entry.get("lat").getAsString()))
                    .append(tag("lon", entry.get("lon").getAsString()))
                    .append("</entry>");
        }
        return xml.append("</entries></result>").toString();
    }

    static String tag(String name, String value) {
        return "<" + name + ">" + StringEscapeUtils.escapeXml10(value) + "</" + name + ">";
    }

    /** Stores a new entry, or changes the one named by "e" (id and urlcode); 400 without the required fields. */
    private synchronized int storeEntry(Map<String, String> form, boolean edit) {
        for (String required : new String[]{"name", "street", "area_code", "city"}) {
            if (form.getOrDefault(required, "").trim().isEmpty()) {
                return 400;
            }
        }
        JsonObject shop = null;
        if (edit) {
            for (JsonObject s : mShops) {
                if ((s.get("id").getAsString() + s.get("urlcode").getAsString()).equals(form.get("e"))) shop = s;
            }
            if (shop == null) {
                return 404;
            }
        } else {
            shop = new JsonObject();
            int id = 1;
            for (JsonObject s : mShops) id = Math.max(id, s.get("id").getAsInt() + 1);
            shop.addProperty("id", id);
            shop.addProperty("urlcode", (1000 + id) + "B");
            shop.addProperty("lname", "");
            shop.addProperty("fax", "");
            shop.addProperty("staat", form.getOrDefault("state", "DE"));
            shop.addProperty("tags", form.getOrDefault("tags", ""));
            mShops.add(shop);
        }
        shop.addProperty("sname", form.get("name"));
        shop.addProperty("strasse", form.get("street"));
        shop.addProperty("nr", form.getOrDefault("house_number", ""));
        shop.addProperty("plz", form.get("area_code"));
        shop.addProperty("ort", form.get("city"));
        shop.addProperty("telefon", form.getOrDefault("phone", ""));
        shop.addProperty("url", form.getOrDefault("website", ""));
        shop.addProperty("latitude", Double.parseDouble(form.getOrDefault("latitude", "0")));
        shop.addProperty("longitude", Double.parseDouble(form.getOrDefault("longitude", "0")));
        for (int d = 0; d < 7; d++) {
            for (int k = 1; k <= 2; k++) {
                shop.addProperty(DAYS[d] + "auf" + k, form.getOrDefault(FORM_DAYS[d] + k + "open", ""));
                shop.addProperty(DAYS[d] + "zu" + k, form.getOrDefault(FORM_DAYS[d] + k + "close", ""));
            }
        }
        return 200;
    }

    JsonObject find(String id) {
        for (JsonObject shop : mShops) {
            if (shop.get("id").getAsString().equals(id)) return shop;
        }
        return null;
    }

    /** A copy of the shop with adresse and the open state now: offen, and status (minutes left, "" or "unbekannt"). */
    JsonObject withOpenState(JsonObject shop) {
        JsonObject result = shop.deepCopy();
        result.addProperty("adresse", shop.get("strasse").getAsString() + " " + shop.get("nr").getAsString() + ", "
                + shop.get("plz").getAsString() + " " + shop.get("ort").getAsString());
        LocalDateTime now = LocalDateTime.now();
        int today = now.getDayOfWeek().getValue() - 1;
        int minute = now.getHour() * 60 + now.getMinute();
        boolean anyTimes = false;
        int left = -1;
        for (int k = 1; k <= 2; k++) {
            for (int back = 0; back <= 1; back++) {
                int day = (today + 7 - back) % 7;
                int open = minutes(shop, DAYS[day] + "auf" + k);
                int close = minutes(shop, DAYS[day] + "zu" + k);
                if (open < 0 || close < 0) continue;
                anyTimes = true;
                if (back == 0 && open < close && minute > open && minute < close) left = close - minute;
                if (back == 0 && open > close && minute > open) left = 1440 - minute + close;
                if (back == 1 && open > close && minute < close) left = close - minute;
            }
        }
        for (int d = 0; d < 7 && !anyTimes; d++) {
            anyTimes = minutes(shop, DAYS[d] + "auf1") >= 0;
        }
        result.addProperty("offen", left >= 0 ? "1" : "0");
        result.addProperty("status", !anyTimes ? "unbekannt" : left >= 0 ? Integer.toString(left) : "");
        return result;
    }

    private static int minutes(JsonObject shop, String field) {
        JsonElement e = shop.get(field);
        if (e == null || !e.getAsString().matches("\\d\\d:\\d\\d")) return -1;
        String[] parts = e.getAsString().split(":");
        return Math.min(1439, Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]));
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static Map<String, String> parse(String raw, Charset charset) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset);
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset));
        }
        return map;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes())) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
