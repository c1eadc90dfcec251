/*
 * Supplies spinner rows for a list of Branch lookups. getView and getDropDownView both delegate to
 * one builder, so the closed spinner and its drop-down rows look the same. The builder inflates
 * sample_spinner_item_layout, shows the branch name in English or Arabic depending on the
 * direction resource string, applies the Cordoba font and tags the row with the branch ID.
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

import com.galromex.crmdomain.lkp.Branch;
import com.galromex.epioneercrm.R;

import java.util.List;

public class BranchAdapter extends ArrayAdapter<Branch>
{
    /**
     * The same list handed to ArrayAdapter, which supplies the item count; it is kept here to read
     * names and IDs by position.
     */
    private List<Branch> Branches;
    private Context layoutContext;

    public BranchAdapter(@NonNull Context context, int resource, List<Branch> Data) {
        super(context, resource, Data);
        Branches=Data;
        layoutContext=context;
    }


    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return  myBranchAdapterView(position,convertView,parent);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return myBranchAdapterView(position,convertView,parent);


    }

    /**
     * The English name is used when R.string.direction contains "ltr", so a value of "ltr" shows
     * EnglishBranchName and any other value, such as "rtl", shows ArabicBranchName.
     */
    private View myBranchAdapterView(int position, View convertView, ViewGroup parent)
    {

        LayoutInflater inflater = (LayoutInflater) layoutContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        View mySpinner;
        mySpinner = inflater.inflate(R.layout.sample_spinner_item_layout, parent, false);

        TextView lblItemName;
        lblItemName = mySpinner.findViewById(R.id.lblItemName) ;
        Typeface typeface = Typeface.createFromAsset(layoutContext.getAssets(), "fonts/Cordoba.ttf");

        String Lang=inflater.getContext().getResources().getString(R.string.direction);
        lblItemName.setText(Lang.contains("ltr")?Branches.get(position).EnglishBranchName:Branches.get(position).ArabicBranchName);
        lblItemName.setTypeface(typeface);

        // Putting BranchID on the tag lets the branch ID be read back from the selected row view
        // instead of being looked up by position.
        mySpinner.setTag(Branches.get(position).BranchID);

        return  mySpinner;
    }
}
