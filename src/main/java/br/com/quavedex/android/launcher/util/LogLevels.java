/*
 * Declares the log severities, from VERBOSE up to ERROR, that Logger implements and turns into the
 * level name of each file entry.
 */
package br.com.quavedex.android.launcher.util;

/**
 * This class lists log level priorities for the application
 */
public interface LogLevels {
    enum LogLevel {
        /**
         * Level of verbose output;
         */
        VERBOSE,
        /**
         * Level of debug output.
         */
        DEBUG,
        /**
         * Level of normal output.
         */
        NORMAL,
        /**
         * Level of warning output;
         */
        WARNING,
        /**
         * Level of error output;
         */
        ERROR,
    }
}
