/*
 * Shows one sampling inventory: a header with its number, date, customer name and address, the
 * found and missed totals, and a list of its items, beside a bottom sheet whose state follows the
 * load. setData must run before the view is created and supplies the user token and the inventory
 * id. onCreateView then builds an empty item adapter and starts SamplingInventoryDetailsAsync.
 * That task swaps the id-only inventory for the fetched one and, on success, fills the header and
 * hands the items to the adapter; on failure it shows an error banner and leaves the details
 * hidden.
 */
package com.galromex.epioneercrm.SamplingInventories;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galromex.crmdomain.ent.sampling.SamplingInventory;
import com.galromex.crmdomain.ent.sampling.SamplingInventoryItem;
import com.galromex.crmdomain.ent.sampling.SamplingInventorySearchForm;
import com.galromex.epioneercrm.Adapters.SamplingInventoryItemsAdapter;
import com.galromex.epioneercrm.Domain.SYS.LoggedUser;
import com.galromex.epioneercrm.Interface.OnFragmentRequestListener;
import com.galromex.epioneercrm.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.tapadoo.alerter.Alerter;

import java.util.ArrayList;

public class SamplingInventoryDetailsFragment extends Fragment implements View.OnClickListener {
    /**
     * Starts as an object carrying only the id from setData and is replaced by the loaded
     * inventory once the background fetch succeeds.
     */
    private SamplingInventory samplingInventory;
    private LoggedUser currentUser;
    /**
     * Created lazily in onPreExecute with the user's token and reused by later loads from the same
     * fragment.
     */
    private SamplingInventorySearchForm inventorySearchForm;

    private RelativeLayout loaderContainer;
    private RelativeLayout samplingDetailsContainer;
    private TextView lblInventoryNumber;
    private TextView lblInventoryDate;
    private TextView lblCustomerAddress;
    private TextView lblTotalFounded;
    private TextView lblTotalMissed;
    private TextView lblCustomerName;

    private Typeface font;
    /**
     * Checked for "ltr" to choose English rather than Arabic partner names and addresses.
     */
    private String direction;

    private OnFragmentRequestListener mListener;
    private RecyclerView recyclerViewItems;
    private LinearLayoutManager linearManager;
    private SamplingInventoryItemsAdapter itemsAdapter;
    private FloatingActionButton btnDetails;
    /**
     * Controls the sheet wrapping orderDetailsControl: hidden while loading, and collapsed after a
     * successful load or when btnDetails is tapped.
     */
    private BottomSheetBehavior bottomSheetBehavior;

    /**
     * Binds the views and sets up the list with an empty adapter, so the RecyclerView has
     * something to draw before data arrives; every view creation starts a new load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sampling_inventory_datails_fragment, container, false);
        font = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/Cordoba.ttf");
        direction = inflater.getContext().getResources().getString(R.string.direction);

        loaderContainer = (RelativeLayout) view.findViewById(R.id.loaderContainer);
        samplingDetailsContainer = (RelativeLayout) view.findViewById(R.id.samplingDetailsContainer);
        lblInventoryNumber = (TextView) view.findViewById(R.id.lblInventoryNumber);
        lblInventoryDate = (TextView) view.findViewById(R.id.lblInventoryDate);
        lblCustomerAddress = (TextView) view.findViewById(R.id.lblCustomerAddress);
        lblTotalFounded = (TextView) view.findViewById(R.id.lblTotalFounded);
        lblTotalMissed = (TextView) view.findViewById(R.id.lblTotalMissed);
        lblCustomerName = (TextView) view.findViewById(R.id.lblCustomerName);

        recyclerViewItems = (RecyclerView) view.findViewById(R.id.recyclerViewItems);
        btnDetails = (FloatingActionButton) view.findViewById(R.id.btnDetails);

        LinearLayout orderDetailsControl = (LinearLayout) view.findViewById(R.id.orderDetailsControl);
        bottomSheetBehavior = BottomSheetBehavior.from(orderDetailsControl);

        lblInventoryNumber.setTypeface(font);
        lblInventoryDate.setTypeface(font);
        lblCustomerAddress.setTypeface(font);
        lblTotalFounded.setTypeface(font);
        lblTotalMissed.setTypeface(font);
        lblCustomerName.setTypeface(font);

        btnDetails.setOnClickListener(this);

        // Tells RecyclerView that content changes don't alter its own size, so it can skip a
        // relayout when refreshEvents updates the list.
        recyclerViewItems.setHasFixedSize(true);
        linearManager = new LinearLayoutManager(getContext());
        recyclerViewItems.setLayoutManager(linearManager);

        itemsAdapter = new SamplingInventoryItemsAdapter(new ArrayList<SamplingInventoryItem>(), this);
        recyclerViewItems.setAdapter(itemsAdapter);

        new SamplingInventoryDetailsAsync().execute();
        return view;
    }

    /**
     * onPreExecute reads currentUser.Token, so this must be called before the view is created; the
     * inventory starts with only its id set.
     */
    public void setData(LoggedUser _currentUser, int inventoryId) {
        currentUser = _currentUser;
        samplingInventory = new SamplingInventory();
        samplingInventory.InventoryID = inventoryId;
    }

    @Override
    public void onClick(View v) {
        // Tapping btnDetails only collapses the sheet; this handler never hides or expands it.
        if (v.getId() == btnDetails.getId()) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Fetches the inventory details off the main thread; a non-null result is an error message,
     * and null means success.
     */
    public class SamplingInventoryDetailsAsync extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            // Built once per fragment, so a repeated load reuses the same form and token.
            if (inventorySearchForm == null) {
                inventorySearchForm = new SamplingInventorySearchForm();
                inventorySearchForm.token = currentUser.Token;
            }
            loaderContainer.setVisibility(View.VISIBLE);
            samplingDetailsContainer.setVisibility(View.GONE);
            // The sheet stays hidden during the load and is collapsed again only on success.
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }

        @Override
        protected String doInBackground(String... strings) {
            String status = "";
            try {
                // This replaces the id-only object. After an exception, or a failed load that comes
                // back without items, that object remains and onPostExecute shows the error instead.
                SamplingInventory details = inventorySearchForm.GetSamplingInventoryDetailsResult(getContext(), samplingInventory.InventoryID);
                if (details.Items == null) {
                    status = "حدث خطأ";
                    return status;
                }
                samplingInventory = details;
            } catch (Exception ex) {
                status = "حدث خطأ";
                publishProgress(status);
                return status;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The fetch may finish after the user has left; with no context or view, there are no
            // resources or widgets left to update.
            if (getContext() == null || getView() == null) {
                return;
            }
            // On error the loader is hidden but the details container stays hidden too, so only a
            // banner shown for 3000 ms appears over an empty screen.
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
            loaderContainer.setVisibility(View.GONE);
            samplingDetailsContainer.setVisibility(View.VISIBLE);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            if (samplingInventory != null) {

                // Any direction string without "ltr" picks the Arabic partner name and address.
                lblCustomerName.setText(direction.contains("ltr") ? samplingInventory.EnglishPartnerName : samplingInventory.ArabicPartnerName);
                lblCustomerAddress.setText(direction.contains("ltr") ? samplingInventory.EnglishAddress : samplingInventory.ArabicAddress);

                lblInventoryDate.setText(getContext().getResources().getString(R.string.inventory_date_title) +" : "+ samplingInventory.InventoryDate);
                // Inventory 42 shows as "#42".
                lblInventoryNumber.setText("#"+ samplingInventory.InventoryID);
                // Each total comes from the loaded inventory's GetExisted or GetMissed and is
                // shown after its localized title and " : ".
                lblTotalFounded.setText(getContext().getResources().getString(R.string.total_founded_items_title) +" : " + samplingInventory.GetExisted());
                lblTotalMissed.setText(getContext().getResources().getString(R.string.total_missed_items_title) +" : " + samplingInventory.GetMissed());

                // Hands the loaded item list to the adapter that onCreateView created empty.
                itemsAdapter.refreshEvents(samplingInventory.Items);

            }
        }
    }
}
