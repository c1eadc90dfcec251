// Part of stubs/crm-server, standing in for the CRM server's api/VisitsStatus/ calls.
package crmserver;

import org.json.JSONArray;
import org.json.JSONObject;

/** api/VisitsStatus/: the statuses a visit can be finished with. */
public class VisitsStatusApi implements CrmServer.Api {

    @Override
    public JSONObject handle(CrmServer.Request r, Store store) throws Exception {
        if (store.user(r.get("token")) == null) {
            return Json.unauthorized();
        }
        JSONArray list = new JSONArray();
        for (JSONObject s : store.rows("visit_statuses")) {
            if (!s.getBoolean("is_open")) {
                list.put(new JSONObject().put("status_id", s.getInt("id")).put("status_ar", s.getString("name_ar"))
                        .put("status_en", s.getString("name_en")).put("color_code", s.getString("color_code")));
            }
        }
        return Json.valid(list);
    }
}
