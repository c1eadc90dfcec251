/*
 * Lists opening-quantity items in a RecyclerView with opening_quantity_item_layout rows held by
 * OpeningQuantityViewHelper. Each bind loads the product image through Glide, picks English or
 * Arabic product and unit names from the direction resource string, and shows quantity and unit
 * price after their title strings in the Cordoba font. refreshEvents replaces the list contents
 * and redraws.
 */
package com.galromex.epioneercrm.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galromex.crmdomain.warehouses.OpeningQuantities.OpeningItem;
import com.galromex.epioneercrm.R;

import java.util.ArrayList;
import java.util.List;

public class OpeningQuantityItemAdapter extends RecyclerView.Adapter<OpeningQuantityViewHelper>
{



    /**
     * The constructor's list object itself; refreshEvents clears and refills it.
     */
    private List<OpeningItem> itemList;
    private Context mContex;

    public OpeningQuantityItemAdapter(ArrayList<OpeningItem> itemList, Context mContex) {
        this.itemList = itemList;
        this.mContex = mContex;
    }

    public OpeningQuantityItemAdapter() {
    }

    @Override
    public OpeningQuantityViewHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(mContex).inflate(R.layout.opening_quantity_item_layout, parent, false);
        return new OpeningQuantityViewHelper(layoutView);
    }



    /**
     * Because clear runs before addAll, passing the held list itself empties it;
     * notifyDataSetChanged then rebinds every visible row.
     */
    public void refreshEvents(ArrayList<OpeningItem> items) {
        this.itemList.clear();
        this.itemList.addAll(items);
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder( OpeningQuantityViewHelper holder, int position) {
        Typeface MyTypeFace = Typeface.createFromAsset(mContex.getAssets(), "fonts/Cordoba.ttf");
        String Lang = mContex.getResources().getString(R.string.direction);
        // Glide loads the image off the main thread into this holder's ImageView.
        Glide.with(mContex).load(itemList.get(position).ProductImage).into(holder.productImage);
        holder.lblProductName.setText(Lang.contains("ltr") ? itemList.get(position).EnglishProductName : itemList.get(position).ArabicProductName);
        holder.lblUnitName.setText(Lang.contains("ltr") ? itemList.get(position).EnglishUnitName : itemList.get(position).ArabicUnitName);

        // Quantity and UnitPrice are concatenated as they are, with no number formatting, after
        // the localized title and a colon.
        String Quantity = mContex.getResources().getString(R.string.quantity_title) + ":" + itemList.get(position).Quantity;
        String Price = mContex.getResources().getString(R.string.price_title) + ":" + itemList.get(position).UnitPrice;
        holder.lblQuantity.setText(Quantity);
        holder.lblPrice.setText(Price);

        holder.lblProductName.setTypeface(MyTypeFace);
        holder.lblUnitName.setTypeface(MyTypeFace);
        holder.lblQuantity.setTypeface(MyTypeFace);
        holder.lblPrice.setTypeface(MyTypeFace);


    }

    @Override
    public int getItemCount() {
        return this.itemList.size();
    }
}
