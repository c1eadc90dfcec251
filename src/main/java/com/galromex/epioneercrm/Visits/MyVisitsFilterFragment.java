/*
 * Dialog for editing a shared visit search form in place. Dates come from date pickers, city,
 * district and customer from one reused searchable picker dialog, and branch and status from
 * spinners. Every choice is written straight into the VisitSearchForm, so callers see changes as
 * they happen. setSearchForm must be called before the view is created, because onCreateView reads
 * the form's lists and current selections directly. The close and search buttons both pass the
 * form to the target fragment's OnVisitSearchRequestListener, with the flag false or true.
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
import androidx.fragment.app.Fragment;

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

public class MyVisitsFilterFragment extends DialogFragment implements
        View.OnClickListener, DatePickerDialog.OnDateSetListener ,SearchableSpinnerDialogFragment.OnItemSelectedListener
  {

      /**
       * View references found in onCreateView; they stay null until the view is inflated, so the
       * handlers below are valid only after that.
       */
      TextView lblSearchTitle,btnCloseSearch,lblFromDateTitle,lblFromDate,lblToDateTitle,lblToDate;
      TextView lblCityTitle,lblCity,lblDistrictTitle,lblDistrict,lblBranchTitle,lblCustomerTitle,lblCustomer,lblVisitStatusTitle;
      Spinner spinnerBranches,spinnerVisitsStatus;
      TextView btnPopSearch;

      /**
       * Holds the R.string.direction resource; every name lookup shows English names when it
       * contains "ltr" and Arabic names otherwise.
       */
      private String direction;
      /**
       * Shared form object set by setSearchForm; this class changes its fields directly rather
       * than working on a copy.
       */
      private VisitSearchForm searchForm;


      /**Fragment Life Cycle**********************************************************************/
      @Override
      public View onCreateView(LayoutInflater inflater,
                               ViewGroup container,
                               Bundle savedInstanceState) {

          // attachToRoot is false because the DialogFragment places the returned view in its own
          // window.
          View rootView = inflater.inflate(R.layout.my_visits_search_filter_fragment, container, false);

          Typeface face = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/Cordoba.ttf");

          // Read from resources so the locale's resource set decides the language used for every
          // label and picker list below.
          direction=inflater.getContext().getResources().getString(R.string.direction);

          // Back presses and outside taps can't close the dialog; the user leaves only through the
          // close or search buttons, which report to the listener.
          getDialog().setCanceledOnTouchOutside(false);
          getDialog().setCancelable(false);
          getDialog().getWindow().getAttributes().windowAnimations = R.style.CustomDialogAnimation;


          lblSearchTitle=(TextView)rootView.findViewById(R.id.lblSearchTitle);
          btnCloseSearch=(TextView)rootView.findViewById(R.id.btnCloseSearch);


          lblFromDateTitle=(TextView)rootView.findViewById(R.id.lblFromDateTitle);
          lblFromDate=(TextView)rootView.findViewById(R.id.lblFromDate);


          lblToDateTitle=(TextView)rootView.findViewById(R.id.lblToDateTitle);
          lblToDate=(TextView)rootView.findViewById(R.id.lblToDate);


          lblCityTitle=(TextView)rootView.findViewById(R.id.lblCityTitle);
          lblCity=(TextView)rootView.findViewById(R.id.lblCity);

          lblDistrictTitle=(TextView)rootView.findViewById(R.id.lblDistrictTitle);
          lblDistrict=(TextView)rootView.findViewById(R.id.lblDistrict);


          spinnerBranches=(Spinner)rootView.findViewById(R.id.spinnerBranches);
          lblBranchTitle=(TextView)rootView.findViewById(R.id.lblBranchTitle);

          lblCustomerTitle=(TextView)rootView.findViewById(R.id.lblCustomerTitle);
          lblCustomer=(TextView)rootView.findViewById(R.id.lblCustomer);

          lblVisitStatusTitle=(TextView)rootView.findViewById(R.id.lblVisitStatusTitle);
          spinnerVisitsStatus=(Spinner)rootView.findViewById(R.id.spinnerVisitsStatus);

          btnPopSearch=(TextView)rootView.findViewById(R.id.btnPopSearch);








          // Applies the bundled font; the date value labels and spinners keep their default
          // typeface.
          lblSearchTitle.setTypeface(face);
          lblFromDateTitle.setTypeface(face);
          lblToDateTitle.setTypeface(face);
          lblCityTitle.setTypeface(face);
          lblCity.setTypeface(face);
          lblDistrictTitle.setTypeface(face);
          lblDistrict.setTypeface(face);
          lblBranchTitle.setTypeface(face);
          lblToDateTitle.setTypeface(face);
          lblToDateTitle.setTypeface(face);
          lblCustomerTitle.setTypeface(face);
          lblCustomer.setTypeface(face);
          lblVisitStatusTitle.setTypeface(face);
          btnPopSearch.setTypeface(face);

          // Every clickable label routes to onClick, which dispatches by view id to the matching
          // _Click method.
          btnCloseSearch.setOnClickListener(this);

          lblFromDate.setOnClickListener(this);

          lblToDate.setOnClickListener(this);

          lblCity.setOnClickListener(this);

          lblDistrict.setOnClickListener(this);

          lblCustomer.setOnClickListener(this);

          btnPopSearch.setOnClickListener(this);

          // A single picker instance serves city, district and customer; the tag given to show()
          // records which field it is editing, and OnItemSelected reads that tag back.
          searchableSpinnerDialogFragment=new SearchableSpinnerDialogFragment();

          searchableSpinnerDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE,0);

          // Makes this fragment the picker's target fragment, with request code 1.
          searchableSpinnerDialogFragment.setTargetFragment(this,1);



          // The adapter wraps searchForm.Branches itself, so a spinner position indexes the same
          // list that the selection listener reads.
          BranchAdapter branchAdapter = new BranchAdapter(getContext(),
                  R.layout.sample_spinner_item_layout, searchForm.Branches);

          spinnerBranches.setAdapter(branchAdapter);


          VisitStatusAdapter statusAdapter=new VisitStatusAdapter(getContext(),
                  R.layout.sample_spinner_item_layout,searchForm.VisitsStatus);

          spinnerVisitsStatus.setAdapter(statusAdapter);



          // Restores the form's earlier values so reopening the dialog shows the previous filter.
          lblFromDate.setText(searchForm.FromDate);
          lblToDate.setText(searchForm.ToDate);

          // getSelectedCity() must return a non-null City here, or onCreateView throws; the same
          // holds for district and customer below.
          String cityText=  direction.contains("ltr")?
                  searchForm.getSelectedCity().EnglishCityName:
                  searchForm.getSelectedCity().ArabicCityName;

          lblCity.setText(cityText);

          String districtText=  direction.contains("ltr")?
                  searchForm.getSelectedDistrict().EnglishDistrictName:
                  searchForm.getSelectedDistrict().ArabicDistrictName;

          lblDistrict.setText(districtText);

          String customerText= direction.contains("ltr")?
                  searchForm.getSelectedCustomer().EnglishCustomerName
                  : searchForm.getSelectedCustomer().ArabicCustomerName;

          lblCustomer.setText(customerText);


          // The stored indexes must be within the list sizes; they are applied before the
          // listeners are attached, so these calls don't write back to the form.
          spinnerVisitsStatus.setSelection(searchForm.VisitStatusIndex);
          spinnerBranches.setSelection(searchForm.BranchIndex);


          spinnerBranches.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
              @Override
              public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                  // The index lets the spinner restore its position next time, and BranchID is the
                  // value used for the search; both are updated together.
                  searchForm.BranchIndex = position;
                  Branch branch=searchForm.Branches.get(position);
                  searchForm.BranchID=branch.BranchID;

              }

              @Override
              public void onNothingSelected(AdapterView<?> parent) {

              }
          });

          spinnerVisitsStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
              @Override
              public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                  // Same pairing as for branches: the index restores the spinner, and StatusID
                  // holds the value to search on.
                  searchForm.VisitStatusIndex = position;
                  VisitStatus status=searchForm.VisitsStatus.get(position);
                  searchForm.VisitStatusID=status.StatusID;
              }

              @Override
              public void onNothingSelected(AdapterView<?> parent) {

              }
          });

          return rootView;
      }

      /**
       * Stores the reference only; the caller must call this before the dialog's view is created.
       */
      public void setSearchForm(VisitSearchForm _searchForm) {

          searchForm = _searchForm;
      }

      /**
       * Maps each customer in list order to a SelectControl, with Text as the localized name and
       * Value as CustomerID; an empty Customers list yields an empty picker.
       */
      private ArrayList<SelectControl> getCustomerItems() {

          ArrayList<SelectControl> items = new ArrayList<>();
          SelectControl control = new SelectControl();

          ArrayList<Customer> customerArrayList = searchForm.Customers;
          for (Customer customer : customerArrayList) {

              control = new SelectControl();
              String customer_name = (direction.contains("ltr")) ?
                      customer.EnglishCustomerName :
                      customer.ArabicCustomerName;

              control.Text = customer_name;
              control.Value = customer.CustomerID;
              items.add(control);

          }

          return items;
      }

      /**
       * Same mapping for searchForm.Cities, with CityID as the value; it is rebuilt on each click,
       * so the list follows the form's current contents.
       */
      private ArrayList<SelectControl> getCitiesItems() {


          ArrayList<SelectControl> items = new ArrayList<>();
          SelectControl control = new SelectControl();

          ArrayList<City> cities = searchForm.Cities;
          for (City city : cities) {

              control = new SelectControl();
              String city_name = (direction.contains("ltr")) ?
                      city.EnglishCityName :
                      city.ArabicCityName;

              control.Text = city_name;
              control.Value = city.CityID;
              items.add(control);

          }

          return items;
      }



      /**
       * Same mapping for searchForm.Districts, with DistrictID as the value.
       */
      private ArrayList<SelectControl> getDistrictsItems() {


          ArrayList<SelectControl> items = new ArrayList<>();
          SelectControl control = new SelectControl();

          ArrayList<District> districts = searchForm.Districts;
          for (District item : districts) {

              control = new SelectControl();
              String district_name = (direction.contains("ltr")) ?
                      item.EnglishDistrictName :
                      item.ArabicDistrictName;

              control.Text = district_name;
              control.Value = item.DistrictID;
              items.add(control);

          }

          return items;
      }

      /**
       * Set in onAttach from the target fragment and cleared in onDetach; onVisitSearchRequest
       * checks it for null.
       */
      OnVisitSearchRequestListener mListener;

      SearchableSpinnerDialogFragment searchableSpinnerDialogFragment;

      /**
       * Sends the form with pop_search false; edits made so far are already in it, because every
       * handler writes to searchForm directly.
       */
      private void btnCloseSearch_Click(View v){

          onVisitSearchRequest(searchForm, false);
      }

      private void lblFromDate_Click(View v){

          // The picker always opens on today's date, not on the value already in lblFromDate.
          Calendar c = Calendar.getInstance();

          int year = c.get(Calendar.YEAR);
          int month = c.get(Calendar.MONTH);
          int day = c.get(Calendar.DAY_OF_MONTH);

          DatePickerDialog datePickerDialog =
                  DatePickerDialog.newInstance(this, year,
                          month, day);
          datePickerDialog.setTitle(getResources().getString(R.string.select_date_title));

          datePickerDialog.setCancelText(getResources().getString(R.string.cancel_date_text));

          datePickerDialog.setOkText(getResources().getString(R.string.submit_date_text));

          // The "FromDate" tag is how onDateSet knows which field the chosen date belongs to.
          datePickerDialog.show(getActivity().getSupportFragmentManager(), "FromDate");

      }

      private void lblToDate_Click(View v){


          // Same as lblFromDate_Click except for the "ToDate" tag.
          Calendar c = Calendar.getInstance();

          int year = c.get(Calendar.YEAR);
          int month = c.get(Calendar.MONTH);
          int day = c.get(Calendar.DAY_OF_MONTH);

          DatePickerDialog datePickerDialog =
                  DatePickerDialog.newInstance(this, year,
                          month, day);
          datePickerDialog.setTitle(getResources().getString(R.string.select_date_title));

          datePickerDialog.setCancelText(getResources().getString(R.string.cancel_date_text));

          datePickerDialog.setOkText(getResources().getString(R.string.submit_date_text));

          datePickerDialog.show(getActivity().getSupportFragmentManager(), "ToDate");


      }

      private void lblCity_Click(View v){

          // Sets the title and items before show(), so the picker displays this field's list.
          searchableSpinnerDialogFragment.setTitle(getResources().getString(R.string.city_spinner_title));
          searchableSpinnerDialogFragment.setItems(getCitiesItems(), this);
          searchableSpinnerDialogFragment.show(getActivity().getSupportFragmentManager(), "City");

      }

      private void lblDistrict_Click(View v){

          // Reuses the shared picker; the "District" tag sends the result to DistrictID.
          searchableSpinnerDialogFragment.setTitle(getResources().getString(R.string.district_search_title));
          searchableSpinnerDialogFragment.setItems(getDistrictsItems(), this);
          searchableSpinnerDialogFragment.show(getActivity().getSupportFragmentManager(), "District");


      }

      private void lblCustomer_Click(View v){

          // Reuses the shared picker; the "Customer" tag sends the result to CustomerID.
          searchableSpinnerDialogFragment.setTitle(getResources().getString(R.string.customer_spinner_title));
          searchableSpinnerDialogFragment.setItems(getCustomerItems(), this);
          searchableSpinnerDialogFragment.show(getActivity().getSupportFragmentManager(), "Customer");

      }

      private void btnPopSearch_Click(View v){

          // Sends the form with pop_search true, the only difference from the close button.
          onVisitSearchRequest(searchForm,true);
      }

      @Override
      public void onClick(View v) {

          // The checks are separate ifs, but the views have distinct ids, so one handler runs per
          // click.
          int id=v.getId();
          if(id==btnCloseSearch.getId()){
              btnCloseSearch_Click(v);
          }
          if(id==lblFromDate.getId()){
              lblFromDate_Click(v);
          }
          if(id==lblToDate.getId()){
              lblToDate_Click(v);
          }

          if(id==lblCity.getId()){
              lblCity_Click(v);
          }

          if(id==lblDistrict.getId()){

              lblDistrict_Click(v);
          }

          if(id==lblCustomer.getId()){

              lblCustomer_Click(v);
          }

          if(id==btnPopSearch.getId()){

              btnPopSearch_Click(v);
          }

      }

      @Override
      public void onDateSet(DatePickerDialog view,
                            int year, int monthOfYear, int dayOfMonth) {

          // This tag is the one given to show() in lblFromDate_Click or lblToDate_Click.
          String dialog_tag=view.getTag();
          String date_time="";
          // Builds dd/MM/yyyy with zero padding. For example, day 5 and monthOfYear 2 give
          // "05/03/" followed by the year.
          if(dayOfMonth<10){
              date_time=  "0"+dayOfMonth+"/";
          }
          else {
              date_time=  dayOfMonth+"/";
          }

          // monthOfYear is zero-based, as in Calendar, so 1 is added before padding; January (0)
          // becomes "01".
          if(monthOfYear+1<10){
              date_time+="0"+(monthOfYear+1)+"/";
          }
          else {
              date_time+=(monthOfYear+1)+"/";
          }


          date_time+=year;

          // The label and the form get the same string; any other tag is ignored.
          if("FromDate".equals(dialog_tag)){

              lblFromDate.setText(date_time);
              searchForm.FromDate=date_time;

          }
          else if("ToDate".equals(dialog_tag)){

              lblToDate.setText(date_time);
              searchForm.ToDate=date_time;
          }

      }

      /**
       * Does nothing when no listener is attached, for example after onDetach.
       */
      public void onVisitSearchRequest(VisitSearchForm form,boolean pop_search) {

          if (mListener != null) {
              mListener.OnVisitSearchRequest(form,pop_search);
          }
      }


      @Override
      public void onAttach(Context context) {

          super.onAttach(context);

          // The opener must call setTargetFragment with a fragment that implements the listener
          // before the dialog attaches, or attaching throws.
          Fragment target =getTargetFragment();

          if (target instanceof OnVisitSearchRequestListener) {

              mListener = (OnVisitSearchRequestListener) getTargetFragment();
          } else {
              // The message names the context, although the check is made on the target fragment.
              throw new RuntimeException(context.toString()
                      + " must implement OnVisitSearchRequestListener");
          }
      }

      /**
       * Detach Listener
       */
      @Override
      public void onDetach() {

          super.onDetach();
          // Dropping the reference means later search requests are silently skipped.
          mListener = null;
      }

      @Override
      public void OnItemSelected(SelectControl selectedItem) {

          // The tag names the field the shared picker was last shown for: "City", "District" or
          // "Customer".
          String which_sheet=searchableSpinnerDialogFragment.getTag();
          switch (which_sheet){
              case "City":
                  // Only the ID and the label change; any other tag leaves the form unchanged, but
                  // the picker is still dismissed.
                  searchForm.CityID=selectedItem.Value;
                  lblCity.setText(selectedItem.Text);
                  break;

              case "District":
                  searchForm.DistrictID=selectedItem.Value;
                  lblDistrict.setText(selectedItem.Text);
                  break;
              case "Customer":
                  searchForm.CustomerID=selectedItem.Value;
                  lblCustomer.setText(selectedItem.Text);
                  break;

          }
          // Closes the picker after each selection so the same instance can be shown again for
          // another field.
          searchableSpinnerDialogFragment.dismiss();
      }
  }
