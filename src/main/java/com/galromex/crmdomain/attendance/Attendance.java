/*
 * Reports an attendance check-in to the server. The caller fills the token, QR, Wi-Fi and
 * coordinate fields, then SetAttendance sends them as an encoded POST query string. It turns the
 * JSON reply into a RequestResult holding a status and Arabic and English messages.
 */
package com.galromex.crmdomain.attendance;

import android.content.Context;

import com.galromex.apiconnection.Sender;
import com.galromex.crmdomain.lkp.RequestResult;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Attendance {
    public String Token;
    public String QR;
    public String WIFI;
    public String Lng;
    public String Lat;
    public int UserID;
    private Context mContext;

    public Attendance(Context c) {
        super();
        mContext = c;
    }

    /**
     * The passed context replaces the one from the constructor and must be an AppCompatActivity,
     * since the request shows a progress dialog.
     */
    public RequestResult SetAttendance(Context context){
        mContext = context;
        RequestResult requestResult = new RequestResult();
        try {
            String parameters = "?token="+ URLEncoder.encode(Token,"UTF-8")
                    +"&qr="+ URLEncoder.encode(String.valueOf(QR),"UTF-8")
                    +"&wifi="+ URLEncoder.encode(String.valueOf(WIFI),"UTF-8")
                    +"&lng="+ URLEncoder.encode(String.valueOf(Lng),"UTF-8")
                    +"&lat="+ URLEncoder.encode(String.valueOf(Lat),"UTF-8");
            // A failed request returns "", which makes the JSONObject constructor throw, so
            // control lands in the "Cannot process data" branch.
            String data = new Sender(mContext,"api/Attendance/",parameters,"POST").Execute();
            JSONObject jsonObject = new JSONObject(data);
            requestResult.Status = jsonObject.getString("status");
            requestResult.ArabicMessage = jsonObject.getString("message_ar");
            requestResult.EnglishMessage = jsonObject.getString("message_en");

        } catch (IOException e) {
            requestResult.Status = "Error";
            requestResult.EnglishMessage = "Cannot reach to server";
            requestResult.ArabicMessage = "لا يمكن الاتصال بالخادم";
        } catch (JSONException e) {
            requestResult.Status = "Error";
            requestResult.EnglishMessage = "Cannot process data";
            requestResult.ArabicMessage = "تعذر معالجه البيانات";
        }

        return requestResult;
    }
}
