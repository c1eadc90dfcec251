/*
 * Shows the logged-in user's sampling inventories in a list, with a bottom-sheet filter for date
 * range, branch, customer and status. One SamplingInventorySearchForm holds all filter state:
 * setLoggedUser creates it, and the date picker, customer dialog and spinners all write into it.
 * onCreateView starts SearchFilterAsync, which loads the filter lists (unless returning from the
 * back stack), puts an "All" entry first in each list, sets default dates and binds the spinners.
 * The search button then runs SearchAsync, which hides the sheet, fetches results with that form
 * and passes them to the kept adapter.
 */
package com.galromex.epioneercrm.SamplingInventories;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galromex.crmdomain.control.partners.Customer;
import com.galromex.crmdomain.ent.sampling.SamplingInventory;
import com.galromex.crmdomain.ent.sampling.SamplingInventorySearchForm;
import com.galromex.crmdomain.lkp.Branch;
import com.galromex.crmdomain.lkp.OrderStatus;
import com.galromex.epioneercrm.Adapters.BranchAdapter;
import com.galromex.epioneercrm.Adapters.OrderStatusAdapter;
import com.galromex.epioneercrm.Adapters.SamplingInventoryAdapter;
import com.galromex.epioneercrm.Dialogs.SearchableSpinnerDialogFragment;
import com.galromex.epioneercrm.Domain.LKP.SelectControl;
import com.galromex.epioneercrm.Domain.SYS.LoggedUser;
import com.galromex.epioneercrm.Interface.OnFragmentRequestListener;
import com.galromex.epioneercrm.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Registers itself as the click, date-set and dialog-selection listener, so every filter input
 * reaches the handlers below and is stored in the shared search form.
 */
public class MySamplingInventoriesFragment extends Fragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener, SearchableSpinnerDialogFragment.OnItemSelectedListener {
    private OnFragmentRequestListener mListener;

    // My Data
    private ArrayList<SamplingInventory> Inventories;
    /**
     * Gives the token copied into the form and the UserID written as EmpID before each search.
     */
    private LoggedUser loggedUser;
    /**
     * Kept on the fragment instance and not rebuilt with the view, so filter lists, chosen values
     * and spinner indices carry over when the view is recreated.
     */
    private SamplingInventorySearchForm inventorySearchForm;

    // filter items
    private BottomSheetBehavior bottomSheetBehavior;
    private FloatingActionButton btnFilter;
    private TextView btnSearch, lblFromDateTitle, lblFromDate, lblToDateTitle, lblToDate, lblBranchTitle, lblCustomerTitle, lblCustomer, lblInventoryStatusTitle;
    // inner dialogs
    private SearchableSpinnerDialogFragment searchableSpinnerDialogFragment;

    // spinners
    private Spinner spinnerBranches, spinnerInventoryStatus;

    private Typeface font;
    /**
     * Loaded from a string resource; any value containing "ltr" selects English names, and any
     * other value selects Arabic names.
     */
    private String direction;
    // loader
    private RelativeLayout loaderContainer;

    // recycler view
    private LinearLayoutManager linearManager;
    private RecyclerView recyclerViewItems;
    private SamplingInventoryAdapter inventoryAdapter;
    private RelativeLayout itemsContainer;

    /**
     * When true, SearchFilterAsync skips both loading the filter data and setting the default
     * dates.
     */
    private boolean isBackStack = false;

    // Date Section
    private Calendar calendar;
    /**
     * Month is 1-based (January is 1). Year and Month are only read while building the default
     * date range.
     */
    private int Year, Month, Day;
    /**
     * Chooses the default range: the current month when true, the whole current year when false.
     */
    private boolean isMonthly = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.my_sampling_inventories_fragment, container, false);
        // Read from assets each time the view is created and applied to the filter labels and the
        // search button.
        font = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/Cordoba.ttf");
        direction = inflater.getContext().getResources().getString(R.string.direction);

        recyclerViewItems = (RecyclerView) view.findViewById(R.id.recyclerViewItems);
        loaderContainer = (RelativeLayout) view.findViewById(R.id.loaderContainer);
        itemsContainer = (RelativeLayout) view.findViewById(R.id.itemsContainer);
        // Filter Start

        btnFilter = (FloatingActionButton) view.findViewById(R.id.btnFilter);
        lblFromDateTitle = (TextView) view.findViewById(R.id.lblFromDateTitle);
        lblFromDate = (TextView) view.findViewById(R.id.lblFromDate);
        lblToDateTitle = (TextView) view.findViewById(R.id.lblToDateTitle);
        lblToDate = (TextView) view.findViewById(R.id.lblToDate);
        lblBranchTitle = (TextView) view.findViewById(R.id.lblBranchTitle);
        lblCustomerTitle = (TextView) view.findViewById(R.id.lblCustomerTitle);
        lblCustomer = (TextView) view.findViewById(R.id.lblCustomer);
        lblInventoryStatusTitle = (TextView) view.findViewById(R.id.lblInventoryStatusTitle);
        btnSearch = (TextView) view.findViewById(R.id.btnSearch);


        spinnerBranches = (Spinner) view.findViewById(R.id.spinnerBranches);
        spinnerInventoryStatus = (Spinner) view.findViewById(R.id.spinnerInventoryStatus);

        lblFromDateTitle.setTypeface(font);
        lblFromDate.setTypeface(font);
        lblToDateTitle.setTypeface(font);
        lblToDate.setTypeface(font);
        lblBranchTitle.setTypeface(font);
        lblCustomerTitle.setTypeface(font);
        lblCustomer.setTypeface(font);
        lblInventoryStatusTitle.setTypeface(font);
        btnSearch.setTypeface(font);

        LinearLayout filterControl = (LinearLayout) view.findViewById(R.id.samplingInventoryFilterControl);
        // The sheet starts in whatever state the layout gives it; showFilter expands it and
        // SearchAsync hides it.
        bottomSheetBehavior = BottomSheetBehavior.from(filterControl);

        lblFromDate.setOnClickListener(this);
        lblToDate.setOnClickListener(this);
        lblCustomer.setOnClickListener(this);
        btnSearch.setOnClickListener(this);

        // Spinner Dialogs
        searchableSpinnerDialogFragment = new SearchableSpinnerDialogFragment();
        searchableSpinnerDialogFragment.setStyle(SearchableSpinnerDialogFragment.STYLE_NO_TITLE, SearchableSpinnerDialogFragment.STYLE_NORMAL);
        // The selection callback itself reaches OnItemSelected through the listener passed to
        // setItems in lblCustomer_Click.
        searchableSpinnerDialogFragment.setTargetFragment(this, 1);

        // Filter Stop

        // Recycler Initial Stage
        recyclerViewItems.setHasFixedSize(true);

        linearManager = new LinearLayoutManager(getContext());
        recyclerViewItems.setLayoutManager(linearManager);
        // The list and adapter are created only when null, so a view rebuilt from the back stack
        // shows the previous results without searching again.
        if (Inventories == null) {
            this.Inventories = new ArrayList<>();
        }

        if (inventoryAdapter == null) {
            this.inventoryAdapter = new SamplingInventoryAdapter(Inventories, getContext());
        }

        // The new RecyclerView is given the kept adapter, so its items show straight away.
        recyclerViewItems.setAdapter(inventoryAdapter);

        btnFilter.setOnClickListener(this);

        // When coming back from the back stack, the filter data is not reloaded, so the date range and
        // customer already in the search form are not reset to defaults.
        // Fill Search Data
        SearchFilterAsync searchFilterAsync = new SearchFilterAsync();
        searchFilterAsync.execute();

        return view;
    }

    /**
     * Call before the view is created. The search form is built on the first call only, so earlier
     * filter choices are kept. With _isBackStack true, the filter data is not reloaded.
     */
    public void setLoggedUser(LoggedUser _user, boolean _isMonthly, boolean _isBackStack) {
        if (inventorySearchForm == null) inventorySearchForm = new SamplingInventorySearchForm();
        this.loggedUser = _user;
        this.isMonthly = _isMonthly;
        this.isBackStack = _isBackStack;
        inventorySearchForm.token = _user.Token;
    }

    /**
     * Builds the dialog rows from the form's Customers list as it is at call time, so once filter
     * data has loaded the first row is the "All" entry with ID 0. Each row shows the English or
     * Arabic name according to direction and carries the CustomerID as its value.
     */
    private ArrayList<SelectControl> getCustomerItems() {
        ArrayList<SelectControl> items = new ArrayList<>();
        SelectControl selectControl = new SelectControl();
        for (Customer customer : inventorySearchForm.Customers) {
            selectControl = new SelectControl();
            selectControl.Text = this.direction.contains("ltr") ? customer.EnglishCustomerName : customer.ArabicCustomerName;
            selectControl.Value = customer.CustomerID;
            items.add(selectControl);
        }

        return items;
    }

    private void btnFilter_Click(View v) {
        showFilter();
    }

    private void showFilter() {
        // Also used after the filter data loads, so the sheet opens when the list is empty.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void lblFromDate_Click(View v) {
        // Open DatePickerDialog
        Calendar now = Calendar.getInstance();
        // The picker always opens at today's date, not at the date already chosen, and passes the
        // result back to onDateSet.
        final DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                MySamplingInventoriesFragment.this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );

        datePickerDialog.setTitle(getResources().getString(R.string.select_date_title));
        datePickerDialog.setCancelText(getResources().getString(R.string.cancel_date_text));
        datePickerDialog.setOkText(getResources().getString(R.string.submit_date_text));

        // The tag "FromDate" is how onDateSet knows which field to update.
        datePickerDialog.show(getActivity().getSupportFragmentManager(), "FromDate");
    }

    private void lblToDate_Click(View v) {
        // Open DatePickerDialog
        Calendar now = Calendar.getInstance();
        final DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                MySamplingInventoriesFragment.this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );

        datePickerDialog.setTitle(getResources().getString(R.string.select_date_title));
        datePickerDialog.setCancelText(getResources().getString(R.string.cancel_date_text));
        datePickerDialog.setOkText(getResources().getString(R.string.submit_date_text));

        // Tagged "ToDate" so onDateSet writes the end of the range.
        datePickerDialog.show(getActivity().getSupportFragmentManager(), "ToDate");
    }

    private void lblCustomer_Click(View v) {
        searchableSpinnerDialogFragment.setTitle(getResources().getString(R.string.customer_spinner_title));
        // Rows are rebuilt on each opening, so later changes to the Customers list show up.
        searchableSpinnerDialogFragment.setItems(getCustomerItems(), MySamplingInventoriesFragment.this);
        // The "Customer" tag is what OnItemSelected matches to store the choice.
        searchableSpinnerDialogFragment.show(getActivity().getSupportFragmentManager(), "Customer");
    }

    private void btnSearch_Click(View v) {
        // A new task is created on each click because an AsyncTask instance can run only once.
        SearchAsync search = new SearchAsync();
        search.execute();
    }

    @Override
    public void onClick(View v) {
        // The clicked view's ID is checked against each wired view in turn; there is no early
        // return, so every check runs.
        int viewID = v.getId();
        if (viewID == btnFilter.getId()) {
            btnFilter_Click(v);
        }

        if (viewID == lblFromDate.getId()) {
            lblFromDate_Click(v);
        }

        if (viewID == lblToDate.getId()) {
            lblToDate_Click(v);
        }

        if (viewID == lblCustomer.getId()) {
            lblCustomer_Click(v);
        }

        if (viewID == btnSearch.getId()) {
            btnSearch_Click(v);
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Check Tag
        String tag = view.getTag();

        // Builds a zero-padded dd/MM/yyyy string. monthOfYear is 0-based, so 1 is added:
        // dayOfMonth 5 and monthOfYear 2 give "05/03/" followed by the year.
        String resultDate = "";

        if (dayOfMonth < 10) {
            resultDate += "0" + dayOfMonth + "/";
        } else {
            resultDate += dayOfMonth + "/";
        }

        if (monthOfYear + 1 < 10) {
            resultDate += "0" + (monthOfYear + 1) + "/";
        } else {
            resultDate += (monthOfYear + 1) + "/";
        }

        resultDate += year;

        // Both the label and the form are updated, so the next search uses the date that is shown.
        // Any other tag is ignored.
        if ("FromDate".equals(tag)) {
            lblFromDate.setText(resultDate);
            inventorySearchForm.FromDate = resultDate;
        } else if ("ToDate".equals(tag)) {
            lblToDate.setText(resultDate);
            inventorySearchForm.ToDate = resultDate;
        }
    }

    @Override
    public void OnItemSelected(SelectControl item) {
        String tag = searchableSpinnerDialogFragment.getTag();
        // Only the "Customer" tag stores a value; with any other tag the dialog is just dismissed.
        switch (tag) {
            case "Customer":
                // Choosing the "All" row stores CustomerID 0.
                inventorySearchForm.CustomerID = item.Value;
                lblCustomer.setText(item.Text);
                break;
        }

        searchableSpinnerDialogFragment.dismiss();
    }


    /**
     * The lookup runs off the main thread, and all view and list changes happen in onPostExecute
     * on the UI thread.
     */
    public class SearchFilterAsync extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loaderContainer.setVisibility(View.VISIBLE);
            itemsContainer.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... strings) {

            // Skipped on a back-stack return so the earlier lists and choices are not replaced.
            if (!isBackStack) inventorySearchForm.getSearchForm(true, getContext());

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // An "All" entry with ID 0 goes first in the status, branch and customer lists. This
            // is done only on a fresh load, so a rebuilt view never gets a second "All" row.
            if (!isBackStack) {
            ArrayList<OrderStatus> statusList = new ArrayList<>();
            OrderStatus cm = new OrderStatus();
            cm.StatusID = 0;
            cm.ArabicStatusName = "الكل";
            cm.EnglishStatusName = "All";
            statusList.add(cm);
            statusList.addAll(inventorySearchForm.StatusList);
            inventorySearchForm.StatusList = statusList;

            ArrayList<Branch> branchList = new ArrayList<>();
            Branch bm = new Branch();
            bm.BranchID = 0;
            bm.ArabicBranchName = "الكل";
            bm.EnglishBranchName = "All";
            branchList.add(bm);
            branchList.addAll(inventorySearchForm.Branches);
            inventorySearchForm.Branches = branchList;

            ArrayList<Customer> customerList = new ArrayList<>();
            Customer custm = new Customer();
            custm.CustomerID = 0;
            custm.ArabicCustomerName = "الكل";
            custm.EnglishCustomerName = "All";
            customerList.add(custm);
            customerList.addAll(inventorySearchForm.Customers);
            inventorySearchForm.Customers = customerList;

            // Month is converted to 1-based here so it can be formatted straight into a date
            // string.
            calendar = Calendar.getInstance();
            Year = calendar.get(Calendar.YEAR);
            Month = calendar.get(Calendar.MONTH) + 1;

            if (isMonthly) {
                Month = calendar.get(Calendar.MONTH) + 1;
                if (Month > 12) {
                    Month = 12;
                }

                // The real length of the current month gives the end date: in April, FromDate
                // becomes "01/04/" and ToDate becomes "30/04/", each followed by the year.
                int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                inventorySearchForm.ToDate = "";
                if (maxDay < 10)
                    inventorySearchForm.ToDate += "0" + maxDay + "/";
                else
                    inventorySearchForm.ToDate += maxDay + "/";

                inventorySearchForm.FromDate = "01/";
                if (Month < 10) {
                    inventorySearchForm.FromDate += "0" + Month + "/";
                    inventorySearchForm.ToDate += "0" + Month + "/";
                } else {
                    inventorySearchForm.FromDate += Month + "/";
                    inventorySearchForm.ToDate += Month + "/";
                }
                inventorySearchForm.FromDate += Year;
                inventorySearchForm.ToDate += Year;
            } else {
                // Outside monthly mode the default covers the whole current calendar year.
                inventorySearchForm.FromDate = "01/01/" + Year;
                inventorySearchForm.ToDate = "31/12/" + Year;
            }
            }

            loaderContainer.setVisibility(View.GONE);
            itemsContainer.setVisibility(View.VISIBLE);

            // New adapters are built on each run because each view has new spinners, even when the
            // lists themselves are kept.
            BranchAdapter branchAdapter = new BranchAdapter(getContext(), R.layout.sample_spinner_item_layout, inventorySearchForm.Branches);
            spinnerBranches.setAdapter(branchAdapter);

            OrderStatusAdapter statusAdapter = new OrderStatusAdapter(getContext(), R.layout.sample_spinner_item_layout, inventorySearchForm.StatusList);
            spinnerInventoryStatus.setAdapter(statusAdapter);

            lblFromDate.setText(inventorySearchForm.FromDate);
            lblToDate.setText(inventorySearchForm.ToDate);

            // Shows the form's selected customer in the language chosen by direction.
            String CustomerText = direction.contains("ltr") ? inventorySearchForm.getSelectedCustomer().EnglishCustomerName : inventorySearchForm.getSelectedCustomer().ArabicCustomerName;
            lblCustomer.setText(CustomerText);

            // Restores the saved positions, so after a back-stack return the spinners show the
            // earlier choices.
            spinnerInventoryStatus.setSelection(inventorySearchForm.StatusIndex);
            spinnerBranches.setSelection(inventorySearchForm.BranchIndex);

            // Index and ID are written together, so the search uses the status and branch shown.
            spinnerInventoryStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    inventorySearchForm.StatusIndex = i;
                    // The index is read from the list that has "All" at position 0, so choosing
                    // the first row stores ID 0.
                    inventorySearchForm.StatusID = inventorySearchForm.StatusList.get(i).StatusID;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            spinnerBranches.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    inventorySearchForm.BranchIndex = i;
                    // Same scheme as the status spinner: position 0 is "All" and stores BranchID
                    // 0.
                    inventorySearchForm.BranchID = inventorySearchForm.Branches.get(i).BranchID;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            // Opens the filter sheet when there are no results yet, for example on the first
            // visit.
            if (Inventories.size() == 0) {
                showFilter();
            }
        }
    }

    /**
     * Runs the search with the current form and swaps the results into the kept adapter.
     */
    public class SearchAsync extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The sheet is hidden before loading so the list is not covered when results arrive.
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

            // Written just before each search, so the results are always for the user last passed
            // to setLoggedUser.
            inventorySearchForm.EmpID = loggedUser.UserID;

            loaderContainer.setVisibility(View.VISIBLE);
            itemsContainer.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... strings) {

            // Replaces the Inventories reference with the fetched list, which the adapter receives
            // in onPostExecute.
            Inventories = inventorySearchForm.GetSearchResult(getContext());

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            loaderContainer.setVisibility(View.GONE);
            itemsContainer.setVisibility(View.VISIBLE);
            // The adapter is refreshed only after the list container is visible again.
            inventoryAdapter.refreshEvents(Inventories);
        }
    }
}
