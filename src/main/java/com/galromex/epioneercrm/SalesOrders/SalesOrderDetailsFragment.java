/*
 * Shows one sales order fetched by its ID: a header with customer, delivery date and totals, a
 * two-tab pager, and a bottom sheet with confirm and cancel actions. The caller must call setData
 * before the view is created, because onCreateView at once starts OrderDetailsAsync, which reads
 * the user's token and the stub order's ID. The fetched order replaces the stub in currentOrder
 * and is handed to the pager adapter. ConfirmOrderAsync and CancelOrderAsync then act on that same
 * order and share requestResult. After either succeeds, the host activity, reached through
 * mListener, is asked to open the sales dashboard.
 */
package com.galromex.epioneercrm.SalesOrders;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import com.galromex.crmdomain.lkp.RequestResult;
import com.galromex.crmdomain.warehouses.orders.Order;
import com.galromex.crmdomain.warehouses.orders.OrderSearchForm;
import com.galromex.epioneercrm.Adapters.SalesOrderDetailsFragmentAdapter;
import com.galromex.epioneercrm.Domain.SYS.LoggedUser;
import com.galromex.epioneercrm.Interface.OnFragmentRequestListener;
import com.galromex.epioneercrm.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.tapadoo.alerter.Alerter;

/**
 * Labels, tabs, dialogs and alerts all use the font loaded in onCreateView. The host activity must
 * implement OnFragmentRequestListener or attaching fails.
 */
public class SalesOrderDetailsFragment extends Fragment implements View.OnClickListener{

    /**
     * Host activity, set in onAttach and cleared in onDetach; navigation requests are dropped
     * while it is null.
     */
    private OnFragmentRequestListener mListener;

    private LoggedUser currentUser;
    /**
     * Starts as a stub carrying only the OrderID from setData and is replaced by the order loaded
     * in OrderDetailsAsync. The null check in onPostExecute covers the case where that load yields
     * null.
     */
    private Order currentOrder;
    /**
     * Created on the first load with the user's token and reused by any later load.
     */
    private OrderSearchForm orderSearchForm;
    /**
     * Result of the last confirm or cancel call. Both tasks share it, and each resets it to an
     * empty RequestResult before running.
     */
    private RequestResult requestResult;

    /**
     * Read from a string resource. If it contains "ltr", the English customer and message fields
     * are shown; otherwise the Arabic ones are.
     */
    private String direction;

    private RelativeLayout loaderContainer, orderDetailsContainer;

    private ViewPager2 orderDetailsPager;
    private SalesOrderDetailsFragmentAdapter salesOrderDetailsFragmentAdapter;
    private TabLayout orderTabLayout;

    private TextView lblCustomerName, lblCustomerAddress, lblDeliveryDate
            , lblTotalItems, lblTotalQuantities
            , lblTotalPrice, lblTotalVAT
            , lblTotalDiscount, lblFinalPrice, btnConfirm, btnCancel;

    /**
     * Controls the orderDetailsControl panel: hidden while loading, and collapsed once the order
     * is shown or the details button is pressed.
     */
    private BottomSheetBehavior bottomSheetBehavior;
    private FloatingActionButton btnDetails;

    private Typeface font;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.sales_order_details_fragment, container, false);

        // Loaded on each view creation. It must be set before changeTabsFont and the setTypeface
        // calls below run.
        font = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/Cordoba.ttf");
        direction = inflater.getContext().getResources().getString(R.string.direction);

        loaderContainer = (RelativeLayout) view.findViewById(R.id.loaderContainer);
        orderDetailsContainer =(RelativeLayout) view. findViewById(R.id.orderDetailsContainer);

        orderTabLayout = (TabLayout) view.findViewById(R.id.orderTabLayout);
        orderDetailsPager = (ViewPager2) view.findViewById(R.id.orderDetailsPager);

        lblCustomerAddress = (TextView) view.findViewById(R.id.lblCustomerAddress);
        lblDeliveryDate = (TextView) view.findViewById(R.id.lblDeliveryDate);
        lblCustomerName = (TextView) view.findViewById(R.id.lblCustomerName);

        lblTotalItems = (TextView) view.findViewById(R.id.lblTotalItems);
        lblTotalQuantities = (TextView) view.findViewById(R.id.lblTotalQuantities);
        lblTotalPrice = (TextView) view.findViewById(R.id.lblTotalPrice);
        lblTotalVAT = (TextView) view.findViewById(R.id.lblTotalVAT);
        lblTotalDiscount = (TextView) view.findViewById(R.id.lblTotalDiscount);
        lblFinalPrice = (TextView) view.findViewById(R.id.lblFinalPrice);

        btnDetails = (FloatingActionButton) view.findViewById(R.id.btnDetails);
        btnConfirm = (TextView) view.findViewById(R.id.btnConfirm);
        btnCancel = (TextView) view.findViewById(R.id.btnCancel);

        bottomSheetBehavior = BottomSheetBehavior.from((LinearLayout)view.findViewById(R.id.orderDetailsControl));

        FragmentManager fm = getChildFragmentManager();
        salesOrderDetailsFragmentAdapter = new SalesOrderDetailsFragmentAdapter(fm, getLifecycle());

        // Tab positions 0 and 1 must match the adapter's page positions, since the two listeners
        // below map one to the other by index.
        orderTabLayout.addTab(orderTabLayout.newTab().setText("الأصناف"));
        orderTabLayout.addTab(orderTabLayout.newTab().setText("المراحل"));

        // Runs after both tabs are added, because it only restyles tab views that already exist.
        changeTabsFont();

        // Tapping a tab moves the pager to the page with the same index.
        orderTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                orderDetailsPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Swiping the pager selects the matching tab. Selecting the tab that is already selected
        // only fires onTabReselected, which does nothing, so the two listeners do not call each
        // other in a loop.
        orderDetailsPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                orderTabLayout.selectTab(orderTabLayout.getTabAt(position));
            }
        });

        lblCustomerAddress.setTypeface(font);
        lblDeliveryDate.setTypeface(font);
        lblCustomerName.setTypeface(font);

        lblTotalQuantities.setTypeface(font);
        lblTotalItems.setTypeface(font);
        lblTotalPrice.setTypeface(font);
        lblTotalDiscount.setTypeface(font);
        lblFinalPrice.setTypeface(font);
        lblTotalVAT.setTypeface(font);

        btnConfirm.setTypeface(font);
        btnCancel.setTypeface(font);

        btnDetails.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // The load starts as soon as the view exists, so setData must already have been called.
        // The pager gets its adapter only when this task finishes.
        new OrderDetailsAsync().execute();

        return view;
    }

    // Applies the custom font to the text views inside each tab
    private void changeTabsFont() {

        // The TabLayout's first child is the strip holding one view group per tab. Only each tab's
        // direct TextView children get the font; deeper descendants are not visited.
        ViewGroup vg = (ViewGroup) orderTabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();

        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildCount; i++) {

                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(font);
                }
            }
        }
    }

    /**
     * Must be called before the view is created. It keeps the user for the token and ownership
     * checks, and wraps the ID in a new Order that OrderDetailsAsync later replaces.
     */
    public void setData(LoggedUser currentUser, int OrderID){
        this.currentUser = currentUser;
        this.currentOrder = new Order();
        this.currentOrder.OrderID = OrderID;
    }

    private void btnConfirm_Click(View button){

        // Only the positive button starts ConfirmOrderAsync; the negative one just closes the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setMessage(R.string.confirm_sales_order_alert_dialog_details)
                .setIcon(android.R.drawable.stat_sys_warning)
                .setTitle(R.string.confirm_sales_order_alert_dialog_title)
                .setIcon(R.drawable.ic_warning_brown_24dp)
                .setPositiveButton(R.string.log_out_alert_btn_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        new ConfirmOrderAsync().execute();
                    }
                })
                .setNegativeButton(R.string.log_out_alert_btn_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

        // The dialog's buttons and text views exist only after show(), so styling must come after
        // it. button1 is the positive button and button2 the negative one.
        Button btYes = alert.getWindow().findViewById(android.R.id.button1);
        Button btNo = alert.getWindow().findViewById(android.R.id.button2);

        btYes.setTypeface(font);
        btNo.setTypeface(font);

        // getIdentifier returns 0 when the platform has no id with that name, so the checks below
        // skip styling rather than look up id 0.
        int title = getResources().getIdentifier("alertTitle", "id", "android");
        int message = getResources().getIdentifier("message", "id", "android");

        if (title > 0)
        {
            TextView titleView = alert.findViewById(title);
            titleView.setTypeface(font);
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
        }

        if (message > 0)
        {
            TextView messageView = alert.findViewById(message);
            messageView.setTypeface(font);
            messageView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
        }

    }

    private void btnCancel_Click(View button){

        // Same dialog and styling as btnConfirm_Click but with the cancel texts; the positive
        // button starts CancelOrderAsync.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setMessage(R.string.cancel_sales_order_alert_dialog_details)
                .setIcon(android.R.drawable.stat_sys_warning)
                .setTitle(R.string.cancel_sales_order_alert_dialog_title)
                .setIcon(R.drawable.ic_warning_brown_24dp)
                .setPositiveButton(R.string.log_out_alert_btn_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        new CancelOrderAsync().execute();
                    }
                })
                .setNegativeButton(R.string.log_out_alert_btn_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

        Button btYes = alert.getWindow().findViewById(android.R.id.button1);
        Button btNo = alert.getWindow().findViewById(android.R.id.button2);

        btYes.setTypeface(font);
        btNo.setTypeface(font);

        int title = getResources().getIdentifier("alertTitle", "id", "android");
        int message = getResources().getIdentifier("message", "id", "android");

        if (title > 0)
        {
            TextView titleView = alert.findViewById(title);
            titleView.setTypeface(font);
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
        }

        if (message > 0)
        {
            TextView messageView = alert.findViewById(message);
            messageView.setTypeface(font);
            messageView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
        }

    }

    public void onFragmentRequest(String Screen, int subMenu){

        // Forwards only while attached; a request made before onAttach or after onDetach is
        // ignored.
        if(mListener != null){

            mListener.OnFragmentRequest(Screen, subMenu);
        }
    }

    /**
     * Same forwarding as above, with a menu item passed along as well.
     */
    public void onFragmentRequest(String MenuItem, String Screen, int subMenu){

        if(mListener != null){

            mListener.OnFragmentRequest(MenuItem, Screen, subMenu);
        }
    }

    @Override
    public void onClick(View v) {

        // Each check below compares the clicked view's id with one control's id. The details
        // button only collapses the bottom sheet.
        int ButtonID = v.getId();

        if (ButtonID == btnConfirm.getId()) {
            btnConfirm_Click(v);
        }

        if (ButtonID == btnCancel.getId()) {
            btnCancel_Click(v);
        }

        if (ButtonID == btnDetails.getId()) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws when the host lacks the listener, so mListener is non-null for the whole time the
        // fragment is attached.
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
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Loads the order by ID off the main thread, then fills the pager, header and action buttons.
     * A non-null result string means the load failed.
     */
    public class OrderDetailsAsync extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

            // Created only once, so the token captured here stays in use for every later reload in
            // this instance.
            if(orderSearchForm == null){

                orderSearchForm = new OrderSearchForm();
                orderSearchForm.token = currentUser.Token;
            }

            // The loader stays visible, and the details and sheet stay hidden, until onPostExecute
            // runs.
            loaderContainer.setVisibility(View.VISIBLE);
            orderDetailsContainer.setVisibility(View.GONE);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }

        @Override
        protected String doInBackground(String... params) {

            try{


                // Overwrites the stub with the full order. Any exception becomes the fixed error
                // text returned below, which onPostExecute shows in an alert.
                currentOrder = orderSearchForm.GetOrderDetailsResult(getContext(), currentOrder.OrderID);
            }
            catch (Exception e){

                publishProgress("حدث خطأ");
                return "حدث خطأ";
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // The fragment may have been detached, or its view destroyed, while the request ran.
            // Touching resources or views then would fail, so the result is dropped.
            if (getContext() == null || getView() == null) {
                return;
            }

            // On error the loader is hidden but the details container stays hidden, leaving only
            // the alert on screen; nothing retries the load.
            if (result != null) {
                loaderContainer.setVisibility(View.GONE);
                Alerter.create(getActivity())
                        .setTitle(getResources().getString(R.string.error_title))
                        .setText(result)
                        .setIcon(R.drawable.ic_warning_white_24dp)
                        .setBackgroundColorRes(R.color.colorError)
                        .setDuration(3000)
                        .enableSwipeToDismiss()
                        .setTitleTypeface(font)
                        .setTextTypeface(font)
                        .show();
                return;
            }

            // The adapter receives the order before it is attached to the pager, so its pages can
            // be built from it.
            salesOrderDetailsFragmentAdapter.setOrder(currentOrder);
            orderDetailsPager.setAdapter(salesOrderDetailsFragmentAdapter);

            loaderContainer.setVisibility(View.GONE);
            orderDetailsContainer.setVisibility(View.VISIBLE);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

            if(currentOrder != null){

                // The direction string picks the language: a value containing "ltr" shows the
                // English name and address.
                lblCustomerName.setText(direction.contains("ltr") ? currentOrder.EnglishCustomerName : currentOrder.ArabicCustomerName);
                lblCustomerAddress.setText(direction.contains("ltr") ? currentOrder.EnglishAddress : currentOrder.ArabicAddress);
                lblDeliveryDate.setText(getContext().getResources().getString(R.string.delivery_date_title) + " : " + currentOrder.DeliveryDate);
                lblTotalItems.setText(getContext().getResources().getString(R.string.total_items_title) + " : " + currentOrder.Items.size());
                // Quantities are formatted to two decimals in the default locale, e.g. 12.5
                // becomes "12.50", and then passed through arabicToDecimal before display.
                lblTotalQuantities.setText(getContext().getResources().getString(R.string.total_quantities_title) + " : " + currentOrder.arabicToDecimal(String.format("%.2f", currentOrder.getQuantities())));

                lblTotalPrice.setText(getContext().getResources().getString(R.string.total_price_title) + " : " + currentOrder.getTotalPrice());
                lblTotalVAT.setText(getContext().getResources().getString(R.string.total_vat_title) + " : " + currentOrder.getTotalVAT());
                lblTotalDiscount.setText(getContext().getResources().getString(R.string.total_discount_title) + " : " + currentOrder.getTotalDiscount());
                lblFinalPrice.setText(getContext().getResources().getString(R.string.total_final_price_title) + " : " + currentOrder.getFinalPrice());


                // Confirm is shown only when the current status ID is 1 and the order's EmployeeID
                // equals the logged user's UserID. For example, a status-1 order owned by another
                // employee hides it.
                if(currentOrder.getCurrentStatus().StatusID == 1 && currentOrder.EmployeeID == currentUser.UserID){

                    btnConfirm.setVisibility(View.VISIBLE);
                }
                else{

                    btnConfirm.setVisibility(View.GONE);
                }

                // Cancel is shown for status IDs below 6 on the user's own orders. For example,
                // status 3 shows cancel but hides confirm, and status 6 hides both.
                if(currentOrder.getCurrentStatus().StatusID < 6 && currentOrder.EmployeeID == currentUser.UserID){

                    btnCancel.setVisibility(View.VISIBLE);
                }
                else{

                    btnCancel.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Sends the cancel request for currentOrder with the user's token, then reports the server's
     * answer.
     */
    public class CancelOrderAsync extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

            // A fresh result on each run keeps an earlier call's status from being shown. If the
            // call throws, this empty result is what onPostExecute reads.
            requestResult = new RequestResult();
        }

        @Override
        protected String doInBackground(String... params) {

            try{

                requestResult = currentOrder.CancelOrder(getContext(), currentUser.Token);
            }
            catch (Exception e){

                publishProgress("حدث خطأ");
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // Only the exact status "Success" counts as success. Any other value shows the
            // server's message as an error, in the language chosen by direction.
            switch (requestResult.Status){

                case "Success":

                    Alerter.create(getActivity())
                            .setTitle(getResources().getString(R.string.success_title))
                            .setText(direction.contains("ltr") ? requestResult.EnglishMessage : requestResult.ArabicMessage)
                            .setIcon(R.drawable.ic_check_white_65dp)
                            .setBackgroundColorRes(R.color.colorSuccess)
                            .setDuration(3000)
                            .enableSwipeToDismiss()
                            .enableProgress(true)
                            .setProgressColorRes(R.color.colorGreen)
                            .setTitleTypeface(font)
                            .setTextTypeface(font)
                            .show();

                    // After success, the host is asked for the "SalesDashboard" screen with
                    // sub-menu 0.
                    onFragmentRequest("SalesDashboard", 0);

                    break;

                default:

                    Alerter.create(getActivity())
                            .setTitle(getResources().getString(R.string.error_title))
                            .setText(direction.contains("ltr") ? requestResult.EnglishMessage : requestResult.ArabicMessage)
                            .setIcon(R.drawable.ic_warning_white_24dp)
                            .setBackgroundColorRes(R.color.colorError)
                            .setDuration(3000)
                            .enableSwipeToDismiss()
                            .enableProgress(true)
                            .setProgressColorRes(R.color.colorPinkAccent)
                            .setTitleTypeface(font)
                            .setTextTypeface(font)
                            .show();
                    break;
            }
        }
    }

    /**
     * Mirrors CancelOrderAsync but calls ConfirmOrder. It uses the same reset of requestResult and
     * the same success and error alerts.
     */
    public class ConfirmOrderAsync extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

            requestResult = new RequestResult();
        }

        @Override
        protected String doInBackground(String... params) {

            try{

                requestResult = currentOrder.ConfirmOrder(getContext(), currentUser.Token);
            }
            catch (Exception e){

                publishProgress("حدث خطأ");
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            switch (requestResult.Status){

                case "Success":

                    Alerter.create(getActivity())
                            .setTitle(getResources().getString(R.string.success_title))
                            .setText(direction.contains("ltr") ? requestResult.EnglishMessage : requestResult.ArabicMessage)
                            .setIcon(R.drawable.ic_check_white_65dp)
                            .setBackgroundColorRes(R.color.colorSuccess)
                            .setDuration(3000)
                            .enableSwipeToDismiss()
                            .enableProgress(true)
                            .setProgressColorRes(R.color.colorGreen)
                            .setTitleTypeface(font)
                            .setTextTypeface(font)
                            .show();

                    // As with cancelling, only a "Success" status sends the host to the sales
                    // dashboard.
                    onFragmentRequest("SalesDashboard", 0);

                    break;

                default:

                    Alerter.create(getActivity())
                            .setTitle(getResources().getString(R.string.error_title))
                            .setText(direction.contains("ltr") ? requestResult.EnglishMessage : requestResult.ArabicMessage)
                            .setIcon(R.drawable.ic_warning_white_24dp)
                            .setBackgroundColorRes(R.color.colorError)
                            .setDuration(3000)
                            .enableSwipeToDismiss()
                            .enableProgress(true)
                            .setProgressColorRes(R.color.colorPinkAccent)
                            .setTitleTypeface(font)
                            .setTextTypeface(font)
                            .show();

                    break;
            }
        }
    }
}
