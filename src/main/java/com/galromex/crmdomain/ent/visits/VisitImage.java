/*
 * Pairs a visit image id and server URL with a Bitmap. The JSON constructor never sets the Bitmap,
 * and getImageString needs it before a visit is finished.
 */
package com.galromex.crmdomain.ent.visits;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitImage {
    public int ImageID;
    public String ImageURL;
    public Bitmap VisitImage;

    public VisitImage() {
    }

    public VisitImage(JSONObject jsonObject){
        try {
            ImageID = jsonObject.getInt("id");
            ImageURL = jsonObject.getString("image_url");
        }
        catch (JSONException ignored){

        }
    }

}
