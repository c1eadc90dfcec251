/*
 * Loads sales-order counters for a dashboard. Eight come from the server, mine versus all, for
 * today, the month, open orders and overall. A ninth counts the draft orders kept in the local
 * database. All fields stay 0 until getDashboard succeeds.
 */
package com.galromex.crmdomain.warehouses.orders;

import android.content.Context;

import com.galromex.apiconnection.Sender;
import com.galromex.crmdomain.LocalDB.LocalDBConnection;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SalesOrderDashboard {
    private Context mContext;

    public int MyOpenedOrders;
    public int AllOpenedOrders;
    public int MyTodayOrders;
    public int AllTodayOrders;
    public int MyMonthlyOrders;
    public int AllMonthlyOrders;
    public int MyOrders;
    public int AllOrders;

    public int MyDraftOrders;

    public SalesOrderDashboard(Context ctx)
    {
        this.mContext = ctx;
    }

    public void getDashboard(String token)
    {
        try {
            String query = "?token=" + URLEncoder.encode(token,"UTF-8") +"&flag=dashboard";

            Sender sender = new Sender(this.mContext,"api/Sales/",query,"GET");
            sender.setProgress(false);
            String res = sender.Execute();

            JSONObject jb = new JSONObject(res);

            // Only a status that contains Valid, such as Valid itself, updates the server
            // counters; otherwise they keep their previous values.
            if(jb.getString("status").contains("Valid"))
            {
                JSONObject details = jb.getJSONObject("details");

                this.MyTodayOrders = details.getInt("my_today_orders");
                this.AllTodayOrders = details.getInt("all_today_orders");
                this.MyOpenedOrders = details.getInt("my_opened_orders");
                this.AllOpenedOrders = details.getInt("all_opened_orders");
                this.MyMonthlyOrders = details.getInt("my_monthly_orders");
                this.AllMonthlyOrders = details.getInt("all_monthly_orders");
                this.MyOrders = details.getInt("my_orders");
                this.AllOrders = details.getInt("all_orders");
            }

            // The draft count runs even when the status lacks Valid, but is skipped when an
            // IOException or JSONException ends the block first. It is the size of the list
            // returned by getOpeningOrders.
            LocalDBConnection ldbConn = new LocalDBConnection(this.mContext);
            this.MyDraftOrders = ldbConn.getOpeningOrders().size();
        } catch (IOException e) {

        } catch (JSONException e) {

        }
    }

}
