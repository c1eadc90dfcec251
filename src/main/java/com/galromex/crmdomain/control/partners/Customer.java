/*
 * Holds one business partner's contact, location and lookup data and exchanges it with the
 * server's "api/Partners/" resource through Sender. Each request method builds a URL-encoded query
 * from this object's Lat, Lng and QRCode plus the caller's token. It then runs a Sender and parses
 * a JSON reply whose root carries status, message_ar, message_en and a details object. Replies
 * either refresh this object's fields and lists or fill a result with new Customer instances.
 * getCustomerInputs fills Categories, which AddCustomer sends back with each entry's IsSelected
 * flag. Network and parse failures become an "Error" status with fixed bilingual messages rather
 * than thrown exceptions.
 */
package com.galromex.crmdomain.control.partners;

import android.content.Context;

import com.galromex.apiconnection.Sender;
import com.galromex.crmdomain.lkp.NearestCustomerResult;
import com.galromex.crmdomain.lkp.PartnerCategory;
import com.galromex.crmdomain.lkp.QRCodeResult;
import com.galromex.crmdomain.lkp.RequestResult;
import com.galromex.crmdomain.lkp.VisitType;
import com.galromex.crmdomain.warehouses.Warehouse;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers and the request methods read and write the public fields directly. Every constructor
 * creates the three lists empty, so the request methods can clear and add to them without null
 * checks.
 */
public class Customer {
	public int CustomerID;
	public int BranchID;
	public String ArabicCustomerName;
	public String EnglishCustomerName;
	public int PriceGroupID;
	
	/**
	 * Coordinates are kept as strings: they go into queries as given and are stored back as the
	 * server's text values.
	 */
	public String Lng;
	public String Lat;
	public String Mobile;
	public String Phone;
	public String EMail;
	public String AlternateContactPerson;
	public String AlternateMobile;
	public String AlternateEMail;
	public String QRCode;
	public String ArabicAddressName;
	public String EnglishAddressName;
	/**
	 * Every Sender this object creates gets this context. The no-argument and name constructors
	 * leave it null, as do the Customer objects built for nearest-customer results.
	 */
	private Context mContext;
	public String CommercialRegisterName;
	public String CommercialRegisterCode;	
	public String ContactPerson;
	public String VATAccount;
	
	/**
	 * checkQRCode and AddCustomer fill this from "visit_types" and clear it first.
	 * getNearestCustomers fills the lists of the new Customer objects it returns instead.
	 */
	public ArrayList<VisitType> VisitTypes;
	public ArrayList<Warehouse> Warehouses;
	public ArrayList<PartnerCategory> Categories;
	
	
	public Customer(int i_customerID, String i_ArabicCustomerName, String i_EnglishCustomerName) {
		this.CustomerID = i_customerID;
		this.ArabicCustomerName = i_ArabicCustomerName;
		this.EnglishCustomerName = i_EnglishCustomerName;
		this.VisitTypes = new ArrayList<VisitType>();
		this.Warehouses = new ArrayList<Warehouse>();
		this.Categories = new ArrayList<PartnerCategory>();
	}
	public Customer() {
		this.VisitTypes = new ArrayList<VisitType>();
		this.Warehouses = new ArrayList<Warehouse>();
		this.Categories = new ArrayList<PartnerCategory>();
	}
	public Customer(Context i_Context) {
		this.mContext = i_Context;
		this.VisitTypes = new ArrayList<VisitType>();
		this.Warehouses = new ArrayList<Warehouse>();
		this.Categories = new ArrayList<PartnerCategory>();
	}
	public Customer(Context i_Context, String i_QRCode) {
		this.mContext = i_Context;
		this.QRCode = i_QRCode;
		this.VisitTypes = new ArrayList<VisitType>();
		this.Warehouses = new ArrayList<Warehouse>();
		this.Categories = new ArrayList<PartnerCategory>();
	}
	/**
	 * Longitude comes before latitude in this parameter list, the reverse of the order of the
	 * assignments below.
	 */
	public Customer(Context i_Context, String i_Lng, String i_Lat) {
		this.mContext = i_Context;
		this.Lat = i_Lat;
		this.Lng = i_Lng;
		this.VisitTypes = new ArrayList<VisitType>();
		this.Warehouses = new ArrayList<Warehouse>();
		this.Categories = new ArrayList<PartnerCategory>();
	}
	public Customer(Context i_Context, String i_QRCode, String i_Lng, String i_Lat) {
		this.mContext = i_Context;
		this.Lat = i_Lat;
		this.Lng = i_Lng;
		this.QRCode = i_QRCode;
		this.VisitTypes = new ArrayList<VisitType>();
		this.Warehouses = new ArrayList<Warehouse>();
		this.Categories = new ArrayList<PartnerCategory>();
	}

	
	/**
	 * Sends coordinates, QR code and token, then copies the customer's id, branch, names and visit
	 * types from details into this object. Lat, Lng and QRCode must be set before the call,
	 * because URLEncoder.encode throws NullPointerException on null and that exception is not
	 * caught here.
	 */
	public QRCodeResult checkQRCode(String i_Token) {
		QRCodeResult Result = new QRCodeResult();
		
		try
		{
			String Query = "?lat=" + URLEncoder.encode(this.Lat, "UTF-8") + "&lng=" + URLEncoder.encode(this.Lng, "UTF-8") +
					"&qr=" + URLEncoder.encode(this.QRCode, "UTF-8") + 
					"&token=" +  URLEncoder.encode(i_Token, "UTF-8");
			// All requests in this class share the "api/Partners/" path and differ only in query
			// parameters, HTTP method and body.
			Sender Sender = new Sender(this.mContext, "api/Partners/", Query,"GET");
			String Response = Sender.Execute();
			
			JSONObject obj_Root = new JSONObject(Response);
			Result.Status = obj_Root.getString("status");
			Result.ArabicMessage = obj_Root.getString("message_ar");
			Result.EnglishMessage = obj_Root.getString("message_en");
			
			// The status is not checked before details is read, so a reply without details ends as
			// the "Cannot process data" result. Fields are assigned one by one, so a parse error
			// part way through leaves the earlier ones already overwritten while the result
			// reports an error.
			JSONObject obj_Details = obj_Root.getJSONObject("details");
			
			this.CustomerID = obj_Details.getInt("id");
			this.BranchID = obj_Details.getInt("branch_id");
			this.ArabicCustomerName = obj_Details.getString("name_ar");
			this.EnglishCustomerName = obj_Details.getString("name_en");
			
			VisitType visitType;
			// Cleared before the loop so repeated checks do not pile up visit types from earlier
			// replies.
			this.VisitTypes.clear();
			JSONArray obj_VisitTypes = obj_Details.getJSONArray("visit_types");
			for(int v=0;v<obj_VisitTypes.length();v++){
				JSONObject obj_VisitType = obj_VisitTypes.getJSONObject(v);
				visitType = new VisitType();
				visitType.TypeID = obj_VisitType.getInt("id");
				visitType.ArabicTypeName = obj_VisitType.getString("name_ar");
				visitType.EnglishTypeName = obj_VisitType.getString("name_en");
				this.VisitTypes.add(visitType);
			}
			
		}catch (IOException ex) {
			// "Error" replaces any status already read from the reply. The same two fallbacks, one
			// for IOException and one for JSONException, appear in every request method.
			Result.Status = "Error";
			Result.EnglishMessage = "Cannot reach to server";
			Result.ArabicMessage = "لا يمكن الاتصال بالخادم";
		} catch (JSONException e) {
			Result.Status = "Error";
			Result.EnglishMessage = "Cannot process data";
			Result.ArabicMessage = "تعذر معالجه البيانات";
		}

		return Result;
	}
	
	/**
	 * Asks for customers near this object's Lat and Lng. The details object and its address text
	 * are read whatever the status. Each listed customer becomes a new Customer holding id,
	 * branch, names and visit types, with no address or warehouses.
	 */
	public NearestCustomerResult getNearestCustomers(String i_Token){
		NearestCustomerResult Result = new NearestCustomerResult();
		
		try {
			String Query = "?lat=" + URLEncoder.encode(this.Lat, "UTF-8") + "&lng=" + URLEncoder.encode(this.Lng, "UTF-8") +
					"&token=" +  URLEncoder.encode(i_Token, "UTF-8");
			Sender Sender = new Sender(this.mContext, "api/Partners/", Query, "GET");
			String Response = Sender.Execute();
			
			JSONObject obj_Root = new JSONObject(Response);
			Result.Status = obj_Root.getString("status");
			Result.ArabicMessage = obj_Root.getString("message_ar");
			Result.EnglishMessage = obj_Root.getString("message_en");
			
			JSONObject obj_Details = obj_Root.getJSONObject("details");
			Result.ArabicLocation = obj_Details.getString("address_ar");
			Result.EnglishLocation = obj_Details.getString("address_en");
			
			// This is a substring test on the server's status text. When it fails, nothing is
			// added to Result.Customers.
			if(Result.Status.contains("Valid")) {
				JSONArray obj_Customers = obj_Details.getJSONArray("customers");
				
				for(int i=0;i<obj_Customers.length(); i++) {
					JSONObject obj_Customer = obj_Customers.getJSONObject(i);
					
					// The no-argument constructor gives each listed customer empty lists ready for
					// the visit types below, and no context.
					Customer c = new Customer();
					
					c.CustomerID = obj_Customer.getInt("id");
					c.BranchID = obj_Customer.getInt("branch_id");
					c.ArabicCustomerName = obj_Customer.getString("name_ar");
					c.EnglishCustomerName = obj_Customer.getString("name_en");

					JSONArray obj_VisitTypes = obj_Customer.getJSONArray("visit_types");
					for(int j=0;j<obj_VisitTypes.length();j++) {
						JSONObject obj_VisitType = obj_VisitTypes.getJSONObject(j);
						VisitType vt = new VisitType();
						vt.TypeID = obj_VisitType.getInt("id");
						vt.ArabicTypeName = obj_VisitType.getString("name_ar");
						vt.EnglishTypeName = obj_VisitType.getString("name_en");
						
						c.VisitTypes.add(vt);
					}
					
					Result.Customers.add(c);
				}
				
			}
			
		}catch (IOException ex) {
			Result.Status = "Error";
			Result.EnglishMessage = "Cannot reach to server";
			Result.ArabicMessage = "لا يمكن الاتصال بالخادم";
		} catch (JSONException e) {
			Result.Status = "Error";
			Result.EnglishMessage = "Cannot process data";
			Result.ArabicMessage = "تعذر معالجه البيانات";
		}
		
		return Result;
	}
	/**
	 * Looks the customer up by QR code and token only. Unlike checkQRCode, it also takes address,
	 * coordinates, price group and warehouses from details and leaves VisitTypes as it was. The
	 * server's lat and lng replace whatever this object held.
	 */
	public QRCodeResult checkQRCodeWithoutGPS(String i_Token) {
		QRCodeResult Result = new QRCodeResult();
		
		try
		{
			String Query = "?qr=" + URLEncoder.encode(this.QRCode, "UTF-8") + 
					"&token=" +  URLEncoder.encode(i_Token, "UTF-8");
			Sender Sender = new Sender(this.mContext, "api/Partners/", Query,"GET");
			String Response = Sender.Execute();
			
			JSONObject obj_Root = new JSONObject(Response);
			Result.Status = obj_Root.getString("status");
			Result.ArabicMessage = obj_Root.getString("message_ar");
			Result.EnglishMessage = obj_Root.getString("message_en");
			
			JSONObject obj_Details = obj_Root.getJSONObject("details");
			
			this.CustomerID = obj_Details.getInt("id");
			this.BranchID = obj_Details.getInt("branch_id");
			this.ArabicCustomerName = obj_Details.getString("name_ar");
			this.EnglishCustomerName = obj_Details.getString("name_en");
			this.ArabicAddressName = obj_Details.getString("address_ar");
			this.EnglishAddressName = obj_Details.getString("address_en");
			this.Lat = obj_Details.getString("lat");
			this.Lng = obj_Details.getString("lng");
			this.PriceGroupID = obj_Details.getInt("price_id");
			
			// The list is cleared so it holds only the warehouses from this reply.
			this.Warehouses.clear();
			JSONArray obj_Warehouses = obj_Details.getJSONArray("warehouses");
			
			for(int w = 0; w<obj_Warehouses.length(); w++){
				JSONObject obj_Warehouse = obj_Warehouses.getJSONObject(w);
				
				Warehouse wh = new Warehouse();
				wh.WarehouseID = obj_Warehouse.getInt("warehouse_id");
				wh.ArabicWarehouseName = obj_Warehouse.getString("warehouse_ar");
				wh.EnglishWarehouseName = obj_Warehouse.getString("warehouse_en");
				
				this.Warehouses.add(wh);
			}
			
		}catch (IOException ex) {
			Result.Status = "Error";
			Result.EnglishMessage = "Cannot reach to server";
			Result.ArabicMessage = "لا يمكن الاتصال بالخادم";
		} catch (JSONException e) {
			Result.Status = "Error";
			Result.EnglishMessage = "Cannot process data";
			Result.ArabicMessage = "تعذر معالجه البيانات";
		}

		return Result;
	}

	/**
	 * Sends only the token. Compared with getNearestCustomers, each entry carries address, price
	 * group, coordinates and warehouses instead of visit types.
	 */
	public NearestCustomerResult getNearestCustomersWithoutGPS(String i_Token){
		NearestCustomerResult Result = new NearestCustomerResult();
		
		try {
			String Query = "?token=" +  URLEncoder.encode(i_Token, "UTF-8");
			Sender Sender = new Sender(this.mContext, "api/Partners/", Query, "GET");
			String Response = Sender.Execute();
			
			JSONObject obj_Root = new JSONObject(Response);
			Result.Status = obj_Root.getString("status");
			Result.ArabicMessage = obj_Root.getString("message_ar");
			Result.EnglishMessage = obj_Root.getString("message_en");
			
			JSONObject obj_Details = obj_Root.getJSONObject("details");
			Result.ArabicLocation = obj_Details.getString("address_ar");
			Result.EnglishLocation = obj_Details.getString("address_en");
			
			if(Result.Status.contains("Valid")) {
				JSONArray obj_Customers = obj_Details.getJSONArray("customers");
				
				for(int i=0;i<obj_Customers.length(); i++) {
					JSONObject obj_Customer = obj_Customers.getJSONObject(i);
					
					Customer c = new Customer();
					
					c.CustomerID = obj_Customer.getInt("id");
					c.BranchID = obj_Customer.getInt("branch_id");
					c.ArabicCustomerName = obj_Customer.getString("name_ar");
					c.EnglishCustomerName = obj_Customer.getString("name_en");
					c.ArabicAddressName = obj_Customer.getString("address_ar");
					c.EnglishAddressName = obj_Customer.getString("address_en");
					c.PriceGroupID = obj_Customer.getInt("price_id");
					c.Lng = obj_Customer.getString("lng");
					c.Lat = obj_Customer.getString("lat");

					JSONArray obj_Warehouses = obj_Customer.getJSONArray("warehouses");
					for(int j=0;j<obj_Warehouses.length();j++) {
						JSONObject obj_Warehouse = obj_Warehouses.getJSONObject(j);
						Warehouse w = new Warehouse();
						w.WarehouseID = obj_Warehouse.getInt("warehouse_id");
						w.ArabicWarehouseName = obj_Warehouse.getString("warehouse_ar");
						w.EnglishWarehouseName = obj_Warehouse.getString("warehouse_en");
						
						c.Warehouses.add(w);
					}
					
					Result.Customers.add(c);
				}
				
			}
			
		}catch (IOException ex) {
			Result.Status = "Error";
			Result.EnglishMessage = "Cannot reach to server";
			Result.ArabicMessage = "لا يمكن الاتصال بالخادم";
		} catch (JSONException e) {
			Result.Status = "Error";
			Result.EnglishMessage = "Cannot process data";
			Result.ArabicMessage = "تعذر معالجه البيانات";
		}
		
		return Result;
	}
	
	/**
	 * Requests the form inputs with flag=input. Categories is cleared only when the status
	 * contains "Valid", so an error reply or a network failure keeps the previous list. A parse
	 * error inside the loop leaves it partly filled.
	 */
	public RequestResult getCustomerInputs(String i_Token) {
		RequestResult Result = new RequestResult();
		
		try {
			// The results replace the contents of Categories. AddCustomer later sends
			// that whole list back.
			String Query = "?flag=input&token=" +  URLEncoder.encode(i_Token, "UTF-8");
			Sender Sender = new Sender(this.mContext, "api/Partners/", Query, "GET");
			String Response = Sender.Execute();

			JSONObject obj_Root = new JSONObject(Response);
			Result.Status = obj_Root.getString("status");
			Result.ArabicMessage = obj_Root.getString("message_ar");
			Result.EnglishMessage = obj_Root.getString("message_en");

			JSONObject obj_Details = obj_Root.getJSONObject("details");
			
			if(Result.Status.contains("Valid")) {
				this.Categories.clear();
				JSONArray obj_Categories = obj_Details.getJSONArray("categories");
				
				for(int c = 0;c<obj_Categories.length();c++){
					JSONObject obj_Category = obj_Categories.getJSONObject(c);
					PartnerCategory category = new PartnerCategory();
					category.CategoryID = obj_Category.getInt("id");
					category.ArabicCategoryName = obj_Category.getString("name_ar");
					category.EnglishCategoryName = obj_Category.getString("name_en");
					
					this.Categories.add(category);
				}
			}

		} catch (IOException ex) {
			Result.Status = "Error";
			Result.EnglishMessage = "Cannot reach to server";
			Result.ArabicMessage = "لا يمكن الاتصال بالخادم";
		} catch (JSONException e) {
			Result.Status = "Error";
			Result.EnglishMessage = "Cannot process data";
			Result.ArabicMessage = "تعذر معالجه البيانات";
		}

		return Result;
	}
	
	/**
	 * Posts this customer as JSON and then takes id, branch, names, visit types and warehouses
	 * from the reply. The body is getCustomerSteps' text after arabicToDecimal, encoded as UTF-8
	 * bytes. The token travels URL-encoded in the query string.
	 */
	public RequestResult AddCustomer(String i_Token) {
		RequestResult Result = new RequestResult();
		
		try {
			// The digit conversion runs over the whole JSON text, so digits inside names, phone
			// numbers and e-mail addresses change too, not only the numeric fields.
			byte[] data = arabicToDecimal(this.getCustomerSteps()).getBytes("UTF-8");
			String base64Data = URLEncoder.encode(i_Token, "UTF-8");
			Sender Sender = new Sender(this.mContext, "api/Partners/", "?token=" + base64Data, data,"POST");
			String Response = Sender.Execute();
			
			JSONObject obj_Root = new JSONObject(Response);
			Result.Status = obj_Root.getString("status");
			Result.ArabicMessage = obj_Root.getString("message_ar");
			Result.EnglishMessage = obj_Root.getString("message_en");
			
			JSONObject obj_Details = obj_Root.getJSONObject("details");
			
			// The reply's id replaces CustomerID, which getCustomerSteps sent as 0 unless it had
			// already been set.
			this.CustomerID = obj_Details.getInt("id");
			this.BranchID = obj_Details.getInt("branch_id");
			this.ArabicCustomerName = obj_Details.getString("name_ar");
			this.EnglishCustomerName = obj_Details.getString("name_en");
			
			VisitType visitType;
			this.VisitTypes.clear();
			JSONArray obj_VisitTypes = obj_Details.getJSONArray("visit_types");
			for(int v=0;v<obj_VisitTypes.length();v++){
				JSONObject obj_VisitType = obj_VisitTypes.getJSONObject(v);
				visitType = new VisitType();
				visitType.TypeID = obj_VisitType.getInt("id");
				visitType.ArabicTypeName = obj_VisitType.getString("name_ar");
				visitType.EnglishTypeName = obj_VisitType.getString("name_en");
				this.VisitTypes.add(visitType);
			}
			Warehouse wh;
			this.Warehouses.clear();
			JSONArray obj_Warehouses = obj_Details.getJSONArray("warehouses");
			for(int w=0;w<obj_Warehouses.length();w++){
				JSONObject obj_Warehouse = obj_Warehouses.getJSONObject(w);
				wh = new Warehouse();
				wh.WarehouseID = obj_Warehouse.getInt("warehouse_id");
				wh.ArabicWarehouseName = obj_Warehouse.getString("warehouse_ar");
				wh.EnglishWarehouseName = obj_Warehouse.getString("warehouse_en");
				this.Warehouses.add(wh);
			}
			
		} catch (IOException ex) {
			Result.Status = "Error";
			Result.EnglishMessage = "Cannot reach to server";
			Result.ArabicMessage = "لا يمكن الاتصال بالخادم";
		} catch (JSONException e) {
			Result.Status = "Error";
			Result.EnglishMessage = "Cannot process data";
			Result.ArabicMessage = "تعذر معالجه البيانات";
		}

		return Result;
	}
	
	/**
	 * Builds the request body for AddCustomer. In org.json, putting a null value removes the key,
	 * so string fields that were never set are left out. A JSONException is only printed, and the
	 * partly built object is still returned.
	 */
	private String getCustomerSteps() {
		JSONObject obj_Customer = new JSONObject();
		try {
			obj_Customer.put("id", this.CustomerID);
			obj_Customer.put("name_ar", this.ArabicCustomerName);
			obj_Customer.put("name_en", this.EnglishCustomerName);
			obj_Customer.put("phone", this.Phone);
			obj_Customer.put("vat_number", this.VATAccount);
			obj_Customer.put("com_number", this.CommercialRegisterCode);
			obj_Customer.put("com_name", this.CommercialRegisterName);
			obj_Customer.put("contact_name", this.ContactPerson);
			obj_Customer.put("mobile", this.Mobile);
			obj_Customer.put("email", this.EMail);
			obj_Customer.put("alter_contact_name", this.AlternateContactPerson);
			obj_Customer.put("alter_mobile", this.AlternateMobile);
			obj_Customer.put("alter_email", this.AlternateEMail);
			obj_Customer.put("lat", this.Lat);
			obj_Customer.put("lng", this.Lng);
			
			JSONArray obj_Categories = new JSONArray();
			
			JSONObject obj_Category;
			// Every loaded category is sent with its IsSelected flag, not only the chosen ones.
			for	(PartnerCategory c : this.Categories) {
				obj_Category = new JSONObject();
				obj_Category.put("id", c.CategoryID);
				obj_Category.put("name_ar", c.ArabicCategoryName);
				obj_Category.put("name_en", c.EnglishCategoryName);
				obj_Category.put("is_selected", c.IsSelected);
				
				obj_Categories.put(obj_Category);
			}
			
			obj_Customer.put("categories", obj_Categories);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj_Customer.toString();
	}
	
	// Replaces Arabic-Indic and Extended Arabic-Indic digits with ASCII digits.
	public String arabicToDecimal(String arabic) {
	    // Each char is handled on its own, so the length stays the same. Example: U+0663 minus
	    // (0x0660 - '0') is 0x0663 - 0x0630 = 0x33, which is '3'; U+06F5 minus 0x06C0 gives 0x35,
	    // '5'. Other chars are copied unchanged, and a null argument throws NullPointerException.
	    char[] chars = new char[arabic.length()];
	    for(int i=0;i<arabic.length();i++) {
	        char ch = arabic.charAt(i);
	        if (ch >= 0x0660 && ch <= 0x0669)
	            ch -= 0x0660 - '0';
	        else if (ch >= 0x06f0 && ch <= 0x06F9)
	            ch -= 0x06f0 - '0';    
	        chars[i] = ch;
	    }
	    return new String(chars);    
	}
}
