package crmserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * api/Payments/: receipt vouchers. A payment row keeps ids (partner, type, employee, operator,
 * status); names, photos and colours are filled in when it is sent. Status 1 is "Pending
 * reconciliation", the state of every new receipt until a supervisor reconciles it.
 */
public class PaymentsApi implements CrmServer.Api {
    static final int PENDING = 1;

    @Override
    public JSONObject handle(CrmServer.Request r, Store store) throws Exception {
        JSONObject user = store.user(r.get("token"));
        if (user == null) {
            return Json.unauthorized();
        }
        int me = user.getInt("userId");
        if (r.has("amount")) {
            return add(r, store, me);
        }
        Set<Integer> team = team(store, me, false);
        List<JSONObject> rows = payments(store);
        String flag = r.get("flag");
        if (flag.equals("dashboard")) {
            int[] n = new int[6];
            double amount = 0;
            for (JSONObject p : rows) {
                boolean mine = p.getInt("emp_id") == me, month = Store.isThisMonth(p.getString("date"));
                if (mine && Store.isToday(p.getString("date"))) {
                    n[0]++;
                    amount += p.getDouble("amount");
                }
                n[1] += mine && p.getInt("status_id") == PENDING ? 1 : 0;
                n[2] += mine && month ? 1 : 0;
                n[3] += mine ? 1 : 0;
                n[4] += month && team.contains(p.getInt("emp_id")) ? 1 : 0;
                n[5] += team.contains(p.getInt("emp_id")) ? 1 : 0;
            }
            return Json.valid(new JSONObject().put("today_payments", n[0]).put("today_amount", amount)
                    .put("opened_payments", n[1]).put("my_monthly_payments", n[2]).put("my_payments", n[3])
                    .put("all_monthly_payments", n[4]).put("all_payments", n[5]));
        }
        if (r.has("person")) {
            Set<Integer> emps = team(store, me, r.get("person").equals("true"));
            JSONArray statuses = new JSONArray();
            for (JSONObject s : store.rows("payment_statuses")) {
                statuses.put(lookup(s).put("color_code", s.getString("color_code")));
            }
            return Json.valid(new JSONObject().put("branches", branches(store, emps))
                    .put("payment_types", lookups(store, "payment_types")).put("partners", partners(store, emps))
                    .put("employees", employees(store, emps)).put("status_list", statuses));
        }
        JSONArray list = new JSONArray();
        if (r.has("from") || flag.equals("opened")) {
            boolean opened = !r.has("from");
            for (JSONObject p : rows) {
                if (opened ? p.getInt("emp_id") == me && p.getInt("status_id") == PENDING
                        : team.contains(p.getInt("emp_id")) && Store.within(p.getString("date"), r.get("from"), r.get("to"))
                        && is(p, "emp_id", r.getInt("empid")) && is(p, "partner_id", r.getInt("partnerid"))
                        && is(p, "payment_type_id", r.getInt("typeid")) && is(p, "status_id", r.getInt("statusid"))
                        && is(p, "reciept_type", r.getInt("reciept_type"))) {
                    list.put(payment(store, p));
                }
            }
            return Json.valid(list);
        }
        return Json.valid(new JSONObject().put("payment_types", lookups(store, "payment_types")));
    }

    /** A new receipt, pending reconciliation, with the photo sent as the body if any. */
    private JSONObject add(CrmServer.Request r, Store store, int me) throws JSONException {
        double amount = r.getDouble("amount");
        if (!(amount > 0)) {
            return Json.status("Invalid", "المبلغ غير صحيح", "The amount is not valid");
        }
        if (store.find("partners", "id", r.getInt("partnerid")) == null) {
            return Json.status("Invalid", "العميل غير موجود", "Customer not found");
        }
        if (store.find("payment_types", "id", r.getInt("typeid")) == null) {
            return Json.status("Invalid", "اختر طريقة الدفع", "Choose a payment type");
        }
        boolean image = r.get("hasImage").equals("true") && r.hasBody();
        store.insert("payments", "id", new JSONObject().put("date", Store.now()).put("partner_id", r.getInt("partnerid"))
                .put("payment_type_id", r.getInt("typeid")).put("emp_id", me).put("amount", amount)
                .put("notes", r.get("notes")).put("receipt_photo", image ? store.putImage(r.base, r.body) : "")
                .put("operator_id", 0).put("reconciliation_date", "").put("reconciliation_notes", "null")
                .put("status_id", PENDING).put("reciept_type", r.has("reciept_type") ? r.getInt("reciept_type") : 1));
        return Json.success("تم حفظ سند القبض", "The receipt voucher has been saved");
    }

    private static JSONObject payment(Store store, JSONObject p) throws JSONException {
        JSONObject partner = orEmpty(store.find("partners", "id", p.getInt("partner_id")));
        JSONObject type = orEmpty(store.find("payment_types", "id", p.getInt("payment_type_id")));
        JSONObject emp = orEmpty(store.find("users", "userId", p.getInt("emp_id")));
        JSONObject operator = orEmpty(store.find("users", "userId", p.getInt("operator_id")));
        JSONObject status = orEmpty(store.find("payment_statuses", "id", p.getInt("status_id")));
        return new JSONObject().put("id", p.getInt("id")).put("date", p.getString("date"))
                .put("partner_id", p.getInt("partner_id")).put("partner_name_ar", partner.optString("name_ar"))
                .put("partner_name_en", partner.optString("name_en")).put("payment_type_id", p.getInt("payment_type_id"))
                .put("payment_type_name_ar", type.optString("name_ar")).put("payment_type_name_en", type.optString("name_en"))
                .put("emp_id", p.getInt("emp_id")).put("emp_name_ar", emp.optString("fullName_ar"))
                .put("emp_name_en", emp.optString("fullName_en")).put("emp_photo", emp.optString("profile_url"))
                .put("amount", p.getDouble("amount")).put("notes", p.getString("notes"))
                .put("receipt_photo", p.getString("receipt_photo")).put("operator_id", p.getInt("operator_id"))
                .put("operator_ar", operator.optString("fullName_ar")).put("operator_en", operator.optString("fullName_en"))
                .put("reconciliation_date", p.getString("reconciliation_date"))
                .put("reconciliation_notes", p.getString("reconciliation_notes"))
                .put("status_ar", status.optString("name_ar")).put("status_en", status.optString("name_en"))
                .put("color_code", status.optString("color_code", "#9E9E9E"));
    }

    /** The payments, newest first; seeded rows give their days relative to today. */
    private static List<JSONObject> payments(Store store) throws JSONException {
        List<JSONObject> rows = store.rows("payments");
        for (JSONObject p : rows) {
            if (!p.has("date")) {
                p.put("date", dated(p.getString("day"), p.getString("time")));
                p.put("reconciliation_date", p.has("reconciled_day") ? dated(p.getString("reconciled_day"), "16:00") : "");
            }
        }
        rows.sort(Comparator.comparing((JSONObject p) -> p.optString("date")).reversed());
        return rows;
    }

    /** A stored date for a seed row's day ("today", "month-start" or "-N" days ago) at HH:mm. */
    static String dated(String day, String time) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, day.equals("today") ? 0
                : day.equals("month-start") ? 1 - c.get(Calendar.DAY_OF_MONTH) : Integer.parseInt(day));
        String[] hm = time.split(":");
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(c.getTime());
    }

    /** The user alone (own), or the user and the employees whose supervisor the user is. */
    static Set<Integer> team(Store store, int me, boolean own) throws JSONException {
        Set<Integer> ids = new LinkedHashSet<>();
        ids.add(me);
        for (JSONObject u : own ? new ArrayList<JSONObject>() : store.findAll("users", "supervisor_id", me)) {
            ids.add(u.getInt("userId"));
        }
        return ids;
    }

    /** "0 = all" for an id filter. */
    static boolean is(JSONObject row, String key, int id) {
        return id == 0 || row.optInt(key, 1) == id;
    }

    static JSONArray employees(Store store, Set<Integer> emps) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject u : store.rows("users")) {
            if (emps.contains(u.getInt("userId"))) {
                list.put(new JSONObject().put("id", u.getInt("userId")).put("name_ar", u.optString("fullName_ar"))
                        .put("name_en", u.optString("fullName_en")));
            }
        }
        return list;
    }

    /** The branches of these employees. */
    static JSONArray branches(Store store, Set<Integer> emps) throws JSONException {
        Set<Integer> ids = new LinkedHashSet<>();
        for (JSONObject u : store.rows("users")) {
            if (emps.contains(u.getInt("userId"))) {
                ids.add(u.optInt("branch_id"));
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject b : store.rows("branches")) {
            if (ids.contains(b.getInt("id"))) {
                list.put(lookup(b));
            }
        }
        return list;
    }

    /** The partners these employees look after, with their branch. */
    static JSONArray partners(Store store, Set<Integer> emps) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject p : store.rows("partners")) {
            if (emps.contains(p.optInt("emp_id"))) {
                list.put(lookup(p).put("branch_id", p.optInt("branch_id")));
            }
        }
        return list;
    }

    private static JSONArray lookups(Store store, String table) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject row : store.rows(table)) {
            list.put(lookup(row));
        }
        return list;
    }

    static JSONObject lookup(JSONObject row) throws JSONException {
        return new JSONObject().put("id", row.getInt("id")).put("name_ar", row.optString("name_ar"))
                .put("name_en", row.optString("name_en"));
    }

    static JSONObject orEmpty(JSONObject row) {
        return row == null ? new JSONObject() : row;
    }
}
