/*
 * Combines opening-quantity request counts from the server with the size of the locally stored
 * current request. getDashboard sends a GET with the URL-encoded token to api/OpeningQuantities/
 * and reads current_requests and archive_requests. It then loads the current request from the
 * local database to count its items. Callers read the three public counters after the call
 * returns.
 */
package com.galromex.crmdomain.warehouses.OpeningQuantities;

import android.content.Context;

import com.galromex.apiconnection.Sender;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class OpeningQuantityDashboard {
    public int MyCurrentRequests;
    public int MyArchiveRequests;
    public int MyOpeningRequestItems;
    public Context mContext;

    public OpeningQuantityDashboard(Context context){
        mContext = context;
    }

    public void getDashboard(String Token) {
        try {
            String URLEncoderToken = "?token=" + URLEncoder.encode(Token, "UTF-8");
            Sender Server = new Sender(mContext, "api/OpeningQuantities/", URLEncoderToken, "GET");
            Server.setProgress(false);
            String Response = Server.Execute();
            JSONObject responseObject = new JSONObject(Response);
            // Both keys must be present; if either is missing, both server counts become 0 rather
            // than taking one value alone.
            if (responseObject.has("current_requests") && responseObject.has("archive_requests")) {
                MyCurrentRequests = responseObject.getInt("current_requests");
                MyArchiveRequests = responseObject.getInt("archive_requests");
            }
            else{
                MyCurrentRequests = 0;
                MyArchiveRequests = 0;
            }
                // The local item count is read only after the response parsed; on an exception
                // before this point, MyOpeningRequestItems keeps its previous value.
                OpeningQuantityRequest mOpeningQuantityRequest = OpeningQuantityRequest.getCurrentOpeningQuantityRequest(mContext);
                MyOpeningRequestItems = mOpeningQuantityRequest.Items.size();
        }
        catch(IOException E){
            MyCurrentRequests = 0;
            MyArchiveRequests = 0;
        }
        catch (JSONException e) {
            // Only prints the trace, so counters not yet assigned in this call keep their earlier
            // values.
            e.printStackTrace();
        }
    }
}
