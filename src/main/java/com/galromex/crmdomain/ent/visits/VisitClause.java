/*
 * Holds one question of a visit form, parsed from a clause JSON object together with its options.
 * ClauseText is not read from JSON; Visit.GetFinishSteps sends whatever value it holds.
 */
package com.galromex.crmdomain.ent.visits;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitClause {
    public int ClauseID;
    public String ArabicClauseName;
    public String EnglishClauseName;
    public int ClauseTypeID;
    public Boolean IsRequired;
    public String ClauseText;
    public int OrderIndex;
    public ArrayList<VisitClauseOption> Options = new ArrayList<>();

    public VisitClause() {
    }

    /**
     * Keys are read in order with the options last, so a missing or mistyped key stops parsing
     * silently and leaves Options empty. IsRequired stays null if parsing stops before it.
     */
    public VisitClause(JSONObject jsonObject){
        try {
            ClauseID = jsonObject.getInt("id");

            ClauseTypeID = jsonObject.getInt("type_id");
            OrderIndex = jsonObject.getInt("order_index");

            ArabicClauseName = jsonObject.getString("name_ar");
            EnglishClauseName = jsonObject.getString("name_en");

            IsRequired = jsonObject.getBoolean("is_required");
            JSONArray options = jsonObject.getJSONArray("options");

            JSONObject jo;

            for (int i= 0; i < options.length(); i++) {
                jo = (JSONObject)options.get(i);
                    VisitClauseOption option = new VisitClauseOption(jo);
                    Options.add(option);
            }
        }
        catch (JSONException ignored){

        }
    }
}
