/*
 * Hosts the signed-in user's screens in homeContainer. The OnFragmentRequest overloads turn a
 * screen name, sometimes with a payment or a record id, into a new fragment, give it the user read
 * from the launching intent, and replace the container with it. Screens shown with a
 * BackStackSetter get false when first shown. They get true once their view is destroyed on the
 * back stack, through fragment lifecycle callbacks. Back-stack names group a record's screens so
 * leaveFinishedScreen can pop them together. A first launch also syncs the product catalogue on a
 * background thread. A place picker's result goes to the order screen.
 */
package com.galromex.epioneercrm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentManager.FragmentLifecycleCallbacks;

import com.galromex.crmdomain.Interface.OnSyncDataListener;
import com.galromex.crmdomain.LocalDB.LocalDBConnection;
import com.galromex.crmdomain.control.products.Product;
import com.galromex.crmdomain.control.products.ProductUnit;
import com.galromex.crmdomain.control.products.ProductUnitPrice;
import com.galromex.crmdomain.control.products.ProductsInfo;
import com.galromex.crmdomain.warehouses.OpeningQuantities.OpeningQuantityRequest;
import com.galromex.crmdomain.warehouses.payments.Payment;
import com.galromex.epioneercrm.DashBoard.DashBoardFragment;
import com.galromex.epioneercrm.Dialogs.ScanQRCodeFragment;
import com.galromex.epioneercrm.Domain.SYS.LoggedUser;
import com.galromex.epioneercrm.Domain.SYS.PlaceDetails;
import com.galromex.epioneercrm.Interface.OnFragmentRequestListener;
import com.galromex.epioneercrm.helper.LocaleHelper;
import com.galromex.epioneercrm.Inventories.InventoryBalanceFragment;
import com.galromex.epioneercrm.OpeningQuantities.AddOpeningQuantityFragment;
import com.galromex.epioneercrm.OpeningQuantities.OpeningQuantitiesDashboardFragment;
import com.galromex.epioneercrm.OpeningQuantities.OpeningQuantitiesWarehouseSelectorFragment;
import com.galromex.epioneercrm.Products.AddReceiptProductItemFragment;
import com.galromex.epioneercrm.SalesOrders.AllSalesOrdersFragment;
import com.galromex.epioneercrm.SalesOrders.ManageSalesOrderFragment;
import com.galromex.epioneercrm.SalesOrders.MyOpenedOrdersFragment;
import com.galromex.epioneercrm.SalesOrders.MySalesOrdersFragment;
import com.galromex.epioneercrm.SalesOrders.SalesOrderDetailsFragment;
import com.galromex.epioneercrm.SalesOrders.SalesOrdersDashboardFragment;
import com.galromex.epioneercrm.SalesOrders.SalesOrdersDraftFragment;
import com.galromex.epioneercrm.SalesOrders.SalesOrdersPartnerSelectorFragment;
import com.galromex.epioneercrm.SalesOrders.SalesOrdersProductSelectorFragment;
import com.galromex.epioneercrm.SamplingInventories.AllSamplingInventoriesFragment;
import com.galromex.epioneercrm.SamplingInventories.ManageSamplingInventoryFragment;
import com.galromex.epioneercrm.SamplingInventories.MySamplingInventoriesFragment;
import com.galromex.epioneercrm.SamplingInventories.MyUncoveredSamplingInventoriesFragment;
import com.galromex.epioneercrm.SamplingInventories.SamplingInventoriesDashboardFragment;
import com.galromex.epioneercrm.SamplingInventories.SamplingInventoryDetailsFragment;
import com.galromex.epioneercrm.SamplingInventories.SamplingInventoryPartnerSelector;
import com.galromex.epioneercrm.Visits.AddVisitFragment;
import com.galromex.epioneercrm.Visits.AllVisitsFragment;
import com.galromex.epioneercrm.Visits.FinishVisitFragment;
import com.galromex.epioneercrm.Visits.MyOpenedVisitsFragment;
import com.galromex.epioneercrm.Visits.MyVisitsFragment;
import com.galromex.epioneercrm.Visits.VisitDetailsFragment;
import com.galromex.epioneercrm.Visits.VisitsDashboardFragments;
import com.galromex.epioneercrm.Vouchers.AddReceiptVoucherFragment;
import com.galromex.epioneercrm.Vouchers.AllVouchersFragment;
import com.galromex.epioneercrm.Vouchers.MyOpenedVouchersFragment;
import com.galromex.epioneercrm.Vouchers.MyVouchersFragment;
import com.galromex.epioneercrm.Vouchers.ReceiptVoucherPartnerSelectorFragment;
import com.galromex.epioneercrm.Vouchers.VoucherDashboardFragment;
import com.galromex.epioneercrm.Vouchers.VoucherDetailsFragment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The signed-in user's screen: shows the dashboard and opens each screen a fragment requests,
 * on the back stack of one container.
 */
public class HomeActivity extends AppCompatActivity implements OnFragmentRequestListener, OnSyncDataListener {
    /**
     * The request code under which PlacePickerActivity is started and its result recognised in
     * onActivityResult.
     */
    private static final int PLACE_PICKER_REQUEST = 1001;
    /**
     * Products are fetched in pages of this size. For example, 250 products mean requests starting
     * at 0, 100 and 200.
     */
    private static final int SYNC_PAGE_SIZE = 100;
    /**
     * Read from the "currentUser" intent extra in onCreate and handed to every screen. Its Token
     * is used for the sync.
     */
    private LoggedUser currentUser;
    /**
     * The most recently created dashboard, reused when showDashboard is called over other screens.
     */
    private DashBoardFragment dashboard;
    /** Each shown screen's setter, which takes whether the screen comes back from the back stack. */
    private final Map<Fragment, BackStackSetter> backStackSetters = new HashMap<>();

    /**
     * Lets the lifecycle callbacks reach each screen's own setter without knowing the screen's
     * type.
     */
    private interface BackStackSetter {
        void set(boolean isBackStack);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The language stored in the local database is applied to the base context before anything
        // else uses it, so every screen's resources follow that locale.
        super.attachBaseContext(LocaleHelper.onAttach(newBase, new LocalDBConnection(newBase).getCurrentLanguage()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screens get their input only from this host, so the system restores none of them: a
        // recreated home starts again from the dashboard.
        super.onCreate(null);
        setContentView(R.layout.activity_home);
        // The extra must hold a LoggedUser, or the cast throws.
        currentUser = (LoggedUser) getIntent().getSerializableExtra("currentUser");
        // a screen whose view goes to the back stack is told so, and redraws what it holds when it comes back
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentLifecycleCallbacks() {
            // These callbacks are registered non-recursively (false), so only fragments of the
            // activity's own manager report here: the container's screens and the scan dialog.
            @Override
            public void onFragmentViewDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                // A replaced screen kept on the back stack loses its view but not the fragment
                // itself. Its setter now gets true, before that view is created again.
                if (backStackSetters.containsKey(f)) backStackSetters.get(f).set(true);
            }

            @Override
            public void onFragmentDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                // Once the fragment itself is gone, its setter is dropped so the map holds only
                // live screens.
                backStackSetters.remove(f);
            }
        }, false);
        // A dashboard is shown on every creation, since no fragments are restored.
        showDashboard();
        // The product sync runs only when there is no saved state, so a recreated activity does
        // not fetch the catalogue again.
        if (savedInstanceState == null) {
            syncProducts();
        }
    }

    /** The dashboard shown first; over other screens, the back stack is emptied and it loads again. */
    private void showDashboard() {
        FragmentManager manager = getSupportFragmentManager();
        // Popping every entry inclusively returns to the base screen, which was committed without
        // a back-stack entry.
        if (manager.getBackStackEntryCount() > 0) {
            if (dashboard != null) {
                // The dashboard's setter was given true when its view went to the back stack.
                // Resetting it to false before the pop makes it load afresh when it reappears.
                dashboard.setLoggedUser(currentUser, false);
                manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                return;
            }
            // With no dashboard kept, the stack is still emptied, and a new dashboard replaces
            // whatever the base screen is.
            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        DashBoardFragment fragment = new DashBoardFragment();
        fragment.setLoggedUser(currentUser, false);
        // The setter is registered here directly rather than through show(fragment, setter),
        // because the dashboard is not added to the back stack.
        backStackSetters.put(fragment, isBackStack -> fragment.setLoggedUser(currentUser, isBackStack));
        dashboard = fragment;
        manager.beginTransaction().replace(R.id.homeContainer, fragment).commit();
    }

    private void show(Fragment fragment) {
        // The cast selects the String overload, since a bare null would match both two-argument
        // versions.
        show(fragment, (String) null);
    }

    /** Shows the screen under a back-stack name: a record's screens share one, so all leave once it is finished. */
    private void show(Fragment fragment, String name) {
        // A null name leaves the entry ungrouped, so leaveFinishedScreen pops it only when it is
        // the top entry.
        getSupportFragmentManager().beginTransaction().replace(R.id.homeContainer, fragment)
                .addToBackStack(name).commit();
    }

    /** Shows a screen created anew (isBackStack false) that is given true when it comes back from the back stack. */
    private void show(Fragment fragment, BackStackSetter setter) {
        // The setter runs before the transaction, so the screen holds its data before its views
        // are created.
        setter.set(false);
        backStackSetters.put(fragment, setter);
        show(fragment);
    }

    /** Takes the shown screen, whose record is finished, off the back stack with the earlier screens of that record. */
    private void leaveFinishedScreen() {
        FragmentManager manager = getSupportFragmentManager();
        // This needs at least one back-stack entry, since it starts from the top one. The scan
        // continues past entries with other names, so everything above the lowest match is popped
        // too. Example: names [X, "ManageSalesOrder7", null, "ManageSalesOrder7"] give first = 1,
        // and entries 1 to 3 are popped.
        int first = manager.getBackStackEntryCount() - 1;
        String finished = manager.getBackStackEntryAt(first).getName();
        for (int i = first - 1; i >= 0 && finished != null; i--) {
            if (finished.equals(manager.getBackStackEntryAt(i).getName())) first = i;
        }
        manager.popBackStack(manager.getBackStackEntryAt(first).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /** Fills the local product catalogue that editing an order item reads, off the main thread. */
    private void syncProducts() {
        // The token is read on the main thread before the task captures it.
        final String token = currentUser.Token;
        // A single-thread executor runs the one task. shutdown lets that task finish and then
        // stops the thread, accepting no further work.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            ProductsInfo info = new ProductsInfo(HomeActivity.this);
            info.getInfo(token);
            Product product = new Product(HomeActivity.this);
            // getInfo sets TotalProducts, which drives the paging. A total of 0 skips the product
            // pages, but units and prices are still fetched.
            for (int start = 0; start < info.TotalProducts; start += SYNC_PAGE_SIZE) {
                product.getAllProducts(token, start, SYNC_PAGE_SIZE);
            }
            new ProductUnit(HomeActivity.this).getAllProductUnits(token);
            new ProductUnitPrice(HomeActivity.this).getAllProductUnitPrices(token);
        });
        executor.shutdown();
    }

    @Override
    public void OnSyncDataProgress(String TableName, int Value) {
        // Sync progress is only written to the log.
        Log.d("HomeActivity", "synced " + TableName + " " + Value);
    }

    @Override
    public void OnFragmentRequest(String fragmentCaller) {
        // The user is captured in a local variable for the setters, which also run later from the
        // lifecycle callbacks.
        LoggedUser user = currentUser;
        switch (fragmentCaller) {
            case "Dashboard":
                showDashboard();
                break;
            case "VisitsDashboard": {
                VisitsDashboardFragments fragment = new VisitsDashboardFragments();
                show(fragment, isBackStack -> fragment.setData(user, isBackStack));
                break;
            }
            case "AddVisit": {
                AddVisitFragment fragment = new AddVisitFragment();
                show(fragment, isBackStack -> fragment.setCurrentUser(user, isBackStack));
                break;
            }
            case "MyOpenedVisits": {
                MyOpenedVisitsFragment fragment = new MyOpenedVisitsFragment();
                show(fragment, isBackStack -> fragment.setLoggedUser(user, isBackStack));
                break;
            }
            case "MyVisits":
            case "MyMonthlyVisits": {
                MyVisitsFragment fragment = new MyVisitsFragment();
                // Two names share one screen. The monthly flag is true only for "MyMonthlyVisits"
                // and is passed again on each setter call.
                show(fragment, isBackStack -> fragment.setLoggedUser(user, fragmentCaller.equals("MyMonthlyVisits"), isBackStack));
                break;
            }
            case "AllVisits":
            case "MonthlyVisits": {
                AllVisitsFragment fragment = new AllVisitsFragment();
                show(fragment, isBackStack -> fragment.setLoggedUser(user, fragmentCaller.equals("MonthlyVisits"), isBackStack));
                break;
            }
            case "SamplingInventoriesDashboard": {
                SamplingInventoriesDashboardFragment fragment = new SamplingInventoriesDashboardFragment();
                show(fragment, isBackStack -> fragment.setData(user, isBackStack));
                break;
            }
            case "AddNewSampling": {
                SamplingInventoryPartnerSelector fragment = new SamplingInventoryPartnerSelector();
                show(fragment, isBackStack -> fragment.setCurrentUser(user, isBackStack));
                break;
            }
            case "UncoveredSamplingInventory": {
                MyUncoveredSamplingInventoriesFragment fragment = new MyUncoveredSamplingInventoriesFragment();
                // Screens set up without a setter get their data once and are not told when they
                // return from the back stack.
                fragment.setLoggedUser(user);
                show(fragment);
                break;
            }
            case "MySamplingInventories":
            case "MyMonthlySamplingInventories": {
                MySamplingInventoriesFragment fragment = new MySamplingInventoriesFragment();
                show(fragment, isBackStack -> fragment.setLoggedUser(user, fragmentCaller.equals("MyMonthlySamplingInventories"), isBackStack));
                break;
            }
            case "AllSamplingInventories":
            case "AllMonthlySamplingInventories": {
                AllSamplingInventoriesFragment fragment = new AllSamplingInventoriesFragment();
                show(fragment, isBackStack -> fragment.setLoggedUser(user, fragmentCaller.equals("AllMonthlySamplingInventories"), isBackStack));
                break;
            }
            case "PaymentsDashboard": {
                VoucherDashboardFragment fragment = new VoucherDashboardFragment();
                show(fragment, isBackStack -> fragment.setData(user, isBackStack));
                break;
            }
            case "AddReceipt": {
                ReceiptVoucherPartnerSelectorFragment fragment = new ReceiptVoucherPartnerSelectorFragment();
                fragment.setCurrentUser(user);
                show(fragment);
                break;
            }
            case "MyOpenedReceipts": {
                MyOpenedVouchersFragment fragment = new MyOpenedVouchersFragment();
                show(fragment, isBackStack -> fragment.setLoggedUser(user, isBackStack));
                break;
            }
            case "MyReceipts":
            case "MyMonthlyReceipts": {
                MyVouchersFragment fragment = new MyVouchersFragment();
                show(fragment, isBackStack -> fragment.setLoggedUser(user, fragmentCaller.equals("MyMonthlyReceipts"), isBackStack));
                break;
            }
            case "AllReceipts":
            case "AllMonthlyReceipts": {
                AllVouchersFragment fragment = new AllVouchersFragment();
                show(fragment, isBackStack -> fragment.setLoggedUser(user, fragmentCaller.equals("AllMonthlyReceipts"), isBackStack));
                break;
            }
            case "SalesDashboard": {
                SalesOrdersDashboardFragment fragment = new SalesOrdersDashboardFragment();
                show(fragment, isBackStack -> fragment.setData(user, isBackStack));
                break;
            }
            case "AddOrder": {
                SalesOrdersPartnerSelectorFragment fragment = new SalesOrdersPartnerSelectorFragment();
                fragment.setCurrentUser(user);
                show(fragment);
                break;
            }
            case "DraftOrders":
                // The draft list receives no user.
                show(new SalesOrdersDraftFragment());
                break;
            case "MyOpenedOrders": {
                MyOpenedOrdersFragment fragment = new MyOpenedOrdersFragment();
                fragment.setLoggedUser(user);
                show(fragment);
                break;
            }
            case "MyOrders": {
                MySalesOrdersFragment fragment = new MySalesOrdersFragment();
                // MyOrders always passes false for the monthly flag.
                show(fragment, isBackStack -> fragment.setLoggedUser(user, false, isBackStack));
                break;
            }
            case "AllOrders":
            case "AllMonthlyOrders": {
                AllSalesOrdersFragment fragment = new AllSalesOrdersFragment();
                show(fragment, isBackStack -> fragment.setLoggedUser(user, fragmentCaller.equals("AllMonthlyOrders"), isBackStack));
                break;
            }
            case "OpeningRequestDashboard": {
                // asked for by the request's screen once the request is sent or deleted
                if (getSupportFragmentManager().findFragmentById(R.id.homeContainer) instanceof AddOpeningQuantityFragment) {
                    leaveFinishedScreen();
                }
                OpeningQuantitiesDashboardFragment fragment = new OpeningQuantitiesDashboardFragment();
                fragment.setLoggedUser(user);
                show(fragment);
                break;
            }
            case "AddOpeningRequest": {
                OpeningQuantitiesWarehouseSelectorFragment fragment = new OpeningQuantitiesWarehouseSelectorFragment();
                fragment.setCurrentUser(user);
                show(fragment);
                break;
            }
            case "MyOpenedOpeningQuantitiesRequest": {
                AddOpeningQuantityFragment fragment = new AddOpeningQuantityFragment();
                // The screen gets the current request read by getCurrentOpeningQuantityRequest.
                fragment.setData(OpeningQuantityRequest.getCurrentOpeningQuantityRequest(this), user);
                // Named after the request so leaveFinishedScreen can later remove it with its
                // same-named entries.
                show(fragment, fragmentCaller);
                break;
            }
            case "AddOpeningItem": {
                AddReceiptProductItemFragment fragment = new AddReceiptProductItemFragment();
                fragment.setCurrentUser(user);
                // The shared product item screen is given the item type "OpeningQuantities".
                fragment.setItemType("OpeningQuantities");
                show(fragment);
                break;
            }
            case "InventoryBalanceDashboard": {
                InventoryBalanceFragment fragment = new InventoryBalanceFragment();
                fragment.setLoggedUser(user);
                show(fragment);
                break;
            }
            case "AttendanceChecking": {
                // the dashboard's check-in card: the code read goes to the dashboard, the dialog's target
                ScanQRCodeFragment dialog = new ScanQRCodeFragment();
                // The target is whichever screen fills the container at this moment. The dialog is
                // not added to the back stack, and its tag is the request name.
                dialog.setTargetFragment(getSupportFragmentManager().findFragmentById(R.id.homeContainer), 0);
                dialog.show(getSupportFragmentManager(), fragmentCaller);
                break;
            }
        }
    }

    @Override
    public void OnFragmentRequest(String fragmentCaller, String pageTitle, int RequestCode) {
        // Only "PlacePicker" is handled here. Any other name is ignored.
        if (fragmentCaller.equals("PlacePicker")) {
            Intent intent = new Intent(this, PlacePickerActivity.class);
            intent.putExtra("currentUser", currentUser);
            // The int argument travels as "orderId" and the title as "orderType". The result
            // returns under PLACE_PICKER_REQUEST.
            intent.putExtra("orderId", RequestCode);
            intent.putExtra("orderType", pageTitle);
            startActivityForResult(intent, PLACE_PICKER_REQUEST);
        }
    }

    @Override
    public void OnFragmentRequest(String fragmentCaller, Payment uiPayment) {
        // Names other than these two are ignored.
        switch (fragmentCaller) {
            case "AddVoucher": {
                AddReceiptVoucherFragment fragment = new AddReceiptVoucherFragment();
                fragment.setInput(currentUser, uiPayment);
                show(fragment);
                break;
            }
            case "VoucherDetails": {
                VoucherDetailsFragment fragment = new VoucherDetailsFragment();
                fragment.setDetails(uiPayment);
                show(fragment);
                break;
            }
        }
    }

    @Override
    public void OnFragmentRequest(String fragmentCaller, int trackingLog) {
        LoggedUser user = currentUser;
        // 0 comes from a screen whose record is finished (a draft sent or deleted, an order confirmed or cancelled)
        if (trackingLog == 0) leaveFinishedScreen();
        switch (fragmentCaller) {
            case "FinishVisit": {
                FinishVisitFragment fragment = new FinishVisitFragment();
                fragment.setInput(this, user, trackingLog);
                show(fragment);
                break;
            }
            case "VisitDetails": {
                VisitDetailsFragment fragment = new VisitDetailsFragment();
                fragment.setInput(this, user, trackingLog);
                show(fragment);
                break;
            }
            case "ManageSamplingInventory": {
                ManageSamplingInventoryFragment fragment = new ManageSamplingInventoryFragment();
                fragment.setData(user, trackingLog);
                show(fragment);
                break;
            }
            case "SamplingInventoryDetails": {
                SamplingInventoryDetailsFragment fragment = new SamplingInventoryDetailsFragment();
                fragment.setData(user, trackingLog);
                show(fragment);
                break;
            }
            case "ManageSalesOrder": {
                ManageSalesOrderFragment fragment = new ManageSalesOrderFragment();
                fragment.setData(user, this, trackingLog);
                // Named with the record id, for example "ManageSalesOrder42", so repeated
                // management screens of one order are grouped. "SalesOrderDetails42" forms a
                // separate group.
                show(fragment, fragmentCaller + trackingLog);
                break;
            }
            case "AddOrderItem": {
                SalesOrdersProductSelectorFragment fragment = new SalesOrdersProductSelectorFragment();
                fragment.setData(this, user, trackingLog);
                show(fragment);
                break;
            }
            case "SalesOrderDetails": {
                SalesOrderDetailsFragment fragment = new SalesOrderDetailsFragment();
                fragment.setData(user, trackingLog);
                show(fragment, fragmentCaller + trackingLog);
                break;
            }
            default:
                // Other names go to the single-argument overload, after the 0 check has already
                // run.
                OnFragmentRequest(fragmentCaller);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the place picker with data is used.
        if (requestCode == PLACE_PICKER_REQUEST && resultCode == RESULT_OK && data != null) {
            Fragment shown = getSupportFragmentManager().findFragmentById(R.id.homeContainer);
            // The address is delivered only if an order management screen is shown. Otherwise the
            // result is dropped.
            if (shown instanceof ManageSalesOrderFragment) {
                ((ManageSalesOrderFragment) shown).setAddress((PlaceDetails) data.getSerializableExtra("placeDetails"));
            }
        }
    }
}
