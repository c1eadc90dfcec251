/*
 * Loads the lookup lists for a payment search screen from the "api/Payments/" endpoint, then runs
 * searches with the filters the caller picks. getSearchForm fills the five public lists. The
 * caller then sets the public ID and date fields, which GetSearchResult sends as query parameters
 * and the getSelected methods match against those lists. token must be set before getSearchForm or
 * GetSearchResult; GetMyOpenedResult sets it itself. Each request runs synchronously through
 * Sender.Execute, and a response is used only when its "status" string contains "Valid". Otherwise
 * the lists are left as they were, or an empty result is returned.
 */
package com.galromex.crmdomain.warehouses.payments;

import android.content.Context;

import com.galromex.apiconnection.Sender;
import com.galromex.crmdomain.control.Employee;
import com.galromex.crmdomain.control.partners.Customer;
import com.galromex.crmdomain.lkp.Branch;
import com.galromex.crmdomain.lkp.PaymentStatus;
import com.galromex.crmdomain.lkp.PaymentType;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentSearchForm {
    public ArrayList<Branch> Branches = new ArrayList<>();
    public ArrayList<PaymentType> PaymentTypes = new ArrayList<>();
    public ArrayList<Customer> Customers = new ArrayList<>();
    public ArrayList<Employee> Employees = new ArrayList<>();
    public ArrayList<PaymentStatus> PaymentsStatus = new ArrayList<>();

    public String FromDate;
    public String ToDate;

    /**
     * Filter IDs default to 0 until the caller assigns them, and GetSearchResult sends them
     * exactly as they are, so an untouched filter goes out as 0.
     */
    public int CustomerID;
    public int EmpID;
    public int PaymentTypeID;
    public int BranchID;
    public String token;

    public int BranchIndex;
    public int EmpIndex;

    public void getSearchForm(boolean person, Context context)  {
        try {
            // The boolean is appended as the text "true" or "false".
            String query = "?token=" + URLEncoder.encode(token, "UTF-8") + "&person=" + person;
            Sender connect = new Sender(context, "api/Payments/", query, "GET");
            connect.setProgress(false);
            String response = connect.Execute();
            // convert the string to JSONObject
            JSONObject jsonResponse = new JSONObject(response);
            String status = jsonResponse.getString("status");
            if (status.contains("Valid")) {
                JSONObject details = jsonResponse.getJSONObject("details");
                // All five arrays are fetched before any setter runs, so a missing key throws here
                // and leaves every previous list untouched.
                JSONArray branches = details.getJSONArray("branches");
                JSONArray paymentTypes = details.getJSONArray("payment_types");
                JSONArray customers = details.getJSONArray("partners");
                JSONArray employees = details.getJSONArray("employees");
                JSONArray status_list = details.getJSONArray("status_list");
                // Each setter catches its own JSONException, so a malformed entry in one array
                // does not stop the other lists from loading.
                setBranches(branches);
                setPaymentTypes(paymentTypes);
                setEmployees(employees);
                setStatus(status_list);
                setCustomers(customers);
            }
        } catch (JSONException | IOException ignored) {
        }
    }

    public ArrayList<Payment> GetSearchResult(Context context) {
        ArrayList<Payment> payments = new ArrayList<>();
        try {
            // Builds a query such as
            // "?token=...&from=...&to=...&empid=0&partnerid=5&typeid=0&reciept_type=1". Only the
            // token is URL-encoded; the dates are inserted as they stand.
            String query = "?token=" + URLEncoder.encode(token, "UTF-8") + "&from=" + FromDate + "&to=" + ToDate + "&empid=" + EmpID + "&partnerid=" + CustomerID + "&typeid=" + PaymentTypeID + "&reciept_type=1";
            // StatusID is declared at the end of the class and defaults to 0 like the other
            // filters.
            query += "&statusid=" + StatusID;
            Sender connect = new Sender(context, "api/Payments/", query, "GET");
            String response = connect.Execute();
            // convert the string to JSONObject
            JSONObject jsonResponse = new JSONObject(response);
            String status = jsonResponse.getString("status");
            if (status.contains("Valid")) {
                // Here "details" is an array of payment objects, unlike the object that holds the
                // lookup arrays in getSearchForm.
                JSONArray details = jsonResponse.getJSONArray("details");
                for (int i = 0; i < details.length(); i++) {
                    // Each element is cast to JSONObject and handed with the context to the
                    // Payment constructor.
                    JSONObject object = (JSONObject) details.get(i);
                    payments.add(new Payment(context, object));
                }
            }
        } catch (JSONException | IOException ignored) {
        }
        // An empty list means a failed request, a status without "Valid" or no matches. Payments
        // parsed before a JSONException stay in the list.
        return payments;
    }

    public ArrayList<Payment> GetMyOpenedResult(Context context, String token) {
        // Stores the token so that later calls on this form reuse it.
        this.token = token;
        ArrayList<Payment> payments = new ArrayList<>();
        try {
            // Sends only the token and the "opened" flag, ignoring all the search filter fields.
            String query = "?token=" + URLEncoder.encode(token, "UTF-8") + "&flag=opened";
            Sender connect = new Sender(context, "api/Payments/", query, "GET");
            String response = connect.Execute();
            // convert the string to JSONObject
            JSONObject jsonResponse = new JSONObject(response);
            String status = jsonResponse.getString("status");
            if (status.contains("Valid")) {
                JSONArray details = jsonResponse.getJSONArray("details");
                for (int i = 0; i < details.length(); i++) {
                    JSONObject object = (JSONObject) details.get(i);
                    payments.add(new Payment(context, object));
                }
            }
        } catch (JSONException | IOException ignored) {
        }
        return payments;
    }

    /**
     * The list is replaced first, so a JSONException partway through leaves only the branches read
     * before it. The other setters follow the same id / name_ar / name_en pattern.
     */
    private void setBranches(JSONArray branches) {
        this.Branches = new ArrayList<>();
        try {
            for (int i = 0; i < branches.length(); i++) {
                JSONObject branchObject = branches.getJSONObject(i);
                Branch branch = new Branch();
                branch.BranchID = branchObject.getInt("id");
                branch.ArabicBranchName = branchObject.getString("name_ar");
                branch.EnglishBranchName = branchObject.getString("name_en");
                this.Branches.add(branch);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setCustomers(JSONArray customers) {
        this.Customers = new ArrayList<>();
        try {
            for (int i = 0; i < customers.length(); i++) {
                JSONObject customerObject = customers.getJSONObject(i);
                Customer customer = new Customer();
                customer.CustomerID = customerObject.getInt("id");
                customer.ArabicCustomerName = customerObject.getString("name_ar");
                customer.EnglishCustomerName = customerObject.getString("name_en");
                this.Customers.add(customer);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setEmployees(JSONArray employees) {
        this.Employees = new ArrayList<>();
        try {
            for (int i = 0; i < employees.length(); i++) {
                JSONObject employeeObject = employees.getJSONObject(i);
                Employee employee = new Employee();
                employee.EmployeeID = employeeObject.getInt("id");
                employee.ArabicFullName = employeeObject.getString("name_ar");
                employee.EnglishFullName = employeeObject.getString("name_en");
                this.Employees.add(employee);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setStatus(JSONArray status) {
        this.PaymentsStatus = new ArrayList<>();
        try {
            for (int i = 0; i < status.length(); i++) {
                JSONObject statusObject = status.getJSONObject(i);
                PaymentStatus stat = new PaymentStatus();
                stat.StatusID = statusObject.getInt("id");
                stat.ArabicStatusName = statusObject.getString("name_ar");
                stat.EnglishStatusName = statusObject.getString("name_en");
                this.PaymentsStatus.add(stat);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setPaymentTypes(JSONArray paymentTypes) {
        this.PaymentTypes = new ArrayList<>();
        try {
            for (int i = 0; i < paymentTypes.length(); i++) {
                JSONObject paymentObject = paymentTypes.getJSONObject(i);
                PaymentType pt = new PaymentType();
                pt.PaymentTypeID = paymentObject.getInt("id");
                pt.ArabicPaymentTypeName = paymentObject.getString("name_ar");
                pt.EnglishPaymentTypeName = paymentObject.getString("name_en");
                this.PaymentTypes.add(pt);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the whole list, so if IDs repeat the last match wins. When nothing matches it returns
     * a new blank Customer, never null.
     */
    public Customer getSelectedCustomer() {
        Customer sc = new Customer();
        for (Customer customer: this.Customers) {
            if (customer.CustomerID == this.CustomerID) {
                sc = customer;
            }
        }
        return sc;
    }

    /**
     * Same lookup as getSelectedCustomer, keyed on EmpID; it returns a blank Employee when there
     * is no match.
     */
    public Employee getSelectedEmployee() {
        Employee se = new Employee();
        for (Employee emp: this.Employees) {
            if (emp.EmployeeID == this.EmpID) {
                se = emp;
            }
        }
        return se;
    }

    /**
     * Same lookup keyed on PaymentTypeID; it returns a blank PaymentType when there is no match.
     */
    public PaymentType getSelectedPaymentType() {
        PaymentType pt = new PaymentType();
        for (PaymentType pt1: this.PaymentTypes) {
            if (pt1.PaymentTypeID == this.PaymentTypeID) {
                pt = pt1;
            }
        }
        return pt;
    }

    /**
     * Sent by GetSearchResult as "statusid".
     */
    public int StatusID;
    public int StatusIndex;
}
