/*
 * Represents one stock-balance row (branch, warehouse, product, unit and quantity) and also loads
 * the branch and warehouse choices for an inventory search. InventorySearchInput.GetSearchResult
 * fills rows field by field after using the no-argument constructor. The token-and-Context
 * constructor is needed for getInventoryBalanceSearchInput, which sends a GET to api/Inventories/
 * and builds one InventoryBranchControl per entry of details.branches.
 */
package com.galromex.crmdomain.warehouses.inventories;

import android.content.Context;

import com.galromex.apiconnection.Sender;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Inventory {
    /**
     * The Code fields are filled from the server's BranchID, StoreID and ProductID values, and
     * UnitCode from UnitName, all read as strings.
     */
    public String BranchCode;
    public String ArabicBranchName;
    public String EnglishBranchName;
    public String WarehouseCode;
    public String ArabicWarehouseName;
    public String EnglishWarehouseName;
    public String ProductCode;
    public String ArabicProductName;
    public String EnglishProductName;
    public String ProductImage;
    public String UnitCode;
    public String ArabicUnitName;
    public String EnglishUnitName;
    public Double Quantity;
    /**
     * Set only by the two-argument constructor; getInventoryBalanceSearchInput URL-encodes it, so
     * it must not be null there.
     */
    private String Token;
    private Context currentContext;

    public Inventory(){
    }

    public  Inventory(String token, Context context){
        Token = token;
        currentContext = context;
    }

    public InventorySearchInput getInventoryBalanceSearchInput()  {
        InventorySearchInput mInventorySearchInput = new InventorySearchInput();
        try {
            String URLEncoderToken = "?token=" + URLEncoder.encode(Token, "UTF-8");
            Sender Server = new Sender(currentContext, "api/Inventories/", URLEncoderToken, "GET");
            Server.setProgress(false);
            String Response = Server.Execute();
            JSONObject JO = new JSONObject(Response);

            mInventorySearchInput.requestResult.Status = JO.getString("status");
            mInventorySearchInput.requestResult.ArabicMessage = JO.getString("message_ar");
            mInventorySearchInput.requestResult.EnglishMessage = JO.getString("message_en");
            // Status is tested by substring, so any status containing "Valid" is treated as
            // success.
            if(mInventorySearchInput.requestResult.Status.contains("Valid")) {
                JSONObject detailsObject = JO.getJSONObject("details");
                JSONArray detailsArray = detailsObject.getJSONArray("branches");

                for (int i = 0; i < detailsArray.length(); i++) {
                    mInventorySearchInput.Branches.add(new InventoryBranchControl(detailsArray.getJSONObject(i)));
                }
            }
            else{
                // Any other status gives an empty branch list, while the server's status and
                // messages stay in requestResult.
                mInventorySearchInput.Branches = new ArrayList<InventoryBranchControl>();
            }
        }
        catch(IOException E){
            // Each failure sets its own status and messages; a JSONException raised after some
            // branches were added keeps those branches in the result.
            mInventorySearchInput.requestResult.Status = "ConnectionError";
            mInventorySearchInput.requestResult.ArabicMessage ="تعذر الاتصال بالخادم";
            mInventorySearchInput.requestResult.EnglishMessage = "Could not connect to server";
        }
        catch (JSONException e) {
            mInventorySearchInput.requestResult.Status = "Error";
            mInventorySearchInput.requestResult.EnglishMessage = "Cannot process data";
            mInventorySearchInput.requestResult.ArabicMessage ="تعذر معالجه البيانات";
        }
        return mInventorySearchInput ;
   }


}
