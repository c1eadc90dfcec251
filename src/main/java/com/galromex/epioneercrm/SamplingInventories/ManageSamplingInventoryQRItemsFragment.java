/*
 * Scans a code with the back camera, checks the scanned text through a Product, and adds a valid
 * product to a sampling inventory. The host calls setData first to pass the user, the inventory
 * and an optional change listener. The decode callback moves to the main thread, which vibrates,
 * builds a Product from the text and runs the check on a worker thread. The preview starts only
 * when camera permission is granted; it is released in onPause and restarted in onResume, on a
 * tap, and after each check. While a check runs, the loader view replaces the camera view, and the
 * result is kept in the shared fields product and qrCodeResult.
 */
package com.galromex.epioneercrm.SamplingInventories;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.budiyev.android.codescanner.AutoFocusMode;
import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.budiyev.android.codescanner.ScanMode;
import com.galromex.crmdomain.control.products.Product;
import com.galromex.crmdomain.control.products.ProductUnit;
import com.galromex.crmdomain.ent.sampling.SamplingInventory;
import com.galromex.crmdomain.ent.sampling.SamplingInventoryItem;
import com.galromex.crmdomain.lkp.QRCodeResult;
import com.galromex.epioneercrm.Domain.SYS.LoggedUser;
import com.galromex.epioneercrm.Interface.OnSamplingInventoryItemChangedListener;
import com.galromex.epioneercrm.R;
import com.google.zxing.Result;
import com.tapadoo.alerter.Alerter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The fragment is both the scanner's decode callback and the preview's click listener, so it
 * passes itself to both.
 */
public class ManageSamplingInventoryQRItemsFragment extends Fragment implements DecodeCallback, View.OnClickListener
{
    /**
     * Set only by setData. Its Token is read on the worker thread, so setData must be called
     * before any scan.
     */
    private LoggedUser currentUser;
    /**
     * Also comes from setData. Accepted items are merged into it through manageLocalItem.
     */
    private SamplingInventory samplingInventory;
    /**
     * Replaced with a Product built from the scanned text on each scan. After the check,
     * setProduct reads its Units, Photos and names.
     */
    private Product product;
    /**
     * Reset to a new result when loading starts, then holds the latest check result, whose Status
     * picks the branch.
     */
    private QRCodeResult qrCodeResult;

    private CodeScannerView cameraPreview;
    private RelativeLayout qrCodeContainer;
    private RelativeLayout loaderContainer;
    private OnSamplingInventoryItemChangedListener mListener;
    private CodeScanner codeScanner;

    private Typeface font;
    /**
     * Read from resources. When it contains "ltr", English messages are shown, otherwise Arabic
     * ones.
     */
    private String direction;

    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int CameraRequestPermission = 1028;

    public ManageSamplingInventoryQRItemsFragment()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.manage_sampling_inventory_qr_items_fragment, container, false);
        font = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/Cordoba.ttf");
        direction = inflater.getContext().getResources().getString(R.string.direction);

        cameraPreview = view.findViewById(R.id.cameraPreview);
        qrCodeContainer = view.findViewById(R.id.qrCodeCameraContainer);
        loaderContainer = view.findViewById(R.id.loaderContainer);

        // In single scan mode the preview stops after one decode, so setCamera is called again
        // after each check and on a tap.
        codeScanner = new CodeScanner(getActivity(), cameraPreview);
        codeScanner.setCamera(CodeScanner.CAMERA_BACK);
        codeScanner.setFormats(CodeScanner.ALL_FORMATS);
        codeScanner.setAutoFocusMode(AutoFocusMode.SAFE);
        codeScanner.setScanMode(ScanMode.SINGLE);
        codeScanner.setAutoFocusEnabled(true);
        codeScanner.setFlashEnabled(false);
        codeScanner.setDecodeCallback(this);

        cameraPreview.setOnClickListener(this);

        // Gives the field a value before the first scan. checkQRCode replaces it.
        product = new Product(getContext());

        // From API 23 camera access is a runtime permission. Below that it is granted at install,
        // so the preview starts directly.
        if (Build.VERSION.SDK_INT >= 23 && (Build.VERSION.SDK_INT <= 28))
        {
            if (ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)

            {
                setCamera();
            }
            else if ((ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED))
            {
                // The answer arrives in onRequestPermissionsResult, which starts the preview only
                // if the permission was granted.
                requestPermissions(new String[]{android.Manifest.permission.CAMERA}, CameraRequestPermission);
            }
        }
        else if (Build.VERSION.SDK_INT >= 29)
        {
            // This branch repeats the check above, so every level from 23 upward asks for the
            // permission at runtime.
            if (ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)

            {
                setCamera();
            }
            else if ((ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED))
            {
                requestPermissions(new String[]{android.Manifest.permission.CAMERA}, CameraRequestPermission);
            }
        }
        else
        {
            // Reached only below API 23, where the install-time grant lets setCamera start the
            // preview.
            setCamera();
        }

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // setCamera checks the permission itself, so while a request is still pending this call
        // does nothing.
        setCamera();
    }

    @Override
    public void onPause()
    {
        // Frees the camera when the fragment leaves the screen. onResume acquires it again through
        // setCamera.
        codeScanner.releaseResources();
        super.onPause();
    }

    /**
     * mListener is kept only when sender implements the listener interface. Otherwise it keeps its
     * earlier value and items are only stored in the inventory.
     */
    public void setData(LoggedUser user, SamplingInventory samplingInventory, Fragment sender)
    {
        this.currentUser = user;
        this.samplingInventory = samplingInventory;
        if (sender instanceof OnSamplingInventoryItemChangedListener)
            this.mListener = (OnSamplingInventoryItemChangedListener) sender;
    }

    private void setCamera()
    {
        try
        {
            // Because the check is here, every caller can invoke this in any permission state.
            // Without the permission it returns and the preview stays off, and exceptions from
            // startPreview are printed and swallowed.
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                return;
            else
                codeScanner.startPreview();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void checkQRCode(String qrCode)
    {
        // A 200 ms vibration signals that a code was read.
        Vibrator v = (Vibrator) getContext().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(200);

        // Replaced before the check starts, because the worker thread reads this field.
        this.product = new Product(getContext(), qrCode);
        CheckQRCodeExecutor();
    }

    private void setProduct()
    {
        boolean isValidSamplingItem = false;

        // An item is valid only if some selected unit has UnitID 4. For example, units 1 and 4
        // with only unit 1 selected give an invalid item and the alert below.
        for (ProductUnit productUnit : product.Units)
        {
            if (productUnit.IsSelected)
            {
                if (productUnit.UnitID == 4)
                    isValidSamplingItem = true;
            }
        }

        if (!isValidSamplingItem)
        {
            Alerter.create(getActivity())
                    .setTitle(getResources().getString(R.string.error_title))
                    .setText(getResources().getString(R.string.invalid_sampling_item))
                    .setIcon(R.drawable.ic_warning_white_24dp)
                    .setBackgroundColorRes(R.color.colorWarning)
                    .setDuration(2000)
                    .enableSwipeToDismiss()
                    .enableProgress(true)
                    .setProgressColorRes(R.color.colorPinkAccent)
                    .setTitleTypeface(font)
                    .setTextTypeface(font)
                    .show();
        }
        else
        {
            SamplingInventoryItem item = new SamplingInventoryItem();

            item.InventoryID = samplingInventory.InventoryID;
            item.ProductID = product.ProductID;
            item.EntryTypeID = 2; // QR
            item.IsExist = true;

            item.ArabicProductName = product.ArabicProductName;
            item.EnglishProductName = product.EnglishProductName;

            // Uses the first photo's URL, or an empty string when the product has no photos.
            item.PhotoURL = product.Photos.size() > 0 ? product.Photos.get(0).PhotoURL : "";

            // The inventory is updated before the listener is told about the item.
            samplingInventory.manageLocalItem(item);

            if (mListener != null)
                mListener.OnSamplingInventoryItemChanged(item);
        }
    }

    private void cameraPreview_Click(View v)
    {
        setCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {

        // Only the first result is checked because a single permission is requested. An empty
        // result or a denial leaves the preview off, and later calls to setCamera keep returning
        // without starting it.
        if (requestCode == CameraRequestPermission && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            setCamera();
        }
    }

    @Override
    public void onDecoded(@NonNull Result result)
    {
        // The scanner calls this off the main thread. checkQRCode uses the context and touches
        // views, so it runs on the UI thread.
        getActivity().runOnUiThread(() -> checkQRCode(result.getText()));
    }

    @Override
    public void onClick(View v)
    {
        // Only taps on the preview restart scanning.
        if (v.getId() == cameraPreview.getId())
        {
            cameraPreview_Click(v);
        }
    }

    //region Check QR Code

    private void CheckQRCodeExecutor()
    {
        // A new single-thread executor is made for each scan, and the shutdown at the end lets its
        // one queued task finish.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() ->
        {
            // show loading
            handler.post(() ->
            {
                // This runs later on the main thread while the worker goes on to the check, so the
                // preview stops and the loader shows as the check proceeds.
                codeScanner.stopPreview();
                qrCodeResult = new QRCodeResult();
                loaderContainer.setVisibility(View.VISIBLE);
                qrCodeContainer.setVisibility(View.GONE);
            });

            // calling check QR Code
            QRCodeResult result = product.checkQRCode(currentUser.Token);
            // Results are handled back on the main thread because they update views and show
            // alerts.
            handler.post(() ->
            {
                qrCodeResult = result;
                try
                {
                    // "Valid" adds the product. Any other status shows the result's message in the
                    // interface language for 4 seconds.
                    switch (qrCodeResult.Status)
                    {
                        case "Valid":
                            setProduct();
                            break;
                        default:
                            Alerter.create(getActivity())
                                    .setTitle(getResources().getString(R.string.error_title))
                                    .setText(direction.contains("ltr") ? qrCodeResult.EnglishMessage : qrCodeResult.ArabicMessage)
                                    .setIcon(R.drawable.ic_warning_white_24dp)
                                    .setBackgroundColorRes(R.color.colorWarning)
                                    .setDuration(4000)
                                    .enableSwipeToDismiss()
                                    .enableProgress(true)
                                    .setProgressColorRes(R.color.colorPinkAccent)
                                    .setTitleTypeface(font)
                                    .setTextTypeface(font)
                                    .show();
                            break;
                    }
                    // Restarts the single-scan preview for the next code. An exception thrown
                    // earlier skips this and shows Status in a toast instead.
                    setCamera();
                }
                catch (Exception ex)
                {
                    Toast.makeText(getContext(), qrCodeResult.Status, Toast.LENGTH_SHORT).show();
                }

                // The views are swapped back in both the normal and the exception path.
                loaderContainer.setVisibility(View.GONE);
                qrCodeContainer.setVisibility(View.VISIBLE);
            });
        });
        executor.shutdown();
    }

    //endregion
}
