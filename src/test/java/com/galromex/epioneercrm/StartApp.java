package com.galromex.epioneercrm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.galromex.crmdomain.LocalDB.LocalDBConnection;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The README's start command, not a test (surefire runs it only when named: -Dtest=StartApp).
 * With stubs/crm-server started and the MainURL setting pointed at it (CrmTestBase), it launches
 * the manifest's launcher activity, allows the permissions it asks for, follows the activities it
 * starts and prints each screen reached. Given -Demail and -Dpassword it signs in on the sign-in
 * screen and prints the dashboard; -Dlanguage=en stores English as the app's language.
 */
public class StartApp extends CrmTestBase {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (System.getProperty("language") != null) {
            new LocalDBConnection(app).setCurrentLanguage(System.getProperty("language"));
        }
        Activity screen = follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        String email = System.getProperty("email");
        if (screen instanceof LoginActivity && email != null) {
            type(screen, R.id.txtMailContainer, email);
            type(screen, R.id.txtPasswordContainer, System.getProperty("password", ""));
            System.out.println("-- signing in as " + email);
            screen.findViewById(R.id.btnLogin).performClick();
            settle(screen, true);
        }
    }

    /** Starts the activity the intent names, answers its permission request, and settles it. */
    private Activity follow(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        if (shadowOf(activity).getLastRequestedPermission() != null) {
            System.out.println("-- " + type.getSimpleName() + " asks for "
                    + Arrays.toString(shadowOf(activity).getLastRequestedPermission().requestedPermissions) + ": allowed");
        }
        allowPermissions(activity);
        return settle(activity, activity instanceof SplashActivity);
    }

    /**
     * Waits for the screen's background calls (for an answer: until it moves on or shows an alert),
     * prints it, then follows the activity it started, if any.
     */
    private Activity settle(Activity activity, boolean answer) throws Exception {
        try {
            waitUntil("the screen to settle", () -> activity.isFinishing()
                    || activity.getWindow().getDecorView().findViewWithTag("alerter_text") != null || !answer && loaded(activity));
        } catch (AssertionError timedOut) {
            System.out.println("-- (still waiting after 15 s)");
        }
        String name = activity.getClass().getSimpleName();
        Fragment shown = ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(R.id.homeContainer);
        System.out.println("== " + name + (shown != null ? " / " + shown.getClass().getSimpleName() : "")
                + (activity.isFinishing() ? " (finished)" : "") + " ==");
        System.out.print(texts(activity.getWindow().getDecorView()));
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next != null ? follow(next) : activity;
    }

    private static boolean loaded(Activity activity) {
        View board = activity.findViewById(R.id.dashboardContainer);
        return !(activity instanceof HomeActivity) || board != null && board.getVisibility() == View.VISIBLE;
    }

    private static void type(Activity activity, int container, String text) {
        ((TextInputLayout) activity.findViewById(container)).getEditText().setText(text);
    }
}
