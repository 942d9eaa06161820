/*
 * Tests LockMonitor's gate on apps that come to the foreground. Each test resets the launcher's
 * static state, installs one launchable app and registers a HomeScreenActivity that is built but
 * not created. The helper challenge marks a package as just used, runs one monitor pass directly
 * and returns the activity it started, so null means the package was let through. The first test
 * instead drives a running home screen end to end: through the password prompt and back to the
 * broadcast that resets the monitor.
 */
package br.com.quavedex.android.launcher.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import br.com.quavedex.android.launcher.Launcher;
import br.com.quavedex.android.launcher.R;
import br.com.quavedex.android.launcher.manager.LauncherQuavedexApplication;
import br.com.quavedex.android.launcher.receiver.ReturnCurrentApplicationReceiver;
import br.com.quavedex.android.launcher.views.activities.HomeScreenActivity;
import br.com.quavedex.android.launcher.views.activities.PasswordOpenAppActivity;

@RunWith(RobolectricTestRunner.class)
public class LockMonitorTest {
    private HomeScreenActivity home;

    @Before
    public void setUp() throws Exception {
        Launcher.reset();
        Launcher.install("com.example.game", "Game", true);
        // get without setup leaves the activity uncreated; it only needs to exist for the
        // application to reference.
        home = Robolectric.buildActivity(HomeScreenActivity.class).get();
        LauncherQuavedexApplication.setHomeScreenActivity(home);
    }

    private static ShadowApplication application() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /** What the monitor started after this app came to the foreground, or null. */
    private static Intent challenge(String pkg) throws InterruptedException {
        // Clearing first means any started activity can only come from this pass.
        application().clearNextStartedActivities();
        Launcher.foreground(pkg);
        LockMonitor.getInstance().run();
        return application().getNextStartedActivity();
    }

    @Test
    public void anAppOffTheWhiteListBringsUpThePasswordThatOpensIt() throws Exception {
        home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        Launcher.settle();
        application().clearNextStartedActivities();
        Launcher.foreground("com.example.game");
        // Advancing the looper clock 250 ms lets delayed work fall due. until then waits for the
        // prompt to be started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        Launcher.until(() -> application().peekNextStartedActivity() != null);
        Intent challenge = application().getNextStartedActivity();
        assertEquals(PasswordOpenAppActivity.class.getName(), challenge.getComponent().getClassName());
        assertEquals("com.example.game", LockMonitor.blockedPackage);

        PasswordOpenAppActivity prompt = Robolectric.buildActivity(PasswordOpenAppActivity.class, challenge).setup().get();
        ((EditText) prompt.findViewById(R.id.edtPassword)).setText("1");
        // A wrong entry keeps the prompt open and shows the wrong-password toast.
        prompt.findViewById(R.id.btnContinuar).performClick();
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        ((EditText) prompt.findViewById(R.id.edtPassword)).setText("76655489");
        // The stored default password is accepted. Suppression is set, the home activity starts
        // the blocked package, and a new pass over the same package starts nothing.
        prompt.findViewById(R.id.btnContinuar).performClick();
        assertTrue(LockMonitor.suppressed);
        assertEquals("com.example.game", shadowOf(home).getNextStartedActivity().getPackage());
        assertNull(challenge("com.example.game"));

        // After ReturnCurrentApplicationReceiver runs, suppression is off again, so the next
        // foreground app is checked.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(RuntimeEnvironment.getApplication(), ReturnCurrentApplicationReceiver.class));
        Launcher.settle();
        assertFalse(LockMonitor.suppressed);
    }

    @Test
    public void cancellingThePasswordReturnsHome() {
        // The prompt is built with no intent, so no blocked package is needed. Cancel starts the
        // home screen and finishes the prompt.
        PasswordOpenAppActivity prompt = Robolectric.buildActivity(PasswordOpenAppActivity.class).setup().get();
        prompt.findViewById(R.id.btnCancelar).performClick();
        assertEquals(HomeScreenActivity.class.getName(), shadowOf(prompt).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prompt.isFinishing());
    }

    @Test
    public void theLauncherTheCompanionInstallersContactsAndTheWhiteListAreExempt() throws Exception {
        // The launcher itself, the companion package, both package installers and contacts are not
        // challenged. A white-listed package is let through, while an unlisted one such as
        // com.android.vending is challenged.
        for (String pkg : new String[] {"br.com.quavedex.android.launcher", "br.com.quavedex.xmova.android",
                "com.android.packageinstaller", "com.google.android.packageinstaller", "com.android.contacts"}) {
            assertNull(pkg, challenge(pkg));
        }
        Launcher.whiteList("com.example.game");
        assertNull(challenge("com.example.game"));
        assertTrue(challenge("com.android.vending") != null);
    }

    @Test
    public void theDialerIsExemptOnlyWhileTheCallRowOpenedIt() throws Exception {
        assertTrue(challenge("com.android.dialer") != null);
        // Without blockDialer the dialer is challenged; with it set, neither the dialer nor
        // com.example.phone is.
        LockMonitor.blockDialer = true;
        assertNull(challenge("com.android.dialer"));
        assertNull(challenge("com.example.phone"));
    }

    @Test
    public void theWhiteListIsSavedFromTheTickedApps() {
        br.com.quavedex.android.launcher.model.AppInfo mail = new br.com.quavedex.android.launcher.model.AppInfo(
                RuntimeEnvironment.getApplication(), new android.content.pm.ApplicationInfo());
        mail.getApplicationInfo().packageName = "com.example.mail";
        mail.setWhiteListed(true);
        br.com.quavedex.android.launcher.model.AppInfo game = new br.com.quavedex.android.launcher.model.AppInfo(
                RuntimeEnvironment.getApplication(), new android.content.pm.ApplicationInfo());
        game.getApplicationInfo().packageName = "com.example.game";
        // Only AppInfo entries marked white-listed are kept, so the unticked game is left out.
        LockMonitor.getInstance().updateWhiteList(new java.util.ArrayList<Object>(java.util.Arrays.asList(mail, game)));
        assertTrue(LockMonitor.getInstance().isWhiteListed("com.example.mail"));
        assertFalse(LockMonitor.getInstance().isWhiteListed("com.example.game"));
        // A list holding no AppInfo replaces the earlier one, so mail is no longer listed.
        LockMonitor.getInstance().updateWhiteList(new java.util.ArrayList<Object>(java.util.Arrays.asList("not an app")));
        assertFalse(LockMonitor.getInstance().isWhiteListed("com.example.mail"));
    }
}
