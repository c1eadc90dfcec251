/*
 * Shows a dialog that edits a PaymentSearchForm in place and cannot be cancelled. Two date labels
 * open date pickers, two spinners pick branch and payment status, and two labels open a shared
 * searchable list for payment type and customer. Every pick is written straight into the form's
 * fields, so the host sees the edits through the same object it passed in. setSearchForm must be
 * called before the view is created, and the target fragment must implement
 * OnVoucherSearchRequestListener or onAttach throws. The close and search buttons both hand the
 * form to that listener with a flag saying whether to search, and the dialog never dismisses
 * itself.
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

public class MyVouchersFilterFragment extends androidx.fragment.app.DialogFragment implements View.OnClickListener,
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener,
        SearchableSpinnerDialogFragment.OnItemSelectedListener{
    /**
     * Set by setSearchForm and changed in place by every picker below; it is not copied here, so
     * the host's object holds all edits.
     */
    private PaymentSearchForm searchForm;
    private TextView btnPopSearch;
    private Spinner spinnerBranches, spinnerPaymentsStatus;
    /**
     * One instance serves both the payment-type and the customer list; the tag passed to show
     * tells OnItemSelected which field to fill.
     */
    private SearchableSpinnerDialogFragment searchableSpinnerDialogFragment;
    /**
     * Taken from the target fragment in onAttach and cleared in onDetach; while it is null,
     * presses on close and search go nowhere.
     */
    private OnVoucherSearchRequestListener mListener;
    private TextView lblFromDate, lblToDate, lblPaymentType, lblCustomer,
            lblSearchTitle, lblFromDateTitle, lblToDateTitle, lblBranchTitle, lblPaymentTypeTitle,
            lblCustomerTitle, lblPaymentStatusTitle,
            btnCloseSearch;
    /**
     * Localized resource string; when it contains "ltr" the English names are shown, otherwise the
     * Arabic names.
     */
    private String direction;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_vouchers_search_filter_fragment, container, false);

        Typeface font = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/Cordoba.ttf");
        direction = inflater.getContext().getResources().getString(R.string.direction);
        // Touching outside or pressing back cannot close the dialog, so the only exits are the
        // close and search buttons, and both depend on the listener to dismiss it.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.CustomDialogAnimation;

        lblSearchTitle = view.findViewById(R.id.lblSearchTitle);
        btnCloseSearch = view.findViewById(R.id.btnCloseSearch);
        lblFromDateTitle = view.findViewById(R.id.lblFromDateTitle);
        lblFromDate = view.findViewById(R.id.lblFromDate);
        lblToDateTitle = view.findViewById(R.id.lblToDateTitle);
        lblToDate = view.findViewById(R.id.lblToDate);
        lblPaymentTypeTitle = view.findViewById(R.id.lblPaymentTypeTitle);
        lblPaymentType = view.findViewById(R.id.lblPaymentType);
        spinnerBranches = view.findViewById(R.id.spinnerBranches);
        lblBranchTitle = view.findViewById(R.id.lblBranchTitle);
        lblCustomerTitle = view.findViewById(R.id.lblCustomerTitle);
        lblCustomer = view.findViewById(R.id.lblCustomer);
        lblPaymentStatusTitle = view.findViewById(R.id.lblPaymentStatusTitle);
        spinnerPaymentsStatus = view.findViewById(R.id.spinnerPaymentsStatus);
        btnPopSearch = view.findViewById(R.id.btnPopSearch);

        lblSearchTitle.setTypeface(font);
        lblFromDateTitle.setTypeface(font);
        lblToDateTitle.setTypeface(font);
        lblPaymentTypeTitle.setTypeface(font);
        lblPaymentType.setTypeface(font);
        lblBranchTitle.setTypeface(font);
        lblToDateTitle.setTypeface(font);
        lblToDateTitle.setTypeface(font);
        lblCustomerTitle.setTypeface(font);
        lblCustomer.setTypeface(font);
        lblPaymentStatusTitle.setTypeface(font);
        btnPopSearch.setTypeface(font);

        btnCloseSearch.setOnClickListener(this);
        lblFromDate.setOnClickListener(this);
        lblToDate.setOnClickListener(this);
        lblPaymentType.setOnClickListener(this);
        lblCustomer.setOnClickListener(this);
        btnPopSearch.setOnClickListener(this);

        // Built on each view creation; results come back through OnItemSelected because this
        // fragment is passed as the item listener in setItems.
        searchableSpinnerDialogFragment = new SearchableSpinnerDialogFragment();
        searchableSpinnerDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        searchableSpinnerDialogFragment.setTargetFragment(MyVouchersFilterFragment.this, 1);

        // The spinner adapters read the form's lookup lists directly, so searchForm must already
        // hold Branches and PaymentsStatus when the view is built.
        BranchAdapter branchAdapter = new BranchAdapter(getContext(), R.layout.sample_spinner_item_layout, searchForm.Branches);
        spinnerBranches.setAdapter(branchAdapter);

        PaymentStatusAdapter statusAdapter = new PaymentStatusAdapter(getContext(), R.layout.sample_spinner_item_layout, searchForm.PaymentsStatus);
        spinnerPaymentsStatus.setAdapter(statusAdapter);

        PaymentTypeAdapter paymentTypeAdapter = new PaymentTypeAdapter(getContext(), R.layout.sample_spinner_item_layout, searchForm.PaymentTypes);

        // Labels start from the form's current values, so reopening the dialog shows the earlier
        // choices.
        lblFromDate.setText(searchForm.FromDate);
        lblToDate.setText(searchForm.ToDate);
        lblPaymentType.setText(direction.contains("ltr")  ? searchForm.getSelectedPaymentType().EnglishPaymentTypeName : searchForm.getSelectedPaymentType().ArabicPaymentTypeName);
        lblCustomer.setText(direction.contains("ltr") ? searchForm.getSelectedCustomer().EnglishCustomerName : searchForm.getSelectedCustomer().ArabicCustomerName);

        // The stored indices restore the earlier spinner positions; they index the same lists the
        // adapters were given.
        spinnerPaymentsStatus.setSelection(searchForm.StatusIndex);
        spinnerBranches.setSelection(searchForm.BranchIndex);

        // Each pick stores the position, used to restore the spinner next time, and the branch ID
        // used by the search; position 0 is the "All" entry with ID 0 that MyVouchersFragment
        // prepends.
        spinnerBranches.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                searchForm.BranchIndex = i;
                Branch branch = searchForm.Branches.get(i);
                searchForm.BranchID = branch.BranchID;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Same pattern as the branch spinner: the position restores the spinner and StatusID
        // carries the chosen status, with position 0 being the prepended "All" entry.
        spinnerPaymentsStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                searchForm.StatusIndex = i;
                PaymentStatus status = searchForm.PaymentsStatus.get(i);
                searchForm.StatusID = status.StatusID;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        return view;
    }

    public void setSearchForm(PaymentSearchForm searchForm) {
        this.searchForm = searchForm;
    }

    /**
     * Maps each customer to a SelectControl with the localized name as Text and the customer ID as
     * Value; the list is rebuilt on every open, so it follows the current customer list and
     * direction.
     */
    private ArrayList<SelectControl> getCustomerItems() {
        ArrayList<SelectControl> result = new ArrayList<>();
        SelectControl selectControl = new SelectControl();
        for (Customer customer : searchForm.Customers) {
            selectControl = new SelectControl();
            selectControl.Text = direction.contains("ltr") ? customer.EnglishCustomerName : customer.ArabicCustomerName;
            selectControl.Value = customer.CustomerID;
            result.add(selectControl);
        }

        return result;
    }

    /**
     * Same mapping as getCustomerItems, for payment types: localized name as Text, PaymentTypeID
     * as Value.
     */
    private ArrayList<SelectControl> getPaymentTypesItems() {
        ArrayList<SelectControl> result = new ArrayList<>();

        SelectControl selectControl = new SelectControl();
        for (PaymentType paymentType : searchForm.PaymentTypes) {
            selectControl = new SelectControl();
            selectControl.Text = direction.contains("ltr") ? paymentType.EnglishPaymentTypeName : paymentType.ArabicPaymentTypeName;
            selectControl.Value = paymentType.PaymentTypeID;
            result.add(selectControl);
        }

        return result;
    }

    /**
     * Sends the form without asking for a search; any edits already made stay in the form.
     */
    private void btnCloseSearch_Click(View view) {
        onPaymentSearchRequest(searchForm, false);
    }

    /**
     * The picker opens on today's date, not on the form's current FromDate; the tag "FromDate"
     * given to show is what onDateSet reads to route the result.
     */
    private void lblFromDate_Click(View view) {
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                this,
                now.get(Calendar.YEAR), // Initial year selection
                now.get(Calendar.MONTH), // Initial month selection
                now.get(Calendar.DAY_OF_MONTH) // Inital day selection
        );

        dpd.setTitle(getResources().getString(R.string.select_date_title));
        dpd.setCancelText(getResources().getString(R.string.cancel_date_text));
        dpd.setOkText(getResources().getString(R.string.submit_date_text));

        dpd.show(getActivity().getSupportFragmentManager(), "FromDate");
    }

    /**
     * Same as lblFromDate_Click but tagged "ToDate", so onDateSet writes ToDate instead.
     */
    private void lblToDate_Click(View view) {
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                this,
                now.get(Calendar.YEAR), // Initial year selection
                now.get(Calendar.MONTH), // Initial month selection
                now.get(Calendar.DAY_OF_MONTH) // Inital day selection
        );

        dpd.setTitle(getResources().getString(R.string.select_date_title));
        dpd.setCancelText(getResources().getString(R.string.cancel_date_text));
        dpd.setOkText(getResources().getString(R.string.submit_date_text));

        dpd.show(getActivity().getSupportFragmentManager(), "ToDate");
    }

    /**
     * Reuses the shared list dialog; the "PaymentType" tag passed to show is what OnItemSelected
     * switches on.
     */
    private void lblPaymentType_Click(View view) {
        searchableSpinnerDialogFragment.setTitle(getResources().getString(R.string.payment_type_spinner_title));
        searchableSpinnerDialogFragment.setItems(getPaymentTypesItems(), this);
        searchableSpinnerDialogFragment.show(getActivity().getSupportFragmentManager(), "PaymentType");
    }

    /**
     * Reuses the same list dialog for customers, tagged "Customer"; the customer list includes the
     * prepended "All" entry with ID 0.
     */
    private void lblCustomer_Click(View view) {
        searchableSpinnerDialogFragment.setTitle(getResources().getString(R.string.customer_spinner_title));
        searchableSpinnerDialogFragment.setItems(getCustomerItems(), this);
        searchableSpinnerDialogFragment.show(getActivity().getSupportFragmentManager(), "Customer");
    }

    private void btnPopSearch_Click(View view) {
        onPaymentSearchRequest(searchForm, true);
    }

    /**
     * Dispatches by view ID to the matching click handler.
     */
    @Override
    public void onClick(View view) {
        int viewID = view.getId();
        if (viewID == btnCloseSearch.getId()) {
            btnCloseSearch_Click(view);
        }

        if (viewID == lblFromDate.getId()) {
            lblFromDate_Click(view);
        }

        if (viewID == lblToDate.getId()) {
            lblToDate_Click(view);
        }

        if (viewID == lblPaymentType.getId()) {
            lblPaymentType_Click(view);
        }

        if (viewID == lblCustomer.getId()) {
            lblCustomer_Click(view);
        }

        if (viewID == btnPopSearch.getId()) {
            btnPopSearch_Click(view);
        }
    }

    @Override
    public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        String date = view.getTag();
        // Day and month are zero-padded to two digits, and monthOfYear is zero-based: dayOfMonth 5
        // with monthOfYear 2 gives "05/03/", then the year, the same dd/MM/yyyy shape the host
        // uses for its default range.
        String fDay = dayOfMonth < 10 ? ("0" + dayOfMonth + "/") : (dayOfMonth + "/");
        String fMonth = monthOfYear + 1 < 10 ? ("0" + (monthOfYear + 1) + "/") : ((monthOfYear + 1) + "/");
        String fYear = year + "";
        String date_ = fDay + fMonth + fYear;

        // The picker's tag chooses the field; any other tag leaves both the labels and the form
        // unchanged.
        if ("FromDate".equals(date)) {
            lblFromDate.setText(date_);
            searchForm.FromDate = date_;
        } else if ("ToDate".equals(date)) {
            lblToDate.setText(date_);
            searchForm.ToDate = date_;
        }
    }

    /**
     * Both buttons end here; the flag tells the listener whether to run a search or only close.
     */
    public void onPaymentSearchRequest(PaymentSearchForm searchForm, boolean requestSearch) {
        if (mListener != null) {
            mListener.OnVoucherSearchRequest(searchForm, requestSearch);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Results go to the target fragment, not to the activity, so the host must call
        // setTargetFragment before showing this dialog.
        if (!(getTargetFragment() instanceof OnVoucherSearchRequestListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnVoucherSearchRequestListener");
        }
        mListener = (OnVoucherSearchRequestListener) getTargetFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Called by the shared list dialog; its tag, set when it was shown, decides which form field
     * receives the chosen Value and which label shows the Text.
     */
    @Override
    public void OnItemSelected(SelectControl selectControl) {
        SearchableSpinnerDialogFragment spinnerDialogFragment = this.searchableSpinnerDialogFragment;
        String tag = spinnerDialogFragment.getTag();
        switch (tag) {
            case "PaymentType":
                searchForm.PaymentTypeID = selectControl.Value;
                lblPaymentType.setText(selectControl.Text);
                break;
            case "Customer":
                searchForm.CustomerID = selectControl.Value;
                lblCustomer.setText(selectControl.Text);
                break;
        }
        // The list dialog is dismissed after every pick, including tags that match neither case.
        spinnerDialogFragment.dismiss();
    }
}
