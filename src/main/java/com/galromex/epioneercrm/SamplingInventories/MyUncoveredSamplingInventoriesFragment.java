/*
 * Lists the logged-in user's open sampling inventories, with no filter controls. setLoggedUser
 * creates a fresh search form that carries the user's token. Each onCreateView builds a new list
 * and adapter, then starts MyOpenedAsync, which shows the loader, fetches the open inventories in
 * the background and passes them to the adapter. Unlike the filtered list, nothing is kept between
 * view creations, so every rebuilt view fetches again.
 */
package com.galromex.epioneercrm.SamplingInventories;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galromex.crmdomain.ent.sampling.SamplingInventory;
import com.galromex.crmdomain.ent.sampling.SamplingInventorySearchForm;
import com.galromex.epioneercrm.Adapters.SamplingInventoryAdapter;
import com.galromex.epioneercrm.Domain.SYS.LoggedUser;
import com.galromex.epioneercrm.R;

import java.util.ArrayList;

public class MyUncoveredSamplingInventoriesFragment extends Fragment {
    // My Data
    private ArrayList<SamplingInventory> Inventories;
    private LoggedUser loggedUser;
    private SamplingInventorySearchForm inventorySearchForm;

    // Typeface
    private Typeface font;
    private String direction;
    // loader
    private RelativeLayout loaderContainer;
    // recycler view
    private LinearLayoutManager linearManager;
    private RecyclerView recyclerViewSamplingInventories;
    private SamplingInventoryAdapter samplingAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.my_uncovered_sampling_inventories_fragment, container, false);
        font = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/Cordoba.ttf");
        direction = inflater.getContext().getResources().getString(R.string.direction);

        recyclerViewSamplingInventories = (RecyclerView) view.findViewById(R.id.recyclerViewSamplingInventories);

        loaderContainer = (RelativeLayout) view.findViewById(R.id.loaderContainer);

        recyclerViewSamplingInventories.setHasFixedSize(true);
        linearManager = new LinearLayoutManager(getContext());
        recyclerViewSamplingInventories.setLayoutManager(linearManager);
        // A new empty list and adapter on each view creation means earlier results are never
        // shown; they always come from a new fetch.
        this.Inventories = new ArrayList<>();
        this.samplingAdapter = new SamplingInventoryAdapter(Inventories, getContext());
        recyclerViewSamplingInventories.setAdapter(samplingAdapter);

        MyOpenedAsync myOpenedAsync = new MyOpenedAsync();
        myOpenedAsync.execute();
        return view;
    }

    public void setLoggedUser(LoggedUser _user) {
        // Each call replaces the form, so no earlier state carries over.
        inventorySearchForm = new SamplingInventorySearchForm();
        this.loggedUser = _user;
        inventorySearchForm.token = _user.Token;
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and switch between the loader and the
     * list; only the fetch runs in the background.
     */
    public class MyOpenedAsync extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loaderContainer.setVisibility(View.VISIBLE);
            recyclerViewSamplingInventories.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... strings) {
            // If setLoggedUser was never called, the fetch is skipped and onPostExecute refreshes
            // the adapter with the empty list from onCreateView.
            if (inventorySearchForm == null) {
                return null;
            }
            // Replaces the Inventories reference rather than filling the list the adapter was
            // built with, so refreshEvents must be given the new list.
            Inventories = inventorySearchForm.GetMyOpenedInventoryResult(getContext());
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The data is refreshed before the list is shown, so it never appears with stale or
            // empty rows.
            samplingAdapter.refreshEvents(Inventories);
            loaderContainer.setVisibility(View.GONE);
            recyclerViewSamplingInventories.setVisibility(View.VISIBLE);
        }
    }
}
