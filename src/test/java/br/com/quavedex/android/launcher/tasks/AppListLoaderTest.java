/*
 * Checks which installed apps AppListLoader returns and in what order, using four packages
 * installed before every test: the companion package, two launchable apps, and one installed with
 * false, which the second test treats as an app with no launch intent. Each test builds a loader
 * on the Robolectric application and reads loadApps() directly, with no activity involved.
 */
package br.com.quavedex.android.launcher.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import br.com.quavedex.android.launcher.Launcher;
import br.com.quavedex.android.launcher.model.AppInfo;

@RunWith(RobolectricTestRunner.class)
public class AppListLoaderTest {

    @Before
    public void setUp() throws Exception {
        Launcher.install("br.com.quavedex.xmova.android", "Zed companion", true);
        Launcher.install("com.example.mail", "mail", true);
        Launcher.install("com.example.atlas", "Atlas", true);
        Launcher.install("com.example.service", "Service", false);
    }

    /**
     * Flattens each app into its label plus "+" when white-listed and "*" when special, so one
     * list comparison checks order and both flags at once; for example, a white-listed,
     * non-special mail app becomes "mail+".
     */
    private static List<String> labels(List<AppInfo> apps) {
        List<String> labels = new ArrayList<>();
        for (AppInfo app : apps) {
            labels.add(app.getLabel() + (app.getWhiteListed() ? "+" : "") + (app.getSpecial() ? "*" : ""));
        }
        return labels;
    }

    @Test
    public void theWhiteListFiltersOrMarksTheLaunchableAppsAfterTheCompanion() {
        HashSet<String> whiteList = new HashSet<>(Collections.singletonList("com.example.mail"));

        // With only mail white-listed, the two-argument loader keeps just the companion and mail
        // and drops Atlas; the companion leads even though "Zed" would sort last.
        assertEquals(Arrays.asList("Zed companion*", "mail"),
                labels(new AppListLoader(RuntimeEnvironment.getApplication(), whiteList).loadApps()));
        // The third argument keeps every launchable app and marks the white-listed one instead, so
        // Atlas returns and mail gains "+".
        assertEquals(Arrays.asList("Zed companion*", "Atlas", "mail+"),
                labels(new AppListLoader(RuntimeEnvironment.getApplication(), whiteList, true).loadApps()));
        // A null white list filters nothing, yet no app is marked and Service still does not
        // appear.
        assertEquals(Arrays.asList("Zed companion*", "Atlas", "mail"),
                labels(new AppListLoader(RuntimeEnvironment.getApplication(), null).loadApps()));
    }

    @Test
    public void allAppsBringInThoseWithoutALaunchIntentButNeverTheLauncherItself() {
        AppListLoader loader = new AppListLoader(RuntimeEnvironment.getApplication(), null);
        // showAllApps is a field set after construction, so it takes effect on the next loadApps()
        // call.
        loader.showAllApps = true;
        List<String> packages = new ArrayList<>();
        for (AppInfo app : loader.loadApps()) {
            packages.add(app.getPackageName());
        }
        assertTrue(packages.contains("com.example.service"));
        // The launcher's own package stays out even with every app shown, and the companion still
        // holds index 0.
        assertFalse(packages.contains("br.com.quavedex.android.launcher"));
        assertEquals("br.com.quavedex.xmova.android", packages.get(0));
    }
}
