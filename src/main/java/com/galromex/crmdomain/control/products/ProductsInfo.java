/*
 * Fetches the server's totals of products, units and prices in one "info" request and stores them
 * in public fields; callers read the fields after getInfo returns.
 */
package com.galromex.crmdomain.control.products;

import android.content.Context;

import com.galromex.apiconnection.Sender;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductsInfo {

    private Context mContext;

    public int TotalProducts;
    public int TotalUnits;
    public int TotalPrices;

    public ProductsInfo(Context context) {
        this.mContext = context;
    }

    public void getInfo(String token) {
        try {
            String extensionPath = "?flag=info&token=" + URLEncoder.encode(token, "UTF-8");
            Sender productsSender = new Sender(mContext, "api/Products/", extensionPath, "GET");
            productsSender.setProgress(false);
            String resultString = productsSender.Execute();
            JSONObject jsonObject = new JSONObject(resultString);
            String status = jsonObject.getString("status");
            String message_ar = jsonObject.getString("message_ar");
            String message_en = jsonObject.getString("message_en");

            // On any other status, or on a network or JSON failure, the totals keep their earlier
            // values (0 on a new instance), and a JSON error partway can leave only some of them
            // updated.
            if (status.contains("Valid")) {
                // Here "details" is a single object, not the array the other product requests
                // return.
                JSONObject details = jsonObject.getJSONObject("details");
                this.TotalProducts = details.getInt("total_products");
                this.TotalUnits = details.getInt("total_units");
                this.TotalPrices = details.getInt("total_prices");
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
