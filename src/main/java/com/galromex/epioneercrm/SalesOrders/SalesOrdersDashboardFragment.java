/*
 * Builds the sales-order dashboard. It shows or hides groups of cards according to the logged
 * user's permissions, fills each card's counter from a SalesOrderDashboard, and passes card clicks
 * to the host activity as request names. setData must run before onCreateView, which reads
 * loggedUser and isBackStack. The dashboard object outlives each view: the first view creates it,
 * and a recreated view repaints counts it already holds. Unless the fragment comes back from the
 * back stack, a LoadDashboardAsync fetches fresh counts with the user's token, swapping a loader
 * for the content while it works. The host must implement OnFragmentRequestListener, or attaching
 * throws.
 */
package com.galromex.epioneercrm.SalesOrders;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.galromex.crmdomain.warehouses.orders.SalesOrderDashboard;
import com.galromex.epioneercrm.Domain.SYS.LoggedUser;
import com.galromex.epioneercrm.Interface.OnFragmentRequestListener;
import com.galromex.epioneercrm.R;

public class SalesOrdersDashboardFragment extends Fragment implements View.OnClickListener {

    //LOGGED USER PARAM AND CALLER
    private LoggedUser loggedUser;
    //FONT & DIRECTION
    private Typeface font;
    /**
     * Read from resources in onCreateView.
     */
    private String direction;
    //GUI
    private RelativeLayout loaderContainer;
    private ScrollView orderDashboardContainer; //SHOWN AFTER LOAD ASYNC
    private LinearLayout supervisingOrdersContainer; //SUPERVISING SALES ORDER TITLE
    private LinearLayout myOrdersContainer; //ALL MY ORDER AND NEW ORDER BUTTONS
    private LinearLayout myOrdersViewerContainer; //CAN VIEW ALL MY ORDERS
    private CardView cardAddNewOrders;
    private CardView cardDraftOrders;
    private CardView cardMyOrdersOpened;
    private CardView cardMyOrders;
    private CardView cardAllMonthlyOrders;
    private CardView cardAllOrders;
    //LABELS TITLE
    private TextView lblAddOrderTitle;
    private TextView lblAddOrderDetails;
    private TextView lblDraftOrdersTitle;
    private TextView lblDraftOrdersDetails;
    private TextView lblMyOrdersOpenedTitle;
    private TextView lblMyOrdersOpenedDetails;
    private TextView lblMyOrdersTitle;
    private TextView lblMyOrdersDetails;
    private TextView lblAllMonthlyOrdersTitle;
    private TextView lblAllMonthlyOrdersDetails;
    private TextView lblTotalOrdersTitle;
    private TextView lblTotalOrdersDetails;
    //DASHBOARD
    private SalesOrderDashboard dashboard;
    //FRAGMENT ATTACHED MEMBERS
    private boolean isBackStack = false;
    /**
     * Set in onAttach and cleared in onDetach; requests are dropped while it is null.
     */
    private OnFragmentRequestListener mListener;

    public SalesOrdersDashboardFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.sales_orders_dashboard_fragment, container, false);

        font = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/Cordoba.ttf");
        direction = inflater.getContext().getResources().getString(R.string.direction);

        //GUI
        loaderContainer = view.findViewById(R.id.loaderContainer);
        orderDashboardContainer = view.findViewById(R.id.orderDashboardContainer);
        supervisingOrdersContainer = view.findViewById(R.id.supervisingOrdersContainer);
        myOrdersContainer = view.findViewById(R.id.myOrdersContainer);
        myOrdersViewerContainer = view.findViewById(R.id.myOrdersViewerContainer);
        cardAddNewOrders = view.findViewById(R.id.cardAddNewOrders);
        cardDraftOrders = view.findViewById(R.id.cardDraftOrders);
        cardMyOrdersOpened = view.findViewById(R.id.cardMyOrdersOpened);
        cardMyOrders = view.findViewById(R.id.cardMyOrders);
        cardAllMonthlyOrders = view.findViewById(R.id.cardAllMonthlyOrders);
        cardAllOrders = view.findViewById(R.id.cardAllOrders);

        //LABELS TITLE
        lblAddOrderTitle = view.findViewById(R.id.lblAddOrderTitle);
        lblAddOrderDetails = view.findViewById(R.id.lblAddOrderDetails);
        lblDraftOrdersTitle = view.findViewById(R.id.lblDraftOrdersTitle);
        lblDraftOrdersDetails = view.findViewById(R.id.lblDraftOrdersDetails);
        lblMyOrdersOpenedTitle = view.findViewById(R.id.lblMyOrdersOpenedTitle);
        lblMyOrdersOpenedDetails = view.findViewById(R.id.lblMyOrdersOpenedDetails);
        lblMyOrdersTitle = view.findViewById(R.id.lblMyOrdersTitle);
        lblMyOrdersDetails = view.findViewById(R.id.lblMyOrdersDetails);
        lblAllMonthlyOrdersTitle = view.findViewById(R.id.lblAllMonthlyOrdersTitle);
        lblAllMonthlyOrdersDetails = view.findViewById(R.id.lblAllMonthlyOrdersDetails);
        lblTotalOrdersTitle = view.findViewById(R.id.lblTotalOrdersTitle);
        lblTotalOrdersDetails = view.findViewById(R.id.lblTotalOrdersDetails);

        //SET LISTENER
        cardAddNewOrders.setOnClickListener(this);
        cardDraftOrders.setOnClickListener(this);
        cardMyOrdersOpened.setOnClickListener(this);
        cardMyOrders.setOnClickListener(this);
        cardAllMonthlyOrders.setOnClickListener(this);
        cardAllOrders.setOnClickListener(this);

        //SUPERVISOR CARDS
        myOrdersContainer.setVisibility(loggedUser.AddSalesOrders ? View.VISIBLE : View.GONE);
        myOrdersViewerContainer.setVisibility(loggedUser.AddSalesOrders ? View.VISIBLE : View.GONE);
        supervisingOrdersContainer.setVisibility(loggedUser.SupervisingSalesOrders ? View.VISIBLE : View.GONE);

        //LOAD DASHBOARD
        if (dashboard == null)
            dashboard = new SalesOrderDashboard(getContext());
        else setValues();

        //SET FONTS
        setInputFonts();

        //IF NOT FROM FRAGMENT CACHE
        if (!isBackStack) {
            // Runs after the dashboard object has been ensured above, so doInBackground always has
            // an instance to fill. When isBackStack is true, no load starts and the counts stay as
            // repainted from the existing dashboard.
            LoadDashboardAsync loadAsync = new LoadDashboardAsync();
            loadAsync.execute();
        }

        return view;
    }

    /**
     * Each detail label gets the count, a space, then a localized suffix. For example,
     * MyDraftOrders = 3 gives "3 " followed by the order_count_title text. Only the add-order card
     * uses the today_order_count_title suffix; title labels are not touched here.
     */
    private void setValues() {
        String temp;
        temp = dashboard.MyTodayOrders + " " + getResources().getString(R.string.today_order_count_title);
        lblAddOrderDetails.setText(temp);
        lblDraftOrdersDetails.setText(dashboard.MyDraftOrders + " " + getResources().getString(R.string.order_count_title));
        lblMyOrdersOpenedDetails.setText(dashboard.MyOpenedOrders + " " + getResources().getString(R.string.order_count_title));
        lblMyOrdersDetails.setText(dashboard.MyOrders + " " + getResources().getString(R.string.order_count_title));
        lblAllMonthlyOrdersDetails.setText(dashboard.AllMonthlyOrders + " " + getResources().getString(R.string.order_count_title));
        lblTotalOrdersDetails.setText(dashboard.AllOrders + " " + getResources().getString(R.string.order_count_title));
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground runs on a worker
     * thread. The String type parameters carry no data, and the result is always null.
     */
    public class LoadDashboardAsync extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            loaderContainer.setVisibility(View.VISIBLE);
            orderDashboardContainer.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                // Nothing is returned from this call; setValues later reads the counts from the
                // same dashboard object's fields.
                dashboard.getDashboard(loggedUser.Token);

            } catch (Exception e) {
                // Any failure is caught here, so onPostExecute still runs and shows the content
                // with whatever values the dashboard already held.
                publishProgress("حدث خطأ");

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // A dashboard left before its load ends has no resources to show it with.
            if (getActivity() == null) return;

            // Reverses the onPreExecute swap: the loader is hidden and the dashboard is revealed
            // before the counts are written.
            loaderContainer.setVisibility(View.GONE);
            orderDashboardContainer.setVisibility(View.VISIBLE);
            setValues();

        }

    }

    /**
     * Must be called before the view is created. Pass isBackStack true only when the dashboard
     * already has data; otherwise no fetch runs.
     */
    public void setData(LoggedUser loggedUser, boolean isBackStack) {
        this.loggedUser = loggedUser;
        this.isBackStack = isBackStack;
    }

    /**
     * Applies the asset font loaded in onCreateView to all twelve title and detail labels, so it
     * must run after the labels are bound.
     */
    private void setInputFonts() {
        lblAddOrderTitle.setTypeface(font);
        lblAddOrderDetails.setTypeface(font);
        lblDraftOrdersTitle.setTypeface(font);
        lblDraftOrdersDetails.setTypeface(font);
        lblMyOrdersOpenedTitle.setTypeface(font);
        lblMyOrdersOpenedDetails.setTypeface(font);
        lblMyOrdersTitle.setTypeface(font);
        lblMyOrdersDetails.setTypeface(font);
        lblAllMonthlyOrdersTitle.setTypeface(font);
        lblAllMonthlyOrdersDetails.setTypeface(font);
        lblTotalOrdersTitle.setTypeface(font);
        lblTotalOrdersDetails.setTypeface(font);
    }

    @Override
    public void onClick(View v) {
        // Each card id maps to a fixed request name that the host uses to choose the next screen.
        // The ids come from distinct layout ids, so at most one branch matches per click.
        if (v.getId() == cardAddNewOrders.getId())
            onFragmentRequest("AddOrder");
        if (v.getId() == cardDraftOrders.getId())
            onFragmentRequest("DraftOrders");
        if (v.getId() == cardMyOrdersOpened.getId())
            onFragmentRequest("MyOpenedOrders");
        if (v.getId() == cardMyOrders.getId())
            onFragmentRequest("MyOrders");
        if (v.getId() == cardAllMonthlyOrders.getId())
            onFragmentRequest("AllMonthlyOrders");
        if (v.getId() == cardAllOrders.getId())
            onFragmentRequest("AllOrders");
    }

    /**
     * Does nothing while the fragment is detached, because mListener is null then.
     */
    public void onFragmentRequest(String fragmentName) {
        if (mListener != null) {
            mListener.OnFragmentRequest(fragmentName);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement OnFragmentRequestListener. Any other host fails at
        // attach time instead of on the first click.
        if (context instanceof OnFragmentRequestListener) {
            mListener = (OnFragmentRequestListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps a detached fragment from calling into the old activity.
        mListener = null;
    }
}
