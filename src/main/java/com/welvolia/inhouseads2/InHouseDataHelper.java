/*
 * A process-wide singleton of plain public fields, with no locking. The banners set and read the
 * banner picks. The ad activity reads currentVideoItemVar and writes the watch progress. The host
 * example polls nextAdsItemVar.
 */
package com.welvolia.inhouseads2;

import android.content.Context;

// The state that the plug-in, its ad activity and its banners share.
public class InHouseDataHelper {
    /**
     * Package visible so HostTestBase can drop it between tests.
     */
    static InHouseDataHelper s_instance = null;

    public static InHouseDataHelper GetInHouseDataHelper() {
        if (s_instance == null) {
            s_instance = new InHouseDataHelper();
        }
        return s_instance;
    }

    public final int MINIMUM_API_SUPPORT = 16;

    public Context mContext;
    public String advertisingId = "";
    public boolean isInitial = false;
    public InHouseCrossData inHouseAdsData;

    public CrossElement currentVideoItem;
    public CrossElementVariant currentVideoItemVar;
    public CrossElement nextAdsItem;
    /**
     * The host waits for this variant's media to be cached before it makes its first step.
     */
    public CrossElementVariant nextAdsItemVar;

    public CrossElement currentBannerItem;
    public CrossElementVariant currentBannerItemVar;
    public CrossElementVariant CurrentBannerFullItemVar;

    // length of the ad shown (ms) and the share of it watched (percent)
    public long Ads_Process_Time = 0;
    public int Ads_Process_Percent = 0;
    public String event_previous_timestamp = "";
}
