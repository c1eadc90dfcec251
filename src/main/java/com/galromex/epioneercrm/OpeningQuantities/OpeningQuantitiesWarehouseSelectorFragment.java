/*
 * Lets a user pick the warehouse for an opening-quantity request, either by scanning its QR code
 * through the camera preview or by choosing from warehouses found near the device's position, and
 * then submit that request. Fused location updates keep the Lat and Lng strings current, and each
 * network action first checks that both are set. Each action then runs one of four AsyncTasks that
 * write shared fields (warehouse, nearestWarehouseResult, qrCodeResult, markerLocation,
 * requestResult), which their onPostExecute reads on the UI thread. A chosen warehouse is copied
 * into openingQuantityRequest and reveals the add button; a new search or a rejected scan clears
 * it and hides the button. setCurrentUser must be called before any action runs, because every
 * task reads the user's token or identity.
 */
package com.galromex.epioneercrm.OpeningQuantities;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.galromex.crmdomain.lkp.Location;
import com.galromex.crmdomain.lkp.NearestWarehouseResult;
import com.galromex.crmdomain.lkp.QRCodeResult;
import com.galromex.crmdomain.lkp.RequestResult;
import com.galromex.crmdomain.warehouses.OpeningQuantities.OpeningQuantityRequest;
import com.galromex.crmdomain.warehouses.Warehouse;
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
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.tapadoo.alerter.Alerter;

import java.util.ArrayList;

/**
 * Acts as the click listener for the warehouse label and the three buttons, and as the dialog's
 * listener that receives the warehouse picked from the nearest-warehouses list.
 */
public class OpeningQuantitiesWarehouseSelectorFragment extends Fragment implements View.OnClickListener, SearchableSpinnerDialogFragment.OnItemSelectedListener {

    /**
     * Request codes that onRequestPermissionsResult uses to tell a location permission answer from
     * a camera permission answer.
     */
    private static final int GPSRequestPermission = 1027;
    private static final int CameraRequestPermission = 1028;

    private TextView lblWarehouseNameTitle;
    private TextView lblWarehouseName;
    private TextView btnAdd;
    private TextView btnWarehouseSearch;
    private TextView btnLocationSearch;
    private SearchableSpinnerDialogFragment searchableSpinnerDialogFragment;
    private SurfaceView cameraPreview;

    /**
     * Filled by MarkerLocationAsync with the address details for the current coordinates; it is
     * replaced by a new instance before each lookup.
     */
    private Location markerLocation;
    private NearestWarehouseResult nearestWarehouseResult;
    /**
     * Rebuilt before each search with the current coordinates, and with the scanned code for a QR
     * check; after a valid check its name and ID fields are copied into the request.
     */
    private Warehouse warehouse;
    private LoggedUser currentUser;
    private RequestResult requestResult;
    /**
     * Text of R.string.direction; any value containing "ltr" selects English names and messages
     * everywhere in this class, and any other value selects Arabic.
     */
    private String direction;
    private OnFragmentRequestListener mListener;
    private QRCodeResult qrCodeResult;

    Typeface font;

    /**
     * Both start as empty strings and are only changed by displayLocation; while either is still
     * empty, checkLocationExist blocks every network action.
     */
    private String Lat;
    private String Lng;

    private CameraSource cameraSource;
    private BarcodeDetector barcodeDetector;


    /**
     * True only between a successful cameraSource.start and the next stop; the detection handler
     * and setCamera both rely on it so the camera is neither started twice nor scanned while
     * stopped.
     */
    private boolean isCameraStarted;

    private FusedLocationProviderClient fusedLocationProviderClient;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    private OpeningQuantityRequest openingQuantityRequest;

    /**
     * Becomes true once setLocationServices has started updates, so onResume knows whether it
     * should request them again.
     */
    private boolean updatesOn = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.opening_quantities_warehouse_selector_fragment, container, false);
        // Loaded once per view and applied to the labels and to every Alerter message shown by
        // this class.
        font = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/Cordoba.ttf");
        direction = inflater.getContext().getResources().getString(R.string.direction);


        lblWarehouseNameTitle = view.findViewById(R.id.lblWarehouseNameTitle);
        lblWarehouseName = view.findViewById(R.id.lblWarehouseName);
        cameraPreview = view.findViewById(R.id.cameraPreview);
        btnAdd = view.findViewById(R.id.btnAdd);
        btnWarehouseSearch = view.findViewById(R.id.btnWarehouseSearch);
        btnLocationSearch = view.findViewById(R.id.btnLocationSearch);

        // A single dialog instance is created here and reused for every nearest-warehouse search;
        // OnItemSelected dismisses it after a pick.
        searchableSpinnerDialogFragment = new SearchableSpinnerDialogFragment();
        searchableSpinnerDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        searchableSpinnerDialogFragment.setTargetFragment(OpeningQuantitiesWarehouseSelectorFragment.this, 1);

        qrCodeResult = new QRCodeResult();
        // Placeholder only; every search and scan replaces it with an instance that carries
        // coordinates before any network call.
        warehouse = new Warehouse(inflater.getContext());
        this.Lng = "";
        this.Lat = "";
        lblWarehouseNameTitle.setTypeface(this.font);
        lblWarehouseName.setTypeface(this.font);
        btnAdd.setTypeface(this.font);
        lblWarehouseName.setOnClickListener(this);
        btnWarehouseSearch.setOnClickListener(this);
        btnLocationSearch.setOnClickListener(this);
        // Add stays hidden until a warehouse has been chosen from the list or confirmed by a QR
        // scan.
        btnAdd.setVisibility(View.GONE);
        btnAdd.setOnClickListener(this);

        openingQuantityRequest = new OpeningQuantityRequest();
        markerLocation = new Location();
        isCameraStarted =false;


        updatesOn = false;
        // Asks for high-accuracy fixes about every 3.5 seconds, while accepting fixes that arrive
        // as close as 1 second apart.
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(3500);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getActivity());

        // Runtime permissions exist only from API 23; on older versions the permission was granted
        // at install, so updates start directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                setLocationServices();
            } else {
                // Asks whenever permission is missing, including after an earlier denial.
                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // The answer comes back through onRequestPermissionsResult with
                    // GPSRequestPermission, which starts location services if the first permission
                    // was granted.
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, GPSRequestPermission);
                }
            }
        } else {
            setLocationServices();
        }

        // Camera setup runs whether or not location is available; the camera itself only starts
        // once the preview surface has been created.
        setCameraSettings();
        return view;
    }

    /**
     * Builds a QR-only barcode detector and a camera source with autofocus, routes detections to a
     * handler on the UI thread, and waits for the preview surface to exist before starting the
     * camera.
     */
    private void setCameraSettings() {
        int width, height;
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        // Asks for a preview the size of the display in pixels, for example 1080 by 2280 on such a
        // screen.
        height = metrics.heightPixels;

        barcodeDetector = new BarcodeDetector.Builder(getContext().getApplicationContext()).setBarcodeFormats(Barcode.QR_CODE).build();

        cameraSource = new CameraSource.Builder(getContext().getApplicationContext(), barcodeDetector)
                .setRequestedPreviewSize(width, height)
                .setAutoFocusEnabled(true)
                .setRequestedFps(40.0f)
                .build();

        // Detections arrive off the UI thread, so the handler does nothing there except post work
        // to the UI thread.
        barcodeDetector.setProcessor(
                new Detector.Processor<Barcode>() {
                    @Override
                    public void release() {
                    }

                    @Override
                    public void receiveDetections(Detector.Detections<Barcode> detections) {
                        final SparseArray<Barcode> qrcode = detections.getDetectedItems();
                        if (qrcode.size() != 0) {

                            // Posting through a view moves the work onto the UI thread, where
                            // views may be touched and AsyncTask.execute is allowed to be called.
                            lblWarehouseNameTitle.post(new Runnable() {

                                @Override
                                public void run() {
                                    // Frames already posted can still run after CheckQRCodeAsync
                                    // stopped the camera; its onPreExecute clears the flag
                                    // synchronously, so later detections of the same code are
                                    // dropped here and not checked again.
                                    if (!isCameraStarted) {
                                        return;
                                    }
                                    Vibrator vibrator = (Vibrator) getContext().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                                    vibrator.vibrate(200);
                                    // Only the first detected code in the frame is checked; its
                                    // display value is the text sent to checkQRCode.
                                    checkQRCode(qrcode.valueAt(0).displayValue);
                                }
                            });
                        }
                    }
                });

        // The camera can only start once the preview surface exists, so setCamera is called from
        // surfaceCreated and not from onCreateView.
        cameraPreview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        setCamera();

                    } else {
                        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            // On a grant, onRequestPermissionsResult calls setCamera with
                            // CameraRequestPermission; on a refusal the preview stays blank.
                            requestPermissions(new String[]{Manifest.permission.CAMERA}, CameraRequestPermission);
                        }
                    }
                } else {
                    setCamera();

                }

            }

            // Stopping the camera is done in onPause, onDetach and onDestroyView, so both
            // remaining callbacks are left empty.
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });

    }

    /**
     * Must be set before any button or scan starts a task, since the tasks dereference currentUser
     * for its token and employee fields.
     */
    public void setCurrentUser(LoggedUser user) {
        currentUser = user;
    }


    /**
     * Also called from the label tap and the permission result, so it checks the camera permission
     * again. If start throws, the exception is printed and the flag stays false, which lets a
     * later tap on the warehouse label try again.
     */
    private void setCamera() {
        try {
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            if (!isCameraStarted) {
                cameraSource.start(cameraPreview.getHolder());
                isCameraStarted = true;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Without a location fix this only shows the warning and leaves the camera running. With one,
     * it rebuilds the warehouse from the scanned text and both coordinates (longitude first) and
     * checks that code in the background.
     */
    private void checkQRCode(String QRCode) {

        if (checkLocationExist()) {
            warehouse = new Warehouse(getContext(), QRCode, Lng, Lat);
            new CheckQRCodeAsync().execute();
        }

    }


    /**
     * Tapping the warehouse label restarts scanning after a search, a scan or a pause has stopped
     * the camera.
     */
    private void lblWarehouseName_Click(View v) {
        setCamera();
    }

    /**
     * Looks up the street address for the current coordinates; like the warehouse search, it also
     * clears any warehouse chosen so far.
     */
    private void btnLocationSearch_Click(View v) {

        if (checkLocationExist()) {
            new MarkerLocationAsync().execute();
        }
    }

    /**
     * Rebuilds the warehouse from the coordinates only (longitude first) so the background task
     * can ask for warehouses near that point.
     */
    private void btnWarehouseSearch_Click(View v) {

        if (checkLocationExist()) {

            warehouse = new Warehouse(getContext(), Lng, Lat);
            new NearestWarehousesAsync().execute();
        }
    }

    /**
     * Submits the request only with a location fix; Add is only visible once a warehouse has been
     * chosen.
     */
    private void btnAdd_Click(View v) {

        if (checkLocationExist()) {
            new AddRequestAsync().execute();
        }

    }


    /**
     * Passes a target screen name to the host activity; after a successful submission
     * AddRequestAsync asks for "MyOpenedOpeningQuantitiesRequest".
     */
    public void onFragmentRequest(String Controller) {
        if (mListener != null) {
            mListener.OnFragmentRequest(Controller);
        }
    }


    @Override
    public void onClick(View view) {

        // The checks are separate ifs, not else-ifs, so every branch whose view id matches the
        // clicked view runs.
        int id = view.getId();
        if (id == lblWarehouseName.getId()) {
            lblWarehouseName_Click(view);
        }
        if (id == btnAdd.getId()) {
            btnAdd_Click(view);
        }
        if (id == btnWarehouseSearch.getId()) {
            btnWarehouseSearch_Click(view);
        }
        if (id == btnLocationSearch.getId()) {
            btnLocationSearch_Click(view);
        }

    }

    /**
     * Does nothing unless at least one of fine or coarse location is granted. The
     * last-known-location listener is empty, so Lat and Lng are filled only by later updates.
     * After that it creates the callback, marks updates as on and requests them.
     */
    private void setLocationServices() {
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        fusedLocationProviderClient.getLastLocation()
                .addOnSuccessListener(getActivity(), new OnSuccessListener<android.location.Location>() {
                    @Override
                    public void onSuccess(android.location.Location location) {

                    }
                });

        setLocationCallback();
        updatesOn = true;
        startLocationUpdates();
    }

    /**
     * Each result may hold a batch of fixes; they are applied in order, so the last fix in the
     * batch is the one that remains.
     */
    private void setLocationCallback() {
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                for (android.location.Location location : locationResult.getLocations()) {
                    displayLocation(location);
                }

            }
        };
    }

    /**
     * A null fix is ignored and the previous coordinates stay. Otherwise the doubles become
     * strings, for example a latitude of 24.5 becomes "24.5".
     */
    private void displayLocation(android.location.Location location) {
        if (location != null) {
            this.Lng = String.valueOf(location.getLongitude());
            this.Lat = String.valueOf(location.getLatitude());
        }
    }

    /**
     * Requires fine location for updates. With a null looper the callbacks run on the calling
     * thread, which is the UI thread here. Without fine location it requests permission again on
     * API 23 and above.
     */
    private void startLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, null);
        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, GPSRequestPermission);
            }
        }
    }

    private void stopLocationUpdates() {
        // The callback only exists once location services were set up
        if (locationCallback != null) {
            fusedLocationProviderClient.removeLocationUpdates(locationCallback);
        }
    }


    /**
     * Shows a three-second warning and returns false while either coordinate still holds the empty
     * string it was given in onCreateView. Once a fix has arrived it returns true without showing
     * anything.
     */
    private boolean checkLocationExist() {

        if (this.Lng == "" || this.Lat == "") {
            Alerter.create(getActivity())
                    .setTitle(getResources().getString(R.string.error_title))
                    .setText(getResources().getString(R.string.wait_location_picked_required))
                    .setIcon(R.drawable.ic_warning_white_24dp)
                    .setBackgroundColorRes(R.color.colorWarning)
                    .setDuration(3000)
                    .enableSwipeToDismiss()
                    .enableProgress(true)
                    .setProgressColorRes(R.color.colorPinkAccent)
                    .setTitleTypeface(this.font)
                    .setTextTypeface(this.font)
                    .show();

            return false;
        } else {
            return true;
        }
    }


    /**
     * Turns each warehouse in the last nearest-warehouse result into a dialog item, keeping the
     * list order. The text is the English or Arabic name depending on direction, and the value is
     * the warehouse ID that OnItemSelected matches against.
     */
    private ArrayList<SelectControl> getWarehouseItems() {
        ArrayList<SelectControl> items = new ArrayList<SelectControl>();
        SelectControl sc = new SelectControl();
        for (Warehouse rs : nearestWarehouseResult.Warehouses) {
            sc = new SelectControl();
            sc.Text = direction.contains("ltr") ? rs.EnglishWarehouseName : rs.ArabicWarehouseName;
            sc.Value = rs.WarehouseID;
            items.add(sc);
        }

        return items;
    }


    /**
     * Only the first entry is checked, which is fine location for GPS and the camera for camera
     * requests. The length check covers a cancelled request, which returns an empty array.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case GPSRequestPermission: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setLocationServices();
                }
                break;
            }
            case CameraRequestPermission: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setCamera();
                }
                break;
            }
        }
    }

    /**
     * The host activity must implement OnFragmentRequestListener; attaching to any other context
     * throws at once.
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
     * Also stops the camera here, so a detached fragment never keeps the camera running.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

        if (isCameraStarted) {
            cameraSource.stop();
            isCameraStarted = false;
        }
    }

    /**
     * Stops location updates and the camera, then releases the camera source. A released source
     * can't be restarted, but a new view gets a fresh one from setCameraSettings.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopLocationUpdates();

        if (isCameraStarted) {
            cameraSource.stop();
            isCameraStarted = false;
        }
        cameraSource.release();
    }

    /**
     * The camera is stopped before super.onPause, and scanning resumes only when setCamera runs
     * again, from the label tap or the surface callback.
     */
    @Override
    public void onPause() {
        if (isCameraStarted) {
            cameraSource.stop();
            isCameraStarted = false;
        }
        super.onPause();
    }

    /**
     * Restarts updates only if location services were set up earlier, so a fragment still waiting
     * for permission doesn't request updates here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (updatesOn) {
            startLocationUpdates();
        }
    }

    /**
     * Shows the chosen text, then copies the ID and both names of the warehouse whose ID matches
     * the picked value into the request. It then shows Add and closes the dialog.
     */
    @Override
    public void OnItemSelected(SelectControl selectedItem) {
        lblWarehouseName.setText(selectedItem.Text);

        for (Warehouse rs : this.nearestWarehouseResult.Warehouses) {
            if (rs.WarehouseID == selectedItem.Value) {
                this.openingQuantityRequest.WarehouseID = rs.WarehouseID;
                this.openingQuantityRequest.ArabicWarehouseName = rs.ArabicWarehouseName;
                this.openingQuantityRequest.EnglishWarehouseName = rs.EnglishWarehouseName;
            }
        }

        if (btnAdd.getVisibility() != View.VISIBLE) {
            btnAdd.setVisibility(View.VISIBLE);
        }
        searchableSpinnerDialogFragment.dismiss();
    }

    /**
     * Fills in the employee fields from currentUser, sends the request in the background and, on
     * success, asks the host to open the user's opened requests; otherwise it shows the result's
     * message.
     */
    public class AddRequestAsync extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // The request ID is always set to 1 before the request is sent.
            openingQuantityRequest.RequestID = 1;
            openingQuantityRequest.EmployeeID = currentUser.UserID;
            openingQuantityRequest.ArabicEmployeeName = currentUser.ArabicFullName;
            openingQuantityRequest.EnglishEmployeeName = currentUser.EnglishFullName;

            // A fresh result for each submission means a Status from an earlier attempt can't
            // carry over.
            OpeningQuantitiesWarehouseSelectorFragment.this.requestResult = new RequestResult();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                openingQuantityRequest.setOpeningQuantityRequest(getContext());
                // Status becomes "Success" only if setOpeningQuantityRequest returns without
                // throwing; otherwise it keeps whatever the RequestResult made in onPreExecute
                // holds.
                requestResult.Status = "Success";
            } catch (Exception ex) {
                publishProgress("حدث خطأ");
            }

            return null;
        }


        @Override
        protected void onPostExecute(String result) {

            switch (OpeningQuantitiesWarehouseSelectorFragment.this.requestResult.Status) {
                case "Success": {
                    onFragmentRequest("MyOpenedOpeningQuantitiesRequest");

                    break;
                }
                default: {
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
                            .setTextTypeface(font)
                            .show();

                    break;
                }
            }
        }
    }

    /**
     * Clears the current selection, stops the camera and hides Add, then resolves the current
     * coordinates into an address that is shown as a success or error alert.
     */
    public class MarkerLocationAsync extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            if (isCameraStarted) {
                cameraSource.stop();
                isCameraStarted = false;
            }
            if (btnAdd.getVisibility() != View.GONE) {
                btnAdd.setVisibility(View.GONE);
            }
            lblWarehouseName.setText("");
            openingQuantityRequest.WarehouseID = 0;
            // A fresh instance per lookup, so onPostExecute reads only the status and details of
            // this call.
            markerLocation = new Location();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // This call takes latitude before longitude, while the Warehouse constructors
                // above take longitude first.
                markerLocation.getLocationDetails(getContext(), currentUser.Token, Lat, Lng);
            } catch (Exception ex) {
                publishProgress("حدث خطأ");
            }

            return null;
        }


        @Override
        protected void onPostExecute(String result) {

            switch (OpeningQuantitiesWarehouseSelectorFragment.this.markerLocation.requestResult.Status) {
                case "Valid": {
                    // Joins city, district and street with " - ", for example "City - District -
                    // Street", in English or Arabic depending on direction.
                    String loc = OpeningQuantitiesWarehouseSelectorFragment.this.direction.contains("ltr") ? markerLocation.EnglishCityName + " - " + markerLocation.EnglishDistrictName + " - " + markerLocation.EnglishStreetName : markerLocation.ArabicCityName + " - " + markerLocation.ArabicDistrictName + " - " + markerLocation.ArabicStreetName;
                    Alerter.create(getActivity())
                            .setTitle(getResources().getString(R.string.location_title))
                            .setText(loc)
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
                }
                default: {
                    Alerter.create(getActivity())
                            .setTitle(getResources().getString(R.string.error_title))
                            .setText(direction.contains("ltr") ? markerLocation.requestResult.EnglishMessage : markerLocation.requestResult.ArabicMessage)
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
            }

        }
    }

    /**
     * Clears the current selection and stops the camera, then fetches the warehouses near the
     * current coordinates and shows them in the searchable dialog, or shows the error message.
     */
    public class NearestWarehousesAsync extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

            if (isCameraStarted) {
                cameraSource.stop();
                isCameraStarted = false;
            }
            if (btnAdd.getVisibility() != View.GONE) {
                btnAdd.setVisibility(View.GONE);
            }
            lblWarehouseName.setText("");
            openingQuantityRequest.WarehouseID = 0;

            // If the background call throws, this empty result stays in place and onPostExecute
            // switches on the Status from its constructor.
            nearestWarehouseResult = new NearestWarehouseResult();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                nearestWarehouseResult = warehouse.getNearestWarehouses(currentUser.Token);
            } catch (Exception ex) {
                publishProgress("حدث خطأ");
            }

            return null;
        }


        @Override
        protected void onPostExecute(String result) {

            switch (OpeningQuantitiesWarehouseSelectorFragment.this.nearestWarehouseResult.Status) {
                case "Valid": {

                    // The dialog title is the resolved location text at font size 12. The items
                    // come from getWarehouseItems, with this fragment as the selection listener.
                    searchableSpinnerDialogFragment.setTitle(direction.contains("ltr") ? nearestWarehouseResult.EnglishLocation : nearestWarehouseResult.ArabicLocation);
                    searchableSpinnerDialogFragment.setTitleFontSize(12);
                    searchableSpinnerDialogFragment.setItems(getWarehouseItems(), OpeningQuantitiesWarehouseSelectorFragment.this);

                    searchableSpinnerDialogFragment.show(getActivity().getSupportFragmentManager(), "Customer");

                    break;
                }
                default: {
                    Alerter.create(getActivity())
                            .setTitle(getResources().getString(R.string.error_title))
                            .setText(direction.contains("ltr") ? nearestWarehouseResult.EnglishMessage : nearestWarehouseResult.ArabicMessage)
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
            }

        }
    }


    /**
     * Stops the camera, then checks the scanned code against the server. A valid result selects
     * that warehouse; any other result clears the selection and shows why.
     */
    public class CheckQRCodeAsync extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            if (isCameraStarted) {
                cameraSource.stop();
                isCameraStarted = false;
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                qrCodeResult = warehouse.checkQRCode(currentUser.Token);
            } catch (Exception ex) {
                // A failed call is replaced by an "Error" result with messages in both languages,
                // so onPostExecute always has a status to switch on and a message to show.
                qrCodeResult = new QRCodeResult();
                qrCodeResult.Status = "Error";
                qrCodeResult.ArabicMessage = "حدث خطأ";
                qrCodeResult.EnglishMessage = "An error occurred";
                publishProgress("حدث خطأ");
            }

            return null;
        }


        @Override
        protected void onPostExecute(String result) {

            switch (OpeningQuantitiesWarehouseSelectorFragment.this.qrCodeResult.Status) {
                case "Valid": {

                    // Reads the name and ID fields of the warehouse that checkQRCode was called
                    // on, not fields of qrCodeResult.
                    lblWarehouseName.setText(direction.contains("ltr") ? warehouse.EnglishWarehouseName : warehouse.ArabicWarehouseName);
                    openingQuantityRequest.WarehouseID = warehouse.WarehouseID;
                    openingQuantityRequest.EnglishWarehouseName = warehouse.EnglishWarehouseName;
                    openingQuantityRequest.ArabicWarehouseName = warehouse.ArabicWarehouseName;
                    if (btnAdd.getVisibility() != View.VISIBLE) {
                        btnAdd.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                default: {
                    lblWarehouseName.setText("");

                    Alerter.create(getActivity())
                            .setTitle(getResources().getString(R.string.error_title))
                            .setText(direction.contains("ltr") ? qrCodeResult.EnglishMessage : qrCodeResult.ArabicMessage)
                            .setIcon(R.drawable.ic_warning_white_24dp)
                            .setBackgroundColorRes(R.color.colorWarning)
                            .setDuration(4000)
                            .enableSwipeToDismiss()
                            .enableProgress(true)
                            .setProgressColorRes(R.color.colorPinkAccent)
                            .setTitleTypeface(font)
                            .setTextTypeface(font)
                            .show();

                    // Clearing the ID and hiding Add means a rejected scan can't leave an earlier
                    // warehouse ready to be submitted.
                    openingQuantityRequest.WarehouseID = 0;
                    if (btnAdd.getVisibility() != View.GONE) {
                        btnAdd.setVisibility(View.GONE);
                    }
                    break;
                }
            }

        }
    }
}
