/*
 * Registers, once per process, an inexact repeating RTC alarm that broadcasts to
 * CurrentApplicationReceiver. Both this receiver's own broadcasts and
 * ReturnCurrentApplicationReceiver call the static scheduleBootAlarm.
 */
package br.com.quavedex.android.launcher.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnBootReceiver extends BroadcastReceiver {

    /**
     * Static, so it resets whenever the process restarts, while alarms stay registered in
     * AlarmManager. The fixed request code with FLAG_UPDATE_CURRENT makes a repeat registration
     * replace the old alarm instead of adding one.
     */
    public static boolean isBootAlarmSet = false;

    private static int alarmIntervalMillis = 250;

    public static void scheduleBootAlarm(Context context) {
        if (!isBootAlarmSet) {
            AlarmManager alarmManager;
            PendingIntent alarmIntent;
            Intent intent = new Intent(context, CurrentApplicationReceiver.class);
            alarmIntent = PendingIntent.getBroadcast(context, 12345, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Repeats every alarmIntervalMillis, starting now
            long firstMillis = System.currentTimeMillis();
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.setInexactRepeating(AlarmManager.RTC, firstMillis, alarmIntervalMillis, alarmIntent);
            isBootAlarmSet = true;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        scheduleBootAlarm(context);
    }
}
