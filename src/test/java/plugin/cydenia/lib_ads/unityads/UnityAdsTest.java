/*
 * Drives the Unity Ads plugin module through LuaHost and checks the events it sends under
 * UnityAdsEvent. It also checks the privacy metadata init commits and the debug flag it passes to
 * the SDK. Loads and shows here work without a prior init call. The @After hook resets the stub
 * SDK's static early-close switch so each test starts with ads watched to the end.
 */
package plugin.cydenia.lib_ads.unityads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cydenia.LuaHost;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class UnityAdsTest extends LuaHost {

    @Before
    public void requirePlugin() {
        lua("ads = require 'plugin.cydenia.lib_ads.unityads'");
        listen("UnityAdsEvent");
    }

    @After
    public void watchToTheEnd() {
        UnityAds.viewer_closes_early = false;
    }

    @Test
    public void initCommitsCoppaFamiliesAndGdprMetadata() {
        // The three booleans surface as three committed metadata keys: a non-behavioural user, app
        // privacy mode and GDPR consent.
        assertEquals("true", lua("return ads.init('game', false, true, true)"));
        // Everything is checked after idle(), so any work init posts to the looper has already
        // run.
        idle();

        assertTrue(UnityAds.isInitialized());
        assertEquals(true, MetaData.getCommitted("user.nonbehavioral"));
        assertEquals("app", MetaData.getCommitted("privacy.mode"));
        assertEquals(true, MetaData.getCommitted("gdpr.consent"));
    }

    @Test
    public void skippableVideoShowsOnce() {
        // Both loads emit loaded, but the first returns false and the second, on a placement
        // already loaded, returns true.
        assertEquals("false", lua("return ads.load_skippable_video('inter')"));
        assertEquals("interstitial:loaded", events());
        assertEquals("true", lua("return ads.load_skippable_video('inter')"));
        assertEquals("interstitial:loaded", events());
        assertEquals("true", lua("return ads.is_skippable_video_loaded('inter')"));

        assertEquals("true", lua("return ads.show_skippable_video('inter')"));
        // A skippable show here ends in finished, with no closed phase, and it uses up the
        // placement.
        assertEquals("interstitial:displayed,interstitial:finished", events());
        assertEquals("false", lua("return ads.is_skippable_video_loaded('inter')"));
        assertEquals("false", lua("return ads.show_skippable_video('inter')"));
    }

    @Test
    public void rewardedVideoFinishedOrAborted() {
        lua("ads.load_video('reward')");
        assertEquals("rewardedVideo:loaded", events());
        assertEquals("true", lua("return ads.show_video('reward')"));
        assertEquals("rewardedVideo:show_video_started,rewardedVideo:show_video_finished", events());
        // last.state carries the SDK's completion state, COMPLETED for a video watched to the end.
        assertEquals("COMPLETED", lua("return last.state"));

        UnityAds.viewer_closes_early = true;
        lua("ads.load_video('reward')");
        idle();
        lua("ads.show_video('reward')");
        // An early close reports show_video_aborted in place of show_video_finished.
        assertEquals("rewardedVideo:loaded,rewardedVideo:show_video_started,rewardedVideo:show_video_aborted", events());

        // mistake: an empty placement fills nothing, and the SDK's message comes back
        lua("ads.load_video('')");
        assertEquals("rewardedVideo:noads(Placement id is empty)", events());
    }

    @Test
    public void apiModeIsANoOpAndDebugModeReachesTheSdk() {
        // set_api_mode only prints a deprecation notice, and the second SetDebugMode argument
        // turns on the SDK's own debug mode.
        String printed = output(() -> lua("ads.SetDebugMode(true, true); ads.set_api_mode(true)"));
        assertTrue(printed.contains("deprecated"));
        assertTrue(UnityAds.getDebugMode());

        lua("ads.SetDebugMode(true)");
        // Called with one argument, SetDebugMode switches the SDK's debug mode back off.
        assertFalse(UnityAds.getDebugMode());
    }
}
