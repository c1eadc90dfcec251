/*
 * Finds the container and the three text views of one status history row once, for
 * SalesOrderStatusAdapter to fill and color on each bind.
 */
package com.galromex.epioneercrm.Adapters;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galromex.epioneercrm.R;

public class SalesOrderStatusViewHelper extends RecyclerView.ViewHolder {

    public RelativeLayout orderStatusContainer;
    public TextView lblStatusDate, lblStatusName, lblEmployeeName;

    public SalesOrderStatusViewHelper(View itemView) {
        super(itemView);

        // The container receives the status color, and the cast requires it to be a RelativeLayout
        // in sales_order_status_item_layout.
        orderStatusContainer = (RelativeLayout) itemView.findViewById(R.id.orderStatusContainer);
        lblStatusDate = (TextView) itemView.findViewById(R.id.lblStatusDate);
        lblStatusName = (TextView) itemView.findViewById(R.id.lblStatusName);
        lblEmployeeName = (TextView) itemView.findViewById(R.id.lblEmployeeName);

    }
}
