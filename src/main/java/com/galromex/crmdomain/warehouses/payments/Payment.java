/*
 * Models a customer payment and its calls to api/Payments/. The JSON constructor builds a payment
 * from a server record, filling the nested Customer, PaymentType and Employee objects from the
 * same flat keys. getPaymentTypes loads the choices for a payment form. AddPayment posts the
 * amount, partner, type and notes set on the instance, with the receipt bitmap as the body when
 * there is one. The plain constructor only keeps the Context for later calls.
 */
package com.galromex.crmdomain.warehouses.payments;

import android.content.Context;
import android.graphics.Bitmap;

import com.galromex.apiconnection.Sender;
import com.galromex.crmdomain.control.Employee;
import com.galromex.crmdomain.control.partners.Customer;
import com.galromex.crmdomain.lkp.PaymentType;
import com.galromex.crmdomain.lkp.RequestResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Payment {
    public int PaymentID;
    public String PaymentDate;
    public int PartnerID;
    public Customer customer;
    public int PaymentTypeID;
    public PaymentType paymentType;
    public int EmployeeID;
    public Employee employee;
    /**
     * PaymentAmount is a boxed Double, so it stays null until set; AddPayment appends it by string
     * concatenation, so 150.5 goes out as amount=150.5.
     */
    public Double PaymentAmount;
    public String PaymentNotes;
    /**
     * ReceiptPhoto holds the server's receipt_photo string, while ReceiptImage is the local bitmap
     * that AddPayment uploads.
     */
    public String ReceiptPhoto;
    public Bitmap ReceiptImage;
    public int OperatorID;
    public String ArabicOperatorName;
    public String EnglishOperatorName;
    public boolean IsReconciled;
    public String ReconciliationDate;
    public String ReconciliationNotes;
    public String ArabicStatusName;
    public String EnglishStatusName;
    public String StatusColor;

    private Context mContext;

    public Payment(Context ctx)
    {
        this.mContext = ctx;
    }

    /**
     * Reads the keys in order inside one try, so a missing key leaves that field and all later
     * ones unset. Earlier assignments stay, including nested objects already created. The
     * exception is only printed.
     */
    public Payment(Context ctx, JSONObject jb)
    {
        this.mContext = ctx;

        try {
            this.PaymentID = jb.getInt("id");
            this.PaymentDate = jb.getString("date");
            // partner_id is stored both here and on the nested customer; payment_type_id and
            // emp_id are each stored twice the same way.
            this.PartnerID = jb.getInt("partner_id");

            this.customer = new Customer();
            this.customer.CustomerID = jb.getInt("partner_id");
            this.customer.ArabicCustomerName = jb.getString("partner_name_ar");
            this.customer.EnglishCustomerName = jb.getString("partner_name_en");

            this.PaymentTypeID = jb.getInt("payment_type_id");

            this.paymentType = new PaymentType();
            this.paymentType.PaymentTypeID = jb.getInt("payment_type_id");
            this.paymentType.ArabicPaymentTypeName = jb.getString("payment_type_name_ar");
            this.paymentType.EnglishPaymentTypeName = jb.getString("payment_type_name_en");

            this.EmployeeID = jb.getInt("emp_id");
            this.employee = new Employee();
            this.employee.EmployeeID = jb.getInt("emp_id");
            this.employee.ArabicFullName = jb.getString("emp_name_ar");
            this.employee.EnglishFullName = jb.getString("emp_name_en");
            this.employee.ProfilePhoto = jb.getString("emp_photo");

            this.PaymentAmount = jb.getDouble("amount");
            this.PaymentNotes = jb.getString("notes");
            this.ReceiptPhoto = jb.getString("receipt_photo");
            this.OperatorID = jb.getInt("operator_id");
            this.ArabicOperatorName = jb.getString("operator_ar");
            this.EnglishOperatorName = jb.getString("operator_en");
            this.ReconciliationDate = jb.getString("reconciliation_date");
            this.ReconciliationNotes = jb.getString("reconciliation_notes");
            this.ArabicStatusName = jb.getString("status_ar");
            this.EnglishStatusName = jb.getString("status_en");
            this.StatusColor = jb.getString("color_code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty list when the request fails or the status lacks Valid. A JSONException
     * inside the loop keeps the types parsed before it. The types are read from
     * details.payment_types.
     */
    public ArrayList<PaymentType> getPaymentTypes(String token)
    {
        ArrayList<PaymentType> types = new ArrayList<>();
        try {
            String query = "?token=" + URLEncoder.encode(token, "UTF-8");

            Sender sender = new Sender(this.mContext, "api/Payments/", query, "GET");
            sender.setProgress(false);
            String res = sender.Execute();

            JSONObject jb = new JSONObject(res);

            if (jb.getString("status").contains("Valid")) {
                JSONObject details = jb.getJSONObject("details");
                JSONArray paymentTypes = details.getJSONArray("payment_types");

                for (int i =0; i<paymentTypes.length();i++)
                {
                    JSONObject eachType = paymentTypes.getJSONObject(i);
                    PaymentType type = new PaymentType();
                    type.PaymentTypeID = eachType.getInt("id");
                    type.ArabicPaymentTypeName = eachType.getString("name_ar");
                    type.EnglishPaymentTypeName = eachType.getString("name_en");

                    types.add(type);
                }

            }
        } catch (IOException e) {

        } catch (JSONException e) {

        }
        return types;
    }

    /**
     * Uses the ctx argument, not the stored Context, and never returns null. The server's status
     * and messages are copied whether or not the status says Valid, and local failures set Status
     * to Error with fixed messages. token and PaymentNotes must be non-null, because
     * URLEncoder.encode then throws an uncaught NullPointerException.
     */
    public RequestResult AddPayment(Context ctx,String token)
    {
        RequestResult res = new RequestResult();
        try {

            boolean hasImage = false;
            byte[] imageData = null;

            // With no bitmap, imageData stays null and hasImage=false is sent.
            if(this.ReceiptImage != null)
            {
                hasImage = true;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The bitmap is encoded as PNG into memory, and those bytes become the POST body.
                this.ReceiptImage.compress(Bitmap.CompressFormat.PNG,100,baos);
                imageData = baos.toByteArray();
            }

            String query = "?token=" + URLEncoder.encode(token,"UTF-8")
                        +"&amount=" + this.PaymentAmount
                        +"&partnerid=" + this.PartnerID
                        +"&typeid=" + this.PaymentTypeID
                        +"&notes=" + URLEncoder.encode(this.PaymentNotes,"UTF-8")
                        +"&hasImage=" + hasImage
                        +"&reciept_type=" + "1";

            Sender sender = new Sender(ctx,"api/Payments/",query,imageData,"POST");
            sender.setProgress(false);
            String result = sender.Execute();

            JSONObject jb = new JSONObject(result);

            res.Status = jb.getString("status");
            res.ArabicMessage = jb.getString("message_ar");
            res.EnglishMessage = jb.getString("message_en");

        } catch (IOException e) {
            // IOException also covers the UnsupportedEncodingException that URLEncoder declares.
            // JSONException covers a reply that cannot be parsed or lacks one of the three keys.
            res.Status = "Error";
            res.EnglishMessage = "Cannot reach to server";
            res.ArabicMessage = "لا يمكن الاتصال بالخادم";
        } catch (JSONException e) {
            res.Status = "Error";
            res.EnglishMessage = "Cannot process data";
            res.ArabicMessage = "تعذر معالجه البيانات";
        }
        return res;
    }
}
