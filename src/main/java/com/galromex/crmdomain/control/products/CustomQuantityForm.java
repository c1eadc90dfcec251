/*
 * Pairs a product with a single chosen unit plus a quantity and a price; setSelectUnit replaces
 * whatever unit the product held.
 */
package com.galromex.crmdomain.control.products;

import android.content.Context;

public class CustomQuantityForm {

    private Context mContext;
    public Product product;
    public Double quantity;
    public Double price;

    public CustomQuantityForm(Context context) {
        this.mContext = context;
        this.product = new Product(context);
    }

    public CustomQuantityForm(Product product) {
        this.product = product;
        // Clears the Units of the very Product passed in, so the caller's object loses its units
        // as well.
        this.product.Units.clear();
    }

    public void setSelectUnit(ProductUnit productUnit, Double quantity, Double cost) {
        this.product.Units.clear();
        this.product.Units.add(productUnit);
        this.quantity = quantity;
        this.price = cost;
    }
}
