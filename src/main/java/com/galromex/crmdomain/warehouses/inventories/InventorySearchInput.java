/*
 * Carries the state of an inventory balance search: the branch tree from
 * Inventory.getInventoryBalanceSearchInput, the chosen branch and warehouse ids, the product code
 * and token, and the last request outcome. The selection getters resolve the chosen ids against
 * Branches. GetSearchResult sends these values as query parameters to api/Inventories/ and maps
 * each returned row into an Inventory. Token and productCode must be set before searching, since
 * both are URL-encoded.
 */
package com.galromex.crmdomain.warehouses.inventories;

import android.content.Context;

import com.galromex.apiconnection.Sender;
import com.galromex.crmdomain.lkp.RequestResult;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InventorySearchInput {
    /**
     * Starts as a fresh RequestResult so it can be read before any request; GetSearchResult
     * overwrites it on each call.
     */
    public RequestResult requestResult = new RequestResult();
    public List<InventoryBranchControl> Branches = new ArrayList<InventoryBranchControl>();
    public int EmpID;
    public String Token;
    /**
     * Ids rather than list positions: compared with BranchId and WarehouseId.
     */
    public int selectedBranch;
    public int selectedWarehouse;
    public String productCode;

    public InventorySearchInput(){

    }

    /**
     * Returns the last branch whose BranchId equals selectedBranch, or a new empty branch when
     * none matches, so the result is never null.
     */
    public InventoryBranchControl getSelectedBranch(){
        InventoryBranchControl Result = new InventoryBranchControl();
        for (InventoryBranchControl IBC:
                Branches) {
            if(IBC.BranchId == selectedBranch) {
                Result = IBC;
            }
        }
        return Result;
    }

    /**
     * Looks for the warehouse only inside branches matching selectedBranch. With selectedBranch 3
     * and selectedWarehouse 7, a warehouse 7 under branch 5 is ignored and a new empty warehouse
     * is returned instead of null.
     */
    public InventoryBranchWarehouseControl getSelectedWarehouse(){
        InventoryBranchWarehouseControl Result = new InventoryBranchWarehouseControl();
        for (InventoryBranchControl IBC:
                Branches) {
            if(IBC.BranchId == selectedBranch) {
                for (InventoryBranchWarehouseControl IBWC :
                        IBC.Warehouses) {
                    if(IBWC.WarehouseId == selectedWarehouse ){
                        Result = IBWC ;
                    }
                }
            }
        }
        return Result;
    }

    public  ArrayList<Inventory> GetSearchResult(Context context) {
        ArrayList<Inventory> result = new ArrayList<>();
        try
        {
            // The token and product are URL-encoded; branch and warehouse are appended as they
            // are.
            String URLEncoderToken = "?token=" + URLEncoder.encode(Token, "UTF-8")+ "&branch=" +selectedBranch+ "&warehouse=" +selectedWarehouse+ "&product=" +URLEncoder.encode(productCode, "UTF-8");
            Sender Server = new Sender(context, "api/Inventories/", URLEncoderToken, "GET");
            Server.setProgress(false);
            String Response = Server.Execute();
            JSONObject JO = new JSONObject(Response);
            // The outcome is kept in requestResult. A non-valid status, a connection failure or a
            // parse error all give an empty list, or only the rows parsed before the error.
            requestResult.Status = JO.getString("status");
            // A missing message doesn't fail the parse, while a missing status does.
            requestResult.ArabicMessage = JO.optString("message_ar");
            requestResult.EnglishMessage = JO.optString("message_en");
            if (requestResult.Status.contains("Valid")) {
                JSONArray detailsArray = JO.getJSONArray("details");
                for (int i = 0; i < detailsArray.length(); i++) {
                    JSONObject inventoryObject = (JSONObject) detailsArray.get(i);
                    Inventory inv = new Inventory();
                    // getString also turns numeric values into text, so numeric ids from the
                    // server still fill these string fields.
                    inv.BranchCode = inventoryObject.getString("BranchID");
                    inv.ArabicBranchName = inventoryObject.getString("ArabicBranchName");
                    inv.EnglishBranchName = inventoryObject.getString("EnglishBranchName");
                    inv.WarehouseCode = inventoryObject.getString("StoreID");
                    inv.ArabicWarehouseName = inventoryObject.getString("ArabicStoreName");
                    inv.EnglishWarehouseName = inventoryObject.getString("EnglishStoreName");
                    inv.ProductCode = inventoryObject.getString("ProductID");
                    inv.ArabicProductName = inventoryObject.getString("ArabicProductName");
                    inv.EnglishProductName = inventoryObject.getString("EnglishProductName");
                    inv.ProductImage = inventoryObject.getString("ProductImage");
                    inv.UnitCode = inventoryObject.getString("UnitName");
                    inv.ArabicUnitName = inventoryObject.getString("ArabicUnitName");
                    inv.EnglishUnitName = inventoryObject.getString("EnglishUnitName");
                    // getDouble accepts a JSON number or a numeric string.
                    inv.Quantity = inventoryObject.getDouble("Qty");
                    result.add(inv);
                }
            }
        }
        catch(IOException | JSONException e){
            // A server that can't be reached answers nothing, which fails here as a parse error.
            requestResult.Status = "ConnectionError";
            requestResult.ArabicMessage ="تعذر الاتصال بالخادم";
            requestResult.EnglishMessage = "Could not connect to server";
        }
        return result;
    }
}
