/*
 * Shows one payment's details. The host hands a Payment to setDetails before the view is created,
 * and onCreateView binds the labels and images, applies the bundled font, and fills them from that
 * payment. Names are chosen in English or Arabic by whether the localized direction string
 * contains "ltr". The layout background takes the payment's status color, and the English status
 * name picks the operator icon and the profile ring. Photos load through Glide, and the amount is
 * formatted with US grouping, then passed through arabicToDecimal so its digits are ASCII.
 */
package com.galromex.epioneercrm.Vouchers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.galromex.crmdomain.warehouses.payments.Payment;
import com.galromex.epioneercrm.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class VoucherDetailsFragment extends Fragment implements  View.OnClickListener {
    private Typeface font;
    private String direction;

    private RelativeLayout detailsLayout;
    private TextView lblEmployeeName, lblPaymentDate, lblAmountTitle, lblAmount, lblPaymentType, lblPaymentStatus, lblPaymentNotesTitle, lblPaymentNotes,
            lblReconciliationNotesTitle, lblReconciliationNotes, lblOperatorName, lblReconciliationDate;
    private ImageView paymentPhoto, imgUserProfile, imgOperatorProfile;

    /**
     * Set by setDetails and null until then.
     */
    private Payment currentPayment;

    public VoucherDetailsFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.receipt_voucher_details_layout, container, false);
        font = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/Cordoba.ttf");
        Context ctx = inflater.getContext();
        Resources resources = ctx.getResources();
        direction = resources.getString(R.string.direction);

        detailsLayout = (RelativeLayout) root.findViewById(R.id.detailsLayout);
        lblEmployeeName = (TextView) root.findViewById(R.id.lblEmployeeName);
        lblPaymentDate = (TextView) root.findViewById(R.id.lblPaymentDate);
        lblAmountTitle = (TextView) root.findViewById(R.id.lblAmountTitle);
        lblAmount = (TextView) root.findViewById(R.id.lblAmount);
        lblPaymentType = (TextView) root.findViewById(R.id.lblPaymentType);
        lblPaymentStatus = (TextView) root.findViewById(R.id.lblPaymentStatus);
        lblPaymentNotesTitle = (TextView) root.findViewById(R.id.lblPaymentNotesTitle);
        lblPaymentNotes = (TextView) root.findViewById(R.id.lblPaymentNotes);
        lblReconciliationNotesTitle = (TextView) root.findViewById(R.id.lblReconciliationNotesTitle);
        lblReconciliationNotes = (TextView) root.findViewById(R.id.lblReconciliationNotes);
        lblOperatorName = (TextView) root.findViewById(R.id.lblOperatorName);
        lblReconciliationDate = (TextView) root.findViewById(R.id.lblReconciliationDate);

        paymentPhoto = (ImageView) root.findViewById(R.id.paymentPhoto);
        imgUserProfile = (ImageView) root.findViewById(R.id.imgUserProfile);
        imgOperatorProfile = (ImageView) root.findViewById(R.id.imgOperatorProfile);

        lblEmployeeName.setTypeface(font);
        lblPaymentDate.setTypeface(font);
        lblAmountTitle.setTypeface(font);
        lblAmount.setTypeface(font);
        lblPaymentType.setTypeface(font);
        lblPaymentStatus.setTypeface(font);
        lblPaymentNotesTitle.setTypeface(font);
        lblOperatorName.setTypeface(font);
        lblReconciliationDate.setTypeface(font);
        lblPaymentNotes.setTypeface(font);
        lblReconciliationNotesTitle.setTypeface(font);
        lblReconciliationNotes.setTypeface(font);



        // Without a payment, the inflated layout is returned with its default texts and images.
        if(currentPayment != null)
        {
            // direction comes from a localized resource, so a locale whose value contains "ltr"
            // gets English names and any other locale gets Arabic ones.
            lblEmployeeName.setText((direction.contains("ltr") ? currentPayment.employee.EnglishFullName : currentPayment.employee.ArabicFullName));
            lblPaymentType.setText((direction.contains("ltr") ? currentPayment.paymentType.EnglishPaymentTypeName : currentPayment.paymentType.ArabicPaymentTypeName));
            lblPaymentStatus.setText((direction.contains("ltr") ? currentPayment.EnglishStatusName : currentPayment.ArabicStatusName));
            lblPaymentDate.setText(currentPayment.PaymentDate);
            // Formats 1234.5 as "1,234.50" with US symbols. Any Arabic-Indic digits are still
            // converted to ASCII digits before display.
            DecimalFormat formatter = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US));
            lblAmount.setText(arabicToDecimal(formatter.format(currentPayment.PaymentAmount)));
            lblPaymentNotes.setText(currentPayment.PaymentNotes);
            // The literal text "null" means there are no reconciliation notes; in that case the
            // label keeps its layout text.
            if(!currentPayment.ReconciliationNotes.equals("null")) lblReconciliationNotes.setText(currentPayment.ReconciliationNotes);
            // StatusColor must be a color string that Color.parseColor accepts, such as "#RRGGBB";
            // any other value throws.
            detailsLayout.setBackgroundColor(Color.parseColor(currentPayment.StatusColor));

            // The status is matched on its English name in every locale. A status outside these
            // three leaves the icon and the ring as the layout sets them.
            if (currentPayment.EnglishStatusName.equals("Pending reconciliation")) {
                imgOperatorProfile.setImageResource(R.drawable.ic_baseline_hourglass_top_24);
                imgUserProfile.setBackgroundResource(R.drawable.circle_background_purple);
            } else if (currentPayment.EnglishStatusName.equals("Reconciliation rejected")) {
                imgOperatorProfile.setImageResource(R.drawable.ic_baseline_rejected_24);
                imgUserProfile.setBackgroundResource(R.drawable.circle_background_pink);
            } else if (currentPayment.EnglishStatusName.equals("Reconciliation confirmed")) {
                imgOperatorProfile.setImageResource(R.drawable.ic_baseline_verified_24);
                imgUserProfile.setBackgroundColor(Color.parseColor(currentPayment.StatusColor));
                imgUserProfile.setBackgroundResource(R.drawable.circle_background_green);
            }

            lblReconciliationDate.setText(currentPayment.ReconciliationDate);
            lblOperatorName.setText((direction.contains("ltr") ? currentPayment.EnglishOperatorName : currentPayment.ArabicOperatorName));

            // The receipt image is loaded only when a photo is present, while the employee's
            // profile photo below is requested every time.
            if(currentPayment.ReceiptPhoto != null)
            {
                Glide.with(getContext()).load(currentPayment.ReceiptPhoto).into(paymentPhoto);
            }
            Glide.with(getContext()).load(currentPayment.employee.ProfilePhoto).into(imgUserProfile);
        }
        return root;
    }

    /**
     * Must be called before the view is created, since onCreateView reads the payment only once.
     */
    public void setDetails(Payment payment)
    {
        this.currentPayment = payment;
    }

    @Override
    public void onClick(View view) {

    }

    // Converts Arabic-Indic and Extended Arabic-Indic digits to ASCII digits
    private static String arabicToDecimal(String arabicStr)
    {
        // The output has the same length as the input, because each character maps to exactly one
        // character.
        char[] chars = new char[arabicStr.length()];
        for(int i=0;i<arabicStr.length();i++)
        {
            char ch = arabicStr.charAt(i);
            int p;
            // U+0660 to U+0669 are Arabic-Indic digits; U+0663 gives 0x0663 - 0x0660 + 48 = 51,
            // which is '3'.
            if (ch >= 0x0660 && ch <= 0x0669)
                p = (char) (ch - 0x0660 + 48);
            else if (ch >= 0x06f0 && ch <= 0x6f9)
                p = (char) (ch - 0x06f0 + 48);
            else p = ch;
            chars[i] = (char) p;
        }
        return new String(chars);
    }

}
