/*
 * Each method is one event in an ad's life, grouped by interstitial, rewarded video and banner.
 * InHouseVideoActivity calls the video events on the plug-in in order: request success, then show
 * success, then ended and closed, with clicks, info and back whenever they are tapped.
 */
package com.welvolia.inhouseads2;

// What an ad shown by the plug-in reports; InHouseAdsPlugin passes each step on to Unity and the ad backend.
public interface AmaActionCallback {
    void OnInfoAdNetwork();
    void OnBackKey();

    void OnInitIntertitialAds();
    void OnInterstitialRequest();
    void OnInterstitialRequestFailed();
    void OnInterstitialRequestSuccess();
    void OnInterstitialShowSuccess();
    void OnInterstitialClosed();
    void OnInterstitialEnd();
    void OnInterstitialClicked();

    void OnInitRewardAds();
    void OnRewardVideoRequest();
    void OnRewardVideoShowSuccess();
    void OnRewardVideoClosed();
    void OnRewardedVideoAdsRequestSuccess();
    void OnRewardedVideoAdEnded();
    void OnRewardedVideoAdRequestFailed();
    void OnRewardedVideoAdClicked();
    /**
     * Sent once a rewarded ad has been on screen 10 s without being closed.
     */
    void OnVideoads_10sview();

    void OnClickBannerAds();
    void OnClickBannerFullAds();
}
