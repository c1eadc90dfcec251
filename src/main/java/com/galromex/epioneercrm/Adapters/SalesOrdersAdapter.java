/*
 * Renders sales orders as RecyclerView cards. Each card shows the customer, address, branch,
 * warehouse, date, order code, total quantity, final price and current status. Each bind picks
 * English or Arabic text from the direction resource, stores the order in its
 * SalesOrdersViewHelper, and tags the menu button with it so a tap can find the order without a
 * position lookup. refreshEvents replaces the contents of the list given to the constructor and
 * redraws every card.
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

import com.galromex.crmdomain.warehouses.orders.Order;
import com.galromex.crmdomain.warehouses.orders.OrderStatus;
import com.galromex.epioneercrm.R;

import java.util.ArrayList;
import java.util.List;

public class SalesOrdersAdapter extends RecyclerView.Adapter<SalesOrdersViewHelper> {

    private List<Order> itemList;
    private Context mContext;


    public SalesOrdersAdapter() {

    }

    public SalesOrdersAdapter(ArrayList<Order> itemList, Context mContext) {
        this.itemList = itemList;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public SalesOrdersViewHelper onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.sales_order_layout,
                parent, false);
        return new SalesOrdersViewHelper(view);
    }

    public void refreshEvents(ArrayList<Order> orders) {
        itemList.clear();
        itemList.addAll(orders);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull SalesOrdersViewHelper holder, int position) {

        Typeface faceCordoba = Typeface.createFromAsset(mContext.getAssets(), "fonts/Cordoba.ttf");

        String direction = mContext.getResources().getString(R.string.direction);

        Order order = itemList.get(position);

        holder.lblCustomerName.setText(direction.contains("ltr") ?
                order.EnglishCustomerName : order.ArabicCustomerName);

        String address = direction.contains("ltr") ?
                order.EnglishAddress : order.ArabicAddress;

        // Addresses longer than 50 characters are cut to 45 characters plus "...". A 60-character
        // address therefore shows as 48 characters, while one of exactly 50 stays whole.
        if (address.length() > 50)
            address = address.substring(0, 45) + "...";

        holder.lblCustomerAddress.setText(address);

        holder.lblBranchName.setText(direction.contains("ltr") ?
                order.EnglishBranchName : order.ArabicBranchName);

        holder.lblWarehouseName.setText(direction.contains("ltr") ?
                order.EnglishWarehouseName : order.ArabicWarehouseName);

        holder.lblOrderDate.setText(order.RequestDate);

        // OrderCode is prefixed with "#", so code 1024 shows as "#1024".
        holder.lblOrderNumber.setText("#" + order.OrderCode);

        // This format passes no explicit locale, so the two decimals use the device's separator;
        // 3.5 gives "3.50" on a US-style locale. The result then goes through arabicToDecimal.
        String quantitiesText =
                mContext.getResources().getString(R.string.quantity_title) + ":" +
                        order.arabicToDecimal(String.format("%.2f", order.getQuantities()));

        holder.setOrder(order);

        String priceText =
                mContext.getResources().getString(R.string.price_title) + ":" +
                        order.getFinalPrice();

        // 0 is View.LAYOUT_DIRECTION_LTR and 1 is LAYOUT_DIRECTION_RTL. The date is therefore laid
        // out right-to-left when direction lacks "rtl", and left-to-right when it contains it.
        holder.lblOrderDate.setLayoutDirection(direction.contains("rtl") ? 0 : 1);

        OrderStatus orderStatus = new OrderStatus();

        // Only a status flagged IsCurrentStatus sets the label and background. If several are
        // flagged the last one wins, and if none is, the label stays empty and the background clear.
        holder.lblOrderStatus.setText("");
        holder.orderContainer.setBackgroundColor(Color.TRANSPARENT);
        for (OrderStatus status : order.StatusList) {
            if (status.IsCurrentStatus) {
                holder.lblOrderStatus.setText(direction.contains("ltr") ?
                        status.EnglishStatusName : status.ArabicStatusName);

                holder.orderContainer.setBackgroundColor(Color.parseColor(status.StatusColor));
            }
        }

        // The tag carries the order to SalesOrdersViewHelper.onClick, which reads it back from the
        // clicked view.
        holder.btnMenu.setTag(order);

        holder.lblTotalItems.setText(quantitiesText);
        holder.lblTotalPrice.setText(priceText);


        holder.lblOrderDate.setTypeface(faceCordoba);
        holder.lblCustomerName.setTypeface(faceCordoba);
        holder.lblCustomerAddress.setTypeface(faceCordoba);
        holder.lblTotalItems.setTypeface(faceCordoba);
        holder.lblTotalPrice.setTypeface(faceCordoba);
        holder.lblWarehouseName.setTypeface(faceCordoba);
        holder.lblOrderNumber.setTypeface(faceCordoba);
        holder.lblBranchName.setTypeface(faceCordoba);
        holder.lblOrderStatus.setTypeface(faceCordoba);

    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
