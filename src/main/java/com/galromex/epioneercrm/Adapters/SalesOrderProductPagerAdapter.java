/*
 * Provides the two tabs for picking products into a sales order. Position 0 builds a list-based
 * selector fragment, and position 1 builds a QR-code selector. Each page is a fresh fragment
 * created with no arguments.
 */
package com.galromex.epioneercrm.Adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.galromex.crmdomain.control.products.Product;
import com.galromex.crmdomain.warehouses.orders.Order;
import com.galromex.epioneercrm.Products.ProductQRCodeSelectorFragment;
import com.galromex.epioneercrm.Products.ProductsListSelectorFragment;

import java.util.ArrayList;

public class SalesOrderProductPagerAdapter extends FragmentPagerAdapter {

    private Order currentOrder;
    private ArrayList<Product> productList;


    public SalesOrderProductPagerAdapter(FragmentManager fm, int behavior, Order currentOrder,
                                         ArrayList<Product> productList) {
        // behavior is passed straight to FragmentPagerAdapter, which uses it to decide how far the
        // lifecycle of off-screen pages is advanced.
        super(fm, behavior);
        this.currentOrder = currentOrder;
        this.productList = productList;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return new ProductsListSelectorFragment();
            case 1:
                return new ProductQRCodeSelectorFragment();
            // getCount returns 2, so the pager only asks for positions 0 and 1 and does not reach
            // this branch.
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        //return number of tabs
        return 2;
    }
}
