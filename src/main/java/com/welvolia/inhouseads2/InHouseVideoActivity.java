/*
 * Builds its whole screen in code: a black root tagged ad, the image, the video over it when there
 * is one, and Close and Info buttons. Media being ready triggers the request and show success
 * reports. The video's end reports the end once, then loops or shows the end card. Close reports
 * the closed event, with the percent watched, before finishing. Settings come from the intent's
 * data extra, else from InHouseDataHelper's currentVideoItemVar.
 */
package com.welvolia.inhouseads2;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

// Shows the ad that the plug-in picked (its video, else its image) and reports each step to the plug-in.
public class InHouseVideoActivity extends Activity {
    /**
     * Posts to the main looper. Its tasks are not removed on close, so the 10 s report checks
     * closed itself.
     */
    private final Handler handler = new Handler();
    private InHouseAdsPlugin plugin;
    /**
     * Fixed at creation from the plug-in's current ad type; it picks rewarded or interstitial
     * reports for the life of this screen.
     */
    private boolean rewarded;
    private boolean loop;
    private boolean endCard;
    /**
     * Set at the first end, so looping replays do not report the end again.
     */
    private boolean ended = false;
    private boolean closed = false;
    private VideoView videoView;
    private ImageView imageView;
    private Button closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        plugin = InHouseAdsPlugin.getInstance();
        rewarded = plugin.adsTypeCurrent == InHouseAdsPlugin.AdsType.RewardVideoAds;
        // Progress restarts at zero for each ad, so no value is left over from the previous one.
        InHouseDataHelper.GetInHouseDataHelper().Ads_Process_Time = 0;
        InHouseDataHelper.GetInHouseDataHelper().Ads_Process_Percent = 0;

        String video, image, closeLocation;
        int closeDelay;
        String data = getIntent().getStringExtra("data");
        if (data == null || data.isEmpty()) {
            // ads_type 1 sends no data: show the current variant itself
            CrossElementVariant var = InHouseDataHelper.GetInHouseDataHelper().currentVideoItemVar;
            // Uses a cached copy if there is one, else the link itself.
            video = CachedOrLink(var.video_link);
            image = CachedOrLink(var.image_link);
            loop = var.loop_video;
            endCard = var.banner_at_end;
            closeLocation = var.close_location;
            closeDelay = var.time_show_close;
        } else {
            // market;video;image;icon;close_location;margins;loading;loop;badge;banner_at_end;time_show_close;...
            String[] params = data.split(";", -1);
            // The -1 limit keeps trailing empty fields so the indexes hold; fewer than eleven
            // fields throws. The video and image are used as given, without the cache lookup.
            // Example: "m;v.mp4;i.png;ic;top-left;0;l;loop;0;true;5" gives a looping video, an end
            // card, and Close at the top left after 5 s.
            video = params[1];
            image = params[2];
            closeLocation = params[4];
            loop = params[7].equals("loop");
            endCard = Boolean.parseBoolean(params[9]);
            closeDelay = Integer.parseInt(params[10]);
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        // The ad tag is how the host taps the ad; a click reports a rewarded or interstitial
        // click.
        root.setTag("ad");
        root.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (rewarded) plugin.OnRewardedVideoAdClicked(); else plugin.OnInterstitialClicked();
            }
        });
        FrameLayout.LayoutParams full = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        imageView = new ImageView(this);
        // decodeFile gives null for a file it cannot read, which leaves the image blank.
        imageView.setImageBitmap(BitmapFactory.decodeFile(image));
        root.addView(imageView, full);
        // With no video the ad counts as ready at once, before the content view is even set.
        if (video.isEmpty()) {
            OnMediaReady();
        } else {
            // Hidden until an end card needs it.
            imageView.setVisibility(View.GONE);
            videoView = new VideoView(this);
            videoView.setTag("video");
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    // The length in ms, used by OnClose to work out the percent watched.
                    InHouseDataHelper.GetInHouseDataHelper().Ads_Process_Time = videoView.getDuration();
                    videoView.start();
                    OnMediaReady();
                }
            });
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    OnVideoEnd();
                }
            });
            videoView.setVideoPath(video);
            root.addView(videoView, full);
        }

        // Any close_location containing "left", in any case, puts Close at the top left; the rest,
        // empty included, at the top right.
        closeButton = AddButton(root, "Close", "close",
                Gravity.TOP | (closeLocation.toLowerCase().contains("left") ? Gravity.LEFT : Gravity.RIGHT));
        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                OnClose();
            }
        });
        AddButton(root, "Info", "info", Gravity.BOTTOM | Gravity.LEFT).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                plugin.OnInfoAdNetwork();
            }
        });
        setContentView(root);
        // Close appears after closeDelay seconds; 0 shows it on the next looper pass.
        handler.postDelayed(new Runnable() {
            public void run() {
                closeButton.setVisibility(View.VISIBLE);
            }
        }, closeDelay * 1000L);
    }

    /**
     * Shared with InHouseBannerFull; adds the button to root and returns it so the caller can
     * attach its click.
     */
    static Button AddButton(FrameLayout root, String text, String tag, int gravity) {
        Button button = new Button(root.getContext());
        button.setText(text);
        button.setTag(tag);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.DKGRAY);
        root.addView(button, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravity));
        return button;
    }

    private String CachedOrLink(String link) {
        String name = FileUtilities.GetFileNameFromURL(link);
        return FileUtilities.CheckFileExist(this, name) ? FileUtilities.GetFullLocalPathLink(this, name) : link;
    }

    /**
     * Rewarded ads also schedule the 10 s view report, which is sent only if the ad is not closed
     * by then; interstitials report only request and show success.
     */
    private void OnMediaReady() {
        if (rewarded) {
            plugin.OnRewardedVideoAdsRequestSuccess();
            plugin.OnRewardVideoShowSuccess();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (!closed) plugin.OnVideoads_10sview();
                }
            }, 10000);
        } else {
            plugin.OnInterstitialRequestSuccess();
            plugin.OnInterstitialShowSuccess();
        }
    }

    private void OnVideoEnd() {
        if (!ended) {
            ended = true;
            InHouseDataHelper.GetInHouseDataHelper().Ads_Process_Percent = 100;
            if (rewarded) plugin.OnRewardedVideoAdEnded(); else plugin.OnInterstitialEnd();
        }
        // A looping video restarts at every end, with the end reported only once. Otherwise an end
        // card swaps the video for the image; without one, the last frame stays.
        if (loop) {
            videoView.start();
        } else if (endCard) {
            videoView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    private void OnClose() {
        closed = true;
        long length = InHouseDataHelper.GetInHouseDataHelper().Ads_Process_Time;
        // Example: closed at 6000 ms of a 15000 ms video gives 40. After the end, 100 stays. For
        // an image ad the length is 0, so the percent stays 0 and videoView, which is null, is
        // never read.
        if (!ended && length > 0) {
            InHouseDataHelper.GetInHouseDataHelper().Ads_Process_Percent = (int) (videoView.getCurrentPosition() * 100L / length);
        }
        if (rewarded) plugin.OnRewardVideoClosed(); else plugin.OnInterstitialClosed();
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes to the plug-in and super is not called, so the activity does not close by
        // itself.
        plugin.OnBackKey();
    }
}
