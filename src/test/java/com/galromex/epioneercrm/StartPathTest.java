/*
 * Drives the app's start path under Robolectric against the stub server set up by the base class.
 * The splash activity asks for permissions and shows the device id, then starts sign-in or home
 * depending on the stored user and on the server's answer. Each test builds a splash or sign-in
 * screen, acts on its views, and checks one of three things: the activity returned by startNext,
 * the alert view tagged alerter_text, or rows in server.store. The device id is set to SERIAL
 * before each test, and a test that changes it sets it back before expecting the server to accept
 * the same account.
 */
package com.galromex.epioneercrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.galromex.crmdomain.LocalDB.LocalDBConnection;
import com.galromex.crmdomain.control.settings.Setting;
import com.galromex.epioneercrm.DashBoard.DashBoardFragment;
import com.galromex.epioneercrm.Domain.SYS.LoggedUser;
import com.galromex.epioneercrm.Settings.ManageSettingsFragment;
import com.galromex.epioneercrm.Visits.VisitsDashboardFragments;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The start path: splash, server settings, sign-in, forgotten account, home and dashboard. */
public class StartPathTest extends CrmTestBase {

    /**
     * Runs before every test, so each screen that reads the device id sees SERIAL unless a test
     * replaces it.
     */
    @Before
    public void device() {
        setDeviceId(SERIAL);
    }

    private static void setDeviceId(String id) {
        // Writes ANDROID_ID into the shadow secure settings of the test application; the splash
        // and sign-in screens show this value in txtDeviceSerial.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /** The launcher activity, once its permissions are allowed. */
    private static SplashActivity splash() {
        // setup() takes the activity through create, start and resume, so its permission request
        // is already pending when this returns.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Answers that pending request as granted; the tests answer it this way before they expect
        // the splash to start another activity.
        allowPermissions(splash);
        return splash;
    }

    private static TextView alert(Activity activity) {
        // The alert appears only after a background call returns, so the lookup is polled rather
        // than made once.
        waitUntil("an alert", () -> activity.getWindow().getDecorView().findViewWithTag("alerter_text") != null);
        // Looked up again because the condition above yields only a boolean, not the view.
        return activity.getWindow().getDecorView().findViewWithTag("alerter_text");
    }

    private static void type(Activity activity, int container, String text) {
        ((TextInputLayout) activity.findViewById(container)).getEditText().setText(text);
    }

    private static LoginActivity signInScreen() {
        // With no stored user the splash leads to LoginActivity, which the sign-in and
        // forgotten-account tests start from.
        return startNext(splash(), LoginActivity.class);
    }

    @Test
    public void startWithoutUserAsksPermissionsAndOpensSignInWithTheDeviceId() {
        // Built without splash() so the request can be inspected before allowPermissions answers
        // it.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // containsAll rather than equality, so the request may name more permissions than these
        // two.
        assertTrue(Arrays.asList(shadowOf(splash).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA)));
        allowPermissions(splash);
        assertEquals(SERIAL, ((TextView) splash.findViewById(R.id.txtDeviceSerial)).getText().toString());
        LoginActivity login = startNext(splash, LoginActivity.class);
        assertEquals(SERIAL, login.getIntent().getStringExtra("deviceSerial"));
        assertEquals(SERIAL, ((TextView) login.findViewById(R.id.txtDeviceSerial)).getText().toString());
    }

    @Test
    public void startAfterPermissionsWereDeniedOnceAsksForThemAgain() {
        // Marks each permission as one the user refused before, so the request takes its rationale
        // path; the test only checks that sign-in is still reached.
        for (String permission : new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        startNext(splash(), LoginActivity.class);
    }

    @Test
    public void storedUserGoesHomeWhenTheServerAcceptsItsTokenElseToSignIn() {
        // Leaves a user with a valid token stored, so the splash checks it with the server instead
        // of going to sign-in.
        signIn();
        HomeActivity home = startNext(splash(), HomeActivity.class);
        assertEquals(1, ((LoggedUser) home.getIntent().getSerializableExtra("currentUser")).UserID);

        LoggedUser stale = LoggedUser.getCurrentUser(home);
        // A token the stub server does not accept, so the next splash falls back to sign-in.
        stale.Token = "expired";
        stale.setCurrentUser(home);
        startNext(splash(), LoginActivity.class);
    }

    @Test
    public void otherStatusShowsTheServerMessageAndReloadRetries() {
        signIn();
        // Keeps the stored account but changes the device, so the stub refuses it with its own
        // message, which the alert shows unchanged.
        setDeviceId("another-device");
        SplashActivity splash = splash();
        assertEquals("هذا الحساب مرتبط بجهاز آخر", alert(splash).getText().toString());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.BtnReload).getVisibility());

        setDeviceId(SERIAL);
        // Reload retries with the device id restored, and home is reached without building a new
        // splash.
        splash.findViewById(R.id.BtnReload).performClick();
        startNext(splash, HomeActivity.class);
    }

    @Test
    public void settingsButtonShowsTheVersionAndSavesTheServerAddressSenderThenUses() {
        signIn();
        LocalDBConnection db = new LocalDBConnection(RuntimeEnvironment.getApplication());
        Setting setting = db.getCurrentSettings();
        // Stores an address where no server answers, so the splash cannot go on until the dialog
        // saves the stub's address.
        setting.MainURL = "http://127.0.0.1:9/";
        db.setCurrentSettings(setting);

        // Not splash(): the permissions stay unanswered while the settings dialog is open and
        // saved.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.btnSettings).performClick();
        waitUntil("the settings dialog", () -> !splash.getSupportFragmentManager().getFragments().isEmpty());
        // The settings button shows the version as a toast before the dialog appears.
        assertEquals("10.5", ShadowToast.getTextOfLatestToast());
        ManageSettingsFragment dialog = (ManageSettingsFragment) splash.getSupportFragmentManager().getFragments().get(0);
        ((TextInputLayout) dialog.getView().findViewById(R.id.txtMainURLContainer)).getEditText().setText(server.url());
        dialog.getView().findViewById(R.id.btnSetSettings).performClick();
        waitUntil("the dialog to close", () -> splash.getSupportFragmentManager().getFragments().isEmpty());
        assertEquals(server.url(), db.getCurrentSettings().MainURL);
        // The save also leaves MaxVisitDuration at 120 in the stored settings.
        assertEquals(120, db.getCurrentSettings().MaxVisitDuration);

        // Only now are the permissions answered, so the splash goes on with the saved address and
        // reaches home.
        allowPermissions(splash);
        startNext(splash, HomeActivity.class);
    }

    @Test
    public void signInChecksEmptyFieldsAndShowsTheServerRefusal() {
        LoginActivity login = signInScreen();
        // Both fields are empty, so each container shows its required error and nothing is sent.
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(login.getString(R.string.email_required), ((TextInputLayout) login.findViewById(R.id.txtMailContainer)).getError());
        assertEquals(login.getString(R.string.password_required), ((TextInputLayout) login.findViewById(R.id.txtPasswordContainer)).getError());

        type(login, R.id.txtMailContainer, EMAIL);
        type(login, R.id.txtPasswordContainer, "wrong");
        login.findViewById(R.id.btnLogin).performClick();
        // A wrong password reaches the server, whose refusal is shown as an alert while the
        // sign-in screen stays open.
        assertEquals("البريد الإلكتروني أو كلمة المرور غير صحيحة", alert(login).getText().toString());
        assertFalse(login.isFinishing());
    }

    @Test
    public void forgottenAccountChecksTheFieldSendsAndShowsTheAnswer() {
        LoginActivity login = signInScreen();
        login.findViewById(R.id.btnForgetPassword).performClick();
        ForgetAccountActivity forget = startNext(login, ForgetAccountActivity.class);
        forget.findViewById(R.id.btnSend).performClick();
        // An empty e-mail is refused on the screen before any request.
        assertEquals(forget.getString(R.string.email_required), ((TextInputLayout) forget.findViewById(R.id.txtMailContainer)).getError());

        type(forget, R.id.txtMailContainer, EMAIL);
        forget.findViewById(R.id.btnSend).performClick();
        // this screen sets no language of its own, so it follows the device's: English here
        assertEquals("Your password has been sent to your e-mail", alert(forget).getText().toString());

        forget.findViewById(R.id.btnBackLogin).performClick();
        // The way back to sign-in still carries the device serial as the deviceSerial extra.
        assertEquals(SERIAL, startNext(forget, LoginActivity.class).getIntent().getStringExtra("deviceSerial"));
    }

    @Test
    public void signInOpensHomeWithTheDashboardCountersSectionsAndNotificationId() throws Exception {
        LoginActivity login = signInScreen();
        type(login, R.id.txtMailContainer, EMAIL);
        type(login, R.id.txtPasswordContainer, PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        HomeActivity home = startNext(login, HomeActivity.class);
        assertEquals(1, LoggedUser.getCurrentUser(home).UserID);

        // Home shows the dashboard fragment first; its counters load in the background, hence the
        // wait below.
        DashBoardFragment dashboard = (DashBoardFragment) shown(home);
        View board = dashboard.getView();
        waitUntil("the dashboard", () -> board.findViewById(R.id.dashboardContainer).getVisibility() == View.VISIBLE);
        String shownTexts = texts(board);
        // The counters 1 and 2 come from the stub's seeded rows; shownTexts is the failure
        // message, so a mismatch prints the whole screen.
        assertTrue(shownTexts, shownTexts.contains("1 " + home.getString(R.string.today_visits_count_title)));
        assertTrue(shownTexts, shownTexts.contains("2 " + home.getString(R.string.receipt_count_title)));
        // With the seeded user, the warehouses section is shown and the delivery section is
        // hidden.
        assertEquals(View.VISIBLE, board.findViewById(R.id.supervisingWarehousesContainer).getVisibility());
        assertEquals(View.GONE, board.findViewById(R.id.myDeliveryContainer).getVisibility());

        // The id the app is expected to send; the test waits until the stub's users row 1 holds it
        // as firebase_id.
        String id = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        waitUntil("the notification id", () -> {
            try {
                return id.equals(server.store.find("users", "userId", 1).optString("firebase_id"));
            } catch (Exception e) {
                // The store lookup throws a checked exception, rethrown unchecked here inside the
                // condition.
                throw new RuntimeException(e);
            }
        });

        board.findViewById(R.id.cardVisitsDashboard).performClick();
        // The card replaces the dashboard with the visits dashboard and adds exactly one back
        // stack entry, so back returns to the dashboard.
        assertTrue(shown(home) instanceof VisitsDashboardFragments);
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
    }
}
