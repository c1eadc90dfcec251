/*
 * Holds one compatible-product entry; the JSON constructor copies "product_id" into CompatibleID
 * and "sort_index" into SortIndex, and a JSON error leaves any unread field at 0.
 */
package com.galromex.crmdomain.control.products;

import org.json.JSONException;
import org.json.JSONObject;

public class Compatible {

    public int ProductID;
    public Product Details;
    public int CompatibleID;
    public int SortIndex;

    public Compatible() {
    }

    public Compatible(JSONObject jsonObject) {
        try {
            this.CompatibleID = jsonObject.getInt("product_id");
            this.SortIndex = jsonObject.getInt("sort_index");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
