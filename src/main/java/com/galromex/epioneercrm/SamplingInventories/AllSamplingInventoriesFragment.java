/*
 * Shows sampling inventories in a list and lets the user narrow them with a bottom-sheet filter of
 * date range, branch, status, customer and employee. setLoggedUser prepares the shared search form
 * and token before the view exists. SearchFilterAsync then fills the form's lookup lists off the
 * main thread, adds an "All" choice with ID 0 to each list, sets a default date range and binds
 * the filter controls. Click, date and picker callbacks write the chosen values into that same
 * form. SearchAsync runs the search with the form and hands the results to the list adapter.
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

import com.galromex.crmdomain.control.Employee;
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
 * One instance handles its own clicks, date picks and searchable-picker picks, so each callback
 * tells its sources apart by view ID or by the tag the dialog was shown with.
 */
public class AllSamplingInventoriesFragment extends Fragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener, SearchableSpinnerDialogFragment.OnItemSelectedListener {

    private Typeface font;
    /**
     * The current search results. The adapter gets this list at creation, and SearchAsync later
     * replaces it with a new list and passes that to the adapter.
     */
    private ArrayList<SamplingInventory> Inventories;
    private RecyclerView recyclerViewItems;
    private LinearLayoutManager linearManager;
    private FloatingActionButton btnFilter;
    private BottomSheetBehavior bottomSheetBehavior;
    private TextView lblFromDateTitle, lblFromDate, lblToDateTitle, lblToDate, lblBranchTitle;
    private TextView lblEmployeeTitle, lblEmployee, lblInventoryStatusTitle, btnSearch;
    private TextView lblCustomerTitle, lblCustomer;
    private SamplingInventoryAdapter inventoryAdapter;
    private RelativeLayout loaderContainer, itemsContainer;
    private Spinner spinnerBranches, spinnerInventoryStatus;
    private Calendar calendar;
    private int Month, Year, Day;
    private OnFragmentRequestListener mListener;
    private LoggedUser loggedUser;
    /**
     * When true, SearchFilterAsync skips both the lookup load and the "All" and date defaults, and
     * only rebinds the controls to the form already held.
     */
    private boolean isBackStack = false;
    /**
     * Selects the default date range on a first load: the current month when true, the whole
     * current year when false.
     */
    private boolean isMonthly = false;
    /**
     * One dialog is reused for both customers and employees. The tag it was last shown with
     * decides which form field a pick updates.
     */
    private SearchableSpinnerDialogFragment searchableSpinnerDialogFragment;
    /**
     * Any value containing "ltr" selects the English names; any other value selects the Arabic
     * names.
     */
    private String direction;
    /**
     * Holds the lookup lists, selected IDs, spinner indexes, date range and token that every task
     * and callback reads and writes. setLoggedUser creates it.
     */
    private SamplingInventorySearchForm inventorySearchForm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /***
         Initiate View
         ***/
        View view = inflater.inflate(R.layout.all_sampling_inventories_fragment, container, false);
        // The font is read from assets each time the view is created, and then applied to every
        // filter label and to the search button.
        font = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/Cordoba.ttf");
        direction = inflater.getContext().getResources().getString(R.string.direction);
        recyclerViewItems = view.findViewById(R.id.recyclerViewItems);
        loaderContainer = view.findViewById(R.id.loaderContainer);
        itemsContainer = view.findViewById(R.id.itemsContainer);
        btnFilter = view.findViewById(R.id.btnFilter);
        lblFromDateTitle = view.findViewById(R.id.lblFromDateTitle);
        lblFromDate = view.findViewById(R.id.lblFromDate);
        lblToDateTitle = view.findViewById(R.id.lblToDateTitle);
        lblToDate = view.findViewById(R.id.lblToDate);
        lblBranchTitle = view.findViewById(R.id.lblBranchTitle);
        lblCustomerTitle = view.findViewById(R.id.lblCustomerTitle);
        lblCustomer = view.findViewById(R.id.lblCustomer);
        lblEmployeeTitle = view.findViewById(R.id.lblEmployeeTitle);
        lblEmployee = view.findViewById(R.id.lblEmployee);
        lblInventoryStatusTitle = view.findViewById(R.id.lblInventoryStatusTitle);
        btnSearch = view.findViewById(R.id.btnSearch);
        spinnerBranches = view.findViewById(R.id.spinnerBranches);
        spinnerInventoryStatus = view.findViewById(R.id.spinnerInventoryStatus);

        /***
         Set Typeface
         ***/
        lblFromDateTitle.setTypeface(font);
        lblFromDate.setTypeface(font);
        lblToDateTitle.setTypeface(font);
        lblToDate.setTypeface(font);
        lblBranchTitle.setTypeface(font);
        lblCustomerTitle.setTypeface(font);
        lblCustomer.setTypeface(font);
        lblEmployeeTitle.setTypeface(font);
        lblEmployee.setTypeface(font);
        lblInventoryStatusTitle.setTypeface(font);
        btnSearch.setTypeface(font);

        LinearLayout filter = view.findViewById(R.id.samplingInventoryFilterControl);
        // The filter layout is driven as a bottom sheet. showFilter expands it and SearchAsync
        // hides it.
        bottomSheetBehavior = BottomSheetBehavior.from(filter);

        lblFromDate.setOnClickListener(this);
        lblToDate.setOnClickListener(this);
        lblCustomer.setOnClickListener(this);
        lblEmployee.setOnClickListener(this);
        btnSearch.setOnClickListener(this);

        searchableSpinnerDialogFragment = new SearchableSpinnerDialogFragment();
        searchableSpinnerDialogFragment.setStyle(SearchableSpinnerDialogFragment.STYLE_NO_TITLE, 0);
        // This fragment is set as the dialog's target, and setItems also passes this fragment as
        // the listener, so picks come back through OnItemSelected.
        searchableSpinnerDialogFragment.setTargetFragment(this, 1);
        /***
         Initiate RecyclerView
         ***/
        recyclerViewItems.setHasFixedSize(true);
        linearManager = new LinearLayoutManager(getContext());
        recyclerViewItems.setLayoutManager(linearManager);
        // The list and adapter survive view recreation on the same instance, so results that were
        // already loaded reappear without a new search.
        if (Inventories == null) Inventories = new ArrayList<>();
        if (inventoryAdapter == null)
            inventoryAdapter = new SamplingInventoryAdapter(Inventories, getContext());
        recyclerViewItems.setAdapter(inventoryAdapter);

        btnFilter.setOnClickListener(this);
        // Filter data is loaded only on a first visit. A fragment restored from the back stack
        // keeps the form it already loaded and only refills the filter controls.
        new SearchFilterAsync().execute();
        return view;
    }

    /**
     * Must be called before the view is created, because onCreateView and both tasks read
     * inventorySearchForm and its token. The search form is made on the first call only, so later
     * calls keep its filters. isBack set to true skips loading the filter data in onCreateView.
     */
    public void setLoggedUser(LoggedUser user, boolean isMonthlyCard, boolean isBack) {
        if (inventorySearchForm == null) inventorySearchForm = new SamplingInventorySearchForm();
        loggedUser = user;
        isMonthly = isMonthlyCard;
        isBackStack = isBack;
        inventorySearchForm.token = loggedUser.Token;
    }

    /**
     * Builds the picker items in the same order as the form's customer list. After a first filter
     * load this includes the "All" entry with Value 0 at the front.
     */
    private ArrayList<SelectControl> getCustomerItems() {
        ArrayList<SelectControl> selectTeams = new ArrayList<>();
        SelectControl control = new SelectControl();
        for (Customer entity : inventorySearchForm.Customers) {
            control = new SelectControl();
            // Each item's text follows the layout direction, so the picker shows the same language
            // as the customer label.
            control.Text = (direction.contains("ltr") ? entity.EnglishCustomerName : entity.ArabicCustomerName);
            control.Value = entity.CustomerID;
            selectTeams.add(control);
        }
        return selectTeams;
    }

    /**
     * The employee version of getCustomerItems: it maps ID and full name the same way and also
     * starts with the "All" entry once the filter data is loaded.
     */
    private ArrayList<SelectControl> getEmployeesItems() {
        ArrayList<SelectControl> selectTeams = new ArrayList<>();
        SelectControl control = new SelectControl();
        for (Employee entity : inventorySearchForm.Employees) {
            control = new SelectControl();
            control.Text = (direction.contains("ltr") ? entity.EnglishFullName : entity.ArabicFullName);
            control.Value = entity.EmployeeID;
            selectTeams.add(control);
        }
        return selectTeams;
    }


    // Show filter event
    private void btnFilter_Click(View view) {
        showFilter();
    }

    private void showFilter() {
        // Opens the filter sheet fully. btnFilter calls it, and SearchFilterAsync calls it when no
        // results are loaded yet.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }


    private void lblFromDate_Click(View view) {
        Calendar now = Calendar.getInstance();
        // The picker always opens on today's date rather than on the date the label shows.
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );
        dpd.setTitle(getResources().getString(R.string.select_date_title));
        dpd.setCancelText(getResources().getString(R.string.cancel_date_text));
        dpd.setOkText(getResources().getString(R.string.submit_date_text));
        // The "FromDate" tag is how onDateSet knows which end of the range to fill.
        dpd.show(getActivity().getSupportFragmentManager(), "FromDate");
    }

    private void lblToDate_Click(View view) {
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
        // The "ToDate" tag sends the picked date to the upper bound in onDateSet.
        dpd.show(getActivity().getSupportFragmentManager(), "ToDate");
    }

    private void lblCustomer_Click(View view) {
        searchableSpinnerDialogFragment.setTitle(getResources().getString(R.string.customer_spinner_title));
        // The item list is rebuilt on every open, so it reflects the form's current customer list.
        searchableSpinnerDialogFragment.setItems(getCustomerItems(), this);
        searchableSpinnerDialogFragment.show(getActivity().getSupportFragmentManager(), "Customer");
    }

    private void lblEmployee_Click(View view) {
        searchableSpinnerDialogFragment.setTitle(getResources().getString(R.string.employee_spinner_title));
        searchableSpinnerDialogFragment.setItems(getEmployeesItems(), this);
        // The dialog instance is the same one the customer picker uses. Only the title, the items
        // and the tag change.
        searchableSpinnerDialogFragment.show(getActivity().getSupportFragmentManager(), "Employee");
    }

    private void btnSearch_Click(View view) {
        // Each search creates a new task because an AsyncTask instance can run only once.
        SearchAsync searchAsync = new SearchAsync();
        searchAsync.execute();
    }


    @Override
    public void onClick(View view) {
        // The ID is compared against every handled view in turn, and each match calls its own
        // handler.
        int id = view.getId();
        if (id == btnFilter.getId()) {
            btnFilter_Click(view);
        }
        if (id == lblFromDate.getId()) {
            lblFromDate_Click(view);
        }
        if (id == lblToDate.getId()) {
            lblToDate_Click(view);
        }
        if (id == lblCustomer.getId()) {
            lblCustomer_Click(view);
        }
        if (id == lblEmployee.getId()) {
            lblEmployee_Click(view);
        }
        if (id == btnSearch.getId()) {
            btnSearch_Click(view);
        }
    }


    @Override
    public void onDateSet(DatePickerDialog dateDialog, int year, int monthOfYear, int dayOfMonth) {
        // The tag given in show() says whether this pick is the lower or the upper bound.
        String target = dateDialog.getTag();
        String date = "";
        // Day and month are zero-padded to two digits in day/month/year order. For example, day 5
        // becomes "05", and month index 2 becomes "03" because the picker's months start at 0.
        if (dayOfMonth < 10)
            date = "0" + dayOfMonth + "/";
        else date = dayOfMonth + "/";

        if ((monthOfYear + 1) < 10)
            date = date + "0" + (monthOfYear + 1) + "/";
        else date = date + (monthOfYear + 1) + "/";

        date = date + year;
        // Both the label and the form are updated, so the next search uses exactly the text shown.
        // A dialog with any other tag changes nothing.
        if ("FromDate".equals(target)) {
            lblFromDate.setText(date);
            inventorySearchForm.FromDate = date;
        } else if ("ToDate".equals(target)) {
            lblToDate.setText(date);
            inventorySearchForm.ToDate = date;
        }
    }

    @Override
    public void OnItemSelected(SelectControl selectedItem) {
        // Because the dialog is shared, its tag is whichever of "Customer" or "Employee" the last
        // show call used.
        String tag = searchableSpinnerDialogFragment.getTag();
        switch (tag) {
            case "Customer":
                // Picking the "All" entry stores ID 0.
                inventorySearchForm.CustomerID = selectedItem.Value;
                lblCustomer.setText(selectedItem.Text);
                break;
            case "Employee":
                inventorySearchForm.EmpID = selectedItem.Value;
                lblEmployee.setText(selectedItem.Text);
                break;
        }

        // The picker is closed only after the choice is stored and shown.
        searchableSpinnerDialogFragment.dismiss();
    }

    /**
     * Loads the filter lookups off the main thread and then binds every filter control to the
     * search form. The loader stays visible until onPostExecute has finished.
     */
    public class SearchFilterAsync extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loaderContainer.setVisibility(View.VISIBLE);
            itemsContainer.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            // The form's own lookup call fills its lists in the background. On a back-stack visit
            // the lists already loaded are kept.
            if (!isBackStack) inventorySearchForm.getSearchForm(false,getContext());
            return null;
        }

        @Override
        protected void onPostExecute(String messages) {
            // The "All" entries and the default dates are added only after a fresh load. Running
            // them again on kept lists would add a second "All" row.
            if (!isBackStack) {
            ArrayList<OrderStatus> statuses = new ArrayList<>();
            OrderStatus status = new OrderStatus();
            status.StatusID = 0;
            status.ArabicStatusName = "الكل";
            status.EnglishStatusName = "All";
            statuses.add(status);
            statuses.addAll(inventorySearchForm.StatusList);
            // Each list is replaced by a new one with "All" at index 0 and the loaded entries
            // after it, so spinner index 0 means no filter, with ID 0.
            inventorySearchForm.StatusList = statuses;

            ArrayList<Branch> branches= new ArrayList<>();
            Branch branch = new Branch();
            branch.BranchID = 0;
            branch.ArabicBranchName = "الكل";
            branch.EnglishBranchName = "All";
            branches.add(branch);
            branches.addAll(inventorySearchForm.Branches);
            inventorySearchForm.Branches = branches;

            ArrayList<Customer> customers = new ArrayList<>();
            Customer customer = new Customer();
            customer.CustomerID = 0;
            customer.ArabicCustomerName = "الكل";
            customer.EnglishCustomerName = "All";
            customers.add(customer);
            customers.addAll(inventorySearchForm.Customers);
            inventorySearchForm.Customers = customers;

            ArrayList<Employee> employees = new ArrayList<>();
            Employee employee = new Employee();
            employee.EmployeeID = 0;
            employee.ArabicFullName = "الكل";
            employee.EnglishFullName = "All";
            employees.add(employee);
            employees.addAll(inventorySearchForm.Employees);
            inventorySearchForm.Employees = employees;

            calendar = Calendar.getInstance();
            Year = calendar.get(Calendar.YEAR);
            // Calendar months start at 0, so one is added to get the 1-12 month used in the date
            // strings.
            Month = calendar.get(Calendar.MONTH) + 1;

            if (isMonthly) {
                Month = calendar.get(Calendar.MONTH) + 1;
                if (Month > 12)
                    Month = 12;
                // This is the number of days in the current month, which is 28 to 31 and depends
                // on the month and on leap years.
                int lastDay = calendar.getActualMaximum(Calendar.DATE);

                // ToDate starts with the last day and FromDate with "01". Both then get the same
                // padded month and the year. For a ninth month with 30 days this gives "01/09/"
                // and "30/09/", each followed by the year.
                inventorySearchForm.ToDate = "";
                if (lastDay < 10)
                    inventorySearchForm.ToDate += ("0" + lastDay + "/");
                else
                    inventorySearchForm.ToDate += (lastDay + "/");
                inventorySearchForm.FromDate = "01/";
                if (Month < 10) {
                    inventorySearchForm.FromDate += ("0" + Month + "/");
                    inventorySearchForm.ToDate += ("0" + Month + "/");
                } else {
                    inventorySearchForm.FromDate += (Month + "/");
                    inventorySearchForm.ToDate += (Month + "/");
                }
                inventorySearchForm.FromDate += Year;
                inventorySearchForm.ToDate += Year;
            } else {
                // Outside monthly mode the range covers the whole current year, in the same
                // day/month/year format.
                inventorySearchForm.FromDate = "01/01/" + Year;
                inventorySearchForm.ToDate = "31/12/" + Year;
            }
            }
            loaderContainer.setVisibility(View.GONE);
            itemsContainer.setVisibility(View.VISIBLE);

            // The spinners read the form's lists, which after a first load start with the "All"
            // entries.
            BranchAdapter branchAdapter = new BranchAdapter(getContext(), R.layout.sample_spinner_item_layout, inventorySearchForm.Branches);
            spinnerBranches.setAdapter(branchAdapter);

            OrderStatusAdapter orderStatusAdapter = new OrderStatusAdapter(getContext(), R.layout.sample_spinner_item_layout, inventorySearchForm.StatusList);
            spinnerInventoryStatus.setAdapter(orderStatusAdapter);

            lblFromDate.setText(inventorySearchForm.FromDate);
            lblToDate.setText(inventorySearchForm.ToDate);

            // The labels show whatever customer and employee the form reports as selected, in the
            // language chosen by direction.
            String customerName = (direction.contains("ltr") ? inventorySearchForm.getSelectedCustomer().EnglishCustomerName : inventorySearchForm.getSelectedCustomer().ArabicCustomerName);
            lblCustomer.setText(customerName);
            String employeeName = (direction.contains("ltr") ? inventorySearchForm.getSelectedEmployee().EnglishFullName : inventorySearchForm.getSelectedEmployee().ArabicFullName);
            lblEmployee.setText(employeeName);

            // The spinners are set to the indexes stored in the form, so a back-stack visit shows
            // the previous status and branch.
            spinnerInventoryStatus.setSelection(inventorySearchForm.StatusIndex);
            spinnerBranches.setSelection(inventorySearchForm.BranchIndex);

            // Index and ID are written together, so the search uses the status and branch shown.
            spinnerInventoryStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    inventorySearchForm.StatusIndex = i;
                    // The position is read from StatusList, which is the same list the adapter
                    // shows, so the index and the ID stay in step.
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
                    // The branch ID comes from the same list the branch adapter shows, so the
                    // stored ID matches the visible branch.
                    inventorySearchForm.BranchID = inventorySearchForm.Branches.get(i).BranchID;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            // When no results are loaded yet, the filter opens right away so the user can start a
            // search.
            if(Inventories.size() == 0)
                showFilter();
        }
    }

    /**
     * Runs the search with the current form and shows the results. The filter sheet is hidden
     * while the loader is visible.
     */
    public class SearchAsync extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The sheet is hidden before the search starts, so the results are not covered when
            // they appear.
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            loaderContainer.setVisibility(View.VISIBLE);
            itemsContainer.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            // The field is replaced from the background thread and read again only in
            // onPostExecute on the main thread, after this step has returned.
            Inventories = inventorySearchForm.GetSearchResult(getContext());
            return null;
        }

        @Override
        protected void onPostExecute(String messages) {
            loaderContainer.setVisibility(View.GONE);
            itemsContainer.setVisibility(View.VISIBLE);
            // The adapter gets the new list object, because the one it was built with is no longer
            // the field's value.
            inventoryAdapter.refreshEvents(Inventories);
        }
    }
}
