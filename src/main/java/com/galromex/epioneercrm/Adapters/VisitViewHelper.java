/*
 * Holds the labels, menu button and container of one visit row in a RecyclerView, looked up once
 * when the holder is built. The fragment passed in becomes the click listener only if it
 * implements OnRecyclerViewItemClickListener. When that is not the case, taps on the menu button
 * do nothing. A menu-button tap reports the holder's current adapter position, not the stored
 * Visit. setVisit and getVisit simply keep whatever Visit the binding code hands over.
 */
package com.galromex.epioneercrm.Adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galromex.crmdomain.ent.visits.Visit;
import com.galromex.epioneercrm.Interface.OnRecyclerViewItemClickListener;
import com.galromex.epioneercrm.R;

public class VisitViewHelper extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView lblVisitNumber, lblVisitDate,lblCustomerName,lblEmployeeName,lblVisitType,lblBranchName,lblStartTime,lblVisitStatus,lblEndTime;
    public ImageButton btnMenu;
    public RelativeLayout visitContainer;

    private OnRecyclerViewItemClickListener mListener;
    private Visit visit;

    public VisitViewHelper(View itemView, Fragment fragment) {
        super(itemView);

        lblVisitNumber = (TextView)itemView.findViewById(R.id.lblVisitNumber);
        lblVisitDate =  (TextView)itemView.findViewById(R.id.lblVisitDate);
        btnMenu = (ImageButton)itemView.findViewById(R.id.btnMenu);
        lblCustomerName =  (TextView)itemView.findViewById(R.id.lblCustomerName);
        lblEmployeeName =  (TextView)itemView.findViewById(R.id.lblEmployeeName);
        lblVisitType =  (TextView)itemView.findViewById(R.id.lblVisitType);
        lblBranchName =  (TextView)itemView.findViewById(R.id.lblBranchName);
        lblStartTime =  (TextView)itemView.findViewById(R.id.lblStartTime);
        lblVisitStatus =  (TextView)itemView.findViewById(R.id.lblVisitStatus);
        lblEndTime =  (TextView)itemView.findViewById(R.id.lblEndTime);
        visitContainer  =  (RelativeLayout)itemView.findViewById(R.id.visitContainer);
        // The listener is taken from the fragment only by an instanceof check, so a fragment that
        // does not implement the interface leaves mListener null.
        if(fragment instanceof OnRecyclerViewItemClickListener){
            this.mListener =(OnRecyclerViewItemClickListener)fragment;
        }
        btnMenu.setOnClickListener(this);
    }

    public void setVisit(Visit visit){
        this.visit = visit;
    }

    public Visit getVisit(){
        return this.visit;
    }

    @Override
    public void onClick(View v) {
        // The holder registers itself only on btnMenu, so this id check passes just for that
        // button.
        if (v.getId() == btnMenu.getId()) {
            if (mListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the adapter is
                // being updated; the listener receives the value as given.
                int position = this.getAdapterPosition();
                mListener.onRecyclerViewItemClick(position);
            }
        }
    }
}
