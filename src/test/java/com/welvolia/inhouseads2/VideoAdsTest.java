/*
 * Plays ads end to end after start-up. UnityHostExample.Call is given a plug-in method such as
 * ShowRewardAds or an ad control such as watch, close, ad or info. Each test then checks the
 * events logged, the activity in front and the state of the ad's views. Robolectric's main looper
 * is advanced by hand where the ad waits on time.
 */
package com.welvolia.inhouseads2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.VideoView;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

// The rewarded video, the interstitial, a tap and the info button; the ad activity's rules
// and the frequency cap.
public class VideoAdsTest extends HostTestBase {
    /**
     * Looks up a view by tag in whichever activity is in front, so it finds ad views only while
     * the ad activity is shown.
     */
    private static View Find(String tag) {
        return UnityHostExample.Find(UnityHostExample.front, tag);
    }

    /**
     * The shadow exposes the video path and play states that Robolectric records.
     */
    private static ShadowVideoView Video() {
        return shadowOf((VideoView) Find("video"));
    }

    @Test
    public void rewardedVideoShowsTheCachedVideoToItsEnd() throws Exception {
        Start();
        UnityHostExample.Call("ShowRewardAds");
        assertTrue(Saw("LogEvent(Cpro_Request)"));
        assertTrue(UnityHostExample.front instanceof InHouseVideoActivity);
        // The video played is the file cached at start-up.
        assertEquals(Cached("puzzle_vn.mp4").getPath(), Video().getVideoPath());
        assertTrue(Saw("LogEvent(videoads_show)"));
        UnityHostExample.Call("watch");
        assertTrue(Saw("initEvent videoads_10sview"));
        assertTrue(Saw("LogEvent(videoads_end)"));
        UnityHostExample.Call("close");
        assertTrue(Saw("LogEvent(videoads_close)"));
        assertTrue(Saw("initEvent videoads_close"));
        assertTrue(UnityHostExample.front == UnityHostExample.unity);
    }

    @Test
    public void interstitialReportsFullAdsEvents() throws Exception {
        Start();
        UnityHostExample.Call("ShowIntertitialAds");
        assertTrue(Saw("LogEvent(fullads_show)"));
        UnityHostExample.Call("watch");
        assertTrue(Saw("LogEvent(fullads_end)"));
        UnityHostExample.Call("close");
        assertTrue(Saw("LogEvent(fullads_close)"));
        assertTrue(Saw("initEvent fullads_close"));
    }

    @Test
    public void aTapOpensTheMarketLinkAndInfoTheCompanyPage() throws Exception {
        Start();
        UnityHostExample.Call("ShowRewardAds");
        UnityHostExample.Call("ad");
        // The market link begins with the backend's address because the backend writes it into the
        // config's {base}.
        assertTrue(Saw("Android opens: android.intent.action.VIEW " + UnityHostExample.backend.Base() + "market/com.welvolia.puzzle"));
        assertTrue(Saw("initEvent videoads_click"));
        UnityHostExample.Call("info");
        assertTrue(Saw("Android opens: android.intent.action.VIEW https://company.example/"));
    }

    @Test
    public void noAdReadyIsAnError() throws Exception {
        // Start is not called here, so there is no ad data and the show fails at once.
        InHouseAdsPlugin.ShowRewardAds();
        assertTrue(Saw("LogEvent(videoads_errornull inHouseAdsData)"));
    }

    @Test
    public void closeAfterItsDelayAndTheImageAtTheEnd() throws Exception {
        Start();
        UnityHostExample.Call("ShowRewardAds");
        assertEquals(View.GONE, Find("close").getVisibility());
        // Five seconds of main-looper time is enough for the close button to appear.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, Find("close").getVisibility());
        UnityHostExample.Call("watch");
        // At the end the video view is hidden so the image can show.
        assertEquals(View.GONE, Find("video").getVisibility());
    }

    @Test
    public void emptyDataShowsTheCurrentVariantAndLoops() throws Exception {
        // ads_type 1 on the variant makes the activity get empty data; it then plays the current
        // country-less puzzle video and restarts it after the end instead of hiding it.
        Start("US", PARAMS, config -> Variant(config, 1, 1).put("ads_type", 1));
        UnityHostExample.Call("ShowRewardAds");
        assertEquals("", UnityHostExample.front.getIntent().getStringExtra("data"));
        assertEquals(Cached("puzzle.mp4").getPath(), Video().getVideoPath());
        UnityHostExample.Call("watch");
        assertEquals(ShadowVideoView.START, Video().getPrevVideoState());
        assertEquals(View.VISIBLE, Find("video").getVisibility());
    }

    @Test
    public void theCapHoldsAfterAnAdIsShown() throws Exception {
        // caps on the config root sets a 100000-second cap, far longer than the test runs.
        Start("VN", PARAMS, config -> config.put("caps", 100000));
        UnityHostExample.Call("ShowRewardAds");
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        UnityHostExample.Call("close");
        assertTrue(Saw("LogEvent(videoads_close)"));
        // PARAMS carries {base}, replaced with the backend address, to initialise again.
        InHouseAdsPlugin.ActiveUnity(PARAMS.replace("{base}", UnityHostExample.backend.Base()));
        UnityHostExample.IdleFor(500);
        UnityHostExample.Call("ShowRewardAds");
        assertTrue(Saw("LogEvent(videoads_errorisInitial = false)"));
        assertFalse(UnityHostExample.front instanceof InHouseVideoActivity);
    }
}
