/*
 * Shows one order's status entries as a vertical list. The caller hands over the order through
 * setOrder, and onCreateView binds that order's StatusList to a SalesOrderStatusAdapter inside the
 * layout's RecyclerView. setOrder has to run before the view is created, because onCreateView
 * reads currentOrder with no null check.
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
import com.galromex.epioneercrm.Adapters.SalesOrderStatusAdapter;
import com.galromex.epioneercrm.R;

public class SalesOrderStatusDetailsFragment extends Fragment {

    private RecyclerView recyclerViewStatus;
    private LinearLayoutManager linearManager;
    private SalesOrderStatusAdapter statusAdapter;
    //DATA ARRIVED FROM THE CALLER
    private Order currentOrder;


    public SalesOrderStatusDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.sales_order_status_details_fragment, container, false);

        recyclerViewStatus = view.findViewById(R.id.recyclerViewStatus);
        recyclerViewStatus.setHasFixedSize(true);
        linearManager = new LinearLayoutManager(getContext());
        recyclerViewStatus.setLayoutManager(linearManager);
        // The adapter gets the status list read at view-creation time, so a later setOrder call
        // has no effect on a list that is already showing.
        statusAdapter = new SalesOrderStatusAdapter(currentOrder.StatusList, getContext());
        recyclerViewStatus.setAdapter(statusAdapter);

        return view;
    }

    public void setOrder(Order currentOrder) {
        this.currentOrder = currentOrder;
    }
}
