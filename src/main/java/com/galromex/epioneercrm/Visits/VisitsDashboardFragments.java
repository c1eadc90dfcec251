/*
 * Shows the visits dashboard: six cards, each forwarding a route name to the host activity, with
 * visit counts from a UserDashboard that is loaded off the UI thread. setData must be called
 * before the view is created, because onCreateView reads the logged user's AddVisits and
 * SupervisingVisits flags to show or hide the card groups. The UserDashboard instance lives on the
 * fragment, so a recreated view shows its last counts at once, and an isBackStack of true skips
 * the reload. LoadDashboardAsync shows the loader, fetches with the user's token, then brings the
 * dashboard back and writes the counts.
 */
package com.galromex.epioneercrm.Visits;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.galromex.crmdomain.control.UserDashboard;
import com.galromex.epioneercrm.Domain.SYS.LoggedUser;
import com.galromex.epioneercrm.Interface.OnFragmentRequestListener;
import com.galromex.epioneercrm.R;

public class VisitsDashboardFragments extends Fragment implements View.OnClickListener {

    /**
     * Host activity set in onAttach and cleared in onDetach; card clicks are forwarded to it.
     */
    private OnFragmentRequestListener mListener;
    private Typeface font;
    private CardView cardAddNewVisits;
    private CardView cardOpenedVisits;
    private CardView cardMyMonthlyVisits;
    private CardView cardMyVisits;
    private CardView cardAllMonthlyVisits;
    private CardView cardAllVisits;
    private TextView lblAddVisitTitle;
    private TextView lblAddVisitsDetails;
    private TextView lblOpenedVisitsTitle;
    private TextView lblOpenedVisitsDetails;
    private TextView lblMyMonthlyVisitTitle;
    private TextView lblMyMonthlyVisitDetails;
    private TextView lblMyTotalVisitTitle;
    private TextView lblMyTotalVisitDetails;
    private TextView lblMonthlyVisitTitle;
    private TextView lblMonthlyVisitDetails;
    private TextView lblTotalVisitTitle;
    private TextView lblTotalVisitDetails;
    private RelativeLayout loaderContainer;
    private ScrollView visitsDashboardContainer;
    private String direction;
    /**
     * Kept across view recreations; null until the first onCreateView creates it.
     */
    private UserDashboard userDashboard;
    private LoggedUser loggedUser;
    private LinearLayout supervisingVisitsContainer;
    private LinearLayout myVisitsContainer;
    private LinearLayout myVisitsViewerContainer;

    /**
     * Set only through setData; when true, onCreateView starts no network load.
     */
    private boolean isBackStack = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.visits_dashboard_fragment, container, false);
        font = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/" + "Cordoba.ttf");
        direction = inflater.getContext().getResources().getString(R.string.direction);
        loaderContainer = view.findViewById(R.id.loaderContainer);
        visitsDashboardContainer = view.findViewById(R.id.visitsDashboardContainer);
        supervisingVisitsContainer = view.findViewById(R.id.supervisingVisitsContainer);
        myVisitsContainer = view.findViewById(R.id.myVisitsContainer);
        myVisitsViewerContainer = view.findViewById(R.id.myVisitsViewerContainer);

        cardAddNewVisits = view.findViewById(R.id.cardAddNewVisits);
        cardOpenedVisits = view.findViewById(R.id.cardOpenedVisits);
        cardMyMonthlyVisits = view.findViewById(R.id.cardMyMonthlyVisits);
        cardMyVisits = view.findViewById(R.id.cardMyVisits);
        cardAllMonthlyVisits = view.findViewById(R.id.cardAllMonthlyVisits);
        cardAllVisits = view.findViewById(R.id.cardAllVisits);
        lblAddVisitTitle = view.findViewById(R.id.lblAddVisitTitle);
        lblAddVisitsDetails = view.findViewById(R.id.lblAddVisitsDetails);
        lblOpenedVisitsTitle = view.findViewById(R.id.lblOpenedVisitsTitle);
        lblOpenedVisitsDetails = view.findViewById(R.id.lblOpenedVisitsDetails);
        lblMyMonthlyVisitTitle = view.findViewById(R.id.lblMyMonthlyVisitTitle);
        lblMyMonthlyVisitDetails = view.findViewById(R.id.lblMyMonthlyVisitDetails);
        lblMyTotalVisitTitle = view.findViewById(R.id.lblMyTotalVisitTitle);
        lblMyTotalVisitDetails = view.findViewById(R.id.lblMyTotalVisitDetails);
        lblMonthlyVisitTitle = view.findViewById(R.id.lblMonthlyVisitTitle);
        lblMonthlyVisitDetails = view.findViewById(R.id.lblMonthlyVisitDetails);
        lblTotalVisitTitle = view.findViewById(R.id.lblTotalVisitTitle);
        lblTotalVisitDetails = view.findViewById(R.id.lblTotalVisitDetails);

        cardAddNewVisits.setOnClickListener(this);
        cardOpenedVisits.setOnClickListener(this);
        cardMyMonthlyVisits.setOnClickListener(this);
        cardMyVisits.setOnClickListener(this);
        cardAllMonthlyVisits.setOnClickListener(this);
        cardAllVisits.setOnClickListener(this);

        // The AddVisits permission controls both groups of the user's own visit cards.
        myVisitsContainer.setVisibility(loggedUser.AddVisits ? View.VISIBLE : View.GONE);
        myVisitsViewerContainer.setVisibility(loggedUser.AddVisits ? View.VISIBLE : View.GONE);

        // The all-visits cards are shown only to users with SupervisingVisits.
        supervisingVisitsContainer.setVisibility(loggedUser.SupervisingVisits ? View.VISIBLE : View.GONE);

        // On the first creation the new dashboard holds no loaded counts, so no values are written
        // yet; on a later creation the kept counts are shown at once, before any reload.
        if(userDashboard == null){
            userDashboard = new UserDashboard(getContext());
        }else{
            setValues();
        }

        setInputFonts();

        // For example, setData(user, true) on a new fragment creates an empty dashboard and starts
        // no load, so the count labels keep their layout text.
        if(!isBackStack){
            new LoadDashboardAsync().execute();
        }

        return view;
    }

    /**
     * Each label is a count, a space, then a string resource; for example, MyTodayVisits of 4
     * gives "4 " followed by the today_visits_count_title text.
     */
    private void setValues() {
        lblAddVisitsDetails.setText(userDashboard.MyTodayVisits + " " +
                getResources().getString(R.string.today_visits_count_title));
        lblOpenedVisitsDetails.setText(userDashboard.MyOpenedVisits + " " +
                getResources().getString(R.string.visits_count_title));
        lblMyMonthlyVisitDetails.setText(userDashboard.MyMonthlyVisits + " " +
                getResources().getString(R.string.visits_count_title));
        lblMyTotalVisitDetails.setText(userDashboard.MyTotalVisits + " " +
                getResources().getString(R.string.visits_count_title));
        lblMonthlyVisitDetails.setText(userDashboard.MonthlyVisits + " " +
                getResources().getString(R.string.visits_count_title));
        lblTotalVisitDetails.setText(userDashboard.TotalVisits + " " +
                getResources().getString(R.string.visits_count_title));
    }

    /**
     * Must be called before the view is created; user must be non-null because onCreateView reads
     * its flags and the load uses its Token.
     */
    public void setData(LoggedUser user, boolean isBackStack) {
        this.loggedUser = user;
        this.isBackStack = isBackStack;
    }

    private void setInputFonts() {
        lblAddVisitTitle.setTypeface(font);
        lblAddVisitsDetails.setTypeface(font);
        lblOpenedVisitsTitle.setTypeface(font);
        lblOpenedVisitsDetails.setTypeface(font);
        lblMyMonthlyVisitTitle.setTypeface(font);
        lblMyMonthlyVisitDetails.setTypeface(font);
        lblMyTotalVisitTitle.setTypeface(font);
        lblMyTotalVisitDetails.setTypeface(font);
        lblMonthlyVisitTitle.setTypeface(font);
        lblMonthlyVisitDetails.setTypeface(font);
        lblTotalVisitTitle.setTypeface(font);
        lblTotalVisitDetails.setTypeface(font);
    }

    @Override
    public void onClick(View v) {
        // Each card's ID is checked in turn, and the route strings below are what the host's
        // OnFragmentRequest receives.
        if (v.getId() == cardOpenedVisits.getId()) {
            onFragmentRequest("MyOpenedVisits");
        }
        if (v.getId() == cardAddNewVisits.getId()) {
            onFragmentRequest("AddVisit");
        }
        if (v.getId() == cardMyMonthlyVisits.getId()) {
            onFragmentRequest("MyMonthlyVisits");
        }
        if (v.getId() == cardMyVisits.getId()) {
            onFragmentRequest("MyVisits");
        }
        if (v.getId() == cardAllMonthlyVisits.getId()) {
            onFragmentRequest("MonthlyVisits");
        }
        if (v.getId() == cardAllVisits.getId()) {
            onFragmentRequest("AllVisits");
        }
    }

    /**
     * After onDetach the listener is null, so a request made then is dropped without an error.
     */
    public void onFragmentRequest(String fragmentRequestURL) {
        if (mListener != null) {
            mListener.OnFragmentRequest(fragmentRequestURL);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentRequestListener) {
            mListener = (OnFragmentRequestListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * An inner class, so it reads the fragment's fields directly; onPreExecute and onPostExecute
     * run on the UI thread and doInBackground on a worker thread.
     */
    public class LoadDashboardAsync extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            loaderContainer.setVisibility(View.VISIBLE);
            visitsDashboardContainer.setVisibility(View.GONE);
        }

        protected String doInBackground(String... params) {
            try {
                // The counts are written into the fragment's userDashboard with the logged user's
                // token; because any exception is caught here, onPostExecute still runs and shows
                // whatever counts the dashboard holds.
                userDashboard.getDashboard(loggedUser.Token);
            } catch (Exception e) {
                publishProgress("حدث خطأ");
            }
            // The result is not used; onPostExecute reads the counts from userDashboard instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // A dashboard left before its load ends has no resources to show it with.
            if (getActivity() == null) return;
            // Hides the loader and shows the dashboard before writing the counts, for both a
            // finished and a failed load.
            loaderContainer.setVisibility(View.GONE);
            visitsDashboardContainer.setVisibility(View.VISIBLE);
            setValues();
        }
    }
}
