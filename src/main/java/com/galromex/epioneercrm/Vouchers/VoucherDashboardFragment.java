/*
 * Shows a receipt voucher dashboard made of six cards, whose detail labels show payment counts
 * held in a PaymentDashboard. Card groups are shown or hidden by the logged user's
 * AddReceiptVouchers and SupervisingVouchers flags. The host calls setData before the view is
 * built, so the user and the back-stack flag are ready when onCreateView reads them. onCreateView
 * binds the views, then either creates an empty dashboard or refills the labels from the one
 * already loaded. Unless the fragment is returning from the back stack, it then starts
 * LoadDashboardAsync, which fetches counts with the user's token off the main thread and ends in
 * setValues. A tapped card becomes a request name passed to the host activity's listener.
 */
package com.galromex.epioneercrm.Vouchers;

import android.content.Context;
import android.content.res.Resources;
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

import com.galromex.crmdomain.warehouses.payments.PaymentDashboard;
import com.galromex.epioneercrm.Domain.SYS.LoggedUser;
import com.galromex.epioneercrm.Interface.OnFragmentRequestListener;
import com.galromex.epioneercrm.R;

public class VoucherDashboardFragment extends Fragment implements View.OnClickListener
{
    /**
     * Loaded from assets in onCreateView and applied to every title and detail label by
     * setInputFonts.
     */
    private Typeface font;
    private String direction;
    /**
     * The host activity, set in onAttach and cleared in onDetach; card taps reach nobody while it
     * is null.
     */
    private OnFragmentRequestListener mListener;

    private ScrollView receiptsDashboardContainer;
    private RelativeLayout loaderContainer;
    private LoggedUser loggedUser;

    private CardView cardAddNewReceipt, cardOpenedReceipts , cardMyMonthlyReceipts , cardMyReceipts , cardAllMonthlyReceipts , cardAllReceipts;
    private TextView lblAddReceiptTitle, lblAddReceiptDetails , lblOpenedReceiptsTitle, lblOpenedReceiptsDetails , lblMyMonthlyReceiptsTitle, lblMyMonthlyReceiptsDetails,
            lblMyTotalReceiptsTitle, lblMyTotalReceiptsDetails , lblMonthlyReceiptsTitle, lblMonthlyReceiptsDetails, lblTotalReceiptsTitle, lblTotalReceiptsDetails;

    /**
     * Kept across view recreations of the same fragment instance, so counts loaded once can be
     * redrawn without a new request.
     */
    private PaymentDashboard dashboard;
    /**
     * Set by setData; when true, onCreateView does not start a new load.
     */
    private boolean isBackStack = false;

    private LinearLayout supervisingReceiptsContainer, myReceiptsContainer, myReceiptsViewerContainer;


    public VoucherDashboardFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.voucher_dashboard_fragment, container, false);
        font = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/Cordoba.ttf");
        Context ctx = inflater.getContext();
        Resources resources = ctx.getResources();
        direction = resources.getString(R.string.direction);
        loaderContainer = (RelativeLayout) root.findViewById(R.id.loaderContainer);
        receiptsDashboardContainer = (ScrollView) root.findViewById(R.id.receiptsDashboardContainer);

        supervisingReceiptsContainer = (LinearLayout) root.findViewById(R.id.supervisingReceiptsContainer);
        myReceiptsContainer = (LinearLayout) root.findViewById(R.id.myReceiptsContainer);
        myReceiptsViewerContainer = (LinearLayout) root.findViewById(R.id.myReceiptsViewerContainer);

        cardAddNewReceipt = (CardView) root.findViewById(R.id.cardAddNewReceipt);
        cardOpenedReceipts = (CardView) root.findViewById(R.id.cardOpenedReceipts);
        cardMyMonthlyReceipts = (CardView) root.findViewById(R.id.cardMyMonthlyReceipts);
        cardMyReceipts = (CardView) root.findViewById(R.id.cardMyReceipts);
        cardAllMonthlyReceipts = (CardView) root.findViewById(R.id.cardAllMonthlyReceipts);
        cardAllReceipts = (CardView) root.findViewById(R.id.cardAllReceipts);

        lblAddReceiptTitle = (TextView) root.findViewById(R.id.lblAddReceiptTitle);lblAddReceiptDetails = (TextView) root.findViewById(R.id.lblAddReceiptDetails);
        lblOpenedReceiptsTitle = (TextView) root.findViewById(R.id.lblOpenedReceiptsTitle); lblOpenedReceiptsDetails = (TextView) root.findViewById(R.id.lblOpenedReceiptsDetails);
        lblMyMonthlyReceiptsTitle = (TextView) root.findViewById(R.id.lblMyMonthlyReceiptsTitle); lblMyMonthlyReceiptsDetails = (TextView) root.findViewById(R.id.lblMyMonthlyReceiptsDetails);
        lblMyTotalReceiptsTitle = (TextView) root.findViewById(R.id.lblMyTotalReceiptsTitle); lblMyTotalReceiptsDetails = (TextView) root.findViewById(R.id.lblMyTotalReceiptsDetails);
        lblMonthlyReceiptsTitle = (TextView) root.findViewById(R.id.lblMonthlyReceiptsTitle); lblMonthlyReceiptsDetails = (TextView) root.findViewById(R.id.lblMonthlyReceiptsDetails);
        lblTotalReceiptsTitle = (TextView) root.findViewById(R.id.lblTotalReceiptsTitle); lblTotalReceiptsDetails = (TextView) root.findViewById(R.id.lblTotalReceiptsDetails);

        cardAddNewReceipt.setOnClickListener(this);
        cardOpenedReceipts.setOnClickListener(this);
        cardMyMonthlyReceipts.setOnClickListener(this);
        cardMyReceipts.setOnClickListener(this);
        cardAllMonthlyReceipts.setOnClickListener(this);
        cardAllReceipts.setOnClickListener(this);

        // loggedUser must already be set through setData; AddReceiptVouchers controls both
        // personal groups together, while SupervisingVouchers controls the supervising group on
        // its own.
        myReceiptsContainer.setVisibility(loggedUser.AddReceiptVouchers ? View.VISIBLE : View.GONE);
        myReceiptsViewerContainer.setVisibility(loggedUser.AddReceiptVouchers ? View.VISIBLE : View.GONE);
        supervisingReceiptsContainer.setVisibility(loggedUser.SupervisingVouchers ? View.VISIBLE : View.GONE);

        // A first view creation makes an empty dashboard for the load below, while a recreated
        // view fills its labels at once from the counts the fragment already holds.
        if(dashboard == null)
            dashboard = new PaymentDashboard(getContext());
        else
            setValues();

        setInputFonts();
        // A fragment restored from the back stack keeps its old counts and skips the fetch;
        // otherwise the loader covers the dashboard until the task ends.
        if(!isBackStack) new LoadDashboardAsync().execute();
        return root;
    }

    /**
     * Writes each count, then a space, then a localized caption, so 5 opened payments show as "5 "
     * followed by the payments_count_title text. Today's count uses its own caption. It calls
     * getResources, so the fragment must be attached when this runs.
     */
    private void setValues()
    {
        String dashboardStr;

        dashboardStr =  dashboard.TodayPayments + " " + getResources().getString(R.string.today_payment_count_title);
        lblAddReceiptDetails.setText(dashboardStr);

        dashboardStr =  dashboard.OpenedPayments + " " + getResources().getString(R.string.payments_count_title);
        lblOpenedReceiptsDetails.setText(dashboardStr);

        dashboardStr =  dashboard.MyMonthlyPayments + " " + getResources().getString(R.string.payments_count_title);
        lblMyMonthlyReceiptsDetails.setText(dashboardStr);

        dashboardStr =  dashboard.MyPayments + " " + getResources().getString(R.string.payments_count_title);
        lblMyTotalReceiptsDetails.setText(dashboardStr);

        dashboardStr =  dashboard.AllMonthlyPayments + " " + getResources().getString(R.string.payments_count_title);
        lblMonthlyReceiptsDetails.setText(dashboardStr);

        dashboardStr =  dashboard.AllPayments + " " + getResources().getString(R.string.payments_count_title);
        lblTotalReceiptsDetails.setText(dashboardStr);
    }

    /**
     * Must be called before the fragment's view is created, because onCreateView reads loggedUser
     * directly.
     */
    public void setData(LoggedUser loggedUser, boolean isBackStack) {
        this.loggedUser = loggedUser;
        this.isBackStack = isBackStack;
    }

    private void setInputFonts()
    {
        lblAddReceiptTitle.setTypeface(font);lblAddReceiptDetails.setTypeface(font);
        lblOpenedReceiptsTitle.setTypeface(font); lblOpenedReceiptsDetails.setTypeface(font);
        lblMyMonthlyReceiptsTitle.setTypeface(font); lblMyMonthlyReceiptsDetails.setTypeface(font);
        lblMyTotalReceiptsTitle.setTypeface(font); lblMyTotalReceiptsDetails.setTypeface(font);
        lblMonthlyReceiptsTitle.setTypeface(font); lblMonthlyReceiptsDetails.setTypeface(font);
        lblTotalReceiptsTitle.setTypeface(font); lblTotalReceiptsDetails.setTypeface(font);
    }

    /**
     * Compares the clicked view's id with each card's id and forwards the matching request name. A
     * view that matches no card sends nothing.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == cardOpenedReceipts.getId()) onFragmentRequest("MyOpenedReceipts");
        if(v.getId() == cardAddNewReceipt.getId()) onFragmentRequest("AddReceipt");
        if(v.getId() == cardMyMonthlyReceipts.getId()) onFragmentRequest("MyMonthlyReceipts");
        if(v.getId() == cardMyReceipts.getId()) onFragmentRequest("MyReceipts");
        if(v.getId() == cardAllMonthlyReceipts.getId()) onFragmentRequest("AllMonthlyReceipts");
        if(v.getId() == cardAllReceipts.getId()) onFragmentRequest("AllReceipts");
    }

    /**
     * Drops the request without error when no listener is attached, for example after onDetach.
     */
    public void onFragmentRequest(String request) {
        if (mListener != null) {
            mListener.OnFragmentRequest(request);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentRequestListener; any other context fails at
        // attach time with a RuntimeException.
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

    /**
     * Declared as an inner class so it can reach the fragment's views, dashboard and user.
     */
    public class LoadDashboardAsync extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the fetch, so the loader hides the dashboard and
            // half-filled counts are never shown.
            loaderContainer.setVisibility(View.VISIBLE);
            receiptsDashboardContainer.setVisibility(View.GONE);
        }
        @Override
        protected String doInBackground(String... strings) {
            try {
                // Fills the shared dashboard object in place using the user's token; the task's
                // own return value carries nothing.
                dashboard.getDashboard(loggedUser.Token);
            }
            catch (Exception ex)
            {
                // A failed fetch is only reported as progress, and the task still returns
                // normally. onPostExecute therefore still reveals the dashboard with whatever
                // counts the object holds.
                publishProgress("حدث خطأ");
            }
            return null;
        }
        @Override
        protected void onPostExecute(String r)
        {
            // A dashboard left before its load ends has no resources to show it with.
            if (getActivity() == null) return;
            loaderContainer.setVisibility(View.GONE);
            receiptsDashboardContainer.setVisibility(View.VISIBLE);
            setValues();
        }
    }
}
