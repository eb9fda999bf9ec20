/*
 * Checks the plug-in's start-up: each test starts it, usually through Start with a country,
 * parameters and a config edit, then checks the logged events, the backend requests, the media
 * files cached on disk and the next ad left in the shared InHouseDataHelper singleton.
 */
package com.welvolia.inhouseads2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.unity3d.player.UnityPlayer;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.Test;
import org.robolectric.Robolectric;

// The plug-in loads the config, checks the country, tells Unity and preloads the other game's ad.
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
    public void variantsForSomeCountriesNeedTheCountryThoughTheLastIsForAll() throws Exception {
        // The country given as US is kept lower-cased, and with region_ads set to all on the
        // variant edited here, the plain puzzle creative is chosen instead of a country one.
        Start("US", PARAMS, config -> Variant(config, 1, 1).put("region_ads", "all"));
        assertEquals("us", InHouseAdsPlugin.getInstance().country);
        assertEquals("puzzle", InHouseDataHelper.GetInHouseDataHelper().nextAdsItemVar.creative_name);
    }

    @Test
    public void aVideoCutOffMidwayIsNotKeptAsCached() throws Exception {
        // Port 0 takes any free port, on loopback only, with room for one waiting connection.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket socket = server.accept()) { // sends half of a 1 KB chunk, then hangs up
                BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                while (!request.readLine().isEmpty()) { }
                // The chunk size 400 is hex for 1024 bytes, so the 512 bytes written next leave
                // the body short when the socket closes.
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n".getBytes());
                socket.getOutputStream().write(new byte[512]);
            } catch (Exception e) { }
        }).start();
        // Only this variant's video link points at the cut-off server; its image link is left as
        // it was.
        Start("VN", PARAMS, config -> Variant(config, 1, 0).put("video_link", "http://127.0.0.1:" + server.getLocalPort() + "/cut.mp4"));
        server.close();
        assertTrue(Cached("puzzle_vn.png").isFile());
        assertFalse(Cached("cut.mp4").exists());
    }

    @Test
    public void tooFewFieldsLoadNothing() throws Exception {
        // The activity is set by hand because Start is not used in this test.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Six semicolon-separated fields, which the test expects to be too few: nothing is loaded
        // and the error callback reads null init.
        InHouseAdsPlugin.ActiveUnity("38400000;com.welvolia.game;1.0;Game;http://127.0.0.1:9/config.json;true");
        UnityHostExample.IdleFor(200);
        assertEquals("null init", InHouseAdsPlugin.errorEventCallBack);
        assertNull(InHouseDataHelper.GetInHouseDataHelper().inHouseAdsData);
    }
}
