/*
 * Fragment that only inflates the add_payment_voucher_fragment layout and returns it, with no
 * state, listeners or data bound to the view.
 */
package com.galromex.epioneercrm.Vouchers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.galromex.epioneercrm.R;

public class AddPaymentVoucherFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.add_payment_voucher_fragment, container, false);
    }

}
