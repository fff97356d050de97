/*
 * Drives the SuperAwesome ad plugin's Lua module through LuaHost and checks the events it reports
 * under SuperawesomeEvent. The expected strings read type:phase, with a detail in parentheses,
 * joined by commas. Each test requires the module and starts listening before any other call.
 * Loads are refused until init returns true, and a placement keeps the kind set by its first load.
 * Once the webview check is switched on, loads are gated on an installed webview package.
 */
package plugin.cydenia.lib_ads.superawesome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.cydenia.LuaHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import tv.superawesome.sdk.publisher.SAInterstitialAd;
import tv.superawesome.sdk.publisher.SAVideoAd;

public class SuperAwesomeTest extends LuaHost {

    @Before
    public void requirePlugin() {
        lua("ads = require 'plugin.cydenia.lib_ads.superawesome'");
        listen("SuperawesomeEvent");
    }

    @After
    public void watchToTheEnd() {
        // The early-close switch is a static on the SDK class, so it would carry over into later
        // tests if it were not reset here.
        SAVideoAd.viewer_closes_early = false;
    }

    @Test
    public void loadsWaitForInitAndInterstitialPerPlacement() {
        // Before init the load returns false, and the next events() assertion shows it queued
        // nothing.
        assertEquals("false", lua("return ads.load_interstitial('100')"));
        assertEquals("true", lua("return ads.init()"));

        lua("ads.load_interstitial('100')");
        assertEquals("interstitial:loaded", events());
        assertEquals("100", lua("return last.placement_id"));
        lua("ads.load_interstitial('100')");
        // Reloading a placement that is still cached emits loaded again, marked already_loaded,
        // rather than a second fill.
        assertEquals("interstitial:loaded(already_loaded)", events());
        assertEquals("true", lua("return ads.is_interstitial_loaded('100')"));

        assertEquals("true", lua("return ads.show_interstitial('100')"));
        assertEquals("interstitial:displayed,interstitial:closed", events());
        // The show used up the cached ad, so showing again without a reload returns false.
        assertEquals("false", lua("return ads.show_interstitial('100')"));

        // Placement '0' ends in noads, where '100' loaded.
        lua("ads.load_interstitial('0')");
        assertEquals("interstitial:noads", events());
    }

    @Test
    public void skippableVideoPerPlacement() {
        lua("ads.init(); ads.load_skippable_video('200')");
        assertEquals("interstitial:loaded", events());
        // `last` is the latest event table: a skippable video reports under the interstitial type
        // and is told apart only by sub_type.
        assertEquals("video", lua("return last.sub_type"));
        assertEquals("true", lua("return ads.is_skippable_video_loaded('200')"));

        assertEquals("true", lua("return ads.show_skippable_video('200')"));
        // Skippable video adds adEnded between displayed and closed, and leaves the close-button
        // warning off.
        assertEquals("interstitial:displayed,interstitial:adEnded,interstitial:closed", events());
        assertFalse(SAVideoAd.isCloseButtonWarningEnabled());
        assertTrue(SAVideoAd.isBackButtonEnabled());
    }

    @Test
    public void rewardedVideoFinishedOrClosedEarly() {
        lua("ads.init(); ads.load_video('300')");
        assertEquals("rewardedVideo:loaded", events());
        lua("ads.load_video('300')");
        assertEquals("rewardedVideo:loaded(already_loaded)", events());

        assertEquals("true", lua("return ads.show_video('300')"));
        // A rewarded show turns the close-button warning on, unlike the skippable one above.
        assertTrue(SAVideoAd.isCloseButtonWarningEnabled());
        assertEquals("rewardedVideo:show_video_started,rewardedVideo:show_video_finished,rewardedVideo:closed", events());
        assertTrue(SAVideoAd.isBackButtonEnabled());

        SAVideoAd.viewer_closes_early = true;
        lua("ads.load_video('300')");
        // idle() runs the reload's pending work before the show, so its loaded event precedes the
        // show events in the next assertion.
        idle();
        lua("ads.show_video('300')");
        // With the viewer closing early, show_video_finished is missing between started and
        // closed.
        assertEquals("rewardedVideo:loaded,rewardedVideo:show_video_started,rewardedVideo:closed", events());
        // An ad closed early is still used up.
        assertEquals("false", lua("return ads.is_video_loaded('300')"));
    }

    @Test
    public void theFirstLoadFixesAPlacementsType() {
        lua("ads.init(); ads.load_video('400')");
        assertEquals("rewardedVideo:loaded", events());
        lua("ads.load_skippable_video('400')");
        // A skippable load on a placement first loaded as rewarded does not change its kind; it
        // only reports already_loaded under the interstitial type.
        assertEquals("interstitial:loaded(already_loaded)", events());

        lua("ads.show_skippable_video('400')");
        // The skippable show plays it as the rewarded video it was first loaded as, so the events
        // carry rewardedVideo phases.
        assertEquals("rewardedVideo:show_video_started,rewardedVideo:show_video_finished,rewardedVideo:closed", events());
    }

    @Test
    public void testAndParentalGateModes() {
        // output() captures what is printed; with debug mode on, set_test_mode prints its new
        // value.
        String printed = output(() -> lua("ads.init(); ads.SetDebugMode(true); ads.set_test_mode(true); ads.set_parental_gate_mode(true)"));
        assertTrue(printed.contains("set test mode: true"));
        // Each mode reaches both the interstitial and the video SDK classes.
        assertTrue(SAInterstitialAd.isTestEnabled() && SAVideoAd.isTestEnabled());
        assertTrue(SAInterstitialAd.isParentalGateEnabled() && SAVideoAd.isParentalGateEnabled());

        lua("ads.set_test_mode(false); ads.set_parental_gate_mode(false)");
        assertFalse(SAInterstitialAd.isTestEnabled() || SAVideoAd.isTestEnabled());
        assertFalse(SAInterstitialAd.isParentalGateEnabled() || SAVideoAd.isParentalGateEnabled());
    }

    @Test
    public void webviewCheckWithAndWithoutTheWebview() {
        // The webview check reports on a second event name, lib_ads_event; its events carry no
        // type field, hence the nil: prefix.
        listen("lib_ads_event");
        lua("ads.init(); ads.set_webview_check(true)");
        assertEquals("false", lua("return ads.check_webview()"));
        assertEquals("nil:missing", events());
        assertEquals("false", lua("return ads.load_video('500')"));
        // With the check on and no webview, the load returns false and fails with webview_failure.
        assertEquals("rewardedVideo:noads(webview_failure)", events());

        PackageInfo webview = new PackageInfo();
        webview.packageName = "com.google.android.webview";
        webview.versionName = "120.0";
        // Registering a package under the webview's name in the Robolectric package manager is
        // enough for the check to pass.
        shadowOf(activity.getPackageManager()).installPackage(webview);
        assertEquals("true", lua("return ads.check_webview()"));
        assertEquals("nil:exists", events());
        assertEquals("true", lua("return ads.load_video('500')"));
        assertEquals("rewardedVideo:loaded", events());
    }
}
