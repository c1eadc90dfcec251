/*
 * Lets the user pick the customer for a receipt voucher, either by scanning a code with the back
 * camera or by choosing from a nearest-customers list looked up with the logged-in user's token. A
 * scan reaches onDecoded, which rebuilds the shared customer from the code and runs
 * CheckQRCodeAsync. The search button runs NearestCustomersAsync, whose results fill the
 * searchable dialog; the choice comes back through OnItemSelected. Both paths write the chosen
 * customer into currentPayment and reveal the Add button. Add hands that payment to the host
 * activity. PartnerID on the payment acts as the selection marker: it is cleared before a search
 * or after a failed check.
 */
package com.galromex.epioneercrm.Vouchers;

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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.budiyev.android.codescanner.AutoFocusMode;
import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.budiyev.android.codescanner.ScanMode;
import com.galromex.crmdomain.control.partners.Customer;
import com.galromex.crmdomain.lkp.NearestCustomerResult;
import com.galromex.crmdomain.lkp.QRCodeResult;
import com.galromex.crmdomain.lkp.RequestResult;
import com.galromex.crmdomain.warehouses.payments.Payment;
import com.galromex.epioneercrm.Dialogs.SearchableSpinnerDialogFragment;
import com.galromex.epioneercrm.Domain.LKP.SelectControl;
import com.galromex.epioneercrm.Domain.SYS.LoggedUser;
import com.galromex.epioneercrm.Interface.OnFragmentRequestListener;
import com.galromex.epioneercrm.R;
import com.google.zxing.Result;
import com.tapadoo.alerter.Alerter;

import java.util.ArrayList;

/**
 * Acts as the scanner's decode callback, the click listener for its own views and the dialog's
 * selection listener, so every one of these events lands back in this instance.
 */
public class ReceiptVoucherPartnerSelectorFragment extends Fragment implements DecodeCallback,View.OnClickListener,
        SearchableSpinnerDialogFragment.OnItemSelectedListener {
    /**
     * Host activity, set in onAttach and cleared in onDetach; requests made while it is null are
     * dropped.
     */
    private OnFragmentRequestListener mListener;
    /**
     * Must be set through setCurrentUser before either background task runs, since both read its
     * Token.
     */
    private LoggedUser currentUser;
    private Typeface font;
    private CodeScanner codeScanner;
    /**
     * Written by CheckQRCodeAsync in the background and read in its onPostExecute.
     */
    private QRCodeResult qrCodeResult;
    private RequestResult requestResult;
    private NearestCustomerResult nearestCustomerResult;
    private SearchableSpinnerDialogFragment searchableSpinnerDialogFragment;
    /**
     * The payment being built; a PartnerID above 0 marks a chosen customer, which btnAdd_Click
     * requires.
     */
    private Payment currentPayment;
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int  CameraRequestPermission=1028;
    /**
     * Replaced before each lookup, from the scanned text for a code check or with a context-only
     * Customer for the search; the running task calls its lookup on whichever instance is current.
     */
    private Customer customer;
    /**
     * When this resource string contains "ltr", English names and messages are shown; otherwise
     * Arabic ones are.
     */
    private String direction;
    private TextView lblCustomerNameTitle;
    private TextView lblCustomerName;
    private TextView btnAdd;
    private CodeScannerView cameraPreview;
    private TextView btnCustomersSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.receipt_voucher_partner_selector_fragment,container,
                false);

        font= Typeface.createFromAsset(inflater.getContext().getAssets(),"fonts/Cordoba.ttf");
        direction= inflater.getContext().getResources().getString(R.string.direction);

        lblCustomerNameTitle=(TextView)view.findViewById(R.id.lblCustomerNameTitle);
        lblCustomerName=(TextView)view.findViewById(R.id.lblCustomerName);

        cameraPreview = (CodeScannerView) view.findViewById(R.id.cameraPreview);
        btnAdd=(TextView)view.findViewById(R.id.btnAdd);
        btnCustomersSearch=(TextView)view.findViewById(R.id.btnCustomersSearch);

        // The dialog is created once per view and targets this fragment; its selections arrive in
        // OnItemSelected.
        searchableSpinnerDialogFragment=new SearchableSpinnerDialogFragment();
        searchableSpinnerDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        searchableSpinnerDialogFragment.setTargetFragment(this,1);

        qrCodeResult=new QRCodeResult();
        customer=new Customer();

        lblCustomerNameTitle.setTypeface(font);
        lblCustomerName.setTypeface(font);
        btnAdd.setTypeface(font);

        lblCustomerName.setOnClickListener(this);
        btnCustomersSearch.setOnClickListener(this);

        // Add stays hidden until a customer has been chosen by either path.
        btnAdd.setVisibility(View.GONE);
        btnAdd.setOnClickListener(this);

        // A fresh payment per view creation, so a recreated view starts with no partner selected.
        currentPayment=new Payment(getContext());

        codeScanner=new CodeScanner(getActivity(),cameraPreview);
        codeScanner.setCamera(CodeScanner.CAMERA_BACK);
        codeScanner.setFormats(CodeScanner.ALL_FORMATS);
        codeScanner.setAutoFocusMode(AutoFocusMode.SAFE);
        // Single-scan mode with every barcode format enabled; decoded results go to onDecoded
        // through the callback set below.
        codeScanner.setScanMode(ScanMode.SINGLE);
        codeScanner.setAutoFocusEnabled(true);
        codeScanner.setFlashEnabled(false);
        codeScanner.setDecodeCallback(this);

        cameraPreview.setOnClickListener(this);

        // From Android 6.0 the camera is a runtime permission, so if it is not yet granted it is
        // requested and the answer arrives in onRequestPermissionsResult. Older versions grant it
        // at install time and call setCamera directly.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(getContext(),
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                setCamera();
            } else if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA},
                        CameraRequestPermission);
            }
        }
        else
        {
            this.setCamera();
        }

        return view;
    }

    public void setCurrentUser(LoggedUser currentUser) {
        this.currentUser=currentUser;
    }

    /**
     * Returns early when the camera permission is missing. Any exception thrown by the check is
     * printed and swallowed, so callers never see it.
     */
    private void setCamera()
    {
        try {
            if (ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Builds a customer from the decoded text and gives a 200 ms vibration as feedback. It then
     * starts CheckQRCodeAsync, which works on this new customer.
     */
    private void checkQRCode(String QRCode) {
        customer=new Customer(this.getContext(),QRCode);

        Vibrator vibrator=(Vibrator)getContext().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200);

        new ReceiptVoucherPartnerSelectorFragment.CheckQRCodeAsync().execute(); // Looks up the customer for the scanned code
    }

    /**
     * Tapping the customer name runs the permission check in setCamera again.
     */
    private void lblCustomerName_Click(View view)
    {
        setCamera();
    }

    private void btnCustomersSearch_Click(View view)
    {
        // A context-only customer, on which NearestCustomersAsync calls the nearest-customers
        // lookup.
        customer=new Customer(getContext());
        new ReceiptVoucherPartnerSelectorFragment.NearestCustomersAsync().execute();
    }

    private void btnAdd_Click(View view) {
        // A tap with no selection does nothing, because PartnerID is 0 after a cleared search or a
        // failed check.
        if(currentPayment.PartnerID>0)
        {
            onFragmentRequest("AddVoucher",currentPayment);
        }
    }

    /**
     * Forwards the message and payment to the host; does nothing while detached.
     */
    public void onFragmentRequest(String message, Payment voucher)
    {
        if (mListener != null) {
            mListener.OnFragmentRequest(message,voucher);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by comparing view ids with the three known views; a click on any other view
        // does nothing.
        int id=view.getId();
        if(id==lblCustomerName.getId())
        {
            lblCustomerName_Click(view);
        }
        if(id==btnAdd.getId())
        {
            btnAdd_Click(view);
        }
        if(id==btnCustomersSearch.getId())
        {
            btnCustomersSearch_Click(view);
        }
    }

    /**
     * Builds one dialog entry per customer from the last search result. Its text is in the UI
     * language and its value is the CustomerID, which getCustomer later maps back. An empty result
     * gives an empty list.
     */
    private ArrayList<SelectControl> getCustomerItems()
    {
        ArrayList<SelectControl> items=new ArrayList<SelectControl>();

        SelectControl selectControl;
        selectControl=new SelectControl();

        for(Customer customer:nearestCustomerResult.Customers)
        {
            selectControl=new SelectControl();
            selectControl.Text=direction.contains("ltr")?customer.EnglishCustomerName: customer.ArabicCustomerName;
            selectControl.Value=customer.CustomerID;
            items.add(selectControl);
        }

        return items;
    }

    /**
     * Linear scan of the last search result. If several customers share the ID, the last one wins;
     * if none matches, a new empty Customer is returned.
     */
    private Customer getCustomer(int CustomerID)
    {
        Customer customer=new Customer();
        for(Customer ct:nearestCustomerResult.Customers)
        {
            if(ct.CustomerID==CustomerID)
            {
                customer=ct;
            }
        }
        return customer;
    }

    /**
     * Shown only after a "Valid" search; the "Customer" tag is what OnItemSelected switches on.
     */
    public void showPartnerList()
    {
        searchableSpinnerDialogFragment.setTitle(getContext().getResources().getString(R.string.customer_spinner_title));
        searchableSpinnerDialogFragment.setTitleFontSize(12);
        searchableSpinnerDialogFragment.setItems(getCustomerItems(),this);
        searchableSpinnerDialogFragment.show(getActivity().getSupportFragmentManager(),"Customer");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Only this request with its first result granted goes on; on denial the search button
        // still works.
        if (requestCode == CameraRequestPermission && grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
           setCamera();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other host fails at attach time with
        // a RuntimeException.
        if (context instanceof OnFragmentRequestListener) {
            mListener = (OnFragmentRequestListener) context;
        }
        else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Scanner resources are released here as well as in onDestroyView.
        codeScanner.releaseResources();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        codeScanner.releaseResources();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera preview runs only while the fragment is resumed; onResume starts it again.
        codeScanner.stopPreview();
    }

    @Override
    public void onResume() {
        super.onResume();
        codeScanner.startPreview();
    }

    @Override
    public void OnItemSelected(SelectControl selectControl) {
        // The dialog is dismissed first; its tag is still read afterwards to pick the branch, and
        // other tags are ignored.
        searchableSpinnerDialogFragment.dismiss();
        String tag=searchableSpinnerDialogFragment.getTag();
        switch (tag)
        {
            case "Customer":

                lblCustomerName.setText(selectControl.Text);
                Customer customer=getCustomer(selectControl.Value);
                // Stores the customer from the list entry, the same way a valid scan does in
                // CheckQRCodeAsync.
                this.currentPayment.PartnerID=customer.CustomerID;
                this.currentPayment.customer=customer;

                if(btnAdd.getVisibility()!=View.VISIBLE) {btnAdd.setVisibility(View.VISIBLE);}

                break;

            default:
                break;
        }
    }

    /**
     * Clears any earlier selection on the UI thread, runs the lookup in the background and then
     * shows either the list or an error.
     */
    public class NearestCustomersAsync extends AsyncTask<String, String, String>
    {

        @Override
        protected void onPreExecute()
        {
            // Stops the preview while the list is in use.
            codeScanner.stopPreview();

            if(btnAdd.getVisibility()!=View.GONE) { btnAdd.setVisibility(View.GONE);}

            lblCustomerName.setText("");
            currentPayment.PartnerID=0;

            // Reset so a result from an earlier search is never reused.
            nearestCustomerResult= new NearestCustomerResult();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                // Exceptions are caught so the task still completes; the result then stays the
                // empty one set in onPreExecute.
                nearestCustomerResult = customer.getNearestCustomersWithoutGPS(currentUser.Token);
            } catch (Exception e) {
                publishProgress("حدث خطأ");
            }
            return null;
        }

        @Override
        protected void onPostExecute(String message) {
            // A search that ends after the user has left shows nothing.
            if (getActivity() == null) return;

            // Any status other than "Valid" shows the result's message in the UI language as an
            // error alert that lasts 4000 ms.
            switch (nearestCustomerResult.Status) {
                case "Valid":
                    showPartnerList();
                    break;
                default:
                    Alerter.create(getActivity())
                            .setTitle(getResources().getString(R.string.error_title))
                            .setText(direction.contains("ltr")?nearestCustomerResult.EnglishMessage:
                                    nearestCustomerResult.ArabicMessage)
                            .setIcon(R.drawable.ic_warning_white_24dp)
                            .setBackgroundColorRes(R.color.colorError)
                            .setDuration(4000)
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
     * Checks the scanned customer in the background and applies the outcome to the label, payment
     * and Add button.
     */
    public class CheckQRCodeAsync extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute()
        {


        }

        @Override
        protected String doInBackground(String... params) {

            try {
                qrCodeResult = customer.checkQRCodeWithoutGPS(currentUser.Token);
            } catch (Exception e) {
                // On an exception, builds an "Error" result with messages in both languages, so
                // onPostExecute takes the warning branch.
                qrCodeResult = new QRCodeResult();
                qrCodeResult.Status = "Error";
                qrCodeResult.ArabicMessage = "حدث خطأ";
                qrCodeResult.EnglishMessage = "An error occurred";
                publishProgress("حدث خطأ");
            }
            return null;
        }

        @Override
        protected void onPostExecute(String message) {
            // A check that ends after the user has left shows nothing.
            if (getActivity() == null) return;

            // "Valid" shows the name, sets the partner and reveals Add. Any other status clears
            // the label, shows a warning, resets PartnerID and hides Add, so an earlier selection
            // cannot be submitted.
            switch (qrCodeResult.Status) {
                case "Valid":
                    lblCustomerName.setText(direction.contains("ltr")?customer.EnglishCustomerName:
                            customer.ArabicCustomerName);

                    // Uses the same customer object that the check ran on.
                    currentPayment.PartnerID=customer.CustomerID;
                    currentPayment.customer=customer;

                    if(btnAdd.getVisibility()!=View.VISIBLE) {btnAdd.setVisibility(View.VISIBLE);}

                    break;
                default:
                    lblCustomerName.setText("");

                    Alerter.create(getActivity())
                            .setTitle(getResources().getString(R.string.error_title))
                            .setText(direction.contains("ltr")?qrCodeResult.EnglishMessage: qrCodeResult.ArabicMessage)
                            .setIcon(R.drawable.ic_warning_white_24dp)
                            .setBackgroundColorRes(R.color.colorWarning)
                            .setDuration(4000)
                            .enableSwipeToDismiss()
                            .enableProgress(true)
                            .setProgressColorRes(R.color.colorPinkAccent)
                            .setTitleTypeface(font)
                            .setTextTypeface(font)
                            .show();

                    currentPayment.PartnerID=0;

                    if(btnAdd.getVisibility()!=View.GONE) { btnAdd.setVisibility(View.GONE);}

                    break;
            }
        }
    }

    @Override
    public void onDecoded(Result result) {
        checkQRCode(result.getText());
    }
}
