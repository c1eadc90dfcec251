/*
 * Shows inventory records in a RecyclerView using inventory_item_layout rows held by
 * InventoryViewHolder. Each bind loads the product image with Glide, shows product, unit and
 * warehouse names in English or Arabic based on the direction resource string, and shows the
 * quantity with thousands grouping and up to two decimals. refreshEvents swaps the list contents
 * in place and redraws.
 */
package com.galromex.epioneercrm.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galromex.crmdomain.warehouses.inventories.Inventory;
import com.galromex.epioneercrm.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class InventoryAdapter extends RecyclerView.Adapter<InventoryViewHolder> {

    /**
     * The same list object the constructor received; refreshEvents mutates it.
     */
    private List<Inventory> itemList;
    private Context mContext;

    public InventoryAdapter(ArrayList<Inventory> itemList, Context mContext) {
        this.itemList = itemList;
        this.mContext = mContext;
    }

    public InventoryAdapter() {
    }

    @Override
    public InventoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(mContext).inflate(R.layout.inventory_item_layout, parent, false);
        return new InventoryViewHolder(layoutView);
    }


    /**
     * Clears first and then copies, so the argument must be a different list from the one held, or
     * the result is empty.
     */
    public void refreshEvents(ArrayList<Inventory> inventories) {
        this.itemList.clear();
        this.itemList.addAll(inventories);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(InventoryViewHolder holder, int position) {
        Typeface MyTypeFace= Typeface.createFromAsset(mContext.getAssets(),"fonts/Cordoba.ttf");
        String Lang=mContext.getResources().getString(R.string.direction);
        // Glide loads asynchronously into the recycled ImageView, replacing any earlier request on
        // that view.
        Glide.with(mContext).load(itemList.get(position).ProductImage).into(holder.productImage);
        holder.lblProductName.setText(Lang.contains("ltr")?itemList.get(position).EnglishProductName:itemList.get(position).ArabicProductName);
        holder.lblUnitName.setText(Lang.contains("ltr")?itemList.get(position).EnglishUnitName:itemList.get(position).ArabicUnitName);

        // The pattern #,##0.## groups thousands and drops trailing zero decimals: 1234.5 shows as
        // 1,234.5, 1234.567 as 1,234.57 and 0 as 0, with separators taken from the default locale.
        DecimalFormat decimalFormat=new DecimalFormat("#,##0.##");
        String Quantity=mContext.getResources().getString(R.string.quantity_title)+":"+decimalFormat.format(itemList.get(position).Quantity);
        String Warehouse=mContext.getResources().getString(R.string.warehouse_title)+":"+(Lang.contains("ltr")?itemList.get(position).EnglishWarehouseName:itemList.get(position).ArabicWarehouseName);
        holder.lblQuantity.setText(Quantity);
        holder.lblWarehouse.setText(Warehouse);

        holder.lblProductName.setTypeface(MyTypeFace);
        holder.lblUnitName.setTypeface(MyTypeFace);
        holder.lblWarehouse.setTypeface(MyTypeFace);
    }




    @Override
    public int getItemCount() {
        return this.itemList.size();
    }

}
