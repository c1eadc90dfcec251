/*
 * Holds the views of one sampling inventory row and turns a tap anywhere on the row into a
 * callback carrying the row's adapter position. The adapter fills the public view fields during
 * binding. The listener is given at construction and may be null, in which case taps do nothing.
 */
package com.galromex.epioneercrm.Adapters;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galromex.epioneercrm.Interface.OnRecyclerViewItemClickListener;
import com.galromex.epioneercrm.R;

public class SamplingInventoryItemViewHelper extends RecyclerView.ViewHolder implements View.OnClickListener{
    public RelativeLayout samplingInventoryContainer;
    public ImageView productImage;
    public TextView lblProductName;
    public TextView lblUnitName;
    public TextView lblStatusName;
    OnRecyclerViewItemClickListener mListener;

    public SamplingInventoryItemViewHelper(@NonNull View itemView,OnRecyclerViewItemClickListener listener) {
        super(itemView);
        mListener = listener;
        samplingInventoryContainer = itemView.findViewById(R.id.linearLayoutItemContainer);
        productImage = itemView.findViewById(R.id.productImage);
        lblProductName = itemView.findViewById(R.id.lblProductName);
        lblUnitName = itemView.findViewById(R.id.lblUnitName);
        lblStatusName = itemView.findViewById(R.id.lblStatusName);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is being removed
        // or the data has just changed, and that value is passed on unchanged.
        int position = getAdapterPosition();
        try {
            if (mListener != null) {
                mListener.onRecyclerViewItemClick(position);
            }
        }catch (Exception ex){
            // Any exception thrown by the listener is logged with the position and swallowed, so a
            // failing handler does not crash the tap.
            Log.e("SamplingInventoryItem", "Item click handling failed at position " + position, ex);
        }
    }
}
