/*
 * Robolectric tests of the settings path: a password prompt in front of the application list, the
 * list where apps are ticked into the white list that the home screen then shows, and the switches
 * and buttons of the application settings screen. Each test builds its activities with Robolectric
 * and drives them by clicking views and menu items. It then checks the started intents, the latest
 * toast and the values kept in LauncherPreferences. Every test starts after Launcher.reset.
 * Launcher.settle comes between each screen build or menu click and any reading of that screen's
 * titles.
 */
package br.com.quavedex.android.launcher.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import br.com.quavedex.android.launcher.Launcher;
import br.com.quavedex.android.launcher.R;
import br.com.quavedex.android.launcher.preferences.LauncherPreferences;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        Launcher.reset();
    }

    /**
     * Sets the text directly and clicks btnContinuar, so no key events are sent; the caller reads
     * the toast or started activity that the click leaves.
     */
    static void type(PasswordSettingsActivity prompt, String password) {
        ((EditText) prompt.findViewById(R.id.edtPassword)).setText(password);
        prompt.findViewById(R.id.btnContinuar).performClick();
    }

    @Test
    public void theRightPasswordOpensTheSettingsAWrongOneSaysSoAndCancelCloses() {
        PasswordSettingsActivity prompt = Robolectric.buildActivity(PasswordSettingsActivity.class).setup().get();
        // A wrong password gives a toast and leaves the prompt open for another try.
        type(prompt, "1234");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertFalse(prompt.isFinishing());

        // The accepted password starts ApplicationsScreen and finishes the prompt, so Back from
        // the list does not come back to it.
        type(prompt, "76655489");
        assertEquals(ApplicationsScreen.class.getName(), shadowOf(prompt).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prompt.isFinishing());

        // A fresh prompt, because the first one is finishing; Cancel must close it without
        // starting anything, hence the null next activity.
        prompt = Robolectric.buildActivity(PasswordSettingsActivity.class).setup().get();
        prompt.findViewById(R.id.btnCancelar).performClick();
        assertTrue(prompt.isFinishing());
        assertEquals(null, shadowOf(prompt).getNextStartedActivity());
    }

    @Test
    public void tickingAnAppAndGoingBackSavesTheWhiteListForTheHomeScreen() throws Exception {
        Launcher.install("com.example.mail", "Mail", true);
        Launcher.install("com.example.game", "Game", true);
        // Only Mail starts on the white list; Game is installed but not listed.
        Launcher.whiteList("com.example.mail");
        ApplicationsScreen screen = Robolectric.buildActivity(ApplicationsScreen.class).setup().get();
        Launcher.settle();
        // Mail is installed before Game but listed after it, so the list is in title order, not
        // install order.
        assertEquals(Arrays.asList("Game", "Mail"), Launcher.titles(screen));
        assertTrue(((android.widget.CheckBox) Launcher.row(screen, "Mail").findViewById(R.id.checkBox)).isChecked());
        assertFalse(((android.widget.CheckBox) Launcher.row(screen, "Game").findViewById(R.id.checkBox)).isChecked());

        // The click goes to the row, not its check box, and Back follows; the toast and stored set
        // checked next are what that pair must leave.
        Launcher.row(screen, "Game").performClick();
        screen.onBackPressed();

        assertEquals("White list saved", ShadowToast.getTextOfLatestToast());
        // Compared as a HashSet, so order does not matter: Mail stays and Game is added, giving
        // both package names.
        assertEquals(new java.util.HashSet<>(Arrays.asList("com.example.mail", "com.example.game")),
                LauncherPreferences.getInstance().getStringSet("WHITE_LIST_PREF"));
        // A new home screen lists both titles, so it reads the stored white list and not state
        // held by the settings screen.
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        Launcher.settle();
        assertEquals(Arrays.asList("Game", "Mail"), Launcher.titles(home));
    }

    @Test
    public void systemAppsComeInAndGoAgainAndPreferencesOpenTheApplicationSettings() throws Exception {
        Launcher.install("com.example.mail", "Mail", true);
        // Service, installed with false, stays out of the list until the system_apps menu item is
        // clicked.
        Launcher.install("com.example.service", "Service", false);
        ApplicationsScreen screen = Robolectric.buildActivity(ApplicationsScreen.class).setup().get();
        Launcher.settle();
        assertEquals(Arrays.asList("Mail"), Launcher.titles(screen));

        shadowOf(screen).clickMenuItem(R.id.system_apps);
        Launcher.settle();
        // containsAll allows extra titles and any order here, unlike the exact checks before and
        // after.
        assertTrue(Launcher.titles(screen).containsAll(Arrays.asList("Mail", "Service")));

        // The same menu item clicked again hides Service, leaving only Mail.
        shadowOf(screen).clickMenuItem(R.id.system_apps);
        Launcher.settle();
        assertEquals(Arrays.asList("Mail"), Launcher.titles(screen));

        shadowOf(screen).clickMenuItem(R.id.menu_pref);
        assertEquals(ApplicationSettingsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachSwitchIsSavedAtOnceAndTheButtonsOpenTheSystemScreens() {
        // A resolver entry for ACTION_USAGE_ACCESS_SETTINGS, so Robolectric's package manager
        // finds an activity for that intent.
        ResolveInfo usage = new ResolveInfo();
        usage.activityInfo = new ActivityInfo();
        usage.activityInfo.packageName = "com.android.settings";
        usage.activityInfo.name = "UsageAccess";
        Intent usageIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        ApplicationSettingsActivity settings = Robolectric.buildActivity(ApplicationSettingsActivity.class).setup().get();
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(usageIntent, usage);
        // Built again after the entry is registered; the first build only supplies a package
        // manager to register it with.
        settings = Robolectric.buildActivity(ApplicationSettingsActivity.class).setup().get();

        ((Switch) settings.findViewById(R.id.dialerEnable)).performClick();
        // One click stores true at once, with no save step; the call pattern key stays false until
        // its own switch is clicked.
        assertTrue(LauncherPreferences.getInstance().getBoolean("__ANDROID_CALLING_PREFERENCES__", false));
        assertFalse(LauncherPreferences.getInstance().getBoolean("__ANDROID_CALL_PATTERN__", false));
        ((Switch) settings.findViewById(R.id.dialerAndroid)).performClick();
        assertTrue(LauncherPreferences.getInstance().getBoolean("__ANDROID_CALL_PATTERN__", false));

        // Each button starts its system screen; overlay permission carries a package: URI naming
        // this app, so the expected data is "package:" followed by the launcher's package name.
        settings.findViewById(R.id.usagePermissionsButton).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
        settings.findViewById(R.id.collapseButton).performClick();
        Intent overlay = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals("package:br.com.quavedex.android.launcher", overlay.getDataString());

        ((Switch) settings.findViewById(R.id.dialerEnable)).performClick();
        // Rebuilt after dialerEnable is clicked a second time, so the switches must restore their
        // stored values: dialerEnable false after two clicks, dialerAndroid still true.
        settings = Robolectric.buildActivity(ApplicationSettingsActivity.class).setup().get();
        assertFalse(((Switch) settings.findViewById(R.id.dialerEnable)).isChecked());
        assertTrue(((Switch) settings.findViewById(R.id.dialerAndroid)).isChecked());
        assertTrue(settings.findViewById(R.id.usagePermissionsButton).isEnabled());
    }
}
