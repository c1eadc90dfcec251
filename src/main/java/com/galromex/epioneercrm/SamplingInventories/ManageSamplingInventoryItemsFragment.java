/*
 * Lists the items of one sampling inventory in a RecyclerView, 15 at a time, and loads the next
 * range when the NestedScrollView reaches its bottom. setSamplingInventory must run before
 * onCreateView. The adapter is built on the inventory's own Items list, so each load is followed
 * by a refresh. Tapping an item toggles IsExist, saves the item locally and notifies the parent
 * listener, which refreshes the totals.
 */
package com.galromex.epioneercrm.SamplingInventories;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galromex.crmdomain.ent.sampling.SamplingInventory;
import com.galromex.crmdomain.ent.sampling.SamplingInventoryItem;
import com.galromex.epioneercrm.Adapters.SamplingInventoryItemsAdapter;
import com.galromex.epioneercrm.Interface.OnRecyclerViewItemClickListener;
import com.galromex.epioneercrm.Interface.OnSamplingInventoryItemChangedListener;
import com.galromex.epioneercrm.R;

public class ManageSamplingInventoryItemsFragment extends Fragment implements OnRecyclerViewItemClickListener, NestedScrollView.OnScrollChangeListener {

    private OnSamplingInventoryItemChangedListener mListener;

    //Views
    private RecyclerView recyclerViewItems;
    private SamplingInventory samplingInventory;
    private SamplingInventoryItemsAdapter itemsAdapter;
    private NestedScrollView scrollItemsView;
    private ProgressBar progress_bar;
    private LinearLayoutManager linearManager;

    /**
     * currentPage is zero-based; the range loaded is currentPage times currentPageSize up to one
     * page further.
     */
    private int currentPage, currentPageSize;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.manage_sampling_inventory_items_fragment, container, false);
        recyclerViewItems = fragmentView.findViewById(R.id.recyclerViewItems);
        scrollItemsView = fragmentView.findViewById(R.id.scrollItemsView);
        progress_bar = fragmentView.findViewById(R.id.progress_bar);

        recyclerViewItems.setHasFixedSize(true);
        linearManager = new LinearLayoutManager(getContext());
        recyclerViewItems.setLayoutManager(linearManager);

        scrollItemsView.setOnScrollChangeListener(this);

        // Reset on every view creation, and Items is cleared below, so a recreated view reloads
        // from page 0.
        currentPage = 0;
        currentPageSize = 15;

        if (samplingInventory != null) {

            samplingInventory.Items.clear();

            itemsAdapter = new SamplingInventoryItemsAdapter(samplingInventory.Items, this);
            recyclerViewItems.setAdapter(itemsAdapter);

            setItems();

        }

        return fragmentView;
    }

    /**
     * The listener is set only if the parent implements OnSamplingInventoryItemChangedListener;
     * otherwise item clicks are not reported upward.
     */
    public void setSamplingInventory(SamplingInventory samplingInventory, Fragment parentFragment) {
        this.samplingInventory = samplingInventory;

        if (parentFragment instanceof OnSamplingInventoryItemChangedListener) {
            mListener = (OnSamplingInventoryItemChangedListener) parentFragment;
        }

    }

    /**
     * Matches by ProductID and copies IsExist and EntryTypeID onto each matching item already
     * loaded. Items in pages not yet loaded are not touched.
     */
    public void updateItem(SamplingInventoryItem item) {

        for (SamplingInventoryItem inventoryItem : samplingInventory.Items) {

            if (inventoryItem.ProductID == item.ProductID) {

                inventoryItem.IsExist = item.IsExist;
                inventoryItem.EntryTypeID = item.EntryTypeID;

            }

        }

        refreshItems();

    }

    /**
     * For example, page 2 with size 15 requests indices 30 to 45. It also hides the progress bar
     * that onScrollChange shows.
     */
    private void setItems() {

        int startIndex = currentPage * currentPageSize;
        int endIndex = startIndex + currentPageSize;
        samplingInventory.getLocalSamplingInventoryItem(startIndex, endIndex);
        itemsAdapter.refreshEvents();

        progress_bar.setVisibility(View.GONE);

    }

    public void refreshItems() {
        itemsAdapter.refreshEvents();
    }

    @Override
    public void onRecyclerViewItemClick(int position) {

        // Ignores positions outside the currently loaded list.
        if (samplingInventory.Items.size() > position && position > -1) {

            SamplingInventoryItem currentItem = samplingInventory.Items.get(position);
            if (currentItem != null) {
                // Flips presence and sets EntryTypeID to 1 whichever way it flipped, then saves
                // the item locally before refreshing.
                currentItem.IsExist = !currentItem.IsExist;
                currentItem.EntryTypeID = 1;
                samplingInventory.manageLocalItem(currentItem);
                refreshItems();
                if (mListener != null) {
                    mListener.OnSamplingInventoryItemChanged();
                }
            }

        }

    }

    @Override
    public void onScrollChange(NestedScrollView nestedScrollView, int i, int scrollY, int i2, int i3) {

        // Bottom is reached when scrollY equals content height minus viewport height. For example,
        // 2000 minus 800 gives 1200; it must match exactly.
        if (scrollY == (nestedScrollView.getChildAt(0).getMeasuredHeight() - nestedScrollView.getMeasuredHeight())) {

            samplingInventory.refreshLocalSummary();

            // Loads more only while the summary's TotalItems exceeds the loaded count. For
            // example, with 40 total and 30 loaded, page 2 is requested.
            if (samplingInventory.TotalItems > samplingInventory.Items.size()) {

                progress_bar.setVisibility(View.VISIBLE);
                currentPage++;
                setItems();

            }

        }

    }

    /**
     * Clicks that carry an action type are not handled here.
     */
    @Override
    public void onRecyclerViewItemClick(int celectedIndex, String actionType) {

    }

}
