/*
 * Looks up the image and text views of one sales order item row once, so that
 * SalesOrderItemsAdapter can fill them on each bind without searching the layout again.
 */
package com.galromex.epioneercrm.Adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galromex.epioneercrm.R;

public class SalesOrderItemViewHelper extends RecyclerView.ViewHolder {

    public ImageView productImage;
    public TextView lblProductName, lblUnitName, lblQuantity, lblPrice, lblDiscount;

    public SalesOrderItemViewHelper(View itemView) {
        super(itemView);

        // These ids are looked up in sales_order_item_layout, which SalesOrderItemsAdapter
        // inflates for this holder; an id not found there leaves its field null.
        productImage = (ImageView) itemView.findViewById(R.id.productImage);
        lblProductName = (TextView) itemView.findViewById(R.id.lblProductName);
        lblUnitName = (TextView) itemView.findViewById(R.id.lblUnitName);
        lblQuantity = (TextView) itemView.findViewById(R.id.lblQuantity);
        lblPrice = (TextView) itemView.findViewById(R.id.lblPrice);


    }
}
