/*
 * Holds a place's country, city, district and street names in Arabic and English, and fills them
 * by querying the server's api/Locations/ endpoint with a latitude, longitude and token. Callers
 * can pass those inputs straight to the four-argument getLocationDetails. Or they can build the
 * object with the four-argument constructor and call the no-argument overload. Both return a
 * RequestResult with the server's status and messages, or an Error status with fixed messages when
 * the request or the parsing fails.
 */
package com.galromex.crmdomain.lkp;

import android.content.Context;

import com.galromex.apiconnection.Sender;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Location {

    public String ArabicCountryName;
    public String EnglishCountryName;
    public String ArabicCityName;
    public String EnglishCityName;
    public String ArabicDistrictName;
    public String EnglishDistrictName;
    public String ArabicStreetName;
    public String EnglishStreetName;
    /**
     * Set only by the four-argument getLocationDetails, which stores its result here as well as
     * returning it.
     */
    public RequestResult requestResult;
    /**
     * These must be non-null before the no-argument getLocationDetails runs, because
     * URLEncoder.encode rejects null.
     */
    private String Lng,Lat,Token;
    private Context mContext;

    public Location(){}

    /**
     * Longitude comes before latitude here, the reverse of the getLocationDetails overload, which
     * takes lat and then lng.
     */
    public Location(Context context,String logtitude,String latitude,String token){
        this.Lng=logtitude;
        this.Lat=latitude;
        this.Token=token;
        this.mContext=context;
    }

    /**
     * Copies status and both messages from the JSON reply, then, when the status contains Valid,
     * copies the eight name fields from its details object into this instance. A missing key
     * throws JSONException, which overwrites the status with Error; any name fields copied before
     * that point keep their new values.
     */
    public RequestResult getLocationDetails(Context context,String token,String lat,String lng){
        requestResult=new RequestResult();
        try{

            // Each value is URL-encoded as UTF-8, giving e.g. ?lat=30.05&lng=31.23&token=... with
            // any spaces or ampersands in the token escaped.
            String parameters = "?lat="+ URLEncoder.encode(lat,"UTF-8") +"&lng="+ URLEncoder.encode(lng,"UTF-8") + "&token="+ URLEncoder.encode(token,"UTF-8");
            Sender apc=new Sender(context,"api/Locations/", parameters,"GET");
            // The match is on the context's toString text, which by default starts with its class
            // name, so setProgress(false) is passed only for an activity whose class name contains
            // PlacePickerActivity.
            if(context.toString().contains("PlacePickerActivity")){
                apc.setProgress(false);
            }
           context.toString();
            String result=apc.Execute();
            JSONObject jResult=new JSONObject(result);
            requestResult.Status=jResult.getString("status");
            requestResult.ArabicMessage=jResult.getString("message_ar");
            requestResult.EnglishMessage=jResult.getString("message_en");
            if(requestResult.Status.contains("Valid"))
            {
                JSONObject jLocation=jResult.getJSONObject("details");
                this.ArabicCountryName=jLocation.getString("country_ar");
                this.EnglishCountryName=jLocation.getString("country_en");
                this.ArabicCityName=jLocation.getString("city_ar");
                this.EnglishCityName=jLocation.getString("city_en");
                this.ArabicDistrictName=jLocation.getString("district_ar");
                this.EnglishDistrictName=jLocation.getString("district_en");
                this.ArabicStreetName=jLocation.getString("street_ar");
                this.EnglishStreetName=jLocation.getString("street_en");

            }

        }
        catch (IOException ie){
            requestResult.Status="Error";
            requestResult.EnglishMessage="Cannot reach to server";
            requestResult.ArabicMessage="لا يمكن الاتصال بالخادم";
        }
        catch (JSONException jex){
            requestResult.Status="Error";
            requestResult.EnglishMessage="Cannot process data";
            requestResult.ArabicMessage="تعذر معالجه البيانات";
        }

        return requestResult;
    }
    /**
     * Same request and parsing as the overload above, but it reads Lat, Lng, Token and mContext
     * from the fields. The RequestResult it returns is a new local object, so the requestResult
     * field is not touched.
     */
    public RequestResult getLocationDetails(){
        RequestResult requestResult=new RequestResult();
        try{

            String parameters = "?lat="+ URLEncoder.encode(this.Lat,"UTF-8") +"&lng="+ URLEncoder.encode(this.Lng,"UTF-8") + "&token="+ URLEncoder.encode(this.Token,"UTF-8");

            Sender apc=new Sender(mContext,"api/Locations/", parameters,"GET");
            if(mContext.toString().contains("PlacePickerActivity")){
            apc.setProgress(false);
            }
            mContext.toString();
            String result=apc.Execute();
            JSONObject jResult=new JSONObject(result);
            requestResult.Status=jResult.getString("status");
            requestResult.ArabicMessage=jResult.getString("message_ar");
            requestResult.EnglishMessage=jResult.getString("message_en");
            if(requestResult.Status.contains("Valid"))
            {
                JSONObject jLocation=jResult.getJSONObject("details");
                this.ArabicCountryName=jLocation.getString("country_ar");
                this.EnglishCountryName=jLocation.getString("country_en");
                this.ArabicCityName=jLocation.getString("city_ar");
                this.EnglishCityName=jLocation.getString("city_en");
                this.ArabicDistrictName=jLocation.getString("district_ar");
                this.EnglishDistrictName=jLocation.getString("district_en");
                this.ArabicStreetName=jLocation.getString("street_ar");
                this.EnglishStreetName=jLocation.getString("street_en");
            }

        }
        catch (IOException ie){
            requestResult.Status="Error";
            requestResult.EnglishMessage="Cannot reach to server";
            requestResult.ArabicMessage="لا يمكن الاتصال بالخادم";
        }
        catch (JSONException jex){
            requestResult.Status="Error";
            requestResult.EnglishMessage="Cannot process data";
            requestResult.ArabicMessage="تعذر معالجه البيانات";
        }

        return requestResult;
    }

}
