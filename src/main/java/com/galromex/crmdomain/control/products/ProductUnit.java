/*
 * Represents one unit a product is sold in, with its barcode fields and a list of prices per price
 * list and branch. The JSON constructor parses the unit and its nested "prices", and getPrice
 * picks one of those prices. getAllProductUnits replaces the locally stored units with the
 * server's full list, saving each through setProductUnit, while getProductUnits fetches one
 * product's units for a partner and only returns them.
 */
package com.galromex.crmdomain.control.products;

import android.content.Context;

import com.galromex.apiconnection.Sender;
import com.galromex.crmdomain.Interface.OnSyncDataListener;
import com.galromex.crmdomain.LocalDB.LocalDBConnection;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductUnit {

    private OnSyncDataListener mListener;
    private Context mContext;

    public int UnitID;
    public int ProductID;
    public String ArabicUnitName;
    public String EnglishUnitName;
    public Double ConversionRatio;
    public Double MinimumQuantity;
    public Double NormalQuantity;
    public String BarCode;
    public String RFIDCode;
    public String AlternateBarCode;
    public boolean IsDefault;
    public boolean AvailableForSales;
    public boolean IsSelected;

    public List<ProductUnitPrice> Prices = new ArrayList<>();

    public ProductUnit(Context context) {
        this.mContext = context;
        if (context instanceof OnSyncDataListener) {
            mListener = (OnSyncDataListener) context;
        }
    }

    /**
     * Parses before taking the listener; a JSON error is printed and leaves the fields after the
     * failing key at their defaults.
     */
    public ProductUnit(Context context, JSONObject jsonObject) {
        this.mContext = context;
        try {
            this.UnitID = jsonObject.getInt("unit_id");
            this.ProductID = jsonObject.getInt("product_id");
            this.ArabicUnitName = jsonObject.getString("unit_ar");
            this.EnglishUnitName = jsonObject.getString("unit_en");
            this.ConversionRatio = jsonObject.getDouble("ratio");
            this.MinimumQuantity = jsonObject.getDouble("min_qty");
            this.NormalQuantity = jsonObject.getDouble("normal_qty");
            this.BarCode = jsonObject.getString("bar_code");
            this.RFIDCode = jsonObject.getString("rfid_code");
            this.AlternateBarCode = jsonObject.getString("alternate_code");
            this.IsDefault = jsonObject.getBoolean("is_default");
            this.AvailableForSales = jsonObject.getBoolean("available_sales");
            this.IsSelected = jsonObject.getBoolean("is_selected");

            // Prices are read last, so any earlier missing key leaves Prices empty and getPrice
            // then returns -1.
            JSONArray unitPricesArray = jsonObject.getJSONArray("prices");
            for (int i = 0; i < unitPricesArray.length(); i++) {
                this.Prices.add(new ProductUnitPrice(mContext, unitPricesArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (context instanceof OnSyncDataListener) {
            mListener = (OnSyncDataListener) context;
        }
    }

    // Falls back to the highest price when none matches the price list and branch.
    public Double getPrice(int priceID, int branchID) {
        // -1 marks "no match yet" and also seeds the maximum, so an empty Prices list returns -1.
        Double price = -1d;
        Double MaxPrice = price;
        for (ProductUnitPrice unitPrice : Prices) {
            // When several prices match, the last one wins; the loop still runs to the end to find
            // the maximum.
            if (unitPrice.PriceID == priceID && unitPrice.BranchID == branchID) {
                price = unitPrice.Price;
            }
            if (unitPrice.Price > MaxPrice) {
                MaxPrice = unitPrice.Price;
            }
        }
        // Example: prices (price 1, branch 1, 5.0) and (price 2, branch 1, 8.0); getPrice(1, 1)
        // returns 5.0, while getPrice(3, 1) finds no match and returns 8.0. A matched price of -1
        // or lower counts as no match.
        return (price > -1) ? price : MaxPrice;
    }

    public ArrayList<ProductUnit> getAllProductUnits(String token) {

        ArrayList<ProductUnit> result = new ArrayList<>();
        ArrayList<ProductUnit> productUnits = new ArrayList<>();

        try {
            // No paging: the "units" request asks for every unit at once.
            String extensionPath = "?flag=units&token=" + URLEncoder.encode(token, "UTF-8");
            Sender productsSender = new Sender(mContext, "api/Products/", extensionPath, "GET");
            productsSender.setProgress(false);
            String resultString = productsSender.Execute();
            JSONObject jsonObject = new JSONObject(resultString);
            String status = jsonObject.getString("status");
            String message_ar = jsonObject.getString("message_ar");
            String message_en = jsonObject.getString("message_en");
            JSONArray resultArray = jsonObject.getJSONArray("details");
            if (status.contains("Valid") && resultArray.length() > 0) {
                // Local units are cleared only after a valid, non-empty reply, so a failed or
                // empty fetch keeps the old ones.
                this.clearProductUnits();
                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject details = resultArray.getJSONObject(i);
                    ProductUnit productUnit = new ProductUnit(mContext, details);
                    // Each unit is saved as soon as it is parsed, even if its constructor stopped
                    // at a JSON error.
                    productUnit.setProductUnit();
                    if (mContext instanceof OnSyncDataListener) {
                        // The progress index is the zero-based position in this single reply, and
                        // is reported only when the context is a listener, the same case in which
                        // mListener was set.
                        this.mListener.OnSyncDataProgress("units", i);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return productUnits;
    }

    /**
     * Fetches the units of one product as they apply to one business partner; nothing is saved
     * locally.
     */
    public ArrayList<ProductUnit> getProductUnits(String token, int productID, int businessID) {
        ArrayList<ProductUnit> result = new ArrayList<>();
        try {
            String extensionPath = "?productId=" + productID + "&partnerId=" + businessID + "&token=" + URLEncoder.encode(token, "UTF-8");
            Sender productUnitSender = new Sender(mContext, "api/Products/", extensionPath, "GET");
            // setProgress(false) is not called here, unlike the other requests, so Sender's
            // default applies.
            String resultString = productUnitSender.Execute();
            JSONObject jsonObject = new JSONObject(resultString);
            String status = jsonObject.getString("status");
            String message_ar = jsonObject.getString("message_ar");
            String message_en = jsonObject.getString("message_en");
            JSONArray resultArray = jsonObject.getJSONArray("details");
            if (status.contains("Valid") && resultArray.length() > 0) {
                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject details = resultArray.getJSONObject(i);
                    ProductUnit productUnit = new ProductUnit(mContext, details);
                    result.add(productUnit);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Empty on failure; a JSON error mid-loop returns the units parsed before it.
        return result;
    }

    public void setProductUnit() {
        LocalDBConnection connection = new LocalDBConnection(mContext);
        connection.setProductUnit(this);
    }

    public void clearProductUnits() {
        LocalDBConnection connection = new LocalDBConnection(mContext);
        connection.deleteProductUnits();
    }
}
