/*
 * Inflates the all_delivery_orders_fragment layout as the fragment's view, with no state or logic;
 * attachToRoot is false because the fragment manager attaches the view itself.
 */
package com.galromex.epioneercrm.DeliveryOrders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.galromex.epioneercrm.R;

public class AllDeliveryOrdersFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.all_delivery_orders_fragment, container, false);
    }

}
