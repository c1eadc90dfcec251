/*
 * Runs the product-picking step of a sales order. It loads the user's top ten products in the
 * background, then swaps a list picker or a QR-code picker into its container, and each picker
 * gets this fragment as its callback. When a picker asks for a product, an order item is built
 * with default values, the product's units are fetched for the order's customer, and a dialog is
 * shown for that item. Confirming the dialog adds the item to a freshly loaded order and asks the
 * host activity to open that order's management page. setData must run before the view is created,
 * because the top-ten fetch and the pickers read the user and the order.
 */
package com.galromex.epioneercrm.SalesOrders;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.galromex.crmdomain.control.products.Product;
import com.galromex.crmdomain.control.products.ProductUnit;
import com.galromex.crmdomain.warehouses.orders.Order;
import com.galromex.crmdomain.warehouses.orders.OrderItem;
import com.galromex.epioneercrm.Domain.SYS.LoggedUser;
import com.galromex.epioneercrm.Interface.OnAddOrderItemListener;
import com.galromex.epioneercrm.Interface.OnFragmentRequestListener;
import com.galromex.epioneercrm.Interface.OnOrderItemRequestedListener;
import com.galromex.epioneercrm.Interface.OnProductSourceRequestListener;
import com.galromex.epioneercrm.Products.ProductQRCodeSelectorFragment;
import com.galromex.epioneercrm.Products.ProductsListSelectorFragment;
import com.galromex.epioneercrm.R;

import java.util.ArrayList;

public class SalesOrdersProductSelectorFragment extends Fragment implements View.OnClickListener,
        OnProductSourceRequestListener, OnOrderItemRequestedListener, OnAddOrderItemListener {

    //private variables
    private ArrayList<Product> products;
    private Typeface font;
    private OnFragmentRequestListener mListener;
    private ProductUnit productUnit;
    private String direction;

    /**
     * A Context-bound Product used only to run the top-ten query, not a chosen product.
     */
    private Product product;

    //currant USER Data
    private LoggedUser currentUser;
    /**
     * Built from the ID in setData; it is handed to both pickers and supplies CustomerID for the
     * units query.
     */
    private Order currentOrder;
    /**
     * One dialog instance, created with the view and reused for every requested item.
     */
    private AddOrderItemFragment addOrderItemFragment;
    /**
     * The most recently requested item; SetProductUnitsAsync compares against it to drop results
     * for older requests.
     */
    private OrderItem item;
    private FrameLayout product_pager_container;
    // Set when the top ten arrive while the screen is stopped; onResume shows the list then.
    private boolean isListPending = false;

    public SalesOrdersProductSelectorFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.sales_orders_product_selector_fragment, container, false);

        //fetching data
        font = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/Cordoba.ttf");
        direction = inflater.getContext().getResources().getString(R.string.direction);

        addOrderItemFragment = new AddOrderItemFragment();

        productUnit = new ProductUnit(getContext());

        product_pager_container = (FrameLayout) view.findViewById(R.id.product_pager_container);

        products = new ArrayList<>();
        product = new Product(inflater.getContext());
        // The fetch starts on every view creation, so returning to this screen reloads the top
        // ten.
        new TopTenProductsAsync().execute();

        return view;

    }

    private void setList(){
        ProductsListSelectorFragment listFragment = new ProductsListSelectorFragment();
        // Passes whatever the top-ten fetch left in products, which is an empty list if it failed.
        listFragment.setData(products, currentOrder, currentUser.Token, this);
        FragmentTransaction transaction = getFragmentTransaction();
        transaction.replace(R.id.product_pager_container, listFragment).commit();
    }

    private void setQR(){
        ProductQRCodeSelectorFragment QRFragment = new ProductQRCodeSelectorFragment();
        QRFragment.setData(currentOrder, this);
        FragmentTransaction transaction = getFragmentTransaction();
        transaction.replace(R.id.product_pager_container, QRFragment).commit();
    }

    private FragmentTransaction getFragmentTransaction(){
        FragmentTransaction transaction =getActivity().getSupportFragmentManager().beginTransaction();
        // Each swap goes on the back stack, so Back returns to the previous picker before leaving
        // the screen.
        transaction.addToBackStack(null);
        return  transaction;
    }

    public void setData(Context context, LoggedUser user, int orderID){
        currentOrder = new Order(context, orderID);
        currentUser = user;

    }

    //communication methods

    public void onFragmentRequest(String requestedPage, int entityID){
        // mListener is the host activity captured in onAttach; before attach the request is
        // dropped.
        if(mListener != null) mListener.OnFragmentRequest(requestedPage, entityID);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, otherwise attaching fails right away instead of
        // navigation failing later.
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
        // Shows a list that finished loading while the fragment was stopped; the flag is cleared
        // first so the list is shown once.
        if (isListPending) {
            isListPending = false;
            setList();
        }
    }

    @Override
    public void OnProductSourceRequest(boolean isList) {
        // Called by a child picker to switch between the list and the QR scanner.
        if (isList) setList();
        else setQR();
    }

    @Override
    public void OnOrderItemRequested(Product product, Order order) {
        // A new object each time, so a units fetch still running for an earlier request sees a
        // different item and shows nothing.
        item = new OrderItem();
        item.Quantity = 1d;
        item.Discount = 0.0d;
        item.Product = product;
        item.ProductID = product.ProductID;
        // The first photo, or "" for a product without photos.
        item.ProductImage = product.Photos.size() > 0 ? product.Photos.get(0).PhotoURL : "";
        item.VAT = product.VATRatio;
        item.UnitPrice = 0d;
        item.OrderID = order.OrderID;
        // The units fetch finishes the item and then opens the dialog from onPostExecute.
        new SetProductUnitsAsync().execute();
    }

    @Override
    public void OnAddOrderItem(OrderItem item) {
        // A local order reloaded from the item's OrderID shadows the field, so the item goes to
        // the order it was built for.
        Order currentOrder = new Order(getContext());
        currentOrder.OrderID = item.OrderID;
        currentOrder.getOrder();
        // The image is worked out again from the product's photos, by the same
        // first-photo-or-empty rule as on request.
        item.ProductImage = item.Product.Photos.size() > 0 ? item.Product.Photos.get(0).PhotoURL : "";
        currentOrder.addOrderItem(item);
        // The dialog is closed before navigating, so it does not stay over the order page.
        addOrderItemFragment.dismiss();
        onFragmentRequest("ManageSalesOrder", currentOrder.OrderID);
    }

    /**
     * Reads the shared item field, so it always works on the item requested most recently. A fetch
     * overtaken by a later request shows nothing; the later one shows the dialog.
     */
    public class SetProductUnitsAsync extends AsyncTask<String, String, String> {
        /**
         * Captured when the task is constructed, which is just before execute on the UI thread, so
         * it marks the request that started this fetch.
         */
        private final OrderItem requested = item;

        @Override
        protected void onPreExecute() {
            // Units start empty, so if the fetch throws, the dialog gets no units rather than ones
            // left from an earlier fetch of the same product.
            item.Product.Units = new ArrayList<>();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The customer ID goes into the query, so the units returned are for this order's
                // customer.
                item.Product.Units = productUnit.getProductUnits(
                        currentUser.Token,
                        item.ProductID,
                        currentOrder.CustomerID);
            } catch (Exception ex) {
                publishProgress("حدث خطأ");
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // For example, with requests A then B, A's task holds A but item is now B, so only B's
            // task shows the dialog.
            if (requested != item) return;
            addOrderItemFragment.setData(item, currentOrder.customer, SalesOrdersProductSelectorFragment.this);
            addOrderItemFragment.show(getActivity().getSupportFragmentManager(), null);
        }
    }

    public class TopTenProductsAsync extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // Reset on the UI thread, so a failed fetch leaves an empty list for setList.
            products = new ArrayList<Product>();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                products = product.getTopTenProducts(currentUser.Token);
            } catch (Exception ex) {
                publishProgress("حدث خطأ");
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // A fetch that ends after the screen is gone shows nothing; one that ends while it is
            // stopped shows the list when it resumes.
            if (getActivity() == null) return;
            // After state is saved, committing a fragment transaction throws
            // IllegalStateException, so the swap waits for onResume.
            if (isStateSaved()) {
                isListPending = true;
                return;
            }
            setList();
        }

    }
}
