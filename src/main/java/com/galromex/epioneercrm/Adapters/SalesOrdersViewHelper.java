/*
 * Holds the views of one sales order card and asks for the order's details screen when the card's
 * menu button is tapped. The listener is the item view's context, taken only if that context
 * implements OnFragmentRequestListener; otherwise taps do nothing. The order to open comes from
 * the button's tag, which SalesOrdersAdapter sets on every bind, not from the order field.
 */
package com.galromex.epioneercrm.Adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galromex.crmdomain.warehouses.orders.Order;
import com.galromex.epioneercrm.Interface.OnFragmentRequestListener;
import com.galromex.epioneercrm.R;

public class SalesOrdersViewHelper extends RecyclerView.ViewHolder
    implements View.OnClickListener {

    public RelativeLayout orderContainer;
    public TextView lblOrderNumber, lblCustomerName, lblBranchName;
    public TextView lblTotalItems, lblTotalPrice, lblOrderStatus, lblWarehouseName;
    public TextView lblOrderDate, lblCustomerAddress;
    public ImageButton btnMenu;

    /**
     * SalesOrdersAdapter sets this on each bind through setOrder, so it follows the order this
     * recycled holder currently shows.
     */
    private Order order;

    private OnFragmentRequestListener mListener;

    public SalesOrdersViewHelper(View itemView) {
        super(itemView);

        lblOrderNumber = (TextView) itemView.findViewById(R.id.lblOrderNumber);
        lblOrderDate = (TextView) itemView.findViewById(R.id.lblOrderDate);
        btnMenu = (ImageButton) itemView.findViewById(R.id.btnMenu);
        lblCustomerName = (TextView) itemView.findViewById(R.id.lblCustomerName);
        lblBranchName = (TextView) itemView.findViewById(R.id.lblBranchName);
        lblWarehouseName = (TextView) itemView.findViewById(R.id.lblWarehouseName);
        lblTotalItems = (TextView) itemView.findViewById(R.id.lblTotalItems);
        lblTotalPrice = (TextView) itemView.findViewById(R.id.lblTotalPrice);
        lblOrderStatus = (TextView) itemView.findViewById(R.id.lblOrderStatus);
        lblCustomerAddress = (TextView) itemView.findViewById(R.id.lblCustomerAddress);
        orderContainer = (RelativeLayout) itemView.findViewById(R.id.orderContainer);

        // The context comes from the inflater the adapter used, so this matches only when that
        // context is itself the listener.
        if (itemView.getContext() instanceof OnFragmentRequestListener)
            mListener = ((OnFragmentRequestListener) itemView.getContext());

        btnMenu.setOnClickListener(this);


    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public Order getOrder() {
        return order;
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == btnMenu.getId()) {

            if (mListener != null) {

                Order order = (Order) v.getTag();

                // Only the key "SalesOrderDetails" and the order's OrderID are passed on, not the
                // Order itself.
                mListener.OnFragmentRequest("SalesOrderDetails", order.OrderID);
            }
        }
    }
}
