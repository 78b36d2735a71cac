/*
 * Shows a titled message dialog whose OK button only dismisses it, since that button has no
 * listener.
 */
package com.zenrito.piano.playing1433205418;

import android.app.AlertDialog;
import android.content.Context;

public class AlertHelper {

	public static void showAlert(Context context, String title, String message) {
		new AlertDialog.Builder(context)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(android.R.string.ok, null)
		.show();
	}
}
