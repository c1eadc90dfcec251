/*
 * Binds a list of Payment records to receipt-voucher rows in a RecyclerView. onCreateViewHolder
 * inflates the row layout and wraps it in VoucherViewHelper. onBindViewHolder fills that holder's
 * labels from the payment at the bound position and colors the row from the payment's status
 * color. It also stores the payment both in the holder and as the menu button's tag, which is
 * where the holder's click handler reads it. English or Arabic names are chosen by whether the
 * direction string resource contains "ltr".
 */
package com.galromex.epioneercrm.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galromex.crmdomain.warehouses.payments.Payment;
import com.galromex.epioneercrm.R;

import java.util.ArrayList;
import java.util.List;

public class VoucherAdapter  extends RecyclerView.Adapter<VoucherViewHelper> {

    private List<Payment> itemList;
    private Context mContext;

    /**
     * Leaves itemList and mContext null; every other method dereferences them.
     */
    public VoucherAdapter() {
    }

    public VoucherAdapter(ArrayList<Payment> itemList, Context context) {
        this.itemList = itemList;
        this.mContext = context;
    }

    @Override
    public VoucherViewHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext)
                .inflate(R.layout.receipt_voucher_layout, parent, false);
        return new VoucherViewHelper(v);
    }

    /**
     * itemList is the same list object passed to the constructor, so clearing and refilling it
     * also changes the caller's list; notifyDataSetChanged then rebinds every row.
     */
    public void refreshEvents(ArrayList<Payment> items) {
        this.itemList.clear();
        this.itemList.addAll(items);
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(VoucherViewHelper vvh, int position) {
        Typeface myTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/Cordoba.ttf");
        String direction = mContext.getResources().getString(R.string.direction);

        // A PaymentID of 42, for example, is shown as "#42".
        vvh.lblVoucherNumber.setText("#"+itemList.get(position).PaymentID);
        vvh.lblVoucherDate.setText(itemList.get(position).PaymentDate);
        vvh.lblCustomerName.setText(direction.contains("ltr")?itemList.get(position).customer.EnglishCustomerName:itemList.get(position).customer.ArabicCustomerName);
        // The label reads the localized amount title, then " : ", then the amount, e.g. title
        // followed by " : 150".
        vvh.lblPaymentAmount.setText(mContext.getResources().getString(R.string.payment_amount_title) + " : " + itemList.get(position).PaymentAmount);
        vvh.lblPaymentType.setText(direction.contains("ltr")?itemList.get(position).paymentType.EnglishPaymentTypeName:itemList.get(position).paymentType.ArabicPaymentTypeName);
        vvh.lblPaymentStatus.setText(direction.contains("ltr")?itemList.get(position).EnglishStatusName:itemList.get(position).ArabicStatusName);
        vvh.setVoucher(itemList.get(position));

        //Set our custom font to the vouchers items
        vvh.lblVoucherDate.setTypeface(myTypeface);
        vvh.lblCustomerName.setTypeface(myTypeface);
        vvh.lblVoucherNumber.setTypeface(myTypeface);
        vvh.lblPaymentAmount.setTypeface(myTypeface);
        vvh.lblPaymentType.setTypeface(myTypeface);
        vvh.lblPaymentStatus.setTypeface(myTypeface);

        // Color.parseColor expects a form such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException for a string it cannot parse.
        vvh.voucherContainer.setBackgroundColor(Color.parseColor(itemList.get(position).StatusColor));
        // VoucherViewHelper.onClick reads the payment back from this tag.
        vvh.btnMenu.setTag(itemList.get(position));
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
