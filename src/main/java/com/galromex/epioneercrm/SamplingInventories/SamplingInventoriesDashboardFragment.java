/*
 * Shows a dashboard of sampling-inventory counts as tappable cards and turns each tap into a named
 * screen request sent to the host activity. setData must be called before the view is created. The
 * user's AddVisits and SupervisingVisits flags choose which card groups appear, and the user's
 * token feeds the load. On a fresh view, LoadDashboardAsync fills the SamplingInventoryDashboard
 * and the list of inventories open on the device off the main thread, then setValues writes the
 * counts and switches the first card between add and manage mode. When the dashboard object
 * survives from an earlier view, its last values are redrawn at once, and the reload is skipped if
 * isBackStack was set.
 */
package com.galromex.epioneercrm.SamplingInventories;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.galromex.crmdomain.ent.sampling.SamplingInventory;
import com.galromex.crmdomain.ent.sampling.SamplingInventoryDashboard;
import com.galromex.epioneercrm.Domain.SYS.LoggedUser;
import com.galromex.epioneercrm.Interface.OnFragmentRequestListener;
import com.galromex.epioneercrm.R;

import java.util.ArrayList;

public class SamplingInventoriesDashboardFragment extends Fragment implements View.OnClickListener  {
    private LoggedUser loggedUser;
    private Typeface font;
    private String direction;
    private RelativeLayout loaderContainer;


    private ScrollView samplingInventoriesDashboardContainer;
    private LinearLayout supervisingSamplingInventoriesContainer;
    private LinearLayout myInventoriesContainer;
    private LinearLayout mySamplingInventoriesViewerContainer;

    private ImageView AddNewSamplingIcon;
    private TextView lblAddSamplingTitle;
    private TextView lblAddSamplingDetails;

    private TextView lblMyUncoveredSamplingInventoriesTitle;
    private TextView lblMyUncoveredSamplingInventoriesDetails;

    private TextView lblMyMonthlySamplingInventoriesTitle;
    private TextView lblMyMonthlySamplingInventoriesDetails;

    private TextView lblMySamplingInventoriesTitle;
    private TextView lblMySamplingInventoriesDetails;

    private TextView lblAllMonthlySamplingInventoriesTitle;
    private TextView lblAllMonthlySamplingInventoriesDetails;

    private TextView lblTotalSamplingInventoriesTitle;
    private TextView lblTotalSamplingInventoriesDetails;


    private CardView cardAddNewSampling;
    private CardView cardUncoveredInventories;
    private CardView cardMyMonthlySamplingInventories;
    private CardView cardMySamplingInventories;
    private CardView cardAllMonthlySamplingInventories;
    private CardView cardAllSamplingInventories;

    /**
     * Kept while the fragment instance lives, across view re-creation; it is null only before the
     * first onCreateView, which is how that method tells a first view from a returning one.
     */
    private SamplingInventoryDashboard dashboard;
    /**
     * Set by setData; when true, onCreateView starts no new load and relies on the retained
     * dashboard values.
     */
    private boolean isBackStack = false;
    /**
     * Inventories currently open on this device; when non-empty, the first entry's InventoryID
     * becomes the add card's tag, which switches that card to manage mode.
     */
    private ArrayList<SamplingInventory> openedSamplingInventories;
    /**
     * Used to query the open inventories; onCreateView replaces it only after its else branch has
     * read it, so that branch uses the previous view's instance.
     */
    private SamplingInventory samplingInventory;


    /**
     * Host activity, set in onAttach and cleared in onDetach; both onFragmentRequest methods drop
     * requests while it is null.
     */
    private OnFragmentRequestListener mListener;
    /**
     * Binds every card and label, shows or hides card groups by the user's permissions, then
     * either redraws retained values or starts a fresh load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sampling_inventories_dashboard, container, false);
        // The font is loaded from assets on each view creation and applied by setInputFonts.
        font = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/Cordoba.ttf");
        direction = inflater.getContext().getResources().getString(R.string.direction);

        loaderContainer = (RelativeLayout) view.findViewById(R.id.loaderContainer);

        samplingInventoriesDashboardContainer = (ScrollView)view.findViewById(R.id.samplingInventoriesDashboardContainer);
        supervisingSamplingInventoriesContainer = (LinearLayout)view.findViewById(R.id.supervisingSamplingInventoriesContainer);
        myInventoriesContainer = (LinearLayout)view.findViewById(R.id.myInventoriesContainer);
        mySamplingInventoriesViewerContainer = (LinearLayout)view.findViewById(R.id.mySamplingInventoriesViewerContainer);

        cardAddNewSampling = (CardView)view.findViewById(R.id.cardAddNewSampling);
        cardUncoveredInventories = (CardView)view.findViewById(R.id.cardUncoveredInventories);
        cardMyMonthlySamplingInventories = (CardView)view.findViewById(R.id.cardMyMonthlySamplingInventories);
        cardMySamplingInventories = (CardView)view.findViewById(R.id.cardMySamplingInventories);
        cardAllMonthlySamplingInventories = (CardView)view.findViewById(R.id.cardAllMonthlySamplingInventories);
        cardAllSamplingInventories = (CardView)view.findViewById(R.id.cardAllSamplingInventories);


        AddNewSamplingIcon = (ImageView)view.findViewById(R.id.AddNewSamplingIcon);
        lblAddSamplingTitle = (TextView)view.findViewById(R.id.lblAddSamplingTitle);
        lblAddSamplingDetails = (TextView)view.findViewById(R.id.lblAddSamplingDetails);

        lblMyUncoveredSamplingInventoriesTitle = (TextView)view.findViewById(R.id.lblMyUncoveredSamplingInventoriesTitle);
        lblMyUncoveredSamplingInventoriesDetails = (TextView)view.findViewById(R.id.lblMyUncoveredSamplingInventoriesDetails);

        lblMyMonthlySamplingInventoriesTitle = (TextView)view.findViewById(R.id.lblMyMonthlySamplingInventoriesTitle);
        lblMyMonthlySamplingInventoriesDetails = (TextView)view.findViewById(R.id.lblMyMonthlySamplingInventoriesDetails);

        lblMySamplingInventoriesTitle = (TextView)view.findViewById(R.id.lblMySamplingInventoriesTitle);
        lblMySamplingInventoriesDetails = (TextView)view.findViewById(R.id.lblMySamplingInventoriesDetails);

        lblAllMonthlySamplingInventoriesTitle = (TextView)view.findViewById(R.id.lblAllMonthlySamplingInventoriesTitle);
        lblAllMonthlySamplingInventoriesDetails = (TextView)view.findViewById(R.id.lblAllMonthlySamplingInventoriesDetails);

        lblTotalSamplingInventoriesTitle = (TextView)view.findViewById(R.id.lblTotalSamplingInventoriesTitle);
        lblTotalSamplingInventoriesDetails = (TextView)view.findViewById(R.id.lblTotalSamplingInventoriesDetails);


        cardAddNewSampling.setOnClickListener(this);
        cardUncoveredInventories.setOnClickListener(this);
        cardMyMonthlySamplingInventories.setOnClickListener(this);
        cardMySamplingInventories.setOnClickListener(this);
        cardAllMonthlySamplingInventories.setOnClickListener(this);
        cardAllSamplingInventories.setOnClickListener(this);

        // loggedUser comes from setData, which must run first; AddVisits controls both personal
        // containers and SupervisingVisits controls the supervising one.
        myInventoriesContainer.setVisibility(loggedUser.AddVisits ? View.VISIBLE : View.GONE);
        mySamplingInventoriesViewerContainer.setVisibility(loggedUser.AddVisits ? View.VISIBLE : View.GONE);
        supervisingSamplingInventoriesContainer.setVisibility(loggedUser.SupervisingVisits ? View.VISIBLE : View.GONE);

        // A null dashboard means this is the first view; otherwise the old counts are shown right
        // away instead of waiting for a load.
        if(dashboard == null){
            dashboard = new SamplingInventoryDashboard(getContext());
        } else{
            // the add card follows the inventories open on this device now
            openedSamplingInventories = samplingInventory.getOpeningSamplingInventories();
            setValues();
        }
        // Created after the else branch, so each view gets a fresh instance for the background
        // query.
        samplingInventory = new SamplingInventory(getContext());

        setInputFonts();

        // Any case other than a return from the back stack reloads, which hides the cards behind
        // the loader until the load finishes.
        if(isBackStack == false) {
            new LoadDashboardAsync().execute();
        }



        return view;
    }

    /**
     * Runs on the main thread, either straight from onCreateView or from onPostExecute. Each count
     * is followed by a space and the localized count label, so MyInventories 7 becomes "7 " plus
     * that label. The add card's mode is then chosen from openedSamplingInventories.
     */
    private void setValues(){
        Integer sampleInventories = dashboard.MyTodayInventories;
        String dailyInventories = getResources().getString(R.string.sampling_count_title);


        lblMyUncoveredSamplingInventoriesDetails.setText(dashboard.MyUncoveredInventories + " " + getResources().getString(R.string.sampling_count_title));
        lblMyMonthlySamplingInventoriesDetails.setText(dashboard.MyMonthlyInventories + " " + getResources().getString(R.string.sampling_count_title));
        lblMySamplingInventoriesDetails.setText(dashboard.MyInventories + " " + getResources().getString(R.string.sampling_count_title));
        lblAllMonthlySamplingInventoriesDetails.setText(dashboard.AllMonthlyInventories + " " + getResources().getString(R.string.sampling_count_title));
        lblTotalSamplingInventoriesDetails.setText(dashboard.AllInventories + " " + getResources().getString(R.string.sampling_count_title));

        // With several open inventories, only the one at index 0 becomes the tag. An empty list
        // stores 0, which onClick reads as add mode.
        if (openedSamplingInventories.size() > 0) {
            lblAddSamplingTitle.setText(getResources().getString(R.string.manage_sampling_inventory_title));
            lblAddSamplingDetails.setText(getResources().getString(R.string.manage_sampling_inventory_details));
            AddNewSamplingIcon.setImageResource(R.drawable.ic_edit_white_24dp);
            cardAddNewSampling.setTag(openedSamplingInventories.get(0).InventoryID);
        } else {
            lblAddSamplingTitle.setText(getResources().getString(R.string.add_sampling_inventory_title));
            lblAddSamplingDetails.setText(getResources().getString(R.string.add_sampling_inventory_details));
            AddNewSamplingIcon.setImageResource(R.drawable.ic_add_white_24dp);
            cardAddNewSampling.setTag(0);
        }

    }


    /**
     * onCreateView and the background load read loggedUser with no null check, so this must run
     * before the view is created. Passing true for isBackStack makes the next onCreateView skip
     * the reload.
     */
    public void setData(LoggedUser user, boolean isBackStack) {
        loggedUser = user;
        this.isBackStack = isBackStack;
    }

    private void setInputFonts() {

        lblAddSamplingTitle.setTypeface(font);
        lblAddSamplingDetails.setTypeface(font);
        lblMyUncoveredSamplingInventoriesTitle.setTypeface(font);
        lblMyUncoveredSamplingInventoriesDetails.setTypeface(font);
        lblMyMonthlySamplingInventoriesTitle.setTypeface(font);
        lblMyMonthlySamplingInventoriesDetails.setTypeface(font);
        lblMySamplingInventoriesTitle.setTypeface(font);
        lblMySamplingInventoriesDetails.setTypeface(font);
        lblAllMonthlySamplingInventoriesTitle.setTypeface(font);
        lblAllMonthlySamplingInventoriesDetails.setTypeface(font);
        lblTotalSamplingInventoriesTitle.setTypeface(font);
        lblTotalSamplingInventoriesDetails.setTypeface(font);
    }

    /**
     * Each card is matched by its view id and forwards one fixed screen name to the host; the add
     * card is the only one that also passes an inventory id.
     */
    @Override
    public void onClick(View v) {

        if(v.getId() == cardAddNewSampling.getId()){
                    // the tag holds the id of the opened inventory, or 0 when none is open
                    int inventoryId = (Integer)cardAddNewSampling.getTag();
                    // A tag of 42 requests ManageSamplingInventory for inventory 42; a tag of 0
                    // requests AddNewSampling.
                    if(inventoryId > 0) {
                        onFragmentRequest("ManageSamplingInventory", inventoryId);
                    } else {
                        onFragmentRequest("AddNewSampling");
                    }
        }
        if(v.getId() == cardUncoveredInventories.getId()){
            onFragmentRequest("UncoveredSamplingInventory");
        }
        if(v.getId() == cardMyMonthlySamplingInventories.getId()){
            onFragmentRequest("MyMonthlySamplingInventories");
        }
        if(v.getId() == cardMySamplingInventories.getId()){
            onFragmentRequest("MySamplingInventories");
        }
        if(v.getId() == cardAllMonthlySamplingInventories.getId()){
            onFragmentRequest("AllMonthlySamplingInventories");
        }
        if(v.getId() == cardAllSamplingInventories.getId()){
            onFragmentRequest("AllSamplingInventories");
        }
    }

    /**
     * Forwards to the host only while attached; once onDetach has cleared mListener, the request
     * is dropped without notice.
     */
    public void onFragmentRequest(String screenTitle, int inventoryId){
        if(mListener != null){
            mListener.OnFragmentRequest(screenTitle, inventoryId);
        }
    }

    /**
     * Same as the two-argument form, for screens that need no inventory id.
     */
    public void onFragmentRequest(String screenTitle){
        if(mListener != null){
            mListener.OnFragmentRequest(screenTitle);
        }
    }

    /**
     * The host must implement OnFragmentRequestListener; attaching to any other context throws a
     * RuntimeException before any view is created.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentRequestListener) {
            mListener = (OnFragmentRequestListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference stops clicks that arrive after detach from reaching the old
        // activity.
        mListener = null;
    }

    /**
     * doInBackground returns null on every path, so onPostExecute redraws the same way after
     * success or failure, using whatever values the dashboard and the list hold.
     */
    public class LoadDashboardAsync extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            // Reset on the main thread before the background work, so the add card falls back to
            // add mode if the query below fails or is never reached.
            openedSamplingInventories = new ArrayList<SamplingInventory>();
            // The loader stays visible and the cards stay hidden until onPostExecute swaps them
            // back.
            loaderContainer.setVisibility(View.VISIBLE);
            samplingInventoriesDashboardContainer.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... strings) {
            String status = "";
            try {
                // Fills the shared dashboard object in place using the user's token; if this
                // throws, the open-inventory query after it is skipped.
                dashboard.getDashboard(loggedUser.Token);
                openedSamplingInventories = samplingInventory.getOpeningSamplingInventories();
            } catch (Exception ex) {
                status = "حدث خطأ";
                publishProgress(status);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // A dashboard left before its load ends has no resources to show it with.
            if (getActivity() == null) return;
            loaderContainer.setVisibility(View.GONE);
            samplingInventoriesDashboardContainer.setVisibility(View.VISIBLE);
            setValues();
        }
    }

}
