/*
 * Backs a spinner whose closed view and drop-down rows are drawn the same way. Each row is built
 * fresh from searchable_spinner_result_item_layout, shows the SelectControl's Text in the bundled
 * font, and carries the SelectControl as its tag so click handlers can read the chosen item back
 * from the view.
 */
package com.galromex.epioneercrm.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galromex.epioneercrm.Domain.LKP.SelectControl;
import com.galromex.epioneercrm.R;

import java.util.ArrayList;

public class SearchableSpinnerTextAdapter extends ArrayAdapter<SelectControl> {
   private Context currentContext;
   /**
    * The constructor replaces this with the caller's list, so the initial empty list is discarded
    * and rows index into the caller's list.
    */
   private ArrayList<SelectControl> Items=new ArrayList<>();

    public SearchableSpinnerTextAdapter(Context context, ArrayList<SelectControl> items) {
        super(context, R.layout.searchable_spinner_result_item_layout,items);
        Items=items;
        currentContext=context;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mySearchableSpinnerTextAdapterView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return mySearchableSpinnerTextAdapterView(position, convertView, parent);
    }

    private View mySearchableSpinnerTextAdapterView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layout = (LayoutInflater) currentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored, so each call inflates a new row and loads the font again.
        View myRow=layout.inflate(R.layout.searchable_spinner_result_item_layout, parent, false);
        Typeface myTypeFace = Typeface.createFromAsset(currentContext.getAssets(), "fonts/Cordoba.ttf");
        TextView lblControlText=(TextView)myRow.findViewById(R.id.lblText);
        SelectControl tmpSelectControl = Items.get(position);
        lblControlText.setText(tmpSelectControl.Text);
        lblControlText.setTypeface(myTypeFace);
        myRow.setTag(tmpSelectControl);
        return myRow;
    }
}
