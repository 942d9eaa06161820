/*
 * On each start, runs CoreUpdater.updateCore only on API levels below 20, then starts
 * LockMonitor's check on the IntentService worker thread. It also sets the static handled flag,
 * which nothing in this class resets.
 */
package br.com.quavedex.android.launcher.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;

import br.com.quavedex.android.launcher.monitor.LockMonitor;
import br.com.quavedex.android.launcher.tasks.CoreUpdater;

public class CurrentApplicationService extends IntentService {

    public static boolean handled = false;

    public CurrentApplicationService() {
        super("CurrentApplicationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (Build.VERSION.SDK_INT < 20) {
            CoreUpdater.updateCore(this);
        }

        LockMonitor.getInstance().startCheck();
        handled = true;
    }
}
