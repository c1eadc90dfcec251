/*
 * Shows and edits the locally held opening-quantity request for one warehouse: a list of items
 * with totals, swipe buttons to delete or edit a row, and buttons to add an item, discard the
 * request or send it to the server. The host must call setData before the view is built, because
 * onCreateView fills the adapter, totals and warehouse name only when a request is present. The
 * host activity must implement OnFragmentRequestListener, which receives screen codes such as
 * "AddOpeningItem" and "OpeningRequestDashboard". Edits go through ItemCustomQuantityFragment, and
 * every change is followed by setItems to refresh the list and totals.
 */
package com.galromex.epioneercrm.OpeningQuantities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galromex.crmdomain.control.products.CustomQuantityForm;
import com.galromex.crmdomain.control.products.Product;
import com.galromex.crmdomain.control.products.ProductUnit;
import com.galromex.crmdomain.lkp.RequestResult;
import com.galromex.crmdomain.warehouses.OpeningQuantities.OpeningItem;
import com.galromex.crmdomain.warehouses.OpeningQuantities.OpeningQuantityRequest;
import com.galromex.epioneercrm.Adapters.OpeningQuantityItemAdapter;
import com.galromex.epioneercrm.Buttons.ItemButton;
import com.galromex.epioneercrm.Domain.SYS.LoggedUser;
import com.galromex.epioneercrm.Helpers.OpeningQuantitySwipeHelper;
import com.galromex.epioneercrm.Interface.OnFragmentRequestListener;
import com.galromex.epioneercrm.Interface.OnItemButtonClickListener;
import com.galromex.epioneercrm.Interface.OnItemCustomQuantitySelectedListener;
import com.galromex.epioneercrm.Products.ItemCustomQuantityFragment;
import com.galromex.epioneercrm.R;
import com.tapadoo.alerter.Alerter;

import java.util.List;
import java.util.concurrent.Executors;

public class AddOpeningQuantityFragment extends Fragment implements View.OnClickListener,
        OnItemCustomQuantitySelectedListener {


    //region Variables
    private TextView lblWarehouseNameTitle;
    /**
     * Shows the request's English or Arabic warehouse name depending on direction.
     */
    private TextView lblWarehouseName;
    private RecyclerView recyclerViewItems;
    /**
     * Built in onCreateView over the request's Items list and refreshed by setItems after every
     * change.
     */
    private OpeningQuantityItemAdapter itemAdapter;
    /**
     * Dialog for editing one item; this fragment is its target, so its choice can come back
     * through OnItemCustomQuantitySelected.
     */
    private ItemCustomQuantityFragment itemCustomQuantityFragment;
    private LinearLayoutManager linearManager;
    private ImageView btnAddItem;
    private TextView btnSend;
    private TextView lblTotalItems;
    private TextView lblTotalQuantities;
    private TextView btnDelete;
    private LoggedUser currentUser;

    /**
     * Set only through setData; the click and swipe handlers all dereference it, so they assume
     * setData ran first.
     */
    private OpeningQuantityRequest openingQuantityRequest;
    /**
     * Host activity, set in onAttach and cleared in onDetach; screen changes are requested through
     * it by code string.
     */
    private OnFragmentRequestListener mListener;
    private Typeface font;
    /**
     * Direction resource text; containing "ltr" selects English names and server messages,
     * otherwise Arabic.
     */
    private String direction;
    //endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.add_opening_quantities_fragment, container, false);
        font = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/Cordoba.ttf");
        direction = inflater.getContext().getResources().getString(R.string.direction);

        //region Bind Controls
        lblWarehouseNameTitle = (TextView) view.findViewById(R.id.lblWarehouseNameTitle);
        lblWarehouseName = (TextView) view.findViewById(R.id.lblWarehouseName);

        recyclerViewItems = (RecyclerView) view.findViewById(R.id.recyclerViewItems);
        lblTotalItems = (TextView) view.findViewById(R.id.lblTotalItems);
        lblTotalQuantities = (TextView) view.findViewById(R.id.lblTotalQuantities);
        btnAddItem = (ImageView) view.findViewById(R.id.btnAddItem);
        btnSend = (TextView) view.findViewById(R.id.btnSend);
        btnDelete = (TextView) view.findViewById(R.id.btnDelete);
        //endregion

        //region Initialize Variables
        itemCustomQuantityFragment = new ItemCustomQuantityFragment();
        // The style hides the dialog's title bar, and request code 1 tags results sent back to
        // this fragment.
        itemCustomQuantityFragment.setStyle(DialogFragment.STYLE_NO_TITLE,0);
        itemCustomQuantityFragment.setTargetFragment(this,1);
        //endregion

        //region Set Fonts
        lblWarehouseNameTitle.setTypeface(font);
        lblWarehouseName.setTypeface(font);
        lblTotalQuantities.setTypeface(font);
        lblTotalItems.setTypeface(font);
        btnSend.setTypeface(font);
        //endregion

        //region Set Listeners
        lblWarehouseName.setOnClickListener(this);
        btnAddItem.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        //endregion

        //region Set Recycler View
        recyclerViewItems.setHasFixedSize(true);
        linearManager = new LinearLayoutManager(getContext());
        recyclerViewItems.setLayoutManager(linearManager);
        // Swiping a row reveals two buttons, each handed that row's adapter position; the helper
        // gets the RecyclerView in its constructor and is not kept in a field.
        OpeningQuantitySwipeHelper swipeHelper = new OpeningQuantitySwipeHelper(getContext(), recyclerViewItems, 200) {
            @Override
            public void instantiateItemButton(RecyclerView.ViewHolder viewHolder, List<ItemButton> buffer) {
                buffer.add(new ItemButton(getContext(), "Delete", R.drawable.ic_delete_forever_white_45dp, 45, Color.parseColor("#FF3C30"),
                        new OnItemButtonClickListener() {
                            @Override
                            public void OnItemButtonClick(int position) {
                                deleteItem(position);
                            }
                        }));
                buffer.add(new ItemButton(getContext(), "Update", R.drawable.ic_edit_white_45dp, 45, Color.parseColor("#FF9502"),
                        new OnItemButtonClickListener() {
                            @Override
                            public void OnItemButtonClick(int position) {
                                editItem(position);
                            }
                        }));
            }
        };
        //endregion

        //region Set Adapter
        if (openingQuantityRequest == null) {

        } else {
            // Reached only when setData ran before the view was built; otherwise no adapter is set
            // and the totals, send button and warehouse name keep their layout defaults.
            itemAdapter = new OpeningQuantityItemAdapter(openingQuantityRequest.Items, getContext());
            recyclerViewItems.setAdapter(itemAdapter);


            //region Set Quantity Items
            setItems();
            //endregion


            //region Set Warehouse Name
            lblWarehouseName.setText(direction.contains("ltr")?this.openingQuantityRequest.EnglishWarehouseName:this.openingQuantityRequest.ArabicWarehouseName);
            //endregion
        }
        //endregion
        return view;
    }

    //region Set Data
    public void setData(OpeningQuantityRequest openingQuantityRequest, LoggedUser currentUser) {
        // Only stores the references; the list is filled only if this runs before the fragment's
        // view is created.
        this.openingQuantityRequest = openingQuantityRequest;
        this.currentUser = currentUser;
    }
    private void setItems() {

        List<OpeningItem> items = openingQuantityRequest.getItems();
        // Hands the adapter the current Items list so that deletes and edits made on the request
        // show up.
        itemAdapter.refreshEvents(openingQuantityRequest.Items);


        // For example, 3 items show the items title, a line break and 3, with the quantity total
        // from getQuantities under its own title; with 0 items the send button is hidden and both
        // labels blanked, so an empty request cannot be sent.
        if (openingQuantityRequest.Items.size() > 0) {
            lblTotalItems.setText(getContext().getResources().getString(R.string.total_items_title)
                    + "\n" + openingQuantityRequest.Items.size());

            lblTotalQuantities.setText(getContext().getResources().getString(R.string.total_quantities_title)
                    + "\n" + openingQuantityRequest.getQuantities());
            btnSend.setVisibility(View.VISIBLE);
        } else {
            btnSend.setVisibility(View.GONE);
            lblTotalItems.setText("");
            lblTotalQuantities.setText("");
        }
    }

    /**
     * Rebuilds a Product holding only the item's own unit, plus a form with its quantity and
     * price, so the dialog opens prefilled for that one line; index must be a valid position in
     * Items.
     */
    private void editItem(int index) {
        OpeningItem openingItem = openingQuantityRequest.Items.get(index);

        Product product = new Product(getContext());
        product.ProductID = openingItem.ProductID;
        product.ArabicProductName = openingItem.ArabicProductName;
        product.EnglishProductName = openingItem.EnglishProductName;
        ProductUnit unit = new ProductUnit(getContext());
        unit.UnitID = openingItem.UnitID;
        unit.ArabicUnitName = openingItem.ArabicUnitName;
        unit.EnglishUnitName = openingItem.EnglishUnitName;

        product.Units.add(unit);

        CustomQuantityForm itemForm = new CustomQuantityForm(getContext());
        itemForm.product = product;
        itemForm.quantity = openingItem.Quantity;
        itemForm.price = openingItem.UnitPrice;


        itemCustomQuantityFragment.setItemForm(itemForm);
        // Shown through the activity's support fragment manager with no tag; the outcome is
        // handled in OnItemCustomQuantitySelected.
        itemCustomQuantityFragment.show(getActivity().getSupportFragmentManager(), null);
    }

    private void deleteItem(int index) {

        // Captured before the dialog opens and stamped with the parent RequestID, so the Yes
        // handler deletes exactly this row.
        final OpeningItem item = openingQuantityRequest.Items.get(index);
        item.RequestID = openingQuantityRequest.RequestID;
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getContext());
        // The second setIcon call replaces the first, so the brown warning drawable is the one
        // shown.
        builder.setMessage(R.string.remove_opened_quantities_request_alert_dialog_title)
                .setIcon(android.R.drawable.stat_sys_warning)
                .setTitle(R.string.remove_opened_quantities_request_alert_dialog_details)
                .setIcon(R.drawable.ic_warning_brown_24dp)
                .setPositiveButton(R.string.log_out_alert_btn_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        openingQuantityRequest.deleteOpeningQuantityItem(getContext(), item);
                        // Refreshes list and totals; removing the last item also hides the send
                        // button.
                        setItems();
                    }
                })
                .setNegativeButton(R.string.log_out_alert_btn_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
        // The dialog's buttons exist only once it is shown, so they are looked up after show().
        Button pbutton = (Button) dialog.getWindow().findViewById(android.R.id.button1);
        Button nbutton = (Button) dialog.getWindow().findViewById(android.R.id.button2);
        nbutton.setTypeface(font);
        pbutton.setTypeface(font);
        // getIdentifier returns 0 when a platform id is not found, which the checks below guard
        // against before restyling title and message.
        int titleId = getResources().getIdentifier("alertTitle", "id", "android");
        int messageId = getResources().getIdentifier("message", "id", "android");
        if (titleId > 0) {
            TextView text_title = (TextView) dialog.findViewById(titleId);
            text_title.setTypeface(font);
            text_title.setTextColor(ContextCompat.getColor(getContext(),R.color.colorPrimaryDark));
        }
        if (messageId > 0) {
            TextView description = (TextView) dialog.findViewById(messageId);
            description.setTypeface(font);
            description.setTextColor(ContextCompat.getColor(getContext(),R.color.colorPrimaryDark));
        }


    }
    //endregion

    //region Click Events
    /**
     * Sends the request after confirmation. Only when the server answers "Success" is the local
     * one removed, since only one may be open, and the host asked to show the
     * "OpeningRequestDashboard" screen; otherwise it stays and the server's message is shown.
     */
    private void btnSend_Click(View view) {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.submit_opened_quantities_request_alert_dialog_title)
                .setTitle(R.string.submit_opened_quantities_request_alert_dialog_details)
                .setIcon(R.drawable.ic_check_brown_24dp)
                .setPositiveButton(R.string.log_out_alert_btn_yes, (dialog, which) -> Executors.newSingleThreadExecutor().execute(() -> {
                    // The send runs on a fresh background thread so the network call stays off the
                    // UI thread.
                    RequestResult requestResult = openingQuantityRequest.sendRequest(currentUser.Token);
                    FragmentActivity activity = getActivity();
                    // If the fragment was detached meanwhile, the result is dropped without
                    // feedback.
                    if (activity == null) return;
                    activity.runOnUiThread(() -> {
                        // Compared case-sensitively, so any other status text keeps the local
                        // request and shows the server's message.
                        if (requestResult.Status.equals("Success")) {
                            openingQuantityRequest.deleteCurrentOpeningQuantityRequest(getContext());
                            onFragmentRequest("OpeningRequestDashboard");
                        } else {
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
                }))
                .setNegativeButton(R.string.log_out_alert_btn_no, null)
                .show();
    }

    private void btnAddItem_Click(View view) {
        // Asks the host to open the item-adding screen; the request itself is not touched here.
        onFragmentRequest("AddOpeningItem");

    }

    /**
     * Discards the whole local request after confirmation and sends the host back to the dashboard
     * screen; unlike btnSend, nothing goes to the server.
     */
    private void btnDelete_Click(View view) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.remove_opened_quantities_request_alert_dialog_title)
                .setIcon(android.R.drawable.stat_sys_warning)
                .setTitle(R.string.remove_opened_quantities_request_alert_dialog_details)
                .setIcon(R.drawable.ic_warning_brown_24dp)
                .setPositiveButton(R.string.log_out_alert_btn_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        openingQuantityRequest.deleteCurrentOpeningQuantityRequest(getContext());
                        onFragmentRequest("OpeningRequestDashboard");
                    }
                })
                .setNegativeButton(R.string.log_out_alert_btn_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
        Button pbutton = (Button) dialog.getWindow().findViewById(android.R.id.button1);
        Button nbutton = (Button) dialog.getWindow().findViewById(android.R.id.button2);
        nbutton.setTypeface(font);
        pbutton.setTypeface(font);
        int titleId = getResources().getIdentifier("alertTitle", "id", "android");
        int messageId = getResources().getIdentifier("message", "id", "android");
        if (titleId > 0) {
            TextView text_title = (TextView) dialog.findViewById(titleId);
            text_title.setTypeface(font);
            text_title.setTextColor(ContextCompat.getColor(getContext(),R.color.colorPrimaryDark));
        }
        if (messageId > 0) {
            TextView description = (TextView) dialog.findViewById(messageId);
            description.setTypeface(font);
            description.setTextColor(ContextCompat.getColor(getContext(),R.color.colorPrimaryDark));
        }
    }


    private void lblWarehouseName_Click(View view) {
            }

    /**
     * Without an attached host the code is silently dropped.
     */
    public void onFragmentRequest(String code) {
        if (mListener != null) {
            mListener.OnFragmentRequest(code);
        }
    }

    @Override
    public void onClick(View view) {
        // The checks are independent, so a click runs every handler whose view id matches.
        int id = view.getId();
        if (id == lblWarehouseName.getId()) {
            lblWarehouseName_Click(view);
        }

        if (id == btnSend.getId()) {
            btnSend_Click(view);
        }

        if (id == btnAddItem.getId()) {
            btnAddItem_Click(view);
        }

        if(id==btnDelete.getId()){
            btnDelete_Click(view);
        }
    }

    //endregion

    //region Initialization Functions
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement OnFragmentRequestListener fails at once with
        // a RuntimeException.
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
        // Cleared so that later requests from open dialogs or threads do not reach a detached
        // activity.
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
    //endregion

    //region Custom Events

    @Override
    public void OnItemCustomQuantitySelected(CustomQuantityForm form, boolean flag) {
        // A true flag applies the edited form to the request and refreshes the totals; false
        // discards it. The dialog is dismissed in both cases.
        if (flag) {
            openingQuantityRequest.updateItem(form);
            setItems();
        }
        itemCustomQuantityFragment.dismiss();

    }

    //endregion


}
