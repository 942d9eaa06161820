/*
 * Keeps process-wide static state for the launcher: the Application instance, which also serves as
 * a global Context, the current HomeScreenActivity, and start and boot flags. On creation it
 * stores itself and, from a background thread, registers a daily inexact alarm that starts
 * AlarmVersionDayService around 14:00. The static accessors return null until onCreate has run or
 * setHomeScreenActivity has been called.
 */
package br.com.quavedex.android.launcher.manager;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import br.com.quavedex.android.launcher.util.Logger;
import br.com.quavedex.android.launcher.service.AlarmVersionDayService;
import br.com.quavedex.android.launcher.views.activities.HomeScreenActivity;

import java.util.Calendar;

public class LauncherQuavedexApplication extends Application {
    /**
     * Set only after the alarm is registered, so a failed attempt leaves it false and a later call
     * would try again.
     */
    private static boolean isAlarmScheduled = false;

    public static LauncherQuavedexApplication getInstance() {
        return instance;
    }

    private static LauncherQuavedexApplication instance;

    private static HomeScreenActivity homeScreenActivity;

    public static boolean isStarted = false;

    public static boolean isBootHandled = false;

    public static void setHomeScreenActivity(HomeScreenActivity activity) {
        homeScreenActivity = activity;
    }

    public static Context getContext() {
        return instance;
    }

    public static HomeScreenActivity getHomeScreenActivity() {
        return homeScreenActivity;
    }

    private void scheduleVersionAlarm() {
        if (!isAlarmScheduled) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The trigger is today at 14:00:00, with the current milliseconds kept. If
                        // that moment has already passed, the system delivers the first alarm
                        // right away and then about once a day.
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(System.currentTimeMillis());
                        calendar.set(Calendar.HOUR_OF_DAY, 14);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);

                        AlarmManager alarmManager = (AlarmManager) LauncherQuavedexApplication.this.getSystemService(ALARM_SERVICE);

                        Intent launchAlarmVersionDayServiceIntent = new Intent(instance, AlarmVersionDayService.class);
                        // With the same Intent, request code 0 and flags 0, a repeat call yields
                        // the same PendingIntent, so a new registration replaces the alarm instead
                        // of adding a second one.
                        PendingIntent pendingIntent = PendingIntent.getService(instance, 0, launchAlarmVersionDayServiceIntent, 0);

                        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
                        isAlarmScheduled = true;
                    } catch (Exception ex) {
                        Logger.getInstance().logErrorWithTag("LAUN_QUAVEDEX_APPLICATION", "Fail to schedule alarm to verifify update in time: 14h");
                    }
                }
            }).start();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before scheduleVersionAlarm, because its thread builds the Intent and
        // PendingIntent from instance.
        instance = this;

        scheduleVersionAlarm();
    }
}
