/*
 * Exposes AppLovin interstitial and rewarded-video ads to Lua as a Corona plugin library. invoke
 * registers the Lua functions, and init applies the privacy flags and starts the SDK; both load
 * functions refuse to run until init has set the shared initialized flag. Loading is asynchronous:
 * a load call returns true once the request is issued, and the result reaches Lua later through
 * listener classes that post "ApplovinEvent" runtime events carrying provider, type and status
 * keys. Interstitial state is split between a reusable dialog and a cached ad that
 * show_interstitial consumes. Rewarded video keeps one SDK object that load_video replaces while
 * it is not ready. The expected call order from Lua is init, then load, then an optional check,
 * then show.
 */
package plugin.cydenia.lib_ads.applovin;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.cydenia.utils.BL_Events;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * Corona calls this loader when the plugin is required, and it also receives runtime lifecycle
 * events. One instance holds all ad state, which the inner function and listener classes read and
 * write directly.
 */
public class LuaLoader implements JavaFunction, CoronaRuntimeListener
{
	private static final String TAG = "plugin.applovin 1.0.12";

	/**
	 * Gates every print_debug call, so nothing is logged until Lua calls SetDebugMode(true).
	 */
	private boolean debug_mode = false;

	/**
	 * Becomes true once initializeSdk returns without an exception. Only the two load functions
	 * check it; the show and is-loaded functions do not.
	 */
	private boolean initialized = false;

	/**
	 * Non-null means an interstitial has been received and not yet shown. It is set by
	 * interstitialAdLoadListener and cleared by show_interstitial, so each received ad is shown at
	 * most once.
	 */
	private AppLovinAd interstitial_ad;
	/**
	 * Created lazily on the first load_interstitial and reused for every later show.
	 */
	private AppLovinInterstitialAdDialog interstitial;
	/**
	 * Readiness is always asked of the SDK through isAdReadyToDisplay rather than tracked here.
	 */
	private AppLovinIncentivizedInterstitial rewardedVideo;

	/**
	 * Lua registry reference slot; it starts as REFNIL and is released in onExiting.
	 */
	private int fListener = CoronaLua.REFNIL;

	public LuaLoader()
	{
		// Registering in the constructor lets the lifecycle callbacks below reach this instance;
		// all of them only log, except onExiting.
		CoronaEnvironment.addRuntimeListener(this);
	}

	private void print_debug(String text) {
		if (debug_mode) System.out.println(TAG+": "+text);
	}

	@Override
	public int invoke(LuaState L)
	{
		// Each getName() value becomes the Lua-visible function name, so a new Lua function must
		// also be added to this array.
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[]{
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

		// Corona passes the library name as the first argument. register fills a table under that
		// name and leaves it on the stack, which is why 1 is returned.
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
		CoronaLua.deleteRef(runtime.getLuaState(), fListener);
		// Resets the field so it no longer names the freed reference.
		fListener = CoronaLua.REFNIL;
	}


	private class set_test_mode implements NamedJavaFunction {

		@Override
		public String getName() {
			return "set_test_mode";
		}

		@Override
		public int invoke(LuaState lua_state) {

			// The flag is only written to the debug log, both before and after init, and no values
			// are returned to Lua.
			boolean test_mode = lua_state.checkBoolean(1);

			print_debug("set test mode: "+test_mode);

			if (initialized){
				print_debug("setTestAdsEnabled not working after update to SDK 9.11.1, need to pass test devices ids");
			}else{
				print_debug("not initialized");
			}

			return 0;
		}
	}


	private class SetDebugMode implements NamedJavaFunction {

		@Override
		public int invoke(LuaState luaState) {

			//zapnuti debug modu interne, na urovni pluginu
			debug_mode = luaState.checkBoolean(1);

			//pokud je zapnuty debug, zapnout i na urovni applovin sdk
			if (debug_mode){
				// The optional second argument defaults to false and is read only when plugin
				// debug is on. So SetDebugMode(false, true) leaves SDK logging alone, and turning
				// debug off never calls setVerboseLogging(false).
				boolean sdk_mode = luaState.checkBoolean(2, false);

				if (sdk_mode){
					CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
					// Without an activity there is no context to get the SDK instance, so SDK
					// verbose logging is silently skipped.
					if (activity != null) {
						print_debug("setVerboseLogging: "+sdk_mode);
						// Verbose-Logging einschalten
						AppLovinSdk.getInstance( activity ).getSettings().setVerboseLogging( sdk_mode );
					}
				}
			}

			return 0;
		}

		@Override
		public String getName() {
			return "SetDebugMode";
		}
	}


	/**
	 * A new instance is passed to each show_video call; it reports the start and the end of
	 * playback to Lua.
	 */
	private class rewardedVideoAdPlaybackListener implements AppLovinAdVideoPlaybackListener {

		@Override
		public void videoPlaybackBegan(AppLovinAd appLovinAd) {
			print_debug("rewardedVideo videoPlaybackBegan");

			// create status event
			Map<String, String> event_data = new HashMap<String, String>();
			event_data.put("provider", "applovin" );
			event_data.put("type", "rewardedVideo");
			event_data.put("status", "show_video_started" );

			BL_Events.sendRuntimeEvent("ApplovinEvent", event_data);
		}

		@Override
		public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
			print_debug("rewardedVideo videoPlaybackEnded: "+fullyWatched+" ("+percentViewed+"%)");

			// Rounding lets a near-complete view count as full: 99.5 rounds to 100 and counts,
			// while 99.4 rounds to 99 and does not.
			boolean fullyWatched_percent =  (int)(Math.round(percentViewed)) >= 100;
			print_debug("fullyWatched_percent: "+fullyWatched_percent);

			// create status event
			Map<String, String> event_data = new HashMap<String, String>();
			event_data.put("provider", "applovin" );
			event_data.put("type", "rewardedVideo");

			// Either the SDK's own flag or the rounded percentage is enough for "finished".
			// Otherwise the event also carries the raw percentage as text, so 42.5 becomes
			// "42.5%".
			if ( fullyWatched == true || fullyWatched_percent == true ) {
				event_data.put("status", "show_video_finished");
			}else {
				event_data.put("status", "show_video_cancelled");
				event_data.put("watched", percentViewed+"%");
			}

			BL_Events.sendRuntimeEvent("ApplovinEvent", event_data);
		}
	}

	/**
	 * Reward callbacks only log and send nothing to Lua, so Lua sees completion only through the
	 * playback listener's finished or cancelled status.
	 */
	private class rewardedVideoAdRewardListener implements AppLovinAdRewardListener {
		@Override
		public void userRewardVerified(AppLovinAd appLovinAd, Map map) {
			print_debug("rewardedVideo userRewardVerified: "+map.toString());
		}

		@Override
		public void userOverQuota(AppLovinAd appLovinAd, Map map) {
			print_debug("rewardedVideo userOverQuota");
		}

		@Override
		public void userRewardRejected(AppLovinAd appLovinAd, Map map) {
			print_debug("rewardedVideo userRewardRejected");
		}

		@Override
		public void validationRequestFailed(AppLovinAd appLovinAd, int errorCode) {
			print_debug("rewardedVideo validationRequestFailed");
		}
	}


	private class rewardedVideoAdClickListener implements AppLovinAdClickListener {
		@Override
		public void adClicked(AppLovinAd appLovinAd) {
			print_debug("rewardedVideo adClicked");

			// create status event
			Map<String, String> event_data = new HashMap<String, String>();
			event_data.put("provider", "applovin" );
			event_data.put("type", "rewardedVideo");
			event_data.put("status", "clicked" );

			BL_Events.sendRuntimeEvent("ApplovinEvent", event_data);
		}
	}


	/**
	 * For rewarded video, only hiding produces an event ("closed"); being displayed is just
	 * logged.
	 */
	private class rewardedVideoAdDisplayListener implements AppLovinAdDisplayListener {
		@Override
		public void adDisplayed(AppLovinAd appLovinAd) {
			print_debug("rewardedVideo adDisplayed");
		}

		@Override
		public void adHidden(AppLovinAd appLovinAd) {
			print_debug("rewardedVideo adHidden");

			// create status event
			Map<String, String> event_data = new HashMap<String, String>();
			event_data.put("provider", "applovin" );
			event_data.put("type", "rewardedVideo");
			event_data.put("status", "closed" );

			BL_Events.sendRuntimeEvent("ApplovinEvent", event_data);
		}
	}


	private class rewardedVideoAdLoadListener implements AppLovinAdLoadListener {
		@Override
		public void adReceived(AppLovinAd appLovinAd) {
			print_debug("rewardedVideo adReceived");

			// create status event
			Map<String, String> event_data = new HashMap<String, String>();
			event_data.put("provider", "applovin" );
			event_data.put("type", "rewardedVideo");
			event_data.put("status", "loaded" );
			// String.valueOf turns a null zone id into the text "null" instead of throwing.
			event_data.put("zone", String.valueOf(appLovinAd.getZoneId()) );

			BL_Events.sendRuntimeEvent("ApplovinEvent", event_data);
		}

		@Override
		public void failedToReceiveAd(int errorCode) {
			print_debug("rewardedVideo failedToReceiveAd");

			// create status event
			Map<String, String> event_data = new HashMap<String, String>();
			event_data.put("provider", "applovin" );
			event_data.put("type", "rewardedVideo");
			event_data.put("status", "noads" );
			// The SDK's numeric error code is sent as a string so it fits the String-to-String
			// event map.
			event_data.put("code", String.valueOf(errorCode) );

			BL_Events.sendRuntimeEvent("ApplovinEvent", event_data);
		}
	}

	private class is_video_loaded implements NamedJavaFunction {

		@Override
		public String getName() {
			return "is_video_loaded";
		}

		@Override
		public int invoke(LuaState lua_state) {
			print_debug("is_video_loaded");
			boolean is_loaded = false;

			// The null check covers calls made before any load_video.
			if ( rewardedVideo != null && rewardedVideo.isAdReadyToDisplay() ) {
				is_loaded = true;
			}

			print_debug("loaded: "+is_loaded);

			lua_state.pushBoolean(is_loaded);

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
			print_debug("show_video");

			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			// Both failure paths here and below return false to Lua and send no event.
			if (activity == null) {
				print_debug("No activity");
				L.pushBoolean(false);
				return 1;
			}

			if ( rewardedVideo != null && rewardedVideo.isAdReadyToDisplay() ) {

				print_debug( "show rewarded video for ZONE ID: "+rewardedVideo.getZoneId());

				// Fresh listener instances are attached on every show; the outcome arrives later
				// through their events.
				rewardedVideo.show(activity,
									new rewardedVideoAdRewardListener(),
									new rewardedVideoAdPlaybackListener(),
									new rewardedVideoAdDisplayListener(),
									new rewardedVideoAdClickListener() );

				// true only means the show was requested, not that the video played.
				L.pushBoolean(true);

			} else {
				print_debug("rewardedVideo not loaded");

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
		public int invoke(LuaState lua_state) {

			print_debug("load_video");

			// load_video requires init to have succeeded first.
			if ( !initialized ){
				print_debug("not initialized");
				lua_state.pushBoolean(false);
				return 1;
			}

			// The zone id is optional; the default empty string selects the SDK's default zone
			// below.
			String zone_id = lua_state.checkString(1, "");

			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if (activity == null) {
				print_debug("No activity");
				lua_state.pushBoolean(false);
				return 1;
			}

			// When an ad is already ready, no new request is made. A synthetic "loaded" event with
			// info "already_loaded" is sent right away, so Lua handles both cases the same way.
			if ( rewardedVideo != null && rewardedVideo.isAdReadyToDisplay() ) {

				print_debug("already loaded");

				// create status event
				Map<String, String> event_data = new HashMap<String, String>();
				event_data.put("provider", "applovin" );
				event_data.put("type", "rewardedVideo");
				event_data.put("status", "loaded" );
				event_data.put("info", "already_loaded" );

				BL_Events.sendRuntimeEvent("ApplovinEvent", event_data);

			} else {

				if ( !zone_id.equals("")){

					print_debug( "create rewarded video for zone_id: "+zone_id);

					// Any earlier instance that was not ready is replaced by a new one.
					rewardedVideo = AppLovinIncentivizedInterstitial.create( zone_id, AppLovinSdk.getInstance( activity) );

				}else{

					print_debug( "create rewarded video without zone_id");

					rewardedVideo = AppLovinIncentivizedInterstitial.create(activity);
				}

				// The load result arrives asynchronously through rewardedVideoAdLoadListener.
				rewardedVideo.preload(new rewardedVideoAdLoadListener());

			}

			// true means a request was issued or an ad was already ready; it does not mean an ad
			// is available.
			lua_state.pushBoolean(true);

			return 1;
		}
	}


	private class interstitialAdClickListener implements AppLovinAdClickListener {
		@Override
		public void adClicked(AppLovinAd appLovinAd) {
			print_debug("interstitial adClicked");

			// create status event
			Map<String, String> event_data = new HashMap<String, String>();
			event_data.put("provider", "applovin" );
			event_data.put("type", "interstitial");
			event_data.put("status", "clicked" );

			BL_Events.sendRuntimeEvent("ApplovinEvent", event_data);

		}
	}


	private class interstitialAdDisplayListener implements AppLovinAdDisplayListener {
		@Override
		public void adDisplayed(AppLovinAd appLovinAd) {
			print_debug("interstitial adDisplayed");

			// create status event
			Map<String, String> event_data = new HashMap<String, String>();
			event_data.put("provider", "applovin" );
			event_data.put("type", "interstitial");
			event_data.put("status", "displayed" );
			event_data.put("info", "adDisplayed" );

			BL_Events.sendRuntimeEvent("ApplovinEvent", event_data);

		}

		@Override
		public void adHidden(AppLovinAd appLovinAd) {
			print_debug("interstitial adHidden");

			// create status event
			Map<String, String> event_data = new HashMap<String, String>();
			event_data.put("provider", "applovin" );
			event_data.put("type", "interstitial");
			event_data.put("status", "closed" );
			event_data.put("info", "adHidden" );

			BL_Events.sendRuntimeEvent("ApplovinEvent", event_data);

		}
	}


	/**
	 * adReceived stores the ad in interstitial_ad, and that is what makes the check and show
	 * functions treat it as loaded.
	 */
	private class interstitialAdLoadListener implements AppLovinAdLoadListener {
		@Override
		public void adReceived(AppLovinAd appLovinAd) {
			print_debug("interstitial adReceived");

			interstitial_ad = appLovinAd;

			// create status event
			Map<String, String> event_data = new HashMap<String, String>();
			event_data.put("provider", "applovin" );
			event_data.put("type", "interstitial");
			event_data.put("status", "loaded" );
			event_data.put("zone", String.valueOf(appLovinAd.getZoneId()) );

			BL_Events.sendRuntimeEvent("ApplovinEvent", event_data);

		}

		@Override
		public void failedToReceiveAd(int errorCode) {
			print_debug("interstitial failedToReceiveAd");

			// create status event
			Map<String, String> event_data = new HashMap<String, String>();
			event_data.put("provider", "applovin" );
			event_data.put("type", "interstitial");
			event_data.put("status", "noads" );
			event_data.put("code", String.valueOf(errorCode) );

			BL_Events.sendRuntimeEvent("ApplovinEvent", event_data);

		}
	}


	private class is_interstitial_loaded implements NamedJavaFunction {

		@Override
		public String getName() {
			return "is_interstitial_loaded";
		}

		@Override
		public int invoke(LuaState lua_state) {
			print_debug("is_interstitial_loaded");
			boolean is_loaded = false;

			// Both fields are required; the dialog exists only after a load_interstitial call, and
			// the ad only after a successful load.
			if ( interstitial_ad != null && interstitial != null) {
				is_loaded = true;
			}

			print_debug("loaded: "+is_loaded);

			lua_state.pushBoolean(is_loaded);

			return 1;
		}
	}


	private class show_interstitial implements NamedJavaFunction{

		@Override
		public String getName() {
			return "show_interstitial";
		}

		@Override
		public int invoke(LuaState lua_state) {

			print_debug("show_interstitial");

			CoronaActivity appactivity = CoronaEnvironment.getCoronaActivity();
			if (appactivity == null) {
				print_debug("No activity");
				lua_state.pushBoolean(false);
				return 1;
			}

			if ( interstitial_ad != null && interstitial != null ) {

				print_debug( "show_interstitial for ZONE ID: "+interstitial_ad.getZoneId());

				// The listeners are set again on each show, and the playback listener is cleared,
				// so interstitials send no playback events.
				interstitial.setAdDisplayListener(new interstitialAdDisplayListener());
				interstitial.setAdClickListener(new interstitialAdClickListener());
				interstitial.setAdVideoPlaybackListener(null);

				// Clearing the cached ad after this call makes a second show return false until
				// another load completes.
				interstitial.showAndRender(interstitial_ad);

				// set variable to null
				interstitial_ad = null;

				lua_state.pushBoolean(true);
			} else {
				print_debug("interstitial not loaded");

				// no ad to display
				lua_state.pushBoolean(false);
			}

			return 1;

		}
	}

	
	private class load_interstitial implements NamedJavaFunction{

		@Override
		public String getName() {
			return "load_interstitial";
		}

		@Override
		public int invoke(LuaState lua_state) {

			print_debug("load_interstitial");

			if ( !initialized ){
				print_debug("not initialized");
				lua_state.pushBoolean(false);
				return 1;
			}

			final String zone_id = lua_state.checkString(1, "");

			CoronaActivity appactivity = CoronaEnvironment.getCoronaActivity();
			if (appactivity == null) {
				print_debug("No activity");
				lua_state.pushBoolean(false);
				return 1;
			}

			// The dialog is created once, here, and is never reset.
			if ( interstitial == null ) interstitial = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(appactivity), appactivity);

			// A cached ad means no new request. The same synthetic "already_loaded" event that
			// load_video uses is sent.
			if ( interstitial_ad != null ) {

				print_debug("already loaded");

				// create status event
				Map<String, String> event_data = new HashMap<String, String>();
				event_data.put("provider", "applovin" );
				event_data.put("type", "interstitial");
				event_data.put("status", "loaded" );
				event_data.put("info", "already_loaded" );

				BL_Events.sendRuntimeEvent("ApplovinEvent", event_data);

			} else {

				// A non-empty zone id loads for that zone; an empty one loads the default
				// interstitial size. Both report to a new interstitialAdLoadListener.
				if ( !zone_id.equals("")){

					print_debug( "load_interstitial for zone_id: "+zone_id);

					AppLovinSdk.getInstance(appactivity).getAdService().loadNextAdForZoneId(zone_id, new interstitialAdLoadListener());

				}else{

					print_debug( "load_interstitial without zone_id");

					AppLovinSdk.getInstance(appactivity).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new interstitialAdLoadListener());
				}

			}

			// As in load_video, true means the request was issued or an ad was already cached.
			lua_state.pushBoolean(true);

			return 1;
		}
	}


	private class init implements NamedJavaFunction {

		@Override
		public String getName() {
			return "init";
		}

		@Override
		public int invoke(LuaState lua_state) {

			print_debug("init");

			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

			// A missing activity fails only before init. Once initialized, init returns true
			// without touching the SDK.
			if (activity == null && !initialized) {
				print_debug("No activity");
				lua_state.pushBoolean(false);
				return 1;
			}

			if (!initialized) {
				try {
					// Omitted arguments default to no consent, no GDPR request and age-restricted
					// true.
					boolean gdpr_consent = lua_state.checkBoolean(1,false);
					boolean gdpr_request = lua_state.checkBoolean(2,false);
					boolean age_restricted = lua_state.checkBoolean(3,true);

					print_debug("AppLovin SDK version: "+AppLovinSdk.VERSION );

					print_debug("is gdpr_request: "+gdpr_request);

					// The privacy settings are applied before the SDK starts, so no ad is
					// requested without them. Consent is passed to the SDK only when
					// gdpr_request is true; otherwise the SDK's consent state is left as it is.
					if (gdpr_request){
						print_debug("set gdpr consent to: "+gdpr_consent);
						AppLovinPrivacySettings.setHasUserConsent(gdpr_consent,activity);
					}

					print_debug("set age restricted user to: "+age_restricted);
					AppLovinPrivacySettings.setIsAgeRestrictedUser(age_restricted,activity);

					// The completion callback only logs and changes no state.
					AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
						@Override
						public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {

							print_debug("onSdkInitialized");
						}
					});

					// The flag is set as soon as initializeSdk returns, before onSdkInitialized
					// runs, so load calls can go ahead at once.
					initialized = true;


				}catch (Exception e){
					// Any exception thrown inside the try, including one from the privacy setters
					// or initializeSdk, leaves the flag false so a later init call can retry.
					print_debug("Sdk init failed: "+e.getMessage());
					initialized = false;
				}
			} else {
				print_debug("already initialized");
			}

			// false only when the SDK failed to start
			lua_state.pushBoolean(initialized);

			return 1;
		}
	}
	
}
