/*
 * Holds one accessory entry of a product; the JSON constructor reads only "product_id" into
 * AccessoryID and "sort_index" into SortIndex, so ProductID and Details stay unset.
 */
package com.galromex.crmdomain.control.products;

import org.json.JSONException;
import org.json.JSONObject;

public class Accessory {

    public int ProductID;
    public Product Details;
    public int AccessoryID;
    public int SortIndex;

    public Accessory() {
    }

    public Accessory(JSONObject jsonObject) {
        try {
            this.AccessoryID = jsonObject.getInt("product_id");
            this.SortIndex = jsonObject.getInt("sort_index");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
