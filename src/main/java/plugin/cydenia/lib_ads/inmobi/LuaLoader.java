/*
 * Exposes interstitial and rewarded ads from the InMobi SDK to Lua as a library of eight
 * functions. It also forwards SDK callbacks back to Lua as "InMobiEvent" runtime events, each
 * built from a string map. Lua is expected to call init first, which starts the SDK on the UI
 * thread with consent data. It then calls load_interstitial or load_video, which create or reuse
 * one InMobiInterstitial per placement id and request an ad, and then is_*_loaded or show_*, which
 * read readiness from the same maps. Interstitial and rewarded placements live in two separate
 * concurrent maps, and each gets a listener class that tags its events with "interstitial" or
 * "rewardedVideo". Most SDK work is posted to the UI thread, so a true result from a load call
 * only means the request was queued.
 */
package plugin.cydenia.lib_ads.inmobi;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.cydenia.utils.BL_Events;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;
import com.inmobi.sdk.SdkInitializationListener;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plugin entry object: invoke registers the Lua functions, and the constructor registers this
 * object as a runtime listener so that onExiting runs when the runtime shuts down.
 */
@SuppressWarnings("WeakerAccess")
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {

    //=======================================================================================================
    //========================================= setup =======================================================
    //=======================================================================================================

    private static final String TAG = "plugin.inmobi 1.09";
    /**
     * Registry reference released in onExiting; REFNIL means no reference is held.
     */
    private int fListener = CoronaLua.REFNIL;//                Corona listener ID
    /**
     * Written by SetDebugMode and read by print_debug and init; it starts false, so nothing prints
     * until Lua turns it on.
     */
    private boolean debug_mode = false;//   false: no log messages; true: log messages
    /**
     * Placement id string to its interstitial. An entry is created on the first load_interstitial
     * for that id and kept for reuse. Entries are only added inside runnables posted to the UI
     * thread, while the show and is-loaded calls read them from the Lua thread, hence a concurrent
     * map.
     */
    private Map<String, InMobiInterstitial> interstitials = new ConcurrentHashMap<>();
    /**
     * Same layout and threading as interstitials, but used only by load_video, show_video and
     * is_video_loaded. One placement id may appear in both maps, with a separate object and
     * listener in each.
     */
    private Map<String, InMobiInterstitial> rewarded_videos = new ConcurrentHashMap<>();

    /**
     * Prefixes TAG and prints to standard output, only while debug_mode is true.
     */
    private void print_debug(String s) {
        if (debug_mode) {
            System.out.println(TAG + ": " + s);
        }
    }

    //=======================================================================================================
    //========================================= Lua ➤ Java ===================================================
    //=======================================================================================================

    @Override
    public int invoke(LuaState luaState) {
        // Each function is registered under the string its getName returns, so Lua calls, for
        // example, lib.show_video. The order of this array does not matter.
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[]{
                new init(),//
                new show_interstitial(),//
                new load_interstitial(),//
                new is_interstitial_loaded(),//
                new load_video(),//
                new show_video(),//
                new is_video_loaded(),//
                new SetDebugMode(),//
        };

        // Argument 1 is the module name Lua passes when the library is loaded, so the functions
        // appear under whatever name was required.
        String libName = luaState.toString(1);// name library. This value is passed lua when its loaded
        luaState.register(libName, luaFunctions);// register library
        // JNLua's register leaves the new library table on the stack, and returning 1 hands that
        // table back to the Lua caller.
        return 1;
    }

    /**
     * ===== init =====
     */
    private class init implements NamedJavaFunction {
        @Override
        public String getName() {
            return "init";
        }

        @Override
        public int invoke(LuaState luaState) {
            print_debug("init");

            // Every argument is optional. A missing account id becomes "", missing consent becomes
            // false, a missing gdpr becomes "0", and a missing age flag becomes true.
            final String account_id = luaState.checkString(1, "");
            final boolean gdpr_consent_available = luaState.checkBoolean(2, false);
            final String gdpr = luaState.checkString(3, "0");
            final boolean age_restricted_user = luaState.checkBoolean(4, true);
            final CoronaActivity activity;
            activity = CoronaEnvironment.getCoronaActivity();
            // Without an activity nothing is posted to the UI thread, and Lua gets false.
            if (activity == null) {
                print_debug("No activity");
                luaState.pushBoolean(false);
            } else {
                if (debug_mode) {
                    print_debug("Init with account_id: " + account_id
                            + " gdpr consent: " + gdpr_consent_available
                            + " gdpr request: " + gdpr);
                }

                // SDK start-up runs on the UI thread. Lua gets true at once, before the SDK
                // reports success or failure.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The consent data is passed to the SDK as a JSON object with exactly two
                        // keys, gdpr_consent_available as a boolean and gdpr as the string given.
                        JSONObject consentObject = new JSONObject();
                        try {
                            consentObject.put("gdpr_consent_available", gdpr_consent_available);
                            consentObject.put("gdpr", gdpr);
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                            print_debug("json init failed");
                            return;
                        }

                        print_debug("Consent object: " + consentObject.toString());

                        InMobiSdk.init(activity, account_id, consentObject, new SdkInitializationListener() {
                            @Override
                            public void onInitializationComplete(Error error) {
                                // A non-null error means start-up failed. Neither branch sends an
                                // event, so the outcome is only visible in the debug log.
                                if (error != null) {
                                    //SDK initialization has failed, inspect the error object for more information
                                    print_debug("InMobi Init failed: " + error.getMessage());
                                } else {
                                    //SDK has initialized successfully. You can now make ad requests.
                                    print_debug("InMobi Init successful");
                                    print_debug("Set Age Restricted user to: " + age_restricted_user);
                                    // The age restriction is applied only after a successful
                                    // start-up; a failed init leaves it unset.
                                    InMobiSdk.setIsAgeRestricted(age_restricted_user);
                                }
                            }
                        });
                        // This line runs right after init is requested, not after the completion
                        // callback.
                        print_debug("InMobi SDK version: " + InMobiSdk.getVersion());
                    }
                });
                luaState.pushBoolean(true);
            }

            return 1;
        }
    }

    /**
     * ===== set debug mode =====
     */
    private class SetDebugMode implements NamedJavaFunction {
        @Override
        public String getName() {
            return "SetDebugMode";
        }

        @Override
        public int invoke(LuaState luaState) {
            // This read has no default, unlike the argument reads in the other functions.
            debug_mode = luaState.checkBoolean(1);
            if (debug_mode) {
                // DEBUG turns on SDK logging, and NONE silences it. Output from print_debug
                // follows debug_mode separately.
                InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
            } else {
                InMobiSdk.setLogLevel(InMobiSdk.LogLevel.NONE);
            }
            // Nothing is pushed onto the Lua stack.
            return 0;//          number of return values
        }
    }

    //===========================================================================================================
    //===============================================interstitial================================================
    //===========================================================================================================

    /**
     * ===== load_interstitial =====
     * loads an interstitial
     */
    private class load_interstitial implements NamedJavaFunction {
        @Override
        public String getName() {
            return "load_interstitial";
        }

        @Override
        public int invoke(LuaState luaState) {
            print_debug("load_interstitial");

            // A missing id becomes "". That fails the parse below, so Lua gets false.
            final String placement_id = luaState.checkString(1, "");
            final long placement_number;
            try {
                // The id is read here, so a missing or non-numeric one is refused before anything
                // is posted to the UI thread.
                placement_number = Long.parseLong(placement_id);
            } catch (NumberFormatException e) {
                // Examples: "123" parses to 123; "", "abc" and "12.5" all end here. The map key
                // stays the original string, so "0123" and "123" become two entries for the same
                // placement number.
                print_debug("placement id is not a number: " + placement_id);
                luaState.pushBoolean(false);
                return 1;
            }
            final CoronaActivity activity;
            activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
                print_debug("No activity");
                luaState.pushBoolean(false);
            } else {
                // The map lookup, creation and load all happen later on the UI thread. Until this
                // runnable runs, is_interstitial_loaded and show_interstitial do not see a new
                // placement.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The first load for an id creates the object; later loads for that id
                        // reuse it, so one listener serves it for the life of the plugin.
                        InMobiInterstitial interstitial = interstitials.get(placement_id);
                        if (interstitial == null) {
                            print_debug("create new interstitial for placement: " + placement_id);
                            // The placement number comes from the string parsed above. Each new
                            // object gets its own interstitialAdListener instance.
                            interstitial = new InMobiInterstitial(activity, placement_number, new interstitialAdListener());
                            interstitials.put(placement_id, interstitial);
                        } else {
                            print_debug("use existing interstitial for placement: " + placement_id);
                        }


                        if (interstitial != null) {
                            // If an ad is already ready, no new request is made. A loaded event is
                            // sent at once instead, and it carries info "already_loaded" and the
                            // placement_id, which the listener's loaded event does not.
                            if (interstitial.isReady()) {
                                print_debug("interstitial already loaded for placement: " + placement_id);
                                Map<String, String> dataMap = new HashMap<>();
                                dataMap.put("provider", "inmobi");
                                dataMap.put("type", "interstitial");
                                dataMap.put("status", "loaded");
                                dataMap.put("info", "already_loaded");
                                dataMap.put("placement_id", placement_id);
                                BL_Events.sendRuntimeEvent("InMobiEvent", dataMap);

                            } else {
                                print_debug("load new interstitial for placement: " + placement_id);
                                // The result of the request arrives later through
                                // interstitialAdListener, as onAdLoadSucceeded or onAdLoadFailed.
                                interstitial.load();
                            }
                        } else {
                            print_debug("Something went wrong!");
                        }
                    }
                });
                // True here only means the work was queued on the UI thread, not that an ad was
                // loaded.
                luaState.pushBoolean(true);//(Success)
            }

            return 1;//          number of return values
        }
    }

    /**
     * ===== show_interstitial =====
     * trys to show the loaded interstitial
     */
    private class show_interstitial implements NamedJavaFunction {
        @Override
        public String getName() {
            return "show_interstitial";
        }

        @Override
        public int invoke(LuaState luaState) {
            print_debug("show_interstitial");

            final CoronaActivity activity;
            activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
                print_debug("No activity");
                luaState.pushBoolean(false);
            } else {
                // The id is read only after an activity is found, so with no activity, false is
                // returned without looking at the argument.
                final String placement_id = luaState.checkString(1, "");

                // This read runs on the calling Lua thread, alongside writes made on the UI
                // thread, which is why the map is concurrent.
                final InMobiInterstitial interstitial = interstitials.get(placement_id);

                if (interstitial != null) {
                    // Readiness is checked on the calling thread, and show is queued only when
                    // that check passes; show itself runs later on the UI thread.
                    final boolean isReady = interstitial.isReady();
                    print_debug("interstital for placement_id " + placement_id + " loaded: " + isReady);

                    if (isReady) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                interstitial.show();
                            }
                        });
                    }

                    // The returned value is readiness at the moment of the check. The opened,
                    // closed or clicked results come later as events.
                    luaState.pushBoolean(isReady);//               return value
                } else {
                    print_debug("interstitial doesn't exist for placement_id: " + placement_id);
                    // A placement that was never loaded, or whose load has not yet run on the UI
                    // thread, has no entry and returns false.
                    luaState.pushBoolean(false);
                }
            }
            return 1;//          number of return values
        }
    }

    /**
     * ===== is_interstitial_loaded? =====
     * returns a boolean true if interstitial is loaded else false
     */
    private class is_interstitial_loaded implements NamedJavaFunction {
        @Override
        public String getName() {
            return "is_interstitial_loaded";
        }

        @Override
        public int invoke(LuaState luaState) {
            print_debug("is_interstitial_loaded");

            String placement_id = luaState.checkString(1, "");

            // A missing id becomes "", which never matches an entry, so the result is false.
            InMobiInterstitial interstitial = interstitials.get(placement_id);

            boolean isReady = false;

            if (interstitial != null) {
                // If no entry exists, isReady stays false, so unknown placements report not
                // loaded.
                isReady = interstitial.isReady();
            }

            print_debug("interstital for placement_id " + placement_id + " loaded: " + isReady);
            luaState.pushBoolean(isReady);//   return status
            return 1;//                        number of return values
        }
    }

    /**
     * Turns interstitial callbacks into InMobiEvent maps with provider "inmobi" and type
     * "interstitial". Statuses are noads, loaded, opened, clicked and closed; the other callbacks
     * only log. None of these events carries a placement_id.
     */
    private class interstitialAdListener extends InterstitialAdEventListener {
        @Override
        public void onAdLoadFailed(InMobiInterstitial interstitial, InMobiAdRequestStatus status) {
            print_debug("interstitial onAdLoadFailed");

            Map<String, String> dataMap = new HashMap<>();
            dataMap.put("provider", "inmobi");
            dataMap.put("type", "interstitial");
            dataMap.put("status", "noads");
            // Info holds the SDK's request-status message, so Lua can tell why no ad was
            // delivered.
            dataMap.put("info", status.getMessage());
            BL_Events.sendRuntimeEvent("InMobiEvent", dataMap);
        }

        @Override
        public void onAdFetchSuccessful(InMobiInterstitial interstitial, AdMetaInfo info) {
            // The fetch step only logs; Lua hears of a ready ad through onAdLoadSucceeded below.
            print_debug("interstitial onAdFetchSuccessful");
        }

        @Override
        public void onAdLoadSucceeded(InMobiInterstitial interstitial, AdMetaInfo info) {
            print_debug("interstitial onAdLoadSucceeded");

            Map<String, String> dataMap = new HashMap<>();
            dataMap.put("provider", "inmobi");
            dataMap.put("type", "interstitial");
            // This event has no info or placement_id, so with several placements loading, Lua
            // cannot tell from it which one finished.
            dataMap.put("status", "loaded");

            BL_Events.sendRuntimeEvent("InMobiEvent", dataMap);
        }

        @Override
        public void onRewardsUnlocked(InMobiInterstitial interstitial, Map<Object, Object> rewards) {
            // For interstitial placements, rewards are only logged and never reach Lua.
            print_debug("interstitial onRewardsUnlocked");
        }

        @Override
        public void onAdDisplayFailed(InMobiInterstitial interstitial) {
            // A display failure for an interstitial only logs, so Lua receives no event after a
            // show that fails here.
            print_debug("interstitial onAdDisplayFailed");
        }

        @Override
        public void onAdWillDisplay(InMobiInterstitial interstitial) {
            print_debug("interstitial onAdWillDisplay");
        }

        @Override
        public void onAdDisplayed(InMobiInterstitial interstitial, AdMetaInfo info) {
            print_debug("interstitial onAdDisplayed");

            Map<String, String> dataMap = new HashMap<>();
            dataMap.put("provider", "inmobi");
            dataMap.put("type", "interstitial");
            dataMap.put("status", "opened");

            BL_Events.sendRuntimeEvent("InMobiEvent", dataMap);
        }

        @Override
        public void onAdClicked(InMobiInterstitial interstitial, Map<Object, Object> params) {
            // The event is sent with status "clicked".
            print_debug("interstitial onAdInteraction");

            Map<String, String> dataMap = new HashMap<>();
            dataMap.put("provider", "inmobi");
            dataMap.put("type", "interstitial");
            dataMap.put("status", "clicked");

            BL_Events.sendRuntimeEvent("InMobiEvent", dataMap);
        }

        @Override
        public void onAdDismissed(InMobiInterstitial interstitial) {
            // Status "closed" follows the ad being dismissed. The object stays in the map, so a
            // later load_interstitial for the same id reuses it.
            print_debug("interstitial onAdDismissed");

            Map<String, String> dataMap = new HashMap<>();
            dataMap.put("provider", "inmobi");
            dataMap.put("type", "interstitial");
            dataMap.put("status", "closed");

            BL_Events.sendRuntimeEvent("InMobiEvent", dataMap);
        }

        @Override
        public void onUserLeftApplication(InMobiInterstitial interstitial) {
            print_debug("interstitial onUserLeftApplication");
        }
    }

    //===========================================================================================================
    //===============================================rewarded video==============================================
    //===========================================================================================================

    /**
     * ===== load_video =====
     * loads an video
     */
    private class load_video implements NamedJavaFunction {
        @Override
        public String getName() {
            return "load_video";
        }

        @Override
        public int invoke(LuaState luaState) {
            print_debug("load_video");

            // As in load_interstitial, a missing id becomes "", which fails the parse and returns
            // false.
            final String placement_id = luaState.checkString(1, "");
            final long placement_number;
            try {
                // The id is read here, so a missing or non-numeric one is refused before anything
                // is posted to the UI thread.
                placement_number = Long.parseLong(placement_id);
            } catch (NumberFormatException e) {
                print_debug("placement id is not a number: " + placement_id);
                luaState.pushBoolean(false);
                return 1;
            }
            final CoronaActivity activity;
            activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
                print_debug("No activity");
                luaState.pushBoolean(false);
            } else {
                // The lookup and creation run on the UI thread, so is_video_loaded reports false
                // until this runnable has run.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        InMobiInterstitial interstitial = rewarded_videos.get(placement_id);
                        if (interstitial == null) {
                            print_debug("create new rewarded_video for placement: " + placement_id);
                            // Rewarded placements get rewardedVideoAdListener so their events are
                            // tagged "rewardedVideo".
                            interstitial = new InMobiInterstitial(activity, placement_number, new rewardedVideoAdListener());
                            rewarded_videos.put(placement_id, interstitial);
                        } else {
                            print_debug("use existing rewarded_video for placement: " + placement_id);
                        }


                        if (interstitial != null) {
                            // An already-ready video gets an immediate loaded event with info
                            // "already_loaded" and the placement_id, and no new request is made.
                            if (interstitial.isReady()) {
                                print_debug("rewarded_video already loaded for placement: " + placement_id);
                                Map<String, String> dataMap = new HashMap<>();
                                dataMap.put("provider", "inmobi");
                                dataMap.put("type", "rewardedVideo");
                                dataMap.put("status", "loaded");
                                dataMap.put("info", "already_loaded");
                                dataMap.put("placement_id", placement_id);
                                BL_Events.sendRuntimeEvent("InMobiEvent", dataMap);

                            } else {
                                print_debug("load new rewarded_video for placement: " + placement_id);
                                // The result arrives later through rewardedVideoAdListener.
                                interstitial.load();
                            }
                        } else {
                            print_debug("Something went wrong!");
                        }
                    }
                });
                // True means only that the request was posted.
                luaState.pushBoolean(true);//(Success)
            }

            return 1;//          number of return values
        }
    }

    /**
     * ===== show_video =====
     * trys to show the loaded rewarded video
     */
    private class show_video implements NamedJavaFunction {
        @Override
        public String getName() {
            return "show_video";
        }

        @Override
        public int invoke(LuaState luaState) {
            print_debug("show_video");

            final CoronaActivity activity;
            activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
                print_debug("No activity");
                luaState.pushBoolean(false);
            } else {
                final String placement_id = luaState.checkString(1, "");

                // A placement loaded with load_interstitial is not found here, because the two
                // maps are separate.
                final InMobiInterstitial interstitial = rewarded_videos.get(placement_id);

                if (interstitial != null) {
                    // Readiness is checked on the calling thread, and show is queued to the UI
                    // thread only when it is true.
                    final boolean isReady = interstitial.isReady();
                    print_debug("rewarded_video for placement_id " + placement_id + " loaded: " + isReady);

                    if (isReady) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                interstitial.show();
                            }
                        });
                    }

                    // Whether the video started or earned a reward is reported later through
                    // events, not by this value.
                    luaState.pushBoolean(isReady);//               return value
                } else {
                    print_debug("rewarded_video doesn't exist for placement_id: " + placement_id);
                    luaState.pushBoolean(false);
                }
            }
            return 1;//          number of return values
        }
    }

    /**
     * ===== is_video_loaded? =====
     * returns a boolean true if reward video is loaded else false
     */
    private class is_video_loaded implements NamedJavaFunction {
        @Override
        public String getName() {
            return "is_video_loaded";
        }

        @Override
        public int invoke(LuaState luaState) {
            print_debug("is_video_loaded");

            String placement_id = luaState.checkString(1, "");

            // An unknown or missing id finds no entry, and the result stays false.
            InMobiInterstitial interstitial = rewarded_videos.get(placement_id);

            boolean isReady = false;

            if (interstitial != null) {
                isReady = interstitial.isReady();
            }

            print_debug("rewarded_video for placement_id " + placement_id + " loaded: " + isReady);
            luaState.pushBoolean(isReady);//   return status
            return 1;//                        number of return values
        }
    }

    /**
     * Turns rewarded-video callbacks into InMobiEvent maps of type "rewardedVideo". Statuses are
     * noads, loaded, show_video_started, show_video_finished, show_video_error, clicked and
     * closed. Unlike interstitialAdListener, it also reports rewards and display failures.
     */
    private class rewardedVideoAdListener extends InterstitialAdEventListener {
        @Override
        public void onAdLoadFailed(InMobiInterstitial interstitial, InMobiAdRequestStatus status) {
            print_debug("rewardedVideo onAdLoadFailed");

            Map<String, String> dataMap = new HashMap<>();
            dataMap.put("provider", "inmobi");
            dataMap.put("type", "rewardedVideo");
            dataMap.put("status", "noads");
            // Info holds the SDK's request-status message.
            dataMap.put("info", status.getMessage());
            BL_Events.sendRuntimeEvent("InMobiEvent", dataMap);
        }

        @Override
        public void onAdFetchSuccessful(InMobiInterstitial interstitial, AdMetaInfo info) {
            print_debug("rewardedVideo onAdFetchSuccessful");
        }

        @Override
        public void onAdLoadSucceeded(InMobiInterstitial interstitial, AdMetaInfo info) {
            print_debug("rewardedVideo onAdLoadSucceeded");

            Map<String, String> dataMap = new HashMap<>();
            dataMap.put("provider", "inmobi");
            dataMap.put("type", "rewardedVideo");
            // As with interstitials, this event has no placement_id.
            dataMap.put("status", "loaded");

            BL_Events.sendRuntimeEvent("InMobiEvent", dataMap);
        }

        @Override
        public void onRewardsUnlocked(InMobiInterstitial interstitial, Map<Object, Object> rewards) {
            // The contents of the rewards map are not forwarded. Lua gets only the status, so this
            // event is the signal to grant a reward.
            print_debug("rewardedVideo onRewardsUnlocked");

            Map<String, String> dataMap = new HashMap<>();
            dataMap.put("provider", "inmobi");
            dataMap.put("type", "rewardedVideo");
            // "show_video_finished" is tied to the reward being unlocked, not to the ad closing,
            // which is reported separately as "closed".
            dataMap.put("status", "show_video_finished");

            BL_Events.sendRuntimeEvent("InMobiEvent", dataMap);
        }

        @Override
        public void onAdDisplayFailed(InMobiInterstitial interstitial) {
            print_debug("rewardedVideo onAdDisplayFailed");

            Map<String, String> dataMap = new HashMap<>();
            dataMap.put("provider", "inmobi");
            dataMap.put("type", "rewardedVideo");
            // Lets Lua react to a show that was accepted by show_video but then failed to display.
            dataMap.put("status", "show_video_error");

            BL_Events.sendRuntimeEvent("InMobiEvent", dataMap);
        }

        @Override
        public void onAdWillDisplay(InMobiInterstitial interstitial) {
            print_debug("rewardedVideo onAdWillDisplay");
        }

        @Override
        public void onAdDisplayed(InMobiInterstitial interstitial, AdMetaInfo info) {
            print_debug("rewardedVideo onAdDisplayed");

            Map<String, String> dataMap = new HashMap<>();
            dataMap.put("provider", "inmobi");
            dataMap.put("type", "rewardedVideo");
            // Sent when the SDK reports the ad as displayed.
            dataMap.put("status", "show_video_started");

            BL_Events.sendRuntimeEvent("InMobiEvent", dataMap);
        }

        @Override
        public void onAdClicked(InMobiInterstitial interstitial, Map<Object, Object> params) {
            print_debug("rewardedVideo onAdInteraction");

            Map<String, String> dataMap = new HashMap<>();
            dataMap.put("provider", "inmobi");
            dataMap.put("type", "rewardedVideo");
            // The event is sent with status "clicked".
            dataMap.put("status", "clicked");

            BL_Events.sendRuntimeEvent("InMobiEvent", dataMap);
        }

        @Override
        public void onAdDismissed(InMobiInterstitial interstitial) {
            print_debug("rewardedVideo onAdDismissed");

            Map<String, String> dataMap = new HashMap<>();
            dataMap.put("provider", "inmobi");
            dataMap.put("type", "rewardedVideo");
            // The object stays in rewarded_videos, so a later load_video for the same id reuses
            // it.
            dataMap.put("status", "closed");

            BL_Events.sendRuntimeEvent("InMobiEvent", dataMap);
        }

        @Override
        public void onUserLeftApplication(InMobiInterstitial interstitial) {
            print_debug("rewardedVideo onUserLeftApplication");
        }
    }

    //=======================================================================================================
    //========================================= Java ➤ Lua ===================================================
    //=======================================================================================================

    public LuaLoader() {
        // Set up this plugin to listen for Corona runtime events to be received by methods
        // onLoaded(), onStarted(), onSuspended(), onResumed(), and onExiting().
        CoronaEnvironment.addRuntimeListener(this);
    }

    /**
     * ===== onLoaded =====
     */
    @Override
    public void onLoaded(CoronaRuntime runtime) {
        // These lifecycle hooks only log; the SDK and ad objects are not paused, resumed or
        // released here.
        print_debug("onLoaded");
    }

    /**
     * ===== onStarted =====
     */
    @Override
    public void onStarted(CoronaRuntime runtime) {
        print_debug("onStarted");
    }

    /**
     * ===== onSuspended =====
     */
    @Override
    public void onSuspended(CoronaRuntime runtime) {
        print_debug("onSuspended");
    }

    /**
     * ===== onResumed =====
     */
    @Override
    public void onResumed(CoronaRuntime runtime) {
        print_debug("onResumed");
    }

    /**
     * ===== onExiting =====
     */
    @Override
    public void onExiting(CoronaRuntime runtime) {
        print_debug("onExiting");
        // Releases the Lua registry reference before the Lua state goes away. The field is then
        // reset to REFNIL so a later exit does not release it again.
        CoronaLua.deleteRef(runtime.getLuaState(), fListener);
        fListener = CoronaLua.REFNIL;
    }
}
