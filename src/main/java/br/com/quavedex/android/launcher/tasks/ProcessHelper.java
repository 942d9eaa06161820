/*
 * Finds and kills other apps' processes through the ActivityManager obtained from the application
 * context. getPidByProcessName scans the running processes, and isProcessRunning builds on it.
 * killProcess requests a kill and then uses isProcessRunning to report whether the named process
 * is gone.
 */
package br.com.quavedex.android.launcher.tasks;

import android.app.ActivityManager;
import android.content.Context;

import br.com.quavedex.android.launcher.manager.LauncherQuavedexApplication;

import java.util.List;

/**
 * This class help to manage process
 */
public class ProcessHelper {

	private ActivityManager activityManager;
	
	public ProcessHelper() {
		activityManager = (ActivityManager) 
				LauncherQuavedexApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
	}
	
	/**
	 * Return the pid related with the specified package name
	 * @param packageName app package name to be searched
	 * @return pid of this app
	 */
	public int getPidByProcessName(String packageName){
        // -1 means no match or no ActivityManager.
        int result = -1;
		if(activityManager != null){
	        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
	        for(ActivityManager.RunningAppProcessInfo proInfo : procInfos){
	            // Compares the process name, ignoring case, so a secondary process named like
	            // "pkg:remote" does not match a bare package name.
	            if(proInfo.processName.equalsIgnoreCase(packageName)){
	            	result = proInfo.pid;
	            }
	            // Stops at the first match.
	            if(result != -1)
	            	break;
	        }
		}
        return result;
    }
	
	public boolean isProcessRunning(String packageName){
		return (getPidByProcessName(packageName)!=-1);
	}
	
	/**
	 * Kill background process by package name
	 * @param packageName package name of the process to kill
	 * @return true if the process is no longer running
	 */
	public boolean killProcess(String packageName){
		boolean result = false;
		if(activityManager != null) {
			activityManager.killBackgroundProcesses(packageName);
			// Checked right after the kill request: true means no process with that name is listed
			// at that moment.
			result = !isProcessRunning(packageName);
		}
		return result;
	}
}
