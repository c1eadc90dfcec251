/*
 * Holds one selectable answer of a visit clause, read from JSON.
 */
package com.galromex.crmdomain.ent.visits;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitClauseOption {
    public int OptionID;
    public String ArabicOptionName;
    public String EnglishOptionName;
    public String OptionURL;
    public boolean IsSelected;

    public VisitClauseOption() {
    }

    /**
     * IsSelected is never read here and starts false. A missing "id" leaves OptionID 0, and
     * GetFinishSteps drops such options.
     */
    public VisitClauseOption(JSONObject jsonObject){
        try {
            OptionID = jsonObject.getInt("id");

            ArabicOptionName = jsonObject.getString("name_ar");
            EnglishOptionName = jsonObject.getString("name_en");
            OptionURL = jsonObject.getString("option_url");
        }
        catch (JSONException ignored){

        }
    }
}
