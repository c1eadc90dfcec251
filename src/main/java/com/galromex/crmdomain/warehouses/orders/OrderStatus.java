/*
 * Holds one entry of an order's status history: the status, its date and color, the employee
 * involved and whether it is the current one, read from a JSON object.
 */
package com.galromex.crmdomain.warehouses.orders;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderStatus {
    public int StatusID;
    public String ArabicStatusName;
    public String EnglishStatusName;
    public String StatusDate;
    public String StatusColor;
    public int EmployeeID;
    public String ArabicEmployeeName;
    public String EnglishEmployeeName;
    public boolean IsCurrentStatus;

    public OrderStatus(){}

    /**
     * Fields are read in order, so a missing key leaves that field and every later one at its
     * default while earlier ones stay set. The exception is only printed.
     */
    public OrderStatus(JSONObject status)
    {
        try {
            this.StatusID = status.getInt("status_id");
            this.ArabicStatusName = status.getString("status_ar");
            this.EnglishStatusName = status.getString("status_en");
            this.StatusDate = status.getString("status_date");
            this.StatusColor = status.getString("status_color");
            this.EmployeeID = status.getInt("emp_id");
            this.ArabicEmployeeName = status.getString("emp_name_ar");
            this.EnglishEmployeeName = status.getString("emp_name_en");
            this.IsCurrentStatus = status.getBoolean("is_current_status");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
