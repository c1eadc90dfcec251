/*
 * Holds the views of one product card and turns a tap on the card into a call to the selection
 * listener, passing the row's adapter position.
 */
package com.galromex.epioneercrm.Adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.galromex.epioneercrm.Interface.OnProductItemSelectedListener;
import com.galromex.epioneercrm.R;

public class ProductsListViewHelper extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ImageView productImage;
    public CardView productCard;
    public TextView lblProductName, lblBrandName;

    public OnProductItemSelectedListener mListener;

    public ProductsListViewHelper(View itemView, OnProductItemSelectedListener onFragmentName) {
        super(itemView);

        productCard = (CardView) itemView.findViewById(R.id.productCard);
        productImage = (ImageView) itemView.findViewById(R.id.productImage);
        lblProductName = (TextView) itemView.findViewById(R.id.lblProductName);
        lblBrandName = (TextView) itemView.findViewById(R.id.lblBrandName);

        mListener = onFragmentName;

        productCard.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {

        // getAdapterPosition gives the row's current place in the adapter. It can be
        // RecyclerView.NO_POSITION (-1) while the adapter data is changing, and that value is
        // passed on unchanged.
        int position = getAdapterPosition();

        mListener.OnProductItemSelected( position);
    }
}
