/*
 * Models an opening-quantity request for one warehouse: header fields plus a list of OpeningItem
 * lines, mirrored in the local database through LocalDBConnection and sent to the server as JSON.
 * Adding or updating a line changes Items and writes the line through a new LocalDBConnection,
 * while deleteOpeningQuantityItem only removes it from the database. getItems reloads the list
 * from the database by RequestID. sendRequest serialises the in-memory Items, not the stored ones,
 * so the list must be filled or reloaded before sending.
 */
package com.galromex.crmdomain.warehouses.OpeningQuantities;

import android.content.Context;

import com.galromex.apiconnection.Sender;
import com.galromex.crmdomain.LocalDB.LocalDBConnection;
import com.galromex.crmdomain.control.products.CustomQuantityForm;
import com.galromex.crmdomain.lkp.RequestResult;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpeningQuantityRequest {
    public int RequestID;
    public String RequestDate;
    public boolean IsApproved;
    public String ReplyDate;
    public int WarehouseID;
    public int EmployeeID;
    public int OperatorID;
    public String EnglishWarehouseName;
    public String ArabicWarehouseName;
    public String EnglishEmployeeName;
    public String ArabicEmployeeName;
    public String EnglishOperatorName;
    public String ArabicOperatorName;

    /**
     * Every constructor starts this empty; getItems replaces it with the list read from the
     * database.
     */
    public ArrayList<OpeningItem> Items;
    /**
     * Only the Context constructor sets this, and getItems, updateItem and sendRequest depend on
     * it.
     */
    private Context currentContext;

    public OpeningQuantityRequest(Context context){
        currentContext = context;
        Items = new ArrayList<OpeningItem>();
    }

    public OpeningQuantityRequest(){
        Items = new ArrayList<OpeningItem>();
    }

    public  OpeningQuantityRequest(int warehouseId){
        WarehouseID = warehouseId;
        Items = new ArrayList<OpeningItem>();
    }

    /**
     * Scans every item without stopping, so it returns the last one matching both product and
     * unit, or null when none does.
     */
    public OpeningItem getItem(int productId,int unitId){
        OpeningItem mOpeningItem = null;
        for (OpeningItem mOpeningItem2 :
                Items) {
            if (mOpeningItem2.ProductID == productId && mOpeningItem2.UnitID == unitId) {
                mOpeningItem = mOpeningItem2;
            }
        }
        return  mOpeningItem;
    }

    public void updateItem(CustomQuantityForm form){
        OpeningItem mOpeningItem = null;
        for (OpeningItem mOpeningItem2 :
                Items) {
            // Matches on the form's product and the first of its Units, so that product needs at
            // least one unit; a form with no matching line changes nothing.
            if(mOpeningItem2.ProductID == form.product.ProductID && mOpeningItem2.UnitID == form.product.Units.get(0).UnitID) {
                mOpeningItem = mOpeningItem2;
            }
        }

        if (mOpeningItem != null) {
            mOpeningItem.UnitPrice = form.price;
            mOpeningItem.Quantity = form.quantity;
            // Persists through currentContext, so the request must have been built with a Context.
            updateCurrentOpeningQuantityItem(currentContext, mOpeningItem);
        }
    }

    public void setOpeningQuantityRequest(Context mContext) {
        // Removes any stored request with this RequestID first, then saves this one.
        deleteCurrentOpeningQuantityRequest(mContext);
        LocalDBConnection mLocalDBConnection = new LocalDBConnection (mContext);
        mLocalDBConnection.setOpeningQuantityRequest(this);
    }

    /**
     * Adds each item's Quantity to a running total that starts at 0.0; items with 2.5 and 4 give
     * 6.5. Each Quantity must be non-null, because the Double is unboxed for the addition.
     */
    public Double getQuantities(){
        Double Qty = Double.valueOf("0");
        for (OpeningItem OI :
                Items) {
            Qty = Qty + OI.Quantity;
        }
        return Qty;
    }

    public ArrayList<OpeningItem> getItems(){
        // Empties the old list object before Items is pointed at the list returned for RequestID,
        // so a caller holding the previous list sees it emptied.
        Items.clear();
        LocalDBConnection mLocalDBConnection = new LocalDBConnection (currentContext);
        Items = mLocalDBConnection.getCurrentOpeningQuantityRequestItems(RequestID);
        return Items;
    }

    public void addOpeningQuantityRequestItem(Context mContext,OpeningItem mOpeningItem) {
        // Stamps the line with this request's id before keeping and storing it, so the stored line
        // refers to this request.
        mOpeningItem.RequestID = RequestID;
        Items.add(mOpeningItem);
        LocalDBConnection mLocalDBConnection = new LocalDBConnection (mContext);
        mLocalDBConnection.setOpeningQuantityRequestItem(mOpeningItem);
    }

    /**
     * Static lookup of the request LocalDBConnection treats as current; the dashboard uses it for
     * its item count.
     */
    public static OpeningQuantityRequest getCurrentOpeningQuantityRequest(Context currentContext) {
        LocalDBConnection mLocalDBConnection = new LocalDBConnection(currentContext);
        return mLocalDBConnection.getCurrentOpeningQuantityRequest();
    }

    public void deleteCurrentOpeningQuantityRequest(Context mContext){
        LocalDBConnection mLocalDBConnection = new LocalDBConnection(mContext);
        // Deletes by this instance's RequestID; deleteOpeningQuantityRequest does the same for any
        // given id.
        mLocalDBConnection.deleteOpeningQuantitiesRequests(RequestID);
    }

    private void updateCurrentOpeningQuantityItem(Context mContext,OpeningItem mOpeningItem){
        LocalDBConnection mLocalDBConnection = new LocalDBConnection(mContext);
        mLocalDBConnection.updateOpeningQuantitiesRequestsItem(mOpeningItem);
    }

    public void deleteOpeningQuantityItem(Context mContext,OpeningItem mOpeningItem){
        LocalDBConnection mLocalDBConnection = new LocalDBConnection(mContext);
        // Removes the stored line by its own RequestID, ProductID and UnitID; the object stays in
        // Items until getItems reloads.
        mLocalDBConnection.deleteOpeningQuantitiesRequestsItem(mOpeningItem.RequestID, mOpeningItem.ProductID, mOpeningItem.UnitID);
    }

    public void deleteOpeningQuantityRequest(Context mContext,int requestID){
        LocalDBConnection mLocalDBConnection = new LocalDBConnection(mContext);
        mLocalDBConnection.deleteOpeningQuantitiesRequests(requestID);
    }

    /**
     * Posts the request's warehouse, date and items as a JSON body to the endpoint the dashboard
     * reads with GET. The token is URL-encoded as UTF-8 in the query string.
     */
    public RequestResult sendRequest(String Token){
        RequestResult result = new RequestResult();
        try {
            String URLEncoderToken = "?token=" + URLEncoder.encode(Token, "UTF-8");
            byte[] Step = GetStep().getBytes("UTF-8");
            Sender Server = new Sender(currentContext, "api/OpeningQuantities/", URLEncoderToken, Step, "POST");
            Server.setProgress(false);
            String Response = Server.Execute();
            JSONObject responseObject = new JSONObject(Response);
            // All three keys are required; a missing one is handled by the JSONException branch.
            result.Status = responseObject.getString("status");
            result.ArabicMessage = responseObject.getString("message_ar");
            result.EnglishMessage = responseObject.getString("message_en");
        }
        catch(IOException E){
            // Connection and parse failures come back as Status "Error" with a fixed English and
            // Arabic message instead of an exception.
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
     * A null RequestDate leaves request_date out of the body, since JSONObject.put with null
     * removes the key.
     */
    private String GetStep(){
        JSONObject object = new JSONObject();
        try {
            object.put("warehouse_id", WarehouseID);
            object.put("request_date", RequestDate);
            JSONArray array = new JSONArray();
            for (OpeningItem item : Items) {
                JSONObject itemObject = new JSONObject();
                itemObject.put("product_id", item.ProductID);
                itemObject.put("unit_id", item.UnitID);
                // Quantity and UnitPrice are passed as objects, so a null one drops its key from
                // that item, just as for request_date.
                itemObject.put("qty", item.Quantity);
                itemObject.put("unit_price", item.UnitPrice);
                array.put(itemObject);
            }
            object.put("items", array);
        } catch (JSONException e) {
            // Keys put before the failure are still returned in the string.
            e.printStackTrace();
        }
        return object.toString();
    }
}
