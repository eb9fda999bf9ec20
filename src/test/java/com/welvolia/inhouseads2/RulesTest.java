/*
 * Tests the next-ad rules without the network. SetContext gives the shared plugin the Robolectric
 * application, an ad id and the game's own bundle id before each test. Next installs a config and
 * runs OnRewardedVideoAdsRequestSuccess, returning the creative it picked. Config builds a config
 * where each bundle has one variant at roll_out 100 named after the bundle.
 */
package com.welvolia.inhouseads2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

// The rules that pick the next ad, run again as the ad activity does when its media is ready.
public class RulesTest extends HostTestBase {
    private InHouseAdsPlugin plugin;
    private InHouseDataHelper helper;

    @Before
    public void SetContext() {
        plugin = InHouseAdsPlugin.getInstance();
        helper = InHouseDataHelper.GetInHouseDataHelper();
        InHouseAdsPlugin.setContext(RuntimeEnvironment.getApplication());
        // The ad id begins with 38, the number the roll-out test compares against roll_out.
        InHouseAdsPlugin.SetAdsId("38400000-8cf0");
        InHouseAdsPlugin.SetCurrentBundleId("com.welvolia.game");
    }

    // the next ad picked from this config, by its creative_name ("" where none is picked)
    private String Next(String config) throws Exception {
        // Single quotes become double quotes, so configs can be written without escapes.
        helper.inHouseAdsData = new InHouseCrossData(new JSONObject(config.replace('\'', '"')));
        // Cleared so that a call picking nothing returns "" rather than the previous pick.
        helper.nextAdsItemVar = null;
        plugin.OnRewardedVideoAdsRequestSuccess();
        return helper.nextAdsItemVar == null ? "" : helper.nextAdsItemVar.creative_name;
    }

    private static String Config(String settings, String... bundles) {
        StringBuilder items = new StringBuilder();
        for (String bundle : bundles) {
            items.append(items.length() > 0 ? "," : "").append("{'bundle_id':'").append(bundle)
                    .append("','variants':[{'roll_out':100,'creative_name':'").append(bundle).append("'}]}");
        }
        // settings goes in front of cross_items with a comma, so it must hold at least one field;
        // Config("'type':'loop'", "a") gives
        // {'type':'loop','cross_items':[{'bundle_id':'a','variants':[{'roll_out':100,'creative_name':'a'}]}]}.
        return "{" + settings + ",'cross_items':[" + items + "]}";
    }

    @Test
    public void rolloutByTheFirstTwoDigitsOfTheAdId() throws Exception {
        // The ad id digits 38 are within roll_out 38 but above 37, so only the first config picks
        // a; index_update differs between the two, and isInitial follows whether a pick was made.
        assertEquals("a", Next(Config("'index_update':1,'roll_out':38", "a")));
        assertTrue(helper.isInitial);
        assertEquals("", Next(Config("'index_update':2,'roll_out':37", "a")));
        assertFalse(helper.isInitial);
    }

    @Test
    public void skipsTheGameItselfAndInstalledApps() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.welvolia.installed";
        // Registers the package with Robolectric's package manager so the plug-in finds it
        // installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        assertEquals("other", Next(Config("'type':'loop'", "com.welvolia.game", "com.welvolia.installed", "other")));
        assertEquals("", Next(Config("'type':'loop'", "com.welvolia.game", "com.welvolia.installed")));
    }

    @Test
    public void loopTypesRotateByTheSavedIndex() throws Exception {
        String[] items = {"a", "b", "c", "d"};
        // Index 3 over four items: loop and loop5 pick the fourth, loop3 and single the first, and
        // index 4 wraps loop back to the first.
        plugin.SetCacheInt(InHouseAdsPlugin.PREF_AMA_INDEX, 3);
        assertEquals("d", Next(Config("'type':'loop'", items)));
        assertEquals("d", Next(Config("'type':'loop5'", items)));
        assertEquals("a", Next(Config("'type':'loop3'", items)));
        assertEquals("a", Next(Config("'type':'single'", items)));
        plugin.SetCacheInt(InHouseAdsPlugin.PREF_AMA_INDEX, 4);
        assertEquals("a", Next(Config("'type':'loop'", items)));
    }

    @Test
    public void variantByCountryThenRollOutWeight() throws Exception {
        // The second others variant has roll_out 0, so it is never chosen and us falls through to
        // the third.
        String config = "{'cross_items':[{'bundle_id':'a','variants':["
                + "{'region_ads':'vn,th','roll_out':100,'creative_name':'vn'},"
                + "{'region_ads':'others','roll_out':0,'creative_name':'others_never'},"
                + "{'region_ads':'others','roll_out':100,'creative_name':'others'}]}]}";
        plugin.country = "vn";
        assertEquals("vn", Next(config));
        plugin.country = "us";
        assertEquals("others", Next(config));
    }

    @Test
    public void frequencyCapInSecondsOrHours() throws Exception {
        float now = System.currentTimeMillis() / 1000;
        // The last cap time is set 600 seconds ago: a 100000-second cap still blocks, a 60-second
        // one has passed, and 1 hour is 3600 seconds, so it blocks.
        plugin.SetCacheFloat(InHouseAdsPlugin.PREF_AMA_CAPS_CACHE, now - 600);
        assertEquals("", Next(Config("'caps_type':'seconds','caps':100000", "a")));
        assertEquals("a", Next(Config("'caps_type':'seconds','caps':60", "a")));
        assertEquals("", Next(Config("'caps_type':'hours','caps':1", "a")));
    }
}
