/*
 * Groups static helpers over Android services that the launcher reaches through the application
 * context from LauncherQuavedexApplication. They read this package's version, show dialogs and
 * toasts, check network and external storage, derive a device identifier, zip a folder and close
 * another app. Most helpers catch their own exceptions and fall back to a default value or a log
 * line instead of failing the caller; zipDirectory instead rethrows I/O errors. isNetworkConnected
 * is the gate RemoteFetcher calls before every request, and the Logger singleton records the
 * steps.
 */
package br.com.quavedex.android.launcher.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import br.com.quavedex.android.launcher.R;
import br.com.quavedex.android.launcher.manager.LauncherQuavedexApplication;
import br.com.quavedex.android.launcher.tasks.ProcessHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Facilitate and simplify some android resources
 */
public class AndroidHelper {

    /**
     * Get application version name
     *
     * @return string with version name
     */
    public static String getAppVersionName() {
        String versionName = null;
        try {
            // Looks up this launcher's own package by its fixed name. Any failure, such as the
            // package not being found, is swallowed and the name falls back to "0.0.1".
            PackageInfo pInfo = LauncherQuavedexApplication.getContext().getPackageManager().getPackageInfo
                   ("br.com.quavedex.android.launcher", 0);
            versionName = pInfo.versionName;
        } catch (Exception e) {
            // Just avoid to break
        }

        return versionName == null ? "0.0.1" : versionName;
    }

    /**
     * Get application version code
     *
     * @return integer with version code
     */
    public static int getAppVersionCode() {
        int versionCode = 0;
        try {
            // Same lookup as getAppVersionName, with 0 returned when it fails.
            PackageInfo pInfo = LauncherQuavedexApplication.getContext().getPackageManager().getPackageInfo
                    ("br.com.quavedex.android.launcher", 0);
            versionCode = pInfo.versionCode;
        } catch (Exception e) {
            // Just avoid to break
        }

        return versionCode;
    }

    /**
     * Show a message for the user using the context activity
     *
     * @param actividad activity to show the message
     * @param msg message to show
     * @return Alert dialog to show the message
     */
    public static AlertDialog.Builder showAlertDialog(Context actividad, String msg) {

        // Every alert carries the launcher icon and the app name as title, with only the message
        // varying. The dialog is already on screen when the builder is returned.
        AlertDialog.Builder builder = new AlertDialog.Builder(actividad);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(R.string.app_name);
        builder.setMessage(msg);
        builder.create();
        builder.show();

        return builder;
    }

    /**
     * Show a short toast message
     *
     * @param context context to show the message
     * @param msg message to show
     */
    public static void showShortToast(Context context, String msg) {

        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Show a long toast message
     *
     * @param context context to show the message
     * @param msg message to show
     */
    public static void showLongToast(Context context, String msg) {

        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Verify if is possible to access the network.
     *
     * @return <code>true</code> if the device has Internet access.
     */
    public static boolean isNetworkConnected() {
        // With no active network, as in airplane mode, getActiveNetworkInfo gives null and the
        // result is false. A network that exists but is not yet connected also gives false.
        ConnectivityManager connMgr = (ConnectivityManager) LauncherQuavedexApplication.getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Verify if is possible to access the external storage.
     *
     * @return <code>true</code> if the external storage is mounted
     */
    public static boolean isExternalStorageMounted(){
        // Only the fully mounted state counts. Read-only or removed storage returns false, which
        // makes Logger fall back to an app-private folder.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Get uuid from device
     *
     * @return String with uuid or empty String
     */
    public static String getDeviceUuid() {
        String uuid = null;
        final Logger logger = Logger.getInstance();

        // Try to get uuid by TelephonyManager
        try {
            // Three sources are tried in order: telephony device ID, then ANDROID_ID, then the
            // Wi-Fi MAC address. Each has its own catch, so a missing permission or service just
            // moves on to the next source.
            TelephonyManager tMgr = (TelephonyManager) LauncherQuavedexApplication.getContext().
                                                                getSystemService(Context.TELEPHONY_SERVICE);
            uuid = tMgr.getDeviceId();
        } catch (Exception e) {
            logger.logErrorWithTag("ANDROID_HELPER", "Fail to obtain uuid by TelephonyManager, message: "
                                                                                            + e.getMessage());

        }

        // Try to get uuid by android id
        if(uuid == null || uuid.isEmpty()) {
            // An empty string from the previous source counts as a failure too, so the next source
            // is tried.
            logger.logInfoWithTag("ANDROID_HELPER", "Trying to get uuid by Android ID");
            try {
                uuid = Settings.Secure.getString(LauncherQuavedexApplication.getContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                logger.logErrorWithTag("ANDROID_HELPER", "Fail to obtain uuid by Android UID, message: "
                                                                                            + e.getMessage());
            }
        }

        // Try to get uuid by mac address
        if(uuid == null || uuid.isEmpty()) {
            logger.logInfoWithTag("ANDROID_HELPER", "Trying to get uuid by MAC ADDRESS");
            try {
                WifiManager wifiManager = (WifiManager) LauncherQuavedexApplication.getContext().getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                WifiInfo wInfo = wifiManager.getConnectionInfo();
                uuid = wInfo.getMacAddress();
            } catch (Exception e) {
                logger.logErrorWithTag("ANDROID_HELPER", "Fail to obtain uuid by MAC ADDRESS, message: "
                        + e.getMessage());
            }
        }

        // If all failed, just return empty
        if(uuid == null) {
            // Only null is replaced here, so an empty MAC address comes back as an empty string as
            // well.
            uuid = "";
        }

        // Upper-cased with the default locale, so an identifier such as "a1b2" comes back as
        // "A1B2".
        return uuid.toUpperCase(Locale.getDefault());
    }

    /**
     * Helper to zip all files from directory
     *
     * @param pathDir path to directory
     * @param pathOutput path to output
     * @throws IOException when the directory cannot be listed or a file cannot be zipped
     */
    public static void zipDirectory(String pathDir, String pathOutput) throws IOException {
        File files[];
        ZipOutputStream zipOutputStream = null;
        FileOutputStream fileOutputStream = null;
        // listFiles returns null when pathDir is not a readable directory. That is checked only
        // after the output file is opened, so pathOutput is created even when listing fails.
        files = new File(pathDir).listFiles();
        try {
            fileOutputStream = new FileOutputStream(pathOutput);
            zipOutputStream = new ZipOutputStream(fileOutputStream);
            if (files == null) {
                throw new IOException("Cannot list " + pathDir);
            }
            // The archive is flat: only regular files directly inside pathDir are added, under
            // their bare names, and subdirectories are skipped.
            for (File file : files) {
                if (file.isFile()) {
                    final int byteSize = 1024;
                    byte buffer[] = new byte[byteSize];
                    FileInputStream fileInputStream = new FileInputStream(file);
                    try {
                        zipOutputStream.putNextEntry(new ZipEntry(file.getName()));
                        int length;
                        while ((length = fileInputStream.read(buffer)) != -1) {
                            zipOutputStream.write(buffer, 0, length);
                        }
                    } finally {
                        // Each input file is closed even when writing its entry fails, and this
                        // happens before the entry itself is closed.
                        fileInputStream.close();
                    }
                    zipOutputStream.flush();
                    zipOutputStream.closeEntry();
                }
            }
            zipOutputStream.flush();
            // finish writes the zip central directory, without which the archive could not be read
            // even though all entries were written.
            zipOutputStream.finish();
            fileOutputStream.flush();
            Logger.getInstance().logInfoWithTag("ANDROID_HELPER", "Zip output: " + pathOutput);
        } catch (IOException e) {
            Logger.getInstance().logErrorWithTag("ANDROID_HELPER", "Fail to zip file");
            // Errors are logged and rethrown so the caller knows the archive is incomplete.
            throw e;
        } finally {
            try {
                // These catch-all handlers also absorb the NullPointerException raised when the
                // streams were never opened, so the original IOException is the one that reaches
                // the caller.
                zipOutputStream.close();
            } catch (Exception e) {
                // Just do not broke the application
            }

            try {
                fileOutputStream.close();
            } catch (Exception e) {
                // Just do not broke application
            }
        }
    }

    /**
     * Close app with notification to user
     * @param context Activity to access resources
     * @param packageName Package name of the application
     * @param logMessage Message to write on logs
     */
    public static void closeApp(final Activity context, final String packageName, final String logMessage) {
        try {
            // logMessage is a format string filled with packageName, e.g. "Closing %s" with
            // packageName "a.b" gives "Closing a.b".
            Logger.getInstance().logInfoWithTag("HELPER", String.format(logMessage, packageName));

            // Kill process using process name
            ProcessHelper processHelper = new ProcessHelper();
            // The boolean from killProcess only picks which localized toast the user sees. Any
            // exception skips the toast and is just logged.
            boolean result = processHelper.killProcess(packageName);

            String msgToUser;
            if (result) {
                Logger.getInstance().logInfoWithTag("HELPER", "Close result is OK");
                msgToUser = context.getResources().getString(R.string.generic_app_success_closed);
            } else {
                Logger.getInstance().logInfoWithTag("HELPER", "Close result is Error");
                msgToUser = context.getResources().getString(R.string.generic_app_error_close);
            }

            Toast.makeText(context, msgToUser, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Logger.getInstance().logErrorWithTag("HELPER", "Fail during close " + packageName + ", "
                    + e.getMessage());
        }
    }
}
