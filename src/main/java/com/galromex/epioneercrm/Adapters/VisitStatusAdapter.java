/*
 * Supplies the rows for a spinner of visit statuses, both the closed view and the dropdown,
 * through one shared builder method. Each row shows the status's English or Arabic name, depending
 * on whether the direction string resource contains "ltr", in a font loaded from the app's assets.
 * The row view is tagged with the status ID so callers can read the ID from the selected view.
 */
package com.galromex.epioneercrm.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galromex.crmdomain.lkp.VisitStatus;
import com.galromex.epioneercrm.R;

import java.util.List;

public class VisitStatusAdapter extends ArrayAdapter<VisitStatus> {

    /**
     * Holds the list handed to the superclass, so a position from getView indexes it directly.
     */
    private List<VisitStatus> VisitsStatus;
    private Context layoutContext;
    public VisitStatusAdapter(Context context, int resource, List<VisitStatus> objects) {
        super(context, resource, objects);
        this.VisitsStatus = objects;
        layoutContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return myVisitStatusAdapterView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return myVisitStatusAdapterView(position, convertView, parent);
    }

    /**
     * convertedView is not reused: every call inflates a new row and loads the typeface from
     * assets again.
     */
    private View myVisitStatusAdapterView(int position, View convertedView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) layoutContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mySpinner = inflater.inflate(R.layout.sample_spinner_item_layout, parent, false);

        Typeface myTypeface = Typeface.createFromAsset(layoutContext.getAssets(), "fonts/Cordoba.ttf");
        // A direction value containing "ltr" selects EnglishStatusName; any other value selects
        // ArabicStatusName.
        String direction = inflater.getContext().getResources().getString(R.string.direction);

        TextView lblVisitStatusName = (TextView) mySpinner.findViewById(R.id.lblItemName);
        lblVisitStatusName.setText(direction.contains("ltr")?VisitsStatus.get(position).EnglishStatusName:VisitsStatus.get(position).ArabicStatusName);
        lblVisitStatusName.setTypeface(myTypeface);
        // The tag carries StatusID, so a selection handler can get the ID without looking up the
        // list.
        mySpinner.setTag(VisitsStatus.get(position).StatusID);
        return mySpinner;
    }
}
