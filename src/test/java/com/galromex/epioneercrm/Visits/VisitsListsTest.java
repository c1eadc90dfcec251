/*
 * Tests the visit lists reached from the visits dashboard against the stub server's store. Each
 * test seeds or edits rows in server.store, opens a list card with open(), waits for the filter
 * dialog the list shows first, and runs a search from it. Rows are read by laying out the
 * RecyclerView and joining each row's visit number label, so a result reads like "#1#6" and
 * counting '#' gives the row count. Paging is driven by scrolling the NestedScrollView to its end.
 * One attempt is made while the server is unreachable, to check that the next page still comes
 * afterwards.
 */
package com.galromex.epioneercrm.Visits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galromex.epioneercrm.CrmTestBase;
import com.galromex.epioneercrm.HomeActivity;
import com.galromex.epioneercrm.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Calendar;

/** My visits, all visits and visit details, reached from the visits dashboard. */
public class VisitsListsTest extends CrmTestBase {
    /** Dashboard → visits dashboard → the card; waits for the filter the list opens first. */
    private Fragment open(int card, Class<? extends DialogFragment> filter) {
        // Sets the home field that dialog(), date() and the tests read later, so open() must run
        // before any of them.
        home = startHome(signIn());
        home.findViewById(R.id.cardVisitsDashboard).performClick();
        // The visits dashboard is the fragment shown now, and its card opens the list screen.
        shown(home).getView().findViewById(card).performClick();
        // The list opens its filter dialog on its own; the test waits for it so that in() finds
        // its views.
        waitUntil("the filter", () -> dialog(filter) != null);
        return shown(home);
    }

    private DialogFragment dialog(Class<? extends DialogFragment> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // isResumed skips a dialog that is being dismissed or not yet shown, so the method
            // returns null until the filter is really up.
            if (type.isInstance(f) && f.isResumed()) {
                return (DialogFragment) f;
            }
        }
        return null;
    }

    private View in(Class<? extends DialogFragment> type, int id) {
        // Searches the dialog's own window; if no such dialog is resumed, dialog() returns null
        // and this throws NullPointerException.
        return dialog(type).getDialog().findViewById(id);
    }

    /** Runs the filter's search and returns the "#id" of each row. */
    private String search(Fragment list, Class<? extends DialogFragment> filter) {
        in(filter, R.id.btnPopSearch).performClick();
        View loader = list.getView().findViewById(R.id.loaderContainer);
        // The loader's GONE state marks the end of the search, so the rows are read only after it.
        waitUntil("the search", () -> loader.getVisibility() == View.GONE);
        return rows(list);
    }

    private String rows(Fragment list) {
        RecyclerView rows = list.getView().findViewById(R.id.recyclerViewVisits);
        // Rows get child views only when laid out. measure(0, 0) passes UNSPECIFIED specs, and the
        // 100000-pixel height gives every row of the loaded pages a child, so getChildCount equals
        // the rows listed.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 100000);
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Each label reads like "#1", so rows #1 and #6 join into "#1#6", and an empty list
            // gives "".
            ids.append(((TextView) rows.getChildAt(i).findViewById(R.id.lblVisitNumber)).getText());
        }
        return ids.toString();
    }

    private void date(Class<? extends DialogFragment> filter, int label, String tag, int year, int month, int day) {
        in(filter, label).performClick();
        shown(home);
        // The picker is found under the tag the filter gave it ("FromDate" or "ToDate").
        DatePickerDialog picker = (DatePickerDialog) home.getSupportFragmentManager().findFragmentByTag(tag);
        // The month is zero-based as in Calendar: 0 is January and 11 is December, so the two
        // calls below cover one whole year.
        picker.onDayOfMonthSelected(year, month, day);
        // Only the OK button hands the selected day back to the filter label.
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        shown(home);
    }

    /** Scrolls to the end while the server can't be reached, then again once it can: the next page comes. */
    private void nextPageAfterAFailedOne(Fragment list, int rows) throws Exception {
        // The first scroll to the end asks for the next page while nothing answers, so that
        // request fails.
        serverGone();
        scrollToEnd(list);
        // Lets the failed request finish before the address is restored, so the second scroll
        // starts a new fetch.
        settle();
        serverUrl(server.url());
        scrollToEnd(list);
        // "#1#6".split("#") gives ["", "1", "6"], so length - 1 is the row count, 2.
        waitUntil("the next page", () -> rows(list).split("#").length - 1 == rows);
        ((NestedScrollView) list.getView().findViewById(R.id.scrollItemsView)).scrollTo(0, 0); // a search from the bottom would fetch its second page as it shrinks the list
    }

    private static void scrollToEnd(Fragment list) {
        NestedScrollView scroll = list.getView().findViewById(R.id.scrollItemsView);
        // Scrolling to the top first means the measurement below starts from position 0.
        scroll.scrollTo(0, 0);
        // Exact 480x800 specs make the scroll view's measured height 800, while its child measures
        // to the full content height.
        scroll.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 480, 800);
        // Scrolls to content height minus viewport height, the lowest position; for content of
        // 2000, 2000 - 800 gives 1200.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
    }

    @Test
    public void myVisitsPagedAfterAFailedPage() throws Exception {
        // 21 copies of visit 1 plus the seeded matching row make 22 rows: 20 on the first page and
        // 22 once the second page arrives.
        for (int i = 0; i < 21; i++) { // Sara's, this month
            server.store.insert("visits", "id", new JSONObject(server.store.find("visits", "id", 1).toString()));
        }
        Fragment list = open(R.id.cardMyMonthlyVisits, MyVisitsFilterFragment.class);
        // A page holds 20 rows, so the 22 matching rows need a second page.
        assertEquals(20, search(list, MyVisitsFilterFragment.class).split("#").length - 1);
        nextPageAfterAFailedOne(list, 22);
    }

    @Test
    public void myVisitsListFilterAndOpenVisit() throws Exception {
        // Assigns visit 6 to user 1, so the default search lists #1 and #6.
        server.store.find("visits", "id", 6).put("emp_id", 1); // an open visit of Sara's, today
        Fragment list = open(R.id.cardMyMonthlyVisits, MyVisitsFilterFragment.class);
        Calendar now = Calendar.getInstance();
        // The From date defaults to the first of the current month as dd/MM/yyyy, for example
        // 01/03/2024 in March 2024.
        assertEquals(String.format("01/%02d/%d", now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR)),
                ((TextView) in(MyVisitsFilterFragment.class, R.id.lblFromDate)).getText().toString());
        assertEquals("#1#6", search(list, MyVisitsFilterFragment.class));

        list.getView().findViewById(R.id.btnFilter).performClick();
        shown(home);
        in(MyVisitsFilterFragment.class, R.id.lblCustomer).performClick();
        shown(home);
        // Only visit 6 belongs to the chosen customer, so the filtered search lists it alone.
        pick("Customer", "هايبر الروضة");
        assertEquals("#6", search(list, MyVisitsFilterFragment.class));

        RecyclerView rows = list.getView().findViewById(R.id.recyclerViewVisits);
        // A row of an open visit leads to the finish screen rather than to the details.
        rows.getChildAt(0).findViewById(R.id.btnMenu).performClick();
        home.getSupportFragmentManager().executePendingTransactions(); // the finish screen itself is tested in VisitsTest
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.homeContainer) instanceof FinishVisitFragment);
    }

    /** The user searches again from the filter while the first search still waits for its rows. */
    @Test
    public void myVisitsSearchedAgainWhileTheFirstSearchLoads() throws Exception {
        server.store.find("visits", "id", 6).put("emp_id", 1); // an open visit of Sara's, today
        Fragment list = open(R.id.cardMyMonthlyVisits, MyVisitsFilterFragment.class);
        // The second filter and search happen while the test holds the store's lock. The rows are
        // checked only after the lock is released and both answers have settled.
        synchronized (server.store) {
            in(MyVisitsFilterFragment.class, R.id.btnPopSearch).performClick();
            // Waits for any thread whose stack has both GetSearchResult and Execute frames, that
            // is, until the first search is being carried out.
            waitUntil("the first search to reach the server", () -> Thread.getAllStackTraces().values().stream()
                    .map(Arrays::asList).anyMatch(trace -> trace.stream().anyMatch(e -> e.getMethodName().equals("GetSearchResult"))
                            && trace.stream().anyMatch(e -> e.getMethodName().equals("Execute"))));
            list.getView().findViewById(R.id.btnFilter).performClick();
            shown(home);
            in(MyVisitsFilterFragment.class, R.id.lblCustomer).performClick();
            shown(home);
            pick("Customer", "هايبر الروضة");
            in(MyVisitsFilterFragment.class, R.id.btnPopSearch).performClick();
            shown(home);
        }
        View loader = list.getView().findViewById(R.id.loaderContainer);
        waitUntil("the search", () -> loader.getVisibility() == View.GONE);
        settle(); // both answers have arrived
        // Only the second search's row is listed, so the earlier answer did not replace or add to
        // it.
        assertEquals("#6", rows(list));
    }

    @Test
    public void allVisitsMonthlyPagedFilteredAndEmptyDates() throws Exception {
        // 21 copies of visit 2 plus 2 seeded matching rows make 23: a first page of 20, then 23,
        // which is also the counter checked at the end.
        for (int i = 0; i < 21; i++) { // Omar's, at the start of this month
            JSONObject copy = new JSONObject(server.store.find("visits", "id", 2).toString());
            server.store.insert("visits", "id", copy);
        }
        Fragment list = open(R.id.cardAllMonthlyVisits, AllVisitsFilterFragment.class);
        Calendar now = Calendar.getInstance();
        // The To date defaults to the last day of the current month, for example 28/02/2023 in a
        // February without a leap day.
        assertEquals(String.format("%02d/%02d/%d", now.getActualMaximum(Calendar.DAY_OF_MONTH), now.get(Calendar.MONTH) + 1,
                now.get(Calendar.YEAR)), ((TextView) in(AllVisitsFilterFragment.class, R.id.lblToDate)).getText().toString());
        assertEquals(20, search(list, AllVisitsFilterFragment.class).split("#").length - 1);

        nextPageAfterAFailedOne(list, 23);

        list.getView().findViewById(R.id.btnFilter).performClick();
        shown(home);
        in(AllVisitsFilterFragment.class, R.id.lblEmployee).performClick();
        shown(home);
        pick("Employee", "سارة أحمد");
        // Filtering by that employee leaves visit #1 only.
        assertEquals("#1", search(list, AllVisitsFilterFragment.class));

        list.getView().findViewById(R.id.btnFilter).performClick();
        shown(home);
        // A range three years back matches no seeded visit, so the search returns "".
        int year = now.get(Calendar.YEAR) - 3;
        date(AllVisitsFilterFragment.class, R.id.lblFromDate, "FromDate", year, 0, 1);
        date(AllVisitsFilterFragment.class, R.id.lblToDate, "ToDate", year, 11, 31);
        assertEquals("", search(list, AllVisitsFilterFragment.class));

        home.getSupportFragmentManager().popBackStackImmediate(); // the "all monthly" counter counts the 23 listed
        // Back on the visits dashboard, the counter is loaded again and starts with the 23 visits
        // listed earlier.
        waitUntil("the counter of the listed visits", () -> text(R.id.lblMonthlyVisitDetails).startsWith("23 "));
    }

    @Test
    public void allVisitsFilterClosedWithoutSearchLeavesNoStaleRows() throws Exception {
        Fragment list = open(R.id.cardAllVisits, AllVisitsFilterFragment.class);
        // Proves that rows were listed before the filter was closed without a search.
        assertTrue(search(list, AllVisitsFilterFragment.class).length() > 0);
        list.getView().findViewById(R.id.btnFilter).performClick();
        shown(home);
        in(AllVisitsFilterFragment.class, R.id.btnCloseSearch).performClick();
        shown(home);
        assertEquals("", rows(list)); // the list is emptied, so no row is left to tap
    }

    @Test
    public void visitDetailsShowsDataAndPhotos() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x8 PNG that the stub stores and serves through the URL returned by putImage; visit 1
        // then lists it as its only image.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.store.find("visits", "id", 1).put("images", new JSONArray().put(new JSONObject().put("id", 1)
                .put("image_url", server.store.putImage(server.url(), png.toByteArray()))));
        Fragment list = open(R.id.cardMyVisits, MyVisitsFilterFragment.class);
        String listedRows = search(list, MyVisitsFilterFragment.class);
        RecyclerView rows = list.getView().findViewById(R.id.recyclerViewVisits);
        // For a visit that is not open, the row opens VisitDetailsFragment.
        rows.getChildAt(0).findViewById(R.id.btnMenu).performClick();

        Fragment details = shown(home);
        assertTrue(details instanceof VisitDetailsFragment);
        // The details arrive in the background, so the test waits for the customer's name before
        // reading the other texts.
        waitUntil("the details", () -> texts(details.getView()).contains("أسواق النخبة"));
        String shown = texts(details.getView());
        assertTrue(shown, shown.contains("أسواق النخبة") && shown.contains("الرياض / العليا")
                && shown.contains("تمت إعادة تعبئة الرفوف") && shown.contains("سارة أحمد"));

        RecyclerView images = details.getView().findViewById(R.id.recyclerViewImages);
        images.measure(0, 0);
        // Laid out so that the image row gets a child view; exactly one, for the single image
        // stored.
        images.layout(0, 0, 480, 400);
        assertEquals(1, images.getChildCount());
        images.getChildAt(0).findViewById(R.id.imageVisit).performClick();
        ImageView full = ShadowDialog.getLatestDialog().findViewById(R.id.imgFull);
        // The full image loads after the dialog appears, so the drawable is polled.
        waitUntil("the full image", () -> full.getDrawable() != null);

        home.onBackPressed(); // the list again, each row once, with no second load
        settle();
        // The same string as before shows the list came back with each row once and no extra rows.
        assertEquals(listedRows, rows(shown(home)));
    }
}
