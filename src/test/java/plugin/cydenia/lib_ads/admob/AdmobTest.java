/*
 * Drives the AdMob plugin through Lua and reads back what it sets in MobileAds and in the banner
 * AdView, the first child of the activity's overlay view. Events from AdmobEvent are recorded as
 * 'type:status(info)' strings. The global last holds the most recent event, whose size, width,
 * height and pixel fields the banner tests read.
 */
package plugin.cydenia.lib_ads.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.cydenia.LuaHost;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

public class AdmobTest extends LuaHost {

    @Before
    public void requirePlugin() {
        lua("ads = require 'plugin.cydenia.lib_ads.admob'");
        listen("AdmobEvent");
    }

    /**
     * Returns null when the overlay has no child, which is what a destroyed banner leaves.
     */
    private AdView banner() {
        FrameLayout overlay = activity.getOverlayView();
        return overlay.getChildCount() == 0 ? null : (AdView) overlay.getChildAt(0);
    }

    @Test
    public void initSetsRatingGAndChildDirected() {
        // Passing true for both flags gives content rating G and the child-directed tag.
        assertEquals("true", lua("return ads.init('app-id', true, true)"));
        idle();

        RequestConfiguration configuration = MobileAds.getRequestConfiguration();
        assertEquals(RequestConfiguration.MAX_AD_CONTENT_RATING_G, configuration.getMaxAdContentRating());
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE, configuration.getTagForChildDirectedTreatment());
    }

    @Test
    public void npaOnlyForARequestWithoutConsent() {
        // Each case pairs two boolean init arguments with the expected npa extra. Only false then
        // true puts npa=1 in the banner request; the other pairs leave it absent.
        String[][] cases = {{"false, true", "1"}, {"true, true", null}, {"false, false", null}};
        for (String[] c : cases) {
            lua("ads.init('app-id', " + c[0] + "); ads.load_banner('unit')");
            idle();
            // c[0] is the failure message, so a failing case shows which pair went wrong.
            assertEquals(c[0], c[1], banner().getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        }
    }

    @Test
    public void interstitialLoadsOnceAndShows() {
        lua("ads.init('app-id')");
        lua("ads.load_interstitial('unit')");
        assertEquals("interstitial:loaded", events());
        assertEquals("true", lua("return ads.is_interstitial_loaded()"));
        lua("ads.load_interstitial('unit')");
        assertEquals("interstitial:loaded(already_loaded)", events());

        assertEquals("true", lua("return ads.show_interstitial()"));
        assertEquals("interstitial:opened,interstitial:closed", events());
        assertEquals("false", lua("return ads.is_interstitial_loaded()"));

        lua("ads.load_interstitial('')");
        // An empty unit id ends in noads with Invalid ad unit id as info.
        assertEquals("interstitial:noads(Invalid ad unit id)", events());
    }

    @Test
    public void rewardedVideoFinishesOrIsAbortedWhenClosedEarly() {
        lua("ads.init('app-id'); ads.load_video('unit')");
        assertEquals("rewardedVideo:loaded", events());
        lua("ads.load_video('unit')");
        assertEquals("rewardedVideo:loaded(already_loaded)", events());
        assertEquals("true", lua("return ads.is_video_loaded()"));
        lua("ads.show_video()");
        // Unlike the interstitial, no closed event follows here; the list ends with
        // show_video_finished.
        assertEquals("rewardedVideo:show_video_started,rewardedVideo:show_video_finished", events());
        assertEquals("false", lua("return ads.is_video_loaded()"));

        // viewer_closes_early is static, so the finally resets it for later tests even when an
        // assert fails.
        RewardedAd.viewer_closes_early = true;
        try {
            lua("ads.load_video('unit')");
            idle();
            lua("ads.show_video()");
            // An early close ends with show_video_aborted instead of show_video_finished.
            assertEquals("rewardedVideo:loaded,rewardedVideo:show_video_started,rewardedVideo:show_video_aborted", events());
        } finally {
            RewardedAd.viewer_closes_early = false;
        }
    }

    @Test
    public void bannerShowsInTheOverlayAndFollowsTheApp() {
        // After the unit id come three booleans, the position 'bottom', 'portrait' and the size
        // name.
        lua("ads.init('app-id'); ads.load_banner('unit', false, false, false, 'bottom', 'portrait', 'LARGE_BANNER')");
        assertEquals("banner:loaded", events());
        assertEquals("LARGE_BANNER", lua("return last.size"));
        assertEquals("320x100", lua("return last.width .. 'x' .. last.height"));
        float density = activity.getResources().getDisplayMetrics().density;
        // pixel_height is the 100 dp height times display density, rounded: 100 at density 1, 200
        // at density 2.
        assertEquals(String.valueOf(Math.round(100 * density)), lua("return last.pixel_height"));

        AdView banner = banner();
        // 'bottom' gives BOTTOM with horizontal centering in the overlay FrameLayout.
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(View.VISIBLE, banner.getVisibility());
        lua("ads.hide_banner()");
        idle();
        // hide_banner sets GONE, so the view takes no layout space; show_banner sets VISIBLE
        // again.
        assertEquals(View.GONE, banner.getVisibility());
        lua("ads.show_banner()");
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());

        // Pausing and resuming the activity pauses and resumes the AdView.
        controller.pause();
        idle();
        assertTrue(banner.isPaused());
        controller.resume();
        idle();
        assertFalse(banner.isPaused());

        lua("ads.destroy_banner()");
        idle();
        // destroy_banner removes the view from the overlay and destroys it. The old reference
        // still answers isDestroyed.
        assertNull(banner());
        assertTrue(banner.isDestroyed());

        lua("ads.load_banner('unit')");
        idle();
        AdView second = banner();
        controller.pause().stop().destroy();
        idle();
        assertTrue(second.isDestroyed());
        // LuaHost.stopGame pauses, stops and destroys controller after each test, so a fresh
        // activity is set up for it to act on.
        controller = org.robolectric.Robolectric.buildActivity(com.ansca.corona.CoronaActivity.class).setup();
    }

    @Test
    public void bannerSizesByName() {
        lua("ads.init('app-id')");
        // Each row is the size name passed, the size reported and width x height. CUSTOM takes 200
        // and 40 from the arguments, an unknown name falls back to SMART_BANNER, and SMART_BANNER
        // and FLUID report -1x-2 and -3x-4.
        String[][] sizes = {{"BANNER", "BANNER", "320x50"}, {"LARGE_BANNER", "LARGE_BANNER", "320x100"},
                {"MEDIUM_RECTANGLE", "MEDIUM_RECTANGLE", "300x250"}, {"FULL_BANNER", "FULL_BANNER", "468x60"},
                {"LEADERBOARD", "LEADERBOARD", "728x90"}, {"SMART_BANNER", "SMART_BANNER", "-1x-2"},
                {"FLUID", "FLUID", "-3x-4"}, {"CUSTOM", "200x40", "200x40"}, {"OTHER", "SMART_BANNER", "-1x-2"}};
        for (String[] size : sizes) {
            lua("ads.load_banner('unit', false, false, false, 'top', 'portrait', '" + size[0] + "', 200, 40, 15)");
            idle();
            assertEquals(size[1], lua("return last.size"));
            assertEquals(size[2], lua("return last.width .. 'x' .. last.height"));
            // Each load replaces the earlier banner, so the overlay holds one child after every
            // row.
            assertEquals(1, activity.getOverlayView().getChildCount());
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner().getLayoutParams();
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, params.gravity);
        // The last argument, 15, becomes the top margin of a 'top' banner.
        assertEquals(15, params.topMargin);
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp-xhdpi")
    public void calculatedSizeTakesTheScreenWidthAndKeepsTheRatio() {
        // CALCULATED with 320 and 50 gives 400x62. The width is the 400 dp screen, and 400 * 50 /
        // 320 = 62.5 is cut to 62 to keep the ratio. At xhdpi (density 2) the width is 800 pixels.
        lua("ads.init('app-id'); ads.load_banner('unit', false, false, false, 'top', 'portrait', 'CALCULATED', 320, 50)");
        idle();

        assertEquals("400x62", lua("return last.size"));
        assertEquals("800", lua("return last.pixel_width"));
    }

    @Test
    public void bannerHiddenWhileLoadingStaysHidden() {
        lua("ads.init('app-id'); ads.load_banner('unit'); ads.hide_banner()");
        assertEquals("banner:loaded", events());

        // Hiding before the load finishes still leaves the banner GONE once it has loaded.
        assertEquals(View.GONE, banner().getVisibility());
    }

    @Test
    public void testDevicesKeepOnlyNonEmptyStringValues() {
        lua("ads.init('app-id')");
        // Only non-empty strings are kept as devices: 'DEV1' under phone and 'DEV3' at index 1.
        // The empty tablet and the number 5 under watch are dropped.
        lua("ads.set_test_devices{phone = 'DEV1', tablet = '', watch = 5, 'DEV3'}");
        assertEquals(List.of("DEV1", "DEV3"), MobileAds.getRequestConfiguration().getTestDeviceIds().stream().sorted().toList());
        String listed = output(() -> lua("ads.list_test_devices()"));
        assertTrue(listed, listed.contains("test_device [phone] = DEV1") && listed.contains("test_device [1] = DEV3"));
        assertFalse(listed.contains("watch"));

        lua("ads.set_test_devices{}");
        assertTrue(MobileAds.getRequestConfiguration().getTestDeviceIds().isEmpty());
        // An empty table clears the devices, and the max content rating still reads G.
        assertEquals(RequestConfiguration.MAX_AD_CONTENT_RATING_G, MobileAds.getRequestConfiguration().getMaxAdContentRating());
    }

    @Test
    public void openAdInspectorAndDebugMode() {
        // open_ad_inspector prints its name, while init prints no completion message without debug
        // mode.
        String quiet = output(() -> lua("ads.open_ad_inspector(); ads.init('app-id')"));
        assertTrue(quiet.contains("open_ad_inspector"));
        assertFalse(quiet.contains("init complete"));

        String debug = output(() -> lua("ads.SetDebugMode(true); ads.init('app-id')"));
        assertTrue(debug, debug.contains("AdMob init complete: ready"));
    }
}
