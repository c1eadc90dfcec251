// Part of stubs/crm-server, standing in for the CRM server's api/Visits/ calls.
package crmserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** api/Visits/: open visits, details, search form, search, start, finish. */
public class VisitsApi implements CrmServer.Api {

    @Override
    public JSONObject handle(CrmServer.Request r, Store store) throws Exception {
        JSONObject user = store.user(r.get("token"));
        if (user == null) {
            return Json.unauthorized().put("details", new JSONArray()).put("total", 0);
        }
        if (r.hasBody()) {
            return finish(r, store, user);
        } else if (r.has("partner")) {
            return start(r, store, user);
        } else if (r.get("flag").equals("details")) {
            return details(r, store, user);
        } else if (r.has("person")) {
            return searchForm(r, store, user);
        } else if (r.has("from") || r.has("start") || r.has("length")) {
            return search(r, store, user);
        }
        return opened(store, user);
    }

    private JSONObject opened(Store store, JSONObject user) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject v : visits(store)) {
            if (v.getInt("emp_id") == user.getInt("userId") && !v.getBoolean("is_closed")) {
                list.put(visitJson(store, v));
            }
        }
        return Json.valid(list);
    }

    private JSONObject details(CrmServer.Request r, Store store, JSONObject user) throws JSONException {
        visits(store);
        JSONObject v = store.find("visits", "id", r.getInt("visit"));
        if (v == null) {
            return Json.status("NotFound", "الزيارة غير موجودة", "Visit not found").put("details", new JSONArray());
        }
        if (!team(store, user, false).contains(v.getInt("emp_id"))) {
            return Json.status("Denied", "لا تملك صلاحية عرض هذه الزيارة", "You may not view this visit")
                    .put("details", new JSONArray());
        }
        return Json.valid(new JSONArray().put(visitJson(store, v)));
    }

    /** Lookups for the search screens: the user's own scope, or the user and the employees supervised. */
    private JSONObject searchForm(CrmServer.Request r, Store store, JSONObject user) throws JSONException {
        Set<Integer> emps = team(store, user, r.get("person").equals("true"));
        Set<Object> partners = new LinkedHashSet<>();
        for (JSONObject p : store.rows("partners")) {
            if (emps.contains(p.getInt("emp_id"))) {
                partners.add(p.getInt("id"));
            }
        }
        for (JSONObject v : visits(store)) {
            if (emps.contains(v.getInt("emp_id"))) {
                partners.add(v.getInt("partner_id"));
            }
        }
        Set<Object> branches = new LinkedHashSet<>();
        Set<Object> cities = new LinkedHashSet<>();
        Set<Object> districts = new LinkedHashSet<>();
        JSONArray partnerList = new JSONArray();
        JSONArray employees = new JSONArray();
        for (JSONObject p : store.rows("partners")) {
            if (partners.contains(p.getInt("id"))) {
                partnerList.put(lookup(p));
                branches.add(p.getInt("branch_id"));
                cities.add(p.getInt("city_id"));
                districts.add(p.getInt("district_id"));
            }
        }
        for (JSONObject u : store.rows("users")) {
            if (emps.contains(u.getInt("userId"))) {
                employees.put(new JSONObject().put("id", u.getInt("userId")).put("name_ar", u.getString("fullName_ar"))
                        .put("name_en", u.getString("fullName_en")));
                branches.add(u.getInt("branch_id"));
            }
        }
        JSONArray statuses = new JSONArray();
        for (JSONObject s : store.rows("visit_statuses")) {
            statuses.put(lookup(s).put("color_code", s.getString("color_code")));
        }
        return Json.valid(new JSONObject().put("districts", lookups(store, "districts", districts))
                .put("cities", lookups(store, "cities", cities)).put("branches", lookups(store, "branches", branches))
                .put("employees", employees).put("partners", partnerList).put("visits_status", statuses));
    }

    private JSONObject search(CrmServer.Request r, Store store, JSONObject user) throws JSONException {
        Set<Integer> emps = team(store, user, false);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject v : visits(store)) {
            JSONObject p = orEmpty(store.find("partners", "id", v.getInt("partner_id")));
            if (emps.contains(v.getInt("emp_id")) && Store.within(v.getString("start"), r.get("from"), r.get("to"))
                    && matches(r, "empid", v.getInt("emp_id")) && matches(r, "partnerid", v.getInt("partner_id"))
                    && matches(r, "statusid", v.getInt("status_id")) && matches(r, "cityid", p.optInt("city_id"))
                    && matches(r, "districtid", p.optInt("district_id")) && matches(r, "branchid", p.optInt("branch_id"))) {
                found.add(v);
            }
        }
        found.sort(Comparator.comparing((JSONObject v) -> v.optString("start")).thenComparing(v -> v.optInt("id")).reversed());
        int from = Math.max(0, r.getInt("start"));
        int to = r.getInt("length") > 0 ? Math.min(found.size(), from + r.getInt("length")) : found.size();
        JSONArray page = new JSONArray();
        for (int i = from; i < to; i++) {
            page.put(visitJson(store, found.get(i)));
        }
        return Json.valid(page).put("total", found.size());
    }

    private JSONObject start(CrmServer.Request r, Store store, JSONObject user) throws JSONException {
        if (!user.getBoolean("add_visits")) {
            return Json.status("Denied", "لا تملك صلاحية إضافة الزيارات", "You may not add visits");
        }
        JSONObject partner = store.find("partners", "id", r.getInt("partner"));
        if (partner == null) {
            return Json.status("NotFound", "العميل غير موجود", "Customer not found");
        }
        if (!ids(partner.getJSONArray("visit_type_ids")).contains(r.getInt("type"))) {
            return Json.status("Invalid", "نوع الزيارة غير متاح لهذا العميل", "This visit type is not allowed for this customer");
        }
        if (store.object("settings").getBoolean("stop_add_visit_while_pending")) {
            for (JSONObject v : visits(store)) {
                if (v.getInt("emp_id") == user.getInt("userId") && !v.getBoolean("is_closed")) {
                    return Json.status("Pending", "لديك زيارة مفتوحة، أنهها قبل بدء زيارة جديدة",
                            "You have an open visit; finish it before starting a new one");
                }
            }
        }
        JSONObject open = store.find("visit_statuses", "is_open", true);
        store.insert("visits", "id", new JSONObject().put("partner_id", partner.getInt("id"))
                .put("emp_id", user.getInt("userId")).put("type_id", r.getInt("type")).put("status_id", open.getInt("id"))
                .put("entry_type", r.getInt("entry")).put("start", Store.now()).put("end", "").put("notes", "")
                .put("is_closed", false).put("start_lat", r.get("lat")).put("start_lng", r.get("lng"))
                .put("answers", new JSONArray()).put("images", new JSONArray()));
        return Json.success("تم بدء الزيارة", "Visit started");
    }

    private JSONObject finish(CrmServer.Request r, Store store, JSONObject user) throws Exception {
        JSONObject body = r.json();
        visits(store);
        JSONObject v = store.find("visits", "id", body.optInt("id"));
        if (v == null) {
            return Json.status("NotFound", "الزيارة غير موجودة", "Visit not found");
        }
        if (v.getInt("emp_id") != user.getInt("userId")) {
            return Json.status("Denied", "هذه الزيارة ليست لك", "This visit is not yours");
        }
        if (v.getBoolean("is_closed")) {
            return Json.status("Closed", "تم إنهاء هذه الزيارة من قبل", "This visit is already finished");
        }
        JSONObject status = store.find("visit_statuses", "id", body.optInt("status_id"));
        if (status == null || status.getBoolean("is_open")) {
            return Json.status("Invalid", "اختر حالة إنهاء الزيارة", "Choose the status the visit ends with");
        }
        JSONArray answers = body.optJSONArray("clauses") != null ? body.getJSONArray("clauses") : new JSONArray();
        for (JSONObject clause : store.findAll("clauses", "visit_type_id", v.getInt("type_id"))) {
            if (clause.getBoolean("is_required") && !answered(answers, clause.getInt("id"))) {
                return Json.status("Invalid", "أجب عن البند المطلوب: " + clause.getString("name_ar"),
                        "Answer the required item: " + clause.getString("name_en"));
            }
        }
        List<byte[]> pictures = new ArrayList<>();
        JSONArray sent = body.optJSONArray("images") != null ? body.getJSONArray("images") : new JSONArray();
        try {
            for (int i = 0; i < sent.length(); i++) {
                pictures.add(Base64.getMimeDecoder().decode(sent.getJSONObject(i).getString("image_url")));
            }
        } catch (IllegalArgumentException e) {
            return Json.status("Invalid", "تعذرت قراءة إحدى الصور", "One of the images cannot be read");
        }
        JSONArray images = new JSONArray();
        for (byte[] picture : pictures) {
            images.put(new JSONObject().put("id", images.length() + 1).put("image_url", store.putImage(r.base, picture)));
        }
        v.put("is_closed", true).put("status_id", status.getInt("id")).put("notes", body.optString("notes"))
                .put("end", Store.now()).put("end_lat", body.optString("end_lat")).put("end_lng", body.optString("end_lng"))
                .put("answers", answers).put("images", images);
        return Json.success("تم إنهاء الزيارة", "Visit finished");
    }

    private static boolean answered(JSONArray answers, int clauseId) throws JSONException {
        for (int i = 0; i < answers.length(); i++) {
            JSONObject a = answers.getJSONObject(i);
            if (a.optInt("id") == clauseId) {
                if (!a.optString("clause_text").trim().isEmpty()) {
                    return true;
                }
                JSONArray options = a.optJSONArray("options");
                for (int j = 0; options != null && j < options.length(); j++) {
                    if (options.getJSONObject(j).optBoolean("is_selected")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean matches(CrmServer.Request r, String filter, int value) {
        return r.getInt(filter) == 0 || r.getInt(filter) == value;
    }

    private static JSONObject visitJson(Store store, JSONObject v) throws JSONException {
        JSONObject p = orEmpty(store.find("partners", "id", v.getInt("partner_id")));
        JSONObject branch = store.find("branches", "id", p.optInt("branch_id"));
        JSONObject city = store.find("cities", "id", p.optInt("city_id"));
        JSONObject district = store.find("districts", "id", p.optInt("district_id"));
        JSONObject emp = orEmpty(store.find("users", "userId", v.getInt("emp_id")));
        JSONObject status = orEmpty(store.find("visit_statuses", "id", v.getInt("status_id")));
        JSONObject type = store.find("visit_types", "id", v.getInt("type_id"));
        List<JSONObject> clauses = store.findAll("clauses", "visit_type_id", v.getInt("type_id"));
        clauses.sort(Comparator.comparing((JSONObject c) -> c.optInt("order_index")));
        JSONArray closing = new JSONArray();
        for (JSONObject s : store.rows("visit_statuses")) {
            if (!s.getBoolean("is_open")) {
                closing.put(lookup(s).put("color_code", s.getString("color_code")));
            }
        }
        return new JSONObject().put("id", v.getInt("id")).put("date", v.getString("start"))
                .put("branch_name_ar", name(branch, "ar")).put("branch_name_en", name(branch, "en"))
                .put("partner_id", v.getInt("partner_id")).put("partner_name_ar", name(p, "ar")).put("partner_name_en", name(p, "en"))
                .put("city_id", p.optInt("city_id")).put("city_name_ar", name(city, "ar")).put("city_name_en", name(city, "en"))
                .put("district_id", p.optInt("district_id")).put("district_name_ar", name(district, "ar"))
                .put("district_name_en", name(district, "en")).put("emp_id", v.getInt("emp_id"))
                .put("emp_name_ar", emp.optString("fullName_ar")).put("emp_name_en", emp.optString("fullName_en"))
                .put("emp_profile_image", emp.optString("profile_url")).put("start", v.getString("start"))
                .put("end", v.getString("end")).put("color_code", status.optString("color_code", "#9E9E9E"))
                .put("status_name_ar", name(status, "ar")).put("status_name_en", name(status, "en"))
                .put("notes", v.getString("notes")).put("is_closed", v.getBoolean("is_closed")).put("type_id", v.getInt("type_id"))
                .put("type_name_ar", name(type, "ar")).put("type_name_en", name(type, "en"))
                .put("clauses", new JSONArray(clauses)).put("visits_status", closing).put("images", v.getJSONArray("images"));
    }

    /**
     * The visits, oldest first. Seeded visits give their day relative to today ("today",
     * "month-start" or "-N" days ago) so the counters have something this month whenever the
     * server runs; their start and end are fixed the first time they are read.
     */
    static List<JSONObject> visits(Store store) throws JSONException {
        List<JSONObject> rows = store.rows("visits");
        for (JSONObject v : rows) {
            if (!v.has("start")) {
                Calendar c = Calendar.getInstance();
                String day = v.getString("day");
                c.add(Calendar.DAY_OF_MONTH, day.equals("today") ? 0
                        : day.equals("month-start") ? 1 - c.get(Calendar.DAY_OF_MONTH) : Integer.parseInt(day));
                String[] time = v.getString("time").split(":");
                c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
                c.set(Calendar.MINUTE, Integer.parseInt(time[1]));
                SimpleDateFormat stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
                v.put("start", stamp.format(c.getTime()));
                c.add(Calendar.MINUTE, v.getInt("minutes"));
                v.put("end", v.getBoolean("is_closed") ? stamp.format(c.getTime()) : "");
            }
        }
        rows.sort(Comparator.comparing((JSONObject v) -> v.optString("start")));
        return rows;
    }

    /** The user's id alone (own), or with the ids of the users the user supervises. */
    static Set<Integer> team(Store store, JSONObject user, boolean own) throws JSONException {
        Set<Integer> ids = new LinkedHashSet<>();
        ids.add(user.getInt("userId"));
        if (!own) {
            for (JSONObject u : store.findAll("users", "supervisor_id", user.getInt("userId"))) {
                ids.add(u.getInt("userId"));
            }
        }
        return ids;
    }

    static Set<Integer> ids(JSONArray array) throws JSONException {
        Set<Integer> ids = new LinkedHashSet<>();
        for (int i = 0; i < array.length(); i++) {
            ids.add(array.getInt(i));
        }
        return ids;
    }

    static String name(JSONObject row, String language) {
        return row == null ? "" : row.optString("name_" + language);
    }

    static JSONObject lookup(JSONObject row) throws JSONException {
        return new JSONObject().put("id", row.getInt("id")).put("name_ar", name(row, "ar")).put("name_en", name(row, "en"));
    }

    private static JSONArray lookups(Store store, String table, Set<Object> ids) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject row : store.rows(table)) {
            if (ids.contains(row.getInt("id"))) {
                list.put(lookup(row));
            }
        }
        return list;
    }

    private static JSONObject orEmpty(JSONObject row) {
        return row == null ? new JSONObject() : row;
    }
}
