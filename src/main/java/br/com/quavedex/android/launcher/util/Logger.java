/*
 * Writes log messages both to logcat and to a daily text file, through a singleton created on
 * first use. Each log call starts a background thread that formats a line of time, level name, tag
 * and message and hands it to writeToFile. writeToFile takes its folder from getLogDirectory and
 * appends to that day's file. Callers therefore return before anything is written, and failures
 * while writing go only to logcat.
 */
package br.com.quavedex.android.launcher.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;

import br.com.quavedex.android.launcher.manager.LauncherQuavedexApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * This class is responsible for logging the application.
 */
public class Logger implements LogLevels {

    /**
     * Static instance responsible to create only one instance of the class (Singleton)
     */
    private static Logger instance;

    /**
     * Date format to log messages
     */
    private SimpleDateFormat dateFormat;

    private Logger() {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Creates only one instance of the current class auto managing the singleton.
     *
     * @return object of the current class.
     */
    public static Logger getInstance() {
        // The instance is created on the first call and reused for every later call.
        if (instance == null) {
            instance = new Logger();
        }

        return instance;
    }

    /**
     * Get log directory
     * @return Path the log directory
     */
    public static File getLogDirectory() {
        File logDir;
        // Public storage is used when mounted, giving the xmova folder inside Downloads. Otherwise
        // the folder comes from getDir in app-private storage.
        if (AndroidHelper.isExternalStorageMounted()) {
            String logPath;
            logPath = Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            if (!logPath.endsWith("/")) {
                logPath += "/";
            }
            logPath += "xmova";
            logDir = new File(logPath);
        } else {
            ContextWrapper cw = new ContextWrapper(LauncherQuavedexApplication.getInstance());
            logDir = cw.getDir("xmova", Context.MODE_PRIVATE);
        }
        // mkdirs runs on every write and its result is ignored. If the folder cannot be made,
        // opening the file in writeToFile fails and is only reported to logcat.
        logDir.mkdirs();
        return logDir;
    }

    /**
     * Return priority level name
     * @param level Level to be parsed
     * @return Priority name
     */
    private static String levelName(LogLevel level) {
        switch (level) {
            case VERBOSE:
                return "VERBOSE";
            case DEBUG:
                return "DEBUG";
            case NORMAL:
                return "NORMAL";
            case WARNING:
                return "WARNING";
            case ERROR:
                return "ERROR";
            // Every enum value has its own case, so the default is reached only if a level is
            // added without a matching case here.
            default:
                return "NORMAL";
        }
    }


    /**
     * Log a string message on a specific priority level of the application
     * @param level Priority
     * @param tag TAG to show
     * @param message Message to show
     */
    public void log(final LogLevel level, final String tag, final String message) {
        // A new thread per call keeps file I/O off the caller's thread, so calls return at once
        // and lines from concurrent calls can be appended in either order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Every level goes to logcat at debug priority; the level only affects the
                    // name written in the file entry.
                    Log.d(tag, message);
                    final String now;
                    // SimpleDateFormat keeps internal state while formatting, so the shared
                    // instance is locked because several log threads can run at once.
                    synchronized (dateFormat) {
                        now = dateFormat.format(new Date());
                    }
                    // A null tag is written as "LAUN" in the file. With tag "CALLER" at ERROR, the
                    // line reads "<time> ERROR - CALLER: Data received is null".
                    final String logEntry = String.format(Locale.getDefault(),
                            "%s %s - %s: %s", now, levelName(level), tag == null ? "LAUN" : tag, message);
                    writeToFile(logEntry);
                } catch (Exception e) {
                    Log.wtf("ANDROID_ERROR", "Fail to save log in file: " + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Log message as information
     * @param message Message to log
     */
    public void logInfo(String message) {
        log(LogLevel.NORMAL, "LAUN", message);
    }

    /**
     * Log message as information with a specific tag
     * @param tag Tag to show
     * @param message Message to log
     */
    public void logInfoWithTag(String tag, String message) {
        log(LogLevel.NORMAL, tag, message);
    }

    /**
     * Log message as debug with a specific tag
     * @param tag Tag to show
     * @param message Message to log
     */
    public void logDebug(String tag, String message) {
        log(LogLevel.DEBUG, tag, message);
    }

    /**
     * Log message as error
     * @param message Message to log
     */
    public void logError(String message) {
        log(LogLevel.ERROR, "LAUN", message);
    }

    /**
     * Log message as error
     * @param tag Tag to show
     * @param message Message to log
     */
    public void logErrorWithTag(String tag, String message) {
        log(LogLevel.ERROR, tag, message);
    }

    /**
     * Write log to external file
     * @param message Line to append to the log file
     */
    public void writeToFile(String message) {
        FileOutputStream out = null;
        try {
            // A local formatter is used here, so no lock is needed. The day in the file name makes
            // each day's entries go to a new file between "example-launcher" and ".txt".
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            File logFile = new File(getLogDirectory(), "example-launcher" +
                    dateFormat.format(new Date()) + ".txt");
            /** ScanFile so it will be visible to other apps */
            try {
                // Scanning the path makes the file visible to other apps through the media store.
                // A failure here is logged and the write still goes on.
                MediaScannerConnection.scanFile(LauncherQuavedexApplication.getContext(),
                        new String[]{logFile.getPath()},
                        null,
                        null);
            } catch (Exception e) {
                Log.e("LOG_HELPER", "Fail to move log file to be visible: " + e.getMessage());
            }
            // Opened in append mode, so each call adds one line, terminated by '\n', to the end of
            // the day's file.
            out = new FileOutputStream(logFile, true);
            out.write(message.getBytes());
            out.write('\n');
            out.flush();
        } catch (Exception e) {
            Log.wtf("ANDROID_ERROR", "Fail to save log in file: " + e.getMessage());
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                Log.wtf("ANDROID_ERROR", "Fail to save log in file: " + e.getMessage());
            }
        }
    }
}
