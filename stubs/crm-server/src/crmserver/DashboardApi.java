// Part of stubs/crm-server, standing in for the CRM server's api/Dashboard/ calls.
package crmserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Set;

/** api/Dashboard/: the home counters, for the token user and over the visits of the team. */
public class DashboardApi implements CrmServer.Api {

    @Override
    public JSONObject handle(CrmServer.Request r, Store store) throws Exception {
        JSONObject user = store.user(r.get("token"));
        if (user == null) {
            return Json.unauthorized();
        }
        int me = user.getInt("userId");
        int opened = 0, today = 0, myMonthly = 0, mine = 0, monthly = 0, all = 0;
        Set<Integer> team = VisitsApi.team(store, user, false);
        for (JSONObject v : VisitsApi.visits(store)) {
            if (!team.contains(v.getInt("emp_id"))) {
                continue;
            }
            boolean own = v.getInt("emp_id") == me;
            boolean thisMonth = Store.isThisMonth(v.getString("start"));
            all++;
            monthly += thisMonth ? 1 : 0;
            if (own) {
                mine++;
                myMonthly += thisMonth ? 1 : 0;
                today += Store.isToday(v.getString("start")) ? 1 : 0;
                opened += v.getBoolean("is_closed") ? 0 : 1;
            }
        }
        int monthlyOrders = 0, openedOrders = 0;
        for (JSONObject order : store.findAll("orders", "emp_id", me)) {
            monthlyOrders += Store.isThisMonth(order.optString("operation_date")) ? 1 : 0;
            JSONArray history = order.optJSONArray("status");
            int current = history == null || history.length() == 0 ? 1
                    : history.getJSONObject(history.length() - 1).optInt("status_id");
            openedOrders += current < 6 ? 1 : 0;
        }
        return Json.valid(new JSONObject().put("my_opened_visits", opened).put("today_visits", today)
                .put("my_monthly_visits", myMonthly).put("my_total_visits", mine).put("total_monthly_visits", monthly)
                .put("total_visits", all).put("total_opening_request", store.findAll("opening_requests", "emp_id", me).size())
                .put("total_receipts", store.findAll("payments", "emp_id", me).size())
                .put("my_monthly_orders", monthlyOrders).put("my_opened_orders", openedOrders));
    }
}
