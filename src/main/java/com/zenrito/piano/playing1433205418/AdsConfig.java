/*
 * Holds the ad unit ids and the network chosen for each ad role, first filled by load from string
 * resources and then changed one field at a time by the page. mergeNetwork decides what a role's
 * network becomes after a page call, and setNetworkId routes an id into the field for its network
 * and slot. Callers read the public fields directly, so load must run before anything reads them.
 */
package com.zenrito.piano.playing1433205418;

import android.content.Context;

/*
 * Ad settings: read from the app's string resources, changed by the page through the bridge.
 * Networks are named as MainActivity compares them (admob, mopub, startapp, leadbolt, ...),
 * an empty name is none.
 */
public class AdsConfig {

	/*
	 * Ad unit slots for setNetworkId
	 */
	public static final int BANNER = 0;
	public static final int INTERSTITIAL = 1;
	public static final int EXIT = 2;

	public String startAppDevId, startAppAppId;
	public String admobBannerId, admobInterstitialId, admobExitId;
	public String mopubBannerId, mopubInterstitialId, mopubExitId;

	public String startNetwork, bannerNetwork, contentNetwork, exitNetwork;

	// Milliseconds the ads pause after one is shown
	public int adsDelay;

	public void load(Context context) {
		startAppDevId = context.getString(R.string.startAppDevId);
		startAppAppId = context.getString(R.string.startAppAppId);
		admobBannerId = context.getString(R.string.admobBannerId);
		admobInterstitialId = context.getString(R.string.admobInterstitialId);
		admobExitId = context.getString(R.string.admobExitId);
		mopubBannerId = context.getString(R.string.mopubBannerId);
		mopubInterstitialId = context.getString(R.string.mopubInterstitialId);
		mopubExitId = context.getString(R.string.mopubExitId);

		startNetwork = context.getString(R.string.startNetwork);
		bannerNetwork = context.getString(R.string.bannerNetwork);
		contentNetwork = context.getString(R.string.contentNetwork);
		exitNetwork = context.getString(R.string.exitNetwork);

		// The resource must hold a plain integer; any other text makes parseInt throw a
		// NumberFormatException and load stops here.
		adsDelay = Integer.parseInt(context.getString(R.string.adsDelay));
	}

	/*
	 * What a network slot holds once the page has named networkID for it:
	 * a positive value puts the network in the slot, otherwise the network leaves it
	 */
	public String mergeNetwork(String networkID, int value, String current) {
		// For example, ("mopub", 1, "admob") gives "mopub", ("mopub", 0, "mopub") gives "", and
		// ("mopub", 0, "admob") keeps "admob", since only the named network is taken out of the
		// slot.
		if (value > 0) {
			return networkID;
		}
		return networkID.equals(current) ? "" : current;
	}

	/*
	 * Sets the ad unit id of a network: value is the slot (BANNER, INTERSTITIAL, EXIT);
	 * for startapp BANNER is the developer id and any other slot the app id
	 */
	public void setNetworkId(String network, String id, int value) {
		// An unknown network name, or a slot other than BANNER, INTERSTITIAL or EXIT for admob and
		// mopub, changes nothing. For startapp, any slot that is not BANNER writes the app id.
		if (network.equals("admob")) {
			if (value == BANNER) {
				admobBannerId = id;
			} else if (value == INTERSTITIAL) {
				admobInterstitialId = id;
			} else if (value == EXIT) {
				admobExitId = id;
			}
		} else if (network.equals("mopub")) {
			if (value == BANNER) {
				mopubBannerId = id;
			} else if (value == INTERSTITIAL) {
				mopubInterstitialId = id;
			} else if (value == EXIT) {
				mopubExitId = id;
			}
		} else if (network.equals("startapp")) {
			if (value == BANNER) {
				startAppDevId = id;
			} else {
				startAppAppId = id;
			}
		}
	}
}
