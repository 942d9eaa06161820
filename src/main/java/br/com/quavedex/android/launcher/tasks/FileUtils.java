/*
 * Reads the download address from a properties file through PropertiesReader and hands it, with
 * the user's install code, to a new AppInstallTask. A separate static helper removes files and
 * only logs when a removal fails. installQuavedexApps takes its context from
 * LauncherQuavedexApplication.getInstance() rather than from its caller.
 */
package br.com.quavedex.android.launcher.tasks;

import br.com.quavedex.android.launcher.manager.LauncherQuavedexApplication;
import br.com.quavedex.android.launcher.update.AppInstallTask;
import br.com.quavedex.android.launcher.util.Logger;
import br.com.quavedex.android.launcher.util.PropertiesReader;

import java.io.File;

/**
 * Installs the apps of an install code and cleans up the files it downloaded
 */
public class FileUtils {

	private final String propertiesFile = "launcher.properties";
	private final String downloadUrlKey = "url_download_launcher";

	/**
	 * Asks the server for the app of this code and downloads it
	 * @param code install code typed or scanned by the user
	 */
	public void installQuavedexApps(String code) {
		PropertiesReader properties = new PropertiesReader(LauncherQuavedexApplication.getInstance().getApplicationContext());
		String url = properties.readProperty(propertiesFile, downloadUrlKey);
		Logger.getInstance().logInfoWithTag("FILE_UTILS", "Installing apps of code: " + code);
		new AppInstallTask().execute(url, code);
	}

	/**
	 * Delete a file if it exists
	 * @param file file to delete
	 */
	public static void deleteFile(File file) {
		// A null or missing file is skipped without a log. A failed delete is only logged: nothing
		// is thrown or returned, so callers cannot tell it happened.
		if (file != null && file.exists() && !file.delete()) {
			Logger.getInstance().logErrorWithTag("FILE_UTILS", "Fail to delete file: " + file.getAbsolutePath());
		}
	}
}
