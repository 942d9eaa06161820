/*
 * Exercises the home screen activity: which apps it lists and in what order, refreshing by pulling
 * down, what starting, resuming and destroying it register and release, the pinned call row, and
 * the bottom-sheet menu behind the floating button. Each test resets launcher state, installs apps
 * or sets preferences, and only then starts the activity.
 */
package br.com.quavedex.android.launcher.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Arrays;

import br.com.quavedex.android.launcher.Launcher;
import br.com.quavedex.android.launcher.R;
import br.com.quavedex.android.launcher.preferences.LauncherPreferences;
import br.com.quavedex.android.launcher.receiver.CommunicationReceiver;
import br.com.quavedex.android.launcher.receiver.CurrentApplicationReceiver;
import br.com.quavedex.android.launcher.receiver.PasswordBroadcastReceiver;
import br.com.quavedex.android.launcher.service.CurrentApplicationService;
import br.com.quavedex.android.launcher.util.InvisibleCustomView;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Before
    public void setUp() throws Exception {
        Launcher.reset();
    }

    /**
     * Builds the activity through the full create, start and resume cycle and lets pending work
     * settle before the test looks at the list.
     */
    private static HomeScreenActivity start() throws InterruptedException {
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        Launcher.settle();
        return home;
    }

    /**
     * Sends one synthetic drag straight down at x 100, from y 10 through 60 to 400 and released
     * there, each event 10 ms after the last and sharing the down time t so they form one gesture;
     * the refresh tests rely on this 390 pixel travel to start a refresh.
     */
    static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        float[] ys = {10, 60, 400};
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, ys[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, ys[2], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, ys[2], 0));
    }

    @Test
    public void listsTheWhiteListedLaunchableAppsCompanionFirstAndLaunchesTheTappedOne() throws Exception {
        Launcher.install("br.com.quavedex.xmova.android", "Zed", true);
        Launcher.install("com.example.mail", "Mail", true);
        Launcher.install("com.example.atlas", "Atlas", true);
        Launcher.install("com.example.game", "Game", true);
        Launcher.install("com.example.service", "Service", false);
        // Game is installed but not white-listed, and Service is white-listed but installed with
        // false, so neither is listed.
        Launcher.whiteList("com.example.mail", "com.example.atlas", "com.example.service");

        HomeScreenActivity home = start();
        // Zed leads as the companion without being white-listed; Atlas and Mail follow in title
        // order.
        assertEquals(Arrays.asList("Zed", "Atlas", "Mail"), Launcher.titles(home));

        Launcher.row(home, "Atlas").performClick();
        // The started intent carries the tapped app's package.
        assertEquals("com.example.atlas", shadowOf(home).getNextStartedActivity().getPackage());

        SwipeRefreshLayout swipe = home.findViewById(R.id.swipeRefreshLayout);
        // Dropping an item straight from the adapter's list shows later whether a refresh rebuilds
        // the list or adds to it.
        home.appsAdapter.getItems().remove(0);
        Launcher.install("com.example.news", "News", true);
        Launcher.whiteList("com.example.mail", "com.example.atlas", "com.example.service", "com.example.news");
        pullDown(swipe);
        Launcher.settle();
        assertFalse(swipe.isRefreshing());
        // Four items, not the two left plus four loaded, so the refresh replaces the list; News
        // appears because it was installed and white-listed before the pull.
        assertEquals(4, home.appsAdapter.getItems().size());
        assertEquals(Arrays.asList("Zed", "Atlas", "Mail", "News"), Launcher.titles(home));

        home.onBackPressed();
        // Back is swallowed: the home screen does not finish.
        assertFalse(home.isFinishing());
    }

    @Test
    public void startingSchedulesTheBootAlarmRegistersTheReceiversAndStartsTheService() throws Exception {
        HomeScreenActivity home = start();

        AlarmManager alarms = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm boot = shadowOf(alarms).getScheduledAlarms().stream()
                .filter(alarm -> alarm.operation.isBroadcast()).findFirst().get();
        // The repeating broadcast alarm targets CurrentApplicationReceiver every 250 ms; filtering
        // on isBroadcast() separates it from service alarms.
        assertEquals(CurrentApplicationReceiver.class.getName(), shadowOf(boot.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(250, boot.getIntervalMs());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.broadcastReceiver instanceof CommunicationReceiver));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.broadcastReceiver instanceof PasswordBroadcastReceiver));
        // Starting the activity also starts CurrentApplicationService.
        assertEquals(CurrentApplicationService.class.getName(),
                shadowOf(home).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void resumingAgainAddsNoSecondOverlayOrReceiversAndDestroyingReleasesThem() throws Exception {
        ActivityController<HomeScreenActivity> controller = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        // A second resume must not add another overlay or register the receivers twice.
        controller.pause().resume();
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        assertEquals(1, overlays(windows));
        // Two means one CommunicationReceiver and one PasswordBroadcastReceiver, as counted by
        // receivers().
        assertEquals(2, receivers());

        controller.pause().stop().destroy();
        assertEquals(0, overlays(windows));
        assertEquals(0, receivers());
        // After a second of idle time the main looper has no task queued, so nothing keeps
        // rescheduling itself once the activity is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    private static long receivers() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream().filter(wrapper ->
                wrapper.broadcastReceiver instanceof CommunicationReceiver || wrapper.broadcastReceiver instanceof PasswordBroadcastReceiver).count();
    }

    /**
     * Reads the views added to the window manager through its shadow and counts the
     * InvisibleCustomView overlays among them.
     */
    private static long overlays(WindowManager windows) {
        return ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().stream()
                .filter(view -> view instanceof InvisibleCustomView).count();
    }

    @Test
    public void thePinnedCallRowOpensTheLauncherCallScreenOrTheSystemDialer() throws Exception {
        // With this preference on, a Call row is pinned above the apps.
        LauncherPreferences.getInstance().putBoolean("__ANDROID_CALLING_PREFERENCES__", true);
        HomeScreenActivity home = start();
        assertEquals("Call", Launcher.titles(home).get(0));

        Launcher.row(home, "Call").performClick();
        Intent screen = shadowOf(home).getNextStartedActivity();
        assertEquals(PhoneCallActivity.class.getName(), screen.getComponent().getClassName());

        // The preference is flipped while the activity stays open, and the next tap already uses
        // it, opening the system dialer with ACTION_DIAL.
        LauncherPreferences.getInstance().putBoolean("__ANDROID_CALL_PATTERN__", true);
        Launcher.row(home, "Call").performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(home).getNextStartedActivity().getAction());

        // The call screen is started with the intent captured from the first tap, so it runs as
        // the home screen launched it.
        PhoneCallActivity call = Robolectric.buildActivity(PhoneCallActivity.class, screen).setup().get();
        ((EditText) call.findViewById(R.id.edtPhoneNumber)).setText("5551234");
        call.findViewById(R.id.btnCall).performClick();
        Intent dial = shadowOf(call).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // The typed number becomes a tel: URI on an ACTION_CALL intent.
        assertEquals("tel:5551234", dial.getDataString());
    }

    @Test
    public void theFloatingButtonOpensTheMenuWithoutInstallWhenTheCompanionIsInstalled() throws Exception {
        Launcher.install("br.com.quavedex.xmova.android", "Companion", true);
        HomeScreenActivity home = start();

        home.findViewById(R.id.fabdonation).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // With the companion installed the install item is hidden, while settings, close app,
        // update and about stay visible.
        assertEquals(View.GONE, sheet.findViewById(R.id.bs_install_simovaapps).getVisibility());
        for (int id : new int[] {R.id.bs_settings, R.id.bs_close_generic_app, R.id.bs_update, R.id.bs_about}) {
            assertEquals(View.VISIBLE, sheet.findViewById(id).getVisibility());
        }

        sheet.findViewById(R.id.bs_settings).performClick();
        // Choosing settings closes the sheet before opening PasswordSettingsActivity.
        assertFalse(sheet.isShowing());
        assertEquals(PasswordSettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // The sheet is opened again, as a new latest dialog, before close app is picked.
        home.findViewById(R.id.fabdonation).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bs_close_generic_app).performClick();
        assertEquals(CloseApplicationActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsTheVersionAndTheDownloadUrl() throws Exception {
        HomeScreenActivity home = start();
        home.findViewById(R.id.fabdonation).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bs_about).performClick();

        TextView about = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.textAboutContent);
        String text = about.getText().toString();
        assertTrue(text, text.startsWith("Version: 1.0.10\n"));
        // The download URL uses the same host and port as the test server and ends at the codes/
        // path where install codes are served.
        assertTrue(text, text.endsWith("URL Download: http://127.0.0.1:8765/codes/"));
    }
}
