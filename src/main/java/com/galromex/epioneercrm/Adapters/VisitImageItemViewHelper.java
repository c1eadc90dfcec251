/*
 * Holds one visit image tile and reports taps on the image or its delete button to the fragment,
 * with the adapter position and an action name. The fragment becomes the listener only if it
 * implements the click listener; otherwise taps are ignored.
 */
package com.galromex.epioneercrm.Adapters;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galromex.epioneercrm.Interface.OnRecyclerViewItemClickListener;
import com.galromex.epioneercrm.R;

public class VisitImageItemViewHelper extends RecyclerView.ViewHolder implements View.OnClickListener{
    public ImageView imageVisit,btnDelete;

    private OnRecyclerViewItemClickListener mListener;

    public VisitImageItemViewHelper(@NonNull View itemView, Fragment mFragment) {
        super(itemView);
        imageVisit = itemView.findViewById(R.id.imageVisit);

        btnDelete = itemView.findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(this);

        imageVisit.setOnClickListener(this);

        if(mFragment instanceof OnRecyclerViewItemClickListener ) {
            mListener = (OnRecyclerViewItemClickListener)mFragment;
        }
    }

    @Override
    public void onClick(View view) {
        int position = getAdapterPosition();
        if (mListener != null) {
            // The action is "Delete" for the delete button, "View" for the image, and an empty
            // string for any other view. The position can be NO_POSITION (-1) during layout
            // changes.
            String action = view.getId()== btnDelete.getId() ? "Delete" : "";
            action =  view.getId()== imageVisit.getId() ? "View" : action;
            mListener.onRecyclerViewItemClick(position,action);
        }
    }
}
