/*
 * Shows the details of one visit. setInput builds a Visit from the logged user's token and a visit
 * ID, and onCreateView binds the layout's views, applies the asset font, then starts a background
 * load of that visit. When the load reports "Valid", setDetails fills the labels, status colour,
 * profile photo and an image list; any other status shows an error banner instead. Tapping an
 * image with the "View" action opens it in a dialog. The host activity must implement
 * OnFragmentRequestListener, and setInput must run before the view is created because the load
 * reads currentVisit.
 */
package com.galromex.epioneercrm.Visits;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galromex.crmdomain.ent.visits.Visit;
import com.galromex.crmdomain.ent.visits.VisitImage;
import com.galromex.crmdomain.lkp.RequestResult;
import com.galromex.epioneercrm.Adapters.VisitImageItemsAdapter;
import com.galromex.epioneercrm.Domain.SYS.LoggedUser;
import com.galromex.epioneercrm.Interface.OnFragmentRequestListener;
import com.galromex.epioneercrm.Interface.OnRecyclerViewItemClickListener;
import com.galromex.epioneercrm.R;
import com.tapadoo.alerter.Alerter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VisitDetailsFragment extends Fragment implements OnRecyclerViewItemClickListener {
    /**
     * Host activity set in onAttach and cleared in onDetach.
     */
    private OnFragmentRequestListener mListener;
    private Typeface font;
    private Visit currentVisit;
    /**
     * Read from resources on each view creation; a value containing "ltr" selects the English
     * fields of the visit and of the request result, any other value selects the Arabic ones.
     */
    private String direction;
    private LoggedUser currentUser;
    /**
     * Written on the worker thread and read inside the runnable posted to the UI thread.
     */
    private RequestResult requestResult;
    /**
     * Toggled together with loaderContainer so only one of the two is visible at a time.
     */
    private ScrollView visitDetailsContainer;
    private RelativeLayout loaderContainer;
    private RelativeLayout detailsLayout;
    private ImageView imgUserProfile;
    TextView lblVisitDate;
    TextView lblEmployeeName;
    TextView lblBranchTitle;
    TextView lblAddressTitle;
    TextView lblStartDateTitle;
    TextView lblFinishDateTitle;
    TextView lblPartnerTitle;
    TextView lblVisitStatus;
    TextView lblVisitNotesTitle;
    TextView lblVisitNotes;
    private RecyclerView recyclerViewImages;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.visit_details_fragment, container, false);
        // Loaded from assets/fonts each time the view is created, and reused for the labels, the
        // dialog's close button and the error banner.
        font = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/" + "Cordoba.ttf");
        direction = inflater.getContext().getResources().getString(R.string.direction);
        visitDetailsContainer = view.findViewById(R.id.visitDetailsContainer);
        loaderContainer = view.findViewById(R.id.loaderContainer);
        lblEmployeeName = view.findViewById(R.id.lblEmployeeName);
        lblVisitDate = view.findViewById(R.id.lblVisitDate);
        lblBranchTitle = view.findViewById(R.id.lblBranchTitle);
        lblAddressTitle = view.findViewById(R.id.lblAddressTitle);
        lblPartnerTitle = view.findViewById(R.id.lblPartnerTitle);
        lblStartDateTitle = view.findViewById(R.id.lblStartDateTitle);
        lblFinishDateTitle = view.findViewById(R.id.lblFinishDateTitle);
        lblVisitStatus = view.findViewById(R.id.lblVisitStatus);
        lblVisitNotesTitle = view.findViewById(R.id.lblVisitNotesTitle);
        lblVisitNotes = view.findViewById(R.id.lblVisitNotes);
        imgUserProfile = view.findViewById(R.id.imgUserProfile);
        detailsLayout = view.findViewById(R.id.detailsLayout);
        recyclerViewImages = view.findViewById(R.id.recyclerViewImages);

        lblEmployeeName.setTypeface(font);
        lblVisitDate.setTypeface(font);
        lblBranchTitle.setTypeface(font);
        lblAddressTitle.setTypeface(font);
        lblPartnerTitle.setTypeface(font);
        lblStartDateTitle.setTypeface(font);
        lblFinishDateTitle.setTypeface(font);
        lblVisitStatus.setTypeface(font);
        lblVisitNotesTitle.setTypeface(font);
        lblVisitNotes.setTypeface(font);

        // Started only after every view is bound, because the worker's UI posts touch
        // loaderContainer, visitDetailsContainer and, through setDetails, all the labels.
        VisitDetailsExecutor();
        return view;
    }

    /**
     * Must be called before the fragment's view is created; user must be non-null because its
     * Token is read here.
     */
    public void setInput(Context context, LoggedUser user, int visitID) {
        currentUser = user;
        currentVisit = new Visit(context, currentUser.Token, visitID);
        // The status ID is set to 0 straight after construction, before any details are loaded.
        currentVisit.StatusID = 0;
    }

    /**
     * Runs only on the UI thread from the "Valid" branch of the load. Each localized label picks
     * its field by direction; for example, with an "ltr" direction the address reads as the
     * customer_address_title string, then ":", then EnglishCityName, " / ", EnglishDistrictName.
     */
    private void setDetails() {
        lblEmployeeName.setText(direction.contains("ltr") ? currentVisit.EnglishEmployeeName : currentVisit.ArabicEmployeeName);
        lblPartnerTitle.setText(direction.contains("ltr") ? currentVisit.EnglishCustomerName : currentVisit.ArabicCustomerName);
        lblBranchTitle.setText(getResources().getString(R.string.branch_title) + ":" + (direction.contains("ltr") ? currentVisit.EnglishBranchName : currentVisit.ArabicBranchName));
        lblAddressTitle.setText(getResources().getString(R.string.customer_address_title) + ":" + (direction.contains("ltr") ? currentVisit.EnglishCityName : currentVisit.ArabicCityName) + " / " + (direction.contains("ltr") ? currentVisit.EnglishDistrictName : currentVisit.ArabicDistrictName));
        lblVisitDate.setText(currentVisit.VisitDate);
        // The title strings are joined straight to the values with no separator, so any spacing
        // has to be part of the string resource.
        lblStartDateTitle.setText(getResources().getString(R.string.visit_start_date_title) + currentVisit.StartVisit);
        lblFinishDateTitle.setText(getResources().getString(R.string.visit_finish_date_title) + currentVisit.FinishVisit);
        lblVisitStatus.setText(direction.contains("ltr") ? currentVisit.EnglishStatusName : currentVisit.ArabicStatusName);
        lblVisitNotes.setText(currentVisit.Notes);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
        // StatusColor must be a form it accepts, such as "#RRGGBB".
        detailsLayout.setBackgroundColor(Color.parseColor(currentVisit.StatusColor));
        Glide.with(getContext()).load(currentVisit.EmployeeImageProfile).into(imgUserProfile);
        // This fragment is passed as the click listener, so image taps come back to
        // onRecyclerViewItemClick with a position into currentVisit.VisitImages.
        VisitImageItemsAdapter visitImageItemsAdapter = new VisitImageItemsAdapter(currentVisit.VisitImages, false, this);
        recyclerViewImages.setAdapter(visitImageItemsAdapter);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Any host that does not implement the listener fails fast at attach time.
        if (context instanceof OnFragmentRequestListener) {
            mListener = (OnFragmentRequestListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onRecyclerViewItemClick(int position) {

    }

    /**
     * Only the "View" action is handled; position must be a valid index into
     * currentVisit.VisitImages, which setDetails passed to the adapter.
     */
    @Override
    public void onRecyclerViewItemClick(int position, String data) {
        if(data == "View"){
            VisitImage visitImage = currentVisit.VisitImages.get(position);
            final Dialog dialog = new Dialog(getContext());
            dialog.setContentView(R.layout.image_full_layout);
            final ImageView imgFull = dialog.findViewById(R.id.imgFull);
            TextView btnClose = dialog.findViewById(R.id.btnClose);
            btnClose.setTypeface(font);
            // CENTER_CROP fills the dialog's image view, cropping whatever part of the picture
            // does not fit its aspect ratio.
            imgFull.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(getContext()).load(visitImage.ImageURL).into(imgFull);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference on detach keeps the fragment from holding on to the
        // activity.
        mListener = null;
    }

    /**
     * GetVisitDetails runs on a single worker thread, and each view change is posted back with
     * runOnUiThread because views may only be touched on the UI thread. The fragment must be
     * attached when it starts; a result that arrives after detach is dropped.
     */
    private void VisitDetailsExecutor() {
        // A new single-thread executor is made for each load; shutdown below lets the submitted
        // task run to its end and then lets the thread finish.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            // A fresh result is set before the request, so a GetVisitDetails call that throws
            // leaves this empty result for the switch rather than one from an earlier load.
            requestResult = new RequestResult();
            // Shows the loader and hides the details while the request runs.
            getActivity().runOnUiThread(() -> {
                loaderContainer.setVisibility(View.VISIBLE);
                visitDetailsContainer.setVisibility(View.GONE);
            });
            try {
                requestResult = currentVisit.GetVisitDetails();
            } catch (Exception e) { }
            FragmentActivity activity = getActivity();
            if (activity == null) return;
            activity.runOnUiThread(() -> {
                // A "Valid" status fills the views; other statuses show a banner with the
                // localized message from the same result.
                switch (requestResult.Status) {
                    case "Valid":
                        setDetails();
                        break;
                    default:
                        Alerter alerter = Alerter.create(getActivity());
                        alerter.setTitle(getResources().getString(R.string.error_title));
                        alerter.setText(direction.contains("ltr") ? requestResult.EnglishMessage : requestResult.ArabicMessage);
                        alerter.setIcon(R.drawable.ic_warning_white_24dp);
                        alerter.setBackgroundColorRes(R.color.colorError);
                        // The banner stays for 3000 ms, with a progress bar and swipe-to-dismiss.
                        alerter.setDuration(3000L);
                        alerter.enableSwipeToDismiss();
                        alerter.enableProgress(true);
                        alerter.setProgressColorRes(R.color.colorPinkAccent);
                        alerter.setTitleTypeface(font);
                        alerter.setTextTypeface(font);
                        alerter.show();
                        break;
                }
                // Both branches end here, so after an error the details container is still shown
                // again with the loader hidden.
                loaderContainer.setVisibility(View.GONE);
                visitDetailsContainer.setVisibility(View.VISIBLE);
            });
        });
        // shutdown does not cancel the task already submitted; it only stops the executor from
        // taking new ones.
        executor.shutdown();
    }

}
