/*
 * Lets the user pick a location for an order on a Google map and hands it back to the caller as a
 * PlaceDetails result. onCreate reads the user, order id and order type from the launching intent,
 * and initOrder seeds the start position from the stored order or from a fixed fallback
 * coordinate. Once the map is ready, a map tap or an autocomplete selection moves the single
 * marker through setMarker, which also writes the coordinates into the shared details object. It
 * then starts MarkerLocationAsync to look up English and Arabic address parts. The submit button
 * returns details with RESULT_OK and finishes.
 */
package com.galromex.epioneercrm;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.galromex.crmdomain.LocalDB.LocalDBConnection;
import com.galromex.crmdomain.lkp.Location;
import com.galromex.crmdomain.warehouses.orders.Order;
import com.galromex.epioneercrm.Domain.SYS.LoggedUser;
import com.galromex.epioneercrm.Domain.SYS.PlaceDetails;
import com.galromex.epioneercrm.helper.LocaleHelper;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.tapadoo.alerter.Alerter;

import java.util.Arrays;

public class PlacePickerActivity extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener {

    //region Objects
    //region android
    private Button btnSubmit;
    //endregion
    //region GoogleMap

    private GoogleMap Map;
    /**
     * One MarkerOptions instance is reused for every marker; only its position changes between
     * calls.
     */
    private SupportMapFragment supportMapFragment;
    private MarkerOptions markerOptions;
    /**
     * Latest marker added by setMarker; MarkerLocationAsync sets its title once the address lookup
     * finishes.
     */
    private Marker marker;
    private LatLng currentPosition;
    //endregion
    //region Base
    private String direction;
    private Typeface font;
    private LoggedUser currentUser;
    /**
     * The one result object: initOrder, setMarker and MarkerLocationAsync all write into it, and
     * btnSubmit_Click returns it as it stands at that moment.
     */
    private PlaceDetails details;
    //endregion
    //region Location

    private Location markerLocation;


    //endregion
    //endregion

    //region Lifecycle
    @Override
    protected void attachBaseContext(Context newBase) {
        // The language is read from local storage here, so resources already resolve in the stored
        // locale before onCreate runs.
        LocalDBConnection localDBConnection= new LocalDBConnection(newBase);
        super.attachBaseContext(LocaleHelper.onAttach(newBase,localDBConnection.getCurrentLanguage()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_picker);
        font=Typeface.createFromAsset(getAssets(),"fonts/Cordoba.ttf");
        // The layout direction is read as a string resource in the stored locale; later code tests
        // whether it contains "ltr" to pick English over Arabic text.
        direction = LocaleHelper.setLocal(PlacePickerActivity.this, new LocalDBConnection(this).getCurrentLanguage()).getResources().getString(R.string.direction);

        // Places must be initialized with the key before the autocomplete fragment queries it; the
        // check avoids initializing twice.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), getResources().getString(R.string.map_key));
        }




        btnSubmit=findViewById(R.id.btnSubmit);
        btnSubmit.setTypeface(font);
        btnSubmit.setOnClickListener(this);

        Intent intent=getIntent();
        details=new PlaceDetails();
        // The intent must carry extras "currentUser", "orderId" (an Integer) and "orderType"; the
        // casts assume exactly those types.
        currentUser=(LoggedUser)intent.getExtras().getSerializable("currentUser");
        details.OrderID=(Integer) intent.getExtras().getSerializable("orderId");
        details.OrderType=(String)intent.getExtras().getSerializable("orderType");

        // Must run after OrderType is set and before onMapReady, which places the first marker at
        // currentPosition.
        initOrder();


        supportMapFragment=(SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.google_map);
        supportMapFragment.getMapAsync(this);

        // Created synchronously here, so it exists before the map callback reaches setMarker.
        markerOptions=new MarkerOptions();


    }
    /**
     * Only the "Sales" type sets a start position and addresses; any other type leaves
     * currentPosition and details unchanged.
     */
    private void initOrder(){
        switch (details.OrderType){
            case "Sales":
                Order order=new Order(this,details.OrderID);
                // Each stored coordinate string needs at least two characters to be parsed; an
                // empty or one-character value such as "0" switches to the fixed fallback
                // coordinate.
                if(order.Lat.length()>1 && order.Lng.length()>1) {
                    currentPosition = new LatLng(Double.parseDouble(order.Lat), Double.parseDouble(order.Lng));
                    details.Lat=order.Lat;
                    details.Lng=order.Lng;
                }
                else {
                    currentPosition = new LatLng(Double.parseDouble("24.708162811665265"), Double.parseDouble("46.682281494140625"));
                    details.Lat="24.708162811665265";
                    details.Lng="46.682281494140625";
                }

                // Addresses are copied from the order in both branches, so submitting without
                // moving the marker returns the order's existing addresses.
                details.ArabicAddress=order.ArabicAddress;
                details.EnglishAddress=order.EnglishAddress;
                break;
        }
    }
    //endregion

    //region Map
    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Get the AutocompleteSupportFragment.
        AutocompleteSupportFragment autocompleteFragment = (AutocompleteSupportFragment)
                getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);
        // Specify the types of place data to return.
        autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ID,Place.Field.NAME, Place.Field.LAT_LNG,Place.Field.ADDRESS,Place.Field.VIEWPORT));

        // Map has to be assigned before setMarker, which draws on it; the first marker uses zoom
        // 10, and picked points use 15.
        Map=googleMap;

        setMarker(currentPosition,10);

        Map.setOnMapClickListener(new GoogleMap.OnMapClickListener()
        {
            @Override
            public void onMapClick(LatLng point)
            {
                // setMarker writes the new Lat/Lng into details before the task starts, and the
                // task reads those fields in the background.
                setMarker(point,15);
                new MarkerLocationAsync().execute();
            }
        });

        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                // The LAT_LNG field was requested in setPlaceFields above, which is what lets this
                // call return coordinates.
                LatLng latLng=place.getLatLng();
                setMarker(latLng,15);
                new MarkerLocationAsync().execute();
            }

            // Autocomplete errors are ignored, and the marker stays where it was.
            @Override
            public void onError(Status status) {

            }
        });
    }
    /**
     * Map.clear removes every marker, so at most one marker is ever shown. The coordinates are
     * stored as text, e.g. latitude 24.5 becomes "24.5".
     */
    private void setMarker(LatLng latLng , int zoom){
        markerOptions.position(latLng);

        Map.clear();
        Map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng,zoom));
        marker=Map.addMarker(markerOptions);
        currentPosition=latLng;
        details.Lng=String.valueOf(currentPosition.longitude);
        details.Lat=String.valueOf(currentPosition.latitude);
    }


    //endregion

    //region events

    @Override
    public void onClick(View view) {
        if (view.getId() == btnSubmit.getId())
            btnSubmit_Click(view);

    }
    /**
     * The result carries the last successful lookup's addresses, or the ones copied in initOrder
     * if no lookup succeeded.
     */
    private void btnSubmit_Click(View view){
        Intent i = new Intent();
        i.putExtra("placeDetails", details);
        setResult(RESULT_OK, i);
        finish();
    }

    //endregion

    //region Async
    public class MarkerLocationAsync extends AsyncTask<String,String,String> {
        /**
         * Shadows the activity field of the same name, so each task run works with its own
         * Location instance.
         */
        private Location markerLocation;

        @Override
        protected void onPreExecute() {
            markerLocation =new Location();

        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Runs off the UI thread using the user's token and the coordinates setMarker
                // stored; exceptions are caught here, and onPostExecute then goes by
                // requestResult.Status.
                markerLocation.getLocationDetails(PlacePickerActivity.this,currentUser.Token,details.Lat,details.Lng);
            }catch (Exception ex){
                this.publishProgress("حدث خطأ");
            }
            return null;
        }


        @Override
        protected void onPostExecute(String s) {
            // On status "Valid" the address is built as "City - District - Street" in both
            // languages. Any other status shows the result's message for 4000 ms in the language
            // matching the direction.
            switch (markerLocation.requestResult.Status){
                case "Valid":
                    details.EnglishAddress =markerLocation.EnglishCityName + " - "+markerLocation.EnglishDistrictName+" - "+ markerLocation.EnglishStreetName;
                    details.ArabicAddress =markerLocation.ArabicCityName + " - "+markerLocation.ArabicDistrictName+" - "+ markerLocation.ArabicStreetName;

                    // The title shows the English address for left-to-right layouts and the Arabic
                    // one otherwise; showInfoWindow makes it visible without a tap.
                    if(direction.contains("ltr"))
                        marker.setTitle(details.EnglishAddress);
                    else marker.setTitle(details.ArabicAddress);
                    marker.showInfoWindow();

                    break;
                default:
                    Alerter.create(PlacePickerActivity.this)
                            .setTitle(getResources().getString(R.string.error_title))
                            .setText( (direction.contains("ltr")) ? markerLocation.requestResult.EnglishMessage : markerLocation.requestResult.ArabicMessage )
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


    //endregion
}
