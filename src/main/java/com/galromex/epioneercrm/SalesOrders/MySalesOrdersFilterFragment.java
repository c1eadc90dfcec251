/*
 * Provides a non-cancelable dialog for editing an OrderSearchForm that the caller supplies through
 * setSearchForm before the dialog is shown. The dialog's controls write the picked dates, branch,
 * status, warehouse and customer straight into that shared form object. Date labels open a date
 * picker. The warehouse and customer labels reuse a single searchable-spinner dialog, and the tag
 * it was shown with tells OnItemSelected which field to update. The close and search buttons hand
 * the same form back to the target fragment's listener, with submit set to false or true. The
 * target fragment must implement OnSalesOrderSearchRequestListener, otherwise onAttach throws.
 */
package com.galromex.epioneercrm.SalesOrders;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galromex.crmdomain.control.partners.Customer;
import com.galromex.crmdomain.lkp.Branch;
import com.galromex.crmdomain.lkp.OrderStatus;
import com.galromex.crmdomain.warehouses.Warehouse;
import com.galromex.crmdomain.warehouses.orders.OrderSearchForm;
import com.galromex.epioneercrm.Adapters.BranchAdapter;
import com.galromex.epioneercrm.Adapters.OrderStatusAdapter;
import com.galromex.epioneercrm.Dialogs.SearchableSpinnerDialogFragment;
import com.galromex.epioneercrm.Domain.LKP.SelectControl;
import com.galromex.epioneercrm.Interface.OnSalesOrderSearchRequestListener;
import com.galromex.epioneercrm.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;

public class MySalesOrdersFilterFragment extends DialogFragment
        implements View.OnClickListener, DatePickerDialog.OnDateSetListener, SearchableSpinnerDialogFragment.OnItemSelectedListener {

    private String direction;

    /**
     * One instance serves both the warehouse and the customer pickers. Its tag at selection time
     * comes from the most recent show call.
     */
    private SearchableSpinnerDialogFragment searchableSpinnerDialogFragment;

    /**
     * Shared by reference with the caller, so every edit made here is visible to the caller's form
     * even when the dialog is closed without submitting.
     */
    private OrderSearchForm searchForm;

    //region SearchForm Controls

    private TextView lblSearchTitle, btnCloseSearch;

    private TextView lblFromDateTitle, lblFromDate;

    private TextView lblToDateTitle, lblToDate;

    private TextView lblWarehouseTitle, lblWarehouse;

    private Spinner spinnerBranches;

    private TextView lblBranchTitle;

    private TextView lblCustomerTitle, lblCustomer;

    private TextView lblOrderStatusTitle;

    private Spinner spinnerOrdersStatus;

    private TextView btnPopSearch;

    //endregion

    //region Constructor

    public MySalesOrdersFilterFragment() {
        // Required empty public constructor
    }

    //endregion

    //region Overrides

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.my_sales_orders_search_filter_fragment, container, false);

        Typeface font = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/Cordoba.ttf");

        direction = inflater.getContext().getResources().getString(R.string.direction);

        // Outside touches and back presses cannot dismiss the dialog, which leaves the close
        // button as the way out through the listener. getDialog() is non-null only when this
        // fragment is shown as a dialog.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);

        getDialog().getWindow().getAttributes().windowAnimations = R.style.CustomDialogAnimation;

        lblSearchTitle = (TextView)rootView.findViewById(R.id.lblSearchTitle);
        btnCloseSearch = (TextView)rootView.findViewById(R.id.btnCloseSearch);

        lblFromDateTitle = (TextView)rootView.findViewById(R.id.lblFromDateTitle);
        lblFromDate = (TextView)rootView.findViewById(R.id.lblFromDate);

        lblToDateTitle = (TextView)rootView.findViewById(R.id.lblToDateTitle);
        lblToDate = (TextView)rootView.findViewById(R.id.lblToDate);

        lblWarehouseTitle = (TextView)rootView.findViewById(R.id.lblWarehouseTitle);
        lblWarehouse = (TextView)rootView.findViewById(R.id.lblWarehouse);

        spinnerBranches = (Spinner) rootView.findViewById(R.id.spinnerBranches);
        lblBranchTitle = (TextView)rootView.findViewById(R.id.lblBranchTitle);

        lblCustomerTitle = (TextView)rootView.findViewById(R.id.lblCustomerTitle);
        lblCustomer = (TextView)rootView.findViewById(R.id.lblCustomer);

        lblOrderStatusTitle = (TextView)rootView.findViewById(R.id.lblOrderStatusTitle);
        spinnerOrdersStatus = (Spinner) rootView.findViewById(R.id.spinnerOrdersStatus);

        btnPopSearch = (TextView) rootView.findViewById(R.id.btnPopSearch);

        lblSearchTitle.setTypeface(font);

        lblFromDateTitle.setTypeface(font);
        lblToDateTitle.setTypeface(font);

        lblWarehouseTitle.setTypeface(font);
        lblWarehouse.setTypeface(font);

        lblBranchTitle.setTypeface(font);
        lblToDateTitle.setTypeface(font);

        lblToDateTitle.setTypeface(font);
        lblCustomerTitle.setTypeface(font);
        lblCustomer.setTypeface(font);

        lblOrderStatusTitle.setTypeface(font);

        btnPopSearch.setTypeface(font);

        btnCloseSearch.setOnClickListener(this);
        lblFromDate.setOnClickListener(this);
        lblToDate.setOnClickListener(this);
        lblWarehouse.setOnClickListener(this);
        lblCustomer.setOnClickListener(this);

        btnPopSearch.setOnClickListener(this);

        searchableSpinnerDialogFragment = new SearchableSpinnerDialogFragment();
        searchableSpinnerDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // Sets this fragment as the picker's target, so the picker can report back through
        // OnItemSelected.
        searchableSpinnerDialogFragment.setTargetFragment(this, 1);

        // searchForm is dereferenced here, so setSearchForm must have been called before the view
        // is created.
        BranchAdapter branchAdapter = new BranchAdapter(getContext(), R.layout.sample_spinner_item_layout, searchForm.Branches);
        spinnerBranches.setAdapter(branchAdapter);

        OrderStatusAdapter ordersStatusAdapter = new OrderStatusAdapter(getContext(), R.layout.sample_spinner_item_layout, searchForm.OrdersStatus);
        spinnerOrdersStatus.setAdapter(ordersStatusAdapter);

        lblFromDate.setText(searchForm.FromDate);
        lblToDate.setText(searchForm.ToDate);
        // An English name is used when the direction string contains "ltr", and the Arabic name
        // otherwise. The same rule is applied to the customer label and to the picker item lists.
        String WarehouseText = direction.contains("ltr") ? searchForm.getSelectedWarehouse().EnglishWarehouseName : searchForm.getSelectedWarehouse().ArabicWarehouseName;
        lblWarehouse.setText(WarehouseText);
        String customerText = direction.contains("ltr") ? searchForm.getSelectedCustomer().EnglishCustomerName : searchForm.getSelectedCustomer().ArabicCustomerName;
        lblCustomer.setText(customerText);

        // Restores the earlier choices. Each index must lie within its list's bounds.
        spinnerOrdersStatus.setSelection(searchForm.OrderStatusIndex);

        spinnerBranches.setSelection(searchForm.BranchIndex);

        // The listeners are attached after setSelection. The spinner may still report the restored
        // selection once laid out, which rewrites the same index and ID.
        spinnerBranches.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // The index is kept alongside the ID so that the spinner can be restored to the
                // same row the next time the dialog opens.
                searchForm.BranchIndex = i;

                Branch branchKey = searchForm.Branches.get(i);

                searchForm.BranchID = branchKey.BranchID;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

        });

        spinnerOrdersStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // As with branches, the index restores the spinner position, while the status ID
                // is the value the search uses.
                searchForm.OrderStatusIndex = i;

                OrderStatus statusKey = searchForm.OrdersStatus.get(i);

                searchForm.OrderStatusID = statusKey.StatusID;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

        });

        return rootView;
    }

    /***
     * Handles click events of buttons
     *
     * @param view The view has been clicked.
     */
    @Override
    public void onClick(View view) {
        // Each clickable control has its own view ID, so at most one handler runs for any click.
        int viewID = view.getId();

        if(viewID == btnCloseSearch.getId()) { btnCloseSearch_Click(view); }

        if(viewID == lblFromDate.getId()) { lblFromDate_Click(view); }

        if(viewID == lblToDate.getId()) { lblToDate_Click(view); }

        if(viewID == lblWarehouse.getId()) { lblWarehouse_Click(view); }

        if(viewID == lblCustomer.getId()) { lblCustomer_Click(view); }

        if(viewID == btnPopSearch.getId()) { btnPopSearch_Click(view); }

    }

    /**
     * Sets the picked date (dd/MM/yyyy) on the field the picker was opened for.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The tag is the one passed to show() in lblFromDate_Click or lblToDate_Click, which is
        // how a single callback tells the two fields apart.
        String dateTag = view.getTag();

        String selectedDate = "";
        // Day and month are zero-padded to two digits. For example, day 5 with monthOfYear 0
        // builds "05/01/" followed by the year.
        if(dayOfMonth < 10){
            selectedDate += "0" + dayOfMonth + "/";
        }
        else{
            selectedDate += dayOfMonth + "/";
        }

        // The picker reports months from zero, as Calendar.MONTH does, so the value is incremented
        // before it is formatted.
        monthOfYear++;
        if(monthOfYear < 10){
            selectedDate += "0" + monthOfYear + "/" + year;
        }
        else{
            selectedDate += monthOfYear + "/" + year;
        }

        // A tag matching neither field leaves both the labels and the form unchanged.
        if("FromDate".equals(dateTag)) {
            lblFromDate.setText(selectedDate);
            searchForm.FromDate = selectedDate;
        }
        else if("ToDate".equals(dateTag)) {
            lblToDate.setText(selectedDate);
            searchForm.ToDate = selectedDate;
        }
    }

    /**
     * On dialog SearchableSpinner item selected.
     */
    @Override
    public void OnItemSelected(SelectControl item) {
        // The tag is "Warehouse" or "Customer", taken from the show call in the matching click
        // handler. Any other tag updates nothing but still dismisses the picker.
        String Tag = searchableSpinnerDialogFragment.getTag();

        switch (Tag) {
            case "Warehouse":
                // The ID goes into the form and the display text into the label, so the two stay
                // in step.
                searchForm.WarehouseID = item.Value;
                lblWarehouse.setText(item.Text);

                break;

            case "Customer":
                searchForm.CustomerID = item.Value;
                lblCustomer.setText(item.Text);

                break;

            default:
                break;
        }

        searchableSpinnerDialogFragment.dismiss();
    }

    //endregion

    //region Classes

    /**
     * OnSalesOrderSearchRequestListener: Interface to exchange data with the target fragment.
     */
    private OnSalesOrderSearchRequestListener mListener;

    /**
     * Takes the target fragment as the search request listener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The listener is the target fragment, not the host activity. The caller must call
        // setTargetFragment before this dialog is attached.
        if (!(getTargetFragment() instanceof OnSalesOrderSearchRequestListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnVisitSearchRequestListener");
        }

        mListener = (OnSalesOrderSearchRequestListener) getTargetFragment();
    }

    /**
     * Sets the listener to null.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onSalesOrderSearchRequest becomes a no-op once the dialog is detached.
        mListener = null;
    }

    //endregion

    //region Functions

    /**
     * Sets the search form data
     */
    public void setSearchForm(OrderSearchForm searchForm) {
        this.searchForm = searchForm;
    }

    /**
     * Get Customer select control items;
     *
     */
    private ArrayList<SelectControl> getCustomerItems() {
        // Builds one item per customer, keeping the list order. An empty customer list yields an
        // empty picker.
        ArrayList<SelectControl> SelectItems = new ArrayList<SelectControl>();
        SelectControl item = new SelectControl();

        for (Customer customer : searchForm.Customers) {
            item = new SelectControl();

            item.Text = direction.contains("ltr") ? customer.EnglishCustomerName : customer.ArabicCustomerName;

            item.Value = customer.CustomerID;

            SelectItems.add(item);
        }

        return SelectItems;
    }

    /**
     * Get Warehouse select control items;
     *
     */
    private ArrayList<SelectControl> getWarehouseItems() {
        // The warehouse counterpart of getCustomerItems, pairing each display name with its
        // warehouse ID.
        ArrayList<SelectControl> SelectItems = new ArrayList<SelectControl>();
        SelectControl item = new SelectControl();

        for (Warehouse warehouse: searchForm.Warehouses) {
            item = new SelectControl();

            item.Text = direction.contains("ltr") ? warehouse.EnglishWarehouseName : warehouse.ArabicWarehouseName;

            item.Value = warehouse.WarehouseID;

            SelectItems.add(item);
        }

        return SelectItems;
    }

    private void btnCloseSearch_Click(View view) {
        // Sends the form back with submit set to false. Because the form is shared, any edits
        // already made to it remain.
        onSalesOrderSearchRequest(searchForm, false);
    }

    private void lblFromDate_Click(View view) {
        // The picker opens on today's date and reports back through onDateSet.
        Calendar now = Calendar.getInstance();

        DatePickerDialog timePickerDialog = DatePickerDialog.newInstance(
                MySalesOrdersFilterFragment.this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );

        timePickerDialog.setTitle(getResources().getString(R.string.select_date_title));
        timePickerDialog.setCancelText(getResources().getString(R.string.cancel_date_text));
        timePickerDialog.setOkText(getResources().getString(R.string.submit_date_text));
        // The "FromDate" tag routes the result to the from-date field in onDateSet.
        timePickerDialog.show(getActivity().getSupportFragmentManager(), "FromDate");
    }

    private void lblToDate_Click(View view) {
        Calendar now = Calendar.getInstance();

        DatePickerDialog timePickerDialog = DatePickerDialog.newInstance(
                MySalesOrdersFilterFragment.this,
                now.get(Calendar.YEAR), // Initial year selection
                now.get(Calendar.MONTH), // Initial month selection
                now.get(Calendar.DAY_OF_MONTH) // Inital day selection
        );

        timePickerDialog.setTitle(getResources().getString(R.string.select_date_title));
        timePickerDialog.setCancelText(getResources().getString(R.string.cancel_date_text));
        timePickerDialog.setOkText(getResources().getString(R.string.submit_date_text));
        // The "ToDate" tag routes the result to the to-date field in onDateSet.
        timePickerDialog.show(getActivity().getSupportFragmentManager(), "ToDate");
    }

    private void lblWarehouse_Click(View view) {
        // The item list is rebuilt on each open, so it reflects the current warehouses and the
        // current text direction.
        searchableSpinnerDialogFragment.setTitle(getResources().getString(R.string.city_spinner_title));
        searchableSpinnerDialogFragment.setItems(getWarehouseItems(), MySalesOrdersFilterFragment.this);
        // The "Warehouse" tag is what OnItemSelected switches on.
        searchableSpinnerDialogFragment.show(getActivity().getSupportFragmentManager(), "Warehouse");

    }

    private void lblCustomer_Click(View view) {
        searchableSpinnerDialogFragment.setTitle(getResources().getString(R.string.customer_spinner_title));
        searchableSpinnerDialogFragment.setItems(getCustomerItems(), MySalesOrdersFilterFragment.this);
        // The "Customer" tag is what OnItemSelected switches on.
        searchableSpinnerDialogFragment.show(getActivity().getSupportFragmentManager(), "Customer");
    }

    private void btnPopSearch_Click(View view) {
        // Sends the form with submit set to true, signalling the listener to run the search.
        onSalesOrderSearchRequest(searchForm, true);
    }

    /**
     * Passes the search form to the listener.
     */
    public void onSalesOrderSearchRequest(OrderSearchForm orderSearchForm, boolean submit) {
        // Skipped when no listener is attached, so a click after detach does nothing.
        if (mListener != null) {
            mListener.OnSalesOrderSearchRequest(orderSearchForm, submit);
        }
    }

    //endregion
}
