/*
 * Lets the user pick the customer for a new sales order, either by scanning a code with the back
 * camera or by choosing from a list of nearby customers fetched with the user's token, and then
 * submits the order. A scan goes from onDecoded to checkQRCode to CheckQRCodeAsync, and a search
 * goes from the search button to NearestCustomersAsync, showPartnerList and OnItemSelected. Both
 * paths copy the chosen customer's fields into the shared currentOrder and reveal the Add button.
 * Add either asks for a warehouse, when WarehouseID is still 0, or runs AddOrderAsync, which on
 * "Success" hands the order ID to the host activity. setCurrentUser must be called before any scan
 * or search, because the background tasks read currentUser.Token.
 */
package com.galromex.epioneercrm.SalesOrders;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.budiyev.android.codescanner.AutoFocusMode;
import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.budiyev.android.codescanner.ScanMode;
import com.galromex.crmdomain.control.partners.Customer;
import com.galromex.crmdomain.lkp.NearestCustomerResult;
import com.galromex.crmdomain.lkp.QRCodeResult;
import com.galromex.crmdomain.lkp.RequestResult;
import com.galromex.crmdomain.warehouses.Warehouse;
import com.galromex.crmdomain.warehouses.orders.Order;
import com.galromex.epioneercrm.Dialogs.SearchableSpinnerDialogFragment;
import com.galromex.epioneercrm.Domain.LKP.SelectControl;
import com.galromex.epioneercrm.Domain.SYS.LoggedUser;
import com.galromex.epioneercrm.Interface.OnFragmentRequestListener;
import com.galromex.epioneercrm.R;
import com.google.zxing.Result;
import com.tapadoo.alerter.Alerter;

import java.util.ArrayList;

/**
 * Acts as its own scan callback, click listener and list-selection listener, so every user event
 * arrives at this one object; the host activity must implement OnFragmentRequestListener or
 * onAttach throws.
 */
public class SalesOrdersPartnerSelectorFragment extends Fragment  implements DecodeCallback, View.OnClickListener,SearchableSpinnerDialogFragment.OnItemSelectedListener  {

    /**
     * Request code sent with requestPermissions and matched in onRequestPermissionsResult; results
     * carrying any other code are ignored.
     */
    private static final int CameraRequestPermission = 1028;

    private OnFragmentRequestListener mListener;
    private CodeScanner codeScanner;
    private TextView lblCustomerNameTitle,lblCustomerName,btnAdd,btnCustomersSearch;
    private CodeScannerView cameraPreview;
    private Typeface font;
    /**
     * Read from resources each time the view is created; every choice between English and Arabic
     * text tests whether it contains "ltr".
     */
    private String direction;
    /**
     * Customer currently being looked up; each scan or search replaces it, and the background
     * tasks call their lookups on it.
     */
    private Customer customer;
    /**
     * Order under construction; a CustomerID or WarehouseID of 0 means that part is not chosen
     * yet.
     */
    private Order currentOrder;
    private QRCodeResult qrCodeResult;
    private NearestCustomerResult nearestCustomerResult;
    private RequestResult requestResult;
    /**
     * One dialog instance serves both the customer list and the warehouse list; the tag passed to
     * show tells OnItemSelected which list the pick came from.
     */
    private SearchableSpinnerDialogFragment searchableSpinnerDialogFragment;
    private LoggedUser currentUser;

    public SalesOrdersPartnerSelectorFragment() {
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sales_orders_partner_selector_fragment, container, false);
        font = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/Cordoba.ttf");
        direction = inflater.getContext().getResources().getString(R.string.direction);
        lblCustomerNameTitle = (TextView)  view.findViewById(R.id.lblCustomerNameTitle);
        lblCustomerName = (TextView)  view.findViewById(R.id.lblCustomerName);
        cameraPreview = (CodeScannerView)  view.findViewById(R.id.cameraPreview);
        btnAdd = (TextView)  view.findViewById(R.id.btnAdd);
        btnCustomersSearch = (TextView)  view.findViewById(R.id.btnCustomersSearch);
        searchableSpinnerDialogFragment = new SearchableSpinnerDialogFragment();
        searchableSpinnerDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE,0);
        searchableSpinnerDialogFragment.setTargetFragment(this,1);
        qrCodeResult = new QRCodeResult();
        customer = new Customer();
        lblCustomerNameTitle.setTypeface(font);
        lblCustomerName.setTypeface(font);
        btnAdd.setTypeface(font);
        lblCustomerName.setOnClickListener(this);
        btnCustomersSearch.setOnClickListener(this);
        // The Add button stays hidden until a customer has been resolved by a scan or a list pick.
        btnAdd.setVisibility(View.GONE);
        btnAdd.setOnClickListener(this);
        // A new empty order is created with each view, so selections from an earlier view do not
        // carry over.
        currentOrder = new Order();
        codeScanner = new CodeScanner(getActivity(), cameraPreview);
        codeScanner.setCamera(CodeScanner.CAMERA_BACK);
        codeScanner.setFormats(CodeScanner.ALL_FORMATS);
        codeScanner.setAutoFocusMode(AutoFocusMode.SAFE);
        codeScanner.setScanMode(ScanMode.SINGLE);
        codeScanner.setAutoFocusEnabled(true);
        codeScanner.setFlashEnabled(false);
        codeScanner.setDecodeCallback(this);
        cameraPreview.setOnClickListener(this);
        // From Android 6.0 camera permission is granted at runtime: if it is already held the
        // preview starts now, otherwise both branches request it and the preview starts from
        // onRequestPermissionsResult. Below 6.0 the permission comes with installation, so the
        // preview starts directly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
                setCamera();
            }else if(ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED &&
                    !shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)){
                //Permision is denied
                requestPermissions(new String[]{Manifest.permission.CAMERA},CameraRequestPermission);
            }else{
                requestPermissions(new String[]{Manifest.permission.CAMERA},CameraRequestPermission);
            }
        }else{
            setCamera();
        }
        return view;
    }

    public void setCurrentUser(LoggedUser user) {
        this.currentUser = user;
    }

    /**
     * Starts the preview only when camera permission is held, and prints and swallows any scanner
     * exception so a failing camera leaves the screen usable without a crash.
     */
    private void setCamera() {
        try {
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED )
                return;
            codeScanner.startPreview();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Receives the raw decoded text, vibrates for 200 ms as feedback, replaces customer with one
     * built around the code, and checks it with the server in the background.
     */
    private void checkQRCode(String qrCode){
        Vibrator vibrator = (Vibrator) getContext().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
        customer = new Customer(getContext(),qrCode);
        new CheckQRCodeAsync().execute();
    }

    private void lblCustomerName_Click(View v) {
        setCamera();
    }

    /**
     * Replaces customer with a blank one built from the context, then fetches nearby customers;
     * the list opens only when the result status is "Valid".
     */
    private void btnCustomersSearch_Click(View v) {
        customer = new Customer(getContext());
        new NearestCustomersAsync().execute();
    }

    /**
     * When the customer has exactly one warehouse its WarehouseID was filled in on selection and
     * the order is submitted at once. Otherwise the warehouse list opens, and a pick there only
     * sets the warehouse, so the user taps Add again to submit.
     */
    private void btnAdd_Click(View v) {
        if(currentOrder.WarehouseID > 0){
            new AddOrderAsync().execute();
        }else {
            showWarehouseList();
        }

    }

    /**
     * Forwards the request to the host activity, and does nothing once onDetach has cleared
     * mListener.
     */
    public void onFragmentRequest(String url, int id) {
        if (mListener != null) {
            mListener.OnFragmentRequest(url,id);
        }
    }

    @Override
    public void onClick(View v) {
        // Each check compares the clicked view's id with one of the three handled views and
        // dispatches to its handler.
        int id = v.getId();
        if(id == lblCustomerName.getId()){
            lblCustomerName_Click(v);
        }
        if(id == btnAdd.getId()){
            btnAdd_Click(v);
        }
        if(id == btnCustomersSearch.getId()){
            btnCustomersSearch_Click(v);
        }
    }

    /**
     * Turns nearestCustomerResult.Customers into list items whose value is CustomerID; with
     * direction "ltr" the text is EnglishCustomerName, otherwise ArabicCustomerName. An empty
     * result gives an empty list.
     */
    private ArrayList<SelectControl> getCustomerItems() {
        ArrayList<SelectControl> items = new ArrayList<>();
        SelectControl item = new SelectControl();
        for (Customer c :nearestCustomerResult.Customers){
            item = new SelectControl();
            item.Text=direction.contains("ltr") ? c.EnglishCustomerName:c.ArabicCustomerName;
            item.Value=c.CustomerID;
            items.add(item);
        }
        return items;
    }

    /**
     * Builds the same kind of list from the warehouses of the customer already set on
     * currentOrder, so a customer must have been chosen before this runs.
     */
    private ArrayList<SelectControl> getWarehouseItems() {
        ArrayList<SelectControl> items = new ArrayList<>();
        SelectControl item = new SelectControl();
        for (Warehouse w :currentOrder.customer.Warehouses){
            item = new SelectControl();
            item.Text=direction.contains("ltr") ? w.EnglishWarehouseName:w.ArabicWarehouseName;
            item.Value=w.WarehouseID;
            items.add(item);
        }
        return items;
    }

    /**
     * Linear search over the last fetched customers: if several share the ID the last one wins,
     * and if none matches a blank Customer is returned rather than null.
     */
    private Customer getCustomer(int customerID) {
        Customer returnCustomer = new Customer();
        for (Customer c:nearestCustomerResult.Customers){
            if(c.CustomerID ==customerID){
                returnCustomer=c;
            }
        }
        return returnCustomer;
    }

    /**
     * Same search over the chosen customer's warehouses, returning a blank Warehouse when no ID
     * matches.
     */
    private Warehouse getWarehouse(int warehouseID) {
        Warehouse returnWarehouse = new Warehouse();
        for (Warehouse w:currentOrder.customer.Warehouses){
            if(w.WarehouseID ==warehouseID){
                returnWarehouse=w;
            }
        }
        return returnWarehouse;
    }

    /**
     * The tag "Customer" must match the case label in OnItemSelected for the pick to be handled.
     */
    public void showPartnerList() {
        searchableSpinnerDialogFragment.setTitle(getContext().getResources().getString(R.string.customer_spinner_title));
        searchableSpinnerDialogFragment.setTitleFontSize(12);
        searchableSpinnerDialogFragment.setItems(getCustomerItems(),this);
        searchableSpinnerDialogFragment.show(getActivity().getSupportFragmentManager(),"Customer");
    }

    /**
     * The tag "Warehouse" must match the case label in OnItemSelected for the pick to be handled.
     */
    public void showWarehouseList() {
        searchableSpinnerDialogFragment.setTitle(getContext().getResources().getString(R.string.warehouse_spinner_title));
        searchableSpinnerDialogFragment.setTitleFontSize(12);
        searchableSpinnerDialogFragment.setItems(getWarehouseItems(),this);
        searchableSpinnerDialogFragment.show(getActivity().getSupportFragmentManager(),"Warehouse");
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == CameraRequestPermission){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                setCamera();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity becomes the listener for onFragmentRequest; a host that does not
        // implement the interface makes attaching throw.
        if (context instanceof OnFragmentRequestListener) {
            mListener = (OnFragmentRequestListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Camera resources are released both here and in onDestroyView.
        codeScanner.releaseResources();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        codeScanner.releaseResources();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the camera while the fragment is not in the foreground; onResume starts it again.
        codeScanner.stopPreview();
    }

    @Override
    public void onResume() {
        super.onResume();
        codeScanner.startPreview();
    }

    @Override
    public void OnItemSelected(SelectControl selectedItem) {
        searchableSpinnerDialogFragment.dismiss();
        String tag = searchableSpinnerDialogFragment.getTag();
        switch (tag){
            case "Customer":
                lblCustomerName.setText(selectedItem.Text);
                Customer c = getCustomer(selectedItem.Value);
                currentOrder.CustomerID=c.CustomerID;
                currentOrder.ArabicCustomerName=c.ArabicCustomerName;
                currentOrder.EnglishCustomerName=c.EnglishCustomerName;
                currentOrder.ArabicAddress=c.ArabicAddressName;
                currentOrder.EnglishAddress=c.EnglishAddressName;
                currentOrder.Lng=c.Lng;
                currentOrder.Lat=c.Lat;
                currentOrder.PriceID=c.PriceGroupID;
                currentOrder.BranchID=c.BranchID;
                currentOrder.customer=c;
                // Exactly one warehouse is chosen automatically; with zero or several, WarehouseID
                // goes back to 0 so that Add opens the warehouse list, which is empty when the
                // customer has no warehouses.
                if(c.Warehouses.size() ==1){
                    currentOrder.WarehouseID=c.Warehouses.get(0).WarehouseID;
                    currentOrder.ArabicWarehouseName=c.Warehouses.get(0).ArabicWarehouseName;
                    currentOrder.EnglishWarehouseName=c.Warehouses.get(0).EnglishWarehouseName;
                }else{
                    currentOrder.WarehouseID=0;
                }
                if(btnAdd.getVisibility() != View.VISIBLE){
                    btnAdd.setVisibility(View.VISIBLE);
                }
                break;
            case "Warehouse":
                Warehouse w = getWarehouse(selectedItem.Value);
                currentOrder.WarehouseID=w.WarehouseID;
                currentOrder.ArabicWarehouseName=w.ArabicWarehouseName;
                currentOrder.EnglishWarehouseName=w.EnglishWarehouseName;
                break;
        }
    }

    @Override
    public void onDecoded(@NonNull Result result) {
        checkQRCode(result.getText());
    }

    /**
     * Checks the scanned code in the background with the user's token; on an exception it builds
     * an "Error" result with bilingual messages, so onPostExecute always finds a result to switch
     * on.
     */
    public class CheckQRCodeAsync extends AsyncTask<String,String,String>
    {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            try{
                qrCodeResult = customer.checkQRCodeWithoutGPS(currentUser.Token);
            }catch (Exception e){
                qrCodeResult = new QRCodeResult();
                qrCodeResult.Status = "Error";
                qrCodeResult.ArabicMessage = "حدث خطأ";
                qrCodeResult.EnglishMessage = "An error occurred";
                publishProgress("حدث خطأ");
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // "Valid" reads the fields of customer, which the check is expected to have filled in,
            // and fills the order just as a list pick does. Any other status clears the label,
            // shows the server message for 4 seconds, resets CustomerID to 0 and hides Add.
            switch (qrCodeResult.Status){
                case "Valid":
                    lblCustomerName.setText(direction.contains("ltr") ? customer.EnglishCustomerName:customer.ArabicCustomerName);
                    currentOrder.CustomerID=customer.CustomerID;
                    currentOrder.ArabicCustomerName=customer.ArabicCustomerName;
                    currentOrder.EnglishCustomerName=customer.EnglishCustomerName;
                    currentOrder.ArabicAddress=customer.ArabicAddressName;
                    currentOrder.EnglishAddress=customer.EnglishAddressName;
                    currentOrder.Lng=customer.Lng;
                    currentOrder.Lat=customer.Lat;
                    currentOrder.PriceID=customer.PriceGroupID;
                    currentOrder.BranchID=customer.BranchID;
                    currentOrder.customer=customer;
                    // One warehouse is chosen automatically; otherwise WarehouseID 0 makes Add
                    // open the warehouse list first.
                    if(customer.Warehouses.size() ==1){
                        currentOrder.WarehouseID=customer.Warehouses.get(0).WarehouseID;
                        currentOrder.ArabicWarehouseName=customer.Warehouses.get(0).ArabicWarehouseName;
                        currentOrder.EnglishWarehouseName=customer.Warehouses.get(0).EnglishWarehouseName;
                    }else{
                        currentOrder.WarehouseID=0;
                    }
                    if(btnAdd.getVisibility() != View.VISIBLE){
                        btnAdd.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    lblCustomerName.setText("");
                    Alerter.create(getActivity())
                            .setTitle(getResources().getString(R.string.error_title))
                            .setText(direction.contains("ltr") ? qrCodeResult.EnglishMessage:qrCodeResult.ArabicMessage)
                            .setIcon(R.drawable.ic_warning_white_24dp)
                            .setBackgroundColorRes(R.color.colorWarning)
                            .setDuration(4000)
                            .enableSwipeToDismiss()
                            .enableProgress(true)
                            .setProgressColorRes(R.color.colorPinkAccent)
                            .setTitleTypeface(font)
                            .setTextTypeface(font).show();
                    currentOrder.CustomerID=0;
                    if(btnAdd.getVisibility() != View.GONE){
                        btnAdd.setVisibility(View.GONE);
                    }
                    break;
            }

        }
    }

    /**
     * Fetches the customers near the user and opens them as a pick list.
     */
    public class NearestCustomersAsync extends AsyncTask<String,String,String>
    {
        @Override
        protected void onPreExecute() {
            // The previous selection is cleared before the fetch starts, so a failed search leaves
            // no customer chosen and Add hidden.
            if(btnAdd.getVisibility() != View.GONE){
                btnAdd.setVisibility(View.GONE);
            }
            lblCustomerName.setText("");
            currentOrder.CustomerID=0;
            nearestCustomerResult = new NearestCustomerResult();
        }

        @Override
        protected String doInBackground(String... strings) {
            try{
                // On success this replaces the empty result created in onPreExecute.
                nearestCustomerResult = customer.getNearestCustomersWithoutGPS(currentUser.Token);
            }catch (Exception e){
                publishProgress("حدث خطأ");
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Only "Valid" opens the customer list; any other status shows the returned message
            // for 4 seconds.
            switch (nearestCustomerResult.Status){
                case "Valid":
                    showPartnerList();
                    break;
                default:
                    Alerter.create(getActivity())
                            .setTitle(getResources().getString(R.string.error_title))
                            .setText(direction.contains("ltr") ? nearestCustomerResult.EnglishMessage:nearestCustomerResult.ArabicMessage)
                            .setIcon(R.drawable.ic_warning_white_24dp)
                            .setBackgroundColorRes(R.color.colorError)
                            .setDuration(4000)
                            .enableSwipeToDismiss()
                            .enableProgress(true)
                            .setProgressColorRes(R.color.colorPinkAccent)
                            .setTitleTypeface(font)
                            .setTextTypeface(font).show();
                    break;
            }

        }
    }

    /**
     * Submits currentOrder and, on success, asks the host to open the order for management.
     */
    public class AddOrderAsync extends AsyncTask<String,String,String>
    {
        @Override
        protected void onPreExecute() {
            // The order is sent as a new, confirmed order: OrderID goes back to 0 and IsConfirmed
            // is set to true before every attempt.
            currentOrder.OrderID = 0;
            currentOrder.IsConfirmed = true;
            requestResult = new RequestResult();
        }

        @Override
        protected String doInBackground(String... strings) {
            try{
                requestResult = currentOrder.AddOrder(getContext());
            }catch (Exception e){
                publishProgress("حدث خطأ");
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // "Success" passes currentOrder.OrderID as it stands after AddOrder to the host under
            // "ManageSalesOrder". Any other status shows the message for 3 seconds and keeps the
            // order, so tapping Add again retries.
            switch (requestResult.Status) {
                case "Success":
                    onFragmentRequest("ManageSalesOrder",currentOrder.OrderID);
                    break;
                default:
                    Alerter.create(getActivity())
                            .setTitle(getResources().getString(R.string.error_title))
                            .setText(direction.contains("ltr") ? requestResult.EnglishMessage : requestResult.ArabicMessage)
                            .setIcon(R.drawable.ic_warning_white_24dp)
                            .setBackgroundColorRes(R.color.colorError)
                            .setDuration(3000)
                            .enableSwipeToDismiss()
                            .enableProgress(true)
                            .setProgressColorRes(R.color.colorPinkAccent)
                            .setTitleTypeface(font)
                            .setTextTypeface(font).show();
                    break;
            }

        }
    }
}
