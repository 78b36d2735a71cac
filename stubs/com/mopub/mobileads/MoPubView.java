/*
 * Stand-in for the MoPub banner view, inflated from layout/mopub.xml: the app's code sets it
 * up and loads it; it shows no ad.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MoPubView extends View {

	public MoPubView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setKeywords(String keywords) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	/**
	 * Fetches nothing here, unlike the SDK view, which requests a banner.
	 */
	public void loadAd() {
	}

	public void destroy() {
	}

	// Called from the activity's onKeyDown
	public void f() {
	}
}
