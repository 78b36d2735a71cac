/*
 * Stand-in for the StartApp interstitial: the app's code initialises, loads and shows it;
 * it shows no ad. It is made in a field initializer, before the activity has a context.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {

	public StartAppAd(Context context) {
	}

	public static void init(Context context, String developerId, String appId) {
	}

	/**
	 * Shows nothing here, unlike the SDK, which shows a full-screen ad.
	 */
	public void showAd() {
	}

	public void loadAd() {
	}

	public void onResume() {
	}
}
