/*
 * Loads installed applications as AppInfo objects off the main thread for the support-library
 * loader framework, filtered by a white list and sorted by label. loadInBackground calls loadApps,
 * and results reach the framework through deliverResult, which funnels into setApps. Every list
 * handed out, cancelled or dropped on reset is also passed to the onAppsDelivered hook for
 * subclasses. The last result is cached in apps, so onStartLoading can redeliver it without
 * reloading unless the content changed.
 */
package br.com.quavedex.android.launcher.tasks;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.AsyncTaskLoader;

import br.com.quavedex.android.launcher.model.AppInfo;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * 
 * Task that loads installed applications
 * 
 */
public class AppListLoader extends AsyncTaskLoader {

	/**
	 * Orders by label with a Collator for the default locale; loadApps loads every entry's label
	 * before sorting.
	 */
	public final static Comparator<AppInfo> NAME_COMPARATOR = new Comparator<AppInfo>() {

		private final Collator collator = Collator.getInstance();
		
		@Override
		public int compare(AppInfo a, AppInfo b) {
			return collator.compare(a.getLabel(), b.getLabel());
		}

	};
	
	/**
	 * When true, apps without a launch intent are listed too; loadApps reads it, so it must be set
	 * before a load starts.
	 */
	public boolean showAllApps;
	ArrayList<AppInfo> apps;
	final PackageManager packageManager;
	/**
	 * Null disables filtering; otherwise its effect depends on markWhiteListed.
	 */
	Set<String> whiteList;
	/**
	 * True lists all apps and flags those in whiteList; false lists only the apps in whiteList.
	 */
	boolean markWhiteListed;

	public AppListLoader(Context context, Set<String> whiteList) {
		// Defaults to filtering rather than marking.
		this(context, whiteList, false);
	}
	
	public AppListLoader(Context context, Set<String> whiteList, boolean markWhiteListed) {
		super(context);
		packageManager = context.getPackageManager();
		this.whiteList = whiteList;
		this.markWhiteListed = markWhiteListed;
	}
	
	/**
	 * Called when a load has been canceled with the data of that load.
	 */
	@Override
	public void onCanceled(Object apps) {
		// Routes the cancelled list through deliverApps so the hook sees it too.
		deliverApps((ArrayList<AppInfo>) apps);
	}

	public void setApps(ArrayList<AppInfo> applications) {
		// A non-null list arriving after a reset goes to the hook, yet it is still stored and,
		// being non-null, passed to the hook again below, so in that state the hook gets the same
		// list twice.
		if (isReset() && (applications != null)) {
			// A result came in while the loader is reset.
			// We don't need the result.
			onAppsDelivered(applications);
		}

		this.apps = applications;

		// Only a started loader forwards the list to its listener; a stopped one just keeps it
		// cached for onStartLoading.
		if (isStarted()) {
			super.deliverResult(applications);
		}
		
		// The hook sees every non-null list passed in, whether it was delivered or not.
		if (applications != null) {
			onAppsDelivered(apps);
		}
	}

	@Override
	public void deliverResult(Object appsList) {
		// Hands the result of a load to the registered listener
		setApps((ArrayList<AppInfo>) appsList);
	}

	/**
	 * Handles a canceled result: the super class handles it first, then it is
	 * passed to {@link #onAppsDelivered}.
	 */
	public void deliverApps(ArrayList<AppInfo> apps) {
		// The base loader handles the cancellation first, then the list goes to the hook.
		super.onCanceled(apps);
		onAppsDelivered(apps);
	}
	
	/**
	 * Hook called with the lists of apps handed out or released by this
	 * loader. Does nothing by default.
	 * 
	 * @param apps
	 *            a collection of apps
	 */
	protected void onAppsDelivered(ArrayList<AppInfo> apps) {
		
	}

	/**
	 * Called in a background thread to load the list of apps.
	 */
	@Override
	public Object loadInBackground() {
		return loadApps();
	}

	/**
	 * This is where the bulk of our work is done. This function is called in a
	 * background thread and should generate a new set of data to be published
	 * by the loader.
	 */

	public ArrayList<AppInfo> loadApps() {
		// Create corresponding array of entries and load their labels.
		List<ApplicationInfo> installedApps = packageManager.getInstalledApplications(0);
		// A null result is treated as no installed apps, giving an empty list.
		if (installedApps == null) installedApps = new ArrayList<ApplicationInfo>();
		
		Context context = getContext();

		ArrayList<AppInfo> entries = new ArrayList<AppInfo>(installedApps.size());
		AppInfo entry;
		AppInfo specialEntry = null;
		String pkg;
		for (int i = 0; i < installedApps.size(); i++) {
			pkg = installedApps.get(i).packageName;
			// Do not list apps without a launch Activity, unless all apps are shown.
			if (context.getPackageManager().getLaunchIntentForPackage(pkg) != null || showAllApps){
				entry = new AppInfo(context, installedApps.get(i));
				entry.loadLabel(context);
				pkg = entry.getPackageName();
				
				// Always ignore our package
				if(pkg.equals("br.com.quavedex.android.launcher"))
					continue;
				
				// Matched case-insensitively and held aside, so it bypasses the white-list filter
				// and is later placed first regardless of sort order.
				if(pkg.compareToIgnoreCase("br.com.quavedex.xmova.android") == 0)
					specialEntry = entry;
				else {
					// If a whitelist exists, either mark the white-listed apps
					// or load only the white-listed apps
					if (whiteList != null) {
						// Example with whiteList {a} and installed apps a and b: marking keeps a
						// and b with only a flagged, while filtering keeps a alone.
						if (markWhiteListed) {
							if (whiteList.contains(pkg))
								entry.setWhiteListed(true);
						} else if (!whiteList.contains(pkg))
							continue;
					}
					entries.add(entry);
				}				
			}
		}

		// Only the regular entries are sorted; the special entry, if found, is flagged and put in
		// front after sorting.
		Collections.sort(entries, NAME_COMPARATOR);
		ArrayList<AppInfo> resultList = new ArrayList<AppInfo>();
		if (specialEntry!=null) {
			specialEntry.setSpecial(true);
			resultList.add(specialEntry);
		}
		resultList.addAll(entries);

		// Done! Return the result to the consumer.
		return resultList;
	}

	/**
	 * Handles a request to start the Loader.
	 */
	@Override
	protected void onStartLoading() {
		// Redelivers the cached list first so the listener gets data at once.
		if (apps != null) {
			// If we currently have a result available, deliver it immediately.
			setApps(apps);
		}
		// takeContentChanged also clears the pending-change flag, so one change triggers one
		// reload.
		if (takeContentChanged() || apps == null) {
			// Load again if the content has changed or nothing is loaded yet.
			forceLoad();
		}
	}

	/**
	 * Handles a request to stop the Loader.
	 */
	@Override
	protected void onStopLoading() {
		// Attempt to cancel the current load task if possible.
		cancelLoad();
	}

	/**
	 * Handles a request to reset the Loader.
	 */
	@Override
	protected void onReset() {
		// Attempt to cancel the current asynchronous load.
		onStopLoading();

		// Clean up.
		if (apps != null) {
			// The cached list goes to the hook and is dropped, so a later start loads from
			// scratch.
			onAppsDelivered(apps);
			apps = null;
		}
	}
}
