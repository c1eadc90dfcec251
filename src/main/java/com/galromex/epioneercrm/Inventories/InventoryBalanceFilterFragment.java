/*
 * Shows a filter dialog in which the user picks a branch and a warehouse and types a product code
 * for an inventory balance search. It edits the InventorySearchInput given through setSearchForm
 * in place, so the host sees each change in that same object. Taps go through onClick. The branch
 * and warehouse labels open one shared searchable spinner, and the tag it is shown with ("Branch"
 * or "Warehouse") later tells OnItemSelected which field to write. Closing or searching hands the
 * form back to the target fragment through mListener, with a flag that says whether to run the
 * search.
 */
package com.galromex.epioneercrm.Inventories;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galromex.crmdomain.warehouses.inventories.InventoryBranchControl;
import com.galromex.crmdomain.warehouses.inventories.InventoryBranchWarehouseControl;
import com.galromex.crmdomain.warehouses.inventories.InventorySearchInput;
import com.galromex.epioneercrm.Dialogs.SearchableSpinnerDialogFragment;
import com.galromex.epioneercrm.Domain.LKP.SelectControl;
import com.galromex.epioneercrm.Interface.OnInventoryBalanceSearchRequestListener;
import com.galromex.epioneercrm.R;

import java.util.ArrayList;

public class InventoryBalanceFilterFragment extends DialogFragment implements View.OnClickListener, SearchableSpinnerDialogFragment.OnItemSelectedListener {
    /**
     * Set in onAttach from the target fragment and cleared in onDetach; requests made while it is
     * null are dropped.
     */
    OnInventoryBalanceSearchRequestListener mListener;

    /**
     * The same object the host passed in, not a copy, so selections and the product code are
     * written straight into the host's form.
     */
    private InventorySearchInput searchForm;

    //controls
    TextView btnCloseSearch, lblBranch, lblWarehouse, btnPopSearch, lblSearchTitle, lblBranchTitle, lblWarehouseTitle, lblProductCodeTitle;
    EditText txtProductCode;

    /**
     * Text of the direction string resource: when it contains "ltr" English names are shown,
     * otherwise Arabic ones.
     */
    private String direction;

    //spinners
    SearchableSpinnerDialogFragment searchableSpinnerDialogFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.inventory_balance_filter_fragment, container, false);
        Typeface font = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/Cordoba.ttf");
        direction = inflater.getContext().getResources().getString(R.string.direction);

        // Outside taps and back are ignored, so the dialog closes only through btnCloseSearch or a
        // search, and both report to the host.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.CustomDialogAnimation; //style id

        //init controls
        //region init controls
        lblSearchTitle = (TextView) rootView.findViewById(R.id.lblSearchTitle);
        btnCloseSearch = (TextView) rootView.findViewById(R.id.btnCloseSearch);
        lblBranchTitle = (TextView) rootView.findViewById(R.id.lblBranchTitle);
        lblBranch = (TextView) rootView.findViewById(R.id.lblBranch);
        lblWarehouseTitle = (TextView) rootView.findViewById(R.id.lblWarehouseTitle);
        lblWarehouse = (TextView) rootView.findViewById(R.id.lblWarehouse);
        lblProductCodeTitle = (TextView) rootView.findViewById(R.id.lblProductCodeTitle);
        txtProductCode = (EditText) rootView.findViewById(R.id.txtProductCode);
        btnPopSearch = (TextView) rootView.findViewById(R.id.btnPopSearch);
        //endregion

        //apply fonts
        //region apply fonts
        lblSearchTitle.setTypeface(font);
        lblBranchTitle.setTypeface(font);
        lblBranch.setTypeface(font);
        lblWarehouseTitle.setTypeface(font);
        lblWarehouse.setTypeface(font);
        txtProductCode.setTypeface(font);
        lblProductCodeTitle.setTypeface(font);
        btnPopSearch.setTypeface(font);
        //endregion

        //setting onclick listeners
        //region listeners
        btnCloseSearch.setOnClickListener(this);
        lblBranch.setOnClickListener(this);
        lblWarehouse.setOnClickListener(this);
        btnPopSearch.setOnClickListener(this);
        //endregion

        //init spinners
        //region init spinners
        searchableSpinnerDialogFragment = new SearchableSpinnerDialogFragment();
        searchableSpinnerDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // Picks come back through OnItemSelected because each setItems call below passes this
        // dialog as the listener.
        searchableSpinnerDialogFragment.setTargetFragment(this, 1);
        //endregion

        //logic
        //region logic
        //selected branch
        this.lblBranch.setText(this.direction.contains("ltr") ? this.searchForm.getSelectedBranch().EnglishBranchName : this.searchForm.getSelectedBranch().ArabicBranchName);
        //selected warehouse
        this.lblWarehouse.setText(this.direction.contains("ltr") ? this.searchForm.getSelectedWarehouse().EnglishWarehouseName : this.searchForm.getSelectedWarehouse().ArabicWarehouseName);
        //endregion

        return rootView;
    }

    /**
     * Must be called before the dialog's view is created, because onCreateView reads the selected
     * branch and warehouse from this form.
     */
    public void setSearchForm(InventorySearchInput searchForm) {
        this.searchForm =  searchForm;
    }

    /**
     * Builds one picker item per branch of the form, in list order, with the branch id as value
     * and the name in the display language; any "All" entry must already be in Branches, since
     * none is added here.
     */
    private ArrayList<SelectControl> getBranchesItems(){
        ArrayList<SelectControl> branchesItems = new ArrayList<>();
        SelectControl branchesItem = new SelectControl();

        for (InventoryBranchControl branch:
                this.searchForm.Branches) {
            branchesItem = new SelectControl();
            branchesItem.Text = this.direction.contains("ltr") ? branch.EnglishBranchName : branch.ArabicBranchName;
            branchesItem.Value = branch.BranchId;

            branchesItems.add(branchesItem);
        }

        return branchesItems;
    }

    /**
     * Starts with an "All" item of value 0, then adds the warehouses of every branch whose id
     * equals branchId. For branchId 0 or less only "All" comes back; for branch 7 with two
     * warehouses the list is All and those two, three items in all.
     */
    private ArrayList<SelectControl> getWarehousesItems(int branchId){
        ArrayList<SelectControl> warehousesItems = new ArrayList<>();
        SelectControl warehousesItem = new SelectControl();

        //add all option
        warehousesItem = new SelectControl();
        warehousesItem.Text = this.direction.contains("ltr") ? "All" : "الكل";
        warehousesItem.Value = 0;
        warehousesItems.add(warehousesItem);

        // Id 0 is the "All" branch, which gets only the "All" warehouse here.
        if (branchId > 0) {
            for (InventoryBranchControl branch:
                    this.searchForm.Branches) {
                if (branch.BranchId == branchId) {
                    for (InventoryBranchWarehouseControl warehouse :
                            branch.Warehouses) {
                        warehousesItem = new SelectControl();
                        warehousesItem.Text = this.direction.contains("ltr") ? warehouse.EnglishWarehouseName : warehouse.ArabicWarehouseName;
                        warehousesItem.Value = warehouse.WarehouseId;
                        warehousesItems.add(warehousesItem);
                    }
                }
            }
        }

        return warehousesItems;
    }

    /**
     * Returns the form with searchState false, so the host only dismisses the dialog and keeps the
     * choices made so far.
     */
    private void btnCloseSearch_Click(View view) {
        onInventoryBalanceSearchRequest(this.searchForm, false);
    }

    private void lblBranch_Click(View view) {
        searchableSpinnerDialogFragment.setTitle(getResources().getString(R.string.branch_spinner_title));
        searchableSpinnerDialogFragment.setItems(getBranchesItems(), this);
        // The tag "Branch" is read back in OnItemSelected to route the picked item.
        searchableSpinnerDialogFragment.show(getActivity().getSupportFragmentManager(), "Branch");
    }

    private void lblWarehouse_Click(View view) {
        searchableSpinnerDialogFragment.setTitle(getResources().getString(R.string.warehouse_spinner_title));
        // The warehouse list follows whichever branch is currently selected in the form.
        searchableSpinnerDialogFragment.setItems(getWarehousesItems(this.searchForm.selectedBranch), this);
        searchableSpinnerDialogFragment.show(getActivity().getSupportFragmentManager(), "Warehouse");
    }

    private void btnPopSearch_Click(View view) {
        // At least three characters are needed: "AB" puts the error on the field and sends
        // nothing, while "ABC" is stored in the form and a search is requested.
        if (this.txtProductCode.getText().toString().length() >= 3) {
            this.searchForm.productCode = this.txtProductCode.getText().toString();
            onInventoryBalanceSearchRequest(this.searchForm, true);
        } else {
            txtProductCode.setError(getResources().getString(R.string.product_code_required));
        }
    }

    @Override
    public void onClick(View view) {
        // Each check stands alone and compares against the ids of this dialog's own views; a view
        // that matches none does nothing.
        int id = view.getId();

        if (id == btnCloseSearch.getId()) {
            btnCloseSearch_Click(view);
        }

        if (id == lblBranch.getId()) {
            lblBranch_Click(view);
        }

        if (id == lblWarehouse.getId()) {
            lblWarehouse_Click(view);
        }

        if (id == btnPopSearch.getId()) {
            btnPopSearch_Click(view);
        }
    }

    //pass search values to inventory balance fragment to handle it there
    public void onInventoryBalanceSearchRequest(InventorySearchInput searchForm, boolean searchState) {
        if (mListener != null)
            mListener.OnInventoryBalanceSearchRequest(searchForm, searchState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener comes from getTargetFragment, not the activity, so the host must call
        // setTargetFragment before showing this dialog, or attaching throws.
        if (!(getTargetFragment() instanceof OnInventoryBalanceSearchRequestListener)) {
            throw new RuntimeException(context.toString() + " must implement OnInventoryBalanceSearchRequestListener");
        }
        else {
            mListener = (OnInventoryBalanceSearchRequestListener) getTargetFragment();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mListener = null;
    }

    @Override
    public void OnItemSelected(SelectControl selectedItem) {
        // The spinner's tag is the one passed to show, so it names the list the item came from; an
        // unknown tag changes nothing, but the picker is still dismissed.
        switch (searchableSpinnerDialogFragment.getTag()) {
            case "Branch":
                //selected branch
                this.searchForm.selectedBranch = selectedItem.Value;
                this.lblBranch.setText(selectedItem.Text);
                // a new branch starts again from the "All" warehouse
                this.searchForm.selectedWarehouse = 0;
                this.lblWarehouse.setText(this.direction.contains("ltr") ? "All" : "الكل");
                break;
            case "Warehouse":
                this.searchForm.selectedWarehouse = selectedItem.Value;
                this.lblWarehouse.setText(selectedItem.Text);
                break;
        }

        this.searchableSpinnerDialogFragment.dismiss();
    }
}
