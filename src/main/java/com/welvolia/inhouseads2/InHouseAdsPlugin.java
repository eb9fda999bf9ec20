/*
 * Runs a singleton in-house cross-promotion ad flow for a Unity game on Android. ActiveUnity or
 * InitialAds stores device data, LoadConfig fetches a JSON config, and CheckCountryAllowShowAds
 * may look up the country. ProcessInHouseConfig with ProcessingFilterCrossAds then picks the next
 * item and a roll_out-weighted variant, which preloadDataNew caches to disk. A show request
 * promotes that next item in InHouseDataHelper, and ProcessShowInHouseAds opens
 * InHouseVideoActivity with a semicolon-joined parameter string once media and timing allow.
 * AsyncTask subclasses do the network and file work and find their callback in mapCallback by a
 * numeric id; rotation, rollout and cap state persist in SharedPreferences.
 */
package com.welvolia.inhouseads2;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the ad screen's events through AmaActionCallback; each handler posts an event to the
 * backend, and most also send a message to the Unity proxy object.
 */
public class InHouseAdsPlugin implements AmaActionCallback {
    public static final String SERVER_LINK = "https://backend.example/";

    /**
     * Must be non-empty before InitialAdsInternal will load the config and before ShowAdsInternal
     * will process a show; GetNumber also reads its digits to choose the rollout bucket.
     */
    private static String advertisingId = "";
    /**
     * Items whose bundle_id equals this value are dropped in ProcessingFilterCrossAds, and the
     * value is sent as event_params_given_game.
     */
    public static String currentBundleId = "com.welvolia.test";
    private static String currentAppName = "test";
    private static String currentVersion = "1.0";
    private static String deviceMobileModelName = "";
    private static String deviceMobileBrandName = "";
    /**
     * RequestEventApi splits this on its first space into OS name and version, so the default
     * "Android null" reports "Android" and "null".
     */
    private static String deviceOperatingSystem = "Android null";
    private static String device_language = "";
    private static String ipAddress = "";
    private static String userId = "";
    private static String deviceOperatingSystemVersion = "";
    private static String deviceMobileOsHardware = "";
    private static String deviceCategory = "";
    private static String geo_country = "";
    /**
     * Pending error text that UnityCallBack appends to the next message it sends and then clears,
     * so each error reaches Unity only once.
     */
    public static String errorEventCallBack = "";
    /**
     * Kept after the CDN prefix is applied, and sent with every event as event_params_asset.
     */
    private static String configLink = "";
    /**
     * These three mirror fields of InHouseDataHelper and are re-read from it at several steps, so
     * the helper holds the authoritative copy.
     */
    private CrossElement currentVideoItem;
    private CrossElementVariant currentVideoItemVar;
    private InHouseCrossData inHouseAdsData;
    /**
     * Gates ShowLog output only; the Log.e and Log.d calls elsewhere always print.
     */
    private static boolean isShowLog = true;
    public enum AdsType{
        RewardVideoAds,
        IntertitialAds,
        BannerAds,
        BannerFullAds
    }
    /**
     * Chooses which item and variant RequestDataEventApi reports and which failure callback
     * OnRequestAdsFail fires; it is set on every RequestShowAds.
     */
    public AdsType adsTypeCurrent = AdsType.RewardVideoAds;

    /**
     * Becomes NotLoadingFinish when config loading starts and InHouse or NotUse once
     * ProcessInHouseConfig has decided the rollout bucket.
     */
    public enum CRAds {
        InHouse,
        NotUse,
        NotLoadingFinish,
        NotInitial
    }

    /**
     * A show moves None to AdsCallShow in ShowAdsInternal and then to AdsInShow in
     * OnShowInHouseAds; failures, init callbacks, load success and Reset return it to None.
     */
    public enum AdsStatus {
        None,
        AdsCallShow,
        AdsInShow,
        AdsFinish
    }
    public static final String PREF_AMA_PREFNAME = "AmaCP_Pref";
    public static final String PREF_AMA_IMPRESS_TIME_ = "AmaCP_Impress_Time_";
    public static final String PREF_AMA_INITIAL = "AmaCP_Initialed";
    /**
     * The key gets the config's index_update appended, so a new config version rolls the
     * in-house/not-used bucket again.
     */
    public static final String PREF_AMA_ADSTYPE = "AmaCP_AdsType_";
    /**
     * Position in the cross-item rotation; OnShowInHouseAds adds one after each show, and
     * ProcessingFilterCrossAds wraps it.
     */
    public static final String PREF_AMA_INDEX = "AmaCP_Index";
    /**
     * Time in seconds of the last show, stored as a float and compared with the config's caps.
     */
    public static final String PREF_AMA_CAPS_CACHE = "AmaCP_Cap_Cache";
    /**
     * These two hold source links that PreloadData and OnCompleteLoadImage compare before reusing
     * a cached file.
     */
    public static final String PREF_AMA_VIDEO_CACHE = "AmaCP_Video";
    public static final String PREF_AMA_IMAGE_CACHE = "AmaCP_Image";

    public static final String TAG = "AmaCP";
    public static Context mContext;
    /**
     * The position of each digit equals its value, so GetNumber can turn a matched character into
     * an int.
     */
    char[] listNumberStr = new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    static InHouseAdsPlugin s_instance = null;

    /**
     * Name of the Unity GameObject that receives the "LogEvent" messages sent by UnityCallBack.
     */
    private String unityProxyObjectName = "InHouseCrossPromotion";
    private boolean useUnity = true;

    private CRAds crAds = CRAds.NotInitial;
    private AdsStatus adsStatus = AdsStatus.None;
    /**
     * Seconds since the epoch at the start of the latest show; it drives the timeout in
     * ProcessShowInHouseAds and the elapsed times in impression, click and close events.
     */
    private long timeBeginCallShowAd = 0;

    /**
     * Stays set after Reset, which lets ShowAdsInternal tell "config requested before" apart from
     * "never initialised".
     */
    private String urlConfig = "";
    /**
     * Local file paths, or remote URLs for streaming variants, passed to InHouseVideoActivity in
     * the order GetParametersInfo writes them.
     */
    private String finalVideoLink = "";
    private String finalImageLink = "";
    private String finalIconLink = "";
    /**
     * Raised by the OnCompleteLoad methods and cleared by ResetLoadVariable and Reset;
     * ProcessShowInHouseAds reads them to decide whether to show now, wait, or do nothing.
     */
    private boolean isLoadImageCrossSuccess = false;
    private boolean isLoadVideoCrossSuccess = false;
    private boolean isLoadIconCrossSuccess = false;

    /**
     * Stops InitialAdsInternal from starting a second config load until Reset clears it.
     */
    private boolean isCalledLoadingConfig = false;
    private boolean isCallShowAds = false;
    /**
     * True only when the config has no global region; the geo-IP result is then accepted for any
     * country.
     */
    private boolean isCountryCanShow = false;
    /**
     * Lower-cased country code from the geo-IP lookup; an empty value turns off per-variant region
     * filtering.
     */
    public String country = "";

    /**
     * Incremented before each request; its string form is both the mapCallback key and the id
     * handed to the AsyncTask, so the first request uses "1".
     */
    private int countCallback = 0;
    /**
     * Reset clears this map, so a task that finishes afterwards finds no entry and its callback is
     * skipped.
     */
    private HashMap<String, AmaResponse> mapCallback = new HashMap<>();
    /**
     * Rebuilt after each video download in OnCompleteLoadImage and replaced with an empty map by
     * Reset.
     */
    public HashMap<String, String> mapCacheImage = new HashMap<>();
    /**
     * Must run before any cache, download or show call, because all of them dereference mContext;
     * the helper receives the same context.
     */
    public static void setContext(Context context) {
        mContext = context;
        InHouseDataHelper.GetInHouseDataHelper().mContext = mContext;
    }
    public static InHouseAdsPlugin getInstance(){
        if(s_instance == null){
            s_instance = new InHouseAdsPlugin();
        }
        return s_instance;
    }

    /**
     * Runs from OnCloseAds after every close. Clearing isCalledLoadingConfig lets InitialAds load
     * the config again, and clearing mapCallback drops the callbacks of requests still in flight.
     */
    public void Reset() {
        mapCallback.clear();
        isLoadImageCrossSuccess = false;
        isLoadVideoCrossSuccess = false;
        isLoadIconCrossSuccess = false;
        isCallShowAds = false;
        inHouseAdsData = null;
        currentVideoItem = null;
        currentVideoItemVar = null;
        isCalledLoadingConfig = false;
        adsStatus = AdsStatus.None;
        mapCacheImage = new HashMap<String, String>();
    }
    public static void SetCurrentBundleId(String bundleId){
        currentBundleId = bundleId;
    }
    public static void SetCurrentAppName(String appName){
        currentAppName = appName;
    }
    public static void SetCurrentVersion(String version){
        currentVersion = version;
    }
    /**
     * Also copies the id to InHouseDataHelper; it must be set before InitialAds, or the config
     * load is skipped.
     */
    public static void SetAdsId(String adsId){
        advertisingId = adsId;
        InHouseDataHelper.GetInHouseDataHelper().advertisingId = advertisingId;
        getInstance().ShowLog("AdvertiseId:" + advertisingId);
    }
    /**
     * Parses a semicolon-separated string: 0 ad id, 1 bundle id, 2 version, 4 config link, 5 log
     * flag, 6 category, 7 brand, 8 model and 9 OS. Field 3 is not read, because the app name comes
     * from the manifest. Any exception during parsing or setup is caught and recorded as
     * errorEventCallBack, and the method always returns 1.
     */
    public static int ActiveUnity(String input){
        Log.e(TAG, "UNITY ActiveUnity: " );
        try {
            setContext(UnityPlayer.currentActivity);
            String[] arrs = input.split(";");
            if (arrs != null && arrs.length > 5){
                InHouseAdsPlugin.getInstance().useUnity = true;
                advertisingId = arrs[0];
                currentBundleId = arrs[1];
                currentVersion = arrs[2];
                currentAppName = getApplicationName(mContext);
                configLink = arrs[4];
                // A link without "http" is treated as a file name under the CDN config path, so
                // "game.json" becomes ".../config/game.json".
                if(!configLink.contains("http")){
                    configLink = "https://cdn.example/config/"+arrs[4];
                }
                String logger = arrs[5];
                deviceCategory =  arrs[6];
                deviceMobileBrandName = arrs[7];
                deviceMobileModelName = arrs[8];
                deviceOperatingSystem = arrs[9];
                device_language = Locale.getDefault().getLanguage();
                ipAddress = getLocalIpAddress();
                userId = Settings.Secure.getString(mContext.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                InHouseDataHelper.GetInHouseDataHelper().advertisingId = advertisingId;
                // The check ignores case and accepts any value containing "true", such as "TRUE"
                // or "istrue".
                if (logger.toLowerCase().contains("true")) {
                    SetLog(true);
                } else {
                    SetLog(false);
                }
                Log.e(TAG, TAG + " init 2 " + configLink);
                InitialAds(configLink);
            }
        } catch (Exception e){
            errorEventCallBack = "null init";
        }
        // The cache directory is created even when parsing failed, as long as a context was set.
        if(mContext != null){
            FileUtilities.MakeSureDirectoryExists(mContext);
        }
        return 1;
    }

    /**
     * Returns the first non-loopback address with no colon, which is the first IPv4 address found;
     * it returns "" when there is none or the lookup throws.
     */
    public static String getLocalIpAddress() {
        try {
            for (Iterator<NetworkInterface> networkInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator(); networkInterfaces.hasNext(); ) {
                NetworkInterface networkInterface = networkInterfaces.next();
                for (Iterator<InetAddress> inetAddresses = Collections.list(networkInterface.getInetAddresses()).iterator(); inetAddresses.hasNext(); ) {
                    InetAddress inetAddress = inetAddresses.next();
                    if (!inetAddress.isLoopbackAddress()) {
                        String hostAddress = inetAddress.getHostAddress();
                        boolean isIPv4 = hostAddress.indexOf(':') < 0;
                        if (isIPv4) {
                            return hostAddress;
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * A label resource id of 0 means the manifest holds a literal label, so nonLocalizedLabel is
     * used instead of a string lookup.
     */
    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }


    /**
     * Applies the same CDN prefix rule as ActiveUnity, so callers may pass either a full URL or a
     * bare file name.
     */
    public static void InitialAds(String url){
        if(!url.contains("http")){
            url =  "https://cdn.example/config/" +url;
        }
        getInstance().InitialAdsInternal(url);
    }
    /**
     * The four Show methods only set the ad type and delegate to RequestShowAds on the singleton.
     */
    public static void ShowRewardAds(){
        getInstance().RequestShowAds(AdsType.RewardVideoAds);
    }
    public static void ShowIntertitialAds(){
        getInstance().RequestShowAds(AdsType.IntertitialAds);
    }
    public static void ShowBannerAds(){
        getInstance().RequestShowAds(AdsType.BannerAds);
    }
    public static void ShowBannerFullAds(){
        getInstance().RequestShowAds(AdsType.BannerFullAds);
    }

    /**
     * Runs directly or after the configured delay. It stamps the start time and starts processing
     * only from the None state; later checks fire the failure callback with a reason stored in
     * errorEventCallBack.
     */
    private void ShowAdsInternal(){
        timeBeginCallShowAd = System.currentTimeMillis()/1000;
        LogUnityEvent("CRInHouse_ShowAdsInternal");
        isCallShowAds = true;
        if(adsStatus == AdsStatus.None){
            adsStatus = AdsStatus.AdsCallShow;
            if(!advertisingId.isEmpty()){
                ProcessShowInHouseAds();
            }
        }
        // Reached after Reset has cleared isCalledLoadingConfig while urlConfig still holds the
        // last URL; it returns quietly with status back to None and fires no failure callback.
        if(!advertisingId.isEmpty() && urlConfig.length() > 1 && !isCalledLoadingConfig){
            adsStatus = AdsStatus.None;
            Log.e("Cpro", "Cpro process show initialAds  " + urlConfig.length());
            return;
        }
        // These checks run even after ProcessShowInHouseAds has returned early, so missing data
        // still ends in OnRequestAdsFail with a specific reason.
        if (inHouseAdsData == null){
            errorEventCallBack = "null inHouseAdsData";
            OnRequestAdsFail();
            return;
        }
        if(currentVideoItem == null){
            errorEventCallBack = "null currentAdsItem";
            OnRequestAdsFail();
            return;
        }
        if(currentVideoItemVar == null){
            errorEventCallBack = "null currentAdsItemVar";
            OnRequestAdsFail();
            return;
        }
        if(!InHouseDataHelper.GetInHouseDataHelper().isInitial){
            errorEventCallBack = "isInitial = false";
            OnRequestAdsFail();
            return;
        }
    }

    /**
     * Banner types are handed to their own singletons. Video and interstitial copy the prepared
     * next item and variant into the current slots, both in the helper and here, before the
     * request flow starts.
     */
    public void RequestShowAds(AdsType type){
        adsTypeCurrent = type;
        if(adsTypeCurrent == AdsType.BannerAds){
            InHouseBanner.getInstance().ShowBannerAds();
        } else if(adsTypeCurrent == AdsType.BannerFullAds){
            InHouseBannerFull.getInstance().ShowBannerAdsFull();
        } else {
            InHouseDataHelper.GetInHouseDataHelper().currentVideoItem = InHouseDataHelper.GetInHouseDataHelper().nextAdsItem;
            InHouseDataHelper.GetInHouseDataHelper().currentVideoItemVar = InHouseDataHelper.GetInHouseDataHelper().nextAdsItemVar;
            currentVideoItem = InHouseDataHelper.GetInHouseDataHelper().currentVideoItem;
            currentVideoItemVar = InHouseDataHelper.GetInHouseDataHelper().currentVideoItemVar;
            CallShowAdsFromApp();
        }
    }

    /**
     * The request callback fires first, so the backend and Unity see the request even when the API
     * level later blocks the show.
     */
    public void CallShowAdsFromApp(){
        if(adsTypeCurrent == AdsType.IntertitialAds){
            OnInterstitialRequest();
        } else if(adsTypeCurrent == AdsType.RewardVideoAds){
            OnRewardVideoRequest();
        }

        OnActiveAds();
        if(Build.VERSION.SDK_INT < InHouseDataHelper.GetInHouseDataHelper().MINIMUM_API_SUPPORT){
            return;
        }

        boolean isDelay = false;
        float mInterval = 0;
        // A delay of at least 0.1 seconds is scheduled, so time_delay_show 1.5 posts
        // ShowAdsInternal after 1500 ms; smaller values show at once.
        if(inHouseAdsData != null && inHouseAdsData.time_delay_show >= 0.1){
            isDelay = true;
            mInterval = inHouseAdsData.time_delay_show;
        }
        if(!isDelay){
            ShowAdsInternal();
        }
        else {
            // Handler() binds to the calling thread's Looper, so this path needs a thread that has
            // one, such as the main thread.
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    ShowAdsInternal();
                }
            }, (int)(mInterval*1000f));
        }
    }
    public static void SetLog(boolean isShow){
        isShowLog = isShow;
    }

    /**
     * Checks happen in order: API level, a load already started, and an ad id present. LoadConfig
     * only queues the request, so the flag set after it is in place before any response arrives.
     */
    private void InitialAdsInternal(String url){
        if (Build.VERSION.SDK_INT < InHouseDataHelper.GetInHouseDataHelper().MINIMUM_API_SUPPORT){
            Log.e(TAG, "Cpro Inhouse Ads Initial failed Not support API " + InHouseDataHelper.GetInHouseDataHelper().MINIMUM_API_SUPPORT);
            return;
        }
        if(isCalledLoadingConfig){
            return;
        }
        if(!advertisingId.isEmpty()){
            urlConfig = url;
            crAds = CRAds.NotLoadingFinish;
            LoadConfig(urlConfig);
            isCalledLoadingConfig = true;
        } else {
            Log.e(TAG, "Cpro advertisingId is null" + advertisingId);
        }
    }
    /**
     * Re-reads the current variant from the helper. Variants with ads_type 1 get an empty string;
     * otherwise it returns sixteen fields, each ending with ";", in the order InHouseVideoActivity
     * parses. The rectangle is one field of four comma-separated values, and market_link replaces
     * app_link when it is non-empty.
     */
    private String GetParametersInfo(){
        currentVideoItemVar = InHouseDataHelper.GetInHouseDataHelper().currentVideoItemVar;
        if(currentVideoItemVar.ads_type == 1){
            return "";
        }
        String params = "";
        String market_link = currentVideoItemVar.app_link;
        if(currentVideoItemVar.market_link.isEmpty() == false){
            market_link = currentVideoItemVar.market_link;
        }
        params += market_link + ";";
        params+=finalVideoLink+";";
        params+=finalImageLink+";";
        params+=finalIconLink+";";
        params+=currentVideoItemVar.close_location+";";
        params+=currentVideoItemVar.vleft+","+currentVideoItemVar.vtop+","+ currentVideoItemVar.vright+","+currentVideoItemVar.vbottom+";";
        params+=currentVideoItemVar.loading_type+";";
        params+=currentVideoItemVar.loop_video? "loop;" : "none;";
        params+=currentVideoItemVar.badge_type+";";
        params+=currentVideoItemVar.banner_at_end+";";
        params+=currentVideoItemVar.time_show_close+";"; // timer show close btn:
        params+=currentVideoItemVar.type_install_animation+";"; // type install animation
        params+=currentVideoItemVar.created_ads_date+";"; // created_ads_date
        params+=currentVideoItemVar.ads_type+";";
        params+=currentVideoItemVar.campaign_id+";"; // campaign_id
        params+=currentVideoItem.app_name+";"; // app_name
        return params;
    }

    /**
     * Refreshes config, item and variant from the helper before deciding. An uninitialised helper
     * or a missing config returns without a callback, and ShowAdsInternal reports the failure.
     */
    private void ProcessShowInHouseAds(){
        inHouseAdsData = InHouseDataHelper.GetInHouseDataHelper().inHouseAdsData;
        currentVideoItem = InHouseDataHelper.GetInHouseDataHelper().currentVideoItem;
        currentVideoItemVar = InHouseDataHelper.GetInHouseDataHelper().currentVideoItemVar;

        if (!InHouseDataHelper.GetInHouseDataHelper().isInitial){
            Log.e(TAG, "Cpro ProcessShowInHouseAds Not Initialize ");
            return;
        }
        if(inHouseAdsData == null){
            Log.e(TAG, "Cpro ProcessShowInHouseAds inHouseAdsData null");
            return;
        }
        if(adsStatus == AdsStatus.AdsCallShow){
            // The timeout is in whole seconds: a show started at 100 and checked at 108 with
            // time_wait_ads 5 has 8 > 5, so it fails and resets to None.
            long currentTime = System.currentTimeMillis()/1000;
            float loading = currentTime - timeBeginCallShowAd;
            if(loading > inHouseAdsData.time_wait_ads){
                adsStatus = AdsStatus.None;
                OnRequestAdsFail();
            } else {
                if(currentVideoItemVar != null){
                    // Cached variants show at once when the video is ready. If only the image is
                    // ready, the show waits time_wait_video seconds. If neither is ready, nothing
                    // happens here and the show is left to the timeout path or to
                    // ShowAdsInternal's checks.
                    if(currentVideoItemVar.loading_type == "cached"){
                        if (isLoadVideoCrossSuccess){
                            OnShowInHouseAds();
                        } else if(isLoadImageCrossSuccess){
                            if (isLoadVideoCrossSuccess){
                                OnShowInHouseAds();
                            } else {
                                // OnShowInHouseAds re-checks for AdsCallShow, so this delayed call
                                // does nothing if the request has failed or another show has
                                // started meanwhile.
                                new Handler().postDelayed(new Runnable(){
                                    public void run() {
                                        OnShowInHouseAds();
                                    }
                                }, (int)(inHouseAdsData.time_wait_video*1000f));
                            }
                        }
                    } else {
                        // Non-cached loading types need no local files, so they show without
                        // waiting.
                        OnShowInHouseAds();
                    }
                }
            }
        } else {
            OnRequestAdsFail();
        }
    }

    /**
     * Acts only in AdsCallShow, which makes repeated or delayed calls harmless. It advances the
     * rotation index, stamps the cap time, marks the ad as in show, and only then builds the
     * parameters and starts the activity.
     */
    private void OnShowInHouseAds(){
        if(adsStatus == AdsStatus.AdsCallShow){
            if(isLoadVideoCrossSuccess){
                LogUnityEvent("CRInHouse_ShowAdsTypeVideo");
            } else {
                LogUnityEvent("CRInHouse_ShowAdsTypeImage");
            }

            // Stores index + 1 without bounds; ProcessingFilterCrossAds wraps it on the next pass,
            // so index 4 with four items becomes 0.
            int index = GetCacheInt(PREF_AMA_INDEX, 0) + 1;
            SetCacheInt(PREF_AMA_INDEX, index);
            SetCacheFloat(PREF_AMA_CAPS_CACHE, System.currentTimeMillis()/1000);
            adsStatus = AdsStatus.AdsInShow;
            String params = GetParametersInfo();
            // Every type except BannerAds opens the video activity, and the impression is logged
            // either way.
            if (adsTypeCurrent != AdsType.BannerAds){
                Intent intent = new Intent(mContext, InHouseVideoActivity.class);
                Log.d(TAG, "======= Params "  + params);
                intent.putExtra("data", params);
                mContext.startActivity(intent);
            }
            OnImpressionAds();
        }
    }

    // ================ Call Back to Unity Proxy
    private void UnityCallBack(String eventName){
        Log.e(TAG, eventName);
        String message = eventName + errorEventCallBack;
        UnityPlayer.UnitySendMessage(unityProxyObjectName, "LogEvent", message);
        errorEventCallBack = "";
    }

    /**
     * Builds "CRInhouse_Impression;link@<app_link>,index_update@<n>" and a second event holding
     * the whole seconds since the show began; it needs inHouseAdsData to be non-null once a
     * variant exists.
     */
    public void OnImpressionAds() {
        if(currentVideoItemVar == null){
            return;
        }
        String link = currentVideoItemVar.app_link;
        String name = "CRInhouse_Impression" + ";link@" + link + ",index_update@" + inHouseAdsData.index_update;
        LogUnityEvent(name);
        long time_ = System.currentTimeMillis()/1000 - timeBeginCallShowAd;
        name = "CRInHouseImpressionTime" + ";Time@" + time_;
        LogUnityEvent(name);
    }
    /**
     * After the null check it switches to the helper's current variant. A market_link longer than
     * one character is opened instead of app_link, and app_link is then also requested once
     * through RequestBackendInfo with an empty body whose result is ignored.
     */
    public void OnClickedVideoAds(){
        if(currentVideoItemVar == null){
            return;
        }
        currentVideoItemVar = InHouseDataHelper.GetInHouseDataHelper().currentVideoItemVar;
        String link = currentVideoItemVar.app_link;
        if(currentVideoItemVar.market_link.length() > 1){
            link = currentVideoItemVar.market_link;
            RequestBackendInfo(currentVideoItemVar.app_link, "", new AmaResponse(){
                @Override
                public void onSuccess(Object result) {
                }
            });
            LogUnityEvent("CRInhouseMarketLink");
        } else {
            LogUnityEvent("CRInhouseAppLink");
        }
        // Any exception from opening the link or building the events is swallowed, so a click
        // never surfaces an error to the caller.
        try {
            openUrl(link);
            String name = "CRInhouse_Click" + ";link@" + currentVideoItemVar.app_link + ",index_update@" + inHouseAdsData.index_update;
            if(useUnity){
                LogUnityEvent(name);
            }
            long time_ = System.currentTimeMillis()/1000 - timeBeginCallShowAd;
            name = "CRInHouseClickTime" + ";Time@" + time_;
            if(useUnity){
                LogUnityEvent(name);
            }
        } catch (Exception e){

        }
    }
    /**
     * Same flow as the video click but for the helper's current banner variant; the elapsed time
     * still counts from the last video show start.
     */
    public void OnClickedBannerAds(){
        CrossElementVariant bannerVar = InHouseDataHelper.GetInHouseDataHelper().currentBannerItemVar;
        String link = bannerVar.app_link;
        if(bannerVar.market_link.length() > 1){
            link = bannerVar.market_link;
            RequestBackendInfo(bannerVar.app_link, "", new AmaResponse(){
                @Override
                public void onSuccess(Object result) {
                }
            });
            LogUnityEvent("CRInhouseMarketLink");
        } else {
            LogUnityEvent("CRInhouseAppLink");
        }
        try {
            openUrl(link);
            String name = "CRInhouse_Click" + ";link@" + bannerVar.app_link + ",index_update@" + inHouseAdsData.index_update;
            if(useUnity){
                LogUnityEvent(name);
            }
            long time_ = System.currentTimeMillis()/1000 - timeBeginCallShowAd;
            name = "CRInHouseClickTime" + ";Time@" + time_;
            if(useUnity){
                LogUnityEvent(name);
            }
        } catch (Exception e){

        }
    }
    /**
     * Same flow for the full-screen banner variant, which the helper holds as
     * CurrentBannerFullItemVar.
     */
    public void OnClickedBannerFullAds(){
        CrossElementVariant fullVar = InHouseDataHelper.GetInHouseDataHelper().CurrentBannerFullItemVar;
        String link = fullVar.app_link;
        Log.d("Cpro", "Cpro click full banner " + link);
        if(fullVar.market_link.length() > 1){
            link = fullVar.market_link;
            RequestBackendInfo(fullVar.app_link, "", new AmaResponse(){
                @Override
                public void onSuccess(Object result) {
                }
            });
            LogUnityEvent("CRInhouseMarketLink");
        } else {
            LogUnityEvent("CRInhouseAppLink");
        }
        try {
            openUrl(link);
            String name = "CRInhouse_Click" + ";link@" + fullVar.app_link + ",index_update@" + inHouseAdsData.index_update;
            if(useUnity){
                LogUnityEvent(name);
            }
            long time_ = System.currentTimeMillis()/1000 - timeBeginCallShowAd;
            name = "CRInHouseClickTime" + ";Time@" + time_;
            if(useUnity){
                LogUnityEvent(name);
            }
        } catch (Exception e){

        }
    }
    /**
     * Opens the fixed info page only while a video variant is current.
     */
    public void InfoAdNetwork(){
        if(currentVideoItemVar == null){
            return;
        }

        String link = "https://company.example/";
        openUrl(link);
    }

    @Override
    public void OnInfoAdNetwork() {
        InfoAdNetwork();
    }
    @Override
    public void OnBackKey() {
    }
    private void LogUnityEvent(String name){
    }
    public void OnActiveAds(){
    }

    /**
     * Posts the ad id, bundle id and "android" as JSON in the "data" form field to SERVER_LINK
     * plus "addInstalled"; the reply is only logged.
     */
    private void ReportInitialize(){
        DataInstalled data = new DataInstalled();
        data.adsID = advertisingId;
        data.bundleID = currentBundleId;
        data.OS = "android";
        String json = new Gson().toJson(data);
        String link =  SERVER_LINK + "addInstalled";
        ShowLog("ReportInitialize: " + link);
        RequestBackendInfo(link, json, new AmaResponse(){
            @Override
            public void onSuccess(Object result) {
                if (result != null) {
                    try {
                        String jsonObject =  (String) result;
                        ShowLog("RequestBackendInfo addInstalled: " + jsonObject);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }
    /**
     * Asks the config's server_link for the country of ipAddress. A reply that parses sets
     * geo_country for later events; any failure leaves the previous value.
     */
    private void RequestGetCountry(){
        DataCountry data = new DataCountry();
        data.ip_address = ipAddress;
        String json = new Gson().toJson(data);
        RequestBackendInfo(inHouseAdsData.server_link + "getCountry", json, new AmaResponse(){
            @Override
            public void onSuccess(Object result) {
                if (result != null) {
                    try {

                        String jsonObject =  (String) result;
                        DataCountryResponse data = new Gson().fromJson(jsonObject, DataCountryResponse.class);
                        geo_country = data.getDataReturn();
                    } catch (Exception e) {
                    }
                }
            }
        });
    }
    /**
     * Refreshes the config, then reports the banner or video item by adsTypeCurrent; the full
     * banner pairs the banner item with the full banner variant.
     */
    private void RequestDataEventApi(String event_name){
        inHouseAdsData = InHouseDataHelper.GetInHouseDataHelper().inHouseAdsData;
        CrossElement item;
        CrossElementVariant var;
        if(adsTypeCurrent == AdsType.BannerAds) {
            item = InHouseDataHelper.GetInHouseDataHelper().currentBannerItem;
            var = InHouseDataHelper.GetInHouseDataHelper().currentBannerItemVar;
        } else if(adsTypeCurrent == AdsType.BannerFullAds) {
            item = InHouseDataHelper.GetInHouseDataHelper().currentBannerItem;
            var = InHouseDataHelper.GetInHouseDataHelper().CurrentBannerFullItemVar;
        } else {
            item = InHouseDataHelper.GetInHouseDataHelper().currentVideoItem;
            var = InHouseDataHelper.GetInHouseDataHelper().currentVideoItemVar;
        }
        RequestEventApi(event_name, item, var);
    }
    private void RequestEventApi(String event_name, CrossElement item, CrossElementVariant var){

        // Divides before multiplying, so an Ads_Process_Time of 12345 at 40 percent gives
        // 12345/100 = 123, then 123 × 40 = 4920.
        long process_time = InHouseDataHelper.GetInHouseDataHelper().Ads_Process_Time/100L * InHouseDataHelper.GetInHouseDataHelper().Ads_Process_Percent;
        String timestamp =  Long.toString(System.currentTimeMillis());

        // An empty previous timestamp is seeded with now, so the first event reports itself as its
        // own predecessor; seeding happens even when the event is then dropped below.
        if (InHouseDataHelper.GetInHouseDataHelper().event_previous_timestamp != null && InHouseDataHelper.GetInHouseDataHelper().event_previous_timestamp.isEmpty()){
            InHouseDataHelper.GetInHouseDataHelper().event_previous_timestamp = timestamp;
        }
        if(var == null || item == null){
            return;
        }
        if(inHouseAdsData == null){
            return;
        }
        // The limit of 2 keeps everything after the first space as the version, so "Android 13 Go"
        // gives "Android" and "13 Go".
        String[] arr = deviceOperatingSystem.split(" ", 2);

        DataRequestEvent data = new DataRequestEvent();
        data.event_name = event_name;
        data.event_timestamp = timestamp;
        data.event_previous_timestamp = InHouseDataHelper.GetInHouseDataHelper().event_previous_timestamp;
        data.event_params_received_game = item.bundle_id;
        data.cross_game_created_date = item.cross_game_created_date;
        data.event_params_given_game = currentBundleId;
        data.event_params_created_ads_date = var.created_ads_date;
        data.event_params_asset = configLink;
        data.event_params_rollout = Integer.toString(var.roll_out);
        data.event_params_preview = var.video_link;
        data.event_params_creative_name = var.creative_name;
        data.event_params_progress_time = Long.toString(process_time);
        data.event_params_progress_percent = Integer.toString(InHouseDataHelper.GetInHouseDataHelper().Ads_Process_Percent);
        data.device_category = deviceCategory;
        data.device_mobile_brand_name= deviceMobileBrandName;
        data.device_mobile_model_name = deviceMobileModelName;
        data.device_operating_system = arr[0];
        data.device_operating_system_version = arr[1];
        data.device_advertising_id = advertisingId;
        data.device_language = device_language;
        data.ip_address = ipAddress;
        data.app_info_version = "1.0.7";
        data.platform = "android";
        data.user_id = userId;
        data.geo_country = geo_country;
        data.event_params_original_url = var.app_link;
        data.campaign_id = var.campaign_id;
        // Only events that are actually sent move the previous timestamp forward.
        InHouseDataHelper.GetInHouseDataHelper().event_previous_timestamp = timestamp;
        String json = new Gson().toJson(data);
        RequestBackendInfo(inHouseAdsData.server_link + "initEvent", json, new AmaResponse(){
            @Override
            public void onSuccess(Object result) {
            }
        });
    }

    /**
     * Logs the close, then calls Reset. Exception messages over 100 characters are cut to their
     * first 99 before being logged.
     */
    public void OnCloseAds() {
        try {
            if(currentVideoItemVar == null){
                return;
            }
            String link = currentVideoItemVar.app_link;
            String name = "CRInhouse_Closed" + ";link@" + link + ",index_update@" + inHouseAdsData.index_update;
            if(useUnity){
                LogUnityEvent(name);
            }
            long time_ = System.currentTimeMillis()/1000 - timeBeginCallShowAd;
            name = "CRInHouseCloseTime" + ";Time@" + time_;
            if(useUnity){
                LogUnityEvent(name);
            }
            Reset();
        } catch (Exception e) {
            String name = e.getMessage();
            if (name.length() > 100) name = name.substring(0, 99);
            LogUnityEvent("CROnCloseAdsError" + ";message@" + name);
        }
    }
    /**
     * Requests the config with isLog "yes". A JSON reply becomes the shared InHouseCrossData, and
     * the flow moves to the country check only when the config reports isInitial. The connectivity
     * check runs straight away, since the request only completes later.
     */
    private void LoadConfig(String url){
        LogUnityEvent("CRInhouse_Step1_LoadingConfigStart");
        RequestDataInfo(url, "yes", new AmaResponse(){
            @Override
            public void onSuccess(Object result) {
                if (result != null) {
                    try {
                        JSONObject jsonObject =  (JSONObject) result;
                        if(jsonObject != null){
                            InHouseDataHelper.GetInHouseDataHelper().inHouseAdsData = new InHouseCrossData(jsonObject);
                            inHouseAdsData = InHouseDataHelper.GetInHouseDataHelper().inHouseAdsData;
                            if(inHouseAdsData.isInitial){
                                LogUnityEvent("CRInhouse_Step2_1_CheckCountryAllowShowAds");
                                CheckCountryAllowShowAds();
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, TAG + " exception: " + e.toString());
                    }
                }
            }
        });
        CheckInternetConnection();
    }

    /**
     * Classifies the current connection as wifi, mobile, other or none for logging only; the
     * result never gates loading.
     */
    public void CheckInternetConnection() {
        try {
            if(mContext == null){
                return;
            }
            if (IsConnected(mContext)) {
                if (IsWifiConnected(mContext)) {
                    LogUnityEvent("Internet_Wifi");
                    ShowLog("Internet_Wifi");
                } else if (IsMobileConnected(mContext)) {
                    LogUnityEvent("Internet_Mobile");
                    ShowLog("Internet_Mobile");
                } else {
                    LogUnityEvent("Internet_Others");
                    ShowLog("Internet_Others");
                }
            } else {
                LogUnityEvent("Internet_NoConnection");
                ShowLog("Internet_NoConnection");
            }
        } catch (Exception e) {
            LogUnityEvent("Internet_CheckFailed");
            ShowLog("Internet_CheckFailed:" + e.getMessage());
        }
    }

    /**
     * Looks only at the active network, so a connected but inactive network counts as no
     * connection.
     */
    private static boolean IsConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    private static boolean IsWifiConnected(Context context) {
        return IsConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    private static boolean IsMobileConnected(Context context) {
        return IsConnected(context, ConnectivityManager.TYPE_MOBILE);

    }

    /**
     * Below Lollipop it queries the network type directly; from Lollipop on it scans every network
     * for a connected one of that type.
     */
    private static boolean IsConnected(Context context, int networkType) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            NetworkInfo info = cm.getNetworkInfo(networkType);
            return info != null && info.isConnected();
        }
        else
        {
            return IsConnected(cm, networkType);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static boolean IsConnected(ConnectivityManager cm, int networkType) {
        Network[] networks = cm.getAllNetworks();
        for (Network network : networks) {
            NetworkInfo info = cm.getNetworkInfo(network);
            if (info != null && info.getType() == networkType && info.isConnected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decides whether a geo-IP lookup is needed. Then, without waiting for it, it requests
     * geo_country, fires both init callbacks and initialises the banner, even when the lookup path
     * later rejects the country.
     */
    private void CheckCountryAllowShowAds(){

        if(inHouseAdsData == null || !inHouseAdsData.isInitial) {
            InHouseDataHelper.GetInHouseDataHelper().isInitial = false;
            return;
        }
        isCountryCanShow = false;
        boolean needCheck = true;
        // With no global region, the variants are scanned; the first non-empty region_ads without
        // "all" sets needCheck, and the !needCheck guard then freezes it. Regions "", "all", "us"
        // set it at "us", while "all", "all" leave it false.
        if(inHouseAdsData.region == null || inHouseAdsData.region.length() < 1){
            needCheck = false;
            isCountryCanShow = true;
            for (int i=0; i<inHouseAdsData.cross_items.size(); i++){
                for (int j=0; j<inHouseAdsData.cross_items.get(i).variants.size(); j++){
                    String region = inHouseAdsData.cross_items.get(i).variants.get(j).region_ads;
                    if(region!=null && region.length() > 0 && !needCheck){
                        if(region.toLowerCase().contains("all")){
                            needCheck = false;
                        } else {
                            needCheck = true;
                        }
                    }
                }
            }
        }
        if(needCheck == false){
            ProcessInHouseConfig();
        } else {
            if (inHouseAdsData.check_ip_link!= null && inHouseAdsData.check_ip_link.length() > 0){
                // A check_ip_link from the config replaces the static URL for the rest of the
                // process.
                CHECK_IP_LINK = inHouseAdsData.check_ip_link;
            }
            RequestDataInfo(CHECK_IP_LINK, "", new AmaResponse(){
                @Override
                public void onSuccess(Object result) {
                    if (result != null) {
                        try {
                            JSONObject ret_data =  (JSONObject) result;

                            if(ret_data != null) {
                                // A reply without countryCode throws JSONException, which is
                                // caught, so neither branch runs and no config is processed.
                                String temp_country = ret_data.getString("countryCode");
                                Log.e(TAG, "Cpro Country: " + temp_country);
                                country = temp_country.toLowerCase();
                                // When the config has no global region, any country passes;
                                // otherwise region must contain the code, so region "us,gb" admits
                                // "us".
                                if (isCountryCanShow) {
                                    Log.e(TAG, "Cpro In the Country Can Show Ads: All");
                                    ProcessInHouseConfig();
                                    LogUnityEvent("CR_InHouse_CountryCanShow" + ";country@" + country);
                                }
                                else if (inHouseAdsData.region.toLowerCase().contains(country.toLowerCase())) {
                                    Log.e(TAG, "Cpro In the Country Can Show Ads: " + country);
                                    ProcessInHouseConfig();
                                    LogUnityEvent("CR_InHouse_CountryCanShow" + ";country@" + country);
                                } else {
                                    Log.e(TAG, "Cpro Not In the Country Can Show Ads: " + country);
                                    LogUnityEvent("CR_InHouse_CountryNotShow" + ";country@" + country);
                                }
                            }


                        } catch (JSONException e) {
                            Log.e(TAG, TAG + " exception:" + e.toString());
                        }
                    }
                }
            });
        }
        // Both init callbacks set adsStatus to None and tell Unity that the two ad types are ready
        // to be requested.
        RequestGetCountry();
        OnInitRewardAds();
        OnInitIntertitialAds();
        InHouseBanner.getInstance().InitDataBanner(mContext);
    }

    /**
     * Default geo-IP endpoint; its JSON reply must include a countryCode field.
     */
    public static String CHECK_IP_LINK = "http://203.0.113.10:8081/geoip?pass=YOUR_PASSWORD";
    /**
     * Resets the load flags and then gates in order: config present, rollout bucket, items
     * present, and time caps. Only when all pass does it mark the helper initialised and choose
     * the next item.
     */
    private void ProcessInHouseConfig() {
        ResetLoadVariable();
        /// skip if no ads
        inHouseAdsData = InHouseDataHelper.GetInHouseDataHelper().inHouseAdsData;
        if(inHouseAdsData == null || !inHouseAdsData.isInitial) {
            InHouseDataHelper.GetInHouseDataHelper().isInitial = false;
            return;
        }

        // A stored bucket must be 1 or 2; anything else, including the default 0, is rolled again
        // from the ad id.
        int type = GetCacheInt(PREF_AMA_ADSTYPE + inHouseAdsData.index_update, 0);
        if(type <= 0 || type > 2)
            type = 0;
        if (type == 0) {
            // roll_out works as a percentage threshold: with roll_out 30, the number 25 gives
            // bucket 1 (in-house) and 42 gives 2 (not used). A negative number returns without
            // setting a bucket or the initialised flag.
            int rollout = GetNumber();
            if (rollout >= 0) {
                type = (rollout > inHouseAdsData.roll_out) ? 2 : 1;
                SetCacheInt(PREF_AMA_ADSTYPE + inHouseAdsData.index_update, type);
            } else
                return;
        }

        if (type == 2) {
            crAds = CRAds.NotUse;
            LogUnityEvent("CRInHouseNotUse_Config");
            InHouseDataHelper.GetInHouseDataHelper().isInitial = false;
            return;
        } else if (type == 1) {
            crAds = CRAds.InHouse;
            LogUnityEvent("CRInhouseActive_Config");
        }

        if(inHouseAdsData.cross_items == null || inHouseAdsData.cross_items.size() < 1){
            InHouseDataHelper.GetInHouseDataHelper().isInitial = false;
            return;
        }

        // For either caps type, elapsed seconds since the last show are compared with caps: last
        // 1000, now 1600 and caps 900 give 600 < 900, so loading stops. The default of 0 means the
        // first run is never capped.
        if(inHouseAdsData.caps_type.toLowerCase().equals("hours") || inHouseAdsData.caps_type.toLowerCase().equals("seconds")){
            float last = GetCacheFloat(PREF_AMA_CAPS_CACHE, 0);
            float current = System.currentTimeMillis()/1000;
            float elapsed = current - last;
            if(elapsed < inHouseAdsData.caps){
                Log.e(TAG, "In Time Caps:" +  elapsed);
                InHouseDataHelper.GetInHouseDataHelper().isInitial = false;
                return;
            }
        }

        InHouseDataHelper.GetInHouseDataHelper().isInitial = true;
        ProcessingFilterCrossAds();
    }

    /**
     * Drops items already installed on the device or equal to this app, and overwrites the shared
     * config's cross_items with the result. It then picks the rotation slot and a variant and
     * starts the preload; any exception is logged as an event.
     */
    private void ProcessingFilterCrossAds () {
        try {
            int index;
            ArrayList<CrossElement> allowedItems = new ArrayList<>();

            for(int i = 0; i < inHouseAdsData.cross_items.size(); i++) {
                String id = inHouseAdsData.cross_items.get(i).bundle_id;
                if (!hasBundleID(id) && !id.equals(currentBundleId)) {
                    allowedItems.add(inHouseAdsData.cross_items.get(i));
                }
            }
            if(allowedItems.size() < 1){
                ShowLog("There are no in house cross ads allow");
                return;
            }
            inHouseAdsData.cross_items = allowedItems;
            InHouseDataHelper.GetInHouseDataHelper().isInitial = true;
            index = GetCacheInt(PREF_AMA_INDEX, 0);

            if(index < 0){
                index = 0;
            }

            // The loop types cap the rotation: "loop10" wraps at 10 or at the item count,
            // whichever comes first, so with 4 items index 4 becomes 0. "loop" wraps only at the
            // count, and any other type always uses item 0.
            if(inHouseAdsData.type.equals("loop10")) {
                if (index >= 10 || index >= inHouseAdsData.cross_items.size()) {// back to first cross item
                    index = 0;
                }
            } else if(inHouseAdsData.type.equals("loop5")) {
                if (index >= 5 || index >= inHouseAdsData.cross_items.size()) {// back to first cross item
                    index = 0;
                }
            } else  if(inHouseAdsData.type.equals("loop3")) {
                if (index >= 3 || index >= inHouseAdsData.cross_items.size()) {// back to first cross item
                    index = 0;
                }
            }  else  if(inHouseAdsData.type.equals("loop")) {
                if (index >= inHouseAdsData.cross_items.size()) {// back to first cross item
                    index = 0;
                }
            } else {
                index = 0;
            }

            SetCacheInt(PREF_AMA_INDEX, index);
            currentVideoItem = inHouseAdsData.cross_items.get(index);
            if (currentVideoItem == null) {
                return;
            }
            if(currentVideoItem.variants == null || currentVideoItem.variants.size() < 1){
                return;
            }
            int maxRoll = 0;
            // Variants are sorted into a country pool (region_ads contains the code) and a general
            // pool (empty, "others" or "all"); other regions are dropped. If any variant matches
            // the country, only those remain, so "", "de" and "all" with country "de" leave just
            // "de". The item's variant list is replaced in place.
            if(country != null && country.length() > 0){
                ArrayList<CrossElementVariant> variantsForAll = new ArrayList<>();
                ArrayList<CrossElementVariant> variantsForCountry = new ArrayList<>();
                boolean foundCountry = false;
                for(int i = 0; i<currentVideoItem.variants.size(); i++){
                    CrossElementVariant var = currentVideoItem.variants.get(i);
                    if(var.region_ads == null || var.region_ads.length() < 1){
                        variantsForAll.add(var);
                    } else {
                        if(var.region_ads.toLowerCase().contains(country)){
                            foundCountry = true;
                            variantsForCountry.add(var);
                        } else {
                            if (var.region_ads.toLowerCase().contains("others") || var.region_ads.toLowerCase().contains("all")){
                                variantsForAll.add(var);
                            }
                        }
                    }
                }
                if(foundCountry){
                    currentVideoItem.variants = variantsForCountry;
                } else {
                    currentVideoItem.variants = variantsForAll;
                }
            }

            if(currentVideoItem.variants == null || currentVideoItem.variants.size() < 1){
                return;
            }
            // The weights are summed; a total of 0 makes nextInt throw, and the catch below logs
            // it without preloading anything.
            for(int i = 0; i<currentVideoItem.variants.size(); i++){
                maxRoll += currentVideoItem.variants.get(i).roll_out;
            }
            int selectedVideo = GetIndexVideoItem(maxRoll, currentVideoItem);

            // The choice is stored as the next ad, which RequestShowAds later promotes to current.
            InHouseDataHelper.GetInHouseDataHelper().nextAdsItem = currentVideoItem;
            InHouseDataHelper.GetInHouseDataHelper().nextAdsItemVar = currentVideoItem.variants.get(selectedVideo);
            // The local current variant is replaced only when it is missing or has no video link;
            // the preload itself reads nextAdsItemVar.
            if(currentVideoItemVar == null || currentVideoItemVar.video_link.isEmpty()){
                currentVideoItemVar = InHouseDataHelper.GetInHouseDataHelper().nextAdsItemVar;
            }
            if (currentVideoItemVar != null && currentVideoItem != null) {
                preloadDataNew();
            }
        } catch (Exception e) {
            String name = e.getMessage();
            if (name.length() > 100) name = name.substring(0, 99);
            LogUnityEvent("CRProcessingFilterCrossAds"+";message@"+name);
        }
    }

    // Picks a variant at random, weighted by roll_out
    private int GetIndexVideoItem(int maxRoll, CrossElement item){
        Random ran = new Random();
        int selectedVideo = 0;
        // With roll_outs 20, 30 and 50, maxRoll is 100, and draws 0–19, 20–49 and 50–99 select
        // variants 0, 1 and 2.
        int index = ran.nextInt(maxRoll);
        int tempMax = 0;
        for(int i = 0; i<item.variants.size(); i++){
            tempMax += item.variants.get(i).roll_out;
            if(tempMax > index){
                selectedVideo = i;
                break;
            }
        }
        return selectedVideo;
    }

    /**
     * The task returns [url, local path]; the path is "" when the download failed, and
     * finalVideoLink takes whichever value comes back.
     */
    private void downloadVideo(String videoUrl){
        String video_name = FileUtilities.GetFileNameFromURL(videoUrl);
        DownloadDataAndCacheVideo(videoUrl, video_name, new AmaResponse() {
            @Override
            public void onSuccess(Object result) {
                List<String> links = (List<String>) result;
                String fullpathvideo = links.get(1);
                finalVideoLink = fullpathvideo;
                if(fullpathvideo.length() > 0){
                    OnCompleteLoadVideo(true);
                } else {
                    OnCompleteLoadVideo(false);
                }
            }
        });
    }

    /**
     * Links of five characters or fewer count as absent. A cached image is reused and its video is
     * reused or downloaded; an uncached image is downloaded first and its video after it; without
     * an image, only the video is handled. The image paths here never set isLoadImageCrossSuccess,
     * so for cached variants only a finished video lets ProcessShowInHouseAds show.
     */
    private void preloadDataNew(){
        CrossElementVariant item = InHouseDataHelper.GetInHouseDataHelper().nextAdsItemVar;
        if(item == null){
            return;
        }
        String image_link = item.image_link;
        String image_name = FileUtilities.GetFileNameFromURL(image_link);
        String video_link = item.video_link;
        String video_name = FileUtilities.GetFileNameFromURL(video_link);
        finalIconLink = "";
        finalImageLink = "";
        finalVideoLink = "";
        Log.d(TAG, "Preloading" +"  [" + image_name + "]" + " - " + "[" + video_name + "]");
        if(image_link.length() > 5){
            if (FileUtilities.CheckFileExist(mContext, image_name)){
                finalImageLink = FileUtilities.GetFullLocalPathLink(mContext, image_name);
                if(video_link.length() > 5){
                    if (FileUtilities.CheckFileExist(mContext, video_name)){
                        finalVideoLink = FileUtilities.GetFullLocalPathLink(mContext, video_name);
                        OnCompleteLoadVideo(true);
                    } else {
                        downloadVideo(video_link);
                    }
                } else {
                    // no video to preload data
                }
            } else {
                DownloadDataAndCacheImage(image_link, image_name, video_link, new AmaResponse() {
                    @Override
                    public void onSuccess(Object result) {
                        List<String> links = (List<String>) result;
                        // The image task returns [image url, video url, local image path or ""].
                        String video_link_ = links.get(1);
                        String fullpath = links.get(2);
                        finalImageLink = fullpath;
                        if(video_link_.length() > 5){
                            downloadVideo(video_link_);
                        } else {
                            // no video to preload data
                        }
                    }
                });
            }
        } else {
            if(video_link.length() > 5){
                if (FileUtilities.CheckFileExist(mContext, video_name)){
                    finalVideoLink = FileUtilities.GetFullLocalPathLink(mContext, video_name);
                    OnCompleteLoadVideo(true);
                } else {
                    downloadVideo(video_link);
                }
            } else {
                // not have data to load
            }
        }
    }

    /**
     * Streaming variants pass their remote links straight through and raise all three ready flags.
     * Otherwise the icon and image are reused when cached or downloaded and then checked on disk,
     * and the image step starts the video through OnCompleteLoadImage.
     */
    private void PreloadData(){
        CrossElementVariant item = InHouseDataHelper.GetInHouseDataHelper().nextAdsItemVar;
        if(item == null){
            return;
        }
        finalIconLink = "";
        finalImageLink = "";
        finalVideoLink = "";
        if(item.loading_type.toLowerCase().contains("streaming")){
            finalImageLink = item.image_link;
            OnCompleteLoadImage(true, item.video_link);
            finalVideoLink =  item.video_link;
            OnCompleteLoadVideo(true);
            finalIconLink = item.icon_link;
            OnCompleteLoadIcon(true);
        } else {
            if(item.icon_link.length() > 5){
                String iconName = FileUtilities.GetFileNameFromURL(item.icon_link);
                if (FileUtilities.CheckFileExist(mContext, iconName)){
                    finalIconLink = FileUtilities.GetFullLocalPathLink(mContext, iconName);
                    OnCompleteLoadIcon(true);
                } else {
                    DownloadDataAndCache(item.icon_link, iconName, new AmaResponse() {
                        @Override
                        public void onSuccess(Object result) {
                            String iconName = FileUtilities.GetFileNameFromURL(item.icon_link);
                            if (FileUtilities.CheckFileExist(mContext, iconName)){
                                finalIconLink = FileUtilities.GetFullLocalPathLink(mContext, iconName);
                                OnCompleteLoadIcon(true);
                            }
                        }
                    });
                }
            }
            if(item.image_link.length() > 5){
                String imageName = FileUtilities.GetFileNameFromURL(item.image_link);
                // An image file is reused only when it exists and the stored source link equals
                // this variant's image link; otherwise the download path runs again.
                if (FileUtilities.CheckFileExist(mContext, imageName) && GetCacheString(PREF_AMA_IMAGE_CACHE, "").equals(item.image_link)){
                    finalImageLink = FileUtilities.GetFullLocalPathLink(mContext, imageName);
                    OnCompleteLoadImage(true, item.video_link);
                } else {
                    DownloadDataAndCache(item.image_link, imageName, new AmaResponse() {
                        @Override
                        public void onSuccess(Object result) {
                            String imageName = FileUtilities.GetFileNameFromURL(item.image_link);
                            if (FileUtilities.CheckFileExist(mContext, imageName)) {
                                finalImageLink = FileUtilities.GetFullLocalPathLink(mContext, imageName);
                                OnCompleteLoadImage(true, item.video_link);
                                Log.e(TAG, "Init load image  " + finalImageLink);
                            }
                        }
                    });
                }
            } else {
                OnCompleteLoadImage(true, item.video_link);
            }
        }
    }
    /**
     * Marks the image ready and treats link as the video source. The video is reused only if its
     * file exists and matches the stored link; otherwise it is downloaded, and afterwards
     * mapCacheImage is rebuilt as a single image-to-video entry.
     */
    public void OnCompleteLoadImage(boolean isOk, String link) {
        isLoadImageCrossSuccess = true;
        finalVideoLink = link;

        if(finalVideoLink.length() > 5){
            String videoName = FileUtilities.GetVideoCacheFile(finalVideoLink);
            if (FileUtilities.CheckFileExist(mContext, videoName) && GetCacheString(PREF_AMA_VIDEO_CACHE, "").equals(finalVideoLink)){
                finalVideoLink = FileUtilities.GetFullLocalPathLink(mContext, videoName);
                OnCompleteLoadVideo(true);
            } else {
                DownloadDataAndCache(finalVideoLink, videoName, new AmaResponse() {
                    @Override
                    public void onSuccess(Object result) {
                        String videoName = FileUtilities.GetVideoCacheFile(finalVideoLink);
                        if (FileUtilities.CheckFileExist(mContext, videoName)) {
                            finalVideoLink = FileUtilities.GetFullLocalPathLink(mContext, videoName);
                            OnCompleteLoadVideo(true);
                            SetCacheString(PREF_AMA_VIDEO_CACHE, finalVideoLink);
                            mapCacheImage.clear();
                            if(!mapCacheImage.containsKey(finalImageLink) && !mapCacheImage.containsValue(finalVideoLink)){
                                mapCacheImage.put(finalImageLink, finalVideoLink);
                            }
                            // With no usable image path, the video is also stored under key "0",
                            // so it can be found without an image.
                            if(finalImageLink.isEmpty() || finalImageLink.length() < 2){
                                mapCacheImage.put("0", finalVideoLink);
                            }
                            Log.e(TAG, "Init load video  " + finalVideoLink);
                        }
                    }
                });
            }
        }
    }
    public void OnCompleteLoadVideo(boolean isOk) {
        isLoadVideoCrossSuccess = true;
    }

    public void OnCompleteLoadIcon(boolean isOk) {
        isLoadIconCrossSuccess = true;
    }

    public void ResetLoadVariable() {
        isLoadImageCrossSuccess = false;
        isLoadVideoCrossSuccess = false;
        isLoadIconCrossSuccess = false;
    }

    // Builds a two-digit number from the first two digits found in the advertising id
    private int GetNumber() {
        int[] numberInt = new int[] {0, -1};
        if (advertisingId == null || advertisingId.length() <= 5) {
            return numberInt[0] * 10 + numberInt[1];
        }
        int index = 0;
        for (int i = 0; i < advertisingId.length(); i++) {
            for (int j = 0; j < listNumberStr.length; j++) {
                if (listNumberStr[j] == advertisingId.charAt(i)) {
                    numberInt[index] = j;
                    index++;
                    break;
                }
            }
            if (index >= 2) {
                break;
            }
        }

        return numberInt[0] * 10 + numberInt[1];
    }
    // Communicate Information RequestInfoJson
    public void RequestBackendInfo(String url, String dataPost, AmaResponse callBack) {
        AddCallbackToCollection(callBack);
        new RequestInfo().execute(url, countCallback + "", dataPost);
    }

    /**
     * Same registration order as above, but this request is a GET that parses the reply as JSON.
     */
    public void RequestDataInfo(String url, String isLog, AmaResponse callBack) {
        AddCallbackToCollection(callBack);
        new RequestInfoJson().execute(url, isLog, countCallback + "");
    }

    public void DownloadDataAndCache(String url, String fileName, AmaResponse callBack) {
        AddCallbackToCollection(callBack);
        new DownloadAndCacheData().execute(url, fileName, countCallback + "");
    }
    public void DownloadDataAndCacheImage(String url, String fileName, String videoLink, AmaResponse callBack) {
        AddCallbackToCollection(callBack);
        new DownloadAndCacheDataImage().execute(url, fileName, videoLink, countCallback + "");
    }
    public void DownloadDataAndCacheVideo(String url, String fileName, AmaResponse callBack) {
        AddCallbackToCollection(callBack);
        new DownloadAndCacheDataVideo().execute(url, fileName, countCallback + "");
    }
    public void AddCallbackToCollection(AmaResponse callBack) {
        countCallback++;
        mapCallback.put(countCallback + "", callBack);
    }

    // ================= CACHE Util
    public void SetCacheString(String key, String input) {
        // Each key names its own preferences file as well as the entry inside it, so every setting
        // lives in a separate file; apply writes in the background.
        SharedPreferences prefs = mContext.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, input);
        editor.apply();
    }

    public void SetCacheInt(String key, int input)
    {
        SharedPreferences prefs = mContext.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, input);
        editor.apply();
    }
    public void SetCacheFloat(String key, float input)
    {
        SharedPreferences prefs = mContext.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(key, input);
        editor.apply();
    }
    public String GetCacheString(String key, String defaults)
    {
        SharedPreferences prefs = mContext.getSharedPreferences(key, Context.MODE_PRIVATE);
        return prefs.getString(key, defaults);
    }

    public int GetCacheInt(String key, int defaults)
    {
        SharedPreferences prefs = mContext.getSharedPreferences(key, Context.MODE_PRIVATE);
        return prefs.getInt(key, defaults);
    }
    public float GetCacheFloat(String key, float defaults)
    {
        SharedPreferences prefs = mContext.getSharedPreferences(key, Context.MODE_PRIVATE);
        return prefs.getFloat(key, defaults);
    }

    /**
     * Reports whether the package manager knows the package name; NameNotFoundException means not
     * installed.
     */
    public static boolean appInstalledOrNot(String uri) {
        boolean isInstalled = false;
        PackageManager packageManager = mContext.getPackageManager();
        try {
            packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return isInstalled;
    }
    public static boolean hasBundleID(String bundleID){
        if(bundleID == null){
            return false;
        }
        return appInstalledOrNot(bundleID);
    }

    /**
     * Returns false only for a null url; when starting the activity fails, it logs the url and
     * message and still returns true. FLAG_ACTIVITY_NEW_TASK lets it start from a non-Activity
     * context.
     */
    public static boolean openUrl(String url) {
        if(url == null){
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            getInstance().LogUnityEvent("CROpenURLFailInfo"+";url@"+url);
            String name = e.getMessage();
            if (name.length() > 100) name = name.substring(0, 99);
            getInstance().LogUnityEvent("CRoOpenUrlError"+";message@"+name);
        }
        return true;
    }
    private static void ShowLog(String log){
        if(isShowLog){
            Log.d(TAG, "Native ShowLog: " + log);
        }
    }

    /**
     * Banner types have no failure callback, so a failed banner request reports nothing here.
     */
    public void OnRequestAdsFail() {
        if(adsTypeCurrent == AdsType.IntertitialAds){
            OnInterstitialRequestFailed();
        } else if(adsTypeCurrent == AdsType.RewardVideoAds){
            OnRewardedVideoAdRequestFailed();
        }
    }

    @Override
    public void OnInitIntertitialAds() {
        Log.e("Cpro", "OnInitIntertitialAds");
        adsStatus = AdsStatus.None;
        UnityCallBack("fullads_init");
    }
    @Override
    public void OnInterstitialRequest() {
        Log.e(TAG, "Cpro_Request");
        RequestDataEventApi("Cpro_Request");
        UnityCallBack("Cpro_Request");
    }
    @Override
    public void OnInterstitialRequestFailed(){
        adsStatus = AdsStatus.None;
        Log.e(TAG, "Cpro_error");
        RequestDataEventApi("Cpro_error");
        UnityCallBack("fullads_error");
    }
    /**
     * After a successful load, ProcessInHouseConfig runs again so the next item and variant are
     * chosen and preloaded before the events go out.
     */
    @Override
    public void OnInterstitialRequestSuccess(){
        Log.e(TAG, "Cpro_loaded");
        adsStatus = AdsStatus.None;
        ProcessInHouseConfig();
        RequestDataEventApi("Cpro_loaded");
        UnityCallBack("Cpro_loaded");

    }
    @Override
    public void OnInterstitialShowSuccess(){
        Log.e(TAG, "fullads_show");
        RequestDataEventApi("fullads_show");
        UnityCallBack("fullads_show");
    }
    /**
     * The close events go out before OnCloseAds resets the shared state that they read.
     */
    @Override
    public void OnInterstitialClosed() {
        Log.e(TAG, "fullads_close");
        RequestDataEventApi("fullads_close");
        UnityCallBack("fullads_close");
        OnCloseAds();
    }
    @Override
    public void OnInterstitialEnd() {
        Log.e(TAG, "fullads_end");
        RequestDataEventApi("fullads_end");
        UnityCallBack("fullads_end");
    }
    /**
     * The link opens before the click event is posted, so the event reports the variant that was
     * opened.
     */
    @Override
    public void OnInterstitialClicked() {
        Log.e(TAG, "fullads_click");
        OnClickedVideoAds();
        RequestDataEventApi("fullads_click");
        UnityCallBack("fullads_click");
    }

    @Override
    public void OnInitRewardAds() {
        Log.e(TAG, "OnInitRewardAds");
        adsStatus = AdsStatus.None;
        UnityCallBack("videoads_init");
    }
    @Override
    public void OnRewardVideoRequest() {
        Log.e(TAG, "Cpro_Request");
        RequestDataEventApi("Cpro_Request");
        UnityCallBack("Cpro_Request");
    }
    @Override
    public void OnRewardVideoShowSuccess() {
        Log.e(TAG, "videoads_show");
        RequestDataEventApi("videoads_show");
        UnityCallBack("videoads_show");
    }
    @Override
    public void OnRewardVideoClosed() {
        Log.e(TAG, "videoads_close");
        RequestDataEventApi("videoads_close");
        UnityCallBack("videoads_close");
        OnCloseAds();
    }
    /**
     * Unlike the interstitial version, no message goes to Unity here.
     */
    @Override
    public void OnRewardedVideoAdsRequestSuccess() {
        adsStatus = AdsStatus.None;
        Log.e(TAG, "Cpro_loaded");
        ProcessInHouseConfig();
        RequestDataEventApi("Cpro_loaded");
    }
    @Override
    public void OnRewardedVideoAdEnded() {
        Log.e(TAG, "videoads_end");
        RequestDataEventApi("videoads_end");
        UnityCallBack("videoads_end");
    }
    @Override
    public void OnRewardedVideoAdRequestFailed() {
        adsStatus = AdsStatus.None;
        Log.e(TAG, "Cpro_error");
        RequestDataEventApi("Cpro_error");
        UnityCallBack("videoads_error");
    }

    @Override
    public void OnRewardedVideoAdClicked() {
        Log.e(TAG, "videoads_click");
        OnClickedVideoAds();
        RequestDataEventApi("videoads_click");
    }
    @Override
    public void OnVideoads_10sview() {
        Log.e(TAG, "videoads_10sview");
        RequestDataEventApi("videoads_10sview");
    }

    @Override
    public void OnClickBannerAds() {
        Log.e(TAG, "bannerads_click");
        OnClickedBannerAds();
        RequestDataEventApi("bannerads_click");
    }

    @Override
    public void OnClickBannerFullAds() {
        Log.e(TAG, "bannerads_full_click");
        OnClickedBannerFullAds();
        RequestDataEventApi("bannerads_full_click");
    }

    /**
     * Takes url, callback id and body, POSTs the body and passes the reply text to the registered
     * callback on the main thread. The reply is "" for a non-200 status and null when an exception
     * is thrown.
     */
    public class RequestInfo extends AsyncTask<String, Integer, String> {
        private String jsonData = "";
        private String id = "";

        protected String doInBackground(String... params) {
            return RequestDataInfo(params[0], params[1], params[2]);
        }

        @Override
        protected void onPostExecute(String jsonObject) {
            // handle return data from site
            if (mapCallback.containsKey(id)) {
                AmaResponse callBackData = mapCallback.get(id);
                if (callBackData != null) {
                    callBackData.onSuccess(jsonObject);
                }
            }
        }

        /**
         * Form-encodes each pair in UTF-8 and joins them with "&", so {"data":"{\"a\":1}"} becomes
         * data=%7B%22a%22%3A1%7D.
         */
        private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
            StringBuilder result = new StringBuilder();
            boolean first = true;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (first)
                    first = false;
                else
                    result.append("&");
                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            return result.toString();
        }

        private String RequestDataInfo(String link, String countCallback, String data) {
            jsonData = data;
            id = countCallback;
            String response = "";
            try {
                URL urlCon = new URL(link);
                HashMap<String, String> params = new HashMap<>();
                // A body of zero or one character sends an empty form.
                if (jsonData.length() > 1) {
                    params.put("data", jsonData);
                }
                HttpURLConnection urlConnection = (HttpURLConnection) urlCon.openConnection();
                // Connecting and reading each time out after 15 seconds, which ends in the catch
                // and a null result.
                urlConnection.setReadTimeout(15000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(params));

                writer.flush();
                writer.close();
                os.close();
                urlConnection.connect();
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        response += line;
                    }
                    in.close();
                }
            } catch (Exception e) {
                Log.e(TAG, TAG + " RequestDataInfo exception " + link + "," +  e.toString());
                return null;
            }
            return response;
        }

    }

    // ============ Download Data and cache
    public class DownloadAndCacheData extends AsyncTask<String, Integer, Boolean> {
        private String id = "";

        protected Boolean doInBackground(String... params) {
            return DownloadAndCacheData(params[0], params[1], params[2]);
        }

        @Override
        protected void onPostExecute(Boolean returnState) {
            // handle return data from site
            if (mapCallback.containsKey(id)) {
                AmaResponse callBackData = mapCallback.get(id);
                if (callBackData != null) {
                    callBackData.onSuccess(returnState);
                }
            }
        }

        private Boolean DownloadAndCacheData(String url, String fileName, String id) {
            this.id = id;

            if (FileUtilities.CheckFileExist(mContext, fileName)) {
                Log.d(TAG, "DownloadAndCacheData File Exist: " + fileName);
            } else {
                try {
                    URL _url = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) _url.openConnection();
                    FileUtilities.MakeSureDirectoryExists(mContext);
                    InputStream inputStream = connection.getInputStream();
                    String filePath = mContext.getFilesDir().getPath() + "/AmaCP/";
                    Log.d(TAG, "DownloadAndCacheData->FilePath:" +  filePath + fileName);
                    File file = new File(filePath, fileName);
                    FileOutputStream stream = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int read = 0;
                    while ((read = inputStream.read(buffer)) > 0) {
                        stream.write(buffer, 0, read);
                    }
                    stream.close();
                    if(buffer.length > 0){
                        return true;
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    ShowLog(TAG +" Error:" + e.getMessage());
                    new File(FileUtilities.GetFullLocalPathLink(mContext, fileName)).delete(); // no partial file left to pass for cached
                }
            }
            return null;
        }
    }
    // ============ Download Image
    public class DownloadAndCacheDataImage extends AsyncTask<String, Integer, List<String>> {
        private String id = "";

        protected List<String> doInBackground(String... params) {
            return DownloadAndCacheData(params[0], params[1], params[2], params[3]);
        }

        @Override
        protected void onPostExecute(List<String> returnState) {
            // handle return data from site
            if (mapCallback.containsKey(id)) {
                AmaResponse callBackData = mapCallback.get(id);
                if (callBackData != null) {
                    callBackData.onSuccess(returnState);
                }
            }
        }

        private List<String> DownloadAndCacheData(String image_link, String fileName, String video_link, String id) {
            Log.d(TAG, "Trying to DownloadAndCacheDataImage: " + image_link);
            List<String> ret = new ArrayList<>();
            ret.add(image_link);
            ret.add(video_link);
            String filePath = "";
            this.id = id;
            if (FileUtilities.CheckFileExist(mContext, fileName)) {
                Log.d(TAG, "DownloadAndCacheDataImage File Exist: " + fileName);
                filePath =  FileUtilities.GetFullLocalPathLink(mContext, fileName);
                ret.add(filePath);
            } else {
                try {
                    URL url = new URL(image_link);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    FileUtilities.MakeSureDirectoryExists(mContext);
                    InputStream inputStream = connection.getInputStream();
                    String dirPath = mContext.getFilesDir().getPath() + "/AmaCP/";
                    Log.d(TAG, "DownloadAndCacheDataImage->FilePath:" +  dirPath + fileName);
                    File file = new File(dirPath, fileName);
                    filePath = dirPath + fileName;
                    FileOutputStream stream = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int read = 0;
                    while ((read = inputStream.read(buffer)) > 0) {
                        stream.write(buffer, 0, read);
                    }
                    stream.close();
                    if(buffer.length > 0){
                        ret.add(filePath);
                        return ret;
                    } else {
                        filePath = "";
                        ret.add(filePath);
                        return ret;
                    }
                } catch (Exception e) {
                    ShowLog(TAG +" Error:" + e.getMessage());
                    new File(FileUtilities.GetFullLocalPathLink(mContext, fileName)).delete(); // no partial file left to pass for cached
                    ret.add("");
                }
            }
            return ret;

        }
    }
    // ============ Download Video
    public class DownloadAndCacheDataVideo extends AsyncTask<String, Integer, List<String>> {
        private String id = "";

        protected List<String> doInBackground(String... params) {
            return DownloadAndCacheData(params[0], params[1], params[2]);
        }

        @Override
        protected void onPostExecute(List<String> returnState) {
            // handle return data from site
            if (mapCallback.containsKey(id)) {
                AmaResponse callBackData = mapCallback.get(id);
                if (callBackData != null) {
                    callBackData.onSuccess(returnState);
                }
            }
        }

        private List<String> DownloadAndCacheData(String video_link, String fileName, String id) {
            Log.d(TAG, "Trying to DownloadAndCacheDataVideo: " + video_link);
            List<String> ret = new ArrayList<>();
            ret.add(video_link);
            this.id = id;
            String filePath = "";
            if (FileUtilities.CheckFileExist(mContext, fileName)) {
                Log.d(TAG, "DownloadAndCacheDataVideo File Exist: " + fileName);
                filePath = FileUtilities.GetFullLocalPathLink(mContext, fileName);
                ret.add(filePath);
            } else {
                try {
                    URL url = new URL(video_link);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    FileUtilities.MakeSureDirectoryExists(mContext);
                    InputStream inputStream = connection.getInputStream();
                    String dirPath = mContext.getFilesDir().getPath() + "/AmaCP/";
                    Log.d(TAG, "DownloadAndCacheDataVideo->FilePath:" +  dirPath + fileName);
                    File file = new File(dirPath, fileName);
                    filePath = dirPath + fileName;
                    FileOutputStream stream = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int read = 0;
                    while ((read = inputStream.read(buffer)) > 0) {
                        stream.write(buffer, 0, read);
                    }
                    stream.close();
                    if(buffer.length > 0){
                        ret.add(filePath);
                        return ret;
                    } else {
                        filePath = "";
                        ret.add(filePath);
                        return ret;
                    }
                } catch (Exception e) {
                    ShowLog(TAG +" Error:" + e.getMessage());
                    new File(FileUtilities.GetFullLocalPathLink(mContext, fileName)).delete(); // no partial file left to pass for cached
                    ret.add("");
                }
            }
            return ret;
        }
    }

    /**
     * Takes url, log flag and callback id and performs a plain GET. It returns null for a non-200
     * status, an empty body, an exception or text that is not a JSON object, so callbacks must
     * handle null.
     */
    public class RequestInfoJson extends AsyncTask<String, Integer, JSONObject> {
        private String isLog = "no";
        private String id = "";

        protected JSONObject doInBackground(String... params) {
            return RequestDataInfo(params[0], params[1], params[2]);
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            // handle return data from site
            if (mapCallback.containsKey(id)) {
                AmaResponse callBackData = mapCallback.get(id);
                if (callBackData != null) {
                    callBackData.onSuccess(jsonObject);
                    if(isLog.equalsIgnoreCase("yes")){
                        LogUnityEvent("Download_Config_Success");
                    }
                } else {
                    if(isLog.equalsIgnoreCase("yes")){
                        LogUnityEvent("Download_Config_Failed");
                    }
                }
            }
        }

        private JSONObject RequestDataInfo(String url, String isLog, String id) {
            this.isLog = isLog;
            this.id = id;
            String response = "";
            try {
                URL urlCon = new URL(url);
                HttpURLConnection urlConnection = (HttpURLConnection) urlCon.openConnection();
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        response += line;
                    }
                    in.close();
                    ShowLog("Download_Config_Success");
                } else {
                    ShowLog("Download_Config_Failed_" +responseCode);
                    response = "";
                }
                if(response.length() < 1){
                    return null;
                } else {
                    Log.e(TAG,  TAG + " init 0  " + response );
                }
            } catch (Exception e) {
                Log.e(TAG, TAG + " RequestDataInfo Json:" + e.toString());
                return null;
            }
            JSONObject ret =  null;
            try {
                ret = new JSONObject(response);
                Log.e(TAG,  TAG + " init 1 " + ret );
            } catch (Exception e){

            }
            return ret;
        }
    }
}
