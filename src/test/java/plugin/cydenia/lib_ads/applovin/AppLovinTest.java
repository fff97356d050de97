/*
 * Drives the AppLovin plugin through Lua, recording ApplovinEvent events with listen. Loads before
 * init return false and send nothing. After init, interstitials and rewarded videos load per zone,
 * or under zone 'default' when none is given. A rewarded video counts as finished or cancelled by
 * the static percent_watched, which the After method sets back to 100.
 */
package plugin.cydenia.lib_ads.applovin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.cydenia.LuaHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AppLovinTest extends LuaHost {

    @Before
    public void requirePlugin() {
        lua("ads = require 'plugin.cydenia.lib_ads.applovin'");
        listen("ApplovinEvent");
    }

    @After
    public void watchToTheEnd() {
        AppLovinIncentivizedInterstitial.percent_watched = 100;
    }

    @Test
    public void loadsAreRefusedBeforeInit() {
        assertEquals("false", lua("return ads.load_interstitial('zone')"));
        assertEquals("false", lua("return ads.load_video('zone')"));
        assertEquals("", events());
    }

    @Test
    public void initSetsThePrivacySettingsBeforeTheSdkStarts() {
        // The SDK settings start opposite to what init sets, so the reads below show that init
        // changed them.
        AppLovinPrivacySettings.setHasUserConsent(false, activity);
        AppLovinPrivacySettings.setIsAgeRestrictedUser(true, activity);
        final boolean[] set_when_init_returns = new boolean[2];
        // init runs in the same runtime task as the reads, so the settings are checked at the
        // moment init returns, before the looper runs anything queued.
        onRuntime(runtime -> {
            runtime.getLuaState().load("ads.init(true, true, false)", "=test");
            runtime.getLuaState().call(0, 0);
            set_when_init_returns[0] = AppLovinPrivacySettings.hasUserConsent(activity);
            set_when_init_returns[1] = AppLovinPrivacySettings.isAgeRestrictedUser(activity);
        });

        assertTrue(set_when_init_returns[0]);
        assertFalse(set_when_init_returns[1]);
    }

    @Test
    public void interstitialWithOrWithoutZone() {
        lua("ads.init(); ads.load_interstitial('zone-1')");
        assertEquals("interstitial:loaded", events());
        assertEquals("zone-1", lua("return last.zone"));
        lua("ads.load_interstitial('zone-1')");
        assertEquals("interstitial:loaded(already_loaded)", events());
        assertEquals("true", lua("return ads.is_interstitial_loaded()"));

        assertEquals("true", lua("return ads.show_interstitial()"));
        // The displayed and closed events carry adDisplayed and adHidden as info.
        assertEquals("interstitial:displayed(adDisplayed),interstitial:closed(adHidden)", events());
        assertEquals("false", lua("return ads.is_interstitial_loaded()"));

        // Without a zone the ad loads under zone 'default'.
        lua("ads.load_interstitial()");
        assertEquals("interstitial:loaded", events());
        assertEquals("default", lua("return last.zone"));
    }

    @Test
    public void rewardedVideoWithOrWithoutZone() {
        lua("ads.init(); ads.load_video('zone-2')");
        assertEquals("rewardedVideo:loaded", events());
        assertEquals("zone-2", lua("return last.zone"));
        lua("ads.load_video('zone-2')");
        assertEquals("rewardedVideo:loaded(already_loaded)", events());

        assertEquals("true", lua("return ads.show_video()"));
        assertEquals("rewardedVideo:show_video_started,rewardedVideo:show_video_finished,rewardedVideo:closed", events());
        assertEquals("false", lua("return ads.is_video_loaded()"));
        assertEquals("false", lua("return ads.show_video()"));

        lua("ads.load_video()");
        assertEquals("rewardedVideo:loaded", events());
        assertEquals("default", lua("return last.zone"));
    }

    @Test
    public void rewardedVideoIsFinishedOrCancelledByPercentWatched() {
        // This second listener keeps the last watched field, since not every event carries one.
        lua("ads.init(); Runtime:addEventListener('ApplovinEvent', function(e) watched = e.watched or watched end)");
        // Each case pairs the percent watched with the expected status. 50 ends cancelled and 99.6
        // counts as finished, so the threshold lies above 50 and at or below 99.6.
        String[][] cases = {{"50", "show_video_cancelled"}, {"99.6", "show_video_finished"}};
        for (String[] c : cases) {
            AppLovinIncentivizedInterstitial.percent_watched = Double.parseDouble(c[0]);
            lua("ads.load_video('zone')");
            idle();
            lua("ads.show_video()");
            assertEquals("rewardedVideo:loaded,rewardedVideo:show_video_started,rewardedVideo:" + c[1] + ",rewardedVideo:closed", events());
            // The cancelled event reports watched as 50.0%.
            if (c[0].equals("50")) assertEquals("50.0%", lua("return watched"));
        }
    }

    @Test
    public void setTestModeOnlyLogsAndDebugModeTurnsOnVerboseLogging() {
        // SetDebugMode(true, true) turns on verbose logging in the SDK settings. set_test_mode
        // only prints, including a note that setTestAdsEnabled is not working.
        String printed = output(() -> lua("ads.SetDebugMode(true, true); ads.init(); ads.set_test_mode(true)"));

        assertTrue(printed.contains("set test mode: true"));
        assertTrue(printed.contains("setTestAdsEnabled not working"));
        assertTrue(AppLovinSdk.getInstance(activity).getSettings().isVerboseLoggingEnabled());
    }
}
