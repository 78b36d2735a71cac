/*
 * Reports the package that installed the app, turning null or empty into "unknown" so that callers
 * always get a non-empty string.
 */
package com.zenrito.piano.playing1433205418;

import android.content.Context;

public class InstallInfo {

	/*
	 * The store that installed the app (its installer package), or "unknown"
	 */
	@SuppressWarnings("deprecation")
	public static String get(Context context) {
		String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
		if (installer == null || installer.length() == 0) {
			return "unknown";
		}
		return installer;
	}
}
