/*
 * Holds the filters for a sales-order search and the lookup lists used to choose them, and sends
 * GET requests to api/Sales/ through Sender. getSearchForm fills the branch, warehouse, customer,
 * employee and status lists from one response. The caller then sets the ID fields, and
 * GetSearchResult sends those IDs with the date range to fetch matching orders. The getSelected
 * methods map the chosen IDs back to objects in the loaded lists, so they find matches only after
 * getSearchForm has filled them. Every request method reads token, so token has to be set first.
 */
package com.galromex.crmdomain.warehouses.orders;

import android.content.Context;

import com.galromex.apiconnection.Sender;
import com.galromex.crmdomain.control.Employee;
import com.galromex.crmdomain.control.partners.Customer;
import com.galromex.crmdomain.lkp.Branch;
import com.galromex.crmdomain.warehouses.Warehouse;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderSearchForm {
    /**
     * Every request passes this through URLEncoder.encode, which throws a NullPointerException on
     * null, and no catch block here handles that.
     */
    public String token;
    /**
     * The int ID filters default to 0 and go into the query as plain numbers: BranchID 3 becomes
     * branchid=3.
     */
    public int BranchID;
    public int WarehouseID;
    public int CustomerID;
    public int EmpID;
    public int OrderStatusID;
    /**
     * FromDate and ToDate are appended to the query as they are, without URL encoding.
     */
    public String FromDate;
    public String ToDate;

    public ArrayList<Branch> Branches = new ArrayList<>();
    public int BranchIndex;

    public ArrayList<Warehouse> Warehouses = new ArrayList<>();

    public ArrayList<Customer> Customers = new ArrayList<>();

    public ArrayList<Employee> Employees = new ArrayList<>();
    public int EmpIndex;

    // Lookup statuses, not the per-order status history class in this package
    public ArrayList<com.galromex.crmdomain.lkp.OrderStatus> OrdersStatus = new ArrayList<>();
    public int OrderStatusIndex;

    /**
     * MyOrders is sent as person=true or person=false. All five arrays are read before any list is
     * replaced, so a missing key throws before any setter runs and every list keeps its previous
     * content. An IOException or JSONException ends the call with nothing reported.
     */
    public void getSearchForm(boolean MyOrders,Context ctx)
    {
        try {
            String query = "?token=" + URLEncoder.encode(this.token,"UTF-8") +"&person=" + MyOrders;

            Sender sender = new Sender(ctx,"api/Sales/",query,"GET");
            sender.setProgress(false);
            String res = sender.Execute();

            JSONObject jb = new JSONObject(res);

            if(jb.getString("status").contains("Valid"))
            {
                JSONObject details = jb.getJSONObject("details");

                JSONArray branches = details.getJSONArray("branches");
                JSONArray warehouses = details.getJSONArray("warehouses");
                JSONArray partners = details.getJSONArray("partners");
                JSONArray employees = details.getJSONArray("employees");
                JSONArray status_list = details.getJSONArray("status_list");

                // Each setter starts a fresh list and catches its own JSONException. A bad element
                // therefore stops only that list, which keeps the entries parsed before it, and
                // the remaining setters still run.
                setBranches(branches);
                setWarehouses(warehouses);
                setEmployees(employees);
                setStatus(status_list);
                setCustomers(partners);
            }
        } catch (IOException e) {

        } catch (JSONException e) {

        }
    }

    /**
     * Returns an empty list when the request fails or the status lacks Valid. If a JSONException
     * is thrown inside the loop, the orders already added are still returned.
     */
    public ArrayList<Order> GetSearchResult(Context ctx)
    {
        Order OrderInfo = null;
        ArrayList<Order> orders = new ArrayList<>();
        try {
            String query = "?token=" + URLEncoder.encode(this.token,"UTF-8")
                    +"&from=" + this.FromDate
                    +"&to=" + this.ToDate
                    +"&branchid=" + this.BranchID
                    +"&warehouseid=" + this.WarehouseID
                    +"&partnerid=" + this.CustomerID;

            // empid and statusid are sent in every search, so 0 goes out when no employee or
            // status was chosen.
            query = query +"&empid=" + this.EmpID;

            query = query +"&statusid=" + this.OrderStatusID;

            Sender sender = new Sender(ctx,"api/Sales/",query,"GET");
            String res = sender.Execute();

            JSONObject jb = new JSONObject(res);

            if(jb.getString("status").contains("Valid"))
            {
                JSONArray orderList = jb.getJSONArray("details");
                for (int i=0; i < orderList.length(); i++)
                {
                    JSONObject ord_j = (JSONObject) orderList.get(i);
                    OrderInfo = new Order(ctx,ord_j);
                    orders.add(OrderInfo);
                }
            }
        } catch (IOException e) {

        } catch (JSONException e) {

        }
        return orders;
    }

    /**
     * Sends only the token, with none of the filter fields, and turns the details array into
     * orders the same way GetSearchResult does.
     */
    public ArrayList<Order> GetMyOpenedOrdersResult(Context ctx)
    {
        Order OrderInfo = null;
        ArrayList<Order> orders = new ArrayList<>();
        try {
            String query = "?token=" + URLEncoder.encode(this.token,"UTF-8");

            Sender sender = new Sender(ctx,"api/Sales/",query,"GET");
            String res = sender.Execute();

            JSONObject jb = new JSONObject(res);

            if(jb.getString("status").contains("Valid"))
            {
                JSONArray orderList = jb.getJSONArray("details");
                for (int i=0; i < orderList.length(); i++)
                {
                    JSONObject ord_j = (JSONObject) orderList.get(i);
                    OrderInfo = new Order(ctx,ord_j);
                    orders.add(OrderInfo);
                }
            }
        } catch (IOException e) {

        } catch (JSONException e) {

        }
        return orders;
    }

    /**
     * Starts from a blank Order built with the no-argument constructor, so the caller gets that
     * object instead of null when the request fails or the status lacks Valid. Here details is
     * read as a single object, not an array.
     */
    public Order GetOrderDetailsResult(Context ctx, int OrderID)
    {
        Order OrderDetails = new Order();
        try {

            String query = "?id=" + OrderID +"&token=" + URLEncoder.encode(this.token,"UTF-8");

            Sender sender = new Sender(ctx,"api/Sales/",query,"GET");
            sender.setProgress(false);
            String res = sender.Execute();

            JSONObject jb = new JSONObject(res);

            if(jb.getString("status").contains("Valid"))
            {
                JSONObject order_j = jb.getJSONObject("details");

                OrderDetails = new Order(ctx,order_j);
            }
        } catch (IOException e) {

        } catch (JSONException e) {

        }
        return OrderDetails;
    }

    /**
     * Maps each entry's id, name_ar and name_en onto a new Branch; the other setters follow the
     * same pattern with their own keys.
     */
    private void setBranches(JSONArray JA)
    {
        JSONObject jb;
        Branches = new ArrayList<>();
        try {
            for (int i = 0; i < JA.length(); i++) {
                jb = JA.getJSONObject(i);

                Branch BR = new Branch();
                BR.BranchID = jb.getInt("id");
                BR.ArabicBranchName = jb.getString("name_ar");
                BR.EnglishBranchName = jb.getString("name_en");

                Branches.add(BR);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setWarehouses(JSONArray JA)
    {
        JSONObject jb;
        Warehouses = new ArrayList<>();
        try {
            for (int i = 0; i < JA.length(); i++) {
                jb = JA.getJSONObject(i);

                Warehouse WH = new Warehouse();
                WH.WarehouseID = jb.getInt("id");
                WH.BranchID = jb.getInt("branch_id");
                WH.ArabicWarehouseName = jb.getString("name_ar");
                WH.EnglishWarehouseName = jb.getString("name_en");

                Warehouses.add(WH);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setCustomers(JSONArray JA)
    {
        JSONObject jb;
        Customers = new ArrayList<>();
        try {
            for (int i = 0; i < JA.length(); i++) {
                jb = JA.getJSONObject(i);

                Customer CSTMR = new Customer();
                CSTMR.CustomerID = jb.getInt("id");
                CSTMR.ArabicCustomerName = jb.getString("name_ar");
                CSTMR.EnglishCustomerName = jb.getString("name_en");

                Customers.add(CSTMR);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setEmployees(JSONArray JA)
    {
        JSONObject jb;
        Employees = new ArrayList<>();
        try {
            for (int i = 0; i < JA.length(); i++) {
                jb = JA.getJSONObject(i);

                Employee EMP = new Employee();
                EMP.EmployeeID = jb.getInt("id");
                EMP.ArabicFullName = jb.getString("name_ar");
                EMP.EnglishFullName = jb.getString("name_en");

                Employees.add(EMP);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setStatus(JSONArray JA)
    {
        JSONObject jb;
        OrdersStatus = new ArrayList<>();
        try {
            for (int i = 0; i < JA.length(); i++) {
                jb = JA.getJSONObject(i);

                com.galromex.crmdomain.lkp.OrderStatus Status = new com.galromex.crmdomain.lkp.OrderStatus();
                Status.StatusID = jb.getInt("id");
                Status.ArabicStatusName = jb.getString("name_ar");
                Status.EnglishStatusName = jb.getString("name_en");
                // Status entries also carry color_code, a key the other lookup lists do not read.
                Status.ColorCode = jb.getString("color_code");

                OrdersStatus.add(Status);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the whole list without breaking, so with duplicate IDs the last match wins. When
     * nothing matches, including the empty list before getSearchForm, a new blank Customer is
     * returned rather than null. For example, CustomerID 0 against IDs 5 and 7 yields the blank
     * object.
     */
    public Customer getSelectedCustomer()
    {
        Customer CSTMR = new Customer();

        for (int i = 0; i < Customers.size(); i++)
        {
            Customer EACHCSTMR = Customers.get(i);
            if (EACHCSTMR.CustomerID == CustomerID)
            {
                CSTMR = EACHCSTMR;
            }
        }

        return CSTMR;
    }

    /**
     * Uses the same scan as getSelectedCustomer, matching WarehouseID against the loaded
     * warehouses and falling back to a blank Warehouse.
     */
    public Warehouse getSelectedWarehouse()
    {
        Warehouse WH = new Warehouse();

        for (int i = 0; i < Warehouses.size(); i++)
        {
            Warehouse EACHWH = Warehouses.get(i);
            if (EACHWH.WarehouseID == WarehouseID)
            {
                WH = EACHWH;
            }
        }

        return WH;
    }

    /**
     * Uses the same scan, matching EmpID against each EmployeeID and falling back to a blank
     * Employee.
     */
    public Employee getSelectedEmployee()
    {
        Employee EMP = new Employee();

        for (int i = 0; i < Employees.size(); i++)
        {
            Employee EACHEMP = Employees.get(i);
            if (EACHEMP.EmployeeID == EmpID)
            {
                EMP = EACHEMP;
            }
        }

        return EMP;
    }
}
