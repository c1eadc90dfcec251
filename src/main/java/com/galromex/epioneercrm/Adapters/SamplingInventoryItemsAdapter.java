/*
 * Shows sampling inventory items in a RecyclerView, one row per item, with the product photo, a
 * localized name, and a green or red background for whether the item was found. The list passed in
 * is kept by reference, so the refresh methods redraw whatever it holds at that moment. The owning
 * fragment supplies the context and, if it implements the item click listener, receives row taps
 * through each view holder.
 */
package com.galromex.epioneercrm.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galromex.crmdomain.ent.sampling.SamplingInventoryItem;
import com.galromex.epioneercrm.Interface.OnRecyclerViewItemClickListener;
import com.galromex.epioneercrm.R;

import java.util.ArrayList;
import java.util.List;

public class SamplingInventoryItemsAdapter extends RecyclerView.Adapter<SamplingInventoryItemViewHelper> {
    private Context mContext;
    private OnRecyclerViewItemClickListener mListener;
    private List<SamplingInventoryItem> itemList;

    /**
     * The fragment must already be attached, because its context is read once here and reused for
     * inflation, assets and resources. If the fragment does not implement the click listener,
     * holders get a null listener and taps are ignored.
     */
    public SamplingInventoryItemsAdapter(ArrayList<SamplingInventoryItem> sampleList, Fragment mFragment) {
        itemList = sampleList;
        mContext = mFragment.getContext();
        if(mFragment instanceof OnRecyclerViewItemClickListener )
            mListener = (OnRecyclerViewItemClickListener)mFragment;
    }

    @NonNull
    @Override
    public SamplingInventoryItemViewHelper onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        View row = mInflater.inflate(R.layout.sampling_inventory_item_layout, parent, false);
        return new SamplingInventoryItemViewHelper(row,mListener);
    }


    /**
     * Redraws every row after the caller has changed the shared list directly.
     */
    public void refreshEvents() {
         this.notifyDataSetChanged();
    }

    public void refreshEvents(ArrayList<SamplingInventoryItem> tmpItems) {
        // Appends to the held list rather than replacing it, so passing the same items twice shows
        // them twice; a null tmpItems throws here.
        itemList.addAll(tmpItems);
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull SamplingInventoryItemViewHelper holder, int position) {
        // The font is loaded from assets again on every bind, for every row.
        Typeface myTypeface = Typeface.createFromAsset(mContext.getAssets(),  "fonts/Cordoba.ttf");
        // The direction string resource chooses the language: a value containing "ltr" picks the
        // English texts, and anything else picks the Arabic ones.
        String mDir = mContext.getResources().getString(R.string.direction);
        SamplingInventoryItem tmpSamplingInventoryItem = itemList.get(position);
        Glide.with(mContext)
                .load(tmpSamplingInventoryItem.PhotoURL)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.productImage);
        holder.lblProductName.setText(mDir.contains("ltr") ? tmpSamplingInventoryItem.EnglishProductName : tmpSamplingInventoryItem.ArabicProductName);
        holder.lblUnitName.setText(mDir.contains("ltr") ? "Sampling unit" : "عينة تجريبية");
        // IsExist decides both the status text and the row color: green (#4caf50) for found, red
        // (#f44336) for not found.
        if(tmpSamplingInventoryItem.IsExist) {
            holder.lblStatusName.setText(mDir.contains("ltr") ? "Item founded" : "الصنف متوفر");
            holder.samplingInventoryContainer.setBackgroundColor(Color.parseColor("#4caf50"));
        }
        else {
            holder.lblStatusName.setText(mDir.contains("ltr") ? "Item not founded" : "الصنف غير متوفر");
            holder.samplingInventoryContainer.setBackgroundColor(Color.parseColor("#f44336"));
        }
        holder.lblProductName.setTypeface(myTypeface);
        holder.lblUnitName.setTypeface(myTypeface);
        holder.lblStatusName.setTypeface(myTypeface);
    }



    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
