/*
 * One product entry of a sampling inventory, built empty or from a server JSON object.
 */
package com.galromex.crmdomain.ent.sampling;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class SamplingInventoryItem {
    public int InventoryID;
    public int ProductID;
    public String PhotoURL;
    public String ArabicProductName;
    public String EnglishProductName;
    public int EntryTypeID;
    public boolean IsExist;
    public SamplingInventoryItem(){}
    /**
     * The context is unused. InventoryID and EntryTypeID are not read and stay 0. A bad key stops
     * parsing and leaves later fields at defaults. An empty photo_url is replaced by a fixed
     * default image URL.
     */
    public SamplingInventoryItem(Context context, JSONObject jsonObject){
        try {
            ProductID = jsonObject.getInt("product_id");
            PhotoURL = jsonObject.getString("photo_url");
            ArabicProductName = jsonObject.getString("product_ar");
            EnglishProductName = jsonObject.getString("product_en");
            IsExist = jsonObject.getBoolean("is_exist");
            if (PhotoURL.isEmpty()) {
                PhotoURL = "http://demo.crm.example/Public/Products/default.png";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
