/*
 * Drives the IronSource plugin through Lua, recording IronsourceEvent events with listen, with
 * test methods run in name order. In normal mode there is one interstitial and one rewarded video,
 * shown by placement name. In demand-only mode each ad is loaded and shown by instance id. The
 * static viewer_closes_early is reset after each test.
 */
package plugin.cydenia.lib_ads.ironsource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cydenia.LuaHost;
import com.ironsource.mediationsdk.IronSource;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The SDK keeps init's listeners for the rest of the run, as in one process: the load before init comes first. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class IronSourceTest extends LuaHost {

    @Before
    public void requirePlugin() {
        lua("ads = require 'plugin.cydenia.lib_ads.ironsource'");
        listen("IronsourceEvent");
    }

    @After
    public void watchToTheEnd() {
        IronSource.viewer_closes_early = false;
    }

    @Test
    public void a_loadBeforeInitLeavesTheGameRunning() {
        // Before init, a load still returns true, sends no event and returns to Lua normally.
        assertEquals("true", lua("return ads.load_interstitial()"));
        assertEquals("", events());
    }

    @Test
    public void initInNormalModeSetsTheMetadataAndMakesTheVideoAvailable() {
        // In normal mode, init alone reports the rewarded video available, without a load_video
        // call.
        assertEquals("true", lua("return ads.init('key', true, true, true)"));
        assertEquals("rewardedVideo:availability(loaded)", events());
        assertEquals("true", lua("return ads.is_video_loaded()"));

        // getMetaData reads back what init stored under each key. With every init flag true,
        // AdMob_TFUA is the one key that reads false.
        assertEquals("true", IronSource.getMetaData("is_child_directed"));
        assertEquals("true", IronSource.getMetaData("AdMob_TFCD"));
        assertEquals("true", IronSource.getMetaData("AppLovin_AgeRestrictedUser"));
        assertEquals("false", IronSource.getMetaData("AdMob_TFUA"));
        assertEquals("true", IronSource.getMetaData("is_deviceid_optout"));
        assertTrue(IronSource.getConsent());
    }

    @Test
    public void normalModeInterstitial() {
        lua("ads.init('key')");
        // This events() call drains the availability event from init, so the next check starts
        // empty.
        events();
        lua("ads.load_interstitial()");
        assertEquals("interstitial:loaded", events());
        lua("ads.load_interstitial()");
        assertEquals("interstitial:loaded(already_loaded)", events());

        assertEquals("true", lua("return ads.show_interstitial('Home')"));
        // Normal mode also sends show_success between opened and closed.
        assertEquals("interstitial:opened,interstitial:show_success,interstitial:closed", events());
        // Without a reload, the next show returns false.
        assertEquals("false", lua("return ads.show_interstitial()"));
    }

    @Test
    public void normalModeRewardedVideoFinishedOrNot() {
        // This listener keeps the last placement field, so the check after the show sees the name
        // passed to show_video.
        lua("ads.init('key'); Runtime:addEventListener('IronsourceEvent', function(e) placement = e.placement or placement end)");
        events();
        lua("ads.load_video()");
        assertEquals("rewardedVideo:loaded", events());

        assertEquals("true", lua("return ads.show_video('Bonus')"));
        // After closing, availability goes to noads and back to loaded, so the next show works
        // without load_video.
        assertEquals("rewardedVideo:opened,rewardedVideo:show_video_started,rewardedVideo:show_video_ended,"
                + "rewardedVideo:show_video_finished,rewardedVideo:closed,"
                + "rewardedVideo:availability(noads),rewardedVideo:availability(loaded)", events());
        assertEquals("Bonus", lua("return placement"));

        IronSource.viewer_closes_early = true;
        lua("ads.show_video()");
        // An early close loses show_video_ended and show_video_finished.
        assertEquals("rewardedVideo:opened,rewardedVideo:show_video_started,rewardedVideo:closed,"
                + "rewardedVideo:availability(noads),rewardedVideo:availability(loaded)", events());
    }

    @Test
    public void demandOnlyModeLoadsPerInstance() {
        // A sixth init argument of true puts the rest of the test in demand-only mode, where loads
        // take an instance id.
        assertEquals("true", lua("return ads.init('key', false, false, false, false, true)"));
        lua("ads.load_interstitial('inter-1')");
        assertEquals("interstitial:loaded", events());
        // The loaded event names its instance in instance_id.
        assertEquals("inter-1", lua("return last.instance_id"));
        lua("ads.load_interstitial('inter-1')");
        assertEquals("interstitial:loaded(already_loaded)", events());
        assertEquals("false", lua("return ads.is_interstitial_loaded('inter-2')"));
        assertEquals("true", lua("return ads.show_interstitial('inter-1')"));
        assertEquals("interstitial:opened,interstitial:closed", events());

        lua("ads.load_video('video-1')");
        assertEquals("rewardedVideo:loaded", events());
        lua("ads.load_video('video-1')");
        assertEquals("rewardedVideo:loaded(already_loaded)", events());
        assertEquals("true", lua("return ads.show_video('video-1')"));
        // A demand-only video sends only opened, show_video_finished and closed, with no started,
        // ended or availability events.
        assertEquals("rewardedVideo:opened,rewardedVideo:show_video_finished,rewardedVideo:closed", events());
        assertEquals("false", lua("return ads.is_video_loaded('video-1')"));

        // mistake: an empty instance id loads and shows nothing
        assertEquals("true", lua("return ads.load_interstitial('')"));
        lua("ads.load_video('')");
        assertEquals("", events());
        assertEquals("false", lua("return ads.show_video('')"));
    }

    @Test
    public void lifecycleForwardedOnlyWhenAskedAtInit() {
        // With the fifth argument false, pausing the activity does not pause the SDK. A second
        // init with it true makes pause and resume reach the SDK.
        lua("ads.init('key', false, false, false, false)");
        controller.pause();
        assertFalse(IronSource.isPaused());
        controller.resume();

        lua("ads.init('key', false, false, false, true)");
        controller.pause();
        assertTrue(IronSource.isPaused());
        controller.resume();
        assertFalse(IronSource.isPaused());
    }

    @Test
    public void impressionDataIntegrationAndDebugMode() {
        lua("ads.init('key'); ads.set_addImpressionDataListener(); ads.load_interstitial()");
        idle();
        // Without debug mode, check_integration prints no VERIFIED.
        assertFalse(output(() -> lua("ads.check_integration(); ads.show_interstitial()")).contains("VERIFIED"));
        // The show above used the interstitial up, so it is loaded again for the debug run.
        lua("ads.load_interstitial()");
        idle();

        // In debug mode the integration check prints VERIFIED, and the impression listener prints
        // onImpressionSuccess on the show.
        String printed = output(() -> lua("ads.SetDebugMode(true, true); ads.check_integration(); ads.show_interstitial()"));
        assertTrue(printed.contains("VERIFIED"));
        assertTrue(printed.contains("onImpressionSuccess"));
        assertTrue(IronSource.getAdaptersDebug());
        // SetDebugMode(true) without a second argument turns adapters debug off again.
        lua("ads.SetDebugMode(true)");
        assertFalse(IronSource.getAdaptersDebug());
    }
}
