/*
 * Launches the app under Robolectric as the launcher would and logs, without asserting, each
 * WebView's last URL and the message of any open dialog. It fails only when a step throws, for
 * example when the manifest gives no launcher intent, leaving launcher null for the class-name
 * lookup.
 */
package com.zenrito.piano.playing1433205418;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/*
 * Starts the app as Android does (the launcher intent, through the lifecycle to resumed) and
 * prints what the screen holds. Run only on demand: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// setup() runs create, start, postCreate, resume and visible, so whatever the activity
		// loads or shows by then is in place below.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

		System.out.println("Started: " + launcher.getComponent().getClassName());
		System.out.println("Main WebView: " + shadowOf((WebView) activity.findViewById(R.id.fbwebView)).getLastLoadedUrl());
		System.out.println("Loading WebView: " + shadowOf((WebView) activity.findViewById(R.id.loadingWebview)).getLastLoadedUrl());
		// Gives the latest dialog created in this test, or null; isShowing skips one already
		// dismissed.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
		} else {
			System.out.println("Dialog: none");
		}
	}
}
