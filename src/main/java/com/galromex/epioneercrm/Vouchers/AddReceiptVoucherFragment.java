/*
 * Collects a receipt payment for one customer in a shared Payment object and submits it from a
 * background task. setInput must supply the user and payment before the view is built, because
 * onCreateView reads the customer name from the payment. The view then loads payment types in the
 * background, puts a placeholder in front of them and binds the list to the spinner. Clicks attach
 * a photo from the camera or gallery, which is scaled and JPEG-compressed into
 * currentPayment.ReceiptImage, or validate the form and write its fields into currentPayment
 * before sending. On a Success status the host activity, which must implement
 * OnFragmentRequestListener, is asked to show the MyOpenedReceipts page.
 */
package com.galromex.epioneercrm.Vouchers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galromex.crmdomain.lkp.PaymentType;
import com.galromex.crmdomain.lkp.RequestResult;
import com.galromex.crmdomain.warehouses.payments.Payment;
import com.galromex.epioneercrm.Adapters.PaymentTypeAdapter;
import com.galromex.epioneercrm.Domain.SYS.LoggedUser;
import com.galromex.epioneercrm.Interface.OnFragmentRequestListener;
import com.galromex.epioneercrm.R;
import com.google.android.material.textfield.TextInputLayout;
import com.tapadoo.alerter.Alerter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AddReceiptVoucherFragment extends Fragment implements View.OnClickListener {
    private Typeface font;
    /**
     * Holds the R.string.direction resource. Any value containing "ltr" selects English names and
     * messages, and any other value selects Arabic.
     */
    private String direction;
    /**
     * Shared by the UI thread and both background tasks. The chosen type ID, the validated fields
     * and the receipt image are all written straight into this object, and AddPayment then sends
     * it as it stands.
     */
    private Payment currentPayment;
    private LoggedUser currentUser;
    /**
     * Replaced at the start of each send and read once that send has finished.
     */
    private RequestResult requestResult;
    private RelativeLayout loaderContainer;
    private ScrollView paymentContainer;
    private Spinner spinnerPaymentTypes;
    private TextView lblCustomerNameTitle;
    private TextView lblCustomerName;
    private TextView lblPaymentTypeTitle;
    private TextInputLayout txtPaymentNotesContainer;
    private TextView lblAmountTitle;
    private EditText txtAmount;
    private TextView btnSend;
    private TextView btnCamera;
    private TextView btnSelectPhoto;
    private ImageView imageReceipt;
    private OnFragmentRequestListener mListener;
    /**
     * After the load finishes, index 0 holds the placeholder and index i matches spinner position
     * i.
     */
    private List<PaymentType> PaymentTypes;
    /**
     * Request codes that let onActivityResult tell gallery results from camera results.
     */
    private int SELECT_PICTURE = 286;
    private int CAMERA_PICTURE = 287;

    /**
     * Finds the views, applies the asset font, wires the click handlers and starts the
     * payment-type load; the form stays hidden behind the loader until that load ends. setInput
     * must already have run, because currentPayment.customer is dereferenced here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_receipt_voucher_fragment, container, false);
        font = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/Cordoba.ttf");
        direction = inflater.getContext().getResources().getString(R.string.direction);
        loaderContainer = (RelativeLayout) view.findViewById(R.id.loaderContainer);
        paymentContainer = (ScrollView) view.findViewById(R.id.paymentContainer);
        spinnerPaymentTypes = (Spinner) view.findViewById(R.id.spinnerPaymentTypes);
        lblCustomerNameTitle = (TextView) view.findViewById(R.id.lblCustomerNameTitle);
        lblCustomerName = (TextView) view.findViewById(R.id.lblCustomerName);
        lblPaymentTypeTitle = (TextView) view.findViewById(R.id.lblPaymentTypeTitle);
        txtPaymentNotesContainer = (TextInputLayout) view.findViewById(R.id.txtPaymentNotesContainer);
        lblAmountTitle = (TextView) view.findViewById(R.id.lblAmountTitle);
        txtAmount = (EditText) view.findViewById(R.id.txtAmount);
        btnSend = (TextView) view.findViewById(R.id.btnSend);
        btnCamera = (TextView) view.findViewById(R.id.btnCamera);
        btnSelectPhoto = (TextView) view.findViewById(R.id.btnSelectPhoto);
        imageReceipt = (ImageView) view.findViewById(R.id.ImageReceipt);
        lblCustomerNameTitle.setTypeface(font);
        lblCustomerName.setTypeface(font);
        lblPaymentTypeTitle.setTypeface(font);
        txtPaymentNotesContainer.setTypeface(font);
        txtPaymentNotesContainer.getEditText().setTypeface(font);
        lblAmountTitle.setTypeface(font);
        btnSend.setTypeface(font);
        btnCamera.setOnClickListener(this);
        btnSelectPhoto.setOnClickListener(this);
        lblCustomerName.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        PaymentTypes = new ArrayList<>();
        lblCustomerName.setText(direction.contains("ltr") ? this.currentPayment.customer.EnglishCustomerName : this.currentPayment.customer.ArabicCustomerName);
        new PaymentInputAsync().execute();
        return view;
    }

    /**
     * Resets the type ID to 0 and clears the image, so a reused Payment starts with no type chosen
     * and no photo. Zero is the value btnSend_Click rejects as "not selected".
     */
    public void setInput(LoggedUser currentUser, Payment currentPayment) {
        this.currentUser = currentUser;
        this.currentPayment = currentPayment;
        this.currentPayment.PaymentTypeID = 0;
        this.currentPayment.ReceiptImage = null;
    }

    /**
     * Fetches payment types off the UI thread with the user's token, keeping the form hidden
     * behind the loader until the list is bound.
     */
    public class PaymentInputAsync extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            loaderContainer.setVisibility(View.VISIBLE);
            paymentContainer.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... strings) {
            PaymentTypes = currentPayment.getPaymentTypes(currentUser.Token);
            return null;
        }

        @Override
        protected void onPostExecute(String data) {
            // A load that ends after the user has left shows nothing.
            if (getActivity() == null) return;
            // The new list puts the placeholder first so that spinner positions line up with
            // PaymentTypes indices. For example, with two server types, position 0 is the
            // placeholder and position 2 is the second type.
            List<PaymentType> paymentTypesWithEmpty = new ArrayList<>();
            // Placeholder entry shown before a payment type is picked
            PaymentType initPaymentType = new PaymentType();
            {
                initPaymentType.ArabicPaymentTypeName = "حدد طريقة الدفع...";
                initPaymentType.EnglishPaymentTypeName = "Select payment type...";
                initPaymentType.PaymentTypeID = 0;
            }
            paymentTypesWithEmpty.add(initPaymentType);
            paymentTypesWithEmpty.addAll(PaymentTypes);
            PaymentTypes = paymentTypesWithEmpty;
            PaymentTypeAdapter paymentTypeAdapter = new PaymentTypeAdapter(getContext(), R.layout.sample_spinner_item_layout, PaymentTypes);
            spinnerPaymentTypes.setAdapter(paymentTypeAdapter);
            spinnerPaymentTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Picking the placeholder sets the ID back to 0, and the next send then fails
                    // the type check.
                    PaymentType currentPaymentType = PaymentTypes.get(i);
                    currentPayment.PaymentTypeID = currentPaymentType.PaymentTypeID;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            loaderContainer.setVisibility(View.GONE);
            paymentContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks for any image type through a chooser; the result returns to onActivityResult tagged
     * with SELECT_PICTURE.
     */
    private void imageChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
    }

    /**
     * No output URI is passed to the camera, so the result carries only the small bitmap in the
     * "data" extra.
     */
    private void btnCamera_Click(View v) {
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, CAMERA_PICTURE);
    }

    private void btnSelectPhoto_Click(View v) {
        imageChooser();
    }

    /**
     * All three checks run even after one fails, so an empty form raises up to three alerts at
     * once. Each field that passes is copied into currentPayment even when another check fails.
     * The receipt image is not checked, so a send without a photo is allowed.
     */
    private void btnSend_Click(View v) {
        boolean hasError = false;
        if (currentPayment.PaymentTypeID == 0) {
            hasError = true;
            Alerter.create(getActivity())
                    .setTitle(getResources().getString(R.string.error_title))
                    .setText(getResources().getString(R.string.payment_type_id_required))
                    .setIcon(R.drawable.ic_warning_white_24dp)
                    .setBackgroundColorRes(R.color.colorWarning)
                    .setDuration(3000)
                    .enableSwipeToDismiss()
                    .enableProgress(true)
                    .setProgressColorRes(R.color.colorPinkAccent)
                    .setTitleTypeface(font)
                    .setTextTypeface(font)
                    .show();
        }
        Double amount = null;
        try {
            // Double.valueOf throws on empty or non-numeric text, which leaves amount null. For
            // example, "12.5" is stored as 12.5, while "" or "abc" show the required-amount alert.
            amount = Double.valueOf(txtAmount.getText().toString());
        } catch (NumberFormatException ex) {
        }
        if (amount != null) {
            currentPayment.PaymentAmount = amount;
        } else {
            hasError = true;
            Alerter.create(getActivity())
                    .setTitle(getResources().getString(R.string.error_title))
                    .setText(getResources().getString(R.string.payment_amount_required))
                    .setIcon(R.drawable.ic_warning_white_24dp)
                    .setBackgroundColorRes(R.color.colorWarning)
                    .setDuration(3000)
                    .enableSwipeToDismiss()
                    .enableProgress(true)
                    .setProgressColorRes(R.color.colorPinkAccent)
                    .setTitleTypeface(font)
                    .setTextTypeface(font)
                    .show();
        }
        // Only an empty notes field fails this check; a single space counts as notes.
        if (txtPaymentNotesContainer.getEditText().getText().toString().length() > 0) {
            currentPayment.PaymentNotes = txtPaymentNotesContainer.getEditText().getText().toString();
        } else {
            hasError = true;
            Alerter.create(getActivity())
                    .setTitle(getResources().getString(R.string.error_title))
                    .setText(getResources().getString(R.string.payment_notes_required))
                    .setIcon(R.drawable.ic_warning_white_24dp)
                    .setBackgroundColorRes(R.color.colorWarning)
                    .setDuration(3000)
                    .enableSwipeToDismiss()
                    .enableProgress(true)
                    .setProgressColorRes(R.color.colorPinkAccent)
                    .setTitleTypeface(font)
                    .setTextTypeface(font)
                    .show();
        }
        // The payment is submitted only when every check passed.
        if (!hasError) {
            new AddReceiptVoucherFragment.SubmitPaymentAsync().execute();
        }
    }

    /**
     * Forwards a page request to the host. After onDetach the listener is null and the request is
     * dropped.
     */
    public void onFragmentRequest(String pageName) {
        if (mListener != null) {
            mListener.OnFragmentRequest(pageName);
        }
    }

    /**
     * Sends currentPayment through AddPayment and shows the RequestResult it returns.
     */
    public class SubmitPaymentAsync extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            // A fresh result object is created before each send. If AddPayment throws,
            // onPostExecute reads this empty object rather than the result of an earlier send.
            requestResult = new RequestResult();
            loaderContainer.setVisibility(View.VISIBLE);
            paymentContainer.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                requestResult = currentPayment.AddPayment(getContext(), currentUser.Token);
            } catch (Exception ex) {
                publishProgress("حدث خطأ");
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // A send that ends after the user has left shows nothing.
            if (getActivity() == null) return;
            loaderContainer.setVisibility(View.GONE);
            paymentContainer.setVisibility(View.VISIBLE);

            // Only the exact Status string "Success" counts as success; every other status shows
            // the error alert. Both alerts show the server message in English or Arabic, chosen by
            // direction.
            switch (requestResult.Status) {
                case "Success":
                    Alerter.create(getActivity())
                            .setTitle(getResources().getString(R.string.success_title))
                            .setText(direction.contains("ltr") ? requestResult.EnglishMessage : requestResult.ArabicMessage)
                            .setIcon(R.drawable.ic_check_white_65dp)
                            .setBackgroundColorRes(R.color.colorSuccess)
                            .setDuration(3000)
                            .enableSwipeToDismiss()
                            .enableProgress(true)
                            .setProgressColorRes(R.color.colorGreen)
                            .setTitleTypeface(font)
                            .setTextTypeface(font)
                            .show();
                    // Navigation happens only after a success, so after a failure the filled form
                    // stays in place for another attempt.
                    onFragmentRequest("MyOpenedReceipts");
                    break;
                default:
                    Alerter.create(getActivity())
                            .setTitle(getResources().getString(R.string.error_title))
                            .setText(direction.contains("ltr") ? requestResult.EnglishMessage : requestResult.ArabicMessage)
                            .setIcon(R.drawable.ic_warning_white_24dp)
                            .setBackgroundColorRes(R.color.colorError)
                            .setDuration(3000)
                            .enableSwipeToDismiss()
                            .enableProgress(true)
                            .setProgressColorRes(R.color.colorPinkAccent)
                            .setTitleTypeface(font)
                            .setTextTypeface(font)
                            .show();
                    break;
            }
        }
    }

    /**
     * Routes each click by comparing the clicked view's ID with the IDs of the stored views.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == this.btnCamera.getId()) {
            btnCamera_Click(v);
        }
        if (v.getId() == this.lblCustomerName.getId()) {

        }
        if (v.getId() == this.btnSelectPhoto.getId()) {
            btnSelectPhoto_Click(v);
        }
        if (v.getId() == this.btnSend.getId()) {
            btnSend_Click(v);
        }
    }

    /**
     * A result that is not OK, such as a cancelled picker or camera, clears the receipt image, as
     * does an unknown request code; either way a photo chosen earlier is discarded. A gallery
     * result with no URI leaves the current image as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CAMERA_PICTURE) {
                // Thumbnail bitmap returned by the camera
                this.currentPayment.ReceiptImage = (Bitmap) data.getExtras().get("data");
                imageReceipt.setImageBitmap(this.currentPayment.ReceiptImage);
            } else if (requestCode == SELECT_PICTURE) {
                // Image picked from the gallery
                Uri selectedImageUri = data.getData();
                if (selectedImageUri != null) {
                    try {
                        // If reading the picked image throws IOException, the image is cleared
                        // rather than left as a stale earlier photo.
                        this.currentPayment.ReceiptImage = getBitmapFormUri(getActivity(), selectedImageUri);
                        imageReceipt.setImageBitmap(this.currentPayment.ReceiptImage);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        this.currentPayment.ReceiptImage = null;
                        imageReceipt.setImageBitmap(null);
                    }
                }

            } else {
                this.currentPayment.ReceiptImage = null;
                imageReceipt.setImageBitmap(null);
            }
        } else {
            this.currentPayment.ReceiptImage = null;
            imageReceipt.setImageBitmap(null);
        }
    }

    /**
     * Decodes the image in two passes. The first pass reads only its size, the second decodes it
     * at a reduced sample size, and compressImage then re-encodes the result. Returns null when
     * the size cannot be read.
     */
    private Bitmap getBitmapFormUri(Activity ac, Uri uri) throws FileNotFoundException, IOException {
        InputStream input = ac.getContentResolver().openInputStream(uri);
        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;//optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        // With inJustDecodeBounds set, no pixels are allocated and only outWidth and outHeight are
        // filled. This pass consumes the stream, so the stream is closed here and reopened for the
        // real decode.
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();
        int originalWidth = onlyBoundsOptions.outWidth;
        int originalHeight = onlyBoundsOptions.outHeight;
        // A size of -1 means the decoder could not read the data as an image.
        if ((originalWidth == -1) || (originalHeight == -1))
            return null;
        //Image resolution is based on 480x800
        float hh = 800f;//The height is set as 800f here
        float ww = 480f;//Set the width here to 480f
        //Zoom ratio. Because it is a fixed scale, only one data of height or width is used for calculation
        int be = 1;//be=1 means no scaling
        // For example, a 4000x3000 image is landscape and wider than 480, so be = (int)(4000/480)
        // = 8. A 1080x1920 image is portrait and taller than 800, so be = (int)(1920/800) = 2. A
        // square image matches neither branch and keeps be = 1, as does any image whose long side
        // fits within its bound.
        if (originalWidth > originalHeight && originalWidth > ww) {//If the width is large, scale according to the fixed size of the width
            be = (int) (originalWidth / ww);
        } else if (originalWidth < originalHeight && originalHeight > hh) {//If the height is high, scale according to the fixed size of the height
            be = (int) (originalHeight / hh);
        }
        if (be <= 0)
            be = 1;
        //Proportional compression
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = be;//Set scaling
        bitmapOptions.inDither = true;//optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        // The size pass consumed the first stream, so a new stream is opened for the pixel decode.
        input = ac.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();
        return compressImage(bitmap);//Quality compression again
    }

    /**
     * Re-encodes the image as JPEG until it fits in 100 KB, then decodes it back. The pixel size
     * is unchanged and only the JPEG quality drops. The quality sequence is 100, then 100 again on
     * the first loop pass, then 90, 80 and so on down to 0, because options is lowered after each
     * compress. An image still above 100 KB at quality 0 is kept at that quality.
     */
    private Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();//Stream
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//Compress at quality 100 and save it to the stream
        // The loop test uses integer division, so compression stops once the JPEG is smaller than
        // 103424 bytes (101 × 1024). For example, 103423 bytes divides to 100 and ends the loop,
        // while 103424 divides to 101 and compresses again.
        int options = 100;
        //Cycle to determine if the compressed image is greater than 100kb, greater than the continue to compress
        while (baos.toByteArray().length / 1024 > 100 && options >= 0) {
            //Clean up baos
            baos.reset();
            //Compress at the current quality and store the data in baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            //Every time 10 less
            options -= 10;
        }
        //Create a bitmap flow to store compressed data
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        //Generate the bitmap image from the stream
        return BitmapFactory.decodeStream(isBm, null, null);
    }

    /**
     * The host must implement OnFragmentRequestListener. Otherwise attaching throws a
     * RuntimeException, so while the fragment is attached a successful send has a listener to
     * navigate through.
     */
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

    /**
     * Drops the host reference so that page requests made after detaching are ignored.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
