/*
 * Wraps an installed application's ApplicationInfo and adds a lazily loaded label and icon, plus
 * white-list, pinned and special flags that callers set. Whether the app is available is judged by
 * whether its source file still exists on disk. loadLabel and getIcon each re-check that file and
 * update the available flag. When the file is gone they fall back to the package name or to the
 * platform default icon. getLabel returns nothing loaded until loadLabel or setLabel has run.
 */
package br.com.quavedex.android.launcher.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.File;

/**
 * 
 * Class to store application information
 * 
 */
public class AppInfo {
	private String label;
	private Drawable icon;
	private boolean whiteListed;
	private boolean pinned;
	private boolean special;
	private final Context context;
	private final ApplicationInfo applicationInfo;
	private final File sourceFile;
	/**
	 * Set by loadLabel and getIcon from sourceFile.exists(); while it is false, both methods check
	 * the file again on each call instead of trusting cached values.
	 */
	private boolean available;

	public AppInfo(Context context, ApplicationInfo applicationInfo) {
		super();
		this.context = context;
		this.applicationInfo = applicationInfo;
		File srcFile;
		// Any exception while building the File is logged and leaves sourceFile null.
		try {
			srcFile = new File(applicationInfo.sourceDir);
		} catch (Exception ex) {
			srcFile = null;
			Log.i("APPMODEL", "Fail during create source dir");
		}
		sourceFile = srcFile;
	}

	public ApplicationInfo getApplicationInfo() {
		return applicationInfo;
	}

	public void loadLabel(Context context) {
		// Reloads only when no label is cached or the app was last seen unavailable, so a
		// reinstalled app gets its real label back in place of the package-name fallback.
		if (this.label == null || !this.available) {
			if (sourceFile.exists()) {
				this.available = true;
				CharSequence appName = applicationInfo.loadLabel(context.getPackageManager());
				if (appName != null) {
					this.label = appName.toString();
				} else {
					this.label = this.applicationInfo.packageName;
				}
			} else {
				this.available = false;
				this.label = this.applicationInfo.packageName;
			}
		}
	}
	public void setLabel(String label) {
		this.label = label;
	}
	
	public void setWhiteListed(boolean whiteListed) {
		this.whiteListed = whiteListed;
	}

	public String getPackageName() {
		return this.getApplicationInfo().packageName;
	}

	public void setSpecial(boolean special) {
		this.special = special;
	}

	public String getLabel() {
		return this.label;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	public boolean getWhiteListed() {
		return this.whiteListed;
	}

	public boolean getSpecial() {
		return this.special;
	}

	public Drawable getIcon() {
		// Three cases: with nothing cached, the icon is loaded if the source file exists; a cached
		// icon is returned while the app is available; a cached icon for an unavailable app is
		// reloaded once the file is back. Every other path returns the default icon without
		// caching it.
		if (this.icon == null) {
			if (sourceFile.exists()) {
				this.icon = applicationInfo.loadIcon(context.getPackageManager());
				return this.icon;
			} else {
				this.available = false;
			}
		} else if (this.available) {
			return this.icon;
		} else if (sourceFile.exists()) {
			this.available = true;
			this.icon = applicationInfo.loadIcon(context.getPackageManager());
			return this.icon;
		}
		// the app's files are gone: fall back to the default icon
		return context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
	}

	public boolean getPinned() {
		return pinned;
	}
}
