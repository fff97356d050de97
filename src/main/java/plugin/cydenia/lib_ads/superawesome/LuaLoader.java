/*
 * Exposes SuperAwesome interstitial and video ads to Lua as a Corona plugin library. When the
 * library is required, invoke registers the Lua functions under the name passed in. Lua must call
 * init before any load, because each load function refuses until the initialized flag is set. Each
 * load first tries to satisfy the request from an ad already cached. A real load only starts the
 * request, and its outcome arrives later through the two SDK listeners, which turn SDK callbacks
 * into "SuperawesomeEvent" runtime events. Shared state is the debug, initialized and
 * webview-check flags, plus a map telling the video listener which event type each video placement
 * belongs to.
 */
package plugin.cydenia.lib_ads.superawesome;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.cydenia.utils.BL_Events;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.HashMap;
import java.util.Map;

import tv.superawesome.sdk.publisher.AwesomeAds;
import tv.superawesome.sdk.publisher.SAEvent;
import tv.superawesome.sdk.publisher.SAInterface;
import tv.superawesome.sdk.publisher.SAInterstitialAd;
import tv.superawesome.sdk.publisher.SAVersion;
import tv.superawesome.sdk.publisher.SAVideoAd;

public class LuaLoader implements JavaFunction, CoronaRuntimeListener {

	/**
	 * Prefix for every line print_debug writes.
	 */
	private static final String TAG = "plugin.superawesome 1.0.7";
	private static final String PLUGIN_VERSION = "plugin.cydenia.lib_ads.superawesome 1.0.7";
	/**
	 * Gates all print_debug output and is changed only through the Lua SetDebugMode call.
	 */
	private boolean debug_mode = false;
	/**
	 * Set to true only by an init call that gets through all SDK setup. The load functions check
	 * it, but the show and is-loaded functions do not.
	 */
	private boolean initialized = false;
	/**
	 * When true, every load first runs check_webview_package and refuses with a
	 * "noads"/"webview_failure" event if the package is missing.
	 */
	private boolean webview_check_enabled = false;
	/**
	 * Maps video placement ids to the event type the video listener reports. The first load of an
	 * id wins because of the containsKey guards. For example, load_skippable_video("123") followed
	 * by load_video("123") keeps "interstitial" for 123.
	 */
	private HashMap<Integer, String> placements = new HashMap<>();

	/**
	 * Lua registry reference, released and reset in onExiting.
	 */
	private int fListener = CoronaLua.REFNIL;

	// <editor-fold desc="lua methods">

	private class init implements NamedJavaFunction {
		@Override
		public String getName() {
			return "init";
		}
		@Override
		public int invoke(LuaState luaState) {
			print_debug("init");
			try {
				CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
				if (activity == null) {
					// Without an activity the SDK is not initialized, and init answers false.
					print_debug("No activity");
					luaState.pushBoolean(false);
					return 1;
				} else {
					// Nothing below runs without an activity, so on that path the flag stays false
					// and load calls keep failing.
					AwesomeAds.init(activity.getApplication(), false);
				}
				// Interstitials report every event through this listener, while video events pass
				// through the placements filter in videoAdListener.
				SAInterstitialAd.setListener(new interstitialAdListener());
				SAInterstitialAd.setConfigurationProduction();
				SAInterstitialAd.enableBackButton();
				SAVideoAd.setListener(new videoAdListener());
				SAVideoAd.setConfigurationProduction();
				print_debug("SuperAwesome initialized, version: " + SAVersion.getSDKVersion(null));
				// Reached only when every setup call above returned normally. If any of them
				// throws, the catch answers false and leaves the flag as it was.
				initialized = true;
				luaState.pushBoolean(true);
			} catch(Exception e) {
				luaState.pushBoolean(false);
				e.printStackTrace();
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
		public int invoke(LuaState luaState) {
			if (!initialized) {
				print_debug("not initialized");
				luaState.pushBoolean(false);
				return 1;
			}
			// Placement ids come from Lua as strings, so "42" becomes 42. A non-numeric string
			// makes parseInt throw here, outside the try block, so the error reaches the Lua
			// caller.
			String pid = luaState.checkString(1, "");
			int placement_id = Integer.parseInt(pid);
			print_debug("load_interstitial: " + placement_id);
			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if (activity == null) {
				print_debug("No activity");
				luaState.pushBoolean(false);
			} else if (SAInterstitialAd.hasAdAvailable(placement_id)) {
				print_debug("already loaded");
				send_event("interstitial", "static", "loaded",  "already_loaded");
				luaState.pushBoolean(true);
			} else {
				try {
					if (webview_check_enabled && !check_webview_package()) {
						send_event("interstitial", "static", "noads", "webview_failure");
						luaState.pushBoolean(false);
						return 1;
					}
					// True here means only that the request was sent. The later adLoaded, adEmpty
					// or adFailedToLoad callback produces the "loaded" or "noads" event.
					SAInterstitialAd.load(placement_id, activity);
					luaState.pushBoolean(true);
				} catch (Exception e) {
					e.printStackTrace();
					luaState.pushBoolean(false);
				}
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
		public int invoke(LuaState luaState) {
			// There is no initialized check here; the hasAdAvailable test below is the only gate
			// before play.
			String pid = luaState.checkString(1, "");
			int placement_id = Integer.parseInt(pid);
			print_debug("show_interstitial: " + placement_id);
			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if (activity == null) {
				print_debug("No activity");
				luaState.pushBoolean(false);
			} else if (SAInterstitialAd.hasAdAvailable(placement_id)) {
				try {
					// Success is reported once play is called. Whether the ad was displayed or
					// failed to show is reported through interstitialAdListener.
					SAInterstitialAd.play(placement_id, activity);
					luaState.pushBoolean(true);
				} catch (Exception e) {
					e.printStackTrace();
					luaState.pushBoolean(false);
				}
			} else {
				print_debug("interstitial not loaded: " + placement_id);
				luaState.pushBoolean(false);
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
		public int invoke(LuaState luaState) {
			print_debug("is_interstitial_loaded");
			String pid = luaState.checkString(1, "");
			int placement_id = Integer.parseInt(pid);
			// This is a direct SDK query with no activity or init check, so it can be called at
			// any time.
			boolean loaded = SAInterstitialAd.hasAdAvailable(placement_id);
			print_debug("loaded: " + loaded);
			luaState.pushBoolean(loaded);
			return 1;
		}

	}


	private class load_skippable_video implements NamedJavaFunction {
		@Override
		public String getName() {
			return "load_skippable_video";
		}
		@Override
		public int invoke(LuaState luaState) {
			if (!initialized) {
				print_debug("not initialized");
				luaState.pushBoolean(false);
				return 1;
			}
			String pid = luaState.checkString(1, "");
			int placement_id = Integer.parseInt(pid);
			print_debug("load_skippable_video: " + placement_id);
			// The type is recorded before the activity check, so even a load that fails still tags
			// the placement for the video listener.
			if (!placements.containsKey(placement_id)) {
				placements.put(placement_id, "interstitial");
			}
			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if (activity == null) {
				print_debug("No activity");
				luaState.pushBoolean(false);
			} else if (SAVideoAd.hasAdAvailable(placement_id)) {
				print_debug("already loaded");
				// The type is reported as "interstitial" with sub_type "video", matching what the
				// placements map makes the listener send for this id.
				send_event("interstitial", "video", "loaded",  "already_loaded");
				luaState.pushBoolean(true);
			} else {
				try {
					if (webview_check_enabled && !check_webview_package()) {
						send_event("interstitial", "video", "noads", "webview_failure");
						luaState.pushBoolean(false);
						return 1;
					}
					SAVideoAd.load(placement_id, activity);
					luaState.pushBoolean(true);
				} catch (Exception e) {
					e.printStackTrace();
					luaState.pushBoolean(false);
				}
			}
			return 1;
		}

	}

	private class show_skippable_video implements NamedJavaFunction {
		@Override
		public String getName() {
			return "show_skippable_video";
		}
		@Override
		public int invoke(LuaState luaState) {
			String pid = luaState.checkString(1, "");
			int placement_id = Integer.parseInt(pid);
			print_debug("show_skippable_video: " + placement_id);
			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if (activity == null) {
				print_debug("No activity");
				luaState.pushBoolean(false);
			} else if (SAVideoAd.hasAdAvailable(placement_id)) {
				try {
					// These options are set on the SAVideoAd class, not per placement, and
					// show_video sets its own values. Both show functions therefore reapply their
					// settings immediately before play.
					SAVideoAd.enableBackButton();
					SAVideoAd.enableCloseButton();
					SAVideoAd.disableCloseAtEnd();
					SAVideoAd.disableSmallClickButton();
					SAVideoAd.setCloseButtonWarning(false);
					// As with interstitials, true only means play was called, and the display
					// outcome comes through videoAdListener.
					SAVideoAd.play(placement_id, activity);
					luaState.pushBoolean(true);
				} catch (Exception e) {
					e.printStackTrace();
					luaState.pushBoolean(false);
				}
			} else {
				print_debug("skippable_video not loaded: " + placement_id);
				luaState.pushBoolean(false);
			}
			return 1;
		}

	}

	private class is_skippable_video_loaded implements NamedJavaFunction {
		@Override
		public String getName() {
			return "is_skippable_video_loaded";
		}
		@Override
		public int invoke(LuaState luaState) {
			print_debug("is_skippable_video_loaded");
			String pid = luaState.checkString(1, "");
			int placement_id = Integer.parseInt(pid);
			// This uses the same SAVideoAd cache as the other video functions, so a placement
			// loaded by either video load function answers true here.
			boolean loaded = SAVideoAd.hasAdAvailable(placement_id);
			print_debug("loaded: " + loaded);
			luaState.pushBoolean(loaded);
			return 1;
		}
	}

	private class load_video implements NamedJavaFunction {
		@Override
		public String getName() {
			return "load_video";
		}
		@Override
		public int invoke(LuaState luaState) {
			if (!initialized) {
				print_debug("not initialized");
				luaState.pushBoolean(false);
				return 1;
			}
			String pid = luaState.checkString(1, "");
			int placement_id = Integer.parseInt(pid);
			print_debug("load_video: " + placement_id);
			if (!placements.containsKey(placement_id)) {
				// Tags the placement as rewarded, so videoAdListener uses the show_video_* status
				// names for it.
				placements.put(placement_id, "rewardedVideo");
			}
			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if (activity == null) {
				print_debug("No activity");
				luaState.pushBoolean(false);
			} else if (SAVideoAd.hasAdAvailable(placement_id)) {
				print_debug("already loaded");
				// This synthetic event uses the rewardedVideo type even if the placement was first
				// tagged "interstitial" by load_skippable_video.
				send_event("rewardedVideo", "video", "loaded",  "already_loaded");
				luaState.pushBoolean(true);
			} else {
				try {
					if (webview_check_enabled && !check_webview_package()) {
						send_event("rewardedVideo", "video", "noads", "webview_failure");
						luaState.pushBoolean(false);
						return 1;
					}
					SAVideoAd.load(placement_id, activity);
					luaState.pushBoolean(true);
				} catch (Exception e) {
					e.printStackTrace();
					luaState.pushBoolean(false);
				}
			}
			return 1;
		}

	}

	private class show_video implements NamedJavaFunction {
		@Override
		public String getName() {
			return "show_video";
		}
		@Override
		public int invoke(LuaState luaState) {
			String pid = luaState.checkString(1, "");
			int placement_id = Integer.parseInt(pid);
			print_debug("show_video: " + placement_id);
			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if (activity == null) {
				print_debug("No activity");
				luaState.pushBoolean(false);
			} else if (SAVideoAd.hasAdAvailable(placement_id)) {
				try {
					// The back button is disabled for rewarded play. videoAdListener enables it
					// again when a rewardedVideo placement sends adEnded.
					SAVideoAd.disableBackButton();
					SAVideoAd.disableCloseAtEnd();
					SAVideoAd.disableSmallClickButton();
					// Leaves the close button available but with a warning, unlike the skippable
					// path, which turns the warning off.
					SAVideoAd.enableCloseButtonWithWarning();
					SAVideoAd.play(placement_id, activity);
					luaState.pushBoolean(true);
				} catch (Exception e) {
					e.printStackTrace();
					luaState.pushBoolean(false);
				}
			} else {
				print_debug("rewardedVideo not loaded: " + placement_id);
				luaState.pushBoolean(false);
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
		public int invoke(LuaState luaState) {
			print_debug("is_video_loaded");
			String pid = luaState.checkString(1, "");
			int placement_id = Integer.parseInt(pid);
			boolean loaded = SAVideoAd.hasAdAvailable(placement_id);
			print_debug("loaded: " + loaded);
			luaState.pushBoolean(loaded);
			return 1;
		}
	}


	private class SetDebugMode implements NamedJavaFunction {

		@Override
		public String getName() {
			return "SetDebugMode";
		}

		@Override
		public int invoke(LuaState state) {
			// No default is given, so the Lua caller must pass a boolean argument.
			debug_mode = state.checkBoolean(1);
			return 0;
		}

	}

	private class set_test_mode implements NamedJavaFunction {
		@Override
		public String getName() {
			return "set_test_mode";
		}

		@Override
		public int invoke(LuaState state) {
			boolean enabled = state.checkBoolean(1);
			print_debug("set test mode: " + enabled);
			// Interstitial and video test modes are always switched together and cannot be set
			// separately from Lua.
			if (enabled) {
				SAInterstitialAd.enableTestMode();
				SAVideoAd.enableTestMode();
			} else {
				SAInterstitialAd.disableTestMode();
				SAVideoAd.disableTestMode();
			}
			return 0;
		}

	}

	private class set_parental_gate_mode implements NamedJavaFunction {
		@Override
		public String getName() {
			return "set_parental_gate_mode";
		}

		@Override
		public int invoke(LuaState state) {
			boolean enabled = state.checkBoolean(1);
			print_debug("set parental gate mode: " + enabled);
			// Parental gate mode is likewise applied to both ad classes at once.
			if (enabled) {
				SAInterstitialAd.enableParentalGate();
				SAVideoAd.enableParentalGate();
			} else {
				SAInterstitialAd.disableParentalGate();
				SAVideoAd.disableParentalGate();
			}
			return 0;
		}

	}


	private class check_webview implements NamedJavaFunction {
		@Override
		public String getName() {
			return "check_webview";
		}

		@Override
		public int invoke(LuaState state) {
			// Runs the check even when webview_check_enabled is false, so Lua can query it
			// directly.
			boolean webview_exists = check_webview_package();
			Map<String, String> event = new HashMap<>();
			event.put("provider", "superawesome");
			event.put("action", "check_webview");
			event.put("status", webview_exists ? "exists" : "missing");
			// This goes on the "lib_ads_event" channel, not "SuperawesomeEvent", and carries no
			// type or placement fields.
			BL_Events.sendRuntimeEvent("lib_ads_event", event);
			state.pushBoolean(webview_exists);
			return 1;
		}

	}

	private class set_webview_check implements NamedJavaFunction {
		@Override
		public String getName() {
			return "set_webview_check";
		}

		@Override
		public int invoke(LuaState state) {
			// An absent argument defaults to false, which turns the pre-load check off.
			webview_check_enabled = state.checkBoolean(1, false);
			return 0;
		}
	}


	// </editor-fold>

	// corona listeners

	public LuaLoader() {
		// Registering here is what lets onExiting release fListener when the runtime shuts down.
		CoronaEnvironment.addRuntimeListener(this);
	}

	private void print_debug(String text) {
		if (debug_mode) System.out.println(TAG + ": " + text);
	}

	@Override
	public int invoke(LuaState L) {

		// Every function above appears here once, so a new Lua function must also be added to this
		// array to be callable.
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {

				new init(),

				new show_interstitial(),
				new load_interstitial(),
				new is_interstitial_loaded(),

				new load_skippable_video(),
				new show_skippable_video(),
				new is_skippable_video_loaded(),

				new load_video(),
				new show_video(),
				new is_video_loaded(),

				new SetDebugMode(),
				new set_test_mode(),
				new set_parental_gate_mode(),

				new check_webview(),
				new set_webview_check(),
		};

		// Index 1 holds the module name that require passed to the loader, and register creates a
		// table of that name.
		String libName = L.toString(1);

		L.register(libName, luaFunctions);

		// Following the Corona plugin convention, this returns the library table that register
		// leaves on the stack to the caller.
		return 1;
	}

	// corona runtime listener

	@Override
	public void onLoaded(CoronaRuntime runtime) {
		print_debug("onLoaded");
	}

	@Override
	public void onStarted(CoronaRuntime runtime) {
		print_debug("onStarted");
	}

	@Override
	public void onSuspended(CoronaRuntime runtime) {
		print_debug("onSuspended");
	}

	@Override
	public void onResumed(CoronaRuntime runtime) {
		print_debug("onResumed");
	}

	@Override
	public void onExiting(CoronaRuntime runtime) {
		print_debug("onExiting");
		// fListener is never set away from REFNIL in this class. It is reset so a second onExiting
		// call does not free the same reference again.
		CoronaLua.deleteRef(runtime.getLuaState(), fListener);
		fListener = CoronaLua.REFNIL;
	}

	// ad listeners

	private class interstitialAdListener implements SAInterface {

		@Override
		public void onEvent(int placementId, SAEvent event) {
			// Every interstitial event carries these fixed fields, and only "status" depends on
			// the event.
			Map<String, String> data = new HashMap<>();
			data.put("provider", "superawesome");
			data.put("type", "interstitial");
			data.put("sub_type", "static");
			data.put("placement_id", String.valueOf(placementId));
			// An event with no matching case is still sent, only without a "status" key. Both
			// adEmpty and adFailedToLoad map to "noads".
			switch (event) {
				case adLoaded: {
					print_debug("interstitial adLoaded");
					data.put("status", "loaded");
					break;
				} case adEmpty: {
					print_debug("interstitial adEmpty");
					data.put("status", "noads");
					break;
				} case adFailedToLoad: {
					print_debug("interstitial adFailedToLoad");
					data.put("status", "noads");
					break;
				} case adShown: {
					print_debug("interstitial adShown");
					data.put("status", "displayed");
					break;
				} case adFailedToShow: {
					print_debug("interstitial adFailedToShow");
					data.put("status", "adFailedToShow");
					break;
				} case adClicked: {
					print_debug("interstitial adClicked");
					data.put("status", "clicked");
					break;
				} case adEnded: {
					print_debug("interstitial adEnded");
					data.put("status", "adEnded");
					break;
				} case adClosed: {
					print_debug("interstitial adClosed");
					data.put("status", "closed");
					break;
				}
			}
			BL_Events.sendRuntimeEvent("SuperawesomeEvent", data);
		}

	}

	private class videoAdListener implements SAInterface {

		@Override
		public void onEvent(int placementId, SAEvent event) {
			// Events for video placements that no load function registered are dropped silently.
			String type = placements.get(placementId);
			if (type == null) return;
			Map<String, String> data = new HashMap<>();
			data.put("provider", "superawesome");
			data.put("type", type);
			data.put("sub_type", "video");
			data.put("placement_id", String.valueOf(placementId));
			// This switch has the same case set as the interstitial listener. Only rewardedVideo
			// placements get renamed statuses for shown, failed-to-show and ended.
			switch (event) {
				case adLoaded: {
					print_debug("video adLoaded");
					data.put("status", "loaded");
					break;
				} case adEmpty: {
					print_debug("video adEmpty");
					data.put("status", "noads");
					break;
				} case adFailedToLoad: {
					print_debug("video adFailedToLoad");
					data.put("status", "noads");
					break;
				} case adShown: {
					print_debug("video adShown");
					if (type.equals("rewardedVideo")) {
						data.put("status", "show_video_started");
					} else {
						data.put("status", "displayed");
					}
					break;
				} case adFailedToShow: {
					print_debug("video adFailedToShow");
					if (type.equals("rewardedVideo")) {
						data.put("status", "show_video_error");
					} else {
						data.put("status", "adFailedToShow");
					}
					break;
				} case adClicked: {
					print_debug("video adClicked");
					data.put("status", "clicked");
					break;
				} case adEnded: {
					print_debug("video adEnded");
					if (type.equals("rewardedVideo")) {
						data.put("status", "show_video_finished");
						// Re-enables the back button that show_video disabled, once the rewarded
						// video has played to the end.
						SAVideoAd.enableBackButton();
					} else {
						data.put("status", "adEnded");
					}
					break;
				} case adClosed: {
					print_debug("video adClosed");
					data.put("status", "closed");
					break;
				}
			}
			BL_Events.sendRuntimeEvent("SuperawesomeEvent", data);
		}

	}

	private boolean check_webview_package() {
		boolean webview_exists = false;

		CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		// Without an activity there is no PackageManager to ask, so the method answers false.
		if (activity != null) {
			PackageManager pManager = activity.getApplicationContext().getPackageManager();

			try {
				// The lookup throws NameNotFoundException when the package is absent. That case
				// and any other exception leave webview_exists false.
				PackageInfo info = pManager.getPackageInfo("com.google.android.webview", 0);
				String version = info.versionName;

				webview_exists = true;

				print_debug("found package com.google.android.webview version: " + version);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			print_debug("no activity");
		}

		print_debug("package com.google.android.webview exists: " + webview_exists);

		return webview_exists;
	}

	/**
	 * Produces events of the same shape as the listeners on the "SuperawesomeEvent" channel, but
	 * with an extra "info" field and no placement_id.
	 */
	private void send_event(String type, String sub_type, String status, String info) {
		Map<String, String> event = new HashMap<>();
		event.put("provider", "superawesome");
		event.put("type", type);
		event.put("status", status);
		event.put("info", info);
		event.put("sub_type", sub_type);
		BL_Events.sendRuntimeEvent("SuperawesomeEvent", event);
	}
}
