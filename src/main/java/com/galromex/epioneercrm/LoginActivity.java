/*
 * Sign-in screen that checks the email and password fields and logs in with the device serial
 * received from the launching intent. attachBaseContext applies the language stored in the local
 * database before the activity is created. LoginTokenExecutor calls user.login() on a background
 * thread. On success it builds a LoggedUser, hands it to HomeActivity and closes this screen; on
 * failure it shows an error alert. The forgot-password button opens ForgetAccountActivity with the
 * same serial.
 */
package com.galromex.epioneercrm;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galromex.crmdomain.LocalDB.LocalDBConnection;
import com.galromex.crmdomain.control.User;
import com.galromex.crmdomain.lkp.RequestResult;
import com.galromex.epioneercrm.Domain.SYS.LoggedUser;
import com.galromex.epioneercrm.helper.LocaleHelper;
import com.google.android.material.textfield.TextInputLayout;
import com.tapadoo.alerter.Alerter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.anwarshahriar.calligrapher.Calligrapher;

public class LoginActivity extends AppCompatActivity {
    private TextInputLayout txtMailContainer;
    private TextInputLayout txtPasswordContainer;
    private TextView txtDeviceSerial;
    private Button btnLogin;
    private String direction;
    private User user;
    private Typeface font;
    private RequestResult requestResult;
    private String deviceSerial;

    @Override
    protected void attachBaseContext(Context newBase) {
        LocalDBConnection db = new LocalDBConnection(newBase);
        super.attachBaseContext(LocaleHelper.onAttach(newBase, db.getCurrentLanguage()));
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_login);
        font = Typeface.createFromAsset(getAssets(), "fonts/Cordoba.ttf");
        Bundle extras = getIntent().getExtras();
        // Requires extras on the launching intent; the serial is forwarded to
        // ForgetAccountActivity and attached to the User at login.
        deviceSerial = extras.getString("deviceSerial");
        txtDeviceSerial = findViewById(R.id.txtDeviceSerial);
        txtMailContainer = findViewById(R.id.txtMailContainer);
        txtPasswordContainer = findViewById(R.id.txtPasswordContainer);
        btnLogin = findViewById(R.id.btnLogin);
        txtDeviceSerial.setText(deviceSerial);
        // The direction string is read from the context LocaleHelper.setLocal returns for the
        // stored language, not from this activity's own resources.
        Context context = LocaleHelper.setLocal(this, new LocalDBConnection(this).getCurrentLanguage());
        Resources resources = context.getResources();
        direction = resources.getString(R.string.direction);
        // Anything not containing "ltr" takes the right-to-left branch, which also applies the
        // Cordoba font through Calligrapher.
        if (direction.contains("ltr")) {
            txtMailContainer.getEditText().setGravity(Gravity.LEFT);
            txtPasswordContainer.getEditText().setGravity(Gravity.LEFT);
            txtMailContainer.getEditText().setTextDirection(View.TEXT_DIRECTION_LTR);
            txtPasswordContainer.getEditText().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }else {
            txtMailContainer.getEditText().setGravity(Gravity.RIGHT);
            txtPasswordContainer.getEditText().setGravity(Gravity.RIGHT);
            txtMailContainer.getEditText().setTextDirection(View.TEXT_DIRECTION_RTL);
            txtPasswordContainer.getEditText().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            Calligrapher calligrapher = new Calligrapher(this);
            calligrapher.setFont(this, "fonts/Cordoba.ttf", true);
        }
        txtMailContainer.setTypeface(font);
        txtMailContainer.getEditText().setTypeface(font);
        txtPasswordContainer.setTypeface(font);
        txtPasswordContainer.getEditText().setTypeface(font);
    }

    public void btnLogin_Click(View v) {
        int errorsCount = 0;
        // Check for Email
        if (txtMailContainer.getEditText().getText().toString().length() == 0) {
            txtMailContainer.setError(getResources().getString(R.string.email_required));
            errorsCount++;
        }

        // Check for Password
        if (txtPasswordContainer.getEditText().getText().toString().length() == 0) {
            txtPasswordContainer.setError(getResources().getString(R.string.password_required));
            errorsCount++;
        }
        // The login starts only when both fields are non-empty.
        if (errorsCount == 0) {
            user = new User(this, txtMailContainer.getEditText().getText().toString(), txtPasswordContainer.getEditText().getText().toString());
            user.Serial = deviceSerial;
            LoginTokenExecutor();
        }
    }

    public void btnForgetPassword_Click(View v) {
        Intent forgetPage = new Intent(LoginActivity.this, ForgetAccountActivity.class);
        forgetPage.putExtra("deviceSerial", deviceSerial);
        startActivity(forgetPage);
        // finish removes the login screen from the back stack. ForgetAccountActivity starts a new
        // LoginActivity when the user goes back.
        finish();
    }

    private void LoginTokenExecutor () {
        // A new executor is created on each attempt, and the user and requestResult fields are
        // shared with the callback below.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            //Background work here
            requestResult = user.login();
            // runOnUiThread is needed here because starting activities and showing alerts must
            // happen on the main thread.
            runOnUiThread(() -> {
                // A status containing "Authorized" means success; anything else shows the server's
                // message in the language chosen by the direction check.
                if (requestResult.Status.contains("Authorized")) {
                    Intent homePage = new Intent(LoginActivity.this, HomeActivity.class);
                    LoggedUser currentUser = new LoggedUser(user);
                    // The same LoggedUser is sent to HomeActivity as the "currentUser" extra and
                    // is also passed to setCurrentUser with this activity as context.
                    homePage.putExtra("currentUser", currentUser);
                    currentUser.setCurrentUser(LoginActivity.this);
                    startActivity(homePage);
                    finish();
                } else {
                    Alerter.create(this)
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
        // Stops the executor from taking new work once the login task has finished; the running
        // request still completes.
        executor.shutdown();
    }
}
