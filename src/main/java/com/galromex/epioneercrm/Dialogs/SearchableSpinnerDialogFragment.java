/*
 * Shows a non-cancelable list of SelectControl items with a search box and passes the tapped item
 * to a target fragment. The caller sets the items, title, optional title size and target fragment
 * before the dialog attaches and creates its view. onCreateView shows at most 20 items, and each
 * text change rebuilds the adapter: non-empty text matches items' Text case-insensitively anywhere
 * in the full list, while empty text returns to the initial slice. Tapping an item clears the
 * search and notifies the listener that onAttach takes from the target fragment.
 */
package com.galromex.epioneercrm.Dialogs;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.galromex.epioneercrm.Adapters.SearchableSpinnerTextAdapter;
import com.galromex.epioneercrm.Domain.LKP.SelectControl;
import com.galromex.epioneercrm.R;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

public class SearchableSpinnerDialogFragment extends DialogFragment implements View.OnClickListener {

    private TextView lblSearchableSpinnerDialogTitle, btnClose;
    private TextInputLayout txtSearchTextContainer;
    private ArrayList<SelectControl> Items = new ArrayList<>();
    private ArrayList<SelectControl> displayedItems = new ArrayList<>();
    private ListView listSearchResult;
    private SearchableSpinnerTextAdapter searchableSpinnerTextAdapter;
    private OnItemSelectedListener mListener;
    private String dialogTitle, tag;
    /**
     * Read only in onAttach, so it has to be set through setItems or setFragment before the dialog
     * is attached.
     */
    private Fragment targetFragment;
    /**
     * Zero, the int default, keeps the layout's title size.
     */
    private int titleTextSize;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.searchable_spinner_fragment, container, false);
        Typeface appFont = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/Cordoba.ttf");
        String direction = inflater.getContext().getResources().getString(R.string.direction);
        lblSearchableSpinnerDialogTitle = (TextView) view.findViewById(R.id.lblSearchableSpinnerDialogTitle);
        btnClose = (TextView) view.findViewById(R.id.btnCloseSearchableSpinner);
        listSearchResult = (ListView) view.findViewById(R.id.listSearchResult);
        txtSearchTextContainer = (TextInputLayout) view.findViewById(R.id.txtSearchTextContainer);

        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);

        // Runs before the TextWatcher is added below, so it does not call filter.
        txtSearchTextContainer.getEditText().setText("");

        
        btnClose.setOnClickListener(this);
        lblSearchableSpinnerDialogTitle.setText(dialogTitle);
        if (titleTextSize != 0) {
            // The int is taken as scaled pixels, so 18 gives an 18sp title.
            lblSearchableSpinnerDialogTitle.setTextSize(titleTextSize);
        }
        lblSearchableSpinnerDialogTitle.setTypeface(appFont);
        txtSearchTextContainer.setTypeface(appFont);
        txtSearchTextContainer.getEditText().setTypeface(appFont);
        // The direction string resource picks the side the search text aligns to: left when it
        // contains "ltr", right otherwise.
        if(direction.contains("ltr")){
            txtSearchTextContainer.getEditText().setGravity(Gravity.LEFT);
        }else{
            txtSearchTextContainer.getEditText().setGravity(Gravity.RIGHT);
        }
        // Only the first 20 items are shown until the user types a search text
        if(Items.size() > 20){
            for (int i = 0; i < 20;i++){
                // For example, with 35 items the list shows items 0 to 19, while a search still
                // scans all 35.
                displayedItems.add(Items.get(i));
            }
        }else {
            // Here displayedItems becomes the same list object as Items, not a copy.
            displayedItems = Items;
        }

        searchableSpinnerTextAdapter = new SearchableSpinnerTextAdapter(getContext(), displayedItems);

        listSearchResult.setAdapter(searchableSpinnerTextAdapter);
        listSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taken from the current adapter, so the position refers to the filtered list on
                // screen.
                SelectControl selectControl = searchableSpinnerTextAdapter.getItem(position);
                onItemSelected(selectControl);
            }
        });

        txtSearchTextContainer.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return view;
    }

    private void filter(String text) {
        ArrayList<SelectControl> filteredData = new ArrayList<>();
        String caseText = text.toLowerCase();
        // Substring match after lowercasing both sides, so "ab" finds both "Cabin" and "ABC".
        if(caseText.length() > 0){
            for(SelectControl selectControl: this.Items) {
                if(selectControl.Text.toLowerCase().contains(caseText)){
                    filteredData.add(selectControl);
                }
            }
        }else{
            // Empty text restores the initial list of at most 20 items rather than all of Items.
            filteredData = this.displayedItems;
        }

        

        // A new adapter is built for each change; item clicks then read from this one.
        searchableSpinnerTextAdapter = new SearchableSpinnerTextAdapter(getContext(), filteredData);
        listSearchResult.setAdapter(searchableSpinnerTextAdapter);

    }

    public void setFragment(Fragment fragment){
        this.targetFragment = fragment;
    }

    public void setItems(ArrayList<SelectControl> items, Fragment fragment){
        this.Items = items;
        this.targetFragment = fragment;
    }

    /**
     * Leaves any target fragment set earlier unchanged.
     */
    public void setItems(ArrayList<SelectControl> items){
        this.Items = items;

    }

    public void setTitle(String title){
        this.dialogTitle = title;
    }

    public void setTitleFontSize(int size){
        this.titleTextSize = size;
    }

    private void btnClose_Click(View view) {
        getDialog().dismiss();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == btnClose.getId()){
            btnClose_Click(view);
        }
    }

    public void onItemSelected(SelectControl selectControl) {
        // With no listener found in onAttach, a tap does nothing, not even the text reset.
        if (mListener != null) {
            // Clearing the text fires filter with an empty string, so the list returns to its
            // initial items before the listener runs.
            txtSearchTextContainer.getEditText().setText("");
            mListener.OnItemSelected(selectControl);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A null target fragment passes this check and leaves mListener null, so taps are ignored;
        // a non-null one that does not implement OnItemSelectedListener throws.
        if ( targetFragment != null && !(targetFragment instanceof OnItemSelectedListener) ) {
            throw new RuntimeException(context.toString() + " must implement OnVisitSearchRequestListener");
        }
            mListener = (OnItemSelectedListener) targetFragment;
        
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnItemSelectedListener{
        void OnItemSelected(SelectControl selectControl);
    }
}
