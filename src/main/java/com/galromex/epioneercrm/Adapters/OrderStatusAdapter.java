/*
 * Supplies spinner rows for order statuses. getView and getDropDownView share one builder, so the
 * closed spinner and its drop-down list look the same: each row is inflated from
 * sample_spinner_item_layout, shows the English or Arabic status name chosen by the direction
 * resource string in the Cordoba font, and is tagged with the status ID.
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

import com.galromex.crmdomain.lkp.OrderStatus;
import com.galromex.epioneercrm.R;

import java.util.List;

public class OrderStatusAdapter extends ArrayAdapter<OrderStatus>
{
    /**
     * The same list given to ArrayAdapter, which supplies the count; kept here to read names and
     * IDs by position.
     */
    private List<OrderStatus> OrdersStatus;
    private Context layoutContext;


    public OrderStatusAdapter(@NonNull Context context, int resource, List<OrderStatus> Data) {
        super(context, resource, Data);
        this.OrdersStatus =Data;
        this.layoutContext=context;
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        return myOrderStatusAdapterView(position,convertView,parent);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        return myOrderStatusAdapterView(position,convertView,parent);
    }


    private View myOrderStatusAdapterView(int position, View convertView, ViewGroup parent)
    {

        LayoutInflater inflater=(LayoutInflater) layoutContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mySpinner;
        mySpinner=inflater.inflate(R.layout.sample_spinner_item_layout, parent, false);
        Typeface typeface = Typeface.createFromAsset(layoutContext.getAssets(), "fonts/Cordoba.ttf");
        // The direction string decides the text: a value containing "ltr" shows EnglishStatusName,
        // anything else ArabicStatusName.
        String Lang=inflater.getContext().getResources().getString(R.string.direction);

        TextView lblItemName;
        lblItemName =(TextView) mySpinner.findViewById(R.id.lblItemName) ;
        lblItemName.setText(Lang.contains("ltr")?this.OrdersStatus.get(position).EnglishStatusName:this.OrdersStatus.get(position).ArabicStatusName);
        lblItemName.setTypeface(typeface);




        // StatusID on the tag lets the status ID be read from the selected row view.
        mySpinner.setTag(this.OrdersStatus.get(position).StatusID);

        return  mySpinner;
    }
}
