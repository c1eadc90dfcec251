/*
 * Lets a signed-in user record a customer visit at the current GPS position, choosing the customer
 * by scanning its QR code, by picking from nearby customers, or by creating a new one. Fused
 * location updates keep writing the latest longitude and latitude into currentVisit, and
 * checkLocationExist blocks every server action until those strings are filled. Each server call
 * runs on a one-shot background executor that stores its reply in a shared field and then posts
 * the handling back to the UI thread. Choosing a customer leads through setSelectedCustomer to a
 * visit type, and only then is the Add button shown. A successful add asks the host activity,
 * through OnFragmentRequestListener, to open the opened-visits screen, and setCurrentUser must be
 * called before the view is created.
 */
package com.galromex.epioneercrm.Visits;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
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
import androidx.fragment.app.FragmentActivity;

import com.budiyev.android.codescanner.AutoFocusMode;
import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.budiyev.android.codescanner.ScanMode;
import com.galromex.crmdomain.control.partners.Customer;
import com.galromex.crmdomain.ent.visits.Visit;
import com.galromex.crmdomain.lkp.Location;
import com.galromex.crmdomain.lkp.NearestCustomerResult;
import com.galromex.crmdomain.lkp.QRCodeResult;
import com.galromex.crmdomain.lkp.RequestResult;
import com.galromex.crmdomain.lkp.VisitType;
import com.galromex.epioneercrm.Customers.AddCustomerFragment;
import com.galromex.epioneercrm.Dialogs.SearchableSpinnerDialogFragment;
import com.galromex.epioneercrm.Domain.LKP.SelectControl;
import com.galromex.epioneercrm.Domain.SYS.LoggedUser;
import com.galromex.epioneercrm.Interface.OnFragmentRequestListener;
import com.galromex.epioneercrm.Interface.OnSubmitCustomerListener;
import com.galromex.epioneercrm.R;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.zxing.Result;
import com.tapadoo.alerter.Alerter;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as the listener for the QR decoder, for its own clicks, for the searchable picker dialogs
 * and for the add-customer dialog, so every user path comes back into this one class.
 */
public class AddVisitFragment extends Fragment implements DecodeCallback, View.OnClickListener, SearchableSpinnerDialogFragment.OnItemSelectedListener, OnSubmitCustomerListener {
    /**
     * Supplies the Token sent with each server call and the AddPartners flag; onCreateView reads
     * it, so it has to be set through setCurrentUser before the view is built.
     */
    private LoggedUser currentUser;
    /**
     * The visit being built: location updates fill Lng and Lat, customer selection fills
     * CustomerID and EntryTypeID, the type picker fills TypeID, and AddVisitExecutor sends it.
     */
    private Visit currentVisit;
    /**
     * Rebuilt on each location search from the current coordinates and token; after a Valid reply
     * its city, district and street names are shown to the user.
     */
    private Location markerLocation;
    /**
     * The customer in focus; each path replaces it (QR check, nearest search, picker choice, new
     * customer) before setSelectedCustomer reads its name, ID and visit types.
     */
    private Customer customer;
    /**
     * Filled by NearestCustomersExecutor and read by the customer picker and getCustomer; like the
     * two result fields below, it is written on a background thread and then read in the posted UI
     * block.
     */
    private NearestCustomerResult nearestCustomerResult;
    /**
     * Set by CheckQRCodeExecutor; when the server call throws it is replaced by a local result
     * with status "Error".
     */
    private QRCodeResult qrCodeResult;
    /**
     * Shared reply slot for the location search, the add-visit call and the customer-inputs call;
     * each caller resets it before starting its executor.
     */
    private RequestResult requestResult;

    /**
     * Only one picker is live at a time; each show method replaces it, and OnItemSelected uses the
     * tag of the current one ("VisitType" or "Customer") to know what was picked.
     */
    private SearchableSpinnerDialogFragment searchableSpinnerDialogFragment;
    private AddCustomerFragment addCustomerFragment;
    private boolean isBackStack = false;
    private Typeface font;
    /**
     * Read from resources; when it contains "ltr" English names and messages are shown, otherwise
     * the Arabic ones.
     */
    private String direction;
    /**
     * The host activity, set in onAttach and cleared in onDetach; onFragmentRequest checks it for
     * null so a detached fragment sends nothing.
     */
    private OnFragmentRequestListener mListener;

    private TextView lblCustomerNameTitle, lblCustomerName, lblVisitTypeTitle;
    private CodeScannerView cameraPreview;
    private TextView btnAdd, btnLocationSearch, btnCustomersSearch;
    private FloatingActionButton btnAddCustomer;

    //Camera Part
    private CodeScanner codeScanner;
    /**
     * Request codes that tell the two permission replies apart in onRequestPermissionsResult.
     */
    private static final int  CameraRequestPermission = 1028;


    /**
     * Used both when asking for location access from onCreateView and from startLocationUpdates,
     * so either request is answered by the same branch.
     */
    private static final int GPSRequestPermission = 1027;
    private LocationCallback locationCallback;
    private LocationRequest locationRequest;
    private FusedLocationProviderClient fusedLocationProviderClient;
    /**
     * Becomes true once location services are set up; onResume restarts updates only then, so
     * resuming before setup neither starts updates nor asks for permission again.
     */
    private boolean updatesOn =false;


    public AddVisitFragment() {
        // Required empty public constructor
    }

    /**
     * Binds views and listeners, then sets up the dialogs, the location request and the scanner,
     * and last starts location tracking or asks for permission; the views must exist before
     * listeners or the scanner are attached to them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.add_visit_fragment, container, false);
        // Custom font applied to the labels, the Add button and every alert shown by this screen.
        font = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/Cordoba.ttf");
        direction = inflater.getContext().getResources().getString(R.string.direction);

        lblCustomerNameTitle = v.findViewById(R.id.lblCustomerNameTitle);
        lblCustomerName = v.findViewById(R.id.lblCustomerName);
        lblVisitTypeTitle = v.findViewById(R.id.lblVisitTypeTitle);
        cameraPreview = v.findViewById(R.id.cameraPreview);
        btnAdd = v.findViewById(R.id.btnAdd);
        btnAddCustomer = v.findViewById(R.id.btnAddCustomer);
        btnCustomersSearch = v.findViewById(R.id.btnCustomersSearch);
        btnLocationSearch = v.findViewById(R.id.btnLocationSearch);

        // Created only when absent so the field is never null before a picker is shown; the show
        // methods replace it with a fresh instance anyway.
        if(searchableSpinnerDialogFragment==null){
            searchableSpinnerDialogFragment = new SearchableSpinnerDialogFragment();
            searchableSpinnerDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            searchableSpinnerDialogFragment.setFragment(this);
            searchableSpinnerDialogFragment.setTargetFragment(this, 1);
        }

        // Created only when null, so values held on the fragment instance survive when only its
        // view is rebuilt.
        if(qrCodeResult==null)
            qrCodeResult = new QRCodeResult();

        if(customer==null)
            customer = new Customer();

        lblCustomerNameTitle.setTypeface(font);
        lblCustomerName.setTypeface(font);
        lblVisitTypeTitle.setTypeface(font);
        btnAdd.setTypeface(font);

        lblCustomerName.setOnClickListener(this);
        btnCustomersSearch.setOnClickListener(this);
        btnLocationSearch.setOnClickListener(this);
        lblVisitTypeTitle.setOnClickListener(this);

        // Relies on setCurrentUser having run; the add-customer button appears only for users
        // allowed to add partners.
        if(currentUser.AddPartners)
            btnAddCustomer.setVisibility(View.VISIBLE);
        else
            btnAddCustomer.setVisibility(View.GONE);

        btnAddCustomer.setOnClickListener(this);

        // Add stays hidden until both a customer and a single visit type are known.
        btnAdd.setVisibility(View.GONE);
        btnAdd.setOnClickListener(this);

        if(currentVisit==null)
            currentVisit = new Visit();

        // Coordinates are cleared on every view creation, so checkLocationExist blocks actions
        // until a new fix arrives, even when currentVisit is reused.
        currentVisit.Lng = "";
        currentVisit.Lat = "";

        if(markerLocation==null)
            markerLocation = new Location();

        // Built once and reused for every new customer; with this fragment as target, the outcome
        // returns through OnSubmitCustomer.
        if(addCustomerFragment==null) {
            addCustomerFragment = new AddCustomerFragment();
            addCustomerFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            addCustomerFragment.setTargetFragment(this, 1);
        }

        // here we start initializing the variables.
        updatesOn =false;
        // High-accuracy updates requested every 3500 ms, but accepted as often as every 1000 ms
        // when fixes come sooner.
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(3500);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getActivity());

        //Camera initialization
        codeScanner = new CodeScanner(getActivity(), cameraPreview);
        // Back camera, all barcode formats and single-shot scanning: after one decode the preview
        // stops until it is started again, which lblCustomerName_Click does through setCamera.
        codeScanner.setCamera(CodeScanner.CAMERA_BACK);
        codeScanner.setFormats(CodeScanner.ALL_FORMATS);

        codeScanner.setAutoFocusMode(AutoFocusMode.SAFE);
        codeScanner.setScanMode(ScanMode.SINGLE);
        codeScanner.setAutoFocusEnabled(true);
        codeScanner.setFlashEnabled(false);

        // Decoded codes arrive in onDecoded.
        codeScanner.setDecodeCallback(this);
        cameraPreview.setOnClickListener(this);

        // Runtime permissions exist from API 23; on older versions location access is granted at
        // install, so services start directly.
        if(Build.VERSION.SDK_INT >= 23) {
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                setLocationServices();
            } else if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        GPSRequestPermission);
            }
        }else {
            setLocationServices();
        }

        return v;
    }

    /**
     * Must run before the view is created, since onCreateView and every server call read
     * currentUser.
     */
    public void setCurrentUser(LoggedUser CurrentUser, boolean IsBackStack){
        currentUser = CurrentUser;
        isBackStack = IsBackStack;
    }

    /**
     * Restarts the preview only when camera access is granted; any exception from the scanner is
     * printed and otherwise ignored.
     */
    private void setCamera(){
        try {
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                codeScanner.startPreview();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * A new dialog is built each time so its title and items match the current customer; the tag
     * "VisitType" tells OnItemSelected how to treat the choice.
     */
    private void showVisitTypeSelector(){
        searchableSpinnerDialogFragment = new SearchableSpinnerDialogFragment();
        searchableSpinnerDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        searchableSpinnerDialogFragment.setFragment(this);
        searchableSpinnerDialogFragment.setTargetFragment(this, 1);
        searchableSpinnerDialogFragment.setTitle(getResources().getString(R.string.visit_type_title));
        searchableSpinnerDialogFragment.setTitleFontSize(12);
        searchableSpinnerDialogFragment.setItems(getVisitTypeItems());

        searchableSpinnerDialogFragment.show(getActivity().getSupportFragmentManager(), "VisitType");
    }

    /**
     * Titled with the location name from the nearest-customer reply and listing its customers;
     * reached only after a Valid reply, so nearestCustomerResult is filled.
     */
    private void showCustomerSelector(){
        searchableSpinnerDialogFragment = new SearchableSpinnerDialogFragment();
        searchableSpinnerDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        searchableSpinnerDialogFragment.setFragment(this);
        searchableSpinnerDialogFragment.setTargetFragment(this, 1);
        searchableSpinnerDialogFragment.setTitle((direction.contains("ltr")?
                nearestCustomerResult.EnglishLocation: nearestCustomerResult.ArabicLocation));
        searchableSpinnerDialogFragment.setTitleFontSize(12);
        searchableSpinnerDialogFragment.setItems(getCustomerItems());

        searchableSpinnerDialogFragment.show(getActivity().getSupportFragmentManager(), "Customer");
    }

    /**
     * A scan counts only once a fix exists; the QR text and coordinates go into a new Customer,
     * the device vibrates for 200 ms, and the preview stops so no second code is decoded while the
     * server check runs.
     */
    private void checkQRCode(String QRCode){
        if(checkLocationExist()) {
            customer = new Customer(getContext(), QRCode, currentVisit.Lng, currentVisit.Lat);

            Vibrator vibrator = (Vibrator) getContext().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(200);

            codeScanner.stopPreview();
            CheckQRCodeExecutor();
        }
    }

    /**
     * Tapping the customer name restarts the camera preview for a new scan.
     */
    private void lblCustomerName_Click(View view){
        setCamera();
    }

    /**
     * Re-opens the type picker only when there is a real choice; with one type setSelectedCustomer
     * has already set it.
     */
    private void lblVisitTypeTitle_Click(View view){
        if(customer.VisitTypes.size() >1){
            btnAdd.setVisibility(View.GONE);
            showVisitTypeSelector();
        }
    }

    /**
     * Asks the server for the address of the current position; the customer name and CustomerID
     * are cleared first, so no visit can be added for the previous customer afterwards.
     */
    private void btnLocationSearch_Click(View view){
        if(checkLocationExist()) {
            markerLocation = new Location(getContext(), currentVisit.Lng, currentVisit.Lat, currentUser.Token);

            requestResult = new RequestResult();
            lblCustomerName.setText("");
            currentVisit.CustomerID = 0;
            codeScanner.stopPreview();
            MarkerLocationExecutor();
        }
    }

    /**
     * Looks up customers near the current position; any earlier selection and the Add button are
     * cleared before the search starts.
     */
    private void btnCustomersSearch_Click(View view){
        if(checkLocationExist()) {
            customer = new Customer(getContext(), currentVisit.Lng, currentVisit.Lat);
            codeScanner.stopPreview();

            if(btnAdd.getVisibility() != View.GONE)
                btnAdd.setVisibility(View.GONE);

            lblCustomerName.setText("");
            currentVisit.CustomerID = 0;
            // A fresh result object is stored before the call, so it is what remains if the lookup
            // throws.
            nearestCustomerResult = new NearestCustomerResult();
            NearestCustomersExecutor();
        }
    }

    /**
     * Sends the assembled visit; requestResult is reset first so a reply from an earlier call is
     * not read as this one.
     */
    private void btnAdd_Click(View view){
        if(checkLocationExist()) {
            requestResult = new RequestResult();
            AddVisitExecutor();
        }
    }

    /**
     * Fetches the inputs the add-customer form needs for the current position before the form is
     * shown.
     */
    private void btnAddCustomer_Click(View view){
        if(checkLocationExist()) {
            customer = new Customer(getContext(), currentVisit.Lng, currentVisit.Lat);

            codeScanner.stopPreview();
            requestResult = new RequestResult();
            CustomerInputsExecutor();
        }
    }

    /**
     * Forwards a screen request such as "MyOpenedVisits" to the host activity.
     */
    public void onFragmentRequest(String request) {
        if (mListener != null) {
            mListener.OnFragmentRequest(request);
        }
    }

    /**
     * Dispatches by view ID; every branch is tested in turn, and a click runs only the handler
     * whose view matches.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == lblCustomerName.getId()) {
            lblCustomerName_Click(v);
        }

        if (id == btnAdd.getId()) {
            btnAdd_Click(v);
        }

        if (id == btnCustomersSearch.getId()) {
            btnCustomersSearch_Click(v);
        }

        if (id == btnLocationSearch.getId()) {
            btnLocationSearch_Click(v);
        }

        if (id == lblVisitTypeTitle.getId()) {
            lblVisitTypeTitle_Click(v);
        }

        if (id == btnAddCustomer.getId()) {
            btnAddCustomer_Click(v);
        }
    }

    /**
     * Starts periodic tracking when fine or coarse access is granted; startLocationUpdates then
     * needs fine access specifically and asks for it again when it is missing.
     */
    private void setLocationServices() {
        // here we check if we have permission to access the location or not.
        if (ActivityCompat.checkSelfPermission(getContext(),Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getContext(),Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Here the permission is not granted, so we return.
            return;
        }
        // Here the permission is granted, so we continue.
        fusedLocationProviderClient.getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<android.location.Location>() {
            @Override
            public void onSuccess(android.location.Location location) {
            }
        });

        // after this we make a method for the call back to get the location periodically.
        setLocationCallback();
        // Marks tracking as set up so onResume restarts it after a pause.
        updatesOn =true;
        startLocationUpdates();
    }

    /**
     * Builds the callback for this setup; it must exist before startLocationUpdates hands it to
     * the provider.
     */
    private void setLocationCallback() {
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // we loop over the locations list, so the last location in it is the one kept.
                for (android.location.Location location : locationResult.getLocations()) {
                    displayLocation(location);// finally we send the location we got to the function to store it.
                }
            }
        };
    }

    /**
     * Stores coordinates as text because Visit keeps Lng and Lat as strings; for example a
     * longitude of 31.25 becomes "31.25", replacing the empty value that checkLocationExist tests.
     */
    private void displayLocation(android.location.Location location) {
        // here we check if the location is null or not; if it is not null we store it in the visit, otherwise we do nothing.
        if (location != null) {
            currentVisit.Lng = String.valueOf(location.getLongitude());
            currentVisit.Lat = String.valueOf(location.getLatitude());

        }
    }

    private void startLocationUpdates() {
        // here we check the permission of GPS again just to make sure and if we didn't get it, we ask for it.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, null);
        else {
            // Below API 23 nothing is requested and updates simply do not start.
            if(Build.VERSION.SDK_INT >= 23)
                // Permission is not granted
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        GPSRequestPermission);
        }
    }

    private void stopLocationUpdates() {
        // The callback only exists once location services were set up
        if (locationCallback != null) {
            fusedLocationProviderClient.removeLocationUpdates(locationCallback);
        }
    }

    /**
     * Gate for every server action: passes once displayLocation has replaced both empty
     * coordinates, otherwise shows a three-second warning and returns false so the caller does
     * nothing.
     */
    private boolean checkLocationExist(){
        if (currentVisit.Lng != "" && currentVisit.Lat != ""){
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
     * Turns the nearby customers into picker rows: text in the display language, value the
     * CustomerID that getCustomer later matches; an empty list gives an empty picker.
     */
    private ArrayList<SelectControl> getCustomerItems(){
        ArrayList<SelectControl> selectControls = new ArrayList<SelectControl>();
        SelectControl selectControl = new SelectControl();

        for (Customer custmr : nearestCustomerResult.Customers) {
            selectControl = new SelectControl();
            selectControl.Text = (direction.contains("ltr") ?
                    custmr.EnglishCustomerName : custmr.ArabicCustomerName);
            selectControl.Value = custmr.CustomerID;
            selectControls.add(selectControl);
        }

        return selectControls;
    }

    /**
     * Turns the customer's visit types into picker rows; the TypeID value is copied into
     * currentVisit when a row is chosen.
     */
    private ArrayList<SelectControl> getVisitTypeItems(){
        ArrayList<SelectControl> selectControls = new ArrayList<SelectControl>();
        SelectControl selectControl = new SelectControl();

        for (VisitType type : customer.VisitTypes) {
            selectControl = new SelectControl();
            selectControl.Text = (direction.contains("ltr") ?
                    type.EnglishTypeName : type.ArabicTypeName);
            selectControl.Value = type.TypeID;
            selectControls.add(selectControl);
        }

        return selectControls;
    }

    /**
     * Linear search of the nearest-customer list; returns the last customer with that ID, or a
     * blank Customer when none matches.
     */
    private Customer getCustomer(int CustomerID){
        Customer customerResult = new Customer();

        for (Customer custmer : nearestCustomerResult.Customers) {
            if(custmer.CustomerID == CustomerID)
                customerResult = custmer;
        }

        return customerResult;
    }

    /**
     * Copies the selected customer into the visit and settles the visit type by how many types it
     * has: one is chosen at once and Add shown, none hides Add with a warning, several open the
     * picker. For example, three types lead to showVisitTypeSelector and Add stays hidden until
     * OnItemSelected receives the "VisitType" choice.
     */
    private void setSelectedCustomer(){
        lblCustomerName.setText(direction.contains("ltr") ?
                customer.EnglishCustomerName:customer.ArabicCustomerName);
        currentVisit.CustomerID = customer.CustomerID;
        currentVisit.EntryTypeID = 2;

        if (customer.VisitTypes.size() == 1){
            VisitType visitType = customer.VisitTypes.get(0);
            currentVisit.TypeID = visitType.TypeID;
            lblVisitTypeTitle.setText(direction.contains("ltr") ?
                    visitType.EnglishTypeName:visitType.ArabicTypeName);

            if (btnAdd.getVisibility() != View.VISIBLE)
                btnAdd.setVisibility(View.VISIBLE);
        }else if (customer.VisitTypes.size() == 0){
            lblVisitTypeTitle.setText("");
            btnAdd.setVisibility(View.GONE);

            Alerter.create(getActivity())
                    .setTitle(getResources().getString(R.string.error_title))
                    .setText(getResources().getString(R.string.partner_visit_type_not_exist))
                    .setIcon(R.drawable.ic_warning_white_24dp)
                    .setBackgroundColorRes(R.color.colorWarning)
                    .setDuration(3000)
                    .enableSwipeToDismiss()
                    .enableProgress(true)
                    .setProgressColorRes(R.color.colorPrimaryDark)
                    .setTitleTypeface(font)
                    .setTextTypeface(font)
                    .show();
        }else if (customer.VisitTypes.size() > 1){
            btnAdd.setVisibility(View.GONE);
            showVisitTypeSelector();
        }
    }

    /**
     * Only the first grant result is checked; for location that is fine access, the first
     * permission in the request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch(requestCode) {
            case GPSRequestPermission:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setLocationServices();
                }
                break;
            case CameraRequestPermission:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setCamera();
                }
                break;
        }
    }

    /**
     * Throws when the host cannot receive screen requests, so mListener always has the listener
     * type while attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentRequestListener) {
            mListener = (OnFragmentRequestListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Drops the host reference and frees the scanner's camera.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        codeScanner.releaseResources();
    }

    /**
     * Stops location updates and frees the camera when the view goes away, since both were set up
     * with this view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.stopLocationUpdates();
        codeScanner.releaseResources();
    }

    /**
     * The preview stops while the fragment is not in the foreground and restarts in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        codeScanner.stopPreview();
    }

    /**
     * Restarts location updates only if they were set up, then restarts the camera preview.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(updatesOn)
            this.startLocationUpdates();

        codeScanner.startPreview();
    }

    /**
     * The tag is read before dismissing because it names the picker that produced the item:
     * "VisitType" stores the type and shows Add, while "Customer" resolves the ID against the
     * nearest list and continues through setSelectedCustomer.
     */
    @Override
    public void OnItemSelected(SelectControl Item) {
        String tag = searchableSpinnerDialogFragment.getTag();
        searchableSpinnerDialogFragment.dismiss();

        switch (tag){
            case "VisitType":
                currentVisit.TypeID = Item.Value;
                lblVisitTypeTitle.setText(Item.Text);
               if (btnAdd.getVisibility() != View.VISIBLE)
                    btnAdd.setVisibility(View.VISIBLE);
                break;
            case "Customer":
                customer = getCustomer(Item.Value);
                setSelectedCustomer();
                break;
        }
    }

    /**
     * Posts the decoded text to the UI thread because checkQRCode touches views, the vibrator and
     * the scanner.
     */
    @Override
    public void onDecoded(@NonNull final Result result) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkQRCode(result.getText());
            }
        });
    }

    /**
     * Closes the add-customer dialog either way; only a saved customer becomes the selection.
     */
    @Override
    public void OnSubmitCustomer(Customer NewCustomer, boolean isSaved) {
        addCustomerFragment.dismiss();

        if(isSaved){
            customer = NewCustomer;
            setSelectedCustomer();
        }
    }

    /**
     * Checks the scanned code with the server on a single-use background thread, then handles the
     * reply on the UI thread.
     */
    private void CheckQRCodeExecutor() {
        // here we create excutors and give in one thread.
        ExecutorService executorService = Executors.newSingleThreadExecutor();

        // here we finnaly called the Executor service and gave it the things ii want to run in
        // different thread here
        executorService.execute(()-> {
            // calling the runOnUiThread method in which we can access the buttons in the screen.
            getActivity().runOnUiThread(() -> {

            });

            // after that we will call the linked methods from backend to retrive the result.
            try {
                qrCodeResult = customer.checkQRCode(currentUser.Token);
            }catch (Exception ex){
                // Fallback result so the failure branch below still has a status and messages to
                // show.
                qrCodeResult = new QRCodeResult();
                qrCodeResult.Status = "Error";
                qrCodeResult.ArabicMessage = "حدث خطأ";
                qrCodeResult.EnglishMessage = "An error occurred";
            }

            // here we called the runOnUiThread and gave him our code that we want to run , as they have said we can call the things
            // that concern the buttons in the screen.
            FragmentActivity activity = getActivity();
            // The fragment may have been detached while the call ran; the reply is then dropped.
            if (activity == null) return;
            activity.runOnUiThread(() -> {
                // "Valid" goes on to setSelectedCustomer with the customer built from the code;
                // any other status clears the name and CustomerID and hides Add, so no visit can
                // go to a rejected code.
                switch (qrCodeResult.Status){
                    case "Valid":
                        setSelectedCustomer();
                        break;
                    default:
                        lblCustomerName.setText("");

                        Alerter.create(getActivity())
                                .setTitle(getResources().getString(R.string.error_title))
                                .setText((direction.contains("ltr")? qrCodeResult.EnglishMessage : qrCodeResult.ArabicMessage))
                                .setIcon(R.drawable.ic_warning_white_24dp)
                                .setBackgroundColorRes(R.color.colorWarning)
                                .setDuration(4000)
                                .enableSwipeToDismiss()
                                .enableProgress(true)
                                .setProgressColorRes(R.color.colorPinkAccent)
                                .setTitleTypeface(font)
                                .setTextTypeface(font)
                                .show();

                        currentVisit.CustomerID = 0;
                        if (btnAdd.getVisibility() != View.GONE)
                            btnAdd.setVisibility(View.GONE);
                        break;
                }
            });
        });
        // shutdown does not cancel the queued task; it lets that one task finish and then ends the
        // thread.
        executorService.shutdown();
    }

    /**
     * Fetches customers near the current position off the UI thread; an exception is swallowed and
     * leaves the empty result stored by btnCustomersSearch_Click.
     */
    private void NearestCustomersExecutor() {
        // here we create excutors and give in one thread.
        ExecutorService executorService = Executors.newSingleThreadExecutor();

        // here we finnaly called the Executor service and gave it the things ii want to run in
        // different thread here
        executorService.execute(()-> {
            // calling the runOnUiThread method in which we can access the buttons in the screen.
            getActivity().runOnUiThread(() -> {

            });

            // after that we will call the linked methods from backend to retrive the result.
            try {
                nearestCustomerResult = customer.getNearestCustomers(currentUser.Token);
            }catch (Exception ex){

            }

            // here we called the runOnUiThread and gave him our code that we want to run , as they have said we can call the things
            // that concern the buttons in the screen.
            FragmentActivity activity = getActivity();
            if (activity == null) return;
            activity.runOnUiThread(() -> {
                // Only a Valid reply opens the customer picker; otherwise the server's message is
                // shown in the display language.
                switch (nearestCustomerResult.Status){
                    case "Valid":
                        showCustomerSelector();
                        break;
                    default:
                        Alerter.create(getActivity())
                                .setTitle(getResources().getString(R.string.error_title))
                                .setText((direction.contains("ltr")? nearestCustomerResult.EnglishMessage : nearestCustomerResult.ArabicMessage))
                                .setIcon(R.drawable.ic_warning_white_24dp)
                                .setBackgroundColorRes(R.color.colorError)
                                .setDuration(4000)
                                .enableSwipeToDismiss()
                                .enableProgress(true)
                                .setProgressColorRes(R.color.colorPinkAccent)
                                .setTitleTypeface(font)
                                .setTextTypeface(font)
                                .show();
                        break;
                }
            });
        });
        executorService.shutdown();
    }

    /**
     * Resolves the current position to an address; Add is hidden first on the UI thread because
     * the customer selection was just cleared.
     */
    private void MarkerLocationExecutor() {
        // here we create excutors and give in one thread.
        ExecutorService executorService = Executors.newSingleThreadExecutor();

        // here we finnaly called the Executor service and gave it the things ii want to run in
        // different thread here
        executorService.execute(()-> {
            // calling the runOnUiThread method in which we can access the buttons in the screen.
            getActivity().runOnUiThread(() -> {
                if(btnAdd.getVisibility() != View.GONE)
                    btnAdd.setVisibility(View.GONE);
            });

            // after that we will call the linked methods from backend to retrive the result.
            try {
                requestResult = markerLocation.getLocationDetails();
            }catch (Exception ex){

            }

            // here we called the runOnUiThread and gave him our code that we want to run , as they have said we can call the things
            // that concern the buttons in the screen.
            FragmentActivity activity = getActivity();
            if (activity == null) return;
            activity.runOnUiThread(() -> {
                switch (requestResult.Status){
                    case "Valid":
                        String location = "";
                        // Joins the names with " - ", so a city, district and street give "City -
                        // District - Street"; the language follows direction.
                        if (direction.contains("ltr"))
                            location = markerLocation.EnglishCityName + " - " +
                                    markerLocation.EnglishDistrictName + " - " +
                                    markerLocation.EnglishStreetName;
                        else
                            location = markerLocation.ArabicCityName + " - " +
                                    markerLocation.ArabicDistrictName + " - " +
                                    markerLocation.ArabicStreetName;

                        Alerter.create(getActivity())
                                .setTitle(getResources().getString(R.string.location_title))
                                .setText(location)
                                .setIcon(R.drawable.ic_location_searching_brown_65dp)
                                .setBackgroundColorRes(R.color.colorSuccess)
                                .setDuration(5000)
                                .enableSwipeToDismiss()
                                .enableProgress(true)
                                .setProgressColorRes(R.color.colorPinkAccent)
                                .setTitleTypeface(font)
                                .setTextTypeface(font)
                                .show();
                        break;
                    default:
                        Alerter.create(getActivity())
                                .setTitle(getResources().getString(R.string.error_title))
                                .setText((direction.contains("ltr")? requestResult.EnglishMessage : requestResult.ArabicMessage))
                                .setIcon(R.drawable.ic_warning_white_24dp)
                                .setBackgroundColorRes(R.color.colorError)
                                .setDuration(4000)
                                .enableSwipeToDismiss()
                                .enableProgress(true)
                                .setProgressColorRes(R.color.colorPinkAccent)
                                .setTitleTypeface(font)
                                .setTextTypeface(font)
                                .show();
                        break;
                }
            });
        });
        executorService.shutdown();
    }

    /**
     * Sends currentVisit with the user's token; this call's positive status is "Success", while
     * the other calls use "Valid".
     */
    private void AddVisitExecutor() {
        // here we create excutors and give in one thread.
        ExecutorService executorService = Executors.newSingleThreadExecutor();

        // here we finnaly called the Executor service and gave it the things ii want to run in
        // different thread here
        executorService.execute(()-> {
            // calling the runOnUiThread method in which we can access the buttons in the screen.
            getActivity().runOnUiThread(() -> {

            });

            // after that we will call the linked methods from backend to retrive the result.
            try {
                requestResult = currentVisit.AddVisit(getContext(), currentUser.Token);
            }catch (Exception ex){

            }

            // here we called the runOnUiThread and gave him our code that we want to run , as they have said we can call the things
            // that concern the buttons in the screen.
            FragmentActivity activity = getActivity();
            if (activity == null) return;
            activity.runOnUiThread(() -> {
                switch (requestResult.Status){
                    case "Success":
                        Alerter.create(getActivity())
                                .setTitle(getResources().getString(R.string.success_title))
                                .setText((direction.contains("ltr")? requestResult.EnglishMessage : requestResult.ArabicMessage))
                                .setIcon(R.drawable.ic_check_white_65dp)
                                .setBackgroundColorRes(R.color.colorSuccess)
                                .setDuration(3000)
                                .enableSwipeToDismiss()
                                .enableProgress(true)
                                .setProgressColorRes(R.color.colorGreen)
                                .setTitleTypeface(font)
                                .setTextTypeface(font)
                                .show();

                        // Leaves this screen through the host activity once the visit is stored.
                        onFragmentRequest("MyOpenedVisits");
                        break;
                    default:
                        Alerter.create(getActivity())
                                .setTitle(getResources().getString(R.string.error_title))
                                .setText((direction.contains("ltr")? requestResult.EnglishMessage : requestResult.ArabicMessage))
                                .setIcon(R.drawable.ic_warning_white_24dp)
                                .setBackgroundColorRes(R.color.colorError)
                                .setDuration(3000)
                                .enableSwipeToDismiss()
                                .enableProgress(true)
                                .setProgressColorRes(R.color.colorPinkAccent)
                                .setTitleTypeface(font)
                                .setTextTypeface(font)
                                .show();
                        break;
                }
            });
        });
        executorService.shutdown();
    }

    /**
     * Fetches what the add-customer form needs; on Valid the reused dialog receives the customer
     * and user and is shown, and its result comes back through OnSubmitCustomer.
     */
    private void CustomerInputsExecutor() {
        // here we create excutors and give in one thread.
        ExecutorService executorService = Executors.newSingleThreadExecutor();

        // here we finnaly called the Executor service and gave it the things ii want to run in
        // different thread here
        executorService.execute(()-> {
            // calling the runOnUiThread method in which we can access the buttons in the screen.
            getActivity().runOnUiThread(() -> {

            });

            // after that we will call the linked methods from backend to retrive the result.
            try {
                requestResult = customer.getCustomerInputs(currentUser.Token);
            }catch (Exception ex){

            }

            // here we called the runOnUiThread and gave him our code that we want to run , as they have said we can call the things
            // that concern the buttons in the screen.
            FragmentActivity activity = getActivity();
            if (activity == null) return;
            activity.runOnUiThread(() -> {
                switch (requestResult.Status){
                    case "Valid":
                        addCustomerFragment.setInput(customer, currentUser);
                        addCustomerFragment.show(getActivity().getSupportFragmentManager(), null);
                        break;
                    default:
                        Alerter.create(getActivity())
                                .setTitle(getResources().getString(R.string.error_title))
                                .setText((direction.contains("ltr")? requestResult.EnglishMessage : requestResult.ArabicMessage))
                                .setIcon(R.drawable.ic_warning_white_24dp)
                                .setBackgroundColorRes(R.color.colorError)
                                .setDuration(3000)
                                .enableSwipeToDismiss()
                                .enableProgress(true)
                                .setProgressColorRes(R.color.colorPinkAccent)
                                .setTitleTypeface(font)
                                .setTextTypeface(font)
                                .show();
                        break;
                }
            });
        });
        executorService.shutdown();
    }
}
