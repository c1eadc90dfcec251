/*
 * Lists the items of a sales order in a RecyclerView, one sales_order_item_layout row per
 * OrderItem. Each row shows the product image, the localized product and unit names, the quantity,
 * and the unit price net of discount. refreshEvents swaps the contents of the list held since
 * construction and redraws all rows. Names follow the direction string resource: a value
 * containing "ltr" picks English, and anything else picks Arabic.
 */
package com.galromex.epioneercrm.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galromex.crmdomain.warehouses.orders.OrderItem;
import com.galromex.epioneercrm.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SalesOrderItemsAdapter extends RecyclerView.Adapter<SalesOrderItemViewHelper> {

    private List<OrderItem> itemList;
    private Context mContext;

    public SalesOrderItemsAdapter() {

    }

    public SalesOrderItemsAdapter(ArrayList<OrderItem> itemList, Context mContext) {
        this.itemList = itemList;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public SalesOrderItemViewHelper onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.sales_order_item_layout,
                parent, false);
        return new SalesOrderItemViewHelper(view);
    }

    /**
     * itemList is the list given to the constructor, so clearing and refilling it also changes
     * that list for its owner.
     */
    public void refreshEvents(ArrayList<OrderItem> orderItems) {
        itemList.clear();
        itemList.addAll(orderItems);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull SalesOrderItemViewHelper holder, int position) {

        // The font is loaded from assets on each bind, then applied to all four text views at the
        // end.
        Typeface faceCordoba = Typeface.createFromAsset(mContext.getAssets(), "fonts/Cordoba.ttf");

        String direction = mContext.getResources().getString(R.string.direction);

        OrderItem orderItem = itemList.get(position);

        // ProductImage is handed straight to Glide; the product's own photo list is not read here.
        Glide.with(mContext).load(orderItem.ProductImage).into(holder.productImage);

        holder.lblProductName.setText(direction.contains("ltr") ?
                orderItem.Product.EnglishProductName : orderItem.Product.ArabicProductName);

        // DefaultUnit supplies the unit name, which goes with the DefaultQuantity and
        // DefaultUnitPrice shown below.
        holder.lblUnitName.setText(direction.contains("ltr") ?
                orderItem.DefaultUnit.EnglishUnitName : orderItem.DefaultUnit.ArabicUnitName);

        // String.format uses US symbols, so the separator is a dot whatever the device locale.
        // Both values show three decimals: a quantity of 2.5 reads "2.500", and a unit price of 10
        // less a discount of 1.25 reads "8.750".
        String quantitiesText =
                mContext.getResources().getString(R.string.quantity_title) + ":" +
                        orderItem.arabicToDecimal(String.format(Locale.US, "%.3f", orderItem.DefaultQuantity));

        // Unit price after the item discount
        String priceText =
                mContext.getResources().getString(R.string.price_title) + ":" +
                        orderItem.arabicToDecimal(String.format(Locale.US, "%.3f",
                                orderItem.DefaultUnitPrice.doubleValue() - orderItem.Discount.doubleValue()));


        // Each label is the resource title, a colon with no space after it, and then the formatted
        // number.
        holder.lblQuantity.setText(quantitiesText);
        holder.lblPrice.setText(priceText);

        holder.lblProductName.setTypeface(faceCordoba);
        holder.lblUnitName.setTypeface(faceCordoba);
        holder.lblQuantity.setTypeface(faceCordoba);
        holder.lblPrice.setTypeface(faceCordoba);

    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
