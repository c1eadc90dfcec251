/*
 * Fetches per-user and overall visit, order and receipt counters and stores them in public fields,
 * which the caller reads after getDashboard returns. The request runs without a progress dialog. A
 * rejection, an encoding error or an unparsable reply sets the counters to zero instead of
 * throwing.
 */
package com.galromex.crmdomain.control;

import android.content.Context;

import com.galromex.apiconnection.Sender;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDashboard {
    public int MyOpenedVisits;
    public int MyTotalVisits;
    public int MyTodayVisits;
    public int MyMonthlyVisits;
    public int MyMonthlyOrders;
    public int MyOpenedOrders;
    public int MyDraftOrders;
    public int MonthlyVisits;
    public int TotalVisits;
    public int OpeningRequests;
    public int TotalReceipts;
    /**
     * Passed to Sender, which uses it to build the base address.
     */
    public Context mContext;

    public UserDashboard(Context c) {
        super();
        mContext = c;
    }

    /**
     * Returns nothing, so success or failure shows only in the counter values; a zero can mean
     * either a real zero or a failure.
     */
    public void getDashboard(String Token) {
        try {
            String parameters = "?token=" + URLEncoder.encode(Token, "UTF-8");
            Sender sender = new Sender(mContext, "api/Dashboard/", parameters, "GET");
            sender.setProgress(false);
            String data = sender.Execute();
            JSONObject jsonObject = new JSONObject(data);
            String Status = jsonObject.getString("status");
            // Substring test on the status. A missing key in details sends control to the
            // JSONException branch, which zeros every counter, including ones already read.
            if (Status.contains("Valid")) {
                JSONObject detailsObject = jsonObject.getJSONObject("details");
                MyOpenedVisits = detailsObject.getInt("my_opened_visits");
                MyTodayVisits = detailsObject.getInt("today_visits");
                MyMonthlyVisits = detailsObject.getInt("my_monthly_visits");
                MyTotalVisits = detailsObject.getInt("my_total_visits");
                MonthlyVisits = detailsObject.getInt("total_monthly_visits");
                TotalVisits = detailsObject.getInt("total_visits");
                OpeningRequests = detailsObject.getInt("total_opening_request");
                TotalReceipts = detailsObject.getInt("total_receipts");
                // MyDraftOrders is not read from the reply, so after a success it keeps its
                // earlier value, zero on a new object.
                MyMonthlyOrders = detailsObject.getInt("my_monthly_orders");
                MyOpenedOrders = detailsObject.getInt("my_opened_orders");
            } else {
                MyOpenedVisits = 0;
                MyTotalVisits = 0;
                MyTodayVisits = 0;
                MyMonthlyVisits = 0;
                MonthlyVisits = 0;
                TotalVisits = 0;
                OpeningRequests = 0;
                TotalReceipts = 0;
                MyMonthlyOrders = 0;
                MyOpenedOrders = 0;
                MyDraftOrders = 0;
            }
        } catch (IOException e) {
            MyOpenedVisits = 0;
            MyTotalVisits = 0;
            MyTodayVisits = 0;
            MyMonthlyVisits = 0;
            MonthlyVisits = 0;
            TotalVisits = 0;
            MyMonthlyOrders = 0;
            MyOpenedOrders = 0;
            MyDraftOrders = 0;
            OpeningRequests = 0;
            TotalReceipts = 0;
        } catch (JSONException e) {
            e.printStackTrace();
            MyOpenedVisits = 0;
            MyTotalVisits = 0;
            MyTodayVisits = 0;
            MyMonthlyVisits = 0;
            MonthlyVisits = 0;
            TotalVisits = 0;
            OpeningRequests = 0;
            TotalReceipts = 0;
            MyMonthlyOrders = 0;
            MyOpenedOrders = 0;
            MyDraftOrders = 0;
        }
    }
}
