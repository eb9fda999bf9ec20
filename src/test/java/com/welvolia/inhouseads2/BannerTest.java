package com.welvolia.inhouseads2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import com.unity3d.player.UnityPlayer;
import org.junit.Test;
import org.robolectric.Robolectric;

// The banner and the full banner on Unity's activity.
public class BannerTest extends HostTestBase {
    /**
     * Looks on the host activity only, where the banners are attached.
     */
    private static View Find(String tag) {
        return UnityHostExample.Find(UnityHostExample.unity, tag);
    }

    @Test
    public void bannerAtTheBottomOpensItsLink() throws Exception {
        Start();
        UnityHostExample.Call("ShowBannerAds");
        assertNotNull(Find("banner"));
        UnityHostExample.Call("banner");
        // A market link is an implicit VIEW intent, so the host prints it rather than launching
        // it.
        assertTrue(Saw("Android opens: android.intent.action.VIEW " + UnityHostExample.backend.Base() + "market/com.welvolia.puzzle"));
        assertTrue(Saw("initEvent bannerads_click"));
    }

    @Test
    public void fullBannerOpensItsLinkAndCloses() throws Exception {
        Start();
        UnityHostExample.Call("ShowBannerFullAds");
        UnityHostExample.Call("banner_full");
        assertTrue(Saw("Android opens: android.intent.action.VIEW " + UnityHostExample.backend.Base() + "market/com.welvolia.puzzle"));
        assertTrue(Saw("initEvent bannerads_full_click"));
        UnityHostExample.Call("banner_full_close");
        // Close detaches the whole layer, so its image is gone too.
        assertNull(Find("banner_full"));
    }

    @Test
    public void noBannerBeforeTheConfigLoads() throws Exception {
        // Runs without Start, so there is no config and no cached image; both Show calls must add
        // nothing.
        UnityHostExample.unity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = UnityHostExample.unity;
        InHouseAdsPlugin.ShowBannerAds();
        InHouseAdsPlugin.ShowBannerFullAds();
        assertNull(Find("banner"));
        assertNull(Find("banner_full"));
    }
}
