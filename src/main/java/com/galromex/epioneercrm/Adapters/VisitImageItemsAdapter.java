/*
 * Shows the images of a visit as tiles in a RecyclerView, in one of two modes chosen at
 * construction. When canManage is set, each tile shows the image's in-memory bitmap and a visible
 * delete button tagged with its VisitImage. Otherwise the image is loaded from ImageURL with Glide
 * and the delete button is hidden. The fragment supplies the context and receives tile clicks
 * through each VisitImageItemViewHelper.
 */
package com.galromex.epioneercrm.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galromex.crmdomain.ent.visits.VisitImage;
import com.galromex.epioneercrm.R;

import java.util.ArrayList;

public class VisitImageItemsAdapter extends RecyclerView.Adapter<VisitImageItemViewHelper>{
    private ArrayList<VisitImage> visitImages;
    private Fragment mFragment;
    private boolean canManage;

    /**
     * Leaves the list and fragment unset. The other methods read both, so only the three-argument
     * constructor gives a usable adapter.
     */
    public VisitImageItemsAdapter() {
    }

    public VisitImageItemsAdapter(ArrayList<VisitImage> visitImages, boolean canManage, Fragment mFragment) {
        this.visitImages = visitImages;
        this.mFragment = mFragment;
        this.canManage = canManage;
    }

    @NonNull
    @Override
    public VisitImageItemViewHelper onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(mFragment.getContext());
        View row = mInflater.inflate(R.layout.visit_image_item_layout, parent, false);
        return new VisitImageItemViewHelper(row, mFragment);
    }


    public void refreshEvents() {
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull VisitImageItemViewHelper holder, int position) {
        if(canManage) {
            holder.imageVisit.setImageBitmap(visitImages.get(position).VisitImage);
            holder.imageVisit.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Only managed tiles tag the delete button with their VisitImage, so a delete handler
            // can read the image straight from the view.
            holder.btnDelete.setTag(visitImages.get(position));
            if(holder.btnDelete.getVisibility() != View.VISIBLE)
                holder.btnDelete.setVisibility(View.VISIBLE);
        }
        else{
            holder.imageVisit.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // In view-only mode the button gets no tag and is hidden, so deletes cannot be started
            // from these tiles.
            Glide.with(mFragment.getContext())
                .load(visitImages.get(position).ImageURL).into(holder.imageVisit);
            if(holder.btnDelete.getVisibility() != View.GONE)
                holder.btnDelete.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return visitImages.size();
    }
}
