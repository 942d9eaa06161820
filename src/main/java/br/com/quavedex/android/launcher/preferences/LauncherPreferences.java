/*
 * Keeps one app-wide SharedPreferences file behind an eagerly created singleton. It offers
 * string-set and boolean reads and writes, and every write is committed synchronously before the
 * method returns.
 */
package br.com.quavedex.android.launcher.preferences;

import android.content.SharedPreferences;

import br.com.quavedex.android.launcher.manager.LauncherQuavedexApplication;

import java.util.HashSet;
import java.util.Set;

public class LauncherPreferences
{
	/**
	 * Built when the class is first loaded, so the application lookup in the constructor runs at
	 * that moment.
	 */
	private static LauncherPreferences instance = new LauncherPreferences();
	private static SharedPreferences preferences;
	private LauncherPreferences()
	{
		if (preferences == null)
			preferences = LauncherQuavedexApplication.getInstance().getSharedPreferences("LAUNCHER_PREFERENCES", 0);
			
	}
	
	public static LauncherPreferences getInstance() {
		return instance;
	}
	
	public Set<String> getStringSet(String key)
	{
		// A missing key yields a fresh empty set, so callers never get null from this method.
		return preferences.getStringSet(key, new HashSet<String>());
	}
	
	public void putStringSet(String key, Set<String> stringSet)
	{
		SharedPreferences.Editor editor = preferences.edit();
		editor.putStringSet(key, stringSet);
		// commit blocks until the value is written to disk, so it should not run where a stall
		// matters.
		editor.commit();
	}
	
	public void putBoolean(String key, boolean value)
	{
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public boolean getBoolean(String key, boolean defaultValue)
	{
		// A null key skips the lookup and returns the default.
		return (key != null) ? preferences.getBoolean(key, defaultValue) : defaultValue;
	}
	
}
