/*
 * Lists the logged-in user's opened payment vouchers. setLoggedUser stores the user and the
 * back-stack flag and gives the search form the user's token. On a fresh view, SearchAsync hides
 * the list behind a loader, fetches the opened payments with the user's token, and hands them to
 * the adapter. A view rebuilt from the back stack reuses the list it already holds.
 */
package com.galromex.epioneercrm.Vouchers;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galromex.crmdomain.warehouses.payments.Payment;
import com.galromex.crmdomain.warehouses.payments.PaymentSearchForm;
import com.galromex.epioneercrm.Adapters.VoucherAdapter;
import com.galromex.epioneercrm.Domain.SYS.LoggedUser;
import com.galromex.epioneercrm.R;

import java.util.ArrayList;

public class MyOpenedVouchersFragment extends Fragment {


    private RecyclerView recyclerViewPayments;
    private RelativeLayout loaderContainer;
    private LinearLayoutManager linearManager;
    private VoucherAdapter voucherAdapter;

    private ArrayList<Payment> Payments;
    private PaymentSearchForm paymentSearchForm;
    private LoggedUser loggedUser;
    private boolean isBackStack = false;

    public MyOpenedVouchersFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.my_opened_vouchers_fragment,container,false);

        recyclerViewPayments = root.findViewById(R.id.recyclerViewPayments);
        loaderContainer = root.findViewById(R.id.loaderContainer);

        linearManager = new LinearLayoutManager(getContext());
        recyclerViewPayments.setLayoutManager(linearManager);

        if(Payments == null){
            Payments = new ArrayList<>();
        }

        // The adapter starts on the held list, which is empty on a first visit. SearchAsync swaps
        // in the fetched list later.
        voucherAdapter = new VoucherAdapter(Payments,getContext());
        recyclerViewPayments.setAdapter(voucherAdapter);

        if(!isBackStack){
            new SearchAsync().execute();
        }


        return root;
    }

    /**
     * Call this before the view is created. SearchAsync uses both the form and loggedUser.Token,
     * and isBackStack decides whether onCreateView loads.
     */
    public void setLoggedUser(LoggedUser loggedUser,boolean isBackStack){
        if(paymentSearchForm == null){
            paymentSearchForm = new PaymentSearchForm();
        }
        this.loggedUser = loggedUser;
        this.isBackStack = isBackStack;
        paymentSearchForm.token = loggedUser.Token;
    }

    public class SearchAsync extends AsyncTask<String,String,String> {

        @Override
        protected void onPreExecute() {
            recyclerViewPayments.setVisibility(View.GONE);
            loaderContainer.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Without a form, Payments stays as it was, and onPostExecute still restores the list
            // view.
            if(paymentSearchForm == null){
                return null;
            }
            // Runs off the main thread and replaces Payments with the returned list, passing the
            // token directly as well.
            Payments = paymentSearchForm.GetMyOpenedResult(getContext(),loggedUser.Token);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The loader is hidden only after the adapter has the new list.
            voucherAdapter.refreshEvents(Payments);
            recyclerViewPayments.setVisibility(View.VISIBLE);
            loaderContainer.setVisibility(View.GONE);
        }
    }
}
