/*
 * Parses the whole ad config in one pass. Simple keys fall back to defaults, caps is turned into
 * seconds, and the item list is kept all or nothing. isInitial tells whether cross_items was read
 * in full.
 */
package com.welvolia.inhouseads2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

// The ad config that the ad backend serves; the JSON keys are the field names.
public class InHouseCrossData {
    public boolean isInitial = false;
    public String region = "";
    public String check_ip_link = "";
    public String server_link = "";
    public int index_update = 0;
    /**
     * Defaults to 100, unlike a variant's roll_out, which defaults to 0.
     */
    public int roll_out = 100;
    public String type = "";
    public String caps_type = "";
    public float caps = 0; // in seconds, also where caps_type is "hours"
    public float time_delay_show = 0;
    public float time_wait_ads = 0;
    public float time_wait_video = 0;
    public ArrayList<CrossElement> cross_items = new ArrayList<>();

    public InHouseCrossData(JSONObject json) {
        region = json.optString("region", "");
        check_ip_link = json.optString("check_ip_link", "");
        server_link = json.optString("server_link", "");
        index_update = json.optInt("index_update", 0);
        roll_out = json.optInt("roll_out", 100);
        type = json.optString("type", "");
        caps_type = json.optString("caps_type", "");
        caps = (float) json.optDouble("caps", 0);
        // Example: caps 1.5 with caps_type "HOURS" gives 5400 s; any other caps_type keeps the
        // value as given.
        if (caps_type.equalsIgnoreCase("hours")) {
            caps *= 3600;
        }
        time_delay_show = (float) json.optDouble("time_delay_show", 0);
        time_wait_ads = (float) json.optDouble("time_wait_ads", 0);
        time_wait_video = (float) json.optDouble("time_wait_video", 0);
        // A missing cross_items key, or any item or variant that fails to parse, empties the list
        // and leaves isInitial false, so a half-read list is never kept.
        try {
            JSONArray items = json.getJSONArray("cross_items");
            for (int i = 0; i < items.length(); i++) {
                cross_items.add(new CrossElement(items.getJSONObject(i)));
            }
            isInitial = true;
        } catch (JSONException e) {
            cross_items.clear();
        }
    }
}
