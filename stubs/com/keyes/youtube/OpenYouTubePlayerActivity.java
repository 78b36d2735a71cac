/*
 * Stand-in for the fallback YouTube player activity: started with the data ytv://VIDEO_ID,
 * it shows the video's id; it plays nothing.
 */
package com.keyes.youtube;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OpenYouTubePlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView videoText = new TextView(this);
		videoText.setText(getIntent().getData().getAuthority());
		setContentView(videoText);
	}
}
