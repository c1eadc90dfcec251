/*
 * Lists visits in a RecyclerView, filling each row with the visit number, date and times, the
 * localized customer, employee, branch, type and status names, and a background color taken from
 * the visit's own StatusColor. The fragment supplies the context for inflation, assets and
 * resources and is handed to each VisitViewHelper. The list is held by reference, so refreshEvents
 * redraws whatever the caller has put in it.
 */
package com.galromex.epioneercrm.Adapters;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galromex.crmdomain.ent.visits.Visit;
import com.galromex.epioneercrm.R;

import java.util.ArrayList;
import java.util.List;

public class VisitAdapter extends RecyclerView.Adapter<VisitViewHelper> {

    private List<Visit> itemList;


    private Fragment mFragment;

    /**
     * Leaves the list and fragment unset. Every other method here reads them, so only the
     * two-argument constructor gives a usable adapter.
     */
    public VisitAdapter() {
    }

    public VisitAdapter(ArrayList<Visit> visitArrayList, Fragment mFragment) {
        itemList = visitArrayList;
        this.mFragment = mFragment;
    }

    @NonNull
    @Override
    public VisitViewHelper onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(mFragment.getContext());
        View row = mInflater.inflate(R.layout.visit_list_item_layout, parent, false);
        return new VisitViewHelper(row, mFragment);
    }


    public void refreshEvents() {
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull VisitViewHelper holder, int position) {
        // The font and direction are read on every bind, and the fragment must still be attached
        // because its context is used each time.
        Typeface myTypeface = Typeface.createFromAsset(mFragment.getContext().getAssets(),  "fonts/Cordoba.ttf");
        // A direction value containing "ltr" selects the English fields; anything else selects the
        // Arabic ones.
        String mDir = mFragment.getContext().getResources().getString(R.string.direction);


        // For example, a VisitID of 42 is shown as "#42".
        holder.lblVisitNumber.setText("#" + itemList.get(position).VisitID);

        holder.lblVisitDate.setText(itemList.get(position).VisitDate);
        holder.lblCustomerName.setText(mDir.contains("ltr") ? itemList.get(position).EnglishCustomerName : itemList.get(position).ArabicCustomerName);
        holder.lblEmployeeName.setText(mDir.contains("ltr") ? itemList.get(position).EnglishEmployeeName : itemList.get(position).ArabicEmployeeName);
        holder.lblBranchName.setText(mDir.contains("ltr") ? itemList.get(position).EnglishBranchName : itemList.get(position).ArabicBranchName);
        holder.lblVisitType.setText(mDir.contains("ltr") ? itemList.get(position).EnglishTypeName : itemList.get(position).ArabicTypeName);
        holder.lblStartTime.setText(itemList.get(position).StartVisit);
        holder.lblEndTime.setText(itemList.get(position).FinishVisit);
        holder.lblVisitStatus.setText(mDir.contains("ltr") ? itemList.get(position).EnglishStatusName : itemList.get(position).ArabicStatusName);

        holder.setVisit(itemList.get(position));

        holder.lblVisitDate.setTypeface(myTypeface);
        holder.lblCustomerName.setTypeface(myTypeface);
        holder.lblVisitNumber.setTypeface(myTypeface);
        holder.lblVisitType.setTypeface(myTypeface);
        holder.lblBranchName.setTypeface(myTypeface);
        holder.lblEmployeeName.setTypeface(myTypeface);
        holder.lblStartTime.setTypeface(myTypeface);
        holder.lblEndTime.setTypeface(myTypeface);
        holder.lblVisitStatus.setTypeface(myTypeface);

        // StatusColor must be a string that Color.parseColor accepts, such as "#4caf50"; an
        // unparsable value throws during binding.
        holder.visitContainer.setBackgroundColor(Color.parseColor(itemList.get(position).StatusColor));

        // The menu button carries the visit as its tag so a click handler can get the row's visit
        // from the view itself.
        holder.btnMenu.setTag(itemList.get(position));
    }


    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
