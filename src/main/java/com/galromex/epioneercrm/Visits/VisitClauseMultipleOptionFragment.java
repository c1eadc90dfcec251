/*
 * Shows one visit clause's options as checkboxes in a dialog and reports the clause to its target
 * fragment when closed or submitted. setClause must be called before the view is built; without a
 * clause there is no title and there are no options. Each checkbox carries its option as its tag,
 * and toggling one writes IsSelected back into the clause's own options, so the clause handed to
 * the listener already holds the user's choices.
 */
package com.galromex.epioneercrm.Visits;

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

import com.galromex.crmdomain.ent.visits.VisitClause;
import com.galromex.crmdomain.ent.visits.VisitClauseOption;
import com.galromex.epioneercrm.Interface.OnVisitMultipleOptionSubmitListener;
import com.galromex.epioneercrm.R;

public class VisitClauseMultipleOptionFragment extends DialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private VisitClause clause;

    private TextView lblDialogTitle;
    private TextView btnCloseDialog;

    private LinearLayout optionsContainer;

    private TextView btnSubmit;

    private OnVisitMultipleOptionSubmitListener mListener;

    private String direction;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.visit_clause_multiple_options_fragment, container, false);

        // The font is loaded from assets on every view creation. The direction string decides
        // whether English or Arabic names are shown.
        Typeface typeface = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/Cordoba.ttf");
        direction = inflater.getContext().getResources().getString(R.string.direction);
        // The dialog cannot be dismissed by the back key or a touch outside; the buttons only
        // notify the listener.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.CustomDialogAnimation;

        lblDialogTitle = (TextView) view.findViewById(R.id.lblDialogTitle);
        btnCloseDialog = (TextView) view.findViewById(R.id.btnCloseDialog);

        optionsContainer = (LinearLayout) view.findViewById(R.id.optionsContainer);

        btnSubmit = (TextView)view.findViewById(R.id.btnSubmit);

        lblDialogTitle.setTypeface(typeface);

        btnSubmit.setTypeface(typeface);

        btnCloseDialog.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        if(clause != null) {
            lblDialogTitle.setText("ltr".equals(direction) ? clause.EnglishClauseName : clause.ArabicClauseName);
        }

        if(clause != null) {
            // Options are added in the order of the clause's list, one checkbox each.
            for(VisitClauseOption option : clause.Options) {
                CheckBox cb = new CheckBox(getContext());
                cb.setText("ltr".equals(direction) ? option.EnglishOptionName : option.ArabicOptionName);
                cb.setTypeface(typeface);
                // The initial checked state comes from the option, so reopening the dialog shows
                // earlier toggles.
                cb.setChecked(option.IsSelected);
                cb.setTag(option);
                // Checkboxes are right-to-left unless the direction string is "ltr".
                cb.setLayoutDirection("ltr".equals(direction) == false ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
                cb.setOnCheckedChangeListener(this);
                optionsContainer.addView(cb);
            }
        }

        return view;
    }

    public void setClause(VisitClause clause) {
        this.clause = clause;
    }

    @Override
    public void onClick(View v) {
        // Both buttons hand back the same clause object; the flag is false for close and true for
        // submit.
        int id = v.getId();
        if(id == btnCloseDialog.getId()) {
            mListener.OnVisitMultipleOptionSubmit(clause, false);
        } else if(id == btnSubmit.getId()) {
            mListener.OnVisitMultipleOptionSubmit(clause, true);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Options are matched by OptionID, so every option in the clause sharing that ID takes the
        // new state.
        if(buttonView.getTag() instanceof VisitClauseOption) {
            VisitClauseOption option = (VisitClauseOption) buttonView.getTag();
            for(VisitClauseOption clauseOption : clause.Options) {
                if(clauseOption.OptionID == option.OptionID) {
                    clauseOption.IsSelected = isChecked;
                }
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The listener comes from the target fragment, not the host activity, so callers must set
        // a target that implements the interface.
        if(getTargetFragment() instanceof OnVisitMultipleOptionSubmitListener) {
            mListener = (OnVisitMultipleOptionSubmitListener)getTargetFragment();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
