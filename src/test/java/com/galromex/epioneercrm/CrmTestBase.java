package com.galromex.epioneercrm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.galromex.crmdomain.LocalDB.LocalDBConnection;
import com.galromex.crmdomain.control.User;
import com.galromex.crmdomain.control.settings.Setting;
import com.galromex.epioneercrm.Domain.SYS.LoggedUser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import crmserver.CrmServer;

/** Starts stubs/crm-server on a free loopback port and points the app's MainURL setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class CrmTestBase {
    public static final String EMAIL = "sara@crm.example";
    public static final String PASSWORD = "sara-pass";
    public static final String SERIAL = "test-device-1";
    protected CrmServer server;

    @Before
    public void startServer() throws Exception {
        server = CrmServer.start(0);
        serverUrl(server.url());
    }

    /** Points the app at this server address, as its settings do. */
    protected static void serverUrl(String url) {
        LocalDBConnection db = new LocalDBConnection(RuntimeEnvironment.getApplication());
        Setting settings = db.getCurrentSettings();
        settings.MainURL = url;
        db.setCurrentSettings(settings);
    }

    /** Points the app at a server that no longer runs, as on a device without a connection. */
    protected static void serverGone() throws Exception {
        CrmServer gone = CrmServer.start(0);
        gone.stop();
        serverUrl(gone.url());
    }

    @After
    public void stopServer() {
        settle();
        server.stop();
    }

    /** Lets the app's last calls and their screen updates finish while the test's app still runs. */
    public static void settle() {
        long end = System.currentTimeMillis() + 400;
        waitUntil("the last calls", () -> System.currentTimeMillis() > end);
    }

    /** Runs the main looper until the condition holds, as background calls finish. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Does the action while the server holds back its answers, until the app's call waits for one,
     * then runs what the screen posted to the main thread just before that call (as a device's
     * idle main thread does at once), so that it does not come after the answer.
     */
    protected void held(Runnable action, String call) {
        synchronized (server.store) {
            action.run();
            waitUntil(call, () -> calling(call));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Whether the app's call of this name is running now, e.g. waiting for the server. */
    protected static boolean calling(String call) {
        return Thread.getAllStackTraces().values().stream()
                .anyMatch(trace -> Arrays.stream(trace).anyMatch(e -> e.getMethodName().equals(call)));
    }

    /** An activity for domain calls, which show their progress dialog on one. */
    public static AppCompatActivity plainActivity() {
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /** Signs the seeded user in through the domain code and stores it as the app does. */
    public LoggedUser signIn() {
        User user = new User(plainActivity(), EMAIL, PASSWORD);
        user.Serial = SERIAL;
        user.login();
        LoggedUser loggedUser = new LoggedUser(user);
        loggedUser.setCurrentUser(RuntimeEnvironment.getApplication());
        return loggedUser;
    }

    /** HomeActivity as sign-in starts it, showing the dashboard. */
    public HomeActivity startHome(LoggedUser user) {
        return homeController(user).get();
    }

    /** The same, with its controller, to send it to the background and back. */
    public static ActivityController<HomeActivity> homeController(LoggedUser user) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        intent.putExtra("currentUser", user);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    // ---- the HomeActivity a test drives, and what it shows ----

    protected HomeActivity home;

    protected View view(int id) {
        return shown(home).requireView().findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected void click(int id) {
        view(id).performClick();
        shown(home);
    }

    /** The text of the alert shown, or "" while there is none. */
    protected String alert() {
        TextView text = home.getWindow().getDecorView().findViewWithTag("alerter_text");
        return text == null ? "" : text.getText().toString();
    }

    protected String listed() {
        return texts(shown(home).requireView());
    }

    /** The newest such fragment on screen. */
    protected <T extends Fragment> T find(Class<T> type, String tag) {
        T found = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && (tag == null || tag.equals(f.getTag())) && f.getView() != null && f.getView().isAttachedToWindow()) found = type.cast(f);
        }
        return found;
    }

    protected <T extends Fragment> T dialog(Class<T> type, String tag) {
        waitUntil(type.getSimpleName(), () -> find(type, tag) != null);
        return find(type, tag);
    }

    /** Picks the row with this text from the searchable list shown under tag. */
    protected void pick(String tag, String row) {
        android.widget.ListView rows = dialog(Fragment.class, tag).requireView().findViewById(R.id.listSearchResult);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (texts(rows.getAdapter().getView(i, null, rows)).contains(row)) {
                rows.performItemClick(null, i, i);
                shown(home);
                return;
            }
        }
        throw new AssertionError(row + " not listed");
    }

    public static Fragment shown(HomeActivity home) {
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.homeContainer);
    }

    /** The visible texts under a view, joined by newlines. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Answers the permissions the activity asked for, if any, as a user who allows them all. */
    public static void allowPermissions(android.app.Activity activity) {
        if (shadowOf(activity).getLastRequestedPermission() == null) {
            return;
        }
        shadowOf(activity).getNextStartedActivity(); // the system's permission dialog, answered here
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        int[] granted = new int[asked.length]; // all PackageManager.PERMISSION_GRANTED (0)
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked, granted);
    }

    /** Waits until the activity has started another and finished, then starts that one. */
    public static <T extends android.app.Activity> T startNext(android.app.Activity activity, Class<T> expected) {
        waitUntil(activity.getClass().getSimpleName() + " to open another screen", activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        org.junit.Assert.assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }
}
