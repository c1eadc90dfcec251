/*
 * Covers two paths. MessagingService turns a data message into a notification, and tapping it
 * opens NotificationDetailsActivity, which sends the user to LoginActivity or HomeActivity
 * depending on whether a user is stored and the permissions are granted. The attendance check-in
 * starts from the dashboard card, which opens a scanner dialog; the code the camera reports is
 * sent with the position and Wi-Fi name, and the server either stores a row or refuses. Both
 * answers end in an alert, which the tests read by its "alerter_text" tag. The server's store,
 * from CrmTestBase, is read afterwards to see what was saved.
 */
package com.galromex.epioneercrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galromex.epioneercrm.Domain.SYS.LoggedUser;
import com.galromex.epioneercrm.Notifictions.MessagingService;
import com.galromex.epioneercrm.Notifictions.NotificationDetailsActivity;
import com.google.android.gms.vision.CameraSource;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.List;

/** A push message shown and tapped; the dashboard's attendance check-in. */
public class NotificationsAndAttendanceTest extends CrmTestBase {
    /**
     * The Robolectric application, whose shadow records the activities started and the permissions
     * granted during the test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Taps the posted notification and returns where its screen sends the user. */
    private Intent tap(Notification shown) throws Exception {
        // Sending the content intent does not launch anything; the start is recorded on the
        // application's shadow, and the next line reads it from there.
        shown.contentIntent.send();
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The message's custom_name data field travels to the details screen as an extra.
        assertEquals("Ahmed", details.getStringExtra("custom_name"));
        // Setting up the details activity runs its decision, and the screen it starts is read from
        // that activity's own shadow; this is null if it started none.
        return shadowOf(Robolectric.buildActivity(NotificationDetailsActivity.class, details).setup().get()).getNextStartedActivity();
    }

    @Test
    public void messageIsPostedAndItsTapOpensLoginOrHome() throws Exception {
        // The permissions are granted up front so the details screen moves on without asking; the
        // next test covers the asking path.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("crm@fcm.googleapis.com").addData("title", "New order")
                .addData("body", "Order #7 is waiting").addData("message", "order:7").addData("custom_name", "Ahmed").build());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // One message was received, so the first posted notification is the one it produced.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.archdeco_notification_channel_id), shown.getChannelId());
        // The channel's sound is compared as an android.resource URI built from the package name
        // and the raw resource id.
        assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.light,
                manager.getNotificationChannel(shown.getChannelId()).getSound().toString());
        assertEquals("New order", shadowOf(shown).getContentTitle());
        assertEquals("Order #7 is waiting", shadowOf(shown).getContentText());

        // ANDROID_ID is set before the tap because the screen passes it on as the deviceSerial
        // extra.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, SERIAL);
        Intent login = tap(shown);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(SERIAL, login.getStringExtra("deviceSerial")); // the id the splash reads
        // Once signIn has stored a user, the same notification opens HomeActivity instead of
        // login, carrying that stored user with UserID 1.
        signIn();
        Intent home = tap(shown);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(1, ((LoggedUser) home.getSerializableExtra("currentUser")).UserID);
    }

    @Test
    public void aTapAsksForThePermissionsAndOpensLoginOnceTheyAreAllowed() throws Exception {
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("crm@fcm.googleapis.com").addData("title", "New order")
                .addData("body", "Order #7 is waiting").addData("message", "order:7").addData("custom_name", "Ahmed").build());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, SERIAL);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0).contentIntent.send();
        // The details activity is built from the intent the tap started, so its permission request
        // is made during setup.
        NotificationDetailsActivity details = Robolectric.buildActivity(NotificationDetailsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(details).getNextStartedActivity(); // the system's permission dialog
        String[] asked = shadowOf(details).getLastRequestedPermission().requestedPermissions;
        // Four -1 values (PERMISSION_DENIED) answer the request as denied; the array's length
        // assumes four permissions were asked.
        details.onRequestPermissionsResult(shadowOf(details).getLastRequestedPermission().requestCode, asked, new int[] {-1, -1, -1, -1});
        waitUntil("the permission alert", () -> {
            TextView alert = details.getWindow().getDecorView().findViewWithTag("alerter_text");
            return alert != null && alert.getText().toString().equals("You must apply permission");
        });
        // A denial shows the alert and starts no screen, so nothing is recorded.
        assertNull(shadowOf(details).getNextStartedActivity());
        // allowPermissions answers the same request again, this time granting all, and only then
        // is login started.
        allowPermissions(details);
        Intent login = shadowOf(details).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(SERIAL, login.getStringExtra("deviceSerial"));
    }

    /** Dashboard check-in card → scanner → the code read, with position and Wi-Fi name → the server's message. */
    private void checkIn(HomeActivity home, String code, String answer) {
        home.findViewById(R.id.cardCheckIn).performClick();
        // shown idles the main looper, so the dialog's fragment transaction is committed before it
        // is looked up by tag.
        shown(home);
        DialogFragment scanner = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("AttendanceChecking");
        SurfaceView preview = scanner.getDialog().findViewById(R.id.cameraPreview);
        // The fake surface never calls its callbacks by itself, so each one is told the surface
        // exists, which runs the scanner's set-up for it.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        assertEquals(1, CameraSource.present(code));
        // Polls until the alert shows exactly the server's answer, because the check-in call runs
        // in the background.
        waitUntil(answer, () -> {
            TextView alert = home.getWindow().getDecorView().findViewWithTag("alerter_text");
            return alert != null && alert.getText().toString().equals(answer);
        });
        // After the answer, the scanner dialog is gone from the fragment manager.
        assertNull(home.getSupportFragmentManager().findFragmentByTag("AttendanceChecking"));
    }

    @Test
    public void checkInStoresAKnownCodeAndRefusesAnUnknownOne() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(24.7137);
        here.setLongitude(46.6754);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The SSID contains spaces and an ampersand, and the stored row is expected to hold it in
        // double quotes.
        shadowOf(wifi).setSSID("HQ Staff & Guests");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        HomeActivity home = startHome(signIn());

        checkIn(home, "ATT-RIYADH-HQ", "تم تسجيل الحضور في المكتب الرئيسي بالرياض");
        List<JSONObject> stored = server.store.rows("attendance");
        assertEquals(1, stored.size());
        JSONObject row = stored.get(0);
        // Five fields are joined by spaces for one comparison: emp_id 1 is the signed-in user,
        // code_id 1 is the known code, and the coordinates are the simulated fix.
        assertEquals("1 1 24.7137 46.6754 \"HQ Staff & Guests\"", row.get("emp_id") + " " + row.get("code_id") + " "
                + row.get("lat") + " " + row.get("lng") + " " + row.get("wifi"));

        // An unknown code gets the refusal text, and the unchanged count of 1 shows nothing was
        // stored.
        checkIn(home, "ATT-NOWHERE", "رمز الحضور غير معروف");
        assertEquals(1, server.store.rows("attendance").size());
    }

    @Test
    public void aCodeSeenInTwoFramesChecksInOnce() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        HomeActivity home = startHome(signIn());
        home.findViewById(R.id.cardCheckIn).performClick();
        shown(home);
        DialogFragment scanner = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("AttendanceChecking");
        SurfaceView preview = scanner.getDialog().findViewById(R.id.cameraPreview);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // The same code is reported twice in a row, as two camera frames would report it.
        CameraSource.present("ATT-RIYADH-HQ");
        CameraSource.present("ATT-RIYADH-HQ");
        waitUntil("check-in", () -> {
            TextView alert = home.getWindow().getDecorView().findViewWithTag("alerter_text");
            return alert != null && alert.getText().length() > 0;
        });
        // settle runs the looper for about 400 ms more, so a second check-in, if one were sent,
        // would be stored before the count is read.
        settle();
        assertEquals(1, server.store.rows("attendance").size());
    }
}
