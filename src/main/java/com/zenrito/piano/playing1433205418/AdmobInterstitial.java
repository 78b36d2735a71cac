/*
 * Wraps one AdMob interstitial so that a load ends either in showing the ad at once or, for an
 * exit, in the activity's exit dialog. load builds a fresh InterstitialAd with the inner Listener
 * and requests an ad. The Listener reads the pending flags that callers set, shows the ad when it
 * loads, and sends a pending exit to showExitDialog when the load fails or the ad closes. destroy
 * detaches the listener and drops the activity, so later SDK callbacks reach neither.
 */
package com.zenrito.piano.playing1433205418;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/*
 * One AdMob interstitial: MainActivity keeps one for content ads and one for the exit ad
 */
public class AdmobInterstitial {

	public InterstitialAd interstitial;

	// Set when the last load failed
	public boolean failed = false;

	// Show the ad as soon as it is loaded, as an exit ad or as a content ad
	public boolean exitPending = false;
	public boolean interstitialPending = false;

	private Activity activity;

	public void load(Activity activity, String adUnitId, boolean testMode, boolean testDevice) {
		this.activity = activity;
		// Cleared on every load, so a retry after a failure starts unmarked.
		failed = false;

		interstitial = new InterstitialAd(activity);
		interstitial.setAdUnitId(adUnitId);
		interstitial.setAdListener(new Listener());

		AdRequest.Builder builder = new AdRequest.Builder();
		if (testMode || testDevice) {
			builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
		}
		interstitial.loadAd(builder.build());
	}

	public void destroy() {
		if (interstitial != null) {
			interstitial.setAdListener(null);
		}
		activity = null;
	}

	private class Listener extends AdListener {
		@Override
		public void onAdLoaded() {
			// An exit flag stays set here so that onAdClosed can still lead to the exit dialog;
			// only the content flag is cleared.
			if (exitPending || interstitialPending) {
				interstitialPending = false;
				interstitial.show();
			}
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			failed = true;
			// A failed exit ad still ends in the dialog, so the user can leave without seeing an
			// ad.
			showExitDialog();
		}

		@Override
		public void onAdClosed() {
			showExitDialog();
		}
	}

	/*
	 * A pending exit ends in the activity's exit dialog
	 */
	private void showExitDialog() {
		if (exitPending) {
			exitPending = false;
			((MainActivity) activity).showExitDialog();
		}
	}
}
