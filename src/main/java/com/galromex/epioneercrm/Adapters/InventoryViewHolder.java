/*
 * Looks up the image and four label views of an inventory row once, so InventoryAdapter can fill
 * them on each bind without searching the layout again; an ID absent from the layout leaves its
 * field null.
 */
package com.galromex.epioneercrm.Adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galromex.epioneercrm.R;

public class InventoryViewHolder extends RecyclerView.ViewHolder  {
    public ImageView productImage;
    public TextView lblProductName;
    public TextView lblUnitName;
    public TextView lblQuantity;
    public TextView lblWarehouse;


    public InventoryViewHolder(View itemView) {
        super(itemView);
        productImage = itemView.findViewById(R.id.productImage);
        lblProductName = itemView.findViewById(R.id.lblProductName);
        lblUnitName = itemView.findViewById(R.id.lblUnitName);
        lblQuantity = itemView.findViewById(R.id.lblQuantity);
        lblWarehouse = itemView.findViewById(R.id.lblWarehouse);

    }




}
