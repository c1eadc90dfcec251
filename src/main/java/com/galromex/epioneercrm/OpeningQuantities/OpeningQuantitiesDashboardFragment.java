/*
 * Shows a dashboard of four cards for opening-quantity requests: adding a request, the opened
 * request, current requests and archived requests. onCreateView binds the views and the font, then
 * starts a load on a single background thread. That load shows a loader, fetches the dashboard
 * with the logged user's token, and writes three counts back on the UI thread. Card taps become
 * request-type strings that go to the hosting activity through OnFragmentRequestListener, which
 * onAttach requires. The token comes from setLoggedUser. If the user is still null when the load
 * runs, the failed fetch is caught and the labels show whatever counts the dashboard object holds.
 */
package com.galromex.epioneercrm.OpeningQuantities;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galromex.crmdomain.warehouses.OpeningQuantities.OpeningQuantityDashboard;
import com.galromex.crmdomain.warehouses.OpeningQuantities.OpeningQuantityRequest;
import com.galromex.epioneercrm.Domain.SYS.LoggedUser;
import com.galromex.epioneercrm.Interface.OnFragmentRequestListener;
import com.galromex.epioneercrm.R;
import com.tapadoo.alerter.Alerter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OpeningQuantitiesDashboardFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach and cleared in onDetach, so it is null whenever the fragment is detached;
     * onFragmentRequest checks for that.
     */
    private OnFragmentRequestListener mListener;
    private Typeface font;
    /**
     * Resource string for the layout direction. A value containing "ltr" selects the English
     * message text; any other value selects the Arabic text.
     */
    private String direction;

    private RelativeLayout loaderContainer;
    private ScrollView openingDashboardContainer;

    private CardView cardAddNewRequest;
    private TextView lblAddRequestTitle;
    private TextView lblAddRequestDetails;

    private CardView cardOpenedRequest;
    private TextView lblOpenedRequestTitle;
    private TextView lblOpenedRequestDetails;

    private CardView cardCurrentRequest;
    private TextView lblCurrentRequestTitle;
    private TextView lblCurrentRequestDetails;

    private CardView cardArchiveRequest;
    private TextView lblArchiveRequestsTitle;
    private TextView lblArchiveRequestsDetails;

    private LoggedUser loggedUser;
    /**
     * Created anew in each onCreateView. The background load fills its count fields, which the UI
     * thread then reads.
     */
    private OpeningQuantityDashboard openingDashboard;

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.opening_quantities_dashboard_fragment, container, false);

        // The typeface is loaded from the app assets each time the view is created and shared by
        // all eight labels.
        font = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/Cordoba.ttf");
        direction = inflater.getContext().getResources().getString(R.string.direction);

        loaderContainer=view.findViewById(R.id.loaderContainer);
        openingDashboardContainer=view.findViewById(R.id.openingDashboardContainer);

        cardAddNewRequest = view.findViewById(R.id.cardAddNewRequest);
        cardOpenedRequest = view.findViewById(R.id.cardOpenedRequest);
        cardCurrentRequest = view.findViewById(R.id.cardCurrentRequest);
        cardArchiveRequest = view.findViewById(R.id.cardArchiveRequest);

        lblAddRequestTitle = view.findViewById(R.id.lblAddRequestTitle);
        lblAddRequestDetails = view.findViewById(R.id.lblAddRequestDetails);

        lblOpenedRequestTitle = view.findViewById(R.id.lblOpenedRequestTitle);
        lblOpenedRequestDetails = view.findViewById(R.id.lblOpenedRequestDetails);

        lblCurrentRequestTitle = view.findViewById(R.id.lblCurrentRequestTitle);
        lblCurrentRequestDetails = view.findViewById(R.id.lblCurrentRequestDetails);

        lblArchiveRequestsTitle = view.findViewById(R.id.lblArchiveRequestsTitle);
        lblArchiveRequestsDetails = view.findViewById(R.id.lblArchiveRequestsDetails);

        cardAddNewRequest.setOnClickListener(this);
        cardOpenedRequest.setOnClickListener(this);

        cardArchiveRequest.setOnClickListener(this);
        cardCurrentRequest.setOnClickListener(this);

        // Must exist before the load starts, because the background task calls getDashboard on it
        // and then reads MyOpeningRequestItems, MyArchiveRequests and MyCurrentRequests.
        openingDashboard = new OpeningQuantityDashboard(getContext());

        // Runs asynchronously, so the view is returned before any counts arrive; the loader stays
        // visible until the UI-thread update finishes.
        LoadOpeningQuantitiesDashboardExecutor();

        setInputFonts();

        return view;
    }

    public void setLoggedUser(LoggedUser loggedUser) {
        this.loggedUser = loggedUser;
    }

    private void setInputFonts() {
        lblAddRequestTitle.setTypeface(font);
        lblAddRequestDetails.setTypeface(font);

        lblOpenedRequestTitle.setTypeface(font);
        lblOpenedRequestDetails.setTypeface(font);

        lblCurrentRequestTitle.setTypeface(font);
        lblCurrentRequestDetails.setTypeface(font);

        lblArchiveRequestsTitle.setTypeface(font);
        lblArchiveRequestsDetails.setTypeface(font);
    }

    /**
     * Forwards the request type to the host activity. While detached the listener is null and the
     * call does nothing.
     */
    public void onFragmentRequest(String requestType) {
        if (mListener != null) {
            mListener.OnFragmentRequest(requestType);
        }
    }

    @Override
    public void onClick(View v) {

        // Only one request may be in progress at a time. If a current opening request is already
        // stored, an error alert asks the user to send or remove it, and the add screen is not
        // opened.
        if (v.getId() == cardAddNewRequest.getId()) {
            OpeningQuantityRequest openingQuantityRequest = OpeningQuantityRequest.getCurrentOpeningQuantityRequest(getContext());

            if (openingQuantityRequest == null)
                onFragmentRequest("AddOpeningRequest");
            else
                Alerter.create(getActivity())
                        .setTitle(getResources().getString(R.string.error_title))
                        .setText(direction.contains("ltr") ? "Send or remove existing request" : "يتوجب عليك ارسال او إزالة الطلب الحالي")
                        .setIcon(R.drawable.ic_warning_white_24dp)
                        .setBackgroundColorRes(R.color.colorError)
                        .setDuration(4000)
                        .enableSwipeToDismiss()
                        .enableProgress(true)
                        .setProgressColorRes(R.color.colorPinkAccent)
                        .setTitleTypeface(font)
                        .setTextTypeface(font)
                        .show();
        }

        // These are separate ifs rather than else-if, so the clicked id is compared against every
        // card and any matching branch runs.
        if (v.getId() == cardOpenedRequest.getId())
            onFragmentRequest("MyOpenedOpeningQuantitiesRequest");

        if (v.getId() == cardCurrentRequest.getId())
            onFragmentRequest("MyCurrentOpeningRequests");

        if (v.getId() == cardArchiveRequest.getId())
            onFragmentRequest("MyArchiveOpeningRequests");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; otherwise attaching throws a
        // RuntimeException.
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

    private void LoadOpeningQuantitiesDashboardExecutor() {
        // A new single-thread executor is created for each load. Calling shutdown right after
        // execute still lets the queued task run, and the thread ends once that task finishes.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            getActivity().runOnUiThread(() -> {
                loaderContainer.setVisibility(View.VISIBLE);
                openingDashboardContainer.setVisibility(View.GONE);
            });
            // Any exception from the fetch is caught and ignored. The UI step below then fills the
            // labels from whatever values openingDashboard holds.
            try {
                openingDashboard.getDashboard(loggedUser.Token);
            } catch (Exception e) {
            }
            // The activity is read again after the blocking fetch. If the fragment was detached in
            // the meantime, no UI update is attempted.
            FragmentActivity activity = getActivity();
            if (activity == null) return;
            activity.runOnUiThread(() -> {
                // Example: with MyOpeningRequestItems at 3, the label shows 3, a space, then the
                // item-count title. The opened card counts items, while the archive and current
                // cards count requests.
                lblOpenedRequestDetails.setText(openingDashboard.MyOpeningRequestItems + " " + getResources().getString(R.string.request_item_count_title));
                lblArchiveRequestsDetails.setText(openingDashboard.MyArchiveRequests + " " + getResources().getString(R.string.request_count_title));
                lblCurrentRequestDetails.setText(openingDashboard.MyCurrentRequests + " " + getResources().getString(R.string.request_count_title));
                // Swaps the loader for the dashboard content, reversing the visibility set at the
                // start of the task.
                loaderContainer.setVisibility(View.GONE);
                openingDashboardContainer.setVisibility(View.VISIBLE);
            });
        });
        executor.shutdown();
    }
}
