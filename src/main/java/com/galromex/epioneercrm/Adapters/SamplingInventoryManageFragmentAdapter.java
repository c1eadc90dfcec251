/*
 * Feeds a two-page ViewPager2 in which position 1 is the items list fragment and any other
 * position, in practice 0, is the QR items fragment. Set the sampling inventory, user and sample
 * fragment before pages are created, because createFragment passes whatever is held at that
 * moment. The adapter keeps the last created instance of each page so that later setData,
 * updateItem and refreshItems calls can be forwarded to it. Before a page exists, those calls do
 * nothing.
 */
package com.galromex.epioneercrm.Adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.galromex.crmdomain.ent.sampling.SamplingInventory;
import com.galromex.crmdomain.ent.sampling.SamplingInventoryItem;
import com.galromex.epioneercrm.Domain.SYS.LoggedUser;
import com.galromex.epioneercrm.SamplingInventories.ManageSamplingInventoryItemsFragment;
import com.galromex.epioneercrm.SamplingInventories.ManageSamplingInventoryQRItemsFragment;

public class SamplingInventoryManageFragmentAdapter extends FragmentStateAdapter   {

    private SamplingInventory samplingInventory;
    private Fragment sampleFragment;
    private LoggedUser currentUser;
    private ManageSamplingInventoryItemsFragment itemsFragment;
    private ManageSamplingInventoryQRItemsFragment qrFragment;


    public SamplingInventoryManageFragmentAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    public void setSampleFragment(Fragment frag){
        sampleFragment = frag;
    }

    public void setSamplingInventory(SamplingInventory sInventory,LoggedUser aUser){
        samplingInventory = sInventory;
        currentUser = aUser;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Any position other than 1 gets a new QR fragment, so with two pages position 0 is QR and
        // position 1 is the items list. Each new instance replaces the stored reference.
        if(position != 1){
           qrFragment = new ManageSamplingInventoryQRItemsFragment();
           qrFragment.setData(currentUser,samplingInventory,sampleFragment);
           return qrFragment;
        }
        itemsFragment = new ManageSamplingInventoryItemsFragment();
        itemsFragment.setSamplingInventory(samplingInventory,sampleFragment);
        return itemsFragment;
    }



    @Override
    public int getItemCount() {
        // Fixed at two pages, matching the two branches in createFragment.
        return 2;
    }

    /**
     * Pushes new data only to pages already created. The stored inventory and user fields are not
     * changed here, so a page created later still gets the values from setSamplingInventory.
     */
    public void setData(LoggedUser aUser, SamplingInventory sInventory, Fragment sFragment){
        if(itemsFragment != null)
            itemsFragment.setSamplingInventory(sInventory,sFragment);

        if(qrFragment != null){
            qrFragment.setData(aUser, sInventory, sFragment);
        }
    }

    /**
     * Only the items page receives single-item updates and refreshes. The QR page is reached only
     * through setData.
     */
    public void updateItem(SamplingInventoryItem updateItem){
        if(itemsFragment != null)
            itemsFragment.updateItem(updateItem);
    }

    public void refreshItems() {
        if(itemsFragment != null)
            itemsFragment.refreshItems();
    }
}
