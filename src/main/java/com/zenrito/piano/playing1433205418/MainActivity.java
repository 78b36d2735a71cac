/*
 * Runs a web-based app inside a WebView and layers AdMob, MoPub and StartApp ads on top of it, as
 * banners, in-content interstitials and an exit ad. onCreate must run first. It loads config,
 * which the ad methods dereference, and builds the start URL from string resources plus language,
 * version, SDK and ad-keyword query parameters. Page JavaScript drives much of the behaviour
 * through the "Android" bridge: it picks networks, preloads or shows ads, sets keywords, and sends
 * commands such as share, rate, email or YouTube links. Per-slot network fields are filled by
 * loadAdNetwork and cleared by showAdNetwork, and adsReady throttles shows. Back presses,
 * fullscreen-video exits and YouTube plays count as content events that trigger ads by a
 * first/cadency rule.
 */
package com.zenrito.piano.playing1433205418;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.keyes.youtube.OpenYouTubePlayerActivity;
import com.mopub.mobileads.MoPubView;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.banner.Banner;
import com.tjeannin.apprate.AppRate;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Both MoPub interstitials (interstitialAd and exitAd) report to this activity as listener, so
 * each callback compares the instance it receives to tell the two slots apart.
 */
@SuppressLint("SetJavaScriptEnabled")
public class MainActivity  extends Activity  implements MoPubInterstitial.InterstitialAdListener{

	/**
	 * Stays null when onCreate finds no network, which is why onKeyDown and onBackPressed test it
	 * before use.
	 */
	private WebView mainWebView;
	/**
	 * Shows the bundled loading page while the main site loads.
	 */
	private WebView loadingWebView;
	private ProgressBar loadingBar;
	/**
	 * Holds the settings of whichever WebView was configured last; onCreate configures the loading
	 * view first, so it ends up holding the main view's settings.
	 */
	private WebSettings webSettings;

	//Fullscreen variables
	private VideoView videoView;
	/**
	 * mainLayout and fullscreenContainer are captured in onShowCustomView so the normal layout can
	 * be restored afterwards; a non-null fullscreenContainer means fullscreen mode, and
	 * onBackPressed checks that first.
	 */
	private LinearLayout mainLayout;
	private FrameLayout fullscreenContainer;
	private WebChromeClient.CustomViewCallback customViewCallback;

	private ProgressBar horizontalProgressBar; //Page loading progress

	/**
	 * Set to this in onCreate; the dialog click handlers cast it back to Activity to finish it.
	 */
	Context context;	
	boolean debugMode;

	private boolean contentAdsEnabled;

	/**
	 * First is the event count at which a one-off ad fires, and it is zeroed once used; cadency
	 * fires an ad every Nth event, and 0 disables cadency. All four stay 0 unless adsContentSet is
	 * "1".
	 */
	private int contentAdFirst, contentAdCadency, backAdFirst,backAdCadency;
	/**
	 * Content and back counters are reset to 0 whenever showAdNetwork passes through its show
	 * path, so cadency counts from the last ad, not from launch.
	 */
	private int contentCounter=0;
	private int backCounter=0;

	/**
	 * Created and loaded in onCreate; its exitNetwork, contentNetwork and bannerNetwork names and
	 * per-network ids feed every ad call.
	 */
	AdsConfig config;

	/*
	 * Test mode flags passed to the ad loaders
	 */

	static boolean testModeInterstitial = true;
	static boolean testModeExit = false;
	static boolean testModeAdmob = true;
	/**
	 * testModeInterstitial and testModeBanner are the two flags passed to AdmobInterstitial.load
	 * for both slots.
	 */
	static boolean testModeBanner = false;

	/*
	 * Network currently loaded for each ad slot, used to avoid loading
	 * the same network twice
	 */

	public String bannerNetwork = "";
	/**
	 * Empty means nothing is preloaded for that slot. loadAdNetwork returns early when the slot
	 * already names the requested network, and showAdNetwork clears the slot after a show so the
	 * next show loads afresh.
	 */
	public String interstitialNetwork = "";
	public String exitNetwork = "";

	/*
	 * Separate AdMob interstitials for content ads and for the exit ad
	 */

	public AdmobInterstitial admobInterstitialAd;
	/**
	 * Created lazily by loadAdNetwork; showAdNetwork always calls loadAdNetwork first for a new
	 * slot, so these exist before it dereferences them.
	 */
	public AdmobInterstitial admobExitAd;
	MoPubView mopubView;
	/**
	 * Replaced by a new instance on every content load; exitAd is created once and reused.
	 */
	MoPubInterstitial interstitialAd;
	MoPubInterstitial exitAd;

	/**
	 * A fresh AdMob banner view is created each time loadBannerNetwork switches to "admob".
	 */
	AdView adView;

	/*
	 * Exit and interstitial ad state
	 */

	public boolean exitPending = false;
	/**
	 * Set when a content show is requested before the MoPub interstitial is ready;
	 * onInterstitialLoaded then shows it as soon as it arrives.
	 */
	public boolean interstitialPending = false;
	/**
	 * onInterstitialLoaded shows exitAd when this or exitPending is set.
	 */
	public boolean exitAdRequested = false;

	/*
	 * Set when a MoPub ad failed to load or timed out
	 */

	public boolean exitAdFailed = false;
	/**
	 * Makes showAdNetwork call forceRefresh on the next content request; a successful show clears
	 * it again.
	 */
	public boolean interstitialFailed = false;

	/*
	 * Network of the content ad waiting to be shown
	 */

	public String pendingContentAd = "";

	/**
	 * Tracks whether the MoPub banner view has already been inflated into mainView.
	 */
	MoPubHelper mopubHelper;

	// URL loaded in the main WebView
	String webUrl;

	/**
	 * Comma-separated key:value pairs, for example "wifi:no,package:p,mcc:123,mnc:45", passed to
	 * MoPub and, in onCreate, turned into query parameters.
	 */
	public String adKeywords = "";
	/**
	 * Appended to adKeywords as-is with no separator, so a value needs its own leading comma to
	 * stay a separate pair.
	 */
	public String extraKeywords= "";

	/**
	 * Built at field initialisation with this activity; onResume forwards lifecycle calls to it.
	 */
	private StartAppAd startAppAd = new StartAppAd(this);

	private View bannerView;

	/**
	 * The constructor initialises the StartApp SDK with ids from config, so it may only be built
	 * after onCreate has loaded config.
	 */
	private class StartAppHelper {
		public boolean initialized = false;

		public StartAppHelper() {
			StartAppAd.init(context, config.startAppDevId, config.startAppAppId);
		}

		private Banner banner;

		/**
		 * Appends the banner to mainView and sets initialized; loadBannerNetwork calls this only
		 * while initialized is false, so the banner is added once and afterwards only shown or
		 * hidden through its visibility.
		 */
		void addBanner(Context context) {
			LinearLayout mainView = ((LinearLayout) findViewById(R.id.mainView));

			// Create a new Banner object to add
			banner = new Banner(context);
			// Align the new Banner at the bottom and in the center of the screen
			RelativeLayout.LayoutParams bannerParameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
			bannerParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mainView.addView(banner, bannerParameters);
			initialized = true;

		}
	}

	/**
	 * An action of "exit" selects the exit slot and any other value selects the content slot. The
	 * early return keeps repeated preloads for the same network from starting a second load. On
	 * success the slot field records the network, which is what later lets showAdNetwork skip
	 * reloading.
	 */
	public void loadAdNetwork(String networkID, String action) {

		if(action.equals("exit")){
			if(exitNetwork.equals(networkID)){
				return;
			}
		} else {
			if(interstitialNetwork.equals(networkID)){
				return;
			}
		}

		// Never recorded in a slot, so every request for it comes back here and does nothing.
		if(networkID.equals("just_a_dummy_network")){
			return;
		}

		// Each slot reuses one AdmobInterstitial object and calls load on it again each time the
		// slot is refilled.
		if (networkID.equals("admob")) { 
			if(action.equals("exit")){
				if(admobExitAd == null){
					admobExitAd = new AdmobInterstitial();
				}

				admobExitAd.load(this, config.admobExitId, testModeInterstitial,testModeBanner);
				exitNetwork = "admob";
			}  else {

				if(admobInterstitialAd == null){
					admobInterstitialAd = new AdmobInterstitial();
				}
				admobInterstitialAd.load(this, config.admobInterstitialId, testModeInterstitial,testModeBanner);
				interstitialNetwork = "admob";
			}
		} else if (networkID.equals("startapp")) {

			if(startAppHelper == null){
				startAppHelper = new StartAppHelper();
			}

			if(action.equals("exit")){
				exitNetwork = "startapp";
			} else {
				interstitialNetwork = "startapp";
			}

		} else if (networkID.equals("mopub")) {

			if(action.equals("exit")){
				if(exitAd == null){
					exitAd = new MoPubInterstitial(this,config.mopubExitId);
				}

				// Keywords and the listener are set before load so the request carries them and
				// the load callbacks reach this activity.
				exitAd.setKeywords(adKeywords);
				exitAd.setInterstitialAdListener(this);
				exitAd.load();	
				exitNetwork = "mopub";
			} else {
				interstitialAd = new MoPubInterstitial(this,config.mopubInterstitialId);
				interstitialAd.setKeywords(adKeywords);
				interstitialAd.setInterstitialAdListener(this);
				interstitialAd.load();
				interstitialNetwork = "mopub";
			}			
		} else if (networkID.equals("leadbolt")) { 

			interstitialNetwork = "leadbolt";

			if(action.equals("exit")){
				exitNetwork = "leadbolt";
			} else {
				interstitialNetwork = "leadbolt";
			}
		}
	}

	/**
	 * Setup runs in this order: resources and config, layout, network check, ad scheduling, URL
	 * construction, the two WebViews, an optional start ad, then content-ad settings and the
	 * rating prompt. Any step that throws stops everything after it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any casing of "true" in the resource turns debug mode on.
		debugMode =  getString(R.string.debug).equalsIgnoreCase("true");
		// The initial value comes from resources; the page can replace it later through
		// setPostloadScriptURL.
		postLoadScriptUrl = getString(R.string.postLoadScript);

		// Config must be loaded before any ad call, because loadAdNetwork, showAdNetwork and
		// loadBannerNetwork read ids and network names from it.
		config = new AdsConfig();

		config.load(this);
		mopubHelper = new MoPubHelper();

		String defaultLayout = getString(R.string.defaultLayout);					
		// Window features have to be requested before setContentView, so this line must stay above
		// the next one.
		this.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		// The layout is looked up by the name held in the defaultLayout string rather than by a
		// fixed id.
		setContentView(getResources().getIdentifier(defaultLayout, "layout", getPackageName()));
		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_launcher);
		context = this;		
		try {
			// Without a connection only an alert is shown and onCreate returns. mainWebView stays
			// null, the progress bar and content-ad settings are never read, and no rating prompt
			// is set up.
			if (!isNetworkAvailable()) {
				AlertHelper.showAlert(context, "", getString(R.string.internetConnection));
				return;
			} else {
				// Load the default ads after the configured delay
				int seconds_to_load_default_ads = Integer.valueOf(getString(R.string.secondsToLoadDefaultAds));

				scheduleAds(seconds_to_load_default_ads*1000);

				String domain = getString(R.string.domain);
				String currentFolder = getString(R.string.subDir);
				// Holds the integer versionCode as text, for example 12 becomes "12".
				String currentVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode+"";
				// This local shadows the extraKeywords field: it comes from the webExtrasUrl
				// resource and is prepended to the query, and is unrelated to the ad keywords.
				String extraKeywords = getString(R.string.webExtrasUrl);
				String query;

				// Both branches build the same base URL and differ only in the lang value: the
				// forced language, or the device locale.
				if(getString(R.string.forceLanguage).length() > 0){
					webUrl = getString(R.string.webUrl,domain,currentFolder);
					query = "lang="+getString(R.string.forceLanguage)+"&v="+currentVersionName;
				} else {
					webUrl = getString(R.string.webUrl,domain,currentFolder);
					query = "lang="+Locale.getDefault().getLanguage()+"&v="+currentVersionName;
				}

				//version sdk
				String version = Build.VERSION.RELEASE;
				query += "&sdk=" + version;

				//CHECK VERSION D'AQUEST FRAMEWORK
				String framework = getString(R.string.frameworkVersion);
				query +="&framework="+framework;

				//YOUTUBE?
				query += "&ytube=1";
				query += "&otube=1";

				//Keywords, adKeywords & extraKeywords
				if(adKeywords.length()==0){
					buildAdKeywords();
				}					

				// Turns the keyword list into query pairs, so "wifi:no,package:p,mcc:123,mnc:45"
				// becomes "wifi=no&package=p&mcc=123&mnc=45".
				String keywordsDetails = adKeywords.replace(",", "&").replace(":", "=");
				query += "&"+keywordsDetails;

				if(!extraKeywords.isEmpty()){
					// Prepending puts the resource's extra parameters before the generated ones.
					query = extraKeywords + "&" + query;
				}

				// The string returned by InstallInfo.get is sent as the install parameter.
				String sApplicationStore = InstallInfo.get(this);

				query += "&install=" + sApplicationStore;

				// Append the parameters to the URL's query string
				if(!webUrl.contains("?")){
					// Chooses the separator: a base URL without "?" gets "?lang=...", and one that
					// already has a query gets "&lang=...".
					webUrl += "?";
					webUrl += query;
				} else {
					webUrl += "&" + query;
				}

				// The loading page is set up first so it can be visible while the main WebView
				// fetches the site.
				loadLoadingWebView();

				loadMainWebView(webUrl);

				String defaultUserAgent = getString(R.string.defaultUserAgent);

				// An empty defaultUserAgent resource keeps the WebView's own user agent.
				if(defaultUserAgent.length() > 0){
					mainWebView.getSettings().setUserAgentString(defaultUserAgent);
				}

				// An optional start ad goes through the content path right away; adsReady starts
				// true, so if adsDelay is positive this also opens the first throttle window.
				if(config.startNetwork!= null && config.startNetwork.length() > 0){
					showAdNetwork(config.startNetwork, "normal");
				}
			}

		} catch (Exception e) {
			// Any exception in setup, such as a non-numeric delay resource or missing package
			// info, ends up here and leaves the rest of onCreate unrun.
			AlertHelper.showAlert(context, "Ooops!", "Something failed. Please restart the application.");
			return;
		}

		horizontalProgressBar = (ProgressBar) this.findViewById(R.id.progressbar_Horizontal);
		// The chrome client drives the horizontal progress bar and fullscreen video, so the bar
		// has to be looked up before the client is attached.
		mainWebView.setWebChromeClient(new VideoChromeClient());


		// The four counters are parsed only when content ads are on; otherwise they stay 0 and
		// every counting block is skipped through contentAdsEnabled.
		contentAdsEnabled = getString(R.string.adsContentSet).equals("1");
		if(contentAdsEnabled){
			contentAdFirst = Integer.parseInt(getString(R.string.adsAftercontentFirst));
			contentAdCadency = Integer.parseInt(getString(R.string.adsAftercontentCadency));

			backAdFirst = Integer.parseInt(getString(R.string.adsAfterbackFirst));
			backAdCadency = Integer.parseInt(getString(R.string.adsAfterbackCadency));
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setMessage(getString(R.string.myCustomMessage))
		.setIcon(R.drawable.ic_launcher)
		.setTitle(getString(R.string.voteTitleMessage))
		.setPositiveButton(getString(R.string.positiveButton), null)
		.setNegativeButton(getString(R.string.negativeButton), null)
		.setNeutralButton(getString(R.string.neutralButton), null);


		// The prompt may appear from day zero, after the number of launches set in
		// launchesToFirstAppRate.
		new AppRate(this)
		.setCustomDialog(builder)
		.setMinDaysUntilPrompt(0L)
		.setMinLaunchesUntilPrompt(Integer.parseInt(getString(R.string.launchesToFirstAppRate)))
		.init();
	}

	/**
	 * When adsReady is false, an exit request falls back to the confirmation dialog and nothing
	 * else happens. Otherwise the method makes sure the slot is loaded, then shows the ad or marks
	 * it pending. It then clears the slot name so the next show reloads, resets both event
	 * counters, and blocks further shows for config.adsDelay milliseconds.
	 */
	public void showAdNetwork(String networkID, String action) {

		if (config == null) {
			return;
		}

		if(!adsReady){
			// Ads are paused: an exit request falls back to the exit dialog
			if(action.equals("exit")){
				showExitDialog();
			}
		}

		if(adsReady){

			// Loading first guarantees that the AdMob and MoPub objects dereferenced below exist
			// for this slot.
			if(action.equals("exit")){
				if(!exitNetwork.equals(networkID)){
					loadAdNetwork(networkID,action);
				}
			} else {
				if(!interstitialNetwork.equals(networkID)){
					loadAdNetwork(networkID,action);
				}
			}

			if(networkID.equals("just_a_dummy_network")){
				/*
				 * Dummy network: nothing to show
				 */
			} else if (networkID.equals("admob")) {

				if(action.equals("exit")){

					// A loaded exit ad is shown at once. After a failed load the ad is requested
					// again. Otherwise only the AdmobInterstitial's own exitPending field is set.
					if (admobExitAd.interstitial.isLoaded()) {
						admobExitAd.interstitial.show();
					} else {
						/*
						 * Not loaded yet: reload it or mark it as pending
						 */					   
						if(admobExitAd.failed){
							admobExitAd.load(this, config.admobExitId, testModeInterstitial,testModeBanner);
						} else {
							admobExitAd.exitPending=true;
						}
					} 
					// Clearing the slot makes the next exit request call loadAdNetwork again.
					exitNetwork = ""; 

				} else {

					if (admobInterstitialAd.interstitial.isLoaded()) {
						admobInterstitialAd.interstitial.show();
					} else {				   
						if(admobInterstitialAd.failed){
							admobInterstitialAd.load(this, config.admobInterstitialId, testModeInterstitial,testModeBanner);
						} else {
							admobInterstitialAd.interstitialPending = true;
						}
					} 

					interstitialNetwork = ""; 
				}
			} else if (networkID.equals("mopub")) {
				// A MoPub exit ad is not shown here: onBackPressed shows exitAd directly when it
				// is ready, and onInterstitialLoaded shows it later while exitPending is set.
				if(action.equals("exit")){
					exitNetwork = "";
				} else {

					// Right after loadAdNetwork the new instance is usually not ready yet, so the
					// pending flag hands the show to onInterstitialLoaded; after a failure,
					// forceRefresh requests it again.
					if (interstitialAd.isReady()) {
						interstitialAd.show();
						interstitialPending = false;
						interstitialFailed = false;
					} else {
						interstitialPending = true;
						if(interstitialFailed){
							interstitialAd.forceRefresh();	    		   
						}
					}

					interstitialNetwork = "";
				}				

			} else if (networkID.equals("startapp")) {

				// Shows the current StartApp ad and immediately fetches the next one for the
				// following call; an exit request also raises the confirmation dialog.
				startAppAd.showAd();
				startAppAd.loadAd();

				if(action.equals("exit")){
					showExitDialog();
				}			

			} else if (networkID.equals("leadbolt")) {
				/*
				 * Do Nothing
				 */
			} else {
				// An unrecognised network name still lets an exit request reach the confirmation
				// dialog.
				if(action.equals("exit")){
					showExitDialog();
				}
			}

			// Counters reset on every pass through here, even when the ad was only marked pending
			// rather than displayed.
			contentCounter = 0;
			backCounter = 0;

			// For example, an adsDelay of 30000 keeps adsReady false for 30 seconds. In that
			// window content requests are dropped, exit requests get the plain dialog, and
			// onBackPressed skips the exit-ad branch.
			if(config.adsDelay >0){
				adsReady = false;
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						adsReady = true;
					}
				}, config.adsDelay);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Forwards the resume event to the StartApp ad object.
		startAppAd.onResume();
	}

	/**
	 * Ignores empty ids and a missing config; otherwise stores whatever config.mergeNetwork
	 * returns for the id, the value 1 and the current exit network.
	 */
	public void setExitNetwork(String networkID){
		if(config==null||networkID.length()==0){
			return;
		}

		config.exitNetwork = config.mergeNetwork(networkID, 1, config.exitNetwork);
	}

	/**
	 * An empty id is replaced by the current content network before the merge.
	 */
	public void setContentAdNetwork(String networkID){

		if(networkID.length() == 0){
			networkID = config.contentNetwork;
		}
		config.contentNetwork = config.mergeNetwork(networkID, 1, config.contentNetwork);
	}

	/**
	 * For these two names only, the activity finishes instead of showing anything.
	 */
	public void finishOnNetwork(String networkID){
		if(networkID.equals("mobilecore") || networkID.equals("leadbolt")){
			finish();
		}
	}

	/**
	 * An empty id with no active banner falls back to config.bannerNetwork, recursing once with
	 * that non-empty name. "none" unloads the current banner. AdMob and MoPub are skipped when
	 * already active, whereas StartApp re-shows its banner on every call.
	 */
	public void loadBannerNetwork(String networkID){

		if(config==null){
			return;
		}

		if(networkID.length() == 0 && bannerNetwork.length() == 0 && config.bannerNetwork.length()>0){
			loadBannerNetwork(config.bannerNetwork);
		} else if(networkID.equals("none")){
			unloadBanner(bannerNetwork);
		} else if(networkID.equals("just_a_dummy_network")){		
			/*
			 * Dummy network: nothing to load
			 */
		} else if(networkID.equals("admob") && !bannerNetwork.equals("admob")){

			// The current banner is unloaded first so only one network's view is visible at a
			// time.
			unloadBanner(bannerNetwork);

			bannerNetwork = networkID;

			adView = new AdView(this);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId(config.admobBannerId);

			LinearLayout mainView = ((LinearLayout) findViewById(R.id.mainView));
			mainView.addView(adView);

			AdRequest adRequest = new AdRequest.Builder().build();		
			adView.loadAd(adRequest);

		} else if(networkID.equals("mopub") && !bannerNetwork.equals("mopub")){

			unloadBanner(bannerNetwork);

			// Keywords must exist before they are set on the view below.
			if(adKeywords.length()==0){
				buildAdKeywords();
			}

			// The MoPub view is inflated into mainView only once; afterwards it is found again
			// through R.id.adview.
			if(!mopubHelper.initialized){
				mopubHelper.createBanner();
			}

			bannerNetwork = networkID;

			mopubView = (MoPubView) findViewById(R.id.adview);
			mopubView.setVisibility(View.VISIBLE);
			mopubView.setKeywords(adKeywords); 
			mopubView.setAdUnitId(config.mopubBannerId); 
			mopubView.loadAd(); 

		} else if(networkID.equals("startapp")){

			unloadBanner(bannerNetwork);

			bannerNetwork = networkID;
			if(startAppHelper == null){
				startAppHelper = new StartAppHelper();
			}

			if(!startAppHelper.initialized){				
				startAppHelper.addBanner(this);
			}
			// The StartApp banner is shown by visibility and hidden again in unloadBanner.
			startAppHelper.banner.setVisibility(View.VISIBLE);


		} else if (networkID.equals("leadbolt") && !bannerNetwork.equals("leadbolt")){

			/*
			 * Leadbolt banners are not loaded here
			 */

		}
	}

	/**
	 * Hides and destroys the named banner view, and does nothing for an empty name. It does not
	 * change bannerNetwork; callers that switch networks assign it themselves afterwards.
	 */
	public void unloadBanner(String networkID){
		if(networkID.length()==0){
			return;
		}

		if(networkID.equals("admob")){
			adView.setEnabled(false);
			adView.setVisibility(LinearLayout.GONE);
			adView.destroy();
		} else if(networkID.equals("mopub")){
			mopubView = (MoPubView)findViewById(R.id.adview);
			mopubView.setVisibility(LinearLayout.GONE);
			mopubView.destroy();
		} else if(networkID.equals("startapp")){
			// The StartApp banner is only hidden, not destroyed, so loadBannerNetwork can show it
			// again.
			if(startAppHelper!= null){
				startAppHelper.banner.setVisibility(View.GONE);
			}
			bannerView = null;
		}
	}

	/**
	 * Created lazily by loadAdNetwork or loadBannerNetwork the first time StartApp is requested.
	 */
	private StartAppHelper startAppHelper;

	/**
	 * Clearing exitPending on a click stops onInterstitialDismissed from raising the exit dialog
	 * afterwards.
	 */
	@Override
	public void onInterstitialClicked(MoPubInterstitial interstitial) {		
		if(exitPending){
			exitPending = false;
		}		  
	}

	/**
	 * If an exit is pending, the dialog is shown in place of the missing ad; showExitDialog clears
	 * exitPending. Comparing by identity tells which slot failed.
	 */
	@Override
	public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {		
		if(exitPending){
			showExitDialog();	  
		}

		if(interstitial == interstitialAd){
			Log.d("myApp", "LISTENED: Interstitial Ad Failed to fetch ad or timeout.");
			interstitialFailed = true;
		} 

		if(interstitial == exitAd){
			Log.d("myApp", "LISTENED: Exit Ad Failed to fetch ad or timeout.");
			exitAdFailed = true;
		}
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial interstitial) {	  
	}

	/**
	 * After any dismissal, a pending exit moves on to the confirmation dialog.
	 */
	@Override
	public void onInterstitialDismissed(final MoPubInterstitial interstitial) {		
		if(exitPending){
			showExitDialog();		 
		}
	}

	/**
	 * The argument is a delay in milliseconds. With 0 the banner loads now and the delayed task
	 * runs after 5000 ms; otherwise the banner waits for the delayed task too. The delayed task
	 * preloads the configured exit ad unless an exit slot is already filled.
	 */
	public void scheduleAds(int seconds){

		int delay = seconds;
		if(seconds == 0){
			loadBannerNetwork("");
			delay = 5000;
		}

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				if(config!=null && seconds != 0){
					loadBannerNetwork("");
				}

				if(exitNetwork.length() ==0){
					loadAdNetwork(config.exitNetwork,"exit");
				}
			}
		}, delay);
	}

	/**
	 * Rebuilds the keywords from scratch on each call. Operator "12345" gives mcc 123 and mnc 45;
	 * a three-character operator gives mnc 999; a shorter one adds no carrier keys.
	 * Integer.parseInt throws NumberFormatException on non-digit text, and the exception reaches
	 * the caller.
	 */
	public void buildAdKeywords() {
		adKeywords = "";

		TelephonyManager tel = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		/*
		 * The carrier codes (mcc and mnc) are added to the keywords
		 */

		String networkOperator = tel.getNetworkOperator();

		ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (mWifi != null && mWifi.isConnected()) {
			adKeywords += "wifi:yes";
		} else{
			adKeywords += "wifi:no"; 
		}

		Context applicationContext = this.getApplicationContext(); 
		String packageName = applicationContext.getPackageName();

		adKeywords += ",package:"+packageName;

		if (networkOperator != null) {
			if(networkOperator.length() > 2){
				int mcc = Integer.parseInt(networkOperator.substring(0, 3));
				int mnc = 999;

				if(networkOperator.length() > 3){
					mnc = Integer.parseInt(networkOperator.substring(3));
				}

				adKeywords += ",mcc:"+mcc+",mnc:"+mnc;
			}
		}

		if(extraKeywords.length() > 0){
			adKeywords+= extraKeywords;
		}
	}

	/**
	 * Rebuilding right away means the next ad loads carry the new keywords; MoPub objects that
	 * already exist keep the old ones until their keywords are set again, and the query built in
	 * onCreate is not updated.
	 */
	public void setExtraKeywords(String extraKeywords){
		this.extraKeywords = extraKeywords;
		buildAdKeywords();
	}

	@Override
	protected void onDestroy(){//cada vez que se destruye la actividad, se destruyen los anuncios
		// Each ad object is created lazily, so each one is null-checked before destroy.
		Log.d("App", "OnDestroy Method.");
		if(mopubView!=null){
			mopubView.destroy();
		}
		if (interstitialAd != null) {
			interstitialAd.destroy();
		}

		if(this.exitAd != null){
			exitAd.destroy();	   
		}		   		  
		if (admobExitAd != null) {
			admobExitAd.destroy();
		}
		if (admobInterstitialAd != null) {
			admobInterstitialAd.destroy();
		}

		if(adView!=null){
			adView.destroy();
		}
		super.onDestroy();//llamamos al evento de su clase base al finalizar
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back with page history counts a back event and may show or preload a content ad, then
		// navigates back and consumes the key. For example, with first 3 and cadency 4, press 3
		// shows an ad and resets the counter; afterwards the third press preloads and the fourth
		// shows. backAdFirst is zeroed after any back-triggered ad.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mainWebView != null && mainWebView.canGoBack()) {
			if(contentAdsEnabled){
				backCounter++;

				if(backAdCadency!=0 && (backCounter%backAdCadency==0)){										
					pendingContentAd = config.contentNetwork;
					showAdNetwork(pendingContentAd,"normal");
					backAdFirst = 0;
				} else if(backAdFirst == backCounter){					
					pendingContentAd = config.contentNetwork;
					showAdNetwork(pendingContentAd,"normal");
					backAdFirst = 0;
				} else if (backAdCadency!=0 && (backCounter%backAdCadency==backAdCadency-1)){
					loadAdNetwork(config.contentNetwork,"normal");
				}
			}

			mainWebView.goBack();
			return true;
		} else if( bannerNetwork.equals("mopub")){
			mopubView.f();
		}

		// Otherwise defer to system default behavior.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {

		// The branch order is fullscreen video, no WebView, page history, exit ad, and finally the
		// plain confirmation dialog.
		if(fullscreenContainer != null){
			// The container is set without a video when the custom view was not a VideoView, and
			// also after playback completes; this press then only clears it.
			if(videoView == null){		
				fullscreenContainer = null;				
				return;
			}		

			// Stops playback, removes the video view, tells the WebView through the callback that
			// the custom view is gone, and puts the main layout back as content.
			videoView.stopPlayback();
			fullscreenContainer.setVisibility(View.GONE);			
			videoView.setVisibility(View.GONE);
			fullscreenContainer.removeView(videoView);
			videoView = null;

			fullscreenContainer.setVisibility(View.GONE);	
			customViewCallback.onCustomViewHidden();

			setContentView(mainLayout);
			mainLayout.setVisibility(View.VISIBLE);	
			fullscreenContainer = null;

			// Same rule as in playYoutubeVideo. With first 2 and cadency 0, only the second close
			// shows an ad; first then becomes 0, and since the counter is at least 1 after its
			// increment, no further ad fires.
			if(contentAdsEnabled){
				contentCounter++;

				if(contentAdCadency!=0){	
					if((contentCounter%contentAdCadency==0) ){
						pendingContentAd = config.contentNetwork;						
					} else if(contentAdFirst == contentCounter){
						pendingContentAd = config.contentNetwork;	
						contentAdFirst = 0;
					} 
				} else if(contentAdFirst == contentCounter){
					pendingContentAd = config.contentNetwork;
					contentAdFirst = 0;
				}			
			}
			// The pending ad is cleared after the call so each trigger shows at most one ad.
			if(pendingContentAd.length() > 0){
				showAdNetwork(pendingContentAd,"normal");
				pendingContentAd="";
			}
		} else if (mainWebView == null) {
			// Nothing was loaded (no network): back closes the app
			finish();
		} else if (mainWebView.canGoBack()) {				
			mainWebView.goBack();			
		} else if(config.exitNetwork.length() > 0 && adsReady){	    	   	    	 
			if(config.exitNetwork.equals("mobilecore") || config.exitNetwork.equals("leadbolt")){
				// exitPending stops a repeated back press from starting a second exit ad.
				if(!exitPending){
					exitPending = true;	    	   
					finishOnNetwork(config.exitNetwork);
				}	    	   
			} else {
				if(!exitPending){
					exitPending = true;	    	
					if(config.exitNetwork.equals("admob")){
						// A ready AdMob exit ad is shown directly with its own pending flag set;
						// otherwise showAdNetwork loads it or marks it pending.
						if(admobExitAd!=null && admobExitAd.interstitial != null && admobExitAd.interstitial.isLoaded()){
							admobExitAd.exitPending = true;
							admobExitAd.interstitial.show();
						} else {
							showAdNetwork(config.exitNetwork,"exit");
						}		    	   
					} else {
						// Any other network uses the MoPub exitAd when it is ready; otherwise
						// showAdNetwork runs, and for "mopub" the show then waits for
						// onInterstitialLoaded to see exitPending.
						if(exitAd != null && exitAd.isReady()){
							exitAd.show();
						} else {
							showAdNetwork(config.exitNetwork,"exit");
						}
					}
					// Clearing the configured exit network sends the next root-level back press to
					// the plain dialog, unless setExitNetwork sets a network again.
					config.exitNetwork = "";
				} else if(config.exitNetwork.equals("leadbolthtml") && exitPending) {
					showExitDialogWithBack();
				}
			}			
		} else {
			new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(getString(R.string.closingActivity))
			.setMessage(getString(R.string.areYouSure))
			.setPositiveButton(getString(R.string.yesButtonText), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick( DialogInterface dialog, int whichButton )
				{
					Activity a = (Activity) context;
					a.finish();
				}
			})
			.setNegativeButton(getString(R.string.noButtonText), null)
			.show();
		}            
	}

	public void showExitDialog(){
		// exitPending is cleared before the dialog so a later back press can start a new exit
		// attempt.
		exitPending = false;    	    
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(getString(R.string.closingActivity))
		.setMessage(getString(R.string.areYouSure))
		.setPositiveButton(getString(R.string.yesButtonText), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick( DialogInterface dialog, int whichButton )
			{
				Activity a = (Activity) context;
				a.finish();
			}
		})
		.setNegativeButton(getString(R.string.noButtonText), null)
		.show();
	}

	/**
	 * The View parameter matches the signature required for a layout onClick handler.
	 */
	public void justExit(View view){
		finish();
	}

	/**
	 * The extra Back button hides the exit frame, shows the web frame again and reloads the
	 * banner.
	 */
	public void showExitDialogWithBack(){
		exitPending = false;    	    
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(getString(R.string.closingActivity))
		.setMessage(getString(R.string.areYouSure))
		.setPositiveButton(getString(R.string.yesButtonText), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick( DialogInterface dialog, int whichButton )
			{
				Activity a = (Activity) context;
				a.finish();
			}
		})
		.setNeutralButton(getString(R.string.noButtonText), null)
		.setNegativeButton("Back", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick( DialogInterface dialog, int whichButton )
			{
				exitPending = false;
				FrameLayout frameLayoutLoadingExit = (FrameLayout)findViewById(R.id.frameLayoutExit);
				FrameLayout frameLayoutWebView = (FrameLayout)findViewById(R.id.frameLayout1);

				frameLayoutLoadingExit.setVisibility(View.GONE);

				String bannerNetworkTemp = bannerNetwork;

				// Clearing bannerNetwork first defeats the already-active check in
				// loadBannerNetwork, so the same network is loaded again.
				bannerNetwork = "";
				loadBannerNetwork(bannerNetworkTemp);

				frameLayoutWebView.setVisibility(View.VISIBLE);
			}			
		})
		.show();		
	}

	/**
	 * Walks the table in order and launches the first clock activity the package manager knows;
	 * getActivityInfo throws NameNotFoundException for absent ones. If none is found, nothing is
	 * started.
	 */
	private void openAlarmClock() {
		boolean alarmOpened = false;
		PackageManager pm = getPackageManager();

		Intent alarmClockIntent = new Intent(
				Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// set the package name and class name of the alarm clock
		String alarmClockPackage = "";
		String alarmClockClass = "";
		// known alarm clock applications
		String[][] alarmAppIntentInfo = {
				{"HTC", "com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl"},
				{"Standard", "com.android.deskclock", "com.android.deskclock.AlarmClock"},
				{"Froyo", "com.google.android.deskclock", "com.android.deskclock.DeskClock"},
				{"Motorola", "com.motorola.blur.alarmclock",  "com.motorola.blur.alarmclock.AlarmClock"},
				{"Sony Ericsson", "com.sonyericsson.alarm","com.sonyericsson.alarm.Alarm"},
				{"Samsung", "com.sec.android.app.clockpackage","com.sec.android.app.clockpackage.ClockPackage"},
		};
		for(int i = 0; i < alarmAppIntentInfo.length; i++) {
			alarmClockPackage = alarmAppIntentInfo[i][1];
			alarmClockClass = alarmAppIntentInfo[i][2];

			try {
				ComponentName cn = new ComponentName(alarmClockPackage, alarmClockClass);
				pm.getActivityInfo(cn, PackageManager.GET_META_DATA);
				alarmClockIntent.setComponent(cn);
				alarmOpened = true;
				break;
			} catch(PackageManager.NameNotFoundException e2) {
				// package name could not be found here
				Log.d("ALARM", "Alarm clock " + alarmAppIntentInfo[i][0] + " not found");
			}
		}
		if(alarmOpened) {
			// The clock is started in a new task of its own.
			alarmClockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(alarmClockIntent);
		}
	} 

	/**
	 * Sets up the main WebView and loads the given URL
	 */
	private void loadMainWebView(String url) {
		// Also used by the navigation buttons. Each call re-registers the bridge under the name
		// "Android" and attaches a new MainWebViewClient, whose onPageFinished hides the spinner
		// shown here.
		loadingBar = (ProgressBar) findViewById(R.id.progressBar12);
		loadingBar.setVisibility(View.VISIBLE);		

		mainWebView = (WebView) findViewById(R.id.fbwebView);
		mainWebView.setBackgroundColor(Color.TRANSPARENT); 
		mainWebView.getSettings().setJavaScriptEnabled(true);
		mainWebView.addJavascriptInterface(new JsBridge(this), "Android");
		mainWebView.getSettings().setDomStorageEnabled(true);
		mainWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

		webSettings = mainWebView.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setBuiltInZoomControls(true); 		

		mainWebView.getSettings().setPluginState(WebSettings.PluginState.ON);		
		mainWebView.loadUrl(url);
		mainWebView.setWebViewClient(new MainWebViewClient()); 
	} 

	@SuppressLint("SetJavaScriptEnabled")
	private void loadLoadingWebView() 
	{
		// Loads the bundled loading page; UrlOverrideClient keeps any link it follows inside this
		// same WebView.
		loadingWebView = (WebView) findViewById(R.id.loadingWebview);
		loadingWebView.getSettings().setJavaScriptEnabled(true);
		webSettings = loadingWebView.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setBuiltInZoomControls(true); 
		loadingWebView.loadUrl("file:///android_asset/loading.html"); 
		loadingWebView.setWebViewClient(new UrlOverrideClient());
	} 

	private class UrlOverrideClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading the URL here keeps navigation inside the WebView
			// instead of handing it to another app.
			view.loadUrl(url);
			return true;
		} 

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	} 

	/**
	 * Swaps the loading frame out and the web frame in; showLoadingContent does the reverse.
	 */
	private void showMainContent(String url) {
		FrameLayout frameLayoutLoading = (FrameLayout)findViewById(R.id.frameLayoutLoading);
		FrameLayout frameLayoutWebView = (FrameLayout)findViewById(R.id.frameLayout1);

		frameLayoutWebView.setVisibility(View.VISIBLE);
		frameLayoutLoading.setVisibility(View.GONE);
	}

	private void showLoadingContent() {
		FrameLayout frameLayoutLoading = (FrameLayout)findViewById(R.id.frameLayoutLoading);
		FrameLayout frameLayoutWebView = (FrameLayout)findViewById(R.id.frameLayout1);
		frameLayoutWebView.setVisibility(View.GONE);
		frameLayoutLoading.setVisibility(View.VISIBLE);
	}


	/**
	 * While a post-load script URL is set, each page start hides the web frame behind the loading
	 * frame. When the page finishes, the script is injected and the page is revealed after
	 * secondsBeforeResult seconds.
	 */
	private class MainWebViewClient extends WebViewClient {

		Runnable hideResultRunnable = null;
		Handler hideResultHandler = null;

		/**
		 * Read when each client is built, for example "3" gives a 3000 ms reveal delay; 0 never
		 * shows the loading frame and posts the reveal with no delay.
		 */
		int secondsBeforeResult = Integer.valueOf(getString(R.string.secondsBeforeShowResult));

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only the site's own pages get the bridge: other sites open in the viewer
			if (!getString(R.string.domain).equals(Uri.parse(url).getAuthority())) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
				}
				return true;
			}
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// Cancels a reveal scheduled by a previous page so it cannot fire while the new page
			// is still loading.
			if (postLoadScriptUrl.length() > 0 && URLUtil.isValidUrl(url)) {
				if (hideResultRunnable != null && hideResultHandler != null) {
					hideResultHandler.removeCallbacks(hideResultRunnable);
				}
				if (secondsBeforeResult > 0)
					showLoadingContent();
				currentPageUrl = url;
			}
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);

			if (postLoadScriptUrl.length() > 0 && URLUtil.isValidUrl(url)) {
				// Inject the post-load script into the page
				view.loadUrl("javascript:var s = document.createElement('script');"
						+ "s.src = '"+postLoadScriptUrl.replace("\\", "\\\\").replace("'", "\\'")+"';"
						+ "s.async = false;"
						+ "document.documentElement.appendChild (s);");
				hideResultHandler = new Handler();
				hideResultRunnable = new Runnable () {
					@Override
					public void run() {
						showMainContent(url);
					}
				};
				hideResultHandler.postDelayed(hideResultRunnable, secondsBeforeResult * 1000);
			}

			// Hides the spinner from loadMainWebView after every finished page, whether or not a
			// script was injected.
			loadingBar.setVisibility(View.GONE);			
		}


		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

			//Load Local HTML file
			view.loadUrl("file:///android_asset/missing.html");				    

		}
	} 
	/**
	 * Tracks which of the page's showMenu and hideMenu functions btnSearch should call next.
	 */
	boolean menuHidden = true;	

	/**
	 * Updated in onPageStarted only while a post-load script is configured.
	 */
	public String currentPageUrl = "";

	/**
	 * Toggles the page menu and flips menuHidden; any exception is swallowed.
	 */
	public void btnSearch(View v) 
	{
		try 
		{
			if(menuHidden){
				mainWebView.loadUrl("javascript:(showMenu())");
				menuHidden = false;
			}
			else{
				mainWebView.loadUrl("javascript:(hideMenu())"); 
				menuHidden = true;
			}
		}
		catch (Exception e) 
		{}
	}

	public void btnRating(View v) 
	{
		try 
		{
			showVoteDialog(null,null);			 
		}
		catch (Exception e) 
		{}
	} 
	public void rateWithText(View v,String text) 
	{
		try 
		{
			showVoteDialog(null,text);			 
		} 
		catch (Exception e) 
		{}
	} 	

	/**
	 * A null text falls back to the voteMsg resource; the dialog cannot be dismissed without
	 * pressing a button.
	 */
	protected void showVoteDialog(String message,String text) 
	{		
		if(text==null){
			text = getString(R.string.voteMsg);

		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(text)
		.setCancelable(false)
		.setTitle(R.string.voteTitleMessage)
		.setIcon(R.drawable.ic_launcher)
		.setPositiveButton(getString(R.string.voteUs), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				// When the store app is present, its details page opens and the return skips the
				// web fallback; the finally block cancels the dialog even if startActivity throws.
				if (isMarketInstalled(context))
				{
					try
					{
						String packageName = MainActivity.this.getPackageName();
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
						startActivity(intent);
					}
					finally
					{
						dialog.cancel();
					}
					return;
				}
				else
					dialog.cancel();

				// Without the store app, the web URL is built by concatenating urlGooglePlay and
				// nomPaquet.
				Intent webStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.urlGooglePlay)+getString(R.string.nomPaquet)));
				startActivity(webStoreIntent);

				dialog.cancel(); 
			}
		})
		.setNegativeButton(getString(R.string.laterMsg), new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int id) 
			{
				// Choosing later also clears any pending exit.
				exitPending = false;
				dialog.cancel();
			}
		});
		builder.create().show();
	}


	/**
	 * Returns true only when the package exists and its label is not exactly "Market"; a missing
	 * package gives false.
	 */
	public static boolean isMarketInstalled(Context context)
	{
		boolean installed = false;
		String label = null;

		PackageManager packageManager = context.getPackageManager();
		try
		{
			PackageInfo info = packageManager.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
			label = (String)info.applicationInfo.loadLabel(packageManager);
			if ((label != null) && (!label.equals("Market")))
				installed = true;

			return installed;

		}
		catch (PackageManager.NameNotFoundException exception)
		{} 
		return installed;
	}

	/**
	 * An empty text gives app name + eMailDetails + nomPaquet. "X##data##Y" sets the text to X and
	 * shareText to "Y - X ". Anything else gives app name + " - " + text. The part after the
	 * marker must not be empty, since split drops trailing empty strings and index 1 would not
	 * exist.
	 */
	public void shareApp(View v,String text) 
	{

		List<Intent> targetedShareIntents = new ArrayList<Intent>();
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("text/plain"); 

		String shareText = "";

		if(text.length() == 0){
			shareText = getString(R.string.app_name) + " - " + getString(R.string.eMailDetails) + getString(R.string.nomPaquet) + " ";
		} else if (text.contains("##data##")){
			String[] shareTextData = text.split("##data##");						
			text = shareTextData[0];
			shareText = shareTextData[1] + " - "+text+" ";
		} else {
			shareText = getString(R.string.app_name) + " - " + text + " ";
		}

		List<ResolveInfo> resInfo = v.getContext().getPackageManager().queryIntentActivities(share, 0); 

		for (ResolveInfo info : resInfo) 
		{
			String packageName = info.activityInfo.packageName;


			Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
			targetedShare.setType("text/plain"); 
			// Packages whose name contains this literal get only the store link, or only the plain
			// text, instead of shareText.
			if (packageName.contains("facebook")) {

				// Facebook only gets the link or the plain text
				if(text.length() == 0){
					targetedShare.putExtra(Intent.EXTRA_TEXT, getString(R.string.urlGooglePlay)+getString(R.string.nomPaquet));
				} else {					    
					targetedShare.putExtra(Intent.EXTRA_TEXT, text);	
				}

			} else {
				targetedShare.putExtra(Intent.EXTRA_TEXT, shareText);
			}

			targetedShare.setPackage(packageName); 
			targetedShareIntents.add(targetedShare); 
		}

		// The first targeted intent becomes the chooser's base and the rest become its extra
		// choices; with no ACTION_SEND handlers, remove(0) throws IndexOutOfBoundsException.
		Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), getString(R.string.shareBy));
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{})); 
		startActivity(chooserIntent);

	} 


	public void btnShare(View v) 
	{
		shareApp(v, "");
	}

	/**
	 * Loads the base URL without the query parameters onCreate appended; exceptions are swallowed.
	 */
	public void btnHome(View v) 
	{
		try 
		{
			String domain = getString(R.string.domain);
			String currentFolder = getString(R.string.subDir);

			String formatedUrl ="";
			loadingBar = (ProgressBar) findViewById(R.id.progressBar12);
			formatedUrl = getString(R.string.webUrl,domain,currentFolder);
			loadMainWebView(formatedUrl); 

		}
		catch (Exception e) 
		{}

	} 

	/**
	 * Opens the urlSend page with a lang parameter in an external viewer; if that throws, the same
	 * URL is loaded in the main WebView instead. The webUrl field is overwritten either way.
	 */
	public void btnPictures(View v) 
	{
		try 
		{
			String domain = getString(R.string.domain);
			String currentFolder = getString(R.string.subDir);
			if(getString(R.string.forceLanguage).length() > 0){
				webUrl = getString(R.string.urlSend,domain,currentFolder)+"&lang="+getString(R.string.forceLanguage);
			} else {
				webUrl = getString(R.string.urlSend,domain,currentFolder)+"&lang="+Locale.getDefault().getLanguage();
			}
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));

		}
		catch (Exception e) 
		{
			loadMainWebView(webUrl);
		}
	} 

	public void btnEmailSuggest(View v) 
	{
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL , new String[]{""});							
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,getString(R.string.eMailSubject));
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.eMailDetails)+getString(R.string.nomPaquet));

		// The rfc822 type makes the chooser offer only apps that can handle a mail message.
		emailIntent.setType("message/rfc822");
		startActivity(Intent.createChooser(emailIntent, getString(R.string.emailClient)));
	} 

	public void btnEmail(View v) 
	{
		Intent emailIntent = new Intent(Intent.ACTION_SEND);                                               
		emailIntent.setType("message/rfc822");

		emailIntent.putExtra(Intent.EXTRA_EMAIL  , new String[]{getString(R.string.companyEmail)});                          
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.eMailSubject));                                          
		emailIntent.putExtra(Intent.EXTRA_TEXT   , getString(R.string.bodyEmail));      

		try {                                                                                                                 
			startActivity(Intent.createChooser(emailIntent, getString(R.string.sendEmail)));                       
		}                                                                                                                     
		catch (ActivityNotFoundException ex) {                                                                
			// With no mail app available, a toast shows the emailClient text.
			Toast.makeText(MainActivity.this, getString(R.string.emailClient), Toast.LENGTH_SHORT).show();  
		}                                              	    
	} 

	/**
	 * Finishes and restarts with the same intent, so onCreate runs again from scratch.
	 */
	public void btnBack(View v) 
	{
		finish();
		startActivity(getIntent());
	} 

	public void btnPrint(View v) 
	{
		try 
		{
			String domain = getString(R.string.domain);
			String currentFolder = getString(R.string.subDir);

			String formatedUrl ="";
			loadingBar = (ProgressBar) findViewById(R.id.progressBar12);
			// Loads the urlPrinter page in the main WebView; any exception is ignored.
			formatedUrl = getString(R.string.urlPrinter,domain,currentFolder);

			loadMainWebView(formatedUrl); 

		}
		catch (Exception e) 
		{ 

		}

	} 

	public void btnOptions(View v) 
	{
		try 
		{
			String domain = getString(R.string.domain);
			String currentFolder = getString(R.string.subDir);

			String formatedUrl = "";

			// Loads the urlOptions page in the main WebView; any exception is ignored.
			formatedUrl = getString(R.string.urlOptions,domain,currentFolder);
			loadMainWebView(formatedUrl); 

		}
		catch (Exception e) 
		{

		}
	} 

	public boolean isNetworkAvailable() {

		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conMgr.getActiveNetworkInfo();

		// A network that is still connecting also counts as available.
		return info != null && info.isConnectedOrConnecting();
	} 

	private class MoPubHelper {
		public boolean initialized = false;

		/**
		 * Inflates the MoPub layout into mainView once and sets initialized, so later lookups by
		 * R.id.adview find it.
		 */
		void createBanner(){	  
			LayoutInflater inflater = (LayoutInflater) MainActivity.this.getSystemService( MainActivity.LAYOUT_INFLATER_SERVICE);
			MoPubView adView = (MoPubView) inflater.inflate(R.layout.mopub, null);				

			LinearLayout mainView = ((LinearLayout) findViewById(R.id.mainView));				

			mainView.addView(adView);				

			initialized = true;

			if(adKeywords.length()==0){
				buildAdKeywords();
			}
		}	  
	}

	/*
	 * Methods called from the page's JavaScript as "Android"
	 */
	public class JsBridge {
		/**
		 * Bridge methods run on a thread other than the UI thread, so those that touch views or ad
		 * state post their work with runOnUiThread. The stored Context is this activity, which is
		 * why it is cast back to MainActivity.
		 */
		Context activityContext;

		JsBridge(Context activityContext) {
			this.activityContext = activityContext;
		}

		@JavascriptInterface
		public void adsDisplay(final String networkID) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((MainActivity) activityContext).showAdNetwork(networkID, "normal");
				}
			});
		}

		@JavascriptInterface
		public void adsDisplay() {
			// The no-argument form reads config.contentNetwork when the posted task runs, not when
			// the page calls it.
			if (config != null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((MainActivity) activityContext).showAdNetwork(config.contentNetwork, "normal");
					}
				});
			}
		}

		@JavascriptInterface
		public void adsPreload(final String networkID) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((MainActivity) activityContext).loadAdNetwork(networkID, "normal");
				}
			});
		}

		@JavascriptInterface
		public void adsPreload() {
			if (config != null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((MainActivity) activityContext).loadAdNetwork(config.contentNetwork, "normal");
					}
				});
			}
		}

		@JavascriptInterface
		public void adsSetExit(final String networkID, final boolean preload) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (preload) {
						((MainActivity) activityContext).loadAdNetwork(networkID, "exit");
					}
					((MainActivity) activityContext).setExitNetwork(networkID);
				}
			});
		}

		@JavascriptInterface
		public void adsSetCloseContent(String networkID) {
			((MainActivity) activityContext).setContentAdNetwork(networkID);
		}

		@JavascriptInterface
		public void adsSetCloseContent() {
			((MainActivity) activityContext).setContentAdNetwork("");
		}

		@JavascriptInterface
		public void storeImage(String imageUrl) {
			// Hands the URL to ImageStore, built with the activity context.
			new ImageStore(context).save(imageUrl);
		}

		@JavascriptInterface
		public void adsSetKeywords(String keywords) {
			((MainActivity) activityContext).setExtraKeywords(keywords);
		}

		@JavascriptInterface
		public void adsSetNetworkId(final String network, final String id, final int value) {
			if (config != null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((MainActivity) activityContext).config.setNetworkId(network, id, value);
					}
				});
			}
		}

		@JavascriptInterface
		public void adsSetBannerNetwork(final String networkID) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((MainActivity) activityContext).loadBannerNetwork(networkID);
				}
			});
		}

		@JavascriptInterface
		public void addAlarm(String alarm) {
			openAlarmClock();
		}

		@JavascriptInterface
		public void setPostloadScriptURL(final String scriptUrl) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					postLoadScriptUrl = scriptUrl;
				}
			});
		}

		@JavascriptInterface
		public void setUserAgent(final String userAgent) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mainWebView.getSettings().setUserAgentString(userAgent);
				}
			});
		}

		@JavascriptInterface
		public void sendMessage(final String message) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						new URL(message);
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(message));
						startActivity(intent);
					} catch (MalformedURLException e) {
						// Not a URL: handle the app commands
						if (message.startsWith("youtube://")) {
							String videoLink = message.replaceAll("youtube://", "");
							playYoutubeVideo(videoLink);
						}
						if (message.equals("email")) {
							btnEmail(mainWebView);
						}
						if (message.equals("rate")) {
							btnRating(mainWebView);
						} else if (message.startsWith("rate://")) {
							String rateText = message.replaceAll("rate://", "");
							if (rateText != null && rateText.length() > 0) {
								rateWithText(mainWebView, rateText);
							} else {
								btnRating(mainWebView);
							}
						}
						if (message.equals("share")) {
							btnShare(mainWebView);
						}
						if (message.startsWith("share://")) {
							String shareText = message.replaceAll("share://", "");
							shareApp(mainWebView, shareText);
						}
					}
				}
			});
		}
	}


	/**
	 * Drives the horizontal progress bar and the switch into and out of fullscreen video playback.
	 */
	private class VideoChromeClient extends WebChromeClient
	implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener{
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			horizontalProgressBar.setProgress(newProgress);
			// A value of 100 means the page has loaded, so the bar is hidden; any other value
			// shows it again.
			if (newProgress == 100) {
				horizontalProgressBar.setVisibility(View.GONE);
			} else {
				horizontalProgressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback){

			// Fullscreen video: show the video view in place of the main layout
			if(view instanceof FrameLayout){
				mainWebView = (WebView) findViewById(R.id.fbwebView);

				fullscreenContainer = (FrameLayout)view;
				customViewCallback = callback;
				mainLayout = (LinearLayout)findViewById(R.id.mainView);	
				// Only a focused VideoView enters fullscreen; otherwise the container is kept
				// without a video, and onBackPressed clears it.
				if (fullscreenContainer.getFocusedChild() instanceof android.widget.VideoView){

					// Preloads when the next close will hit the cadency; with cadency 3 and
					// counter 2, 2 % 3 == 2, so the ad is ready when the counter reaches 3.
					if(contentAdsEnabled && contentAdCadency!=0 && (contentCounter%contentAdCadency==contentAdCadency-1)){
						loadAdNetwork(config.contentNetwork,"normal");
					}					

					videoView = (VideoView) fullscreenContainer.getFocusedChild();
					mainLayout.setVisibility(View.GONE);


					fullscreenContainer.setVisibility(View.VISIBLE);

					// The container replaces the whole content view; onHideCustomView and
					// onBackPressed put mainLayout back.
					setContentView(fullscreenContainer);
					videoView.setOnCompletionListener(this);
					videoView.setOnErrorListener(this);
					videoView.start();
				}
			}
		}

		@Override
		public void onHideCustomView(){
			// The null check makes hiding idempotent, since onCompletion and onError both call it.
			if(videoView == null){								
				return;
			}			
			// Hide the custom view.
			videoView.setVisibility(View.GONE);
			// Remove the custom view from its container.
			fullscreenContainer.removeView(videoView);

			videoView = null;

			fullscreenContainer.setVisibility(View.GONE);

			customViewCallback.onCustomViewHidden();
			mainLayout.setVisibility(View.VISIBLE);
			setContentView(mainLayout);
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			mp.stop();
			fullscreenContainer.setVisibility(View.GONE);

			onHideCustomView();
			setContentView(mainLayout);
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			onHideCustomView();
			setContentView(mainLayout);

			// Returning true marks the error as handled, so MediaPlayer does not also call
			// onCompletion.
			return true;
		}
	}

	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitial) {
		// The content ad is shown only if a show was requested earlier, and its slot is cleared so
		// the next show reloads; the exit ad is shown while an exit is pending or requested.
		if(interstitial.isReady()){
			if(interstitial == interstitialAd && interstitialPending){	    
				interstitial.show();
				interstitialNetwork = "";
			}

			if(interstitial == exitAd && (exitPending || exitAdRequested)){	    	   
				interstitial.show();
			}
		}
	}   

	private boolean canResolveIntent(Intent intent) {
		List<ResolveInfo> resolveInfo = getPackageManager().queryIntentActivities(intent, 0);
		// True when at least one activity can handle the intent.
		return resolveInfo != null && !resolveInfo.isEmpty();
	}


	/**
	 * A full URL is reduced to its v query parameter, so a URL with "?v=abc" gives "abc" and one
	 * without v gives null. Text that is not a URL is used as the id itself.
	 */
	public void playYoutubeVideo(String link_youtube) {

		String videoId = link_youtube;

		/*
		 * Accepts either a full YouTube URL or just the video ID
		 */
		try {
			new URL(link_youtube);
			videoId = Uri.parse(link_youtube).getQueryParameter("v");
		} catch (MalformedURLException e) {			
			
		}

		String mApiKey = getResources().getString(R.string.youTubeApiID);

		if(mApiKey!=null && !mApiKey.isEmpty()){
			// Starts at 0 ms with autoplay on and lightbox mode off.
			Intent intent = YouTubeStandalonePlayer.createVideoIntent(
					this, mApiKey, videoId, 0, true, false);

			if(intent!=null){
				if (canResolveIntent(intent)) {
					startActivityForResult(intent, 1);
				} else {
					// Could not resolve the intent: fall back to the bundled player
					Uri uri = Uri.parse("ytv://" + videoId);
					startActivity(new Intent(null, uri, this, OpenYouTubePlayerActivity.class));
				}
			}
		} else{
			Uri uri = Uri.parse("ytv://" + videoId);
			startActivity(new Intent(null, uri, this, OpenYouTubePlayerActivity.class));
		}
		// Each play counts as a content event under the same first/cadency rule as in
		// onBackPressed.
		if(contentAdsEnabled){
			contentCounter++;

			if(contentAdCadency!=0){	
				if((contentCounter%contentAdCadency==0) ){
					pendingContentAd = config.contentNetwork;						
				} else if(contentAdFirst == contentCounter){
					pendingContentAd = config.contentNetwork;	
					contentAdFirst = 0;
				} 
			} else if(contentAdFirst == contentCounter){
				pendingContentAd = config.contentNetwork;	
				contentAdFirst = 0;
			}			
		}

		if(pendingContentAd.length() > 0){
			showAdNetwork(pendingContentAd,"normal");
			pendingContentAd="";
		}		
	}


	/**
	 * Starts true; showAdNetwork sets it false for the adsDelay window after each show.
	 */
	private boolean adsReady = true;
	/**
	 * Empty disables the loading-frame swap and script injection in MainWebViewClient.
	 */
	String postLoadScriptUrl = "";
}
