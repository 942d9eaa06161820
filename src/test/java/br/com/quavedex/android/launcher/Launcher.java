/*
 * Test support that returns the launcher's static state to a known start, fakes installed apps and
 * app usage through Robolectric shadows, and waits for asynchronous work by idling the main
 * looper. Tests call reset in their setup before building activities, because the singletons and
 * flags it clears outlive one test's application. install, whiteList and foreground then shape
 * what the code under test sees, and settle or until let queued work finish before assertions. The
 * list helpers read the rows a list screen has laid out.
 */
package br.com.quavedex.android.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;

import br.com.quavedex.android.launcher.monitor.LockMonitor;
import br.com.quavedex.android.launcher.preferences.LauncherPreferences;

/** Helpers of the tests: the launcher's singletons made anew for each test, apps to install. */
public final class Launcher {

    private Launcher() {
    }

    /** Makes the singletons that outlive one Robolectric application anew. */
    public static void reset() throws Exception {
        set(LauncherPreferences.class, "preferences", null);
        set(LauncherPreferences.class, "instance", construct(LauncherPreferences.class));
        set(LockMonitor.class, "instance", construct(LockMonitor.class));
        set(LockMonitor.class, "running", false);
        // Public flags are assigned directly. The private fields above go through set, and their
        // fresh instances come from construct, which gets past private constructors.
        LockMonitor.suppressed = false;
        LockMonitor.blockDialer = false;
        LockMonitor.blockedPackage = "";
        set(br.com.quavedex.android.launcher.receiver.OnBootReceiver.class, "isBootAlarmSet", false);
        br.com.quavedex.android.launcher.views.activities.HomeScreenActivity.isTemporaryUnlock = false;
    }

    /** Installs an app; a launchable one gets a launcher activity. */
    public static void install(String pkg, String label, boolean launchable) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // A real temporary file backs sourceDir, so code that opens the app's source path finds an
        // existing file.
        File apk = File.createTempFile(pkg, ".apk");
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(context.getPackageManager()).installPackage(info);
        // Only a launchable app gets this entry, so a MAIN/LAUNCHER query aimed at its package
        // resolves to pkg.Main. For any other package the same query finds nothing.
        if (launchable) {
            ResolveInfo resolve = new ResolveInfo();
            resolve.activityInfo = new ActivityInfo();
            resolve.activityInfo.packageName = pkg;
            resolve.activityInfo.name = pkg + ".Main";
            resolve.activityInfo.applicationInfo = info.applicationInfo;
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
            shadowOf(context.getPackageManager()).addResolveInfoForIntent(launch, resolve);
        }
    }

    public static void whiteList(String... packages) {
        // Both the stored preference and LockMonitor's static set are written, so code reading
        // either one sees the same list. Repeated names collapse into one entry.
        LauncherPreferences.getInstance().putStringSet("WHITE_LIST_PREF", new HashSet<>(Arrays.asList(packages)));
        LockMonitor.whiteList = new HashSet<>(Arrays.asList(packages));
    }

    /** Runs the main looper until the loaders' background work has come back. */
    public static void settle() throws InterruptedException {
        // Twenty rounds of idling plus a 20 ms sleep, about 400 ms in all, give background threads
        // time to post results. The final idle runs whatever they posted.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Makes the usage stats say that this app was used last, just now (later than the one before). */
    public static void foreground(String pkg) throws InterruptedException {
        // The 2 ms pause stops consecutive calls from sharing a millisecond, so the newest app
        // always has the strictly latest lastTimeUsed. Each record spans the last 500 ms.
        Thread.sleep(2);
        long now = System.currentTimeMillis();
        android.app.usage.UsageStatsManager usage = (android.app.usage.UsageStatsManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usage).addUsageStats(android.app.usage.UsageStatsManager.INTERVAL_DAILY,
                org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
                        .setFirstTimeStamp(now - 500).setLastTimeStamp(now).setLastTimeUsed(now).build());
    }

    /** The titles of the rows of a list screen. */
    public static java.util.List<String> titles(android.app.Activity screen) {
        android.widget.ListView list = screen.findViewById(R.id.recyclerview);
        java.util.List<String> titles = new java.util.ArrayList<>();
        // getChildCount counts only rows the ListView has created, so rows not laid out are
        // missing from the result.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((android.widget.TextView) list.getChildAt(i).findViewById(R.id.textAppTitle)).getText().toString());
        }
        return titles;
    }

    /** The row of a list screen with that title. */
    public static android.view.View row(android.app.Activity screen, String title) {
        android.widget.ListView list = screen.findViewById(R.id.recyclerview);
        // A title that is not found makes indexOf return -1, and getChildAt returns null for that
        // index.
        return list.getChildAt(titles(screen).indexOf(title));
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 20 ms cap the wait at about ten seconds. The condition is checked once
        // more afterwards, so a timeout fails with the message.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        org.junit.Assert.assertTrue("timed out", condition.getAsBoolean());
    }

    /** Writes a file of the server stand-in's folder. */
    public static File serve(File folder, String path, String text) throws java.io.IOException {
        // Missing parent folders are created. The text is written in the platform default charset,
        // replacing any existing file.
        File file = new File(folder, path);
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), text.getBytes());
        return file;
    }

    private static Object construct(Class<?> type) throws Exception {
        // getDeclaredConstructor throws if the class has no no-argument constructor; setAccessible
        // lets a private one run.
        java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // Passing null as the target works only for static fields, and the value must fit the
        // field's type or Field.set throws.
        field.set(null, value);
    }
}
