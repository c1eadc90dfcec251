/*
 * Drives the home activity under Robolectric through the sales-order flow, then checks both the
 * screens and the stored state after each step. The private helpers build on each other. addOrder
 * signs in and opens the partner selector. draftFor scans a customer into a draft on the manage
 * screen. addItem goes through topProducts and the add-item dialog, then back to the draft. Checks
 * read drafts through Order.getOpeningOrders and sent orders through server.store. The home field
 * is replaced whenever home is started or recreated. Blocks synchronized on server.store keep that
 * monitor held while the UI acts, which the tests use to act before a reply arrives.
 */
package com.galromex.epioneercrm.SalesOrders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.budiyev.android.codescanner.CodeScanner;
import com.galromex.crmdomain.LocalDB.LocalDBConnection;
import com.galromex.crmdomain.control.products.Product;
import com.galromex.crmdomain.warehouses.orders.Order;
import com.galromex.epioneercrm.CrmTestBase;
import com.galromex.epioneercrm.DashBoard.DashBoardFragment;
import com.galromex.epioneercrm.HomeActivity;
import com.galromex.epioneercrm.PlacePickerActivity;
import com.galromex.epioneercrm.Products.ProductQRCodeSelectorFragment;
import com.galromex.epioneercrm.Products.ProductsListSelectorFragment;
import com.galromex.epioneercrm.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.textfield.TextInputLayout;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

/** Sales orders from the dashboard: a draft for a customer, its items, managing and sending it, drafts, the catalogue. */
public class SalesOrderDraftsTest extends CrmTestBase {
    /**
     * requireView throws IllegalStateException when the fragment has no view, so a lookup on a
     * dialog that never showed fails at once instead of returning null.
     */
    private View view(Fragment fragment, int id) {
        return fragment.requireView().findViewById(id);
    }

    /**
     * Queried fresh on every call, so each check sees what the last step stored; tests that make
     * two drafts read the second one at index 1.
     */
    private ArrayList<Order> drafts() {
        return Order.getOpeningOrders(home);
    }

    /** Signed in on the dashboard, camera allowed, "new order" tapped. */
    private void addOrder() {
        // Granted before home starts, so the camera permission is already in place when the
        // scanning screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // home is reassigned to the new activity; every helper and check that uses home acts on
        // this one from here on.
        home = startHome(signIn());
        click(R.id.cardAddNewOrders);
    }

    /** A draft for the scanned customer, shown for managing. */
    private void draftFor(String code) {
        // An unknown code leaves btnAdd hidden, as startOrderByCustomerCodeOrFromMyCustomers
        // shows, so the wait below would not succeed for one.
        CodeScanner.present(code);
        waitUntil("customer", () -> view(R.id.btnAdd).getVisibility() == View.VISIBLE);
        click(R.id.btnAdd);
        waitUntil("draft", () -> shown(home) instanceof ManageSalesOrderFragment);
    }

    /** Until the catalogue sync reported its last price. */
    private void synced() {
        // the last of the 44 seeded prices
        waitUntil("catalogue", () -> ShadowLog.getLogsForTag("HomeActivity").stream().anyMatch(l -> l.msg.equals("synced prices 43")));
    }

    /** Adds the listed product (row) in the unit (spinner position) and quantity given. */
    private void addItem(int row, int unit, String quantity) {
        // A null discount means the discount field is left as the dialog set it.
        addItem(row, unit, quantity, null);
    }

    /** Adds the listed product (row) in the unit (spinner position), quantity and unit discount given. */
    private void addItem(int row, int unit, String quantity, String discount) {
        RecyclerView products = topProducts();
        products.scrollToPosition(row);
        // Scrolling only requests the row; findViewHolderForAdapterPosition returns null for a row
        // not yet laid out, so shown(home) comes before the lookup.
        shown(home);
        products.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.productCard).performClick();
        // In these tests row 1 is product 2, the product later sent with product_id 2.
        AddOrderItemFragment item = dialog(AddOrderItemFragment.class, null);
        ((Spinner) view(item, R.id.spinnerUnits)).setSelection(unit);
        // Spinner selection callbacks are posted rather than run at once, so they are given a
        // chance to run before the quantity is typed.
        shown(home);
        ((EditText) view(item, R.id.lblQuantity)).setText(quantity);
        // Only a given discount is typed; with null the field keeps whatever the dialog put there.
        if (discount != null) {
            ((EditText) view(item, R.id.lblUnitDiscount)).setText(discount);
        }
        view(item, R.id.btnAddItem).performClick();
        // The dialog returns to the manage screen only when the item is accepted; a refused
        // quantity keeps the dialog up and this wait fails.
        waitUntil("order", () -> shown(home) instanceof ManageSalesOrderFragment);
    }

    /** "Add item" tapped on the draft: its list of top products. */
    private RecyclerView topProducts() {
        click(R.id.btnAddItem);
        RecyclerView products = (RecyclerView) view(dialog(ProductsListSelectorFragment.class, null), R.id.recyclerViewItems);
        // Exactly five top products come from the seeded server; with any other count this wait
        // does not succeed.
        waitUntil("top products", () -> products.getAdapter().getItemCount() == 5);
        return products;
    }

    /** Swipes the row open through the list's swipe helper and taps its button (0 Delete, 1 Update). */
    private void swipeAndTap(int list, int row, int button) throws Exception {
        RecyclerView rows = (RecyclerView) view(list);
        rows.scrollToPosition(row);
        shown(home);
        // ItemTouchHelper keeps its callback in the private field mCallback, read by reflection
        // here so a swipe can be applied without a touch gesture.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        // The row must be bound, hence the scroll and shown(home) first; item decoration 0 is
        // taken to be the list's ItemTouchHelper, which attaches itself as a decoration.
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(row);
        ((ItemTouchHelper.Callback) callback.get(rows.getItemDecorationAt(0))).onSwiped(holder, ItemTouchHelper.LEFT);
        View item = holder.itemView;
        // The tap lands at the row's vertical centre, right - 200 * button - 100 across: 100 px in
        // from the right edge for button 0 and 300 px for button 1.
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, item.getRight() - 200 * button - 100,
                (item.getTop() + item.getBottom()) / 2f, 0));
        // Lets the tap's handling finish before the caller looks for the dialog or change it
        // opens.
        shown(home);
    }

    private void confirm() {
        // Takes the newest alert, so it must be the confirmation just opened; with no alert shown
        // getLatestAlertDialog returns null and this line throws.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shown(home);
    }

    /** A local catalogue too large for one cursor window is listed whole. */
    @Test
    public void aLargeLocalCatalogueIsListedWhole() {
        // 300 copies of a seven-character note give each product about 2,100 characters, so 800
        // rows carry some 1.7 million characters of notes.
        String notes = "ملاحظة ".repeat(300);
        for (int id = 1; id <= 800; id++) {
            Product product = new Product(RuntimeEnvironment.getApplication());
            product.ProductID = id;
            product.ArabicNotes = notes;
            product.VATRatio = 0.15;
            new LocalDBConnection(RuntimeEnvironment.getApplication()).setProduct(product);
        }
        // getProducts must return every one of the 800 rows, not only those that fit in the first
        // cursor window.
        assertEquals(800, new Product(RuntimeEnvironment.getApplication()).getProducts().size());
    }

    @Test
    public void startOrderByCustomerCodeOrFromMyCustomers() {
        addOrder();
        // Adding an order opens on the partner selector.
        assertTrue(shown(home) instanceof SalesOrdersPartnerSelectorFragment);
        // An unknown code is refused with an alert, and btnAdd stays hidden.
        CodeScanner.present("PARTNER-9999");
        waitUntil("refusal", () -> home.getWindow().getDecorView().findViewWithTag("alerter_text") != null);
        assertEquals("رمز العميل غير معروف", alert());
        assertEquals(View.GONE, view(R.id.btnAdd).getVisibility());

        click(R.id.lblCustomerName);
        draftFor("PARTNER-0001");
        assertEquals("أسواق النخبة", text(R.id.lblCustomerName));
        assertEquals("الرياض - العليا - شارع العليا", text(R.id.lblCustomerAddress));

        // Back on the partner selector, this customer is chosen through the search; it also needs
        // a warehouse, so btnAdd is tapped once after each pick.
        home.onBackPressed();
        click(R.id.btnCustomersSearch);
        pick("Customer", "صيدلية الشفاء");
        click(R.id.btnAdd);
        pick("Warehouse", "مستودع العليا");
        click(R.id.btnAdd);
        waitUntil("draft", () -> shown(home) instanceof ManageSalesOrderFragment);
        assertEquals("صيدلية الشفاء", text(R.id.lblCustomerName));
        // One draft for the scanned customer and one for the searched one.
        assertEquals(2, drafts().size());
        // The second draft takes warehouse 2 and PriceID 2 from the choices made for it.
        assertEquals(2, drafts().get(1).WarehouseID);
        assertEquals(2, drafts().get(1).PriceID);
    }

    @Test
    public void aCustomerWithSeveralWarehousesAsksForOneAfterAnotherCustomer() {
        addOrder();
        click(R.id.btnCustomersSearch);
        pick("Customer", "أسواق النخبة"); // one warehouse, set at once
        click(R.id.btnCustomersSearch);
        pick("Customer", "صيدلية الشفاء");
        click(R.id.btnAdd);
        pick("Warehouse", "مستودع العليا");
        click(R.id.btnAdd);
        waitUntil("draft", () -> shown(home) instanceof ManageSalesOrderFragment);
        // The draft read back carries warehouse 2, the one picked after switching to the customer
        // with several warehouses.
        assertEquals(2, drafts().get(0).WarehouseID);
    }

    @Test
    public void aLoneDecimalPointAsDiscountAddsTheItemWithoutOne() {
        addOrder();
        draftFor("PARTNER-0001");
        RecyclerView products = topProducts();
        // getChildAt(1) is the second attached row, the same product as adapter row 1 while the
        // list is at its top.
        products.getChildAt(1).findViewById(R.id.productCard).performClick();
        AddOrderItemFragment item = dialog(AddOrderItemFragment.class, null);
        shown(home);
        ((EditText) view(item, R.id.lblQuantity)).setText("2");
        ((EditText) view(item, R.id.lblUnitDiscount)).setText(".");
        // A discount of "." alone must not block adding; the check below expects it to be stored
        // as zero.
        view(item, R.id.btnAddItem).performClick();
        waitUntil("order", () -> shown(home) instanceof ManageSalesOrderFragment);
        assertEquals(0, drafts().get(0).Items.get(0).Discount, 0);
    }

    /** Two products tapped before the first one's units arrive: the second is shown, once. */
    @Test
    public void aSecondProductTappedBeforeTheFirstUnitsArriveIsTheOneShown() {
        addOrder();
        draftFor("PARTNER-0001");
        RecyclerView products = topProducts();
        // Both taps run while this thread holds the store's monitor, before either units request
        // can be answered by code that needs it.
        synchronized (server.store) {
            products.getChildAt(0).findViewById(R.id.productCard).performClick();
            products.getChildAt(1).findViewById(R.id.productCard).performClick();
        }
        waitUntil("the units", () -> dialog(AddOrderItemFragment.class, null) != null);
        // settle() runs after the first dialog shows, so a late reply for the first product could
        // still add a second dialog before the count.
        settle();
        // Exactly one add-item dialog may remain, and it must be the second product's.
        assertEquals(1, home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof AddOrderItemFragment).count());
        assertEquals("عصير برتقال 1 لتر", ((TextView) view(dialog(AddOrderItemFragment.class, null), R.id.lblProductName)).getText().toString());
    }

    /** The device is turned while a product is being added: home starts again from its dashboard. */
    @Test
    public void turnedWhileAddingAProductHomeStartsFromTheDashboard() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A controller rather than startHome, so the activity can be recreated below.
        ActivityController<HomeActivity> controller = homeController(signIn());
        home = controller.get();
        click(R.id.cardAddNewOrders);
        draftFor("PARTNER-0001");
        RecyclerView products = topProducts();
        products.getChildAt(1).findViewById(R.id.productCard).performClick();
        // Only waits for the add-item dialog, so the recreate happens with it open.
        dialog(AddOrderItemFragment.class, null);
        // recreate() yields a new HomeActivity, so home is reassigned before any further lookups.
        home = controller.recreate().get();
        waitUntil("the dashboard", () -> shown(home) instanceof DashBoardFragment
                && view(R.id.dashboardContainer).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aProductTappedWhileASearchRunsIsTheOneShown() {
        addOrder();
        draftFor("PARTNER-0001");
        RecyclerView products = topProducts();
        ProductsListSelectorFragment list = dialog(ProductsListSelectorFragment.class, null);
        ((TextInputLayout) view(list, R.id.txtProductSearchTextContainer)).getEditText().setText("coffee");
        products.getChildAt(1).findViewById(R.id.productCard).performClick(); // before the search answers
        AddOrderItemFragment item = dialog(AddOrderItemFragment.class, null);
        // The dialog shows the tapped row's product, not one from the search result that arrived
        // later.
        assertEquals("عصير برتقال 1 لتر", ((TextView) view(item, R.id.lblProductName)).getText().toString());
    }

    @Test
    public void addItemsFromTheListTheSearchAndTheProductCode() {
        addOrder();
        draftFor("PARTNER-0001");
        RecyclerView products = topProducts();
        ProductsListSelectorFragment list = dialog(ProductsListSelectorFragment.class, null);
        products.getChildAt(1).findViewById(R.id.productCard).performClick();
        AddOrderItemFragment item = dialog(AddOrderItemFragment.class, null);
        ((Spinner) view(item, R.id.spinnerUnits)).setSelection(2);
        shown(home);
        EditText quantity = (EditText) view(item, R.id.lblQuantity);
        // With an empty quantity, the add button must set an error on the field and keep the
        // dialog open.
        quantity.setText("");
        view(item, R.id.btnAddItem).performClick();
        assertEquals("حدد الكمية", quantity.getError().toString());
        quantity.setText("3");
        ((EditText) view(item, R.id.lblUnitDiscount)).setText("4");
        // Unit position 2 costs 144, so 3 x (144 - 4) = 420.00; the dialog's total already takes
        // off the unit discount before the item is added.
        assertEquals("420.00", ((TextView) view(item, R.id.lblTotalPrice)).getText().toString());
        view(item, R.id.btnAddItem).performClick();
        waitUntil("order", () -> shown(home) instanceof ManageSalesOrderFragment);
        // The first argument is the failure message: the rows' text as listed.
        assertTrue(texts(view(R.id.recyclerViewItems)), texts(view(R.id.recyclerViewItems)).contains("عصير برتقال 1 لتر"));

        click(R.id.btnAddItem);
        list = dialog(ProductsListSelectorFragment.class, null);
        EditText search = ((TextInputLayout) view(list, R.id.txtProductSearchTextContainer)).getEditText();
        search.setText("coffee");
        RecyclerView found = (RecyclerView) view(list, R.id.recyclerViewItems);
        // The search text matches a single product.
        waitUntil("search", () -> found.getAdapter().getItemCount() == 1);
        search.setText("");
        // Clearing the search restores the five top products at once, with no wait.
        assertEquals(5, found.getAdapter().getItemCount());
        view(list, R.id.btnQrCode).performClick();
        ProductQRCodeSelectorFragment scan = dialog(ProductQRCodeSelectorFragment.class, null);
        // An unknown product code shows the not-found text and hides submit.
        CodeScanner.present("NO-SUCH-CODE");
        waitUntil("refusal", () -> ((TextView) view(scan, R.id.lblProductName)).getText().length() > 0);
        assertEquals("لم يتم العثور على صنف بهذا الرمز", ((TextView) view(scan, R.id.lblProductName)).getText().toString());
        assertEquals(View.GONE, view(scan, R.id.btnSubmit).getVisibility());
        // From the scanner back to the list, then into a new scanner fragment.
        view(scan, R.id.btnProductList).performClick();
        view(dialog(ProductsListSelectorFragment.class, null), R.id.btnQrCode).performClick();
        ProductQRCodeSelectorFragment again = dialog(ProductQRCodeSelectorFragment.class, null);
        // A known product code shows that product and makes submit visible.
        CodeScanner.present("628100105002");
        waitUntil("product", () -> view(again, R.id.btnSubmit).getVisibility() == View.VISIBLE);
        assertEquals("قهوة عربية 250 جم", ((TextView) view(again, R.id.lblProductName)).getText().toString());
        view(again, R.id.btnSubmit).performClick();
        item = dialog(AddOrderItemFragment.class, null);
        ((EditText) view(item, R.id.lblQuantity)).setText("2");
        view(item, R.id.btnAddItem).performClick();
        waitUntil("order", () -> shown(home) instanceof ManageSalesOrderFragment);
        // One item from the list plus one from the scanner.
        assertEquals(2, drafts().get(0).Items.size());
    }

    @Test
    public void swipeToUpdateOrDeleteAnItem() throws Exception {
        addOrder();
        // Waits for the price sync, so the totals below use the synced prices.
        synced();
        draftFor("PARTNER-0001");
        // Row 1 in unit position 2 twice, then row 4 in unit position 0 five times.
        addItem(1, 2, "2");
        addItem(4, 0, "5");
        // For the check below: 2 x 144 + 5 x 28 = 428, and 428 x 1.15 = 492.20.
        assertTrue(text(R.id.lblTotalItems).endsWith(": 2"));
        // 2 cartons of juice at 144 and 5 coffees at 28, with 15 % VAT
        assertTrue(text(R.id.lblFinalPrice), text(R.id.lblFinalPrice).endsWith(": 492.20"));

        // Row 0 with button 1 opens the edit dialog for the first item.
        swipeAndTap(R.id.recyclerViewItems, 0, 1);
        EditOrderItemFragment edit = dialog(EditOrderItemFragment.class, null);
        assertEquals("كرتون", ((TextView) view(edit, R.id.lblUnitName)).getText().toString());
        ((EditText) view(edit, R.id.lblQuantity)).setText("3");
        view(edit, R.id.btnEditItem).performClick();
        shown(home);
        assertEquals(3.0, drafts().get(0).Items.get(0).Quantity, 0);
        // 3 cartons count as 72 plus the 5 single coffees: 77.00, so a carton counts as 24.
        assertTrue(text(R.id.lblTotalQuantities), text(R.id.lblTotalQuantities).endsWith(": 77.00"));

        // Row 1 with button 0 deletes the second item once the alert is confirmed.
        swipeAndTap(R.id.recyclerViewItems, 1, 0);
        confirm();
        assertEquals(1, drafts().get(0).Items.size());
        assertTrue(text(R.id.lblTotalItems).endsWith(": 1"));
    }

    /** Adds a product that has no photos to a draft and edits its quantity. */
    @Test
    public void aProductWithoutPhotosIsAddedAndEdited() throws Exception {
        // Seeded product 2, listed at row 1, loses its photos before the app fetches anything.
        server.store.find("products", "product_id", 2).put("photos", new JSONArray());
        addOrder();
        synced();
        draftFor("PARTNER-0001");
        addItem(1, 2, "2");
        assertTrue(texts(view(R.id.recyclerViewItems)), texts(view(R.id.recyclerViewItems)).contains("عصير برتقال 1 لتر"));

        swipeAndTap(R.id.recyclerViewItems, 0, 1);
        EditOrderItemFragment edit = dialog(EditOrderItemFragment.class, null);
        ((EditText) view(edit, R.id.lblQuantity)).setText("3");
        view(edit, R.id.btnEditItem).performClick();
        shown(home);
        assertEquals(3.0, drafts().get(0).Items.get(0).Quantity, 0);
        // 3 x 24 = 72.00, with no other item in the draft.
        assertTrue(text(R.id.lblTotalQuantities), text(R.id.lblTotalQuantities).endsWith(": 72.00"));
    }

    /** Clears the discount of an item while editing it. */
    @Test
    public void aClearedDiscountIsSaved() throws Exception {
        addOrder();
        synced();
        draftFor("PARTNER-0001");
        // A unit discount of 4 over 2 units makes the total discount 8.00.
        addItem(1, 2, "2", "4");
        assertTrue(text(R.id.lblTotalDiscount), text(R.id.lblTotalDiscount).endsWith(": 8.00"));

        swipeAndTap(R.id.recyclerViewItems, 0, 1);
        EditOrderItemFragment edit = dialog(EditOrderItemFragment.class, null);
        ((EditText) view(edit, R.id.lblUnitDiscount)).setText("");
        // An emptied discount field must be saved as 0, not refused and not left at 4.
        view(edit, R.id.btnEditItem).performClick();
        shown(home);
        assertEquals(0, drafts().get(0).Items.get(0).Discount, 0);
        assertTrue(text(R.id.lblTotalDiscount), text(R.id.lblTotalDiscount).endsWith(": 0.00"));
        // 2 cartons of juice at 144 with 15 % VAT
        assertTrue(text(R.id.lblFinalPrice), text(R.id.lblFinalPrice).endsWith(": 331.20"));
    }

    /** Leaves the product list with Back before its products arrive. */
    @Test
    public void leavingTheProductsBeforeTheyArriveStaysOnTheOrder() {
        addOrder();
        draftFor("PARTNER-0001");
        synchronized (server.store) {
            // The tap that asks for getTopTenProducts and the Back press both happen while the
            // lock is held.
            held(() -> click(R.id.btnAddItem), "getTopTenProducts");
            home.onBackPressed();
            shown(home);
        }
        // Continues once no getTopTenProducts call is left, so its reply has been handled with the
        // list already closed.
        waitUntil("the products", () -> !calling("getTopTenProducts"));
        settle();
        assertTrue(shown(home) instanceof ManageSalesOrderFragment);
        // The late reply must not reopen the list.
        assertNull(find(ProductsListSelectorFragment.class, null));
    }

    /** Sends the app to the background while the products load, then comes back to them. */
    @Test
    public void productsArrivingInTheBackgroundAreListedOnReturn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<HomeActivity> controller = homeController(signIn());
        home = controller.get();
        click(R.id.cardAddNewOrders);
        draftFor("PARTNER-0001");
        synchronized (server.store) {
            held(() -> click(R.id.btnAddItem), "getTopTenProducts");
            // The activity is stopped while the request is pending, so its reply comes in with the
            // activity stopped.
            controller.pause().stop();
        }
        waitUntil("the products", () -> !calling("getTopTenProducts"));
        settle();
        // On return the list shows with all five rows.
        controller.start().resume();
        RecyclerView products = (RecyclerView) view(dialog(ProductsListSelectorFragment.class, null), R.id.recyclerViewItems);
        waitUntil("top products", () -> products.getAdapter().getItemCount() == 5);
    }

    @Test
    public void pickDeliveryDateAndPlaceThenSend() throws Exception {
        addOrder();
        draftFor("PARTNER-0001");
        addItem(1, 2, "2");
        // as for a customer without a location
        Order draft = new Order(home, drafts().get(0).OrderID);
        draft.Lat = "";
        draft.setPlace();
        // Reopens the manage screen for this OrderID, so it shows the draft with its place
        // cleared.
        home.OnFragmentRequest("ManageSalesOrder", draft.OrderID);
        // With no date and no place, sending writes both validation texts into the labels and
        // opens no dialog.
        click(R.id.btnSend);
        assertEquals(home.getString(R.string.delivery_date_validation_text), text(R.id.lblDeliveryDate));
        assertEquals(home.getString(R.string.customer_address_validation_text), text(R.id.lblCustomerAddress));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        click(R.id.lblDeliveryDate);
        DatePickerDialog date = dialog(DatePickerDialog.class, "DeliveryDate");
        Calendar day = Calendar.getInstance();
        // Three days ahead, set through the dialog's own day callback and its OK button.
        day.add(Calendar.DAY_OF_MONTH, 3);
        date.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.requireView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        shown(home);
        // Formats the same calendar as two-digit day, two-digit month and four-digit year, joined
        // by slashes.
        String delivery = String.format("%1$td/%1$tm/%1$tY", day);
        assertTrue(text(R.id.lblDeliveryDate).endsWith(delivery));

        click(R.id.lblCustomerAddress);
        // Robolectric records but does not launch the started activity, so the picker is built by
        // hand from its intent.
        Intent picking = shadowOf(home).getNextStartedActivityForResult().intent;
        PlacePickerActivity picker = Robolectric.buildActivity(PlacePickerActivity.class, picking).setup().get();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) picker.getSupportFragmentManager().findFragmentById(R.id.google_map)).getMapAsync(m -> map[0] = m);
        waitUntil("map", () -> map[0] != null);
        // The lookup answer for this tap becomes the marker's title, which the wait below expects.
        map[0].performMapClick(new LatLng(24.666, 46.731));
        waitUntil("address", () -> map[0].getMarkers().get(0).getTitle() != null);
        picker.findViewById(R.id.btnSubmit).performClick();
        // The picker's result intent is fed back to home as if the activity had returned it.
        shadowOf(home).receiveResult(picking, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("الرياض - الملز - شارع الستين", text(R.id.lblCustomerAddress));

        click(R.id.btnSend);
        confirm();
        waitUntil("sent", () -> shown(home) instanceof MyOpenedOrdersFragment);
        // The sent order is stored as id 5 in the server store.
        JSONObject sent = server.store.find("orders", "id", 5);
        assertEquals(delivery, sent.getString("delivery_date"));
        assertEquals("24.666", sent.getString("lat"));
        assertEquals(2, sent.getJSONArray("items").getJSONObject(0).getInt("product_id"));
        // Sending removes the draft locally.
        assertEquals(0, drafts().size());
        home.onBackPressed(); // to the customer chosen, none of the sent draft's screens
        assertTrue(shown(home) instanceof SalesOrdersPartnerSelectorFragment);
    }

    @Test
    public void aSecondTapOnTheMapWhileTheFirstAddressIsShownKeepsThePicker() throws Exception {
        addOrder();
        draftFor("PARTNER-0001");
        click(R.id.lblCustomerAddress);
        PlacePickerActivity picker = Robolectric.buildActivity(PlacePickerActivity.class, shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) picker.getSupportFragmentManager().findFragmentById(R.id.google_map)).getMapAsync(m -> map[0] = m);
        waitUntil("map", () -> map[0] != null);
        // True while a place lookup request is still in progress.
        BooleanSupplier lookingUp = () -> calling("getLocationDetails");
        synchronized (server.store) {
            map[0].performMapClick(new LatLng(24.7136, 46.6753));
            // The first lookup starts while the lock is held.
            waitUntil("the first lookup", lookingUp);
        }
        // Then waits, outside the lock, for the first lookup to finish.
        while (lookingUp.getAsBoolean()) {
            Thread.sleep(20);
        }
        Thread.sleep(200); // the first address is posted to the main thread, not yet shown
        synchronized (server.store) {
            map[0].performMapClick(new LatLng(24.666, 46.731));
            shown(home); // the first address is shown while the second lookup waits for the server
        }
        // The marker must end with the second address, not the first one shown in between.
        waitUntil("address", () -> "الرياض - الملز - شارع الستين".equals(map[0].getMarkers().get(0).getTitle()));
    }

    @Test
    public void draftOrdersOpenOrDeleteAfterConfirming() throws Exception {
        addOrder();
        draftFor("PARTNER-0001");
        // Back on the partner selector to make a second customer's draft.
        home.onBackPressed();
        draftFor("PARTNER-0003");
        // A new home and sign-in: the drafts list is built from the saved drafts, not from the
        // earlier screens.
        home = startHome(signIn());
        click(R.id.cardSalesDashboard);
        click(R.id.cardDraftOrders);
        assertTrue(shown(home) instanceof SalesOrdersDraftFragment);
        String rows = texts(view(R.id.recyclerViewOrders));
        assertTrue(rows, rows.contains("أسواق النخبة") && rows.contains("مؤسسة الملز التجارية"));

        // Row 1 with button 1 opens that draft on the manage screen.
        swipeAndTap(R.id.recyclerViewOrders, 1, 1);
        assertEquals("مؤسسة الملز التجارية", text(R.id.lblCustomerName));
        // Deleting from the manage screen returns to the drafts list after confirming.
        click(R.id.btnDelete);
        confirm();
        assertTrue(shown(home) instanceof SalesOrdersDraftFragment);
        assertEquals(1, drafts().size());

        // Row 0 with button 0 deletes straight from the list, after confirming.
        swipeAndTap(R.id.recyclerViewOrders, 0, 0);
        confirm();
        assertEquals(0, drafts().size());
        // With no rows left, the list's text is empty.
        assertEquals("", texts(view(R.id.recyclerViewOrders)));
    }

    @Test
    public void theCatalogueIsSyncedAfterSignIn() {
        home = startHome(signIn());
        // The sync runs after sign-in alone, with no order screen opened.
        synced();
        Product dates = new Product(home).getProduct(4);
        assertEquals("Sukkari Dates 1kg", dates.EnglishProductName);
        assertEquals(3, dates.Units.size());
        // Unit index 1 of product 4 carries four prices.
        assertEquals(4, dates.Units.get(1).Prices.size());
        assertEquals(5, new Product(home).getProducts().size());
    }
}
