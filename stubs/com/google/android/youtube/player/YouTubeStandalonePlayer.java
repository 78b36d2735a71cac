/*
 * Stand-in for the YouTube player library's standalone player: the YouTube app plays the
 * video, this gives the intent that asks it to.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class YouTubeStandalonePlayer {

	public static Intent createVideoIntent(Activity activity, String apiKey, String videoId, int startMillis, boolean autoplay, boolean lightbox) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId))
		.setPackage("com.google.android.youtube")
		.putExtra("api_key", apiKey)
		.putExtra("start_time_millis", startMillis)
		.putExtra("autoplay", autoplay)
		.putExtra("lightbox_mode", lightbox);
	}
}
