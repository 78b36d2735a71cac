/*
 * Stand-in for the MoPub error code an interstitial reports when it fails.
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
	/**
	 * This stub has only this value; the SDK's enum has many more.
	 */
	MISSING_AD_UNIT_ID
}
