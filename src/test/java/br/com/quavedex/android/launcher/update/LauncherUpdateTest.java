/*
 * Covers updating the launcher itself: the server's launcher/version.txt holds a version number,
 * and when it is higher the job downloads launcher<version>.apk into the download folder, records
 * it in the VersionPref preferences and, once the result dialog is dismissed, opens the system
 * installer on it. The same check also runs from a daily alarm through AlarmVersionDayService,
 * where it shows no dialog. The APK for version 11 is served up front, and each test picks the
 * version answer.
 */
package br.com.quavedex.android.launcher.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;

import br.com.quavedex.android.launcher.Launcher;
import br.com.quavedex.android.launcher.R;
import br.com.quavedex.android.launcher.manager.LauncherQuavedexApplication;
import br.com.quavedex.android.launcher.service.AlarmVersionDayService;
import br.com.quavedex.android.launcher.views.activities.HomeScreenActivity;

@RunWith(RobolectricTestRunner.class)
public class LauncherUpdateTest extends ServerJobTest {
    private HomeScreenActivity home;

    @Before
    public void setUp() throws Exception {
        Launcher.serve(folder.getRoot(), "launcher/launcher11.apk", "launcher 11");
        home = startHome();
    }

    /**
     * Serves the given version answer, starts the check from the bottom-sheet menu and waits for
     * its final dialog; the version file is written per call, so each test sets its own answer.
     */
    private AlertDialog update(String serverVersion) throws Exception {
        Launcher.serve(folder.getRoot(), "launcher/version.txt", serverVersion);
        menu(home, R.id.bs_update);
        return result();
    }

    @Test
    public void aHigherVersionIsDownloadedRecordedAndHandedToTheInstaller() throws Exception {
        AlertDialog dialog = update("11");

        assertEquals("The new version was downloaded", message(dialog));
        // The saved name is launcher plus the served version plus .apk, so "11" gives
        // launcher11.apk; the next test's launcher10.apk follows the same rule.
        File apk = new File(Environment.getExternalStorageDirectory(), "download/launcher11.apk");
        assertTrue(apk.exists());
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("VersionPref", Context.MODE_PRIVATE);
        assertEquals("launcher11.apk", prefs.getString("Versionname", null));
        assertEquals(11, prefs.getInt("VersionCode", 0));

        // Dismissing the dialog is the step that hands the file on; the installer intent is then
        // read from the application, not the activity.
        dialog.dismiss();
        Launcher.settle();
        Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The data URI is opened through the content resolver rather than as a path, and it yields
        // the served bytes, so it leads to the downloaded file.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(installer.getData())) {
            assertEquals("launcher 11", new String(in.readAllBytes()));
        }
    }

    @Test
    public void anEqualVersionIsNoNewVersion() throws Exception {
        // The answer "10" is treated as the installed version, so nothing is fetched and no
        // launcher10.apk appears.
        assertEquals("There is no new version", message(update("10")));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "download/launcher10.apk").exists());
    }

    @Test
    public void aVersionAnswerThatBreaksOffFailsTheCheck() throws Exception {
        // The handler promises 10 bytes but writes only the 3 of "11\n" before closing, so the
        // body arrives cut short; the job reports no data rather than reading "11" and
        // downloading.
        server.createContext("/launcher/version.txt", exchange -> {
            exchange.sendResponseHeaders(200, 10);
            exchange.getResponseBody().write("11\n".getBytes());
            exchange.close();
        });
        menu(home, R.id.bs_update);
        assertEquals("No data received, try again", message(result()));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "download/launcher11.apk").exists());
    }

    @Test
    public void theDailyAlarmChecksSilently() throws Exception {
        // isAlarmScheduled is a private static flag; clearing it by reflection lets onCreate()
        // schedule the alarm again regardless of what ran before in the same process.
        java.lang.reflect.Field scheduled = LauncherQuavedexApplication.class.getDeclaredField("isAlarmScheduled");
        scheduled.setAccessible(true);
        scheduled.set(null, false);
        RuntimeEnvironment.getApplication().onCreate();
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Waits for an alarm whose PendingIntent targets a service, which sets it apart from
        // broadcast alarms such as the one HomeScreenTest checks.
        Launcher.until(() -> shadowOf(alarms).getScheduledAlarms().stream().anyMatch(alarm -> alarm.operation.isService()));
        ShadowAlarmManager.ScheduledAlarm daily = shadowOf(alarms).getScheduledAlarms().stream()
                .filter(alarm -> alarm.operation.isService()).findFirst().get();
        assertEquals(AlarmManager.INTERVAL_DAY, daily.getIntervalMs());
        java.util.Calendar time = java.util.Calendar.getInstance();
        time.setTimeInMillis(daily.getTriggerAtMs());
        // The trigger time is read in the default time zone, so the expected hour 14 is local
        // time; together with INTERVAL_DAY this means one check per day at that hour.
        assertEquals(14, time.get(java.util.Calendar.HOUR_OF_DAY));
        assertEquals(AlarmVersionDayService.class.getName(), shadowOf(daily.operation).getSavedIntent().getComponent().getClassName());

        Launcher.serve(folder.getRoot(), "launcher/version.txt", "11");
        // handleIntent() runs the service body directly, without waiting for the alarm to fire.
        Robolectric.buildIntentService(AlarmVersionDayService.class).create().handleIntent();
        File apk = new File(Environment.getExternalStorageDirectory(), "download/launcher11.apk");
        Launcher.until(apk::exists);
        Launcher.settle();
        // The download happened but no alert dialog was shown at all, which is what silent means
        // here.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }
}
