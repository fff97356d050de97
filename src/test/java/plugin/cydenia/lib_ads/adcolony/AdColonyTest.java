/*
 * Drives the AdColony plugin through Lua. Each test requires it, records AdColonyEvent events with
 * listen and adds vz-reward to the static rewarded_zone_ids. The After method clears that list and
 * viewer_closes_early, since both are static and would carry into later tests.
 */
package plugin.cydenia.lib_ads.adcolony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyZone;
import com.cydenia.LuaHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AdColonyTest extends LuaHost {

    @Before
    public void requirePlugin() {
        lua("ads = require 'plugin.cydenia.lib_ads.adcolony'");
        listen("AdColonyEvent");
        AdColonyZone.rewarded_zone_ids.add("vz-reward");
    }

    @After
    public void resetService() {
        AdColonyZone.rewarded_zone_ids.clear();
        AdColonyInterstitial.viewer_closes_early = false;
    }

    @Test
    public void initSetsCoppaAlwaysAndGdprWhenAsked() {
        // Both init calls pass true as the third argument and COPPA is required each time. Only
        // the call with a fourth true argument requires GDPR, with consent string "1".
        assertEquals("true", lua("return ads.init('app', nil, true, true)"));
        AdColonyAppOptions options = AdColony.getAppOptions();
        assertTrue(options.getPrivacyFrameworkRequired("COPPA") && options.getIsChildDirectedApp());
        assertTrue(options.getPrivacyFrameworkRequired("GDPR"));
        assertEquals("1", options.getPrivacyConsentString("GDPR"));

        // A second init replaces the app options, so GDPR from the first call does not stay.
        lua("ads.init('app', nil, true)");
        options = AdColony.getAppOptions();
        assertTrue(options.getPrivacyFrameworkRequired("COPPA"));
        assertFalse(options.getPrivacyFrameworkRequired("GDPR"));
    }

    @Test
    public void interstitialLoadsOnceAndShows() {
        lua("ads.init('app'); ads.load_interstitial('vz-inter')");
        assertEquals("interstitial:loaded", events());
        lua("ads.load_interstitial('vz-inter')");
        // A second load while an ad is held reports loaded with info already_loaded.
        assertEquals("interstitial:loaded(already_loaded)", events());
        assertEquals("true", lua("return ads.is_interstitial_loaded()"));

        assertEquals("true", lua("return ads.show_interstitial()"));
        assertEquals("interstitial:opened,interstitial:closed", events());
        assertEquals("false", lua("return ads.is_interstitial_loaded()"));
        // Showing uses the ad up, so a second show returns false until another load.
        assertEquals("false", lua("return ads.show_interstitial()"));

        // An empty zone id ends in noads.
        lua("ads.load_interstitial('')");
        assertEquals("interstitial:noads", events());
    }

    @Test
    public void rewardedVideoRewardsOnlyWhenWatched() {
        lua("ads.init('app'); ads.load_video('vz-reward')");
        assertEquals("rewardedVideo:loaded", events());
        assertEquals("true", lua("return ads.is_video_loaded()"));
        lua("ads.show_video()");
        assertEquals("rewardedVideo:show_video_started,rewardedVideo:show_video_finished,rewardedVideo:closed", events());
        assertEquals("false", lua("return ads.is_video_loaded()"));

        // With the viewer closing early, the events after the show lack show_video_finished, so no
        // finished reward is reported.
        AdColonyInterstitial.viewer_closes_early = true;
        lua("ads.load_video('vz-reward')");
        idle();
        lua("ads.show_video()");
        assertEquals("rewardedVideo:loaded,rewardedVideo:show_video_started,rewardedVideo:closed", events());
    }

    @Test
    public void setTestModeKeepsTheAppOptions() {
        lua("ads.init('app', nil, true, true)");
        String printed = output(() -> lua("ads.SetDebugMode(true); ads.set_test_mode(true)"));

        assertTrue(printed.contains("set_test_mode to true"));
        // Test mode is set on the options kept from init, so GDPR stays required.
        assertTrue(AdColony.getAppOptions().getTestModeEnabled());
        assertTrue(AdColony.getAppOptions().getPrivacyFrameworkRequired("GDPR"));
    }
}
