/*
 * Dialog for changing the quantity and unit discount of one order line. setData must be called
 * before the dialog is shown: onCreateView reads the item to fill the labels, and the edit button
 * reports through the listener it sets. Edits to quantity or discount recompute the line total
 * through the TextWatcher callbacks. Edit validates the inputs, writes them into the same
 * OrderItem object, and passes it to OnAddOrderItem. Back and outside touches are turned off, so
 * the close button is the only dismiss defined here.
 */
package com.galromex.epioneercrm.SalesOrders;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.galromex.crmdomain.control.partners.Customer;
import com.galromex.crmdomain.control.products.ProductUnit;
import com.galromex.crmdomain.warehouses.orders.OrderItem;
import com.galromex.epioneercrm.Interface.OnAddOrderItemListener;
import com.galromex.epioneercrm.R;

import java.util.ArrayList;
import java.util.Locale;

public class EditOrderItemFragment extends DialogFragment implements View.OnClickListener, TextWatcher {

    private OrderItem item;
    private Customer customer;

    /**
     * Null unless the fragment given to setData implements OnAddOrderItemListener.
     */
    private OnAddOrderItemListener mListener;

    private String direction;

    private TextView lblEditItemTitle;
    private ImageView productImage;
    private TextView lblProductName;
    private TextView lblBrandName;
    private TextView lblUnitTitle;
    private TextView lblUnitName;
    private TextView lblPriceTitle;
    private TextView lblPrice;
    private TextView lblUnitDiscountTitle;
    private EditText lblUnitDiscount;
    private TextView lblQuantityTitle;
    private EditText lblQuantity;
    private TextView lblTotalPriceTitle;
    private TextView lblTotalPrice;

    private TextView btnEditItem;
    private TextView btnCloseItem;

    public EditOrderItemFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_order_item_fragment, container, false);
        Typeface font = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/Cordoba.ttf");

        direction = inflater.getContext().getResources().getString(R.string.direction);

        // With both set, back and touches outside the dialog do nothing.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.CustomDialogAnimation;

        // Link Controls
        lblEditItemTitle = (TextView) view.findViewById(R.id.lblEditItemTitle);
        btnCloseItem = (TextView) view.findViewById(R.id.btnCloseItem);
        productImage = (ImageView) view.findViewById(R.id.productImage);
        lblProductName = (TextView) view.findViewById(R.id.lblProductName);
        lblBrandName = (TextView) view.findViewById(R.id.lblBrandName);
        lblUnitTitle = (TextView) view.findViewById(R.id.lblUnitTitle);
        lblUnitName = (TextView) view.findViewById(R.id.lblUnitName);
        lblPriceTitle = (TextView) view.findViewById(R.id.lblPriceTitle);
        lblPrice = (TextView) view.findViewById(R.id.lblPrice);
        lblUnitDiscountTitle = (TextView) view.findViewById(R.id.lblUnitDiscountTitle);
        lblUnitDiscount = (EditText) view.findViewById(R.id.lblUnitDiscount);
        lblQuantityTitle = (TextView) view.findViewById(R.id.lblQuantityTitle);
        lblQuantity = (EditText) view.findViewById(R.id.lblQuantity);
        lblTotalPriceTitle = (TextView) view.findViewById(R.id.lblTotalPriceTitle);
        lblTotalPrice = (TextView) view.findViewById(R.id.lblTotalPrice);
        btnEditItem = (TextView) view.findViewById(R.id.btnEditItem);

        // Set Properties
        lblEditItemTitle.setTypeface(font);
        lblUnitName.setTypeface(font);
        lblProductName.setTypeface(font);
        lblBrandName.setTypeface(font);
        lblUnitTitle.setTypeface(font);
        lblPriceTitle.setTypeface(font);
        lblUnitDiscountTitle.setTypeface(font);
        lblQuantityTitle.setTypeface(font);
        lblTotalPriceTitle.setTypeface(font);
        btnEditItem.setTypeface(font);

        // Set Listeners
        lblQuantity.addTextChangedListener(this);
        lblUnitDiscount.addTextChangedListener(this);
        btnEditItem.setOnClickListener(this);
        btnCloseItem.setOnClickListener(this);

        // Bind Data
        lblProductName.setText(direction.contains("ltr") ? item.Product.EnglishProductName : item.Product.ArabicProductName);
        lblBrandName.setText(direction.contains("ltr") ? item.Product.EnglishBrandName : item.Product.ArabicBrandName);
        lblUnitName.setText(direction.contains("ltr") ? item.Unit.EnglishUnitName : item.Unit.ArabicUnitName);
        // The first photo is loaded; a product without photos shows none.
        Glide.with(inflater.getContext()).load(item.Product.Photos.size() > 0 ? item.Product.Photos.get(0).PhotoURL : "").into(productImage);

        // Formatting without a locale can give Arabic-Indic digits under an Arabic default locale,
        // so the digits are mapped to ASCII before display. Price and quantity are shown with no
        // decimals.
        lblPrice.setText(item.arabicToDecimal(String.format("%.0f", item.UnitPrice)));
        lblQuantity.setText(arabicToDecimal(String.format("%.0f", item.Quantity)));
        lblUnitDiscount.setText(String.valueOf(item.Discount));

        return view;
    }

    /**
     * Keeps only units flagged AvailableForSales, in the product's order; an empty product unit
     * list gives an empty result.
     */
    private ArrayList<ProductUnit> getValidUnits() {
        ArrayList<ProductUnit> ProductUnits = new ArrayList<>();
        for (ProductUnit ProductUnit : item.Product.Units) {
            if (ProductUnit.AvailableForSales)
                ProductUnits.add(ProductUnit);
        }

        return ProductUnits;
    }

    /**
     * If several units are flagged IsDefault the last one wins; if none is, a new ProductUnit
     * built from the context is returned.
     */
    private ProductUnit getDefaultUnit() {
        ProductUnit defaultUnit = new ProductUnit(getContext());
        for (ProductUnit ProductUnit : item.Product.Units) {
            if (ProductUnit.IsDefault)
                defaultUnit = ProductUnit;
        }

        return defaultUnit;
    }

    public void setData(OrderItem item, Customer customer, Fragment fragment) {
        this.item = item;
        this.customer = customer;
        if (fragment instanceof OnAddOrderItemListener)
            this.mListener = (OnAddOrderItemListener) fragment;
    }

    private void setTotalPrice() {
        // An empty quantity counts as 1 and an empty discount as 0, while text that fails to parse
        // counts as 0.
        Double quantity = 1.0;
        Double discount = 0.0;
        Double totalPrice = 0.0;

        if (!lblQuantity.getText().toString().isEmpty()) {
            try {
                quantity = Double.valueOf(lblQuantity.getText().toString());
            } catch (Exception ex) {
                quantity = Double.valueOf("0");
            }
        }
        if (!lblUnitDiscount.getText().toString().isEmpty()) {
            try {
                discount = Double.valueOf(lblUnitDiscount.getText().toString());
            } catch (Exception ex) {
                discount = Double.valueOf("0");
            }
        }

        // Total is quantity × (unit price − discount): quantity 3, price 50 and discount 5 give
        // 135.00. A zero or negative quantity blanks the total.
        if (quantity > 0) {
            totalPrice = ((quantity * item.UnitPrice) - (quantity * discount));
            // Locale.US keeps '.' as the decimal mark, and the digit mapping keeps the digits
            // ASCII.
            lblTotalPrice.setText(arabicToDecimal(String.format(Locale.US, "%.2f", totalPrice)));
        } else {
            lblTotalPrice.setText("");
        }
    }

    private void btnCloseItem_Click(View view) {
        dismiss();
    }

    private void btnEditItem_Click(View view) {
        // The discount is saved on the item before the quantity is checked, so a rejected quantity
        // still leaves the new discount on the item.
        Double unitDiscount = 0.0;
        Double quantity;


        if (!lblUnitDiscount.getText().toString().isEmpty()) {
            try {
                unitDiscount = Double.valueOf(lblUnitDiscount.getText().toString());
            } catch (Exception ex) {
                unitDiscount = 0.0;
            }
        }
        // A negative discount leaves item.Discount unchanged; a zero or empty one clears it.
        if (unitDiscount >= 0) {
            item.Discount = unitDiscount;
        }

        if (!lblQuantity.getText().toString().isEmpty()) {
            try {
                quantity = Double.valueOf(lblQuantity.getText().toString());
            } catch (Exception ex) {
                quantity = 0.0;
            }
            // On success the item gets both the chosen unit's quantity and the default-unit
            // quantity: 2 units with a conversion ratio of 12 give DefaultQuantity 24.
            if (quantity > 0) {
                item.Quantity = quantity;
                item.DefaultUnitID = item.DefaultUnit.UnitID;
                item.ConversionRatio = item.Unit.ConversionRatio;
                item.DefaultQuantity = item.Quantity * item.Unit.ConversionRatio;
                mListener.OnAddOrderItem(item);
            } else if (quantity <= 0) {
                lblQuantity.setError(direction.contains("ltr") ? "Quantity more than zero" : "الكمية اكبر من صفر");
            }

        } else if (lblQuantity.getText().toString().isEmpty()) {
            lblQuantity.setError(direction.contains("ltr") ? "Input quantity" : "حدد الكمية");
        }
    }

    @Override
    public void onClick(View view) {
        int viewID = view.getId();

        // The two checks are independent; each click matches at most one of the two button IDs.
        if (viewID == btnCloseItem.getId())
            btnCloseItem_Click(view);
        if (viewID == btnEditItem.getId())
            btnEditItem_Click(view);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Runs on every keystroke in either field, so the total stays current while typing.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        setTotalPrice();
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Maps Arabic-Indic digits (U+0660–U+0669) and Extended Arabic-Indic digits (U+06F0–U+06F9) to
     * '0'–'9' by shifting each code point, so U+0663 becomes '3'. All other characters pass
     * through unchanged, and the result has the same length as the input.
     */
    private static String arabicToDecimal(String arabicValue) {
        char[] chars = new char[arabicValue.length()];
        for (int i = 0; i < arabicValue.length(); i++) {
            char ch = arabicValue.charAt(i);
            if (ch >= 0x0660 && ch <= 0x0669)
                ch -= 0x0660 - '0';
            else if (ch >= 0x06f0 && ch <= 0x06F9)
                ch -= 0x06f0 - '0';
            chars[i] = ch;
        }
        return new String(chars);
    }
}
