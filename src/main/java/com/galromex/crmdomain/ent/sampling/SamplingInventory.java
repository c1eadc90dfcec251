/*
 * Models one sampling inventory and its product entries, with the Items list shared by every
 * method here. An inventory is parsed from server JSON, or filled with sampling products for
 * PartnerID, or reloaded from the local database. It is then saved locally and finally posted by
 * SubmitSampling. Local database, product and network calls all need mContext, so an object built
 * without a context needs setContext first. Product loading and submission also need the token
 * that only the String constructors set. SubmitSampling rebuilds the request from the locally
 * stored items, not from what is in memory.
 */
package com.galromex.crmdomain.ent.sampling;

import android.content.Context;

import com.galromex.apiconnection.Sender;
import com.galromex.crmdomain.LocalDB.LocalDBConnection;
import com.galromex.crmdomain.control.products.Product;
import com.galromex.crmdomain.lkp.RequestResult;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SamplingInventory {
    public int InventoryID;
    public int EmployeeID;
    public String ArabicEmployeeName;
    public String EnglishEmployeeName;
    public int PartnerID;
    public String ArabicPartnerName;
    public String EnglishPartnerName;
    public int BranchID;
    public String ArabicBranchName;
    public String EnglishBranchName;
    public String ArabicAddress;
    public String EnglishAddress;
    public String Lng;
    public String Lat;
    public String InventoryDate;
    public String InventoryNotes;
    public String ArabicStatusName;
    /**
     * Context passed to every LocalDBConnection, Product and Sender created here; the no-arg and
     * token-only constructors leave it null.
     */
    private Context mContext;
    /**
     * Sent as the token query parameter by SubmitSampling and passed to getSamplingProducts.
     */
    private String token;
    public String EnglishStatusName;
    /**
     * Every constructor except the no-arg one starts this empty; the no-arg one leaves it null.
     * GetStep overwrites it with the local database rows.
     */
    public ArrayList<SamplingInventoryItem> Items;
    /**
     * TotalFounded, TotalMissed and TotalItems are set only from local database values by
     * getLocalSamplingInventory and refreshLocalSummary. GetMissed and GetExisted do not update
     * them.
     */
    public int TotalFounded;
    public int TotalMissed;
    public int TotalItems;
    public SamplingInventory(){}
    public String StatusColor;
    public boolean IsCovered;
    public SamplingInventory(Context context){
        mContext = context;
        Items = new ArrayList<>();
    }
    public SamplingInventory(String token){
        this.token = token;
        Items = new ArrayList<>();
    }
    public SamplingInventory(Context context,String authToken){
        token = authToken;
        mContext = context;
        Items = new ArrayList<>();
    }
    /**
     * Reads fields in order from the server keys. A missing or mistyped key stops parsing there,
     * so earlier fields and items keep their values, later ones stay at defaults, and the
     * exception is only printed.
     */
    public SamplingInventory(Context context,JSONObject jsonObject){
        mContext = context;
        Items = new ArrayList<>();
        try {
            InventoryID = jsonObject.getInt("id");
            PartnerID = jsonObject.getInt("partner_id");
            ArabicPartnerName = jsonObject.getString("partner_ar");
            EnglishPartnerName = jsonObject.getString("partner_en");
            BranchID = jsonObject.getInt("branch_id");
            ArabicBranchName = jsonObject.getString("branch_ar");
            EnglishBranchName = jsonObject.getString("branch_en");
            EmployeeID = jsonObject.getInt("emp_id");
            ArabicEmployeeName= jsonObject.getString("emp_ar");
            EnglishEmployeeName = jsonObject.getString("emp_en");
            ArabicAddress = jsonObject.getString("address_ar");
            EnglishAddress = jsonObject.getString("address_en");
            ArabicStatusName = jsonObject.getString("status_ar");
            EnglishStatusName = jsonObject.getString("status_en");
            StatusColor= jsonObject.getString("status_color");
            Lng  = jsonObject.getString("lng");
            Lat = jsonObject.getString("lat");
            InventoryDate = jsonObject.getString("inventory_date");
            InventoryNotes = jsonObject.getString("notes");
            IsCovered = jsonObject.getBoolean("is_covered");
            JSONArray ITs  =jsonObject.getJSONArray("items");
            for (int i =0;i<ITs.length();i++){
                // Each item is parsed on its own from the items array and appended in server
                // order.
                SamplingInventoryItem samplingInventoryItem = new SamplingInventoryItem(mContext,ITs.getJSONObject(i));
                Items.add(samplingInventoryItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setContext(Context context){
        mContext = context;
    }
    /**
     * Appends one entry per sampling product for PartnerID; existing Items are kept. A product
     * without photos gets an empty PhotoURL.
     */
    public void SetSamplingItems(){
        Product product = new Product(mContext);
        ArrayList<Product> products = product.getSamplingProducts(token,PartnerID);
        for (Product pro: products) {
            SamplingInventoryItem samplingInventoryItem = new SamplingInventoryItem();
            // New entries start as not found with entry type 0, so GetMissed counts them until
            // IsExist is set.
            samplingInventoryItem.IsExist = false;
            samplingInventoryItem.PhotoURL = pro.Photos.size() > 0 ? pro.Photos.get(0).PhotoURL : "";
            samplingInventoryItem.ArabicProductName = pro.ArabicProductName;
            samplingInventoryItem.EnglishProductName = pro.EnglishProductName;
            samplingInventoryItem.ProductID = pro.ProductID;
            samplingInventoryItem.EntryTypeID = 0;
            Items.add(samplingInventoryItem);
        }
    }
    /**
     * Posts the inventory and copies status and both messages from the reply. Network failure
     * gives status Error with a "Cannot reach to server" message, and an unreadable reply gives
     * Error with "Cannot process data", so the method never throws these.
     */
    public RequestResult SubmitSampling() {
        RequestResult result = new RequestResult();
        try {
            final String URLPARAMS = "?token=" + URLEncoder.encode(token, "UTF-8");
            String STEP = GetStep();
            // Converts Arabic-Indic digits anywhere in the JSON text, including names and
            // coordinates, to ASCII digits before UTF-8 encoding.
            STEP=arabicToDecimal(STEP);
            byte[] postdata = STEP.getBytes("UTF-8");
            Sender sender = new Sender(mContext, "api/SamplingInventories/", URLPARAMS, postdata, "POST");
            String resultData = sender.Execute();
            JSONObject STEPResult = new JSONObject(resultData);
            String status = STEPResult.getString("status");
            String ar_message = STEPResult.getString("message_ar");
            String en_message = STEPResult.getString("message_en");
            result.Status = status;
            result.ArabicMessage = ar_message;
            result.EnglishMessage = en_message;
        } catch (IOException e) {
            result.Status = "Error";
            result.EnglishMessage = "Cannot reach to server";
            result.ArabicMessage = "لا يمكن الاتصال بالخادم";
        } catch (JSONException e) {
            result.Status = "Error";
            result.EnglishMessage = "Cannot process data";
            result.ArabicMessage = "تعذر معالجه البيانات";
        }
        return result;
    }
    /**
     * Counts in-memory entries whose IsExist is false; for example, 5 items with 2 found give 3.
     */
    public int GetMissed(){
        int missedCount = 0;
        for (SamplingInventoryItem samplingInventoryItem:Items) {
            if (!samplingInventoryItem.IsExist){
                missedCount++;
            }
        }
        return missedCount;
    }
    /**
     * Counts in-memory entries whose IsExist is true, the complement of GetMissed over the same
     * Items.
     */
    public int GetExisted(){
        int foundedCount = 0;
        for (SamplingInventoryItem samplingInventoryItem:Items) {
            if (samplingInventoryItem.IsExist){
                foundedCount++;
            }
        }
        return foundedCount;
    }
    /**
     * Replaces Items with the rows stored locally for InventoryID, so entries only held in memory
     * are not sent. The body always carries id 0, item_id 0, is_covered false and empty notes, and
     * repeats the product names as short names. A JSONException is printed and the partly built
     * object is still returned.
     */
    private String GetStep() {
        Items = (new LocalDBConnection(mContext)).getSamplingInventoryItems(InventoryID);
        JSONObject setStep = new JSONObject();
        try {
            setStep.put("id", 0);
            setStep.put("partner_id", PartnerID);
            setStep.put("lat", Lat);
            setStep.put("lng", Lng);
            setStep.put("is_covered",false);
            setStep.put("notes","");
            JSONArray Items_array = new JSONArray();
            for (SamplingInventoryItem samplingInventoryItem:Items) {

                JSONObject item_obj = new JSONObject();
                item_obj.put("item_id", 0);
                item_obj.put("product_id", samplingInventoryItem.ProductID);
                item_obj.put("product_ar", samplingInventoryItem.ArabicProductName);
                item_obj.put("product_en", samplingInventoryItem.EnglishProductName);
                item_obj.put("short_ar", samplingInventoryItem.ArabicProductName);
                item_obj.put("short_en", samplingInventoryItem.EnglishProductName);
                item_obj.put("entry_type_id", samplingInventoryItem.EntryTypeID);
                item_obj.put("is_exist", samplingInventoryItem.IsExist);
                Items_array.put(item_obj);
            }
            setStep.put("items", Items_array);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return setStep.toString();
    }
    /**
     * Returns the value setSamplingInventory gives for this object.
     */
    public int LocalSave(){
        return (new LocalDBConnection(mContext)).setSamplingInventory(this);
    }
    /**
     * Overwrites ids, names, address, coordinates, notes and totals from the local row for
     * InventoryID. Date, status names, StatusColor, IsCovered and Items are not copied.
     */
    public void getLocalSamplingInventory(){
        SamplingInventory samplingInventory = (new LocalDBConnection(mContext)).getSamplingInventory(InventoryID);
        InventoryID = samplingInventory.InventoryID;
        EmployeeID = samplingInventory.EmployeeID;
        ArabicEmployeeName = samplingInventory.ArabicEmployeeName;
        EnglishEmployeeName = samplingInventory.EnglishEmployeeName;
        PartnerID = samplingInventory.PartnerID;
        ArabicPartnerName = samplingInventory.ArabicPartnerName;
        EnglishPartnerName = samplingInventory.EnglishPartnerName;
        BranchID = samplingInventory.BranchID;
        ArabicBranchName = samplingInventory.ArabicBranchName;
        EnglishBranchName = samplingInventory.EnglishBranchName;
        ArabicAddress = samplingInventory.ArabicAddress;
        EnglishAddress = samplingInventory.EnglishAddress;
        Lng = samplingInventory.Lng;
        Lat = samplingInventory.Lat;
        InventoryNotes = samplingInventory.InventoryNotes;
        TotalItems = samplingInventory.TotalItems;
        TotalFounded = samplingInventory.TotalFounded;
        TotalMissed = samplingInventory.TotalMissed;
    }
    /**
     * Appends the local rows returned for this index and count to Items without clearing it, so
     * repeated calls accumulate.
     */
    public void getLocalSamplingInventoryItem(int itemIndex,int fetchCount){
        Items.addAll((new LocalDBConnection(mContext)).getSamplingInventoryItems(InventoryID,itemIndex,fetchCount));
    }
    /**
     * Inserts or updates one local row keyed by the item's own InventoryID and ProductID, not by
     * this object's InventoryID.
     */
    public void manageLocalItem(SamplingInventoryItem samplingInventoryItem){
        SamplingInventoryItem samplingInventoryItemLocal = (new LocalDBConnection(mContext)).getSamplingInventoryItem(samplingInventoryItem.InventoryID,samplingInventoryItem.ProductID);
        if(samplingInventoryItemLocal != null){
            (new LocalDBConnection(mContext)).updateSamplingInventoryItem(samplingInventoryItem);
        }else{
            (new LocalDBConnection(mContext)).setSamplingInventoryItem(samplingInventoryItem);
        }
    }
    public void deleteLocalSamplingInventory(){
        (new LocalDBConnection(mContext)).deleteSamplingInventory(InventoryID);
    }
    public ArrayList<SamplingInventory> getOpeningSamplingInventories(){
        return (new LocalDBConnection(mContext)).getOpeningSamplingInventories();
    }
    /**
     * Runs three separate local queries for InventoryID; the in-memory Items are not consulted.
     */
    public void refreshLocalSummary(){
        TotalItems = (new LocalDBConnection(mContext)).getSamplingInventoryTotalItems(InventoryID);
        TotalMissed = (new LocalDBConnection(mContext)).getSamplingInventoryTotalMissedItems(InventoryID);
        TotalFounded = (new LocalDBConnection(mContext)).getSamplingInventoryTotalFoundedItems(InventoryID);
    }
    /**
     * Maps U+0660–U+0669 and U+06F0–U+06F9 to '0'–'9' by offset. For example, U+0663 minus 0x0660
     * plus 0x0030 gives '3'. Other characters pass through unchanged and the length is kept.
     */
    public String arabicToDecimal(String value){
        char[] chars = new char[value.length()];
        for(int i=0;i<value.length();i++)
        {
            char ch = value.charAt(i);
            if(ch >= 0x0660 && ch <= 0x0669)
                ch = (char)(ch - 0x0660 + 0x0030);
            else if(ch >= 0x06f0 && ch <= 0x06F9)
                ch = (char)(ch - 0x06f0 + 0x0030);
            chars[i] = ch;
        }
        return new String(chars);
    }
}
