package crmserver;

import org.json.JSONObject;

/**
 * api/OpeningQuantities/: the user's opening-quantity requests. GET counts them (current = sent and
 * not yet archived); POST is the client's "send request", which carries no items, and stores one.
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
            store.insert("opening_requests", "id", new JSONObject().put("emp_id", me).put("warehouse_id", 0)
                    .put("request_date", Store.now()).put("is_archived", false));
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
