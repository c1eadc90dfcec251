/*
 * Shows sampling inventories as RecyclerView cards. Each card has the partner name, address,
 * branch, inventory date and number, the counts of missed and found items, and a status label over
 * a background in the status color. Text is picked in English or Arabic from the direction
 * resource. Each bind hands the record to its holder and tags the menu button with it, and
 * refreshEvents replaces the contents of the constructor's list and redraws every card.
 */
package com.galromex.epioneercrm.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galromex.crmdomain.ent.sampling.SamplingInventory;
import com.galromex.epioneercrm.R;

import java.util.ArrayList;
import java.util.List;

public class SamplingInventoryAdapter extends RecyclerView.Adapter<SamplingInventoryViewHolder> {

    private List<SamplingInventory> itemList;
    private Context mContext;


    public SamplingInventoryAdapter() {

    }

    public SamplingInventoryAdapter(ArrayList<SamplingInventory> itemList, Context mContext) {
        this.itemList = itemList;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public SamplingInventoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.sampling_inventories_item_layout,
                parent, false);
        return new SamplingInventoryViewHolder(view);
    }

    public void refreshEvents(ArrayList<SamplingInventory> samplings) {
        itemList.clear();
        itemList.addAll(samplings);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull SamplingInventoryViewHolder holder, int position) {

        Typeface faceCordoba = Typeface.createFromAsset(mContext.getAssets(), "fonts/Cordoba.ttf");

        String direction = mContext.getResources().getString(R.string.direction);

        SamplingInventory sampling = itemList.get(position);

        holder.lblCustomerName.setText(direction.contains("ltr") ?
                sampling.EnglishPartnerName : sampling.ArabicPartnerName);

        String address = direction.contains("ltr") ?
                sampling.EnglishAddress : sampling.ArabicAddress;

        // This is the same trim as the orders list: an address over 50 characters becomes its
        // first 45 plus "...", so a 51-character address shows as 48.
        if (address.length() > 50)
            address = address.substring(0, 45) + "...";

        holder.lblCustomerAddress.setText(address);

        holder.lblBranchName.setText(direction.contains("ltr") ?
                sampling.EnglishBranchName : sampling.ArabicBranchName);

        holder.lblInventoryDate.setText(sampling.InventoryDate);



        // InventoryID is shown with a "#" prefix, so 37 becomes "#37".
        holder.lblInventoryNumber.setText("#" + sampling.InventoryID);

        holder.setSamplingInventory(sampling);

        // GetMissed and GetExisted supply the two counts, each placed after its resource title and
        // a colon with no space.
        String missedItemsText =
                mContext.getResources().getString(R.string.total_missed_items_title) + ":" +
                sampling.GetMissed();

        String coveredItemsText =
                mContext.getResources().getString(R.string.total_founded_items_title) + ":" +
                        sampling.GetExisted();

        // 0 is LAYOUT_DIRECTION_LTR and 1 is LAYOUT_DIRECTION_RTL, so the date is set
        // left-to-right only when direction contains "rtl".
        holder.lblInventoryDate.setLayoutDirection(direction.contains("rtl") ? 0 : 1);

        holder.lblSamplingStatus.setText(direction.contains("ltr") ?
                sampling.EnglishStatusName : sampling.ArabicStatusName);

        // The color comes straight from the record's StatusColor. A string that Color.parseColor
        // cannot parse throws IllegalArgumentException.
        holder.samplingContainer.setBackgroundColor(Color.parseColor(sampling.StatusColor));

        // The tag lets a click handler on the menu button recover this record from the clicked
        // view.
        holder.btnMenu.setTag(sampling);


        holder.lblMissedItems.setText(missedItemsText);
        holder.lblCoveredItems.setText(coveredItemsText);

        holder.lblInventoryDate.setTypeface(faceCordoba);
        holder.lblCustomerName.setTypeface(faceCordoba);
        holder.lblCustomerAddress.setTypeface(faceCordoba);
        holder.lblMissedItems.setTypeface(faceCordoba);
        holder.lblCoveredItems.setTypeface(faceCordoba);
        holder.lblInventoryNumber.setTypeface(faceCordoba);
        holder.lblBranchName.setTypeface(faceCordoba);
        holder.lblSamplingStatus.setTypeface(faceCordoba);

    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
