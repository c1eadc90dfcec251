/*
 * Shows the home dashboard, whose cards each pass a fixed request key to the host activity through
 * OnFragmentRequestListener; the host decides what to open. setLoggedUser must run before the view
 * is built, because onCreateView reads the user's permission flags to show or hide whole card
 * groups, and the user's token goes with every server call. On a first show the counts are fetched
 * on a worker thread into a UserDashboard. setValues then fills the labels, picks which visit card
 * appears and decides whether the sampling card adds or manages, and afterwards the notification
 * token is refreshed on the server. A scanned attendance code is sent with the Wi-Fi name and the
 * last position, and the server's reply appears as an alert.
 */
package com.galromex.epioneercrm.DashBoard;

import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galromex.crmdomain.LocalDB.LocalDBConnection;
import com.galromex.crmdomain.attendance.Attendance;
import com.galromex.crmdomain.control.User;
import com.galromex.crmdomain.control.UserDashboard;
import com.galromex.crmdomain.ent.sampling.SamplingInventory;
import com.galromex.crmdomain.lkp.RequestResult;
import com.galromex.epioneercrm.Dialogs.ScanQRCodeFragment;
import com.galromex.epioneercrm.Domain.SYS.LoggedUser;
import com.galromex.epioneercrm.Interface.OnFragmentRequestListener;
import com.galromex.epioneercrm.R;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.tapadoo.alerter.Alerter;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DashBoardFragment extends Fragment implements View.OnClickListener, ScanQRCodeFragment.OnQRCodeDetectedListener {
    /**
     * direction holds the direction string resource; text containing "ltr" selects the server's
     * English message, anything else the Arabic one. NotificationToken is reset to "" before each
     * Firebase lookup and keeps that value if the lookup fails.
     */
    private String direction, NotificationToken;
    private Fragment fragment;
    private LoggedUser loggedUser;
    /**
     * Loaded from the font asset in onCreateView and applied to every card label and to the
     * attendance alert.
     */
    private Typeface font;

    private ScrollView dashboardContainer;
    private RelativeLayout loaderContainer;
    private LinearLayout myVisitsContainer, mySamplingInventoriesContainer, myPaymentsContainer,
            myDeliveryContainer, myOrdersContainer, supervisingWarehousesContainer, viewingWarehousesContainer;

    private CardView cardVisitsDashboard, cardOpenedVisits, cardAddNewVisits, cardAddNewSampling, cardSamplingDashboard,
            cardAddNewReceipt, cardPaymentsDashboard, cardManageDelivery, cardOpeningRequest, cardReceipts,
            cardAddNewOrders, cardSalesDashboard, cardCheckIn, cardInventory;

    private TextView lblOpenedVisitsTitle, lblOpenedVisitsDetails, lblAddVisitTitle, lblAddVisitsDetails,
            lblVisitTitle, lblVisitDetails, lblAddSamplingTitle, lblAddSamplingDetails,
            lblSamplingInventoriesTitle, lblSamplingInventoriesDetails, lblAddReceiptTitle, lblAddReceiptDetails,
            lblPaymentsTitle, lblPaymentsDetails, lblMyMonthlyDeliveryTitle,
            lblMonthlyDeliveryDetails, lblOpeningRequestTitle, lblOpeningRequestDetails,
            lblAddOrderTitle, lblAddOrderDetails, lblSalesDashboardTitle, lblSalesDashboardDetails,
            lblReceiptsTitle, lblReceiptsDetails, lblInventoryTitle, lblInventoryDetails, lblCheckInTitle, lblCheckInDetails;
    private ImageView AddNewSamplingIcon;
    /**
     * Kept on the fragment instance rather than the view, so a return from the back stack can
     * redraw the counts from the last load without fetching again.
     */
    private UserDashboard userDashboard;
    /**
     * Set only through setLoggedUser; true skips the server fetch in onCreateView.
     */
    private boolean isBackStack = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dashboard_fragment, container, false);
        // The font file is read again each time the view is created, since onCreateView runs once
        // per view.
        font = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/Cordoba.ttf");
        direction = inflater.getContext().getResources().getString(R.string.direction);

        loaderContainer = root.findViewById(R.id.loaderContainer);
        dashboardContainer = root.findViewById(R.id.dashboardContainer);
        myVisitsContainer = root.findViewById(R.id.myVisitsContainer);
        mySamplingInventoriesContainer = root.findViewById(R.id.mySamplingInventoriesContainer);
        myPaymentsContainer = root.findViewById(R.id.myPaymentsContainer);
        supervisingWarehousesContainer = root.findViewById(R.id.supervisingWarehousesContainer);
        viewingWarehousesContainer = root.findViewById(R.id.viewingWarehousesContainer);
        myDeliveryContainer = root.findViewById(R.id.myDeliveryContainer);
        myOrdersContainer = root.findViewById(R.id.myOrdersContainer);

        cardVisitsDashboard = root.findViewById(R.id.cardVisitsDashboard);
        cardOpenedVisits = root.findViewById(R.id.cardOpenedVisits);
        cardAddNewVisits = root.findViewById(R.id.cardAddNewVisits);
        cardAddNewSampling = root.findViewById(R.id.cardAddNewSampling);
        cardSamplingDashboard = root.findViewById(R.id.cardSamplingDashboard);
        cardAddNewReceipt = root.findViewById(R.id.cardAddNewReceipt);
        cardPaymentsDashboard = root.findViewById(R.id.cardPaymentsDashboard);
        cardManageDelivery = root.findViewById(R.id.cardManageDelivery);
        cardOpeningRequest = root.findViewById(R.id.cardOpeningRequest);
        cardReceipts = root.findViewById(R.id.cardReceipts);
        cardInventory = root.findViewById(R.id.cardInventory);
        cardCheckIn = root.findViewById(R.id.cardCheckIn);
        cardAddNewOrders = root.findViewById(R.id.cardAddNewOrders);
        cardSalesDashboard = root.findViewById(R.id.cardSalesDashboard);

        lblOpenedVisitsTitle = root.findViewById(R.id.lblOpenedVisitsTitle);
        lblOpenedVisitsDetails = root.findViewById(R.id.lblOpenedVisitsDetails);
        lblAddVisitTitle = root.findViewById(R.id.lblAddVisitTitle);
        lblAddVisitsDetails = root.findViewById(R.id.lblAddVisitsDetails);
        lblVisitTitle = root.findViewById(R.id.lblVisitTitle);
        lblVisitDetails = root.findViewById(R.id.lblVisitDetails);
        AddNewSamplingIcon = root.findViewById(R.id.AddNewSamplingIcon);
        lblAddSamplingTitle = root.findViewById(R.id.lblAddSamplingTitle);
        lblAddSamplingDetails = root.findViewById(R.id.lblAddSamplingDetails);
        lblSamplingInventoriesTitle = root.findViewById(R.id.lblSamplingInventoriesTitle);
        lblSamplingInventoriesDetails = root.findViewById(R.id.lblSamplingInventoriesDetails);
        lblAddReceiptTitle = root.findViewById(R.id.lblAddReceiptTitle);
        lblAddReceiptDetails = root.findViewById(R.id.lblAddReceiptDetails);
        lblPaymentsTitle = root.findViewById(R.id.lblPaymentsTitle);
        lblPaymentsDetails = root.findViewById(R.id.lblPaymentsDetails);
        lblOpeningRequestTitle = root.findViewById(R.id.lblOpeningRequestTitle);
        lblOpeningRequestDetails = root.findViewById(R.id.lblOpeningRequestDetails);
        lblReceiptsTitle = root.findViewById(R.id.lblReceiptsTitle);
        lblReceiptsDetails = root.findViewById(R.id.lblReceiptsDetails);
        lblAddOrderTitle = root.findViewById(R.id.lblAddOrderTitle);
        lblAddOrderDetails = root.findViewById(R.id.lblAddOrderDetails);
        lblSalesDashboardTitle = root.findViewById(R.id.lblSalesDashboardTitle);
        lblSalesDashboardDetails = root.findViewById(R.id.lblSalesDashboardDetails);
        lblMyMonthlyDeliveryTitle = root.findViewById(R.id.lblMyMonthlyDeliveryTitle);
        lblMonthlyDeliveryDetails = root.findViewById(R.id.lblMonthlyDeliveryDetails);
        lblInventoryTitle = root.findViewById(R.id.lblInventoryTitle);
        lblInventoryDetails = root.findViewById(R.id.lblInventoryDetails);
        lblCheckInTitle = root.findViewById(R.id.lblCheckInTitle);
        lblCheckInDetails = root.findViewById(R.id.lblCheckInDetails);

        fragment = this;

        // onClick tells these cards apart by view id, so each card's id in the layout must be
        // unique.
        cardOpenedVisits.setOnClickListener(this);
        cardAddNewVisits.setOnClickListener(this);
        cardVisitsDashboard.setOnClickListener(this);
        cardAddNewSampling.setOnClickListener(this);
        cardSamplingDashboard.setOnClickListener(this);
        cardAddNewReceipt.setOnClickListener(this);
        cardPaymentsDashboard.setOnClickListener(this);
        cardOpeningRequest.setOnClickListener(this);
        cardInventory.setOnClickListener(this);
        cardAddNewOrders.setOnClickListener(this);
        cardSalesDashboard.setOnClickListener(this);
        cardCheckIn.setOnClickListener(this);

        // The visits and sampling groups share one condition and appear when the user may either
        // add or supervise visits. loggedUser must already be set here, or these reads throw
        // NullPointerException.
        myVisitsContainer.setVisibility((loggedUser.AddVisits || loggedUser.SupervisingVisits) ? View.VISIBLE : View.GONE);
        mySamplingInventoriesContainer.setVisibility((loggedUser.AddVisits || loggedUser.SupervisingVisits) ? View.VISIBLE : View.GONE);
        myDeliveryContainer.setVisibility(loggedUser.ManageDeliveryRequest ? View.VISIBLE : View.GONE);
        supervisingWarehousesContainer.setVisibility(loggedUser.SupervisingWarehouses ? View.VISIBLE : View.GONE);
        viewingWarehousesContainer.setVisibility(loggedUser.ViewingWarehouses ? View.VISIBLE : View.GONE);
        myOrdersContainer.setVisibility(loggedUser.AddSalesOrders ? View.VISIBLE : View.GONE);

        // Created once per instance; a back-stack return on the same instance reuses the loaded
        // counts, while a new instance starts from a fresh object's values.
        if (userDashboard == null)
            userDashboard = new UserDashboard(getContext());

        // On a return from the back stack no reload is started, and the labels show the counts
        // already held.
        if (!isBackStack)
            LoadDashboardExecutor();
        else
            setValues();

        // Fonts are applied after the texts are set; setTypeface does not depend on the text, so
        // the order does not matter.
        setInputFonts();

        return root;
    }

    /**
     * Must be called before the fragment's view is created. isBack true means onCreateView redraws
     * the held counts instead of reloading them from the server.
     */
    public void setLoggedUser(LoggedUser user, boolean isBack) {
        this.loggedUser = user;
        this.isBackStack = isBack;
    }

    /**
     * Returns 0 before any dashboard object exists. Otherwise it returns the last value held,
     * which is the previous count until a running load has finished.
     */
    public int getTotalOpenedVisits() {
        return userDashboard != null ? userDashboard.MyOpenedVisits : 0;
    }

    private void setInputFonts() {
        lblOpenedVisitsTitle.setTypeface(font);
        lblOpenedVisitsDetails.setTypeface(font);
        lblAddVisitTitle.setTypeface(font);
        lblAddVisitsDetails.setTypeface(font);
        lblVisitTitle.setTypeface(font);
        lblVisitDetails.setTypeface(font);
        lblAddSamplingTitle.setTypeface(font);
        lblAddSamplingDetails.setTypeface(font);
        lblSamplingInventoriesTitle.setTypeface(font);
        lblSamplingInventoriesDetails.setTypeface(font);
        lblAddReceiptTitle.setTypeface(font);
        lblAddReceiptDetails.setTypeface(font);
        lblPaymentsTitle.setTypeface(font);
        lblPaymentsDetails.setTypeface(font);
        lblMyMonthlyDeliveryTitle.setTypeface(font);
        lblMonthlyDeliveryDetails.setTypeface(font);
        lblOpeningRequestTitle.setTypeface(font);
        lblOpeningRequestDetails.setTypeface(font);
        lblAddOrderTitle.setTypeface(font);
        lblAddOrderDetails.setTypeface(font);
        lblSalesDashboardTitle.setTypeface(font);
        lblSalesDashboardDetails.setTypeface(font);
        lblReceiptsTitle.setTypeface(font);
        lblReceiptsDetails.setTypeface(font);
        lblInventoryTitle.setTypeface(font);
        lblInventoryDetails.setTypeface(font);
        lblCheckInTitle.setTypeface(font);
        lblCheckInDetails.setTypeface(font);
    }

    private OnFragmentRequestListener mListener;

    /**
     * Requests made while the fragment is detached find no listener and are dropped without
     * notice.
     */
    public void onFragmentRequest(String request) {
        if (mListener != null) {
            mListener.OnFragmentRequest(request);
        }
    }

    /**
     * Carries a numeric id along with the key; onClick uses it to pass the sampling inventory to
     * manage.
     */
    public void onFragmentRequest(String request, int requestId) {
        if (mListener != null) {
            mListener.OnFragmentRequest(request, requestId);
        }
    }

    @Override
    public void onClick(View v) {
        // The checks are not chained with else, but the card ids differ, so a tap matches at most
        // one branch.
        if (v.getId() == cardOpenedVisits.getId())
            onFragmentRequest("MyOpenedVisits");
        if (v.getId() == cardAddNewVisits.getId())
            onFragmentRequest("AddVisit");
        if (v.getId() == cardVisitsDashboard.getId())
            onFragmentRequest("VisitsDashboard");
        if (v.getId() == cardAddNewSampling.getId()) {
            // The tag comes from setValues: the first opening inventory's InventoryID, or 0 when
            // there is none. For example, tag 7 sends "ManageSamplingInventory" with 7, and tag 0
            // sends "AddNewSampling". The cast expects an Integer, so setValues must have run
            // before a tap.
            int id = (int) cardAddNewSampling.getTag();
            if (id > 0)
                onFragmentRequest("ManageSamplingInventory", id);
            else
                onFragmentRequest("AddNewSampling");
        }
        if (v.getId() == cardSamplingDashboard.getId())
            onFragmentRequest("SamplingInventoriesDashboard");
        if (v.getId() == cardPaymentsDashboard.getId())
            onFragmentRequest("PaymentsDashboard");
        if (v.getId() == cardAddNewReceipt.getId())
            onFragmentRequest("AddReceipt");
        if (v.getId() == cardOpeningRequest.getId())
            onFragmentRequest("OpeningRequestDashboard");
        if (v.getId() == cardInventory.getId())
            onFragmentRequest("InventoryBalanceDashboard");
        if (v.getId() == cardAddNewOrders.getId())
            onFragmentRequest("AddOrder");
        if (v.getId() == cardSalesDashboard.getId())
            onFragmentRequest("SalesDashboard");
        // OnQRCodeDetected uses the same key, "AttendanceChecking", to find the scanner dialog and
        // dismiss it.
        if (v.getId() == cardCheckIn.getId())
            onFragmentRequest("AttendanceChecking");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is the only place requests can go, so attaching to one that lacks the
        // interface fails at once with a RuntimeException.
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
        // Clearing the listener makes later card taps and requests do nothing rather than reach a
        // destroyed activity.
        mListener = null;
    }

    /**
     * The attendance code read by the check-in scanner goes to the server with the Wi-Fi name and
     * the device's last known position (empty when there is none or it may not be read); the
     * server's answer is shown.
     */
    @Override
    public void OnQRCodeDetected(String qrcodeField) {
        ((DialogFragment) getParentFragmentManager().findFragmentByTag("AttendanceChecking")).dismiss();
        // The attendance record takes the same token the dashboard load uses, plus the scanned
        // code as read.
        Attendance attendance = new Attendance(getContext());
        attendance.Token = loggedUser.Token;
        attendance.QR = qrcodeField;
        // The Wi-Fi name is read from the connection that is active at scan time, through the
        // application context's WifiManager.
        attendance.WIFI = ((WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID();
        // Sending waits for the location task. The listener runs on success and on failure alike,
        // so a check-in is always sent once the task completes, with or without coordinates.
        LocationServices.getFusedLocationProviderClient(getContext()).getLastLocation().addOnCompleteListener(task -> {
            Location location = task.isSuccessful() ? task.getResult() : null;
            attendance.Lat = location == null ? "" : String.valueOf(location.getLatitude());
            attendance.Lng = location == null ? "" : String.valueOf(location.getLongitude());
            AttendanceExecutor(attendance);
        });
    }

    /**
     * Fetches the Firebase instance ID token asynchronously and, only on success, stores it and
     * sends it to the server.
     */
    private void getToken() {
        // Cleared first, so a failed lookup leaves an empty token and nothing is uploaded.
        NotificationToken = "";
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }
                        // Get new Instance ID token
                        NotificationToken = task.getResult().getToken();
                        // The upload starts from the completion callback, so NotificationToken
                        // already holds the new value when the worker reads it.
                        UpdateNotificationTokenExecutor();
                    }
                });
    }


    /*
        async methods
    * */
    private void LoadDashboardExecutor() {
        // Each load builds its own single-thread executor. The worker shows the loader, fetches
        // the counts and then hands the drawing back to the UI thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();

        // Device background processes
        executor.execute(() -> {
            // Run code on UI thread
            getActivity().runOnUiThread(() -> {
                // Views may only be touched on the UI thread, so the loader toggle is posted there
                // from the worker.
                loaderContainer.setVisibility(View.VISIBLE);
                dashboardContainer.setVisibility(View.GONE);
            });

            try {
                // A failed fetch is swallowed; setValues still runs afterwards and shows whatever
                // values the dashboard object holds.
                userDashboard.getDashboard(loggedUser.Token);
            } catch (Exception ex) {
            }

            // Run code on UI thread
            FragmentActivity activity = getActivity();
            // If the fragment has left its activity during the fetch, nothing is drawn and the
            // token refresh is skipped.
            if (activity == null) return;
            activity.runOnUiThread(() -> {
                setValues();

                loaderContainer.setVisibility(View.GONE);
                dashboardContainer.setVisibility(View.VISIBLE);
                // The token refresh runs after each load that reaches this point, whether or not
                // the fetch succeeded.
                getToken();
            });
        });
        // shutdown accepts no new tasks but lets the queued one finish, after which the worker
        // thread ends.
        executor.shutdown();
    }

    /** Shows the counts the dashboard holds and the cards they decide. */
    private void setValues() {
        // The draft-order count comes from the local database and overwrites whatever the
        // dashboard object held for it.
        int DraftOrders = new LocalDBConnection(getContext()).getOpeningOrders().size();
        userDashboard.MyDraftOrders = DraftOrders;

        lblAddVisitsDetails.setText((userDashboard.MyTodayVisits + " " + getResources().getString(R.string.today_visits_count_title)));
        lblOpenedVisitsDetails.setText((userDashboard.MyOpenedVisits + " " + getResources().getString(R.string.visits_count_title)));

        // With AddVisits, exactly one of the two cards shows; without it, both are hidden. For
        // example, MyOpenedVisits 2 hides the add card and shows the opened card with "2" and the
        // count title.
        cardAddNewVisits.setVisibility((loggedUser.AddVisits && userDashboard.MyOpenedVisits == 0) ? View.VISIBLE : View.GONE);
        cardOpenedVisits.setVisibility((loggedUser.AddVisits && userDashboard.MyOpenedVisits > 0) ? View.VISIBLE : View.GONE);

        lblOpeningRequestDetails.setText((userDashboard.OpeningRequests + " " + getResources().getString(R.string.request_count_title)));
        lblReceiptsDetails.setText((userDashboard.TotalReceipts + " " + getResources().getString(R.string.receipt_count_title)));

        // Opening sampling inventories are read from the local database, not from the server
        // counts.
        ArrayList<SamplingInventory> openingSamplingInventoryList = new LocalDBConnection(getContext()).getOpeningSamplingInventories();
        if (openingSamplingInventoryList.size() > 0) {
            lblAddSamplingTitle.setText(getResources().getString(R.string.manage_sampling_inventory_title));
            lblAddSamplingDetails.setText(getResources().getString(R.string.manage_sampling_inventory_details));
            AddNewSamplingIcon.setImageResource(R.drawable.ic_edit_white_24dp);
            // Only the first inventory's id is kept, even when the list holds several; onClick
            // sends it to the manage screen.
            cardAddNewSampling.setTag(openingSamplingInventoryList.get(0).InventoryID);
        } else {
            lblAddSamplingTitle.setText(getResources().getString(R.string.add_sampling_inventory_title));
            lblAddSamplingDetails.setText(getResources().getString(R.string.add_sampling_inventory_details));
            AddNewSamplingIcon.setImageResource(R.drawable.ic_add_white_24dp);
            // Tag 0 sends onClick down the add-new branch.
            cardAddNewSampling.setTag(0);
        }
    }

    /**
     * Sends the attendance record on a worker thread and shows the server's result as a timed
     * alert on the UI thread.
     */
    private void AttendanceExecutor(Attendance attendance) {
        ExecutorService executor = Executors.newSingleThreadExecutor();

        executor.execute(() -> {
            // The network call runs off the UI thread; its RequestResult drives the alert's title,
            // text, icon and colour.
            RequestResult result = attendance.SetAttendance(getContext());

            FragmentActivity activity = getActivity();
            // If the fragment is detached when the reply arrives, no alert is shown.
            if (activity == null) return;
            activity.runOnUiThread(() -> {
                // Success needs the exact, case-sensitive status "Success"; any other status gets
                // the error title, icon and colour.
                boolean success = result.Status.equals("Success");
                // The alert lasts 3000 ms, can be swiped away, and shows a progress bar for its
                // remaining time.
                Alerter.create(getActivity())
                        .setTitle(getResources().getString(success ? R.string.success_title : R.string.error_title))
                        .setText(direction.contains("ltr") ? result.EnglishMessage : result.ArabicMessage)
                        .setIcon(success ? R.drawable.ic_check_white_65dp : R.drawable.ic_warning_white_24dp)
                        .setBackgroundColorRes(success ? R.color.colorSuccess : R.color.colorError)
                        .setDuration(3000)
                        .enableSwipeToDismiss()
                        .enableProgress(true)
                        .setProgressColorRes(R.color.colorPinkAccent)
                        .setTitleTypeface(font)
                        .setTextTypeface(font)
                        .show();
            });
        });
        executor.shutdown();
    }

    /**
     * Sends the stored Firebase token with the user's token to the server on a worker thread.
     */
    private void UpdateNotificationTokenExecutor() {
        ExecutorService executor = Executors.newSingleThreadExecutor();

        // Device background processes
        executor.execute(() -> {
            // Run code on UI thread
            getActivity().runOnUiThread(() -> {

            });

            try {
                // The request object pairs the login token with the notification token read at the
                // time the worker runs.
                User loginUser = new User(getContext());
                loginUser.Token = loggedUser.Token;
                loginUser.NotificationToken = NotificationToken;
                // Failures are swallowed without a retry; the next dashboard load fetches the
                // token again and repeats the upload.
                loginUser.setFMS();
            } catch (Exception ex) {
            }

            // Run code on UI thread
            FragmentActivity activity = getActivity();
            if (activity == null) return;
            activity.runOnUiThread(() -> {

            });
        });
        // As in the other executors, shutdown lets this single task finish and then ends the
        // thread.
        executor.shutdown();
    }

}
