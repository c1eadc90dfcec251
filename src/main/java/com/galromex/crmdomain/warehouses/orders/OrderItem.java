/*
 * Holds one order line — product, ordered unit, quantity, price, discount and VAT — and can be
 * built empty or from a server JSON item. The JSON constructor fills the ordered and default
 * values from the same keys, so Unit and DefaultUnit start as separate objects with equal
 * contents, and it also builds the Product for display. Order reads these fields for its totals,
 * its SubmitOrder payload and local storage.
 */
package com.galromex.crmdomain.warehouses.orders;

import android.content.Context;

import com.galromex.crmdomain.control.products.Product;
import com.galromex.crmdomain.control.products.ProductUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderItem {

    public int ItemID;
    public int ProductID;
    public String ProductImage;
    public int UnitID;
    public Double ConversionRatio;
    public int DefaultUnitID;
    public Double Quantity;
    public Double DefaultQuantity;
    public String Notes;
    public Double UnitPrice;
    public Double DefaultUnitPrice;
    public Double Discount;
    public Double VAT;
    public int OrderID;

    public ProductUnit Unit;
    public ProductUnit DefaultUnit;
    public Product Product;

    public OrderItem(){

    }

    public OrderItem(Context Context, JSONObject itemObject){
        try {
            // OrderID takes the product_id value here; the Order JSON constructor then overwrites
            // it with the order's id.
            this.OrderID = itemObject.getInt("product_id");
            this.ItemID = itemObject.getInt("item_id");
            this.ProductID = itemObject.getInt("product_id");
            this.ProductImage = itemObject.getString("photo_url");
            // An empty photo_url is replaced with a fixed default image address, so ProductImage
            // is never left empty by this constructor.
            if(this.ProductImage.isEmpty()){
                this.ProductImage = "http://demo.example/Public/Products/default.png";
            }
            this.UnitID = itemObject.getInt("unit_id");

            this.DefaultUnitID = itemObject.getInt("unit_id");
            // Holds 0.00 only if parsing stops before unit_price is read below, since an exception
            // on qty or unit_price skips the overwrite.
            this.DefaultUnitPrice = 0.00;

            this.Quantity = itemObject.getDouble("qty");
            // Equal to qty on load, so Order.getQuantities sums the same number whether it takes
            // DefaultQuantity or Quantity for a positive quantity.
            this.DefaultQuantity = itemObject.getDouble("qty");
            this.UnitPrice = itemObject.getDouble("unit_price");
            this.DefaultUnitPrice = itemObject.getDouble("unit_price");
            this.Discount = itemObject.getDouble("discount");
            this.VAT = itemObject.getDouble("vat");

            this.Unit = new ProductUnit(Context);
            this.Unit.UnitID = itemObject.getInt("unit_id");
            this.Unit.ProductID = itemObject.getInt("product_id");
            this.Unit.ArabicUnitName = itemObject.getString("unit_ar");
            this.Unit.EnglishUnitName = itemObject.getString("unit_en");

            this.DefaultUnit = new ProductUnit(Context);
            this.DefaultUnit.UnitID = itemObject.getInt("unit_id");
            this.DefaultUnit.ProductID = itemObject.getInt("product_id");
            this.DefaultUnit.ArabicUnitName = itemObject.getString("unit_ar");
            this.DefaultUnit.EnglishUnitName = itemObject.getString("unit_en");

            this.Product = new Product(Context);
            this.Product.ProductID = itemObject.getInt("product_id");
            this.Product.ArabicProductName = itemObject.getString("product_ar");
            this.Product.EnglishProductName = itemObject.getString("product_en");
            this.Product.ArabicShortName = itemObject.getString("short_ar");
            this.Product.EnglishShortName = itemObject.getString("short_en");
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    // Replaces Arabic-Indic and Extended Arabic-Indic digits with ASCII digits
    public String arabicToDecimal(String number) {
        char[] chars = new char[number.length()];
        for(int i=0;i<number.length();i++)
        {
            char ch = number.charAt(i);
            // Example: U+06F5 minus (0x06F0 − '0') gives 0x35, the digit '5'; other characters are
            // copied unchanged.
            if (ch >= 0x0660 && ch <= 0x0669)
                ch -= 0x0660 - '0';
            else if (ch >= 0x06f0 && ch <= 0x06F9)
                ch -= 0x06f0 - '0';
            chars[i] = ch;
        }
        return new String(chars);
    }

}
