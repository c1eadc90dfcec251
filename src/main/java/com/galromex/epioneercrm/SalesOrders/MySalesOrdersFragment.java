/*
 * Shows the logged-in user's sales orders in a list and lets the user narrow them through a filter
 * dialog opened by a floating button. setLoggedUser must run before the view exists, because it
 * creates the search form and stores the token that onCreateView's background load then uses.
 * Unless the fragment comes back from the back stack, SearchFilterAsync loads the lookup lists,
 * puts an "All" entry at the front of each, and sets a default date range. It then either opens
 * the filter or runs SearchAsync. The dialog reports back through OnSalesOrderSearchRequest. A
 * search there replaces Orders and refreshes the adapter.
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

public class MySalesOrdersFragment extends Fragment implements View.OnClickListener, OnSalesOrderSearchRequestListener {

    private Typeface font;
    private LoggedUser loggedUser;
    private OrderSearchForm orderSearchForm;
    /**
     * SearchAsync replaces this list on a background thread. The adapter gets the new list through
     * refreshEvents, because it was built with the first list.
     */
    private ArrayList<Order> Orders;
    private String direction;


    private RecyclerView recyclerViewItems;
    private RelativeLayout loaderContainer;

    private OnFragmentRequestListener mListener;

    private LinearLayoutManager linearManager;
    private SalesOrdersAdapter ordersAdapter;
    private Calendar calendar;

    private int Year;
    private int Month;
    private int Day;

    private MySalesOrdersFilterFragment mySalesOrdersFilterFragment;
    private FloatingActionButton btnFilter;
    /**
     * When true, onCreateView skips SearchFilterAsync. The lookups, dates and Orders already held
     * by this instance are reused as they are.
     */
    private boolean isBackStack = false;

    /**
     * Chooses the default date range in SearchFilterAsync: the current month when true, the whole
     * current year when false.
     */
    private boolean isMonthly = false;
    // Set when the filter is due while the screen is stopped; onResume shows it then.
    private boolean isFilterPending = false;

    public MySalesOrdersFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.my_sales_orders_fragment, container, false);

        font = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/Cordoba.ttf");
        direction = inflater.getContext().getResources().getString(R.string.direction);


        recyclerViewItems = root.findViewById(R.id.recyclerViewOrders);
        loaderContainer = root.findViewById(R.id.loaderContainer);
        btnFilter = root.findViewById(R.id.btnFilter);

        recyclerViewItems.setHasFixedSize(true);
        linearManager = new LinearLayoutManager(getContext());
        recyclerViewItems.setLayoutManager(linearManager);


        // The list and adapter are created only when null. A view rebuilt on the same fragment
        // instance therefore shows the orders already loaded instead of an empty list.
        if (Orders == null) {
            Orders = new ArrayList<>();
        }
        if (ordersAdapter == null) {
            ordersAdapter = new SalesOrdersAdapter(Orders, getContext());
        }
        recyclerViewItems.setAdapter(ordersAdapter);


        btnFilter.setOnClickListener(this);


        // The dialog is built once and reused for every open. It is registered with this fragment
        // as its target under request code 1.
        if (mySalesOrdersFilterFragment == null) {
            mySalesOrdersFilterFragment = new MySalesOrdersFilterFragment();
            mySalesOrdersFilterFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            mySalesOrdersFilterFragment.setTargetFragment(this, 1);
        }

        if (!isBackStack) {
            new SearchFilterAsync().execute();
        }



        return root;
    }

    /**
     * Call this before the view is created, because onCreateView starts SearchFilterAsync on
     * orderSearchForm. Passing isBackStack as true skips reloading the lookups and default dates.
     * The search form is created only once, so filters set earlier survive later calls.
     */
    public void setLoggedUser(LoggedUser userLogged, boolean isMonthly, boolean isBackStack) {
        if (orderSearchForm == null) orderSearchForm = new OrderSearchForm();
        this.loggedUser = userLogged;
        this.isMonthly = isMonthly;
        this.isBackStack = isBackStack;
        orderSearchForm.token = userLogged.Token;
    }

    private void btnFilter_Click(View v) {
        showFilter();
    }

    private void showFilter() {
        // A load that ends after the screen is gone shows nothing.
        if (getActivity() == null) return;
        // After onSaveInstanceState, showing a DialogFragment commits a transaction that throws
        // IllegalStateException. The request is therefore remembered and replayed in onResume.
        if (isStateSaved()) {
            isFilterPending = true;
            return;
        }
        mySalesOrdersFilterFragment.setSearchForm(orderSearchForm);
        mySalesOrdersFilterFragment.show(getActivity().getSupportFragmentManager(),null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before showFilter runs. If state has been saved again by then,
        // showFilter simply sets it once more.
        if (isFilterPending) {
            isFilterPending = false;
            showFilter();
        }
    }


    @Override
    public void OnSalesOrderSearchRequest(OrderSearchForm orderSearchForm, boolean isSearch) {
        this.orderSearchForm = orderSearchForm;
        mySalesOrdersFilterFragment.dismiss();
        if (isSearch){
            this.orderSearchForm.EmpID = loggedUser.UserID;
            new SearchAsync().execute();
        }
    }


    @Override
    public void onClick(View v) {
        // Only the filter button registers this listener, so any other view ID is ignored.
        if (v.getId() == btnFilter.getId()) {
            btnFilter_Click(v);
        }
    }


    /**
     * No loader is shown while this runs. The fetch happens in doInBackground off the main thread.
     * Only onPostExecute, on the main thread, touches the adapter.
     */
    public class SearchAsync extends AsyncTask<String, String, String> {

        public SearchAsync( ) {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            Orders = orderSearchForm.GetSearchResult(getContext());
            return null;
        }

        @Override
        protected void onPostExecute(String aVoid) {
            ordersAdapter.refreshEvents(Orders);
        }
    }

    /**
     * The loader covers the list until onPostExecute has built the lookups and dates, then the
     * list is shown again.
     */
    public class SearchFilterAsync extends AsyncTask<String, String, String> {

        public SearchFilterAsync( ) {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loaderContainer.setVisibility(View.VISIBLE);
            recyclerViewItems.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... strings) {
            // The lookup lists that onPostExecute reads come from orderSearchForm after this call.
            orderSearchForm.getSearchForm(true, getContext());
            return null;
        }

        @Override
        protected void onPostExecute(String aVoid) {

            // Prepend an "All" entry (ID 0) to each lookup list
            ArrayList<OrderStatus> OrdersStatuses = new ArrayList<>();
            OrderStatus status = new OrderStatus();
            status.StatusID = 0;
            status.ArabicStatusName = "الكل";
            status.EnglishStatusName = "All";
            OrdersStatuses.add(status);
            // Each lookup list must be non-null at this point, because ArrayList.addAll(null)
            // throws NullPointerException.
            OrdersStatuses.addAll(orderSearchForm.OrdersStatus);
            orderSearchForm.OrdersStatus = OrdersStatuses;

            ArrayList<Branch> Branches = new ArrayList<>();
            Branch branch = new Branch();
            branch.BranchID = 0;
            branch.ArabicBranchName = "الكل";
            branch.EnglishBranchName = "All";
            Branches.add(branch);
            Branches.addAll(orderSearchForm.Branches);
            orderSearchForm.Branches = Branches;



            ArrayList<Warehouse> Warehouses = new ArrayList<>();
            Warehouse warehouse = new Warehouse();
            warehouse.WarehouseID = 0;
            warehouse.ArabicWarehouseName = "الكل";
            warehouse.EnglishWarehouseName = "All";
            Warehouses.add(warehouse);
            Warehouses.addAll(orderSearchForm.Warehouses);
            orderSearchForm.Warehouses = Warehouses;



            ArrayList<Customer> Customers = new ArrayList<>();
            Customer customer = new Customer();
            customer.CustomerID = 0;
            customer.ArabicCustomerName = "الكل";
            customer.EnglishCustomerName = "All";
            Customers.add(customer);
            Customers.addAll(orderSearchForm.Customers);
            orderSearchForm.Customers = Customers;

            // Calendar.MONTH counts from zero, so January is 0 and adding 1 gives the usual month
            // number 1 to 12.
            calendar = Calendar.getInstance();
            Year = calendar.get(Calendar.YEAR);
            Month = calendar.get(Calendar.MONTH) + 1;


            // Default date range: current month (dd/MM/yyyy) or the whole current year
            if (isMonthly) {
                Month = calendar.get(Calendar.MONTH) + 1;
                if (Month > 12) {
                    Month = 12;
                }
                // getActualMaximum gives the length of the current month, such as 30 for April or
                // 28 or 29 for February. For April this builds FromDate "01/04/" and ToDate
                // "30/04/", each followed by the year.
                int MaxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                orderSearchForm.ToDate = "";
                if (MaxDay < 10) {
                    // Days and months are padded to two digits to keep the dd/MM/yyyy form, so
                    // month 4 becomes "04".
                    orderSearchForm.ToDate += "0" + MaxDay + "/";
                } else {
                    orderSearchForm.ToDate += MaxDay + "/";
                }
                orderSearchForm.FromDate = "01/";
                if (Month < 10) {
                    orderSearchForm.FromDate += "0" + (Month) + "/";
                    orderSearchForm.ToDate += "0" + (Month) + "/";
                } else {
                    orderSearchForm.FromDate += (Month) + "/";
                    orderSearchForm.ToDate += (Month) + "/";
                }

                orderSearchForm.FromDate += Year;
                orderSearchForm.ToDate += Year;
            } else {
                // The yearly range always runs from the first of January to the thirty-first of
                // December of the current year.
                orderSearchForm.FromDate = "01/01/" + Year;
                orderSearchForm.ToDate = "31/12/" + Year;
            }
            loaderContainer.setVisibility(View.GONE);
            recyclerViewItems.setVisibility(View.VISIBLE);
            // When no orders are held yet, the user is sent to the filter to choose criteria
            // first. Otherwise the search runs at once with the form as it now stands.
            if (Orders.size() == 0) {
                showFilter();
            } else {
                new SearchAsync().execute();
            }

        }
    }

}
