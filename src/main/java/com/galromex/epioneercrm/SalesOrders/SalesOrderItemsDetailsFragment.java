/*
 * Lists the items of an order given by its parent fragment, in a vertical RecyclerView backed by
 * SalesOrderItemsAdapter.
 */
package com.galromex.epioneercrm.SalesOrders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galromex.crmdomain.warehouses.orders.Order;
import com.galromex.epioneercrm.Adapters.SalesOrderItemsAdapter;
import com.galromex.epioneercrm.R;

public class SalesOrderItemsDetailsFragment extends Fragment {

    private Order currentOrder;

    private RecyclerView recyclerViewItems;

    private SalesOrderItemsAdapter itemAdapter;
    private LinearLayoutManager linearManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.sales_order_items_details_fragment, container, false);

        recyclerViewItems = (RecyclerView)view.findViewById(R.id.recyclerViewItems);
        // Declares that adapter content changes do not change the list's own size, so RecyclerView
        // can skip remeasuring itself.
        recyclerViewItems.setHasFixedSize(true);
        linearManager = new LinearLayoutManager(getContext());
        recyclerViewItems.setLayoutManager(linearManager);
        // Reads currentOrder here, so setOrder must be called before the view is created. The
        // adapter receives the order's Items list directly.
        itemAdapter = new SalesOrderItemsAdapter(currentOrder.Items, getContext());
        recyclerViewItems.setAdapter(itemAdapter);

        return view;
    }

    /**
     * Only stores the order; calling it after the view exists does not rebuild the list.
     */
    public void setOrder(Order currentOrder){
        this.currentOrder = currentOrder;
    }
}
