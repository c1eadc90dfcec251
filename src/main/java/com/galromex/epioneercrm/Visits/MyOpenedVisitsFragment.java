/*
 * Lists the visits still open for the logged-in user, fetched once on a background thread when the
 * view is first created outside the back stack. setLoggedUser must supply the user and the
 * back-stack flag before the view is created. Tapping an open visit that belongs to that user asks
 * the host activity to open the finish screen.
 */
package com.galromex.epioneercrm.Visits;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galromex.crmdomain.ent.visits.Visit;
import com.galromex.epioneercrm.Adapters.VisitAdapter;
import com.galromex.epioneercrm.Domain.SYS.LoggedUser;
import com.galromex.epioneercrm.Interface.OnFragmentRequestListener;
import com.galromex.epioneercrm.Interface.OnRecyclerViewItemClickListener;
import com.galromex.epioneercrm.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyOpenedVisitsFragment extends Fragment implements OnRecyclerViewItemClickListener {

    private OnFragmentRequestListener mListener;
    private ArrayList<Visit> visits;
    private VisitAdapter visitAdapter;
    private LinearLayoutManager linearManager;
    private LoggedUser loggedUser;
    private boolean isBackStack = false;

    private RelativeLayout loaderContainer;
    private RecyclerView recyclerViewVisits;

    public MyOpenedVisitsFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.my_opened_visits_fragment, container, false);

        recyclerViewVisits = rootView.findViewById(R.id.recyclerViewVisits);
        loaderContainer = rootView.findViewById(R.id.loaderContainer);

        //Recycler View Initialization
        recyclerViewVisits.setHasFixedSize(true);
        linearManager = new LinearLayoutManager(getContext());
        recyclerViewVisits.setLayoutManager(linearManager);
        // The list is kept across views, so a view from the back stack shows the earlier rows.
        if (visits == null) visits = new ArrayList<>();
        visitAdapter = new VisitAdapter(visits, this);
        recyclerViewVisits.setAdapter(visitAdapter);

        //Load data from back stack without reload it from server.
        if (!isBackStack) SearchExecutor();

        return rootView;
    }

    /**
     * The token of this user authorises the fetch in SearchExecutor, and UserID decides which rows
     * respond to clicks. With isBackStack true, the view reuses the rows already held.
     */
    public void setLoggedUser(LoggedUser loggedUser, boolean isBackStack) {
        this.loggedUser = loggedUser;
        this.isBackStack = isBackStack;
    }

    /**
     * Forwards navigation requests to the host activity; nothing happens if the host does not
     * implement OnFragmentRequestListener.
     */
    public void onFragmentRequest(String type, int data) {
        if (mListener != null) {
            mListener.OnFragmentRequest(type, data);
        }
    }

    @Override
    public void onRecyclerViewItemClick(int position) {
        Visit visit = visits.get(position);
        // Closed visits and visits owned by another employee ignore the click.
        if (!visit.IsClosed) {
            if (visit.EmpID == loggedUser.UserID)
                onFragmentRequest("FinishVisit", visit.VisitID);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentRequestListener) mListener = (OnFragmentRequestListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void SearchExecutor() {
        // The activity is read once on the calling thread, and both UI steps post through that
        // reference.
        final Activity activity = getActivity();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            // The list is hidden behind the loader until the fetch completes.
            activity.runOnUiThread(() -> {
                loaderContainer.setVisibility(View.VISIBLE);
                recyclerViewVisits.setVisibility(View.GONE);
            });

            ArrayList<Visit> fetched = new ArrayList<>();
            try {
                // A failed request is swallowed and leaves the page empty, so the list simply
                // shows no rows.
                fetched.addAll(new Visit().GetOpenedVisits(getContext(), loggedUser.Token));
            } catch (Exception ignored) { }
            activity.runOnUiThread(() -> {
                // Rows are appended on the UI thread before the adapter is refreshed, so the
                // adapter never sees the list change off the UI thread.
                visits.addAll(fetched);
                if (loaderContainer.getVisibility() != View.GONE) loaderContainer.setVisibility(View.GONE);
                if (recyclerViewVisits.getVisibility() != View.VISIBLE) recyclerViewVisits.setVisibility(View.VISIBLE);

                visitAdapter.refreshEvents();
            });
        });
        // shutdown() lets the single submitted task finish, then lets the thread end.
        executor.shutdown();
    }

    @Override
    public void onRecyclerViewItemClick(int position, String type) { }
}
