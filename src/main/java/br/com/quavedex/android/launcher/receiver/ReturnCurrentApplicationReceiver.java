/*
 * On any broadcast, clears LockMonitor.suppressed and calls scheduleBootAlarm, which does nothing
 * if this process already set the alarm.
 */
package br.com.quavedex.android.launcher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.quavedex.android.launcher.monitor.LockMonitor;

public class ReturnCurrentApplicationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LockMonitor.suppressed = false;
        OnBootReceiver.scheduleBootAlarm(context);
    }
}
