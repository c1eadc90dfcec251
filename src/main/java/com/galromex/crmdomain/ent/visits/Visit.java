/*
 * Holds one field visit parsed from the server's JSON and talks to the api/Visits/ endpoint
 * through Sender to create, refresh, list and finish visits. Each request builds a query string
 * with a URL-encoded token, runs the Sender, parses the reply as JSON and copies its status and
 * Arabic/English messages into a RequestResult. GetVisitDetails parses the first detail object
 * into a temporary Visit and copies its fields onto this one. FinishVisit serialises clauses,
 * options and images into a JSON body, turns Arabic-Indic digits into ASCII and posts it, so every
 * image Bitmap must be set before that call.
 */
package com.galromex.crmdomain.ent.visits;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.galromex.apiconnection.Sender;
import com.galromex.crmdomain.lkp.RequestResult;
import com.galromex.crmdomain.lkp.VisitStatus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Visit{
    public int VisitID;
    public String VisitDate;
    public String ArabicBranchName;
    public String EnglishBranchName;

    public int CustomerID;
    public String ArabicCustomerName;
    public String EnglishCustomerName;

    public int CityID;
    public String ArabicCityName;
    public String EnglishCityName;

    public int DistrictID;
    public String ArabicDistrictName;
    public String EnglishDistrictName;

    public int EmpID;
    public String ArabicEmployeeName;
    public String EnglishEmployeeName;
    public String EmployeeImageProfile;

    public String StartVisit;
    public String FinishVisit;

    public String StatusColor;
    public String ArabicStatusName;
    public String EnglishStatusName;
    public String Notes;
    /**
     * A boxed Boolean, so it stays null on visits not built from JSON or when parsing stops before
     * "is_closed".
     */
    public Boolean IsClosed;

    public int TypeID;
    public String ArabicTypeName;
    public String EnglishTypeName;
    /**
     * StatusID, EntryTypeID, Lng and Lat are never read from the server JSON. Callers set them,
     * AddVisit sends the entry type and coordinates, and GetFinishSteps sends the status and end
     * coordinates.
     */
    public int StatusID;

    public int EntryTypeID;
    public String Lng;
    public String Lat;

    public ArrayList<VisitClause> Clauses = new ArrayList<>();
    public ArrayList<VisitStatus> VisitStatus = new ArrayList<>();
    public ArrayList<VisitImage> VisitImages = new ArrayList<>();
    /**
     * Only the context constructors set Token and mContext. GetVisitDetails and FinishVisit depend
     * on them, while AddVisit and GetOpenedVisits take their own context and token as arguments.
     */
    private String Token;
    private Context mContext;

    // region Constrcutors
    public Visit() {
    }

    public Visit(Context context, String token){
        mContext = context;
        Token = token;
    }

    public Visit(Context context, String token, int id){
        mContext = context;
        Token = token;
        VisitID = id;
    }

    public Visit(Context context, int id){
        mContext = context;
        VisitID = id;
    }

    /**
     * Returns one more than the highest ImageID in VisitImages, or 1 when the list is empty; for
     * ids 2 and 5 it yields 6. Gaps are not reused, and negative ids count as 0.
     */
    public int getNewImageID(){
        int id = 0;
        for(VisitImage image: VisitImages){
            if(image.ImageID > id)
                id = image.ImageID;
        }
        id += 1;
        return id;
    }

    /**
     * Keys are read in the order shown. The first missing or mistyped key throws a JSONException
     * that is caught silently, so every field after it keeps its default and the three lists may
     * be empty or only partly filled.
     */
    public Visit(JSONObject jsonObject){
        try {
            VisitID = jsonObject.getInt("id");
            VisitDate = jsonObject.getString("date");
            ArabicBranchName = jsonObject.getString("branch_name_ar");
            EnglishBranchName = jsonObject.getString("branch_name_en");

            CustomerID = jsonObject.getInt("partner_id");
            ArabicCustomerName = jsonObject.getString("partner_name_ar");
            EnglishCustomerName = jsonObject.getString("partner_name_en");

            CityID = jsonObject.getInt("city_id");
            ArabicCityName = jsonObject.getString("city_name_ar");
            EnglishCityName = jsonObject.getString("city_name_en");

            DistrictID = jsonObject.getInt("district_id");
            ArabicDistrictName = jsonObject.getString("district_name_ar");
            EnglishDistrictName = jsonObject.getString("district_name_en");

            EmpID = jsonObject.getInt("emp_id");
            ArabicEmployeeName = jsonObject.getString("emp_name_ar");
            EnglishEmployeeName = jsonObject.getString("emp_name_en");
            EmployeeImageProfile = jsonObject.getString("emp_profile_image");

            StartVisit = jsonObject.getString("start");
            FinishVisit = jsonObject.getString("end");

            StatusColor = jsonObject.getString("color_code");
            ArabicStatusName = jsonObject.getString("status_name_ar");
            EnglishStatusName = jsonObject.getString("status_name_en");

            Notes = jsonObject.getString("notes");
            IsClosed = jsonObject.getBoolean("is_closed");
            TypeID = jsonObject.getInt("type_id");
            ArabicTypeName = jsonObject.getString("type_name_ar");
            EnglishTypeName = jsonObject.getString("type_name_en");

            JSONArray clauses = jsonObject.getJSONArray("clauses");
            JSONArray visitsStatus = jsonObject.getJSONArray("visits_status");
            JSONArray images = jsonObject.getJSONArray("images");

            JSONObject jo;
            for (int i= 0; i < clauses.length(); i++) {
                // Each array element is cast to JSONObject; a non-object element raises
                // ClassCastException, which the catch below does not handle.
                jo = (JSONObject)clauses.get(i);
                VisitClause clause = new VisitClause(jo);
                Clauses.add(clause);
            }

            for (int i= 0; i < visitsStatus.length(); i++) {
                jo = (JSONObject)visitsStatus.get(i);
                VisitStatus status = new VisitStatus(jo);
                VisitStatus.add(status);
            }

            for (int i= 0; i < images.length(); i++) {
                jo = (JSONObject)images.get(i);
                VisitImage visitImage = new VisitImage(jo);
                VisitImages.add(visitImage);
            }
        }
        catch (JSONException ignored){
        }
    }
    // endregion Constrcutors

    // region Public Functions
    public RequestResult AddVisit(Context context, String token){
        // Creates a visit with a POST to api/Visits/ whose parameters all travel in the query
        // string. An IOException, which includes an unsupported encoding, gives the "Cannot reach
        // to server" error, and a JSON parse failure or missing reply key gives "Cannot process
        // data".
        RequestResult result = new RequestResult();
        try {

            String URL = "?token=" + URLEncoder.encode(token, "UTF-8");

            // Only the token is URL-encoded. The ids and the Lng/Lat strings are appended as they
            // are, so a null coordinate is sent as the text "null".
            URL += "&partner=" + CustomerID;
            URL += "&entry=" + EntryTypeID;
            URL += "&type=" + TypeID;
            URL += "&lng=" + Lng;
            URL += "&lat=" + Lat;

            String text;
            Sender sender = new Sender(context, "api/Visits/", URL, "POST");

            text = sender.Execute();
            JSONObject jo = new JSONObject(text);
            result.Status = jo.getString("status");
            result.ArabicMessage = jo.getString("message_ar");
            result.EnglishMessage = jo.getString("message_en");

        }
        catch (IOException e) {
            result.Status = "Error";
            result.EnglishMessage = "Cannot reach to server";
            result.ArabicMessage = "لا يمكن الاتصال بالخادم";
        }
        catch (JSONException e) {
            result.Status = "Error";
            result.EnglishMessage = "Cannot process data";
            result.ArabicMessage = "تعذر معالجه البيانات";
        }
        return result;
    }

    public RequestResult GetVisitDetails(){
        // Needs a constructor that sets Token, since URLEncoder.encode receives it directly. When
        // the status contains "Valid" and the details array has at least one entry, only the first
        // entry is parsed and copied onto this object. Encoding or JSON failures are swallowed,
        // and the result keeps whatever fields were set before the failure.
        RequestResult result = new RequestResult();
        try {
            String URL = "?flag=details&visit=" + VisitID + "&token=" + URLEncoder.encode(Token, "UTF-8");
            Sender sender = new Sender(mContext, "api/Visits/", URL, "GET");
            sender.setProgress(false);
            String text = sender.Execute();
            JSONObject jo = new JSONObject(text);
            result.Status = jo.getString("status");
            result.ArabicMessage = jo.getString("message_ar");
            result.EnglishMessage = jo.getString("message_en");
            // contains is a case-sensitive substring match, so any status text that includes
            // "Valid" is accepted.
            if(result.Status.contains("Valid")){
                JSONArray array = jo.getJSONArray("details");
                if(array.length() > 0){
                    jo =  (JSONObject) array.get(0);
                    Visit v = new Visit(jo);
                    setVisitDetails(v);
                }
            }
        }
        catch (JSONException | UnsupportedEncodingException e) {
        }
        return result;
    }

    private void setVisitDetails(Visit v){
        // The three lists are replaced by reference with the temporary visit's lists and the
        // scalar fields are copied. EmpID, StatusID, EntryTypeID, Lng, Lat, Token and mContext on
        // this object keep their values.
        this.VisitStatus = v.VisitStatus;
        this.Clauses = v.Clauses;
        this.VisitImages = v.VisitImages;

        this.VisitID = v.VisitID;
        this.VisitDate = v.VisitDate;
        this.ArabicBranchName = v.ArabicBranchName;
        this.EnglishBranchName = v.EnglishBranchName;
        this.CustomerID = v.CustomerID;
        this.ArabicCustomerName = v.ArabicCustomerName;
        this.EnglishCustomerName = v.EnglishCustomerName;
        this.CityID = v.CityID;
        this.ArabicCityName = v.ArabicCityName;
        this.EnglishCityName = v.EnglishCityName;
        this.DistrictID = v.DistrictID;
        this.ArabicDistrictName = v.ArabicDistrictName;
        this.EnglishDistrictName = v.EnglishDistrictName;

        this.ArabicEmployeeName = v.ArabicEmployeeName;
        this.EnglishEmployeeName = v.EnglishEmployeeName;
        this.EmployeeImageProfile = v.EmployeeImageProfile;
        this.StartVisit = v.StartVisit;
        this.FinishVisit = v.FinishVisit;
        this.StatusColor = v.StatusColor;
        this.ArabicStatusName = v.ArabicStatusName;
        this.EnglishStatusName = v.EnglishStatusName;
        this.Notes = v.Notes;
        this.IsClosed = v.IsClosed;
        this.TypeID = v.TypeID;
        this.ArabicTypeName = v.ArabicTypeName;
        this.EnglishTypeName = v.EnglishTypeName;
    }

    public RequestResult FinishVisit(){
        // The reply or any failure is mapped into the RequestResult the same way AddVisit does it,
        // with the token in the query string and the payload as the request body.
        RequestResult result = new RequestResult();
        try {
            // Building the body compresses every image Bitmap, and those bitmaps can still be
            // drawn or sent again after this call.
            String steps = this.GetFinishSteps();
            // Arabic-Indic and Extended Arabic-Indic digits anywhere in the body, including typed
            // notes and clause text, become ASCII digits before UTF-8 encoding.
            steps = arabicToDecimal(steps);
            byte[] STEP = steps.getBytes("UTF-8");
            String URL = "?token=" + URLEncoder.encode(this.Token, "UTF-8");
            Sender sender = new Sender(mContext, "api/Visits/", URL, STEP, "POST");
            sender.setProgress(false);
            String text;
            text = sender.Execute();
            JSONObject jo = new JSONObject(text);
            result.Status = jo.getString("status");
            result.ArabicMessage = jo.getString("message_ar");
            result.EnglishMessage = jo.getString("message_en");

        }
        catch (IOException e) {
            result.Status = "Error";
            result.EnglishMessage = "Cannot reach to server";
            result.ArabicMessage = "لا يمكن الاتصال بالخادم";
        }
        catch (JSONException e) {
            result.Status = "Error";
            result.EnglishMessage = "Cannot process data";
            result.ArabicMessage = "تعذر معالجه البيانات";
        }
        return result;
    }

    /**
     * Uses only its arguments, not this object's fields. A status without "Valid" yields an empty
     * list, and any IO or JSON failure replaces partial results with an empty list.
     */
    public ArrayList<Visit> GetOpenedVisits(Context mContext, String token){
        ArrayList<Visit> result;
        result = new ArrayList<>();
        try {
            String URL;
            URL = "?token=" + URLEncoder.encode(token, "UTF-8");
            Sender sender = new Sender(mContext, "api/Visits/", URL, "GET");
            sender.setProgress(false);
            String text;
            text = sender.Execute();
            JSONObject jo = new JSONObject(text);
            String status = jo.getString("status");

            if(status.contains("Valid")){
                JSONArray array = jo.getJSONArray("details");
                JSONObject visitobject;
                for(int i = 0; i < array.length(); i++){
                    visitobject =  (JSONObject) array.get(i);
                    Visit p = new Visit(visitobject);
                    result.add(p);
                }
            }
        }
        catch (IOException | JSONException e) {
            result = new ArrayList<>();
        }
        return result;
    }
    // endregion Public Functions

    // region private Functions
    private String GetFinishSteps() {
        // Android's JSONObject removes a key when put is given null, so a null Notes, Lat, Lng or
        // name is left out of the payload. A JSONException is printed and the payload built so far
        // is still returned.
        JSONObject root = new JSONObject();
        try {
            root.put("id", VisitID);
            root.put("status_id", StatusID);
            root.put("partner_id", CustomerID);
            root.put("partner_name_ar", ArabicCustomerName);
            root.put("partner_name_en", EnglishCustomerName);
            root.put("branch_name_en", EnglishBranchName);
            root.put("notes", Notes);
            root.put("end_lat",Lat);
            root.put("end_lng",Lng);

            JSONArray clausesArray = new JSONArray();
            for(int i =0; i < this.Clauses.size(); i++){
                JSONObject clauseRoot = new JSONObject();
                VisitClause clause = this.Clauses.get(i);
                clauseRoot.put("id", clause.ClauseID);
                clauseRoot.put("name_ar", clause.ArabicClauseName);
                clauseRoot.put("name_en", clause.EnglishClauseName);
                clauseRoot.put("type_id", clause.ClauseTypeID);
                clauseRoot.put("is_required", clause.IsRequired);
                clauseRoot.put("order_index", clause.OrderIndex);
                clauseRoot.put("clause_text", clause.ClauseText);

                JSONArray optionsArray = new JSONArray();
                for(int j =0; j < clause.Options.size(); j++){
                    VisitClauseOption option =  clause.Options.get(j);
                    // Options whose OptionID is 0 or less are left out. A VisitClauseOption whose
                    // JSON lacked "id" keeps OptionID 0 and is dropped here.
                    if(option.OptionID > 0) {
                        JSONObject optionRoot = new JSONObject();
                        optionRoot.put("id", option.OptionID);
                        optionRoot.put("name_ar", option.ArabicOptionName);
                        optionRoot.put("name_en", option.EnglishOptionName);
                        optionRoot.put("is_selected", option.IsSelected);
                        optionsArray.put(optionRoot);
                    }
                }
                clauseRoot.put("options", optionsArray);
                clausesArray.put(clauseRoot);
            }
            root.put("clauses", clausesArray);

            JSONArray imagesArray = new JSONArray();
            for(int i =0; i < this.VisitImages.size(); i++){
                JSONObject visitRoot = new JSONObject();
                VisitImage visitImage = this.VisitImages.get(i);
                visitRoot.put("id", visitImage.ImageID);

                visitRoot.put("image_url", getImageString(visitImage.VisitImage));
                imagesArray.put(visitRoot);
            }
            root.put("images", imagesArray);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * Maps U+0660–U+0669 and U+06F0–U+06F9 to '0'–'9' one char at a time and copies every other
     * char, so the length never changes. For example, U+0663 gives 0x0663 - 0x0660 + '0' = '3'. A
     * null argument throws NullPointerException on length().
     */
    public String arabicToDecimal(String arabicNumber) {
        char decimalNumber[] = new char[arabicNumber.length()];

        for (int i = 0; i < arabicNumber.length(); i++) {

            if (arabicNumber.charAt(i) >= 0x0660 && arabicNumber.charAt(i) <= 0x0669) {
                decimalNumber[i] = (char)(arabicNumber.charAt(i) - 0x0660 + '0');
            } else if (arabicNumber.charAt(i) >= 0x06f0 && arabicNumber.charAt(i) <= 0x06F9) {
                decimalNumber[i] = (char)(arabicNumber.charAt(i) - 0x06f0 + '0');
            }
            else {
                decimalNumber[i] = arabicNumber.charAt(i);
            }
        }
        return new String(decimalNumber);
    }

    /**
     * Compresses bmp to JPEG at quality 40 and Base64-encodes the bytes; bmp must be non-null.
     * From API 26 the java.util basic encoder gives one unbroken line, while below that
     * android.util.Base64 with flag 0 (DEFAULT) inserts line breaks, so the same bytes give
     * different text on the two paths.
     */
    public String getImageString(Bitmap bmp){
        byte[] byte_arr = null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 40, stream);
        byte_arr = stream.toByteArray();
        String imageStr = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            imageStr = Base64.getEncoder().encodeToString(byte_arr);
        }
        else{
            byte[] output = android.util.Base64.encode(byte_arr, 0);
            imageStr =new String(output);
        }
        return imageStr;
    }
    // endregion private Functions
}
