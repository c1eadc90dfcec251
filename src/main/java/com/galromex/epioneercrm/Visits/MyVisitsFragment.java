/*
 * Shows the logged-in user's visits as a paged list that is loaded in the background and grows as
 * the user scrolls. The host calls setLoggedUser before the view is built, which sets the token
 * and the monthly and back-stack flags. Unless the fragment is coming back from the back stack,
 * onCreateView runs SearchFilterExecutor to load the filter lookups and the default date range.
 * The filter dialog has this fragment as its target and returns through OnVisitSearchRequest,
 * which resets paging and starts SearchExecutor. Each background task runs on its own
 * single-thread executor, and all changes to the visits list shared with the adapter are posted to
 * the UI thread.
 */
package com.galromex.epioneercrm.Visits;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

public class MyVisitsFragment extends Fragment implements View.OnClickListener, OnVisitSearchRequestListener, OnRecyclerViewItemClickListener, NestedScrollView.OnScrollChangeListener {

    /**
     * Set in onAttach only when the host activity implements the interface. While it is null,
     * fragment requests from item clicks are dropped.
     */
    private OnFragmentRequestListener mListener;
    private LinearLayoutManager linearManager;
    /**
     * Created once and kept when the view is recreated. Its target is this fragment with request
     * code 1.
     */
    private MyVisitsFilterFragment myVisitsFilterFragment;
    /**
     * Created in setLoggedUser and replaced by the form passed to OnVisitSearchRequest. It holds
     * the token, the filters, the lookup lists and the paging fields PageIndex, PageSize and
     * TotalItems.
     */
    private VisitSearchForm visitSearchForm;
    /**
     * Survives view recreation. The adapter gets this same list object, so appends and clears show
     * up after refreshEvents.
     */
    private ArrayList<Visit> visits;
    private VisitAdapter visitAdapter;
    private Calendar calendar;
    private LoggedUser loggedUser;

    private RelativeLayout loaderContainer;
    private RecyclerView recyclerViewVisits;
    private FloatingActionButton btnFilter;
    private NestedScrollView scrollItemsView;

    /**
     * When true, onCreateView skips the initial lookup load and keeps the list already held.
     */
    private boolean isBackStack = false;
    /**
     * Picks the default date range: the current month when true, the whole current year when
     * false.
     */
    private boolean isMonthly = false;
    /**
     * Set before a next-page load and cleared when the page is applied, so further scroll events
     * do not start duplicate loads.
     */
    private volatile boolean isLoading = false;
    // Counts the searches started from the filter, so a page of an earlier one is dropped.
    private int searchCount = 0;

    /**
     * Filled from the current calendar in SearchFilterExecutor when the default dates are built.
     */
    private int Year;
    private int Month;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_visits_fragment, container, false);
        loaderContainer = (RelativeLayout)view.findViewById(R.id.loaderContainer);
        recyclerViewVisits = (RecyclerView) view.findViewById(R.id.recyclerViewVisits);
        btnFilter = (FloatingActionButton) view.findViewById(R.id.btnFilter);
        scrollItemsView = (NestedScrollView) view.findViewById(R.id.scrollItemsView);

        recyclerViewVisits.setHasFixedSize(true);
        linearManager = new LinearLayoutManager(getContext());
        recyclerViewVisits.setLayoutManager(linearManager);

        btnFilter.setOnClickListener(this);
        scrollItemsView.setOnScrollChangeListener(this);

        loaderContainer.setVisibility(View.GONE);

        // The null check keeps the same dialog instance, and the filters it was given, across view
        // recreation.
        if(myVisitsFilterFragment == null){
            myVisitsFilterFragment = new MyVisitsFilterFragment();
            myVisitsFilterFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            myVisitsFilterFragment.setTargetFragment(this,1);
        }

        // Keeping an existing list lets a fragment restored from the back stack show its earlier
        // results without reloading.
        if(visits == null) {
            visits = new ArrayList<>();
        }

        // A new adapter is made for each new view, but it always wraps the same visits list.
        visitAdapter = new VisitAdapter(visits, this);
        recyclerViewVisits.setAdapter(visitAdapter);

       if(!isBackStack) {
           SearchFilterExecutor();
       }
        return view;
    }

    /**
     * Must be called before onCreateView with a non-null user, because Token and later UserID are
     * read from it. An existing form is reused, so the filters already chosen are kept.
     */
    public void setLoggedUser(LoggedUser loggedUser, boolean isMonthly, boolean isBackStack) {
        if(visitSearchForm == null) {
            visitSearchForm = new VisitSearchForm();
        }
        this.loggedUser = loggedUser;
        this.isMonthly = isMonthly;
        this.isBackStack = isBackStack;
        visitSearchForm.token = loggedUser.Token;
    }

    private void btnFilter_Click(){
        showFilter();
    }

    private void showFilter(){
        // Passes the current form so the dialog opens with the filters and lookup lists already
        // loaded.
        myVisitsFilterFragment.setSearchForm(visitSearchForm);
        myVisitsFilterFragment.show(getActivity().getSupportFragmentManager(), null);
    }

    public void onFragmentRequest(String fragmentName, int visitID) {
        if (mListener != null) {
            mListener.OnFragmentRequest(fragmentName, visitID);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == btnFilter.getId()){
            btnFilter_Click();
        }
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Load the next page once the list is scrolled to the bottom
        if(scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
            // For example, with content 2000 px tall in an 800 px viewport, this runs only when
            // scrollY is exactly 1200.
            getActivity().runOnUiThread(() -> {
                // With TotalItems 45 and 40 visits loaded, the next page index is requested. With
                // 45 loaded, or while a load is running, nothing happens.
                if (visitSearchForm.TotalItems > visits.size() && !isLoading) {
                    isLoading = true;
                    visitSearchForm.PageIndex++;
                    SearchExecutor();
                }
            });
        }
    }

    @Override
    public void onRecyclerViewItemClick(int position) {
        // A closed visit opens its details. An open visit opens the finish screen only for the
        // employee it belongs to; open visits of anyone else are ignored.
        Visit visit = visits.get(position);
        if(visit.IsClosed) {
            onFragmentRequest("VisitDetails", visit.VisitID);
        } else {
            if(visit.EmpID == loggedUser.UserID) {
                onFragmentRequest("FinishVisit", visit.VisitID);
            }
        }
    }

    @Override
    public void OnVisitSearchRequest(VisitSearchForm visitSearchForm, boolean search) {
        this.visitSearchForm = visitSearchForm;
        visits.clear();
        searchCount++;
        visitAdapter.refreshEvents();
        this.visitSearchForm.PageIndex = 0;
        this.visitSearchForm.PageSize = 20;
        myVisitsFilterFragment.dismiss();
        if(search) {
            if(recyclerViewVisits.getVisibility() != View.GONE) {
                recyclerViewVisits.setVisibility(View.GONE);
            }
            loaderContainer.setVisibility(View.VISIBLE);
            this.visitSearchForm.EmpID = loggedUser.UserID;
            SearchExecutor();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentRequestListener) {
            mListener = (OnFragmentRequestListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void SearchFilterExecutor() {
        // Loads the lookups off the UI thread, then on the UI thread builds the lookup lists and
        // dates and either opens the filter or reruns the search. An exception from getSearchForm
        // is swallowed, and the later steps still run.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            getActivity().runOnUiThread(() -> {
                if(loaderContainer.getVisibility() != View.VISIBLE) {
                    loaderContainer.setVisibility(View.VISIBLE);
                }
            });
            try {
                visitSearchForm.getSearchForm(true, getContext());
            } catch (Exception e) { }
            FragmentActivity activity = getActivity();
            if(activity == null) {
                return;
            }
            activity.runOnUiThread(() -> {

                // Prepend an "All" entry to each lookup list
                ArrayList<VisitStatus> visitStatusResult = new ArrayList<>();
                // Each lookup gets an entry with ID 0 and both language names placed before the
                // loaded items.
                VisitStatus visitStatus = new VisitStatus();
                visitStatus.StatusID = 0;
                visitStatus.ArabicStatusName = "الكل";
                visitStatus.EnglishStatusName = "All";
                visitStatusResult.add(visitStatus);
                visitStatusResult.addAll(visitSearchForm.VisitsStatus);
                visitSearchForm.VisitsStatus = visitStatusResult;

                ArrayList<Branch> branchResult = new ArrayList<>();
                Branch branch = new Branch();
                branch.BranchID = 0;
                branch.ArabicBranchName = "الكل";
                branch.EnglishBranchName = "All";
                branchResult.add(branch);
                branchResult.addAll(visitSearchForm.Branches);
                visitSearchForm.Branches = branchResult;

                ArrayList<City> cityResult = new ArrayList<>();
                City city = new City();
                city.CityID = 0;
                city.ArabicCityName = "الكل";
                city.EnglishCityName = "All";
                cityResult.add(city);
                cityResult.addAll(visitSearchForm.Cities);
                visitSearchForm.Cities = cityResult;

                ArrayList<District> districtResult = new ArrayList<>();
                District district = new District();
                district.DistrictID = 0;
                district.ArabicDistrictName = "الكل";
                district.EnglishDistrictName = "All";
                districtResult.add(district);
                districtResult.addAll(visitSearchForm.Districts);
                visitSearchForm.Districts = districtResult;

                ArrayList<Customer> customerResult = new ArrayList<>();
                Customer customer = new Customer();
                customer.CustomerID = 0;
                customer.ArabicCustomerName = "الكل";
                customer.EnglishCustomerName = "All";
                customerResult.add(customer);
                customerResult.addAll(visitSearchForm.Customers);
                visitSearchForm.Customers = customerResult;

                // Dates are built as dd/MM/yyyy strings. Calendar months count from 0, hence the
                // +1.
                calendar = Calendar.getInstance();
                Year = calendar.get(Calendar.YEAR);


                if(isMonthly) {
                    Month = calendar.get(Calendar.MONTH) + 1;
                    if(Month > 12) {
                        Month = 12;
                    }
                    // For example, a 30-day fourth month of year Y gives FromDate 01/04/Y and
                    // ToDate 30/04/Y, with single digits padded to two.
                    int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                    visitSearchForm.ToDate = "";
                    if(maxDay < 10) {
                        visitSearchForm.ToDate += "0" + maxDay + "/";
                    }
                    else {
                        visitSearchForm.ToDate += maxDay + "/";
                    }

                    visitSearchForm.FromDate = "01/";


                    if(Month < 10) {
                        visitSearchForm.FromDate += "0" + Month + "/";
                        visitSearchForm.ToDate += "0" + Month + "/";
                    }
                    else {
                        visitSearchForm.FromDate += Month + "/";
                        visitSearchForm.ToDate += Month + "/";
                    }
                    visitSearchForm.FromDate += Year;
                    visitSearchForm.ToDate += Year;
                } else {
                    // The yearly range covers the first to the last day of the current year.
                    visitSearchForm.FromDate = "01/01/" + Year;
                    visitSearchForm.ToDate = "31/12/" + Year;
                }

                if(loaderContainer.getVisibility() != View.GONE) {
                    loaderContainer.setVisibility(View.GONE);
                }

                if(recyclerViewVisits.getVisibility() != View.VISIBLE) {
                    recyclerViewVisits.setVisibility(View.VISIBLE);
                }

                // The list is empty on a first load, so the filter opens instead of searching. A
                // list kept from before is searched again from its first page.
                if(visits.size() == 0) {
                    showFilter();
                } else {
                    visits.clear();
                    visitAdapter.refreshEvents();
                    // Restarting at page 0 while keeping the current PageSize and filters reloads
                    // the kept list from its start.
                    visitSearchForm.PageIndex = 0;
                    SearchExecutor();
                }

            });
        });
        executor.shutdown();
    }

    private void SearchExecutor() {
        // Captures the search generation so the UI step can tell whether a newer search started
        // while this page was loading.
        final int search = searchCount;
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Fetches the page for the current PageIndex, then on the UI thread appends it, hides the
        // loader, shows the list and refreshes the adapter.
        executor.execute(() -> {

            getActivity().runOnUiThread(() -> {
                if(loaderContainer.getVisibility() != View.VISIBLE) {
                    loaderContainer.setVisibility(View.VISIBLE);
                }
            });


            ArrayList<Visit> page = new ArrayList<>();
            try {
                // An exception leaves the page empty rather than stopping the task.
                page.addAll(visitSearchForm.GetSearchResult(getContext()));
            } catch (Exception e) { }
            FragmentActivity activity = getActivity();
            if(activity == null) {
                return;
            }
            activity.runOnUiThread(() -> {
                if (search != searchCount) return;
                // A next page that comes back empty, as a failed request does, is asked for again
                // on the next scroll.
                if (page.isEmpty() && visitSearchForm.PageIndex > 0) visitSearchForm.PageIndex--;
                // Pages are appended in arrival order, so the list grows page after page for the
                // same search.
                visits.addAll(page);
                isLoading = false;

                if(loaderContainer.getVisibility() != View.GONE) {
                    loaderContainer.setVisibility(View.GONE);
                }

                if(recyclerViewVisits.getVisibility() != View.VISIBLE) {
                    recyclerViewVisits.setVisibility(View.VISIBLE);
                }
                visitAdapter.refreshEvents();
            });
        });
        executor.shutdown();
    }

    @Override
    public void onRecyclerViewItemClick(int position, String value) { }
}
