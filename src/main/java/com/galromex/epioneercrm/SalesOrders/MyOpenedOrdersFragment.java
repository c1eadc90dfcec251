/*
 * Shows the signed-in user's opened sales orders in a vertical list. The host must call
 * setLoggedUser before the view is created, because it builds the search form that carries the
 * user's token. onCreateView binds an empty list to the adapter and starts MyOpenedAsync.
 * MyOpenedAsync fetches the orders off the main thread through the search form, then hands them to
 * the adapter on the main thread.
 */
package com.galromex.epioneercrm.SalesOrders;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galromex.crmdomain.warehouses.orders.Order;
import com.galromex.crmdomain.warehouses.orders.OrderSearchForm;
import com.galromex.epioneercrm.Adapters.SalesOrdersAdapter;
import com.galromex.epioneercrm.Domain.SYS.LoggedUser;
import com.galromex.epioneercrm.R;

import java.util.ArrayList;

public class MyOpenedOrdersFragment extends Fragment {

    private String direction;
    private Typeface font;

    private RelativeLayout loaderContainer;

    private LinearLayoutManager linearManager;

    private RecyclerView recyclerViewItems;

    private SalesOrdersAdapter ordersAdapter;

    private LoggedUser loggedUser;

    private ArrayList<Order> Orders;

    /**
     * Created only by setLoggedUser. While it is null, the background load is skipped and the list
     * stays empty.
     */
    private OrderSearchForm orderSearchForm;

    public MyOpenedOrdersFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.my_opened_orders_fragment, container, false);

        font = Typeface.createFromAsset(inflater.getContext().getAssets() , "fonts/Cordoba.ttf");

        direction = inflater.getContext().getResources().getString(R.string.direction);

        recyclerViewItems = rootView.findViewById(R.id.recyclerViewOrders);
        loaderContainer = rootView.findViewById(R.id.loaderContainer);

        recyclerViewItems.setHasFixedSize(true);

        linearManager = new LinearLayoutManager(getContext());
        recyclerViewItems.setLayoutManager(linearManager);

        Orders = new ArrayList<Order>();

        ordersAdapter = new SalesOrdersAdapter(Orders,getContext());
        recyclerViewItems.setAdapter(ordersAdapter);

        // The adapter is attached before loading starts, so the screen first renders with the
        // empty Orders list. onPostExecute later swaps in the fetched orders.
        MyOpenedAsync myOpenedAsync = new MyOpenedAsync();
        myOpenedAsync.execute();

        return rootView;
    }

    /**
     * Builds a new search form each time and copies the user's token into it. Calling it after
     * onCreateView has no effect on a load that has already started.
     */
    public void setLoggedUser(LoggedUser loggedUser){

        orderSearchForm = new OrderSearchForm();

        this.loggedUser = loggedUser;
        this.orderSearchForm.token = loggedUser.Token;
    }

    // Asynchronous Task Class
    public class MyOpenedAsync extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            // Without a search form there is nothing to query. onPostExecute still runs and
            // refreshes the adapter with the current, empty list.
            if (orderSearchForm == null) {
                return null;
            }
            Orders = orderSearchForm.GetMyOpenedOrdersResult(getContext());

            return null;
        }

        /**
         * Runs on the main thread, so it is the point where the adapter may be updated with the
         * list that doInBackground stored in Orders.
         */
        @Override
        protected void onPostExecute(String result) {

            // After getting your result from doInBackground()
            ordersAdapter.refreshEvents(Orders);
        }
    }
}
