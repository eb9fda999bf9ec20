/*
 * Reads one ad variant from JSON, giving each missing key a default: empty for text, 0 for
 * numbers, false for flags. Because every text default is the empty string, no text field is ever
 * null, and callers test isEmpty rather than null.
 */
package com.welvolia.inhouseads2;

import org.json.JSONObject;

// One ad of a promoted game: its media, links, targeting and how it is shown.
public class CrossElementVariant {
    public String region_ads;
    public int roll_out;
    public String image_link;
    /**
     * Empty means an image-only ad: the activity shows the image and reports ready at once, and
     * the host waits on the image file instead.
     */
    public String video_link;
    public String icon_link;
    public String app_link;
    public String market_link;
    /**
     * The ad activity only checks whether this contains "left", in any case; anything else, empty
     * included, puts Close at the top right.
     */
    public String close_location;
    public int vleft;
    public int vtop;
    public int vright;
    public int vbottom;
    public String loading_type;
    /**
     * Used by the activity when no data extra is given; if set, the video restarts at each end.
     */
    public boolean loop_video;
    public int badge_type;
    /**
     * When set and not looping, the activity swaps the finished video for the image.
     */
    public boolean banner_at_end;
    public int time_show_close; // seconds
    public int type_install_animation;
    public String created_ads_date;
    public int ads_type;
    public String campaign_id;
    public String creative_name;

    public CrossElementVariant(JSONObject json) {
        region_ads = json.optString("region_ads", "");
        roll_out = json.optInt("roll_out", 0);
        image_link = json.optString("image_link", "");
        video_link = json.optString("video_link", "");
        icon_link = json.optString("icon_link", "");
        app_link = json.optString("app_link", "");
        market_link = json.optString("market_link", "");
        close_location = json.optString("close_location", "");
        vleft = json.optInt("vleft", 0);
        vtop = json.optInt("vtop", 0);
        vright = json.optInt("vright", 0);
        vbottom = json.optInt("vbottom", 0);
        loading_type = json.optString("loading_type", "");
        loop_video = json.optBoolean("loop_video", false);
        badge_type = json.optInt("badge_type", 0);
        banner_at_end = json.optBoolean("banner_at_end", false);
        // Missing means 0, so the ad activity shows Close on its first looper pass.
        time_show_close = json.optInt("time_show_close", 0);
        type_install_animation = json.optInt("type_install_animation", 0);
        created_ads_date = json.optString("created_ads_date", "");
        ads_type = json.optInt("ads_type", 0);
        campaign_id = json.optString("campaign_id", "");
        creative_name = json.optString("creative_name", "");
    }
}
