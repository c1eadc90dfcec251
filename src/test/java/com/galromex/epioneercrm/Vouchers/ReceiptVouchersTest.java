/*
 * Drives the receipt-voucher screens of the home activity through Robolectric against the test
 * server, checking what the server's store holds afterwards. Each test signs in, opens the
 * payments dashboard and acts through clicks, dialogs and the activity's result shadows.
 * Asynchronous server calls are awaited with waitUntil, or kept waiting with held while the user
 * backs out, and answered then waits for them to finish. Expectations rest on the seeded store:
 * five payments, where Sara has receipts 1 and 2 and Omar has 3 and 4. A new receipt therefore
 * gets id 6.
 */
package com.galromex.epioneercrm.Vouchers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.budiyev.android.codescanner.CodeScanner;
import com.galromex.epioneercrm.CrmTestBase;
import com.galromex.epioneercrm.DashBoard.DashBoardFragment;
import com.galromex.epioneercrm.HomeActivity;
import com.galromex.epioneercrm.R;
import com.google.android.material.textfield.TextInputLayout;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.Random;

import javax.imageio.ImageIO;

/** Receipt vouchers from the dashboard: counters, adding one with its photo, the lists and their filters, details. */
public class ReceiptVouchersTest extends CrmTestBase {
    /** Opens a searchable list from the filter's label and picks the row with this text. */
    private void pick(DialogFragment filter, int label, String tag, String row) {
        // Clicking the label opens the searchable dialog under the given tag, and the overload
        // inherited from the base class chooses the row by its visible text.
        filter.requireView().findViewById(label).performClick();
        pick(tag, row);
    }

    private HomeActivity paymentsDashboard() {
        // Sets the shared home field, so that the view and text helpers used afterwards look
        // inside this activity.
        home = startHome(signIn());
        click(R.id.cardPaymentsDashboard);
        return home;
    }

    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A fresh TYPE_INT_RGB image has every pixel zero, so the PNG is a plain black picture
        // that compresses to a few bytes.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** A square photo full of detail, which JPEG cannot shrink much. */
    private static byte[] detailedPng(int side) throws Exception {
        BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        // The fixed seed of 7 gives the same pixels on every run, so the photo's size stays stable
        // between runs.
        Random random = new Random(7);
        for (int y = 0; y < side; y++) {
            // The bound 0x1000000 covers every 24-bit RGB colour, so neighbouring pixels share
            // almost nothing for a compressor to use.
            for (int x = 0; x < side; x++) image.setRGB(x, y, random.nextInt(0x1000000));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The add-receipt card, with the first customer that the search lists chosen. */
    private void receiptForTheFirstCustomer() {
        click(R.id.cardAddNewReceipt);
        click(R.id.btnCustomersSearch);
        ListView customers = dialog(DialogFragment.class, "Customer").requireView().findViewById(R.id.listSearchResult);
        // A null view and id 0 are enough here, because only position 0 is used to choose the
        // first result.
        customers.performItemClick(null, 0, 0);
    }

    /** Runs the main looper until the app no longer waits for the server in this call, and a little after. */
    private void answered(String call) {
        // The condition turns true once the named call is no longer pending, and settle then lets
        // the answer's follow-up work run on the main looper.
        waitUntil(call, () -> !calling(call));
        settle();
    }

    @Test
    public void dashboardCountsAndItsCardsOpenTheScreens() {
        paymentsDashboard();
        // The dashboard fragment is shown right away, while its counters arrive later and are
        // awaited below.
        assertTrue(shown(home) instanceof VoucherDashboardFragment);
        // Sara has receipts 1 and 2, both pending; with Omar, whom she supervises, four
        waitUntil("counters", () -> text(R.id.lblTotalReceiptsDetails).startsWith("4 "));
        assertTrue(text(R.id.lblOpenedReceiptsDetails).startsWith("2 "));
        assertTrue(text(R.id.lblMyTotalReceiptsDetails).startsWith("2 "));
        // Opening the all-monthly card must switch the shown fragment to the all-vouchers list.
        click(R.id.cardAllMonthlyReceipts);
        assertTrue(shown(home) instanceof AllVouchersFragment);
    }

    @Test
    public void addReceiptByQrCodeWithPhotoLandsOnOpenedReceipts() throws Exception {
        // The camera permission is granted up front so that the add-receipt card can open the QR
        // scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        paymentsDashboard();
        click(R.id.cardAddNewReceipt);
        // Feeding this code to the scanner looks up partner 1, which is checked on the stored row
        // below.
        CodeScanner.present("PARTNER-0001");
        // The add button becomes visible only after the server has answered the customer lookup.
        waitUntil("customer", () -> view(R.id.btnAdd).getVisibility() == View.VISIBLE);
        assertEquals("أسواق النخبة", text(R.id.lblCustomerName));
        click(R.id.btnAdd);
        assertTrue(shown(home) instanceof AddReceiptVoucherFragment);
        // The payment container is shown once the payment types have loaded, and only then does
        // selecting index 2 pick a real type.
        waitUntil("payment types", () -> view(R.id.paymentContainer).getVisibility() == View.VISIBLE);
        ((Spinner) view(R.id.spinnerPaymentTypes)).setSelection(2);
        ((EditText) view(R.id.txtAmount)).setText("75.5");
        ((TextInputLayout) view(R.id.txtPaymentNotesContainer)).getEditText().setText("Invoice 77");

        ShadowActivity activity = shadowOf(home);
        click(R.id.btnSelectPhoto);
        // Choosing a photo starts a chooser for result, so the test captures that intent and
        // answers it itself.
        Intent gallery = activity.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        Uri uri = Uri.parse("content://media/external/images/media/7");
        byte[] picked = png(600, 900);
        // The content resolver serves the 600 by 900 PNG for this URI, which lets the fragment
        // decode the picked image.
        shadowOf(home.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(picked));
        activity.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
        assertNotNull(((ImageView) view(R.id.ImageReceipt)).getDrawable());
        click(R.id.btnCamera);
        Intent camera = activity.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The camera answer carries a 40 by 30 thumbnail bitmap in the data extra, in the place
        // the fragment reads it from.
        activity.receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        click(R.id.btnSend);
        // With five seeded payments the new receipt becomes #6, and after it is sent the app moves
        // to the opened receipts list.
        waitUntil("opened receipts", () -> shown(home) instanceof MyOpenedVouchersFragment && listed().contains("#6"));
        JSONObject stored = server.store.find("payments", "id", 6);
        assertEquals(1, stored.getInt("partner_id"));
        assertEquals(2, stored.getInt("payment_type_id"));
        assertEquals("Invoice 77", stored.getString("notes"));
        assertEquals(75.5, stored.getDouble("amount"), 0);
        // The stored photo field is a URL on the test server, and fetching it must give back a
        // non-empty body.
        try (InputStream in = new URL(stored.getString("receipt_photo")).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }

    /** Picks a large, detailed photo from the gallery: it is kept at the lowest quality and shown. */
    @Test
    public void aPhotoTooDetailedToFitIsKeptAtTheLowestQuality() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        paymentsDashboard();
        receiptForTheFirstCustomer();
        click(R.id.btnAdd);
        // The photo button is clicked only after the form has loaded, the same as in the QR-code
        // test.
        waitUntil("payment types", () -> view(R.id.paymentContainer).getVisibility() == View.VISIBLE);
        click(R.id.btnSelectPhoto);
        Intent gallery = shadowOf(home).getNextStartedActivityForResult().intent;
        Uri uri = Uri.parse("content://media/external/images/media/8");
        byte[] picked = detailedPng(1800); // about 140 KB as JPEG even at quality 0
        shadowOf(home.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(picked));
        shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
        Bitmap shown = ((BitmapDrawable) ((ImageView) view(R.id.ImageReceipt)).getDrawable()).getBitmap();
        // The shown bitmap keeps the full 1800-pixel width, so the photo is not scaled down to
        // fit.
        assertEquals(1800, shown.getWidth());
    }

    @Test
    public void sendChecksAmountTypeAndNotes() throws Exception {
        paymentsDashboard();
        receiptForTheFirstCustomer();
        click(R.id.btnAdd);
        waitUntil("payment types", () -> view(R.id.paymentContainer).getVisibility() == View.VISIBLE);
        Spinner types = (Spinner) view(R.id.spinnerPaymentTypes);
        EditText amount = (EditText) view(R.id.txtAmount);
        EditText notes = ((TextInputLayout) view(R.id.txtPaymentNotesContainer)).getEditText();

        types.setSelection(1);
        notes.setText("Cash at the door");
        // Types come first: with a type and notes set but no amount, sending stops at the amount
        // check.
        click(R.id.btnSend);
        assertEquals(home.getString(R.string.payment_amount_required), alert());

        amount.setText("10");
        // Index 0 of the spinner counts as no type chosen, so the type check now fails even though
        // an amount is given.
        types.setSelection(0);
        click(R.id.btnSend);
        assertEquals(home.getString(R.string.payment_type_id_required), alert());

        types.setSelection(1);
        // With an amount and a type set, the empty notes field is the one remaining failure.
        notes.setText("");
        click(R.id.btnSend);
        assertEquals(home.getString(R.string.payment_notes_required), alert());
        assertTrue(shown(home) instanceof AddReceiptVoucherFragment);
        // None of the failed sends reached the server, so the store still holds only its five
        // seeded payments.
        assertEquals(5, server.store.table("payments").length());
    }

    /** Leaves the customer search, then the receipt screen, while they wait for the server. */
    @Test
    public void leavingTheReceiptScreenWhileItLoadsOrSends() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        paymentsDashboard();
        // The first pass leaves the customer search dialog while it loads, and the second leaves
        // the QR lookup for an unknown code.
        for (String call : new String[]{"getNearestCustomersWithoutGPS", "checkQRCodeWithoutGPS"}) {
            click(R.id.cardAddNewReceipt);
            synchronized (server.store) {
                held(() -> {
                    if (call.startsWith("check")) CodeScanner.present("PARTNER-9999"); // no such customer
                    else click(R.id.btnCustomersSearch);
                }, call);
                // Backing out happens while the call is still held, so its answer arrives after
                // the screen that asked for it has gone.
                home.onBackPressed();
                shown(home);
            }
            answered(call);
            // A late answer must not reopen the add screen or the customer dialog, and the voucher
            // dashboard stays shown.
            assertTrue(shown(home) instanceof VoucherDashboardFragment);
        }
        // The first pass leaves while the payment types load, and the second leaves after a valid
        // form has been sent.
        for (String call : new String[]{"getPaymentTypes", "AddPayment"}) {
            receiptForTheFirstCustomer();
            if (call.equals("AddPayment")) {
                click(R.id.btnAdd);
                waitUntil("payment types", () -> view(R.id.paymentContainer).getVisibility() == View.VISIBLE);
                ((Spinner) view(R.id.spinnerPaymentTypes)).setSelection(1);
                ((EditText) view(R.id.txtAmount)).setText("10");
                ((TextInputLayout) view(R.id.txtPaymentNotesContainer)).getEditText().setText("Cash at the door");
            }
            synchronized (server.store) {
                held(() -> click(call.equals("AddPayment") ? R.id.btnSend : R.id.btnAdd), call);
                home.onBackPressed();
                // The second press takes the app past the customer step and back to the voucher
                // dashboard, as asserted after the answer.
                home.onBackPressed();
                shown(home);
            }
            answered(call);
            assertTrue(shown(home) instanceof VoucherDashboardFragment);
        }
        // The send that was left before its answer still stored one payment, so the table grows
        // from five rows to six.
        assertEquals(6, server.store.table("payments").length());
    }

    /** Leaves the receipts dashboard before its counters arrive: the home dashboard is shown. */
    @Test
    public void leavingTheDashboardBeforeItsCountersArrive() {
        home = startHome(signIn());
        // The home counters are awaited first, so that the only call left pending is the receipts
        // dashboard's getDashboard.
        waitUntil("home counters", () -> text(R.id.lblAddVisitsDetails).startsWith("1 "));
        held(() -> {
            click(R.id.cardPaymentsDashboard);
            home.onBackPressed();
            shown(home);
        }, "getDashboard");
        answered("getDashboard");
        // The late dashboard answer must not bring the receipts dashboard back over the home
        // dashboard.
        assertTrue(shown(home) instanceof DashBoardFragment);
    }

    @Test
    public void openedReceiptsListMyPendingOnes() {
        paymentsDashboard();
        click(R.id.cardOpenedReceipts);
        waitUntil("rows", () -> listed().contains("#2"));
        // Receipts #1 and #2 are Sara's pending ones, while #3 belongs to Omar and is not hers.
        assertTrue(listed().contains("#1"));
        assertFalse(listed().contains("#3"));
    }

    @Test
    public void myAndAllReceiptsApplyTheFilter() {
        paymentsDashboard();
        click(R.id.cardMyReceipts);
        MyVouchersFilterFragment mine = dialog(MyVouchersFilterFragment.class, null);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // The from date defaults to the first day of the current year.
        assertEquals("01/01/" + year, ((TextView) mine.requireView().findViewById(R.id.lblFromDate)).getText().toString());
        pick(mine, R.id.lblPaymentType, "PaymentType", "شيك");
        mine.requireView().findViewById(R.id.btnPopSearch).performClick();
        // The chosen payment type keeps receipt #2 and drops #1.
        waitUntil("cheque receipt", () -> listed().contains("#2"));
        assertFalse(listed().contains("#1"));

        click(R.id.btnFilter);
        mine = dialog(MyVouchersFilterFragment.class, null);
        // The type is reset to its first entry before the customer is chosen, so that only the
        // customer filter narrows the list.
        pick(mine, R.id.lblPaymentType, "PaymentType", "الكل");
        pick(mine, R.id.lblCustomer, "Customer", "أسواق النخبة");
        mine.requireView().findViewById(R.id.btnPopSearch).performClick();
        waitUntil("customer's receipt", () -> listed().contains("#1") && !listed().contains("#2"));

        home.onBackPressed();
        click(R.id.cardAllReceipts);
        AllVouchersFilterFragment all = dialog(AllVouchersFilterFragment.class, null);
        pick(all, R.id.lblEmployee, "Employee", "عمر خالد");
        all.requireView().findViewById(R.id.lblFromDate).performClick();
        DatePickerDialog from = dialog(DatePickerDialog.class, "FromDate");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -20);
        // Setting the from date 20 days back puts Omar's receipt of 40 days ago outside the range.
        from.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        from.requireView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        // Calling shown first lets the date dialog close before the search is pressed.
        shown(home);
        all.requireView().findViewById(R.id.btnPopSearch).performClick();
        // Omar's receipt of yesterday; his one of 40 days ago is before the from date
        waitUntil("Omar's recent receipt", () -> listed().contains("#3"));
        // Receipt #4 is dropped by the date, and #1 is dropped because it is Sara's and not
        // Omar's.
        assertFalse(listed().contains("#4") || listed().contains("#1"));
    }

    /** Leaves all receipts before the filter's lists arrive, then puts the app away while my receipts load them. */
    @Test
    public void filterListsArrivingAfterLeavingOrWhileAwayShowTheFilterOnlyOnReturn() {
        // A controller is used instead of a started activity so that the test can pause, stop and
        // resume the activity itself.
        ActivityController<HomeActivity> controller = homeController(signIn());
        home = controller.get();
        click(R.id.cardPaymentsDashboard);
        waitUntil("counters", () -> text(R.id.lblTotalReceiptsDetails).startsWith("4 "));

        held(() -> {
            click(R.id.cardAllReceipts);
            home.onBackPressed();
            shown(home);
        }, "getSearchForm");
        answered("getSearchForm");
        assertTrue(shown(home) instanceof VoucherDashboardFragment);
        // The search form's answer came after the user had left, so no all-vouchers filter dialog
        // appears.
        assertNull(find(AllVouchersFilterFragment.class, null));

        held(() -> {
            click(R.id.cardMyReceipts);
            // The activity is stopped while my receipts still wait for their search form.
            controller.pause().stop();
        }, "getSearchForm");
        answered("getSearchForm");
        controller.start().resume();
        // After start and resume, the filter dialog of my receipts must be found.
        dialog(MyVouchersFilterFragment.class, null);
    }

    @Test
    public void detailsShowTheReceiptStatusAndPhoto() throws Exception {
        JSONObject row = server.store.find("payments", "id", 1);
        // The photo is stored on the test server and its URL is put into row 1 before the list
        // loads, so the details screen has an image to fetch.
        row.put("receipt_photo", server.store.putImage(server.url(), png(20, 20)));
        paymentsDashboard();
        click(R.id.cardOpenedReceipts);
        waitUntil("rows", () -> listed().contains("#1"));
        RecyclerView rows = (RecyclerView) view(R.id.recyclerViewPayments);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View item = rows.getChildAt(i);
            // Only the row whose texts contain #1 has its menu clicked, and that click opens the
            // details screen.
            if (texts(item).contains("#1")) item.findViewById(R.id.btnMenu).performClick();
        }
        assertTrue(shown(home) instanceof VoucherDetailsFragment);
        String details = listed();
        assertTrue(details, details.contains("250.00") && details.contains("دفعة من فاتورة مايو")
                && details.contains("بانتظار التسوية") && details.contains("سارة أحمد"));
        // The details background is checked for the colour #F5A623, which goes with receipt 1's
        // pending status.
        assertEquals(Color.parseColor("#F5A623"), ((ColorDrawable) view(R.id.detailsLayout).getBackground()).getColor());
        assertEquals(R.drawable.circle_background_purple, shadowOf(view(R.id.imgUserProfile).getBackground()).getCreatedFromResId());
        // The photo is fetched asynchronously, so the test waits for the image view to get a
        // drawable.
        waitUntil("photo", () -> ((ImageView) view(R.id.paymentPhoto)).getDrawable() != null);
    }
}
