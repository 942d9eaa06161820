/*
 * Checks the screen that closes other apps: it lists launchable apps by title, tapping a row kills
 * that package's background processes, a toast reports whether a process of it is still running,
 * and pulling down the list reloads it.
 */
package br.com.quavedex.android.launcher.views.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import br.com.quavedex.android.launcher.Launcher;
import br.com.quavedex.android.launcher.R;

@RunWith(RobolectricTestRunner.class)
public class CloseApplicationTest {

    @Before
    public void setUp() throws Exception {
        Launcher.reset();
    }

    @Test
    public void tappingAnAppKillsItsBackgroundProcessAndSaysWhetherItClosed() throws Exception {
        Launcher.install("com.example.mail", "Mail", true);
        Launcher.install("com.example.game", "Game", true);
        CloseApplicationActivity screen = Robolectric.buildActivity(CloseApplicationActivity.class).setup().get();
        Launcher.settle();
        // Game comes before Mail although Mail was installed first, so the rows are sorted by
        // title.
        assertEquals(Arrays.asList("Game", "Mail"), Launcher.titles(screen));

        ActivityManager manager = (ActivityManager) screen.getSystemService(Context.ACTIVITY_SERVICE);
        Launcher.row(screen, "Game").performClick();
        // The shadow records the package last passed to killBackgroundProcesses.
        assertEquals("com.example.game", shadowOf(manager).getBackgroundPackage());
        assertEquals("App closed", ShadowToast.getTextOfLatestToast());

        // Listing a running process for mail, here with pid 42, makes the kill look failed, so the
        // toast reads "App not closed"; with no process listed, as for Game, it reads "App
        // closed".
        ActivityManager.RunningAppProcessInfo mail = new ActivityManager.RunningAppProcessInfo("com.example.mail", 42, null);
        shadowOf(manager).setProcesses(Collections.singletonList(mail));
        Launcher.row(screen, "Mail").performClick();
        assertEquals("App not closed", ShadowToast.getTextOfLatestToast());

        Launcher.install("com.example.news", "News", true);
        // Reuses the home screen's drag gesture; News was installed after the screen loaded and is
        // expected once the refresh has run.
        HomeScreenTest.pullDown(screen.findViewById(R.id.swipeRefreshLayout));
        Launcher.settle();
        assertEquals(Arrays.asList("Game", "Mail", "News"), Launcher.titles(screen));
    }
}
