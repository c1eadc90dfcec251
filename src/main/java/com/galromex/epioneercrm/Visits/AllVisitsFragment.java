/*
 * Shows a paged list of visits that match a search form, loading pages on background threads and
 * posting the results back to the UI thread. Before the first load, setLoggedUser supplies the
 * user and the form. On a fresh view, SearchFilterExecutor first fetches the filter lookups, puts
 * an "All" entry at the front of each list and sets a default date range. It then either opens the
 * filter dialog or reruns the search. Submitting the dialog resets paging and calls
 * SearchExecutor, and scrolling to the bottom asks for the next page until TotalItems rows are
 * held.
 */
package com.galromex.epioneercrm.Visits;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galromex.crmdomain.control.Employee;
import com.galromex.crmdomain.control.partners.Customer;
import com.galromex.crmdomain.ent.visits.Visit;
import com.galromex.crmdomain.ent.visits.VisitSearchForm;
import com.galromex.crmdomain.lkp.Branch;
import com.galromex.crmdomain.lkp.City;
import com.galromex.crmdomain.lkp.District;
import com.galromex.crmdomain.lkp.VisitStatus;
import com.galromex.epioneercrm.Adapters.VisitAdapter;
import com.galromex.epioneercrm.Domain.SYS.LoggedUser;
import com.galromex.epioneercrm.Interface.OnFragmentRequestListener;
import com.galromex.epioneercrm.Interface.OnRecyclerViewItemClickListener;
import com.galromex.epioneercrm.Interface.OnVisitSearchRequestListener;
import com.galromex.epioneercrm.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AllVisitsFragment extends Fragment implements View.OnClickListener, OnVisitSearchRequestListener, OnRecyclerViewItemClickListener, NestedScrollView.OnScrollChangeListener {

    private OnFragmentRequestListener mListener;
    /**
     * Created once, in the first onCreateView, and kept across view recreation, so the dialog
     * receives the same form object on each showing.
     */
    private AllVisitsFilterFragment allVisitsFilterFragment;
    /**
     * Outlives the view and backs the adapter, so a view restored from the back stack shows the
     * earlier rows without a request.
     */
    private ArrayList<Visit> visits;
    private VisitAdapter visitAdapter;
    private LinearLayoutManager linearManager;
    private LoggedUser loggedUser;
    private VisitSearchForm visitSearchForm;
    private boolean isBackStack = false;
    /**
     * When true the default date range is the current month; when false it is the whole current
     * year.
     */
    private boolean isMonthly = false;
    /**
     * Set on the UI thread when a next page is requested and cleared when it arrives, so repeated
     * bottom-of-scroll events start only one request at a time.
     */
    private volatile boolean isLoading = false;
    // Counts the searches started from the filter, so a page of an earlier one is dropped.
    private int searchCount = 0;

    private Calendar calendar;
    private int Year, Month, Day;

    private RelativeLayout loaderContainer;
    private NestedScrollView scrollItemsView;
    private ProgressBar progress_bar;
    private RecyclerView recyclerViewVisits;
    private FloatingActionButton btnFilter;

    public AllVisitsFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.all_visits_fragment, container, false);
        loaderContainer = rootView.findViewById(R.id.loaderContainer);

        btnFilter = rootView.findViewById(R.id.btnFilter);
        recyclerViewVisits = rootView.findViewById(R.id.recyclerViewVisits);
        scrollItemsView = rootView.findViewById(R.id.scrollItemsView);
        progress_bar = rootView.findViewById(R.id.progress_bar);

        btnFilter.setOnClickListener(this);

        //Recycler View Initialization
        recyclerViewVisits.setHasFixedSize(true);
        linearManager = new LinearLayoutManager(getContext());
        recyclerViewVisits.setLayoutManager(linearManager);

        scrollItemsView.setOnScrollChangeListener(this);
        loaderContainer.setVisibility(View.GONE);

        // The filter dialog is targeted back at this fragment, which receives the chosen criteria
        // through OnVisitSearchRequest.
        if (allVisitsFilterFragment == null) {
            allVisitsFilterFragment = new AllVisitsFilterFragment();
            allVisitsFilterFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            allVisitsFilterFragment.setTargetFragment(AllVisitsFragment.this, 1);
        }

        // The list is created only once, so rows already loaded survive a new view.
        if (visits == null) visits = new ArrayList<>();
        visitAdapter = new VisitAdapter(visits, this);
        recyclerViewVisits.setAdapter(visitAdapter);

        //Load data from back stack without reload it from server.
        if (!isBackStack) SearchFilterExecutor();

        return rootView;
    }

    /**
     * SearchFilterExecutor, paging and item clicks read the search form and loggedUser set here,
     * so this must run before the view is created. The form is created only if absent, which keeps
     * earlier criteria, and it is given the user's token. showList selects the monthly date range.
     */
    public void setLoggedUser(LoggedUser loggedUser, boolean showList, boolean isBackStack) {
        if (visitSearchForm == null) visitSearchForm = new VisitSearchForm();
        this.loggedUser = loggedUser;
        this.isMonthly = showList;
        this.isBackStack = isBackStack;
        visitSearchForm.token = loggedUser.Token;
    }

    //Handle btnFilter ClickEvent that is contained in layout.
    private void btnFilter_Click(View view) {
        showFilter();
    }

    private void showFilter() {
        // The dialog edits the same form object that this fragment later pages through.
        allVisitsFilterFragment.setSearchForm(visitSearchForm);
        allVisitsFilterFragment.show(getActivity().getSupportFragmentManager(), null);
    }

    /**
     * Forwards navigation requests to the host activity; nothing happens if the host does not
     * implement OnFragmentRequestListener.
     */
    public void onFragmentRequest(String type, int data) {
        if (mListener != null) {
            mListener.OnFragmentRequest(type, data);
        }
    }

    //Handle onClick Event Of layout that is contained this fragment.
    @Override
    public void onClick(View view) {
        if (view.getId() == btnFilter.getId()) btnFilter_Click(view);
    }

    //To get items of recyclerview with page size divided parts in each scroll event.
    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // The bottom has been reached when the scroll offset equals the content height minus the
        // viewport height, e.g. 2000 - 800 = 1200.
        if (scrollY == ((v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()))) {
            getActivity().runOnUiThread(() -> {
                // With TotalItems 45 and PageSize 20, pages 0, 1 and 2 are fetched. After that, 45
                // rows are held, so further scrolling asks for nothing.
                if (visitSearchForm.TotalItems > visits.size() && !isLoading) {
                    isLoading = true;
                    progress_bar.setVisibility(View.VISIBLE);
                    visitSearchForm.PageIndex++;
                    SearchExecutor();
                }
            });
        }
    }

    //Handle onCall method that is requested from recyclerView adapter item click.
    @Override
    public void onRecyclerViewItemClick(int position) {
        Visit visit = visits.get(position);
        // Closed visits open their details. Open visits open the finish screen only for the
        // employee who owns them; any other open visit ignores the click.
        if (visit.IsClosed)
            onFragmentRequest("VisitDetails", visit.VisitID);
        else {
            if (visit.EmpID == loggedUser.UserID)
                onFragmentRequest("FinishVisit", visit.VisitID);
        }
    }

    //Handle onVisitSearch Request event that is requested from AllVisitsFilterFragment class.
    @Override
    public void OnVisitSearchRequest(VisitSearchForm visitSearchForm, boolean isSubmit) {
        // The dialog's form replaces the current one. Clearing the rows and bumping searchCount
        // makes any page still in flight from the old search get dropped when it arrives.
        this.visitSearchForm = visitSearchForm;
        visits.clear();
        searchCount++;
        visitAdapter.refreshEvents();
        // Paging restarts at the first page with 20 rows per page.
        this.visitSearchForm.PageIndex = 0;
        this.visitSearchForm.PageSize = 20;
        allVisitsFilterFragment.dismiss();
        // A search runs only on submit; otherwise the list stays empty until the next search.
        if (isSubmit) {
            if (recyclerViewVisits.getVisibility() != View.GONE) recyclerViewVisits.setVisibility(View.GONE);
            loaderContainer.setVisibility(View.VISIBLE);
            SearchExecutor();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The listener is kept only when the host activity implements the interface, and it is
        // cleared on detach.
        if (context instanceof OnFragmentRequestListener) mListener = (OnFragmentRequestListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void SearchFilterExecutor() {
        // Each call uses its own single-thread executor. shutdown() lets the submitted task finish
        // and then lets the thread end.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            getActivity().runOnUiThread(() -> {
              if (loaderContainer.getVisibility() != View.VISIBLE) loaderContainer.setVisibility(View.VISIBLE);
            });
            try {
                // Fills the form's lookup lists from the search form source; a failure is
                // swallowed and leaves whatever lists the form already held.
                visitSearchForm.getSearchForm(false, getContext());
            } catch (Exception ignored) { }

            FragmentActivity activity = getActivity();
            // If the fragment has left its activity during the fetch, the UI step is skipped.
            if (activity == null) return;
            activity.runOnUiThread(() -> {
                //add All item into each filter field
                ArrayList<VisitStatus> visitsStatus = new ArrayList<>();
                VisitStatus visitAll = new VisitStatus();
                visitAll.StatusID = 0;
                visitAll.ArabicStatusName = "الكل";
                visitAll.EnglishStatusName = "All";
                visitsStatus.add(visitAll);
                visitsStatus.addAll(visitSearchForm.VisitsStatus);
                visitSearchForm.VisitsStatus = visitsStatus;

                ArrayList<Branch> branches = new ArrayList<>();
                Branch branchAll = new Branch();
                branchAll.BranchID = 0;
                branchAll.ArabicBranchName = "الكل";
                branchAll.EnglishBranchName = "All";
                branches.add(branchAll);
                branches.addAll(visitSearchForm.Branches);
                visitSearchForm.Branches = branches;

                ArrayList<City> cities = new ArrayList<>();
                City cityAll = new City();
                cityAll.CityID = 0;
                cityAll.ArabicCityName = "الكل";
                cityAll.EnglishCityName = "All";
                cities.add(cityAll);
                cities.addAll(visitSearchForm.Cities);
                visitSearchForm.Cities = cities;

                ArrayList<District> districts = new ArrayList<>();
                District districtAll = new District();
                districtAll.DistrictID = 0;
                districtAll.ArabicDistrictName = "الكل";
                districtAll.EnglishDistrictName = "All";
                districts.add(districtAll);
                districts.addAll(visitSearchForm.Districts);
                visitSearchForm.Districts = districts;

                ArrayList<Customer> customers = new ArrayList<>();
                Customer customerAll = new Customer();
                customerAll.CustomerID = 0;
                customerAll.ArabicCustomerName = "الكل";
                customerAll.EnglishCustomerName = "All";
                customers.add(customerAll);
                customers.addAll(visitSearchForm.Customers);
                visitSearchForm.Customers = customers;

                ArrayList<Employee> employees = new ArrayList<>();
                Employee employeeAll = new Employee();
                employeeAll.EmployeeID = 0;
                employeeAll.ArabicFullName = "الكل";
                employeeAll.EnglishFullName = "All";
                employees.add(employeeAll);
                employees.addAll(visitSearchForm.Employees);
                visitSearchForm.Employees = employees;

                calendar = Calendar.getInstance();
                Year = calendar.get(Calendar.YEAR);
                if (isMonthly) {
                    // Calendar months are zero-based, so one is added. The range is the first to
                    // the last day of the current month, with day and month zero-padded as
                    // dd/MM/yyyy. For example, a 30-day month 4 gives 01/04/year to 30/04/year.
                    Month = calendar.get(Calendar.MONTH) + 1;
                    if (Month > 12) Month = 12;
                    int Day = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

                    visitSearchForm.ToDate = "";
                    if (Day < 10)
                        visitSearchForm.ToDate += "0"+Day+"/";
                    else
                        visitSearchForm.ToDate += Day+"/";

                    visitSearchForm.FromDate = "01/";
                    if (Month < 10) {
                        visitSearchForm.FromDate += "0"+Month+"/";
                        visitSearchForm.ToDate += "0"+Month+"/";
                    } else {
                        visitSearchForm.FromDate += Month+"/";
                        visitSearchForm.ToDate += Month+"/";
                    }
                    visitSearchForm.FromDate += Year;
                    visitSearchForm.ToDate += Year;
                }
                else {
                    // Without the monthly flag the range covers the whole current year.
                    visitSearchForm.FromDate = "01/01/"+Year;
                    visitSearchForm.ToDate = "31/12/"+Year;
                }

                if (loaderContainer.getVisibility() != View.GONE) loaderContainer.setVisibility(View.GONE);
                if (recyclerViewVisits.getVisibility() != View.VISIBLE) recyclerViewVisits.setVisibility(View.VISIBLE);

                // With no rows held, the filter dialog opens so the user picks criteria first.
                // With rows already present, a search runs again from the first page of the current form.
                if (visits.size() == 0)
                    showFilter();
                else {
                    visits.clear();
                    visitAdapter.refreshEvents();
                    visitSearchForm.PageIndex = 0;
                    SearchExecutor();
                }
            });
        });
        executor.shutdown();
    }

    private void SearchExecutor() {
        // The search generation is captured so the UI step can tell whether a newer search has
        // started since this request.
        final int search = searchCount;
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            getActivity().runOnUiThread(() -> {
                if (loaderContainer.getVisibility() != View.VISIBLE) loaderContainer.setVisibility(View.VISIBLE);
            });

            final ArrayList<Visit> page = new ArrayList<>();
            try {
                // The page index and size come from the shared form, and a failed request adds
                // nothing to the page.
                page.addAll(visitSearchForm.GetSearchResult(getContext()));
            } catch (Exception ignored) { }
            FragmentActivity activity = getActivity();
            // Without an activity the page is appended directly and the loading flag is cleared,
            // so paging is not left blocked.
            if (activity == null) {
                visits.addAll(page);
                isLoading = false;
                return;
            }
            activity.runOnUiThread(() -> {
                // A page from an earlier search is discarded so it is not mixed into the new
                // results.
                if (search != searchCount) return;
                // A next page that comes back empty, as a failed request does, is asked for again
                // on the next scroll.
                if (page.isEmpty() && visitSearchForm.PageIndex > 0) visitSearchForm.PageIndex--;
                visits.addAll(page);
                isLoading = false;
                // Both indicators are hidden: the bottom progress bar used for next pages and the
                // full loader used for first pages.
                progress_bar.setVisibility(View.GONE);
                if (loaderContainer.getVisibility() != View.GONE) loaderContainer.setVisibility(View.GONE);
                if (recyclerViewVisits.getVisibility() != View.VISIBLE) recyclerViewVisits.setVisibility(View.VISIBLE);

                visitAdapter.refreshEvents();
            });
        });
        executor.shutdown();
    }

    @Override
    public void onRecyclerViewItemClick(int position, String type) { }
}
