/*
 * Feeds a list of City objects to a list or spinner widget through BaseAdapter. The count and
 * items come straight from the held list, the item ID is the city's CityID, and each row inflated
 * from visit_list_item_layout shows the English or Arabic city name in the Cordoba font.
 */
package com.galromex.epioneercrm.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galromex.crmdomain.lkp.City;
import com.galromex.epioneercrm.R;

import java.util.ArrayList;

public class CityAdapter extends BaseAdapter
{
    /**
     * Replaced by the constructor's list; getCount, getItem and getItemId all read it by position.
     */
    ArrayList<City> Cities=new ArrayList<>();
    Context layoutContext;

    public CityAdapter(ArrayList<City> data, Context context)
    {
        this.Cities=data;
        this.layoutContext=context;
    }

    @Override
    public int getCount() {
        return Cities.size();
    }

    @Override
    public Object getItem(int position) {
        return Cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returning CityID makes the selected item's ID the city ID rather than its position.
        return Cities.get(position).CityID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View myView = View.inflate(layoutContext, R.layout.visit_list_item_layout,null);


        TextView lblItemName;
        Typeface typeface = Typeface.createFromAsset(layoutContext.getAssets(), "fonts/Cordoba.ttf");

        // The English name is shown when the direction string contains "ltr", the Arabic name
        // otherwise.
        String itemName = layoutContext.getResources().getString(R.string.direction).contains("ltr")? Cities.get(position).EnglishCityName:Cities.get(position).ArabicCityName;
        lblItemName=myView.findViewById(R.id.lblItemName);
        lblItemName.setText(itemName);
        lblItemName.setTypeface(typeface);
        return myView;
    }

}
