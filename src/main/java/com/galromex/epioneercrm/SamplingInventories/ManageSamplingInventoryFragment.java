/*
 * Shows and manages one locally stored sampling inventory. setData must run before the view is
 * built: it creates the SamplingInventory from the user's token and the inventory ID. onCreateView
 * wires the views and, when data was set, loads the inventory on a worker thread. It then returns
 * to the UI thread to fill the totals and customer name and attach the pager adapter. Pages report
 * item changes back through the two OnSamplingInventoryItemChanged methods, which recompute the
 * totals. Send submits after a confirmation dialog and, on "Success", deletes the local copy and
 * asks the host activity for the dashboard; Delete does the same locally without submitting.
 */
package com.galromex.epioneercrm.SamplingInventories;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import com.galromex.crmdomain.ent.sampling.SamplingInventory;
import com.galromex.crmdomain.ent.sampling.SamplingInventoryItem;
import com.galromex.crmdomain.lkp.RequestResult;
import com.galromex.epioneercrm.Adapters.SamplingInventoryManageFragmentAdapter;
import com.galromex.epioneercrm.Domain.SYS.LoggedUser;
import com.galromex.epioneercrm.Interface.OnFragmentRequestListener;
import com.galromex.epioneercrm.Interface.OnSamplingInventoryItemChangedListener;
import com.galromex.epioneercrm.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.tapadoo.alerter.Alerter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements the item-change listener so the pages inside its pager can report toggled items back
 * to it.
 */
public class ManageSamplingInventoryFragment extends Fragment implements View.OnClickListener, OnSamplingInventoryItemChangedListener {

    private OnFragmentRequestListener mListener;
    private LoggedUser currentUser;
    private Typeface font;

    /**
     * Filled from R.string.direction; a value containing "ltr" picks the English partner name and
     * messages, any other value picks the Arabic ones.
     */
    private String direction;
    private SamplingInventory samplingInventory;
    /**
     * Written on the submit worker thread and read later inside the runnable posted to the UI
     * thread.
     */
    private RequestResult requestResult;

    //Views;
    private TextView lblTotalFounded, lblTotalMissed, btnSend, btnDelete, lblCustomerName;
    private ViewPager2 samplingInventoryPager;
    private SamplingInventoryManageFragmentAdapter samplingInventoryManageFragmentAdapter;
    private FloatingActionButton btnDetails;
    /**
     * Hidden while the inventory loads, and collapsed once data is shown or when the details
     * button is tapped.
     */
    private BottomSheetBehavior bottomSheetBehavior;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.manage_sampling_inventory_fragment, container, false);
        font = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/Cordoba.ttf");
        direction = inflater.getContext().getResources().getString(R.string.direction);

        lblTotalFounded = fragmentView.findViewById(R.id.lblTotalFounded);
        lblTotalMissed = fragmentView.findViewById(R.id.lblTotalMissed);
        lblCustomerName = fragmentView.findViewById(R.id.lblCustomerName);
        samplingInventoryPager = fragmentView.findViewById(R.id.samplingInventoryPager);
        btnDetails = fragmentView.findViewById(R.id.btnDetails);
        btnSend = fragmentView.findViewById(R.id.btnSend);
        btnDelete = fragmentView.findViewById(R.id.btnDelete);
        bottomSheetBehavior = BottomSheetBehavior.from((LinearLayout) fragmentView.findViewById(R.id.orderDetailsControl));

        lblTotalFounded.setTypeface(font);
        lblTotalMissed.setTypeface(font);
        lblCustomerName.setTypeface(font);
        btnSend.setTypeface(font);

        //Events;
        btnDetails.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        btnDelete.setOnClickListener(this);

        // The pager does not save or restore its own state with the view hierarchy, so each new
        // view starts from the adapter attached after loading.
        samplingInventoryPager.setSaveEnabled(false);

        FragmentManager manager = getChildFragmentManager();
        manager.getFragments();

        // The pages belong to this fragment's own manager and lifecycle, so they leave with it.
        samplingInventoryManageFragmentAdapter = new SamplingInventoryManageFragmentAdapter(manager, getLifecycle());
        // Gives the adapter this fragment;
        // ManageSamplingInventoryItemsFragment.setSamplingInventory takes a parent fragment as its
        // change listener when it implements OnSamplingInventoryItemChangedListener, as this class
        // does.
        samplingInventoryManageFragmentAdapter.setSampleFragment(this);

        // Loading happens only if setData ran first; otherwise the view stays empty, with no
        // adapter on the pager.
        if (samplingInventory != null) {
            samplingInventory.setContext(getContext());
            SamplingInventoryDetailsExecutor();
        }

        return fragmentView;
    }

    /**
     * Must be called before the view is created, because only onCreateView starts the load;
     * calling it later replaces the inventory but reloads nothing.
     */
    public void setData(LoggedUser currentUser, int inventoryID) {

        this.currentUser = currentUser;
        samplingInventory = new SamplingInventory(currentUser.Token);
        samplingInventory.InventoryID = inventoryID;

    }

    /**
     * Recomputes the local summary, then writes both counts. Send is shown only when TotalItems is
     * above zero (0 items hides it). getContext() is used, so this must run while the fragment is
     * attached.
     */
    private void refreshTotal() {

        samplingInventory.refreshLocalSummary();

        lblTotalFounded.setText(getContext().getResources().getString(R.string.total_founded_items_title)
                + " : " + samplingInventory.TotalFounded);

        lblTotalMissed.setText(getContext().getResources().getString(R.string.total_missed_items_title)
                + " : " + samplingInventory.TotalMissed);

        if (samplingInventory.TotalItems > 0) {
            btnSend.setVisibility(View.VISIBLE);
        } else {
            btnSend.setVisibility(View.GONE);
        }

    }

    /**
     * Asks for confirmation before submitting. "Yes" starts the background submit and "No" only
     * closes the dialog.
     */
    private void btnSend_Click(View view) {

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setMessage(R.string.submit_opened_quantities_request_alert_dialog_title)
                .setTitle(R.string.submit_opened_quantities_request_alert_dialog_details)
                .setIcon(R.drawable.ic_check_brown_24dp)
                .setPositiveButton(R.string.log_out_alert_btn_yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                SubmitSamplingInventoryExecutor();

                            }
                        })
                .setNegativeButton(R.string.log_out_alert_btn_no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();

        // The dialog's buttons and text views exist only after show(), which is why the styling
        // comes after it.
        Button alertPositiveBtn = (Button) alertDialog.getWindow().findViewById(android.R.id.button1);
        Button alertNegativeBtn = (Button) alertDialog.getWindow().findViewById(android.R.id.button2);
        alertPositiveBtn.setTypeface(font);
        alertNegativeBtn.setTypeface(font);

        // The platform title and message views are looked up by name; getIdentifier returns 0 when
        // a name is not found, and the matching styling is then skipped.
        int dialogTitleId = getResources().getIdentifier("alertTitle", "id", "android");
        int dialogMessageId = getResources().getIdentifier("message", "id", "android");
        if (dialogTitleId > 0) {
            TextView dialogTitleText = (TextView) alertDialog.findViewById(dialogTitleId);
            dialogTitleText.setTypeface(font);
            dialogTitleText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
        }
        if (dialogMessageId > 0) {
            TextView dialogMessageText = (TextView) alertDialog.findViewById(dialogMessageId);
            dialogMessageText.setTypeface(font);
            dialogMessageText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
        }

    }

    /**
     * Same dialog pattern as send, but "Yes" only deletes the local inventory and navigates to the
     * dashboard; nothing is sent.
     */
    private void btnDelete_Click(View view) {

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setMessage(R.string.remove_opened_quantities_request_alert_dialog_title)
                .setIcon(android.R.drawable.stat_sys_warning)
                .setTitle(R.string.remove_opened_quantities_request_alert_dialog_details)
                .setIcon(R.drawable.ic_warning_brown_24dp)
                .setPositiveButton(R.string.log_out_alert_btn_yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                samplingInventory.deleteLocalSamplingInventory();
                                onFragmentRequest("SamplingInventoriesDashboard");

                            }
                        })
                .setNegativeButton(R.string.log_out_alert_btn_no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();

        Button alertPositiveBtn = (Button) alertDialog.getWindow().findViewById(android.R.id.button1);
        Button alertNegativeBtn = (Button) alertDialog.getWindow().findViewById(android.R.id.button2);
        alertPositiveBtn.setTypeface(font);
        alertNegativeBtn.setTypeface(font);

        int dialogTitleId = getResources().getIdentifier("alertTitle", "id", "android");
        int dialogMessageId = getResources().getIdentifier("message", "id", "android");
        if (dialogTitleId > 0) {
            TextView dialogTitleText = (TextView) alertDialog.findViewById(dialogTitleId);
            dialogTitleText.setTypeface(font);
            dialogTitleText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
        }
        if (dialogMessageId > 0) {
            TextView dialogMessageText = (TextView) alertDialog.findViewById(dialogMessageId);
            dialogMessageText.setTypeface(font);
            dialogMessageText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
        }

    }

    /**
     * The three id checks are independent; the details button only collapses the bottom sheet.
     */
    @Override
    public void onClick(View view) {

        final int id = view.getId();

        if (id == btnSend.getId()) {
            btnSend_Click(view);
        }

        if (id == btnDelete.getId()) {
            btnDelete_Click(view);
        }

        if (id == btnDetails.getId()) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

    }

    /**
     * Forwards a navigation request to the host activity; while detached, mListener is null and
     * the request is dropped.
     */
    public void onFragmentRequest(String requestedFragment) {
        if (mListener != null) {
            mListener.OnFragmentRequest(requestedFragment);
        }
    }

    /**
     * The host activity must implement OnFragmentRequestListener, otherwise attaching throws a
     * RuntimeException.
     */
    @Override
    public void onAttach(@NonNull Context context) {

        super.onAttach(context);

        if (context instanceof OnFragmentRequestListener) {
            mListener = (OnFragmentRequestListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }

    }

    @Override
    public void onDetach() {

        super.onDetach();
        // Cleared so that navigation requests made after detaching are ignored instead of reaching
        // a stale activity.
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
     * Called when a page has already updated the item in place, so only the totals need
     * refreshing.
     */
    @Override
    public void OnSamplingInventoryItemChanged() {
        refreshTotal();
    }

    /**
     * Pushes the changed item to the adapter first so the pages show it, then refreshes the
     * totals.
     */
    @Override
    public void OnSamplingInventoryItemChanged(SamplingInventoryItem item) {
        samplingInventoryManageFragmentAdapter.updateItem(item);
        refreshTotal();
    }

    /**
     * Each call creates its own single-thread executor. The bottom sheet is hidden first, then the
     * load runs off the UI thread. Any exception from the load is swallowed, so the UI is still
     * filled from whatever the inventory holds.
     */
    private void SamplingInventoryDetailsExecutor() {

        ExecutorService samplingInventoryDetailsExecutor = Executors.newSingleThreadExecutor();

        samplingInventoryDetailsExecutor.execute(() -> {

            getActivity().runOnUiThread(() -> {

                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

            });

            try {

                samplingInventory.getLocalSamplingInventory();

            } catch (Exception ex) {

            }

            // Skips the UI update if the fragment was detached while loading.
            FragmentActivity activity = getActivity();
            if (activity == null) return;
            activity.runOnUiThread(() -> {

                refreshTotal();

                lblCustomerName.setText(direction.contains("ltr") ? samplingInventory.EnglishPartnerName : samplingInventory.ArabicPartnerName);
                samplingInventoryManageFragmentAdapter.setSamplingInventory(samplingInventory, currentUser);
                samplingInventoryPager.setAdapter(samplingInventoryManageFragmentAdapter);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

            });

        });
        // Shutdown lets the queued task finish and lets the thread end afterwards.
        samplingInventoryDetailsExecutor.shutdown();

    }

    /**
     * Submits the inventory on its own single-thread executor, then reports the result on the UI
     * thread.
     */
    private void SubmitSamplingInventoryExecutor() {

        ExecutorService submitSamplingInventoryExecutor = Executors.newSingleThreadExecutor();

        submitSamplingInventoryExecutor.execute(() -> {

            // Preset so the UI step still has a result object to read when SubmitSampling throws.
            requestResult = new RequestResult();

            try {

                requestResult = samplingInventory.SubmitSampling();

            } catch (Exception ex) {

            }

            FragmentActivity activity = getActivity();
            if (activity == null) return;
            activity.runOnUiThread(() -> {

                // Only the exact status "Success" removes the local data and navigates away. Any
                // other status shows the error message and keeps the local inventory so it can be
                // sent again.
                switch (requestResult.Status) {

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

                        // The local copy is deleted only after the server reports success.
                        samplingInventory.deleteLocalSamplingInventory();
                        onFragmentRequest("SamplingInventoriesDashboard");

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

                }

            });

        });
        submitSamplingInventoryExecutor.shutdown();

    }

}
