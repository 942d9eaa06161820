/*
 * Runs a single update check by calling UpdateChecker's checkForUpdates with the given context and
 * true.
 */
package br.com.quavedex.android.launcher.tasks;

import android.content.Context;

/**
 * Keeps the launcher's core up to date
 */
public class CoreUpdater {

	/**
	 * Runs the silent check for a new launcher version
	 * @param context context to run the check on
	 */
	public static void updateCore(Context context) {
		new UpdateChecker().checkForUpdates(context, true);
	}
}
