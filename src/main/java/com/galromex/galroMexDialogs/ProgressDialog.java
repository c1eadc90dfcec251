/*
 * A full-screen loading dialog that the user cannot dismiss. It inflates the progress layout and
 * mirrors it for the text direction the resources report, using the Cordoba font only in
 * right-to-left mode.
 */
package com.galromex.galroMexDialogs;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galromex.progressbar.R;

public class ProgressDialog extends DialogFragment {
    View progressView;
    LinearLayout progressBarLayout;
    TextView lblLoading;

    /**
     * DialogFragment needs a public no-argument constructor so the system can recreate it.
     */
    public ProgressDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Typeface font = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/Cordoba.ttf");
        progressView = inflater.inflate(R.layout.progress_dialog_layout, container, false);
        progressBarLayout = progressView.findViewById(R.id.progressBarLayout);
        lblLoading = progressView.findViewById(R.id.txtLoadingText);
        // setCancelable(false) blocks the back button, and the next line blocks taps outside, so
        // only code can close the dialog.
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        if (getResources().getString(R.string.direction).contains("ltr")) {
            progressBarLayout.setTextDirection(View.TEXT_DIRECTION_LTR);
            progressBarLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        } else {
            // The label gets the Cordoba font only in right-to-left mode.
            lblLoading.setTypeface(font);
            progressBarLayout.setTextDirection(View.TEXT_DIRECTION_RTL);
            progressBarLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        return progressView;
    }
}
