/*
 * Connects a Lua app on the Corona runtime to the IronSource ads SDK for interstitials and
 * rewarded videos. Corona calls invoke, which registers the Lua-facing functions under a library
 * name. The Lua init call then stores mode flags in shared fields, installs either the normal or
 * the demand-only listener pair, writes privacy metadata and starts the SDK. Later load, show and
 * readiness calls all branch on the same is_demandOnly_mode flag: in demand-only mode the first
 * Lua argument is an instance id, and in normal mode it is a placement name. SDK callbacks come
 * back through the inner listener classes, and each one becomes a string map sent as an
 * IronsourceEvent runtime event.
 */
package plugin.cydenia.lib_ads.ironsource;

import android.content.Context;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.cydenia.utils.BL_Events;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.HashMap;
import java.util.Map;

public class LuaLoader implements JavaFunction, CoronaRuntimeListener 
{
	/**
	 * Prefix for every debug line that print_debug writes.
	 */
	private static final String TAG = "plugin.ironsource 1.08";
	/**
	 * Passed to IronSource.setMediationType, but only after a successful demand-only init.
	 */
	private static final String mediation_type = "cydenia";
	/**
	 * Lua registry reference. It starts as REFNIL, and onExiting releases it and resets it.
	 */
	private int fListener;
	/**
	 * Gates print_debug and check_integration. Only SetDebugMode changes it, so any debug output
	 * before that call is dropped.
	 */
	private boolean debug_mode = false;
	/**
	 * Set from init argument 4. It decides whether set_child_directed and set_gdpr also write the
	 * extra per-network metadata keys.
	 */
	private boolean mediation_enabled = false;
	/**
	 * Set from init argument 5. While it is false, onSuspended and onResumed only log and never
	 * forward pause or resume to the SDK.
	 */
	private boolean lifecycle_events = false;
	/**
	 * Set from init argument 6. It selects the listener pair, the init call and every load, show
	 * and readiness branch. Before init runs it keeps its default of false, which means normal
	 * mode.
	 */
	private boolean is_demandOnly_mode = false;
	
	// debug log
	private void print_debug(String msg) 
	{
		// Writes to standard output rather than the Android log, and only while debug_mode is
		// true.
		if (debug_mode)
			System.out.println(TAG + ": " + msg);
	}
	
	
	@SuppressWarnings("unused")
	@Override
	public int invoke(LuaState L) 
	{
		// The order in this array does not matter, because each function is registered under the
		// string its getName returns.
		NamedJavaFunction[] functions = 
		{
		  new init(),
		  new set_addImpressionDataListener(),
		  new show_interstitial(),
		  new load_interstitial(),
		  new is_interstitial_loaded(),
		  new load_video(),
		  new show_video(),
		  new is_video_loaded(),
		  new SetDebugMode(),
		  new check_integration()
		};
		// The library name to register under is read from stack index 1.
		String libName = L.toString( 1 );
		L.register(libName, functions);
		// Hands one stack value back to the Lua caller.
		return 1;
	}

	
	
	public LuaLoader() 
	{
		// Starting at REFNIL gives onExiting a defined value to pass to deleteRef even when no
		// reference was ever stored.
		fListener = CoronaLua.REFNIL;
		// Registering here routes the runtime lifecycle callbacks below to this instance.
		CoronaEnvironment.addRuntimeListener(this);
	}


	// onLoaded
	@Override
	public void onLoaded(CoronaRuntime runtime) 
	{
		print_debug("onLoaded");
	}

	
	// onStarted
	@Override
	public void onStarted(CoronaRuntime runtime) 
	{
		print_debug("onStarted");
	}
	

	// onSuspended
	@Override
	public void onSuspended(CoronaRuntime runtime) 
	{
		print_debug("onSuspended");
		// If there is no Corona activity there is nothing to pause, so the method returns after
		// logging.
		final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if(activity == null)
        {
			print_debug("No activity");
			return;
		}
		
		// lifecycle_events stays false until init sets it, so a suspend that happens before init
		// never pauses the SDK.
		if (lifecycle_events)
        {
			print_debug("call: IronSource.onPause()");
			IronSource.onPause(activity);
		}
        else
        {
			print_debug("WARNING: lifecycle events disabled in plugin - call from CoronaApplication!");
		}
	}


	// onResumed
	@Override
	public void onResumed(CoronaRuntime runtime) 
	{
		print_debug("onResumed");
		
		// Mirrors onSuspended: it needs an activity, and it resumes the SDK only when init enabled
		// lifecycle forwarding.
		final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if(activity == null)
        {
			print_debug("No activity");
			return;
		}
		
		if (lifecycle_events)
        {
			print_debug("call: IronSource.onResume()");
			IronSource.onResume(activity);
		}
        else
        {
			print_debug("WARNING: lifecycle events disabled in plugin - call from CoronaApplication!");
		}
	}


	// onExiting
	@Override
	public void onExiting(CoronaRuntime runtime) 
	{
		print_debug("onExiting");
		// Releases the reference in the Lua state of the runtime that is exiting. It then resets
		// the field to REFNIL so that a later exit does not release the same reference again.
		CoronaLua.deleteRef(runtime.getLuaState(), fListener);
		fListener = CoronaLua.REFNIL;
	}
	

	// set meta data for google families program
	private void set_google_family_policy()
	{
		print_debug("Google Play Families programs - set IS_DeviceID_OptOut = true");
		// Metadata values are strings, so this opt-out flag is sent as the text "true". init calls
		// this method every time, after the consent settings.
		IronSource.setMetaData("is_deviceid_optout", "true");
	}

	
	// set meta data for coppa
	private void set_child_directed(boolean is_child_directed) 
	{
		print_debug("-- COPPA ----------------------------------------");
		print_debug("COPPA - is_child_directed: " + is_child_directed);
		
		// The flag is turned into the text "true" or "false" for setMetaData. init always passes
		// true, so the stored value is always "true".
		String s_value = Boolean.toString(is_child_directed);
		print_debug("Set COPPA for IronSource: is_child_directed = " + s_value);
		IronSource.setMetaData("is_child_directed", s_value);

		// The extra per-network keys are written only when mediation is enabled. The networks
		// logged as NO SETTING get no key in either case.
		if (mediation_enabled) 
		{
			// adColony - AdColonyAppOptions.COPPA
			print_debug("Set COPPA for AdColony (AdColonyAppOptions.COPPA): AdColony_COPPA = " + s_value);
			IronSource.setMetaData("AdColony_COPPA", s_value);

			// AdMob - setTagForChildDirectedTreatment
			print_debug("Set COPPA for AdMob (setTagForChildDirectedTreatment): AdMob_TFCD = " + s_value);
			IronSource.setMetaData("AdMob_TFCD", s_value);
			
			// AppLovin - setIsAgeRestrictedUser
			print_debug("Set COPPA for Applovin (setIsAgeRestrictedUser): AppLovin_AgeRestrictedUser = " + s_value);
			IronSource.setMetaData("AppLovin_AgeRestrictedUser", s_value);
			
			// Inmobi - no setting
			print_debug("Set COPPA for InMobi: NO SETTING !!!");
			
			// unity - no setting
			print_debug("Set COPPA for UnityAds: NO SETTING !!!");
			
			// Vungle - no setting
			print_debug("Set COPPA for Vungle: NO SETTING !!!");       
		}
        else
        {
			print_debug("MEDIATION NOT ENABLED");
		}
		
		print_debug("-------------------------------------------------");
	}
	

	// set meta data for gdpr 
	private void set_gdpr(boolean is_gdpr_request, boolean is_gdpr_consent)
	{
		print_debug("-- GDPR -----------------------------------------");
		print_debug("GDPR - is_gdpr_request: " + is_gdpr_request);
		
		// When no consent request is flagged, nothing is sent to the SDK at all and only the
		// divider lines are logged. Any consent state that was set before is left as it was.
		if (is_gdpr_request)
        {
			String s_value_consent = Boolean.toString(is_gdpr_consent);
			// This is the inverse of consent. For example, consent true writes "false" to the
			// under-age key, and consent false writes "true".
			String s_value_over16 = Boolean.toString(!is_gdpr_consent);
			
			print_debug("Set GDPR for IronSource - set gdpr consent to: " + s_value_consent);
			// The SDK's own consent call takes the boolean directly, not its string form.
			IronSource.setConsent(is_gdpr_consent);
			
			if (mediation_enabled)
            {
				// AdColony - no setting
				print_debug("Set GDPR for AdColony: NO SETTING !!!");
				
				// AdMob - setTagForUnderAgeOfConsent
				print_debug("Set GDPR for AdMob (setTagForUnderAgeOfConsent): AdMob_TFUA = " + s_value_over16);
				IronSource.setMetaData("AdMob_TFUA", s_value_over16);   
				
				// Applovin - no setting
				print_debug("Set GDPR for Applovin: NO SETTING !!!");
				
				// InMobi - no setting
				print_debug("Set GDPR for InMobi: NO SETTING !!!");
				
				// unity - no setting
				print_debug("Set GDPR for UnityAds: NO SETTING !!!");
				
				// Vungle - no setting
				print_debug("Set GDPR for Vungle: NO SETTING !!!");       
			}
            else
            {
                print_debug("MEDIATION NOT ENABLED");
            }
		}
		
		print_debug("-------------------------------------------------");
	}

	// Event Listeners ------------------------------------------------------

	
	private class InterstitialAdListener implements InterstitialListener  // Normal Mode
	{
		@Override 
		public void onInterstitialAdReady() // ready
		{	
			print_debug("onInterstitialAdReady");
			// A new map is built for every event, so no map is shared between callbacks.
			Map<String, String> event = new HashMap<String, String>();   
			event.put("provider", "ironsource");   
			event.put("type", "interstitial");   
			event.put("status", "loaded");
			BL_Events.sendRuntimeEvent("IronsourceEvent", event);   
        }

		@Override 
        public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) // error loading
		{
			// The message and code come from the SDK error object. The code goes through
			// String.valueOf so that every value in the map stays a string.
			String error_msg = ironSourceError.getErrorMessage();
			print_debug("onInterstitialAdLoadFailed: " + error_msg);
			Map<String, String> event = new HashMap<String, String>();   
			event.put("provider", "ironsource");   
			event.put("type", "interstitial");
			event.put("status", "noads");
			event.put("info", error_msg);
			event.put("code", String.valueOf(ironSourceError.getErrorCode()));
			BL_Events.sendRuntimeEvent("IronsourceEvent", event);
        }
		
		@Override 
		public void onInterstitialAdOpened() // opened
		{
			print_debug("onInterstitialAdOpened");
			Map<String, String> event = new HashMap<String, String>();   
			event.put("provider", "ironsource");   
			event.put("type", "interstitial");
			event.put("status", "opened");
			BL_Events.sendRuntimeEvent("IronsourceEvent", event);
		}

		@Override
		public void onInterstitialAdClosed() // closed
		{
			print_debug("onInterstitialAdClosed");
			Map<String, String> event = new HashMap<String, String>();   
			event.put("provider", "ironsource");   
			event.put("type", "interstitial");
			event.put("status", "closed");
			BL_Events.sendRuntimeEvent("IronsourceEvent", event);
		}
		
		/**
		 * Only the normal-mode listener reports show_success. The demand-only interstitial
		 * listener has no matching status.
		 */
		@Override
		public void onInterstitialAdShowSucceeded() // show succeeded
		{
			print_debug("onInterstitialAdShowSucceeded");
			Map<String, String> event = new HashMap<String, String>();   
			event.put("provider", "ironsource");   
			event.put("type", "interstitial");   
			event.put("status", "show_success");
			BL_Events.sendRuntimeEvent("IronsourceEvent", event); 
		}
		
		@Override 
		public void onInterstitialAdShowFailed(IronSourceError ironSourceError) // show failed
		{
			String error_msg = ironSourceError.getErrorMessage();
			print_debug("onInterstitialAdShowFailed: " + error_msg);
			Map<String, String> event = new HashMap<String, String>();   
			event.put("provider", "ironsource");   
			event.put("type", "interstitial");   
			event.put("status", "show_error");
			event.put("info", error_msg);
			event.put("code", String.valueOf(ironSourceError.getErrorCode()));
			BL_Events.sendRuntimeEvent("IronsourceEvent", event); 
		}

		@Override
		public void onInterstitialAdClicked() // clicked
		{
			print_debug("onInterstitialAdClicked");
			Map<String, String> event = new HashMap<String, String>();   
			event.put("provider", "ironsource");   
			event.put("type", "interstitial");
			event.put("status", "clicked");
			BL_Events.sendRuntimeEvent("IronsourceEvent", event); 
		}
	}

	
	/**
	 * Normal-mode rewarded video callbacks. They use show_video_* statuses, and load readiness
	 * arrives as an availability status rather than as loaded or noads.
	 */
	private class RewardedVideoAdListener implements RewardedVideoListener  // Rewarded Video Listener  - Normal Mode
	{
		@Override
		public void onRewardedVideoAdOpened() // opened
		{
			print_debug("onRewardedVideoAdOpened");
			Map<String, String> event = new HashMap<String, String>();   
			event.put("provider", "ironsource");   
			event.put("type", "rewardedVideo");   
			event.put("status", "opened");
			BL_Events.sendRuntimeEvent("IronsourceEvent", event);  
		}
 
		@Override
		public void onRewardedVideoAdClosed() // closed
		{
			print_debug("onRewardedVideoAdClosed");
			Map<String, String> event = new HashMap<String, String>();   
			event.put("provider", "ironsource");   
			event.put("type", "rewardedVideo");   
			event.put("status", "closed");
			BL_Events.sendRuntimeEvent("IronsourceEvent", event);  
		}
 
		@Override
		public void onRewardedVideoAvailabilityChanged(boolean available) // availabilityChanged
		{
			print_debug("onRewardedVideoAvailabilityChanged");
			Map<String, String> event = new HashMap<String, String>();   
			event.put("provider", "ironsource");   
			event.put("type", "rewardedVideo");   
			event.put("status", "availability");
			// The availability boolean is mapped to the same words used as load statuses
			// elsewhere. For example, available false sends status availability with info noads.
			event.put("info", available ? "loaded" : "noads");
			BL_Events.sendRuntimeEvent("IronsourceEvent", event);  
		}
 
		@Override
		public void onRewardedVideoAdStarted() // started
		{
			print_debug("onRewardedVideoAdStarted");
			Map<String, String> event = new HashMap<String, String>();   
			event.put("provider", "ironsource");   
			event.put("type", "rewardedVideo");   
			event.put("status", "show_video_started");
			BL_Events.sendRuntimeEvent("IronsourceEvent", event);  
		}
 
		@Override
		public void onRewardedVideoAdEnded() // ended
		{
			print_debug("onRewardedVideoAdEnded");
			Map<String, String> event = new HashMap<String, String>();   
			event.put("provider", "ironsource");   
			event.put("type", "rewardedVideo");   
			event.put("status", "show_video_ended");
			BL_Events.sendRuntimeEvent("IronsourceEvent", event);  
		}
 
		@Override
		public void onRewardedVideoAdRewarded(Placement placement) // finished
		{
			print_debug("onRewardedVideoAdRewarded");
			Map<String, String> event = new HashMap<String, String>();   
			event.put("provider", "ironsource");   
			event.put("type", "rewardedVideo");   
			event.put("status", "show_video_finished");
			// Only the reward event carries the placement name. The other rewarded events have no
			// placement key.
			event.put("placement", placement.getPlacementName());
 			BL_Events.sendRuntimeEvent("IronsourceEvent", event);  
		}
 
		@Override
		public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) // show failed
		{
			String error_msg = ironSourceError.getErrorMessage();
			print_debug("onRewardedVideoAdShowFailed: " + error_msg);
			Map<String, String> event = new HashMap<String, String>();   
			event.put("provider", "ironsource");   
			event.put("type", "rewardedVideo");   
			event.put("status", "show_video_error");
			event.put("info", error_msg);
			// Unlike the interstitial show failure, this event has no code key.
			BL_Events.sendRuntimeEvent("IronsourceEvent", event);  
		}
 
		@Override
		public void onRewardedVideoAdClicked(Placement placement) // clicked
		{
			print_debug("onRewardedVideoAdClicked");
			Map<String, String> event = new HashMap<String, String>();   
			event.put("provider", "ironsource");   
			event.put("type", "rewardedVideo");   
			event.put("status", "clicked");
			BL_Events.sendRuntimeEvent("IronsourceEvent", event);  
		}
	}
	
	
	/**
	 * Only logs impression details, so its output appears only while debug_mode is true. No event
	 * is sent to Lua.
	 */
	private class adImpressionDataListener implements ImpressionDataListener
	{
		@Override
		public void onImpressionSuccess(ImpressionData impressionData) 
		{
				print_debug("**************************************************");
				print_debug("* onImpressionSuccess: ");
				print_debug("* impressionData: " + impressionData.toString());
				print_debug("* adNetwork:      " + impressionData.getAdNetwork());				
				print_debug("* adUnit:         " + impressionData.getAdUnit());
				print_debug("* instanceName:   " + impressionData.getInstanceName());
				print_debug("* revenue (USD):  " + impressionData.getRevenue());
				print_debug("**************************************************");
		}  
	}
	
	
	/**
	 * Demand-only interstitial callbacks. They use the same statuses as the normal-mode listener,
	 * without show_success, and add instance_id to every event so Lua can match it to the id it
	 * loaded or showed.
	 */
	private class DemandOnlyInterstitialAdListener implements ISDemandOnlyInterstitialListener  // DemandOnly - Interstitial
	{
		@Override
		public void onInterstitialAdReady(String iSDemandOnlyInstanceId) // ready
		{
			print_debug("ISDemandOnly onInterstitialAdReady: " + iSDemandOnlyInstanceId);
			Map<String, String> event = new HashMap<String, String>();   
			event.put("provider", "ironsource");   
			event.put("type", "interstitial");
			event.put("status", "loaded");
			// The SDK instance id is copied straight into the event. No mapping is applied.
			event.put("instance_id", iSDemandOnlyInstanceId);
			BL_Events.sendRuntimeEvent("IronsourceEvent", event);
		}

		@Override 
        public void onInterstitialAdLoadFailed(String iSDemandOnlyInstanceId, IronSourceError ironSourceError) // failed
		{
			final String error_msg = ironSourceError.getErrorMessage();
			// The code is converted once and used in both the log line and the event.
			final String error_code = String.valueOf(ironSourceError.getErrorCode());
			print_debug("ISDemandOnly onInterstitialAdLoadFailed: " + iSDemandOnlyInstanceId + " (" + error_code + ": " + error_msg + ")");		
			
			Map<String, String> event = new HashMap<String, String>();   
			event.put("provider", "ironsource");   
			event.put("type", "interstitial");
			event.put("status", "noads");
			event.put("instance_id", iSDemandOnlyInstanceId);
			event.put("info", error_msg);
			event.put("code", error_code);
			BL_Events.sendRuntimeEvent("IronsourceEvent", event);
		}
		
		@Override
		public void onInterstitialAdOpened(String iSDemandOnlyInstanceId) // opened
		{
			print_debug("ISDemandOnly onInterstitialAdOpened: " + iSDemandOnlyInstanceId);
			Map<String, String> event = new HashMap<String, String>();   
			event.put("provider", "ironsource");   
			event.put("type", "interstitial");
			event.put("status", "opened");
			event.put("instance_id", iSDemandOnlyInstanceId);
			BL_Events.sendRuntimeEvent("IronsourceEvent", event);
		}
		
		@Override
		public void onInterstitialAdClosed(String iSDemandOnlyInstanceId) // closed
		{
			print_debug("ISDemandOnly onInterstitialAdClosed: " + iSDemandOnlyInstanceId);
			Map<String, String> event = new HashMap<String, String>();   
			event.put("provider", "ironsource");   
			event.put("type", "interstitial");
			event.put("status", "closed");
			event.put("instance_id", iSDemandOnlyInstanceId);
			BL_Events.sendRuntimeEvent("IronsourceEvent", event);
		}
	
		@Override
		public void onInterstitialAdShowFailed(String iSDemandOnlyInstanceId, IronSourceError ironSourceError) // show failed
		{
			final String error_msg = ironSourceError.getErrorMessage();
			final String error_code = String.valueOf(ironSourceError.getErrorCode());
			print_debug("ISDemandOnly onInterstitialAdShowFailed: " + iSDemandOnlyInstanceId + " (" + error_code + ": " + error_msg + ")");		
			
			Map<String, String> event = new HashMap<String, String>();   
			event.put("provider", "ironsource");   
			event.put("type", "interstitial");   
			event.put("status", "show_error");
			event.put("instance_id", iSDemandOnlyInstanceId);
			event.put("info", error_msg);
			event.put("code", error_code);
			BL_Events.sendRuntimeEvent("IronsourceEvent", event);
		}

		@Override
		public void onInterstitialAdClicked(String iSDemandOnlyInstanceId) // clicked
		{
			print_debug("ISDemandOnly onInterstitialAdClicked: " + iSDemandOnlyInstanceId);
			Map<String, String> event = new HashMap<String, String>();   
			event.put("provider", "ironsource");   
			event.put("type", "interstitial");
			event.put("status", "clicked");
			event.put("instance_id", iSDemandOnlyInstanceId);
			BL_Events.sendRuntimeEvent("IronsourceEvent", event);
		}
	}
	
	
	/**
	 * Demand-only rewarded video callbacks. Load results arrive as loaded or noads events carrying
	 * instance_id, instead of as availability changes.
	 */
	private class DemandOnlyRewardedVideoAdListener implements ISDemandOnlyRewardedVideoListener  // DemandOnly - Rewarded Videos
	{
		@Override
		public void onRewardedVideoAdLoadSuccess(String iSDemandOnlyInstanceId) // loaded
		{
			print_debug("ISDemandOnly onRewardedVideoAdLoadSuccess: " + iSDemandOnlyInstanceId);
			Map<String, String> event = new HashMap<String, String>();   
			event.put("provider", "ironsource");   
			event.put("type", "rewardedVideo");   
			event.put("status", "loaded");
			event.put("instance_id", iSDemandOnlyInstanceId);
			BL_Events.sendRuntimeEvent("IronsourceEvent", event);  
		}

		@Override
		public void onRewardedVideoAdLoadFailed(String iSDemandOnlyInstanceId, IronSourceError ironSourceError) // failed
        {
			final String error_msg = ironSourceError.getErrorMessage();
			final String error_code = String.valueOf(ironSourceError.getErrorCode());
			print_debug("ISDemandOnly onRewardedVideoAdLoadFailed: " + iSDemandOnlyInstanceId + " (" + error_code + ": " + error_msg + ")");

			Map<String, String> event = new HashMap<String, String>();   
			event.put("provider", "ironsource");   
			event.put("type", "rewardedVideo");   
			event.put("status", "noads");
			event.put("instance_id", iSDemandOnlyInstanceId);
			event.put("info", error_msg);
			event.put("code", error_code);
			BL_Events.sendRuntimeEvent("IronsourceEvent", event);  
        }
		
		@Override
		public void onRewardedVideoAdOpened(String iSDemandOnlyInstanceId) // opened
		{
			print_debug("ISDemandOnly onRewardedVideoAdOpened: " + iSDemandOnlyInstanceId);
			Map<String, String> event = new HashMap<String, String>();   
			event.put("provider", "ironsource");   
			event.put("type", "rewardedVideo");   
			event.put("status", "opened");
			event.put("instance_id", iSDemandOnlyInstanceId);
			BL_Events.sendRuntimeEvent("IronsourceEvent", event);  
		}

		@Override
		public void onRewardedVideoAdClosed(String iSDemandOnlyInstanceId) // closed
		{
			print_debug("ISDemandOnly onRewardedVideoAdClosed: " + iSDemandOnlyInstanceId);
			Map<String, String> event = new HashMap<String, String>();   
			event.put("provider", "ironsource");   
			event.put("type", "rewardedVideo");   
			event.put("status", "closed");
			event.put("instance_id", iSDemandOnlyInstanceId);
			BL_Events.sendRuntimeEvent("IronsourceEvent", event);  
		}
		
		@Override
		public void onRewardedVideoAdRewarded(String iSDemandOnlyInstanceId) // show finished
		{
			print_debug("ISDemandOnly onRewardedVideoAdRewarded: " + iSDemandOnlyInstanceId);
			Map<String, String> event = new HashMap<String, String>();   
			event.put("provider", "ironsource");   
			event.put("type", "rewardedVideo");   
			// The reward is reported as show_video_finished with the instance id and no placement
			// name.
			event.put("status", "show_video_finished");
			event.put("instance_id", iSDemandOnlyInstanceId);
			BL_Events.sendRuntimeEvent("IronsourceEvent", event);  
		}
		
		@Override
		public void onRewardedVideoAdShowFailed(String iSDemandOnlyInstanceId, IronSourceError ironSourceError) // show failed
		{
			final String error_msg = ironSourceError.getErrorMessage();
			final String error_code = String.valueOf(ironSourceError.getErrorCode());
			print_debug("ISDemandOnly onRewardedVideoAdShowFailed: " + iSDemandOnlyInstanceId + " (" + error_code + ": " + error_msg + ")");
						
			Map<String, String> event = new HashMap<String, String>();   
			event.put("provider", "ironsource");   
			event.put("type", "rewardedVideo");   
			event.put("status", "show_video_error");
			event.put("instance_id", iSDemandOnlyInstanceId);
			event.put("info", error_msg);
			event.put("code", error_code);
			BL_Events.sendRuntimeEvent("IronsourceEvent", event);  
		}
		
		@Override
		public void onRewardedVideoAdClicked(String iSDemandOnlyInstanceId) // clicked
		{
			print_debug("ISDemandOnly onRewardedVideoAdClicked: " + iSDemandOnlyInstanceId);
			Map<String, String> event = new HashMap<String, String>();   
			event.put("provider", "ironsource");   
			event.put("type", "rewardedVideo");   
			event.put("status", "clicked");
			event.put("instance_id", iSDemandOnlyInstanceId);
			BL_Events.sendRuntimeEvent("IronsourceEvent", event);  
		}
	}


	// Interface Internal Functions ------------------------------------------------------

	
	boolean is_interstitial_ready(LuaState L)
	{
		// Used by show_interstitial, is_interstitial_loaded and load_interstitial. In demand-only
		// mode it reads Lua argument 1 as the instance id, and an empty or absent id gives false
		// without asking the SDK. In normal mode it asks the SDK's global readiness and ignores
		// the arguments.
		boolean is_ready = false;
		
		if (is_demandOnly_mode)
		{
			// checkString with a default of "" turns a missing argument into the empty string,
			// which the next line treats as "no id".
			final String s_instance_id = L.checkString( 1, "" );
			if (s_instance_id.equals(""))
			{
				print_debug("is_interstitial_ready - missing instance_id in demandOnly mode !");
			}
			else
			{
				is_ready = IronSource.isISDemandOnlyInterstitialReady(s_instance_id);
			}
			print_debug("is_interstitial_ready for instance_id " + s_instance_id + ": " + is_ready);
		}
		else
		{
			is_ready = IronSource.isInterstitialReady();
			print_debug("is_interstitial_ready: " + is_ready);
		}
			
		return is_ready;
	}
	
	
	/**
	 * Same pattern as is_interstitial_ready, but for rewarded videos. It is used by show_video,
	 * is_video_loaded and load_video.
	 */
	boolean is_video_ready(LuaState L)
	{
		boolean is_ready = false;
		
		if (is_demandOnly_mode)
		{
			// Argument 1 is read again here and again by the caller. Both reads see the same stack
			// value.
			final String s_instance_id = L.checkString( 1, "" );
			if (s_instance_id.equals(""))
			{
				print_debug("is_video_ready - missing instance_id in demandOnly mode !");
			}
			else
			{
				is_ready = IronSource.isISDemandOnlyRewardedVideoAvailable(s_instance_id);
			}
			print_debug("is_video_ready for instance_id " + s_instance_id + ": " + is_ready);
		}
		else
		{
			is_ready = IronSource.isRewardedVideoAvailable();
			print_debug("is_video_ready: " + is_ready);
		}
			
		return is_ready;
	}
	
	
	// Interface Lua Functions ------------------------------------------------------

	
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
            boolean success = false;
			// Lua arguments in order: app key, consent, consent-request flag, mediation, lifecycle
			// forwarding, demand-only. Consent comes before the request flag. Missing arguments
			// default to "" or false.
			final String s_app_key = L.checkString( 1, "" );
			final boolean b_is_gdpr_consent = L.checkBoolean( 2, false );
			final boolean b_is_gdpr_request = L.checkBoolean( 3, false );
			
			// The mode flags are stored before the activity check. If init then returns false for
			// lack of an activity, they keep their new values anyway.
			mediation_enabled = L.checkBoolean( 4, false );
			lifecycle_events = L.checkBoolean( 5, false );
			is_demandOnly_mode = L.checkBoolean( 6, false );
			
			final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			// With no activity, init pushes false and sets no listeners, no metadata and no SDK
			// init.
			if(activity == null)
			{
				print_debug("No activity");
				L.pushBoolean(success);
				return 1;
            }
            
			// set listeners
			if(is_demandOnly_mode)
			{
				// The listeners are set before the SDK init call below. Only the pair for the
				// chosen mode is installed, so events from the other mode's API have no listener
				// from this class.
				IronSource.setISDemandOnlyInterstitialListener(new DemandOnlyInterstitialAdListener());
				IronSource.setISDemandOnlyRewardedVideoListener(new DemandOnlyRewardedVideoAdListener());
			}
			else
			{
				IronSource.setInterstitialListener(new InterstitialAdListener());
				IronSource.setRewardedVideoListener(new RewardedVideoAdListener());
			}

			// set coppa 
			set_child_directed(true);
			
			// set gdpr data
			set_gdpr(b_is_gdpr_request, b_is_gdpr_consent);
			
			// set google family policy 
			set_google_family_policy();
			
			// All privacy metadata has been written before either init call. Demand-only mode
			// starts the SDK with the application context and succeeds only if that context is
			// non-null. Normal mode passes the activity and always counts as success.
			if(is_demandOnly_mode)
			{   // only rewarded videos and interstitials
				print_debug("init in demandOnly mode with app_key: " + s_app_key);
				final Context context = activity.getApplicationContext();
				if (context == null) 
				{
					print_debug("No context");
				}
				else
				{
					IronSource.initISDemandOnly(context, s_app_key);
					// The mediation type is set right after the demand-only init call and only on
					// that path.
					IronSource.setMediationType(mediation_type);
					success = true;
				}
			}
			else
			{
				print_debug("init with app_key: " + s_app_key);
				// Normal mode starts the SDK with the activity itself, not the application
				// context.
				IronSource.init(activity, s_app_key);
				success = true;
			}
			
			// This is only a log warning. Pause and resume forwarding stays off, as decided by
			// argument 5.
			if (!lifecycle_events)
			{
				print_debug("WARNING: this plugin version has lifecycle callbacks disabled. Make sure to handle them elsewhere !!!");
			}

			// The boolean reports only whether an init call was made. SDK results arrive later
			// through the listeners.
			L.pushBoolean(success);
			return 1;
		}
	}
	
	
	private class set_addImpressionDataListener implements NamedJavaFunction 
	{
		@Override
		public String getName() 
		{
			return "set_addImpressionDataListener";
		}

		@Override
		public int invoke(LuaState L) 
		{
			// Every call creates and adds a new listener instance. Nothing is pushed back to Lua.
			IronSource.addImpressionDataListener(new adImpressionDataListener());
			return 0;
		}
	}
	
	
	private class check_integration implements NamedJavaFunction 
	{
		@Override
		public String getName() 
		{
			return "check_integration";
		}

		@Override
		public int invoke(LuaState L) 
		{
			// The integration check runs only while debug_mode is true. Otherwise the call does
			// nothing.
			if (debug_mode)
			{
				final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
				if(activity == null)
					print_debug("No activity");
				else
					IntegrationHelper.validateIntegration(activity);
			}
			return 0;
		}
	}
	
	
	private class show_interstitial implements NamedJavaFunction // show interstitial
	{
		@Override
		public String getName() 
		{
			return "show_interstitial"; 
		}

		@Override
		public int invoke(LuaState L) 
		{
			print_debug("show_interstitial");
			
			// The readiness check and the show call both read Lua argument 1. The function pushes
			// true when a show call was made and false when the ad is not ready.
			if(is_interstitial_ready(L))
			{
				if (is_demandOnly_mode)
				{
					final String s_instance_id = L.checkString( 1, "" );
					if (s_instance_id.equals(""))
					{
						print_debug("show_interstitial - missing instance_id in demandOnly mode !");
						L.pushBoolean(false);
					}
					else
					{
						print_debug("show_interstitial for instance_id: " + s_instance_id);
						IronSource.showISDemandOnlyInterstitial(s_instance_id);
						L.pushBoolean(true);
					}
				}
				else
				{
					// In normal mode argument 1 is an optional placement name. When it is empty or
					// absent, the show call is made without a placement.
					final String s_placement = L.checkString( 1, "" );
					if (s_placement.equals(""))
					{
						print_debug("show_interstitial without placement");
						IronSource.showInterstitial();
					}
					else
					{
						print_debug("show_interstitial for placement: " + s_placement);
						IronSource.showInterstitial(s_placement);
					}
					
					L.pushBoolean(true);
				}
			}
			else
			{
				print_debug("interstitial not ready");
				L.pushBoolean(false);
			}
			
			return 1;
		}
	}
	
	
	private class is_interstitial_loaded implements NamedJavaFunction 
	{
		@Override
		public String getName() 
		{
			return "is_interstitial_loaded";
		}

		@Override
		public int invoke(LuaState L) 
		{
			print_debug("is_interstitial_loaded");
			// Pushes the readiness result as one boolean. Argument 1 is read as an instance id
			// only in demand-only mode.
			L.pushBoolean(is_interstitial_ready(L));
			return 1;
		}
	}
	
	
	private class load_interstitial implements NamedJavaFunction 
	{
		@Override
		public String getName() 
		{
			return "load_interstitial";
		}

		@Override
		public int invoke(LuaState L) 
		{			
			print_debug("load_interstitial");
			
			// When the ad is already ready, no load is requested. Instead a loaded event with info
			// already_loaded is sent at once, so Lua sees the same status as a real load callback.
			if(is_interstitial_ready(L)) // interstitial already loaded
			{
				print_debug("interstitial already loaded");
				Map<String, String> event = new HashMap<String, String>();   
				event.put("provider", "ironsource");   
				event.put("type", "interstitial");   
				event.put("status", "loaded");
				event.put("info", "already_loaded");
				
				if (is_demandOnly_mode)
				{
					// Only demand-only events carry the instance id. The normal-mode event has no
					// instance_id key.
					final String s_instance_id = L.checkString( 1, "" );
					event.put("instance_id", s_instance_id);
				}

				BL_Events.sendRuntimeEvent("IronsourceEvent", event);
			}
			else  // load interstitial
			{
				// Otherwise a load is requested. Demand-only mode needs a non-empty id and a live
				// activity, and when either is missing it only logs.
				if (is_demandOnly_mode)
				{
					final String s_instance_id = L.checkString( 1, "" );
					if (s_instance_id.equals(""))
					{
						print_debug("load_interstitial - missing instance_id in demandOnly mode !");
					}
					else
					{
						final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
						if(activity == null)
						{
							print_debug("No activity");
						}
						else
						{
							IronSource.loadISDemandOnlyInterstitial(activity, s_instance_id);
						}
					}
				}
				else
				{
					IronSource.loadInterstitial();
				}
			}
			
			// Always pushes true, even when no load was requested. The real outcome reaches Lua
			// through events.
			L.pushBoolean(true);
			return 1;
		}
	}
	
	
	private class show_video implements NamedJavaFunction // show rewarded video
	{
		@Override
		public String getName() 
		{
			return "show_video"; 
		}

		@Override
		public int invoke(LuaState L) 
		{
			print_debug("show_video");
			
			if(is_video_ready(L))
			{
				if (is_demandOnly_mode)
				{
					final String s_instance_id = L.checkString( 1, "" );
					if (s_instance_id.equals(""))
					{
						print_debug("show_video - missing instance_id in demandOnly mode !");
						L.pushBoolean(false);
					}
					else
					{
						print_debug("show_video for instance_id: " + s_instance_id);
						IronSource.showISDemandOnlyRewardedVideo(s_instance_id);
						L.pushBoolean(true);
					}
				}
				else
				{
					final String s_placement = L.checkString( 1, "" );
					if (s_placement.equals(""))
					{
						print_debug("show_video without placement");
						IronSource.showRewardedVideo();
					}
					else
					{
						print_debug("show_video for placement: " + s_placement);
						IronSource.showRewardedVideo(s_placement);
					}
					
					L.pushBoolean(true);
				}
			}
			else
			{
				print_debug("rewarded video not ready");
				L.pushBoolean(false);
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
			L.pushBoolean(is_video_ready(L));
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
			print_debug("load_video");
			// Readiness is computed once, before branching, and reads argument 1 as an instance id
			// in demand-only mode.
			boolean is_ready = is_video_ready(L);
			Map<String, String> event;
			
			if (is_demandOnly_mode)
			{
				// As in load_interstitial, an empty id stops here with a log line and no event.
				final String s_instance_id = L.checkString( 1, "" );
				if (s_instance_id.equals(""))
				{
					print_debug("load_video - missing instance_id in demandOnly mode !");
				}
				else
				{
					if (is_ready) // rewarded video already loaded
					{
						print_debug("rewardedVideo already loaded for instance_id: " + s_instance_id);
						event = new HashMap<String, String>();   
						event.put("provider", "ironsource");   
						event.put("type", "rewardedVideo");   
						event.put("status", "loaded");
						event.put("info", "already_loaded");
						// Just like in load_interstitial, the already-loaded event carries info
						// already_loaded and the instance id.
						event.put("instance_id", s_instance_id); 		
						BL_Events.sendRuntimeEvent("IronsourceEvent", event);  
					}
					else
					{
						final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
						if(activity == null)
						{
							print_debug("No activity");
						}
						else
						{
							IronSource.loadISDemandOnlyRewardedVideo(activity, s_instance_id);
						}						
					}
				}
			}
			else
			{
				// Normal mode never requests a load. It immediately reports current availability,
				// for example status noads with no info key when no video is available. The SDK's
				// availability callbacks report changes separately.
				if (is_ready) // rewarded video already loaded
				{
					print_debug("rewardedVideo already loaded");
					event = new HashMap<String, String>();   
					event.put("provider", "ironsource");   
					event.put("type", "rewardedVideo");   
					event.put("status", "loaded");
					BL_Events.sendRuntimeEvent("IronsourceEvent", event);  
				}
				else
				{
					print_debug("rewardedVideo no ads");
					event = new HashMap<String, String>();   
					event.put("provider", "ironsource");   
					event.put("type", "rewardedVideo");   
					event.put("status", "noads");
					BL_Events.sendRuntimeEvent("IronsourceEvent", event);  
				}
			}

			// Always pushes true, whether or not an event was sent or a load was requested.
			L.pushBoolean(true);
			return 1;
		}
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
			// Argument 1 turns on plugin logging. Adapter debugging needs both arguments to be
			// true: (true, false) enables plugin logs only, and (false, true) leaves both off.
			debug_mode = L.checkBoolean( 1, false );
            final boolean b_ad_debug = L.checkBoolean( 2, false );
            
			IronSource.setAdaptersDebug(debug_mode && b_ad_debug);
			
			return 0;
		}
	}
	

}
