/*
 * Drives the sales dashboard and its order screens under Robolectric against the server's seeded
 * orders. It checks counters, list rows, filters, and order details with confirm and cancel.
 * salesDashboard is the usual entry: it signs in, opens the dashboard and waits until the total
 * counter reads 4. openRow then opens one listed order's details through its row menu. Order
 * numbers #1002 and #1003 match store ids 2 and 3, and history reads the status entries the app
 * posted for an id. Blocks synchronized on server.store keep the UI acting while a request is
 * still outstanding.
 */
package com.galromex.epioneercrm.SalesOrders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galromex.crmdomain.warehouses.orders.Order;
import com.galromex.crmdomain.warehouses.orders.OrderItem;
import com.galromex.crmdomain.warehouses.orders.OrderSearchForm;
import com.galromex.epioneercrm.CrmTestBase;
import com.galromex.epioneercrm.DashBoard.DashBoardFragment;
import com.galromex.epioneercrm.Domain.SYS.LoggedUser;
import com.galromex.epioneercrm.HomeActivity;
import com.galromex.epioneercrm.R;
import com.google.android.material.tabs.TabLayout;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** Sales orders from the dashboard: counters and cards, opened orders, my and all orders with filters, details with confirm and cancel. */
public class SalesOrdersListsTest extends CrmTestBase {
    /** Opens a searchable list from the filter's label and picks the row with this text. */
    private void pick(DialogFragment filter, int label, String tag, String row) {
        // The label opens the searchable list, then the inherited pick(tag, row) chooses the row.
        filter.requireView().findViewById(label).performClick();
        pick(tag, row);
    }

    private void search(DialogFragment filter) {
        // btnPopSearch applies the filter; shown(home) lets the list update.
        filter.requireView().findViewById(R.id.btnPopSearch).performClick();
        shown(home);
    }

    private void salesDashboard() {
        home = startHome(signIn());
        click(R.id.cardSalesDashboard);
        // The seeded orders make the total counter 4, so this wait means the counters have
        // arrived.
        waitUntil("counters", () -> text(R.id.lblTotalOrdersDetails).startsWith("4 "));
    }

    /** Opens the row of this order number through its menu button. */
    private void openRow(String number) {
        // Waits for the number to be listed, then taps the menu of every attached row whose text
        // has it; rows not attached at that moment are not checked.
        waitUntil(number, () -> listed().contains(number));
        RecyclerView rows = (RecyclerView) view(R.id.recyclerViewOrders);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(number)) rows.getChildAt(i).findViewById(R.id.btnMenu).performClick();
        }
        assertTrue(shown(home) instanceof SalesOrderDetailsFragment);
        // The details load after the screen shows, hence the wait for their container.
        waitUntil("details", () -> view(R.id.orderDetailsContainer).getVisibility() == View.VISIBLE);
    }

    /** Presses the button and answers yes in its alert. */
    private void answerYes(int button) {
        // The newest dialog is cast to AlertDialog, so the button must open an AlertDialog.
        click(button);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private JSONArray history(int id) throws Exception {
        // The status list of that order in the server store; every status change the app posts is
        // appended here.
        return server.store.find("orders", "id", id).getJSONArray("status");
    }

    @Test
    public void dashboardCountsWithLocalDraftsAndItsCardsOpenTheScreens() {
        // A confirmed draft is saved locally before sign-in, so the dashboard counts it.
        Order draft = new Order(plainActivity());
        draft.IsConfirmed = true;
        draft.AddOrder(plainActivity());
        salesDashboard();
        assertTrue(shown(home) instanceof SalesOrdersDashboardFragment);
        // Sara: 1002 today and awaiting confirmation, 1001 and 1004 closed; Omar's 1003 in the team
        assertTrue(text(R.id.lblDraftOrdersDetails).startsWith("1 "));
        // With the one local draft saved, the add-order counter also reads 1.
        assertTrue(text(R.id.lblAddOrderDetails).startsWith("1 "));
        assertTrue(text(R.id.lblMyOrdersOpenedDetails).startsWith("1 "));
        assertTrue(text(R.id.lblMyOrdersDetails).startsWith("3 "));
        click(R.id.cardMyOrdersOpened);
        assertTrue(shown(home) instanceof MyOpenedOrdersFragment);
        home.onBackPressed();
        click(R.id.cardMyOrders);
        assertTrue(shown(home) instanceof MySalesOrdersFragment);
    }

    @Test
    public void openedOrdersListMyOpenOnesInTheirStatusColour() {
        salesDashboard();
        click(R.id.cardMyOrdersOpened);
        // Only the awaiting order is listed among the opened ones.
        waitUntil("rows", () -> listed().contains("#1002"));
        assertFalse(listed().contains("#1001") || listed().contains("#1003") || listed().contains("#1004"));
        assertTrue(listed().contains("بانتظار التأكيد"));
        RecyclerView rows = (RecyclerView) view(R.id.recyclerViewOrders);
        // The first row's container background is read as a ColorDrawable and compared with the
        // colour for its status.
        assertEquals(Color.parseColor("#F5A623"),
                ((ColorDrawable) rows.getChildAt(0).findViewById(R.id.orderContainer).getBackground()).getColor());
    }

    @Test
    public void myOrdersApplyTheFilter() {
        salesDashboard();
        click(R.id.cardMyOrders);
        MySalesOrdersFilterFragment filter = dialog(MySalesOrdersFilterFragment.class, null);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // The from date defaults to the first of January of the current year.
        assertEquals("01/01/" + year, ((TextView) filter.requireView().findViewById(R.id.lblFromDate)).getText().toString());
        pick(filter, R.id.lblCustomer, "Customer", "صيدلية الشفاء");
        ((Spinner) filter.requireView().findViewById(R.id.spinnerOrdersStatus)).setSelection(1);
        // Spinner selection is posted, so it is allowed to run before searching.
        shown(home);
        search(filter);
        waitUntil("awaiting order", () -> listed().contains("#1002"));
        // Filtering by customer and status keeps 1004 and 1001 out.
        assertFalse(listed().contains("#1004") || listed().contains("#1001"));
    }

    @Test
    public void allOrdersFilterByEmployeeAndMonthlyOnesStartThisMonth() {
        salesDashboard();
        click(R.id.cardAllOrders);
        AllSalesOrdersFilterFragment filter = dialog(AllSalesOrdersFilterFragment.class, null);
        pick(filter, R.id.lblEmployee, "Employee", "عمر خالد");
        filter.requireView().findViewById(R.id.lblFromDate).performClick();
        DatePickerDialog from = dialog(DatePickerDialog.class, "FromDate");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -20);
        from.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        from.requireView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        shown(home);
        search(filter);
        waitUntil("Omar's order", () -> listed().contains("#1003"));
        assertFalse(listed().contains("#1002"));

        home.onBackPressed();
        click(R.id.cardAllMonthlyOrders);
        filter = dialog(AllSalesOrdersFilterFragment.class, null);
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the + 1: index 2 gives "01/03/" followed by the
        // year.
        assertEquals(String.format("01/%02d/%d", now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR)),
                ((TextView) filter.requireView().findViewById(R.id.lblFromDate)).getText().toString());
        search(filter);
        // 1002 is today's; 1001 is 40 days old
        waitUntil("this month's orders", () -> listed().contains("#1002"));
        assertFalse(listed().contains("#1001"));
    }

    /** Leaves my orders before the filter's lists arrive, then opens them again. */
    @Test
    public void myOrdersLeftBeforeTheFilterListsArriveOpenAgain() {
        salesDashboard();
        synchronized (server.store) {
            // The tap's getSearchForm call is held, and Back is pressed before it answers.
            held(() -> click(R.id.cardMyOrders), "getSearchForm");
            home.onBackPressed();
            assertTrue(shown(home) instanceof SalesOrdersDashboardFragment);
        }
        // A second tap must still open the filter.
        click(R.id.cardMyOrders);
        dialog(MySalesOrdersFilterFragment.class, null);
    }

    /** Sends the app to the background while all orders' filter lists load; the filter shows on return. */
    @Test
    public void allOrdersFilterDueInTheBackgroundShowsOnReturn() {
        ActivityController<HomeActivity> controller = homeController(signIn());
        home = controller.get();
        click(R.id.cardSalesDashboard);
        waitUntil("counters", () -> text(R.id.lblTotalOrdersDetails).startsWith("4 "));
        synchronized (server.store) {
            held(() -> click(R.id.cardAllOrders), "getSearchForm");
            controller.pause().stop();
        }
        // The loader hides once the lists arrive, while the activity is still stopped.
        waitUntil("the lists", () -> view(R.id.loaderContainer).getVisibility() == View.GONE);
        controller.start().resume();
        // On resume the filter dialog shows.
        dialog(AllSalesOrdersFilterFragment.class, null);
    }

    /** Leaves the sales dashboard before its counters arrive, then opens it again. */
    @Test
    public void salesDashboardLeftBeforeItsCountersArriveOpensAgain() {
        home = startHome(signIn());
        waitUntil("home counters", () -> view(R.id.dashboardContainer).getVisibility() == View.VISIBLE);
        synchronized (server.store) {
            // The getDashboard call is held while Back returns to the home dashboard.
            held(() -> click(R.id.cardSalesDashboard), "getDashboard");
            home.onBackPressed();
            assertTrue(shown(home) instanceof DashBoardFragment);
        }
        click(R.id.cardSalesDashboard);
        // Reopening must still load the counters.
        waitUntil("counters", () -> text(R.id.lblTotalOrdersDetails).startsWith("4 "));
    }

    @Test
    public void detailsConfirmThenCancelAndTheServerKeepsTheHistory() throws Exception {
        salesDashboard();
        click(R.id.cardMyOrdersOpened);
        openRow("#1002");
        assertEquals("صيدلية الشفاء", text(R.id.lblCustomerName));
        // 3 x 36 + 4 x 28 with 15 % VAT
        assertTrue(text(R.id.lblFinalPrice).endsWith("253.00"));
        waitUntil("items", () -> listed().contains("عصير برتقال 1 لتر") && listed().contains("قهوة عربية 250 جم"));
        // the lines of the order the details load carry its id, not their product's
        OrderSearchForm form = new OrderSearchForm();
        // A separate search form with the user's token calls the details request directly.
        form.token = LoggedUser.getCurrentUser(home).Token;
        // Each line's OrderID must be 2, the order's id.
        for (OrderItem line : form.GetOrderDetailsResult(home, 2).Items) assertEquals(2, line.OrderID);
        ((TabLayout) view(R.id.orderTabLayout)).getTabAt(1).select();
        waitUntil("status page", () -> listed().contains("سارة أحمد"));
        // The first status row's container is checked for the status colour.
        View status = ((RecyclerView) view(R.id.recyclerViewStatus)).getChildAt(0).findViewById(R.id.orderStatusContainer);
        assertEquals(Color.parseColor("#F5A623"), ((ColorDrawable) status.getBackground()).getColor());
        // Both actions show for an unconfirmed order.
        assertTrue(view(R.id.btnConfirm).getVisibility() == View.VISIBLE && view(R.id.btnCancel).getVisibility() == View.VISIBLE);

        answerYes(R.id.btnConfirm);
        waitUntil("sales dashboard", () -> shown(home) instanceof SalesOrdersDashboardFragment);
        assertEquals("تم تأكيد الطلب", alert());
        // Confirming appends one status, making two entries; the new one has status_id 2.
        assertEquals(2, history(2).length());
        assertEquals(2, history(2).getJSONObject(1).getInt("status_id"));
        assertTrue(server.store.find("orders", "id", 2).getBoolean("is_confirmed"));

        click(R.id.cardMyOrdersOpened);
        openRow("#1002");
        // A confirmed order offers cancel only.
        assertEquals(View.GONE, view(R.id.btnConfirm).getVisibility());
        answerYes(R.id.btnCancel);
        waitUntil("sales dashboard", () -> shown(home) instanceof SalesOrdersDashboardFragment);
        assertEquals("تم إلغاء الطلب", alert());
        // Cancelling appends a third entry with status_id 7.
        assertEquals(7, history(2).getJSONObject(2).getInt("status_id"));
    }

    @Test
    public void cancelIsRefusedOnceTheStatusNoLongerAllowsItAndOthersOrdersOfferNoActions() throws Exception {
        salesDashboard();
        click(R.id.cardMyOrdersOpened);
        openRow("#1002");
        // delivered meanwhile
        history(2).put(new JSONObject().put("status_id", 6).put("status_date", "2024-01-01 10:00").put("emp_id", 1));
        // The added status is written straight into the server store, so only the server knows of
        // it when cancel is pressed.
        answerYes(R.id.btnCancel);
        waitUntil("refusal", () -> alert().contains("لا يمكن إلغاء"));
        assertTrue(shown(home) instanceof SalesOrderDetailsFragment);
        // One seeded entry plus the one added here; the refused cancel adds none.
        assertEquals(2, history(2).length());

        // Order 3 belongs to another employee, and neither action shows for it.
        home.OnFragmentRequest("SalesOrderDetails", 3);
        waitUntil("Omar's order", () -> text(R.id.lblCustomerName).equals("أسواق النخبة"));
        assertEquals(View.GONE, view(R.id.btnConfirm).getVisibility());
        assertEquals(View.GONE, view(R.id.btnCancel).getVisibility());
    }
}
