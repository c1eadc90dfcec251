/*
 * Shows a dialog for choosing the unit, quantity and per-unit discount of one product line in a
 * sales order, then hands the filled OrderItem to a listener. setData must run before the view is
 * created, because onCreateView reads the item's product and the customer's price group and
 * branch. Picking a unit in the spinner sets the item's unit and price, and every edit of the
 * quantity or discount recomputes the shown total through setTotalPrice. The add button checks the
 * quantity, fills in the default-unit fields and passes the same item object it was given to the
 * listener.
 */
package com.galromex.epioneercrm.SalesOrders;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.galromex.crmdomain.control.partners.Customer;
import com.galromex.crmdomain.control.products.ProductUnit;
import com.galromex.crmdomain.warehouses.orders.OrderItem;
import com.galromex.epioneercrm.Adapters.UnitAdapter;
import com.galromex.epioneercrm.Interface.OnAddOrderItemListener;
import com.galromex.epioneercrm.R;

import java.util.ArrayList;

public class AddOrderItemFragment extends DialogFragment implements View.OnClickListener, TextWatcher {

    private TextView lblAddItemTitle, btnCloseItem, lblProductName, lblBrandName,
                     lblUnitTitle, lblPriceTitle, lblUnitDiscountTitle,
                     lblQuantityTitle, lblTotalPriceTitle, lblPrice;

    private TextView lblTotalPrice, btnAddItem;
    private EditText lblQuantity, lblUnitDiscount;

    private Spinner spinnerUnits;
    private ImageView productImage;
    /**
     * Set by setData and changed in place by unit selection and the add button; the listener
     * receives this same object.
     */
    private OrderItem item;
    private Customer customer;
    /**
     * Read from a string resource; text containing "ltr" selects English names and messages, any
     * other text selects Arabic.
     */
    private String direction;
    /**
     * Stays null unless the fragment passed to setData implements the listener interface.
     */
    private OnAddOrderItemListener mListener;


    public AddOrderItemFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.add_order_item_fragment, container, false);
        // The font is loaded from the app's assets each time the view is created, and is applied
        // only to titles, names and the add button.
        Typeface tfont = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/Cordoba.ttf");
        direction = inflater.getContext().getResources().getString(R.string.direction);
        // Neither a touch outside nor the back key closes the dialog, so the close button is the
        // way out that this class provides.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);

        getDialog().getWindow().getAttributes().windowAnimations = R.style.CustomDialogAnimation;

        lblAddItemTitle = view.findViewById(R.id.lblAddItemTitle);
        btnCloseItem = view.findViewById(R.id.btnCloseItem);
        productImage = view.findViewById(R.id.productImage);
        lblProductName = view.findViewById(R.id.lblProductName);
        lblBrandName = view.findViewById(R.id.lblBrandName);
        lblUnitTitle = view.findViewById(R.id.lblUnitTitle);
        spinnerUnits = view.findViewById(R.id.spinnerUnits);
        lblPriceTitle = view.findViewById(R.id.lblPriceTitle);
        lblPrice = view.findViewById(R.id.lblPrice);
        lblUnitDiscountTitle = view.findViewById(R.id.lblUnitDiscountTitle);
        lblUnitDiscount = view.findViewById(R.id.lblUnitDiscount);
        lblQuantityTitle = view.findViewById(R.id.lblQuantityTitle);
        lblQuantity = view.findViewById(R.id.lblQuantity);
        lblTotalPriceTitle = view.findViewById(R.id.lblTotalPriceTitle);
        lblTotalPrice = view.findViewById(R.id.lblTotalPrice);
        btnAddItem = view.findViewById(R.id.btnAddItem);

        lblAddItemTitle.setTypeface(tfont);
        lblProductName.setTypeface(tfont);
        lblBrandName.setTypeface(tfont);
        lblUnitTitle.setTypeface(tfont);
        lblPriceTitle.setTypeface(tfont);
        lblUnitDiscountTitle.setTypeface(tfont);
        lblQuantityTitle.setTypeface(tfont);
        lblTotalPriceTitle.setTypeface(tfont);
        btnAddItem.setTypeface(tfont);

        // Both fields share this watcher, so typing in either one recomputes the total.
        lblQuantity.addTextChangedListener(this);
        lblUnitDiscount.addTextChangedListener(this);

        btnAddItem.setOnClickListener(this);
        btnCloseItem.setOnClickListener(this);

        // The adapter and the selection handler each call getValidUnits, which rebuilds the list
        // in the same order from item.Product.Units, so a spinner position is also an index into
        // that list.
        UnitAdapter adapter = new UnitAdapter(getContext(),
                R.layout.sample_spinner_item_layout, getValidUnits());
        spinnerUnits.setAdapter(adapter);

        // Reads item.Product here, so setData must already have supplied the item.
        lblProductName.setText(direction.contains("ltr") ? item.Product.EnglishProductName : item.Product.ArabicProductName);
        lblBrandName.setText(direction.contains("ltr") ? item.Product.EnglishBrandName : item.Product.ArabicBrandName);
        // Only the first photo is shown; a product without photos shows none.
        Glide.with(inflater.getContext()).load(item.Product.Photos.size() > 0 ? item.Product.Photos.get(0).PhotoURL : "").into(productImage);
        // The fields start empty; the spinner's selection handler fills the price, quantity and
        // discount once a unit is selected.
        lblPrice.setText("");
        lblQuantity.setText("");
        lblUnitDiscount.setText("");

        spinnerUnits.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long rowId) {

                // The spinner lists only the units available for sales
                ProductUnit selectedUnit = getValidUnits().get(position);

                // The price is stored before the fields below are set, because each setText on the
                // quantity and discount fields fires setTotalPrice, which reads item.UnitPrice.
                item.Unit = selectedUnit;
                item.UnitID = selectedUnit.UnitID;
                item.UnitPrice = selectedUnit.getPrice(customer.PriceGroupID, customer.BranchID);

                lblPrice.setText(arabicToDecimal(String.format("%.2f", item.UnitPrice)));
                // Shows the quantity already on the item without decimals, so 3.0 is shown as 3.
                lblQuantity.setText(arabicToDecimal(String.format("%.0f", item.Quantity)));
                // Choosing a unit resets the discount field to zero. The total below uses
                // no discount, e.g. 12.50 × 4 = 50.00.
                lblUnitDiscount.setText("0");
                lblTotalPrice.setText(arabicToDecimal(
                        String.format("%.2f", item.UnitPrice * item.Quantity)));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        return view;
    }

    /**
     * Call this before the dialog is shown. A fragment that does not implement
     * OnAddOrderItemListener leaves mListener unchanged.
     */
    public void setData(OrderItem item, Customer customer, Fragment fragment) {
        this.item = item;
        this.customer = customer;

        if (fragment instanceof OnAddOrderItemListener) {
            mListener = (OnAddOrderItemListener) fragment;
        }
    }

    /**
     * Returns a new list of the product's units that are flagged available for sales, in their
     * original order, or an empty list when none are.
     */
    private ArrayList<ProductUnit> getValidUnits() {
        ArrayList<ProductUnit> productUnits = new ArrayList<>();

        for (ProductUnit unit : item.Product.Units) {
            if (unit.AvailableForSales) productUnits.add(unit);
        }

        return productUnits;
    }

    /**
     * Picks the last unit flagged IsDefault; when none is flagged, it returns a new ProductUnit
     * built from the context.
     */
    private ProductUnit getDefaultUnit() {
        ProductUnit defaultUnit = new ProductUnit(getContext());

        for (ProductUnit unit : item.Product.Units) {
            if (unit.IsDefault) defaultUnit = unit;
        }

        return defaultUnit;
    }

    /**
     * An empty quantity counts as 1 and an unparsable one as 0, while an empty or unparsable
     * discount counts as 0. The discount applies per unit, so price 12.50, quantity 4 and discount
     * 1.25 give 50.00 − 5.00 = 45.00.
     */
    private void setTotalPrice() {
        Double quantity = 1d, discount = 0d, totalPrice = 0d;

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

        if (quantity > 0) {
            totalPrice = (item.UnitPrice * quantity) - (discount * quantity);
            lblTotalPrice.setText(arabicToDecimal(String.format("%.2f", totalPrice)));
        }
        else lblTotalPrice.setText("");
    }

    private void btnCloseItem_Click(View v) {
        dismiss();
    }

    private void btnAddItem_Click(View v) {

        Double quantity = 0d, discount = 0d;

        if (!lblUnitDiscount.getText().toString().isEmpty()) {
            try { discount = Double.valueOf(lblUnitDiscount.getText().toString()); }
            catch (Exception ex) { discount = 0d; }
        }
        // A positive discount is written to the item at once, even when the quantity check below
        // fails.
        if (discount > 0) item.Discount = discount;

        if (!lblQuantity.getText().toString().isEmpty()) {

            try { quantity = Double.valueOf(lblQuantity.getText().toString()); }
            catch (Exception ex) { quantity = 0d; }

            // Only a positive quantity completes the item and notifies the listener; zero,
            // negative or unparsable input shows an error on the field instead.
            if (quantity > 0) {

                item.Quantity = quantity;
                item.Discount = discount;
                // The default-unit fields hold the same amount in the default unit, so a quantity
                // of 3 in a unit with ConversionRatio 12 gives a DefaultQuantity of 36.
                item.DefaultUnit = getDefaultUnit();
                item.DefaultUnitID = item.DefaultUnit.UnitID;
                item.DefaultUnitPrice = item.DefaultUnit
                        .getPrice(customer.PriceGroupID, customer.BranchID);
                item.ConversionRatio = item.Unit.ConversionRatio;
                item.DefaultQuantity = item.Quantity * item.Unit.ConversionRatio;

                // This method does not dismiss the dialog after notifying the listener.
                mListener.OnAddOrderItem(item);
            }
            else if (quantity <= 0) {
                lblQuantity.setError(direction.contains("ltr")
                        ? "Quantity more than zero" : "الكمية اكبر من صفر");
            }
        }
        else if (lblQuantity.getText().toString().isEmpty()) {
            lblQuantity.setError(direction.contains("ltr")
                    ? "Input quantity" : "حدد الكمية");
        }
    }

    @Override
    public void onClick(View view) {

        // Both comparisons run, and each button's id leads to its own handler.
        int sourceID = view.getId();

        if (sourceID == btnCloseItem.getId()) btnCloseItem_Click(view);
        if (sourceID == btnAddItem.getId()) btnAddItem_Click(view);
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Runs on every edit of either watched field, including the setText calls made by the
        // code.
        setTotalPrice();
    }

    @Override
    public void afterTextChanged(Editable editable) {}

    // Replaces Arabic-Indic and Extended Arabic-Indic digits with ASCII digits
    private static String arabicToDecimal(String number) {
        // String.format uses the default locale, which can produce Arabic-Indic digits. Each such
        // digit is shifted to its ASCII form, so U+0663 minus (0x0660 − '0') gives '3'. Every
        // other character, such as the decimal separator, is copied unchanged.
        char[] chars = new char[number.length()];
        for(int i=0;i<number.length();i++) {
            char ch = number.charAt(i);
            if (ch >= 0x0660 && ch <= 0x0669)
                ch -= 0x0660 - '0';
            else if (ch >= 0x06f0 && ch <= 0x06F9)
                ch -= 0x06f0 - '0';
            chars[i] = ch;
        }
        return new String(chars);
    }
}
