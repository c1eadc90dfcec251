package crmserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * api/Sales/: sales orders. An order row keeps its lines and its status history (status_id,
 * status_date, emp_id); names, colours and the current status are filled in when it is sent.
 */
public class SalesApi implements CrmServer.Api {

    @Override
    public JSONObject handle(CrmServer.Request r, Store store) throws Exception {
        JSONObject user = store.user(r.get("token"));
        if (user == null) {
            return Json.unauthorized();
        }
        int me = user.getInt("userId");
        for (JSONObject o : store.rows("orders")) {
            o.put("operation_date", day(o.getString("operation_date"), "yyyy-MM-dd HH:mm"));
            o.put("delivery_date", day(o.getString("delivery_date"), "dd/MM/yyyy"));
            for (int i = 0; i < o.getJSONArray("status").length(); i++) {
                JSONObject h = o.getJSONArray("status").getJSONObject(i);
                h.put("status_date", day(h.getString("status_date"), "yyyy-MM-dd HH:mm"));
            }
        }
        String flag = r.get("flag");
        if (flag.equals("confirm") || flag.equals("cancel")) {
            return change(store, me, r.getInt("id"), flag);
        }
        if (r.method.equals("POST") && r.hasBody()) {
            return submit(store, me, r.json());
        }
        Set<Integer> team = team(store, me, false);
        if (flag.equals("dashboard")) {
            int[] n = new int[8];
            for (JSONObject o : store.rows("orders")) {
                int emp = o.getInt("emp_id");
                boolean[] kinds = {Store.isToday(o.getString("operation_date")), isOpen(store, o),
                        Store.isThisMonth(o.getString("operation_date")), true};
                for (int k = 0; k < 4; k++) {
                    n[2 * k] += kinds[k] && emp == me ? 1 : 0;
                    n[2 * k + 1] += kinds[k] && team.contains(emp) ? 1 : 0;
                }
            }
            return Json.valid(new JSONObject().put("my_today_orders", n[0]).put("all_today_orders", n[1])
                    .put("my_opened_orders", n[2]).put("all_opened_orders", n[3])
                    .put("my_monthly_orders", n[4]).put("all_monthly_orders", n[5])
                    .put("my_orders", n[6]).put("all_orders", n[7]));
        }
        if (r.has("person")) {
            return Json.valid(form(store, team(store, me, r.get("person").equals("true"))));
        }
        JSONArray list = new JSONArray();
        if (r.has("from")) {
            for (JSONObject o : store.rows("orders")) {
                if (team.contains(o.getInt("emp_id")) && Store.within(o.getString("operation_date"), r.get("from"), r.get("to"))
                        && matches(o, "branch_id", r.getInt("branchid")) && matches(o, "warehouse_id", r.getInt("warehouseid"))
                        && matches(o, "partner_id", r.getInt("partnerid")) && matches(o, "emp_id", r.getInt("empid"))
                        && (r.getInt("statusid") == 0 || current(o).getInt("status_id") == r.getInt("statusid"))) {
                    list.put(order(store, o));
                }
            }
            return Json.valid(list);
        }
        if (r.has("id")) {
            JSONObject o = store.find("orders", "id", r.getInt("id"));
            if (o == null || !team.contains(o.getInt("emp_id"))) {
                return Json.status("NotFound", "الطلب غير موجود", "Order not found");
            }
            return Json.valid(order(store, o));
        }
        for (JSONObject o : store.findAll("orders", "emp_id", me)) {
            if (isOpen(store, o)) {
                list.put(order(store, o));
            }
        }
        return Json.valid(list);
    }

    /** Seeded dates are relative ("today-3 10:15", "today+2"), so counters find recent orders; fixed when first read. */
    static String day(String text, String format) {
        if (!text.startsWith("today")) {
            return text;
        }
        String[] parts = text.substring(5).split(" ");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, parts[0].isEmpty() ? 0 : Integer.parseInt(parts[0]));
        if (parts.length > 1) {
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[1].substring(0, 2)));
            c.set(Calendar.MINUTE, Integer.parseInt(parts[1].substring(3)));
        }
        return new SimpleDateFormat(format, Locale.ENGLISH).format(c.getTime());
    }

    /** The user alone, or (person=false) the user and the employees the user supervises. */
    static Set<Integer> team(Store store, int me, boolean person) throws JSONException {
        Set<Integer> ids = new HashSet<>();
        ids.add(me);
        for (JSONObject u : store.findAll("users", "supervisor_id", me)) {
            if (!person) {
                ids.add(u.getInt("userId"));
            }
        }
        return ids;
    }

    private static boolean matches(JSONObject o, String key, int id) throws JSONException {
        return id == 0 || o.getInt(key) == id;
    }

    private static JSONObject current(JSONObject o) throws JSONException {
        JSONArray history = o.getJSONArray("status");
        return history.getJSONObject(history.length() - 1);
    }

    private static JSONObject status(Store store, JSONObject o) throws JSONException {
        return store.find("order_statuses", "id", current(o).get("status_id"));
    }

    /** Not yet final: the current status still allows cancelling. */
    private static boolean isOpen(Store store, JSONObject o) throws JSONException {
        return status(store, o).getBoolean("allow_cancel");
    }

    /** The search-form lookups for these employees: their branches with the warehouses and partners there. */
    private static JSONObject form(Store store, Set<Integer> team) throws JSONException {
        JSONArray employees = new JSONArray();
        Set<Integer> branches = new HashSet<>();
        for (JSONObject u : store.rows("users")) {
            if (team.contains(u.getInt("userId"))) {
                employees.put(lookup(u.getInt("userId"), u.optString("fullName_ar"), u.optString("fullName_en")));
                branches.add(u.optInt("branch_id"));
            }
        }
        JSONArray branchList = new JSONArray();
        for (JSONObject b : store.rows("branches")) {
            if (branches.contains(b.getInt("id"))) {
                branchList.put(lookup(b.getInt("id"), b.optString("name_ar"), b.optString("name_en")));
            }
        }
        JSONArray warehouses = new JSONArray();
        for (JSONObject w : store.rows("warehouses")) {
            if (branches.contains(w.getInt("branch_id"))) {
                warehouses.put(lookup(w.getInt("id"), w.getString("name_ar"), w.getString("name_en"))
                        .put("branch_id", w.getInt("branch_id")));
            }
        }
        JSONArray partners = new JSONArray();
        for (JSONObject p : store.rows("partners")) {
            if (branches.contains(p.optInt("branch_id"))) {
                partners.put(lookup(p.getInt("id"), p.optString("name_ar"), p.optString("name_en")));
            }
        }
        JSONArray statuses = new JSONArray();
        for (JSONObject s : store.rows("order_statuses")) {
            statuses.put(lookup(s.getInt("id"), s.getString("name_ar"), s.getString("name_en"))
                    .put("color_code", s.getString("color_code")));
        }
        return new JSONObject().put("branches", branchList).put("warehouses", warehouses).put("partners", partners)
                .put("employees", employees).put("status_list", statuses);
    }

    private static JSONObject lookup(int id, String arabic, String english) throws JSONException {
        return new JSONObject().put("id", id).put("name_ar", arabic).put("name_en", english);
    }

    /** A row's name_ar/name_en (or other prefix) as prefix_ar/prefix_en into out; "" when unknown. */
    static void names(JSONObject out, String prefix, JSONObject row, String ar, String en) throws JSONException {
        out.put(prefix + "_ar", row == null ? "" : row.optString(ar)).put(prefix + "_en", row == null ? "" : row.optString(en));
    }

    /** OrderJSON. */
    private static JSONObject order(Store store, JSONObject o) throws JSONException {
        JSONObject out = new JSONObject();
        for (String key : new String[] {"id", "code", "partner_id", "branch_id", "warehouse_id", "emp_id", "address_ar",
                "address_en", "lng", "lat", "operation_date", "delivery_date", "notes", "is_confirmed"}) {
            out.put(key, o.get(key));
        }
        names(out, "partner", store.find("partners", "id", o.get("partner_id")), "name_ar", "name_en");
        names(out, "branch", store.find("branches", "id", o.get("branch_id")), "name_ar", "name_en");
        names(out, "warehouse", store.find("warehouses", "id", o.get("warehouse_id")), "name_ar", "name_en");
        names(out, "emp", store.find("users", "userId", o.get("emp_id")), "fullName_ar", "fullName_en");
        JSONArray items = new JSONArray();
        for (int i = 0; i < o.getJSONArray("items").length(); i++) {
            JSONObject item = new JSONObject(o.getJSONArray("items").getJSONObject(i).toString());
            JSONObject p = store.find("products", "product_id", item.get("product_id"));
            item.put("photo_url", p == null || p.getJSONArray("photos").length() == 0 ? "" : p.getJSONArray("photos").getJSONObject(0).getString("url"));
            names(item, "unit", store.find("unit_types", "id", item.get("unit_id")), "name_ar", "name_en");
            names(item, "product", p, "name_ar", "name_en");
            names(item, "short", p, "short_name_ar", "short_name_en");
            items.put(item);
        }
        JSONArray history = new JSONArray();
        JSONArray stored = o.getJSONArray("status");
        for (int i = 0; i < stored.length(); i++) {
            JSONObject h = stored.getJSONObject(i);
            JSONObject s = store.find("order_statuses", "id", h.get("status_id"));
            JSONObject entry = new JSONObject().put("status_id", h.getInt("status_id")).put("status_date", h.getString("status_date"))
                    .put("status_color", s.getString("color_code")).put("emp_id", h.getInt("emp_id"))
                    .put("is_current_status", i == stored.length() - 1);
            names(entry, "status", s, "name_ar", "name_en");
            names(entry, "emp_name", store.find("users", "userId", h.get("emp_id")), "fullName_ar", "fullName_en");
            history.put(entry);
        }
        return out.put("items", items).put("status", history);
    }

    /** Stores the posted order with its totals, in "awaiting confirmation" or (confirmed) "new". */
    private static JSONObject submit(Store store, int me, JSONObject body) throws JSONException {
        JSONObject partner = store.find("partners", "id", body.optInt("partner_id"));
        JSONObject warehouse = store.find("warehouses", "id", body.optInt("warehouse_id"));
        JSONArray sent = body.optJSONArray("items");
        if (partner == null || warehouse == null || sent == null || sent.length() == 0) {
            return Json.status("Invalid", "بيانات الطلب غير مكتملة: العميل والمستودع والأصناف مطلوبة",
                    "The order is incomplete: a customer, a warehouse and items are required");
        }
        JSONArray items = new JSONArray();
        double gross = 0;
        double discount = 0;
        double vat = 0;
        for (int i = 0; i < sent.length(); i++) {
            JSONObject s = sent.getJSONObject(i);
            JSONObject product = store.find("products", "product_id", s.optInt("product_id"));
            boolean known = false;
            for (JSONObject u : store.findAll("units", "product_id", s.optInt("product_id"))) {
                known |= u.getInt("unit_id") == s.optInt("unit_id");
            }
            double qty = s.optDouble("qty", 0);
            if (product == null || !known || qty <= 0) {
                return Json.status("Invalid", "صنف أو وحدة أو كمية غير صحيحة في السطر " + (i + 1),
                        "Wrong product, unit or quantity in line " + (i + 1));
            }
            JSONObject item = new JSONObject().put("item_id", i + 1).put("product_id", s.getInt("product_id"))
                    .put("unit_id", s.getInt("unit_id")).put("qty", qty).put("unit_price", s.optDouble("unit_price", 0))
                    .put("discount", s.optDouble("discount", 0)).put("vat", s.optDouble("vat", product.getDouble("vat_ratio")))
                    .put("default_unit_id", s.optInt("default_unit_id")).put("default_qty", s.optDouble("default_qty", qty));
            gross += item.getDouble("unit_price") * qty;
            discount += item.getDouble("discount") * qty;
            vat += (item.getDouble("unit_price") - item.getDouble("discount")) * qty * item.getDouble("vat") / 100;
            items.put(item);
        }
        int code = 1000;
        for (JSONObject o : store.rows("orders")) {
            code = Math.max(code, o.getInt("code"));
        }
        boolean confirmed = body.optBoolean("is_confirmed");
        JSONObject first = store.find("order_statuses", confirmed ? "on_confirm" : "on_submit", true);
        String now = Store.now();
        JSONObject order = new JSONObject().put("code", code + 1).put("partner_id", partner.getInt("id"))
                .put("branch_id", body.optInt("branch_id", partner.optInt("branch_id"))).put("warehouse_id", warehouse.getInt("id"))
                .put("emp_id", me).put("address_ar", body.optString("address_ar")).put("address_en", body.optString("address_en"))
                .put("lat", body.optString("lat")).put("lng", body.optString("lng")).put("operation_date", now)
                .put("delivery_date", body.optString("delivery_date")).put("notes", body.optString("notes"))
                .put("is_confirmed", confirmed).put("items", items)
                .put("total", gross).put("total_discount", discount).put("total_vat", vat).put("net", gross - discount + vat)
                .put("status", new JSONArray().put(new JSONObject().put("status_id", first.getInt("id"))
                        .put("status_date", now).put("emp_id", me)));
        store.insert("orders", "id", order);
        return Json.success("تم إرسال الطلب رقم " + (code + 1), "Order #" + (code + 1) + " was sent");
    }

    /** The owner confirms or cancels, where the current status allows it. */
    private static JSONObject change(Store store, int me, int id, String flag) throws JSONException {
        JSONObject o = store.find("orders", "id", id);
        if (o == null) {
            return Json.status("NotFound", "الطلب غير موجود", "Order not found");
        }
        boolean confirm = flag.equals("confirm");
        if (o.getInt("emp_id") != me) {
            return Json.status("Invalid", "لا يمكنك تعديل طلب موظف آخر", "Only the order's employee can change it");
        }
        JSONObject now = status(store, o);
        if (!now.getBoolean(confirm ? "allow_confirm" : "allow_cancel")) {
            return Json.status("Invalid", "لا يمكن " + (confirm ? "تأكيد" : "إلغاء") + " طلب حالته " + now.getString("name_ar"),
                    "An order that is " + now.getString("name_en") + " cannot be " + (confirm ? "confirmed" : "cancelled"));
        }
        JSONObject next = store.find("order_statuses", confirm ? "on_confirm" : "on_cancel", true);
        o.getJSONArray("status").put(new JSONObject().put("status_id", next.getInt("id")).put("status_date", Store.now())
                .put("emp_id", me));
        if (confirm) {
            o.put("is_confirmed", true);
        }
        return Json.success(confirm ? "تم تأكيد الطلب" : "تم إلغاء الطلب", confirm ? "The order was confirmed" : "The order was cancelled");
    }
}
