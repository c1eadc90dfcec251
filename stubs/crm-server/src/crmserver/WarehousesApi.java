package crmserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** api/Warehouses/: the warehouses near the user's position, and a warehouse by its QR code there. */
public class WarehousesApi implements CrmServer.Api {
    /** How far (metres) a warehouse may be to count as near, and to accept its QR code. */
    static final double NEAR = 5000;

    @Override
    public JSONObject handle(CrmServer.Request r, Store store) throws Exception {
        double lat = r.getDouble("lat");
        double lng = r.getDouble("lng");
        if (store.user(r.get("token")) == null) {
            return Json.unauthorized().put("details", new JSONObject().put("address_ar", "").put("address_en", "")
                    .put("warehouse_id", 0).put("warehouse_ar", "").put("warehouse_en", ""));
        }
        if (r.has("code")) {
            JSONObject w = store.find("warehouses", "code", r.get("code").trim());
            JSONObject details = new JSONObject().put("warehouse_id", 0).put("warehouse_ar", "").put("warehouse_en", "");
            if (w == null) {
                return Json.status("NotFound", "رمز المستودع غير معروف", "Unknown warehouse code").put("details", details);
            }
            if (Store.distance(lat, lng, w.getDouble("lat"), w.getDouble("lng")) > NEAR) {
                return Json.status("Invalid", "أنت لست في موقع " + w.getString("name_ar"),
                        "You are not at " + w.getString("name_en")).put("details", details);
            }
            return Json.valid(details.put("warehouse_id", w.getInt("id")).put("warehouse_ar", w.getString("name_ar"))
                    .put("warehouse_en", w.getString("name_en")));
        }
        // Nearest first: insert each warehouse in range before the first one further away.
        List<JSONObject> near = new ArrayList<>();
        List<Double> metres = new ArrayList<>();
        for (JSONObject w : store.rows("warehouses")) {
            double d = Store.distance(lat, lng, w.getDouble("lat"), w.getDouble("lng"));
            int at = 0;
            while (at < metres.size() && metres.get(at) <= d) {
                at++;
            }
            if (d <= NEAR) {
                near.add(at, w);
                metres.add(at, d);
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject w : near) {
            list.put(new JSONObject().put("id", w.getInt("id")).put("name_ar", w.getString("name_ar"))
                    .put("name_en", w.getString("name_en")));
        }
        String[] address = address(store, lat, lng);
        JSONObject details = new JSONObject().put("address_ar", address[0]).put("address_en", address[1]);
        if (near.isEmpty()) {
            return Json.status("NotFound", "لا توجد مستودعات قريبة منك", "No warehouse is near you").put("details", details);
        }
        return Json.valid(details.put("warehouses", list));
    }

    /** "city - district - street" of the nearest district (within 50 km, else the coordinates), Arabic and English. */
    static String[] address(Store store, double lat, double lng) throws JSONException {
        JSONObject best = null;
        for (JSONObject d : store.rows("districts")) {
            if (best == null || Store.distance(lat, lng, d.getDouble("lat"), d.getDouble("lng"))
                    < Store.distance(lat, lng, best.getDouble("lat"), best.getDouble("lng"))) {
                best = d;
            }
        }
        if (best == null || Store.distance(lat, lng, best.getDouble("lat"), best.getDouble("lng")) > 50000) {
            String at = String.format(Locale.ENGLISH, "%.5f, %.5f", lat, lng);
            return new String[] {at, at};
        }
        JSONObject city = store.find("cities", "id", best.get("city_id"));
        return new String[] {
            (city == null ? "" : city.getString("name_ar") + " - ") + best.getString("name_ar") + " - " + best.optString("street_ar"),
            (city == null ? "" : city.getString("name_en") + " - ") + best.getString("name_en") + " - " + best.optString("street_en")};
    }
}
