/*
 * Caches the label views of one draft-order row, found by ID once in the constructor so each bind
 * only sets their content, and carries the Order bound to that row.
 */
package com.galromex.epioneercrm.Adapters;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galromex.crmdomain.warehouses.orders.Order;
import com.galromex.epioneercrm.R;

public class DraftOrdersViewHelper extends RecyclerView.ViewHolder {
    public TextView lblOrderDate;
    public RelativeLayout orderContainer;
    public TextView lblCustomerName;
    public TextView lblWarehouseName;
    public TextView lblBranchName;
    public TextView lblTotalItems;
    public TextView lblTotalPrice;
    public TextView lblCustomerAddress;
    /**
     * Set by DraftOrdersAdapter.onBindViewHolder on every bind, so after a holder is recycled it
     * matches the row's current data; getOrder returns it.
     */
    private Order order;

    public DraftOrdersViewHelper(View itemView) {
        super(itemView);
        lblOrderDate = itemView.findViewById(R.id.lblOrderDate);
        lblCustomerName = itemView.findViewById(R.id.lblCustomerName);
        lblWarehouseName = itemView.findViewById(R.id.lblWarehouseName);
        lblBranchName = itemView.findViewById(R.id.lblBranchName);
        lblTotalItems = itemView.findViewById(R.id.lblTotalItems);
        lblTotalPrice = itemView.findViewById(R.id.lblTotalPrice);
        lblCustomerAddress = itemView.findViewById(R.id.lblCustomerAddress);
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public Order getOrder() {
        return this.order;
    }


}
