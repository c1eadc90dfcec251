/*
 * Holds one warehouse's id, code and bilingual names parsed from a warehouses entry; a missing key
 * prints a trace and leaves the later fields at their defaults.
 */
package com.galromex.crmdomain.warehouses.inventories;

import org.json.JSONException;
import org.json.JSONObject;

public class InventoryBranchWarehouseControl {
    public int WarehouseId;
    public String WarehouseCode;
    public String ArabicWarehouseName;
    public String EnglishWarehouseName;

    /**
     * getSelectedWarehouse returns this default, with WarehouseId 0, when nothing matches.
     */
    public InventoryBranchWarehouseControl(){

    }

   public InventoryBranchWarehouseControl(JSONObject warehousesObject){
       try {
           WarehouseId = warehousesObject.getInt("warehouse_id");
           WarehouseCode = warehousesObject.getString("warehouse_code");
           ArabicWarehouseName = warehousesObject.getString("warehouse_ar");
           EnglishWarehouseName = warehousesObject.getString("warehouse_en");
       } catch (JSONException e) {
           e.printStackTrace();
       }
   }

}
