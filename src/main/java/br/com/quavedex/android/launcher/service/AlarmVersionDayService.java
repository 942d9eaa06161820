/*
 * Started by the daily alarm from LauncherQuavedexApplication. IntentService runs onHandleIntent
 * on a worker thread, where it makes one UpdateChecker pass and logs any exception so the service
 * ends normally.
 */
package br.com.quavedex.android.launcher.service;

import android.app.IntentService;
import android.content.Intent;

import br.com.quavedex.android.launcher.tasks.UpdateChecker;
import br.com.quavedex.android.launcher.util.Logger;

public class AlarmVersionDayService extends IntentService {

    public AlarmVersionDayService() {
        super("AlarmVersionDayService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            UpdateChecker checker = new UpdateChecker();
            checker.checkForUpdates(this, true);
        } catch (Exception ex) {
            Logger.getInstance().logErrorWithTag("ALARM_VERSION_DAY_SERVICE", "Fail on Update application Core: " + ex.getMessage());
        }
    }
}
