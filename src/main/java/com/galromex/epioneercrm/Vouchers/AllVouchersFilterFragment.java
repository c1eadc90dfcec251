/*
 * Shows a filter dialog that edits a PaymentSearchForm handed in through setSearchForm and reports
 * it back to the fragment that attaches as listener. onCreateView fills the labels and two
 * spinners from the form's lists and current values. Every later edit writes straight into that
 * same form object: the two dates through onDateSet, payment type, customer and employee through
 * one shared searchable list dialog and OnItemSelected, and branch and status through spinner
 * listeners. The close and search buttons both pass the form to the listener found in onAttach and
 * differ only in the doSearch flag. setSearchForm must run before the view is created.
 */
package com.galromex.epioneercrm.Vouchers;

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
import com.galromex.crmdomain.lkp.PaymentStatus;
import com.galromex.crmdomain.lkp.PaymentType;
import com.galromex.crmdomain.warehouses.payments.PaymentSearchForm;
import com.galromex.epioneercrm.Adapters.BranchAdapter;
import com.galromex.epioneercrm.Adapters.PaymentStatusAdapter;
import com.galromex.epioneercrm.Adapters.PaymentTypeAdapter;
import com.galromex.epioneercrm.Dialogs.SearchableSpinnerDialogFragment;
import com.galromex.epioneercrm.Domain.LKP.SelectControl;
import com.galromex.epioneercrm.Interface.OnVoucherSearchRequestListener;
import com.galromex.epioneercrm.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The fragment is its own click, date-set and list-selection listener, so each callback has to
 * tell its sources apart, by view id in onClick and by dialog tag in onDateSet and OnItemSelected.
 */
public class AllVouchersFilterFragment extends DialogFragment implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener, SearchableSpinnerDialogFragment.OnItemSelectedListener {

    private TextView lblSearchTitle
            , btnCloseSearch
            , lblFromDateTitle
            , lblFromDate
            , lblToDateTitle
            , lblToDate
            , lblPaymentTypeTitle
            , lblPaymentType
            , lblBranchTitle
            , lblCustomerTitle
            , lblCustomer
            , btnPopSearch,
            lblPaymentStatusTitle,
            lblEmployeeTitle,lblEmployee;

    /**
     * Read from resources in onCreateView. When it contains "ltr", English names are shown;
     * otherwise Arabic names are shown, in every label and in every list built by the item helpers
     * below.
     */
    private String direction;

    private Spinner spinnerBranches, spinnerPaymentsStatus;
    /**
     * Held by reference and edited in place. Changes made here therefore reach the caller's object
     * even when the user closes without searching.
     */
    private PaymentSearchForm searchForm;

    /**
     * One instance serves payment type, customer and employee picking. The tag passed to show
     * records which of the three fields a later selection belongs to.
     */
    private SearchableSpinnerDialogFragment searchableSpinnerDialogFragment;

    public AllVouchersFilterFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.all_vouchers_search_filter_fragment, container, false);
        Typeface typeface = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/Cordoba.ttf");
        direction = inflater.getContext().getResources().getString(R.string.direction);

        // With outside touches and back-press cancelling both disabled, the dialog is left only
        // through the close or search buttons, and both of them call the listener.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.CustomDialogAnimation;

        lblSearchTitle = (TextView) view.findViewById(R.id.lblSearchTitle);
        btnCloseSearch = (TextView) view.findViewById(R.id.btnCloseSearch);
        lblFromDateTitle = (TextView) view.findViewById(R.id.lblFromDateTitle);
        lblFromDate = (TextView) view.findViewById(R.id.lblFromDate);
        lblToDateTitle = (TextView) view.findViewById(R.id.lblToDateTitle);
        lblToDate = (TextView) view.findViewById(R.id.lblToDate);
        lblPaymentTypeTitle = (TextView) view.findViewById(R.id.lblPaymentTypeTitle);
        lblPaymentType = (TextView) view.findViewById(R.id.lblPaymentType);
        spinnerBranches = (Spinner) view.findViewById(R.id.spinnerBranches);
        lblBranchTitle = (TextView) view.findViewById(R.id.lblBranchTitle);
        lblCustomerTitle = (TextView) view.findViewById(R.id.lblCustomerTitle);
        lblCustomer = (TextView) view.findViewById(R.id.lblCustomer);
        lblEmployeeTitle=(TextView)view.findViewById(R.id.lblEmployeeTitle);
        lblEmployee=(TextView)view.findViewById(R.id.lblEmployee);
        lblPaymentStatusTitle = (TextView) view.findViewById(R.id.lblPaymentStatusTitle);
        spinnerPaymentsStatus = (Spinner) view.findViewById(R.id.spinnerPaymentsStatus);
        btnPopSearch = (TextView) view.findViewById(R.id.btnPopSearch);

        lblSearchTitle.setTypeface(typeface);
        lblFromDateTitle.setTypeface(typeface);
        lblToDateTitle.setTypeface(typeface);
        lblPaymentTypeTitle.setTypeface(typeface);
        lblPaymentType.setTypeface(typeface);
        lblEmployeeTitle.setTypeface(typeface);
        lblEmployee.setTypeface(typeface);
        lblBranchTitle.setTypeface(typeface);
        lblToDateTitle.setTypeface(typeface);

        lblToDateTitle.setTypeface(typeface);
        //customer
        lblCustomerTitle.setTypeface(typeface);
        lblCustomer.setTypeface(typeface);
        lblPaymentStatusTitle.setTypeface(typeface);
        btnPopSearch.setTypeface(typeface);

        //events
        btnCloseSearch.setOnClickListener(this);
        lblFromDate.setOnClickListener(this);
        lblToDate.setOnClickListener(this);
        lblPaymentType.setOnClickListener(this);
        lblCustomer.setOnClickListener(this);
        lblEmployee.setOnClickListener(this);
        btnPopSearch.setOnClickListener(this);

        searchableSpinnerDialogFragment = new SearchableSpinnerDialogFragment();
        searchableSpinnerDialogFragment.setStyle(androidx.fragment.app.DialogFragment.STYLE_NO_TITLE, 0);
        // Gives the list dialog a reference back to this fragment. This class never reads the
        // request code.
        searchableSpinnerDialogFragment.setTargetFragment(AllVouchersFilterFragment.this, 1);

        //spinner branches
        BranchAdapter branchAdapter = new BranchAdapter(getContext(), R.layout.sample_spinner_item_layout, searchForm.Branches);
        spinnerBranches.setAdapter(branchAdapter);

        //spinnerPaymentsStatus
        PaymentStatusAdapter paymentStatusAdapter = new PaymentStatusAdapter(getContext(), R.layout.sample_spinner_item_layout, searchForm.PaymentsStatus);
        spinnerPaymentsStatus.setAdapter(paymentStatusAdapter);
        PaymentTypeAdapter paymentTypeAdapter = new PaymentTypeAdapter(getContext(), R.layout.sample_spinner_item_layout, searchForm.PaymentTypes);

        // Labels start from the form's current values, so reopening the dialog with the same form
        // shows the earlier choices.
        lblFromDate.setText(searchForm.FromDate);
        lblToDate.setText(searchForm.ToDate);
        String paymentTypeName = "";
        // The form's selected-item getters supply the initial payment type, customer and employee.
        // Their names use the same ltr test that the selection lists use.
        if (direction.contains("ltr")) {
            paymentTypeName = searchForm.getSelectedPaymentType().EnglishPaymentTypeName;
        } else {
            paymentTypeName = searchForm.getSelectedPaymentType().ArabicPaymentTypeName;
        }
        lblPaymentType.setText(paymentTypeName);

        String customerName = "";
        if (direction.contains("ltr")) {
            customerName = searchForm.getSelectedCustomer().EnglishCustomerName;
        } else {
            customerName = searchForm.getSelectedCustomer().ArabicCustomerName;
        }
        lblCustomer.setText(customerName);
        String empName = "";
        if (direction.contains("ltr")) {
            empName = searchForm.getSelectedEmployee().EnglishFullName;
        } else {
            empName = searchForm.getSelectedEmployee().ArabicFullName;
        }
        lblEmployee.setText(empName);

        // These stored indexes restore the spinner positions. They must be valid positions in the
        // Branches and PaymentsStatus lists that the adapters were built from.
        spinnerPaymentsStatus.setSelection(searchForm.StatusIndex);
        spinnerBranches.setSelection(searchForm.BranchIndex);

        spinnerBranches.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, android.view.View view, int position, long l) {
                // Keeps BranchIndex, which restores the spinner, and BranchID, which is the filter
                // value, in step. The position indexes Branches directly because the adapter was
                // built from that same list in the same order.
                searchForm.BranchIndex = position;
                Branch b = searchForm.Branches.get(position);
                searchForm.BranchID = b.BranchID;
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        spinnerPaymentsStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, android.view.View view, int position, long l) {
                // Same pairing as the branch spinner: StatusIndex restores the spinner and
                // StatusID carries the filter value, both taken from PaymentsStatus by position.
                searchForm.StatusIndex = position;
                PaymentStatus b = searchForm.PaymentsStatus.get(position);
                searchForm.StatusID = b.StatusID;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        return view;
    }

    /**
     * Must be called before the view is created. The form is kept as given, not copied, and all
     * edits in this dialog land in it.
     */
    public void setSearchForm(PaymentSearchForm ps) {
        searchForm = ps;
    }

    /**
     * Builds a new list on each call. Each customer becomes one entry whose text is chosen by the
     * ltr test and whose value is its CustomerID. An empty Customers list gives an empty list.
     */
    private ArrayList<SelectControl> getCustomerItems() {
        ArrayList<SelectControl> values = new ArrayList<>();
        SelectControl selectControl = new SelectControl();
        for (Customer c : searchForm.Customers) {
            selectControl = new SelectControl();
            String name = "";
            if (direction.contains("ltr")) {
                name = c.EnglishCustomerName;
            } else {
                name = c.ArabicCustomerName;
            }
            selectControl.Text = name;
            selectControl.Value = c.CustomerID;
            values.add(selectControl);
        }
        return values;
    }

    /**
     * Same mapping as the customer list, using each employee's full name and EmployeeID.
     */
    private ArrayList<SelectControl> getEmployeesItems() {
        ArrayList<SelectControl> values = new ArrayList<>();
        SelectControl selectControl = new SelectControl();
        for (Employee c : searchForm.Employees) {
            selectControl = new SelectControl();
            String name = "";
            if (direction.contains("ltr")) {
                name = c.EnglishFullName;
            } else {
                name = c.ArabicFullName;
            }
            selectControl.Text = name;
            selectControl.Value = c.EmployeeID;
            values.add(selectControl);
        }
        return values;
    }

    /**
     * Same mapping again, using each payment type's name and PaymentTypeID.
     */
    private ArrayList<SelectControl> getPaymentTypesItems() {
        ArrayList<SelectControl> values = new ArrayList<>();
        SelectControl selectControl = new SelectControl();
        for (PaymentType c : searchForm.PaymentTypes) {
            selectControl = new SelectControl();
            String name = "";
            if (direction.contains("ltr")) {
                name = c.EnglishPaymentTypeName;
            } else {
                name = c.ArabicPaymentTypeName;
            }
            selectControl.Text = name;
            selectControl.Value = c.PaymentTypeID;
            values.add(selectControl);
        }
        return values;
    }


    private void btnCloseSearch_Click(final View v) {
        // Closing still hands over the edited form, with doSearch false. The listener decides what
        // to do with edits that were made without starting a search.
        onPaymentSearchRequest(searchForm, false);
    }

    private void lblFromDate_Click(final View v) {
        // The picker opens on today's date rather than the current FromDate. Its tag, FromDate, is
        // what onDateSet reads to know which field to fill.
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                AllVouchersFilterFragment.this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        dpd.setTitle(getResources().getString(R.string.select_date_title));
        dpd.setCancelText(getResources().getString(R.string.cancel_date_text));
        dpd.setOkText(getResources().getString(R.string.submit_date_text));
        dpd.show(getActivity().getSupportFragmentManager(), "FromDate");
    }

    private void lblToDate_Click(final View v) {
        // Works like the from-date picker but is tagged ToDate, so onDateSet routes the result to
        // the to-date label and field.
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                AllVouchersFilterFragment.this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        dpd.setTitle(getResources().getString(R.string.select_date_title));
        dpd.setCancelText(getResources().getString(R.string.cancel_date_text));
        dpd.setOkText(getResources().getString(R.string.submit_date_text));
        dpd.show(getActivity().getSupportFragmentManager(), "ToDate");
    }

    private void lblPaymentType_Click(final View v) {
        // Refills the shared list dialog with fresh items. The show tag PaymentType is matched
        // later in OnItemSelected.
        searchableSpinnerDialogFragment.setTitle(getResources().getString(R.string.payment_type_spinner_title));
        searchableSpinnerDialogFragment.setItems(getPaymentTypesItems(), this);
        searchableSpinnerDialogFragment.show(getActivity().getSupportFragmentManager(), "PaymentType");
    }

    private void lblCustomer_Click(final View v) {
        // Same flow as payment type, tagged Customer.
        searchableSpinnerDialogFragment.setTitle(getResources().getString(R.string.customer_spinner_title));
        searchableSpinnerDialogFragment.setItems(getCustomerItems(), this);
        searchableSpinnerDialogFragment.show(getActivity().getSupportFragmentManager(), "Customer");
    }

    private void lblEmployee_Click(final View v) {
        // Same flow as payment type, tagged Employee.
        searchableSpinnerDialogFragment.setTitle(getResources().getString(R.string.employee_spinner_title));
        searchableSpinnerDialogFragment.setItems(getEmployeesItems(), this);
        searchableSpinnerDialogFragment.show(getActivity().getSupportFragmentManager(), "Employee");
    }

    private void btnPopSearch_Click(final View v) {
        // Hands over the same form as closing does, but with doSearch true.
        onPaymentSearchRequest(searchForm, true);
    }

    @Override
    public void onClick(View view) {
        // The checks run one after another without else. Only one handler runs per click because
        // all seven views have distinct ids.
        int selectedId = view.getId();
        if (selectedId == btnCloseSearch.getId()) {
            btnCloseSearch_Click(view);
        }
        if (selectedId == lblFromDate.getId()) {
            lblFromDate_Click(view);
        }
        if (selectedId == lblToDate.getId()) {
            lblToDate_Click(view);
        }
        if (selectedId == lblPaymentType.getId()) {
            lblPaymentType_Click(view);
        }
        if (selectedId == lblCustomer.getId()) {
            lblCustomer_Click(view);
        }
        if (selectedId == lblEmployee.getId()) {
            lblEmployee_Click(view);
        }
        if (selectedId == btnPopSearch.getId()) {
            btnPopSearch_Click(view);
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // This is the tag given when the picker was shown, and it tells which date field the
        // result is for.
        String dateOfTheYear = view.getTag();
        String dateText = "";
        // Builds day/month/year with two-digit day and month. monthOfYear is zero-based, so day 5
        // with month index 2 becomes "05/03/" followed by the year.
        if (dayOfMonth < 10) {
            dateText += "0" + dayOfMonth + "/";
        } else {
            dateText += dayOfMonth + "/";
        }

        if ((monthOfYear + 1) < 10) {
            dateText += "0" + (monthOfYear + 1) + "/";
        } else {
            dateText += (monthOfYear + 1) + "/";
        }
        dateText += year;

        // The label and the form field are set together so they stay in agreement. A tag other
        // than the two shown ones changes nothing.
        if ("FromDate".equals(dateOfTheYear)) {
            lblFromDate.setText(dateText);
            searchForm.FromDate = dateText;
        } else if ("ToDate".equals(dateOfTheYear)) {
            lblToDate.setText(dateText);
            searchForm.ToDate = dateText;
        }
    }

    public void onPaymentSearchRequest(PaymentSearchForm searchForm, boolean doSearch) {
        // Does nothing when no listener is attached, for example after onDetach has run.
        if (mListener != null) {
            mListener.OnVoucherSearchRequest(searchForm, doSearch);
        }
    }

    private OnVoucherSearchRequestListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener comes from the target fragment, not from the host activity. Attaching
        // without a target that implements the interface throws, so whoever shows this dialog must
        // set that target first.
        if (getTargetFragment() instanceof OnVoucherSearchRequestListener) {
            mListener = (OnVoucherSearchRequestListener) getTargetFragment();
        } else {
            throw new RuntimeException(context.toString() + " must implement OnVoucherSearchRequestListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that button presses after detaching reach no listener.
        mListener = null;
    }

    @Override
    public void OnItemSelected(SelectControl selectedItem) {
        // This tag is the one passed to show by whichever of the three list click handlers ran
        // last. It decides which form field and label receive the chosen value.
        String dialogSearchTag = searchableSpinnerDialogFragment.getTag();
        switch (dialogSearchTag) {
            case "PaymentType":
                searchForm.PaymentTypeID = selectedItem.Value;
                lblPaymentType.setText(selectedItem.Text);
                break;
            case "Customer":
                searchForm.CustomerID = selectedItem.Value;
                lblCustomer.setText(selectedItem.Text);
                break;
            case "Employee":
                searchForm.EmpID = selectedItem.Value;
                lblEmployee.setText(selectedItem.Text);
                break;
        }
        // Dismissed in every case, including a tag that matched none of the three fields and left
        // the form untouched.
        searchableSpinnerDialogFragment.dismiss();
    }
}
