/*
 * Finds the product image and the name, unit, quantity and price labels of an opening-quantity row
 * once at creation, so OpeningQuantityItemAdapter only sets their content on each bind; an ID
 * absent from the layout leaves its field null.
 */
package com.galromex.epioneercrm.Adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galromex.epioneercrm.R;

public class OpeningQuantityViewHelper extends RecyclerView.ViewHolder
{
    public ImageView productImage;
    public TextView lblProductName;
    public TextView lblUnitName;
    public TextView lblQuantity;
    public TextView lblPrice;


    public OpeningQuantityViewHelper(View itemView) {
        super(itemView);

        productImage = itemView.findViewById(R.id.productImage);
        lblProductName = itemView.findViewById(R.id.lblProductName);
        lblUnitName = itemView.findViewById(R.id.lblUnitName);
        lblQuantity = itemView.findViewById(R.id.lblQuantity);
        lblPrice = itemView.findViewById(R.id.lblPrice);


    }
}
