/*
 * Lists opening orders and lets the user swipe a row to reveal Delete and Update buttons.
 * onCreateView loads the orders through Order.getOpeningOrders into a DraftOrdersAdapter and
 * attaches a swipe helper that builds both buttons for each row. Each button's callback receives a
 * row position, which indexes draftOrders. Update sends that order's OrderID to the host as a
 * "ManageSalesOrder" request. Delete asks for confirmation, deletes by OrderID, and reloads the
 * list through setItems, so positions stay in step with what the adapter shows.
 */
package com.galromex.epioneercrm.SalesOrders;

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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galromex.crmdomain.warehouses.orders.Order;
import com.galromex.epioneercrm.Adapters.DraftOrdersAdapter;
import com.galromex.epioneercrm.Buttons.ItemButton;
import com.galromex.epioneercrm.Helpers.OpeningQuantitySwipeHelper;
import com.galromex.epioneercrm.Interface.OnFragmentRequestListener;
import com.galromex.epioneercrm.Interface.OnItemButtonClickListener;
import com.galromex.epioneercrm.R;

import java.util.ArrayList;
import java.util.List;

public class SalesOrdersDraftFragment extends Fragment {

    private RecyclerView recyclerViewItems;
    private LinearLayoutManager linearManager;
    private DraftOrdersAdapter draftOrdersAdapter;
    //FONT AND DIRECTION
    private Typeface font;
    /**
     * Read from resources in onCreateView.
     */
    private String direction;
    //ORDERS
    private ArrayList<Order> draftOrders;
    //CALLING CALLER FRAGMENT
    private OnFragmentRequestListener mListener;


    public SalesOrdersDraftFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.sales_orders_draft_fragment, container, false);

        font = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/Cordoba.ttf");
        direction = inflater.getContext().getResources().getString(R.string.direction);

        recyclerViewItems = view.findViewById(R.id.recyclerViewOrders);
        recyclerViewItems.setHasFixedSize(true);
        linearManager = new LinearLayoutManager(getContext());
        recyclerViewItems.setLayoutManager(linearManager);
        //FILL ITEMS
        Order order = new Order();
        // A blank Order is used only to run the query that returns the opening orders.
        draftOrders = order.getOpeningOrders(getContext());
        draftOrdersAdapter = new DraftOrdersAdapter(draftOrders, getContext());
        recyclerViewItems.setAdapter(draftOrdersAdapter);

        //IMPLEMENT HELPER
        new OpeningQuantitySwipeHelper(getContext(), recyclerViewItems, 200) {
            @Override
            public void instantiateItemButton(RecyclerView.ViewHolder viewHolder, List<ItemButton> buf) {
                // The position handed to the callback is passed on as an index into draftOrders.
                buf.add(new ItemButton(SalesOrdersDraftFragment.this.getContext(), "Delete", R.drawable.ic_delete_forever_white_45dp, 45, Color.parseColor("#FF3C30"), new OnItemButtonClickListener() {
                    @Override
                    public void OnItemButtonClick(final int pos) {
                        deleteOrder(pos);
                    }
                }));
                buf.add(new ItemButton(SalesOrdersDraftFragment.this.getContext(), "Update", R.drawable.ic_edit_white_45dp, 45, Color.parseColor("#FF9502"), new OnItemButtonClickListener() {
                    @Override
                    public void OnItemButtonClick(final int pos) {
                        editOrder(pos);
                    }
                }));
            }
        };

        return view;
    }

    /**
     * Fetches a fresh list, then replaces both draftOrders and the adapter's data. A stale list
     * here would send later swipe positions to the wrong orders.
     */
    private void setItems() {
        Order order = new Order();
        draftOrders = order.getOpeningOrders(getContext());
        draftOrdersAdapter.refreshEvents(draftOrders);
    }

    /**
     * Sends the request name and order id to the host, or drops them when detached.
     */
    public void onFragmentRequest(String fragmentName, int orderID) {
        if (mListener != null) {
            mListener.OnFragmentRequest(fragmentName, orderID);
        }
    }

    /**
     * For example, swiping row 0 whose OrderID is 57 and tapping Update sends ("ManageSalesOrder",
     * 57) to the host.
     */
    private void editOrder(int pos) {
        onFragmentRequest("ManageSalesOrder", draftOrders.get(pos).OrderID);
    }

    /**
     * The order is deleted only from the positive button. The dialog is shown first because its
     * buttons and text views can be looked up only after show().
     */
    private void deleteOrder(final int pos) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());

        // Setting Dialog Message
        alertDialog.setMessage(R.string.remove_draft_order_alert_dialog_message)
                .setIcon(android.R.drawable.stat_sys_warning)
                .setTitle(R.string.remove_draft_order_alert_dialog_title)
                .setIcon(R.drawable.ic_warning_brown_24dp)
                .setPositiveButton(R.string.log_out_alert_btn_yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // A new Order carrying only the OrderID is enough for deleteOrder.
                                // The list is reloaded straight after, so no position from before
                                // the delete is reused.
                                Order order = new Order(getContext());
                                order.OrderID = draftOrders.get(pos).OrderID;
                                order.deleteOrder();
                                setItems();
                            }
                        })
                .setNegativeButton(R.string.log_out_alert_btn_no,
                        new DialogInterface.OnClickListener() {
                            // The negative button does nothing itself; the dialog closes and the
                            // list stays unchanged.
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        });

        AlertDialog alert = alertDialog.create();
        alert.show();

        // button1 is the positive (yes) button and button2 the negative (no) button; both get the
        // custom font.
        Button b = (Button) alert.getWindow().findViewById(
                android.R.id.button1);
        Button b2 = (Button) alert.getWindow().findViewById(
                android.R.id.button2);
        b.setTypeface(font);
        b2.setTypeface(font);

        // getIdentifier returns 0 when the platform has no view with that name, which is why both
        // lookups are checked with > 0 before styling.
        int alertTitle = getResources().getIdentifier("alertTitle",
                "id", "android");
        int alertMessage = getResources().getIdentifier("message",
                "id", "android");
        if (alertTitle > 0) {
            TextView textView = (TextView) alert.findViewById(alertTitle);
            textView.setTypeface(font);
            textView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        if (alertMessage > 0) {
            TextView textView = (TextView) alert.findViewById(alertMessage);
            textView.setTypeface(font);
            textView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement OnFragmentRequestListener, or attaching fails with a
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
        // Cleared so that a swipe after detaching cannot call the old activity.
        mListener = null;
    }
}
