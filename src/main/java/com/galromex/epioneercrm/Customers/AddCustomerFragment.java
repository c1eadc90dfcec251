/*
 * Collects a new customer's details into a Customer object handed in through setInput, checks the
 * required fields, and sends the customer off the main thread. setInput must run before the dialog
 * is shown, because validation, the category picker and the send all read the stored customer and
 * user. Tapping the category label opens a multi-select picker built from customer.Categories, and
 * its callback writes the choices back into those categories and into the label. Submit validates,
 * disables itself and calls AddCustomer with the user's token. A "Valid" status reports the
 * customer with true to the target fragment's listener, while Close reports it with false.
 */
package com.galromex.epioneercrm.Customers;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.galromex.crmdomain.control.partners.Customer;
import com.galromex.crmdomain.lkp.PartnerCategory;
import com.galromex.crmdomain.lkp.RequestResult;
import com.galromex.epioneercrm.Dialogs.MultiSelectSpinnerDialogFragment;
import com.galromex.epioneercrm.Domain.LKP.SelectControl;
import com.galromex.epioneercrm.Domain.SYS.LoggedUser;
import com.galromex.epioneercrm.Interface.OnMultiSelectSpinnerChangedListener;
import com.galromex.epioneercrm.Interface.OnSubmitCustomerListener;
import com.galromex.epioneercrm.R;
import com.google.android.material.textfield.TextInputLayout;
import com.tapadoo.alerter.Alerter;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AddCustomerFragment  extends DialogFragment
        implements View.OnClickListener, OnMultiSelectSpinnerChangedListener {

    private TextView btnSubmit,btnClose,lblAddCustomerTitle, lblCategory,lblCategoryTitle ;

    private TextInputLayout txtArabicNameContainer, txtEnglishNameContainer, txtPhoneContainer,
                            txtCommercialRegisterContainer, txtCommercialRegisterNameContainer,
                            txtVATNumberContainer, txtContactPersonContainer, txtContactMobileContainer,
                            txtContactEmailContainer, txtAlterContactPersonContainer,
                            txtAlterContactMobileContainer, txtAlterContactEmailContainer;

    /**
     * Read from the R.string.direction resource. Every language choice in this class checks it for
     * "ltr" and picks English text on a match, Arabic otherwise.
     */
    private String direction;

    private Typeface font;

    private Customer customer;

    private LoggedUser currentUser;

    /**
     * Written by the worker thread in AddCustomerExecutor and read afterwards in the UI runnable
     * that this thread posts.
     */
    private RequestResult requestResult;

    /**
     * Created at most once per fragment instance, so a recreated view reuses the same picker.
     */
    private MultiSelectSpinnerDialogFragment multiSelectSpinnerDialogFragment;

    /**
     * Set in onAttach only when the target fragment implements OnSubmitCustomerListener, and
     * cleared in onDetach. While it is null, onSubmitCustomer does nothing, so neither Close nor a
     * successful send reports anywhere.
     */
    private OnSubmitCustomerListener mListener;

    @Nullable
    @Override

    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_customer_fragment, container, false);


        // The font is loaded from the assets folder each time the view is created and is shared by
        // every label, container and alert in this dialog.
        font = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/"+"Cordoba.ttf");

        direction = inflater.getContext().getResources().getString(R.string.direction);

        // Neither a tap outside nor the back button closes this dialog. The class never dismisses
        // its own dialog, so leaving it goes only through the Close or Submit paths and the
        // listener.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.CustomDialogAnimation;

        lblAddCustomerTitle                    =        view.findViewById(R.id.lblAddCustomerTitle);
        btnClose                                =        view.findViewById(R.id.btnClose);
        btnSubmit                               =        view.findViewById(R.id.btnSubmit);

        txtArabicNameContainer              =              view.findViewById(R.id.txtArabicNameContainer);
        txtEnglishNameContainer              =              view.findViewById(R.id.txtEnglishNameContainer);
        txtPhoneContainer              =              view.findViewById(R.id.txtPhoneContainer);

        lblCategoryTitle              =              view.findViewById(R.id.lblCategoryTitle);
        lblCategory              =              view.findViewById(R.id.lblCategory);

        txtCommercialRegisterContainer              =              view.findViewById(R.id.txtCommercialRegisterContainer);
        txtCommercialRegisterNameContainer              =              view.findViewById(R.id.txtCommercialRegisterNameContainer);
        txtVATNumberContainer              =              view.findViewById(R.id.txtVATNumberContainer);

        txtContactPersonContainer              =              view.findViewById(R.id.txtContactPersonContainer);
        txtContactMobileContainer              =              view.findViewById(R.id.txtContactMobileContainer);
        txtContactEmailContainer              =              view.findViewById(R.id.txtContactEmailContainer);

        txtAlterContactPersonContainer              =              view.findViewById(R.id.txtAlterContactPersonContainer);
        txtAlterContactMobileContainer              =              view.findViewById(R.id.txtAlterContactMobileContainer);
        txtAlterContactEmailContainer              =              view.findViewById(R.id.txtAlterContactEmailContainer);

        lblAddCustomerTitle.setTypeface(font);

        btnClose.setTypeface(font);
        btnSubmit.setTypeface(font);

        txtArabicNameContainer.setTypeface(font);
        txtEnglishNameContainer.setTypeface(font);
        txtPhoneContainer.setTypeface(font);

        lblCategoryTitle.setTypeface(font);
        lblCategory.setTypeface(font);

        txtCommercialRegisterContainer.setTypeface(font);
        txtCommercialRegisterNameContainer.setTypeface(font);
        txtVATNumberContainer.setTypeface(font);

        txtContactPersonContainer.setTypeface(font);
        txtContactMobileContainer.setTypeface(font);
        txtContactEmailContainer.setTypeface(font);

        txtAlterContactPersonContainer.setTypeface(font);
        txtAlterContactMobileContainer.setTypeface(font);
        txtAlterContactEmailContainer.setTypeface(font);

        // The container's typeface covers its floating hint and error text. The inner EditText
        // needs its own call so the typed text uses the same font.
        txtArabicNameContainer.getEditText().setTypeface(font);
        txtEnglishNameContainer.getEditText().setTypeface(font);
        txtPhoneContainer.getEditText().setTypeface(font);

        txtCommercialRegisterContainer.getEditText().setTypeface(font);
        txtCommercialRegisterNameContainer.getEditText().setTypeface(font);
        txtVATNumberContainer.getEditText().setTypeface(font);

        txtContactPersonContainer.getEditText().setTypeface(font);
        txtContactMobileContainer.getEditText().setTypeface(font);
        txtContactEmailContainer.getEditText().setTypeface(font);

        txtAlterContactPersonContainer.getEditText().setTypeface(font);
        txtAlterContactMobileContainer.getEditText().setTypeface(font);
        txtAlterContactEmailContainer.getEditText().setTypeface(font);


        lblCategory.setOnClickListener(this);

        btnClose.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);


        if (multiSelectSpinnerDialogFragment == null) {
            multiSelectSpinnerDialogFragment = new MultiSelectSpinnerDialogFragment();
            multiSelectSpinnerDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            // Registers this fragment as the picker's target with request code 1, so the picker
            // can reach OnMultiSelectSpinnerChanged here through getTargetFragment.
            multiSelectSpinnerDialogFragment.setTargetFragment(this, 1);
        }



        return view;
    }

    /**
     * Stores the references without copying them. checkValidations and the category callback later
     * change this same Customer in place, so the caller sees those edits.
     */
    public void setInput(Customer customer,LoggedUser currentUser)
    {

        this.customer=customer;

        this.currentUser =currentUser;

    }

    /**
     * Returns true when at least one check fails. The required fields are the Arabic name, at
     * least one selected category, the contact person and the contact mobile. Fields are copied
     * into customer as each one is checked, so a failed run still leaves the valid values written.
     * Optional fields are written only when they are non-empty. Clearing an optional field
     * therefore keeps whatever value customer already held.
     */
    private boolean checkValidations()
    {
        boolean isError = false;


        // Only the length is tested, with no trim, so a single space counts as filled in.
        if (txtArabicNameContainer.getEditText().getText().toString().length() > 0)
        {
            customer.ArabicCustomerName=txtArabicNameContainer.getEditText().getText().toString();

            txtArabicNameContainer.setErrorEnabled(false);
            txtArabicNameContainer.setError(null);

        }
        else
        {
            txtArabicNameContainer.setErrorEnabled(true);
            txtArabicNameContainer.setError(getResources().getString(R.string.arabic_customer_required));

            isError=true;

        }


        if (txtEnglishNameContainer.getEditText().getText().toString().length() > 0)
        {

            customer.EnglishCustomerName=txtEnglishNameContainer.getEditText().getText().toString();

        }
        else
        {

            // A blank English name falls back to the Arabic one. Because the Arabic field was
            // handled just above, this copies the new Arabic text, or the old value when the
            // Arabic field was empty as well.
            customer.EnglishCustomerName=customer.ArabicCustomerName;

        }

        if (txtPhoneContainer.getEditText().getText().toString().length() > 0)
        {
            customer.Phone=txtPhoneContainer.getEditText().getText().toString();


        }

        if (txtCommercialRegisterContainer.getEditText().getText().toString().length() > 0)
        {
            customer.CommercialRegisterCode=txtCommercialRegisterContainer.getEditText().getText().toString();


        }

        if (txtCommercialRegisterNameContainer.getEditText().getText().toString().length() > 0)
        {
            customer.CommercialRegisterName=txtCommercialRegisterNameContainer.getEditText().getText().toString();


        }

        if (txtVATNumberContainer.getEditText().getText().toString().length() > 0)
        {
            customer.VATAccount=txtVATNumberContainer.getEditText().getText().toString();


        }


        boolean isCategorySelected=false;

        // Any one selected category is enough. An empty Categories list keeps the flag false, so
        // the form can never pass.
        for (PartnerCategory item :customer.Categories)
        {
            if (item.IsSelected)
                isCategorySelected=true;
        }

        if(isCategorySelected) {
            // lblCategory is a plain TextView, so its error shows as the standard error icon
            // rather than a TextInputLayout error line.
            lblCategory.setError(null);
        }
        else
        {
            lblCategory.setError(getResources().getString(R.string.customer_category_required));
            isError=true;
        }

        if (txtContactPersonContainer.getEditText().getText().toString().length() > 0)
        {
            customer.ContactPerson=txtContactPersonContainer.getEditText().getText().toString();

            txtContactPersonContainer.setErrorEnabled(false);
            txtContactPersonContainer.setError(null);
        }
        else
        {
            txtContactPersonContainer.setErrorEnabled(true);
            txtContactPersonContainer.setError(getResources().getString(R.string.contact_person_required));

            isError=true;

        }

        if (txtContactMobileContainer.getEditText().getText().toString().length() > 0)
        {
            customer.Mobile=txtContactMobileContainer.getEditText().getText().toString();

            txtContactMobileContainer.setErrorEnabled(false);
            txtContactMobileContainer.setError(null);
        }
        else
        {
            txtContactMobileContainer.setErrorEnabled(true);
            txtContactMobileContainer.setError(getResources().getString(R.string.contact_mobile_required));

            isError=true;

        }

        if (txtContactEmailContainer.getEditText().getText().toString().length() > 0)
        {
            customer.EMail=txtContactEmailContainer.getEditText().getText().toString();


        }

        if (txtAlterContactPersonContainer.getEditText().getText().toString().length() > 0)
        {
            customer.AlternateContactPerson=txtAlterContactPersonContainer.getEditText().getText().toString();


        }

        if (txtAlterContactMobileContainer.getEditText().getText().toString().length() > 0)
        {
            customer.AlternateMobile=txtAlterContactMobileContainer.getEditText().getText().toString();


        }

        if (txtAlterContactEmailContainer.getEditText().getText().toString().length() > 0)
        {
            customer.AlternateEMail=txtAlterContactEmailContainer.getEditText().getText().toString();


        }



        return isError;
    }

    private void btnSubmit_Click(View v)
    {
        // checkValidations also fills customer with the form's text, so it must run before
        // AddCustomerExecutor reads the customer.
        boolean isError =checkValidations();

        if(!isError)
        {
            // Submit stays off until the answer arrives, so a second tap sends no second request.
            btnSubmit.setEnabled(false);
            AddCustomerExecutor();
        }


    }

    private void btnClose_Click(View v)
    {
        // Sends false together with the current customer. That object may already hold text copied
        // in by an earlier failed submit.
        onSubmitCustomer(false);
    }


    @Override
    public void onClick(View v)
    {

        // The three tests are separate ifs on the view id. Each id matches at most one control
        // here, so at most one branch runs.
        int id =v.getId();

        if (id == lblCategory.getId())
        {

            String title="";


            // The picker title follows the same "ltr" check that the option labels use in
            // geCategoryOptions.
            if ("ltr".equals(direction))
            {

                title="Customer category" ;

            }
            else
            {

                title="تصنيفات العملاء";

            }

            // The options are rebuilt from customer.Categories on every open, so the picker always
            // starts from the selection last stored there.
            multiSelectSpinnerDialogFragment.setInput(geCategoryOptions(),title);
            multiSelectSpinnerDialogFragment.show(getActivity().getSupportFragmentManager(),null);



        }

        if (id == btnSubmit.getId())
        {
            btnSubmit_Click(v);
        }

        if (id == btnClose.getId())
        {
            btnClose_Click(v);
        }
    }

    /**
     * Builds one SelectControl for each category, in list order. IsSelected is copied and Value
     * holds CategoryID, which is how OnMultiSelectSpinnerChanged matches the choices back. Text is
     * the English or the Arabic name. For example, a category with ID 4 that is selected becomes
     * Value 4 and IsSelected true, labelled in the current language.
     */
    private ArrayList<SelectControl> geCategoryOptions()
    {

        ArrayList<SelectControl> result = new ArrayList<SelectControl>();

        for (PartnerCategory item:customer.Categories)
        {

            SelectControl selectControl =new SelectControl();

            selectControl.IsSelected=item.IsSelected;

            selectControl.Value=item.CategoryID;

            if("ltr".equals(direction))
            {
                selectControl.Text=item.EnglishCategoryName;
            }
            else
            {
                selectControl.Text=item.ArabicCategoryName;
            }

            result.add(selectControl);

        }


        return result;
    }



    /**
     * mode is true after a successful send and false when the user closes the dialog.
     */
    public void onSubmitCustomer(boolean mode) {
        if (mListener != null) {
            mListener.OnSubmitCustomer(customer,mode);
        }
    }


    /**
     * Applies the picker's result only when isSubmit is true. Otherwise the categories and the
     * label stay as they were. Each returned item sets or clears IsSelected on every category
     * whose CategoryID equals its Value. Categories that no item matches keep their flag. The
     * label joins the selected texts with commas. For example, items A (selected), B (not
     * selected) and C (selected) give "A,C" and leave B cleared.
     */
    @Override
    public void OnMultiSelectSpinnerChanged(ArrayList<SelectControl> items, boolean isSubmit)
    {

        if(isSubmit)
        {
            String selectedText="";

            for (SelectControl item : items)
            {
                if(item.IsSelected)
                {

                    // The comma is added only after the first selected text, so the label gets no
                    // leading separator.
                    if (selectedText.length()> 0)
                    {
                        selectedText=selectedText+","+item.Text;
                    }
                    else
                    {
                        selectedText=selectedText+item.Text;
                    }



                    for(PartnerCategory partnerCategory : customer.Categories)
                    {
                        if(partnerCategory.CategoryID==item.Value)
                            partnerCategory.IsSelected=true;;

                    }


                }
                else
                {
                    for(PartnerCategory partnerCategory : customer.Categories)
                    {
                        if(partnerCategory.CategoryID==item.Value)
                            partnerCategory.IsSelected=false;
                    }
                }

            }

            if(selectedText.length()> 0)
            {
                lblCategory.setText(selectedText);
            }
            else
            {
                // Nothing selected shows a placeholder instead of an empty label. checkValidations
                // still rejects this state.
                lblCategory.setText("ltr".equals(direction) ? "No category selected":"لم يتم تعيين تصنيف");
            }

        }
        // The picker closes on both submit and cancel.
        multiSelectSpinnerDialogFragment.dismiss();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the target fragment is checked. A host that sets no target, or an activity that
        // implements the interface, leaves mListener null.
        if (getTargetFragment() instanceof OnSubmitCustomerListener) {
            mListener = super.getTargetFragment() instanceof OnSubmitCustomerListener ? (OnSubmitCustomerListener) getTargetFragment() : null;
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener here stops a late result from reaching a host that has already
        // detached.
        mListener = null;
    }


    /**
     * Each submit makes its own single-thread executor. Submit stays disabled until the result is
     * handled, which keeps two sends from running at once.
     */
    private void AddCustomerExecutor()
    {
        ExecutorService executor = Executors.newSingleThreadExecutor();

        // The network call runs off the main thread. UI work is posted back through getActivity(),
        // and a result that arrives after detach is dropped.
        executor.execute(() -> {

            // Reset the result before the request
            requestResult = new RequestResult();

            try
            {
                // Any exception is swallowed. The RequestResult created just above is then what
                // the UI step reads.
                requestResult=customer.AddCustomer(currentUser.Token);
            }
            catch (Exception e)
            {
            }

            // Back on the UI thread after the result
            FragmentActivity activity = getActivity();
            // When the fragment has no activity, the result is dropped and nothing more runs,
            // including the re-enabling of Submit.
            if (activity == null) return;
            activity.runOnUiThread(() -> {
                // Submit is re-enabled before branching, so the user can try again after either
                // outcome.
                btnSubmit.setEnabled(true);

                // Only the exact status "Valid" counts as success. Every other status goes to the
                // error alert.
                switch (requestResult.Status) {
                    case "Valid":

                        onSubmitCustomer(true);

                        break;

                    default:

                        // The alert stays for 3000 ms and can be swiped away. Its message uses the
                        // English or the Arabic text, based on whether direction contains "ltr".
                        Alerter.create(getActivity())
                                .setTitle(getResources().getString(R.string.error_title))
                                .setText(direction.contains("ltr") ? requestResult.EnglishMessage :requestResult.ArabicMessage)
                                .setIcon(R.drawable.ic_warning_white_24dp)
                                .setBackgroundColorRes(R.color.colorError)
                                .setDuration(3000)
                                .enableSwipeToDismiss()
                                .enableProgress(true)
                                .setProgressColorRes(R.color.colorPinkAccent)
                                .setTitleTypeface(font)
                                .setTextTypeface(font)
                                .show();

                        break;
                }



            });


        });
        // shutdown still lets the one queued task finish. It only stops new tasks, and the thread
        // ends once the task is done.
        executor.shutdown();
    }

}
