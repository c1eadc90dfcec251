/*
 * Models a catalogue product parsed from the products API and moves it between the server and the
 * local database. setDetails fills the scalar fields and the photo, accessory, compatible and unit
 * lists (each unit bringing its own prices) from one JSON object, and sets mDetailsComplete only
 * when every key parsed. The fetch methods send a GET to "api/Products/" through Sender with
 * different query strings, read "status" and "details", and build new Product objects, except
 * checkQRCode, which refills this instance. Only the paged sync methods save complete products
 * through setProduct and report progress to an OnSyncDataListener; reads and deletes go straight
 * to LocalDBConnection.
 */
package com.galromex.crmdomain.control.products;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.galromex.apiconnection.Sender;
import com.galromex.crmdomain.Interface.OnSyncDataListener;
import com.galromex.crmdomain.LocalDB.LocalDBConnection;
import com.galromex.crmdomain.lkp.QRCodeResult;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product {

    /**
     * Set when the context implements OnSyncDataListener, or in the fragment sync when the
     * fragment does; otherwise null.
     */
    private OnSyncDataListener mListener;
    private Context mContext;

    /**
     * Only the QR constructor sets this; checkQRCode URL-encodes it, and URLEncoder.encode throws
     * NullPointerException on null, so checkQRCode needs that constructor.
     */
    private String QrCode;
    /**
     * True only after setDetails parsed every key and array; getAllProducts saves a product to the
     * local database only when this is true.
     */
    private boolean mDetailsComplete;

    public int ProductID;
    public String ProductCode;
    public String ArabicProductName;
    public String ArabicShortName;
    public String ArabicNotes;
    public String EnglishProductName;
    public String EnglishShortName;
    public String EnglishNotes;
    public int BrandID;
    public String ArabicBrandName;
    public String EnglishBrandName;
    public int VATGroupID;
    public Double VATRatio;
    public String ArabicVATName;
    public String EnglishVATName;
    /**
     * setDetails reads none of Warranty, IsAccessory or CommonUse, so after parsing they hold
     * null, false and false unless assigned elsewhere.
     */
    public String Warranty;
    public boolean IsAccessory;
    public boolean CommonUse;

    public List<ProductPhoto> Photos = new ArrayList<>();
    public List<ProductUnit> Units = new ArrayList<>();
    public ArrayList<Accessory> Accessories = new ArrayList<>();
    public ArrayList<Compatible> Compatibles = new ArrayList<>();

    /**
     * Keeps the context for Sender and LocalDBConnection calls and, when it is an
     * OnSyncDataListener, for sync progress.
     */
    public Product(Context context) {
        this.mContext = context;
        if (context instanceof OnSyncDataListener) {
            mListener = (OnSyncDataListener) context;
        }
    }

    public Product(Context context, String qrCode) {
        this.mContext = context;
        this.QrCode = qrCode;
        if (context instanceof OnSyncDataListener) {
            mListener = (OnSyncDataListener) context;
        }
    }

    /**
     * Parses at once; JSON errors are only printed, so the fields may be partly filled.
     */
    public Product(Context context, JSONObject jsonObject) {
        this.mContext = context;
        if (context instanceof OnSyncDataListener) {
            mListener = (OnSyncDataListener) context;
        }
        setDetails(jsonObject);
    }

    private void setDetails(JSONObject jsonObject) {

        // New lists rather than clear(), so a second parse of the same instance, as checkQRCode
        // does, starts empty while lists handed out earlier keep their contents.
        this.Photos = new ArrayList<>();
        this.Units = new ArrayList<>();
        this.Accessories = new ArrayList<>();
        this.Compatibles = new ArrayList<>();
        // Reset first so a failed reparse does not keep a true left by an earlier successful one.
        this.mDetailsComplete = false;

        try {
            // Scalars are assigned in order until the first missing or mistyped key; those after
            // it keep their previous values.
            this.ProductID = jsonObject.getInt("product_id");
            this.ProductCode = jsonObject.getString("product_code");
            this.ArabicProductName = jsonObject.getString("name_ar");
            this.ArabicShortName = jsonObject.getString("short_name_ar");
            this.ArabicNotes = jsonObject.getString("note_ar");
            this.EnglishProductName = jsonObject.getString("name_en");
            this.EnglishShortName = jsonObject.getString("short_name_en");
            this.EnglishNotes = jsonObject.getString("note_en");
            this.BrandID = jsonObject.getInt("brand_id");
            this.ArabicBrandName = jsonObject.getString("brand_ar");
            this.EnglishBrandName = jsonObject.getString("brand_en");
            this.VATGroupID = jsonObject.getInt("vat_id");
            this.VATRatio = jsonObject.getDouble("vat_ratio");
            this.ArabicVATName = jsonObject.getString("vat_ar");
            this.EnglishVATName = jsonObject.getString("vat_en");

            // Arrays are parsed in this order, so a bad photos entry leaves accessories,
            // compatibles and units all empty.
            JSONArray photosArray = jsonObject.getJSONArray("photos");
            for (int i = 0; i < photosArray.length(); i++) {
                this.Photos.add(new ProductPhoto(photosArray.getJSONObject(i)));
            }

            JSONArray accessoriesArray = jsonObject.getJSONArray("accessories");
            for (int i = 0; i < accessoriesArray.length(); i++) {
                this.Accessories.add(new Accessory(accessoriesArray.getJSONObject(i)));
            }

            JSONArray compatibleArray = jsonObject.getJSONArray("compatibles");
            for (int i = 0; i < compatibleArray.length(); i++) {
                this.Compatibles.add(new Compatible(compatibleArray.getJSONObject(i)));
            }

            JSONArray unitsArray = jsonObject.getJSONArray("units");
            for (int i = 0; i < unitsArray.length(); i++) {
                // Each unit gets this product's context, which its prices and database calls also
                // use.
                this.Units.add(new ProductUnit(mContext, unitsArray.getJSONObject(i)));
            }
            // Reached only when no JSONException was thrown above.
            this.mDetailsComplete = true;

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server about QrCode and, when the answer is valid, reloads this product from the
     * first "details" element. Status carries the server's text, or "IOInvalid" for a network or
     * encoding failure and "JSONInvalid" for a malformed reply.
     */
    public QRCodeResult checkQRCode(String token) {
        QRCodeResult qrResult = new QRCodeResult();
        try {
            // The QR code and token are both URL-encoded.
            String extensionPath = "?code=" + URLEncoder.encode(this.QrCode, "UTF-8") + "&isQR=true&token=" + URLEncoder.encode(token, "UTF-8");
            Sender productsSender = new Sender(mContext, "api/Products/", extensionPath, "GET");
            productsSender.setProgress(false);
            String resultString = productsSender.Execute();
            JSONObject jsonObject = new JSONObject(resultString);
            qrResult.Status = jsonObject.getString("status");
            qrResult.ArabicMessage = jsonObject.getString("message_ar");
            qrResult.EnglishMessage = jsonObject.getString("message_en");
            JSONArray resultArray = jsonObject.getJSONArray("details");
            // contains is case-sensitive, so a server status of "Valid" passes but "Invalid", with
            // its lowercase v, does not.
            if (qrResult.Status.contains("Valid") && resultArray.length() > 0) {
                this.setDetails(resultArray.getJSONObject(0));
            }
        } catch (IOException e) {
            // Also catches the UnsupportedEncodingException URLEncoder may throw, since it extends
            // IOException; the messages then stay as QRCodeResult left them.
            qrResult.Status = "IOInvalid";
        } catch (JSONException e) {
            e.printStackTrace();
            // Status may already hold the server's text and is overwritten here, for example when
            // "details" is missing from an otherwise valid reply.
            qrResult.Status = "JSONInvalid";
        }
        return qrResult;
    }

    /**
     * Fetches one page of length products from offset start, saves each fully parsed one to the
     * local database and returns them.
     */
    public ArrayList<Product> getAllProducts(String token, int start, int length) {

        ArrayList<Product> result = new ArrayList<>();
        ArrayList<Product> products = new ArrayList<>();

        try {
            // start and length are sent as given, e.g. start=20 and length=10 give
            // "?flag=products&start=20&length=10&token=…"; only the token is URL-encoded.
            String extensionPath = "?flag=products&start=" + start + "&length=" + length + "&token=" + URLEncoder.encode(token, "UTF-8");
            Sender productsSender = new Sender(mContext, "api/Products/", extensionPath, "GET");
            productsSender.setProgress(false);
            String resultString = productsSender.Execute();
            JSONObject jsonObject = new JSONObject(resultString);
            String status = jsonObject.getString("status");
            String message_ar = jsonObject.getString("message_ar");
            String message_en = jsonObject.getString("message_en");
            JSONArray resultArray = jsonObject.getJSONArray("details");
            // Any other status, or an empty page, returns an empty list with nothing saved.
            if (status.contains("Valid") && resultArray.length() > 0) {
                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject details = resultArray.getJSONObject(i);
                    // Each item is a new Product on the same context, so it writes to the same
                    // database.
                    Product product = new Product(mContext);
                    product.setDetails(details);
                    // Each fully parsed product is stored before it is added, so the local database
                    // stays ahead of the returned list.
                    if (product.mDetailsComplete) {
                        product.setProduct();
                    }
                    // mListener is set whenever the context is a listener, though the fragment
                    // overload may have replaced it with the fragment. Progress is the absolute
                    // index: the third item of a page starting at 20 reports 22.
                    if (mContext instanceof OnSyncDataListener) {
                        this.mListener.OnSyncDataProgress("products", i + start);
                    }
                    // Incomplete products are still returned, though not saved.
                    products.add(product);
                }
            }
        } catch (IOException e) {
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A network or encoding failure yields an empty list; a JSON error inside the loop returns
        // the products collected before it, which are already saved.
        return products;
    }

    /**
     * Same paging sync as the token-only overload, but progress goes to the fragment when it
     * implements OnSyncDataListener.
     */
    public ArrayList<Product> getAllProducts(Fragment fragment, String token, int start, int length) {

        ArrayList<Product> result = new ArrayList<>();
        ArrayList<Product> products = new ArrayList<>();

        try {
            if (fragment instanceof OnSyncDataListener) {
                // The fragment replaces any listener taken from the context and stays on this
                // instance for later calls, including the context-based overload.
                this.mListener = (OnSyncDataListener) fragment;
            }
            String extensionPath = "?flag=products&start=" + start + "&length=" + length + "&token=" + URLEncoder.encode(token, "UTF-8");
            Sender productsSender = new Sender(mContext, "api/Products/", extensionPath, "GET");
            productsSender.setProgress(false);
            String resultString = productsSender.Execute();
            JSONObject jsonObject = new JSONObject(resultString);
            String status = jsonObject.getString("status");
            String message_ar = jsonObject.getString("message_ar");
            String message_en = jsonObject.getString("message_en");
            JSONArray resultArray = jsonObject.getJSONArray("details");
            if (status.contains("Valid") && resultArray.length() > 0) {
                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject details = resultArray.getJSONObject(i);
                    Product product = new Product(mContext);
                    product.setDetails(details);
                    if (product.mDetailsComplete) {
                        product.setProduct();
                    }
                    // Tested on the fragment, not the context, matching the assignment above; a
                    // fragment that is not a listener gets no progress even when the context is
                    // one.
                    if (fragment instanceof OnSyncDataListener) {
                        this.mListener.OnSyncDataProgress("products", i + start);
                    }
                    products.add(product);
                }
            }
        } catch (IOException e) {
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return products;
    }

    /**
     * Reads stored products only; no network call.
     */
    public ArrayList<Product> getProducts() {
        LocalDBConnection connection = new LocalDBConnection(mContext);
        return connection.getProducts();
    }

    /**
     * Looks the product up by ID in the local database, not on the server.
     */
    public Product getProduct(int productID) {
        LocalDBConnection connection = new LocalDBConnection(mContext);
        return connection.getProduct(productID);
    }

    /**
     * Requests the first page of ten from the same products endpoint; results are neither saved
     * nor reported as progress.
     */
    public ArrayList<Product> getTopTenProducts(String token) {

        ArrayList<Product> products = new ArrayList<>();
        try {
            String extensionPath = "?flag=products&start=0&length=10&token=" + URLEncoder.encode(token, "UTF-8");
            Sender productsSender = new Sender(mContext, "api/Products/", extensionPath, "GET");
            productsSender.setProgress(false);
            String resultString = productsSender.Execute();
            JSONObject jsonObject = new JSONObject(resultString);
            String status = jsonObject.getString("status");
            String message_ar = jsonObject.getString("message_ar");
            String message_en = jsonObject.getString("message_en");
            JSONArray resultArray = jsonObject.getJSONArray("details");
            if (status.contains("Valid") && resultArray.length() > 0) {
                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject details = resultArray.getJSONObject(i);
                    Product product = new Product(mContext);
                    product.setDetails(details);
                    products.add(product);
                }
            }
        } catch (IOException e) {
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return products;
    }

    public ArrayList<Product> getSamplingProducts(String token, int businessId) {

        ArrayList<Product> products = new ArrayList<>();
        try {
            // start=-1 and length=0 are fixed here and businessId is sent as the partner; the
            // returned products are not saved locally.
            String extensionPath = "?flag=sampling&start=-1&length=0&partner=" + businessId + "&token=" + URLEncoder.encode(token, "UTF-8");
            Sender productsSender = new Sender(mContext, "api/Products/", extensionPath, "GET");
            productsSender.setProgress(false);
            String resultString = productsSender.Execute();
            JSONObject jsonObject = new JSONObject(resultString);
            String status = jsonObject.getString("status");
            String message_ar = jsonObject.getString("message_ar");
            String message_en = jsonObject.getString("message_en");
            JSONArray resultArray = jsonObject.getJSONArray("details");
            if (status.contains("Valid") && resultArray.length() > 0) {
                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject details = resultArray.getJSONObject(i);
                    Product product = new Product(mContext);
                    product.setDetails(details);
                    products.add(product);
                }
            }
        } catch (IOException e) {
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return products;
    }

    public ArrayList<Product> getSearchProducts(String query, String token) {

        ArrayList<Product> products = new ArrayList<>();
        try {
            // Both query and token are URL-encoded, so a search for "red cap" is sent as
            // "red+cap"; at most ten results are requested.
            String extensionPath = "?flag=productquery&start=0&length=10&query=" + URLEncoder.encode(query, "UTF-8") + "&token=" + URLEncoder.encode(token, "UTF-8");
            Sender productsSender = new Sender(mContext, "api/Products/", extensionPath, "GET");
            productsSender.setProgress(false);
            String resultString = productsSender.Execute();
            JSONObject jsonObject = new JSONObject(resultString);
            String status = jsonObject.getString("status");
            String message_ar = jsonObject.getString("message_ar");
            String message_en = jsonObject.getString("message_en");
            JSONArray resultArray = jsonObject.getJSONArray("details");
            if (status.contains("Valid") && resultArray.length() > 0) {
                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject details = resultArray.getJSONObject(i);
                    Product product = new Product(mContext);
                    product.setDetails(details);
                    products.add(product);
                }
            }
        } catch (IOException e) {
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return products;
    }

    /**
     * Writes this product through LocalDBConnection; getAllProducts calls it for every fully
     * parsed item.
     */
    public void setProduct() {
        LocalDBConnection connection = new LocalDBConnection(mContext);
        connection.setProduct(this);
    }

    /**
     * The paging sync above does not call this, unlike the unit and price syncs, which clear their
     * tables before writing.
     */
    public void clearProducts() {
        LocalDBConnection connection = new LocalDBConnection(mContext);
        connection.deleteProducts();
    }
}
