/*
 * Supplies the two pages of a ViewPager2 for one sales order: position 1 builds the status history
 * page, and every other position builds the items page. setOrder must be called before pages are
 * created, since each new fragment receives whatever currentOrder holds at that moment. A later
 * setOrder does not reach pages that were already built.
 */
package com.galromex.epioneercrm.Adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.galromex.crmdomain.warehouses.orders.Order;
import com.galromex.epioneercrm.SalesOrders.SalesOrderItemsDetailsFragment;
import com.galromex.epioneercrm.SalesOrders.SalesOrderStatusDetailsFragment;

public class SalesOrderDetailsFragmentAdapter extends FragmentStateAdapter {

    private Order currentOrder;

    public SalesOrderDetailsFragmentAdapter(@NonNull FragmentManager fragmentManager,
                                            @NonNull Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    public void setOrder(Order currentOrder){
        this.currentOrder = currentOrder;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {

        Fragment tab;

        // Position 0, like any position other than 1, falls through to the items page.
        if (position == 1 )
        {
            tab = new SalesOrderStatusDetailsFragment();
            ((SalesOrderStatusDetailsFragment) tab).setOrder(currentOrder);
        }
        else
        {
            tab = new SalesOrderItemsDetailsFragment();
            ((SalesOrderItemsDetailsFragment) tab).setOrder(currentOrder);
        }
        return tab;
    }

    @Override
    public int getItemCount() {
        return 2;
    }
}
