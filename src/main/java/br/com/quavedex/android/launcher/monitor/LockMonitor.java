/*
 * Decides on a background thread whether the apps in the foreground may run, and opens the
 * password screen when one may not. startCheck spawns a thread that runs run(), which reads the
 * foreground packages from getForegroundPackages and passes each through isExempt and
 * isWhiteListed. If none is permitted, run stores the refused package in blockedPackage and
 * launches PasswordOpenAppActivity. The white list is a static set loaded from preferences when
 * the singleton is built; updateWhiteList replaces it and also persists it. The static running
 * flag, tested and set under the class lock, lets only one check proceed at a time.
 */
package br.com.quavedex.android.launcher.monitor;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.SystemClock;

import br.com.quavedex.android.launcher.manager.LauncherQuavedexApplication;
import br.com.quavedex.android.launcher.model.AppInfo;
import br.com.quavedex.android.launcher.preferences.LauncherPreferences;
import br.com.quavedex.android.launcher.util.Logger;
import br.com.quavedex.android.launcher.views.activities.HomeScreenActivity;
import br.com.quavedex.android.launcher.views.activities.PasswordOpenAppActivity;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 
 * Background monitor client. Checks if active application is in whitelist.
 * 
 */
public class LockMonitor implements Runnable {

	/**
	 * Created eagerly at class load, so the constructor reads LauncherPreferences and the
	 * application context on first use of LockMonitor, and both must be ready by then.
	 */
	private static LockMonitor instance = new LockMonitor();
	private ActivityManager activityManager;
	/**
	 * Package names allowed to run; static shared state that isWhiteListed reads on monitor
	 * threads and that updateWhiteList swaps out whole.
	 */
	public static Set<String> whiteList;

	/**
	 * Package refused by the latest failing check, or empty; run reads it again after waiting and
	 * opens the password screen only if it is still non-empty.
	 */
	public static String blockedPackage = "";

	// When set, dialer packages are exempt from the check.
	public static boolean blockDialer = false;

	/**
	 * volatile so that startCheck on one thread sees a check running on another; the deciding
	 * test-and-set happens under the class lock in run.
	 */
	private static volatile boolean running = false;

	public static boolean paused = false;

	// When set, apps outside the white list are not challenged.
	public static boolean suppressed = false;

	private static int sdkVersion = android.os.Build.VERSION.SDK_INT;

	/**
	 * Window of 60,000 ms after a package installer was seen, during which the store package is
	 * exempt on SDK versions below 26.
	 */
	private long graceMillis = 1 * 60 * 1000; // one minute
	/**
	 * Elapsed-realtime stamp of the last installer sighting; 0 means no grace period is open, and
	 * seeing this launcher's own package closes it.
	 */
	private long lastExemptTime = 0;

	private LockMonitor() {
		whiteList = LauncherPreferences.getInstance().getStringSet("WHITE_LIST_PREF");
		activityManager = (ActivityManager) LauncherQuavedexApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
	}

	public static LockMonitor getInstance() {
		return instance;
	}

	/* determine foreground app */

	// determine whether this is an exempt app/activity
	private boolean isExempt(String pkg) {
		// "launcher" package
		if (pkg.equals("br.com.quavedex.android.launcher")) {
			lastExemptTime = 0;
			return true;
		}
		// pkg installer
		else if (pkg.equals("com.android.packageinstaller") || pkg.equals("com.google.android.packageinstaller")) {
			if (sdkVersion < 26) {
				// start the grace period for Market access
				lastExemptTime = SystemClock.elapsedRealtime();
			}
			return true;
		}
		// grace period for Market access (before Oreo only)
		else if (pkg.equals("com.android.vending") && sdkVersion < 26) {
			// Example: an installer seen at elapsed 10,000 ms and the store seen at 50,000 gives a
			// diff of 40,000, below 60,000, so the store is exempt; at 80,000 the diff is 70,000
			// and it is not. The lastExemptTime > 0 test stops the store passing before any
			// installer has been seen.
			long diff = SystemClock.elapsedRealtime() - lastExemptTime;
			if (lastExemptTime > 0 && diff < graceMillis)
				return true;
		}
		// exempt XmovaOS
		else if (pkg.equals("br.com.quavedex.xmova.android"))
			return true;
		// exempt dialer packages when the flag is set
		else if (blockDialer && (pkg.contains("call") || pkg.contains("phone") || pkg.contains("dial")))
			return true;
		// exclude any app with "contact" in the package name
		else if (pkg.contains("contact")) return true;

		// The dialer and contact tests match substrings, so any package with "contact" anywhere in
		// its name passes, and, when blockDialer is set, any containing "call", "phone" or "dial".
		return false;
	}

	/* get foreground apps, or single app, with appropriate android SDK version */
	@SuppressLint("NewApi")
	private String[] getForegroundPackages() {
		// Pre-Lollipop method
		if (android.os.Build.VERSION.SDK_INT < 20) {
			// Looks only at the topmost task, giving exactly one package.
			List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
			return new String[] { taskInfo.get(0).topActivity.getPackageName() };
		}
		// Later versions
		else {					
			// Use a set to dedupe entries
			Set<String> pkgList = new LinkedHashSet<String>();	
			List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
			// With more than three processes listed, every process at foreground importance adds
			// all its packages. With three or fewer, usage stats are used instead on Lollipop and
			// later; below that the array comes back empty.
			if (processes.size() > 3) {
			    for (ActivityManager.RunningAppProcessInfo process : processes) {
			        if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
			            pkgList.addAll(Arrays.asList(process.pkgList));
			        }
			    }
			}
			else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
		        UsageStatsManager mUsageStatsManager = (UsageStatsManager) LauncherQuavedexApplication.getContext().getSystemService(Context.USAGE_STATS_SERVICE);		        
		        // The actual time 
		        long time = System.currentTimeMillis();
		        // Covers only the last second of usage. Keying stats by last-used time in a
		        // TreeMap makes lastKey the most recent package, and on a tie the later list entry
		        // wins. If nothing was used in that second the result is empty, and run then
		        // permits.
		        List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000, time);
		        if (stats != null && stats.size() > 0) {		            
		            SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
		            for (UsageStats usageStats : stats) {
		                mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
		            }		            
		            if (mySortedMap != null && !mySortedMap.isEmpty())
		            	pkgList.addAll(Arrays.asList(mySortedMap.get(mySortedMap.lastKey()).getPackageName()));
		        }
		    }
			// Convert back to String array
			return pkgList.toArray(new String[pkgList.size()]);			
		}
	}
	
	// whitelist stuff
	// update white list from the app list and persist it
	public void updateWhiteList(AbstractList<Object> apps) {
		// Builds a fresh set from the apps flagged white-listed; a null, empty or non-AppInfo list
		// yields an empty set, which is still persisted and so clears the white list.
		Set<String> set = new HashSet<String>();
		if (apps!=null && apps.size()>0) {
			// It's more safe check if list is a list of apps
			Object appObj = apps.get(0);
			// Only the first element's type is checked before the whole list is treated as
			// AppInfo.
			if (appObj instanceof AppInfo) {
				for (AppInfo app : ((AbstractList<AppInfo>) (AbstractList) apps)) {
					if (app.getWhiteListed())
						set.add(app.getPackageName());
				}
			}
		}
		
		// Persist data
		LauncherPreferences.getInstance().putStringSet("WHITE_LIST_PREF", set);
		// Swapped in after persisting, so later checks use the new set.
		whiteList = set;
	}

	// determine if application/activity are listed in white list
	public boolean isWhiteListed(String pkg) {
		return whiteList.contains(pkg);
	}

	// run a check on a new thread unless one is already running
	public void startCheck() {
		// This unlocked test only avoids spawning needless threads; two callers can both pass it,
		// and the synchronized re-check in run lets just one continue.
		if (!running)
			new Thread(this).start();
	}

	public boolean isHomeScreenActive() {
		// True only when a home screen instance exists and its isTemporaryUnlock flag is set; run
		// then skips the check entirely.
		return (HomeScreenActivity.instance != null && HomeScreenActivity.isTemporaryUnlock);
	}
	
	@Override
	public void run() {
		// leave while on home screen
		if (isHomeScreenActive())
			return;

		// if previous execution runnable is still running, drop this execution.
		if (running)
			return;

		// Packages are read before the lock is taken, so concurrent threads may each query the
		// system, but only the one that wins the test-and-set goes on.
		String [] foreground = getForegroundPackages();
		synchronized (LockMonitor.class) {
			if (running)
				return;
			running = true;
		}
		
		String pkg = "";
		boolean permit = false;
		if (foreground!=null) {
			// pkg ends as the first non-white-listed package: with [A listed, B not, C not], pkg
			// becomes A, then B because A is listed, and B stays. Any exempt package permits at
			// once.
			for (String item : foreground) {
				// keep the first package that is not white-listed
				if (pkg.isEmpty() || isWhiteListed(pkg))
					pkg = item;
				if (isExempt(item)) {
					permit = true;
					break;
				}
			}
		}
		// No packages at all, or every package white-listed (pkg then holds the last one), means
		// nothing needs blocking.
		if (!permit && (pkg.isEmpty() || isWhiteListed(pkg))) {
			permit = true;
		}
				
		// bring up password screen if not exempt and not white-listed
		if (!permit && !LockMonitor.suppressed) {			
			blockedPackage = pkg;
			
			// Polls every 100 ms until the home screen activity is registered. This blocks the
			// monitor thread and keeps running true, so other checks are dropped until it appears.
			while (LauncherQuavedexApplication.getHomeScreenActivity() == null) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			if (!blockedPackage.isEmpty()) {
				Logger.getInstance().logInfo("LOCK_PICK: Trying to open activity which is not in white list: appOpen: " + blockedPackage);
				PasswordOpenAppActivity.launch(LauncherQuavedexApplication.getContext());
			}
		}

		// Cleared on the path that set it; the early returns above leave it as they found it.
		running = false;
	}
}
