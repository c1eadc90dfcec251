/*
 * Drives the opening-quantity and stock-balance screens inside HomeActivity through CrmTestBase's
 * helpers, against the test server. A local request is written through OpeningQuantityRequest's
 * storage on the application context, and the screens read it back from there. The tests cover the
 * dashboard counters, choosing a warehouse by scan, location or list, adding scanned products with
 * the quantity dialog and the plus and minus buttons, editing and deleting rows by swipe, and
 * sending a request. The stock-balance filter covers branch and warehouse choice, product-code
 * validation and a lost connection. Server rows are read or removed through server.store to check
 * or provoke what the screens show.
 */
package com.galromex.epioneercrm.OpeningQuantities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.budiyev.android.codescanner.CodeScanner;
import com.galromex.crmdomain.warehouses.OpeningQuantities.OpeningItem;
import com.galromex.crmdomain.warehouses.OpeningQuantities.OpeningQuantityRequest;
import com.galromex.epioneercrm.CrmTestBase;
import com.galromex.epioneercrm.HomeActivity;
import com.galromex.epioneercrm.Inventories.InventoryBalanceFilterFragment;
import com.galromex.epioneercrm.Inventories.InventoryBalanceFragment;
import com.galromex.epioneercrm.Products.AddReceiptProductItemFragment;
import com.galromex.epioneercrm.Products.ItemCustomQuantityFragment;
import com.galromex.epioneercrm.R;
import com.google.android.gms.vision.CameraSource;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** Opening-quantity requests and the stock balance, from the dashboard against stubs/crm-server. */
public class OpeningQuantitiesTest extends CrmTestBase {
    /**
     * Clicks the positive button of the newest AlertDialog, then idles the looper so the
     * transactions it triggers are committed.
     */
    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shown(home);
    }

    /**
     * Sets the base class's home field, which view, text, click and listed all read, so it must
     * run before them.
     */
    private void openingDashboard() {
        home = startHome(signIn());
        click(R.id.cardOpeningRequest);
        assertTrue(shown(home) instanceof OpeningQuantitiesDashboardFragment);
    }

    /** A local request at the Riyadh main warehouse with two products, as the screens keep it. */
    private void openRequest() {
        Context app = RuntimeEnvironment.getApplication();
        // Creates a request for warehouse id 1; the names are set locally, as the screens show
        // them.
        OpeningQuantityRequest request = new OpeningQuantityRequest(1);
        request.EnglishWarehouseName = "Riyadh Main Warehouse";
        request.ArabicWarehouseName = "مستودع الرياض الرئيسي";
        request.setOpeningQuantityRequest(app);
        // Reads the stored request back and adds the items to it, the same way the screens obtain
        // the current request.
        request = OpeningQuantityRequest.getCurrentOpeningQuantityRequest(app);
        // The fifth argument is later sent as unit_id and the eighth as qty. The two quantities,
        // 4.0 and 3.0, give the 7.0 total that the later checks start from.
        request.addOpeningQuantityRequestItem(app, new OpeningItem(1, "مياه معدنية 330 مل", "Mineral Water 330ml", "", 1, "حبة", "Piece", 4.0, 0.0, ""));
        request.addOpeningQuantityRequestItem(app, new OpeningItem(2, "عصير برتقال 1 لتر", "Orange Juice 1L", "", 2, "علبة", "Box", 3.0, 0.0, ""));
    }

    @Test
    public void dashboardCountsAndRefusesASecondRequest() {
        openRequest();
        openingDashboard();
        // Sara's seeded requests: one current, two archived; the local one holds two items
        waitUntil("counters", () -> text(R.id.lblCurrentRequestDetails).startsWith("1 "));
        assertTrue(text(R.id.lblArchiveRequestsDetails).startsWith("2 "));
        assertTrue(text(R.id.lblOpenedRequestDetails).startsWith("2 "));
        // A second request is refused with an alert while a local one is still open, and the
        // dashboard stays on screen.
        click(R.id.cardAddNewRequest);
        assertEquals("يتوجب عليك ارسال او إزالة الطلب الحالي", alert());
        assertTrue(shown(home) instanceof OpeningQuantitiesDashboardFragment);
        click(R.id.cardOpenedRequest);
        assertTrue(shown(home) instanceof AddOpeningQuantityFragment);
    }

    @Test
    public void startRequestByQrCodeOrNearestWarehouse() {
        // Both permissions are granted so the new-request screen can use the position and the
        // camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        openingDashboard();
        click(R.id.cardAddNewRequest);
        click(R.id.btnWarehouseSearch);
        // Searching before any position fix only alerts that a location is required.
        assertEquals(home.getString(R.string.wait_location_picked_required), alert());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(24.7136);
        here.setLongitude(46.6753);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // Idles so the screen receives the simulated fix before the scanner is started.
        shown(home);
        SurfaceHolder holder = ((SurfaceView) view(R.id.cameraPreview)).getHolder();
        // The fake surface never reports creation itself, so each callback is told by hand, which
        // starts the scanner.
        for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) view(R.id.cameraPreview)).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // This warehouse code is refused from this position with an alert naming it, and Add stays
        // hidden.
        CameraSource.present("WH-JED-01");
        waitUntil("far warehouse refused", () -> home.getWindow().getDecorView().findViewWithTag("alerter_text") != null
                && alert().contains("مستودع جدة"));
        assertEquals(View.GONE, view(R.id.btnAdd).getVisibility());
        // Tapping the warehouse name scans again; this code is accepted, its name is shown and Add
        // appears.
        click(R.id.lblWarehouseName);
        CameraSource.present("WH-RUH-02");
        waitUntil("scanned warehouse", () -> text(R.id.lblWarehouseName).equals("مستودع العليا"));
        assertEquals(View.VISIBLE, view(R.id.btnAdd).getVisibility());

        // Now that a position is known, the search opens a searchable list tagged "Customer".
        // Picking from it replaces the scanned warehouse, and the request is stored with
        // WarehouseID 1.
        click(R.id.btnWarehouseSearch);
        pick("Customer", "مستودع الرياض الرئيسي");
        assertEquals("مستودع الرياض الرئيسي", text(R.id.lblWarehouseName));
        click(R.id.btnAdd);
        waitUntil("opened request", () -> shown(home) instanceof AddOpeningQuantityFragment);
        assertEquals("مستودع الرياض الرئيسي", text(R.id.lblWarehouseName));
        assertEquals(1, OpeningQuantityRequest.getCurrentOpeningQuantityRequest(home).WarehouseID);
    }

    @Test
    public void addItemByProductCodeWithItsQuantity() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        openRequest();
        openingDashboard();
        click(R.id.cardOpenedRequest);
        click(R.id.btnAddItem);
        assertTrue(shown(home) instanceof AddReceiptProductItemFragment);
        // An unknown product code gives an alert and opens no quantity dialog.
        CodeScanner.present("000000");
        waitUntil("unknown code", () -> home.getWindow().getDecorView().findViewWithTag("alerter_text") != null);
        assertEquals("الرمز غير صحيح", alert());

        // Tapping the product name scans again; a known code opens the quantity dialog, which has
        // no tag.
        click(R.id.lblProductName);
        CodeScanner.present("628100103001");
        ItemCustomQuantityFragment quantity = dialog(ItemCustomQuantityFragment.class, null);
        assertEquals("حليب طازج 2 لتر", text(R.id.lblProductName));
        ((EditText) quantity.requireView().findViewById(R.id.txtQuantity)).setText("5");
        quantity.requireView().findViewById(R.id.btnSubmit).performClick();
        // The submitted 5, then plus, plus and minus, gives 5+1+1-1 = 6, shown as "6.0".
        click(R.id.btnPlus);
        click(R.id.btnPlus);
        click(R.id.btnMinus);
        assertEquals("6.0", text(R.id.lblQuantity));
        click(R.id.btnAddItem);
        assertTrue(shown(home) instanceof AddOpeningQuantityFragment);
        assertTrue(text(R.id.lblTotalItems).endsWith("\n3"));
        // The scanned product is stored under product 3 and unit 1, and the totals become
        // 4.0+3.0+6.0 = 13.0 over three items.
        assertEquals(6.0, OpeningQuantityRequest.getCurrentOpeningQuantityRequest(home).getItem(3, 1).Quantity, 0);
        assertTrue(text(R.id.lblTotalQuantities).endsWith("\n13.0"));
    }

    @Test
    public void minusAtOneKeepsTheQuantityAtOne() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        openRequest();
        openingDashboard();
        click(R.id.cardOpenedRequest);
        click(R.id.btnAddItem);
        CodeScanner.present("628100103001");
        // Closing the dialog without submitting leaves the default quantity, shown as "1" without
        // a decimal. Minus does not take it below 1, and 1.0 is what gets stored.
        dialog(ItemCustomQuantityFragment.class, null).requireView().findViewById(R.id.btnClose).performClick();
        click(R.id.btnMinus);
        assertEquals("1", text(R.id.lblQuantity));
        click(R.id.btnAddItem);
        assertEquals(1.0, OpeningQuantityRequest.getCurrentOpeningQuantityRequest(home).getItem(3, 1).Quantity, 0);
    }

    @Test
    public void aLoneDecimalPointAsQuantityIsMarked() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        openRequest();
        openingDashboard();
        click(R.id.cardOpenedRequest);
        click(R.id.btnAddItem);
        CodeScanner.present("628100103001");
        ItemCustomQuantityFragment quantity = dialog(ItemCustomQuantityFragment.class, null);
        EditText field = quantity.requireView().findViewById(R.id.txtQuantity);
        // A lone "." is refused with an error on the field instead of being parsed as a quantity.
        field.setText(".");
        quantity.requireView().findViewById(R.id.btnSubmit).performClick();
        assertEquals("حدد الكمية", field.getError().toString());
    }

    /** Swipes the row through the list's swipe helper and taps the revealed button (0 delete, 1 edit). */
    private void swipeAndTap(int row, int button) throws Exception {
        RecyclerView list = (RecyclerView) view(R.id.recyclerViewItems);
        // Reads ItemTouchHelper's private mCallback through reflection; the helper is attached to
        // the list as its first item decoration.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
        ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(0))).onSwiped(holder, ItemTouchHelper.LEFT);
        // The buttons are taken to be 200 px wide from the row's right edge, tapped at their
        // middle: button 0 at right-100 and button 1 at right-300, one pixel below the row's top.
        float x = holder.itemView.getRight() - 200 * button - 100;
        float y = holder.itemView.getTop() + 1;
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at that point is what the test dispatches to fire the revealed
        // button.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        shown(home);
    }

    @Test
    public void manageRequestEditsDeletesItemsAndRemovesIt() throws Exception {
        openRequest();
        openingDashboard();
        click(R.id.cardOpenedRequest);
        assertEquals("مستودع الرياض الرئيسي", text(R.id.lblWarehouseName));
        // 4.0 + 3.0 from openRequest.
        assertTrue(text(R.id.lblTotalQuantities).endsWith("\n7.0"));

        // Editing row 0 to 10 gives 10.0 + 3.0 = 13.0, and the row lists ":10.0".
        swipeAndTap(0, 1);
        ItemCustomQuantityFragment quantity = dialog(ItemCustomQuantityFragment.class, null);
        ((EditText) quantity.requireView().findViewById(R.id.txtQuantity)).setText("10");
        quantity.requireView().findViewById(R.id.btnSubmit).performClick();
        shown(home);
        assertTrue(listed(), listed().contains(":10.0") && text(R.id.lblTotalQuantities).endsWith("\n13.0"));
        // The edit dialog for row 1 opens prefilled with its 3.0 and is closed without changes.
        swipeAndTap(1, 1);
        quantity = dialog(ItemCustomQuantityFragment.class, null);
        assertEquals("3.0", ((EditText) quantity.requireView().findViewById(R.id.txtQuantity)).getText().toString());
        quantity.requireView().findViewById(R.id.btnClose).performClick();
        shown(home);

        // Deleting row 1 asks for confirmation, then leaves one item.
        swipeAndTap(1, 0);
        confirm();
        assertFalse(listed().contains("عصير برتقال"));
        assertTrue(text(R.id.lblTotalItems).endsWith("\n1"));

        // Deleting the whole request returns to the dashboard and clears the stored request.
        click(R.id.btnDelete);
        confirm();
        assertTrue(shown(home) instanceof OpeningQuantitiesDashboardFragment);
        assertNull(OpeningQuantityRequest.getCurrentOpeningQuantityRequest(home));
    }

    @Test
    public void sendingCountsTheRequestOnTheServer() throws Exception {
        openRequest();
        openingDashboard();
        click(R.id.cardOpenedRequest);
        click(R.id.btnSend);
        confirm();
        waitUntil("dashboard", () -> shown(home) instanceof OpeningQuantitiesDashboardFragment);
        assertNull(OpeningQuantityRequest.getCurrentOpeningQuantityRequest(home));
        // The current-request counter rises from 1 to 2 once the sent request is counted, and the
        // table grows from three seeded rows to 4, the new one having id 4.
        waitUntil("counters", () -> text(R.id.lblCurrentRequestDetails).startsWith("2 "));
        assertEquals(4, server.store.table("opening_requests").length());
        JSONObject sent = server.store.find("opening_requests", "id", 4);
        assertEquals(1, sent.getInt("warehouse_id"));
        JSONArray items = sent.getJSONArray("items");
        assertEquals(2, items.length());
        // The second item keeps the unit 2 and quantity 3.0 that openRequest gave it.
        assertEquals(2, items.getJSONObject(1).getInt("unit_id"));
        assertEquals(3.0, items.getJSONObject(1).getDouble("qty"), 0);
        home.onBackPressed(); // the dashboard the request was opened from, not the sent request
        assertTrue(shown(home) instanceof OpeningQuantitiesDashboardFragment);
    }

    @Test
    public void sendRefusedByTheServerKeepsTheRequest() throws Exception {
        openRequest();
        openingDashboard();
        click(R.id.cardOpenedRequest);
        // With the warehouse gone, the server refuses the send; the screen stays and the local
        // request keeps both items.
        server.store.table("warehouses").remove(0); // the request's warehouse is gone from the server
        click(R.id.btnSend);
        confirm();
        waitUntil("refusal", () -> alert().equals("المستودع غير موجود"));
        assertTrue(shown(home) instanceof AddOpeningQuantityFragment);
        assertEquals(2, OpeningQuantityRequest.getCurrentOpeningQuantityRequest(home).Items.size());
    }

    @Test
    public void stockBalanceOfABranchWarehouse() throws Exception {
        home = startHome(signIn());
        click(R.id.cardInventory);
        assertTrue(shown(home) instanceof InventoryBalanceFragment);
        InventoryBalanceFilterFragment filter = dialog(InventoryBalanceFilterFragment.class, null);
        // The branch list is tagged "Branch" and the warehouse list "Warehouse".
        filter.requireView().findViewById(R.id.lblBranch).performClick();
        pick("Branch", "فرع الرياض");
        filter.requireView().findViewById(R.id.lblWarehouse).performClick();
        pick("Warehouse", "مستودع العليا");
        EditText product = filter.requireView().findViewById(R.id.txtProductCode);
        product.setText("P1");
        filter.requireView().findViewById(R.id.btnPopSearch).performClick();
        // "P1" is rejected with the product_code_required error on the field; "P100" is accepted.
        assertEquals(home.getString(R.string.product_code_required), product.getError().toString());
        product.setText("P100");
        filter.requireView().findViewById(R.id.btnPopSearch).performClick();
        // Olaya holds 96 + 40 + 12 + 25 of four products
        waitUntil("balances", () -> text(R.id.lblTotalItems).endsWith("\n4"));
        // 96 + 40 + 12 + 25 = 173.
        assertTrue(text(R.id.lblTotalQuantities).endsWith("\n173"));
        assertTrue(listed(), listed().contains("عصير برتقال 1 لتر"));

        serverGone(); // the same search without a connection says so, and lists nothing
        view(R.id.btnFilter).performClick();
        dialog(InventoryBalanceFilterFragment.class, null).requireView().findViewById(R.id.btnPopSearch).performClick();
        waitUntil("the error", () -> alert().equals("تعذر الاتصال بالخادم"));
        // The total-items label is emptied instead of keeping the earlier "4".
        assertEquals("", text(R.id.lblTotalItems));
    }

    @Test
    public void stockBalanceAfterChangingTheBranch() {
        home = startHome(signIn());
        click(R.id.cardInventory);
        InventoryBalanceFilterFragment filter = dialog(InventoryBalanceFilterFragment.class, null);
        filter.requireView().findViewById(R.id.lblBranch).performClick();
        pick("Branch", "فرع الرياض");
        filter.requireView().findViewById(R.id.lblWarehouse).performClick();
        pick("Warehouse", "مستودع العليا");
        // The branch is changed after a warehouse was already picked. The two-item, 350 result
        // shows the search used the Jeddah branch's warehouse, not the earlier pick.
        filter.requireView().findViewById(R.id.lblBranch).performClick();
        pick("Branch", "فرع جدة");
        ((EditText) filter.requireView().findViewById(R.id.txtProductCode)).setText("P100");
        filter.requireView().findViewById(R.id.btnPopSearch).performClick();
        // the Jeddah warehouse holds 300 + 50 of two products
        waitUntil("balances", () -> text(R.id.lblTotalItems).endsWith("\n2"));
        // 300 + 50 = 350.
        assertTrue(text(R.id.lblTotalQuantities).endsWith("\n350"));
    }
}
