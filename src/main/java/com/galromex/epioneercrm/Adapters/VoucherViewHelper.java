/*
 * Holds the views of one voucher row and turns a tap on its menu button into a request to the host
 * to show that voucher's details. The listener is the row's context, and only when that context
 * implements OnFragmentRequestListener. The static helpers rebuild popup-menu item titles so that
 * each icon is drawn inline at the start of the title and the text uses a custom font.
 * showPopupMenu inflates a menu, leaves the details item visible and hides the approve-price and
 * delete items before decorating and showing it.
 */
package com.galromex.epioneercrm.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.galromex.crmdomain.warehouses.payments.Payment;
import com.galromex.epioneercrm.Fonts.CustomTypefaceSpan;
import com.galromex.epioneercrm.Interface.OnFragmentRequestListener;
import com.galromex.epioneercrm.R;

public class VoucherViewHelper extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView lblVoucherNumber, lblVoucherDate, lblCustomerName, lblPaymentAmount,lblPaymentType, lblPaymentStatus;
    public RelativeLayout voucherContainer;
    public ImageButton btnMenu;
    private OnFragmentRequestListener mListener;


    private Payment payment;

    public VoucherViewHelper(View itemView) {
        super(itemView);

        lblVoucherNumber = itemView.findViewById(R.id.lblVoucherNumber);
        lblVoucherDate = itemView.findViewById(R.id.lblVoucherDate);
        btnMenu = itemView.findViewById(R.id.btnMenu);
        lblCustomerName = itemView.findViewById(R.id.lblCustomerName);

        lblPaymentAmount = itemView.findViewById(R.id.lblPaymentAmount);
        lblPaymentType = itemView.findViewById(R.id.lblPaymentType);
        lblPaymentStatus = itemView.findViewById(R.id.lblPaymentStatus);
        voucherContainer = itemView.findViewById(R.id.voucherContainer);

        // Only when the row's context itself implements the interface is a listener set; otherwise
        // taps are ignored.
        if(itemView.getContext() instanceof OnFragmentRequestListener){
            mListener = (OnFragmentRequestListener) itemView.getContext();
        }
        btnMenu.setOnClickListener(this);
    }

    public void setVoucher(Payment payment) {
        this.payment = payment;
    }

    public Payment getVoucher() {
        return this.payment;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == btnMenu.getId()) {
            if (mListener != null) {
                //Get the current voucher object when clicking on the 3 dots button
                Payment voucher = (Payment) v.getTag();
                // "VoucherDetails" is the request key the listener receives alongside the payment.
                mListener.OnFragmentRequest("VoucherDetails", voucher);
            }
        }
    }

    public static void insertMenuItemIcons(Context context, PopupMenu popupMenu) {
        Menu menu = popupMenu.getMenu();

        // If no item has an icon, every title is left as is; if any does, every item is rewritten
        // so titles line up.
        if (hasIcon(menu)) {
            for (int i = 0; i < menu.size(); i++) {
                insertMenuItemIcon(context, menu.getItem(i));
            }
        }
    }

    private static boolean hasIcon(Menu menu) {

        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getIcon() != null)
                return true;
        }
        return false;
    }

    private static void insertMenuItemIcon(Context context, MenuItem menuItem) {
        Drawable icon = menuItem.getIcon();

        // A transparent placeholder keeps icon-less items the same width as items with icons, so
        // their titles stay aligned.
        if (icon == null)
            icon = new ColorDrawable(Color.TRANSPARENT);

        //Set the Icon Size
        icon.setBounds(0, 0, 75, 75);

        // The icon was sized to 75 by 75 pixels just above, and the span draws it at that size.
        ImageSpan imageSpan = new ImageSpan(icon);

        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Cordoba.ttf");

        // Seven leading spaces give room for the icon, e.g. "Details" becomes a 14-character
        // string.
        SpannableStringBuilder spannable = new SpannableStringBuilder("       " + menuItem.getTitle());
        // The image replaces the character at index 1; the font span runs from index 4 to the end,
        // covering the last spaces and the whole title.
        spannable.setSpan(imageSpan, 1, 2, 0);
        spannable.setSpan(new CustomTypefaceSpan("", myTypeface), 4, spannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        menuItem.setTitle(spannable);
        // The icon is cleared so the menu does not draw it again beside the inline copy.
        menuItem.setIcon(null);
    }

    private void showPopupMenu(View view) {
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        popup.inflate(R.menu.sales_order_pop_up_menu);

        Menu menu = popup.getMenu();

        MenuItem viewDetailsMenu = menu.findItem(R.id.viewDetailsMenu);
        // The confirm item is looked up but its visibility is not changed, so it keeps the state
        // set in the menu resource.
        menu.findItem(R.id.viewConfirmMenu);
        MenuItem viewApprovePriceMenu = menu.findItem(R.id.viewApprovePriceMenu);
        MenuItem viewDeleteMenu = menu.findItem(R.id.viewDeleteMenu);

        viewDetailsMenu.setVisible(true);
        viewApprovePriceMenu.setVisible(false);
        viewDeleteMenu.setVisible(false);

        // Icons are inlined after visibility is set, and the helper checks every item, hidden ones
        // included.
        insertMenuItemIcons(view.getContext(), popup);

        popup.show();
    }

    /**
     * Applies the font across the whole title; the item must have an icon, since getIcon() is
     * dereferenced before the span is set.
     */
    private void applyFontToMenuItem(MenuItem mi, View view) {
        Typeface font = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/Cordoba.ttf");
        SpannableString mNewTitle = new SpannableString(mi.getTitle());

        //Set the icon visibility
        mi.getIcon().setVisible(true, true);

        mNewTitle.setSpan(new CustomTypefaceSpan("", font), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }
}
