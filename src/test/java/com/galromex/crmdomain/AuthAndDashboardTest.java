/*
 * Drives the domain User and UserDashboard classes against the test server that CrmTestBase
 * starts, covering sign-in, the token check, the device-serial check, the forgotten-account
 * request and the dashboard counters. Each call builds fresh domain objects on a new plain
 * activity, because domain calls show their progress dialog on one. Login has to succeed before
 * any call that needs a token.
 */
package com.galromex.crmdomain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import com.galromex.crmdomain.LocalDB.LocalDBConnection;
import com.galromex.crmdomain.control.User;
import com.galromex.crmdomain.control.settings.Setting;
import com.galromex.crmdomain.control.UserDashboard;
import com.galromex.crmdomain.lkp.RequestResult;
import com.galromex.epioneercrm.CrmTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Sign-in, token check, forgotten account and dashboard through the domain code, against stubs/crm-server. */
public class AuthAndDashboardTest extends CrmTestBase {

    /**
     * Serial is set after construction because the three-argument constructor takes only email and
     * password, and login sends it as the device id.
     */
    private User user(String email, String password, String serial) {
        User user = new User(plainActivity(), email, password);
        user.Serial = serial;
        return user;
    }

    @Test
    public void loginFillsTheUserAndTokenChecks() {
        User user = user(EMAIL, PASSWORD, SERIAL);
        // login fills the User's own fields, such as UserID, names, rights and Token, besides
        // returning the status.
        RequestResult result = user.login();
        assertEquals("Authorized", result.Status);
        assertEquals(1, user.UserID);
        assertEquals("Sara Ahmed", user.EnglishFullName);
        assertTrue(user.AddVisits && user.SupervisingVisits);
        assertFalse(user.Token == null || user.Token.isEmpty());

        assertEquals("Authorized", user.checkToken().Status);
        // Replacing the token from login with an arbitrary string makes the same check fail, which
        // shows the server validates the token itself.
        user.Token = "not-a-token";
        assertTrue(user.checkToken().Status.contains("Unauthorized"));
    }

    @Test
    public void wrongPasswordAndOtherDeviceAreRefused() {
        RequestResult wrong = user(EMAIL, "bad", SERIAL).login();
        // Ruling out any status that contains "Authorized" also rules out "Unauthorized", because
        // that word contains it.
        assertFalse(wrong.Status.contains("Authorized"));
        assertFalse(wrong.EnglishMessage.isEmpty());

        // A correct login on SERIAL comes first, so the next refusal can come only from the
        // different serial and not from bad credentials.
        assertEquals("Authorized", user(EMAIL, PASSWORD, SERIAL).login().Status);
        RequestResult otherDevice = user(EMAIL, PASSWORD, "another-device").login();
        assertEquals("InValidIMEI", otherDevice.Status);
        assertFalse(otherDevice.EnglishMessage.isEmpty());
    }

    @Test
    public void forgetAccountKnowsTheEmail() {
        // The two-argument constructor carries no password, and only the email decides the answer.
        assertEquals("SendSuccess", new User(plainActivity(), EMAIL).forgetAccount().Status);
        RequestResult unknown = new User(plainActivity(), "nobody@crm.example").forgetAccount();
        assertNotEquals("SendSuccess", unknown.Status);
        assertFalse(unknown.EnglishMessage.isEmpty());
    }

    @Test
    public void dashboardCountsTheSeededData() {
        UserDashboard dashboard = new UserDashboard(plainActivity());
        // signIn logs in through the domain code and stores the user, and its Token authorizes the
        // dashboard request.
        dashboard.getDashboard(signIn().Token);
        // seeded visits: Sara has three (one today, none open) of her team's five, two of them this month
        assertEquals(3, dashboard.MyTotalVisits);
        assertEquals(1, dashboard.MyTodayVisits);
        assertEquals(0, dashboard.MyOpenedVisits);
        assertEquals(5, dashboard.TotalVisits);
        assertEquals(2, dashboard.MonthlyVisits);
        assertEquals(2, dashboard.TotalReceipts);
    }

    @Test
    public void serverAddressWithoutSchemeGivesAnErrorAndClosesTheLoader() {
        // Writes a MainURL without a scheme straight into the local settings, overriding the
        // address that startServer set for this test.
        LocalDBConnection db = new LocalDBConnection(RuntimeEnvironment.getApplication());
        Setting setting = db.getCurrentSettings();
        setting.MainURL = "crm-server.example";
        db.setCurrentSettings(setting);
        AppCompatActivity activity = plainActivity();
        User user = new User(activity, EMAIL, PASSWORD);
        user.Serial = SERIAL;
        assertEquals("Error", user.login().Status);
        // Runs what the failed call posted to the main thread; an empty fragment list shows the
        // progress dialog was removed even though login failed.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }
}
