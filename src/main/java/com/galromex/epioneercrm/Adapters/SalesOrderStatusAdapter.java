/*
 * Shows an order's status history as RecyclerView rows. Each row has the status date, the status
 * name, the employee name and a background colored by the status. Names are chosen in English or
 * Arabic from the direction string resource. refreshEvents replaces the contents of the list
 * supplied at construction and then redraws every row.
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

import com.galromex.crmdomain.warehouses.orders.OrderStatus;
import com.galromex.epioneercrm.R;

import java.util.ArrayList;
import java.util.List;

public class SalesOrderStatusAdapter extends RecyclerView.Adapter<SalesOrderStatusViewHelper> {

    private List<OrderStatus> itemList;
    private Context mContext;

    public SalesOrderStatusAdapter() {

    }

    public SalesOrderStatusAdapter(ArrayList<OrderStatus> itemList, Context mContext) {
        this.itemList = itemList;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public SalesOrderStatusViewHelper onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.sales_order_status_item_layout,
                parent, false);
        return new SalesOrderStatusViewHelper(view);
    }

    /**
     * Clearing and then calling addAll on the constructor's list keeps no entries from earlier
     * loads, and the list's owner sees the same contents.
     */
    public void refreshEvents(ArrayList<OrderStatus> logs) {
        itemList.clear();
        itemList.addAll(logs);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull SalesOrderStatusViewHelper holder, int position) {

        Typeface faceCordoba = Typeface.createFromAsset(mContext.getAssets(), "fonts/Cordoba.ttf");

        String direction = mContext.getResources().getString(R.string.direction);

        OrderStatus log = itemList.get(position);

        // StatusDate is shown exactly as given, with no parsing or formatting.
        holder.lblStatusDate.setText(log.StatusDate);

        holder.lblStatusName.setText(direction.contains("ltr") ?
                log.EnglishStatusName : log.ArabicStatusName);

        holder.lblEmployeeName.setText(direction.contains("ltr") ?
                log.EnglishEmployeeName : log.ArabicEmployeeName);

        holder.lblStatusDate.setTypeface(faceCordoba);
        holder.lblStatusName.setTypeface(faceCordoba);
        holder.lblEmployeeName.setTypeface(faceCordoba);

        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB", so "#4CAF50" turns the
        // row green. A string it cannot parse throws IllegalArgumentException.
        holder.orderStatusContainer.setBackgroundColor(Color.parseColor(log.StatusColor));
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
