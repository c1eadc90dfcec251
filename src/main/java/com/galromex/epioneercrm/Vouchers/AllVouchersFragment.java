/*
 * Shows payment vouchers in a RecyclerView and lets the user narrow them through a filter dialog.
 * On a fresh view, SearchFilterAsync loads the lookup lists of a shared PaymentSearchForm in the
 * background, puts an "All" entry with id 0 at the top of each list, and sets a date range for
 * either the current month or the current year. If no payments are held yet, it opens the filter
 * dialog; otherwise it runs SearchAsync. The dialog hands back the edited form through
 * OnVoucherSearchRequest, which can start SearchAsync to fetch results and refresh the adapter.
 */
package com.galromex.epioneercrm.Vouchers;

import android.content.Context;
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

import com.galromex.crmdomain.control.Employee;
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

public class AllVouchersFragment extends Fragment implements View.OnClickListener, OnVoucherSearchRequestListener  {

    private OnFragmentRequestListener mListener;
    private Typeface font;
    private RecyclerView recyclerViewItems;
    private RelativeLayout loaderContainer;
    private FloatingActionButton btnFilter;
    private AllVouchersFilterFragment allVouchersFilterFragment;
    private LinearLayoutManager linearManager;

    private Calendar calendar;
    /**
     * Parts of the date range built in SearchFilterAsync.onPostExecute. Month is 1-based and Day
     * is the last day of the month.
     */
    private int Year,Day,Month;
    private boolean isBackStack = false;
    private boolean isMonthly = false;
    // Set when the filter is due while the screen is stopped; onResume shows it then.
    private boolean isFilterPending = false;


    private VoucherAdapter voucherAdapter;

    /**
     * Kept on the fragment instance, so a view rebuilt from the back stack shows the same list
     * without loading again.
     */
    private ArrayList<Payment> Payments;
    /**
     * Created in setLoggedUser and filled by SearchFilterAsync. OnVoucherSearchRequest replaces
     * it, and SearchAsync reads it.
     */
    private PaymentSearchForm paymentSearchForm;

    private String direction;
    private LoggedUser loggedUser;

    public AllVouchersFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.all_vouchers_fragment,container,false);

        font = Typeface.createFromAsset(inflater.getContext().getAssets(),"fonts/Cordoba.ttf");
        direction = inflater.getContext().getResources().getString(R.string.direction);

        recyclerViewItems = root.findViewById(R.id.recyclerViewVouchers);
        loaderContainer = root.findViewById(R.id.loaderContainer);
        btnFilter = root.findViewById(R.id.btnFilter);
        recyclerViewItems.setHasFixedSize(true);

        linearManager = new LinearLayoutManager(getContext());
        recyclerViewItems.setLayoutManager(linearManager);

        btnFilter.setOnClickListener(this);

        // The dialog is built once per fragment instance and survives view recreation. The target
        // fragment with request code 1 lets the dialog reach this fragment.
        if(allVouchersFilterFragment == null){
            allVouchersFilterFragment = new AllVouchersFilterFragment();
            allVouchersFilterFragment.setStyle(DialogFragment.STYLE_NO_TITLE,0);
            allVouchersFilterFragment.setTargetFragment(this,1);
        }

        if(Payments == null){
            Payments = new ArrayList<>();
        }

        // Only a fresh entry loads the form. setLoggedUser must already have run, because
        // doInBackground dereferences paymentSearchForm.
        if(!isBackStack){
            new SearchFilterAsync().execute();
        }

        // The adapter is created after the task starts, but onPostExecute runs on the main thread
        // after this method returns. So the adapter exists before any refresh reaches it.
        voucherAdapter = new VoucherAdapter(Payments,getContext());

        recyclerViewItems.setAdapter(voucherAdapter);

        return root;
    }

    /**
     * Call this before the view is created. It creates the form only once and copies the user's
     * token into it. isMonthly chooses a month range instead of a year range, and isBackStack
     * skips loading in onCreateView.
     */
    public void setLoggedUser(LoggedUser loggedUser,boolean isMonthly,boolean isBackStack){
        if(paymentSearchForm == null){
            paymentSearchForm = new PaymentSearchForm();
        }
        this.loggedUser = loggedUser;
        this.isBackStack = isBackStack;
        this.isMonthly = isMonthly;
        paymentSearchForm.token = loggedUser.Token;
    }

    public class SearchFilterAsync extends AsyncTask<String,String,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if(!isBackStack){
                // The loader replaces the list until onPostExecute swaps them back.
                loaderContainer.setVisibility(View.VISIBLE);
                recyclerViewItems.setVisibility(View.GONE);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            // Runs off the main thread and fills the form's lookup lists, which onPostExecute then
            // extends.
            paymentSearchForm.getSearchForm(false,getContext());
            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            // Prepend an "All" entry (id 0) to each lookup list of the search form
            ArrayList<PaymentStatus> statuses = new ArrayList<>();
            PaymentStatus status = new PaymentStatus();
            status.StatusID = 0;
            status.ArabicStatusName = "الكل";
            status.EnglishStatusName = "All";
            statuses.add(status);
            statuses.addAll(paymentSearchForm.PaymentsStatus);

            // Each lookup list is replaced by a new list, so index 0 is the "All" entry and the
            // loaded items keep their order after it.
            paymentSearchForm.PaymentsStatus = statuses;
            ArrayList<Branch> branches = new ArrayList<>();
            Branch branch = new Branch();
            branch.BranchID = 0;
            branch.ArabicBranchName = "الكل";
            branch.EnglishBranchName = "All";
            branches.add(branch);
            branches.addAll(paymentSearchForm.Branches);

            paymentSearchForm.Branches = branches;

            ArrayList<PaymentType> paymentTypes = new ArrayList<>();
            PaymentType type = new PaymentType();
            type.PaymentTypeID = 0;
            type.ArabicPaymentTypeName = "الكل";
            type.EnglishPaymentTypeName = "All";
            paymentTypes.add(type);
            paymentTypes.addAll(paymentSearchForm.PaymentTypes);


            paymentSearchForm.PaymentTypes = paymentTypes;

            ArrayList<Customer> customers = new ArrayList<>();
            Customer customer = new Customer();
            customer.CustomerID = 0;
            customer.ArabicCustomerName = "الكل";
            customer.EnglishCustomerName = "All";
            customers.add(customer);
            customers.addAll(paymentSearchForm.Customers);

            paymentSearchForm.Customers = customers;

            ArrayList<Employee> employees = new ArrayList<>();
            Employee employee = new Employee();
            employee.EmployeeID = 0;
            employee.ArabicFullName = "الكل";
            employee.EnglishFullName = "All";
            employees.add(employee);
            employees.addAll(paymentSearchForm.Employees);

            paymentSearchForm.Employees = employees;


            calendar = Calendar.getInstance();

            Year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so the month is shifted to the 1-12 range used in the
            // date strings.
            Month = calendar.get(Calendar.MONTH) + 1;



            // Dates are built as day/month/year with two-digit month. For a month 3 with 31 days,
            // FromDate becomes 01/03/ plus the year and ToDate becomes 31/03/ plus the year.
            if(isMonthly){
                Month = calendar.get(Calendar.MONTH) + 1;
                if(Month > 12){
                    Month = 12;
                }
                Day = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

                paymentSearchForm.ToDate = "";
                if(Day < 10){
                    paymentSearchForm.ToDate += "0" + Day + "/";
                }
                else{
                    paymentSearchForm.ToDate += Day + "/";
                }

                paymentSearchForm.FromDate = "01/";
                if(Month < 10){
                    paymentSearchForm.FromDate += "0" + Month + "/";
                    paymentSearchForm.ToDate += "0" + Month + "/";
                }
                else{
                    paymentSearchForm.FromDate += Month + "/";
                    paymentSearchForm.ToDate += Month + "/";
                }
                paymentSearchForm.FromDate += Year;
                paymentSearchForm.ToDate += Year;
            }
            else{
                // Without the monthly flag, the range covers the whole current year.
                paymentSearchForm.FromDate = "01/01/" + Year;
                paymentSearchForm.ToDate = "31/12/" + Year;
            }

            loaderContainer.setVisibility(View.GONE);
            recyclerViewItems.setVisibility(View.VISIBLE);


            // An empty list means nothing has been searched yet, so the user chooses filters
            // first. Otherwise the search is repeated with the current form.
            if(Payments.size() == 0){
                showFilter();
            }
            else{
                new SearchAsync().execute();
            }
        }
    }

    private void btnFilter_Click(View v){
        showFilter();
    }

    private void showFilter(){
        // A load that ends after the screen is gone shows nothing.
        if (getActivity() == null) return;
        if (isStateSaved()) {
            isFilterPending = true;
            return;
        }
        // The dialog receives the current form each time before it is shown.
        allVouchersFilterFragment.setSearchForm(paymentSearchForm);
        allVouchersFilterFragment.show(getActivity().getSupportFragmentManager() ,null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before calling showFilter, so the deferred dialog is shown once. If
        // the state is still saved, showFilter sets the flag again.
        if (isFilterPending) {
            isFilterPending = false;
            showFilter();
        }
    }

    public class SearchAsync extends AsyncTask<String,String,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Runs off the main thread and replaces Payments with the returned list. The adapter
            // is only told about it in onPostExecute.
            Payments = paymentSearchForm.GetSearchResult(getContext());
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            voucherAdapter.refreshEvents(Payments);
        }
    }

    /**
     * Passes the request to the host activity only while one is attached that implements the
     * listener; otherwise the request is dropped.
     */
    public void onFragmentRequest(String request,Payment payment) {
        if (mListener != null) {
            mListener.OnFragmentRequest(request,payment);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves mListener null.
        if (context instanceof OnFragmentRequestListener) {
            mListener = (OnFragmentRequestListener) context;
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // Only the filter button is handled here.
        if(v.getId() == btnFilter.getId()){
            btnFilter_Click(v);
        }
    }

    @Override
    public void OnVoucherSearchRequest(PaymentSearchForm paymentSearchForm, boolean isFilter) {

        // The form from the dialog replaces the current one even when isFilter is false. The
        // dialog is closed either way, and a search runs only when isFilter is true.
        this.paymentSearchForm = paymentSearchForm;

        allVouchersFilterFragment.dismiss();

        if(isFilter){
            new SearchAsync().execute();
        }
    }
}
