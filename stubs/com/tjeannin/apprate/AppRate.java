/*
 * Replacement for the rate-prompt library AppRate: it counts the app's launches in the app's
 * preferences and shows the given dialog once both the launches and the days to wait are
 * reached. Its positive button opens the app's store page, the neutral
 * one asks again later, the negative one never again.
 */
package com.tjeannin.apprate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

public class AppRate {

	private static final long DAY = 24L * 60 * 60 * 1000;

	private final Activity activity;
	private final SharedPreferences preferences;
	private AlertDialog.Builder builder;
	private long daysToWait = 0;
	private long launchesToWait = 0;

	public AppRate(Activity activity) {
		this.activity = activity;
		preferences = activity.getSharedPreferences("rate_prompt", Context.MODE_PRIVATE);
	}

	public AppRate setCustomDialog(AlertDialog.Builder builder) {
		this.builder = builder;
		return this;
	}

	public AppRate setMinDaysUntilPrompt(long days) {
		daysToWait = days;
		return this;
	}

	public AppRate setMinLaunchesUntilPrompt(long launches) {
		launchesToWait = launches;
		return this;
	}

	// Counts this launch and shows the dialog when it is due
	public void init() {
		if (preferences.getBoolean("never", false)) {
			return;
		}
		long now = System.currentTimeMillis();
		long firstLaunch = preferences.getLong("firstLaunch", now);
		int launches = preferences.getInt("launches", 0) + 1;
		preferences.edit().putLong("firstLaunch", firstLaunch).putInt("launches", launches).apply();

		if (launches < launchesToWait || now - firstLaunch < daysToWait * DAY) {
			return;
		}

		// With no builder set through setCustomDialog, this throws, while the library shows its
		// own default dialog instead.
		final AlertDialog dialog = builder.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String packageName = activity.getPackageName();
				try {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
				} catch (ActivityNotFoundException e) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
				}
				never(dialog);
			}
		});
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				preferences.edit().putLong("firstLaunch", System.currentTimeMillis()).putInt("launches", 0).apply();
				dialog.dismiss();
			}
		});
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				never(dialog);
			}
		});
	}

	private void never(AlertDialog dialog) {
		preferences.edit().putBoolean("never", true).apply();
		dialog.dismiss();
	}
}
