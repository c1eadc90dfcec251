/*
 * A dialog shows a product's name and its first unit, lets the user edit a quantity and a price,
 * and reports the outcome to the target fragment's OnItemCustomQuantitySelectedListener.
 * setItemForm must run before onCreateView, because onCreateView reads customQuantityForm straight
 * away; if the view already exists, setItemForm refreshes it instead. Close reports the form with
 * process false. Submit first validates both fields, then calls setSelectUnit, then reports with
 * process true.
 */
package com.galromex.epioneercrm.Products;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galromex.crmdomain.control.products.CustomQuantityForm;
import com.galromex.crmdomain.control.products.ProductUnit;
import com.galromex.epioneercrm.Interface.OnItemCustomQuantitySelectedListener;
import com.galromex.epioneercrm.R;

/**
 * The dialog cannot be cancelled by an outside tap or the back key, and no code here dismisses it,
 * so leaving it is up to the listener that gets the button result.
 */
public class ItemCustomQuantityFragment extends DialogFragment implements View.OnClickListener {
    /**
     * This form is shared by view creation, setItemForm and submit. It must be non-null by the
     * time onCreateView runs.
     */
    private CustomQuantityForm customQuantityForm;
    private TextView lblProductName, lblItemTitle, lblProductNameTitle, lblUnitName,
            lblUnitNameTitle, lblQuantityTitle,
            btnClose, btnSubmit, lblPriceTitle;
    private EditText txtQuantity, txtPrice;
    private OnItemCustomQuantitySelectedListener mListener;
    private Spinner spinnerUnits;
    /**
     * This is a resource string. When it contains "ltr", English names and messages are shown;
     * otherwise Arabic ones are.
     */
    private String direction;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.item_custom_quantity_layout, container, false);
        Typeface font = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/Cordoba.ttf");
        direction=inflater.getContext().getResources().getString(R.string.direction);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.CustomDialogAnimation;

        lblItemTitle = (TextView) rootView.findViewById(R.id.lblItemTitle);
        lblProductNameTitle = (TextView) rootView.findViewById(R.id.lblProductNameTitle);
        lblProductName = (TextView) rootView.findViewById(R.id.lblProductName);
        lblUnitNameTitle = (TextView) rootView.findViewById(R.id.lblUnitNameTitle);
        lblUnitName = (TextView) rootView.findViewById(R.id.lblUnitName);
        lblQuantityTitle = (TextView) rootView.findViewById(R.id.lblQuantityTitle);
        txtQuantity = (EditText) rootView.findViewById(R.id.txtQuantity);
        lblPriceTitle = (TextView) rootView.findViewById(R.id.lblPriceTitle);
        txtPrice = (EditText) rootView.findViewById(R.id.txtPrice);
        btnClose = (TextView) rootView.findViewById(R.id.btnClose);
        btnSubmit = (TextView) rootView.findViewById(R.id.btnSubmit);

        lblItemTitle.setTypeface(font);
        lblProductNameTitle.setTypeface(font);
        lblProductName.setTypeface(font);
        lblUnitNameTitle.setTypeface(font);
        lblUnitNameTitle.setTypeface(font);
        lblUnitName.setTypeface(font);
        lblQuantityTitle.setTypeface(font);
        lblPriceTitle.setTypeface(font);
        btnSubmit.setTypeface(font);

        // Units must hold at least one entry, or get(0) throws. Only the first unit is ever shown
        // or submitted.
        lblProductName.setText(direction.contains("ltr")?customQuantityForm.product.EnglishProductName
        : customQuantityForm.product.ArabicProductName);
        lblUnitName.setText(direction.contains("ltr")? customQuantityForm.product.Units.get(0).EnglishUnitName
        : customQuantityForm.product.Units.get(0).ArabicUnitName);
        txtQuantity.setText(String.valueOf(customQuantityForm.quantity));
        txtPrice.setText(String.valueOf(customQuantityForm.price));

        btnClose.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        return rootView;
    }

    /**
     * A null txtQuantity means onCreateView has not run yet, so the form is only stored and
     * onCreateView fills the views later.
     */
    public void setItemForm(CustomQuantityForm customQuantityForm) {
        this.customQuantityForm = customQuantityForm;

        if (txtQuantity != null) {
            lblProductName.setText(direction.contains("ltr")?this.customQuantityForm.product.EnglishProductName
            : this.customQuantityForm.product.ArabicProductName);
            lblUnitName.setText(direction.contains("ltr")? this.customQuantityForm.product.Units.get(0).EnglishUnitName
            : this.customQuantityForm.product.Units.get(0).ArabicUnitName);
            txtQuantity.setText(String.valueOf(this.customQuantityForm.quantity));
            txtPrice.setText(String.valueOf(this.customQuantityForm.price));
        }
    }

    private void btnClose_Click(View view) {
        onCustomQuantitySelected(customQuantityForm, false);
    }

    private void btnSubmit_Click(View view) {
        // Each empty field gets its own error, so both are marked when both are blank.
        if (txtQuantity.getText().toString().isEmpty() || txtPrice.getText().toString().isEmpty()) {
            if (txtQuantity.getText().toString().isEmpty()) txtQuantity.setError(direction.contains("ltr")?"Input quantity" : "حدد الكمية");
            if (txtPrice.getText().toString().isEmpty()) txtPrice.setError(direction.contains("ltr")?"Input quantity" : "حدد الكمية");
        } else {
            ProductUnit pUnit = customQuantityForm.product.Units.get(0);

            // Both fields must parse as numbers; a field that does not is marked and nothing is
            // submitted.
            Double qty = parseNumber(txtQuantity);
            Double price = parseNumber(txtPrice);
            // A null here means parseNumber has already set the error on the field that failed.
            if (qty == null || price == null) return;
            // Quantity must be above zero, but a price of zero is accepted. For example, quantity
            // "0" with price "5" marks the quantity field, while "2.5" with "0" submits.
            if (qty > 0 && price >= 0) {
                customQuantityForm.setSelectUnit(pUnit, qty, Double.valueOf(txtPrice.getText().toString()));
                onCustomQuantitySelected(customQuantityForm, true);
            } else {
                if (qty <= 0) txtQuantity.setError(direction.contains("ltr")?"Quantity more than zero" : "الكمية اكبر من صفر");
                if (price < 0) txtPrice.setError(direction.contains("ltr")?"Price more than zero": "السعر اكبر من صفر");
            }
        }
    }

    /**
     * Double.valueOf throws NumberFormatException on text such as "1.2.3". The field is then
     * marked and null tells the caller to stop.
     */
    private Double parseNumber(EditText field) {
        try {
            return Double.valueOf(field.getText().toString());
        } catch (NumberFormatException e) {
            field.setError(direction.contains("ltr")?"Input quantity" : "حدد الكمية");
            return null;
        }
    }

    @Override
    public void onClick(View view) {
        // Both ids are checked in turn, and at most one matches the clicked view.
        final int id = view.getId();
        if (id == btnClose.getId()) btnClose_Click(view);
        if (id == btnSubmit.getId()) btnSubmit_Click(view);
    }

    /**
     * With no listener, for example after onDetach, the result is dropped.
     */
    public void onCustomQuantitySelected(CustomQuantityForm customQuantityForm, boolean process) {
        if (mListener != null) {
            this.mListener.OnItemCustomQuantitySelected(customQuantityForm, process);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is the fragment set as target, not the host activity. A missing or
        // non-listener target stops the attach with a RuntimeException.
        if (!(getTargetFragment() instanceof OnItemCustomQuantitySelectedListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnVisitSearchRequestListener");
        }
        this.mListener = (OnItemCustomQuantitySelectedListener) getTargetFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mListener = null;
    }
}
