/*
 * Binds a list of draft Order objects to RecyclerView rows built from order_draft_layout, each
 * held by a DraftOrdersViewHelper. onBindViewHolder fills the customer, address, warehouse,
 * branch, date, total quantity and final price labels, choosing English or Arabic text from the
 * direction resource string, and stores the order on the holder. refreshEvents replaces the list
 * contents in place and redraws every row.
 */
package com.galromex.epioneercrm.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galromex.crmdomain.warehouses.orders.Order;
import com.galromex.epioneercrm.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DraftOrdersAdapter extends RecyclerView.Adapter<DraftOrdersViewHelper> {
    /**
     * The constructor's list object itself, so refreshEvents changes the caller's list too.
     */
    private List<Order> itemList;
    private Context mContext;

    public DraftOrdersAdapter(ArrayList<Order> itemList, Context mContext) {
        this.itemList = itemList;
        this.mContext = mContext;
    }

    public DraftOrdersAdapter() {
    }

    @NonNull
    @Override
    public DraftOrdersViewHelper onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(mContext).inflate(R.layout.order_draft_layout, parent, false);
        return new DraftOrdersViewHelper(layoutView);
    }

    /**
     * Clears before copying, so passing the very list the adapter holds leaves it empty;
     * notifyDataSetChanged then rebinds all rows.
     */
    public void refreshEvents(ArrayList<Order> orders) {
        this.itemList.clear();
        this.itemList.addAll(orders);
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(@NonNull DraftOrdersViewHelper holder, int position) {

        Typeface MyTypeFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/Cordoba.ttf");
        String Lang = mContext.getResources().getString(R.string.direction);

        final Order currentOrder = itemList.get(position);
        holder.lblCustomerName.setText(Lang.contains("ltr") ? currentOrder.EnglishCustomerName : currentOrder.ArabicCustomerName);

        // Long addresses are shortened for the list row
        String caddress = Lang.contains("ltr") ? currentOrder.EnglishAddress : currentOrder.ArabicAddress;
        // Addresses over 50 characters become the first 45 plus "...": a 60-character address
        // shows as 48 characters, while one of exactly 50 stays whole.
        caddress = (caddress.length() > 50) ? caddress.substring(0, 45) + "..." : caddress;


        holder.lblCustomerAddress.setText(caddress);
        holder.lblWarehouseName.setText((Lang.contains("ltr") ? currentOrder.EnglishWarehouseName : currentOrder.ArabicWarehouseName));
        holder.lblBranchName.setText((Lang.contains("ltr") ? currentOrder.EnglishBranchName : currentOrder.ArabicBranchName));
        holder.lblOrderDate.setText(currentOrder.RequestDate);

        // The total from getQuantities is formatted with two decimals in Locale.US, so 3.5 becomes
        // "3.50", then passed through arabicToDecimal and prefixed with the quantity title and a
        // colon.
        String Quantity=mContext.getResources().getString(R.string.quantity_title)+":"+currentOrder.arabicToDecimal(String.format(Locale.US, "%.2f",currentOrder.getQuantities()));
        holder.setOrder(currentOrder);

        String Price=itemList.get(position).getFinalPrice();
        Price=mContext.getResources().getString(R.string.price_title)+":"+Price;

        // 0 and 1 are View.LAYOUT_DIRECTION_LTR and LAYOUT_DIRECTION_RTL, so the date label is
        // laid out left to right when the direction string contains "rtl" and right to left
        // otherwise.
        holder.lblOrderDate.setLayoutDirection(Lang.contains("rtl")?0:1);
        holder.lblTotalItems.setText(Quantity);
        holder.lblTotalPrice.setText(Price);

        holder.lblCustomerName.setTypeface(MyTypeFace);
        holder.lblBranchName.setTypeface(MyTypeFace);
        holder.lblWarehouseName.setTypeface(MyTypeFace);
        holder.lblCustomerAddress.setTypeface(MyTypeFace);
        holder.lblTotalItems.setTypeface(MyTypeFace);
        holder.lblTotalPrice.setTypeface(MyTypeFace);

    }


    @Override
    public int getItemCount() {
        return this.itemList.size();
    }
}
