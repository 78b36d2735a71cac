/*
 * Builds MainActivity from the launcher intent under Robolectric and drives it through its
 * JavaScript bridge, WebView clients, buttons, back key and ad callbacks. Each test then checks
 * the shadowed WebView, the started intents, the dialogs and the ad fields. The helpers launch or
 * fully start the activity, reach the bridge registered under the name "Android", and read the
 * last loaded URL and the next started intent. Tests that change system services do so between
 * launch and controller.setup. Work the activity posts to the main looper runs only when idle
 * advances the paused clock.
 */
package com.zenrito.piano.playing1433205418;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.ads.AdView;
import com.keyes.youtube.OpenYouTubePlayerActivity;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.startapp.android.publish.banner.Banner;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowNetworkInfo;

/*
 * The app started as Android starts it, driven as the page, the user and the ad SDKs do
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static final String PACKAGE = "com.zenrito.piano.playing1433205418";

	/**
	 * Replaced on every launch, so tests that start the activity several times always drive the
	 * newest instance.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	// The launcher's activity, attached but not created yet
	private MainActivity launch() {
		// The package manager's launch intent gives the activity the same intent Android uses to
		// start it.
		controller = Robolectric.buildActivity(MainActivity.class, packageManager().getLaunchIntentForPackage(PACKAGE));
		return activity = controller.get();
	}

	private MainActivity start() {
		launch();
		// setup runs create, start, postCreate, resume and visible, so after start the layout,
		// WebViews and bridge exist.
		controller.setup();
		return activity;
	}

	private PackageManager packageManager() {
		return RuntimeEnvironment.getApplication().getPackageManager();
	}

	private WebView web() {
		return (WebView) activity.findViewById(R.id.fbwebView);
	}

	private MainActivity.JsBridge page() {
		return (MainActivity.JsBridge) shadowOf(web()).getJavascriptInterface("Android");
	}

	private String loaded() {
		// Includes javascript: URLs passed to loadUrl, which lets tests see injected scripts and
		// menu calls.
		return shadowOf(web()).getLastLoadedUrl();
	}

	private Intent started() {
		// Each call removes the intent it returns, so consecutive calls walk the started
		// activities in order and give null once none are left.
		return shadowOf(activity).getNextStartedActivity();
	}

	private String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no dialog exists or the latest one is dismissed, so a test can assert
		// that no alert is up.
		return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
	}

	private void clickDialog(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Runs whatever the button click posted to the main looper.
		idle(0);
	}

	private void click(String text) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches text that contains the label, ignoring case, so each label
		// clicked must be unique within mainView.
		activity.findViewById(R.id.mainView).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	private void idle(int seconds) {
		// With 0 seconds this runs only tasks that are already due; larger values move the clock
		// forward and run the delayed tasks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private void addActivity(ComponentName component, String action, String type, String scheme) throws Exception {
		// Registers the component together with a filter so that intent resolution finds it; a
		// null type or scheme adds no data condition.
		shadowOf(packageManager()).addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		if (type != null) {
			filter.addDataType(type);
		}
		if (scheme != null) {
			filter.addDataScheme(scheme);
		}
		shadowOf(packageManager()).addIntentFilterForActivity(component, filter);
	}

	// The page calls the bridge on its own thread, as the WebView does
	private void fromPage(Consumer<MainActivity.JsBridge> call) throws Exception {
		// The bridge is looked up on the test thread, before the second thread runs.
		MainActivity.JsBridge bridge = page();
		Throwable[] thrown = { null };
		// Runs the call on a separate thread and joins it, so the bridge sees a non-UI caller.
		// Anything the call posts stays queued until idle runs, and any throwable, assertion
		// failures included, is rethrown on the test thread so JUnit reports it.
		Thread thread = new Thread(() -> {
			try {
				call.accept(bridge);
			} catch (Throwable e) {
				thrown[0] = e;
			}
		});
		thread.start();
		thread.join();
		if (thrown[0] != null) {
			throw new AssertionError(thrown[0]);
		}
	}

	private void addShareTargets() throws Exception {
		// Two text/plain SEND targets, so share tests can read the chooser's initial intents; the
		// mail target's package is checked as the first one.
		addActivity(new ComponentName("com.facebook.katana", "com.facebook.katana.Share"), Intent.ACTION_SEND, "text/plain", null);
		addActivity(new ComponentName("org.mail", "org.mail.Send"), Intent.ACTION_SEND, "text/plain", null);
	}

	@Test
	public void startOnlineLoadsTheLoadingPageAndTheSiteWithItsQuery() {
		// Set before launch so that the query ends with install=com.android.vending.
		packageManager().setInstallerPackageName(PACKAGE, "com.android.vending");
		launch();
		// A device without Wi-Fi has no Wi-Fi network info
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		controller.setup();

		assertEquals("file:///android_asset/loading.html", shadowOf((WebView) activity.findViewById(R.id.loadingWebview)).getLastLoadedUrl());
		// Fixed order: lang, v, sdk, framework, ytube, otube, wifi, package, then install. No mcc
		// or mnc appears when the operator code is not set.
		assertEquals("http://localhost:8080/piano/index.html?lang=" + Locale.getDefault().getLanguage() + "&v=1&sdk=" + Build.VERSION.RELEASE
				+ "&framework=1&ytube=1&otube=1&wifi=no&package=" + PACKAGE + "&install=com.android.vending", loaded());
		assertNotNull(page());
		assertNull(dialogMessage());
	}

	@Test
	@Config(qualifiers = "fr")
	public void queryTakesTheLocaleTheWifiAndTheCarrierCodes() {
		launch();
		// "21401" yields mcc=214 and mnc=1: the first three digits are the country code, and the
		// rest is read as a number, so "01" becomes 1.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("21401");
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		controller.setup();

		assertTrue(loaded(), loaded().contains("?lang=fr&v=1&"));
		assertTrue(loaded(), loaded().endsWith("&wifi=yes&package=" + PACKAGE + "&mcc=214&mnc=1&install=unknown"));

		// Without a network code the carrier's mnc is 999; the page's keywords follow
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("214");
		// The page's text is appended as given, so its leading comma separates it from the built
		// list.
		page().adsSetKeywords(",age:30");
		// The list is built at the time of the call, so the operator now set to "214" is what
		// yields the mnc 999 shown here.
		assertEquals("wifi:yes,package:" + PACKAGE + ",mcc:214,mnc:999,age:30", activity.adKeywords);
	}

	@Test
	public void startOfflineShowsTheAlertAndLoadsNothing() {
		launch();
		// No active network makes the activity treat the device as offline.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		controller.setup();

		assertEquals(activity.getString(R.string.internetConnection), dialogMessage());
		assertNull(loaded());
		assertNull(shadowOf((WebView) activity.findViewById(R.id.loadingWebview)).getLastLoadedUrl());

		// While offline, back finishes the activity directly instead of going through an exit ad
		// or the exit dialog.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pageLoadingShowsProgressTheResultAfterItsDelayAndTheMissingPage() {
		start();
		ProgressBar progress = (ProgressBar) activity.findViewById(R.id.progressbar_Horizontal);
		WebChromeClient chrome = shadowOf(web()).getWebChromeClient();
		// The bar mirrors the reported progress and is hidden once progress reaches 100.
		chrome.onProgressChanged(web(), 40);
		assertEquals(40, progress.getProgress());
		assertEquals(View.VISIBLE, progress.getVisibility());
		chrome.onProgressChanged(web(), 100);
		assertEquals(View.GONE, progress.getVisibility());

		// Set so that onPageFinished below has a script to inject.
		page().setPostloadScriptURL("http://localhost:8080/post.js");
		WebViewClient client = shadowOf(web()).getWebViewClient();
		View loadingFrame = activity.findViewById(R.id.frameLayoutLoading);
		View contentFrame = activity.findViewById(R.id.frameLayout1);
		// Starting a page brings back the loading frame and hides the content.
		client.onPageStarted(web(), "http://localhost:8080/piano/next.html", null);
		assertEquals(View.VISIBLE, loadingFrame.getVisibility());
		assertEquals(View.GONE, contentFrame.getVisibility());
		client.onPageFinished(web(), "http://localhost:8080/piano/next.html");
		assertEquals(View.GONE, activity.findViewById(R.id.progressBar12).getVisibility());
		// After one second the loading frame is still visible and after two it is gone, so the
		// content is revealed after a delay of more than one second and at most two.
		idle(1);
		assertEquals(View.VISIBLE, loadingFrame.getVisibility());
		idle(1);
		assertEquals(View.GONE, loadingFrame.getVisibility());
		assertEquals(View.VISIBLE, contentFrame.getVisibility());

		// A load error replaces the page with the bundled missing page.
		client.onReceivedError(web(), WebViewClient.ERROR_HOST_LOOKUP, "no host", "http://localhost:8080/piano/next.html");
		assertEquals("file:///android_asset/missing.html", loaded());

		// Only the site's own pages open in the WebView with the bridge; other sites open in the viewer
		assertTrue(client.shouldOverrideUrlLoading(web(), "http://example.org/other.html"));
		// The WebView keeps the missing page, and the outside URL goes to an activity instead.
		assertEquals("file:///android_asset/missing.html", loaded());
		assertEquals("http://example.org/other.html", started().getDataString());
		assertTrue(client.shouldOverrideUrlLoading(web(), "http://localhost:8080/piano/more.html"));
		assertEquals("http://localhost:8080/piano/more.html", loaded());
		assertNull(started());
	}

	@Test
	public void pageAdsLoadAndShowInterstitialsAndChangeTheSettings() throws Exception {
		start();
		// The bridge writes the id straight into the config's field for that slot.
		page().adsSetNetworkId("admob", "content-unit", AdsConfig.INTERSTITIAL);
		assertEquals("content-unit", activity.config.admobInterstitialId);

		// Not loaded yet: shown once loaded
		page().adsDisplay("admob");
		idle(0);
		assertFalse(activity.admobInterstitialAd.interstitial.isLoaded());

		// A preloaded MoPub ad is ready at once, and displaying it uses up that readiness.
		page().adsPreload("mopub");
		idle(0);
		assertTrue(activity.interstitialAd.isReady());
		page().adsDisplay("mopub");
		assertFalse(activity.interstitialAd.isReady());

		// Unknown network names must not throw; afterwards interstitialNetwork holds the last
		// network shown, leadbolt.
		page().adsDisplay("startapp");
		page().adsDisplay("just_a_dummy_network");
		page().adsDisplay("leadbolt");
		assertEquals("leadbolt", activity.interstitialNetwork);

		// Called from a page thread, adsSetExit posts its work, so exitNetwork stays empty until
		// the looper runs; then the activity and the config both name mopub.
		fromPage(bridge -> bridge.adsSetExit("mopub", true));
		assertEquals("", activity.exitNetwork);
		idle(0);
		assertEquals("mopub", activity.exitNetwork);
		assertEquals("mopub", activity.config.exitNetwork);
		// With a name, the content network changes; with no arguments, it stays as it was.
		page().adsSetCloseContent("startapp");
		assertEquals("startapp", activity.config.contentNetwork);
		page().adsSetCloseContent();
		assertEquals("startapp", activity.config.contentNetwork);
		page().adsSetKeywords(",age:30");
		assertTrue(activity.adKeywords.endsWith(",age:30"));
	}

	@Test
	public void networkIdsGoToTheSlotTheyName() {
		start();
		page().adsSetNetworkId("admob", "a-banner", AdsConfig.BANNER);
		page().adsSetNetworkId("admob", "a-exit", AdsConfig.EXIT);
		page().adsSetNetworkId("mopub", "m-banner", AdsConfig.BANNER);
		page().adsSetNetworkId("mopub", "m-content", AdsConfig.INTERSTITIAL);
		page().adsSetNetworkId("mopub", "m-exit", AdsConfig.EXIT);
		page().adsSetNetworkId("startapp", "s-dev", AdsConfig.BANNER);
		page().adsSetNetworkId("startapp", "s-app", AdsConfig.INTERSTITIAL);
		AdsConfig config = activity.config;
		// Every id lands in its own slot; for startapp, BANNER holds the developer id and
		// INTERSTITIAL the app id.
		assertEquals(Arrays.asList("a-banner", "a-exit", "m-banner", "m-content", "m-exit", "s-dev", "s-app"), Arrays.asList(config.admobBannerId,
				config.admobExitId, config.mopubBannerId, config.mopubInterstitialId, config.mopubExitId, config.startAppDevId, config.startAppAppId));
		// The admob interstitial slot was never named, so it keeps its resource value; this shows
		// that no call wrote into a neighbouring slot.
		assertEquals(activity.getString(R.string.admobInterstitialId), config.admobInterstitialId);
	}

	@Test
	public void bannersComeAfterTheDelayAndFollowThePage() {
		start();
		LinearLayout mainView = (LinearLayout) activity.findViewById(R.id.mainView);
		// No banner exists before the delay. After five seconds the AdMob banner is the last child
		// of mainView, and the exit ad is loaded with admob as exit network.
		assertNull(activity.adView);
		idle(5);
		assertSame(activity.adView, mainView.getChildAt(mainView.getChildCount() - 1));
		assertEquals("admob", activity.exitNetwork);
		assertTrue(activity.admobExitAd.interstitial.isLoaded());

		// Switching banner networks hides the previous banner and shows the new one; the MoPub
		// banner is the view with id adview.
		page().adsSetBannerNetwork("mopub");
		assertEquals(View.GONE, activity.adView.getVisibility());
		View mopub = activity.findViewById(R.id.adview);
		assertTrue(mopub instanceof MoPubView);
		assertEquals(View.VISIBLE, mopub.getVisibility());

		// The StartApp banner is appended as mainView's last child.
		page().adsSetBannerNetwork("startapp");
		assertEquals(View.GONE, mopub.getVisibility());
		View banner = mainView.getChildAt(mainView.getChildCount() - 1);
		assertTrue(banner instanceof Banner);

		// "none" hides the current banner without showing another.
		page().adsSetBannerNetwork("none");
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void pageCommandsOpenTheViewerThePlayerTheMailAndTheVote() throws Exception {
		start();
		// A plain http URL from the page opens in an ACTION_VIEW intent.
		page().sendMessage("http://localhost:8080/piano/more.html");
		Intent viewer = started();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("http://localhost:8080/piano/more.html", viewer.getDataString());

		// With no YouTube app registered, the id is passed on under the ytv scheme to the fallback
		// player.
		page().sendMessage("youtube://abc123");
		assertEquals("ytv://abc123", started().getDataString());

		// "email" opens a chooser that wraps a message/rfc822 intent addressed to the company
		// address.
		page().sendMessage("email");
		Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] { activity.getString(R.string.companyEmail) }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		page().sendMessage("rate://Please vote");
		assertEquals("Please vote", dialogMessage());
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		fromPage(bridge -> bridge.sendMessage("rate"));
		idle(0);
		assertEquals(activity.getString(R.string.voteMsg), dialogMessage());
	}

	@Test
	public void shareTextTakesEachFormAndFacebookGetsThePlainText() throws Exception {
		addShareTargets();
		start();
		String app = activity.getString(R.string.app_name);

		// A plain share sends the store URL plus the package as plain text. The mail target
		// instead gets the app name, a dash, the details text, the package and a trailing space.
		page().sendMessage("share");
		Intent chooser = started();
		assertEquals(activity.getString(R.string.urlGooglePlay) + PACKAGE, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		Intent mail = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		assertEquals("org.mail", mail.getPackage());
		assertEquals(app + " - " + activity.getString(R.string.eMailDetails) + PACKAGE + " ", mail.getStringExtra(Intent.EXTRA_TEXT));

		// "##data##" splits the message from the title, so the mail text becomes "My song - Listen
		// to this " with the title before the dash.
		page().sendMessage("share://Listen to this##data##My song");
		chooser = started();
		assertEquals("Listen to this", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("My song - Listen to this ", ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getStringExtra(Intent.EXTRA_TEXT));

		// Without a title, the app name takes the title's place.
		page().sendMessage("share://Listen to this");
		chooser = started();
		assertEquals(app + " - Listen to this ", ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void storeImageSavesTheDownloadWithThePictures() throws Exception {
		final byte[] image = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
		// Port 0 lets the system pick a free port on the loopback address, so the test needs no
		// fixed port.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/img/cat.png", exchange -> {
			exchange.sendResponseHeaders(200, image.length);
			exchange.getResponseBody().write(image);
			exchange.close();
		});
		server.start();
		try {
			start();
			String site = "http://localhost:" + server.getAddress().getPort();
			File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

			// The file is checked right after the call, so the save has already finished when
			// storeImage returns here.
			page().storeImage(site + "/img/cat.png");
			File saved = new File(pictures, "cat.png");
			assertArrayEquals(image, Files.readAllBytes(saved.toPath()));
			assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));

			// The server has no handler for this path, so the download fails and no file named
			// dog.png is left behind.
			page().storeImage(site + "/img/dog.png");
			assertFalse(new File(pictures, "dog.png").exists());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void addAlarmStartsTheFirstKnownClock() throws Exception {
		ComponentName samsung = new ComponentName("com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage");
		ComponentName standard = new ComponentName("com.android.deskclock", "com.android.deskclock.AlarmClock");
		// Both clocks are installed, yet the standard one is started, so it is tried before the
		// vendor clock.
		shadowOf(packageManager()).addActivityIfNotPresent(samsung);
		shadowOf(packageManager()).addActivityIfNotPresent(standard);
		start();
		page().addAlarm("07:00");
		assertEquals(standard, started().getComponent());
	}

	@Test
	public void pageSettingsChangeTheUserAgentAndTheScriptOfLaterPages() {
		start();
		page().setUserAgent("PianoPage/2.0");
		assertEquals("PianoPage/2.0", web().getSettings().getUserAgentString());

		// The script is injected as a javascript: URL that sets s.src to the given address.
		page().setPostloadScriptURL("http://localhost:8080/later.js");
		shadowOf(web()).getWebViewClient().onPageFinished(web(), "http://localhost:8080/piano/b.html");
		assertTrue(loaded(), loaded().startsWith("javascript:") && loaded().contains("s.src = 'http://localhost:8080/later.js'"));
		// A single quote in the address is escaped with a backslash, so l'amour.js becomes
		// l\'amour.js inside the quoted string.
		page().setPostloadScriptURL("http://localhost:8080/l'amour.js");
		shadowOf(web()).getWebViewClient().onPageFinished(web(), "http://localhost:8080/piano/c.html");
		assertTrue(loaded(), loaded().contains("s.src = 'http://localhost:8080/l\\'amour.js';"));
	}

	@Test
	public void buttonsLoadPagesOpenChoosersAndTheVote() throws Exception {
		addShareTargets();
		start();
		click("Print");
		assertEquals("http://localhost:8080/piano/print.html", loaded());
		click("Options");
		assertEquals("http://localhost:8080/piano/options.html", loaded());
		click("Home");
		assertEquals("http://localhost:8080/piano/index.html", loaded());
		// Pictures opens send.html outside the WebView, with from=app and the device language.
		click("Pictures");
		assertEquals("http://localhost:8080/piano/send.html?from=app&lang=" + Locale.getDefault().getLanguage(), started().getDataString());
		// The same button alternates between showMenu and hideMenu.
		click("Menu");
		assertEquals("javascript:(showMenu())", loaded());
		click("Menu");
		assertEquals("javascript:(hideMenu())", loaded());
		click("Share");
		assertEquals(Intent.ACTION_CHOOSER, started().getAction());
		click("E-mail");
		assertEquals(activity.getString(R.string.sendEmail), started().getStringExtra(Intent.EXTRA_TITLE));
		click("Suggest");
		Intent suggest = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(activity.getString(R.string.eMailDetails) + PACKAGE, suggest.getStringExtra(Intent.EXTRA_TEXT));

		// Rate asks first; only the positive button opens the store page for the package.
		click("Rate");
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.urlGooglePlay) + PACKAGE, started().getDataString());

		// Reload finishes this activity and starts the same component again.
		click("Reload");
		assertTrue(activity.isFinishing());
		assertEquals(activity.getIntent().getComponent(), started().getComponent());
	}

	@Test
	public void exitButtonFinishes() {
		start();
		click("Exit");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backGoesThroughTheHistoryThenShowsTheExitAdAndAsks() {
		start();
		// While the page has history, the back key is consumed and goes back one step.
		shadowOf(web()).setCanGoBack(true);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(web()).getGoBackInvocations());

		shadowOf(web()).setCanGoBack(false);
		// Without history the dialog does not appear at once. It comes after the looper runs, once
		// the AdMob exit ad is found not loaded, and its positive button finishes the activity.
		activity.onBackPressed();
		assertNull(dialogMessage());
		idle(0);
		assertFalse(activity.admobExitAd.interstitial.isLoaded());
		assertEquals(activity.getString(R.string.areYouSure), dialogMessage());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void eachExitNetworkEndsInTheDialogOrFinishes() {
		for (String network : new String[] { "", "mopub", "startapp", "leadbolt", "mobilecore" }) {
			// Reset so that a dialog from the previous pass is not read as this pass's result.
			ShadowAlertDialog.reset();
			start();
			// Set after start, so the back press uses this network rather than the resource's. An
			// empty name, mopub and startapp end in the dialog; leadbolt and mobilecore finish
			// directly.
			activity.config.exitNetwork = network;
			activity.onBackPressed();
			idle(0);
			boolean finishes = network.equals("leadbolt") || network.equals("mobilecore");
			assertEquals(network, !finishes, activity.getString(R.string.areYouSure).equals(dialogMessage()));
			assertEquals(network, finishes, activity.isFinishing());
		}
	}

	@Test
	public void youtubePlaysInTheYoutubeAppOrTheFallbackPlayer() throws Exception {
		start();
		// With no YouTube app, the v= value of a watch URL becomes the ytv id for the fallback
		// player.
		activity.playYoutubeVideo("https://www.youtube.com/watch?v=abc123");
		Intent fallback = started();
		assertEquals(OpenYouTubePlayerActivity.class.getName(), fallback.getComponent().getClassName());
		assertEquals("ytv://abc123", fallback.getDataString());

		// Once an app handles the vnd.youtube scheme, the video opens there, with the API key
		// passed as the api_key extra.
		addActivity(new ComponentName("com.google.android.youtube", "com.google.android.youtube.Player"), Intent.ACTION_VIEW, null, "vnd.youtube");
		page().sendMessage("youtube://abc123");
		Intent player = started();
		assertEquals("com.google.android.youtube", player.getPackage());
		assertEquals(activity.getString(R.string.youTubeApiID), player.getStringExtra("api_key"));
	}

	@Test
	public void contentAdsComeFirstThenAtTheCadency() {
		start();
		activity.config.contentNetwork = "mopub";
		List<Integer> adsAt = new ArrayList<Integer>();
		for (int play = 1; play <= 6; play++) {
			MoPubInterstitial before = activity.interstitialAd;
			activity.playYoutubeVideo("abc123");
			// A new interstitial object marks a content ad. Over six plays they come at 2 and 5:
			// the first on the second play, then every third play.
			if (activity.interstitialAd != before) {
				adsAt.add(play);
			}
		}
		assertEquals(Arrays.asList(2, 5), adsAt);
	}

	@Test
	public void backAdsComeFirstThenPreloadBeforeTheCadency() {
		start();
		activity.config.contentNetwork = "mopub";
		shadowOf(web()).setCanGoBack(true);
		List<Integer> loadsAt = new ArrayList<Integer>();
		for (int back = 1; back <= 8; back++) {
			MoPubInterstitial before = activity.interstitialAd;
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// Backs load ads at 3 and 7: the first on the third back, then every fourth. Every
			// back still moves through the history, eight times in all.
			if (activity.interstitialAd != before) {
				loadsAt.add(back);
			}
		}
		assertEquals(Arrays.asList(3, 7), loadsAt);
		assertEquals(8, shadowOf(web()).getGoBackInvocations());
	}

	@Test
	public void fullscreenVideoTakesTheScreenAndGivesItBack() {
		start();
		View mainView = activity.findViewById(R.id.mainView);
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		WebChromeClient chrome = shadowOf(web()).getWebChromeClient();
		final int[] hidden = { 0 };
		WebChromeClient.CustomViewCallback callback = new WebChromeClient.CustomViewCallback() {
			@Override
			public void onCustomViewHidden() {
				hidden[0]++;
			}
		};

		// Covers the four ways to leave fullscreen video: hiding the view, the video completing, a
		// playback error and the back button. Each time, the container replaces the content's
		// first child, mainView is hidden and the video plays.
		for (int way = 0; way < 4; way++) {
			FrameLayout container = new FrameLayout(activity);
			VideoView video = new VideoView(activity);
			container.addView(video);
			video.requestFocus();
			chrome.onShowCustomView(container, callback);
			assertSame(container, content.getChildAt(0));
			assertEquals(View.GONE, mainView.getVisibility());
			assertTrue(video.isPlaying());

			if (way == 0) {
				chrome.onHideCustomView();
			} else if (way == 1) {
				shadowOf(video).getOnCompletionListener().onCompletion(new MediaPlayer());
			} else if (way == 2) {
				shadowOf(video).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			} else {
				activity.onBackPressed();
			}
			// Every way puts mainView back, shows it and calls the callback once, so the count
			// equals the number of ways tried.
			assertSame(way + "", mainView, content.getChildAt(0));
			assertEquals(way + "", View.VISIBLE, mainView.getVisibility());
			assertEquals(way + 1, hidden[0]);
		}
	}

	@Test
	public void interstitialCallbacksShowPendingAdsAndFailedExitAdsFallBackToTheDialog() {
		start();
		activity.config.exitNetwork = "mopub";
		// An empty id makes the MoPub exit ad fail, which sets exitAdFailed and still ends in the
		// exit dialog.
		activity.config.mopubExitId = "";
		activity.onBackPressed();
		idle(0);
		assertTrue(activity.exitAdFailed);
		assertEquals(activity.getString(R.string.areYouSure), dialogMessage());

		activity.exitPending = true;
		// A click on the exit ad clears the pending exit.
		activity.onInterstitialClicked(activity.exitAd);
		assertFalse(activity.exitPending);

		ShadowAlertDialog.reset();
		activity.config.exitNetwork = "admob";
		// An empty id makes the AdMob exit ad fail as well, and that failure also leads to the
		// dialog.
		activity.config.admobExitId = "";
		activity.onBackPressed();
		idle(0);
		assertTrue(activity.admobExitAd.failed);
		assertEquals(activity.getString(R.string.areYouSure), dialogMessage());

		// A failed exit ad loads again with the exit ad unit
		page().adsSetExit("admob", true);
		idle(0);
		activity.config.admobExitId = "exit-unit";
		// The interstitial id is emptied so that only the exit unit can load; the ad loads, which
		// proves the exit role uses admobExitId.
		activity.config.admobInterstitialId = "";
		activity.showAdNetwork("admob", "exit");
		idle(0);
		assertTrue(activity.admobExitAd.interstitial.isLoaded());
	}

	@Test
	public void votePromptShowsOnceTheLaunchesReachTheSetting() {
		// The count of launches carries across activity instances within the test. The first
		// launches-1 starts show no prompt, and the next start shows it.
		int launches = Integer.parseInt(RuntimeEnvironment.getApplication().getString(R.string.launchesToFirstAppRate));
		for (int launch = 1; launch < launches; launch++) {
			start();
			controller.pause().stop().destroy();
		}
		assertNull(dialogMessage());
		start();
		assertEquals(activity.getString(R.string.myCustomMessage), dialogMessage());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		// Agreeing opens the store's market details URL for the package.
		assertEquals("market://details?id=" + PACKAGE, started().getDataString());
	}

	@Test
	public void destroyReleasesEveryAd() {
		start();
		idle(5);
		page().adsPreload("admob");
		page().adsSetBannerNetwork("mopub");
		idle(0);
		// After destroy, both AdMob interstitials have no listener left, so later SDK callbacks
		// reach neither the wrapper nor the activity.
		controller.pause().stop().destroy();
		assertNull(activity.admobExitAd.interstitial.getAdListener());
		assertNull(activity.admobInterstitialAd.interstitial.getAdListener());
	}
}
