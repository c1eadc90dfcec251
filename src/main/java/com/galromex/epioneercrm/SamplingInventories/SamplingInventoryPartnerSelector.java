/*
 * Lets the user pick the partner for a sampling inventory, either by scanning a code with the back
 * camera or by choosing from a list of nearest customers fetched for the current position, and can
 * also show the address of that position. Location updates fill the Lng and Lat strings, and each
 * lookup and the add action first check that both are set. Each lookup runs on a one-off
 * background thread and posts its outcome to the UI thread, where a valid partner is copied into
 * currentSampling and the add button is shown. The add button builds the inventory, saves it
 * locally and hands its id to the host activity. setCurrentUser must be called before the view is
 * created, because its token is read there and by every lookup.
 */
package com.galromex.epioneercrm.SamplingInventories;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.budiyev.android.codescanner.AutoFocusMode;
import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.budiyev.android.codescanner.ScanMode;
import com.galromex.crmdomain.control.partners.Customer;
import com.galromex.crmdomain.ent.sampling.SamplingInventory;
import com.galromex.crmdomain.lkp.Location;
import com.galromex.crmdomain.lkp.NearestCustomerResult;
import com.galromex.crmdomain.lkp.QRCodeResult;
import com.galromex.crmdomain.lkp.RequestResult;
import com.galromex.epioneercrm.Dialogs.SearchableSpinnerDialogFragment;
import com.galromex.epioneercrm.Domain.LKP.SelectControl;
import com.galromex.epioneercrm.Domain.SYS.LoggedUser;
import com.galromex.epioneercrm.Interface.OnFragmentRequestListener;
import com.galromex.epioneercrm.R;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.zxing.Result;
import com.tapadoo.alerter.Alerter;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves as the scanner's decode callback, the click listener for its own views, and the target of
 * the customer picker dialog's selection.
 */
public class SamplingInventoryPartnerSelector extends Fragment implements DecodeCallback,  View.OnClickListener, SearchableSpinnerDialogFragment.OnItemSelectedListener {

    /**
     * Set once setLocationServices has registered a callback, so that onResume knows whether to
     * request location updates again.
     */
    private boolean updatesOn = false;
    private boolean isBackStack = false;
    /**
     * Request codes that onRequestPermissionsResult uses to tell the location request apart from
     * the camera request.
     */
    private static final int GPSRequestPermission=1027;
    private static final int CameraRequestPermission=1028;
    /**
     * Lng and Lat hold the latest fix as decimal strings and are reset to the empty literal in
     * onCreateView. direction is a resource string whose "ltr" content selects English names and
     * messages, and any other value selects Arabic.
     */
    private String Lng, Lat, direction;
    private Typeface font;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    private LoggedUser currentUser;
    private Customer customer;
    /**
     * Results of the last lookup. The background threads write these fields and the UI-thread
     * callbacks read them afterwards.
     */
    private QRCodeResult qrCodeResult;
    private Location markerLocation;
    private RequestResult requestResult;
    private NearestCustomerResult nearestCustomerResult;
    private CodeScanner codeScanner;
    /**
     * The inventory being built. It receives the chosen partner's id and names, the coordinates,
     * the items and the id returned by the local save.
     */
    private SamplingInventory currentSampling;
    private CodeScannerView cameraPreview;
    private SearchableSpinnerDialogFragment searchableSpinnerDialogFragment;
    private TextView lblCustomerNameTitle,lblCustomerName, btnAdd,btnCustomersSearch,btnLocationSearch;
    private FusedLocationProviderClient fusedLocationProviderClient;
    private OnFragmentRequestListener mListener;
    private RelativeLayout loaderContainer, layoutQRCodeContainer;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The null checks below keep the dialog, customer, sampling and location objects when the
        // view is recreated for the same fragment instance. Lng and Lat are still cleared each
        // time, so actions wait for a fresh fix.
        View view = inflater.inflate(R.layout.sampling_inventory_partner_selector_fragment, container, false);

        font = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/Cordoba.ttf");
        direction =inflater.getContext().getResources().getString(R.string.direction);
        lblCustomerNameTitle = view.findViewById(R.id.lblCustomerNameTitle);
        lblCustomerName = view.findViewById(R.id.lblCustomerName);
        loaderContainer= view.findViewById(R.id.loaderContainer);
        layoutQRCodeContainer = view.findViewById(R.id.layoutQRCodeContainer);
        cameraPreview = view.findViewById(R.id.cameraPreview);
        btnAdd = view.findViewById(R.id.btnAdd);
        btnCustomersSearch = view.findViewById(R.id.btnCustomersSearch);
        btnLocationSearch = view.findViewById(R.id.btnLocationSearch);
        // The dialog reports its selection back to this fragment, using target request code 1.
        if(searchableSpinnerDialogFragment==null){
            searchableSpinnerDialogFragment = new SearchableSpinnerDialogFragment();
            searchableSpinnerDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            searchableSpinnerDialogFragment.setTargetFragment( this,1);
        }
        if(qrCodeResult==null){
            qrCodeResult = new QRCodeResult();
        }
        if(this.customer==null){
            this.customer = new Customer();
        }
        // Both coordinates start as the same empty literal, which checkLocationExist treats as "no
        // fix yet".
        Lng = Lat = "";
        lblCustomerNameTitle.setTypeface(font);
        lblCustomerName.setTypeface(font);
        btnAdd.setTypeface(font);
        lblCustomerName.setOnClickListener(this);
        btnCustomersSearch.setOnClickListener(this);
        btnLocationSearch.setOnClickListener(this);
        // The add button stays hidden until a valid partner has been chosen by scan or by list.
        btnAdd.setVisibility(View.GONE);
        btnAdd.setOnClickListener(this);
        if(currentSampling==null){
            // currentUser must already be set, otherwise reading Token here throws a
            // NullPointerException when no sampling exists yet.
            currentSampling = new SamplingInventory(getContext(), currentUser.Token);
        }
        if(markerLocation==null){
            markerLocation = new Location();
        }
        updatesOn=false;
        // Asks for high-accuracy fixes about every 3.5 seconds, and accepts them as often as once
        // per second when they are available.
        locationRequest=LocationRequest.create();
        locationRequest.setInterval(3500);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        fusedLocationProviderClient= LocationServices.getFusedLocationProviderClient(getActivity());
        codeScanner = new CodeScanner(getActivity(), cameraPreview);
        codeScanner.setCamera(CodeScanner.CAMERA_BACK);
        codeScanner.setFormats(CodeScanner.ALL_FORMATS);
        codeScanner.setAutoFocusMode(AutoFocusMode.SAFE);
        // In single scan mode the scanner decodes one code per preview start, so a tap on the
        // customer label (setCamera) or onResume is needed to scan again.
        codeScanner.setScanMode(ScanMode.SINGLE);
        codeScanner.setAutoFocusEnabled(true);
        codeScanner.setFlashEnabled(false);
        codeScanner.setDecodeCallback(this);
        cameraPreview.setOnClickListener(this);
        // On API 23 and above, location is requested whenever it is not granted. Below API 23,
        // permissions are granted at install time.
        if (Build.VERSION.SDK_INT >=23) {

            if (ActivityCompat.checkSelfPermission(
                    getContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                setLocationServices();
            }
            else if(ActivityCompat.checkSelfPermission(getContext(),Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED)
            {
                // Both fine and coarse location are requested. Only the first grant result is
                // checked in onRequestPermissionsResult, and a grant there calls
                // setLocationServices.
                requestPermissions(
                        new String[] {Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION},
                        GPSRequestPermission);
            }
        }
        else {

            setLocationServices();
        }

        return view;
    }


    /**
     * Must be called before the fragment's view is created. The isBackStack flag is stored as
     * given.
     */
    public void setCurrentUser(LoggedUser user, boolean isBackStack){
        this.currentUser=user;
        this.isBackStack = isBackStack;
    }
    /**
     * Restarts the camera preview, and returns quietly if camera permission is missing. Failures
     * from the scanner are printed and otherwise ignored.
     */
    private void setCamera(){
        try {
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            codeScanner.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Builds a customer from the scanned text and the current coordinates, gives a 200 ms
     * vibration as feedback, and starts the server check. Without a fix it only shows the warning
     * from checkLocationExist.
     */
    private void checkQRCode(String stringResult){
        if(checkLocationExist() == true){
            customer = new Customer(getContext(), stringResult, Lng, Lat);
            Vibrator vibrator = (Vibrator) getContext().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(200);
            CheckQRCodeExecutor();
        }
    }
    private void lblCustomerName_Click(View sender){
        setCamera();
    }
    /**
     * Looks up the address of the current coordinates and shows it in an alert.
     */
    private void btnLocationSearch_Click(View sender){
        if(checkLocationExist() == true){
            MarkerLocationExecutor();
        }
    }
    /**
     * A fresh Customer carrying only the coordinates serves as the query object for the
     * nearest-customers request.
     */
    private void btnCustomersSearch_Click(View sender){
        if(checkLocationExist() == true){
            customer = new Customer(getContext(), Lng, Lat);
            NearestCustomersExecutor();
        }

    }
    /**
     * Saving needs coordinates because they are copied into the inventory before it is built.
     */
    private void btnAdd_Click(View sender){
        if(checkLocationExist() == true){
            ManageSamplingInventoryExecutor();
        }
    }
    //region Events

    public void onFragmentRequest(String request, int requestID){
        // The listener is present only between onAttach and onDetach, so a request made while
        // detached is dropped.
        if (mListener != null)
        {
            mListener.OnFragmentRequest( request,  requestID);
        }
    }

    //endregion

    //region common events

    @Override
    public void onClick(View view) {
        int id;
        id = view.getId();

        // Each view's id is compared in turn. A click whose id matches none of the four, such as
        // one on the camera preview, does nothing.
        if(id == lblCustomerName.getId()){
            lblCustomerName_Click(view);
        }
        if(id == btnAdd.getId()){
            btnAdd_Click(view);
        }
        if(id == btnCustomersSearch.getId()){
            btnCustomersSearch_Click(view);
        }
        if(id == btnLocationSearch.getId()){
            btnLocationSearch_Click(view);
        }
    }

    //endregion

    //region Methods

    @SuppressLint("MissingPermission")
    private void setLocationServices(){


        // Returns only when neither fine nor coarse location is granted. With coarse alone it
        // continues, and startLocationUpdates then asks for permission again instead of
        // subscribing.
        if(ActivityCompat.checkSelfPermission(getContext(),Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getContext(),Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED){
            return;
        }

        fusedLocationProviderClient
                .getLastLocation()
                .addOnSuccessListener(getActivity(), new OnSuccessListener<android.location.Location>() {
                    @Override
                    public void onSuccess(android.location.Location location) {
                    }
                });
        // The callback must exist before updates are requested, and updatesOn lets onResume
        // subscribe again later.
        setLocationCallback();
        updatesOn = true;
        startLocationUpdates();

    }
    private void setLocationCallback(){
        locationCallback=new LocationCallback(){
            @Override
            public void onLocationResult(LocationResult locationResult) {

                super.onLocationResult(locationResult);

                // A batch can hold several fixes. Each one overwrites Lng and Lat, so the last fix
                // in the batch wins.
                for (android.location.Location location : locationResult.getLocations()) {
                    displayLocation(location);
                }
            }
        };

    }

    private void displayLocation(android.location.Location location){
        if (location != null) {

            double longitude =location.getLongitude();
            double latitude =location.getLatitude();
            // Stores each value as Java's decimal text, for example 31.2357 becomes "31.2357". Any
            // non-empty value makes checkLocationExist pass.
            Lng=String.valueOf(longitude);
            Lat=String.valueOf(latitude);
        }

    }
    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {

        // Subscribes only with fine location granted. On API 23 and above, a missing grant leads
        // to another permission prompt. On older APIs nothing happens.
        if (ActivityCompat.checkSelfPermission(
                getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)
        {
            // A null looper hands the callbacks to the calling thread's looper. Here that is the
            // main thread, so displayLocation runs on the UI thread.
            fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback,null);
        }
        else if (Build.VERSION.SDK_INT >=23)
        {
            requestPermissions(
                    new String[] {Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION},
                    GPSRequestPermission);
        }

    }
    private void stopLocationUpdates(){
        // The callback only exists once location services were set up
        if (locationCallback != null) {
            fusedLocationProviderClient.removeLocationUpdates(locationCallback);
        }
    }
    /**
     * Returns true once both coordinate fields have been replaced by displayLocation since the
     * view was created. Otherwise it shows a 3-second warning that asks the user to wait for a
     * location, and returns false.
     */
    private boolean checkLocationExist(){

        if(Lng != "" && Lat != ""){
            return true;
        }else{
            Alerter.create(getActivity())
                    .setTitle(getResources().getString(R.string.error_title))
                    .setText(getResources().getString(R.string.wait_location_picked_required))
                    .setIcon(R.drawable.ic_warning_white_24dp)
                    .setBackgroundColorRes(R.color.colorWarning)
                    .setDuration(3000)
                    .enableSwipeToDismiss()
                    .enableProgress(true)
                    .setProgressColorRes(R.color.colorPinkAccent)
                    .setTitleTypeface(font)
                    .setTextTypeface(font)
                    .show();
            return false;
        }

    }
    /**
     * Converts the nearest-customer list into picker entries. The text uses the layout-direction
     * language and the value is the customer id that OnItemSelected maps back through getCustomer.
     */
    private ArrayList<SelectControl> getCustomerItems(){
        ArrayList<SelectControl> selectControlls = new ArrayList<>();
        SelectControl selectControll = new SelectControl();
        for (Customer item : nearestCustomerResult.Customers) {
            selectControll = new SelectControl();
            selectControll.Text = (direction.contains("ltr")) ?item.EnglishCustomerName:item.ArabicCustomerName;
            selectControll.Value = item.CustomerID;
            selectControlls.add(selectControll);
        }
        return selectControlls;
    }

    //endregion

    //region Override Methods
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] permissionsResults) {

        // Each code runs the setup that was waiting on that grant. Only the first result in the
        // array decides.
        switch (requestCode){
            case GPSRequestPermission:
                if(permissionsResults[0]==PackageManager.PERMISSION_GRANTED)
                    setLocationServices();
                break;
            case CameraRequestPermission:
                if(permissionsResults[0]==PackageManager.PERMISSION_GRANTED)
                    setCamera();
                break;
        }

    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        // The host activity must implement the listener, otherwise attaching fails with a
        // RuntimeException.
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
        // The scanner is released here and also in onDestroyView, so both teardown paths free the
        // camera.
        codeScanner.releaseResources();
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // Location updates stop when the view goes away. onResume subscribes again only if
        // updatesOn was set.
        stopLocationUpdates();
        codeScanner.releaseResources();
    }

    @Override
    public void onPause() {

        super.onPause();
        // The camera preview is stopped while the fragment is not in the foreground and restarted
        // in onResume.
        codeScanner.stopPreview();
    }
    @Override
    public void onResume() {
        super.onResume();
        if (updatesOn==true){

            startLocationUpdates();
        }
        codeScanner.startPreview();
    }

    //endregion

    //region Interfaces
    @Override
    public void OnItemSelected(SelectControl selectControl) {

        // The picker returns only text and id, so the full customer is taken from the last
        // nearest-customer result to fill the partner's id and both names.
        Customer selectedCustomer = getCustomer(selectControl.Value);
        lblCustomerName.setText(selectControl.Text);
        currentSampling.PartnerID = selectedCustomer.CustomerID;
        currentSampling.ArabicPartnerName = selectedCustomer.ArabicCustomerName;
        currentSampling.EnglishPartnerName = selectedCustomer.EnglishCustomerName;
        if(btnAdd.getVisibility()!=View.VISIBLE){
            btnAdd.setVisibility(View.VISIBLE);
        }
        // The dialog is closed only after the partner fields have been copied and the add button
        // shown.
        searchableSpinnerDialogFragment.dismiss();
    }
    /**
     * Scans the whole list, so if an id appears more than once the last match is returned. With no
     * match it returns a new empty Customer.
     */
    private Customer getCustomer(int customerID){
        Customer customer = new Customer();
        for (Customer item : nearestCustomerResult.Customers) {
            if(item.CustomerID == customerID){
                customer = item;
            }
        }
        return customer;
    }

    @Override
    public void onDecoded(@NonNull final Result result) {

        // Decode results are handed to the UI thread before checkQRCode touches the context, the
        // vibrator and later the views.
        getActivity().runOnUiThread(() -> {
            checkQRCode( result.getText());
        });

    }
    //endregion

    //region Services
    private void CheckQRCodeExecutor(){
        // Each check gets its own single-thread executor. The shutdown call at the end lets the
        // queued task finish, after which the thread ends.
        ExecutorService service = Executors.newSingleThreadExecutor();
        service.execute(() -> {
            // Stops the camera so that no further scan is processed while this check is running.
            getActivity().runOnUiThread(() -> {
                codeScanner.stopPreview();
            });
            try {
                qrCodeResult = customer.checkQRCode(currentUser.Token);
            }catch (Exception ex){
                qrCodeResult = new QRCodeResult();
                qrCodeResult.Status = "Error";
                qrCodeResult.ArabicMessage = "حدث خطأ";
                qrCodeResult.EnglishMessage = "An error occurred";
            }
            FragmentActivity activity = getActivity();
            // If the fragment was detached during the request, getActivity returns null and the
            // result is dropped.
            if (activity == null) return;
            activity.runOnUiThread(() -> {
                // Only the exact status "Valid" accepts the scanned customer. Any other status
                // clears the label, shows the message in the layout language for 4 seconds, and
                // resets PartnerID to 0 with the add button hidden.
                if (qrCodeResult.Status.equals("Valid")) {
                    lblCustomerName.setText((direction.contains("ltr"))?customer.EnglishCustomerName:customer.ArabicCustomerName);
                    currentSampling.PartnerID = customer.CustomerID;
                    currentSampling.ArabicPartnerName = customer.ArabicCustomerName;
                    currentSampling.EnglishPartnerName = customer.EnglishCustomerName;
                    if(btnAdd.getVisibility()!=View.VISIBLE){
                        btnAdd.setVisibility(View.VISIBLE);
                    }
                } else {
                    lblCustomerName.setText("");
                    Alerter.create(getActivity())
                            .setTitle(getResources().getString(R.string.error_title))
                            .setText((direction.contains("ltr"))?qrCodeResult.EnglishMessage:qrCodeResult.ArabicMessage)
                            .setIcon(R.drawable.ic_warning_white_24dp)
                            .setBackgroundColorRes(R.color.colorWarning)
                            .setDuration(4000)
                            .enableSwipeToDismiss()
                            .enableProgress(true)
                            .setProgressColorRes(R.color.colorPinkAccent)
                            .setTitleTypeface(font)
                            .setTextTypeface(font)
                            .show();
                    currentSampling.PartnerID = 0;
                    if(btnAdd.getVisibility()!=View.GONE){
                        btnAdd.setVisibility(View.GONE);
                    }
                }
            });
        });
        service.shutdown();
    }
    private void NearestCustomersExecutor(){
        ExecutorService service = Executors.newSingleThreadExecutor();
        service.execute(() -> {
            // Clears any earlier choice and empties the result on the UI thread before the
            // request, so a failed lookup cannot leave an old partner selected.
            getActivity().runOnUiThread(() -> {
                codeScanner.stopPreview();
                if(btnAdd.getVisibility()!=View.GONE){
                    btnAdd.setVisibility(View.GONE);
                }
                lblCustomerName.setText("");
                currentSampling.PartnerID = 0;
                nearestCustomerResult = new NearestCustomerResult();
            });
            try {
                // An exception here is ignored, so nearestCustomerResult keeps whatever value it
                // held when the request failed.
                nearestCustomerResult = customer.getNearestCustomers(currentUser.Token);
            }catch (Exception ex){

            }
            FragmentActivity activity = getActivity();
            if (activity == null) return;
            activity.runOnUiThread(() -> {
                // On "Valid" the picker is titled with the location name in the layout language,
                // shown at title size 12, filled from the result, and opened under the tag
                // "Customer". Any other status shows an error alert for 4 seconds.
                if (nearestCustomerResult.Status.equals("Valid")) {
                    searchableSpinnerDialogFragment.setTitle((direction.contains("ltr"))?nearestCustomerResult.EnglishLocation:nearestCustomerResult.ArabicLocation);
                    searchableSpinnerDialogFragment.setTitleFontSize(12);
                    searchableSpinnerDialogFragment.setItems(getCustomerItems(), this);
                    searchableSpinnerDialogFragment.show(getActivity().getSupportFragmentManager(), "Customer");
                } else {
                    Alerter.create(getActivity())
                            .setTitle(getResources().getString(R.string.error_title))
                            .setText((direction.contains("ltr"))?nearestCustomerResult.EnglishMessage:nearestCustomerResult.ArabicMessage)
                            .setIcon(R.drawable.ic_warning_white_24dp)
                            .setBackgroundColorRes(R.color.colorError)
                            .setDuration(4000)
                            .enableSwipeToDismiss()
                            .enableProgress(true)
                            .setProgressColorRes(R.color.colorPinkAccent)
                            .setTitleTypeface(font)
                            .setTextTypeface(font)
                            .show();
                }
            });
        });
        service.shutdown();
    }
    private void MarkerLocationExecutor(){
        ExecutorService service = Executors.newSingleThreadExecutor();
        service.execute(() -> {
            // A new Location replaces the old one, so requestResult reflects only this lookup.
            markerLocation = new Location();
            getActivity().runOnUiThread(() -> {
                codeScanner.stopPreview();
                if(btnAdd.getVisibility()!=View.GONE){
                    btnAdd.setVisibility(View.GONE);
                }
                lblCustomerName.setText("");
                currentSampling.PartnerID = 0;
            });
            try {
                // The lookup receives latitude before longitude, the reverse of the field order
                // used elsewhere.
                markerLocation.getLocationDetails(getContext(),currentUser.Token, Lat, Lng);
            }catch (Exception ex){

            }
            FragmentActivity activity = getActivity();
            if (activity == null) return;
            activity.runOnUiThread(() -> {
                // For a valid result the address reads as city, district and street joined by " -
                // ", for example "City - District - Street", in English for "ltr" and in Arabic
                // otherwise. It is shown for 5 seconds.
                if (markerLocation.requestResult.Status.equals("Valid")) {
                    String MarkerLocation = "";
                    if(direction.contains("ltr")){
                        MarkerLocation = markerLocation.EnglishCityName + " - " + markerLocation.EnglishDistrictName + " - " + markerLocation.EnglishStreetName ;
                    }
                    else {
                        MarkerLocation = markerLocation.ArabicCityName + " - " + markerLocation.ArabicDistrictName + " - " + markerLocation.ArabicStreetName;
                    }
                    Alerter.create(getActivity())
                            .setTitle(getResources().getString(R.string.location_title))
                            .setText(MarkerLocation)
                            .setIcon(R.drawable.ic_location_searching_brown_65dp)
                            .setBackgroundColorRes(R.color.colorSuccess)
                            .setDuration(5000)
                            .enableSwipeToDismiss()
                            .enableProgress(true)
                            .setProgressColorRes(R.color.colorPinkAccent)
                            .setTitleTypeface(font)
                            .setTextTypeface(font)
                            .show();
                } else {
                    Alerter.create(getActivity())
                            .setTitle(getResources().getString(R.string.error_title))
                            .setText((direction.contains("ltr"))?markerLocation.requestResult.EnglishMessage:markerLocation.requestResult.ArabicMessage)
                            .setIcon(R.drawable.ic_warning_white_24dp)
                            .setBackgroundColorRes(R.color.colorError)
                            .setDuration(4000)
                            .enableSwipeToDismiss()
                            .enableProgress(true)
                            .setProgressColorRes(R.color.colorPinkAccent)
                            .setTitleTypeface(font)
                            .setTextTypeface(font)
                            .show();
                }
            });
        });
        service.shutdown();
    }
    private void ManageSamplingInventoryExecutor(){
        // Items are cleared and the latest coordinates copied before building starts, so a
        // repeated tap starts from an empty list.
        currentSampling.Items.clear();
        currentSampling.Lng = Lng;
        currentSampling.Lat = Lat;
        // The loader replaces the scanner area while the inventory is built, and the UI step below
        // swaps them back.
        loaderContainer.setVisibility(View.VISIBLE);
        layoutQRCodeContainer.setVisibility(View.GONE);
        ExecutorService service = Executors.newSingleThreadExecutor();
        service.execute(() -> {
            try {
                currentSampling.SetSamplingItems();
                // LocalSave returns the id that the host receives along with the request. An
                // inventory without items is not saved, as the user stays on this screen.
                if (currentSampling.Items.size() > 0) currentSampling.InventoryID = currentSampling.LocalSave();
            }catch (Exception ex){
                // An inventory that could not be built or saved is not handed to the host.
                currentSampling.Items.clear();
            }
            FragmentActivity activity = getActivity();
            if (activity == null) return;
            // Runs only while the fragment still has an activity. It always restores the scanner
            // area, then either hands the saved id to the host with the request
            // "ManageSamplingInventory" or shows the "no sampling items" alert for 3 seconds.
            activity.runOnUiThread(() -> {
                layoutQRCodeContainer.setVisibility(View.VISIBLE);
                loaderContainer.setVisibility(View.GONE);
                if(currentSampling.Items.size() > 0){
                    onFragmentRequest("ManageSamplingInventory", currentSampling.InventoryID);
                }else {
                    Alerter.create(getActivity())
                            .setTitle(getResources().getString(R.string.error_title))
                            .setText(getResources().getString(R.string.no_sampling_items))
                            .setIcon(R.drawable.ic_warning_white_24dp)
                            .setBackgroundColorRes(R.color.colorError)
                            .setDuration(3000)
                            .enableSwipeToDismiss()
                            .enableProgress(true)
                            .setProgressColorRes(R.color.colorPinkAccent)
                            .setTitleTypeface(font)
                            .setTextTypeface(font)
                            .show();
                }
            });
        });
        // shutdown does not wait for the task to finish, so this method returns while the build is
        // still in progress.
        service.shutdown();
    }
    //endregion
}
