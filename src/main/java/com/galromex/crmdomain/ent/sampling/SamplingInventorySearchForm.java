/*
 * Loads filter choices for sampling inventory searches and runs inventory queries against the
 * server, using the public token field, which must be set before any request. getSearchForm fills
 * four option lists. The selected ids and the date range feed GetSearchResult, and
 * getSelectedCustomer and getSelectedEmployee map ids back to list entries. Each request method
 * swallows network and parse errors, so callers get empty or blank results instead of exceptions.
 */
package com.galromex.crmdomain.ent.sampling;

import android.content.Context;

import com.galromex.apiconnection.Sender;
import com.galromex.crmdomain.control.Employee;
import com.galromex.crmdomain.control.partners.Customer;
import com.galromex.crmdomain.lkp.Branch;
import com.galromex.crmdomain.lkp.OrderStatus;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SamplingInventorySearchForm {
    public String token;
    public ArrayList<Branch> Branches;
    public ArrayList<Customer> Customers;
    public ArrayList<Employee> Employees;
    public ArrayList<OrderStatus> StatusList;
    public SamplingInventorySearchForm() {
        Branches = new ArrayList<>();
        Customers = new ArrayList<>();
        Employees = new ArrayList<>();
        StatusList = new ArrayList<>();
    }
    public int BranchID;
    public int CustomerID;
    public int EmpID;
    public String FromDate;
    public String ToDate;
    public int StatusID;
    public int BranchIndex;
    public int EmpIndex;
    public int StatusIndex;
    /**
     * The person flag is sent as the text true or false. All four arrays are read before any list
     * is replaced, so a missing array, like a failed request or a status without "Valid", leaves
     * every list as it was.
     */
    public void getSearchForm(boolean person,Context context){
        try {
            final String URLPARAMS = "?token=" + URLEncoder.encode(token, "UTF-8")+"&person="+person;
            Sender sender = new Sender(context, "api/SamplingInventories/", URLPARAMS, "GET");
            sender.setProgress(false);
            String result = sender.Execute();
            JSONObject jsonObject = null;
            jsonObject = new JSONObject(result);
            String status = jsonObject.getString("status");
            if (status.contains("Valid")) {
                JSONObject details = jsonObject.getJSONObject("details");
                JSONArray branches = details.getJSONArray("branches");
                JSONArray customers = details.getJSONArray("partners");
                JSONArray employees = details.getJSONArray("employees");
                JSONArray status_list = details.getJSONArray("status_list");
                // Each setter replaces its list first. A bad entry stops that list at the entries
                // before it, but the following setters still run.
                setBranches(branches);
                setEmployees(employees);
                setStatus(status_list);
                setCustomers(customers);
            }
        } catch (IOException e) {

        } catch (JSONException e) {

        }
    }
    /**
     * Sends only the token. Inventories parsed before a failure are returned, and a failed request
     * or non-Valid status gives an empty list.
     */
    public ArrayList<SamplingInventory> GetMyOpenedInventoryResult(Context context) {
        ArrayList<SamplingInventory> result_array = new ArrayList<>();
        try {
            final String URLPARAMS = "?token=" + URLEncoder.encode(token, "UTF-8");
            Sender sender = new Sender(context, "api/SamplingInventories/", URLPARAMS, "GET");
            sender.setProgress(false);
            String result = sender.Execute();
            JSONObject jsonObject = null;
            jsonObject = new JSONObject(result);
            String status = jsonObject.getString("status");
            if (status.contains("Valid")) {
                JSONArray details = jsonObject.getJSONArray("details");
                for (int i = 0; i < details.length(); i++) {
                    JSONObject jsonObject1 = (JSONObject) details.get(i);
                    SamplingInventory samplingInventory = new SamplingInventory(context,jsonObject1);
                    result_array.add(samplingInventory);
                }
            }

        } catch (IOException e) {

        } catch (JSONException e) {

        }
        return result_array;
    }
    /**
     * Unset int filters are sent as 0. The dates are appended as stored, and the result is built
     * the same way as in GetMyOpenedInventoryResult.
     */
    public ArrayList<SamplingInventory> GetSearchResult(Context context) {
        ArrayList<SamplingInventory> result_array = new ArrayList<>();
        try {
            final String URLPARAMS = "?token=" + URLEncoder.encode(token, "UTF-8")+
                    "&from="+FromDate+
                    "&to="+ToDate+
                    "&branchid="+BranchID+
                    "&partnerid="+CustomerID;
            String var = "&empid=" + EmpID+
                    "&statusid="+StatusID;
             Sender sender = new Sender(context, "api/SamplingInventories/", URLPARAMS+var, "GET");
            sender.setProgress(false);
            String result = sender.Execute();
            JSONObject jsonObject = null;
            jsonObject = new JSONObject(result);
            String status = jsonObject.getString("status");
            if (status.contains("Valid")) {
                JSONArray details = jsonObject.getJSONArray("details");
                for (int i = 0; i < details.length(); i++) {
                    JSONObject jsonObject1 = (JSONObject) details.get(i);
                    SamplingInventory samplingInventory = new SamplingInventory(context,jsonObject1);
                    result_array.add(samplingInventory);
                }
            }

        } catch (IOException e) {

        } catch (JSONException e) {

        }
        return result_array;
    }
    /**
     * If the request fails or the status lacks "Valid", the object from the no-arg constructor is
     * returned, with InventoryID 0, no context and a null Items list.
     */
    public SamplingInventory GetSamplingInventoryDetailsResult(Context context,int inventoryID) {
        SamplingInventory result = new SamplingInventory();

        try {
            final String URLPARAMS = "?id=" + inventoryID + "&token=" + URLEncoder.encode(token, "UTF-8");
            Sender sender = new Sender(context, "api/SamplingInventories/", URLPARAMS, "GET");
            sender.setProgress(false);
            String xml = sender.Execute();
            JSONObject jsonObject = null;
            jsonObject = new JSONObject(xml);
            String status = jsonObject.getString("status");
            if (status.contains("Valid")) {
                JSONObject details = jsonObject.getJSONObject("details");
                result = new SamplingInventory(context,details);
            }
        } catch (IOException e) {

        } catch (JSONException e) {

        }
        return result;
    }
    /**
     * Reads id, name_ar and name_en for each branch; a parse error keeps the branches already
     * added.
     */
    private void setBranches(JSONArray branchesArray) {
        Branches = new ArrayList<>();
        try {
            for (int i = 0; i < branchesArray.length(); i++) {
                JSONObject jsonObject = branchesArray.getJSONObject(i);
                Branch branch = new Branch();
                branch.BranchID = jsonObject.getInt("id");
                branch.ArabicBranchName = jsonObject.getString("name_ar");
                branch.EnglishBranchName = jsonObject.getString("name_en");
                Branches.add(branch);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Also reads branch_id for each customer, unlike the other option lists.
     */
    private void setCustomers(JSONArray customersArray) {
        Customers = new ArrayList<>();
        try {
            for (int i = 0; i < customersArray.length(); i++) {
                JSONObject jsonObject = customersArray.getJSONObject(i);
                Customer customer = new Customer();
                customer.CustomerID = jsonObject.getInt("id");
                customer.ArabicCustomerName = jsonObject.getString("name_ar");
                customer.EnglishCustomerName = jsonObject.getString("name_en");
                customer.BranchID = jsonObject.getInt("branch_id");
                Customers.add(customer);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Fills the English and Arabic full names from name_en and name_ar.
     */
    private void setEmployees(JSONArray employeeArray) {
        Employees = new ArrayList<>();
        try {
            for (int i = 0; i < employeeArray.length(); i++) {
                JSONObject jsonObject = employeeArray.getJSONObject(i);
                Employee employee = new Employee();
                employee.EmployeeID = jsonObject.getInt("id");
                employee.ArabicFullName = jsonObject.getString("name_ar");
                employee.EnglishFullName = jsonObject.getString("name_en");
                Employees.add(employee);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Status options are stored as OrderStatus entries with id and both names.
     */
    private void setStatus(JSONArray orderStatusArray) {
        StatusList = new ArrayList<>();
        try {
            for (int i = 0; i < orderStatusArray.length(); i++) {
                JSONObject jsonObject = orderStatusArray.getJSONObject(i);
                OrderStatus orderStatus = new OrderStatus();
                orderStatus.StatusID = jsonObject.getInt("id");
                orderStatus.ArabicStatusName = jsonObject.getString("name_ar");
                orderStatus.EnglishStatusName = jsonObject.getString("name_en");
                StatusList.add(orderStatus);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
    /**
     * The last customer whose id equals CustomerID wins. With no match, a new blank Customer is
     * returned, never null; for example, CustomerID 0 against ids 4 and 7 returns the blank one.
     */
    public Customer getSelectedCustomer(){
        Customer choosenCustomer = new Customer();
        for (Customer customer:Customers) {
            if(customer.CustomerID == CustomerID){
                choosenCustomer = customer;
            }
        }
        return choosenCustomer;
    }
    /**
     * Same matching as getSelectedCustomer, using EmpID: the last match wins and a new blank
     * Employee is returned when none matches.
     */
    public Employee getSelectedEmployee(){
        Employee choosenEmployee = new Employee();
        for (Employee employee:Employees) {
            if(employee.EmployeeID == EmpID){
                choosenEmployee = employee;
            }
        }
        return choosenEmployee;
    }
}
