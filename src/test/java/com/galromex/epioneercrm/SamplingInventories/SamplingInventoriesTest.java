/*
 * Robolectric tests that drive a signed-in HomeActivity through the sampling-inventory screens
 * while a stub server answers its calls. Tests reshape that server's store first to set up a case.
 * Private helpers chain the navigation: homeDashboard starts the activity, samplingDashboard opens
 * the sampling dashboard from it, chooseCustomer opens the partner selector and picks a customer,
 * and startInventory saves an inventory and opens its manage screen. Every test reaches
 * homeDashboard through one of these helpers, so the controller that closeHome tears down after
 * each test is always set. Most waits go through waitUntil, because screens fill in only after
 * server replies arrive.
 */
package com.galromex.epioneercrm.SamplingInventories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.budiyev.android.codescanner.CodeScanner;
import com.galromex.crmdomain.LocalDB.LocalDBConnection;
import com.galromex.epioneercrm.CrmTestBase;
import com.galromex.epioneercrm.DashBoard.DashBoardFragment;
import com.galromex.epioneercrm.Dialogs.SearchableSpinnerDialogFragment;
import com.galromex.epioneercrm.HomeActivity;
import com.galromex.epioneercrm.R;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Sampling inventories from the home dashboard, against stubs/crm-server. */
public class SamplingInventoriesTest extends CrmTestBase {

    /**
     * Set by homeDashboard and kept so closeHome can run the same activity's lifecycle down after
     * the test.
     */
    private ActivityController<HomeActivity> controller;

    /** Ends the screens, so that their code scanners stop previewing before the next test. */
    @After
    public void closeHome() {
        // Lets pending work finish before the activity is destroyed, so nothing queued runs
        // against a dead activity.
        settle();
        // The lifecycle runs in the order Android itself uses: pause, then stop, then destroy.
        controller.pause().stop().destroy();
    }

    /** The home dashboard, signed in. */
    private Fragment homeDashboard() {
        // Permissions are granted before the activity is built, so its location and camera checks
        // pass from the first screen on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        controller = homeController(signIn());
        home = controller.get();
        // The returned fragment is whatever the activity shows once it is signed in; later helpers
        // click cards on it.
        return shown(home);
    }

    /** Home dashboard → sampling dashboard, its counters loaded. */
    private Fragment samplingDashboard() {
        // The card is tapped on the home dashboard's own view; shown(home) afterwards gives the
        // screen the tap opened.
        homeDashboard().getView().findViewById(R.id.cardSamplingDashboard).performClick();
        Fragment dashboard = shown(home);
        assertTrue(dashboard instanceof SamplingInventoriesDashboardFragment);
        // The counters container is visible only once the dashboard has its counts, so callers get
        // a loaded screen.
        waitUntil("counters", () -> dashboard.getView().findViewById(R.id.samplingInventoriesDashboardContainer).getVisibility() == View.VISIBLE);
        return dashboard;
    }

    /**
     * Taps a view on one screen and returns the screen shown next, which may be a new fragment or
     * the same one.
     */
    private Fragment click(Fragment from, int id) {
        from.getView().findViewById(id).performClick();
        return shown(home);
    }

    /** Sampling dashboard → add card → a customer by QR code or near the device → an inventory saved locally. */
    private ManageSamplingInventoryFragment startInventory(boolean byCode) {
        Fragment selector = chooseCustomer(byCode);
        // The tap goes through held under the name of the server call it sets off,
        // SetSamplingItems.
        held(selector.getView().findViewById(R.id.btnAdd)::performClick, "SetSamplingItems");
        waitUntil("manage screen", () -> shown(home) instanceof ManageSamplingInventoryFragment);
        ManageSamplingInventoryFragment manage = (ManageSamplingInventoryFragment) shown(home);
        // An empty missed-items label means the inventory isn't loaded yet; any text means its
        // counts are on screen.
        waitUntil("inventory", () -> label(manage, R.id.lblTotalMissed).length() > 0);
        return manage;
    }

    /** Sampling dashboard → add card → a customer by QR code or near the device, ready to add. */
    private Fragment chooseCustomer(boolean byCode) {
        // Each call opens a fresh sampling dashboard, which in turn starts a new signed-in
        // activity.
        Fragment selector = click(samplingDashboard(), R.id.cardAddNewSampling);
        assertTrue(selector instanceof SamplingInventoryPartnerSelector);
        // A fixed GPS fix is fed to the shadow LocationManager, so the selector's location lookup
        // gets a known position.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(24.7136);
        here.setLongitude(46.6753);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // Idling the main looper delivers the simulated location to listeners before the customer
        // is searched.
        shadowOf(Looper.getMainLooper()).idle();
        if (byCode) {
            // The QR path hands the partner code straight to the code scanner, skipping any
            // search.
            CodeScanner.present("PARTNER-0001");
        } else {
            // The location path first resolves an address, which shows up as an alert, and only
            // then searches for customers near it.
            selector.getView().findViewById(R.id.btnLocationSearch).performClick();
            waitUntil("the address", () -> alert().equals("الرياض - العليا - شارع العليا"));
            held(() -> selector.getView().findViewById(R.id.btnCustomersSearch).performClick(), "getNearestCustomers");
            // choose types part of the name into the searchable list and picks the one match.
            choose(selector, R.id.lblCustomerName, "أسواق النخبة");
        }
        View add = selector.getView().findViewById(R.id.btnAdd);
        waitUntil("customer", () -> add.getVisibility() == View.VISIBLE);
        // Both paths must land on the same customer, so later tests can rely on that name either
        // way.
        assertEquals("أسواق النخبة", ((TextView) selector.getView().findViewById(R.id.lblCustomerName)).getText().toString());
        return selector;
    }

    private String label(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /** Scans a code on the QR page and waits for its check to end. */
    private void scan(String code) {
        // present returns a count, and it must be 1 here; the tap then waits on the server's
        // checkQRCode call.
        held(() -> assertEquals(1, CodeScanner.present(code)), "checkQRCode");
        // The QR page is a child of the shown manage screen; get() throws if no such page is
        // attached.
        View page = shown(home).getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ManageSamplingInventoryQRItemsFragment).findFirst().get().getView();
        // The page's loader hides when the check ends, whether the code was accepted or refused.
        waitUntil("code check", () -> page.findViewById(R.id.loaderContainer).getVisibility() == View.GONE);
    }

    private void confirm() {
        // Idling first lets a dialog queued on the main thread show, so getLatestAlertDialog finds
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Starts an inventory at a customer, one of whose sampling products has no photos. */
    @Test
    public void startAnInventoryAtACustomer() throws Exception {
        // Product 2 is left with an empty photo array to check that the inventory still starts
        // without photos.
        server.store.find("products", "product_id", 2).put("photos", new JSONArray());
        ManageSamplingInventoryFragment manage = startInventory(false);
        assertEquals("أسواق النخبة", label(manage, R.id.lblCustomerName));
        // With nothing checked yet, all three sampling items count as missed.
        assertEquals("الأصناف المفقودة : 3", label(manage, R.id.lblTotalMissed));
        // The local database holds the same three items for inventory 1.
        assertEquals(3, new LocalDBConnection(home).getSamplingInventoryTotalItems(1));
    }

    /** Taps Add while the device's main thread stays busy until the items are built and saved. */
    @Test
    public void itemsBuiltBeforeTheMainThreadIsFreeAreKept() throws Exception {
        // The QR path is used, so no location search runs while Add is pending.
        Fragment selector = chooseCustomer(true);
        // The tap here goes through no held call, so the request runs straight away.
        selector.getView().findViewById(R.id.btnAdd).performClick();
        // This polls the local database on the test thread every 20 ms, for up to 15 000 ms, until
        // three items are saved. The main looper is not idled inside the loop.
        long end = System.currentTimeMillis() + 15000;
        while (new LocalDBConnection(home).getSamplingInventoryTotalItems(1) < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The extra 300 ms gives the save that reached three items time to finish before the main
        // thread runs again.
        Thread.sleep(300);
        // The manage screen must still open once the main thread runs, with the saved items.
        waitUntil("manage screen", () -> shown(home) instanceof ManageSamplingInventoryFragment);
    }

    /** Picks a customer who has no sampling products and taps Add: a message, and the customer stays chosen. */
    @Test
    public void aCustomerWithoutSamplingProductsGetsAMessage() throws Exception {
        // Partner 1 is left with no sampling products before the customer is chosen.
        server.store.find("partners", "id", 1).put("sampling_product_ids", new JSONArray());
        Fragment selector = chooseCustomer(true);
        held(selector.getView().findViewById(R.id.btnAdd)::performClick, "SetSamplingItems");
        waitUntil("the message", () -> alert().equals("لم يتم العثور على أصناف عينات لهذا العميل"));
        // The same selector fragment must stay shown, not a new one, so the chosen customer is
        // kept.
        assertTrue(shown(home) == selector);
        assertEquals(View.VISIBLE, selector.getView().findViewById(R.id.btnAdd).getVisibility());
        // Nothing is written locally when the server finds no items.
        assertTrue(new LocalDBConnection(home).getOpeningSamplingInventories().isEmpty());
    }

    /** Location is refused on the add screen, and the user goes back. */
    @Test
    public void leaveTheAddScreenWithoutLocation() {
        Fragment dashboard = samplingDashboard();
        // Location is denied only after the dashboard has loaded, so only the add screen meets the
        // refusal.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertTrue(click(dashboard, R.id.cardAddNewSampling) instanceof SamplingInventoryPartnerSelector);
        // Back from the selector must return to the sampling dashboard even though location was
        // never granted.
        home.onBackPressed();
        assertTrue(shown(home) instanceof SamplingInventoriesDashboardFragment);
    }

    /** Opens the sampling dashboard and goes back before its counters arrive. */
    @Test
    public void leaveTheDashboardWhileItLoads() {
        Fragment board = homeDashboard();
        // The home dashboard must be loaded first, so any later load is the sampling dashboard's
        // own.
        waitUntil("home dashboard", () -> board.getView().findViewById(R.id.dashboardContainer).getVisibility() == View.VISIBLE);
        // Holding the store's monitor keeps any server code that synchronizes on it waiting, so
        // the dashboard reply can't arrive while the test leaves.
        synchronized (server.store) {
            held(board.getView().findViewById(R.id.cardSamplingDashboard)::performClick, "getDashboard");
            assertTrue(shown(home) instanceof SamplingInventoriesDashboardFragment);
            home.onBackPressed();
            // Back lands on the home dashboard while the sampling dashboard's request is still
            // open.
            assertTrue(shown(home) instanceof DashBoardFragment);
        }
        // After the lock is released, the late reply is let through; the home dashboard must still
        // be the screen and must load again.
        settle();
        Fragment back = shown(home);
        assertTrue(back instanceof DashBoardFragment);
        waitUntil("home dashboard", () -> back.getView().findViewById(R.id.dashboardContainer).getVisibility() == View.VISIBLE);
    }

    /**
     * Checks one product by its code and one from the list, then sends the inventory and checks
     * what the server stored.
     */
    @Test
    public void checkProductsByListAndCodeThenSend() throws Exception {
        ManageSamplingInventoryFragment manage = startInventory(true);
        // Product 3 has no sample unit, so its code is refused and nothing is counted as found.
        scan("628100103001"); // product 3 has no sample unit
        assertEquals(home.getString(R.string.invalid_sampling_item), alert());
        assertEquals("الأصناف الموجودة : 0", label(manage, R.id.lblTotalFounded));
        // This accepted scan makes the first found item.
        scan("628100102004"); // the sample unit of product 2
        ViewPager2 pager = manage.getView().findViewById(R.id.samplingInventoryPager);
        // Page 1 of the pager holds the item list; idling lets it lay out its three rows.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView items = home.findViewById(R.id.recyclerViewItems);
        assertEquals(3, items.getChildCount());
        // Tapping the first row marks a second item found, which leaves one missed.
        items.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("الأصناف الموجودة : 2", label(manage, R.id.lblTotalFounded));
        assertEquals("الأصناف المفقودة : 1", label(manage, R.id.lblTotalMissed));
        manage.getView().findViewById(R.id.btnSend).performClick();
        // The send asks for confirmation; confirming goes through held under SubmitSampling.
        held(this::confirm, "SubmitSampling");
        waitUntil("sampling dashboard", () -> shown(home) instanceof SamplingInventoriesDashboardFragment);
        // The stored inventory is looked up under id 6 in the stub store.
        JSONObject sent = server.store.find("sampling_inventories", "id", 6);
        assertEquals(1, sent.getInt("partner_id"));
        // The regex swaps each item object for its is_exist value, so a sent items array of three
        // objects with is_exist true, true and false reads "[true,true,false]". It assumes item
        // objects hold no nested braces.
        assertEquals("[true,true,false]", sent.getJSONArray("items").toString().replaceAll("\\{[^}]*\"is_exist\":(\\w+)[^}]*}", "$1"));
        // A sent inventory no longer counts as open locally.
        assertEquals(0, new LocalDBConnection(home).getOpeningSamplingInventories().size());
        waitUntil("counters", () -> view(R.id.samplingInventoriesDashboardContainer).getVisibility() == View.VISIBLE);
        click(shown(home), R.id.cardAddNewSampling);
        // Scanning the partner code again must reach exactly one scanner, as in scan.
        assertEquals(1, CodeScanner.present("PARTNER-0001")); // the sent inventory's code page is gone
    }

    @Test
    public void anOpenInventoryIsResumedFromTheAddCardAndDeleted() {
        // Two back presses leave the manage screen and then the selector, ending on the sampling
        // dashboard with the inventory still open.
        startInventory(true);
        home.onBackPressed();
        home.onBackPressed();
        Fragment dashboard = shown(home);
        waitUntil("counters", () -> dashboard.getView().findViewById(R.id.samplingInventoriesDashboardContainer).getVisibility() == View.VISIBLE);
        // While an inventory is open, the add card's title switches to the manage title.
        assertEquals(home.getString(R.string.manage_sampling_inventory_title), label(dashboard, R.id.lblAddSamplingTitle));
        // No QR page may stay attached to the activity after leaving the manage screen.
        assertTrue(home.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof ManageSamplingInventoryQRItemsFragment));
        // With an open inventory, the add card opens the manage screen, not the partner selector.
        Fragment manage = click(dashboard, R.id.cardAddNewSampling);
        assertTrue(manage instanceof ManageSamplingInventoryFragment);
        waitUntil("inventory", () -> label(manage, R.id.lblCustomerName).equals("أسواق النخبة"));
        manage.getView().findViewById(R.id.btnDelete).performClick();
        // Delete asks for confirmation; confirm presses the dialog's positive button.
        confirm();
        Fragment after = shown(home);
        assertTrue(after instanceof SamplingInventoriesDashboardFragment);
        waitUntil("counters", () -> after.getView().findViewById(R.id.samplingInventoriesDashboardContainer).getVisibility() == View.VISIBLE);
        // With no open inventory left, the add card's title is the add title again.
        assertEquals(home.getString(R.string.add_sampling_inventory_title), label(after, R.id.lblAddSamplingTitle));
        assertEquals(0, new LocalDBConnection(home).getOpeningSamplingInventories().size());
    }

    @Test
    public void dashboardCountsAndOpensItsScreens() {
        Fragment dashboard = samplingDashboard();
        // Sara's inventories 1 (covered) and 2 (partly covered); with Omar's, 4 in her team
        assertEquals("1 جرد", label(dashboard, R.id.lblMyUncoveredSamplingInventoriesDetails));
        assertEquals("2 جرد", label(dashboard, R.id.lblMySamplingInventoriesDetails));
        assertEquals("4 جرد", label(dashboard, R.id.lblTotalSamplingInventoriesDetails));
        // The two arrays pair up by index: each card should open the screen class at the same
        // position.
        int[] cards = {R.id.cardUncoveredInventories, R.id.cardMyMonthlySamplingInventories, R.id.cardMySamplingInventories,
                R.id.cardAllMonthlySamplingInventories, R.id.cardAllSamplingInventories, R.id.cardAddNewSampling};
        Class<?>[] screens = {MyUncoveredSamplingInventoriesFragment.class, MySamplingInventoriesFragment.class, MySamplingInventoriesFragment.class,
                AllSamplingInventoriesFragment.class, AllSamplingInventoriesFragment.class, SamplingInventoryPartnerSelector.class};
        for (int i = 0; i < cards.length; i++) {
            Fragment screen = click(dashboard, cards[i]);
            assertEquals(screens[i], screen.getClass());
            // Each screen must finish loading before the test leaves it, so no load runs into the
            // back press.
            waitUntil("screen", () -> screen.getView().findViewById(R.id.loaderContainer).getVisibility() == View.GONE);
            home.onBackPressed();
            // Back may show a new dashboard fragment, so the reference is taken again each round.
            dashboard = shown(home);
            // The lambda needs an effectively final copy, since dashboard is reassigned inside the
            // loop.
            Fragment reloaded = dashboard;
            waitUntil("counters", () -> reloaded.getView().findViewById(R.id.samplingInventoriesDashboardContainer).getVisibility() == View.VISIBLE);
        }
    }

    /** The rows of a list screen once loaded: their texts, joined. */
    private String rows(Fragment list, int recycler) {
        RecyclerView rows = list.getView().findViewById(recycler);
        // The list counts as loaded only when its rows are visible and its loader is gone.
        waitUntil("rows", () -> rows.getVisibility() == View.VISIBLE && list.getView().findViewById(R.id.loaderContainer).getVisibility() == View.GONE);
        return texts(rows);
    }

    @Test
    public void uncoveredListsMyPartlyCoveredInventory() {
        String rows = rows(click(samplingDashboard(), R.id.cardUncoveredInventories), R.id.recyclerViewSamplingInventories);
        // Only inventory 2 is partly covered, so it is the first and only match, and covered
        // inventory 1 must not appear.
        assertTrue(rows, rows.startsWith("#2\n") && rows.contains("الملز") && rows.contains("مغطى جزئيا") && !rows.contains("#1"));
    }

    @Test
    public void detailsOpenFromAListRow() {
        // The uncovered list is used because its first row is known to be inventory 2.
        Fragment list = click(samplingDashboard(), R.id.cardUncoveredInventories);
        rows(list, R.id.recyclerViewSamplingInventories);
        RecyclerView rows = list.getView().findViewById(R.id.recyclerViewSamplingInventories);
        rows.getChildAt(0).findViewById(R.id.btnMenu).performClick();
        Fragment details = shown(home);
        assertTrue(details instanceof SamplingInventoryDetailsFragment);
        // The details screen fills in after its own request, so the number is awaited.
        waitUntil("details", () -> label(details, R.id.lblInventoryNumber).equals("#2"));
        // The counts and three items match inventory 2 as the stub stores it.
        assertEquals("الأصناف الموجودة : 2", label(details, R.id.lblTotalFounded));
        assertEquals("الأصناف المفقودة : 1", label(details, R.id.lblTotalMissed));
        assertEquals(3, ((RecyclerView) details.getView().findViewById(R.id.recyclerViewItems)).getAdapter().getItemCount());
    }

    /** Opens from a list row the details of an inventory the server no longer has: an error, no details. */
    @Test
    public void detailsOfAnInventoryGoneFromTheServer() throws Exception {
        // The list is loaded before the store is changed, so its first row still shows inventory
        // 2.
        Fragment list = click(samplingDashboard(), R.id.cardUncoveredInventories);
        rows(list, R.id.recyclerViewSamplingInventories);
        // The store's monitor is held so server code that synchronizes on it can't read the table
        // while inventory 2 is being removed.
        synchronized (server.store) {
            JSONArray inventories = server.store.table("sampling_inventories");
            for (int i = 0; i < inventories.length(); i++) {
                if (inventories.getJSONObject(i).getInt("id") == 2) {
                    inventories.remove(i);
                }
            }
        }
        RecyclerView rows = list.getView().findViewById(R.id.recyclerViewSamplingInventories);
        // The row's menu still opens details, whose request now finds nothing on the server.
        rows.getChildAt(0).findViewById(R.id.btnMenu).performClick();
        Fragment details = shown(home);
        assertTrue(details instanceof SamplingInventoryDetailsFragment);
        waitUntil("the error", () -> alert().equals("حدث خطأ"));
        // The details container stays hidden when the request fails.
        assertEquals(View.GONE, details.getView().findViewById(R.id.samplingDetailsContainer).getVisibility());
    }

    /** Picks the entry with this text from the filter's searchable list, after typing part of it. */
    private void pick(Fragment list, int label, String text) {
        // Tapping the label opens its searchable list, which choose then uses.
        list.getView().findViewById(label).performClick();
        choose(list, label, text);
    }

    private void choose(Fragment list, int label, String text) {
        // The searchable list is shown under the tag Customer or Employee, depending on the filter
        // opened.
        waitUntil("a list to choose from", () -> home.getSupportFragmentManager().findFragmentByTag("Customer") != null
                || home.getSupportFragmentManager().findFragmentByTag("Employee") != null);
        View dialog = home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SearchableSpinnerDialogFragment).findFirst().get().getView();
        ((TextInputLayout) dialog.findViewById(R.id.txtSearchTextContainer)).getEditText().setText(text.substring(0, 4));
        ListView found = dialog.findViewById(R.id.listSearchResult);
        // The typed prefix must leave exactly one result, so position 0 is the wanted entry.
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(null, 0, 0);
        // Idling lets the pick reach the filter label before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(text, label(list, label));
    }

    @Test
    public void myInventoriesFilteredFromToday() {
        Fragment list = click(samplingDashboard(), R.id.cardMySamplingInventories);
        // The from-date filter starts on the first of January; waiting for it means the filter is
        // set up.
        waitUntil("filter", () -> label(list, R.id.lblFromDate).startsWith("01/01/"));
        list.getView().findViewById(R.id.lblFromDate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("FromDate")).getView()
                .findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        // Locale.ENGLISH keeps the expected date in Latin digits in the dd/MM/yyyy format the
        // label uses.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(new Date()), label(list, R.id.lblFromDate));
        list.getView().findViewById(R.id.btnSearch).performClick();
        String rows = rows(list, R.id.recyclerViewItems);
        // From today on, only inventory 1 is in my list.
        assertTrue(rows, rows.startsWith("#1\n") && !rows.contains("#2"));
    }

    @Test
    public void myAndAllInventoriesFilterAgainAfterDetails() {
        Fragment dashboard = samplingDashboard();
        // The same steps run on my list and then on the full list.
        for (int card : new int[] {R.id.cardMySamplingInventories, R.id.cardAllSamplingInventories}) {
            Fragment list = click(dashboard, card);
            waitUntil("filter", () -> label(list, R.id.lblFromDate).startsWith("01/01/"));
            list.getView().findViewById(R.id.btnSearch).performClick();
            rows(list, R.id.recyclerViewItems);
            ((RecyclerView) list.getView().findViewById(R.id.recyclerViewItems)).getChildAt(0).findViewById(R.id.btnMenu).performClick();
            Fragment details = shown(home);
            assertTrue(details instanceof SamplingInventoryDetailsFragment);
            waitUntil("details", () -> label(details, R.id.lblInventoryNumber).startsWith("#"));
            // Back from details must give back the same list fragment, not a new one.
            home.onBackPressed();
            assertTrue(shown(home) == list);
            // The filter must be set up again after coming back before it is changed.
            waitUntil("filter", () -> label(list, R.id.lblFromDate).startsWith("01/01/"));
            ((Spinner) list.getView().findViewById(R.id.spinnerInventoryStatus)).setSelection(1); // covered
            shadowOf(Looper.getMainLooper()).idle();
            list.getView().findViewById(R.id.btnSearch).performClick();
            String rows = rows(list, R.id.recyclerViewItems);
            // With the covered status set, each list starts with inventory 1 and leaves out partly
            // covered inventory 2.
            assertTrue(rows, rows.startsWith("#1\n") && !rows.contains("#2"));
            home.onBackPressed();
            // The chained assignment updates dashboard for the next round and gives the lambda an
            // effectively final copy.
            Fragment back = dashboard = shown(home);
            waitUntil("counters", () -> back.getView().findViewById(R.id.samplingInventoriesDashboardContainer).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void allInventoriesFilteredByEmployeeAndCustomer() {
        Fragment list = click(samplingDashboard(), R.id.cardAllSamplingInventories);
        waitUntil("filter", () -> label(list, R.id.lblFromDate).startsWith("01/01/"));
        // The employee is picked before the customer, each through its own searchable list.
        pick(list, R.id.lblEmployee, "عمر خالد");
        pick(list, R.id.lblCustomer, "صيدلية الشفاء");
        list.getView().findViewById(R.id.btnSearch).performClick();
        String rows = rows(list, R.id.recyclerViewItems);
        // No # after the first character means inventory 3 is the only row.
        assertTrue(rows, rows.startsWith("#3\n") && rows.indexOf('#', 1) < 0);
    }
}
