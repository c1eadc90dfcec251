/*
 * Provides spinner rows for payment types. getView and getDropDownView route to one builder, so
 * the selected item and the drop-down entries look alike: each row comes from
 * sample_spinner_item_layout, shows the English or Arabic payment type name picked by the
 * direction resource string in the Cordoba font, and is tagged with the payment type ID.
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

import com.galromex.crmdomain.lkp.PaymentType;
import com.galromex.epioneercrm.R;

import java.util.List;

public class PaymentTypeAdapter extends ArrayAdapter<PaymentType>
{
    /**
     * The list handed to ArrayAdapter, which reports the count; kept here to read names and IDs by
     * position.
     */
    private List<PaymentType> PaymentTypes;
    private Context layoutContext;


    public PaymentTypeAdapter(@NonNull Context context, int resource, List<PaymentType> Data) {
        super(context, resource, Data);
        this.PaymentTypes =Data;
        this.layoutContext=context;
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        return myPaymentTypesAdapterView(position,convertView,parent);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        return myPaymentTypesAdapterView(position,convertView,parent);
    }


    private View myPaymentTypesAdapterView(int position, View convertView, ViewGroup parent)
    {

        LayoutInflater inflater=(LayoutInflater) layoutContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mySpinner;
        mySpinner=inflater.inflate(R.layout.sample_spinner_item_layout, parent, false);
        Typeface typeface = Typeface.createFromAsset(layoutContext.getAssets(), "fonts/Cordoba.ttf");
        // A direction string containing "ltr" shows EnglishPaymentTypeName; any other value shows
        // ArabicPaymentTypeName.
        String Lang=inflater.getContext().getResources().getString(R.string.direction);

        TextView lblItemName;
        lblItemName =(TextView) mySpinner.findViewById(R.id.lblItemName) ;
        lblItemName.setText(Lang.contains("ltr")?this.PaymentTypes.get(position).EnglishPaymentTypeName:this.PaymentTypes.get(position).ArabicPaymentTypeName);
        lblItemName.setTypeface(typeface);

        // PaymentTypeID on the tag lets the chosen type's ID be read from the row view.
        mySpinner.setTag(this.PaymentTypes.get(position).PaymentTypeID);

        return  mySpinner;
    }
}
