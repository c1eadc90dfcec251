/*
 * Supplies the screen for adding a return order by inflating its layout into the container without
 * attaching it.
 */
package com.galromex.epioneercrm.ReturnOrders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.galromex.epioneercrm.R;

public class AddReturnOrderFragment extends Fragment  {

    /**
     * An empty public constructor lets the system recreate the fragment.
     */
    public AddReturnOrderFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.add_return_order_fragment, container, false);
    }
}
