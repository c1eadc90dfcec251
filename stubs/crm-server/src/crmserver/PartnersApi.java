// Part of stubs/crm-server, standing in for the CRM server's api/Partners/ calls.
package crmserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * api/Partners/: customer by QR near the user, nearest customers, customer by QR,
 * the user's customers, new-customer inputs and adding a customer.
 */
public class PartnersApi implements CrmServer.Api {
    /** How far (metres) a customer may be from the user to count as near. */
    static final double RADIUS = 5000;

    @Override
    public JSONObject handle(CrmServer.Request r, Store store) throws Exception {
        JSONObject user = store.user(r.get("token"));
        if (user == null) {
            return Json.unauthorized().put("details", blank());
        }
        if (r.hasBody()) {
            return add(r, store, user);
        } else if (r.get("flag").equals("input")) {
            return inputs(store);
        } else if (r.has("qr")) {
            return byQr(r, store);
        } else if (r.has("lat")) {
            return nearest(r, store);
        }
        return mine(store, user);
    }

    /** By QR: with a position the customer must lie within the radius. */
    private JSONObject byQr(CrmServer.Request r, Store store) throws JSONException {
        JSONObject p = store.find("partners", "qr", r.get("qr").trim());
        if (p == null) {
            return Json.status("NotFound", "رمز العميل غير معروف", "Unknown customer code").put("details", blank());
        }
        if (r.has("lat")) {
            double metres = Store.distance(r.getDouble("lat"), r.getDouble("lng"), p.getDouble("lat"), p.getDouble("lng"));
            if (metres > RADIUS) {
                return Json.status("TooFar", "أنت بعيد عن موقع العميل (" + Math.round(metres / 1000) + " كم)",
                        "You are too far from the customer (" + Math.round(metres / 1000) + " km)").put("details", blank());
            }
        }
        return Json.valid(partnerJson(store, p));
    }

    private JSONObject nearest(CrmServer.Request r, Store store) throws JSONException {
        double lat = r.getDouble("lat");
        double lng = r.getDouble("lng");
        JSONObject district = LocationsApi.nearestDistrict(store, lat, lng);
        List<JSONObject> near = new ArrayList<>();
        for (JSONObject p : store.rows("partners")) {
            if (Store.distance(lat, lng, p.getDouble("lat"), p.getDouble("lng")) <= RADIUS) {
                near.add(p);
            }
        }
        near.sort(Comparator.comparing((JSONObject p) -> Store.distance(lat, lng, p.optDouble("lat"), p.optDouble("lng"))));
        JSONObject details = new JSONObject().put("address_ar", LocationsApi.placeName(store, district, "ar"))
                .put("address_en", LocationsApi.placeName(store, district, "en")).put("customers", customers(store, near));
        if (near.isEmpty()) {
            return Json.status("NotFound", "لا يوجد عملاء في نطاق 5 كم", "No customers within 5 km").put("details", details);
        }
        return Json.valid(details);
    }

    /** The customers of the user and of the employees the user supervises. */
    private JSONObject mine(Store store, JSONObject user) throws JSONException {
        Set<Integer> team = VisitsApi.team(store, user, false);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject p : store.rows("partners")) {
            if (team.contains(p.getInt("emp_id"))) {
                list.add(p);
            }
        }
        return Json.valid(new JSONObject().put("address_ar", "عملائي").put("address_en", "My customers")
                .put("customers", customers(store, list)));
    }

    private JSONObject inputs(Store store) throws JSONException {
        JSONArray categories = new JSONArray();
        for (JSONObject c : store.rows("categories")) {
            categories.put(VisitsApi.lookup(c));
        }
        return Json.valid(new JSONObject().put("categories", categories));
    }

    private JSONObject add(CrmServer.Request r, Store store, JSONObject user) throws Exception {
        if (!user.getBoolean("add_partners")) {
            return Json.status("Denied", "لا تملك صلاحية إضافة العملاء", "You may not add customers").put("details", blank());
        }
        JSONObject body = r.json();
        JSONArray categories = new JSONArray();
        JSONArray sent = body.optJSONArray("categories") != null ? body.getJSONArray("categories") : new JSONArray();
        for (int i = 0; i < sent.length(); i++) {
            if (sent.getJSONObject(i).optBoolean("is_selected") && store.find("categories", "id", sent.getJSONObject(i).optInt("id")) != null) {
                categories.put(sent.getJSONObject(i).getInt("id"));
            }
        }
        String nameAr = body.optString("name_ar").trim();
        if (nameAr.isEmpty() || body.optString("contact_name").trim().isEmpty() || body.optString("mobile").trim().isEmpty()
                || categories.length() == 0 || !body.has("lat") || !body.has("lng")) {
            return Json.status("Invalid", "أكمل الاسم وجهة الاتصال والجوال والتصنيف والموقع",
                    "Give the name, contact, mobile, a category and the location").put("details", blank());
        }
        double lat = body.getDouble("lat");
        double lng = body.getDouble("lng");
        JSONObject district = LocationsApi.nearestDistrict(store, lat, lng);
        JSONArray visitTypes = new JSONArray();
        for (JSONObject t : store.rows("visit_types")) {
            visitTypes.put(t.getInt("id"));
        }
        JSONArray warehouses = new JSONArray();
        for (JSONObject w : store.findAll("warehouses", "branch_id", user.getInt("branch_id"))) {
            warehouses.put(w.getInt("id"));
        }
        JSONObject p = new JSONObject().put("name_ar", nameAr).put("name_en", body.optString("name_en", nameAr))
                .put("branch_id", user.getInt("branch_id")).put("city_id", district.getInt("city_id"))
                .put("district_id", district.getInt("id")).put("lat", lat).put("lng", lng)
                .put("address_ar", LocationsApi.placeName(store, district, "ar"))
                .put("address_en", LocationsApi.placeName(store, district, "en")).put("price_id", 1)
                .put("visit_type_ids", visitTypes).put("warehouse_ids", warehouses).put("emp_id", user.getInt("userId"))
                .put("category_ids", categories);
        for (String key : new String[] {"phone", "vat_number", "com_number", "com_name", "contact_name", "mobile", "email",
            "alter_contact_name", "alter_mobile", "alter_email"}) {
            p.put(key, body.optString(key));
        }
        int id = store.insert("partners", "id", p);
        p.put("qr", String.format("PARTNER-%04d", id));
        return Json.status("Valid", "تمت إضافة العميل", "Customer added").put("details", partnerJson(store, p));
    }

    private static JSONArray customers(Store store, List<JSONObject> partners) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject p : partners) {
            list.put(partnerJson(store, p));
        }
        return list;
    }

    /** Every key any of the partner calls reads. */
    private static JSONObject partnerJson(Store store, JSONObject p) throws JSONException {
        JSONArray types = new JSONArray();
        for (int id : VisitsApi.ids(p.getJSONArray("visit_type_ids"))) {
            JSONObject t = store.find("visit_types", "id", id);
            if (t != null) {
                types.put(VisitsApi.lookup(t));
            }
        }
        JSONArray warehouses = new JSONArray();
        for (int id : VisitsApi.ids(p.getJSONArray("warehouse_ids"))) {
            JSONObject w = store.find("warehouses", "id", id);
            if (w != null) {
                warehouses.put(new JSONObject().put("warehouse_id", id).put("warehouse_ar", VisitsApi.name(w, "ar"))
                        .put("warehouse_en", VisitsApi.name(w, "en")));
            }
        }
        return new JSONObject().put("id", p.getInt("id")).put("branch_id", p.getInt("branch_id"))
                .put("name_ar", p.getString("name_ar")).put("name_en", p.getString("name_en"))
                .put("address_ar", p.getString("address_ar")).put("address_en", p.getString("address_en"))
                .put("lat", String.valueOf(p.getDouble("lat"))).put("lng", String.valueOf(p.getDouble("lng")))
                .put("price_id", p.getInt("price_id")).put("visit_types", types).put("warehouses", warehouses);
    }

    /** The details every partner answer must carry, for refusals. */
    private static JSONObject blank() throws JSONException {
        return new JSONObject().put("id", 0).put("branch_id", 0).put("name_ar", "").put("name_en", "").put("address_ar", "")
                .put("address_en", "").put("lat", "").put("lng", "").put("price_id", 0).put("visit_types", new JSONArray())
                .put("warehouses", new JSONArray()).put("customers", new JSONArray()).put("categories", new JSONArray());
    }
}
