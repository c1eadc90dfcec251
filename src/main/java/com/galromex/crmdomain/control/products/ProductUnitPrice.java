/*
 * Represents one price of a product unit for a given price list and branch, as read from JSON.
 * getAllProductUnitPrices downloads every price in one request, clears the local price table and
 * stores each price through setProductUnitPrice, reporting progress under "prices".
 */
package com.galromex.crmdomain.control.products;

import android.content.Context;

import com.galromex.apiconnection.Sender;
import com.galromex.crmdomain.Interface.OnSyncDataListener;
import com.galromex.crmdomain.LocalDB.LocalDBConnection;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductUnitPrice {

    private OnSyncDataListener mListener;
    private Context mContext;

    public int ProductID;
    public int UnitID;
    public int PriceID;
    public int BranchID;
    public String ArabicPriceName;
    public String EnglishPriceName;
    public Double Price;

    public ProductUnitPrice(Context context) {
        this.mContext = context;
        if (context instanceof OnSyncDataListener) {
            mListener = (OnSyncDataListener) context;
        }
    }

    /**
     * Fields are read in order; a missing or mistyped key stops parsing, leaving later ints at 0,
     * names null and Price null.
     */
    public ProductUnitPrice(Context context, JSONObject jsonObject) {
        this.mContext = context;
        if (context instanceof OnSyncDataListener) {
            mListener = (OnSyncDataListener) context;
        }
        try {
            this.ProductID = jsonObject.getInt("product_id");
            this.PriceID = jsonObject.getInt("price_id");
            this.UnitID = jsonObject.getInt("unit_id");
            this.BranchID = jsonObject.getInt("branch_id");
            this.ArabicPriceName = jsonObject.getString("name_ar");
            this.EnglishPriceName = jsonObject.getString("name_en");
            this.Price = jsonObject.getDouble("price");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the "prices" request without paging; its work happens through the local database and
     * the listener.
     */
    public ArrayList<ProductUnitPrice> getAllProductUnitPrices(String token) {

        ArrayList<ProductUnitPrice> productUnitPrices = new ArrayList<>();

        try {
            String extensionPath = "?flag=prices&token=" + URLEncoder.encode(token, "UTF-8");
            Sender productsSender = new Sender(mContext, "api/Products/", extensionPath, "GET");
            productsSender.setProgress(false);
            String resultString = productsSender.Execute();
            JSONObject jsonObject = new JSONObject(resultString);
            String status = jsonObject.getString("status");
            String message_ar = jsonObject.getString("message_ar");
            String message_en = jsonObject.getString("message_en");
            JSONArray resultArray = jsonObject.getJSONArray("details");
            if (status.contains("Valid") && resultArray.length() > 0) {
                // Clearing waits for a valid, non-empty reply, so a failed download leaves the
                // stored prices in place.
                this.clearProductUnitPrices();
                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject details = resultArray.getJSONObject(i);
                    ProductUnitPrice productUnitPrice = new ProductUnitPrice(mContext,details);
                    // Saved even when its constructor hit a JSON error, with whatever fields were
                    // parsed.
                    productUnitPrice.setProductUnitPrice();
                    if (mContext instanceof OnSyncDataListener) {
                        // Reported only when the context is an OnSyncDataListener, the only case
                        // where mListener was set; the index is zero-based within this reply.
                        this.mListener.OnSyncDataProgress("prices" , i);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return productUnitPrices;
    }

    public void setProductUnitPrice() {
        LocalDBConnection connection = new LocalDBConnection(mContext);
        connection.setProductUnitPrice(this);
    }

    /**
     * getAllProductUnitPrices calls this just before storing a fresh set.
     */
    public void clearProductUnitPrices() {
        LocalDBConnection connection = new LocalDBConnection(mContext);
        connection.deleteProductUnitPrices();
    }
}
