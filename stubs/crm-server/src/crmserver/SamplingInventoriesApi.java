package crmserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * api/SamplingInventories/: checks of which sampling products a partner holds. An inventory
 * is covered when every product checked was found there; its status follows from its items:
 * 1 covered (all found), 2 partly covered, 3 not covered (none found). The client always sends
 * is_covered=false, so the server works it out from the items.
 */
public class SamplingInventoriesApi implements CrmServer.Api {

    @Override
    public JSONObject handle(CrmServer.Request r, Store store) throws Exception {
        JSONObject user = store.user(r.get("token"));
        if (user == null) {
            return Json.unauthorized();
        }
        int me = user.getInt("userId");
        if (r.hasBody()) {
            return submit(store, me, r.json());
        }
        Set<Integer> team = PaymentsApi.team(store, me, false);
        List<JSONObject> rows = inventories(store);
        if (r.get("flag").equals("dashboard")) {
            int[] n = new int[8];
            for (JSONObject s : rows) {
                int emp = s.getInt("emp_id");
                String date = s.getString("inventory_date");
                boolean[] kinds = {Store.isToday(date), status(s) != 1, Store.isThisMonth(date), true};
                for (int k = 0; k < 4; k++) {
                    n[2 * k] += kinds[k] && emp == me ? 1 : 0;
                    n[2 * k + 1] += kinds[k] && team.contains(emp) ? 1 : 0;
                }
            }
            return Json.valid(new JSONObject().put("my_today_inventories", n[0]).put("all_today_inventories", n[1])
                    .put("my_uncovered_inventories", n[2]).put("all_uncovered_inventories", n[3])
                    .put("my_monthly_inventories", n[4]).put("all_monthly_inventories", n[5])
                    .put("my_inventories", n[6]).put("all_inventories", n[7]));
        }
        if (r.has("person")) {
            Set<Integer> emps = PaymentsApi.team(store, me, r.get("person").equals("true"));
            JSONArray statuses = new JSONArray();
            for (JSONObject s : store.rows("sampling_statuses")) {
                statuses.put(PaymentsApi.lookup(s));
            }
            return Json.valid(new JSONObject().put("branches", PaymentsApi.branches(store, emps))
                    .put("partners", PaymentsApi.partners(store, emps))
                    .put("employees", PaymentsApi.employees(store, emps)).put("status_list", statuses));
        }
        if (r.has("id")) {
            JSONObject s = store.find("sampling_inventories", "id", r.getInt("id"));
            if (s == null || !team.contains(s.getInt("emp_id"))) {
                return Json.status("NotFound", "الجرد غير موجود", "Sampling inventory not found");
            }
            return Json.valid(inventory(store, s));
        }
        JSONArray list = new JSONArray();
        for (JSONObject s : rows) {
            if (r.has("from") ? team.contains(s.getInt("emp_id"))
                    && Store.within(s.getString("inventory_date"), r.get("from"), r.get("to"))
                    && PaymentsApi.is(s, "branch_id", r.getInt("branchid")) && PaymentsApi.is(s, "partner_id", r.getInt("partnerid"))
                    && PaymentsApi.is(s, "emp_id", r.getInt("empid")) && (r.getInt("statusid") == 0 || status(s) == r.getInt("statusid"))
                    : s.getInt("emp_id") == me && status(s) != 1) {
                list.put(inventory(store, s));
            }
        }
        return Json.valid(list);
    }

    /** The partner's branch, the user, now; the items as checked at the partner. */
    private JSONObject submit(Store store, int me, JSONObject body) throws JSONException {
        JSONObject partner = store.find("partners", "id", body.optInt("partner_id"));
        JSONArray sent = body.optJSONArray("items");
        if (partner == null) {
            return Json.status("Invalid", "العميل غير موجود", "Customer not found");
        }
        if (sent == null || sent.length() == 0) {
            return Json.status("Invalid", "لا توجد أصناف في الجرد", "The inventory has no items");
        }
        JSONArray items = new JSONArray();
        for (int i = 0; i < sent.length(); i++) {
            JSONObject it = sent.getJSONObject(i);
            items.put(new JSONObject().put("product_id", it.optInt("product_id")).put("product_ar", it.optString("product_ar"))
                    .put("product_en", it.optString("product_en")).put("entry_type_id", it.optInt("entry_type_id"))
                    .put("is_exist", it.optBoolean("is_exist")));
        }
        store.insert("sampling_inventories", "id", new JSONObject().put("partner_id", partner.getInt("id"))
                .put("branch_id", partner.optInt("branch_id")).put("emp_id", me).put("lat", body.optString("lat"))
                .put("lng", body.optString("lng")).put("inventory_date", Store.now())
                .put("notes", body.optString("notes")).put("items", items));
        return Json.success("تم حفظ جرد العينات", "The sampling inventory has been saved");
    }

    /** 1 covered (every item found), 2 partly covered, 3 not covered (none found). */
    private static int status(JSONObject s) throws JSONException {
        JSONArray items = s.getJSONArray("items");
        int found = 0;
        for (int i = 0; i < items.length(); i++) {
            found += items.getJSONObject(i).optBoolean("is_exist") ? 1 : 0;
        }
        return found == items.length() && found > 0 ? 1 : found > 0 ? 2 : 3;
    }

    private static JSONObject inventory(Store store, JSONObject s) throws JSONException {
        JSONObject partner = PaymentsApi.orEmpty(store.find("partners", "id", s.getInt("partner_id")));
        JSONObject branch = PaymentsApi.orEmpty(store.find("branches", "id", s.getInt("branch_id")));
        JSONObject emp = PaymentsApi.orEmpty(store.find("users", "userId", s.getInt("emp_id")));
        JSONObject status = PaymentsApi.orEmpty(store.find("sampling_statuses", "id", status(s)));
        JSONArray items = new JSONArray();
        JSONArray stored = s.getJSONArray("items");
        for (int i = 0; i < stored.length(); i++) {
            JSONObject it = stored.getJSONObject(i);
            JSONObject product = store.find("products", "product_id", it.getInt("product_id"));
            JSONArray photos = product == null ? null : product.optJSONArray("photos");
            items.put(new JSONObject().put("product_id", it.getInt("product_id"))
                    .put("photo_url", photos != null && photos.length() > 0 ? photos.getJSONObject(0).optString("url") : "")
                    .put("product_ar", product != null ? product.optString("name_ar") : it.optString("product_ar"))
                    .put("product_en", product != null ? product.optString("name_en") : it.optString("product_en"))
                    .put("is_exist", it.getBoolean("is_exist")));
        }
        return new JSONObject().put("id", s.getInt("id")).put("partner_id", s.getInt("partner_id"))
                .put("partner_ar", partner.optString("name_ar")).put("partner_en", partner.optString("name_en"))
                .put("branch_id", s.getInt("branch_id")).put("branch_ar", branch.optString("name_ar"))
                .put("branch_en", branch.optString("name_en")).put("emp_id", s.getInt("emp_id"))
                .put("emp_ar", emp.optString("fullName_ar")).put("emp_en", emp.optString("fullName_en"))
                .put("address_ar", partner.optString("address_ar")).put("address_en", partner.optString("address_en"))
                .put("status_ar", status.optString("name_ar")).put("status_en", status.optString("name_en"))
                .put("status_color", status.optString("color_code", "#9E9E9E")).put("lng", s.getString("lng"))
                .put("lat", s.getString("lat")).put("inventory_date", s.getString("inventory_date"))
                .put("notes", s.getString("notes")).put("is_covered", status(s) == 1).put("items", items);
    }

    /** The inventories, newest first; seeded rows give their days relative to today. */
    private static List<JSONObject> inventories(Store store) throws JSONException {
        List<JSONObject> rows = store.rows("sampling_inventories");
        for (JSONObject s : rows) {
            if (!s.has("inventory_date")) {
                s.put("inventory_date", PaymentsApi.dated(s.getString("day"), s.getString("time")));
            }
        }
        rows.sort(Comparator.comparing((JSONObject s) -> s.optString("inventory_date")).reversed());
        return rows;
    }
}
