/*
 * Fetches payment counters and today's total from api/Payments/ with flag=dashboard and stores
 * them in public fields. The fields change only when the reply's status contains Valid. An
 * IOException or JSONException leaves them as they were.
 */
package com.galromex.crmdomain.warehouses.payments;

import android.content.Context;

import com.galromex.apiconnection.Sender;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentDashboard {
    private Context mContext;

    public int OpenedPayments;
    public int TodayPayments;

    /**
     * TodayAmount is boxed, so it stays null until a Valid reply sets it, unlike the int counters,
     * which start at 0.
     */
    public Double TodayAmount;
    public int MyMonthlyPayments;
    public int MyPayments;
    public int AllMonthlyPayments;
    public int AllPayments;

    public PaymentDashboard(Context ctx)
    {
        this.mContext = ctx;
    }

    public void getDashboard(String token)
    {
        try {
            String query = "?token=" + URLEncoder.encode(token,"UTF-8") +"&flag=dashboard";

            Sender sender = new Sender(this.mContext,"api/Payments/",query,"GET");
            sender.setProgress(false);
            String res = sender.Execute();

            JSONObject jb = new JSONObject(res);

            if(jb.getString("status").contains("Valid"))
            {
                JSONObject details = jb.getJSONObject("details");

                // Keys are read one by one, so a JSONException partway leaves earlier fields
                // updated and later ones unchanged.
                this.OpenedPayments = details.getInt("opened_payments");
                this.TodayPayments = details.getInt("today_payments");
                this.TodayAmount = details.getDouble("today_amount");
                this.MyMonthlyPayments = details.getInt("my_monthly_payments");
                this.MyPayments = details.getInt("my_payments");
                this.AllMonthlyPayments = details.getInt("all_monthly_payments");
                this.AllPayments = details.getInt("all_payments");
            }
        } catch (IOException e) {

        } catch (JSONException e) {

        }
    }

}
