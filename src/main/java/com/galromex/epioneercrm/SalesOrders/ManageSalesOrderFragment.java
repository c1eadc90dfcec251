/*
 * Shows one sales order and lets the user edit it: its items, delivery date, address and
 * confirmation flag. The order must be passed in through setData before the view is created.
 * onCreateView then binds the list and the totals to it. Swiping an item row offers Delete, which
 * asks for confirmation and then removes the item, or Update, which loads the product units on a
 * worker thread and opens EditOrderItemFragment; the edited item comes back through
 * OnAddOrderItem. Sending the order is refused until a delivery date and latitude exist, then runs
 * on a worker thread. Screen changes are requested from the host activity through the
 * OnFragmentRequestListener that onAttach requires.
 */
package com.galromex.epioneercrm.SalesOrders;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galromex.crmdomain.control.products.Product;
import com.galromex.crmdomain.control.products.ProductUnit;
import com.galromex.crmdomain.lkp.RequestResult;
import com.galromex.crmdomain.warehouses.orders.Order;
import com.galromex.crmdomain.warehouses.orders.OrderItem;
import com.galromex.epioneercrm.Adapters.SalesOrderItemsAdapter;
import com.galromex.epioneercrm.Buttons.ItemButton;
import com.galromex.epioneercrm.Domain.SYS.LoggedUser;
import com.galromex.epioneercrm.Domain.SYS.PlaceDetails;
import com.galromex.epioneercrm.Helpers.OpeningQuantitySwipeHelper;
import com.galromex.epioneercrm.Interface.OnAddOrderItemListener;
import com.galromex.epioneercrm.Interface.OnFragmentRequestListener;
import com.galromex.epioneercrm.Interface.OnItemButtonClickListener;
import com.galromex.epioneercrm.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.tapadoo.alerter.Alerter;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One instance handles its own click, date-set, item-added and switch callbacks. currentOrder must
 * be set through setData first, because handlers such as btnSend_Click, setAddress and
 * onCheckedChanged use it without a null check.
 */
public class ManageSalesOrderFragment extends Fragment implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener, OnAddOrderItemListener, CompoundButton.OnCheckedChangeListener {

    // Objects
    private OnFragmentRequestListener mListener;
    /**
     * Loaded once per view creation and applied to labels, dialog buttons, dialog titles and
     * Alerter banners.
     */
    private Typeface font;
    /**
     * Taken from the orderDetailsControl layout. The btnDetails tap sets it to the collapsed
     * state.
     */
    private BottomSheetBehavior bottomSheetBehavior;
    private SalesOrderItemsAdapter itemAdapter;
    private LinearLayoutManager linearManager;
    /**
     * A new instance is created in each onCreateView and reused for every edit.
     * SetProductUnitsExecutor fills and shows it, and OnAddOrderItem dismisses it.
     */
    private EditOrderItemFragment editOrderItemFragment;

    /**
     * Written on the submit worker thread and read afterwards in the UI-thread callback that
     * reports the outcome.
     */
    private RequestResult requestResult;
    private LoggedUser currentUser;
    /**
     * Used by SetProductUnitsExecutor to fetch units for the product being edited, priced for the
     * order's customer.
     */
    private ProductUnit productUnit;
    /**
     * The row picked by the Update swipe button. editItem sets it, and SetProductUnitsExecutor
     * fills its units and passes it to the edit dialog.
     */
    private OrderItem currentItem;
    /**
     * Built by setData from an order ID. It is the single source for the list, the totals and
     * every change made on this screen.
     */
    private Order currentOrder;

    // Controls
    private RecyclerView recyclerViewItems;

    private FloatingActionButton btnAddItem;
    private FloatingActionButton btnDetails;

    private TextView lblTotalDiscount;
    private TextView lblCustomerAddress;
    private TextView lblDeliveryDate;
    private TextView lblTotalQuantities;
    private TextView lblTotalPrice;
    private TextView lblFinalPrice;
    private TextView lblTotalVAT;
    private TextView lblCustomerName;
    private TextView lblTotalItems;
    private Switch chbIsConfirmed;

    private TextView btnSend;
    private TextView btnDelete;

    // Variables
    private String direction;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them, which is
     * why the order arrives through setData instead.
     */
    public ManageSalesOrderFragment() {
        // Required empty public constructor
    }

    /**
     * Views are bound and listeners attached before the currentOrder block, because setItems and
     * setChecked in that block need the labels, the adapter and the switch listener to be ready.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.manage_sales_order_fragment, container, false);
        // A typeface is read from the app's assets each time the view is created.
        font = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/Cordoba.ttf");
        direction = inflater.getContext().getResources().getString(R.string.direction);

        chbIsConfirmed = rootView.findViewById(R.id.chbIsConfirmed);
        lblCustomerAddress = rootView.findViewById(R.id.lblCustomerAddress);
        lblDeliveryDate = rootView.findViewById(R.id.lblDeliveryDate);
        lblCustomerName = rootView.findViewById(R.id.lblCustomerName);

        recyclerViewItems = rootView.findViewById(R.id.recyclerViewItems);
        lblTotalItems = rootView.findViewById(R.id.lblTotalItems);
        lblTotalQuantities = rootView.findViewById(R.id.lblTotalQuantities);
        lblTotalPrice = rootView.findViewById(R.id.lblTotalPrice);
        lblTotalVAT = rootView.findViewById(R.id.lblTotalVAT);
        lblTotalDiscount = rootView.findViewById(R.id.lblTotalDiscount);
        lblFinalPrice = rootView.findViewById(R.id.lblFinalPrice);

        btnAddItem = rootView.findViewById(R.id.btnAddItem);
        btnDetails = rootView.findViewById(R.id.btnDetails);
        btnSend = rootView.findViewById(R.id.btnSend);
        btnDelete = rootView.findViewById(R.id.btnDelete);

        // Bottom Sheet
        LinearLayout layoutBottomSheet = rootView.findViewById(R.id.orderDetailsControl);
        // BottomSheetBehavior.from throws unless the view's layout params carry a
        // BottomSheetBehavior, so the layout must be set up for it.
        bottomSheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);

        // Modal Fragments
        editOrderItemFragment = new EditOrderItemFragment();
        // A theme value of 0 keeps the default dialog theme and only removes the title bar.
        editOrderItemFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        chbIsConfirmed.setTypeface(font);
        lblCustomerAddress.setTypeface(font);
        lblDeliveryDate.setTypeface(font);
        lblCustomerName.setTypeface(font);

        lblTotalQuantities.setTypeface(font);
        lblTotalItems.setTypeface(font);

        lblTotalPrice.setTypeface(font);
        lblTotalDiscount.setTypeface(font);
        lblFinalPrice.setTypeface(font);
        lblTotalVAT.setTypeface(font);

        btnSend.setTypeface(font);

        // The listener is registered before the setChecked call further down, so the initial value
        // also passes through onCheckedChanged if it changes the switch.
        chbIsConfirmed.setOnCheckedChangeListener(this);

        btnAddItem.setOnClickListener(this);
        btnDetails.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        lblDeliveryDate.setOnClickListener(this);
        lblCustomerAddress.setOnClickListener(this);
        productUnit = new ProductUnit(getContext());

        // setHasFixedSize lets the RecyclerView skip re-measuring itself when the adapter contents
        // change.
        recyclerViewItems.setHasFixedSize(true);
        linearManager = new LinearLayoutManager(getContext());
        recyclerViewItems.setLayoutManager(linearManager);

        // Swipe buttons for deleting and updating items
        new OpeningQuantitySwipeHelper(getContext(), recyclerViewItems, 200) {
            // Fills the button buffer for a swiped row with Delete first and Update second. Each
            // button forwards the row position it receives to deleteItem or editItem, and both
            // index currentOrder.Items.
            @Override
            public void instantiateItemButton(RecyclerView.ViewHolder viewHolder, List<ItemButton> buffer) {
                buffer.add(
                        new ItemButton(
                                ManageSalesOrderFragment.this.getContext(),
                                "Delete",
                                R.drawable.ic_delete_forever_white_45dp,
                                45,
                                Color.parseColor("#FF3C30"),
                                new OnItemButtonClickListener() {
                                    @Override
                                    public void OnItemButtonClick(int pos) {
                                        // The position is used directly as an index into
                                        // currentOrder.Items, the list that was handed to the
                                        // adapter.
                                        ManageSalesOrderFragment.this.deleteItem(pos);
                                    }
                                }
                        ));

                buffer.add(
                        new ItemButton(
                                ManageSalesOrderFragment.this.getContext(),
                                "Update",
                                R.drawable.ic_edit_white_45dp,
                                45,
                                Color.parseColor("#FF9502"),
                                new OnItemButtonClickListener() {
                                    @Override
                                    public void OnItemButtonClick(int pos) {
                                        ManageSalesOrderFragment.this.editItem(pos);
                                    }
                                }
                        ));
            }
        };

        // If setData was not called before the view was created, no adapter is set and the labels
        // keep their layout defaults.
        if (currentOrder != null) {
            // The adapter starts with the order's own Items list. Later refreshes go through
            // setItems and refreshEvents.
            itemAdapter = new SalesOrderItemsAdapter(currentOrder.Items, getContext());
            recyclerViewItems.setAdapter(itemAdapter);

            // setItems reloads the items and fills every total label, and it hides btnSend when
            // the order has no items.
            setItems();

            // If this changes the switch state, the listener registered above fires and writes the
            // same value back to currentOrder.IsConfirmed.
            chbIsConfirmed.setChecked(currentOrder.IsConfirmed);

            lblCustomerName.setText(direction.contains("ltr") ? currentOrder.EnglishCustomerName : currentOrder.ArabicCustomerName);
            lblCustomerAddress.setText(direction.contains("ltr") ? currentOrder.EnglishAddress : currentOrder.ArabicAddress);
            // The stored DeliveryDate string is shown as it is, after the localized title.
            lblDeliveryDate.setText(inflater.getContext().getResources().getString(R.string.delivery_date_title) + " : " + currentOrder.DeliveryDate);
        }

        return rootView;
    }

    /**
     * Only stores the user and builds the Order from the context and ID. It touches no views, so
     * it must run before onCreateView for the screen to show the order.
     */
    public void setData(final LoggedUser user, final Context context, final int orderID){
        currentUser = user;
        currentOrder = new Order(context, orderID);
    }

    /**
     * Copies the names and coordinates into the order, shows the address for the current
     * direction, then calls setPlace on the order. currentOrder and the view must both exist by
     * then.
     */
    public void setAddress(PlaceDetails place) {
        currentOrder.ArabicAddress = place.ArabicAddress;
        currentOrder.EnglishAddress = place.EnglishAddress;
        currentOrder.Lat = place.Lat;
        currentOrder.Lng = place.Lng;

        lblCustomerAddress.setText(direction.contains("ltr") ? currentOrder.EnglishAddress : currentOrder.ArabicAddress);

        currentOrder.setPlace();
    }

    /**
     * Reloads items through getItems, passes them to the adapter, then fills the totals from the
     * Order getters. An empty order gets zero labels and a hidden send button, so it cannot be
     * submitted.
     */
    private void setItems() {
        currentOrder.getItems();
        itemAdapter.refreshEvents(currentOrder.Items);

        if (currentOrder.Items.size() > 0) {
            // The count is the size of the list that getItems just reloaded.
            lblTotalItems.setText(getContext().getResources().getString(R.string.total_items_title) + " : " + currentOrder.Items.size());
            // The quantity is formatted to two decimals with US symbols before
            // arabicToDecimal is applied. For example, a total of 3.5 becomes "3.50".
            lblTotalQuantities.setText(getContext().getResources().getString(R.string.total_quantities_title) + " : " + currentOrder.arabicToDecimal(String.format(Locale.US, "%.2f", currentOrder.getQuantities())));
            // Price, VAT, discount and final price are appended exactly as the Order getters
            // return them, without the two-decimal formatting used for quantities.
            lblTotalPrice.setText(getContext().getResources().getString(R.string.total_price_title) + " : " + currentOrder.getTotalPrice());
            lblTotalVAT.setText(getContext().getResources().getString(R.string.total_vat_title) + " : " + currentOrder.getTotalVAT());
            lblTotalDiscount.setText(getContext().getResources().getString(R.string.total_discount_title) + " : " + currentOrder.getTotalDiscount());
            lblFinalPrice.setText(getContext().getResources().getString(R.string.total_final_price_title) + " : " + currentOrder.getFinalPrice());

            btnSend.setVisibility(View.VISIBLE);
        } else {
            // Hiding btnSend is the only thing that stops an empty order from being submitted.
            btnSend.setVisibility(View.GONE);

            lblTotalItems.setText(getContext().getResources().getString(R.string.total_items_title) + " : 0");
            lblTotalQuantities.setText(getContext().getResources().getString(R.string.total_quantities_title) + " : 0");
            lblTotalPrice.setText(getContext().getResources().getString(R.string.total_price_title) + " : 0");
            lblTotalVAT.setText(getContext().getResources().getString(R.string.total_vat_title) + " : 0");
            lblTotalDiscount.setText(getContext().getResources().getString(R.string.total_discount_title) + " : 0");
            lblFinalPrice.setText(getContext().getResources().getString(R.string.total_final_price_title) + " : 0");
        }
    }

    /**
     * The product is loaded on the UI thread. Its units are then fetched on a worker thread before
     * the edit dialog opens.
     */
    private void editItem(int pos) {

        currentItem = currentOrder.Items.get(pos);
        currentItem.Product = new Product(getContext()).getProduct(currentItem.ProductID);

        SetProductUnitsExecutor();
    }

    /**
     * The item's OrderID is set from the current order before it is passed to deleteOrderItem. The
     * item is removed only if the user confirms.
     */
    private void deleteItem(int pos) {
        final OrderItem item = currentOrder.Items.get(pos);
        item.OrderID = currentOrder.OrderID;

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setMessage(R.string.remove_opened_quantities_request_alert_dialog_title)
                .setIcon(android.R.drawable.stat_sys_warning)
                .setTitle(R.string.remove_opened_quantities_request_alert_dialog_details)
                .setIcon(R.drawable.ic_warning_brown_24dp)
                .setPositiveButton(R.string.log_out_alert_btn_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        currentOrder.deleteOrderItem(item);
                        // Reloading from the order keeps the adapter and the totals in step with
                        // the removal.
                        setItems();

                    }
                })
                .setNegativeButton(R.string.log_out_alert_btn_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        final AlertDialog dialog = builder.create();
        // AlertDialog builds its buttons when the dialog is shown, so show must come before the
        // button1 and button2 lookups.
        dialog.show();

        Button pbutton = dialog.getWindow().findViewById(android.R.id.button1);
        Button nbutton = dialog.getWindow().findViewById(android.R.id.button2);

        pbutton.setTypeface(font);
        nbutton.setTypeface(font);

        // getIdentifier returns 0 when the platform has no such internal ID, which is why each
        // styling step below is guarded by a greater-than-zero check.
        int alertTitle = getResources().getIdentifier("alertTitle", "id", "android");
        int messageId = getResources().getIdentifier("message", "id", "android");

        if(alertTitle > 0) {
            TextView title = dialog.findViewById(alertTitle);
            title.setTypeface(font);
            title.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
        }

        if(messageId > 0) {
            TextView description = dialog.findViewById(messageId);
            description.setTypeface(font);
            description.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
        }
    }

    /**
     * Asks the host for the AddOrderItem screen and passes the order's ID.
     */
    private void btnAddItem_Click(View view) {
        onFragmentRequest("AddOrderItem", currentOrder.OrderID);
    }

    /**
     * The picker opens on today's date. The "DeliveryDate" tag given to show is the tag onDateSet
     * checks before it stores the chosen date.
     */
    private void AddDate_Click(View view) {

        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );
        dpd.setTitle(getResources().getString(R.string.select_date_title));
        dpd.setCancelText(getResources().getString(R.string.cancel_date_text));
        dpd.setOkText(getResources().getString(R.string.submit_date_text));
        dpd.show(getActivity().getSupportFragmentManager(), "DeliveryDate");
    }

    /**
     * Asks the host for the PlacePicker screen with the "Sales" target and the order's ID.
     */
    private void AddPlace_Click(View view) {
        onFragmentRequest("PlacePicker", "Sales", currentOrder.OrderID);
    }

    private void lblPartnerName_Click(View view) {

    }

    /**
     * validate becomes true when any check fails. Both checks always run, so a missing date and a
     * missing latitude are both flagged at once. For example, an empty date with Lat set marks
     * only the date label, and no dialog opens.
     */
    private void btnSend_Click (View view) {
        boolean validate = false;

        if (TextUtils.isEmpty(currentOrder.DeliveryDate)) {
            lblDeliveryDate.setError(getResources().getString(R.string.delivery_date_validation_text));
            // The label text is replaced by the validation message, so the date title is not shown
            // until a date is picked.
            lblDeliveryDate.setText(getResources().getString(R.string.delivery_date_validation_text));
            validate = true;
        }

        // Only Lat is tested as proof that an address was chosen. It is checked as text, so an
        // empty string also fails.
        if (TextUtils.isEmpty(currentOrder.Lat)) {
            lblCustomerAddress.setError(getResources().getString(R.string.customer_address_validation_text));
            lblCustomerAddress.setText(getResources().getString(R.string.customer_address_validation_text));
            validate = true;
        }

        if (!validate) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            builder.setMessage(R.string.submit_opened_quantities_request_alert_dialog_title)
                    .setTitle(R.string.submit_opened_quantities_request_alert_dialog_details)
                    .setIcon(R.drawable.ic_check_brown_24dp)
                    .setPositiveButton(R.string.log_out_alert_btn_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The submission runs off the UI thread, so the dialog closes at once.
                            SubmitOrderExecutor();
                        }
                    })
                    .setNegativeButton(R.string.log_out_alert_btn_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

            final AlertDialog dialog = builder.create();
            dialog.show();

            Button pbutton = dialog.getWindow().findViewById(android.R.id.button1);
            Button nbutton = dialog.getWindow().findViewById(android.R.id.button2);

            pbutton.setTypeface(font);
            nbutton.setTypeface(font);

            int alertTitle = getResources().getIdentifier("alertTitle", "id", "android");
            int messageId = getResources().getIdentifier("message", "id", "android");

            if(alertTitle > 0) {
                TextView title = dialog.findViewById(alertTitle);
                title.setTypeface(font);
                title.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
            }

            if(messageId > 0) {
                TextView description = dialog.findViewById(messageId);
                description.setTypeface(font);
                description.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
            }
        }
    }

    /**
     * After confirmation, deletes the whole order and asks the host for the DraftOrders screen
     * with a value of 0.
     */
    private void btnDelete_Click(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setMessage(R.string.remove_opened_quantities_request_alert_dialog_title)
                .setIcon(android.R.drawable.stat_sys_warning)
                .setTitle(R.string.remove_opened_quantities_request_alert_dialog_details)
                .setIcon(R.drawable.ic_warning_brown_24dp)
                .setPositiveButton(R.string.log_out_alert_btn_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        currentOrder.deleteOrder();
                        onFragmentRequest("DraftOrders", 0);
                    }
                })
                .setNegativeButton(R.string.log_out_alert_btn_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        final AlertDialog dialog = builder.create();
        dialog.show();

        Button pbutton = dialog.getWindow().findViewById(android.R.id.button1);
        Button nbutton = dialog.getWindow().findViewById(android.R.id.button2);

        pbutton.setTypeface(font);
        nbutton.setTypeface(font);

        int alertTitle = getResources().getIdentifier("alertTitle", "id", "android");
        int messageId = getResources().getIdentifier("message", "id", "android");

        if(alertTitle > 0) {
            TextView title = dialog.findViewById(alertTitle);
            title.setTypeface(font);
            title.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
        }

        if(messageId > 0) {
            TextView description = dialog.findViewById(messageId);
            description.setTypeface(font);
            description.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
        }
    }

    // Fragment Interaction
    public void onFragmentRequest(final String fragment, final int value) {
        // Forwards the screen name and value to the host activity, or does nothing while the
        // fragment is detached.
        if (mListener != null) {
            mListener.OnFragmentRequest(fragment, value);
        }
    }

    public void onFragmentRequest(final String fragment, final String target, final int id) {
        // Same as the overload above, but also passes a target string and an ID to the host.
        if (mListener != null) {
            mListener.OnFragmentRequest(fragment, target, id);
        }
    }

    @Override
    public void onClick(View v) {
        // The view ID is compared against each bound control. btnDetails collapses the bottom
        // sheet directly, and every other match goes to its own handler.
        int id = v.getId();

        if (id == lblCustomerName.getId()) {
            lblPartnerName_Click(v);
        }

        if (id == lblDeliveryDate.getId()) {
            AddDate_Click(v);
        }

        if (id == lblCustomerAddress.getId()) {
            AddPlace_Click(v);
        }

        if (id == btnSend.getId()) {
            btnSend_Click(v);
        }

        if (id == btnAddItem.getId()) {
            btnAddItem_Click(v);
        }

        if (id == btnDelete.getId()) {
            btnDelete_Click(v);
        }

        if (id == btnDetails.getId()) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentRequestListener; any other context throws a
        // RuntimeException as soon as the fragment attaches.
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
        // Clearing the reference stops the fragment from holding the activity after detach, and
        // turns later navigation requests into no-ops.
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

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The tag is the one passed to show in AddDate_Click, which identifies which date field
        // this result is for.
        String tag = view.getTag();
        // Builds the date as dd/MM/yyyy with zero padding. monthOfYear is zero-based, hence the
        // +1. For example, day 5 and monthOfYear 0 give "05/01/" followed by the year.
        String dayString = (dayOfMonth < 10 ? "0" + dayOfMonth + "/" : dayOfMonth + "/");
        String monthString = (monthOfYear + 1 < 10 ? dayString + "0" + (monthOfYear + 1) + "/" : dayString + (monthOfYear + 1) + "/");
        String yearString = monthString + year;

        if ("DeliveryDate".equals(tag)) {
            currentOrder.DeliveryDate = yearString;
            lblDeliveryDate.setText(getResources().getString(R.string.delivery_date_title) + " : " + currentOrder.DeliveryDate);
            // setDate is called only after the field is updated, so it receives the new value.
            currentOrder.setDate();
        }
    }

    /**
     * Loads a separate Order by the item's OrderID, sets ProductImage to the first photo URL or an
     * empty string, and saves the item through editOrderItem. It then closes the dialog and calls
     * setItems, which reloads currentOrder's items. orderItem.Product and its Photos list must not
     * be null.
     */
    @Override
    public void OnAddOrderItem(OrderItem orderItem) {

        Order order = new Order(getContext());
        order.OrderID = orderItem.OrderID;

        order.getOrder();

        orderItem.ProductImage = orderItem.Product.Photos.size() > 0 ? orderItem.Product.Photos.get(0).PhotoURL : "";

        order.editOrderItem(orderItem);
        editOrderItemFragment.dismiss();

        setItems();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();

        if (id == chbIsConfirmed.getId()) {
            currentOrder.IsConfirmed = isChecked;
        }
    }

    /**
     * A new single-thread executor is created for each submission. requestResult is reset before
     * the call, so an exception, which is swallowed, leaves that fresh object to be read on the UI
     * thread.
     */
    private void SubmitOrderExecutor() {
        ExecutorService executor = Executors.newSingleThreadExecutor();

        executor.execute(() -> {

            requestResult = new RequestResult();

            try {
                requestResult = currentOrder.SubmitOrder(getContext(), currentUser.Token);
            } catch (Exception error) {}

            FragmentActivity activity = getActivity();
            // The fragment may be detached while the request runs. In that case getActivity
            // returns null, and nothing is shown or changed.
            if (activity == null) return;
            activity.runOnUiThread(() -> {
                if (requestResult.Status.equals("Success")) {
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

                    // On success the local copy of the order is deleted before the host is asked
                    // for the MyOpenedOrders screen.
                    currentOrder.deleteOrder();
                    onFragmentRequest("MyOpenedOrders", 0);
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
        });
        // shutdown lets the queued task finish and then releases the thread. It does not cancel
        // the submission.
        executor.shutdown();
    }

    /**
     * Fetches the units for the product being edited, using the user's token, the product ID and
     * the order's customer. An exception is swallowed, and the dialog is still shown on the UI
     * thread if the activity is still present.
     */
    private void SetProductUnitsExecutor (){
        ExecutorService executor = Executors.newSingleThreadExecutor();

        executor.execute(() -> {

            getActivity().runOnUiThread(() -> {
                currentItem.Product.Units = new ArrayList<>();
            });

            try {
                currentItem.Product.Units = productUnit.getProductUnits(currentUser.Token, currentItem.ProductID, currentOrder.CustomerID);
            } catch (Exception error) {}

            FragmentActivity activity = getActivity();
            if (activity == null) return;
            activity.runOnUiThread(() -> {
                // Passing this as the listener is how the edited item comes back to
                // OnAddOrderItem.
                editOrderItemFragment.setData(currentItem, currentOrder.customer, this);
                editOrderItemFragment.show(getActivity().getSupportFragmentManager(), null);
            });
        });
        // As in SubmitOrderExecutor, shutdown only stops the executor from taking new tasks once
        // the fetch is queued.
        executor.shutdown();
    }
}
