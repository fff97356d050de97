/*
 * Connects Lua scripts in a Corona app to the Vungle ad SDK, so a game can start the SDK, load and
 * show interstitial and rewarded-video placements, and ask whether an ad is ready. Lua calls
 * return a boolean right away, while outcomes arrive later as "VungleEvent" maps sent through
 * BL_Events.sendRuntimeEvent. Each load call records the placement id with its ad type in a shared
 * map, and the load and play callbacks use that map to tag their events. Callbacks for ids not in
 * the map are dropped. Init should run first: it stores the GDPR flags that set_consent applies
 * once the SDK reports success, and loads made before the SDK is initialized only produce a
 * "noads" event.
 */
package plugin.cydenia.lib_ads.vungle;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.cydenia.utils.BL_Events;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.VungleSettings;
import com.vungle.warren.error.VungleException;

import java.util.HashMap;
import java.util.Map;

// Plugin for Corona SDK - Vungle

public class LuaLoader implements JavaFunction, CoronaRuntimeListener {
    private static final String TAG = "plugin.vungle 1.12";
    /**
     * Switch for print_debug, set only by SetDebugMode; it starts false, so messages logged before
     * that call are lost.
     */
    private boolean debug_mode = false;
    /**
     * Maps a placement id to "interstitial" or "rewardedVideo". The load functions add an id only
     * when it is absent, so the first type wins: load_interstitial("A") followed by
     * load_video("A") keeps "interstitial", and the callbacks tag A's events that way. Entries are
     * never removed.
     */
    private HashMap<String, String> placements = new HashMap<>();
    /**
     * Set by init from its third and fourth Lua arguments and read later by set_consent when the
     * SDK reports that init succeeded.
     */
    private boolean gdpr_consent = false;
    private boolean gdpr_request = false;
    private int fListener = CoronaLua.REFNIL;

    public LuaLoader() {
        // Set up this plugin to listen for Corona runtime events to be received by methods
        // onLoaded(), onStarted(), onSuspended(), onResumed(), and onExiting().
        CoronaEnvironment.addRuntimeListener(this);
    }

    /**
     * Writes to standard output with the TAG prefix, but only while debug mode is on.
     */
    private void print_debug (String message) {
        if (debug_mode) {
            System.out.println(TAG + ": " + message);
        }
    }

    /**
     * Called when this plugin is being loaded via the Lua require() function.
     *
     * @param L Reference to the Lua state that the require() function was called from.
     * @return Returns the number of values that the require() function will return.
     * <p>
     * Expected to return 1, the library that the require() function is loading.
     */
    @Override
    public int invoke(LuaState L) {
        // Register this plugin into Lua with the following functions.
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[]{
                new init(),
                new show_interstitial(),
                new load_interstitial(),
                new is_interstitial_loaded(),
                new load_video(),
                new show_video(),
                new is_video_loaded(),
                new SetDebugMode()
        };
        // The first argument of require() is the module name, and the functions are registered in
        // a table under that name, which is left on the stack as the single return value.
        String libName = L.toString(1);
        L.register(libName, luaFunctions);

        // Returning 1 indicates that the Lua require() function will return the above Lua library.
        return 1;
    }

    @Override
    public void onLoaded(CoronaRuntime runtime) {
        // Called when this plugin is first loaded into the runtime.
        print_debug("onLoaded");
    }

    @Override
    public void onStarted(CoronaRuntime runtime) {
        // Called when this plugin is started by Corona.
        print_debug( "onStarted");
    }

    @Override
    public void onSuspended(CoronaRuntime runtime) {
        // Called when this plugin is being suspended by Corona.
        print_debug( "onSuspended");
    }

    @Override
    public void onResumed(CoronaRuntime runtime) {
        // Called when this plugin is being resumed by Corona.
        print_debug("onResumed");
    }

    @Override
    public void onExiting(CoronaRuntime runtime) {
        // Called when this plugin is being unloaded by Corona.
        print_debug("onExiting");
        // Frees the listener reference when the runtime exits, then marks it unset with REFNIL.
        final LuaState L = runtime.getLuaState();
        CoronaLua.deleteRef(L, fListener); // Remove the Lua listener reference
        fListener = CoronaLua.REFNIL;
    }

    // initCallback

    private class initCallback implements InitCallback {
        @Override
        public void onSuccess() {
            // Consent is applied only here, after a successful init. If init fails, the stored
            // GDPR flags never reach the SDK.
            print_debug( "init success");
            set_consent();
        }

        @Override
        public void onError(VungleException exception) {
            // Only logs the failure and sends no event. Lua finds out later, when a load reports
            // "noads" with info "not initialized".
            if (exception != null)  {
                print_debug( "init failed " + exception.getExceptionCode() + ": " + exception.getLocalizedMessage());
            }
        }

        @Override
        public void onAutoCacheAdAvailable(String placementId) {
            // Only logs; auto-cached placements send no event to Lua.
            print_debug( "onAutoCacheAdAvailable: " + placementId);
        }
    }

    // ad callbacks

    private class adLoadListener implements LoadAdCallback {
        @Override
        public void onAdLoad(String placementReferenceId) {
            // Ids that were never passed to a load function have no type, so the callback returns
            // without telling Lua anything.
            String type = placements.get(placementReferenceId);
            if (type == null) return;
            print_debug(type + " - onAdLoad");
            Map<String, String> coronaEvent = new HashMap<>();
            coronaEvent.put("provider", "vungle");
            coronaEvent.put("type", type);
            coronaEvent.put("status", "loaded");
            BL_Events.sendRuntimeEvent("VungleEvent", coronaEvent);
        }

        @Override
        public void onError(String placementReferenceId, VungleException exception) {
            // A failed load is reported as status "noads", with the SDK's exception code and
            // message in "info" when an exception is given.
            String type = placements.get(placementReferenceId);
            if (type == null) return;
            print_debug(type + " - onError");
            Map<String, String> coronaEvent = new HashMap<>();
            coronaEvent.put("provider", "vungle");
            coronaEvent.put("type", type);
            coronaEvent.put("status", "noads");
            if (exception != null) {
                coronaEvent.put("info", exception.getExceptionCode() + ": " + exception.getLocalizedMessage());
            } else {
                coronaEvent.put("info", "Exception is null");
            }
            BL_Events.sendRuntimeEvent("VungleEvent", coronaEvent);
        }
    }

    /**
     * Turns playback callbacks into Lua events based on the placement's type: a view sends
     * show_video_started or opened, an end sends closed only for interstitials, a reward sends
     * show_video_finished only for rewarded videos, a click sends clicked for both, and an error
     * sends show_video_error or error.
     */
    private class adPlayListener implements PlayAdCallback {
        @Override
        public void onAdStart(String placementReferenceId) {
            print_debug( "onAdStart " + placementReferenceId);
        }

        @Override
        public void onAdViewed(String placementReferenceId) {
            print_debug( "onAdViewed " + placementReferenceId);
            String type = placements.get(placementReferenceId);
            if (type == null) return;
            Map<String, String> coronaEvent = new HashMap<>();
            coronaEvent.put("provider", "vungle");
            coronaEvent.put("type", type);
            // The placements map holds only these two type strings, so one branch always sets the
            // status.
            if (type.equals("rewardedVideo")) {
                coronaEvent.put("status", "show_video_started");
            } else if (type.equals("interstitial")) {
                coronaEvent.put("status", "opened");
            }
            BL_Events.sendRuntimeEvent("VungleEvent", coronaEvent);
        }

        @Override
        public void onAdEnd(String placementReferenceId) {
            print_debug( "onAdEnd " + placementReferenceId);
            String type = placements.get(placementReferenceId);
            if (type == null) return;
            // Rewarded videos send no closed event; their completion is reported through
            // onAdRewarded instead.
            if (type.equals ("interstitial")) {
                Map<String, String> coronaEvent = new HashMap<>();
                coronaEvent.put("provider", "vungle");
                coronaEvent.put("type", type);
                coronaEvent.put("status", "closed");
                BL_Events.sendRuntimeEvent("VungleEvent", coronaEvent);
            }
        }

        @Override
        public void onAdClick(String placementReferenceId) {
            print_debug( "onAdClick " + placementReferenceId);
            String type = placements.get(placementReferenceId);
            if (type == null) return;

            Map<String, String> coronaEvent = new HashMap<>();
            coronaEvent.put("provider", "vungle");
            coronaEvent.put("type", type);
            coronaEvent.put("status", "clicked");
            BL_Events.sendRuntimeEvent("VungleEvent", coronaEvent);
        }

        @Override
        public void onAdRewarded(String placementReferenceId) {
            print_debug( "onAdRewarded " + placementReferenceId);
            String type = placements.get(placementReferenceId);
            if (type == null) return;
            // Rewards on interstitial placements are ignored.
            if (type.equals ("rewardedVideo")) {
                Map<String, String> coronaEvent = new HashMap<>();
                coronaEvent.put("provider", "vungle");
                coronaEvent.put("type", type);
                coronaEvent.put("status", "show_video_finished");
                BL_Events.sendRuntimeEvent("VungleEvent", coronaEvent);
            }
        }

        @Override
        public void onAdLeftApplication(String placementReferenceId) {
            print_debug( "onAdLeftApplication "  + placementReferenceId);
        }

        @Override
        public void creativeId(String creativeId) {
            print_debug( "creativeId " + creativeId);
        }

        @Override
        public void onError(String placementReferenceId, VungleException exception) {
            if (exception != null) {
                print_debug( "onError " + placementReferenceId + " " + exception.getExceptionCode() + ": " + exception.getLocalizedMessage());
            } else {
                print_debug("onError " + placementReferenceId);
            }
            // The error is logged even for unknown ids, before the lookup drops them.
            String type = placements.get(placementReferenceId);
            if (type == null) return;
            Map<String, String> coronaEvent = new HashMap<>();
            coronaEvent.put("provider", "vungle");
            coronaEvent.put("type", type);
            if (exception != null) {
                coronaEvent.put("info", exception.getExceptionCode() + ": " + exception.getLocalizedMessage());
            } else {
                coronaEvent.put("info", "Exception is null");
            }
            if (type.equals("rewardedVideo")) {
                coronaEvent.put("status", "show_video_error");
            } else if (type.equals("interstitial")) {
                coronaEvent.put("status", "error");
            }
            BL_Events.sendRuntimeEvent("VungleEvent", coronaEvent);
        }

        /**
         * Does nothing; only the one-argument onAdEnd above sends the closed event.
         */
        @Override
        public void onAdEnd(String placementReferenceId, boolean completed, boolean isCTAClicked) {}
    }

    // Lua functions

    private class init implements NamedJavaFunction {
        /**
         * Gets the name of the Lua function as it would appear in the Lua script.
         *
         * @return Returns the name of the custom Lua function.
         */
        @Override
        public String getName() {
            return "init";
        }

        // function init(app_id, _, gdpr_consent, gdpr_request, restrict_device_id, apply_coppa_api)
        @Override
        public int invoke(LuaState L) {
            print_debug( "init");
            // A missing app id becomes the empty string. The second Lua argument is never read.
            String app_id = L.checkString(1, "");
            CoronaActivity act = CoronaEnvironment.getCoronaActivity();
            // Without an activity, init returns false, and the GDPR flags from this call are not
            // stored.
            if (act == null) {
                print_debug( "No activity");
                L.pushBoolean(false);
            } else {
                print_debug("Init with app_id: " + app_id + " (SDK: 6.11.0 61100)");
                // Arguments are read here, while this invoke call still owns the Lua stack. The
                // runnable only captures the copied locals.
                gdpr_consent = L.checkBoolean(3, false);
                gdpr_request = L.checkBoolean(4, false);
                boolean restrict_device_id = L.checkBoolean(5, false);
                boolean apply_coppa_api = L.checkBoolean(6, false);

                // init
                act.runOnUiThread(new Runnable () {
                    @Override
                    public void run() {
                        // force the application to be COPPA compliant
                        if (apply_coppa_api) {
                            // The COPPA status is set before Vungle.init, so it is in place when
                            // the SDK starts.
                            print_debug("Apply COPPA API - updateUserCoppaStatus = true (should be set via dashboard)");
                            Vungle.updateUserCoppaStatus(true);
                        }
                        initCallback listener = new initCallback();
                        // Chooses the init overload: with restrict_device_id, the settings opt out
                        // of Android ID use; otherwise the SDK defaults apply.
                        if (restrict_device_id) {
                            VungleSettings settings = new VungleSettings.Builder()
                                    .setAndroidIdOptOut(true)
                                    .build();
                            Vungle.init(app_id, CoronaEnvironment.getApplicationContext(), listener, settings);
                            print_debug( "Restrict usage of device ID");
                        } else {
                            Vungle.init(app_id, CoronaEnvironment.getApplicationContext(), listener);
                        }
                    }
                });
                // True only means init was posted to the UI thread; success or failure arrives
                // through initCallback.
                L.pushBoolean(true);
            }
            return 1;
        }
    }

    private class show_interstitial implements NamedJavaFunction {
        @Override
        public String getName() {
            return "show_interstitial";
        }

        @Override
        public int invoke(LuaState L) {
            print_debug( "show_interstitial");
            // A missing id becomes the empty string, which is passed to canPlayAd like any other
            // id.
            String placement_id = L.checkString(1, "");

            CoronaActivity act = CoronaEnvironment.getCoronaActivity();
            if (act == null) {
                print_debug( "No activity");
                L.pushBoolean(false);
            } else if (Vungle.canPlayAd(placement_id)) {
                act.runOnUiThread(new Runnable () {
                    @Override
                    public void run() {
                        // A null AdConfig leaves the SDK's play defaults in place. If the id was
                        // never loaded through this plugin, the callbacks find no type and send no
                        // events.
                        Vungle.playAd(placement_id, null, new adPlayListener());
                    }
                });
                L.pushBoolean(true);
            } else {
                L.pushBoolean(false);
            }
            return 1;
        }
    }

    private class load_interstitial implements NamedJavaFunction {
        @Override
        public String getName() {
            return "load_interstitial";
        }

        @Override
        public int invoke(LuaState L) {
            print_debug( "load_interstitial");
            String placement_id = L.checkString(1, "");
            // The type is recorded before the activity check, so the mapping exists even when this
            // call returns false.
            if (!placements.containsKey(placement_id)) {
                placements.put(placement_id, "interstitial");
            }

            CoronaActivity act = CoronaEnvironment.getCoronaActivity();
            if (act == null) {
                print_debug( "No activity");
                L.pushBoolean(false);
            } else {
                act.runOnUiThread(new Runnable () {
                    @Override
                    public void run() {
                        // If an ad is already cached, this sends "loaded" with info
                        // "already_loaded" straight away and skips loadAd, so Lua gets a loaded
                        // event either way.
                        if (Vungle.canPlayAd(placement_id)) {
                            print_debug( "already loaded");
                            Map<String, String> coronaEvent = new HashMap<>();
                            coronaEvent.put("provider", "vungle");
                            coronaEvent.put("type", "interstitial");
                            coronaEvent.put("status", "loaded");
                            coronaEvent.put("info", "already_loaded");
                            BL_Events.sendRuntimeEvent("VungleEvent", coronaEvent);
                        } else {
                            print_debug( "load new interstitial");
                            // Loading before the SDK is initialized sends "noads" with info "not
                            // initialized" instead of calling loadAd.
                            if (Vungle.isInitialized()) {
                                Vungle.loadAd(placement_id, new adLoadListener());
                            } else {
                                print_debug( "not initialized");
                                Map<String, String> coronaEvent = new HashMap<>();
                                coronaEvent.put("provider", "vungle");
                                coronaEvent.put("type", "interstitial");
                                coronaEvent.put("status", "noads");
                                coronaEvent.put("info", "not initialized");
                                BL_Events.sendRuntimeEvent("VungleEvent", coronaEvent);
                            }
                        }
                    }
                });
                // True means the load work was posted; the result arrives only as a VungleEvent.
                L.pushBoolean(true);
            }
            return 1;
        }
    }

    private class is_interstitial_loaded implements NamedJavaFunction {
        @Override
        public String getName() {
            return "is_interstitial_loaded";
        }

        @Override
        public int invoke(LuaState L) {
            print_debug( "is_interstitial_loaded");
            String placement_id = L.checkString(1, "");
            // Asks the SDK directly and ignores the placements map, so it answers for any id,
            // whatever its type.
            boolean loaded = Vungle.canPlayAd(placement_id);
            print_debug("loaded: " + loaded);
            L.pushBoolean(loaded);
            return 1;
        }
    }

    private class show_video implements NamedJavaFunction {
        @Override
        public String getName() {
            return "show_video";
        }

        @Override
        public int invoke(LuaState L) {
            print_debug( "show_video");
            String placement_id = L.checkString(1, "");

            CoronaActivity act = CoronaEnvironment.getCoronaActivity();
            if (act == null) {
                print_debug( "No activity");
                L.pushBoolean(false);
            } else if (Vungle.canPlayAd(placement_id)) {
                act.runOnUiThread(new Runnable () {
                    @Override
                    public void run() {
                        AdConfig adConfig = new AdConfig();
                        // Turns off immediate back-button closing for rewarded playback.
                        // Interstitials use the default because they pass a null config.
                        adConfig.setBackButtonImmediatelyEnabled(false);
                        Vungle.playAd(placement_id, adConfig, new adPlayListener());
                    }
                });
                L.pushBoolean(true);
            } else {
                L.pushBoolean(false);
            }
            return 1;
        }
    }

    private class load_video implements NamedJavaFunction {
        @Override
        public String getName() {
            return "load_video";
        }

        @Override
        public int invoke(LuaState L) {
            print_debug( "load_video");
            String placement_id = L.checkString(1, "");
            // Same as load_interstitial, except a new id is tagged "rewardedVideo" and the events
            // carry that type.
            if (!placements.containsKey(placement_id)) {
                placements.put(placement_id, "rewardedVideo");
            }

            CoronaActivity act = CoronaEnvironment.getCoronaActivity();
            if (act == null) {
                print_debug( "No activity");
                L.pushBoolean(false);
            } else {
                act.runOnUiThread(new Runnable () {
                    @Override
                    public void run() {
                        // As in load_interstitial, an ad already cached gives an immediate
                        // "loaded" event with info "already_loaded".
                        if (Vungle.canPlayAd(placement_id)) {
                            print_debug("already loaded");
                            Map<String, String> coronaEvent = new HashMap<>();
                            coronaEvent.put("provider", "vungle");
                            coronaEvent.put("type", "rewardedVideo");
                            coronaEvent.put("status", "loaded");
                            coronaEvent.put("info", "already_loaded");
                            BL_Events.sendRuntimeEvent("VungleEvent", coronaEvent);
                        } else {
                            print_debug( "load new rewarded video");
                            // The same initialization check as for interstitials; before init this
                            // sends "noads" with info "not initialized".
                            if (Vungle.isInitialized()) {
                                Vungle.loadAd(placement_id, new adLoadListener());
                            } else {
                                print_debug( "not initialized");
                                Map<String, String> coronaEvent = new HashMap<>();
                                coronaEvent.put("provider", "vungle");
                                coronaEvent.put("type", "rewardedVideo");
                                coronaEvent.put("status", "noads");
                                coronaEvent.put("info", "not initialized");
                                BL_Events.sendRuntimeEvent("VungleEvent", coronaEvent);
                            }
                        }
                    }
                });
                L.pushBoolean(true);
            }
            return 1;
        }
    }

    private class is_video_loaded implements NamedJavaFunction {
        @Override
        public String getName() {
            return "is_video_loaded";
        }

        @Override
        public int invoke(LuaState L) {
            print_debug( "is_video_loaded");
            String placement_id = L.checkString(1, "");
            // Identical to is_interstitial_loaded: the SDK answers per placement id, whatever its
            // type.
            boolean loaded = Vungle.canPlayAd(placement_id);
            print_debug("loaded: " + loaded);
            L.pushBoolean(loaded);
            return 1;
        }
    }

    private class SetDebugMode implements NamedJavaFunction {
        @Override
        public String getName() {
            return "SetDebugMode";
        }
        @Override
        public int invoke(LuaState L) {
            // Unlike the other functions' arguments, this one has no default value, so the caller
            // must pass it. Nothing is returned to Lua.
            debug_mode = L.checkBoolean(1);
            return 0;
        }
    }

    /**
     * Called from initCallback.onSuccess. It does nothing unless init set gdpr_request. For
     * example, request true with consent false sends OPTED_OUT, and request false leaves the SDK's
     * consent state untouched. The same version string, "1.0.0", is sent with both choices.
     */
    private void set_consent() {
        print_debug("is gdpr_request: " + gdpr_request);
        if (gdpr_request) {
            if (gdpr_consent) {
                print_debug("set gdpr consent to: OPTED_IN");
                Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, "1.0.0");
            } else {
                print_debug("set gdpr consent to: OPTED_OUT");
                Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT, "1.0.0");
            }
        }
    }
}
