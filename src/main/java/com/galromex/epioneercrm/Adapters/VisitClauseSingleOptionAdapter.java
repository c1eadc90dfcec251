/*
 * Supplies the rows of a single-choice visit clause spinner, drawing the closed view and the
 * drop-down entries the same way. Each call inflates sample_spinner_item_layout and writes the
 * English or Arabic option name, depending on whether the direction resource contains "ltr". It
 * then applies the bundled font and tags the row with its VisitClauseOption so the chosen option
 * can be taken from the view.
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

import com.galromex.crmdomain.ent.visits.VisitClauseOption;
import com.galromex.epioneercrm.R;

import java.util.ArrayList;

public class VisitClauseSingleOptionAdapter extends ArrayAdapter<VisitClauseOption> {
    private ArrayList<VisitClauseOption> options;
    private Context layoutContext;

    /**
     * The resource argument is passed only to ArrayAdapter; myOptionAdapterView always uses
     * sample_spinner_item_layout.
     */
    public VisitClauseSingleOptionAdapter(@NonNull Context context, int resource, @NonNull ArrayList<VisitClauseOption> clauseOptions) {
        super(context, resource, clauseOptions);
        options = clauseOptions;
        layoutContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return myOptionAdapterView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return myOptionAdapterView(position, convertView, parent);
    }

    private View myOptionAdapterView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layout = (LayoutInflater) layoutContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // No view recycling: convertView is ignored, and a new row and typeface are created on
        // every call.
        View myRow = layout.inflate(R.layout.sample_spinner_item_layout, parent, false);
        TextView lblItemName = (TextView) myRow.findViewById(R.id.lblItemName);
        Typeface myTypeFace = Typeface.createFromAsset(layoutContext.getAssets(), "fonts/Cordoba.ttf");
        String mDir = layout.getContext().getResources().getString(R.string.direction);
        lblItemName.setText(mDir.contains("ltr") ? options.get(position).EnglishOptionName : options.get(position).ArabicOptionName);
        lblItemName.setTypeface(myTypeFace);
        myRow.setTag(options.get(position));
        return myRow;
    }
}
