/*
 * Fetches sampling inventory counts from the server into eight public counters. getDashboard sends
 * the token with flag=dashboard and no progress indicator. It fills the counters only when the
 * reply status contains "Valid", reading every value from the details object.
 */
package com.galromex.crmdomain.ent.sampling;

import android.content.Context;

import com.galromex.apiconnection.Sender;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SamplingInventoryDashboard {
    public int MyTodayInventories;
    public int AllTodayInventories;
    public int MyUncoveredInventories;
    public int AllUncoveredInventories;
    public int MyMonthlyInventories;
    public int AllMonthlyInventories;
    public int MyInventories;
    public int AllInventories;
    private Context mContext;
    public SamplingInventoryDashboard(Context context){
        mContext =context;
    }
    /**
     * Network and parse failures are swallowed, so the counters keep their previous values. If a
     * later key is missing, the counters read before it are already updated and the rest are not.
     */
    public void getDashboard(String token){
        try {
            final String URLPARAMS = "?token=" + URLEncoder.encode(token, "UTF-8") + "&flag=dashboard";
            Sender sender = new Sender(mContext, "api/SamplingInventories/", URLPARAMS, "GET");
            sender.setProgress(false);
            String result = sender.Execute();
            JSONObject jsonObject = null;
            jsonObject = new JSONObject(result);
            String status = jsonObject.getString("status");
            if (status.contains("Valid")) {
                JSONObject details = jsonObject.getJSONObject("details");
                MyTodayInventories = details.getInt("my_today_inventories");
                AllTodayInventories = details.getInt("all_today_inventories");
                MyUncoveredInventories = details.getInt("my_uncovered_inventories");
                AllUncoveredInventories = details.getInt("all_uncovered_inventories");
                MyMonthlyInventories = details.getInt("my_monthly_inventories");
                AllMonthlyInventories = details.getInt("all_monthly_inventories");
                MyInventories = details.getInt("my_inventories");
                AllInventories = details.getInt("all_inventories");
            }
        } catch (IOException e) {

        } catch (JSONException e) {

        }
    }
}
