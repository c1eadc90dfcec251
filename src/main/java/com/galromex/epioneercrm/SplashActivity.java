/*
 * Startup screen that obtains runtime permissions, works out a device identifier and sends the
 * user to login or home depending on whether the stored session token is still accepted. onCreate
 * checks phone-state, fine-location, storage and camera permissions. If all four are granted it
 * calls checkDeviceSerial directly; otherwise it requests them, and onRequestPermissionsResult
 * calls checkDeviceSerial. checkDeviceSerial picks the identifier and starts SplashLauncher on a
 * background thread, which opens LoginActivity when no user is stored or calls CheckTokenExecutor.
 * That executor checks the token off the main thread, then on the UI thread opens HomeActivity or
 * LoginActivity, or shows an error and a reload button.
 */
package com.galromex.epioneercrm;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galromex.crmdomain.LocalDB.LocalDBConnection;
import com.galromex.crmdomain.control.User;
import com.galromex.crmdomain.lkp.RequestResult;
import com.galromex.epioneercrm.Domain.SYS.LoggedUser;
import com.galromex.epioneercrm.Settings.ManageSettingsFragment;
import com.galromex.epioneercrm.helper.LocaleHelper;
import com.tapadoo.alerter.Alerter;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.concurrent.Executors;

public class SplashActivity extends AppCompatActivity {
    /**
     * The loader is visible while work is in progress; the reload button replaces it after a
     * failed token check.
     */
    private Button BtnReload;
    private AVLoadingIndicatorView Loader;

    /**
     * Built by SplashLauncher and read by CheckTokenExecutor's worker, so it must be set before
     * CheckTokenExecutor is called.
     */
    private User currentUser;
    /**
     * Written on the executor thread by checkToken and read afterwards inside runOnUiThread.
     */
    private RequestResult requestResult;

    /**
     * Holds "not_found", "missing permissions", the ANDROID_ID value or Build.SERIAL; it is passed
     * to LoginActivity and used as the user's Serial.
     */
    private String deviceSerial;
    private TextView  txtDeviceSerial,txtNotificationText;

    private TelephonyManager telephonyManager;

    private Typeface font;
    private String direction;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int AllRequestPermission = 1028;
    private SplashLauncher splashLauncher;




    @Override
    protected void attachBaseContext(Context newBase) {
        // The language is read from local storage here, so resources use the stored locale from
        // the first inflation.
        LocalDBConnection localDBConnection= new LocalDBConnection(newBase);
        super.attachBaseContext(LocaleHelper.onAttach(newBase, localDBConnection.getCurrentLanguage()));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the window feature cannot be
        // applied.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        BtnReload=findViewById(R.id.BtnReload);
        Loader=findViewById(R.id.Loader);
        txtDeviceSerial=findViewById(R.id.txtDeviceSerial);
        txtNotificationText=findViewById(R.id.txtNotificationText);


        // The loader starts visible and the reload button hidden; only the failed token-check
        // paths reverse this.
        Loader.setVisibility(View.VISIBLE);
        BtnReload.setVisibility(View.GONE);


        direction = LocaleHelper.setLocal(SplashActivity.this, new LocalDBConnection(this).getCurrentLanguage()).getResources().getString(R.string.direction);
        font=Typeface.createFromAsset(getAssets(),"fonts/Cordoba.ttf");
        // The custom font is applied to the notification text only for non-"ltr" (right-to-left)
        // layouts.
        if(!direction.contains("ltr")){
            txtNotificationText.setTypeface(font);
        }

        requestResult=new RequestResult();

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {// apis up to 28
            // When all four permissions are granted it goes straight on. Both other branches
            // request the same five permissions (adding coarse location) under
            // AllRequestPermission, so either way control comes back in
            // onRequestPermissionsResult.
            if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)==PackageManager.PERMISSION_GRANTED) {
                checkDeviceSerial(this);

            }
            else if((ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)!=PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)!=PackageManager.PERMISSION_GRANTED) &&

                        (!shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE) ||
                         !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                         !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) ||
                         !shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))){

                requestPermissions(
                        new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.CAMERA,
                                Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.WRITE_EXTERNAL_STORAGE
                                ,Manifest.permission.ACCESS_COARSE_LOCATION},
                        AllRequestPermission);
            }
            else {
                requestPermissions(
                        new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.CAMERA,
                                Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.WRITE_EXTERNAL_STORAGE
                                ,Manifest.permission.ACCESS_COARSE_LOCATION},
                        AllRequestPermission);
            }

        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){// api 29 and up
            // Same check as the branch above for API 29 and up; a missing permission again leads
            // to a request for all five.
            if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)==PackageManager.PERMISSION_GRANTED){
                checkDeviceSerial(this);

            }
            else if((ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)!=PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)!=PackageManager.PERMISSION_GRANTED)&&

                        (!shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE) ||
                         !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) ||
                         !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                         !shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))){


                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.CAMERA,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_COARSE_LOCATION},
                        AllRequestPermission);
            }
            else {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.CAMERA,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_COARSE_LOCATION},
                        AllRequestPermission);
            }

        }
        else {
            checkDeviceSerial(this);
        }

    }


    //region Device Status
    @SuppressLint("MissingPermission")
    public   void checkDeviceSerial(Context mContext) {


        try {


            // Starts with "not_found" and becomes "missing permissions" when READ_PHONE_STATE is
            // not granted; that marker value decides the rest of the method.
            deviceSerial = "not_found";
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                deviceSerial = "missing permissions";
            }
            String SERIAL = "";
            // ANDROID_ID is read only on API 28 and up; below that SERIAL stays "", so the next
            // test fails.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                SERIAL = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A non-empty ANDROID_ID wins; otherwise Build.SERIAL is used. E.g. on API 27 with the
            // permission granted, SERIAL is "" and deviceSerial becomes Build.SERIAL.
            if (!deviceSerial.equals("missing permissions") && SERIAL != null && !SERIAL.isEmpty()) {
                deviceSerial = SERIAL;
            } else if (!deviceSerial.equals("missing permissions")) {
                deviceSerial = Build.SERIAL;
            }
            // Only with the permission granted is the identifier shown and SplashLauncher started;
            // otherwise a 3000 ms alert asks for the permission in the layout's language.
            if (!deviceSerial.equals("missing permissions")) {
                txtDeviceSerial.setText(deviceSerial);
                splashLauncher=new SplashLauncher();
                splashLauncher.start();
            }
            else{

                Alerter.create(this)
                        .setTitle(getResources().getString(R.string.error_title))
                        .setText((direction.contains("ltr")) ? "You must apply permission" : "يتوجب عليك قبول الصلاحية")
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
        }
        catch (Exception e){
            // Any exception is logged and a toast shows the device's SDK level.
            e.printStackTrace();
            Toast.makeText(SplashActivity.this,String.valueOf( Build.VERSION.SDK_INT),Toast.LENGTH_SHORT).show();

        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode)
        {

            case AllRequestPermission:
                // Only grantResults[0] is inspected, which is READ_PHONE_STATE given the request
                // order. Every branch calls checkDeviceSerial, which re-checks that permission
                // itself and alerts if it is still missing.
                if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED)
                {
                    checkDeviceSerial(this);
                }
                else{
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                        checkDeviceSerial(this);
                    }
                    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        checkDeviceSerial(this);
                    }
                    else {
                        checkDeviceSerial(this);
                    }
                }
                break;
        }
    }

    //endregion

    //region Events
    public void BtnReload_Click(View view){
        // Resets the screen to its loading state and reruns checkDeviceSerial; all three version
        // branches make the same call.
        Loader.setVisibility(View.VISIBLE);
        BtnReload.setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {// apis up to 28
            checkDeviceSerial(this);
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            checkDeviceSerial(this);
        }
        else {
            checkDeviceSerial(this);
        }
    }
    public void BtnSettings_Click(View view){
        try {
            // Shows the app's version name as a toast; if the package lookup fails, the exception
            // is ignored and the settings dialog opens anyway.
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            Toast.makeText(SplashActivity.this,version,Toast.LENGTH_SHORT).show();
        } catch (PackageManager.NameNotFoundException e) {

        }
        new ManageSettingsFragment().show(getSupportFragmentManager(), null);
    }



    //endregion

    //region Workers

    private class SplashLauncher extends Thread{
        @Override
        public void run() {
            // Runs on the SplashLauncher thread; a UserID above 0 means a stored session exists
            // whose token can be checked.
            LoggedUser loggedUser=LoggedUser.getCurrentUser(SplashActivity.this);
            if(loggedUser.UserID>0){
                    // The User gets the stored token and the current identifier before checkToken
                    // sends them; CheckTokenExecutor then continues on a further thread.
                    currentUser= new User(SplashActivity.this);
                    currentUser.Token=loggedUser.Token;
                    currentUser.Serial=deviceSerial;
                    requestResult=new RequestResult();
                    CheckTokenExecutor();

            }
            else {
                // With no stored user it goes straight to login, passing the identifier; finish
                // drops the splash screen from the back stack.
                Intent newIntent = new Intent(SplashActivity.this, LoginActivity.class);
                newIntent.putExtra("deviceSerial",deviceSerial);
                SplashActivity.this.startActivity(newIntent);
                finish();
            }
        }
    }

    /**
     * Each call makes a new single-thread executor; the blocking checkToken runs there, and all
     * view changes are posted back with runOnUiThread.
     */
    private void CheckTokenExecutor(){
    Executors.newSingleThreadExecutor()
            .execute(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                    requestResult= currentUser.checkToken();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Statuses are matched case-sensitively with contains, in order, so
                            // "Unauthorized" does not match "Authorized" (its capital U differs)
                            // and reaches the second branch.
                            if(requestResult.Status.contains("Authorized")){
                                Intent homeIntent=new Intent(SplashActivity.this,HomeActivity.class);

                                // The checked user is stored through setCurrentUser and also
                                // passed to HomeActivity as the "currentUser" extra.
                                LoggedUser loggedUser = new LoggedUser(currentUser);
                                loggedUser.setCurrentUser(SplashActivity.this);
                                homeIntent.putExtra("currentUser",loggedUser);
                                SplashActivity.this.startActivity(homeIntent);
                                finish();
                            }
                            else if (requestResult.Status.contains("Unauthorized")){
                                // A rejected token sends the user to login with the device
                                // identifier, and the splash screen is finished.
                                Intent newIntent = new Intent(SplashActivity.this, LoginActivity.class);
                                newIntent.putExtra("deviceSerial",deviceSerial);

                                SplashActivity.this.startActivity(newIntent);
                                finish();
                            }
                            else if (requestResult.Status.contains("InValidIMEI")){
                                // An identifier rejected by the server shows its message in the
                                // layout's language for 3000 ms; it leaves the splash screen open.
                                Alerter.create(SplashActivity.this)
                                        .setTitle(getResources().getString(R.string.error_title))
                                        .setText( (direction.contains("ltr")) ? requestResult.EnglishMessage : requestResult.ArabicMessage )
                                        .setIcon(R.drawable.ic_warning_white_24dp)
                                        .setBackgroundColorRes(R.color.colorError)
                                        .setDuration(3000)
                                        .enableSwipeToDismiss()
                                        .enableProgress(true)
                                        .setProgressColorRes(R.color.colorPinkAccent)
                                        .setTitleTypeface(font)
                                        .setTextTypeface(font)
                                        .show();


                                // The reload button is shown so the user can retry through
                                // BtnReload_Click, which hides it again.
                                BtnReload.setVisibility(View.VISIBLE);
                                Loader.setVisibility(View.GONE);
                            }
                            else {
                                // Any other status gets the same alert and the reload button as
                                // the identifier case.
                                Alerter.create(SplashActivity.this)
                                        .setTitle(getResources().getString(R.string.error_title))
                                        .setText( (direction.contains("ltr")) ? requestResult.EnglishMessage : requestResult.ArabicMessage )
                                        .setIcon(R.drawable.ic_warning_white_24dp)
                                        .setBackgroundColorRes(R.color.colorError)
                                        .setDuration(3000)
                                        .enableSwipeToDismiss()
                                        .enableProgress(true)
                                        .setProgressColorRes(R.color.colorPinkAccent)
                                        .setTitleTypeface(font)
                                        .setTextTypeface(font)
                                        .show();


                                BtnReload.setVisibility(View.VISIBLE);
                                Loader.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            });



    }
    //endregion
}
