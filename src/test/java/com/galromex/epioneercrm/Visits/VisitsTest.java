/*
 * Exercises the visit screens end to end, from the dashboard through adding, listing and finishing
 * a visit. Before each test the app is granted camera, location and storage, and a user signs in.
 * Each test walks there through the step helpers, acts through clicks, picks, simulated locations
 * and QR codes, and checks the screens and the rows the stub server stored. The helpers idle the
 * main looper after each action so posted work runs before the next check, and they find the
 * active fragment through shown(home). Some tests set up or retry a visit by calling the domain
 * classes Visit and VisitImage directly instead of the screens.
 */
package com.galromex.epioneercrm.Visits;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.budiyev.android.codescanner.CodeScanner;
import com.galromex.crmdomain.LocalDB.LocalDBConnection;
import com.galromex.crmdomain.control.settings.Setting;
import com.galromex.crmdomain.ent.visits.Visit;
import com.galromex.crmdomain.ent.visits.VisitImage;
import com.galromex.epioneercrm.CrmTestBase;
import com.galromex.epioneercrm.Customers.AddCustomerFragment;
import com.galromex.epioneercrm.DashBoard.DashBoardFragment;
import com.galromex.epioneercrm.Dialogs.MultiSelectSpinnerDialogFragment;
import com.galromex.epioneercrm.Dialogs.SearchableSpinnerDialogFragment;
import com.galromex.epioneercrm.Domain.LKP.SelectControl;
import com.galromex.epioneercrm.Domain.SYS.LoggedUser;
import com.galromex.epioneercrm.HomeActivity;
import com.galromex.epioneercrm.R;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

/** The visits screens as a user reaches them from the dashboard, against stubs/crm-server. */
public class VisitsTest extends CrmTestBase {
    /**
     * The signed-in user; startHome and the domain calls take it or its Token.
     */
    private LoggedUser user;
    @Before
    public void signInWithPermissions() {
        // Granted before sign-in, so the screens find the permissions already allowed; the tests
        // that need a request deny them again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, ACCESS_FINE_LOCATION,
                ACCESS_COARSE_LOCATION, WRITE_EXTERNAL_STORAGE);
        user = signIn();
    }

    @Test
    public void visitsDashboardCountsAndOpensItsScreens() throws Exception {
        toVisitsDashboard();
        // The counters come from the stub's seeded visits; each label starts with its number
        // followed by a space.
        assertTrue(text(R.id.lblAddVisitsDetails).startsWith("1 "));
        assertTrue(text(R.id.lblOpenedVisitsDetails).startsWith("0 "));
        assertTrue(text(R.id.lblMyTotalVisitDetails).startsWith("3 "));
        assertTrue(text(R.id.lblMonthlyVisitDetails).startsWith("2 "));
        int[] cards = {R.id.cardAddNewVisits, R.id.cardOpenedVisits, R.id.cardMyMonthlyVisits, R.id.cardMyVisits,
            R.id.cardAllMonthlyVisits, R.id.cardAllVisits};
        // Paired with cards by index: both "my" cards open MyVisitsFragment and both "all" cards
        // open AllVisitsFragment.
        Class<?>[] screens = {AddVisitFragment.class, MyOpenedVisitsFragment.class, MyVisitsFragment.class,
            MyVisitsFragment.class, AllVisitsFragment.class, AllVisitsFragment.class};
        for (int i = 0; i < cards.length; i++) {
            click(view(cards[i]));
            assertEquals(screens[i], shown(home).getClass());
            if (i >= 2) { // the list screens open their filter first; the user closes it and goes back
                // Indexes 2 and 3 are the "my" lists, and 4 and 5 are the "all" lists.
                Class<? extends DialogFragment> filter = i < 4 ? MyVisitsFilterFragment.class : AllVisitsFilterFragment.class;
                waitUntil("the filter", () -> dialog(filter) != null);
                dialog(filter).dismiss();
            }
            // Back returns to the visits dashboard, which loads its counters again; the total of 5
            // shows they arrived before the next card is tried.
            home.getSupportFragmentManager().popBackStackImmediate();
            waitUntil("the counters again", () -> text(R.id.lblTotalVisitDetails).startsWith("5 "));
        }
    }

    /** The user leaves the visits dashboard before its counters arrive. */
    @Test
    public void visitsDashboardLeftBeforeItsCountersArrive() {
        home = startHome(user);
        waitUntil("the home counters", () -> view(R.id.loaderContainer).getVisibility() == View.GONE);
        synchronized (server.store) {
            // The dashboard counters are requested while the store is locked, and the user goes
            // back before any answer.
            held(() -> click(view(R.id.cardVisitsDashboard)), "getDashboard");
            assertTrue(shown(home) instanceof VisitsDashboardFragments);
            home.onBackPressed();
            assertTrue(shown(home) instanceof DashBoardFragment);
        }
        // After the lock is released the late counters arrive, and the home dashboard must stay
        // shown.
        settle(); // the counters arrive after the user left
        assertTrue(shown(home) instanceof DashBoardFragment);
    }

    @Test
    public void addVisitForANearCustomer() throws Exception {
        toAddVisit();
        // From this point the near-customer search lists partners 1, 2 and 4 in that order;
        // partner 3 is too far away.
        locate(24.7136, 46.6753);
        click(view(R.id.btnCustomersSearch));
        List<String> near = choices();
        assertEquals(List.of(name("partners", 1), name("partners", 2), name("partners", 4)), near);
        pick(name("partners", 1));
        pick(name("visit_types", 2));
        click(view(R.id.btnAdd));
        // Adding switches to the opened visits list, which must show the one new visit.
        waitUntil("my opened visits", () -> shown(home) instanceof MyOpenedVisitsFragment && rows() == 1);
        JSONObject visit = openVisitOf(1);
        assertEquals(1, visit.getInt("partner_id"));
        assertEquals(2, visit.getInt("type_id"));
        // The start latitude is stored as the string "24.7136".
        assertEquals("24.7136", visit.getString("start_lat"));
    }

    @Test
    public void addVisitByQrCodeAndAPendingVisitIsRefused() throws Exception {
        toAddVisit();
        locate(24.7136, 46.6753);
        String customer = name("partners", 2);
        assertEquals(1, CodeScanner.present("PARTNER-0002"));
        waitUntil("the scanned customer", () -> text(R.id.lblCustomerName).equals(customer));
        // The scanned customer's first visit type is preselected, so no type is picked before
        // adding.
        assertEquals(name("visit_types", 1), text(R.id.lblVisitTypeTitle));
        click(view(R.id.btnAdd));
        waitUntil("my opened visits", () -> shown(home) instanceof MyOpenedVisitsFragment && rows() == 1);
        assertEquals(2, openVisitOf(1).getInt("partner_id"));

        // Back to the add-visit screen with one open visit still on the server.
        home.getSupportFragmentManager().popBackStackImmediate();
        locate(24.7136, 46.6753);
        // Tapping the customer label opens the scanner again.
        click(view(R.id.lblCustomerName));
        assertEquals(1, CodeScanner.present("PARTNER-0001"));
        pick(name("visit_types", 1));
        click(view(R.id.btnAdd));
        waitUntil("the pending refusal", () -> alert().contains("لديك زيارة مفتوحة"));
        // The server refuses a second open visit, and the add-visit screen stays shown.
        assertTrue(shown(home) instanceof AddVisitFragment);
    }

    @Test
    public void addVisitChecksLocationCustomerAndType() throws Exception {
        toAddVisit();
        // Without a location the customer search is refused with an alert and no choice list
        // opens.
        click(view(R.id.btnCustomersSearch));
        assertEquals(home.getString(R.string.wait_location_picked_required), alert());
        assertNull(dialog(SearchableSpinnerDialogFragment.class));

        locate(24.7136, 46.6753);
        CodeScanner.present("PARTNER-0003");
        // Partner 3 lies too far from this location, so the customer is cleared and the add button
        // stays hidden.
        waitUntil("the distance refusal", () -> alert().contains("أنت بعيد عن موقع العميل"));
        assertEquals("", text(R.id.lblCustomerName));
        assertEquals(View.GONE, view(R.id.btnAdd).getVisibility());

        // With no visit types left, partner 2 is refused once scanned.
        server.store.find("partners", "id", 2).put("visit_type_ids", new JSONArray());
        click(view(R.id.lblCustomerName));
        CodeScanner.present("PARTNER-0002");
        waitUntil("the missing type", () -> alert().equals(home.getString(R.string.partner_visit_type_not_exist)));
        assertEquals(View.GONE, view(R.id.btnAdd).getVisibility());
    }

    /** Location is refused on the add-visit screen, and the user goes back. */
    @Test
    public void addVisitLeftWithoutLocation() {
        // Location is refused before the add-visit screen opens, and going back must still reach
        // the visits dashboard.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        toAddVisit();
        home.onBackPressed();
        assertTrue(shown(home) instanceof VisitsDashboardFragments);
    }

    @Test
    public void addCustomerFromAddVisitThenVisitIt() throws Exception {
        toAddVisit();
        locate(24.7151, 46.6771);
        click(view(R.id.btnLocationSearch));
        // The location search shows the address found for the coordinates as an alert.
        waitUntil("the address", () -> alert().equals("الرياض - العليا - شارع العليا"));

        click(view(R.id.btnAddCustomer));
        waitUntil("the customer form", () -> dialog(AddCustomerFragment.class) != null);
        View form = dialog(AddCustomerFragment.class).requireView();
        click(form.findViewById(R.id.btnSubmit));
        assertEquals(home.getString(R.string.arabic_customer_required), error(form, R.id.txtArabicNameContainer));
        assertEquals(home.getString(R.string.contact_person_required), error(form, R.id.txtContactPersonContainer));
        assertEquals(home.getString(R.string.contact_mobile_required), error(form, R.id.txtContactMobileContainer));
        assertEquals(home.getString(R.string.customer_category_required),
                String.valueOf(((TextView) form.findViewById(R.id.lblCategory)).getError()));
        // The empty form sends nothing, so the seeded 5 partners are unchanged.
        assertEquals(5, server.store.rows("partners").size());

        type(form, R.id.txtArabicNameContainer, "بقالة الأمل");
        type(form, R.id.txtContactPersonContainer, "خالد");
        type(form, R.id.txtContactMobileContainer, "0551234567");
        click(form.findViewById(R.id.lblCategory));
        View categories = dialog(MultiSelectSpinnerDialogFragment.class).requireView();
        ((CheckBox) ((ViewGroup) categories.findViewById(R.id.optionsContainer)).getChildAt(1)).setChecked(true);
        click(categories.findViewById(R.id.btnSubmit));
        assertEquals(name("categories", 2), ((TextView) form.findViewById(R.id.lblCategory)).getText().toString());
        // tap() goes through touch events, so a button disabled after the first tap ignores the
        // second; both happen before the server can answer.
        synchronized (server.store) { // Submit tapped twice before the answer
            tap(form.findViewById(R.id.btnSubmit));
            tap(form.findViewById(R.id.btnSubmit));
        }

        waitUntil("the visit types of the new customer", () -> dialog(AddCustomerFragment.class) == null
                && dialog(SearchableSpinnerDialogFragment.class) != null);
        settle();
        // 6 partners, not 7: the double tap added exactly one customer.
        assertEquals(6, server.store.rows("partners").size());
        JSONObject added = server.store.find("partners", "id", 6);
        assertEquals("بقالة الأمل", added.getString("name_ar"));
        assertEquals("[2]", added.getJSONArray("category_ids").toString());
        assertEquals("الرياض - العليا", added.getString("address_ar"));
        // The new customer becomes the selected customer of the add-visit screen.
        assertEquals("بقالة الأمل", text(R.id.lblCustomerName));
        pick(name("visit_types", 1));
        click(view(R.id.btnAdd));
        waitUntil("my opened visits", () -> shown(home) instanceof MyOpenedVisitsFragment && rows() == 1);
        assertEquals(6, openVisitOf(1).getInt("partner_id"));
    }

    @Test
    public void myOpenedVisitsOpenTheFinishScreen() throws Exception {
        // Starts the visit through the domain code, so the list has one open visit of partner 3.
        int id = startVisit(3, 2);
        toOpenedVisits();
        RecyclerView list = (RecyclerView) view(R.id.recyclerViewVisits);
        // The row text holds the visit number as "#" + id, followed by a line break.
        assertTrue(texts(list).contains("#" + id + "\n"));
        assertTrue(texts(list).contains(name("partners", 3)));
        String customer = name("partners", 3);
        click(list.getChildAt(0).findViewById(R.id.btnMenu));
        waitUntil("the finish screen", () -> shown(home) instanceof FinishVisitFragment
                && text(R.id.lblCustomerName).equals(customer));
    }

    @Test
    public void finishVisitWithAnswersAndAPhoto() throws Exception {
        // With clause 1 optional, its text answer is still sent and stored.
        server.store.find("clauses", "id", 1).put("is_required", false); // an optional text answer is sent too
        int id = startVisit(1, 1);
        toFinishVisit();
        // The four clause views come in this order: text, single-option spinner, multiple options,
        // then date.
        ViewGroup clauses = (ViewGroup) view(R.id.layoutClauses);
        ((Spinner) view(R.id.spinnerVisitsStatus)).setSelection(1);
        type(shown(home).requireView(), R.id.txtVisitNotesContainer, "Shelves refilled");
        type(clauses.getChildAt(0), R.id.txtClauseTextContainer, "Front shelf full");
        ((Spinner) clauses.getChildAt(1).findViewById(R.id.spinnerOptions)).setSelection(2);
        click(clauses.getChildAt(2).findViewById(R.id.lblClauseOptions));
        View options = dialog(VisitClauseMultipleOptionFragment.class).requireView();
        ((CheckBox) ((ViewGroup) options.findViewById(R.id.optionsContainer)).getChildAt(0)).setChecked(true);
        click(options.findViewById(R.id.btnSubmit));
        assertEquals(name("clauses.options", 4), ((TextView) clauses.getChildAt(2).findViewById(R.id.lblClauseOptions)).getText());
        click(clauses.getChildAt(3).findViewById(R.id.lblClauseDate));
        // OK is pressed without choosing a day, so the label takes the picker's default date as
        // dd-MM-yyyy.
        click(dialog(com.wdullaer.materialdatetimepicker.date.DatePickerDialog.class).requireView()
                .findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok));
        String date = ((TextView) clauses.getChildAt(3).findViewById(R.id.lblClauseDate)).getText().toString();
        assertTrue(date.matches("\\d\\d-\\d\\d-\\d{4}"));
        takePhoto();
        assertEquals(1, ((RecyclerView) view(R.id.recyclerViewImages)).getAdapter().getItemCount());

        // The finish needs the device's location, so one is given just before finishing.
        locate(24.7140, 46.6760);
        click(view(R.id.btnFinish));
        waitUntil("the dashboard", () -> shown(home) instanceof DashBoardFragment);
        JSONObject visit = server.store.find("visits", "id", id);
        assertTrue(visit.getBoolean("is_closed"));
        assertEquals(2, visit.getInt("status_id"));
        assertEquals("Shelves refilled", visit.getString("notes"));
        String answers = visit.getJSONArray("answers").toString();
        assertTrue(answers.contains("Front shelf full") && answers.contains(date));
        // The stored answers keep each chosen option as its full object with is_selected true.
        assertTrue(answers.contains("{\"id\":2,\"name_ar\":\"متوسط\",\"name_en\":\"Medium\",\"is_selected\":true}"));
        assertTrue(answers.contains("{\"id\":4,\"name_ar\":\"مشروبات\",\"name_en\":\"Drinks\",\"is_selected\":true}"));
        String image = visit.getJSONArray("images").getJSONObject(0).getString("image_url");
        // The image URL the stub stored can be downloaded, so the photo bytes reached the server.
        try (InputStream in = new URL(image).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }

    @Test
    public void finishVisitRetriedAfterANetworkErrorStillSendsThePhoto() throws Exception {
        // Built from an open visit started through the domain code, then finished with status 2
        // and one 8x8 photo, without any screen.
        Visit visit = new Visit(plainActivity(), user.Token, startVisit(1, 3)); // its questions are all optional
        visit.StatusID = 2;
        VisitImage photo = new VisitImage();
        photo.VisitImage = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        visit.VisitImages.add(photo);
        LocalDBConnection db = new LocalDBConnection(RuntimeEnvironment.getApplication());
        Setting setting = db.getCurrentSettings();
        setting.MainURL = "http://127.0.0.1:9/"; // no server there, so the first try fails
        db.setCurrentSettings(setting);
        assertEquals("Error", visit.FinishVisit().Status);
        // The failed try leaves the bitmap unrecycled, so the retry can still encode and send it.
        assertFalse(photo.VisitImage.isRecycled()); // still there to show and to send again
        setting.MainURL = server.url();
        db.setCurrentSettings(setting);
        assertEquals("Success", visit.FinishVisit().Status);
        // One image after two tries: the failed try stored none.
        assertEquals(1, server.store.find("visits", "id", visit.VisitID).getJSONArray("images").length());
    }

    /** A visit finished on a device where camera, location and storage are not yet allowed. */
    @Test
    public void finishVisitAsksForPermissionsThenFinishes() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CAMERA, ACCESS_FINE_LOCATION,
                ACCESS_COARSE_LOCATION, WRITE_EXTERNAL_STORAGE);
        // Clauses 1, 2 and 4 are made optional so the finish needs no answers to them.
        for (int clause : new int[] {1, 2, 4}) {
            server.store.find("clauses", "id", clause).put("is_required", false);
        }
        int id = startVisit(1, 1);
        toFinishVisit();
        // With the permissions denied, the finish screen requests them when it opens.
        assertNotNull("no permission asked for", shadowOf(home).getLastRequestedPermission());
        assertTrue(List.of(shadowOf(home).getLastRequestedPermission().requestedPermissions)
                .containsAll(List.of(CAMERA, ACCESS_FINE_LOCATION, WRITE_EXTERNAL_STORAGE)));
        allowPermissions(home);
        // Runs the callbacks posted after the grant before the screen is used.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) view(R.id.spinnerVisitsStatus)).setSelection(1);
        type(shown(home).requireView(), R.id.txtVisitNotesContainer, "Shelves refilled");
        click(view(R.id.btnFinish)); // before the device's location arrives
        // The location has not arrived yet, so the finish is refused and the visit stays open.
        assertEquals(home.getString(R.string.wait_location_picked_required), alert());
        assertFalse(server.store.find("visits", "id", id).getBoolean("is_closed"));
        locate(24.7140, 46.6760);
        click(view(R.id.btnFinish));
        waitUntil("the dashboard", () -> shown(home) instanceof DashBoardFragment);
        JSONObject visit = server.store.find("visits", "id", id);
        assertTrue(visit.getBoolean("is_closed"));
        // 24.7140 as a double prints as "24.714", the end latitude the server stored.
        assertEquals("24.714", visit.getString("end_lat")); // the device's location reached the screen
    }

    @Test
    public void finishVisitNeedsTheRequiredAnswers() throws Exception {
        int id = startVisit(1, 1);
        toFinishVisit();
        ViewGroup clauses = (ViewGroup) view(R.id.layoutClauses);
        ((Spinner) view(R.id.spinnerVisitsStatus)).setSelection(1);
        type(shown(home).requireView(), R.id.txtVisitNotesContainer, "Shelves refilled");
        ((Spinner) clauses.getChildAt(1).findViewById(R.id.spinnerOptions)).setSelection(1);
        locate(24.7140, 46.6760);
        click(view(R.id.btnFinish));
        String required = home.getString(R.string.visit_clause_required);
        // Clause 0 (text) and clause 3 (date) are left empty, so both show the required error;
        // clauses 1 and 2 show none.
        assertEquals(required, error(clauses.getChildAt(0), R.id.txtClauseTextContainer));
        assertNull(((TextView) clauses.getChildAt(1).findViewById(R.id.lblClauseTitle)).getError());
        assertNull(((TextView) clauses.getChildAt(2).findViewById(R.id.lblClauseTitle)).getError());
        assertEquals(required, String.valueOf(((TextView) clauses.getChildAt(3).findViewById(R.id.lblClauseDate)).getError()));
        // Runs any posted work, so the checks below see that the screen stayed and no request
        // closed the visit.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(home) instanceof FinishVisitFragment);
        assertFalse(server.store.find("visits", "id", id).getBoolean("is_closed"));
    }

    // ---- steps ----

    private void toVisitsDashboard() {
        home = startHome(user);
        click(view(R.id.cardVisitsDashboard));
        // The loader's GONE state marks that the counters have arrived.
        waitUntil("the visit counters", () -> shown(home) instanceof VisitsDashboardFragments
                && view(R.id.loaderContainer).getVisibility() == View.GONE);
    }

    private void toAddVisit() {
        toVisitsDashboard();
        click(view(R.id.cardAddNewVisits));
        assertTrue(shown(home) instanceof AddVisitFragment);
    }

    private void toOpenedVisits() {
        toVisitsDashboard();
        // Proves one visit is open before the list is opened, so the row wait below is not left
        // hanging.
        assertTrue(text(R.id.lblOpenedVisitsDetails).startsWith("1 "));
        click(view(R.id.cardOpenedVisits));
        waitUntil("the opened visits", () -> rows() == 1);
    }

    private void toFinishVisit() {
        toOpenedVisits();
        click(((RecyclerView) view(R.id.recyclerViewVisits)).getChildAt(0).findViewById(R.id.btnMenu));
        // The clauses load in the background, and the screen is ready once all four are shown.
        waitUntil("the clauses", () -> shown(home) instanceof FinishVisitFragment
                && ((ViewGroup) view(R.id.layoutClauses)).getChildCount() == 4);
    }

    /** Starts a visit of the signed-in user through the domain code; returns its id. */
    private int startVisit(int partner, int visitType) throws Exception {
        Visit visit = new Visit();
        visit.CustomerID = partner;
        visit.EntryTypeID = 2;
        visit.TypeID = visitType;
        visit.Lat = "24.7136";
        visit.Lng = "46.6753";
        // plainActivity gives the domain code a context, with no screen involved.
        assertEquals("Success", visit.AddVisit(plainActivity(), user.Token).Status);
        // Reads the id back from the store as user 1's open visit, which is the one just added.
        return openVisitOf(1).getInt("id");
    }

    /** Answers the camera intent the screen sends with a small JPEG in the file it made. */
    private void takePhoto() throws Exception {
        // A fake camera activity for the capture intent to resolve to under Robolectric, so the
        // screen sends the intent.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        click(view(R.id.btnCamera));
        ShadowActivity.IntentForResult sent = shadowOf(home).getNextStartedActivityForResult();
        assertNotNull(sent);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, sent.intent.getAction());
        // The photo's output location is a content Uri, not a file path.
        assertEquals("content", ((android.net.Uri) sent.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        File[] files = home.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        // The screen created exactly one file in its pictures directory for the photo to be
        // written to.
        assertEquals(1, files.length);
        try (FileOutputStream out = new FileOutputStream(files[0])) {
            // The JPEG is written before the result is delivered, because the screen reads the
            // photo from that file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // RESULT_OK with no data intent, as a camera gives after writing to the output location.
        shadowOf(home).receiveResult(sent.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void locate(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        // Time and elapsed realtime are set to now, so the fix carries the current time.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Delivers the fix through the shadow LocationManager, and the idle lets the listeners'
        // work run.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- looking at the screens ----

    private static void click(View view) {
        // performClick returns true only when a click listener ran, so a view without one fails
        // here.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's tap, which a disabled view ignores. */
    private static void tap(View view) {
        // A down then an up 50 ms later at (1, 1); a disabled view takes both without clicking.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(View root, int containerId, String text) {
        ((TextInputLayout) root.findViewById(containerId)).getEditText().setText(text);
    }

    private static String error(View root, int containerId) {
        // String.valueOf turns a missing error into "null", so the comparison is always between
        // strings.
        return String.valueOf(((TextInputLayout) root.findViewById(containerId)).getError());
    }

    /** The rows the visit list shows. */
    private int rows() {
        RecyclerView list = (RecyclerView) view(R.id.recyclerViewVisits);
        // -1 when no list is on screen, 0 when it exists but is not shown, otherwise the laid-out
        // row count.
        return list == null ? -1 : list.isShown() ? list.getChildCount() : 0;
    }

    private <T extends DialogFragment> T dialog(Class<T> type) {
        // Runs pending fragment transactions first, so a dialog opened by the last action is
        // found.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // A dialog with no view has not been created yet or has been destroyed, and is
            // skipped.
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    private List<String> choices() {
        waitUntil("a choice list", () -> dialog(SearchableSpinnerDialogFragment.class) != null);
        ListView list = dialog(SearchableSpinnerDialogFragment.class).requireView().findViewById(R.id.listSearchResult);
        java.util.ArrayList<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each item is a SelectControl, and its Text is what the list shows.
            texts.add(((SelectControl) list.getAdapter().getItem(i)).Text);
        }
        return texts;
    }

    /** Picks the item with this text in the choice list shown. */
    private void pick(String text) {
        int position = choices().indexOf(text);
        if (position < 0) {
            // The failure message lists the choices offered, so a wrong seed or name shows at
            // once.
            fail(text + " is not among " + choices());
        }
        ListView list = dialog(SearchableSpinnerDialogFragment.class).requireView().findViewById(R.id.listSearchResult);
        // A null view is enough to run the list's item click listener at that position.
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Arabic name of a seeded row ("clauses.options": an option of a clause). */
    private String name(String table, int id) throws Exception {
        // Options are stored inside each clause, not as their own table, so every clause's options
        // are searched.
        if (table.equals("clauses.options")) {
            for (JSONObject clause : server.store.rows("clauses")) {
                JSONArray options = clause.getJSONArray("options");
                for (int i = 0; i < options.length(); i++) {
                    if (options.getJSONObject(i).getInt("id") == id) {
                        return options.getJSONObject(i).getString("name_ar");
                    }
                }
            }
        }
        // Reached for ordinary tables, and also when no clause holds an option with this id.
        return server.store.find(table, "id", id).getString("name_ar");
    }

    private JSONObject openVisitOf(int userId) throws Exception {
        for (JSONObject v : server.store.rows("visits")) {
            // Returns the first open visit of the user in store order; the tests keep at most one
            // open at a time.
            if (v.getInt("emp_id") == userId && !v.getBoolean("is_closed")) {
                return v;
            }
        }
        throw new AssertionError("no open visit of user " + userId);
    }
}
