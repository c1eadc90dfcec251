/*
 * Shows a non-cancelable dialog with one checkbox per SelectControl and reports the list back to a
 * target fragment. The caller passes the list and title through setInput before the view is
 * created, because onCreateView builds the checkboxes and title from them. Each checkbox carries
 * its SelectControl as a tag, and toggling it writes IsSelected straight into the shared list.
 * Both buttons hand that same list to the listener, with true for submit and false for close.
 */
package com.galromex.epioneercrm.Dialogs;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galromex.epioneercrm.Domain.LKP.SelectControl;
import com.galromex.epioneercrm.Interface.OnMultiSelectSpinnerChangedListener;
import com.galromex.epioneercrm.R;

import java.util.ArrayList;

public class MultiSelectSpinnerDialogFragment extends DialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView lblDialogTitle, btnCloseDialog;
    private TextView btnSubmit;
    /**
     * Once setInput runs, this is the caller's own list object, so selection changes made here are
     * visible to the caller.
     */
    private ArrayList<SelectControl> Items = new ArrayList<>();
    private LinearLayout optionsContainer;
    private String direction,title;
    /**
     * Stays null unless the target fragment implements OnMultiSelectSpinnerChangedListener when
     * the dialog attaches.
     */
    private OnMultiSelectSpinnerChangedListener mListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.multi_select_spinner_dialog_fragment, container , false);
        Typeface appFont = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/Cordoba.ttf");
        direction = inflater.getContext().getResources().getString(R.string.direction);
        // Only the two buttons end the dialog: neither a touch outside nor the back key cancels
        // it.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.CustomDialogAnimation;
        lblDialogTitle = (TextView) view.findViewById(R.id.lblDialogTitle);
        btnCloseDialog = (TextView) view.findViewById(R.id.btnCloseDialog);
        optionsContainer = (LinearLayout) view.findViewById(R.id.optionsContainer);
        btnSubmit = (TextView) view.findViewById(R.id.btnSubmit);

        lblDialogTitle.setTypeface(appFont);
        btnSubmit.setTypeface(appFont);

        btnCloseDialog.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        lblDialogTitle.setText(title);

        for (SelectControl select : Items) {
            CheckBox chkItem = new CheckBox(getContext());
            chkItem.setText(select.Text);
            chkItem.setTypeface(appFont);
            chkItem.setChecked(select.IsSelected);
            // The tag lets onCheckedChanged find which item a checkbox stands for.
            chkItem.setTag(select);

            chkItem.setOnCheckedChangeListener(this);

            optionsContainer.addView(chkItem);
        }
        return view;
    }

    /**
     * Must be called before the dialog's view is created, since the title and checkboxes are read
     * only in onCreateView.
     */
    public void setInput(ArrayList<SelectControl> items, String title){
        Items = items;
        this.title = title;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == btnCloseDialog.getId()){
            // Closing does not undo checkbox changes already written into Items; the false flag is
            // all that tells the listener the user did not submit.
            mListener.OnMultiSelectSpinnerChanged(Items,false);
        }else if(id == btnSubmit.getId()){
            mListener.OnMultiSelectSpinnerChanged(Items,true);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(buttonView.getTag() instanceof SelectControl){
            SelectControl tag = (SelectControl)buttonView.getTag();
            for (SelectControl item:Items) {
                // Updates every item whose Value compares equal by == to the toggled item's Value.
                if(item.Value == tag.Value){
                    item.IsSelected = isChecked;
                }
            }
            
        }

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if( getTargetFragment() instanceof OnMultiSelectSpinnerChangedListener){
            mListener = (OnMultiSelectSpinnerChangedListener) getTargetFragment();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
