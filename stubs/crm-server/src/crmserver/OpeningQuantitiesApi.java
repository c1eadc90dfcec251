package crmserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * api/OpeningQuantities/: the user's opening-quantity requests. GET counts them (current = sent and
 * not yet archived); POST is the client's "send request", which stores one with its warehouse and
 * item lines from the body, refusing one with no items or an unknown warehouse.
 */
public class OpeningQuantitiesApi implements CrmServer.Api {

    @Override
    public JSONObject handle(CrmServer.Request r, Store store) throws Exception {
        JSONObject user = store.user(r.get("token"));
        if (user == null) {
            return Json.unauthorized();
        }
        int me = user.getInt("userId");
        JSONObject answer = Json.status("Valid", "تم", "Done");
        if (r.method.equals("POST")) {
            JSONObject body = r.hasBody() ? r.json() : new JSONObject();
            JSONObject warehouse = store.find("warehouses", "id", body.optInt("warehouse_id"));
            JSONArray sent = body.optJSONArray("items");
            if (warehouse == null) {
                return Json.status("Invalid", "المستودع غير موجود", "Warehouse not found");
            }
            if (sent == null || sent.length() == 0) {
                return Json.status("Invalid", "لا توجد أصناف في الطلب", "The request has no items");
            }
            JSONArray items = new JSONArray();
            for (int i = 0; i < sent.length(); i++) {
                JSONObject it = sent.getJSONObject(i);
                items.put(new JSONObject().put("product_id", it.optInt("product_id")).put("unit_id", it.optInt("unit_id"))
                        .put("qty", it.optDouble("qty", 0)).put("unit_price", it.optDouble("unit_price", 0)));
            }
            store.insert("opening_requests", "id", new JSONObject().put("emp_id", me).put("warehouse_id", warehouse.getInt("id"))
                    .put("request_date", body.optString("request_date", Store.now())).put("is_archived", false).put("items", items));
            answer = Json.success("تم إرسال الطلب", "The request was sent");
        }
        int current = 0;
        int archived = 0;
        for (JSONObject q : store.findAll("opening_requests", "emp_id", me)) {
            if (q.getBoolean("is_archived")) {
                archived++;
            } else {
                current++;
            }
        }
        return answer.put("current_requests", current).put("archive_requests", archived);
    }
}
