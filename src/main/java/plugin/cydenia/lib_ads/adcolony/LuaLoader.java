package plugin.cydenia.lib_ads.adcolony;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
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

// This corresponds to the name of the Lua library,
// e.g. [Lua] require "plugin.library"
public class LuaLoader implements JavaFunction, CoronaRuntimeListener
{
	private static final String TAG = "plugin.adcolony 1.07";
	private int fListener;
	private boolean debug_mode = false;
	private AdColonyInterstitial interstitial;
	private AdColonyInterstitial rewarded_video;

	private void print_debug(final String text)
	{
		// Output appears only after SetDebugMode(true), so calls made before that, including the
		// constructor's runtime events, print nothing.
		if(debug_mode)
		{
			System.out.println(TAG + ": " + text);
		}
	}



	/**
	 * Creates a new Lua interface to this plugin.
	 */
	@SuppressWarnings("unused")
	public LuaLoader()
	{
		// Initialize member variables.
		fListener = CoronaLua.REFNIL;
		
		// Set up this plugin to listen for Corona runtime events to be received by methods
		// onLoaded(), onStarted(), onSuspended(), onResumed(), and onExiting().
		CoronaEnvironment.addRuntimeListener(this);
	}

	/**
	 * Called when this plugin is being loaded via the Lua require() function.
	 * @param L Reference to the Lua state that the require() function was called from.
	 * @return Returns the number of values that the require() function will return.
	 *         <p>
	 *         Expected to return 1, the library that the require() function is loading.
	 */
	@Override
	public int invoke(LuaState L)
	{
		// Register this plugin into Lua with the following functions.
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
			new init(),
			new show_interstitial(),
			new load_interstitial(),
			new is_interstitial_loaded(),
			new load_video(),
			new show_video(),
			new is_video_loaded(),
			new SetDebugMode(),
			new set_test_mode()
		};
		// The first require argument is the module name, and the functions are registered under
		// it; the single return value is the library table that register leaves on the stack.
		String libName = L.toString( 1 );
		L.register(libName, luaFunctions);

		return 1;
	}

	private class init implements NamedJavaFunction
	{
		/**
		 * Gets the name of the Lua function as it would appear in the Lua script.
		 * 
		 * @return Returns the name of the custom Lua function.
		 */
		@Override
		public String getName()
		{
			return "init";
		}
		
		/**
		 * This method is called when the Lua function is called.
		 * @param L Reference to the Lua state.
		 *          Needed to retieve the Lua function's parameters and to return values back to Lua.
		 * @return Returns the number of values to be returned by the Lua function.
		 */
		@Override
		public int invoke(LuaState L)
		{
			print_debug("init");
			String app_id = L.checkString(1, "");
			// Argument 2 is never read; init takes the app id at position 1 and the two GDPR flags
			// at positions 3 and 4, so Lua callers must keep a placeholder in slot 2.
			boolean is_gdpr_consent_required = L.checkBoolean(3, false);
			boolean is_gdpr_request = L.checkBoolean(4, false);

			// Fetch the Corona context.
			CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();

			if (coronaActivity == null)
			{
				print_debug("No activity");
				L.pushBoolean(false);
			}
			else
			{
				print_debug("Init with ap_id: " + app_id);

				// COPPA is always flagged as required and the app is always marked child directed,
				// whatever Lua passes; only the GDPR part depends on the arguments.
				AdColonyAppOptions ad_options = new AdColonyAppOptions().setPrivacyFrameworkRequired("COPPA",true);

				print_debug("is gdpr_request: " + is_gdpr_request);
				if(is_gdpr_request)
				{
					// Despite its name, is_gdpr_consent_required carries the consent value itself:
					// true is sent as consent string "1", false as "0". It only takes effect when
					// is_gdpr_request is true.
					String consent_str = (is_gdpr_consent_required)?"1":"0";
					print_debug("set gdpr consent to: " + is_gdpr_consent_required + " (" + consent_str + ")");
					ad_options.setPrivacyFrameworkRequired("GDPR", true)
							.setPrivacyConsentString("GDPR", consent_str);
				}
				print_debug("setIsChildDirectedApp: true");
				ad_options.setIsChildDirectedApp(true);

				// configure receives the options built above, so these privacy settings are in
				// place before any ad is requested through this plugin.
				AdColony.configure(coronaActivity, ad_options, app_id);
				if(debug_mode)
				{
					// Reading the options back logs what the SDK actually holds after configure,
					// which may differ from what was passed in.
					AdColonyAppOptions appOptions = AdColony.getAppOptions();
					if(appOptions != null)
					{
						print_debug("GDPR: " + appOptions.getPrivacyFrameworkRequired("GDPR"));
						print_debug("Consent: " + appOptions.getPrivacyConsentString("GDPR"));
						print_debug("COPPA: " + appOptions.getPrivacyFrameworkRequired("COPPA"));
						print_debug("DFF - child directed: " + appOptions.getIsChildDirectedApp());
					}
				}

				L.pushBoolean(true);
			}

			return 1;
		}
	}

	/**
	 * Turns SDK interstitial callbacks into "AdColonyEvent" runtime events with provider, type and
	 * status fields. Expiry is only logged, so Lua learns of it by calling is_interstitial_loaded.
	 */
	private class interstitialAdListener extends AdColonyInterstitialListener
	{
		@Override
		public void onRequestFilled(AdColonyInterstitial ad)
		{
			print_debug("onReceiveAd");
			// The field keeps the last filled ad and is never cleared on close, so after an ad has
			// been shown, validity rests only on isExpired().
			interstitial = ad;
			Map<String, String> response = new HashMap<String, String>();
			response.put("provider", "adcolony");
			response.put("type", "interstitial");
			response.put("status", "loaded");
			BL_Events.sendRuntimeEvent("AdColonyEvent", response);
		}

		@Override
		public void onExpiring(AdColonyInterstitial ad)
		{
			print_debug("onExpiring");
		}

		@Override
		public void onRequestNotFilled(AdColonyZone zone)
		{
			print_debug("onRequestNotFilled");
			Map<String, String> response = new HashMap<String, String>();
			response.put("provider", "adcolony");
			response.put("type", "interstitial");
			response.put("status", "noads");
			BL_Events.sendRuntimeEvent("AdColonyEvent", response);
		}

		@Override
		public void onOpened(AdColonyInterstitial ad)
		{
			print_debug("onOpened");
			Map<String, String> response = new HashMap<String, String>();
			response.put("provider", "adcolony");
			response.put("type", "interstitial");
			response.put("status", "opened");
			BL_Events.sendRuntimeEvent("AdColonyEvent", response);
		}

		@Override
		public void onClosed(AdColonyInterstitial ad)
		{
			print_debug("onClosed");
			Map<String, String> response = new HashMap<String, String>();
			response.put("provider", "adcolony");
			response.put("type", "interstitial");
			response.put("status", "closed");
			BL_Events.sendRuntimeEvent("AdColonyEvent", response);
		}
		@Override
		public void onClicked(AdColonyInterstitial ad)
		{
			print_debug("onClicked");
			Map<String, String> response = new HashMap<String, String>();
			response.put("provider", "adcolony");
			response.put("type", "interstitial");
			response.put("status", "clicked");
			BL_Events.sendRuntimeEvent("AdColonyEvent", response);
		}
	}


	private class is_interstitial_loaded implements NamedJavaFunction
	{
		/**
		 * Gets the name of the Lua function as it would appear in the Lua script.
		 *
		 * @return Returns the name of the custom Lua function.
		 */
		@Override
		public String getName()
		{
			return "is_interstitial_loaded";
		}

		/**
		 * This method is called when the Lua function is called.
		 *
		 * @param L Reference to the Lua state.
		 *          Needed to retieve the Lua function's parameters and to return values back to Lua.
		 * @return Returns the number of values to be returned by the Lua function.
		 */
		@Override
		public int invoke(LuaState L)
		{
			print_debug ("is_interstitial_loaded");


			boolean is_loaded = false;
			// A null ad, meaning none has loaded yet, is reported as not loaded.
			if(interstitial!=null)
			{
				is_loaded = !interstitial.isExpired();
				if(!is_loaded) print_debug("interstitial expired");
			}

			print_debug ("loaded: " + is_loaded);
			L.pushBoolean(is_loaded);
			return 1;
		}
	}

	private class show_interstitial implements NamedJavaFunction
	{
		/**
		 * Gets the name of the Lua function as it would appear in the Lua script.
		 *
		 * @return Returns the name of the custom Lua function.
		 */
		@Override
		public String getName()
		{
			return "show_interstitial";
		}

		/**
		 * This method is called when the Lua function is called.
		 *
		 * @param L Reference to the Lua state.
		 *          Needed to retieve the Lua function's parameters and to return values back to Lua.
		 * @return Returns the number of values to be returned by the Lua function.
		 */
		@Override
		public int invoke(LuaState L)
		{
			print_debug("show_interstitial");

			// The expiry check prevents showing an ad the SDK no longer accepts; false tells Lua
			// nothing was shown.
			if(interstitial!=null && !interstitial.isExpired())
			{
				interstitial.show();
				L.pushBoolean(true);
			}
			else
			{
				L.pushBoolean(false);
			}
			return 1;
		}
	}

	private class load_interstitial implements NamedJavaFunction
	{
		/**
		 * Gets the name of the Lua function as it would appear in the Lua script.
		 *
		 * @return Returns the name of the custom Lua function.
		 */
		@Override
		public String getName()
		{
			return "load_interstitial";
		}

		/**
		 * This method is called when the Lua function is called.
		 *
		 * @param L Reference to the Lua state.
		 *          Needed to retieve the Lua function's parameters and to return values back to Lua.
		 * @return Returns the number of values to be returned by the Lua function.
		 */
		@Override
		public int invoke(LuaState L)
		{
			print_debug ("load_interstitial");

			// Fetch the Corona context.
			CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();

			if (coronaActivity == null)
			{
				print_debug("No activity");
				L.pushBoolean(false);
			}
			else
			{
				// An empty zone id is used when argument 1 is missing; it is passed to the SDK as
				// is.
				String zone_id = L.checkString (1, "");
				print_debug ("load_interstitial for zone_id: " + zone_id);
				// A request is made only when there is no stored ad or the stored one has expired;
				// otherwise a synthetic "loaded" event with info "already_loaded" is sent.
				if(interstitial!=null && !interstitial.isExpired())
				{
					print_debug("already_loaded");
					Map<String, String> response = new HashMap<String, String>();
					response.put("provider", "adcolony");
					response.put("type", "interstitial");
					response.put("status", "loaded");
					response.put("info", "already_loaded");
					BL_Events.sendRuntimeEvent("AdColonyEvent", response);
				}
				else
				{
					AdColony.requestInterstitial(zone_id, new interstitialAdListener());
				}
				// true only means the request was started or the ad is already there; the actual
				// result arrives later as an AdColonyEvent.
				L.pushBoolean (true);
			}
			return 1;
		}
	}


	/**
	 * Same as the interstitial listener but with type "rewardedVideo"; a new instance is made for
	 * each request.
	 */
	private class rewardedVideoAdListener extends AdColonyInterstitialListener
	{
		@Override
		public void onRequestFilled(AdColonyInterstitial ad)
		{
			print_debug("onReceiveAd");
			// Same rule as the interstitial: the filled ad is kept until a later fill replaces it.
			rewarded_video = ad;
			Map<String, String> response = new HashMap<String, String>();
			response.put("provider", "adcolony");
			response.put("type", "rewardedVideo");
			response.put("status", "loaded");
			BL_Events.sendRuntimeEvent("AdColonyEvent", response);
		}

		@Override
		public void onExpiring(AdColonyInterstitial ad)
		{
			print_debug("onExpiring");
		}

		@Override
		public void onRequestNotFilled(AdColonyZone zone)
		{
			print_debug("onRequestNotFilled");
			Map<String, String> response = new HashMap<String, String>();
			response.put("provider", "adcolony");
			response.put("type", "rewardedVideo");
			response.put("status", "noads");
			BL_Events.sendRuntimeEvent("AdColonyEvent", response);
		}

		@Override
		public void onOpened(AdColonyInterstitial ad)
		{
			print_debug("onOpened");
			Map<String, String> response = new HashMap<String, String>();
			response.put("provider", "adcolony");
			response.put("type", "rewardedVideo");
			// For rewarded video, opening is reported as "show_video_started" rather than
			// "opened", to pair with the "show_video_finished" reward event.
			response.put("status", "show_video_started");
			BL_Events.sendRuntimeEvent("AdColonyEvent", response);
		}

		@Override
		public void onClosed(AdColonyInterstitial ad)
		{
			print_debug("onClosed");
			Map<String, String> response = new HashMap<String, String>();
			response.put("provider", "adcolony");
			response.put("type", "rewardedVideo");
			response.put("status", "closed");
			BL_Events.sendRuntimeEvent("AdColonyEvent", response);
		}

		@Override
		public void onClicked(AdColonyInterstitial ad)
		{
			print_debug("onClicked");
			Map<String, String> response = new HashMap<String, String>();
			response.put("provider", "adcolony");
			response.put("type", "rewardedVideo");
			response.put("status", "clicked");
			BL_Events.sendRuntimeEvent("AdColonyEvent", response);
		}
	}

	private class rewardedVideoAdRewardListener implements AdColonyRewardListener
	{
		@Override
		public void onReward(AdColonyReward reward)
		{
			print_debug("onReward");
			Map<String, String> response = new HashMap<String, String>();
			response.put("provider", "adcolony");
			response.put("type", "rewardedVideo");
			// The reward callback, not onClosed, is what tells Lua that the video was watched
			// through; onClosed still follows as its own "closed" event.
			response.put("status", "show_video_finished");
			BL_Events.sendRuntimeEvent("AdColonyEvent", response);
		}
	}

	private class is_video_loaded implements NamedJavaFunction
	{
		/**
		 * Gets the name of the Lua function as it would appear in the Lua script.
		 *
		 * @return Returns the name of the custom Lua function.
		 */
		@Override
		public String getName()
		{
			return "is_video_loaded";
		}

		/**
		 * This method is called when the Lua function is called.
		 *
		 * @param L Reference to the Lua state.
		 *          Needed to retieve the Lua function's parameters and to return values back to Lua.
		 * @return Returns the number of values to be returned by the Lua function.
		 */
		@Override
		public int invoke(LuaState L)
		{
			print_debug ("is_video_loaded");

			boolean is_loaded = false;
			if(rewarded_video!=null)
			{
				is_loaded = !rewarded_video.isExpired();
				if(!is_loaded) print_debug("rewarded_video expired");
			}

			print_debug("loaded: " + is_loaded);

			L.pushBoolean (is_loaded);
			return 1;
		}
	}

	private class show_video implements NamedJavaFunction
	{
		/**
		 * Gets the name of the Lua function as it would appear in the Lua script.
		 *
		 * @return Returns the name of the custom Lua function.
		 */
		@Override
		public String getName()
		{
			return "show_video";
		}

		/**
		 * This method is called when the Lua function is called.
		 *
		 * @param L Reference to the Lua state.
		 *          Needed to retieve the Lua function's parameters and to return values back to Lua.
		 * @return Returns the number of values to be returned by the Lua function.
		 */
		@Override
		public int invoke(LuaState L)
		{
			print_debug("show_video");

			// false means there is no valid video and that no events will follow.
			if(rewarded_video!=null && !rewarded_video.isExpired())
			{
				rewarded_video.show();
				L.pushBoolean(true);
			}
			else
			{
				L.pushBoolean(false);
			}

			return 1;
		}
	}

	private class load_video implements NamedJavaFunction
	{
		/**
		 * Gets the name of the Lua function as it would appear in the Lua script.
		 *
		 * @return Returns the name of the custom Lua function.
		 */
		@Override
		public String getName()
		{
			return "load_video";
		}

		@Override
		public int invoke(LuaState L)
		{
			print_debug ("load_video");

			// Fetch the Corona context.
			CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
			if (coronaActivity == null)
			{
				print_debug("No activity");
				L.pushBoolean(false);
			}
			else
			{
				String zone_id = L.checkString (1, "");
				print_debug ("load_video for zone_id: " + zone_id);

				// One reward listener serves the whole SDK and is installed only once, on the
				// first load_video call. A listener set elsewhere is left in place, and then this
				// plugin never sends show_video_finished.
				if(AdColony.getRewardListener()==null)
				{
					print_debug ("Setting reward listener");
					AdColony.setRewardListener(new rewardedVideoAdRewardListener());
				}

				// A video that is still valid is not requested again; Lua gets the same "loaded"
				// event with info "already_loaded", so callers can handle both cases the same way.
				if(rewarded_video!=null && !rewarded_video.isExpired())
				{
					print_debug("already_loaded");
					Map<String, String> response = new HashMap<String, String>();
					response.put("provider", "adcolony");
					response.put("type", "rewardedVideo");
					response.put("status", "loaded");
					response.put("info", "already_loaded");
					BL_Events.sendRuntimeEvent("AdColonyEvent", response);
				}
				else
				{
					// Rewarded videos use the same interstitial request call as interstitials;
					// only the zone id and the listener differ, and that listener stores the ad in
					// rewarded_video.
					AdColony.requestInterstitial(zone_id, new rewardedVideoAdListener());
				}
				L.pushBoolean(true);
			}
			return 1;
		}
	}



	private class set_test_mode implements NamedJavaFunction
	{
		/**
		 * Gets the name of the Lua function as it would appear in the Lua script.
		 *
		 * @return Returns the name of the custom Lua function.
		 */
		@Override
		public String getName()
		{
			return "set_test_mode";
		}

		@Override
		public int invoke(LuaState L)
		{
			// checkBoolean without a default raises a Lua error when argument 1 is missing or not
			// a boolean.
			boolean test_mode = L.checkBoolean(1);
			print_debug("set_test_mode to " + test_mode);
			// The options already held by the SDK are reused when present so the privacy settings
			// made in init are kept and only the test flag changes. A fresh options object is used
			// only when the SDK holds none, for example before init.
			AdColonyAppOptions ad_options = AdColony.getAppOptions();
			if(ad_options==null)
			{
				ad_options = new AdColonyAppOptions();
			}
			ad_options.setTestModeEnabled(test_mode);
			AdColony.setAppOptions(ad_options);

			// Returns nothing to Lua.
			return 0;
		}
	}

	private class SetDebugMode implements NamedJavaFunction
	{
		/**
		 * Gets the name of the Lua function as it would appear in the Lua script.
		 *
		 * @return Returns the name of the custom Lua function.
		 */
		@Override
		public String getName()
		{
			return "SetDebugMode";
		}

		/**
		 * This method is called when the Lua function is called.
		 *
		 * @param L Reference to the Lua state.
		 *          Needed to retieve the Lua function's parameters and to return values back to Lua.
		 * @return Returns the number of values to be returned by the Lua function.
		 */
		@Override
		public int invoke(LuaState L)
		{
			// Fetch the Lua function parameters.
			debug_mode = L.checkBoolean(1);

			return 0;
		}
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
		// Remove the Lua listener reference.
		CoronaLua.deleteRef( runtime.getLuaState(), fListener );
		fListener = CoronaLua.REFNIL;
	}
}
