/*
 * Connects a Corona Lua app to the Unity Ads SDK. invoke registers nine Lua functions under the
 * library name passed in, and they initialize the SDK, request ads per placement, report readiness
 * and show ads. Two maps are shared by these functions and the listeners: placements ties a
 * placement id to "interstitial" or "rewardedVideo" on its first load call, and loaded_states
 * records whether a placement holds a loaded ad. Load and show calls give the SDK new listener
 * objects, whose callbacks update loaded_states and send results to Lua as "UnityAdsEvent" runtime
 * events through BL_Events. The expected order is init, then a load call, then a show call once
 * the placement reports ready.
 */
package plugin.cydenia.lib_ads.unityads;

import android.content.Context;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.cydenia.utils.BL_Events;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class LuaLoader implements JavaFunction, CoronaRuntimeListener
{
	/**
	 * Prefix for every line print_debug writes.
	 */
	private static final String TAG = "plugin.unityads 1.08";
	/**
	 * Gates all print_debug output; only SetDebugMode changes it, so init's debug argument does
	 * not turn on plugin logging.
	 */
	private boolean debug_mode = false;
	/**
	 * Placement id to ad type, filled by the load functions before the SDK is asked to load, so
	 * the listeners' lookups find it for any placement loaded through this plugin.
	 */
	private HashMap<String, String> placements = new HashMap<>();
	/**
	 * Placement id to whether a loaded ad is waiting; a missing key reads as not ready in
	 * is_placement_ready.
	 */
	private HashMap<String, Boolean> loaded_states = new HashMap<>();
	/**
	 * Lua registry reference, released and reset in onExiting.
	 */
	private int fListener = CoronaLua.REFNIL;

	/**
	 * Registering here is what makes the runtime call onExiting and the other lifecycle methods
	 * below.
	 */
	public LuaLoader()
	{
		// Set up this plugin to listen for Corona runtime events.
		CoronaEnvironment.addRuntimeListener(this);
	}

	private void print_debug(String text)
	{
		if(debug_mode)
		{
			System.out.println(TAG + ": " + text);
		}
	}

	/**
	 * One instance is created per load request; both callbacks drop results for placements missing
	 * from placements.
	 */
	private class unityAdsLoadListener implements IUnityAdsLoadListener
	{
		@Override
		public void onUnityAdsAdLoaded(String placementId)
		{
			String type = placements.get(placementId);
			if(type == null)
			{
				print_debug("unknown type for placement: " + placementId);
				return;
			}
			print_debug("onUnityAdsAdLoaded: " + type);
			// Setting true lets the show functions proceed and makes a later load call answer at
			// once instead of loading again.
			loaded_states.put(placementId, true);

			Map<String, String> event = new HashMap<>();
			event.put("provider", "unityads");
			event.put("type", type);
			event.put("status", "loaded");
			event.put("placement", placementId);
			// This event carries the placement id; the "already loaded" events sent by the load
			// functions do not.
			BL_Events.sendRuntimeEvent("UnityAdsEvent", event);
		}

		@Override
		public void onUnityAdsFailedToLoad(final String placementId, UnityAds.UnityAdsLoadError error, String message)
		{
			String type = placements.get(placementId);
			if(type == null)
			{
				print_debug("unknown type for placement: " + placementId);
				return;
			}
			print_debug("onUnityAdsFailedToLoad: " + type);
			// Stored as false, so the next load call asks the SDK again.
			loaded_states.put(placementId, false);

			Map<String, String> event = new HashMap<>();
			event.put("provider", "unityads");
			event.put("type", type);
			event.put("status", "noads");
			// Passes the SDK's failure message through to Lua unchanged.
			event.put("info", message);
			event.put("placement", placementId);
			BL_Events.sendRuntimeEvent("UnityAdsEvent", event);
		}
	}

	// Show listener
	private class unityAdsShowListener implements IUnityAdsShowListener
	{
		@Override
		public void onUnityAdsShowStart(String placementId)
		{
			print_debug("unityAdsShowListener onUnityAdsShowStart: " + placementId);
			String type = placements.get(placementId);
			if(type == null)
			{
				print_debug("unknown type for placement: " + placementId);
				return;
			}
			Map<String, String> event = new HashMap<>();
			event.put("provider", "unityads");
			event.put("type", type);
			event.put("api", "UnityAds");
			// A type matching neither branch would send the event without a status key.
			if(type.equals("rewardedVideo"))
			{
				event.put("status", "show_video_started");
			}
			else if(type.equals("interstitial"))
			{
				event.put("status", "displayed");
			}
			BL_Events.sendRuntimeEvent("UnityAdsEvent", event);
		}

		@Override
		public void onUnityAdsShowClick(String placementId)
		{
			print_debug("unityAdsShowListener onUnityAdsShowClick: " + placementId);
			String type = placements.get(placementId);
			if(type == null)
			{
				print_debug("unknown type for placement: " + placementId);
				return;
			}
			Map<String, String> event = new HashMap<>();
			event.put("provider", "unityads");
			event.put("type", type);
			event.put("api", "UnityAds");
			event.put("status", "clicked");
			BL_Events.sendRuntimeEvent("UnityAdsEvent", event);
		}

		@Override
		public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state)
		{
			print_debug("unityAdsShowListener onUnityAdsShowComplete: " + placementId + " state: " + state);
			String type = placements.get(placementId);
			if(type == null)
			{
				print_debug("unknown type for placement: " + placementId);
				return;
			}
			Map<String, String> event = new HashMap<>();
			event.put("provider", "unityads");
			event.put("type", type);
			// The SDK completion state as text, sent next to the mapped status.
			event.put("state", state.toString());
			event.put("api", "UnityAds");

			// For rewarded ads only COMPLETED gives show_video_finished and any other state gives
			// show_video_aborted, so Lua can tell a full view from an early exit; interstitials
			// report finished in every state.
			if(type.equals("rewardedVideo"))
			{
				if(state == UnityAds.UnityAdsShowCompletionState.COMPLETED)
				{
					event.put("status", "show_video_finished");
				}
				else
				{
					event.put("status", "show_video_aborted");
				}
			}
			else if(type.equals("interstitial"))
			{
				event.put("status", "finished");
			}
			BL_Events.sendRuntimeEvent("UnityAdsEvent", event);
		}

		@Override
		public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message)
		{
			// Only logs: no event reaches Lua, and since the show call already cleared the ready
			// flag, the placement must be loaded again.
			print_debug("unityAdsShowListener onUnityAdsShowFailure: " + placementId + " Error: " + error.toString() + " - " + message);
		}
	}

	@Override
	public int invoke(LuaState L)
	{
		// Register this plugin into Lua with the following functions.
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[]{
				new init(),
				// interstitial
				new load_skippable_video(),
				new show_skippable_video(),
				new is_skippable_video_loaded(),
				// rewarded video
				new load_video(),
				new show_video(),
				new is_video_loaded(),
				// config
				new set_api_mode(),
				new SetDebugMode(),
		};
		// The first Lua argument is taken as the module name, and the functions are registered
		// into the table of that name.
		String libName = L.toString(1);
		L.register(libName, luaFunctions);
		return 1;
	}

	@Override
	public void onLoaded(CoronaRuntime runtime)
	{
		print_debug("onLoaded");
	}

	@Override
	public void onStarted(CoronaRuntime runtime)
	{
		print_debug("onStarted");
	}

	@Override
	public void onSuspended(CoronaRuntime runtime)
	{
		print_debug("onSuspended");
	}

	@Override
	public void onResumed(CoronaRuntime runtime)
	{
		print_debug("onResumed");
	}

	@Override
	public void onExiting(CoronaRuntime runtime)
	{
		print_debug("onExiting");

		// Frees the registry slot in the exiting Lua state; resetting to REFNIL keeps the field
		// from holding a stale reference.
		CoronaLua.deleteRef(runtime.getLuaState(), fListener);
		fListener = CoronaLua.REFNIL;
	}

	private class SetDebugMode implements NamedJavaFunction
	{
		@Override
		public String getName()
		{
			return "SetDebugMode";
		}

		@Override
		public int invoke(LuaState L)
		{
			// Plugin logging follows the first argument, but SDK debug turns on only when both are
			// true: (true, false) logs the plugin only, and (false, true) enables neither.
			debug_mode = L.checkBoolean(1, false);
			boolean sdk_debug = L.checkBoolean(2, false);
			UnityAds.setDebugMode(debug_mode && sdk_debug);
			print_debug("UnityAds debug mode: " + UnityAds.getDebugMode());
			return 0;
		}
	}

	private class set_api_mode implements NamedJavaFunction
	{
		@Override
		public String getName()
		{
			return "set_api_mode";
		}

		@Override
		public int invoke(LuaState L)
		{
			// Accepts any arguments, does nothing but log, and returns no values to Lua.
			print_debug("UnityMonetization API was deprecated in SDK 3.4.0 (plugin_unityads 1.05)");
			return 0;
		}
	}

	/**
	 * The metadata helpers below each write and commit one Unity Ads metadata key through the
	 * current activity, and only log when there is no activity.
	 */
	private void set_google_family_policy()
	{
		CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		if(activity != null)
		{
			print_debug("set_google_family_policy: privacy.mode = app");
			MetaData metaData = new MetaData(activity);
			metaData.set("privacy.mode", "app");
			metaData.commit();
		}
		else
		{
			print_debug("no activity");
		}
	}

	private void set_coppa(boolean isCoppa)
	{
		CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		if(activity != null)
		{
			print_debug("set_coppa: user.nonbehavioral = " + isCoppa);
			MetaData metaData = new MetaData(activity);
			// init always passes true here.
			metaData.set("user.nonbehavioral", isCoppa);
			metaData.commit();
		}
		else
		{
			print_debug("no activity");
		}
	}

	private void set_gdpr_consent(boolean gdpr_request, boolean consent)
	{
		CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		if(activity != null)
		{
			print_debug("is gdpr_request: " + gdpr_request);
			// The consent key is written only when the GDPR request flag is true; otherwise no
			// GDPR metadata is set.
			if(gdpr_request)
			{
				print_debug("set gdpr consent to: " + consent);
				MetaData metaData = new MetaData(activity);
				metaData.set("gdpr.consent", consent);
				metaData.commit();
			}
		}
		else
		{
			print_debug("no activity");
		}
	}

	private class init implements NamedJavaFunction
	{
		@Override
		public String getName()
		{
			return "init";
		}

		@Override
		public int invoke(LuaState L)
		{
			// Arguments are game id, SDK debug flag, GDPR consent and GDPR request; missing ones
			// default to an empty string and false.
			String game_id = L.checkString(1, "");
			boolean debug = L.checkBoolean(2, false);
			boolean consent_gdpr = L.checkBoolean(3, false);
			boolean request_gdpr = L.checkBoolean(4, false);
			print_debug("init with game_id: " + game_id);
			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if(activity == null)
			{
				print_debug("No activity");
				// Returns false when there is no activity or initialize throws. A missing context
				// or an already initialized SDK still return true, so true does not mean the SDK
				// initialized.
				L.pushBoolean(false);
			}
			else
			{
				try
				{
					print_debug("initialize Unity Ads " + UnityAds.getVersion());
					Context appContext = activity.getApplicationContext();
					if(appContext != null) {
						// Privacy metadata is written before initialize and only on the first
						// successful init; a later init call skips both the metadata and
						// initialize.
						if(!UnityAds.isInitialized())
						{
							set_coppa(true);
							set_google_family_policy();
							set_gdpr_consent(request_gdpr, consent_gdpr);

							IUnityAdsInitializationListener initializationListener = new IUnityAdsInitializationListener() {
								@Override
								public void onInitializationComplete() {
									print_debug("Initialization Complete");
								}

								@Override
								public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
									print_debug("Initialization Failed: [" + error + "] " + message);
								}
							};

							print_debug("initialize UnityAds API");
							// Initialization finishes asynchronously and its result is only
							// logged, so the value returned to Lua does not wait for it.
							UnityAds.initialize(appContext, game_id, debug, initializationListener);
						}
						else
						{
							print_debug("UnityAds already initialized");
						}
					}
					else
					{
						print_debug("No context");
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					L.pushBoolean(false);
					return 1;
				}
				L.pushBoolean(true);
			}
			return 1;
		}
	}

	/**
	 * Returns false for ids never loaded; stored values are always true or false, so callers
	 * unboxing the result never see null.
	 */
	private Boolean is_placement_ready(String placementId)
	{
		Boolean ready = false;
		try
		{
			if(loaded_states.containsKey(placementId))
			{
				ready = loaded_states.get(placementId);
			}
		}
		catch (Exception e)
		{
		}
		print_debug("UnityAds API placement ready: " + ready + " " + placementId);
		return ready;
	}

	private class load_skippable_video implements NamedJavaFunction
	{
		@Override
		public String getName()
		{
			return "load_skippable_video";
		}

		@Override
		public int invoke(LuaState L)
		{
			// A missing argument yields an empty id, which is still recorded and passed to the
			// SDK.
			String placement_id = L.checkString(1, "");
			print_debug("load_skippable_video for placement_id: " + placement_id);
			// add new placement
			if(!placements.containsKey(placement_id))
			{
				placements.put(placement_id, "interstitial");
			}
			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if(activity == null)
			{
				print_debug("No activity");
				L.pushBoolean(false);
			}
			else
			{
				// If ready, a "loaded" event is sent at once and true is returned; otherwise a
				// load starts and false is returned, with the outcome arriving later as an event
				// from unityAdsLoadListener.
				if(is_placement_ready(placement_id))
				{
					print_debug("already loaded");
					Map<String, String> event = new HashMap<>();
					event.put("provider", "unityads");
					event.put("type", "interstitial");
					event.put("status", "loaded");
					BL_Events.sendRuntimeEvent("UnityAdsEvent", event);
					L.pushBoolean(true);
				}
				else
				{
					IUnityAdsLoadListener loadListener = new unityAdsLoadListener();
					// A new listener per request; repeated calls while a load is pending each
					// start another load.
					UnityAds.load(placement_id, loadListener);
					L.pushBoolean(false);
				}
			}
			return 1;
		}
	}

	private class is_skippable_video_loaded implements NamedJavaFunction
	{
		@Override
		public String getName()
		{
			return "is_skippable_video_loaded";
		}

		@Override
		public int invoke(LuaState L)
		{
			print_debug("is_skippable_video_loaded");
			String placement_id = L.checkString(1, "");
			// Reads only the ready flag, not the placement type, so it answers the same as
			// is_video_loaded for any id.
			boolean loaded = is_placement_ready(placement_id);
			print_debug("is_skippable_video_loaded: " + loaded);
			L.pushBoolean(loaded);
			return 1;
		}
	}

	private class show_skippable_video implements NamedJavaFunction
	{
		@Override
		public String getName()
		{
			return "show_skippable_video";
		}

		@Override
		public int invoke(LuaState L)
		{
			String placement_id = L.checkString(1, "");
			print_debug("show_skippable_video for placement_id: " + placement_id);
			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if(activity == null)
			{
				print_debug("No activity");
				L.pushBoolean(false);
			}
			else
			{
				// Showing needs a ready flag set by a load callback; a placement never loaded, or
				// already shown, returns false.
				if(is_placement_ready(placement_id))
				{
					// when showing, set isReady = false (shown only once)
					loaded_states.put(placement_id, false);
					// Because the flag is cleared before show, a show that later fails still needs
					// a new load.
					IUnityAdsShowListener show_listener = new unityAdsShowListener();
					// Results come back through unityAdsShowListener as started, clicked and
					// complete events.
					UnityAds.show(activity, placement_id, show_listener);
					L.pushBoolean(true);
				}
				else
				{
					print_debug("skippable_video not ready");
					L.pushBoolean(false);
				}
			}
			return 1;
		}
	}

	private class load_video implements NamedJavaFunction
	{
		@Override
		public String getName()
		{
			return "load_video";
		}

		@Override
		public int invoke(LuaState L)
		{
			// Same flow as load_skippable_video, but new placements are typed "rewardedVideo",
			// which changes the statuses the show listener sends.
			String placement_id = L.checkString(1, "");
			print_debug("load_video for placement: " + placement_id);
			// add new placement
			if(!placements.containsKey(placement_id))
			{
				placements.put(placement_id, "rewardedVideo");
			}
			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if(activity == null)
			{
				print_debug("No activity");
				L.pushBoolean(false);
			}
			else
			{
				// When ready, the immediate "loaded" event is tagged rewardedVideo whatever type
				// the placement was first stored with.
				if(is_placement_ready(placement_id))
				{
					print_debug("rewardedVideo already loaded");
					Map<String, String> event = new HashMap<>();
					event.put("provider", "unityads");
					event.put("type", "rewardedVideo");
					event.put("status", "loaded");
					BL_Events.sendRuntimeEvent("UnityAdsEvent", event);
					L.pushBoolean(true);
				}
				else
				{
					IUnityAdsLoadListener loadListener = new unityAdsLoadListener();
					UnityAds.load(placement_id, loadListener);
					L.pushBoolean(false);
				}
			}
			return 1;
		}
	}

	private class is_video_loaded implements NamedJavaFunction
	{
		@Override
		public String getName()
		{
			return "is_video_loaded";
		}

		@Override
		public int invoke(LuaState L)
		{
			print_debug("is_video_loaded");
			String placement_id = L.checkString(1, "");
			// Same readiness check as is_skippable_video_loaded.
			boolean loaded = is_placement_ready(placement_id);
			print_debug("is_video_loaded: " + loaded);
			L.pushBoolean(loaded);
			return 1;
		}
	}

	private class show_video implements NamedJavaFunction
	{
		@Override
		public String getName()
		{
			return "show_video";
		}

		@Override
		public int invoke(LuaState L)
		{
			String placement_id = L.checkString(1, "");
			print_debug("show_video for placement_id: " + placement_id);
			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if(activity == null)
			{
				print_debug("No activity");
				L.pushBoolean(false);
			}
			else
			{
				// Same gate as show_skippable_video; the completion event reports finished or
				// aborted because the placement is typed rewardedVideo.
				if(is_placement_ready(placement_id))
				{
					// when showing, set isReady = false (shown only once)
					loaded_states.put(placement_id, false);
					IUnityAdsShowListener show_listener = new unityAdsShowListener();
					// Uses the current activity; the boolean returned to Lua means only that the
					// show call was made.
					UnityAds.show(activity, placement_id, show_listener);
					L.pushBoolean(true);
				}
				else
				{
					print_debug("rewardedVideo not ready");
					L.pushBoolean(false);
				}
			}
			return 1;
		}
	}
}
