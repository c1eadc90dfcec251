/*
 * Lists sales orders and lets the user filter them through a dialog. setLoggedUser must run before
 * the view is first created, since it is the only place orderSearchForm is made and both
 * background tasks read it. On a fresh (non-back-stack) view, SearchFilterAsync loads the filter
 * lookups off the main thread, puts an "All" choice with ID 0 at the head of each list, and sets a
 * month or year date range. If no orders are held yet it opens the filter dialog; otherwise it
 * runs SearchAsync at once. OnSalesOrderSearchRequest takes the form back from the dialog and may
 * start SearchAsync, which swaps the order list into the adapter.
 */
package com.galromex.epioneercrm.SalesOrders;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galromex.crmdomain.control.Employee;
import com.galromex.crmdomain.control.partners.Customer;
import com.galromex.crmdomain.lkp.Branch;
import com.galromex.crmdomain.lkp.OrderStatus;
import com.galromex.crmdomain.warehouses.Warehouse;
import com.galromex.crmdomain.warehouses.orders.Order;
import com.galromex.crmdomain.warehouses.orders.OrderSearchForm;
import com.galromex.epioneercrm.Adapters.SalesOrdersAdapter;
import com.galromex.epioneercrm.Domain.SYS.LoggedUser;
import com.galromex.epioneercrm.Interface.OnFragmentRequestListener;
import com.galromex.epioneercrm.Interface.OnSalesOrderSearchRequestListener;
import com.galromex.epioneercrm.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Calendar;

public class AllSalesOrdersFragment extends Fragment implements View.OnClickListener, OnSalesOrderSearchRequestListener {
    private Typeface font;
    private OnFragmentRequestListener mListener;

    private RelativeLayout loaderContainer;
    private FloatingActionButton btnFilter;

    private String direction;
    private RecyclerView recyclerViewItems;
    private LinearLayoutManager linearManager;

    private LoggedUser loggedUser;

    /**
     * Shared by both tasks and the filter dialog; the dialog gets this same instance, and the
     * callback may replace it with the form it returns.
     */
    private OrderSearchForm orderSearchForm;

    private SalesOrdersAdapter ordersAdapter;

    /**
     * When true, onCreateView skips the reload, so the orders and adapter kept on this instance
     * are shown again as they were.
     */
    private boolean isBackStack = false;
    private boolean isMonthly = false;
    // Set when the filter is due while the screen is stopped; onResume shows it then.
    private boolean isFilterPending = false;

    private Calendar calendar;
    private int Day;
    private int Month;
    private int Year;

    private AllSalesOrdersFilterFragment allSalesOrdersFilterFragment;

    /**
     * Filled by SearchAsync and handed to the adapter; an empty list on the first load makes
     * SearchFilterAsync open the filter instead of searching.
     */
    private ArrayList<Order> Orders;

    public AllSalesOrdersFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.all_sales_orders_fragment, container, false);
        font = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/Cordoba.ttf");
        direction = inflater.getContext().getResources().getString(R.string.direction);

        // Link Controls
        recyclerViewItems = (RecyclerView) view.findViewById(R.id.recyclerViewOrders);
        loaderContainer = (RelativeLayout) view.findViewById(R.id.loaderContainer);
        btnFilter = (FloatingActionButton) view.findViewById(R.id.btnFilter);

        // Set Properties
        recyclerViewItems.setHasFixedSize(true);

        linearManager = new LinearLayoutManager(getContext());
        recyclerViewItems.setLayoutManager(linearManager);

        // The list and adapter survive view recreation on this instance, so a new RecyclerView
        // gets the old data rather than an empty list.
        if (Orders == null)
            Orders = new ArrayList<>();

        if (ordersAdapter == null)
            ordersAdapter = new SalesOrdersAdapter(Orders, getContext());
        recyclerViewItems.setAdapter(ordersAdapter);

        // Set Listeners
        btnFilter.setOnClickListener(this);
        // The dialog is made once per fragment instance, so it keeps its state when this view is
        // rebuilt.
        if (allSalesOrdersFilterFragment == null) {
            allSalesOrdersFilterFragment = new AllSalesOrdersFilterFragment();
            allSalesOrdersFilterFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            allSalesOrdersFilterFragment.setTargetFragment(this, 1);
        }
        // Skipped for a back-stack return so the last results and filters are kept without another
        // network round trip.
        if (!isBackStack)
            new SearchFilterAsync().execute();

        return view;
    }

    /**
     * isBackStack here decides whether the next onCreateView reloads; the token is copied onto the
     * form on every call.
     */
    public void setLoggedUser(LoggedUser loggedUser, boolean isMonthly, boolean isBackStack){
        // The search form is created on the first call only, so later calls keep the filters set.
        if (this.orderSearchForm == null) this.orderSearchForm = new OrderSearchForm();
        this.loggedUser = loggedUser;
        this.isBackStack = isBackStack;
        this.isMonthly = isMonthly;
        this.orderSearchForm.token = loggedUser.Token;
    }

    private void btnFilter_Click(View view) {
        showFilter();
    }

    private void showFilter() {
        // A load that ends after the screen is gone shows nothing.
        if (getActivity() == null) return;
        // Showing a DialogFragment after the state is saved commits a fragment transaction that
        // throws, so the dialog is deferred until onResume.
        if (isStateSaved()) {
            isFilterPending = true;
            return;
        }
        allSalesOrdersFilterFragment.setSearchForm(orderSearchForm);
        allSalesOrdersFilterFragment.show(getActivity().getSupportFragmentManager(), null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFilterPending) {
            isFilterPending = false;
            showFilter();
        }
    }

    @Override
    public void OnSalesOrderSearchRequest(OrderSearchForm orderSearchForm, boolean isNeedtToSearch) {
        // The returned form replaces the current one, so later searches and reopenings of the
        // filter use the user's choices.
        this.orderSearchForm = orderSearchForm;
        allSalesOrdersFilterFragment.dismiss();

        // When false, the new filters are stored but no search runs until a later request.
        if (isNeedtToSearch)
            new SearchAsync().execute();
    }

    @Override
    public void onClick(View view) {
        int viewID = view.getId();

        if (viewID == btnFilter.getId())
            btnFilter_Click(view);
    }

    public class SearchFilterAsync extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loaderContainer.setVisibility(View.VISIBLE);
            recyclerViewItems.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... strings) {
            // Blocking network or database work, so it must stay off the main thread; it fills the
            // form's lookup lists that onPostExecute then extends.
            orderSearchForm.getSearchForm(false, getContext());
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Each lookup list gets an extra first entry with ID 0 labelled "All" in Arabic and
            // English, so ID 0 means no filter on that field. Running this a second time on the
            // same form would add a second "All".
            ArrayList<OrderStatus> tStatus = new ArrayList<>();
            OrderStatus tStatusModel = new OrderStatus();
            tStatusModel.StatusID = 0;
            tStatusModel.ArabicStatusName = "الكل";
            tStatusModel.EnglishStatusName = "All";
            tStatus.add(tStatusModel);
            tStatus.addAll(orderSearchForm.OrdersStatus);
            orderSearchForm.OrdersStatus = tStatus;

            ArrayList<Branch> tBranches = new ArrayList<>();
            Branch tBranchModel = new Branch();
            tBranchModel.BranchID = 0;
            tBranchModel.ArabicBranchName = "الكل";
            tBranchModel.EnglishBranchName = "All";
            tBranches.add(tBranchModel);
            tBranches.addAll(orderSearchForm.Branches);
            orderSearchForm.Branches = tBranches;

            ArrayList<Warehouse> tWarehouses = new ArrayList<>();
            Warehouse tWarehouseModel = new Warehouse();
            tWarehouseModel.WarehouseID = 0;
            tWarehouseModel.ArabicWarehouseName = "الكل";
            tWarehouseModel.EnglishWarehouseName = "All";
            tWarehouses.add(tWarehouseModel);
            tWarehouses.addAll(orderSearchForm.Warehouses);
            orderSearchForm.Warehouses = tWarehouses;

            ArrayList<Customer> tCustomers = new ArrayList<>();
            Customer tCustomerModel = new Customer();
            tCustomerModel.CustomerID = 0;
            tCustomerModel.ArabicCustomerName = "الكل";
            tCustomerModel.EnglishCustomerName = "All";
            tCustomers.add(tCustomerModel);
            tCustomers.addAll(orderSearchForm.Customers);
            orderSearchForm.Customers = tCustomers;

            ArrayList<Employee> tEmployees = new ArrayList<>();
            Employee tEmployeeModel = new Employee();
            tEmployeeModel.EmployeeID = 0;
            tEmployeeModel.ArabicFullName = "الكل";
            tEmployeeModel.EnglishFullName = "All";
            tEmployees.add(tEmployeeModel);
            tEmployees.addAll(orderSearchForm.Employees);
            orderSearchForm.Employees = tEmployees;

            // Dates are written as dd/MM/yyyy. Calendar.MONTH counts from 0, so adding 1 gives 1
            // to 12.
            calendar = Calendar.getInstance();
            Year = calendar.get(Calendar.YEAR);
            Month = calendar.get(Calendar.MONTH) + 1;

            if (isMonthly) {
                Month = calendar.get(Calendar.MONTH);
                Month = Month + 1;

                if (Month > 12)
                    Month = 12;
                // The real last day of the current month: in April this gives 30, so the range
                // becomes 01/04/<year> to 30/04/<year>.
                int toDate = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

                orderSearchForm.ToDate = "";

                // Day and month are zero-padded to two digits, for example day 9 gives "09/" and
                // month 4 gives "04/".
                if (toDate < 10) {
                    orderSearchForm.ToDate += "0" + toDate + "/";
                } else {
                    orderSearchForm.ToDate += toDate + "/";
                }

                orderSearchForm.FromDate = "01/";

                if (Month < 10) {
                    orderSearchForm.FromDate += "0" + Month + "/";

                    orderSearchForm.ToDate += "0" + Month + "/";
                } else {
                    orderSearchForm.FromDate += Month + "/";
                    orderSearchForm.ToDate += Month + "/";
                }

                orderSearchForm.FromDate += Year;

                orderSearchForm.ToDate += Year;
            } else {
                // Without the monthly flag the range covers the whole current calendar year.
                orderSearchForm.FromDate = "01/01/" + Year;
                orderSearchForm.ToDate = "31/12/" + Year;
            }

            loaderContainer.setVisibility(View.GONE);
            recyclerViewItems.setVisibility(View.VISIBLE);

            // On first entry the list is still empty, so the user picks filters before any search.
            if (Orders.size() == 0) {
                showFilter();
            } else {
                new SearchAsync().execute();
            }
        }
    }

    public class SearchAsync extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Replaces the field with the server result on the background thread; the adapter only
            // sees it in onPostExecute, on the main thread.
            Orders = orderSearchForm.GetSearchResult(getContext());

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            ordersAdapter.refreshEvents(Orders);
        }
    }
}
