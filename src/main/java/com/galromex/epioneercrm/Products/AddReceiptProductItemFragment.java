/*
 * Lets the user scan a product code with the back camera, look the product up, pick a quantity,
 * and add it as an item to the stored opening-quantity request. A decode calls checkQRCode, which
 * vibrates and runs CheckQRCodeAsync. When ProductID comes back above 0, that task builds a
 * CustomQuantityForm with quantity 1 and price 0, shows the add button and opens the
 * custom-quantity dialog. The plus and minus buttons and the dialog callback change that shared
 * form. When itemType is "OpeningQuantities", the add button turns the form into an OpeningItem
 * and asks the host to show the opened request.
 */
package com.galromex.epioneercrm.Products;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.budiyev.android.codescanner.AutoFocusMode;
import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.budiyev.android.codescanner.ScanMode;
import com.galromex.crmdomain.control.products.CustomQuantityForm;
import com.galromex.crmdomain.control.products.Product;
import com.galromex.crmdomain.control.products.ProductUnit;
import com.galromex.crmdomain.warehouses.OpeningQuantities.OpeningItem;
import com.galromex.crmdomain.warehouses.OpeningQuantities.OpeningQuantityRequest;
import com.galromex.epioneercrm.Domain.SYS.LoggedUser;
import com.galromex.epioneercrm.Interface.OnFragmentRequestListener;
import com.galromex.epioneercrm.Interface.OnItemCustomQuantitySelectedListener;
import com.galromex.epioneercrm.R;
import com.google.zxing.Result;
import com.tapadoo.alerter.Alerter;

public class AddReceiptProductItemFragment extends Fragment implements DecodeCallback, View.OnClickListener, View.OnLongClickListener, OnItemCustomQuantitySelectedListener {
    private OnFragmentRequestListener mListener;
    /**
     * Request code that links onRequestPermissionsResult back to the camera request made in
     * onCreateView.
     */
    private static final int CameraRequestPermission = 1028;

    private RelativeLayout btnCustomQuantity;
    private TextView btnMinus;
    private TextView btnPlus;
    private TextView btnAddItem;
    private TextView btnProductSearch;
    private CodeScannerView cameraPreview;
    private TextView lblProductName;
    private TextView lblQuantity;
    private TextView lblProductNameTitle;

    /**
     * Form for the scanned product. It is null until a lookup succeeds, is rebuilt on each
     * successful scan, and is replaced by the dialog when a quantity is confirmed.
     */
    private CustomQuantityForm customQuantityForm;

    /**
     * Replaced by a new Product for each scanned code. ProductID above 0 marks a successful lookup
     * for onLongClick and CheckQRCodeAsync.
     */
    private Product product;
    private ItemCustomQuantityFragment itemCustomQuantityFragment;
    private LoggedUser currentUser;
    Typeface font;

    private String direction;

    /**
     * Decides what the add button does. Only "OpeningQuantities" adds an item; any other non-null
     * value makes the button do nothing.
     */
    private String itemType;

    private CodeScanner codeScanner;

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_receipt_product_item_fragment, container, false);

        font = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/Cordoba.ttf");
        direction = inflater.getContext().getResources().getString(R.string.direction);

        lblProductNameTitle = view.findViewById(R.id.lblProductNameTitle);
        lblProductName = view.findViewById(R.id.lblProductName);
        lblQuantity = view.findViewById(R.id.lblQuantity);

        btnPlus = view.findViewById(R.id.btnPlus);
        btnMinus = view.findViewById(R.id.btnMinus);

        btnCustomQuantity = view.findViewById(R.id.btnCustomQuantity);

        cameraPreview = view.findViewById(R.id.cameraPreview);

        btnAddItem = view.findViewById(R.id.btnAddItem);

        btnProductSearch = view.findViewById(R.id.btnProductSearch);

        // Gives onLongClick a product to test before any code has been scanned.
        product = new Product(inflater.getContext());

        lblProductNameTitle.setTypeface(font);
        lblProductName.setTypeface(font);
        btnAddItem.setTypeface(font);

        // The dialog is built once per view. This fragment is registered as its target with
        // request code 1, and OnItemCustomQuantitySelected dismisses it.
        itemCustomQuantityFragment = new ItemCustomQuantityFragment();
        itemCustomQuantityFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        itemCustomQuantityFragment.setTargetFragment(this, 1);

        btnAddItem.setOnClickListener(this);

        lblProductName.setOnClickListener(this);
        btnProductSearch.setOnClickListener(this);

        btnPlus.setOnClickListener(this);
        btnMinus.setOnClickListener(this);

        btnCustomQuantity.setOnLongClickListener(this);

        // Hidden until a scan finds a product, so an item cannot be added before a form exists.
        btnAddItem.setVisibility(View.GONE);

        codeScanner = new CodeScanner(getActivity(), cameraPreview);
        codeScanner.setCamera(CodeScanner.CAMERA_BACK);
        codeScanner.setFormats(CodeScanner.ALL_FORMATS);
        codeScanner.setAutoFocusMode(AutoFocusMode.SAFE);
        // SINGLE mode stops after one decode. Tapping the product name, or resuming the fragment,
        // starts the preview again for the next scan.
        codeScanner.setScanMode(ScanMode.SINGLE);
        codeScanner.setAutoFocusEnabled(true);
        codeScanner.setFlashEnabled(false);
        codeScanner.setDecodeCallback(this);
        cameraPreview.setOnClickListener(this);

        // Runtime permission checks apply from API 23 (M). On older versions the preview starts
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android M Permission check
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                setCamera();
            } else {
                // The answer arrives in onRequestPermissionsResult, which starts the preview only
                // if the first result is a grant.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, CameraRequestPermission);
            }
        } else {
            setCamera();
        }

        return view;
    }

    public void setCurrentUser(LoggedUser currentUser) {
        this.currentUser = currentUser;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    /**
     * Re-checks the permission so that a tap on the product name cannot start the camera without
     * it. Any exception from startPreview is only printed.
     */
    private void setCamera() {
        try {
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                return;
            codeScanner.startPreview();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Needs a stored current request, a non-null form and a product with at least one unit,
     * because the first unit is always used and the item is added straight to that request.
     */
    private void setOpeningQuantityItem() {
        OpeningQuantityRequest openingQuantityRequest = OpeningQuantityRequest.getCurrentOpeningQuantityRequest(getContext());

        ProductUnit unit = customQuantityForm.product.Units.get(0);

        // Uses the first photo's URL, or an empty string when the product has no photos.
        String productImage= customQuantityForm.product.Photos.size() > 0 ?
                customQuantityForm.product.Photos.get(0).PhotoURL : "";

        // Product id and names are read from the product field, while photo, unit, quantity and
        // price come from the form. CheckQRCodeAsync sets the form's product to that same object.
        OpeningItem openingItem = new OpeningItem(
                product.ProductID,
                product.ArabicProductName,
                product.EnglishProductName,
                productImage,
                unit.UnitID,
                unit.ArabicUnitName,
                unit.EnglishUnitName,
                customQuantityForm.quantity,
                customQuantityForm.price,
                ""
        );
        openingQuantityRequest.addOpeningQuantityRequestItem(getContext(), openingItem);

        onFragmentRequest("MyOpenedOpeningQuantitiesRequest");
    }

    private void setQuantity(int quantity) {
        // No form exists until a product has been scanned
        if (customQuantityForm != null && customQuantityForm.quantity + quantity > 0) {
            // Applies the +1/-1 step. Example: from 1, minus does nothing, because the guard
            // requires the resulting quantity to stay above 0.
            customQuantityForm.quantity += quantity;
            // The quantity is a double, so after pressing plus from the initial "1" the label
            // reads "2.0".
            lblQuantity.setText(String.valueOf(customQuantityForm.quantity));
        }
    }

    /**
     * Each scan replaces product with a new Product bound to the code, vibrates for 200 ms, and
     * runs the lookup in an AsyncTask off the UI thread.
     */
    private void checkQRCode(String code) {
        product = new Product(getContext(), code);

        Vibrator v = (Vibrator) getContext().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(200);

        new CheckQRCodeAsync().execute();
    }

    /**
     * After a single-mode decode stops the preview, tapping the product name is how another code
     * gets scanned.
     */
    private void lblProductName_Click(View view) {
        setCamera();
    }

    private void btnProductSearch_Click(View view) {

    }

    /**
     * A null itemType is not handled here, so setItemType needs to be called before the button can
     * be pressed.
     */
    private void btnAddItem_Click(View view) {
        switch (itemType) {
            case "OpeningQuantities":
                setOpeningQuantityItem();
                break;
            default:
                break;
        }
    }

    /**
     * Passes the current form to the dialog before showing it. Both a successful scan and a long
     * press open the dialog.
     */
    private void showCustomQuantity() {
        itemCustomQuantityFragment.setItemForm(customQuantityForm);
        itemCustomQuantityFragment.show(getFragmentManager(), null);
    }

    public void onFragmentRequest(String requestType) {
        if (mListener != null) {
            mListener.OnFragmentRequest(requestType);
        }
    }

    /**
     * Each id is checked against every control in turn. The plus and minus buttons pass +1 and -1
     * to setQuantity.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == lblProductName.getId())
            lblProductName_Click(view);
        if (id == btnAddItem.getId())
            btnAddItem_Click(view);
        if (id == btnProductSearch.getId())
            btnProductSearch_Click(view);
        if (id == btnPlus.getId())
            setQuantity(1);
        if (id == btnMinus.getId())
            setQuantity(-1);
    }

    @Override
    public boolean onLongClick(View view) {
        // Opens the dialog only for a product that has been looked up. Returning false leaves the
        // long click unconsumed.
        if (view.getId() == btnCustomQuantity.getId() && product.ProductID > 0)
            showCustomQuantity();
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, which can happen when the request is interrupted, leaves the
        // camera off.
        if(requestCode == CameraRequestPermission && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setCamera();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentRequestListener) {
            mListener = (OnFragmentRequestListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Scanner resources are released here and again in onDestroyView, so the release can run
        // twice.
        codeScanner.releaseResources();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        codeScanner.releaseResources();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The preview stops while the fragment is paused, and onResume starts it again.
        codeScanner.stopPreview();
    }

    @Override
    public void onResume() {
        super.onResume();
        codeScanner.startPreview();
    }

    @Override
    public void OnItemCustomQuantitySelected(CustomQuantityForm customQuantityForm, boolean selectedQuantity) {
        if (selectedQuantity) {
            this.customQuantityForm = customQuantityForm;
            lblQuantity.setText(String.valueOf(customQuantityForm.quantity));
        }

        itemCustomQuantityFragment.dismiss();
    }

    @Override
    public void onDecoded(Result result) {
        // The decoded text is used as the product code for the lookup.
        checkQRCode(result.getText());
    }
    
    public class NearestWarehousesAsync extends AsyncTask<String, String, String> {
        protected void onPreExecute() {
            if (btnAddItem.getVisibility() != View.GONE)
                btnAddItem.setVisibility(View.GONE);

            lblProductName.setText("");
        }

        protected String doInBackground(String... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String s) {

        }
    }

    public class CheckQRCodeAsync extends AsyncTask<String, String, String> {
        protected void onPreExecute() {
        }

        protected String doInBackground(String... params) {
            try {
                // Failures, including a null currentUser, are reported through publishProgress
                // and returned to onPostExecute, which otherwise judges the outcome by ProductID.
                product.checkQRCode(currentUser.Token);
            } catch (Exception e) {
                publishProgress("حدث خطأ");
                return direction.contains("ltr") ? "An error occurred" : "حدث خطأ";
            }
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            // A ProductID above 0 is the only success test. The new form starts at quantity 1 and
            // price 0, and the dialog opens so the user can change them.
            if (product.ProductID > 0) {
                customQuantityForm = new CustomQuantityForm(getContext());
                customQuantityForm.product = product;
                customQuantityForm.quantity = Double.valueOf("1");
                customQuantityForm.price = Double.valueOf("0");

                // The displayed name follows direction: English when it contains "ltr", otherwise
                // Arabic.
                lblProductName.setText(direction.contains("ltr") ? product.EnglishProductName : product.ArabicProductName);
                lblQuantity.setText("1");

                if (btnAddItem.getVisibility() != View.VISIBLE)
                    btnAddItem.setVisibility(View.VISIBLE);
                showCustomQuantity();
            }
            else {
                // On failure s holds the error text returned by doInBackground. A null s means the
                // lookup finished but found no product, so an invalid-code message is shown
                // instead.
                lblProductName.setText("");
                Alerter.create(getActivity())
                        .setTitle(getResources().getString(R.string.error_title))
                        .setText(s != null ? s : (direction.contains("ltr") ? "Invalid QR" : "الرمز غير صحيح"))
                        .setIcon(R.drawable.ic_warning_white_24dp)
                        .setBackgroundColorRes(R.color.colorWarning)
                        .setDuration(4000)
                        .enableSwipeToDismiss()
                        .enableProgress(true)
                        .setProgressColorRes(R.color.colorPinkAccent)
                        .setTitleTypeface(font)
                        .setTextTypeface(font)
                        .show();

                // Hiding the button again keeps an earlier product from being added after a failed
                // scan, since customQuantityForm still holds it.
                if (btnAddItem.getVisibility() != View.GONE)
                    btnAddItem.setVisibility(View.GONE);
            }
        }
    }
}
