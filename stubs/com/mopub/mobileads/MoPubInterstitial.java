/*
 * Stand-in for the MoPub interstitial. It shows no ad, but reports to its listener as the SDK
 * does: a load is loaded (or fails without an ad unit id) on the main thread, a show is shown
 * and then dismissed.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MoPubInterstitial {

	public interface InterstitialAdListener {
		void onInterstitialLoaded(MoPubInterstitial interstitial);

		void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

		void onInterstitialShown(MoPubInterstitial interstitial);

		void onInterstitialClicked(MoPubInterstitial interstitial);

		void onInterstitialDismissed(MoPubInterstitial interstitial);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final String adUnitId;
	private InterstitialAdListener listener;
	private boolean ready = false;

	public MoPubInterstitial(Activity activity, String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/**
	 * Drops the keywords here, where the SDK sends them with its ad request.
	 */
	public void setKeywords(String keywords) {
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void load() {
		final MoPubInterstitial interstitial = this;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (adUnitId == null || adUnitId.length() == 0) {
					listener.onInterstitialFailed(interstitial, MoPubErrorCode.MISSING_AD_UNIT_ID);
				} else {
					ready = true;
					listener.onInterstitialLoaded(interstitial);
				}
			}
		});
	}

	public void forceRefresh() {
		load();
	}

	public boolean isReady() {
		return ready;
	}

	public void show() {
		if (!ready || listener == null) {
			return;
		}
		ready = false;
		listener.onInterstitialShown(this);
		final MoPubInterstitial interstitial = this;
		// Posts the dismissal straight away, where the SDK reports it only after the user closes
		// the ad.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onInterstitialDismissed(interstitial);
				}
			}
		});
	}

	public void destroy() {
		listener = null;
		ready = false;
	}
}
