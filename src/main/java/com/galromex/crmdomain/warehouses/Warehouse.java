/*
 * Represents a warehouse and runs two server lookups against api/Warehouses/: finding warehouses
 * near a coordinate, and checking a scanned code at a coordinate. The constructor used decides
 * which lookup can run. The three-argument Context constructor sets the coordinates that
 * getNearestWarehouses needs, and the four-argument one also sets the code that checkQRCode sends.
 * Network and JSON failures become an Error status with fixed bilingual messages rather than
 * exceptions. checkQRCode also writes the matched warehouse's id and names into this instance.
 */
package com.galromex.crmdomain.warehouses;

import android.content.Context;

import com.galromex.apiconnection.Sender;
import com.galromex.crmdomain.lkp.NearestWarehouseResult;
import com.galromex.crmdomain.lkp.QRCodeResult;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Warehouse  {

    public int WarehouseID;
    public int BranchID;
    public String ArabicWarehouseName;
    public String EnglishWarehouseName;
    public String Lng;
    public String Lat;
    private String QRCode;
    private Context mContext;

    public Warehouse(Context context){

        mContext=context;
    }

    /**
     * Longitude comes before latitude in the arguments.
     */
    public Warehouse(Context context,String qrcode,String longtitude,String latitude)
    {
        Lng=longtitude;
        Lat=latitude;
        mContext=context;
        QRCode=qrcode;
    }

    public Warehouse(Context context,String longtitude,String latitude)
    {
        Lng=longtitude;
        Lat=latitude;
        mContext=context;
    }

    /**
     * Used for each entry parsed by getNearestWarehouses; it leaves the context, the coordinates
     * and the code null.
     */
    public Warehouse(int id,String arabic_name,String english_name)
    {
        WarehouseID=id;
        ArabicWarehouseName=arabic_name;
        EnglishWarehouseName=english_name;
    }

    public Warehouse(){}

    /**
     * Needs Lat and Lng set by a Context constructor. The details object and both address fields
     * are read before the status check, so a reply without them becomes Error and the server's own
     * status and messages are replaced.
     */
    public NearestWarehouseResult getNearestWarehouses(String token) {

        NearestWarehouseResult requestResult=new NearestWarehouseResult();

        try {

            String parameters = "?lat=" + URLEncoder.encode(this.Lat, "UTF-8") + "&lng=" + URLEncoder.encode(this.Lng, "UTF-8") + "&token=" + URLEncoder.encode(token, "UTF-8");
            Sender jReader = new Sender(mContext, "api/Warehouses/", parameters, "GET");
            String result = jReader.Execute();

            JSONObject jOrderCustomer = new JSONObject(result);
            requestResult.Status = jOrderCustomer.getString("status");
            requestResult.ArabicMessage = jOrderCustomer.getString("message_ar");
            requestResult.EnglishMessage = jOrderCustomer.getString("message_en");
            JSONObject jResult = jOrderCustomer.getJSONObject("details");

            requestResult.ArabicLocation = jResult.getString("address_ar");
            requestResult.EnglishLocation = jResult.getString("address_en");

            // Only a status containing Valid fills the list; e.g. two entries under warehouses
            // give two Warehouse objects that hold just id and names.
            if (requestResult.Status.contains("Valid")) {
                JSONArray jWarehouses = jResult.getJSONArray("warehouses");
                for (int x = 0; x < jWarehouses.length(); x++) {
                    JSONObject jWarehouse = jWarehouses.getJSONObject(x);

                    Warehouse warehouse = new Warehouse(jWarehouse.getInt("id"), jWarehouse.getString("name_ar"), jWarehouse.getString("name_en"));

                    requestResult.Warehouses.add(warehouse);
                }
            }

        } catch (IOException e) {
            requestResult.Status = "Error";
            requestResult.EnglishMessage = "Cannot reach to server";
            requestResult.ArabicMessage = "لا يمكن الاتصال بالخادم";
        } catch (JSONException jex) {
            requestResult.Status = "Error";
            requestResult.EnglishMessage = "Cannot process data";
            requestResult.ArabicMessage = "تعذر معالجه البيانات";
        }

        return requestResult;
    }


    /**
     * Sends lat, lng, the stored code and the token, so it needs the four-argument constructor:
     * the others leave QRCode null, which URLEncoder.encode rejects. The warehouse id and names
     * are copied from details whatever the status is. A missing details object or key turns the
     * result into Error after the status and messages were already set.
     */
    public QRCodeResult checkQRCode(String token){

        QRCodeResult qrCodeResult=new QRCodeResult();
        try {

            String parameters = "?lat=" + URLEncoder.encode(this.Lat, "UTF-8") + "&lng=" + URLEncoder.encode(this.Lng, "UTF-8") + "&code="+URLEncoder.encode(this.QRCode,"UTF-8") + "&token=" + URLEncoder.encode(token, "UTF-8");
            Sender jReader = new Sender(mContext, "api/Warehouses/", parameters, "GET");
            String result = jReader.Execute();
            JSONObject jResult = new JSONObject(result);

            qrCodeResult.Status=jResult.getString("status");
            qrCodeResult.ArabicMessage=jResult.getString("message_ar");
            qrCodeResult.EnglishMessage=jResult.getString("message_en");
            JSONObject jWarehouse = jResult.getJSONObject("details");

            this.WarehouseID=jWarehouse.getInt("warehouse_id");
            this.ArabicWarehouseName=jWarehouse.getString("warehouse_ar");
            this.EnglishWarehouseName=jWarehouse.getString("warehouse_en");
        }
        catch (IOException e)
        {
            qrCodeResult.Status="Error";
            qrCodeResult.EnglishMessage="Cannot reach to server";
            qrCodeResult.ArabicMessage="لا يمكن الاتصال بالخادم";
        }
        catch (JSONException jex)
        {
            // This also covers a reply that is not JSON at all.
            qrCodeResult.Status="Error";
            qrCodeResult.EnglishMessage= "Cannot process data";
            qrCodeResult.ArabicMessage="تعذر معالجه البيانات";
        }
        return  qrCodeResult;
    }

}
