/*
 * Describes a visit status by id, bilingual names and color code, and loads the full list from the
 * server's api/VisitsStatus/ endpoint. Build it with the Context constructor before calling
 * getEmployeeVisitsStatus, since that request uses the stored context. The JSONObject constructor
 * reads one status from the keys id, name_ar, name_en and color_code. The list loader instead
 * reads status_id, status_ar, status_en and color_code.
 */
package com.galromex.crmdomain.lkp;

import android.content.Context;

import com.galromex.apiconnection.Sender;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitStatus {

    public int StatusID;
    public String ArabicStatusName;
    public String EnglishStatusName;
    public String ColorCode;

    private Context currentContext;

    public VisitStatus(){}

    /**
     * A missing key ends the reading at that field: fields read earlier keep their values and the
     * rest stay at their defaults.
     */
    public VisitStatus(JSONObject visitstatus)
    {
        try {
            this.StatusID=visitstatus.getInt("id");
            this.ArabicStatusName=visitstatus.getString("name_ar");
            this.EnglishStatusName=visitstatus.getString("name_en");
            this.ColorCode=visitstatus.getString("color_code");
        }
        catch (JSONException jex){}
    }


    public VisitStatus(Context context)
    {
this.currentContext=context;
    }

    public List<VisitStatus>  getEmployeeVisitsStatus(String token)
    {

        // The list always opens with a placeholder entry of id 0 and a white color code, so a
        // valid reply with three statuses yields four items.
        List<VisitStatus> visitstatuslist=new ArrayList<>();
        VisitStatus firstStatus=new VisitStatus();
        firstStatus.StatusID=0;
        firstStatus.ArabicStatusName="إختر حالة الزيارة";
        firstStatus.EnglishStatusName="Select visit status";
        firstStatus.ColorCode="#FFFFFF";

        visitstatuslist.add(firstStatus);

        try {

            String parameters = "?token=" + URLEncoder.encode(token, "UTF-8");

            Sender jReader = new Sender(currentContext, "api/VisitsStatus/", parameters, "GET");
            String result = jReader.Execute();
            JSONObject jM=new JSONObject(result);

            String resultStatus=jM.getString("status");

            // Any status that does not contain Valid returns only the placeholder.
            if(resultStatus.contains("Valid")) {
                JSONArray jStatusArray=jM.getJSONArray("details");


                for(int s=0;s<jStatusArray.length();s++)
                {
                    JSONObject jStatus=jStatusArray.getJSONObject(s);
                    VisitStatus oVisitStatus=new VisitStatus();
                    oVisitStatus.StatusID=jStatus.getInt("status_id");
                    oVisitStatus.ArabicStatusName=jStatus.getString("status_ar");
                    oVisitStatus.EnglishStatusName=jStatus.getString("status_en");
                    oVisitStatus.ColorCode=jStatus.getString("color_code");
                    visitstatuslist.add(oVisitStatus);

                }
            }

        } catch (JSONException | UnsupportedEncodingException e) {
            // on failure the list keeps what was read so far
        }


        return visitstatuslist;
    }
}
