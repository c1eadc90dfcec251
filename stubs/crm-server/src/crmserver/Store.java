package crmserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The server's data, in memory: one JSONArray of objects per table, seeded from crm-data.json.
 * Writes go into the same tables, so later reads return them.
 */
public class Store {
    public static final String DATA = "crm-data.json";
    private final JSONObject tables;
    private final Map<String, byte[]> images = new HashMap<>();

    private Store(JSONObject tables) {
        this.tables = tables;
    }

    static Store seeded() throws IOException {
        try (InputStream in = Store.class.getClassLoader().getResourceAsStream(DATA)) {
            if (in == null) {
                throw new IOException(DATA + " is not on the class path");
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return new Store(new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new IOException(DATA + ": " + e.getMessage(), e);
        }
    }

    /** The table's rows; an unknown table is created empty. */
    public JSONArray table(String name) throws JSONException {
        JSONArray rows = tables.optJSONArray(name);
        if (rows == null) {
            rows = new JSONArray();
            tables.put(name, rows);
        }
        return rows;
    }

    /** The settings and other single values of the seed file. */
    public JSONObject object(String name) throws JSONException {
        return tables.getJSONObject(name);
    }

    public List<JSONObject> rows(String name) throws JSONException {
        JSONArray rows = table(name);
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            list.add(rows.getJSONObject(i));
        }
        return list;
    }

    /** The first row whose key holds the value (compared as text), or null. */
    public JSONObject find(String name, String key, Object value) throws JSONException {
        for (JSONObject row : rows(name)) {
            if (row.has(key) && String.valueOf(row.get(key)).equals(String.valueOf(value))) {
                return row;
            }
        }
        return null;
    }

    public List<JSONObject> findAll(String name, String key, Object value) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject row : rows(name)) {
            if (row.has(key) && String.valueOf(row.get(key)).equals(String.valueOf(value))) {
                list.add(row);
            }
        }
        return list;
    }

    /** Adds the row with the next free id in idKey and returns that id. */
    public int insert(String name, String idKey, JSONObject row) throws JSONException {
        int id = 0;
        for (JSONObject r : rows(name)) {
            id = Math.max(id, r.optInt(idKey));
        }
        row.put(idKey, ++id);
        table(name).put(row);
        return id;
    }

    /** The signed-in user holding this token, or null. */
    public JSONObject user(String token) throws JSONException {
        if (token == null || token.isEmpty()) {
            return null;
        }
        return find("users", "token", token);
    }

    public String issueToken(JSONObject user) throws JSONException {
        String token = UUID.randomUUID().toString();
        user.put("token", token);
        return token;
    }

    /** Keeps an image and gives the URL it is served back at. */
    public String putImage(String base, byte[] bytes) {
        String name = UUID.randomUUID() + ".png";
        images.put(name, bytes);
        return base + "images/" + name;
    }

    byte[] image(String name) {
        return images.get(name);
    }

    // ---- values shared by the calls ----

    private static final String DAY = "dd/MM/yyyy";
    private static final String STAMP = "yyyy-MM-dd HH:mm";

    /** Now, as the server stores and shows dates. */
    public static String now() {
        return new SimpleDateFormat(STAMP, Locale.ENGLISH).format(new Date());
    }

    /** A stored date (yyyy-MM-dd HH:mm). */
    public static Date stamp(String text) {
        try {
            return new SimpleDateFormat(STAMP, Locale.ENGLISH).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * A client filter date (dd/MM/yyyy) or null for none; with endOfDay the bound covers that
     * whole day.
     */
    public static Date day(String text, boolean endOfDay) {
        if (text == null || text.isEmpty() || text.equals("null")) {
            return null;
        }
        try {
            Date d = new SimpleDateFormat(DAY, Locale.ENGLISH).parse(text.trim());
            return endOfDay ? new Date(d.getTime() + 24L * 3600 * 1000 - 1) : d;
        } catch (ParseException e) {
            return null;
        }
    }

    /** Whether a stored date lies between the client's from and to (inclusive, open ends). */
    public static boolean within(String stored, String from, String to) {
        Date d = stamp(stored);
        Date f = day(from, false);
        Date t = day(to, true);
        return d != null && (f == null || !d.before(f)) && (t == null || !d.after(t));
    }

    public static boolean isToday(String stored) {
        Date d = stamp(stored);
        return d != null && new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(d)
                .equals(new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date()));
    }

    public static boolean isThisMonth(String stored) {
        Date d = stamp(stored);
        return d != null && new SimpleDateFormat("yyyyMM", Locale.ENGLISH).format(d)
                .equals(new SimpleDateFormat("yyyyMM", Locale.ENGLISH).format(new Date()));
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
