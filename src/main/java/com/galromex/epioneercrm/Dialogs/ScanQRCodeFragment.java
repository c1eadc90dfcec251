/*
 * Shows a non-cancelable dialog that previews the camera and reads QR codes, passing the first
 * decoded text to a target fragment. onCreateView builds a QR-only detector and a camera source
 * over it, and the preview surface's callback starts the camera once the surface exists, asking
 * for camera permission first when needed. Detections arrive off the main thread; a volatile flag
 * lets only one through per camera start, and it is posted to the UI thread, where the phone
 * vibrates, the camera stops and the listener gets the text. The camera stops when the surface
 * goes away or the close button is pressed, and both objects are released in onDestroyView.
 */
package com.galromex.epioneercrm.Dialogs;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import com.galromex.epioneercrm.R;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

public class ScanQRCodeFragment extends DialogFragment implements View.OnClickListener {

    TextView lblDialogTitle, btnClose;
    SurfaceView cameraPreview;
    private Context qrContext;
    private BarcodeDetector barcodeDetector;
    private CameraSource cameraSource;
    /**
     * Request code matched in onRequestPermissionsResult, so only this fragment's camera request
     * starts the camera.
     */
    private static final int CameraRequestPermission = 1028;
    private OnQRCodeDetectedListener mListener;
    /**
     * Written on the detector thread and reset on the main thread in setCamera, hence volatile;
     * true means a code was already reported since the last start.
     */
    private volatile boolean qrDetected;
    
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.scan_qrcode_fragment, container, false);
        Typeface appFont = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/Cordoba.ttf");
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.CustomDialogAnimation;
        lblDialogTitle = (TextView) view.findViewById(R.id.lblQRCodeDialogTitle);
        btnClose = (TextView) view.findViewById(R.id.btnCloseQRCodeReader);
        lblDialogTitle = (TextView) view.findViewById(R.id.lblQRCodeDialogTitle);
        cameraPreview = (SurfaceView) view.findViewById(R.id.cameraPreview);
        lblDialogTitle.setTypeface(appFont);

        btnClose.setOnClickListener(this);
        qrContext = getContext().getApplicationContext();
        setCameraSettings();
        return view;
    }

    private void setCameraSettings() {
        barcodeDetector = new BarcodeDetector.Builder(qrContext)
                .setBarcodeFormats(Barcode.QR_CODE)
                .build();
        cameraSource = new CameraSource.Builder(qrContext, barcodeDetector)
                .setRequestedPreviewSize(750, 680)
                .build();

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> qrcode = detections.getDetectedItems();
                // Frames with no codes are ignored; once a code is seen, later frames are dropped
                // until setCamera clears the flag.
                if(qrcode.size() != 0 && !qrDetected){
                    qrDetected = true;
                    // Posting to a view runs the block on the main thread, where the vibration,
                    // camera stop and listener callback then happen.
                    lblDialogTitle.post(new Runnable() {
                        @Override
                        public void run() {
                            Vibrator vibrator = (Vibrator) qrContext.getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator.vibrate(200);
                            // When several codes are in the frame, the first entry of the
                            // detection array is reported.
                            onQRCodeDetected(qrcode.valueAt(0).displayValue);

                        }
                    });
                }
            }
        });

        cameraPreview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // From API 23 camera permission is granted at runtime; below that it is granted at
                // install, so the camera starts directly.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
                        setCamera();
                    }
                    else if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // The answer arrives in onRequestPermissionsResult, which starts the
                        // camera only if it was granted.
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, CameraRequestPermission);
                    }
                }else{
                    setCamera();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Stops the preview whenever the surface goes away; a new surface calls
                // surfaceCreated again and restarts it.
                cameraSource.stop();
            }
        });

    }

    private void setCamera(){
        try{
            // Checked again because this is also reached from the permission result and the pre-23
            // path, and the start call needs the permission.
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                return;
            }
            // Cleared before each start so the next code found can be reported.
            qrDetected = false;
            cameraSource.start(cameraPreview.getHolder());
        }catch (Exception exc){
            exc.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CameraRequestPermission && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            setCamera();
        }
    }

    private void btnClose_Click(View view) {
        cameraSource.stop();
        getDialog().dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cameraSource.release();
        barcodeDetector.release();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == btnClose.getId()){
            btnClose_Click(view);
        }
    }

    public void onQRCodeDetected(String qrcodeField) {
        // Stops the camera before notifying, so no further frames are processed while the listener
        // reacts.
        cameraSource.stop();
        if (mListener != null) {
            mListener.OnQRCodeDetected(qrcodeField);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws if the target fragment is missing or does not implement OnQRCodeDetectedListener,
        // so mListener is non-null while attached.
        if( !(getTargetFragment() instanceof OnQRCodeDetectedListener)){
            throw new RuntimeException(context.toString() + " must implement OnVisitSearchRequestListener");
        }
            mListener = (OnQRCodeDetectedListener) getTargetFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnQRCodeDetectedListener{
        void OnQRCodeDetected(String qrcodeField);
    }
}
