package com.welvolia.inhouseads2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.unity3d.player.UnityPlayer;
import org.junit.Test;
import org.robolectric.Robolectric;

// Job 1: the plug-in loads the config, checks the country, tells Unity and preloads the other game's ad.
public class InitialiseTest extends HostTestBase {
    @Test
    public void initialisePreloadsTheOtherGamesAdForTheCountry() throws Exception {
        Start();
        assertTrue(Saw("LogEvent(videoads_init)"));
        assertTrue(Saw("LogEvent(fullads_init)"));
        assertTrue(Saw("backend <- POST /getCountry"));
        assertTrue(Cached("puzzle_vn.png").isFile());
        assertTrue(Cached("puzzle_vn.mp4").isFile());
        InHouseDataHelper helper = InHouseDataHelper.GetInHouseDataHelper();
        assertEquals("com.welvolia.puzzle", helper.nextAdsItem.bundle_id);
        assertEquals("puzzle_vn", helper.nextAdsItemVar.creative_name);
    }

    @Test
    public void tooFewFieldsLoadNothing() throws Exception {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        InHouseAdsPlugin.ActiveUnity("38400000;com.welvolia.game;1.0;Game;http://127.0.0.1:9/config.json;true");
        UnityHostExample.IdleFor(200);
        assertEquals("null init", InHouseAdsPlugin.errorEventCallBack);
        assertNull(InHouseDataHelper.GetInHouseDataHelper().inHouseAdsData);
    }
}
