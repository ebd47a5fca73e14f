/*
 * Sets up log4j through LogConfigurator to write a size-rolled log file in the app cache
 * directory, then routes calls on named loggers to it. init must run first, because it decides
 * loggingEnabled and configures the file; log, debug and info calls made before it are silently
 * dropped. The error path behaves differently: logError forwards the throwable to FirebaseHelper,
 * and logWithThrowable always prints the stack trace, whether or not logging is enabled.
 */
package app.common;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.mirabex.mirabex.FirebaseHelper;
import com.mirabex.mirabex.R;

import java.io.File;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

public class AppLogger {
    private static final LogConfigurator logConfig = new LogConfigurator();
    public static boolean ready = false;
    /**
     * Stays false until init runs. init sets it to true if the build is a debug build, the calc
     * flag is set, or the preference stored under pref_key_log_enabled is on.
     */
    public static boolean loggingEnabled;

    // file name, max size, pattern, backup count, immediate flush, then apply
    private static void configureFile(String fname, String pattern, int maxFiles, long maxSize) {
        logConfig.setFileName(fname);
        logConfig.setMaxFileSize(maxSize);
        logConfig.setFilePattern(pattern);
        logConfig.setMaxBackupSize(maxFiles);
        logConfig.setImmediateFlush(true);
        logConfig.configure();
    }

    public static void init(Context ctx) {
        loggingEnabled = AppConfig.isDebugBuild()
                || AppConfig.isCalcEnabled()
                || PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(ctx.getString(R.string.pref_key_log_enabled), false);
        String path = ctx.getCacheDir().getAbsolutePath() + File.separator + "mobile-client.log";
        // Keeps up to 10 backup files of at most 16 × 1024 × 1024 = 16,777,216 bytes each.
        configureFile(path, "%d - [%c] - %p : %m%n", 10, 16L * 1024L * 1024L);
        ready = true;
    }

    public static void logError(String dest, Throwable e) {
        FirebaseHelper.logExeption(e);
        logWithThrowable(dest, Level.ERROR, e);
    }

    public static void log(String dest, Priority level, String msg) {
        if (loggingEnabled) {
            Logger log = getLogger(dest);
            if (log != null) {
                log.log(level, msg);
            }
        }
    }

    public static void logWithThrowable(String dest, Priority level, Throwable e) {
        if (loggingEnabled) {
            Logger log = getLogger(dest);
            if (log != null) {
                log.log(level, e.getMessage(), e);
            }
        }
        e.printStackTrace();
    }

    public static void debug(String dest, String msg) {
        log(dest, Level.DEBUG, msg);
    }

    /**
     * Returns the configured log file path.
     */
    public static String getLogVersion() {
        return logConfig.getFileName();
    }

    public static Logger getLogger(String dest) {
        return Logger.getLogger(dest);
    }

    public static void info(String dest, String msg) {
        log(dest, Level.INFO, msg);
    }

}
