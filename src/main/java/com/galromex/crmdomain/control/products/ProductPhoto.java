/*
 * Holds one product photo; the JSON constructor reads only "url" into PhotoURL, so ProductID and
 * PhotoID stay 0 unless set elsewhere.
 */
package com.galromex.crmdomain.control.products;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductPhoto {

    public int ProductID;
    public int PhotoID;
    public String PhotoURL;

    public ProductPhoto() {
    }

    public ProductPhoto(JSONObject jsonObject) {
        try {
            this.PhotoURL = jsonObject.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
