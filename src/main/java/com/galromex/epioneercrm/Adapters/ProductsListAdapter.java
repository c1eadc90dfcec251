/*
 * Feeds a RecyclerView with products, one card per product, inflating product_list_item_layout and
 * filling in its image, product name and brand name. The hosting fragment is passed in. When it
 * implements OnProductItemSelectedListener, it is handed to each ProductsListViewHelper so that a
 * tap on a card reports the card's position back. The adapter keeps a reference to the list it was
 * given rather than a copy, so refreshEvents empties and refills that same list and then redraws
 * every row.
 */
package com.galromex.epioneercrm.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galromex.crmdomain.control.products.Product;
import com.galromex.epioneercrm.Interface.OnProductItemSelectedListener;
import com.galromex.epioneercrm.R;

import java.util.ArrayList;
import java.util.List;

public class ProductsListAdapter extends RecyclerView.Adapter<ProductsListViewHelper> {
    private List<Product> itemList;
    private Context mContext;
    private OnProductItemSelectedListener onProductSelected;

    public ProductsListAdapter() {

    }

    /**
     * If the fragment does not implement the listener, onProductSelected stays null, and that null
     * is what every holder receives.
     */
    public ProductsListAdapter(ArrayList<Product> itemList, Context mContext, Fragment onFragmentName) {
        this.itemList = itemList;
        this.mContext = mContext;

        if (onFragmentName instanceof OnProductItemSelectedListener){
            onProductSelected = (OnProductItemSelectedListener) onFragmentName;
        }

    }

    @NonNull
    @Override
    public ProductsListViewHelper onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.product_list_item_layout,
                parent, false);
        return new ProductsListViewHelper(view, onProductSelected);
    }

    /**
     * Clearing before adding makes the shown list equal to the given one. Because itemList is the
     * list passed to the constructor, whoever owns that list sees the change too.
     */
    public void refreshEvents(ArrayList<Product> Products) {
        itemList.clear();
        itemList.addAll(Products);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ProductsListViewHelper holder, int position) {

        Typeface faceCordoba = Typeface.createFromAsset(mContext.getAssets(), "fonts/Cordoba.ttf");

        // direction is a string resource. Any value containing "ltr" selects the English names
        // below, and anything else selects the Arabic ones.
        String direction = mContext.getResources().getString(R.string.direction);

        // Only the first photo's URL is loaded; a product without photos shows none.
        Glide.with(mContext).load(itemList.get(position).Photos.size() > 0 ? itemList.get(position).Photos.get(0).PhotoURL : "").into(holder.productImage);

        holder.lblProductName.setText(direction.contains("ltr") ?
                itemList.get(position).EnglishProductName : itemList.get(position).ArabicProductName);

        holder.lblBrandName.setText(direction.contains("ltr") ?
                itemList.get(position).EnglishBrandName : itemList.get(position).ArabicBrandName);

        holder.lblProductName.setTypeface(faceCordoba);
        holder.lblBrandName.setTypeface(faceCordoba);

    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
