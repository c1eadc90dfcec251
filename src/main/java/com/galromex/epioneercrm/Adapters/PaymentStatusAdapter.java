/*
 * Builds spinner rows for payment statuses. Both getView and getDropDownView call one builder, so
 * the spinner face and its drop-down entries match: the builder inflates
 * sample_spinner_item_layout, shows the English or Arabic status name chosen from the direction
 * resource string in the Cordoba font, and tags the row with the status ID.
 */
package com.galromex.epioneercrm.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galromex.crmdomain.lkp.PaymentStatus;
import com.galromex.epioneercrm.R;

import java.util.List;

public class PaymentStatusAdapter extends ArrayAdapter<PaymentStatus>
{
    /**
     * The list passed to ArrayAdapter, which provides the count; kept here to read names and IDs
     * by position.
     */
    private List<PaymentStatus> PaymentsStatus;
    private Context layoutContext;


    public PaymentStatusAdapter(@NonNull Context context, int resource, List<PaymentStatus> Data) {
        super(context, resource, Data);
        this.PaymentsStatus =Data;
        this.layoutContext=context;
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        return myPaymentStatusAdapterView(position,convertView,parent);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        return myPaymentStatusAdapterView(position,convertView,parent);
    }


    private View myPaymentStatusAdapterView(int position, View convertView, ViewGroup parent)
    {

        LayoutInflater inflater=(LayoutInflater) layoutContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mySpinner;
        mySpinner=inflater.inflate(R.layout.sample_spinner_item_layout, parent, false);
        Typeface typeface = Typeface.createFromAsset(layoutContext.getAssets(), "fonts/Cordoba.ttf");
        // If the direction string contains "ltr" the English status name is shown; otherwise, for
        // example with "rtl", the Arabic one.
        String Lang=inflater.getContext().getResources().getString(R.string.direction);

        TextView lblItemName;
        lblItemName =(TextView) mySpinner.findViewById(R.id.lblItemName) ;
        lblItemName.setText(Lang.contains("ltr")?this.PaymentsStatus.get(position).EnglishStatusName:this.PaymentsStatus.get(position).ArabicStatusName);
        lblItemName.setTypeface(typeface);

        // The tag carries StatusID so the chosen payment status can be read from the row view.
        mySpinner.setTag(this.PaymentsStatus.get(position).StatusID);

        return  mySpinner;
    }
}
