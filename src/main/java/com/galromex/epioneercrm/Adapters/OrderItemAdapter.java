/*
 * Shows the items of a sales order in a RecyclerView using sales_order_item_layout rows held by
 * MyItemViewHolder. Each bind loads the product image with Glide and fills the name, unit,
 * quantity and net price labels; the list passed in is read by position, with no method to refresh
 * it.
 */
package com.galromex.epioneercrm.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galromex.crmdomain.warehouses.orders.OrderItem;
import com.galromex.epioneercrm.R;

import java.util.List;

public class OrderItemAdapter extends RecyclerView.Adapter<MyItemViewHolder>
{

    private List<OrderItem> itemList;
    private Context mContex;

    public OrderItemAdapter(List<OrderItem> itemList, Context mContex) {
        this.itemList = itemList;
        this.mContex = mContex;
    }

    @NonNull
    @Override
    public MyItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(mContex).inflate(R.layout.sales_order_item_layout, parent, false);
        return new MyItemViewHolder(layoutView);
    }


    @Override
    public void onBindViewHolder(@NonNull MyItemViewHolder holder, int position)
    {
        Glide.with(mContex).load(itemList.get(position).ProductImage).into(holder.itemImage);
        // Names come from the nested Product and Unit objects and are always the Arabic ones; no
        // direction check is made here.
        holder.lblItemName.setText(itemList.get(position).Product.ArabicProductName);
        holder.lblUnitName.setText(itemList.get(position).Unit.ArabicUnitName);

        String Quantity=mContex.getResources().getString(R.string.quantity_title)+":"+itemList.get(position).Quantity;
        // The shown price is UnitPrice minus Discount, so 100 and 15 give 85, appended after the
        // price title and a colon.
        String Price=mContex.getResources().getString(R.string.price_title)+":"+ (itemList.get(position).UnitPrice-itemList.get(position).Discount);
        holder.lblQuantity.setText(Quantity);
        holder.lblPrice.setText(Price);

    }

    @Override
    public int getItemCount() {
        return this.itemList.size();
    }


}
