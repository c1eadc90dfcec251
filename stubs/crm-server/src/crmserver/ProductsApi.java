package crmserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** api/Products/: the catalogue with units and prices, lookups by code and text, sync pages. */
public class ProductsApi implements CrmServer.Api {
    /** The unit kind the sampling screens accept (the client checks unit id 4). */
    static final int SAMPLE_UNIT = 4;

    @Override
    public JSONObject handle(CrmServer.Request r, Store store) throws Exception {
        if (store.user(r.get("token")) == null) {
            return Json.unauthorized().put("details", new JSONArray());
        }
        if (r.has("code")) {
            return byCode(store, r.get("code").trim());
        }
        if (r.has("productId")) {
            JSONObject partner = store.find("partners", "id", r.getInt("partnerId"));
            if (partner == null) {
                return invalid("العميل غير موجود", "Customer not found");
            }
            JSONArray units = new JSONArray();
            for (JSONObject u : store.findAll("units", "product_id", r.getInt("productId"))) {
                units.put(unit(store, u, false, partner));
            }
            return units.length() == 0 ? invalid("الصنف غير موجود", "Product not found") : Json.valid(units);
        }
        List<JSONObject> list = new ArrayList<>();
        switch (r.get("flag")) {
            case "products":
                list = store.rows("products");
                break;
            case "sampling": // the partner's sampling_product_ids, else every product with a sample unit
                JSONObject partner = store.find("partners", "id", r.getInt("partner"));
                if (partner == null) {
                    return invalid("العميل غير موجود", "Customer not found");
                }
                JSONArray ids = partner.optJSONArray("sampling_product_ids");
                for (JSONObject p : store.rows("products")) {
                    int id = p.getInt("product_id");
                    boolean listed = false;
                    if (ids != null) {
                        for (int i = 0; i < ids.length(); i++) {
                            listed |= ids.getInt(i) == id;
                        }
                    } else {
                        for (JSONObject u : store.findAll("units", "product_id", id)) {
                            listed |= u.getInt("unit_id") == SAMPLE_UNIT;
                        }
                    }
                    if (listed) {
                        list.add(p);
                    }
                }
                break;
            case "productquery":
                String q = r.get("query").trim().toLowerCase(Locale.ROOT);
                for (JSONObject p : store.rows("products")) {
                    for (String key : new String[] {"product_code", "name_ar", "name_en", "short_name_ar", "short_name_en"}) {
                        if (p.getString(key).toLowerCase(Locale.ROOT).contains(q)) {
                            list.add(p);
                            break;
                        }
                    }
                }
                break;
            case "units":
                JSONArray units = new JSONArray();
                for (JSONObject u : store.rows("units")) {
                    units.put(unit(store, u, false, null));
                }
                return Json.valid(units);
            case "prices":
                JSONArray prices = new JSONArray();
                for (JSONObject p : store.rows("prices")) {
                    prices.put(price(store, p));
                }
                return Json.valid(prices);
            case "info":
                return Json.valid(new JSONObject().put("total_products", store.table("products").length())
                        .put("total_units", store.table("units").length())
                        .put("total_prices", store.table("prices").length()));
            default:
                return invalid("طلب غير معروف", "Unknown request");
        }
        // start/length page in a stable order; start -1 (or a length of 0) means all of them.
        int start = Math.max(0, r.getInt("start"));
        int length = r.getInt("length");
        int end = length > 0 ? Math.min(list.size(), start + length) : list.size();
        JSONArray details = new JSONArray();
        for (int i = start; i < end; i++) {
            details.put(product(store, list.get(i), null));
        }
        return Json.valid(details);
    }

    /** The product whose unit carries this barcode (or whose code it is), that unit selected and first. */
    private static JSONObject byCode(Store store, String code) throws JSONException {
        for (JSONObject u : store.rows("units")) {
            for (String key : new String[] {"bar_code", "alternate_code", "rfid_code"}) {
                if (!code.isEmpty() && code.equalsIgnoreCase(u.getString(key))) {
                    return Json.valid(new JSONArray().put(
                            product(store, store.find("products", "product_id", u.get("product_id")), u)));
                }
            }
        }
        JSONObject p = store.find("products", "product_code", code);
        if (p != null) {
            JSONObject u = null;
            for (JSONObject each : store.findAll("units", "product_id", p.get("product_id"))) {
                if (each.getBoolean("is_default")) {
                    u = each;
                }
            }
            return Json.valid(new JSONArray().put(product(store, p, u)));
        }
        return invalid("لم يتم العثور على صنف بهذا الرمز", "No product has this code");
    }

    static JSONObject invalid(String arabic, String english) throws JSONException {
        return Json.status("Invalid", arabic, english).put("details", new JSONArray());
    }

    /** ProductJSON: the stored product with all its units and their prices; selected goes first. */
    static JSONObject product(Store store, JSONObject p, JSONObject selected) throws JSONException {
        JSONObject out = new JSONObject(p.toString());
        JSONArray units = new JSONArray();
        if (selected != null) {
            units.put(unit(store, selected, true, null));
        }
        for (JSONObject u : store.findAll("units", "product_id", p.get("product_id"))) {
            if (u != selected) {
                units.put(unit(store, u, false, null));
            }
        }
        return out.put("units", units);
    }

    /** UnitJSON; for a partner only the prices of its price list and branch (all when it has none). */
    static JSONObject unit(Store store, JSONObject u, boolean selected, JSONObject partner) throws JSONException {
        JSONObject type = store.find("unit_types", "id", u.get("unit_id"));
        JSONObject out = new JSONObject(u.toString()).put("unit_ar", type.getString("name_ar"))
                .put("unit_en", type.getString("name_en")).put("is_selected", selected);
        JSONArray all = new JSONArray();
        JSONArray own = new JSONArray();
        for (JSONObject p : store.findAll("prices", "product_id", u.get("product_id"))) {
            if (p.getInt("unit_id") == u.getInt("unit_id")) {
                all.put(price(store, p));
                if (partner != null && p.getInt("price_id") == partner.optInt("price_id")
                        && p.getInt("branch_id") == partner.optInt("branch_id")) {
                    own.put(price(store, p));
                }
            }
        }
        return out.put("prices", own.length() > 0 ? own : all);
    }

    static JSONObject price(Store store, JSONObject p) throws JSONException {
        JSONObject list = store.find("price_lists", "id", p.get("price_id"));
        return new JSONObject(p.toString()).put("name_ar", list.getString("name_ar")).put("name_en", list.getString("name_en"));
    }
}
