/*
 * Holds one branch and its warehouses, parsed from a branch object in the inventory search
 * options. The JSON constructor reads branch_id, branch_code, branch_ar and branch_en, then builds
 * one InventoryBranchWarehouseControl per element of warehouses.
 */
package com.galromex.crmdomain.warehouses.inventories;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InventoryBranchControl {
    public int BranchId;
    public String BranchCode;
    public String ArabicBranchName;
    public String EnglishBranchName;
    /**
     * Starts empty, so a default branch, such as the one getSelectedBranch returns when nothing
     * matches, has no warehouses.
     */
    public List<InventoryBranchWarehouseControl> Warehouses = new ArrayList<InventoryBranchWarehouseControl>();

    public InventoryBranchControl(){

    }

    public InventoryBranchControl(JSONObject branchesObject){
        try {
            BranchId = branchesObject.getInt("branch_id");
            BranchCode = branchesObject.getString("branch_code");
            ArabicBranchName = branchesObject.getString("branch_ar");
            EnglishBranchName = branchesObject.getString("branch_en");
            JSONArray warehousesarray = branchesObject.getJSONArray("warehouses");
            for (int y = 0; y < warehousesarray.length(); y++) {
                this.Warehouses.add(new InventoryBranchWarehouseControl(warehousesarray.getJSONObject(y)));
            }
        }
        catch (JSONException e) {
            // A missing or mistyped key stops parsing there: fields and warehouses read before it
            // stay, and the object is still created.
            e.printStackTrace();
        }
    }

}
