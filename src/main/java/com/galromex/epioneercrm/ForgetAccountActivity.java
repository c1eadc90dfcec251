/*
 * Screen where the user enters an email to request account recovery for the device serial handed
 * in by the launching intent. onCreate shows that serial and picks text alignment and font from
 * the "direction" string resource. A non-empty email leads to a User carrying the serial, and
 * ForgetExecutor runs forgetAccount off the main thread, then shows a success or error alert on
 * it. The serial is passed back when returning to LoginActivity.
 */
package com.galromex.epioneercrm;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galromex.crmdomain.control.User;
import com.galromex.crmdomain.lkp.RequestResult;
import com.google.android.material.textfield.TextInputLayout;
import com.tapadoo.alerter.Alerter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.anwarshahriar.calligrapher.Calligrapher;

public class ForgetAccountActivity extends AppCompatActivity {
    private TextInputLayout txtMailContainer;
    private TextView txtDeviceSerial;
    private Button btnSend;
    private String direction;
    private User user;
    private Typeface font;
    private RequestResult requestResult;
    private String deviceSerial;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and hides the window content in the recent-apps view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_forget_account);
        font = Typeface.createFromAsset(getAssets(), "fonts/Cordoba.ttf");
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras, or getExtras returns null and this line throws.
        // The serial read here is reused by both btnSend_Click and btnBackLogin_Click.
        deviceSerial = extras.getString("deviceSerial");
        txtDeviceSerial = findViewById(R.id.txtDeviceSerial);
        txtMailContainer = findViewById(R.id.txtMailContainer);
        btnSend = findViewById(R.id.btnSend);
        txtDeviceSerial.setText(deviceSerial);
        direction = getResources().getString(R.string.direction);
        // Any direction value not containing "ltr" is treated as right-to-left.
        if (direction.contains("ltr")) {
            txtMailContainer.getEditText().setGravity(Gravity.LEFT);
            txtMailContainer.getEditText().setTextDirection(View.TEXT_DIRECTION_LTR);
        }else {
            txtMailContainer.setGravity(Gravity.RIGHT);
            txtMailContainer.setTextDirection(View.TEXT_DIRECTION_RTL);
            // In right-to-left mode Calligrapher applies the Cordoba font to the activity's views
            // as a whole.
            Calligrapher calligrapher = new Calligrapher(this);
            calligrapher.setFont(this, "fonts/Cordoba.ttf", true);
        }
        txtMailContainer.setTypeface(font);
        txtMailContainer.getEditText().setTypeface(font);
        btnSend.setTypeface(font);
    }

    public void btnSend_Click(View v) {
        int errorsCount = 0;
        // Check for Email
        if (txtMailContainer.getEditText().getText().toString().length() == 0) {
            txtMailContainer.setError(getResources().getString(R.string.email_required));
            errorsCount++;
        }
        if (errorsCount == 0) {
            user = new User(this, txtMailContainer.getEditText().getText().toString());
            // The serial goes out with the request, so the server sees which device is asking.
            user.Serial = deviceSerial;
            ForgetExecutor();
        }
    }

    public void btnBackLogin_Click(View v) {
        Intent loginPage = new Intent(this, LoginActivity.class);
        loginPage.putExtra("deviceSerial", deviceSerial);
        startActivity(loginPage);
        finish();
    }

    private void ForgetExecutor () {
        // Each click creates a new single-thread executor. The user and requestResult fields are
        // shared between this thread and the UI callback.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            //Background work here
            requestResult = user.forgetAccount();
            // The alert and resource lookups must run on the main thread, so the result is posted
            // there through a main-looper Handler.
            handler.post(() -> {
                // Only a status containing "SendSuccess" counts as success. The message language
                // follows the same direction check as the layout.
                if (requestResult.Status.contains("SendSuccess")) {
                    Alerter.create(ForgetAccountActivity.this)
                            .setTitle(getResources().getString(R.string.success_title))
                            .setText(direction.contains("ltr") ? requestResult.EnglishMessage : requestResult.ArabicMessage)
                            .setIcon(R.drawable.ic_check_white_65dp)
                            .setBackgroundColorRes(R.color.colorSuccess)
                            .setDuration(3000)
                            .enableSwipeToDismiss()
                            .enableProgress(true)
                            .setProgressColorRes(R.color.colorGreen)
                            .setTitleTypeface(font)
                            .setTextTypeface(font)
                            .show();
                } else {
                    Alerter.create(ForgetAccountActivity.this)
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
                }
            });
        });
        // shutdown lets the submitted task finish and stops the thread afterwards; it does not
        // cancel the request.
        executor.shutdown();
    }
}
