/*
 * Holds the filter values and lookup lists for searching visits through api/Visits/. getSearchForm
 * fills the branch, city, district, employee, status and customer lists from the server, and the
 * getSelected methods map the chosen ids back to entries in those lists. GetSearchResult sends the
 * filters with paging and stores the reported total. The token field must be set before either
 * request, since it goes straight to URLEncoder.encode, and failures in both requests are
 * swallowed.
 */
package com.galromex.crmdomain.ent.visits;

import android.content.Context;

import com.galromex.apiconnection.Sender;
import com.galromex.crmdomain.control.Employee;
import com.galromex.crmdomain.control.partners.Customer;
import com.galromex.crmdomain.lkp.Branch;
import com.galromex.crmdomain.lkp.City;
import com.galromex.crmdomain.lkp.District;
import com.galromex.crmdomain.lkp.VisitStatus;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitSearchForm {
    public String FromDate;
    public String ToDate;
    public int CityID;
    public int DistrictID;
    public int CustomerID;
    public int EmpID;
    public int BranchID;
    public int VisitStatusID;
    public String token;
    /**
     * PageIndex counts pages from zero: GetSearchResult sends start = PageIndex * PageSize.
     */
    public int PageIndex;
    public int PageSize;
    /**
     * Set only by GetSearchResult from the reply's "total". It is left unchanged when the request
     * fails before that key is read.
     */
    public int TotalItems;
    public int BranchIndex;
    public int EmpIndex;
    public int VisitStatusIndex;

    public ArrayList<Branch> Branches = new ArrayList<>();
    public ArrayList<City> Cities = new ArrayList<>();
    public ArrayList<District> Districts = new ArrayList<>();
    public ArrayList<Customer> Customers = new ArrayList<>();
    public ArrayList<Employee> Employees = new ArrayList<>();
    public ArrayList<VisitStatus> VisitsStatus = new ArrayList<>();

    /**
     * Loads every lookup list in one GET, sending person as "true" or "false" from currentUser.
     * All six arrays are fetched before any set call, so a missing array, a status without
     * "Valid", or an IO or JSON error leaves every list as it was.
     */
    public void getSearchForm(boolean currentUser, Context mContext){
        try {
            String URL;
            URL = "?token=" + URLEncoder.encode(this.token, "UTF-8") + "&person=" + currentUser;
            Sender sender = new Sender(mContext, "api/Visits/", URL, "GET");
            sender.setProgress(false);
            String text;
            text = sender.Execute();
            JSONObject jo = new JSONObject(text);
            String status = jo.getString("status");

            if(status.contains("Valid")) {
                JSONObject details = jo.getJSONObject("details");
                JSONArray districts = details.getJSONArray("districts");
                JSONArray cities = details.getJSONArray("cities");
                JSONArray branches = details.getJSONArray("branches");
                JSONArray visitsStatus = details.getJSONArray("visits_status");
                JSONArray employees = details.getJSONArray("employees");
                JSONArray partners = details.getJSONArray("partners");
                setBranches(branches);
                setCities(cities);
                setDistricts(districts);
                setEmployees(employees);
                setStatus(visitsStatus);
                setCustomers(partners);
            }
        }
        catch (IOException | JSONException ignored) {

        }
    }

    /**
     * Returns the visits parsed from the reply. For example, PageIndex 2 and PageSize 20 send
     * start=40&length=20. FromDate and ToDate are appended without URL encoding, and a failure
     * partway through the loop returns the visits parsed so far.
     */
    public ArrayList<Visit> GetSearchResult(Context mContext){
        ArrayList<Visit> result;
        result = new ArrayList<>();
        int st = this.PageIndex;
        int ps = this.PageSize;
        try {
            String URL;
            URL = "?token=" + URLEncoder.encode(this.token, "UTF-8") + "&from=" + this.FromDate + "&to=" + this.ToDate + "&empid=" + this.EmpID + "&cityid=" + this.CityID;
            URL+= "&districtid=" + this.DistrictID + "&branchid=" + this.BranchID + "&partnerid=" + this.CustomerID + "&statusid=" + this.VisitStatusID + "&start=" + st*ps + "&length=" + this.PageSize;
            Sender sender = new Sender(mContext, "api/Visits/", URL, "GET");
            sender.setProgress(false);
            String text = sender.Execute();
            JSONObject jo = new JSONObject(text);
            String status = jo.getString("status");
            // "total" is read before the status check, so a reply without it throws and an empty
            // list is returned even when the status is valid.
            this.TotalItems = jo.getInt("total");

            if(status.contains("Valid")){
                JSONArray array = jo.getJSONArray("details");
                JSONObject visitobject;
                for(int i = 0; i < array.length(); i++){
                    visitobject =  (JSONObject) array.get(i);
                    Visit v = new Visit(visitobject);
                    result.add(v);
                }
            }
        }
        catch (IOException | JSONException e) {
        }
        return result;
    }

    /**
     * Each set method first replaces its list with a new empty one, then adds entries in array
     * order. A bad entry stops the loop, prints the stack trace and keeps the entries already
     * added.
     */
    private void setBranches(JSONArray jsonArray){
        Branches = new ArrayList<>();
        try {
            for(int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Branch obj = new Branch();
                obj.BranchID = jsonObject.getInt("id");
                obj.ArabicBranchName = jsonObject.getString("name_ar");
                obj.EnglishBranchName = jsonObject.getString("name_en");
                this.Branches.add(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void setCities(JSONArray jsonArray){
        Cities = new ArrayList<>();
        try {
            for(int i=0;i<jsonArray.length();i++){
                //city
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                City obj = new City();
                obj.CityID = jsonObject.getInt("id");
                obj.ArabicCityName = jsonObject.getString("name_ar");
                obj.EnglishCityName = jsonObject.getString("name_en");
                this.Cities.add(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void setDistricts(JSONArray jsonArray){
        Districts = new ArrayList<>();
        try {
            for(int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                District obj = new District();
                obj.DistrictID = jsonObject.getInt("id");
                obj.ArabicDistrictName = jsonObject.getString("name_ar");
                obj.EnglishDistrictName = jsonObject.getString("name_en");
                this.Districts.add(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setEmployees(JSONArray jsonArray){
        Employees = new ArrayList<>();
        try {
            for(int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Employee obj = new Employee();
                obj.EmployeeID = jsonObject.getInt("id");
                obj.ArabicFullName = jsonObject.getString("name_ar");
                obj.EnglishFullName = jsonObject.getString("name_en");
                this.Employees.add(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Also reads "color_code", so a status entry without it stops the loop at that entry.
     */
    private void setStatus(JSONArray jsonArray){
        VisitsStatus = new ArrayList<>();
        try {
            for(int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                VisitStatus obj = new VisitStatus();
                obj.StatusID = jsonObject.getInt("id");
                obj.ArabicStatusName = jsonObject.getString("name_ar");
                obj.EnglishStatusName = jsonObject.getString("name_en");
                obj.ColorCode = jsonObject.getString("color_code");
                this.VisitsStatus.add(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setCustomers(JSONArray jsonArray){
        Customers = new ArrayList<>();
        try {
            for(int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Customer obj = new Customer();
                obj.CustomerID = jsonObject.getInt("id");
                obj.ArabicCustomerName = jsonObject.getString("name_ar");
                obj.EnglishCustomerName = jsonObject.getString("name_en");
                this.Customers.add(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each getSelected method scans the whole list and returns the last entry whose id equals the
     * chosen id. With no match, including an empty list before getSearchForm runs, it returns a
     * new empty object rather than null.
     */
    public Customer getSelectedCustomer(){
        Customer ret = new Customer();
        for(Customer item : this.Customers){
            if(item.CustomerID == this.CustomerID)
                ret = item;
        }
        return ret;
    }

    public City getSelectedCity(){
        City ret = new City();
        for(City item : this.Cities){
            if(item.CityID == this.CityID)
                ret = item;
        }
        return ret;
    }

    public District getSelectedDistrict(){
        District ret = new District();
        for(District item : this.Districts){
            if(item.DistrictID == this.DistrictID)
                ret = item;
        }
        return ret;
    }

    public Employee getSelectedEmployee(){
        Employee ret = new Employee();
        for(Employee item : this.Employees){
            if(item.EmployeeID == this.EmpID)
                ret = item;
        }
        return ret;
    }
}
