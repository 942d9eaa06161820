/*
 * Tests the launcher's broadcast receivers through Robolectric: messages exchanged with the
 * companion package over two custom actions, password changes, and the alarm set at boot.
 * Broadcasts go through the shadow application, and settle or until drain the looper before each
 * assertion. toCompanion collects, in order, the broadcasts the launcher sent on the companion's
 * action, and fromCompanion builds a message carrying a numeric key.
 */
package br.com.quavedex.android.launcher.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.stream.Collectors;

import br.com.quavedex.android.launcher.Launcher;
import br.com.quavedex.android.launcher.views.activities.HomeScreenActivity;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Launcher.reset();
    }

    /**
     * Every broadcast the application has sent is filtered in order, so indexes 0 and 1 are the
     * first and second replies.
     */
    private List<Intent> toCompanion() {
        return shadowOf(application).getBroadcastIntents().stream()
                .filter(intent -> "br.com.quavedex.xmova.android.communication".equals(intent.getAction()))
                .collect(Collectors.toList());
    }

    private static Intent fromCompanion(int key) {
        return new Intent("br.com.quavedex.android.launcher.communication").putExtra("__COMMUNICATION_KEY__", key);
    }

    @Test
    public void theCompanionAsksForTheVersionAndForBluetooth() throws Exception {
        Launcher.install("br.com.quavedex.xmova.android", "Companion", true);
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        Launcher.settle();

        // Key 2110 asks for the version, and the reply carries both the version name and the
        // version code.
        application.sendBroadcast(fromCompanion(2110));
        Launcher.settle();
        assertEquals("1.0.10", toCompanion().get(0).getStringExtra("__LAUNCHER_VERSION_NAME_KEY__"));
        assertEquals(10, toCompanion().get(0).getIntExtra("__LAUNCHER_VERSION_CODE_KEY__", 0));

        shadowOf(application).clearNextStartedActivities();
        // Key 2111 with a duration turns on temporary unlock and starts two activities in order.
        // First comes a discoverable request carrying the same 60 seconds, then the home screen.
        application.sendBroadcast(fromCompanion(2111).putExtra("__BLUETOOTH_TIME_ACTIVATOR__", 60));
        Launcher.settle();
        assertTrue(HomeScreenActivity.isTemporaryUnlock);
        Intent discoverable = shadowOf(application).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, discoverable.getAction());
        assertEquals(60, discoverable.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
        assertEquals(HomeScreenActivity.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());

        // A scan-mode change is passed on to the companion as a second broadcast carrying the new
        // duration, 45, and the companion package is started.
        application.sendBroadcast(new Intent(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED).putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 45));
        Launcher.settle();
        assertEquals(45, toCompanion().get(1).getIntExtra("__BLUETOOTH_TIME_ACTIVATOR__", 0));
        assertEquals("br.com.quavedex.xmova.android", shadowOf(application).getNextStartedActivity().getPackage());
    }

    @Test
    public void aNewPasswordReplacesTheStoredOneAndZeroRestoresTheDefault() throws Exception {
        Robolectric.buildActivity(HomeScreenActivity.class).setup();
        Launcher.settle();
        // The extra's key comes from a string resource, so the test reads it instead of
        // hard-coding it.
        String extra = application.getString(br.com.quavedex.android.launcher.R.string.pass_value);

        application.sendBroadcast(new Intent("br.com.quavedex.android.launcher.new_pass").putExtra(extra, 1234));
        // The stored value is polled with until rather than read once. 1234 replaces it, and
        // sending 0 brings back the default.
        Launcher.until(() -> PasswordBroadcastReceiver.getStoredPassword() == 1234);

        application.sendBroadcast(new Intent("br.com.quavedex.android.launcher.new_pass").putExtra(extra, 0));
        Launcher.until(() -> PasswordBroadcastReceiver.getStoredPassword() == 76655489);
    }

    @Test
    public void bootSchedulesTheRepeatingAlarmOfTheCurrentApplicationReceiver() {
        application.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // One idle of the main looper runs the boot receiver.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        AlarmManager alarms = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
        // Only an alarm whose PendingIntent is a broadcast is taken. It must target
        // CurrentApplicationReceiver, repeat every 250 ms and use RTC, which does not wake the
        // device.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getScheduledAlarms().stream()
                .filter(scheduled -> scheduled.operation.isBroadcast()).findFirst().get();
        assertEquals(CurrentApplicationReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(250, alarm.getIntervalMs());
        assertEquals(AlarmManager.RTC, alarm.getType());
    }
}
