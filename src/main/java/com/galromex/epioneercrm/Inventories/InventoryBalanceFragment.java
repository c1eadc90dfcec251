/*
 * Shows the inventory balance list for the logged-in user, with item and quantity totals and a
 * button that reopens the filter dialog. setLoggedUser must run before the view is created,
 * because onCreateView builds the Inventory client from the user's token. On creation a background
 * task loads the search form, puts an "All" branch in front and opens
 * InventoryBalanceFilterFragment. The dialog edits the shared inventorySearchInput and reports
 * back through OnInventoryBalanceSearchRequest. A requested search runs on another background
 * thread and replaces inventories, and setItems redraws the list and totals on the UI thread.
 */
package com.galromex.epioneercrm.Inventories;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galromex.crmdomain.lkp.RequestResult;
import com.galromex.crmdomain.warehouses.inventories.Inventory;
import com.galromex.crmdomain.warehouses.inventories.InventoryBranchControl;
import com.galromex.crmdomain.warehouses.inventories.InventoryBranchWarehouseControl;
import com.galromex.crmdomain.warehouses.inventories.InventorySearchInput;
import com.galromex.epioneercrm.Adapters.InventoryAdapter;
import com.galromex.epioneercrm.Domain.SYS.LoggedUser;
import com.galromex.epioneercrm.Interface.OnInventoryBalanceSearchRequestListener;
import com.galromex.epioneercrm.R;
import com.tapadoo.alerter.Alerter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class InventoryBalanceFragment extends Fragment implements View.OnClickListener, OnInventoryBalanceSearchRequestListener {

    /**
     * Set by setLoggedUser; its UserID and Token are written onto the search form before each
     * search.
     */
    private LoggedUser loggedUser;

    // fonts
    private Typeface font;

    // adapters
    private InventoryAdapter itemAdapter;

    // recycler view
    private RecyclerView recyclerViewItems;
    private LinearLayoutManager linearManager;

    /**
     * Shown in place of the list while a background request runs.
     */
    private RelativeLayout loaderContainer;

    // controls
    private TextView btnFilter;
    private TextView lblTotalQuantities, lblTotalItems;

    //inventory
    private Inventory inventory;
    /**
     * Shared with the filter dialog by reference: first built in setLoggedUser, replaced when the
     * server form loads, and later set to whatever the dialog hands back.
     */
    private InventorySearchInput inventorySearchInput;
    /**
     * Starts empty and is replaced by each search result; setItems pushes it into the adapter.
     */
    private ArrayList<Inventory> inventories;

    //dialogs
    private InventoryBalanceFilterFragment inventoryBalanceFilterFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.inventory_balance_fragment, container, false);
        font = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/Cordoba.ttf");

        //init controls
        loaderContainer = (RelativeLayout) rootView.findViewById(R.id.loaderContainer);
        btnFilter = (TextView) rootView.findViewById(R.id.btnFilter);
        recyclerViewItems = (RecyclerView) rootView.findViewById(R.id.recyclerViewItems);
        lblTotalItems = (TextView) rootView.findViewById(R.id.lblTotalItems);
        lblTotalQuantities = (TextView) rootView.findViewById(R.id.lblTotalQuantities);

        recyclerViewItems.setHasFixedSize(true);
        // use a linear layout manager
        linearManager = new LinearLayoutManager(getContext());
        recyclerViewItems.setLayoutManager(linearManager);


        // specify an adapter
        inventories = new ArrayList<>();
        itemAdapter = new InventoryAdapter(inventories, getContext());
        recyclerViewItems.setAdapter(itemAdapter);

        lblTotalQuantities.setTypeface(font);
        lblTotalItems.setTypeface(font);
        btnFilter.setTypeface(font);

        //setting onclick listeners
        //region listeners
        btnFilter.setOnClickListener(this);
        //endregion

        //init dialogs
        //region init dialogs
        inventoryBalanceFilterFragment = new InventoryBalanceFilterFragment();
        inventoryBalanceFilterFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // The filter dialog finds this fragment as its listener through the target fragment, so
        // this has to happen before the dialog is shown.
        inventoryBalanceFilterFragment.setTargetFragment(this, 1);
        //endregion

        this.inventory = new Inventory(loggedUser.Token, getContext());

        //start search form loading
        InventorySearchFilterExecutor();

        // Runs with the list still empty, so the totals start blank until a search returns.
        setItems();

        return rootView;
    }

    public void setLoggedUser(LoggedUser user) {
        // A new form on every call, holding only the user's id until the server form replaces it.
        this.inventorySearchInput = new InventorySearchInput();
        this.loggedUser = user;
        this.inventorySearchInput.EmpID = user.UserID;
    }

    private void setItems() {
        itemAdapter.refreshEvents(inventories);
        // Groups thousands and keeps at most two decimals: 1234.5 shows as "1,234.5" and 12.0 as
        // "12".
        DecimalFormat df = new DecimalFormat("#,##0.##");

        if (inventories.size() > 0) {
            lblTotalItems.setText(getContext().getResources().getString(R.string.total_items_title) + "\n" + inventories.size());
            lblTotalQuantities.setText(getContext().getResources().getString(R.string.total_quantities_title) + "\n" + df.format(getQuantities()));
        }
        else {
            lblTotalItems.setText("");
            lblTotalQuantities.setText("");
        }
    }

    /**
     * Sums Quantity over the current list: an empty list gives 0.0, and quantities 2 and 3.5 give
     * 5.5.
     */
    public Double getQuantities() {
        Double total = Double.valueOf("0");

        for (Inventory item : inventories) {
            total += item.Quantity;
        }

        return total;
    }

    private void btnFilter_Click(View view) {
        this.showFilter();
    }

    private void showFilter() {
        //passing loaded search form
        inventoryBalanceFilterFragment.setSearchForm(this.inventorySearchInput);
        inventoryBalanceFilterFragment.show(getActivity().getSupportFragmentManager(), null);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == btnFilter.getId()) {
            btnFilter_Click(view);
        }
    }

    //pass search form from filter fragment to handle it here
    @Override
    public void OnInventoryBalanceSearchRequest(InventorySearchInput searchForm, boolean searchState) {
        this.inventorySearchInput = searchForm;
        this.inventoryBalanceFilterFragment.dismiss();

        // A close request (false) only stores the form and dismisses; nothing is searched.
        if (searchState) {
            // The form may be the object loaded from the server rather than the one built in
            // setLoggedUser, so the user's id and token are written onto it before every search.
            this.inventorySearchInput.EmpID = this.loggedUser.UserID;
            this.inventorySearchInput.Token = this.loggedUser.Token;

            //start search
            SearchExecutor();
        }
    }

    private void InventorySearchFilterExecutor() {
        // A new single-thread executor is made on each call; shutdown right after execute lets the
        // queued task finish and then ends the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            //inventory search input and response
            getActivity().runOnUiThread(() -> {
                this.loaderContainer.setVisibility(View.VISIBLE);
                this.recyclerViewItems.setVisibility(View.GONE);
            });

            // If loading throws, the exception is swallowed and the form built in setLoggedUser
            // stays in use.
            try {
                //get search parameters and values
                this.inventorySearchInput = inventory.getInventoryBalanceSearchInput();
            } catch (Exception ex) {
            }

            FragmentActivity activity = getActivity();
            // Stops when the fragment is no longer attached, so no UI is touched after it has
            // gone.
            if (activity == null) return;
            activity.runOnUiThread(() -> {
                //add all option for spinner
                ArrayList<InventoryBranchControl> branches = new ArrayList<>();
                InventoryBranchControl branch;
                InventoryBranchWarehouseControl warehouse;

                //add all option for branch spinner
                branch = new InventoryBranchControl();
                branch.BranchId = 0;
                branch.BranchCode = "0";
                branch.ArabicBranchName = "الكل";
                branch.EnglishBranchName = "All";

                //add all option for warehouse spinner
                warehouse = new InventoryBranchWarehouseControl();
                warehouse.WarehouseId = 0;
                warehouse.WarehouseCode = "0";
                warehouse.ArabicWarehouseName = "الكل";
                warehouse.EnglishWarehouseName = "All";

                branch.Warehouses.add(warehouse);
                branches.add(branch);

                // The loaded branches follow, so "All" comes first in the branch picker; two
                // loaded branches give a list of three.
                branches.addAll(this.inventorySearchInput.Branches);

                this.inventorySearchInput.Branches = branches;

                // Once the form is ready the filter opens by itself, so the first search starts
                // from the dialog rather than from btnFilter.
                this.loaderContainer.setVisibility(View.GONE);
                this.recyclerViewItems.setVisibility(View.VISIBLE);

                //display search form
                this.showFilter();
            });
        });
        executor.shutdown();
    }

    private void SearchExecutor() {
        // Same one-shot executor pattern as the form load: show the loader, run the request off
        // the UI thread, then apply the results back on it.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            //inventory search result
            getActivity().runOnUiThread(() -> {
                this.loaderContainer.setVisibility(View.VISIBLE);
                this.recyclerViewItems.setVisibility(View.GONE);
            });

            // A failed request gives an empty list and its reason in requestResult. An exception is
            // swallowed, and the previous result list stays on screen.
            try {
                //get inventory search result
                this.inventories = this.inventorySearchInput.GetSearchResult(getContext());
            } catch (Exception ex) {
            }


            FragmentActivity activity = getActivity();
            if (activity == null) return;
            activity.runOnUiThread(() -> {
                // The list and totals are redrawn from the new inventories before any error banner
                // is raised.
                setItems();
                // A failed search shows its reason, so its empty list is not read as no stock.
                RequestResult result = this.inventorySearchInput.requestResult;
                // A null Status shows no banner; any status that does not contain "Valid" shows
                // its message in the display language for 3000 ms.
                if (result.Status != null && !result.Status.contains("Valid")) {
                    Alerter.create(activity)
                            .setTitle(getResources().getString(R.string.error_title))
                            .setText(getResources().getString(R.string.direction).contains("ltr") ? result.EnglishMessage : result.ArabicMessage)
                            .setIcon(R.drawable.ic_warning_white_24dp)
                            .setBackgroundColorRes(R.color.colorError)
                            .setDuration(3000)
                            .enableSwipeToDismiss()
                            .setTitleTypeface(font)
                            .setTextTypeface(font)
                            .show();
                }

                //display inventory search result
                this.loaderContainer.setVisibility(View.GONE);
                this.recyclerViewItems.setVisibility(View.VISIBLE);
            });
        });
        executor.shutdown();
    }
}
