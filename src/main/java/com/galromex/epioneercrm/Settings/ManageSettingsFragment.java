/*
 * Dialog for editing the app's main server URL. Clicking the button loads the current Setting
 * record from LocalDBConnection and replaces only its MainURL with the trimmed text field. It then
 * writes the record back and closes. The title, field and button all use the bundled Cordoba font.
 */
package com.galromex.epioneercrm.Settings;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galromex.crmdomain.LocalDB.LocalDBConnection;
import com.galromex.crmdomain.control.settings.Setting;
import com.galromex.epioneercrm.R;
import com.google.android.material.textfield.TextInputLayout;

public class ManageSettingsFragment extends  DialogFragment implements  View.OnClickListener{

    private TextView lblSettingDialogTitle;
    private TextInputLayout txtMainURLContainer;
    private Button btnSetSettings;
    private  String direction;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_fragment, container, false);

        Typeface font = Typeface.createFromAsset(inflater.getContext().getAssets(),"fonts/" + "Cordoba" + ".ttf" );

        direction = inflater.getContext().getResources().getString(R.string.direction);
        // Outside taps and back press are both disabled, so the dialog can only close through its
        // button.
        getDialog().setCanceledOnTouchOutside(false);
        setCancelable(false);

        getDialog().getWindow().getAttributes().windowAnimations = R.style.CustomDialogAnimation;
        lblSettingDialogTitle = (TextView)view.findViewById(R.id.lblSettingDialogTitle);
        btnSetSettings = (Button)view.findViewById(R.id.btnSetSettings);
        txtMainURLContainer = (TextInputLayout)view.findViewById(R.id.txtMainURLContainer);

        lblSettingDialogTitle.setTypeface(font);
        txtMainURLContainer.setTypeface(font);
        txtMainURLContainer.getEditText().setTypeface(font);
        btnSetSettings.setTypeface(font);
        btnSetSettings.setOnClickListener(this);


        return view;
    }

    @Override
    public void onClick(View view) {

        if(view.getId() == btnSetSettings.getId()){
            btnSetSettings_Click(view);
        }
    }


    /**
     * Read, modify, write: the other fields of the stored Setting are kept as loaded, and only
     * MainURL changes.
     */
    private void btnSetSettings_Click(View view) {
        LocalDBConnection localDBConnection = new LocalDBConnection(getContext());
        Setting setting = localDBConnection.getCurrentSettings();
        // Trim removes surrounding spaces before saving, so a field holding only spaces is stored
        // as an empty string.
        setting.MainURL = txtMainURLContainer.getEditText().getText().toString().trim();
        localDBConnection.setCurrentSettings(setting);
        // Dismiss runs only after setCurrentSettings returns, so the saved value is written before
        // the dialog closes.
        dismiss();
    }
}
