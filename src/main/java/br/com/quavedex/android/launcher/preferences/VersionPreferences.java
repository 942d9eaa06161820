/*
 * Reads and writes the record of a downloaded update (name, code and an existence flag) in its own
 * private preferences file. Only instances built with edit set to true get an editor, so only
 * those may call the setters or clear. Each setter commits at once.
 */
package br.com.quavedex.android.launcher.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.quavedex.android.launcher.manager.LauncherQuavedexApplication;

public class VersionPreferences
{
	private final String prefsName="VersionPref";
	private final String keyExistVersion="ExstVersion";
	private final String keyVersionName = "Versionname";
	private final String keyVersionCode = "VersionCode";

	private SharedPreferences preferences = null;
	private SharedPreferences.Editor editor;

	public VersionPreferences(boolean edit)
	{
		preferences = LauncherQuavedexApplication.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);

		// With edit false the editor stays null, and any setter or clear then throws
		// NullPointerException.
		if(edit)
			editor = preferences.edit();
	}

	public String getVersionName(){
		// Null when no name has been stored, or after clear.
		return preferences.getString(keyVersionName, null);
	}

	public void setVersionCode(int code)
	{
		editor.putInt(keyVersionCode, code);
		editor.commit();
	}

	public void setVersionName(String name)
	{
		editor.putString(keyVersionName,name);
		editor.commit();
	}

	public void setExistVersion(boolean exist)
	{
		editor.putBoolean(keyExistVersion, exist);
		editor.commit();
	}

	public void clear()
	{
		editor.clear();
		editor.commit();
	}
}
