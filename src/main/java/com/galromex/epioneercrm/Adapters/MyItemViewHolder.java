/*
 * Holds the image, name, unit, quantity and price views of an order-item row, looked up once when
 * OrderItemAdapter creates the holder so each bind only sets their content.
 */
package com.galromex.epioneercrm.Adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galromex.epioneercrm.R;

public class MyItemViewHolder extends RecyclerView.ViewHolder
{
    public ImageView itemImage;
    public TextView lblItemName;
    public TextView lblUnitName;
    public TextView lblQuantity;
    public TextView lblPrice;


    public MyItemViewHolder(View view) {
        super(view);
       // The image field is looked up by R.id.productImage, not by an itemImage ID.
       this.itemImage =  view.findViewById(R.id.productImage);
       this.lblItemName =  view.findViewById(R.id.lblItemName);
       this.lblUnitName =  view.findViewById(R.id.lblUnitName);
       this.lblQuantity =  view.findViewById(R.id.lblQuantity);
       this.lblPrice =  view.findViewById(R.id.lblPrice);
    }


}
