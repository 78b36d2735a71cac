/*
 * Stand-in for the MoPub interstitial. It shows no ad, but reports to its listener as the SDK
 * does: a load is loaded (or fails without an ad unit id) on the main thread, a show is shown
 * and then dismissed.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class y {

	public interface a {
		// Loaded
		void a(y interstitial);

		// Failed to load
		void a(y interstitial, x errorCode);

		// Shown
		void b(y interstitial);

		// Clicked
		void c(y interstitial);

		// Dismissed
		void d(y interstitial);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final String adUnitId;
	private a listener;
	private boolean ready = false;

	public y(Activity activity, String adUnitId) {
		this.adUnitId = adUnitId;
	}

	// Keywords for targeting
	public void a(String keywords) {
	}

	public void a(a listener) {
		this.listener = listener;
	}

	// Load
	public void e() {
		final y interstitial = this;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (adUnitId == null || adUnitId.length() == 0) {
					listener.a(interstitial, x.MISSING_AD_UNIT_ID);
				} else {
					ready = true;
					listener.a(interstitial);
				}
			}
		});
	}

	// Load again
	public void f() {
		e();
	}

	// Ready to show
	public boolean g() {
		return ready;
	}

	// Show
	public void i() {
		if (!ready || listener == null) {
			return;
		}
		ready = false;
		listener.b(this);
		final y interstitial = this;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.d(interstitial);
				}
			}
		});
	}

	// Destroy
	public void n() {
		listener = null;
		ready = false;
	}
}
