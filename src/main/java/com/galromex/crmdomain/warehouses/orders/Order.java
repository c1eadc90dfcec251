/*
 * Models a sales order on the device and moves it between a local database, a JSON web API and the
 * screens that show totals. An order is built empty, loaded by id from local storage, or parsed
 * from server JSON with its items and status history. Each local edit goes through a
 * LocalDBConnection opened just for that call. The money helpers walk Items on every call and
 * return two-decimal ASCII strings. SubmitOrder sends the header and Items as a JSON body,
 * ConfirmOrder and CancelOrder send only the id and a flag, and all three turn transport and parse
 * failures into bilingual RequestResult messages.
 */
package com.galromex.crmdomain.warehouses.orders;

import android.content.Context;

import com.galromex.apiconnection.Sender;
import com.galromex.crmdomain.LocalDB.LocalDBConnection;
import com.galromex.crmdomain.control.partners.Customer;
import com.galromex.crmdomain.lkp.RequestResult;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order {

    public int OrderID;
    public int OrderCode;
    public int CustomerID;
    public String ArabicCustomerName;
    public String EnglishCustomerName;
    public int BranchID;
    public String ArabicBranchName;
    public String EnglishBranchName;
    public int WarehouseID;
    public String ArabicWarehouseName;
    public String EnglishWarehouseName;
    public int EmployeeID;
    public String ArabicEmployeeName;
    public String EnglishEmployeeName;
    public String ArabicAddress;
    public String EnglishAddress;
    public String Lng;
    public String Lat;
    public String RequestDate;
    public String DeliveryDate;
    public String Notes;
    /**
     * Boxed, so it stays null after the empty constructors until it is parsed, loaded or set.
     */
    public Boolean IsConfirmed;
    /**
     * Not read from server JSON; getOrder copies it into the customer's PriceGroupID.
     */
    public int PriceID;
    public String StatusColor;
    public ArrayList<OrderItem> Items;
    public ArrayList<OrderStatus> StatusList;

    /**
     * Filled only through getOrder, and so by the id constructor; the other constructors leave it
     * null.
     */
    public Customer customer;

    /**
     * Null after the no-argument constructor, so methods that open a LocalDBConnection from this
     * field need one of the Context constructors first.
     */
    private Context currentContext;

    public Order(Context Context){
        this.currentContext = Context;

        this.Items = new ArrayList<>();
        this.StatusList = new ArrayList<>();
    }

    public Order(Context Context, int OrderID){
        this.currentContext = Context;
        this.OrderID = OrderID;

        this.Items = new ArrayList<>();
        this.StatusList = new ArrayList<>();

        // Loads a second Order from local storage and copies a subset of its fields; OrderCode,
        // Notes, PriceID, employee and branch names are not copied, and Items and StatusList stay
        // empty until getItems is called.
        Order order = this.getOrder();

        this.ArabicWarehouseName = order.ArabicWarehouseName;
        this.ArabicAddress = order.ArabicAddress;
        this.ArabicCustomerName = order.ArabicCustomerName;
        this.CustomerID = order.CustomerID;
        this.BranchID = order.BranchID;
        this.WarehouseID = order.WarehouseID;
        this.EnglishWarehouseName = order.EnglishWarehouseName;
        this.EnglishAddress = order.EnglishAddress;
        this.EnglishCustomerName = order.EnglishCustomerName;
        this.Lng = order.Lng;
        this.Lat = order.Lat;
        this.DeliveryDate = order.DeliveryDate;
        this.RequestDate = order.RequestDate;
        this.IsConfirmed = (order.IsConfirmed);

        this.customer = order.customer;
    }

    public Order(){
        this.Items = new ArrayList<>();
        this.StatusList = new ArrayList<>();
    }

    public Order(Context Context, JSONObject object){
        this.currentContext = Context;

        this.Items = new ArrayList<>();
        this.StatusList = new ArrayList<>();

        // A missing or mistyped key stops parsing at that point: fields and items read before it
        // keep their values, the rest keep defaults, and the exception is only printed.
        try {
            this.OrderID = object.getInt("id");
            this.OrderCode = object.getInt("code");
            this.CustomerID = object.getInt("partner_id");
            this.ArabicCustomerName = object.getString("partner_ar");
            this.EnglishCustomerName = object.getString("partner_en");
            this.BranchID = object.getInt("branch_id");
            this.ArabicBranchName = object.getString("branch_ar");
            this.EnglishBranchName = object.getString("branch_en");
            this.WarehouseID = object.getInt("warehouse_id");
            this.ArabicWarehouseName = object.getString("warehouse_ar");
            this.EnglishWarehouseName = object.getString("warehouse_en");
            this.EmployeeID = object.getInt("emp_id");
            this.ArabicEmployeeName = object.getString("emp_ar");
            this.EnglishEmployeeName = object.getString("emp_en");
            this.ArabicAddress = object.getString("address_ar");
            this.EnglishAddress = object.getString("address_en");
            this.Lng = object.getString("lng");
            this.Lat = object.getString("lat");
            this.RequestDate = object.getString("operation_date");
            this.DeliveryDate = object.getString("delivery_date");
            this.Notes = object.getString("notes");
            this.IsConfirmed = object.getBoolean("is_confirmed");

            JSONArray ItemsArray = object.getJSONArray("items");
            for(int i = 0; i < ItemsArray.length(); i++){
                OrderItem item = new OrderItem(this.currentContext, ItemsArray.getJSONObject(i));
                // The item's JSON carries no order id, so each line takes this order's id.
                item.OrderID = this.OrderID;
                this.Items.add(item);
            }

            JSONArray StatusArray = object.getJSONArray("status");
            for(int i = 0; i < StatusArray.length(); i++){
                // Status entries keep the server's order; getCurrentStatus later picks the flagged
                // one from this list.
                this.StatusList.add(new OrderStatus(StatusArray.getJSONObject(i)));
            }

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public RequestResult AddOrder(Context Context){
        RequestResult result = new RequestResult();
        LocalDBConnection con = new LocalDBConnection(Context);

        // The store's returned id replaces OrderID even on failure, so a value of 0 or less both
        // marks the error and overwrites any earlier id.
        this.OrderID = con.setOrder(this);

        if(this.OrderID > 0){
            result.Status = "Success";
        } else {
            result.EnglishMessage = "Error while saving data";
            result.ArabicMessage = "خطأ عند حفظ البيانات";
        }

        return result;
    }

    public RequestResult setDate(){
        RequestResult result = new RequestResult();
        LocalDBConnection con = new LocalDBConnection(this.currentContext);

        // Unlike AddOrder, this uses the stored context, so the order must have been built with
        // one.
        if(con.setOrderDate(this)){
            result.Status = "Success";
        } else {
            result.EnglishMessage = "Error while saving data";
            result.ArabicMessage = "خطأ عند حفظ البيانات";
        }

        return result;
    }

    public RequestResult setPlace(){
        RequestResult result = new RequestResult();
        LocalDBConnection con = new LocalDBConnection(this.currentContext);

        if(con.setOrderPlace(this)){
            result.Status = "Success";
        } else {
            result.EnglishMessage = "Error while saving data";
            result.ArabicMessage = "خطأ عند حفظ البيانات";
        }

        return result;
    }

    /**
     * Counts each line once, preferring DefaultQuantity when it is positive; for example
     * DefaultQuantity 0 with Quantity 3 adds 3, while DefaultQuantity 2 with Quantity 5 adds 2.
     * The Double fields are unboxed, so a null one throws.
     */
    public Double getQuantities(){
        Double quantity = Double.valueOf("0");
        for(OrderItem item : this.Items){
            if(item.DefaultQuantity > 0){
                quantity = quantity + item.DefaultQuantity;
            }else {
                quantity = quantity + item.Quantity;
            }
        }
        return quantity;
    }

    /**
     * Gross total before discount and VAT; for example lines of 12.5 × 2 and 3 × 1 give 28,
     * returned as "28.00".
     */
    public String getTotalPrice(){
        Double total = Double.valueOf("0");

        for(OrderItem item : this.Items){
            total = total + (item.UnitPrice * item.Quantity);
        }

        return this.arabicToDecimal(String.format(Locale.US, "%.2f", total));
    }

    /**
     * VAT is a percentage taken on the discounted unit price; for example price 10, discount 1,
     * quantity 2 and VAT 14 give 9 × 2 × 0.14 = 2.52.
     */
    public String getTotalVAT(){
        Double total = Double.valueOf("0");

        for(OrderItem item : this.Items){
            total = total + ((item.UnitPrice - item.Discount) * item.Quantity * (item.VAT / 100));
        }

        return this.arabicToDecimal(String.format(Locale.US, "%.2f", total));
    }

    public String getTotalDiscount(){
        Double total = Double.valueOf("0");

        for(OrderItem item : this.Items){
            total = total + (item.Discount * item.Quantity);
        }

        return this.arabicToDecimal(String.format(Locale.US, "%.2f", total));
    }

    /**
     * AfterDiscount collects the gross UnitPrice × Quantity and the discount comes off only at the
     * end; with the line price 10, discount 1, quantity 2, VAT 14 this gives (20 − 2) + 2.52 =
     * "20.52".
     */
    public String getFinalPrice(){
        Double AfterDiscount = Double.valueOf("0");
        Double Discount = Double.valueOf("0");
        Double VAT = Double.valueOf("0");

        for(OrderItem item : this.Items){
            Discount = Discount + (item.Discount * item.Quantity);
            AfterDiscount = AfterDiscount + (item.UnitPrice * item.Quantity);
            VAT = VAT + ((item.UnitPrice - item.Discount) * item.Quantity * (item.VAT / 100));
        }

        return this.arabicToDecimal(String.format(Locale.US, "%.2f", (AfterDiscount - Discount) + VAT));
    }

    /**
     * If several entries are flagged, the last one wins; with none flagged, a fresh empty
     * OrderStatus is returned instead of null.
     */
    public OrderStatus getCurrentStatus(){
        OrderStatus status = new OrderStatus();
        for(OrderStatus currentstatus : this.StatusList){
            if(currentstatus.IsCurrentStatus){
                status = currentstatus;
            }
        }
        return status;
    }

    public void getItems(){
        // The old list is cleared and then replaced by the list the store returns, so any caller
        // still holding the old Items reference sees an empty list.
        this.Items.clear();

        LocalDBConnection con = new LocalDBConnection( this.currentContext);
        this.Items = con.getOrderItems(this.OrderID);
    }

    public void addOrderItem(OrderItem Item){
        // The item is stamped with this order's id before it is kept in memory and written, so the
        // stored row belongs to this order.
        Item.OrderID = this.OrderID;
        this.Items.add(Item);


        LocalDBConnection con = new LocalDBConnection( this.currentContext);
        con.setOrderItem(Item);
    }

    /**
     * Writes only to storage; the in-memory Items list is left as it is.
     */
    public void editOrderItem(OrderItem Item){
        LocalDBConnection con = new LocalDBConnection( this.currentContext);
        con.updateOrderItem(Item);
    }

    public static ArrayList<Order> getOpeningOrders(Context Context){
        LocalDBConnection con = new LocalDBConnection( Context);
        return con.getOpeningOrders();
    }

    /**
     * Builds a Customer from the loaded order's own columns so screens can show the partner
     * without a separate lookup.
     */
    public Order getOrder(){
        LocalDBConnection con = new LocalDBConnection( this.currentContext);
        Order order = con.getOrder(this.OrderID);

        order.customer = new Customer();

        order.customer.CustomerID = order.CustomerID;
        order.customer.BranchID = order.BranchID;
        order.customer.ArabicAddressName = order.ArabicAddress;
        order.customer.ArabicCustomerName = order.ArabicCustomerName;
        order.customer.EnglishAddressName = order.EnglishAddress;
        order.customer.EnglishCustomerName = order.EnglishCustomerName;
        order.customer.PriceGroupID = order.PriceID;

        return order;
    }

    public void deleteOrder(){
        LocalDBConnection con = new LocalDBConnection( this.currentContext);
        con.deleteOrder(this.OrderID);
    }

    private void updateOrderItem(OrderItem item){
        LocalDBConnection con = new LocalDBConnection( this.currentContext);
        con.updateOrderItem(item);
    }

    /**
     * The row is found by its order, product and unit ids together; Items in memory is not
     * changed.
     */
    public void deleteOrderItem(OrderItem item){
        LocalDBConnection con = new LocalDBConnection(this.currentContext);
        con.deleteOrderItem(item.OrderID, item.ProductID, item.UnitID);
    }

    public RequestResult SubmitOrder(Context Context, String token){
        RequestResult result =  new RequestResult();

        try {
            // The token is URL-encoded into the query string; a failure of the UTF-8 encoding is
            // an IOException and lands in the "Cannot reach to server" branch.
            String parameters = "?token=" + URLEncoder.encode(token, "UTF-8");

            // The JSON body is passed through arabicToDecimal so any Arabic-Indic digits in user
            // text reach the server as ASCII digits.
            byte[] Step = this.arabicToDecimal(this.GetStep()).getBytes("UTF-8");
            String Url = "api/Sales/";

            String response = new Sender(Context, Url, parameters, Step, "POST").Execute();
            // The reply must be a JSON object holding status, message_ar and message_en; a missing
            // key gives the "Cannot process data" result.
            JSONObject jobj = new JSONObject(response);

            result.Status = jobj.getString("status");
            result.ArabicMessage = jobj.getString("message_ar");
            result.EnglishMessage = jobj.getString("message_en");

        }catch (IOException ex){
            result.Status = "Error";
            result.EnglishMessage = "Cannot reach to server";
            result.ArabicMessage = "لا يمكن الاتصال بالخادم";
        }catch (JSONException ex){
            result.Status = "Error";
            result.EnglishMessage = "Cannot process data";
            result.ArabicMessage = "تعذر معالجه البيانات";
        }

        return result;
    }

    public RequestResult ConfirmOrder(Context Context, String token){
        RequestResult result =  new RequestResult();

        try {
            // No body is sent; the order id and the confirm flag travel in the query string.
            String parameters = "?id=" + this.OrderID + "&flag=confirm&token=" + URLEncoder.encode(token, "UTF-8");
            String Url = "api/Sales/";

            String response = new Sender(Context, Url, parameters, "POST").Execute();
            JSONObject jobj = new JSONObject(response);

            result.Status = jobj.getString("status");
            result.ArabicMessage = jobj.getString("message_ar");
            result.EnglishMessage = jobj.getString("message_en");

        }catch (IOException ex){
            result.Status = "Error";
            result.EnglishMessage = "Cannot reach to server";
            result.ArabicMessage = "لا يمكن الاتصال بالخادم";
        }catch (JSONException ex){
            result.Status = "Error";
            result.EnglishMessage = "Cannot process data";
            result.ArabicMessage = "تعذر معالجه البيانات";
        }

        return result;
    }

    public RequestResult CancelOrder(Context Context, String token){
        RequestResult result =  new RequestResult();

        try {
            // Same request shape as ConfirmOrder, differing only in the cancel flag.
            String parameters = "?id=" + this.OrderID + "&flag=cancel&token=" + URLEncoder.encode(token, "UTF-8");
            String Url = "api/Sales/";

            String response = new Sender(Context, Url, parameters, "POST").Execute();
            JSONObject jobj = new JSONObject(response);

            result.Status = jobj.getString("status");
            result.ArabicMessage = jobj.getString("message_ar");
            result.EnglishMessage = jobj.getString("message_en");

        }catch (IOException ex){
            result.Status = "Error";
            result.EnglishMessage = "Cannot reach to server";
            result.ArabicMessage = "لا يمكن الاتصال بالخادم";
        }catch (JSONException ex){
            result.Status = "Error";
            result.EnglishMessage = "Cannot process data";
            result.ArabicMessage = "تعذر معالجه البيانات";
        }

        return result;
    }

    private String GetStep(){
        // The payload carries neither the order's id nor its request date, and product_code is
        // always sent as an empty string.
        JSONObject object = new JSONObject();

        try
        {
            object.put("delivery_date", DeliveryDate);
            object.put("branch_id", this.BranchID);
            object.put("warehouse_id", this.WarehouseID);
            object.put("partner_id", this.CustomerID);
            object.put("lat", this.Lat);
            object.put("lng", this.Lng);
            object.put("address_ar", this.ArabicAddress);
            object.put("address_en", this.EnglishAddress);
            object.put("is_confirmed", this.IsConfirmed);
            object.put("notes", this.Notes);

            JSONArray array = new JSONArray();

            for(OrderItem item : this.Items){
                JSONObject itemObject = new JSONObject();

                itemObject.put("item_id", item.ItemID);
                itemObject.put("product_id", item.ProductID);
                itemObject.put("unit_id", item.UnitID);
                itemObject.put("default_unit_id", item.DefaultUnitID);
                itemObject.put("qty", item.Quantity);
                itemObject.put("default_qty", item.DefaultQuantity);
                itemObject.put("discount", item.Discount);
                itemObject.put("unit_price", item.UnitPrice);
                itemObject.put("default_unit_price", item.DefaultUnitPrice);
                itemObject.put("product_code", "");
                itemObject.put("vat", item.VAT);

                array.put(itemObject);
            }
            object.put("items", array);

        }catch (JSONException ex){
            ex.printStackTrace();
        }

        return object.toString();
    }

    // Replaces Arabic-Indic and Extended Arabic-Indic digits with ASCII digits
    public String arabicToDecimal(String number) {
        // Maps one character to one character, so the output keeps the input's length; a null
        // input throws.
        char[] chars = new char[number.length()];
        for(int i=0;i<number.length();i++)
        {
            char ch = number.charAt(i);
            // Text from an Arabic locale or keyboard can hold Arabic-Indic digits, so this maps
            // them back to ASCII. For example, U+0663 minus
            // (0x0660 - '0') gives 0x33, the digit '3'. Every other character, separators
            // included, passes through unchanged.
            if (ch >= 0x0660 && ch <= 0x0669)
                ch -= 0x0660 - '0';
            else if (ch >= 0x06f0 && ch <= 0x06F9)
                ch -= 0x06f0 - '0';
            chars[i] = ch;
        }
        return new String(chars);
    }
}
