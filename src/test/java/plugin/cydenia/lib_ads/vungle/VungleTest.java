/*
 * Drives the Vungle plugin module through LuaHost and checks its VungleEvent events. It also
 * checks the COPPA, Android-ID opt-out and consent settings that init hands to the SDK. Tests run
 * in name order because the SDK stays initialized once b_ has run, and only a_ exercises the
 * uninitialized state. The @After hook resets the stub's static early-close switch.
 */
package plugin.cydenia.lib_ads.vungle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydenia.LuaHost;
import com.vungle.warren.Vungle;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The SDK stays initialized for the rest of the run, as in one process: the load before init comes first. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VungleTest extends LuaHost {

    @Before
    public void requirePlugin() {
        lua("ads = require 'plugin.cydenia.lib_ads.vungle'");
        listen("VungleEvent");
    }

    @After
    public void watchToTheEnd() {
        Vungle.viewer_closes_early = false;
    }

    @Test
    public void a_loadBeforeInitEndsInNoads() {
        // Before init the load call still returns true, but the failure arrives as a noads event
        // with the detail not initialized.
        assertEquals("true", lua("return ads.load_interstitial('inter')"));
        assertEquals("interstitial:noads(not initialized)", events());
        lua("ads.load_video('reward')");
        assertEquals("rewardedVideo:noads(not initialized)", events());
    }

    @Test
    public void b_initSetsCoppaDeviceIdOptOutAndThenConsent() {
        // With debug mode on, init prints a success line, and its flags set COPPA, Android-ID
        // opt-out and an opted-in consent.
        String printed = output(() -> lua("ads.SetDebugMode(true); ads.init('app', nil, true, true, true, true)"));

        assertTrue(printed.contains("init success"));
        assertTrue(Vungle.isInitialized());
        assertTrue(Vungle.getUserCoppaStatus());
        assertTrue(Vungle.getSettings().getAndroidIdOptOut());
        assertEquals(Vungle.Consent.OPTED_IN, Vungle.getConsentStatus());

        lua("ads.init('app', nil, false, true)");
        // Running init again with the third argument false turns consent to OPTED_OUT, so consent
        // is applied again even when the SDK is already initialized.
        assertEquals(Vungle.Consent.OPTED_OUT, Vungle.getConsentStatus());
    }

    @Test
    public void interstitialLoadsOnceAndShows() {
        lua("ads.init('app'); ads.load_interstitial('inter')");
        assertEquals("interstitial:loaded", events());
        lua("ads.load_interstitial('inter')");
        assertEquals("interstitial:loaded(already_loaded)", events());
        assertEquals("true", lua("return ads.is_interstitial_loaded('inter')"));

        assertEquals("true", lua("return ads.show_interstitial('inter')"));
        // The interstitial show reports opened then closed, and then the placement is used up.
        assertEquals("interstitial:opened,interstitial:closed", events());
        assertEquals("false", lua("return ads.show_interstitial('inter')"));
    }

    @Test
    public void rewardedVideoRewardsWhenWatched() {
        lua("ads.init('app'); ads.load_video('reward')");
        assertEquals("rewardedVideo:loaded", events());
        lua("ads.load_video('reward')");
        assertEquals("rewardedVideo:loaded(already_loaded)", events());

        assertEquals("true", lua("return ads.show_video('reward')"));
        // A rewarded show here emits no closed phase, only started and finished, and uses up the
        // placement.
        assertEquals("rewardedVideo:show_video_started,rewardedVideo:show_video_finished", events());
        assertEquals("false", lua("return ads.is_video_loaded('reward')"));

        Vungle.viewer_closes_early = true;
        lua("ads.load_video('reward')");
        idle();
        lua("ads.show_video('reward')");
        // An early close leaves only show_video_started, with no finished or aborted event.
        assertEquals("rewardedVideo:loaded,rewardedVideo:show_video_started", events());
    }
}
