/*
 * Started by the notification's tap intent, this screen works out a device identifier and then
 * forwards to HomeActivity when the stored LoggedUser has a positive UserID, or to LoginActivity
 * otherwise, passing the identifier along. On API 23 to 28 it reads the telephony device ID, on 29
 * and later ANDROID_ID, and below 23 it goes straight to the check. When phone-state,
 * fine-location or camera access is missing it first prompts, and onRequestPermissionsResult
 * resumes the check for the current API level. If READ_PHONE_STATE is still denied, an alert is
 * shown and the screen stays open.
 */
package com.galromex.epioneercrm.Notifictions;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.galromex.crmdomain.control.User;
import com.galromex.epioneercrm.Domain.SYS.LoggedUser;
import com.galromex.epioneercrm.HomeActivity;
import com.galromex.epioneercrm.LoginActivity;
import com.galromex.epioneercrm.R;
import com.tapadoo.alerter.Alerter;

public class NotificationDetailsActivity extends AppCompatActivity {

    private User currentUser;
    /**
     * Ends as the device ID, ANDROID_ID or Build.SERIAL, or as the "missing permissions" sentinel,
     * and is handed on under the "deviceSerial" extra.
     */
    private String deviceSerial;
    /**
     * Read from the direction string resource; containing "ltr" selects the English alert text,
     * anything else the Arabic literal.
     */
    private String direction;
    private String customCode;
    private String customName;
    /**
     * Cordoba asset typeface applied to the alert title and text.
     */
    private Typeface font;
    /**
     * Request code for the permission prompt; onRequestPermissionsResult acts only on this value.
     */
    private final static int IMEIRequestPermission = 1028;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_details);
        font = Typeface.createFromAsset(getAssets(), "fonts/Cordoba.ttf");
        direction = getResources().getString(R.string.direction);

        // The starting intent must carry extras, since getExtras() is dereferenced directly.
        // customName stays null when there is no "custom_name" key.
        customName = getIntent().getExtras().getString("custom_name");
        // Levels split three ways: 23 to 28 take this branch, 29 and up the next, and anything
        // below 23, which has no runtime prompts, goes straight to checkDeviceSerial. For example,
        // on API 26 with all three permissions held, checkDeviceSerial runs at once.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                checkDeviceSerial(this);
            } else {
                // A prompt is shown while some permission is missing, also after an earlier
                // denial. Coarse location is requested along with the rest.
                if ((ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
                    // Nothing more happens here; the answer arrives in onRequestPermissionsResult
                    // under IMEIRequestPermission, which continues the flow.
                    requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, IMEIRequestPermission);

                }
            }
            }else if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    // Same permission gate as the branch above, but Q and later read ANDROID_ID
                    // through checkNewDeviceSerial instead of the telephony ID.
                    checkNewDeviceSerial(this);
                } else {
                    if ((ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
                        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, IMEIRequestPermission);

                    }
                }
        }else{
                checkDeviceSerial(this);
            }

    }

    /**
     * Moves on to the next screen and finishes this one, so Back does not return here. A
     * LoggedUser with UserID above zero goes to HomeActivity with both the serial and the user;
     * zero or less goes to LoginActivity with only the serial.
     */
    public void setSetting() {
        // This local LoggedUser is separate from the currentUser field, which this method leaves
        // unset.
        LoggedUser currentUser = LoggedUser.getCurrentUser(this);
        if (currentUser.UserID > 0) {
            Intent intent = new Intent(NotificationDetailsActivity.this, HomeActivity.class);
            intent.putExtra("deviceSerial", deviceSerial);
            intent.putExtra("currentUser", currentUser);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(NotificationDetailsActivity.this, LoginActivity.class);
            intent.putExtra("deviceSerial", deviceSerial);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Resolves deviceSerial for levels below 29 and, unless READ_PHONE_STATE is missing, continues
     * to setSetting.
     */
    public void checkDeviceSerial(Context context) {
        try {
            // Kept only if an exception is thrown before one of the branches below assigns a
            // value.
            deviceSerial = "not_found";
            TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String mob_serial = "";
            // Only READ_PHONE_STATE is checked here, so after a prompt where location or camera
            // was denied but phone state granted, the flow still continues.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                deviceSerial = "missing permissions";

            } else {
            // getDeviceId throws SecurityException when READ_PHONE_STATE is not held, so it is
            // read only when the permission is granted.
            mob_serial = tManager.getDeviceId();
            // A null or empty device ID falls back to Build.SERIAL; a device that reports no
            // telephony ID continues with its build serial.
            if (mob_serial != null && !mob_serial.isEmpty()) {
                deviceSerial = mob_serial;
            } else {
                deviceSerial = Build.SERIAL;
            }
            }
            // The sentinel decides the outcome: any other value, including the Build.SERIAL
            // fallback, moves on to setSetting.
            if (!deviceSerial.equals("missing permissions")) {
                setSetting();
            } else {
                // Shown for 3000 ms and swipe-dismissable; the activity stays in place and nothing
                // retries the check afterwards.
                Alerter.create(this)
                        .setTitle(getResources().getString(R.string.error_title))
                        .setText(direction.contains("ltr")?"You must apply permission":"يتوجب عليك قبول الصلاحية")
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
        } catch (Exception ex) {
            // Any failure ends here: the trace is printed, a short toast shows only the numeric
            // SDK level, and setSetting is not reached.
            ex.printStackTrace();
            Toast.makeText(this, String.valueOf(Build.VERSION.SDK_INT), Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * API 29+ variant of checkDeviceSerial. ANDROID_ID is read on Q and later, as the splash does;
     * Build.SERIAL is used only when it is null or empty.
     */
    public void checkNewDeviceSerial(Context context) {
        try {
            deviceSerial = "not_found";
            String mob_serial = "";
            // READ_PHONE_STATE is still required on this path, even though the value read
            // afterwards comes from Settings.Secure.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                deviceSerial = "missing permissions";

            } else {
            // For a caller below Q the read is skipped, mob_serial stays empty and Build.SERIAL is
            // used.
            if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
                mob_serial = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            if (mob_serial != null && !mob_serial.isEmpty()) {
                deviceSerial = mob_serial;
            } else {
                deviceSerial = Build.SERIAL;
            }
            }
            if (!deviceSerial.equals("missing permissions")) {
                setSetting();
            } else {
                Alerter.create(this)
                        .setTitle(getResources().getString(R.string.error_title))
                        .setText(direction.contains("ltr")?"You must apply permission":"يتوجب عليك قبول الصلاحية")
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
        } catch (Exception ex) {
            // Failures are handled as in checkDeviceSerial: trace printed, SDK level toasted, no
            // navigation.
            ex.printStackTrace();
            Toast.makeText(this, String.valueOf(Build.VERSION.SDK_INT), Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Grant or denial, the identifier check for this API level runs again; other request codes
     * are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case IMEIRequestPermission:
                // grantResults[0] is the result for READ_PHONE_STATE, the first entry requested in
                // onCreate; camera and location results are not examined. An empty array, as when
                // the prompt is interrupted, takes the else branch.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) checkNewDeviceSerial(this); else checkDeviceSerial(this);
                }else{
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) checkNewDeviceSerial(this); else checkDeviceSerial(this);
                }
                }
    }
}
