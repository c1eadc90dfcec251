/*
 * Shows product units in a spinner, using one row builder for both the closed view and the
 * drop-down. Each row is inflated from sample_spinner_item_layout and shows the English or Arabic
 * unit name depending on whether the direction resource contains "ltr". Each row is tagged with
 * its ProductUnit so the selection can be read from the view.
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

import com.galromex.crmdomain.control.products.ProductUnit;
import com.galromex.epioneercrm.R;

import java.util.List;

public class UnitAdapter extends ArrayAdapter<ProductUnit> {
    private List<ProductUnit> Units;
    private Context layoutContext;
    /**
     * The resource id goes only to the base class; rows are always built from
     * sample_spinner_item_layout.
     */
    public UnitAdapter(@NonNull Context context, int resource, @NonNull List<ProductUnit> objects) {
        super(context, resource, objects);
        Units= objects;
        layoutContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return myUnitAdapterView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return myUnitAdapterView(position, convertView, parent);
    }

    private View myUnitAdapterView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layout = (LayoutInflater) layoutContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is not reused, so each call inflates a new row and loads the font again.
        View myRow=layout.inflate(R.layout.sample_spinner_item_layout, parent, false);
        TextView lblItemName=(TextView)myRow.findViewById(R.id.lblItemName);
        Typeface myTypeFace = Typeface.createFromAsset(layoutContext.getAssets(), "fonts/Cordoba.ttf");
        String mDir = layout.getContext().getResources().getString(R.string.direction);
        lblItemName.setText(mDir.contains("ltr") ? Units.get(position).EnglishUnitName  :  Units.get(position).ArabicUnitName);
        lblItemName.setTypeface(myTypeFace);
        myRow.setTag(Units.get(position));
        return myRow;
    }
}
