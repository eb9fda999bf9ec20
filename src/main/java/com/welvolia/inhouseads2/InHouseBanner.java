/*
 * InHouseBanner.InitDataBanner picks the promoted game for both banners and starts caching its
 * image. ShowBannerAds later attaches that image to Unity's activity once the file is there.
 * NewBannerView builds the image view for this banner and for InHouseBannerFull. The picks live in
 * InHouseDataHelper's singleton; this singleton only remembers its own view, so the banner is
 * added once.
 */
package com.welvolia.inhouseads2;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;

// The banner at the bottom of Unity's activity.
public class InHouseBanner {
    /**
     * Package visible so the tests can reset it between runs.
     */
    static InHouseBanner s_instance = null;
    /**
     * Set once the banner is added and never cleared here, so later ShowBannerAds calls add
     * nothing.
     */
    private ImageView bannerView;

    public static InHouseBanner getInstance() {
        if (s_instance == null) {
            s_instance = new InHouseBanner();
        }
        return s_instance;
    }

    // Picks the first promoted game that is neither this game nor installed, and caches its image.
    public void InitDataBanner(Context context) {
        InHouseDataHelper helper = InHouseDataHelper.GetInHouseDataHelper();
        if (helper.inHouseAdsData == null) {
            return;
        }
        for (CrossElement item : helper.inHouseAdsData.cross_items) {
            // Skips games without variants, this game's own bundle, and games the plug-in reports
            // as installed. The first match in config order wins, and only its first variant is
            // used.
            if (!item.variants.isEmpty() && !item.bundle_id.equals(InHouseAdsPlugin.currentBundleId)
                    && !InHouseAdsPlugin.hasBundleID(item.bundle_id)) {
                helper.currentBannerItem = item;
                helper.currentBannerItemVar = item.variants.get(0);
                // The full banner uses the same variant as the bottom one.
                helper.CurrentBannerFullItemVar = item.variants.get(0);
                String link = helper.currentBannerItemVar.image_link;
                if (!link.isEmpty()) {
                    // The file name derived here is the one NewBannerView looks for later; no
                    // callback is given, so nothing waits on the download.
                    InHouseAdsPlugin.getInstance().DownloadDataAndCache(link, FileUtilities.GetFileNameFromURL(link), null);
                }
                return;
            }
        }
    }

    public void ShowBannerAds() {
        final Activity activity = UnityPlayer.currentActivity;
        // Ignores the call with no host activity or while the banner is up.
        if (activity == null || bannerView != null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                bannerView = NewBannerView(activity, InHouseDataHelper.GetInHouseDataHelper().currentBannerItemVar, "banner");
                // Before the image is cached no view is made and bannerView stays null, so a later
                // call can try again.
                if (bannerView == null) {
                    return;
                }
                bannerView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        InHouseAdsPlugin.getInstance().OnClickBannerAds();
                    }
                });
                // Bottom gravity in a full-width, wrap-height frame lays the banner along the
                // bottom edge, over the game's content.
                activity.addContentView(bannerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            }
        });
    }

    // The variant's cached image, or null while it isn't cached.
    static ImageView NewBannerView(Activity activity, CrossElementVariant var, String tag) {
        // A null variant yields the empty name, which CheckFileExist rejects.
        String name = var == null ? "" : FileUtilities.GetFileNameFromURL(var.image_link);
        if (!FileUtilities.CheckFileExist(activity, name)) {
            return null;
        }
        ImageView view = new ImageView(activity);
        view.setTag(tag);
        view.setAdjustViewBounds(true);
        view.setImageBitmap(BitmapFactory.decodeFile(FileUtilities.GetFullLocalPathLink(activity, name)));
        return view;
    }
}
