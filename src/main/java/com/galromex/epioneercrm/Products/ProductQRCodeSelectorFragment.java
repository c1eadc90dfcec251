package com.galromex.epioneercrm.Products;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.budiyev.android.codescanner.AutoFocusMode;
import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.budiyev.android.codescanner.ScanMode;
import com.galromex.crmdomain.control.products.Product;
import com.galromex.crmdomain.lkp.QRCodeResult;
import com.galromex.crmdomain.warehouses.orders.Order;
import com.galromex.epioneercrm.Domain.SYS.LoggedUser;
import com.galromex.epioneercrm.Interface.OnOrderItemRequestedListener;
import com.galromex.epioneercrm.Interface.OnProductSourceRequestListener;
import com.galromex.epioneercrm.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.zxing.Result;

/**
 * Scans a code with the back camera and checks it as a product code; submit hands that product on
 * to the order. The list button asks the listener to switch to the product-list source.
 */
public class ProductQRCodeSelectorFragment extends Fragment implements DecodeCallback, View.OnClickListener {
    private CodeScannerView cameraPreview;
    private TextView lblProductNameTitle, lblProductName, btnSubmit;
    private FloatingActionButton btnProductList;
    private QRCodeResult qrCodeResult;
    private Typeface font;
    private OnProductSourceRequestListener mListener;
    private static final int CameraRequestPermission = 1028;
    private Product product;
    private Order currentOrder;
    private CodeScanner codeScanner;
    private String direction;
    private Fragment targetFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.product_qr_code_selector_fragment, container, false);

        font = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/Cordoba.ttf");
        direction=inflater.getContext().getResources().getString(R.string.direction);

        lblProductNameTitle = (TextView) rootView.findViewById(R.id.lblProductNameTitle);
        lblProductName = (TextView) rootView.findViewById(R.id.lblProductName);
        cameraPreview = (CodeScannerView) rootView.findViewById(R.id.cameraPreview);
        btnSubmit = (TextView) rootView.findViewById(R.id.btnSubmit);
        btnProductList = (FloatingActionButton) rootView.findViewById(R.id.btnProductList);

        qrCodeResult = new QRCodeResult();
        product = new Product(getContext());

        lblProductNameTitle.setTypeface(font);
        lblProductName.setTypeface(font);
        btnSubmit.setTypeface(font);

        lblProductName.setOnClickListener(this);
        btnSubmit.setVisibility(View.GONE);
        btnSubmit.setOnClickListener(this);
        btnProductList.setOnClickListener(this);

        codeScanner = new CodeScanner(getActivity(), cameraPreview);
        codeScanner.setCamera(CodeScanner.CAMERA_BACK);
        codeScanner.setFormats(CodeScanner.ALL_FORMATS);
        codeScanner.setAutoFocusMode(AutoFocusMode.SAFE);
        // In SINGLE mode the scanner stops after the first decoded code; a tap on the preview or
        // the startPreview in onResume starts it again.
        codeScanner.setScanMode(ScanMode.SINGLE);
        codeScanner.setAutoFocusEnabled(true);
        codeScanner.setFlashEnabled(false);
        // The library delivers decode callbacks on a worker thread, so checkQRCode must not touch
        // views directly.
        codeScanner.setDecodeCallback(this);
        cameraPreview.setOnClickListener(this);

        // Before Android M the permission is granted at install, so the preview starts at once.
        // Otherwise the permission is requested whenever it is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                //has permission, do the thing
                setCamera();
            } else {
                //should ask for permission
                requestPermissions(new String[]{Manifest.permission.CAMERA}, CameraRequestPermission);
            }
        } else {
            setCamera();
        }

        return rootView;
    }

    public void setData(Order order, Fragment targetFragment) {
        this.currentOrder = order;
        this.targetFragment = targetFragment;
    }

    private void setCamera() {
        //camera method
        try {
            // Permission is checked again because setCamera is also reached from the permission
            // result. Any exception from startPreview is printed and swallowed.
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            codeScanner.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void lblProductName_Click(View view) {

    }

    private void checkQRCode(String scanCode) {
        // Each decode replaces product with a new instance built from the scanned text, checked
        // with the server on this decoder thread; the views change on the UI thread.
        product = new Product(getContext(),scanCode);
        qrCodeResult = product.checkQRCode(LoggedUser.getCurrentUser(getContext()).Token);
        getActivity().runOnUiThread(() -> {
            boolean valid = qrCodeResult.Status.equals("Valid");
            lblProductName.setText(direction.contains("ltr") ? (valid ? product.EnglishProductName : qrCodeResult.EnglishMessage)
                    : (valid ? product.ArabicProductName : qrCodeResult.ArabicMessage));
            btnSubmit.setVisibility(valid ? View.VISIBLE : View.GONE);
        });
    }

    private void btnSubmit_Click(View view) {
        // Hands the product on as the list source does.
        if (targetFragment instanceof OnOrderItemRequestedListener) {
            ((OnOrderItemRequestedListener) targetFragment).OnOrderItemRequested(product, currentOrder);
        }
    }

    private void btnProductList_Click(View view){
        // true asks for the product list; the list screen sends false to come back to the QR
        // scanner.
        onProductSourceRequest(true);
    }
    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == lblProductName.getId()) lblProductName_Click(view);
        if (id == btnSubmit.getId()) btnSubmit_Click(view);
        if (id == btnProductList.getId()) btnProductList_Click(view);
        if (id == cameraPreview.getId()) codeScanner.startPreview();
    }

    private void onProductSourceRequest(boolean process) {
        if (mListener != null) {
            this.mListener.OnProductSourceRequest(process);
        }
    }

    //region Permission Handling
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CameraRequestPermission:
                // grantResults can be empty when the request is interrupted, so the length is
                // checked first.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //have permission, do the thing!
                    setCamera();
                }
                break;
        }
    }
    //endregion

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This checks the field set by setData, not getTargetFragment(). A target set by setData
        // that is not a listener throws; a fragment recreated by the system has no target yet.
        if (targetFragment != null && !(targetFragment instanceof OnProductSourceRequestListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnVisitSearchRequestListener");
        }
        this.mListener = (OnProductSourceRequestListener) targetFragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // releaseResources also runs in onDestroyView, so it is called twice on a normal teardown.
        codeScanner.releaseResources();
        this.mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        codeScanner.releaseResources();
    }

    @Override
    public void onPause() {
        super.onPause();
        codeScanner.stopPreview();
    }

    @Override
    public void onResume() {
        super.onResume();
        codeScanner.startPreview();
    }

    //region Override Methods
    @Override
    public void onDecoded(@NonNull Result result) {
        checkQRCode(result.getText());
    }
    //endregion
}
