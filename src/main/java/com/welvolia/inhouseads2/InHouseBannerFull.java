/*
 * Shows the full-screen banner over Unity's activity: a black layer holding the cached image and a
 * Close button. It borrows InHouseBanner.NewBannerView for the image and
 * InHouseVideoActivity.AddButton for the button. bannerLayer is non-null exactly while the layer
 * is attached, so the banner can be shown again after it is closed.
 */
package com.welvolia.inhouseads2;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;

// The banner over the whole of Unity's activity, with a close button.
public class InHouseBannerFull {
    static InHouseBannerFull s_instance = null;
    private FrameLayout bannerLayer;

    public static InHouseBannerFull getInstance() {
        if (s_instance == null) {
            s_instance = new InHouseBannerFull();
        }
        return s_instance;
    }

    public void ShowBannerAdsFull() {
        final Activity activity = UnityPlayer.currentActivity;
        // Ignores the call with no host activity or while a layer is up.
        if (activity == null || bannerLayer != null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                ImageView image = InHouseBanner.NewBannerView(activity, InHouseDataHelper.GetInHouseDataHelper().CurrentBannerFullItemVar, "banner_full");
                if (image == null) {
                    // With no cached image no layer is made; bannerLayer stays null, so a later
                    // call can retry.
                    return;
                }
                image.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        InHouseAdsPlugin.getInstance().OnClickBannerFullAds();
                    }
                });
                bannerLayer = new FrameLayout(activity);
                bannerLayer.setBackgroundColor(Color.BLACK);
                bannerLayer.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
                // Added after the image so Close draws on top and takes taps first.
                InHouseVideoActivity.AddButton(bannerLayer, "Close", "banner_full_close", Gravity.TOP | Gravity.RIGHT)
                        .setOnClickListener(new View.OnClickListener() {
                            // Detaches the layer and clears the field, so ShowBannerAdsFull can
                            // add a new one.
                            public void onClick(View v) {
                                ((ViewGroup) bannerLayer.getParent()).removeView(bannerLayer);
                                bannerLayer = null;
                            }
                        });
                activity.addContentView(bannerLayer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
        });
    }
}
