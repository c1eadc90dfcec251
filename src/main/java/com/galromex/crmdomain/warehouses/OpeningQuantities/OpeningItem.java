/*
 * Holds one product-and-unit line of an opening-quantity request: bilingual product and unit
 * names, quantity, unit price, lot notes and image. The ten-argument constructor fills everything
 * except RequestID, which OpeningQuantityRequest.addOpeningQuantityRequestItem stamps before
 * storing the line. An item can also write itself to the local database through LocalDBConnection.
 */
package com.galromex.crmdomain.warehouses.OpeningQuantities;

import android.content.Context;

import com.galromex.crmdomain.LocalDB.LocalDBConnection;

public class OpeningItem{
    /**
     * Links the line to its request; the value-taking constructor leaves it 0 until a request
     * assigns it.
     */
    public int RequestID;
    public int ProductID;
    public String ArabicProductName;
    public String EnglishProductName;
    public int UnitID;
    public String EnglishUnitName;
    public String ArabicUnitName;
    public Double Quantity;
    public Double UnitPrice;
    public String LotNotes;
    public String ProductImage;
    private Context currentContext;

    public OpeningItem(Context context){
        currentContext = context;
    }

 public OpeningItem(){

 }

  public  OpeningItem(int productId,String arabicProductName,String englishProductName,String productImage, int unitId, String arabicUnitName, String englishUnitName,Double quantity,Double unitPrice,String lotNotes){
      ProductID = productId;
      ArabicProductName = arabicProductName;
      EnglishProductName = englishProductName;
      UnitID = unitId;
      EnglishUnitName = englishUnitName;
      ArabicUnitName = arabicUnitName;
      Quantity = quantity;
      UnitPrice = unitPrice;
      LotNotes = lotNotes;
      ProductImage = productImage;
  }

    /**
     * Uses a new LocalDBConnection on the Context given here, not on the one kept by the Context
     * constructor.
     */
    public void setOpeningQuantityRequestItem(Context mContext) {
        LocalDBConnection mLocalDBConnection = new LocalDBConnection (mContext);
        mLocalDBConnection.setOpeningQuantityRequestItem(this);
    }
}
