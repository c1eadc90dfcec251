/*
 * Lists the logged-in user's payment vouchers and drives the filter dialog that chooses which ones
 * to load. setLoggedUser must run before the view is created, because it builds the shared
 * PaymentSearchForm and copies the user's token into it. On view creation, unless the fragment
 * came from the back stack, SearchFilterAsync loads the lookup lists, prepends an "All" entry with
 * ID 0 to each, and sets a default date range. It then either opens the filter or searches at
 * once. The filter dialog edits the same form and reports back through OnVoucherSearchRequest,
 * which starts SearchAsync to reload the list.
 */
package com.galromex.epioneercrm.Vouchers;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galromex.crmdomain.control.partners.Customer;
import com.galromex.crmdomain.lkp.Branch;
import com.galromex.crmdomain.lkp.PaymentStatus;
import com.galromex.crmdomain.lkp.PaymentType;
import com.galromex.crmdomain.warehouses.payments.Payment;
import com.galromex.crmdomain.warehouses.payments.PaymentSearchForm;
import com.galromex.epioneercrm.Adapters.VoucherAdapter;
import com.galromex.epioneercrm.Domain.SYS.LoggedUser;
import com.galromex.epioneercrm.Interface.OnFragmentRequestListener;
import com.galromex.epioneercrm.Interface.OnVoucherSearchRequestListener;
import com.galromex.epioneercrm.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Calendar;

public class MyVouchersFragment extends Fragment implements View.OnClickListener,
        OnVoucherSearchRequestListener{

    private OnFragmentRequestListener mListener;
    private RelativeLayout loaderContainer;
    private RecyclerView recyclerViewItems;
    /**
     * Current search results; the adapter is built over this list and refreshed with the new list
     * after each search.
     */
    private ArrayList<Payment> Payments;
    private FloatingActionButton btnFilter;
    private Typeface font;

    private String direction;
    private LinearLayoutManager linearManager;
    private VoucherAdapter voucherAdapter;
    /**
     * isBackStack skips the lookup load on view creation; isMonthly picks a current-month default
     * range instead of the whole year.
     */
    private boolean isBackStack = false, isMonthly = false;
    // Set when the filter is due while the screen is stopped; onResume shows it then.
    private boolean isFilterPending = false;
    private LoggedUser loggedUser;
    private PaymentSearchForm paymentSearchForm;
    /**
     * Created once and reused for every show, so it is kept across view recreation.
     */
    private MyVouchersFilterFragment myVouchersFilterFragment;
    private Calendar calendar;
    private int Year, Month, Day;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.my_vouchers_fragment, container, false);
        font = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/Cordoba.ttf");
        direction = inflater.getContext().getResources().getString(R.string.direction);
        recyclerViewItems = view.findViewById(R.id.recyclerViewVouchers);
        loaderContainer = view.findViewById(R.id.loaderContainer);
        btnFilter = view.findViewById(R.id.btnFilter);

        recyclerViewItems.setHasFixedSize(true);
        linearManager = new LinearLayoutManager(getContext());
        recyclerViewItems.setLayoutManager(linearManager);

        if (Payments == null) {
            Payments = new ArrayList<Payment>();
        }

        voucherAdapter = new VoucherAdapter(Payments, getContext());
        recyclerViewItems.setAdapter(voucherAdapter);

        btnFilter.setOnClickListener(this);

        if (myVouchersFilterFragment == null) {
            myVouchersFilterFragment = new MyVouchersFilterFragment();
            myVouchersFilterFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            // The target fragment is what the dialog's onAttach checks and casts to
            // OnVoucherSearchRequestListener.
            myVouchersFilterFragment.setTargetFragment(MyVouchersFragment.this, 1);
        }

        if (Payments == null) {
            Payments = new ArrayList<Payment>();
        }

        if (!isBackStack)
            (new SearchFilterAsync()).execute();

        return view;
    }

    /**
     * Must be called before onCreateView, since SearchFilterAsync and OnVoucherSearchRequest use
     * the form and user set here.
     */
    public void setLoggedUser(LoggedUser loggedUser, boolean isMonthly, boolean isBackStack) {
        if (paymentSearchForm == null) {
            paymentSearchForm = new PaymentSearchForm();
        }
        this.loggedUser = loggedUser;
        this.isBackStack = isBackStack;
        this.isMonthly = isMonthly;
        paymentSearchForm.token = loggedUser.Token;
    }

    private void btnFilter_Click(View view) {
        showFilter();
    }

    private void showFilter() {
        // A load that ends after the screen is gone shows nothing.
        if (getActivity() == null) return;
        // Showing a DialogFragment after state is saved would throw when its transaction commits,
        // so the show waits for onResume.
        if (isStateSaved()) {
            isFilterPending = true;
            return;
        }
        // The dialog gets the live form, not a copy, so its edits land directly in
        // paymentSearchForm.
        myVouchersFilterFragment.setSearchForm(paymentSearchForm);
        myVouchersFilterFragment.show(getActivity().getSupportFragmentManager(), null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFilterPending) {
            isFilterPending = false;
            showFilter();
        }
    }

    @Override
    public void onClick(View view) {
        int viewID = view.getId();
        if (viewID == btnFilter.getId()) {
            btnFilter_Click(view);
        }
    }

    @Override
    public void OnVoucherSearchRequest(PaymentSearchForm searchForm, boolean requestSearch) {
        // The dialog passes back the same form it was given, and it is dismissed whether or not a
        // search is requested.
        paymentSearchForm = searchForm;
        myVouchersFilterFragment.dismiss();
        if (requestSearch) {
            // The employee ID is set only when a search is requested, just before it runs.
            paymentSearchForm.EmpID = loggedUser.UserID;
            (new SearchAsync()).execute();
        }
    }

    public class SearchAsync extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Runs off the main thread and replaces the Payments field; only onPostExecute touches
            // the adapter.
            Payments = paymentSearchForm.GetSearchResult(getContext());
            return null;
        }

        @Override
        protected void onPostExecute(String str) {
            voucherAdapter.refreshEvents(Payments);
        }
    }

    public class SearchFilterAsync extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loaderContainer.setVisibility(View.VISIBLE);
            recyclerViewItems.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... strings) {
            // Fills the form's lookup lists in the background; the "All" entries are added
            // afterwards on the main thread.
            paymentSearchForm.getSearchForm(true, getContext());
            return null;
        }

        @Override
        protected void onPostExecute(String str) {
            // Each lookup list gets a leading "All" item with ID 0, so position 0 in the dialog's
            // spinners and lists is this entry.
            ArrayList<com.galromex.crmdomain.lkp.PaymentStatus> paymentStatuses = new ArrayList<com.galromex.crmdomain.lkp.PaymentStatus>();
            com.galromex.crmdomain.lkp.PaymentStatus paymentStatus = new com.galromex.crmdomain.lkp.PaymentStatus();
            paymentStatus.StatusID = 0;
            paymentStatus.ArabicStatusName = "الكل";
            paymentStatus.EnglishStatusName = "All";
            paymentStatuses.add(paymentStatus);
            paymentStatuses.addAll(paymentSearchForm.PaymentsStatus);
            paymentSearchForm.PaymentsStatus = paymentStatuses;

            ArrayList<Branch> branches = new ArrayList<Branch>();
            Branch branch = new Branch();
            branch.BranchID = 0;
            branch.ArabicBranchName = "الكل";
            branch.EnglishBranchName = "All";
            branches.add(branch);
            branches.addAll(paymentSearchForm.Branches);
            paymentSearchForm.Branches = branches;

            ArrayList<PaymentType> paymentTypes = new ArrayList<PaymentType>();
            PaymentType paymentType = new PaymentType();
            paymentType.PaymentTypeID = 0;
            paymentType.ArabicPaymentTypeName = "الكل";
            paymentType.EnglishPaymentTypeName = "All";
            paymentTypes.add(paymentType);
            paymentTypes.addAll(paymentSearchForm.PaymentTypes);
            paymentSearchForm.PaymentTypes = paymentTypes;

            ArrayList<Customer> customers = new ArrayList<Customer>();
            Customer customer = new Customer();
            customer.CustomerID = 0;
            customer.ArabicCustomerName = "الكل";
            customer.EnglishCustomerName = "All";
            customers.add(customer);
            customers.addAll(paymentSearchForm.Customers);
            paymentSearchForm.Customers = customers;

            calendar = Calendar.getInstance();
            Year = calendar.get(Calendar.YEAR);
            Month = calendar.get(Calendar.MONTH) + 1;

            // The monthly range runs from the 1st to the month's last day in dd/MM/yyyy: for a
            // 28-day month with Month 2 this gives FromDate "01/02/" and ToDate "28/02/", each
            // then followed by Year.
            if (isMonthly) {
                Month = calendar.get(Calendar.MONTH) + 1;
                if (Month > 12)
                    Month = 12;
                int actualMaximum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

                paymentSearchForm.ToDate = "";
                if (actualMaximum < 10) {
                    paymentSearchForm.ToDate += "0" + actualMaximum + "/";
                } else {
                    paymentSearchForm.ToDate += actualMaximum + "/";
                }

                paymentSearchForm.FromDate = "01/";
                if (Month < 10) {
                    paymentSearchForm.FromDate += "0" + Month + "/";
                    paymentSearchForm.ToDate += "0" + Month + "/";
                } else {
                    paymentSearchForm.FromDate += Month + "/";
                    paymentSearchForm.ToDate += Month + "/";
                }

                paymentSearchForm.FromDate += Year;
                paymentSearchForm.ToDate += Year;

            } else {
                // Otherwise the range covers the whole current year.
                paymentSearchForm.FromDate = "01/01/" + Year;
                paymentSearchForm.ToDate = "31/12/" + Year;
            }

            loaderContainer.setVisibility(View.GONE);
            recyclerViewItems.setVisibility(View.VISIBLE);

            // On the first load Payments is still the empty list from onCreateView, so the filter
            // opens for the user; with results already held, the search reruns at once.
            if (Payments.size() == 0)
                showFilter();
            else
                (new SearchAsync()).execute();
        }
    }
}
