/*
 * Holds a signed-in user's identity, permission flags and visit settings, and calls the server's
 * auth path to fill them. login and checkToken send a GET with the device serial plus either
 * credentials or the stored token. On a status containing "Authorized" they copy the reply's
 * details and settings objects into the fields; otherwise they reset those fields to empty, zero
 * or false. forgetAccount and setFMS only return the server's status and messages. Each call
 * builds its query by hand, sends it through Sender and reports errors as a RequestResult instead
 * of throwing JSON or I/O exceptions.
 */
package com.galromex.crmdomain.control;

import android.content.Context;

import com.galromex.apiconnection.Sender;
import com.galromex.crmdomain.control.settings.Setting;
import com.galromex.crmdomain.lkp.RequestResult;

import java.io.IOException;
import java.io.Serializable;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable {
    public int UserID;
    public String Token;
    public String NotificationToken;
    /**
     * Device serial, sent as the imei parameter; set it before login or checkToken. It is appended
     * to the query as is, unlike the encoded values.
     */
    public String Serial;
    public String Password;
    public String eMail;
    public String MainURL;
    public String ArabicFullName;
    public String EnglishFullName;
    public String Mobile;
    public String ProfilePhotoURL;
    public boolean IsActive;
    public boolean AddVisits;
    public boolean SupervisingVisits;
    public boolean AddSalesOrders;
    public boolean SupervisingSalesOrders;
    public boolean AddReceiptVouchers;
    public boolean AddPaymentVouchers;
    public boolean SupervisingVouchers;
    public boolean AddReturnOrders;
    public boolean ManageDeliveryRequest;
    public boolean SupervisingDelivery;
    public boolean SupervisingReturnOrders;
    public boolean SupervisingWarehouses;
    public boolean ViewingWarehouses;
    public boolean AddPartners;
    /**
     * Each constructor creates a fresh Setting, and no method here changes it.
     */
    public Setting CurrentSettings;
    /**
     * Taken from the reply's settings object; zero after a rejected login or token check.
     */
    public int MaxVisitDuration;
    public boolean StopAddVisitWhilePending;
    /**
     * Context handed to every Sender. The no-argument constructor leaves it null, while login and
     * forgetAccount, which show a dialog, need a non-null AppCompatActivity here.
     */
    private Context currentContext;

    public User(Context context, String email, String password) {
        super();
        currentContext = context;
        eMail = email;
        Password = password;
        CurrentSettings = new Setting();
    }

    /**
     * Enough for forgetAccount, which needs only the email.
     */
    public User(Context context, String email) {
        super();
        currentContext = context;
        eMail = email;
        CurrentSettings = new Setting();
    }

    public User(Context context) {
        super();
        currentContext = context;
        CurrentSettings = new Setting();
    }

    public User() {
        super();
        CurrentSettings = new Setting();
    }

    /**
     * Sends the serial, encoded email and encoded password as a GET with a progress dialog. It
     * returns the server's status and messages and updates the fields as a side effect.
     */
    public RequestResult login() {
        RequestResult requestResult = new RequestResult();
        try {
            String parameters = "?imei=" + Serial + "&email=" + URLEncoder.encode(eMail, "UTF-8") + "&password=" +
                    URLEncoder.encode(Password, "UTF-8");
            String data = new Sender(currentContext, "api/Auth/", parameters, "GET").Execute();
            JSONObject jsonObject = new JSONObject(data);
            requestResult.Status = jsonObject.getString("status");
            requestResult.ArabicMessage = jsonObject.getString("message_ar");
            requestResult.EnglishMessage = jsonObject.getString("message_en");
            // Substring match on the status. The details and settings objects are read only in
            // this branch. If a key is missing, the JSONException stops the copying midway: fields
            // already assigned keep their new values and the result status becomes "Error".
            if (requestResult.Status.contains("Authorized")) {
                JSONObject detailsObject = jsonObject.getJSONObject("details");
                UserID = detailsObject.getInt("userId");
                Token = detailsObject.getString("token");
                ArabicFullName = detailsObject.getString("fullName_ar");
                EnglishFullName = detailsObject.getString("fullName_en");
                Mobile = detailsObject.getString("mobile");
                eMail = detailsObject.getString("email");
                ProfilePhotoURL = detailsObject.getString("profile_url");
                IsActive = detailsObject.getBoolean("isActive");
                AddPartners = detailsObject.getBoolean("add_partners");
                AddVisits = detailsObject.getBoolean("add_visits");
                SupervisingVisits = detailsObject.getBoolean("supervising_visits");
                AddSalesOrders = detailsObject.getBoolean("add_sales_orders");
                SupervisingSalesOrders = detailsObject.getBoolean("supervising_sales_orders");
                ManageDeliveryRequest = detailsObject.getBoolean("manage_delivery_request");
                SupervisingDelivery = detailsObject.getBoolean("supervising_delivery");
                AddReceiptVouchers = detailsObject.getBoolean("add_receipt_vouchers");
                AddPaymentVouchers = detailsObject.getBoolean("add_payment_vouchers");
                SupervisingVouchers = detailsObject.getBoolean("supervising_vouchers");
                AddReturnOrders = detailsObject.getBoolean("add_return_orders");
                SupervisingReturnOrders = detailsObject.getBoolean("supervising_return_orders");
                SupervisingWarehouses = detailsObject.getBoolean("supervising_warehouses");
                ViewingWarehouses = detailsObject.getBoolean("viewing_warehouses");

                // settings sits at the top level of the reply, beside details, not inside it.
                JSONObject settingsObject = jsonObject.getJSONObject("settings");
                MaxVisitDuration = settingsObject.getInt("maximum_visit_duration");
                StopAddVisitWhilePending = settingsObject.getBoolean("stop_add_visit_while_pending");

            } else {
                AddPartners = false;
                ManageDeliveryRequest = false;
                SupervisingDelivery = false;
                SupervisingWarehouses = false;
                ViewingWarehouses = false;
                UserID = 0;
                // An empty Token here means a later checkToken or setFMS sends an empty token.
                Token = "";
                ArabicFullName = "";
                EnglishFullName = "";
                Mobile = "";
                eMail = "";
                ProfilePhotoURL = "";
                IsActive = false;
                AddVisits = false;
                SupervisingVisits = false;
                AddSalesOrders = false;
                SupervisingSalesOrders = false;
                AddReceiptVouchers = false;
                AddPaymentVouchers = false;
                SupervisingVouchers = false;
                AddReturnOrders = false;
                SupervisingReturnOrders = false;
                MaxVisitDuration = 0;
                StopAddVisitWhilePending = false;
            }
        } catch (IOException e) {
            requestResult.Status = "ConnectionError";
            requestResult.ArabicMessage = "تعذر الاتصال بالخادم";
            requestResult.EnglishMessage = "Could not connect to server";
        } catch (JSONException e) {
            requestResult.Status = "Error";
            requestResult.EnglishMessage = "Cannot process data";
            requestResult.ArabicMessage = "تعذر معالجه البيانات";
        }

        return requestResult;
    }

    /**
     * Sends only the encoded email to the same auth path as login. The reply is reported but no
     * field changes. eMail must be set, and a dialog is shown.
     */
    public RequestResult forgetAccount() {
        RequestResult requestResult = new RequestResult();
        try {
            String parameters = "?email=" + URLEncoder.encode(eMail, "UTF-8");
            String data = new Sender(currentContext, "api/Auth/", parameters, "GET").Execute();
            JSONObject jsonObject = new JSONObject(data);
            requestResult.Status = jsonObject.getString("status");
            requestResult.ArabicMessage = jsonObject.getString("message_ar");
            requestResult.EnglishMessage = jsonObject.getString("message_en");
        } catch (IOException e) {
            requestResult.Status = "ConnectionError";
            requestResult.ArabicMessage = "تعذر الاتصال بالخادم";
            requestResult.EnglishMessage = "Could not connect to server";
        } catch (JSONException e) {
            requestResult.Status = "Error";
            requestResult.EnglishMessage = "Cannot process data";
            requestResult.ArabicMessage = "تعذر معالجه البيانات";
        }

        return requestResult;
    }

    /**
     * Login by stored token instead of credentials: it sends the serial and Token with no dialog.
     * On success Token is replaced by the one in the reply, and a rejection triggers the same
     * reset as login.
     */
    public RequestResult checkToken() {
        RequestResult requestResult = new RequestResult();
        try {
            String parameters = "?imei=" + Serial + "&token=" + URLEncoder.encode(Token, "UTF-8");
            Sender sender = new Sender(currentContext, "api/Auth/", parameters, "GET");
            sender.setProgress(false);
            String data = sender.Execute();
            JSONObject jsonObject = new JSONObject(data);
            requestResult.Status = jsonObject.getString("status");
            requestResult.ArabicMessage = jsonObject.getString("message_ar");
            requestResult.EnglishMessage = jsonObject.getString("message_en");
            // Same substring test and field copy as login, so a change to the reply's keys must be
            // made in both places.
            if (requestResult.Status.contains("Authorized")) {
                JSONObject detailsObject = jsonObject.getJSONObject("details");
                UserID = detailsObject.getInt("userId");
                Token = detailsObject.getString("token");
                ArabicFullName = detailsObject.getString("fullName_ar");
                EnglishFullName = detailsObject.getString("fullName_en");
                Mobile = detailsObject.getString("mobile");
                eMail = detailsObject.getString("email");
                ProfilePhotoURL = detailsObject.getString("profile_url");
                IsActive = detailsObject.getBoolean("isActive");
                AddPartners = detailsObject.getBoolean("add_partners");
                AddVisits = detailsObject.getBoolean("add_visits");
                SupervisingVisits = detailsObject.getBoolean("supervising_visits");
                AddSalesOrders = detailsObject.getBoolean("add_sales_orders");
                SupervisingSalesOrders = detailsObject.getBoolean("supervising_sales_orders");
                ManageDeliveryRequest = detailsObject.getBoolean("manage_delivery_request");
                SupervisingDelivery = detailsObject.getBoolean("supervising_delivery");
                AddReceiptVouchers = detailsObject.getBoolean("add_receipt_vouchers");
                AddPaymentVouchers = detailsObject.getBoolean("add_payment_vouchers");
                SupervisingVouchers = detailsObject.getBoolean("supervising_vouchers");
                AddReturnOrders = detailsObject.getBoolean("add_return_orders");
                SupervisingReturnOrders = detailsObject.getBoolean("supervising_return_orders");
                SupervisingWarehouses = detailsObject.getBoolean("supervising_warehouses");
                ViewingWarehouses = detailsObject.getBoolean("viewing_warehouses");

                JSONObject settingsObject = jsonObject.getJSONObject("settings");
                MaxVisitDuration = settingsObject.getInt("maximum_visit_duration");
                StopAddVisitWhilePending = settingsObject.getBoolean("stop_add_visit_while_pending");
            } else {
                AddPartners = false;
                ManageDeliveryRequest = false;
                SupervisingDelivery = false;
                SupervisingWarehouses = false;
                ViewingWarehouses = false;
                UserID = 0;
                Token = "";
                ArabicFullName = "";
                EnglishFullName = "";
                Mobile = "";
                eMail = "";
                ProfilePhotoURL = "";
                IsActive = false;
                AddVisits = false;
                SupervisingVisits = false;
                AddSalesOrders = false;
                SupervisingSalesOrders = false;
                AddReceiptVouchers = false;
                AddPaymentVouchers = false;
                SupervisingVouchers = false;
                AddReturnOrders = false;
                SupervisingReturnOrders = false;
                MaxVisitDuration = 0;
                StopAddVisitWhilePending = false;
            }
        } catch (IOException e) {
            requestResult.Status = "ConnectionError";
            requestResult.ArabicMessage = "تعذر الاتصال بالخادم";
            requestResult.EnglishMessage = "Could not connect to server";
        } catch (JSONException e) {
            requestResult.Status = "Error";
            requestResult.EnglishMessage = "Cannot process data";
            requestResult.ArabicMessage = "تعذر معالجه البيانات";
        }

        return requestResult;
    }

    /**
     * Registers NotificationToken with the server as a POST on the auth path, with both values in
     * the query string and no body. It runs without a dialog. Token and NotificationToken must
     * both be set first.
     */
    public RequestResult setFMS() {
        RequestResult requestResult = new RequestResult();
        try {
            String parameters = "?token=" + URLEncoder.encode(Token, "UTF-8") + "&firebase_id=" +
                    URLEncoder.encode(NotificationToken, "UTF-8");
            Sender sender = new Sender(currentContext, "api/Auth/", parameters, "POST");
            sender.setProgress(false);
            String data = sender.Execute();
            JSONObject jsonObject = new JSONObject(data);
            requestResult.Status = jsonObject.getString("status");
            requestResult.ArabicMessage = jsonObject.getString("message_ar");
            requestResult.EnglishMessage = jsonObject.getString("message_en");

        } catch (IOException e) {
            requestResult.Status = "ConnectionError";
            requestResult.ArabicMessage = "تعذر الاتصال بالخادم";
            requestResult.EnglishMessage = "Could not connect to server";
        } catch (JSONException e) {
            requestResult.Status = "Error";
            requestResult.EnglishMessage = "Cannot process data";
            requestResult.ArabicMessage = "تعذر معالجه البيانات";
        }
        return requestResult;
    }

}
