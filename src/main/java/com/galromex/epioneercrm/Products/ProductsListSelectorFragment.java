/*
 * Shows a product list that starts with the products passed to setData, and replaces it with
 * server search results while the search text is longer than one character. When the text is
 * shortened again, the saved starting list is put back. Tapping a row passes that product and the
 * current order to the target fragment as an OnOrderItemRequestedListener, if it is one. The QR
 * button asks the OnProductSourceRequestListener to switch to the scanner. setData must run before
 * attach, or onAttach throws.
 */
package com.galromex.epioneercrm.Products;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galromex.crmdomain.control.products.Product;
import com.galromex.crmdomain.warehouses.orders.Order;
import com.galromex.epioneercrm.Adapters.ProductsListAdapter;
import com.galromex.epioneercrm.Interface.OnOrderItemRequestedListener;
import com.galromex.epioneercrm.Interface.OnProductItemSelectedListener;
import com.galromex.epioneercrm.Interface.OnProductSourceRequestListener;
import com.galromex.epioneercrm.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

public class ProductsListSelectorFragment extends Fragment implements View.OnClickListener, TextWatcher, OnProductItemSelectedListener {
    private TextInputLayout txtProductSearchTextContainer;
    private RecyclerView recyclerViewItems;
    private LinearLayoutManager linearManager;
    private ProductsListAdapter itemAdapter;
    private FloatingActionButton btnQrCode;
    private Typeface font;
    private OnProductSourceRequestListener mListener;
    private OnOrderItemRequestedListener mRequestedListener;
    private SearchProductsAsync searchProductsAsync;
    /**
     * productsList is whatever the adapter currently shows, so row indexes from the adapter index
     * into it. topTenProductsList is the saved starting list.
     */
    private ArrayList<Product> productsList, topTenProductsList;
    private Product product;
    private Order currentOrder;
    /**
     * search holds the latest text and is read by the background task when it runs. Token goes
     * with every search call.
     */
    private String direction, Token, search;
    private Fragment targetFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.product_list_selector_fragment, container, false);
        font = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/Cordoba.ttf");
        direction=inflater.getContext().getResources().getString(R.string.direction);

        recyclerViewItems = (RecyclerView) rootView.findViewById(R.id.recyclerViewItems);
        btnQrCode = (FloatingActionButton) rootView.findViewById(R.id.btnQrCode);
        txtProductSearchTextContainer = (TextInputLayout) rootView.findViewById(R.id.txtProductSearchTextContainer);

        // This instance only serves to make search calls.
        product = new Product(inflater.getContext());
        // A task is created but not executed, so the getStatus checks in onTextChanged never see
        // null.
        searchProductsAsync=new SearchProductsAsync();
        // The text is cleared before the watcher is added, so this does not start a search.
        txtProductSearchTextContainer.getEditText().setText("");
        txtProductSearchTextContainer.setTypeface(font);
        txtProductSearchTextContainer.getEditText().setTypeface(font);
        if(direction.contains("ltr")){
            txtProductSearchTextContainer.getEditText().setGravity(Gravity.LEFT);
        }else {
            txtProductSearchTextContainer.getEditText().setGravity(Gravity.RIGHT);
        }

        txtProductSearchTextContainer.getEditText().addTextChangedListener(this);

        //region Click Handle Assignments
        btnQrCode.setOnClickListener(this);
        //endregion

        //Recyclerview load items
        recyclerViewItems.setHasFixedSize(true);
        linearManager = new LinearLayoutManager(getContext());
        recyclerViewItems.setLayoutManager(linearManager);
        // The adapter starts from the list given to setData.
        itemAdapter = new ProductsListAdapter(productsList, getContext(), this);
        recyclerViewItems.setAdapter(itemAdapter);

        return rootView;
    }

    /**
     * Must run before attach and before the view is created, because productsList feeds the
     * adapter at creation. topTenProductsList keeps a copy (the adapter refills the list it was
     * given) so it can be restored when the search is cleared.
     */
    public void setData(ArrayList<Product> products, Order order,String token, Fragment targetFragment) {
        this.productsList = products;
        this.topTenProductsList = new ArrayList<>(products);
        this.currentOrder = order;
        this.targetFragment = targetFragment;
        this.Token=token;
    }

    private void onProductSourceRequest(boolean process) {
        if (mListener != null) {
            this.mListener.OnProductSourceRequest(process);
        }
    }

    /**
     * The listener is optional, so without one the tap does nothing.
     */
    private void OnOrderItemRequested(Product product) {
        if (mRequestedListener != null) {
            this.mRequestedListener.OnOrderItemRequested(product, currentOrder);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // instanceof is false for null, so attaching before setData throws here.
        if (!(targetFragment instanceof OnProductSourceRequestListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnVisitSearchRequestListener");
        }
        this.mListener = (OnProductSourceRequestListener) targetFragment;
        // The target may not take order items; then mRequestedListener stays null and row taps are
        // ignored.
        if (targetFragment instanceof OnOrderItemRequestedListener) {
            this.mRequestedListener = (OnOrderItemRequestedListener) targetFragment;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mListener = null;
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // false asks for the scanner source, while the scanner's list button sends true.
        if (id == btnQrCode.getId()) onProductSourceRequest(false);
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        search = text.toString();
        // "ab" (two characters) starts a search, while "a" or empty restores the saved list
        // without a server call.
        if (search.length() > 1) {
            // Only the newest task is kept. A cancelled task gets no onPostExecute, so stale
            // results cannot replace newer ones.
            if (searchProductsAsync.getStatus() == AsyncTask.Status.RUNNING) {
                searchProductsAsync.cancel(true);
            }
            searchProductsAsync = new SearchProductsAsync();
            searchProductsAsync.execute();
        }else {
            if (searchProductsAsync.getStatus() == AsyncTask.Status.RUNNING) {
                searchProductsAsync.cancel(true);
            }
            // productsList now refers to the saved list object itself, so taps index into it.
            productsList=topTenProductsList;
            itemAdapter.refreshEvents(productsList);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void OnProductItemSelected(int index) {
        // The index matches productsList because the list and the adapter are always updated
        // together.
        OnOrderItemRequested(this.productsList.get(index));
    }

    //region Async Tasks
    public class SearchProductsAsync extends AsyncTask<String, String, String> {
        private ArrayList<Product> results;

        @Override
        protected void onPreExecute() {
            //Initialize variables
            results = new ArrayList<>();

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // This runs off the UI thread and makes the server search call.
                results = product.getSearchProducts(search,Token);


            } catch (Exception e) {
                // On failure results stays empty, so the adapter shows no items.
                publishProgress("حدث خطأ");
            }
            // The return value is unused; onPostExecute reads results instead.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // The context is null once the fragment is detached, so the toast is skipped.
            if (getContext() != null) {
                Toast.makeText(getContext(), values[0], Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // This runs on the UI thread and swaps in the results, empty on failure, as the list
            // that is shown and tapped.
            productsList = results;
            itemAdapter.refreshEvents(productsList);
        }
    }

    //endregion

}
