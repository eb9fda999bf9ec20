/*
 * Builds one promoted game from its JSON object, reading missing text keys as empty strings and
 * each variant through CrossElementVariant.
 */
package com.welvolia.inhouseads2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

// One game that the config promotes, with its ad variants.
public class CrossElement {
    public String bundle_id;
    public String app_name;
    public String cross_game_created_date;
    public ArrayList<CrossElementVariant> variants = new ArrayList<>();

    public CrossElement(JSONObject json) throws JSONException {
        bundle_id = json.optString("bundle_id", "");
        app_name = json.optString("app_name", "");
        cross_game_created_date = json.optString("cross_game_created_date", "");
        // A missing variants key leaves the list empty. A variant that is not an object throws
        // JSONException, which InHouseCrossData catches to drop every item.
        JSONArray list = json.optJSONArray("variants");
        for (int i = 0; list != null && i < list.length(); i++) {
            variants.add(new CrossElementVariant(list.getJSONObject(i)));
        }
    }
}
