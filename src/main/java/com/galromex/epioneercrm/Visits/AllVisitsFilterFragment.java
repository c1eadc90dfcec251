/*
 * Filter dialog that lets the user edit a VisitSearchForm handed in by the caller. The From and To
 * date labels open a date picker. The city, district, customer and employee labels share one
 * searchable list dialog, and two spinners choose the branch and the visit status. Each choice is
 * written straight into the form object, so the caller's form holds the edits as they are made.
 * The search and close buttons both pass the form to the target fragment's
 * OnVisitSearchRequestListener, with load true for search and false for close. setSearchForm and
 * setTargetFragment must both be called before the fragment is attached and its view is created.
 */
package com.galromex.epioneercrm.Visits;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galromex.crmdomain.control.Employee;
import com.galromex.crmdomain.control.partners.Customer;
import com.galromex.crmdomain.ent.visits.VisitSearchForm;
import com.galromex.crmdomain.lkp.Branch;
import com.galromex.crmdomain.lkp.City;
import com.galromex.crmdomain.lkp.District;
import com.galromex.crmdomain.lkp.VisitStatus;
import com.galromex.epioneercrm.Adapters.BranchAdapter;
import com.galromex.epioneercrm.Adapters.VisitStatusAdapter;
import com.galromex.epioneercrm.Dialogs.SearchableSpinnerDialogFragment;
import com.galromex.epioneercrm.Domain.LKP.SelectControl;
import com.galromex.epioneercrm.Interface.OnVisitSearchRequestListener;
import com.galromex.epioneercrm.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;

public class AllVisitsFilterFragment extends DialogFragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener,
SearchableSpinnerDialogFragment.OnItemSelectedListener{

    private TextView lblSearchTitle;
    private TextView btnCloseSearch;
    private TextView lblFromDateTitle;
    private TextView lblFromDate;
    private TextView lblToDateTitle;
    private TextView lblToDate;
    private TextView lblCityTitle;
    private TextView lblCity;
    private TextView lblEmployeeTitle;
    private TextView lblEmployee;
    private TextView lblDistrictTitle;
    private TextView lblDistrict;
    private Spinner  spinnerBranches;
    private TextView lblBranchTitle;
    private TextView lblCustomerTitle;
    private TextView lblCustomer;
    private TextView lblVisitStatusTitle;
    private Spinner spinnerVisitsStatus;
    private TextView btnPopSearch;


    /**
     * Locale-dependent resource string: when it contains "ltr", English names are used in every
     * label and list built here; otherwise Arabic names are used.
     */
    private String direction;
    /**
     * Owned by the caller and edited in place. It must be set before onCreateView, which reads its
     * lists, dates, indexes and selected items.
     */
    private VisitSearchForm searchForm;
    /**
     * One instance serves all four lookups. The tag passed to show tells OnItemSelected which
     * field the chosen item belongs to.
     */
    private SearchableSpinnerDialogFragment searchableSpinnerDialogFragment;

    /**
     * Taken from the target fragment in onAttach and cleared in onDetach, so search requests made
     * while detached go nowhere.
     */
    private OnVisitSearchRequestListener  mListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.all_visits_search_filter_fragment,container,false);

        Typeface font = Typeface.createFromAsset(inflater.getContext().getAssets(),"fonts/" + "Cordoba" + ".ttf" );

        direction = inflater.getContext().getResources().getString(R.string.direction);
        // Outside taps and back press are disabled, so only the close and search buttons end the
        // dialog.
        getDialog().setCanceledOnTouchOutside(false);
        setCancelable(false);

        getDialog().getWindow().getAttributes().windowAnimations = R.style.CustomDialogAnimation;


        lblSearchTitle = (TextView)view.findViewById(R.id.lblSearchTitle);
        btnCloseSearch = (TextView)view.findViewById(R.id.btnCloseSearch);
        lblFromDateTitle = (TextView)view.findViewById(R.id.lblFromDateTitle);
        lblFromDate = (TextView)view.findViewById(R.id.lblFromDate);
        lblToDateTitle = (TextView)view.findViewById(R.id.lblToDateTitle);
        lblToDate = (TextView)view.findViewById(R.id.lblToDate);
        lblCityTitle = (TextView)view.findViewById(R.id.lblCityTitle);
        lblCity = (TextView)view.findViewById(R.id.lblCity);
        lblEmployeeTitle = (TextView)view.findViewById(R.id.lblEmployeeTitle);
        lblEmployee = (TextView)view.findViewById(R.id.lblEmployee);
        lblDistrictTitle = (TextView)view.findViewById(R.id.lblDistrictTitle);
        lblDistrict = (TextView)view.findViewById(R.id.lblDistrict);

        spinnerBranches = (Spinner)view.findViewById(R.id.spinnerBranches);
        lblBranchTitle = (TextView)view.findViewById(R.id.lblBranchTitle);

        lblCustomerTitle = (TextView)view.findViewById(R.id.lblCustomerTitle);
        lblCustomer = (TextView)view.findViewById(R.id.lblCustomer);
        lblVisitStatusTitle = (TextView)view.findViewById(R.id.lblVisitStatusTitle);
        spinnerVisitsStatus = (Spinner)view.findViewById(R.id.spinnerVisitsStatus);

        btnPopSearch = (TextView) view.findViewById(R.id.btnPopSearch) ;


        lblSearchTitle.setTypeface(font);
        lblFromDateTitle.setTypeface(font);
        lblToDateTitle.setTypeface(font);
        lblCityTitle.setTypeface(font);
        lblEmployeeTitle.setTypeface(font);
        lblEmployee.setTypeface(font);
        lblDistrictTitle.setTypeface(font);
        lblBranchTitle.setTypeface(font);
        lblToDateTitle.setTypeface(font);
        lblToDateTitle.setTypeface(font);
        lblCustomerTitle.setTypeface(font);
        lblVisitStatusTitle.setTypeface(font);

        lblCity.setTypeface(font);
        lblDistrict.setTypeface(font);
        lblCustomer.setTypeface(font);

        btnPopSearch.setTypeface(font);

        btnCloseSearch.setOnClickListener(this);
        lblFromDate.setOnClickListener(this);
        lblToDate.setOnClickListener(this);
        lblCity.setOnClickListener(this);
        lblDistrict.setOnClickListener(this);
        lblCustomer.setOnClickListener(this);
        lblEmployee.setOnClickListener(this);

        btnPopSearch.setOnClickListener(this);

        // Created once per view, with no title. Its target is this fragment with request code 1,
        // so results can come back here.
        searchableSpinnerDialogFragment = new SearchableSpinnerDialogFragment();
        searchableSpinnerDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE,0);
        searchableSpinnerDialogFragment.setTargetFragment(this, 1);

        // Both adapters wrap the form's own lists, so a spinner position is also an index into
        // Branches or VisitsStatus in the listeners below.
        BranchAdapter branchAdapter = new BranchAdapter(getContext(),R.layout.sample_spinner_item_layout,searchForm.Branches);
        spinnerBranches.setAdapter(branchAdapter);

        VisitStatusAdapter visitStatusAdapter = new VisitStatusAdapter(getContext(), R.layout.sample_spinner_item_layout,searchForm.VisitsStatus);
        spinnerVisitsStatus.setAdapter(visitStatusAdapter);

        // Previous selections are shown again, so reopening the dialog with the same form shows
        // the earlier choices.
        lblFromDate.setText(searchForm.FromDate);
        lblToDate.setText(searchForm.ToDate);

        // Each selected item from the form must be non-null here, because its name field is read
        // directly.
        String cityName = direction.contains("ltr") ? searchForm.getSelectedCity().EnglishCityName : searchForm.getSelectedCity().ArabicCityName;
        lblCity.setText(cityName);

        String districtName = direction.contains("ltr") ? searchForm.getSelectedDistrict().EnglishDistrictName : searchForm.getSelectedDistrict().ArabicDistrictName;
        lblDistrict.setText(districtName);

        String customerName = direction.contains("ltr") ? searchForm.getSelectedCustomer().EnglishCustomerName : searchForm.getSelectedCustomer().ArabicCustomerName;
        lblCustomer.setText(customerName);

        String empName = direction.contains("ltr") ? searchForm.getSelectedEmployee().EnglishFullName : searchForm.getSelectedEmployee().ArabicFullName;
        lblEmployee.setText(empName);

        // The stored indexes are applied before the listeners are attached, and they must be valid
        // positions in the adapter lists.
        spinnerVisitsStatus.setSelection(searchForm.VisitStatusIndex);
        spinnerBranches.setSelection(searchForm.BranchIndex);

        spinnerBranches.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The index is kept so the spinner can be restored later, and the ID is kept as
                // the search value.
                searchForm.BranchIndex = position;
                Branch selectedBranch = searchForm.Branches.get(position);
                searchForm.BranchID = selectedBranch.BranchID;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinnerVisitsStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Same pairing as for branches: the index restores the spinner, and StatusID goes
                // into the search.
                searchForm.VisitStatusIndex = position;
                VisitStatus selectedVisitStatus = searchForm.VisitsStatus.get(position);
                searchForm.VisitStatusID = selectedVisitStatus.StatusID;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        return view;
    }

    /**
     * The form is held by reference, so every edit in this dialog shows up in the caller's object.
     */
    public void setSearchForm(VisitSearchForm form) {
        searchForm = form;
    }


    /**
     * Turns each customer into a Text/Value pair for the searchable list, with the name language
     * chosen by direction. An empty Customers list gives an empty list.
     */
    private ArrayList<SelectControl> getCustomerItems(){
        ArrayList<SelectControl> items = new ArrayList<SelectControl>();
        SelectControl selectControl = new SelectControl();

        for(Customer customer : this.searchForm.Customers) {
            selectControl = new SelectControl();
            selectControl.Text  = direction.contains("ltr") ?  customer.EnglishCustomerName : customer.ArabicCustomerName;
            selectControl.Value = customer.CustomerID;
            items.add(selectControl);
        }
        return items;
    }

    /**
     * Same mapping for cities, with CityID as the value.
     */
    private ArrayList<SelectControl> getCitiesItems(){
        ArrayList<SelectControl> items = new ArrayList<SelectControl>();
        SelectControl selectControl = new SelectControl();

        for(City city : this.searchForm.Cities) {
            selectControl = new SelectControl();
            selectControl.Text  = direction.contains("ltr") ?  city.EnglishCityName : city.ArabicCityName;
            selectControl.Value = city.CityID;
            items.add(selectControl);
        }
        return items;
    }

    /**
     * Same mapping for districts, with DistrictID as the value.
     */
    private ArrayList<SelectControl> getDistrictsItems(){
        ArrayList<SelectControl> items = new ArrayList<SelectControl>();
        SelectControl selectControl = new SelectControl();

        for(District district : this.searchForm.Districts) {
            selectControl = new SelectControl();
            selectControl.Text  = direction.contains("ltr") ?  district.EnglishDistrictName : district.ArabicDistrictName;
            selectControl.Value = district.DistrictID;
            items.add(selectControl);
        }
        return items;
    }

    /**
     * Same mapping for employees, using the full name as the text and EmployeeID as the value.
     */
    private ArrayList<SelectControl> getEmployeesItems(){
        ArrayList<SelectControl> items = new ArrayList<SelectControl>();
        SelectControl selectControl = new SelectControl();

        for(Employee employee : this.searchForm.Employees) {
            selectControl = new SelectControl();
            selectControl.Text  = direction.contains("ltr") ?  employee.EnglishFullName : employee.ArabicFullName;
            selectControl.Value = employee.EmployeeID;
            items.add(selectControl);
        }
        return items;
    }

    /**
     * Sends the form with load false. Because every choice is already written into the form, the
     * listener receives the current edits either way.
     */
    private void btnCloseSearch_Click(View view) {
        onVisitSearchRequest(searchForm,false);
    }

    /**
     * The picker opens on today's date, not on the stored FromDate. The tag "FromDate" is what
     * routes the result to the right label in onDateSet.
     */
    private void lblFromDate_Click(View view) {
        Calendar calendar = Calendar.getInstance();

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(AllVisitsFilterFragment.this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setTitle(getResources().getString(R.string.select_date_title));
        datePickerDialog.setCancelText(getResources().getString(R.string.cancel_date_text));
        datePickerDialog.setOkText(getResources().getString(R.string.submit_date_text));
        datePickerDialog.show(getActivity().getSupportFragmentManager(), "FromDate");
    }

    /**
     * Same as lblFromDate_Click, except the tag "ToDate" sends the result to the To date label and
     * field.
     */
    private void lblToDate_Click(View view) {
        Calendar calendar = Calendar.getInstance();

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(AllVisitsFilterFragment.this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setTitle(getResources().getString(R.string.select_date_title));
        datePickerDialog.setCancelText(getResources().getString(R.string.cancel_date_text));
        datePickerDialog.setOkText(getResources().getString(R.string.submit_date_text));
        datePickerDialog.show(getActivity().getSupportFragmentManager(), "ToDate");
    }

    /**
     * The title and items are reset on every open because the same list dialog serves all four
     * fields. The tag "City" routes the chosen item in OnItemSelected.
     */
    private void lblCity_Click(View view) {

        searchableSpinnerDialogFragment.setTitle(getResources().getString(R.string.city_spinner_title));
        ArrayList<SelectControl> items = getCitiesItems();

        searchableSpinnerDialogFragment.setItems(items,this);
        searchableSpinnerDialogFragment.show(getActivity().getSupportFragmentManager(), "City");
    }

    /**
     * Same flow as lblCity_Click, with district items and the tag "District".
     */
    private void lblDistrict_Click(View view) {
        searchableSpinnerDialogFragment.setTitle(getResources().getString(R.string.district_search_title));
        ArrayList<SelectControl> items = getDistrictsItems();
        searchableSpinnerDialogFragment.setItems(items,this);
        searchableSpinnerDialogFragment.show(getActivity().getSupportFragmentManager(), "District");
    }

    /**
     * Same flow, with customer items and the tag "Customer".
     */
    private void lblCustomer_Click(View view) {
        searchableSpinnerDialogFragment.setTitle(getResources().getString(R.string.customer_spinner_title));
        ArrayList<SelectControl> items = getCustomerItems();
        searchableSpinnerDialogFragment.setItems(items,this);
        searchableSpinnerDialogFragment.show(getActivity().getSupportFragmentManager(), "Customer");
    }

    /**
     * Same flow, with employee items and the tag "Employee".
     */
    private void lblEmployee_Click(View view) {

        searchableSpinnerDialogFragment.setTitle(getResources().getString(R.string.employee_spinner_title));
        ArrayList<SelectControl> items = getEmployeesItems();
        searchableSpinnerDialogFragment.setItems(items,this);
        searchableSpinnerDialogFragment.show(getActivity().getSupportFragmentManager(), "Employee");
    }
    /**
     * Sends the form with load true, asking the listener to run the search with the current
     * filters.
     */
    private void btnPopSearch_Click(View view) {
        onVisitSearchRequest(searchForm,true);
    }

    @Override
    public void onClick(View view) {

        // These are independent if statements, not else-ifs, so every branch whose view ID matches
        // will run.
        int id = view.getId();

        if(id == btnCloseSearch.getId()){
            btnCloseSearch_Click(view);
        }

        if(id == lblFromDate.getId()){
            lblFromDate_Click(view);
        }

        if(id == lblToDate.getId()){
            lblToDate_Click(view);
        }

        if(id == lblCity.getId()){
            lblCity_Click(view);
        }

        if(id == lblDistrict.getId()){
            lblDistrict_Click(view);
        }

        if(id == lblCustomer.getId()){
            lblCustomer_Click(view);
        }

        if(id == lblEmployee.getId()){
            lblEmployee_Click(view);
        }

        if(id == btnPopSearch.getId()){
            btnPopSearch_Click(view);
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        // The tag given to show in lblFromDate_Click or lblToDate_Click tells which date was
        // picked.
        String tag = view.getTag();
        String date = "";

        // Day and month are padded to two digits, and monthOfYear is zero-based. For example, day
        // 5 with monthOfYear 0 gives "05/01/" before the year is appended, making a dd/MM/yyyy
        // string.
        if(dayOfMonth<10){
            date += "0" + dayOfMonth + "/";
        }else{
            date += dayOfMonth + "/";
        }

        if( monthOfYear+1 < 10){
            date += "0" + (monthOfYear+1) + "/";
        }else{
            date += (monthOfYear+1) + "/";
        }

        date += year;

        // Any other tag leaves both labels and the form unchanged.
        if("FromDate".equals(tag)) {
            lblFromDate.setText(date);
            searchForm.FromDate = date;
        } else if("ToDate".equals(tag)){
            lblToDate.setText(date);
            searchForm.ToDate = date;
        }

    }

    /**
     * Does nothing when no listener is attached, for example after onDetach.
     */
    public void onVisitSearchRequest(VisitSearchForm form , boolean load) {
        if (mListener != null) {
            mListener.OnVisitSearchRequest(form,load);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener comes from the target fragment, not the host activity. If no target
        // implementing the interface is set, attaching throws.
        if (getTargetFragment() instanceof OnVisitSearchRequestListener) {
            mListener = (OnVisitSearchRequestListener) getTargetFragment();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnVisitSearchRequestListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void OnItemSelected(SelectControl item) {
        // The tag set by whichever lookup opened the shared dialog decides which form ID and which
        // label receive the chosen item.
        String tag = searchableSpinnerDialogFragment.getTag();
        switch (tag){
            case "Customer":
                searchForm.CustomerID = item.Value;
                lblCustomer.setText(item.Text);
                break;
            case "City":
                searchForm.CityID = item.Value;
                lblCity.setText(item.Text);
                break;
            case "Employee":
                searchForm.EmpID = item.Value;
                lblEmployee.setText(item.Text);
                break;
            case "District":
                searchForm.DistrictID = item.Value;
                lblDistrict.setText(item.Text);
                break;
        }
        // The list dialog is dismissed for every tag, including a tag that matches no case.
        searchableSpinnerDialogFragment.dismiss();
    }
}
