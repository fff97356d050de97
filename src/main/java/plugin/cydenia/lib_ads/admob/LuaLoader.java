/*
 * Connects Lua scripts in the Corona runtime to the Google Mobile Ads SDK for one banner,
 * interstitial ads and rewarded video ads. invoke registers fifteen named functions under the
 * library name given as the first Lua argument. Most of them read their Lua arguments on the
 * calling thread, post the SDK or view work to the activity's UI thread with runOnUiThread, and
 * return a boolean that only says whether that work was posted. Ad outcomes arrive later as
 * "AdmobEvent" runtime events, built as string maps with provider, type and status keys. Shared
 * fields hold the banner view, the loaded full-screen ads, the GDPR flags that init writes and
 * newRequest reads, and the debug flag.
 */
package plugin.cydenia.lib_ads.admob;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.cydenia.utils.BL_Events;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdInspectorError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnAdInspectorClosedListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Acts both as the module loader the runtime calls and as a runtime listener, so the lifecycle
 * callbacks below can pause, resume and destroy the banner along with the app.
 */
public class LuaLoader implements JavaFunction, CoronaRuntimeListener
{
	/**
	 * Prefix for console output, used by print_debug and by the unconditional prints in
	 * list_test_devices and open_ad_inspector.
	 */
	private static final String TAG = "plugin.admob 1.16";
	/**
	 * Printed only by init, and only when debug mode is on.
	 */
	private static final String PLUGIN_VERSION = "plugin.cydenia.lib_ads.admob 1.16";
	/**
	 * Off by default and switched only by SetDebugMode; it gates print_debug and the extra
	 * configuration dumps in newRequest and in the init completion callback.
	 */
	private boolean debug_mode = false;
	/**
	 * Keys are the Lua table keys turned into strings and values are device ids; only the values
	 * reach the SDK. set_test_devices rebuilds the whole map on each call.
	 */
	private HashMap<String, String> test_devices = new HashMap<String, String>();

	/**
	 * Set true by the reward callback during a show and read and reset to false on dismissal, so
	 * each show decides on its own whether to report show_video_aborted.
	 */
	private boolean give_reward = false;
	/**
	 * Remembers the requested banner state, so a banner that finishes loading after hide_banner
	 * stays hidden; load_banner resets it to true for each new banner.
	 */
	private boolean banner_visibility = true;
	/**
	 * Written by init from its third argument; when false, newRequest ignores gdpr_consent and
	 * adds no npa extra.
	 */
	private boolean gdpr_request = false;
	/**
	 * Written by init from its second argument; it only matters while gdpr_request is true.
	 */
	private boolean gdpr_consent = false;

	/**
	 * Lua registry reference; it starts as REFNIL and onExiting releases it and sets it back to
	 * REFNIL.
	 */
	private int fListener = CoronaLua.REFNIL;
	/**
	 * At most one banner exists; load_banner destroys any earlier view before it creates a new
	 * one.
	 */
	private AdView adView;
	/**
	 * Non-null means a loaded interstitial waiting to be shown; the load callback sets it, and
	 * dismissal or a failed show clears it.
	 */
	private InterstitialAd interstitial;
	/**
	 * Same rule as interstitial: set by the load callback, cleared when the video is dismissed or
	 * fails to show, and tested for null by is_video_loaded.
	 */
	private RewardedAd rewarded_video;

	/**
	 * Writes to standard output only when debug_mode is true, so messages logged before
	 * SetDebugMode(true) are lost.
	 */
	private void print_debug(String msg)
	{
		if (debug_mode == true)
		{
			System.out.println(TAG + ": " + msg);
		}
	}

	/**
	 * Registering here, when the runtime builds the loader, is what makes the onSuspended,
	 * onResumed and onExiting callbacks reach this instance.
	 */
	public LuaLoader()
	{
		CoronaEnvironment.addRuntimeListener(this);
	}
	
	/**
	 * The Lua name of each function comes from its getName, not from its Java class name.
	 * Returning 1 hands the module table that register leaves on the stack back to require.
	 */
	@Override
	public int invoke(LuaState L)
	{
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
			new init(),
			new show_interstitial(),
			new load_interstitial(),
			new is_interstitial_loaded(),
			new load_banner(),
			new show_banner(),
			new hide_banner(),
			new destroy_banner(),
			new load_video(),
			new show_video(),
			new is_video_loaded(),
			new SetDebugMode(),
			new set_test_devices(),
			new list_test_devices(),
			new open_ad_inspector(),
		};

		// Stack index 1 holds the library name that the loader was invoked with; the functions are
		// registered in a table under that name.
		String libName = L.toString(1);
		L.register(libName, luaFunctions);

		return 1;
	}

	/**
	 * onLoaded and onStarted only log; the banner lifecycle work happens in the suspend, resume
	 * and exit callbacks.
	 */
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

	/**
	 * Pauses the banner while the app is in the background; AdView calls are posted to the UI
	 * thread because views must be touched there.
	 */
	@Override
	public void onSuspended(CoronaRuntime runtime)
	{
		print_debug("onSuspended");

		// Get a reference to the current Corona activity.
		final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
		// With no activity there is no UI thread to post to, so the banner is left as it is.
		if (coronaActivity == null)
		{
			print_debug("No activity");
			return;
		}

		coronaActivity.runOnUiThread(new Runnable()
		{ public void run()
			{
				if (adView != null)
				{
					adView.pause();
				}
			}
		});
	}

	/**
	 * Undoes onSuspended by resuming the banner on the UI thread; it does nothing when no banner
	 * exists.
	 */
	@Override
	public void onResumed(CoronaRuntime runtime)
	{
		print_debug("onResumed");

		// Get a reference to the current Corona activity.
		final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
		if (coronaActivity == null)
		{
			print_debug("No activity");
			return;
		}

		coronaActivity.runOnUiThread(new Runnable()
		{ public void run()
		{
			if (adView != null)
			{
				adView.resume();
			}
		}
		});
	}

	/**
	 * Pauses and destroys the banner and drops the reference so later callbacks see null. The Lua
	 * listener reference is released even when no activity is available.
	 */
	@Override
	public void onExiting(CoronaRuntime runtime)
	{
		print_debug("onExiting");

		// Get a reference to the current Corona activity.
		final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
		// The banner teardown needs the UI thread, so it is skipped here, but the code still goes
		// on to release the listener reference.
		if (coronaActivity == null)
		{
			print_debug("No activity");
		}
		else
		{
			coronaActivity.runOnUiThread(new Runnable()
			{ public void run()
			{
				// remove all banner adviews...
				if (adView != null)
				{
					adView.pause();
					adView.destroy();
					adView = null;
				}
			}
			});
		}

		// The listener reference is released and reset to REFNIL so it is not used again after the
		// runtime exits.
		CoronaLua.deleteRef(runtime.getLuaState(), fListener);
		fListener = CoronaLua.REFNIL;
	}



	/**
	 * Builds the base request shared by banners, interstitials and rewarded videos. Example:
	 * init(id, false, true) gives gdpr_request=true and gdpr_consent=false, so the AdMob extras
	 * carry npa="1"; init(id, true, true) or init(id, false, false) adds an empty extras bundle.
	 */
	private AdRequest.Builder newRequest()
	{
		AdRequest.Builder builder = new AdRequest.Builder();

		Bundle ade_extras = new Bundle();

		// GDPR handling depends on init having run; before init both flags are false and every
		// request is a plain one.
		if (gdpr_request == true)
		{
			print_debug("gdpr_consent: " + gdpr_consent);
			if (gdpr_consent == false)
			{
				// Request a non-personalized ad
				print_debug("Extras: set only non-personalized ads: npa = 1");
				ade_extras.putString("npa", "1");
			}
		}

		print_debug("add request extras");
		// The extras bundle is attached even when it is empty, so each request carries AdMob
		// adapter extras.
		builder.addNetworkExtrasBundle(AdMobAdapter.class, ade_extras);

		// Dumps the global request configuration that init and set_test_devices change, which
		// helps confirm that test devices and ratings took effect.
		if (debug_mode == true)
		{
			RequestConfiguration requestConfiguration = MobileAds.getRequestConfiguration();
			print_debug("RequestConfiguration.getMaxAdContentRating: " + requestConfiguration.getMaxAdContentRating());
			print_debug("RequestConfiguration.getTagForChildDirectedTreatment: " + requestConfiguration.getTagForChildDirectedTreatment());
			print_debug("RequestConfiguration.getTestDeviceIds: " + requestConfiguration.getTestDeviceIds().toString());
		}

		return builder;
	}




	/**
	 * Must run on the UI thread; destroy_banner and load_banner call it from inside runOnUiThread.
	 * It detaches the view from its parent before destroying it, then nulls adView so show, hide
	 * and the banner listener skip it.
	 */
	private void destroy_banner_view()
	{
		if (adView != null)
		{
			ViewGroup vg = (ViewGroup)(adView.getParent());
			vg.removeView(adView);
			vg.invalidate();
			adView.pause();
			adView.destroy();
			adView = null;
		}
	}




	// [Lua] open_ad_inspector()
	private class open_ad_inspector implements NamedJavaFunction
	{
		@Override
		public String getName()
		{ return "open_ad_inspector"; }

		/**
		 * Opens the SDK's inspector on the UI thread and returns no Lua values. The entry line
		 * prints whatever debug_mode is, but a closing error is logged only in debug mode.
		 */
		@Override
		public int invoke(LuaState L)
		{
			System.out.println(TAG + " open_ad_inspector");
			final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if (activity == null)
			{
				print_debug("No activity");
			}
			else
			{
				activity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						MobileAds.openAdInspector(activity, new OnAdInspectorClosedListener()
						{
							@Override
							public void onAdInspectorClosed(AdInspectorError ade)
							{
								if (ade != null)
								{
									print_debug("onAdInspectorClosed AdInspectorError: " + ade.getMessage());
								}
							}
						});
					}
				});
			}
			return 0;
		}
	}



	// [Lua] list_test_devices()
	private class list_test_devices implements NamedJavaFunction
	{
		@Override
		public String getName()
		{ return "list_test_devices"; }

		/**
		 * Prints the plugin's own map with System.out whatever debug_mode is; this is the map kept
		 * by set_test_devices, not the SDK's configuration. HashMap iteration order is
		 * unspecified.
		 */
		@Override
		public int invoke(LuaState L)
		{
			System.out.println(TAG + ">>> TEST DEVICES >>>");
			if (test_devices != null)
			{
				Iterator<Map.Entry<String, String>> it = test_devices.entrySet().iterator();
				String key;
				String value;
				Map.Entry<String, String> pair;
				while (it.hasNext())
				{
					pair = it.next();
					key = pair.getKey();
					value = pair.getValue();
					System.out.println(TAG + ": " + "test_device [" + key + "] = " + value);
				}
			}
			System.out.println(TAG + "<<< TEST DEVICES <<<");
			return 0;
		}
	}



	// [Lua] set_test_devices()
	private class set_test_devices implements NamedJavaFunction
	{
		@Override
		public String getName()
		{ return "set_test_devices"; }

		/**
		 * Takes a Lua table of device ids and rebuilds both test_devices and the SDK's test device
		 * list. Example: {"ID_A", 7, x="ID_B"} stores "1"->"ID_A" and "x"->"ID_B" and skips key 2
		 * because its value is a number. The SDK then gets [ID_A, ID_B] in map order. Returns no
		 * Lua values.
		 */
		@Override
		public int invoke(LuaState L)
		{
			try
			{
				print_debug("set_test_devices");

				// check parameter
				// A non-table argument throws before the old list is cleared; the exception is
				// caught below, and both the list and the SDK configuration stay as they were.
				L.checkType(1, LuaType.TABLE);

				// Cleared only after the type check succeeds. An exception later in the loop
				// leaves a partly rebuilt map while the SDK configuration stays unchanged.
				test_devices.clear();

				/* table is in the stack at index 1 */
				L.pushNil();  /* first key */
				// L.next pops the previous key and pushes the next key and value, which is why the
				// loop pops only the value at the end of each pass.
				while (L.next(1)) 
				{
					/* uses 'key' (at index -2) and 'value' (at index -1) */
					String key = null;
					String value = null;

					// Only string and number keys are accepted; other key types give null and
					// their entry is skipped.
					switch (L.type(-2))
					{
						case STRING:
							key = L.toString(-2);
							break;

						case NUMBER:
							// Number keys are truncated to integers, so an array-style table gives
							// keys "1", "2" and so on, and 2.5 becomes "2".
							key = Integer.toString(L.toInteger(-2));
							break;

						default:
							key = null;
							break;
					}

					if (key != null)
					{
						// Any value that is not a string, including a number id, becomes "" and is
						// dropped by the empty check below.
						switch (L.type(-1))
						{
							case STRING:
								value = L.toString(-1);
								break;

							default:
								value = "";
								break;
						}

						// Guards the equals call below against a null returned by toString.
						if (value == null)
						{
							value = "";
						}

						if (!value.equals("")) // don't add empty values!!
						{
							print_debug("add_test_device [" + key + "] = " + value);
							test_devices.put(key, value);
						}
					}

					/* removes 'value'; keeps 'key' for next iteration */
					L.pop(1);
				}

	
				// Starting from the current configuration keeps the content rating and
				// child-directed tag that init set.
				RequestConfiguration.Builder requestConfBuilder = MobileAds.getRequestConfiguration().toBuilder();

				// An empty map, for example after passing {}, clears the SDK test device list
				// rather than leaving the previous ids in place.
				if (test_devices.isEmpty() == false)
				{
					requestConfBuilder.setTestDeviceIds(new ArrayList<String>(test_devices.values()));
				}
				else
				{
					requestConfBuilder.setTestDeviceIds(null);
				}

				MobileAds.setRequestConfiguration(requestConfBuilder.build());
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			return 0;
		}
	}




	// [Lua] SetDebugMode(bool)
	private class SetDebugMode implements NamedJavaFunction
	{
		@Override
		public String getName()
		{ return "SetDebugMode"; }

		@Override
		public int invoke(LuaState L)
		{
			// Replaces the flag with the first argument; it affects only logging done after this
			// call.
			debug_mode = L.checkBoolean(1);
			return 0;
		}
	}


	/*****************************************************************************************************************************************
	********  Rewarded Video START
	******************************************************************************************************************************************/


	// [Lua] is_video_loaded()
	private class is_video_loaded implements NamedJavaFunction
	{
		@Override
		public String getName()
		{ return "is_video_loaded"; }

		/**
		 * Reports only whether rewarded_video is non-null, so a video that is on screen still
		 * counts as loaded until it is dismissed or fails to show.
		 */
		@Override
		public int invoke(LuaState L)
		{
			boolean loaded = false;
			if (rewarded_video != null)
			{
				loaded = true;
			}

			print_debug("is_video_loaded: " + loaded);
			L.pushBoolean(loaded);
			return 1;
		}
	}



	/**
	 * Turns full-screen callbacks into events. A full watch gives show_video_started, then
	 * show_video_finished from the reward listener, and no event on dismissal. Closing early gives
	 * show_video_started, then show_video_aborted.
	 */
	private class RewardedVideoShowListener extends FullScreenContentCallback
	{
		@Override
		public void onAdDismissedFullScreenContent()
		{
			print_debug("rewarded_video onAdDismissedFullScreenContent");

			// give_reward is set by onUserEarnedReward before the dismissal arrives, so false here
			// means the reward was not earned during this show.
			if (give_reward == false)
			{
				Map<String, String> coronaEvent = new HashMap<>();
				coronaEvent.put("provider", "admob");
				coronaEvent.put("type", "rewardedVideo");
				coronaEvent.put("status", "show_video_aborted");
				BL_Events.sendRuntimeEvent("AdmobEvent", coronaEvent);
			}

			// Resetting the flag and dropping the ad means each show needs a new load_video call.
			give_reward = false;
			rewarded_video = null;
		}

		@Override
		public void onAdFailedToShowFullScreenContent(AdError ade)
		{
			String error_msg = ade.getMessage();
			print_debug("rewarded_video onAdFailedToShowFullScreenContent: " + error_msg);

			Map<String, String> coronaEvent = new HashMap<>();
			coronaEvent.put("provider", "admob");
			coronaEvent.put("type", "rewardedVideo");
			coronaEvent.put("status", "show_error");
			coronaEvent.put("info", error_msg);
			BL_Events.sendRuntimeEvent("AdmobEvent", coronaEvent);

			// Clearing the ad lets load_video request a new one instead of reporting
			// already_loaded.
			rewarded_video = null;
		}

		@Override
		public void onAdShowedFullScreenContent()
		{
			print_debug("rewarded_video onAdShowedFullScreenContent");
			Map<String, String> coronaEvent = new HashMap<>();
			coronaEvent.put("provider", "admob");
			coronaEvent.put("type", "rewardedVideo");
			coronaEvent.put("status", "show_video_started");
			BL_Events.sendRuntimeEvent("AdmobEvent", coronaEvent);
		}

		@Override
		public void onAdClicked()
		{
			print_debug("rewarded_video onAdClicked");
			Map<String, String> coronaEvent = new HashMap<>();
			coronaEvent.put("provider", "admob");
			coronaEvent.put("type", "rewardedVideo");
			coronaEvent.put("status", "clicked");
			BL_Events.sendRuntimeEvent("AdmobEvent", coronaEvent);
		}
	}


	// [Lua] show_video()
	private class show_video implements NamedJavaFunction
	{
		@Override
		public String getName()
		{ return "show_video"; }

		/**
		 * Returns true as soon as the show is posted, even if no video is loaded; that case only
		 * logs "not ready" and sends no event.
		 */
		@Override
		public int invoke(LuaState L)
		{
			print_debug("show_video");

			final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if (activity == null)
			{
				print_debug("No activity");
				L.pushBoolean(false);
			}
			else
			{
				activity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						if (rewarded_video != null)
						{
							// A new callback is attached on each show, so each show starts with
							// its own listener.
							rewarded_video.setFullScreenContentCallback(new RewardedVideoShowListener());
							rewarded_video.show(activity, new OnUserEarnedRewardListener()
							{
								@Override
								public void onUserEarnedReward(RewardItem rewardItem)
								{
									print_debug("rewarded_video onUserEarnedReward");
									// Set before the dismissal callback runs, which is what stops
									// the aborted event for a completed view.
									give_reward = true;

									Map<String, String> coronaEvent = new HashMap<>();
									coronaEvent.put("provider", "admob");
									coronaEvent.put("type", "rewardedVideo");
									coronaEvent.put("status", "show_video_finished");
									BL_Events.sendRuntimeEvent("AdmobEvent", coronaEvent);

								}
							});
						}
						else
						{
							print_debug("rewarded_video not ready");
						}
					}
				});
				L.pushBoolean(true);
			}
			return 1;
		}
	}



	// [Lua] load_video()
	private class load_video implements NamedJavaFunction
	{
		@Override
		public String getName()
		{ return "load_video"; }

		/**
		 * The first argument is the ad unit id, with "" as the default. It returns true when a
		 * request was posted or an ad was already present, and false when there is no activity.
		 */
		@Override
		public int invoke(LuaState L)
		{
			print_debug("load_video");
			final String admob_id = L.checkString(1, "");

			final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if (activity == null)
			{
				print_debug("No activity");
				L.pushBoolean(false);
			}
			else
			{
				// An already loaded video is not requested again. The loaded event carries info
				// "already_loaded" and the requested id, and it is sent from the calling thread
				// before the function returns.
				if (rewarded_video != null)
				{
					Map<String, String> coronaEvent = new HashMap<>();
					coronaEvent.put("provider", "admob");
					coronaEvent.put("type", "rewardedVideo");
					coronaEvent.put("status", "loaded");
					coronaEvent.put("info", "already_loaded");
					coronaEvent.put("id", admob_id);
					BL_Events.sendRuntimeEvent("AdmobEvent", coronaEvent);
				}
				else
				{


					activity.runOnUiThread(new Runnable()
					{
						public void run()
						{
							AdRequest.Builder adb;
							adb = newRequest();

							AdRequest adr = adb.build();
							RewardedAd.load(activity, admob_id, adr, new RewardedAdLoadCallback()
							{
								@Override
								public void onAdLoaded(RewardedAd ad)
								{
									print_debug("rewarded_video onAdLoaded");
									// Stored before the event is sent, so a Lua handler that
									// reacts to "loaded" finds is_video_loaded true.
									rewarded_video = ad;

									Map<String, String> coronaEvent = new HashMap<>();
									coronaEvent.put("provider", "admob");
									coronaEvent.put("type", "rewardedVideo");
									coronaEvent.put("status", "loaded");
									BL_Events.sendRuntimeEvent("AdmobEvent", coronaEvent);
								}

								@Override
								public void onAdFailedToLoad(LoadAdError lae)
								{
									String error_msg = lae.getMessage();
									print_debug("rewarded_video onAdFailedToLoad: " + error_msg);

									// Leaves the field null so is_video_loaded reports false and a
									// later load_video issues a fresh request.
									rewarded_video = null;

									Map<String, String> coronaEvent = new HashMap<>();
									coronaEvent.put("provider", "admob");
									coronaEvent.put("type", "rewardedVideo");
									coronaEvent.put("status", "noads");
									coronaEvent.put("info", error_msg);
									BL_Events.sendRuntimeEvent("AdmobEvent", coronaEvent);
								}
							});
						}
					});


				}
				L.pushBoolean(true);
			}
			return 1;
		}
	}

	/*****************************************************************************************************************************************
	********  Rewarded Video END
	******************************************************************************************************************************************/











	/*****************************************************************************************************************************************
	********  Banner START
	******************************************************************************************************************************************/


	private class BannerListener extends AdListener
	{
		@Override
		public void onAdImpression()
		{
		}

		/**
		 * Sets the view to GONE first and makes it visible only if banner_visibility is still
		 * true, so a hide_banner issued while the ad was loading wins. The event adds the size
		 * name, dp width and height, and pixel sizes when an activity exists. Example: a 320x50
		 * banner at density 2.0 reports 640x100 pixels.
		 */
		@Override
		public void onAdLoaded()
		{
			Map<String, String> coronaEvent = new HashMap<>();
			coronaEvent.put("provider", "admob");
			coronaEvent.put("type", "banner");
			coronaEvent.put("status", "loaded");

			// adView can be null here if the banner was destroyed or replaced before this callback
			// ran.
			if (adView != null)
			{
				adView.setVisibility(View.GONE);

				if (banner_visibility == true)
				{
					adView.setVisibility(View.VISIBLE);
				}
			}

			if (adView != null)
			{
				AdSize bannerSize = adView.getAdSize();
				if (bannerSize != null)
				{
					coronaEvent.put("size", bannerSize.toString());
					coronaEvent.put("width", String.valueOf(bannerSize.getWidth()));
					coronaEvent.put("height", String.valueOf(bannerSize.getHeight()));

					// Get a reference to the current Corona activity.
					final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
					// Without an activity the pixel_width and pixel_height keys are left out,
					// while the dp sizes are still sent.
					if (coronaActivity != null)
					{
						coronaEvent.put("pixel_width", String.valueOf(bannerSize.getWidthInPixels(coronaActivity)));
						coronaEvent.put("pixel_height", String.valueOf(bannerSize.getHeightInPixels(coronaActivity)));
					}
				}
			}

			BL_Events.sendRuntimeEvent("AdmobEvent", coronaEvent);
		}

		/**
		 * The failed view stays attached and referenced; only a noads event with the SDK message
		 * is sent.
		 */
		@Override
		public void onAdFailedToLoad(LoadAdError lae)
		{
			Map<String, String> coronaEvent = new HashMap<>();
			coronaEvent.put("provider", "admob");
			coronaEvent.put("type", "banner");
			coronaEvent.put("status", "noads");
			coronaEvent.put("info", lae.getMessage());

			BL_Events.sendRuntimeEvent("AdmobEvent", coronaEvent);
		}

		@Override
		public void onAdOpened()
		{
			Map<String, String> coronaEvent = new HashMap<>();
			coronaEvent.put("provider", "admob");
			coronaEvent.put("type", "banner");
			coronaEvent.put("status", "opened");
			BL_Events.sendRuntimeEvent("AdmobEvent", coronaEvent);
		}

		@Override
		public void onAdClicked()
		{
			Map<String, String> coronaEvent = new HashMap<>();
			coronaEvent.put("provider", "admob");
			coronaEvent.put("type", "banner");
			coronaEvent.put("status", "clicked");
			BL_Events.sendRuntimeEvent("AdmobEvent", coronaEvent);
		}

		@Override
		public void onAdClosed()
		{
			Map<String, String> coronaEvent = new HashMap<>();
			coronaEvent.put("provider", "admob");
			coronaEvent.put("type", "banner");
			coronaEvent.put("status", "closed");
			BL_Events.sendRuntimeEvent("AdmobEvent", coronaEvent);
		}
	}



	// [Lua] destroy_banner()
	private class destroy_banner implements NamedJavaFunction
	{
		@Override
		public String getName()
		{ return "destroy_banner"; }

		/**
		 * Posts the teardown and returns true; with no banner, destroy_banner_view does nothing.
		 */
		@Override
		public int invoke(LuaState L)
		{
			print_debug("destroy_banner");

			final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if (activity == null)
			{
				print_debug("No activity");
				L.pushBoolean(false);
			}
			else
			{
				activity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						destroy_banner_view();
					}
				});
				L.pushBoolean(true);
			}
			return 1;
		}
	}


	// [Lua] hide_banner()
	private class hide_banner implements NamedJavaFunction
	{
		@Override
		public String getName()
		{ return "hide_banner"; }

		/**
		 * The flag is set inside the posted runnable, so runnables run in the order they were
		 * posted. load_banner followed by hide_banner first sets the flag true and then false, and
		 * onAdLoaded keeps the banner hidden.
		 */
		@Override
		public int invoke(LuaState L)
		{
			print_debug("hide_banner");

			final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if (activity == null)
			{
				print_debug("No activity");
				L.pushBoolean(false);
			}
			else
			{
				activity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						// Kept even when no banner exists yet, but the next load_banner sets it
						// back to true.
						banner_visibility = false;

						if (adView != null)
						{
							adView.setVisibility(View.GONE);
						}
					}
				});
				L.pushBoolean(true);
			}
			return 1;
		}
	}





	// [Lua] show_banner()
	private class show_banner implements NamedJavaFunction
	{
		@Override
		public String getName()
		{ return "show_banner"; }

		/**
		 * Sets the flag for a banner still loading, so onAdLoaded will show it; the returned true
		 * only means the change was posted.
		 */
		@Override
		public int invoke(LuaState L)
		{
			print_debug("show_banner");

			final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if (activity == null)
			{
				print_debug("No activity");
				L.pushBoolean(false);
			}
			else
			{
				activity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						banner_visibility = true;

						if (adView != null)
						{
							adView.setVisibility(View.VISIBLE);
						}
					}
				});
				L.pushBoolean(true);
			}
			return 1;
		}
	}




	// [Lua] load_banner()
	private class load_banner implements NamedJavaFunction
	{
		@Override
		public String getName()
		{ return "load_banner"; }

		/**
		 * Arguments: 1 ad unit id, 5 position ("bottom", anything else means top), 7 size name, 8
		 * and 9 width and height in dp for CUSTOM and CALCULATED, 10 top margin. Returns true once
		 * the banner creation is posted.
		 */
		@Override
		public int invoke(LuaState L)
		{
			print_debug("load_banner");

			final String admob_id = L.checkString(1, "");

			// arguments 2-4 and 6 are checked but not used
			L.checkBoolean(2, false);
			L.checkBoolean(3, false);
			L.checkBoolean(4, false);
			final String banner_position = L.checkString(5, "top");
			L.checkString(6, "portrait"); // "portrait" or "landscape"
			final String banner_size = L.checkString(7, "SMART_BANNER");
			final int banner_width = L.checkInteger(8, 320);
			final int banner_height = L.checkInteger(9, 50);
			final int margin_top = L.checkInteger(10, 0);
			print_debug("banner_size: " + banner_size);

			if ((banner_size.equals("CUSTOM")) || (banner_size.equals("CALCULATED")))
			{
				print_debug("banner_width:  " + banner_width);
				print_debug("banner_height: " + banner_height);
			}

			final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if (activity == null)
			{
				print_debug("No activity");
				L.pushBoolean(false);
			}
			else
			{
				activity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						// Each new banner starts visible, whatever earlier hide_banner calls set.
						banner_visibility = true;

						// remove other banner views...
						if (adView != null)
						{
							// Replaces any existing banner, so only one banner view stays in the
							// overlay.
							destroy_banner_view();
						}

						// create a new banner view
						adView = new AdView(activity);

						AdSize size = null;
						switch (banner_size)
						{
							case "BANNER":
								size = AdSize.BANNER;
								break;
							case "LARGE_BANNER":
								size = AdSize.LARGE_BANNER;
								break;
							case "MEDIUM_RECTANGLE":
								size = AdSize.MEDIUM_RECTANGLE;
								break;
							case "LEADERBOARD":
								size = AdSize.LEADERBOARD;
								break;
							case "FULL_BANNER":
								size = AdSize.FULL_BANNER;
								break;
							case "SMART_BANNER":
								size = AdSize.SMART_BANNER;
								break;
							case "FLUID":
								size = AdSize.FLUID;
								break;
							case "CUSTOM":
								size = new AdSize(banner_width, banner_height);
								break;
							case "CALCULATED":
							{
								// scale the requested size to the full screen width in dp
								Resources resources = activity.getResources();
								DisplayMetrics displayMetrics = resources.getDisplayMetrics();

								// Example: 1080 pixels at density 3.0 gives 360 dp. With 320x50
								// the scale is 1.125, so the size becomes 360x56 after flooring
								// 56.25. The width always comes out as the screen width in dp,
								// floored, and the height keeps the given ratio.
								float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
								float adStandardWidth = banner_width;
								float scale_factor_x = dpWidth / adStandardWidth;
 
								int adjustedWidth = (int) Math.floor(scale_factor_x * banner_width);
								int relHeight = (int) Math.floor(scale_factor_x * banner_height);

								print_debug("calculated size: " + adjustedWidth + " x " + relHeight + " ratio = " + scale_factor_x);
								size = new AdSize(adjustedWidth, relHeight);
								break;
							}
							// Unknown size names fall back to SMART_BANNER, the same as the
							// default for argument 7.
							default:
								size = AdSize.SMART_BANNER;
								break;
						}

						adView.setAdSize(size);
						adView.setAdUnitId(admob_id);

						// add the banner to the current Activity
						FrameLayout.LayoutParams adParams;

						// The banner is added to the Corona activity's overlay frame and centred
						// horizontally at the top or the bottom.
						FrameLayout fl = activity.getOverlayView();
						if (banner_position.equals("bottom"))
						{
							adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
						}
						else
						{
							adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);

							print_debug("banner margin top: " + margin_top);

							// FrameLayout margins are in pixels, not dp, and the margin applies
							// only to the top position; bottom banners ignore argument 10.
							if (margin_top != 0)
							{
								adParams.topMargin = margin_top;
							}
						}

						fl.addView(adView, adParams);

						// create new request
						AdRequest.Builder adb;
						adb = newRequest();
						AdRequest adRequest = adb.build(); //build a new ad request
						adView.loadAd(adRequest); // request a new ad for the banner from the SDK

						// add an event listener...
						BannerListener adl;
						adl = new BannerListener();
						adView.setAdListener(adl);
					}
				});
				L.pushBoolean(true);
			}
			return 1;
		}
	}

	/*****************************************************************************************************************************************
	********  Banner END
	******************************************************************************************************************************************/



	/*****************************************************************************************************************************************
	********  Interstitial START
	******************************************************************************************************************************************/


	// [Lua] is_interstitial_loaded()
	private class is_interstitial_loaded implements NamedJavaFunction
	{
		@Override
		public String getName()
		{ return "is_interstitial_loaded"; }

		/**
		 * Reports only whether interstitial is non-null, which holds from a successful load until
		 * dismissal or a failed show.
		 */
		@Override
		public int invoke(LuaState L)
		{
			boolean loaded = false;
			if (interstitial != null)
			{
				loaded = true;
			}

			print_debug("is_interstitial_loaded: " + loaded);
			L.pushBoolean(loaded);
			return 1;
		}
	}


	// [Lua] show_interstitial()
	private class show_interstitial implements NamedJavaFunction
	{
		@Override
		public String getName()
		{ return "show_interstitial"; }

		/**
		 * Returns true once the show is posted, even if no interstitial is loaded; that case only
		 * logs and sends no event.
		 */
		@Override
		public int invoke(LuaState L)
		{
			print_debug("show_interstitial");

			final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if (activity == null)
			{
				print_debug("No activity");
				L.pushBoolean(false);
			}
			else
			{
				activity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						if (interstitial != null)
						{
							// A new callback is attached for each show, so the close or error of
							// this show clears the field.
							interstitial.setFullScreenContentCallback(new InterstitialShowListener());
							interstitial.show(activity); // show the ad
						}
						else
						{
							print_debug("interstitial not ready");
						}
					}
				});
				L.pushBoolean(true);
			}
			return 1;
		}
	}


	/**
	 * Maps full-screen callbacks to interstitial events: shown becomes "opened" and dismissed
	 * becomes "closed". Dismissal and a failed show both clear the field, so the next show needs a
	 * new load_interstitial.
	 */
	private class InterstitialShowListener extends FullScreenContentCallback
	{
		@Override
		public void onAdDismissedFullScreenContent()
		{
			print_debug("interstitial onAdDismissedFullScreenContent");
			Map<String, String> coronaEvent = new HashMap<>();
			coronaEvent.put("provider", "admob");
			coronaEvent.put("type", "interstitial");
			coronaEvent.put("status", "closed");
			BL_Events.sendRuntimeEvent("AdmobEvent", coronaEvent);

			interstitial = null;
		}

		@Override
		public void onAdFailedToShowFullScreenContent(AdError ade)
		{
			String error_msg = ade.getMessage();
			print_debug("interstitial onAdFailedToShowFullScreenContent: " + error_msg);

			Map<String, String> coronaEvent = new HashMap<>();
			coronaEvent.put("provider", "admob");
			coronaEvent.put("type", "interstitial");
			coronaEvent.put("status", "show_error");
			coronaEvent.put("info", error_msg);
			BL_Events.sendRuntimeEvent("AdmobEvent", coronaEvent);

			interstitial = null;
		}

		@Override
		public void onAdShowedFullScreenContent()
		{
			print_debug("interstitial onAdShowedFullScreenContent");
			Map<String, String> coronaEvent = new HashMap<>();
			coronaEvent.put("provider", "admob");
			coronaEvent.put("type", "interstitial");
			coronaEvent.put("status", "opened");
			BL_Events.sendRuntimeEvent("AdmobEvent", coronaEvent);
		}

		@Override
		public void onAdClicked()
		{
			print_debug("interstitial onAdClicked");
			Map<String, String> coronaEvent = new HashMap<>();
			coronaEvent.put("provider", "admob");
			coronaEvent.put("type", "interstitial");
			coronaEvent.put("status", "clicked");
			BL_Events.sendRuntimeEvent("AdmobEvent", coronaEvent);
		}
	}

	// [Lua] load_interstitial()
	private class load_interstitial implements NamedJavaFunction
	{
		@Override
		public String getName()
		{ return "load_interstitial"; }

		/**
		 * Works the same way as load_video: the first argument is the ad unit id, an ad already
		 * present produces an immediate already_loaded event, and otherwise a request built by
		 * newRequest is posted to the UI thread.
		 */
		@Override
		public int invoke(LuaState L)
		{
			print_debug("load_interstitial");
			final String admob_id = L.checkString(1, "");

			final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if (activity == null)
			{
				print_debug("No activity");
				L.pushBoolean(false);
			}
			else
			{
				// No second request is made while an interstitial is waiting. The event repeats
				// the requested id even if it differs from the id the stored ad was loaded with.
				if (interstitial != null)
				{
					Map<String, String> coronaEvent = new HashMap<>();
					coronaEvent.put("provider", "admob");
					coronaEvent.put("type", "interstitial");
					coronaEvent.put("status", "loaded");
					coronaEvent.put("info", "already_loaded");
					coronaEvent.put("id", admob_id);
					BL_Events.sendRuntimeEvent("AdmobEvent", coronaEvent);
				}
				else
				{

					activity.runOnUiThread(new Runnable()
					{
						public void run()
						{
							AdRequest.Builder adb;
							adb = newRequest();

							AdRequest adr = adb.build();
							InterstitialAd.load(activity, admob_id, adr, new InterstitialAdLoadCallback()
							{
								@Override
								public void onAdLoaded(InterstitialAd ad)
								{
									print_debug("interstitial onAdLoaded");
									// Stored before the event is sent, so a Lua handler that
									// reacts to "loaded" can call show_interstitial right away.
									interstitial = ad;

									Map<String, String> coronaEvent = new HashMap<>();
									coronaEvent.put("provider", "admob");
									coronaEvent.put("type", "interstitial");
									coronaEvent.put("status", "loaded");
									BL_Events.sendRuntimeEvent("AdmobEvent", coronaEvent);
								}

								@Override
								public void onAdFailedToLoad(LoadAdError lae)
								{
									String error_msg = lae.getMessage();
									print_debug("interstitial onAdFailedToLoad: " + error_msg);

									interstitial = null;

									Map<String, String> coronaEvent = new HashMap<>();
									coronaEvent.put("provider", "admob");
									coronaEvent.put("type", "interstitial");
									coronaEvent.put("status", "noads");
									coronaEvent.put("info", error_msg);
									BL_Events.sendRuntimeEvent("AdmobEvent", coronaEvent);
								}
							});
						}
					});


				}
				L.pushBoolean(true);
			}
			return 1;
		}
	}

	/*****************************************************************************************************************************************
	********  Interstitial END
	******************************************************************************************************************************************/



	// [Lua] init()
	private class init implements NamedJavaFunction
	{
		@Override
		public String getName()
		{ return "init"; }

		/**
		 * Arguments: 1 app id, 2 GDPR consent, 3 GDPR request flag. The GDPR flags are stored
		 * before the activity check, so they apply to later requests even when init returns false.
		 */
		@Override
		public int invoke(LuaState L)
		{
			print_debug("init: " + PLUGIN_VERSION);

			final String app_id;
			app_id = L.checkString(1, "");

			final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

			gdpr_consent = L.checkBoolean(2, false);
			gdpr_request = L.checkBoolean(3, false);

			if (activity == null)
			{
				print_debug("No activity");
				L.pushBoolean(false);
			}
			else
			{
				activity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						// The app id is only tested for emptiness and logged; it is not passed to
						// MobileAds.initialize. An empty id skips configuration and
						// initialization, yet init still returns true.
						if (app_id.equals("") == false)
						{
							// set max ads content rating to "G" and tag requests as child-directed
							RequestConfiguration.Builder requestConfBuilder = MobileAds.getRequestConfiguration().toBuilder();
							requestConfBuilder.setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G);
							requestConfBuilder.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE);
							// Applied before initialize, so these settings are in place for the
							// first request; set_test_devices later keeps them because it also
							// starts from toBuilder.
							MobileAds.setRequestConfiguration(requestConfBuilder.build());

							// Initialization completes asynchronously; the completion only logs,
							// and no runtime event tells Lua that it finished.
							MobileAds.initialize(activity, new OnInitializationCompleteListener()
							{
								@Override
								public void onInitializationComplete(InitializationStatus initializationStatus)
								{
									print_debug("AdMob init complete: " + initializationStatus.toString());

									if (debug_mode == true)
									{
										RequestConfiguration requestConfiguration = MobileAds.getRequestConfiguration();
										print_debug("RequestConfiguration.getMaxAdContentRating: " + requestConfiguration.getMaxAdContentRating());
										print_debug("RequestConfiguration.getTagForChildDirectedTreatment: " + requestConfiguration.getTagForChildDirectedTreatment());
									}
								}
							});

							print_debug("initialize with app_id: " + app_id);
							print_debug("AdMob SDK version: " + MobileAds.getVersion());
							print_debug("gdpr request: " + gdpr_request + " - consent: " + gdpr_consent);
						}
						else
						{
							print_debug("No app_id passed to init");
						}
					}
				});
				L.pushBoolean(true);
			}
			return 1;
		}
	}

}
