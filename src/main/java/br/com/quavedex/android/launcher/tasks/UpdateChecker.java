/*
 * Reads update settings from launcher.properties and starts an AppUpdateTask with them.
 * checkForUpdates is the entry point: the getters read properties, which stays null until
 * loadProperties runs, and checkForUpdates reloads the file on every call.
 */
package br.com.quavedex.android.launcher.tasks;

import android.content.Context;

import br.com.quavedex.android.launcher.manager.LauncherQuavedexApplication;
import br.com.quavedex.android.launcher.update.AppUpdateTask;
import br.com.quavedex.android.launcher.util.PropertiesReader;

public class UpdateChecker {

	private PropertiesReader properties;
	private final String propertiesFile = "launcher.properties";
	private final String urlKey = "url_launcher";
	private final String versionKey = "version_properties";
	private final String appNameKey = "app_name";
	
	public UpdateChecker() {
		properties = null;
	}
	
	private void loadProperties() {
		properties = new PropertiesReader(LauncherQuavedexApplication.getInstance().getApplicationContext());
		properties.loadProperties(propertiesFile);		
	}
	
	private String getUrl() {
		return properties.getProperty(urlKey);
	}
	
	private String getVersion() {
		return properties.getProperty(versionKey);
	}
	
	private String getAppName() {
		return properties.getProperty(appNameKey);
	}
	
	public void checkForUpdates(Context context, boolean silent) {
		loadProperties();
		// Arguments go in the order URL, version, app name, all taken from the properties just
		// loaded, with silent passed through unchanged.
		new AppUpdateTask(context, silent).execute(getUrl(),getVersion(),getAppName());		
	}
	
}
