/*
 * Holds the views of one sampling inventory row and sends a details request when the menu button
 * is tapped. The listener is taken from the item view's context at construction, so it is set only
 * when that context implements the fragment request listener. The click handler reads the
 * inventory from the button's tag, not from the inventory field, so whoever binds the row must tag
 * the button with its SamplingInventory.
 */
package com.galromex.epioneercrm.Adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galromex.crmdomain.ent.sampling.SamplingInventory;
import com.galromex.epioneercrm.Interface.OnFragmentRequestListener;
import com.galromex.epioneercrm.R;

public class SamplingInventoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {
    public TextView lblInventoryNumber,lblInventoryDate;
    public ImageButton btnMenu;
    public TextView lblCustomerName;
    public TextView lblBranchName;
    public TextView lblCoveredItems;
    public TextView lblMissedItems;
    public TextView lblSamplingStatus;
    public TextView lblCustomerAddress;
    public RelativeLayout samplingContainer;


    /**
     * Stored by setSamplingInventory so callers can read it back; the click path does not use it.
     */
    private SamplingInventory inventory;
    private OnFragmentRequestListener mListener;

    public SamplingInventoryViewHolder(@NonNull View itemView) {
        super(itemView);
        lblInventoryNumber = itemView.findViewById(R.id.lblInventoryNumber);
        lblInventoryDate = itemView.findViewById(R.id.lblInventoryDate);
        btnMenu = itemView.findViewById(R.id.btnMenu);
        lblCustomerName = itemView.findViewById(R.id.lblCustomerName);
        lblBranchName = itemView.findViewById(R.id.lblBranchName);
        lblCoveredItems = itemView.findViewById(R.id.lblCoveredItems);
        lblMissedItems = itemView.findViewById(R.id.lblMissedItems);
        lblSamplingStatus = itemView.findViewById(R.id.lblSamplingStatus);
        lblCustomerAddress = itemView.findViewById(R.id.lblCustomerAddress);
        samplingContainer = itemView.findViewById(R.id.samplingContainer);
        // If the context is not a listener, mListener stays null and menu taps do nothing.
        if(itemView.getContext() instanceof OnFragmentRequestListener){
            mListener = (OnFragmentRequestListener)itemView.getContext();
        }
        // Only the menu button is wired to this handler; taps elsewhere on the row are not handled
        // here.
        btnMenu.setOnClickListener(this);
    }

    public void setSamplingInventory(SamplingInventory sample){
        inventory = sample;
    }

    public SamplingInventory getSamplingInventory(){
        return inventory;
    }

    @Override
    public void onClick(View view) {


        if(view.getId() == btnMenu.getId()) {
            if(mListener != null){
                // The tag must be a SamplingInventory. A tag of another type throws
                // ClassCastException, and a missing tag gives null, which fails when InventoryID
                // is read.
                SamplingInventory sampling = (SamplingInventory)view.getTag();
                mListener.OnFragmentRequest("SamplingInventoryDetails", sampling.InventoryID);
            }
        }
    }
}
