/*
 * A modal dialog for editing a sales-order OrderSearchForm that is handed in before the dialog is
 * shown. Dates come from a date picker; warehouse, customer and employee come from one shared
 * searchable picker; branch and order status come from spinners. Each choice is written straight
 * into the shared form and shown on its label. The close and search buttons both pass that same
 * form to the target fragment's listener, with a flag telling which button was used. setSearchForm
 * and setTargetFragment must be called before display, because onCreateView reads the form and
 * onAttach requires the target to implement the listener.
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

import com.galromex.crmdomain.control.Employee;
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

public class AllSalesOrdersFilterFragment extends DialogFragment implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener, SearchableSpinnerDialogFragment.OnItemSelectedListener {
    /**
     * Taken from the target fragment in onAttach and cleared in onDetach; while it is null, search
     * and close requests are dropped without effect.
     */
    private OnSalesOrderSearchRequestListener mListener;
    private TextView lblSearchTitle, btnCloseSearch, lblFromDateTitle, lblFromDate, lblToDateTitle,
            lblToDate, lblWarehouseTitle, lblWarehouse, lblBranchTitle, lblCustomerTitle, lblCustomer,
            lblEmployeeTitle, lblEmployee, lblOrderStatusTitle, btnPopSearch;

    private Spinner spinnerBranches, spinnerOrdersStatus;
    /**
     * One picker instance is reused for three lookups; the tag given to show() is what
     * OnItemSelected uses to decide which field the chosen item fills.
     */
    private SearchableSpinnerDialogFragment searchableSpinnerDialogFragment;
    /**
     * The caller's form object is kept and mutated in place, so edits are visible to the caller
     * even when the dialog is closed rather than searched.
     */
    private OrderSearchForm searchForm;
    /**
     * Read from a resource string; when it contains "ltr", English names are shown, otherwise
     * Arabic names, both on labels and in picker items.
     */
    private String direction;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.all_sales_orders_search_filter_fragment, container, false);
        Typeface myTypeface = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/Cordoba.ttf");

        direction = inflater.getContext().getResources().getString(R.string.direction);

        // Outside touches and back presses cannot cancel the dialog, so the close and search
        // buttons are its exits, and both report to the listener.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.CustomDialogAnimation;

        lblSearchTitle = (TextView) view.findViewById(R.id.lblSearchTitle);
        btnCloseSearch = (TextView) view.findViewById(R.id.btnCloseSearch);
        lblFromDateTitle = (TextView) view.findViewById(R.id.lblFromDateTitle);
        lblFromDate = (TextView) view.findViewById(R.id.lblFromDate);
        lblToDateTitle = (TextView) view.findViewById(R.id.lblToDateTitle);
        lblToDate = (TextView) view.findViewById(R.id.lblToDate);
        lblWarehouseTitle = (TextView) view.findViewById(R.id.lblWarehouseTitle);
        lblWarehouse = (TextView) view.findViewById(R.id.lblWarehouse);
        spinnerBranches = (Spinner) view.findViewById(R.id.spinnerBranches);
        lblBranchTitle = (TextView) view.findViewById(R.id.lblBranchTitle);
        lblCustomerTitle = (TextView) view.findViewById(R.id.lblCustomerTitle);
        lblCustomer = (TextView) view.findViewById(R.id.lblCustomer);
        lblEmployeeTitle = (TextView) view.findViewById(R.id.lblEmployeeTitle);
        lblEmployee = (TextView) view.findViewById(R.id.lblEmployee);
        lblOrderStatusTitle = (TextView) view.findViewById(R.id.lblOrderStatusTitle);
        spinnerOrdersStatus = (Spinner) view.findViewById(R.id.spinnerOrdersStatus);
        btnPopSearch = (TextView) view.findViewById(R.id.btnPopSearch);

        lblSearchTitle.setTypeface(myTypeface);
        lblFromDateTitle.setTypeface(myTypeface);
        lblToDateTitle.setTypeface(myTypeface);
        lblWarehouseTitle.setTypeface(myTypeface);
        lblWarehouse.setTypeface(myTypeface);
        lblEmployeeTitle.setTypeface(myTypeface);
        lblEmployee.setTypeface(myTypeface);
        lblBranchTitle.setTypeface(myTypeface);
        lblToDateTitle.setTypeface(myTypeface);
        lblToDateTitle.setTypeface(myTypeface);
        lblCustomerTitle.setTypeface(myTypeface);
        lblCustomer.setTypeface(myTypeface);
        lblOrderStatusTitle.setTypeface(myTypeface);
        btnPopSearch.setTypeface(myTypeface);

        btnCloseSearch.setOnClickListener(this);
        lblFromDate.setOnClickListener(this);
        lblToDate.setOnClickListener(this);
        lblWarehouse.setOnClickListener(this);
        lblCustomer.setOnClickListener(this);
        btnPopSearch.setOnClickListener(this);
        lblEmployee.setOnClickListener(this);

        searchableSpinnerDialogFragment = new SearchableSpinnerDialogFragment();
        // The target fragment is set to this dialog; setItems below also passes this as the
        // listener for the chosen item.
        searchableSpinnerDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        searchableSpinnerDialogFragment.setTargetFragment(this, 1);


        // searchForm must already be set here; the spinner adapters are built directly on its
        // Branches and OrdersStatus lists.
        BranchAdapter branchAdapter = new BranchAdapter(getContext(), R.layout.sample_spinner_item_layout, searchForm.Branches);
        spinnerBranches.setAdapter(branchAdapter);
        OrderStatusAdapter orderStatusAdapter = new OrderStatusAdapter(getContext(), R.layout.sample_spinner_item_layout, searchForm.OrdersStatus);
        spinnerOrdersStatus.setAdapter(orderStatusAdapter);


        // Labels are filled from the form so that reopening the dialog shows the earlier choices;
        // the selected warehouse, customer and employee objects are used without a null check.
        lblFromDate.setText(searchForm.FromDate);
        lblToDate.setText(searchForm.ToDate);
        String warehouseName = direction.contains("ltr") ?
                searchForm.getSelectedWarehouse().EnglishWarehouseName :
                searchForm.getSelectedWarehouse().ArabicWarehouseName;
        lblWarehouse.setText(warehouseName);
        String customerName = direction.contains("ltr") ?
                searchForm.getSelectedCustomer().EnglishCustomerName :
                searchForm.getSelectedCustomer().ArabicCustomerName;
        lblCustomer.setText(customerName);
        String employeeName = direction.contains("ltr") ?
                searchForm.getSelectedEmployee().EnglishFullName :
                searchForm.getSelectedEmployee().ArabicFullName;
        lblEmployee.setText(employeeName);

        // Restores the earlier spinner positions from the stored indices, which the listeners
        // below keep in step with the matching IDs.
        spinnerOrdersStatus.setSelection(searchForm.OrderStatusIndex);
        spinnerBranches.setSelection(searchForm.BranchIndex);

        spinnerBranches.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Both the position and the ID are stored: the position restores the spinner on
                // the next open, and the ID is the search value.
                searchForm.BranchIndex = position;
                Branch branch = searchForm.Branches.get(position);
                searchForm.BranchID = branch.BranchID;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerOrdersStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                searchForm.OrderStatusIndex = position;
                OrderStatus orderStatus = searchForm.OrdersStatus.get(position);
                // Same pattern as the branch spinner: the index is kept for restoring the spinner,
                // and StatusID is kept for the search.
                searchForm.OrderStatusID = orderStatus.StatusID;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return view;
    }

    public void setSearchForm(OrderSearchForm searchForm) {
        this.searchForm = searchForm;
    }

    /**
     * Maps each customer to a SelectControl holding the display name for the current direction and
     * the CustomerID as Value, in the order of searchForm.Customers.
     */
    private ArrayList<SelectControl> getCustomerItems() {
        ArrayList<SelectControl> items = new ArrayList<>();
        SelectControl item = new SelectControl();
        for (Customer cs : searchForm.Customers) {
            item = new SelectControl();
            item.Text = direction.contains("ltr") ? cs.EnglishCustomerName : cs.ArabicCustomerName;
            item.Value = cs.CustomerID;
            items.add(item);
        }
        return items;
    }

    /**
     * Builds the warehouse picker items the same way, with WarehouseID as the value.
     */
    private ArrayList<SelectControl> getWarehouseItems() {
        ArrayList<SelectControl> items = new ArrayList<>();
        SelectControl item = new SelectControl();
        for (Warehouse warehouse : searchForm.Warehouses) {
            item = new SelectControl();
            item.Text = direction.contains("ltr") ? warehouse.EnglishWarehouseName : warehouse.ArabicWarehouseName;
            item.Value = warehouse.WarehouseID;
            items.add(item);
        }
        return items;
    }

    /**
     * Builds the employee picker items the same way, with EmployeeID as the value and the full
     * name chosen by direction.
     */
    private ArrayList<SelectControl> getEmployeesItems() {
        ArrayList<SelectControl> items = new ArrayList<>();
        SelectControl item = new SelectControl();
        for (Employee emp : searchForm.Employees) {
            item = new SelectControl();
            item.Text = direction.contains("ltr") ? emp.EnglishFullName : emp.ArabicFullName;
            item.Value = emp.EmployeeID;
            items.add(item);
        }
        return items;
    }


    //region OnClick Events

    private void btnCloseSearch_Click(View view) {
        // Sends the form with isPopSearch false; any field changes already written into the form
        // stay in it.
        onSalesOrderSearchRequest(searchForm, false);
    }

    private void lblFromDate_Click(View view) {
        // The picker always opens on today's date, not on the date already in the field; the
        // "FromDate" tag routes the result in onDateSet.
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );
        dpd.setTitle(getResources().getString(R.string.select_date_title));
        dpd.setCancelText(getResources().getString(R.string.cancel_date_text));
        dpd.setOkText(getResources().getString(R.string.submit_date_text));
        dpd.show(getActivity().getSupportFragmentManager(), "FromDate");
    }

    private void lblToDate_Click(View view) {
        // Same as the from-date picker, but the "ToDate" tag makes onDateSet fill the end date.
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );
        dpd.setTitle(getResources().getString(R.string.select_date_title));
        dpd.setCancelText(getResources().getString(R.string.cancel_date_text));
        dpd.setOkText(getResources().getString(R.string.submit_date_text));
        dpd.show(getActivity().getSupportFragmentManager(), "ToDate");
    }

    private void lblWarehouse_Click(View view) {
        // The "Warehouse" tag passed to show() must match the case label in OnItemSelected, or the
        // selection is ignored.
        searchableSpinnerDialogFragment.setTitle(getResources().getString(R.string.city_spinner_title));
        searchableSpinnerDialogFragment.setItems(getWarehouseItems(), this);
        searchableSpinnerDialogFragment.show(getActivity().getSupportFragmentManager(), "Warehouse");
    }

    private void lblEmployee_Click(View view) {
        searchableSpinnerDialogFragment.setTitle(getResources().getString(R.string.employee_spinner_title));
        searchableSpinnerDialogFragment.setItems(getEmployeesItems(), this);
        searchableSpinnerDialogFragment.show(getActivity().getSupportFragmentManager(), "Employee");
    }

    private void lblCustomer_Click(View view) {
        searchableSpinnerDialogFragment.setTitle(getResources().getString(R.string.customer_spinner_title));
        searchableSpinnerDialogFragment.setItems(getCustomerItems(), this);
        searchableSpinnerDialogFragment.show(getActivity().getSupportFragmentManager(), "Customer");
    }

    private void btnPopSearch_Click(View view) {
        // Sends the same form with isPopSearch true so the listener can tell a search apart from a
        // close.
        onSalesOrderSearchRequest(searchForm, true);
    }
    //endregion OnClick Events


    @Override
    public void onClick(View v) {
        // Compares the clicked view's id with each registered view in turn; a view matching none
        // of them does nothing.
        int id = v.getId();

        if (id == btnCloseSearch.getId()) {
            btnCloseSearch_Click(v);
        }
        if (id == lblFromDate.getId()) {
            lblFromDate_Click(v);
        }
        if (id == lblToDate.getId()) {
            lblToDate_Click(v);
        }
        if (id == lblWarehouse.getId()) {
            lblWarehouse_Click(v);
        }
        if (id == lblCustomer.getId()) {
            lblCustomer_Click(v);
        }
        if (id == lblEmployee.getId()) {
            lblEmployee_Click(v);
        }

        if (id == btnPopSearch.getId()) {
            btnPopSearch_Click(v);
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The tag is the one given to show() in the two date click handlers.
        String tag = view.getTag();
        String dateValue = "";
        // Builds a zero-padded day/month/year string, adding one to monthOfYear because the
        // picker's month starts at zero; for example, day 7 with monthOfYear 8 gives "07/09/"
        // followed by the four-digit year.
        if (dayOfMonth < 10) {
            dateValue += "0" + dayOfMonth + "/";
        } else {
            dateValue += dayOfMonth + "/";
        }
        if ((monthOfYear + 1) < 10) {
            dateValue += "0" + (monthOfYear + 1) + "/";
        } else {
            dateValue += (monthOfYear + 1) + "/";
        }
        dateValue += year;

        // The result goes to the label and the form field for the picker that was opened; any
        // other tag leaves both unchanged.
        if ("FromDate".equals(tag)) {
            lblFromDate.setText(dateValue);
            searchForm.FromDate = dateValue;
        } else if ("ToDate".equals(tag)) {
            lblToDate.setText(dateValue);
            searchForm.ToDate = dateValue;
        }
    }

    /**
     * Forwards to the listener only when one is attached; otherwise the request is dropped.
     */
    public void onSalesOrderSearchRequest(OrderSearchForm searchForm, boolean isPopSearch) {
        if (mListener != null) {
            mListener.OnSalesOrderSearchRequest(searchForm, isPopSearch);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener comes from the target fragment, not the host activity, so setTargetFragment
        // must be called before the dialog attaches, or this throws.
        if (getTargetFragment() instanceof OnSalesOrderSearchRequestListener) {
            mListener = (OnSalesOrderSearchRequestListener) getTargetFragment();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnVisitSearchRequestListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void OnItemSelected(SelectControl item) {
        // The reused picker's tag is the one from its most recent show() call, which tells which
        // label opened it.
        String tag = searchableSpinnerDialogFragment.getTag();
        switch (tag) {
            case "Warehouse":
                searchForm.WarehouseID = item.Value;
                lblWarehouse.setText(item.Text);
                break;
            case "Customer":
                searchForm.CustomerID = item.Value;
                lblCustomer.setText(item.Text);
                break;
            case "Employee":
                searchForm.EmpID = item.Value;
                lblEmployee.setText(item.Text);
                break;
            default:
                break;
        }
        // The picker is dismissed after every selection, including one whose tag matches none of
        // the cases.
        searchableSpinnerDialogFragment.dismiss();
    }
}
