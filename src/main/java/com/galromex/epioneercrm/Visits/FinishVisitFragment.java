/*
 * Loads one visit's details on a background thread, builds an input row for each visit clause, and
 * collects a status, notes, clause answers, up to five photos and the device location before
 * sending the visit as finished. setInput must run before the view is created, because
 * onCreateView starts VisitDetailsExecutor, which reads currentVisit. On a "Valid" result,
 * setInputs fills the status spinner and adds rows to layoutClauses, each tagged with its
 * VisitClause. Spinner, date picker, dialog and location callbacks write answers back into
 * currentVisit. The finish button runs checkValidations and checkLocationExist before
 * FinishVisitExecutor, and a success asks the host activity for "Dashboard".
 */
package com.galromex.epioneercrm.Visits;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galromex.crmdomain.ent.visits.Visit;
import com.galromex.crmdomain.ent.visits.VisitClause;
import com.galromex.crmdomain.ent.visits.VisitClauseOption;
import com.galromex.crmdomain.ent.visits.VisitImage;
import com.galromex.crmdomain.lkp.RequestResult;
import com.galromex.crmdomain.lkp.VisitStatus;
import com.galromex.epioneercrm.Adapters.VisitClauseSingleOptionAdapter;
import com.galromex.epioneercrm.Adapters.VisitImageItemsAdapter;
import com.galromex.epioneercrm.Adapters.VisitStatusAdapter;
import com.galromex.epioneercrm.Domain.SYS.LoggedUser;
import com.galromex.epioneercrm.Interface.OnFragmentRequestListener;
import com.galromex.epioneercrm.Interface.OnRecyclerViewItemClickListener;
import com.galromex.epioneercrm.Interface.OnVisitMultipleOptionSubmitListener;
import com.galromex.epioneercrm.R;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputLayout;
import com.tapadoo.alerter.Alerter;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Handles several listener roles at once: onClick routes by view id or by a VisitClause tag,
 * onItemSelected serves only clause spinners, onDateSet serves date clauses, and
 * OnVisitMultipleOptionSubmit receives results from the multi-option dialog.
 */
public class FinishVisitFragment extends Fragment implements
        View.OnClickListener,
        DatePickerDialog.OnDateSetListener,
        AdapterView.OnItemSelectedListener,
        OnRecyclerViewItemClickListener,
        OnVisitMultipleOptionSubmitListener {

    /**
     * Read only in setInput, for its Token.
     */
    private LoggedUser currentUser;

    /**
     * The client, request settings and callback work as one unit; the callback stays null until
     * setLocationCallback runs, and stopLocationUpdates passes that same object to the client.
     */
    private FusedLocationProviderClient fusedLocationProviderClient;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;

    /**
     * Created by setInput. It is filled by the background details request, changed by UI
     * callbacks, and read by the background finish request, so it holds both the loaded data and
     * the user's answers.
     */
    private Visit currentVisit;
    private Typeface font;
    /**
     * Every English-or-Arabic choice in this class tests whether this resource string contains
     * "ltr"; if it does, English names and messages are used.
     */
    private String direction;

    /**
     * Shown while a background request runs; during the details load, finishContainer is hidden
     * until the result arrives.
     */
    private RelativeLayout loaderContainer;
    private ScrollView finishContainer;

    /**
     * Created once per fragment instance and reused for every multi-option clause.
     * setTargetFragment lets it report back through OnVisitMultipleOptionSubmit.
     */
    private VisitClauseMultipleOptionFragment visitClauseMultipleOptionFragment;
    private TextView lblCustomerNameTitle, lblCustomerName, btnFinish, btnCamera, lblVisitStatusTitle;
    private Spinner spinnerVisitsStatus;
    private LinearLayout layoutClauses;
    private TextInputLayout txtVisitNotesContainer;
    private RecyclerView recyclerViewImages;
    private VisitImageItemsAdapter imagesAdapter;
    private GridLayoutManager layoutManager;
    /**
     * Set by createImageFile just before the camera is launched, and read in onActivityResult to
     * decode and then delete the photo.
     */
    private String currentImagePath;
    /**
     * Written on the worker thread and then read inside the runnable posted to the UI thread.
     */
    private RequestResult requestResult;
    private OnFragmentRequestListener mListener;
    /**
     * Becomes true once setLocationServices has asked for updates. It controls whether
     * onDestroyView removes them and whether onResume asks for them again.
     */
    private boolean updatesOn = false;

    // Code variables
    private final static int
            GPSRequestPermission = 1027,
            REQUEST_CODE_CAPTURE_IMAGE = 1028;

    /**
     * Visit data is passed in through setInput, not through fragment arguments.
     */
    public FinishVisitFragment() {
        // Required empty public constructor
    }

    /**
     * Views must be assigned before VisitDetailsExecutor runs, because its UI runnables toggle
     * loaderContainer and finishContainer and setInputs fills the spinner, grid and clause
     * container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.finish_visit_fragment, container, false);

        // This typeface is reused for labels, inputs, alerts and the clause rows built later.
        font = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/Cordoba.ttf");

        direction = inflater.getContext().getResources().getString(R.string.direction);

        loaderContainer = (RelativeLayout) view.findViewById(R.id.loaderContainer);
        finishContainer = (ScrollView) view.findViewById(R.id.finishContainer);
        spinnerVisitsStatus = (Spinner) view.findViewById(R.id.spinnerVisitsStatus);
        lblCustomerNameTitle = (TextView) view.findViewById(R.id.lblCustomerNameTitle);
        lblCustomerName = (TextView) view.findViewById(R.id.lblCustomerName);
        lblVisitStatusTitle = (TextView) view.findViewById(R.id.lblVisitStatusTitle);
        txtVisitNotesContainer = (TextInputLayout) view.findViewById(R.id.txtVisitNotesContainer);
        btnFinish = (TextView) view.findViewById(R.id.btnFinish);
        btnCamera = (TextView) view.findViewById(R.id.btnCamera);
        recyclerViewImages = (RecyclerView) view.findViewById(R.id.recyclerViewImages);
        layoutClauses = (LinearLayout) view.findViewById(R.id.layoutClauses);

        // Set font
        lblCustomerNameTitle.setTypeface(font);
        lblCustomerName.setTypeface(font);
        lblVisitStatusTitle.setTypeface(font);
        txtVisitNotesContainer.setTypeface(font);
        txtVisitNotesContainer.getEditText().setTypeface(font);
        // The notes field starts empty each time the view is built; checkValidations requires it
        // to be non-empty.
        txtVisitNotesContainer.getEditText().setText("");
        btnFinish.setTypeface(font);

        // Attach OnClick Listener
        btnCamera.setOnClickListener(this);
        btnFinish.setOnClickListener(this);

        // Set GridLayoutManager for Grid items
        layoutManager = new GridLayoutManager(getActivity(), 3);
        // Photo thumbnails are laid out three per row.
        recyclerViewImages.setLayoutManager(layoutManager);

        // Instantiates Visit Clause Option Dialog Fragment
        if (visitClauseMultipleOptionFragment == null) {
            // Because of the null check, rebuilding the view keeps the same dialog instance.
            // Request code 1 is passed as its target request code.
            visitClauseMultipleOptionFragment = new VisitClauseMultipleOptionFragment();
            visitClauseMultipleOptionFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            visitClauseMultipleOptionFragment.setTargetFragment(this, 1);
        }

        // Set Location Request
        updatesOn = false;
        // Set Location Request Intervals
        locationRequest = LocationRequest.create();
        // Asks for a fix every 3500 ms, accepts one as often as every 1000 ms, and uses high
        // accuracy; each fix overwrites the visit's coordinates.
        locationRequest.setInterval(3500);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getActivity());

        // Below API 23, permissions are granted at install time, so location starts right away.
        // From API 23, location starts here only when camera, fine location and storage are all
        // granted; otherwise they are asked for, and location starts once fine location is given.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                setLocationServices();
            } else {
                // The request is made unless the system reports that a rationale should be shown
                // for all three permissions; coarse location is requested alongside fine.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA) ||
                        !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) ||
                        !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestPermissions(new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, GPSRequestPermission);
                }
            }
        } else {
            setLocationServices();
        }

        // Load Current Visit details
        VisitDetailsExecutor();

        return view;
    }

    /**
     * Returns without doing anything if neither fine nor coarse location is granted. Otherwise it
     * builds the callback and starts periodic updates. It runs from onCreateView and again from
     * onRequestPermissionsResult when fine location has just been granted.
     */
    private void setLocationServices() {
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        fusedLocationProviderClient.getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                // Get Last Known Location
            }
        });

        // Set Location Callback
        setLocationCallback();
        // The flag is set before startLocationUpdates, so onResume and onDestroyView treat updates
        // as active even when that call ends by requesting permission instead.
        updatesOn = true;
        startLocationUpdates();
    }

    // Set Location Callback
    private void setLocationCallback() {
        // One delivery can carry several fixes; they are handled in order, so the last non-null
        // fix is the one left in the visit.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                for (Location location : locationResult.getLocations()) {
                    displayLocation(location);
                }
            }
        };
    }

    /**
     * Coordinates are stored as strings on the visit. A null location leaves the previous values
     * in place, and checkLocationExist reads these fields.
     */
    private void displayLocation(Location location) {
        if (location != null) {
            currentVisit.Lng = String.valueOf(location.getLongitude());
            currentVisit.Lat = String.valueOf(location.getLatitude());
        }
    }

    // Start Location Updates
    private void startLocationUpdates() {
        // Without fine location, on API 23 and above this asks for fine and coarse location and
        // returns. The answer arrives in onRequestPermissionsResult, which calls
        // setLocationServices again.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= 23) {
                // Request Location Permission to access Found Location
                requestPermissions(new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                }, GPSRequestPermission);
            }
            return;
        }

        // With a null Looper, callbacks are delivered on the calling thread's looper. Here that is
        // the main thread, so displayLocation writes currentVisit on the UI thread.
        fusedLocationProviderClient.requestLocationUpdates(
                locationRequest,
                locationCallback,
                null /* Looper */);
    }

    // Stop Location Updates
    private void stopLocationUpdates() {
        // Removal is skipped when updates were never started, because locationCallback may still
        // be null then.
        if (updatesOn) {
            fusedLocationProviderClient.removeLocationUpdates(locationCallback);
        }
    }

    /**
     * TextUtils.isEmpty treats both null and "" as missing, so the warning shows, and this returns
     * false, until at least one fix has filled both Lng and Lat.
     */
    private boolean checkLocationExist() {
        if (TextUtils.isEmpty(currentVisit.Lng) || TextUtils.isEmpty(currentVisit.Lat)) {
            // Show Error Alert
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

        return true;
    }

    /**
     * Must be called before the fragment's view is created. StatusID 0 means no status is chosen
     * yet, and checkValidations rejects that value.
     */
    public void setInput(Context context, LoggedUser currentUser, int visitID) {
        this.currentUser = currentUser;
        this.currentVisit = new Visit(context, this.currentUser.Token, visitID);
        this.currentVisit.StatusID = 0;
    }

    /**
     * Runs on the UI thread only after the details request returns "Valid", so
     * currentVisit.VisitStatus, VisitImages and Clauses are expected to be loaded by then.
     */
    private void setInputs() {
        // Set Customer Name - depends on direction
        lblCustomerName.setText((direction.contains("ltr") ? currentVisit.EnglishCustomerName : currentVisit.ArabicCustomerName));

        // Visit Status Instance
        ArrayList<VisitStatus> visitStatuses = new ArrayList<>();
        // A placeholder with StatusID 0 is put at index 0 and the visit's list is replaced by the
        // combined list, so spinner positions match list indices. Choosing the placeholder leaves
        // StatusID at 0, which fails validation.
        VisitStatus visitStatus = new VisitStatus();
        visitStatus.StatusID = 0;
        visitStatus.ArabicStatusName = "حدد حالة الزيارة ...";
        visitStatus.EnglishStatusName = "Select visit status ...";
        visitStatuses.add(visitStatus);
        visitStatuses.addAll(currentVisit.VisitStatus);
        currentVisit.VisitStatus = visitStatuses;
        // Populate Visits Status
        VisitStatusAdapter visitStatusAdapter = new VisitStatusAdapter(getContext(),
                R.layout.sample_spinner_item_layout,
                currentVisit.VisitStatus);
        spinnerVisitsStatus.setAdapter(visitStatusAdapter);
        // The status spinner gets its own listener because the fragment's onItemSelected handles
        // only spinners tagged with a VisitClause.
        spinnerVisitsStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                VisitStatus visitStatus = currentVisit.VisitStatus.get(i);
                currentVisit.StatusID = visitStatus.StatusID;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Visit Images
        imagesAdapter = new VisitImageItemsAdapter(currentVisit.VisitImages, true, this);
        // onActivityResult and the delete click change currentVisit.VisitImages and then call
        // refreshEvents on this adapter.
        recyclerViewImages.setAdapter(imagesAdapter);

        // Visit Clauses
        for (VisitClause clause: currentVisit.Clauses) {
            // Check clause type
            switch (clause.ClauseTypeID) {
                // Any clause type ID other than 1, 2, 3 or 5 adds no row, so checkValidations
                // never looks at it.
                case 1: // TextInput
                    addTextClause(clause);
                    break;
                case 2: // OneOption
                    addSingleTextClause(clause);
                    break;
                case 3: // MultiOption
                    addMultipleTextClause(clause);
                    break;
                case 5: // Date
                    addDateClause(clause);
                    break;
            }
        }
    }

    /**
     * The row is tagged with its clause; the typed text is copied into currentVisit only when
     * checkValidations runs.
     */
    private void addTextClause(VisitClause clause) {
        View v = getLayoutInflater().inflate(R.layout.visit_clause_text_layout, null, false);
        TextInputLayout txtClauseTextContainer = (TextInputLayout) v.findViewById(R.id.txtClauseTextContainer);
        txtClauseTextContainer.setHint(direction.contains("ltr") ? clause.EnglishClauseName : clause.ArabicClauseName);
        txtClauseTextContainer.setTypeface(font);
        txtClauseTextContainer.getEditText().setTypeface(font);
        v.setTag(clause);

        layoutClauses.addView(v);
    }

    /**
     * Builds a spinner row for a one-option clause. A placeholder with OptionID 0 is put first, so
     * spinner positions match indices in clause.Options.
     */
    private void addSingleTextClause(VisitClause clause) {
        View v = getLayoutInflater().inflate(R.layout.visit_clause_single_text_layout, null, false);
        TextView lblClauseTitle = (TextView) v.findViewById(R.id.lblClauseTitle);
        Spinner spinnerOptions = (Spinner) v.findViewById(R.id.spinnerOptions);

        lblClauseTitle.setText(direction.contains("ltr") ? clause.EnglishClauseName : clause.ArabicClauseName);
        lblClauseTitle.setTypeface(font);

        // Visit Clause Option Instance
        ArrayList<VisitClauseOption> visitClauseOptions = new ArrayList<>();
        VisitClauseOption clauseOption = new VisitClauseOption();
        clauseOption.OptionID = 0;
        clauseOption.ArabicOptionName = "حدد خيار ...";
        clauseOption.EnglishOptionName = "Select option ...";
        // The placeholder starts as the selected option. If no real option is chosen,
        // checkValidations finds OptionID 0 and reports the clause as missing.
        clauseOption.IsSelected = true;
        visitClauseOptions.add(clauseOption);
        visitClauseOptions.addAll(clause.Options);

        clause.Options = visitClauseOptions;
        // Every entry in currentVisit.Clauses with this ClauseID gets the same list.
        // onItemSelected updates flags through currentVisit.Clauses, checkValidations reads the
        // row's tagged clause, and both then see the same flags.
        for (VisitClause visitClause: currentVisit.Clauses) {
            if (clause.ClauseID == visitClause.ClauseID) {
                visitClause.Options = visitClauseOptions;
            }
        }

        // Populate Clause Options
        VisitClauseSingleOptionAdapter singleOptionAdapter = new VisitClauseSingleOptionAdapter(getContext(),
                R.layout.sample_spinner_item_layout,
                clause.Options);
        spinnerOptions.setAdapter(singleOptionAdapter);
        spinnerOptions.setTag(clause);
        // The spinner's tag is how the shared onItemSelected finds which clause a selection
        // belongs to.
        spinnerOptions.setOnItemSelectedListener(this);
        // End Populate Clause Options

        v.setTag(clause);

        layoutClauses.addView(v);
    }

    /**
     * Options are not chosen in place. The label's VisitClause tag with type 3 makes onClick open
     * the multi-option dialog, and the label text is rebuilt in OnVisitMultipleOptionSubmit.
     */
    private void addMultipleTextClause(VisitClause clause) {
        View v = getLayoutInflater().inflate(R.layout.visit_clause_multiple_text_layout, null, false);
        TextView lblClauseTitle = (TextView) v.findViewById(R.id.lblClauseTitle);
        TextView lblClauseOptions = (TextView) v.findViewById(R.id.lblClauseOptions);

        lblClauseTitle.setText(direction.contains("ltr") ? clause.EnglishClauseName : clause.ArabicClauseName);
        lblClauseTitle.setTypeface(font);
        lblClauseOptions.setTypeface(font);
        lblClauseOptions.setText(direction.contains("ltr") ? "No option selected" : "لم يتم تعيين خيار");

        VisitClauseSingleOptionAdapter singleOptionAdapter = new VisitClauseSingleOptionAdapter(getContext(),
                R.layout.sample_spinner_item_layout,
                clause.Options);
        // Options are picked in a dialog opened on click
        lblClauseOptions.setTag(clause);
        lblClauseOptions.setOnClickListener(this);

        v.setTag(clause);

        layoutClauses.addView(v);
    }

    /**
     * The date label starts blank and is filled only by onDateSet; checkValidations uses its text
     * to decide whether a required date was given.
     */
    private void addDateClause(VisitClause clause) {
        View v = getLayoutInflater().inflate(R.layout.visit_clause_date_layout, null, false);
        TextView lblClauseTitle = (TextView) v.findViewById(R.id.lblClauseTitle);
        TextView lblClauseDate = (TextView) v.findViewById(R.id.lblClauseDate);

        lblClauseTitle.setText(direction.contains("ltr") ? clause.EnglishClauseName : clause.ArabicClauseName);
        lblClauseTitle.setTypeface(font);
        lblClauseDate.setTypeface(font);

        v.setTag(clause);
        lblClauseDate.setTag(clause);
        lblClauseDate.setOnClickListener(this);

        layoutClauses.addView(v);
    }

    /**
     * Does nothing if no app can handle the capture intent. If the file cannot be created, a toast
     * shows the error and the camera is not launched.
     */
    private void dispatchCaptureImageIntent() {
        Intent captureImageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (captureImageIntent.resolveActivity(getContext().getPackageManager()) != null) {
            File imageFile = null;

            try {
                imageFile = createImageFile();
            } catch (IOException exception) {
                Toast.makeText(getContext(), exception.getMessage(), Toast.LENGTH_SHORT).show();
            }

            if (imageFile != null) {
                // FileProvider needs this authority to match a provider declared for the app. The
                // resulting content URI lets the camera app write the photo into the file just
                // created.
                Uri imageURI = FileProvider.getUriForFile(getContext(),
                        "com.galromex.epioneercrm.fileprovider",
                        imageFile);
                captureImageIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageURI);
                startActivityForResult(captureImageIntent, REQUEST_CODE_CAPTURE_IMAGE);
            }
        }
    }

    private Bitmap getScaledBitmap(int containerWidth, int containerHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;

        int scaleFactor = Math.min(imageWidth / containerWidth, imageHeight / containerHeight);

        // Compress image to match with container width/height
        options.inJustDecodeBounds = false;
        options.inSampleSize = scaleFactor;
        options.inPurgeable = true;

        return BitmapFactory.decodeFile(currentImagePath, options);
    }

    /**
     * Returns true when at least one field fails. It checks every field instead of stopping at the
     * first error, so all error marks appear together. It also copies the notes and entered clause
     * text into currentVisit, so it must run before FinishVisitExecutor.
     */
    private boolean checkValidations() {
        boolean hasError = false;

        if (currentVisit.StatusID == 0) {
            lblVisitStatusTitle.setError(getResources().getString(R.string.status_id_required));
            hasError = true;
        } else {
            lblVisitStatusTitle.setError(null);
        }

        // Notes are required; they are stored on the visit only when non-empty.
        if (txtVisitNotesContainer.getEditText().getText().toString().length() > 0) {
            currentVisit.Notes = txtVisitNotesContainer.getEditText().getText().toString();
            txtVisitNotesContainer.setErrorEnabled(false);
            txtVisitNotesContainer.setError(null);
        } else {
            txtVisitNotesContainer.setErrorEnabled(true);
            txtVisitNotesContainer.setError(getResources().getString(R.string.visit_notes_required));
            hasError = true;
        }

        // Prevent Empty Visit Clauses set
        for (int i = 0; i < layoutClauses.getChildCount(); i++) {
            View v = layoutClauses.getChildAt(i);
            VisitClause clause = (VisitClause) v.getTag();

            // Text clauses are always visited so that optional text is still copied. For example,
            // an optional clause holding "abc" is saved with no error check, and an empty optional
            // one is skipped. Other clause types are checked only when required.
            if (clause.IsRequired || clause.ClauseTypeID == 1) {
                switch (clause.ClauseTypeID) {
                    case 1: // TextInput
                        TextInputLayout txtClauseTextContainer = (TextInputLayout) v.findViewById(R.id.txtClauseTextContainer);
                        if(txtClauseTextContainer.getEditText().getText().toString().length() != 0) {
                            txtClauseTextContainer.setError(null);
                            txtClauseTextContainer.setErrorEnabled(false);
                            for (VisitClause visitClause: currentVisit.Clauses) {
                                if (visitClause.ClauseID == clause.ClauseID) {
                                    visitClause.ClauseText = txtClauseTextContainer.getEditText().getText().toString();
                                }
                            }
                        } else if (clause.IsRequired) {
                            txtClauseTextContainer.setErrorEnabled(true);
                            txtClauseTextContainer.setError(getResources().getString(R.string.visit_clause_required));
                            hasError = true;
                        }
                        break;
                    case 2: // OneOption
                        // The ID of the last selected option wins. The placeholder's OptionID 0
                        // counts as no choice.
                        int selectedOneOption = 0;
                        for (VisitClauseOption option: clause.Options) {
                            if (option.IsSelected) {
                                selectedOneOption = option.OptionID;
                            }
                        }
                        TextView lblClauseOneTitle = (TextView) v.findViewById(R.id.lblClauseTitle);
                        if (selectedOneOption != 0) {
                            lblClauseOneTitle.setError(null);
                        } else {
                            lblClauseOneTitle.setError(getResources().getString(R.string.visit_clause_required));
                            hasError = true;
                        }
                        break;
                    case 3: // MultiOption
                        // Counts selections on the row's tagged clause, which
                        // OnVisitMultipleOptionSubmit replaces with the clause the dialog
                        // submitted.
                        int selectedMultiOptions = 0;
                        for (VisitClauseOption option: clause.Options) {
                            if (option.IsSelected) {
                                selectedMultiOptions++;
                            }
                        }
                        TextView lblClauseMultiTitle = (TextView) v.findViewById(R.id.lblClauseTitle);
                        if (selectedMultiOptions != 0) {
                            lblClauseMultiTitle.setError(null);
                        } else {
                            lblClauseMultiTitle.setError(getResources().getString(R.string.visit_clause_required));
                            hasError = true;
                        }
                        break;
                    case 5: // Date
                        // The label text is set only by onDateSet, so an empty label means no date
                        // was picked.
                        TextView lblClauseDate = (TextView) v.findViewById(R.id.lblClauseDate);
                        if(lblClauseDate.getText().toString().length() != 0) {
                            lblClauseDate.setError(null);
                        } else {
                            lblClauseDate.setError(getResources().getString(R.string.visit_clause_required));
                            hasError = true;
                        }
                        break;
                }
            }
        }

        return hasError;
    }

    /**
     * File.createTempFile adds generated characters to the prefix, so photos taken within the same
     * second still get separate files. The prefix is passed through currentVisit.arabicToDecimal
     * before use.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = "IMAGE_"+ new SimpleDateFormat("yyyy_MM_dd_HH_mm:ss", Locale.getDefault()).format(new Date());

        File storageDir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        File imageFile = File.createTempFile(currentVisit.arabicToDecimal(timeStamp), ".jpg", storageDir);

        currentImagePath = imageFile.getAbsolutePath();
        return imageFile;
    }

    private void btnCamera_Click(View v) {
        // Start Intent to catch/store Image
        dispatchCaptureImageIntent();
    }

    /**
     * The picker opens on the current date. The ClauseID travels in the dialog's arguments, and
     * the "ClauseDate" tag lets onDateSet recognise this picker.
     */
    private void Clause_Date_Click(VisitClause clause) {
        // Instantiate Picker Dialogue
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setTitle(getResources().getString(R.string.select_date_title));
        datePickerDialog.setCancelText(getResources().getString(R.string.cancel_date_text));
        datePickerDialog.setOkText(getResources().getString(R.string.submit_date_text));
        Bundle params = new Bundle();
        params.putInt("ClauseID", clause.ClauseID);
        datePickerDialog.setArguments(params);
        datePickerDialog.show(getActivity().getSupportFragmentManager(), "ClauseDate");
    }

    /**
     * The dialog is pointed at this clause before it is shown; it answers through
     * OnVisitMultipleOptionSubmit.
     */
    private void Clause_Multiple_Click(VisitClause clause) {
        visitClauseMultipleOptionFragment.setClause(clause);
        visitClauseMultipleOptionFragment.show(getActivity().getSupportFragmentManager(), null);
    }

    private void btnFinish_Click(View v) {
        // Validation runs first so its field errors are shown even when the location is still
        // missing. The location check is evaluated each time, and the request is sent only when
        // both checks pass.
        boolean hasRequiredError = checkValidations();
        if (checkLocationExist() && !hasRequiredError) FinishVisitExecutor();
    }

    // Send Request to Parent
    public void onFragmentRequest(String request) {
        // Forwards to the host activity set in onAttach. After onDetach the listener is null and
        // the request is dropped.
        if (mListener != null) mListener.OnFragmentRequest(request);
    }

    @Override
    public void onClick(View view) {
        // The three checks are independent. The id checks handle the two buttons, and the tag
        // check sends date labels (type 5) to the picker and option labels (type 3) to the dialog.
        int viewId = view.getId();
        if (viewId == btnCamera.getId()) {
            btnCamera_Click(view);
        }

        if (viewId == btnFinish.getId()) {
            btnFinish_Click(view);
        }

        if (view.getTag() instanceof VisitClause) {
            VisitClause visitClause = (VisitClause) view.getTag();
            if (visitClause.ClauseTypeID == 5) {
                Clause_Date_Click(visitClause);
            } else if (visitClause.ClauseTypeID == 3) {
                Clause_Multiple_Click(visitClause);
            }
        }
    }

    /**
     * Only the capture request code is handled. On RESULT_OK the whole photo file is decoded into
     * a new VisitImage with an ID from getNewImageID, and the file is then deleted so only the
     * in-memory bitmap remains.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_CAPTURE_IMAGE:
                // Confirm That Image Captured
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        VisitImage visitImage = new VisitImage();
                        visitImage.ImageID = currentVisit.getNewImageID();
                        visitImage.VisitImage = BitmapFactory.decodeFile(currentImagePath);

                        currentVisit.VisitImages.add(visitImage);
                        imagesAdapter.refreshEvents();

                        // Once five photos are held, the camera button is hidden; the delete
                        // handler shows it again.
                        if (currentVisit.VisitImages.size() >= 5) {
                            btnCamera.setVisibility(View.GONE);
                        }

                        // Delete The Generated Image
                        new File(currentImagePath).delete();
                    } catch (Exception e) {
                        Toast.makeText(getContext(),
                                e.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }

        // super is called for every request code, including the one handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a dd-MM-yyyy string, writes it into the matching clause in currentVisit.Clauses, and
     * shows it on that clause's date label.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // This tag is the one given in Clause_Date_Click when the picker is shown.
        if ("ClauseDate".equals(view.getTag())) {
            int ClauseID = view.getArguments().getInt("ClauseID");

            // Format Day
            String visitDateDay = "";
            if (dayOfMonth < 10) {
                visitDateDay = "0" + dayOfMonth + "-";
            } else {
                visitDateDay = dayOfMonth + "-";
            }

            // Format Month
            String visitDateMonth = "";
            // The picker's month is zero-based. For example, monthOfYear 2 with dayOfMonth 7
            // produces "07-03-" followed by the year.
            int month = monthOfYear + 1;
            if (month < 10) {
                visitDateMonth = visitDateDay + "0" + month + "-";
            } else {
                visitDateMonth = visitDateDay + month + "-";
            }

            // Change currentVisit Clause Instance
            String visitDate = visitDateMonth + year;
            for (VisitClause visitClause: currentVisit.Clauses) {
                if (visitClause.ClauseID == ClauseID) {
                    visitClause.ClauseText = visitDate;
                }
            }

            // Change Date Clause View
            for (int i = 0; i < layoutClauses.getChildCount(); i++) {
                View v = layoutClauses.getChildAt(i);
                VisitClause clause = (VisitClause) v.getTag();

                // The label text is what checkValidations reads for date clauses, and the tagged
                // clause also gets the text so the row and the visit agree.
                if (clause.ClauseID == ClauseID) {
                    if (clause.ClauseTypeID == 5) {
                        TextView lblClauseDate = (TextView) v.findViewById(R.id.lblClauseDate);
                        lblClauseDate.setText(visitDate);
                        clause.ClauseText = visitDate;
                        lblClauseDate.setTag(clause);
                    }
                }
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes visitClause.Options, because the spinner's adapter was built from
        // that list with the placeholder at index 0. For example, choosing position 2 marks that
        // option selected and clears the placeholder and all others.
        if (adapterView.getTag() instanceof VisitClause) {
            VisitClause visitClause = (VisitClause) adapterView.getTag();
            VisitClauseOption visitClauseOption = visitClause.Options.get(i);

            for (VisitClause clause: currentVisit.Clauses) {
                if (clause.ClauseID == visitClause.ClauseID) {
                    for (VisitClauseOption option: clause.Options) {
                        if (option.OptionID == visitClauseOption.OptionID) {
                            option.IsSelected = true;
                        } else {
                            option.IsSelected = false;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onRecyclerViewItemClick(int position) {

    }

    @Override
    public void onRecyclerViewItemClick(int position, String action) {
        // When the adapter reports "Delete", the image at that position is removed from the visit
        // and the camera button is shown again, so the photo count can rise back to five.
        if (action == "Delete") {
            // Get Image
            VisitImage visitImage = currentVisit.VisitImages.get(position);
            currentVisit.VisitImages.remove(visitImage);
            imagesAdapter.refreshEvents();

            if (currentVisit.VisitImages.size() <= 5) {
                btnCamera.setVisibility(View.VISIBLE);
            }
        }
    }

    /*
    END OF: FINISH VISIT FRAGMENT COMPONENTS
     */

    /*
    BASIC STARTS, PERMISSIONS AND OVERRIDES
     */

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentRequestListener; any other host makes
        // attaching throw.
        if (context instanceof OnFragmentRequestListener) {
            mListener = (OnFragmentRequestListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // updatesOn is left unchanged here; onCreateView resets it to false when the view is built
        // again.
        stopLocationUpdates();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Updates resume only if setLocationServices has started them before.
        if (updatesOn) {
            startLocationUpdates();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any answer to this request code restarts location setup once fine location is granted.
        // The camera and storage results are not checked here.
        if (requestCode == GPSRequestPermission && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            setLocationServices();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener makes onFragmentRequest ignore requests after the fragment leaves
        // its activity.
        mListener = null;
    }

    /*
    END OF: BASIC STARTS, PERMISSIONS AND OVERRIDES
     */

    /*
    BACKGROUND EXECUTORS (THREADS)
     */
    // Get Visit Details
    private void VisitDetailsExecutor() {
        // Each call makes its own single-thread executor. shutdown at the end lets the submitted
        // task finish and then ends the thread. The network call runs on that thread, and every
        // view change is posted to the UI thread.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> {
            requestResult = new RequestResult();
            getActivity().runOnUiThread(() -> {
                // Start Loading
                loaderContainer.setVisibility(View.VISIBLE);
                finishContainer.setVisibility(View.GONE);
            });

            try {
                // An exception is swallowed, so requestResult stays the fresh object created above
                // and its Status decides what the UI shows.
                requestResult = currentVisit.GetVisitDetails();
            } catch (Exception e) {
            }

            FragmentActivity activity = getActivity();
            // The fragment may have left its activity while the request ran; in that case nothing
            // is shown.
            if (activity == null) return;
            activity.runOnUiThread(() -> {
                // Only "Valid" builds the form. Any other status shows the result's message in the
                // chosen language, and the container is still shown afterwards.
                switch (requestResult.Status) {
                    case "Valid":
                        setInputs();
                        break;
                    default:
                        Alerter.create(getActivity())
                                .setTitle(getResources().getString(R.string.error_title))
                                .setText((direction.contains("ltr")
                                        ? requestResult.EnglishMessage
                                        : requestResult.ArabicMessage))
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

                // Stop Loading
                loaderContainer.setVisibility(View.GONE);
                finishContainer.setVisibility(View.VISIBLE);
            });
        });
        // shutdown does not cancel the task that is already queued.
        executorService.shutdown();
    }

    // Finish Visit Details
    private void FinishVisitExecutor() {
        // Same thread pattern as VisitDetailsExecutor. Here the loader is shown over the form
        // without hiding finishContainer, and the request sends everything gathered on
        // currentVisit.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> {
            requestResult = new RequestResult();
            getActivity().runOnUiThread(() -> {
                // Start Loading
                loaderContainer.setVisibility(View.VISIBLE);
            });

            try {
                requestResult = currentVisit.FinishVisit();
            } catch (Exception e) {
            }

            FragmentActivity activity = getActivity();
            if (activity == null) return;
            activity.runOnUiThread(() -> {
                // Only "Success" shows the green alert and sends "Dashboard" to the host; any
                // other status shows its message as an error and the form stays open.
                switch (requestResult.Status) {
                    case "Success":
                        // Show Success Alert
                        Alerter.create(getActivity())
                                .setTitle(getResources().getString(R.string.success_title))
                                .setText((direction.contains("ltr")
                                        ? requestResult.EnglishMessage
                                        : requestResult.ArabicMessage))
                                .setIcon(R.drawable.ic_check_white_65dp)
                                .setBackgroundColorRes(R.color.colorSuccess)
                                .setDuration(3000)
                                .enableSwipeToDismiss()
                                .enableProgress(true)
                                .setProgressColorRes(R.color.colorGreen)
                                .setTitleTypeface(font)
                                .setTextTypeface(font)
                                .show();

                        // Return to Dashboard
                        onFragmentRequest("Dashboard");
                        break;
                    default:
                        Alerter.create(getActivity())
                                .setTitle(getResources().getString(R.string.error_title))
                                .setText((direction.contains("ltr")
                                        ? requestResult.EnglishMessage
                                        : requestResult.ArabicMessage))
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

                // Stop Loading
                loaderContainer.setVisibility(View.GONE);
            });
        });
        executorService.shutdown();
    }

    /**
     * Called by the multi-option dialog. When hasCloseOperation is true, the submitted options
     * replace the clause's options and its label is rebuilt. For example, with A and C selected
     * and B not, the label shows "A,C" (English or Arabic names, depending on direction).
     */
    @Override
    public void OnVisitMultipleOptionSubmit(VisitClause visitClause, boolean hasCloseOperation) {
        if (hasCloseOperation) {
            // Change Options in Visit Clause
            for (VisitClause clause: currentVisit.Clauses) {
                if (clause.ClauseID == visitClause.ClauseID) {
                    clause.Options = visitClause.Options;
                }
            }

            // Update Options Text & Clause Tag
            for (int i = 0; i < layoutClauses.getChildCount(); i++) {
                View v = layoutClauses.getChildAt(i);
                VisitClause clause = (VisitClause) v.getTag();

                if (clause.ClauseID == visitClause.ClauseID) {
                    if (visitClause.ClauseTypeID == 3) {
                        TextView lblClauseOptions = (TextView) v.findViewById(R.id.lblClauseOptions);

                        String optionsText = "";
                        for (VisitClauseOption option: visitClause.Options) {
                            if (option.IsSelected) {
                                if (optionsText.length() > 0) {
                                    optionsText += "," + (direction.contains("ltr") ? option.EnglishOptionName : option.ArabicOptionName);
                                } else {
                                    optionsText += (direction.contains("ltr") ? option.EnglishOptionName : option.ArabicOptionName);
                                }
                            }
                        }

                        if (optionsText.length() > 0) {
                            lblClauseOptions.setText(optionsText);
                        } else {
                            lblClauseOptions.setText(direction.contains("ltr") ? "No option selected" : "لم يتم تعيين خيار");
                        }

                        // The row tag is replaced with the submitted clause so checkValidations
                        // counts its selections.
                        v.setTag(visitClause);
                    }
                }
            }
        }

        // The dialog is dismissed whether or not hasCloseOperation was true.
        visitClauseMultipleOptionFragment.dismiss();
    }
    /*
    END OF: BACKGROUND EXECUTORS (THREADS)
     */
}
