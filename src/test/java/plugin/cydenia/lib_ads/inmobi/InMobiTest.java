/*
 * Drives the InMobi plugin through Lua, recording InMobiEvent events with listen. Placements are
 * numeric ids passed as strings, and each one is loaded, checked and shown on its own. Placement
 * 777 is added to the static rewarded_placement_ids before each test and cleared after it,
 * together with viewer_closes_early.
 */
package plugin.cydenia.lib_ads.inmobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cydenia.LuaHost;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class InMobiTest extends LuaHost {

    @Before
    public void requirePlugin() {
        lua("ads = require 'plugin.cydenia.lib_ads.inmobi'");
        listen("InMobiEvent");
        InMobiInterstitial.rewarded_placement_ids.add(777L);
    }

    @After
    public void resetService() {
        InMobiInterstitial.rewarded_placement_ids.clear();
        InMobiInterstitial.viewer_closes_early = false;
    }

    @Test
    public void initHandsOverTheConsentAndThenTheAgeRestriction() throws Exception {
        // Age restriction starts false, so the read below shows that init set it.
        InMobiSdk.setIsAgeRestricted(false);
        // The consent flag and the GDPR string end up in the SDK consent object under
        // gdpr_consent_available and gdpr.
        assertEquals("true", lua("return ads.init('account', true, '1')"));

        assertTrue(InMobiSdk.getConsent().getBoolean("gdpr_consent_available"));
        assertEquals("1", InMobiSdk.getConsent().getString("gdpr"));
        assertTrue(InMobiSdk.isAgeRestricted());

        // a failed init sets no age restriction
        lua("ads.init('', false, '0', false)");
        assertTrue(InMobiSdk.isAgeRestricted());
        // With a valid account, the fourth argument false now clears the age restriction.
        lua("ads.init('account', false, '0', false)");
        assertFalse(InMobiSdk.isAgeRestricted());
    }

    @Test
    public void interstitialPerPlacement() {
        lua("ads.init('account'); ads.load_interstitial('123')");
        assertEquals("interstitial:loaded", events());
        lua("ads.load_interstitial('123')");
        assertEquals("interstitial:loaded(already_loaded)", events());
        assertEquals("123", lua("return last.placement_id"));
        assertEquals("true", lua("return ads.is_interstitial_loaded('123')"));
        // Placements are kept apart: 456 was never loaded, so it reads as not loaded and cannot be
        // shown.
        assertEquals("false", lua("return ads.is_interstitial_loaded('456')"));
        assertEquals("false", lua("return ads.show_interstitial('456')"));

        assertEquals("true", lua("return ads.show_interstitial('123')"));
        assertEquals("interstitial:opened,interstitial:closed", events());
        assertEquals("false", lua("return ads.is_interstitial_loaded('123')"));

        // Placement 0 ends in noads with Invalid placement id as info.
        lua("ads.load_interstitial('0')");
        assertEquals("interstitial:noads(Invalid placement id)", events());
    }

    @Test
    public void loadsWithoutANumericIdAreRefused() {
        lua("ads.init('account')");
        // A missing or non-numeric id returns false and sends no event.
        assertEquals("false", lua("return ads.load_interstitial()"));
        assertEquals("false", lua("return ads.load_video('abc')"));
        assertEquals("", events());
    }

    @Test
    public void rewardedVideoPerPlacementRewardsWhenWatched() {
        lua("ads.init('account'); ads.load_video('777')");
        assertEquals("rewardedVideo:loaded", events());
        lua("ads.load_video('777')");
        assertEquals("rewardedVideo:loaded(already_loaded)", events());
        assertEquals("true", lua("return ads.is_video_loaded('777')"));

        assertEquals("true", lua("return ads.show_video('777')"));
        assertEquals("rewardedVideo:show_video_started,rewardedVideo:show_video_finished,rewardedVideo:closed", events());
        // A shown video is used up, so showing 777 again returns false.
        assertEquals("false", lua("return ads.show_video('777')"));

        InMobiInterstitial.viewer_closes_early = true;
        lua("ads.load_video('777')");
        idle();
        lua("ads.show_video('777')");
        // An early close drops show_video_finished from the list.
        assertEquals("rewardedVideo:loaded,rewardedVideo:show_video_started,rewardedVideo:closed", events());
    }

    @Test
    public void debugModeSetsTheSdkLogLevel() {
        lua("ads.SetDebugMode(true)");
        // SetDebugMode maps true to LogLevel.DEBUG and false to LogLevel.NONE.
        assertEquals(InMobiSdk.LogLevel.DEBUG, InMobiSdk.getLogLevel());
        lua("ads.SetDebugMode(false)");
        assertEquals(InMobiSdk.LogLevel.NONE, InMobiSdk.getLogLevel());
    }
}
