/*
 * Fixed build settings exposed as static getters. Every value is a literal constant except the
 * calculation flag, which is read from the generated BuildConfig class.
 */
package app.common;

import com.mirabex.mirabex.BuildConfig;

public class AppConfig {
    // Build flags
    public static boolean isDebugBuild() {
        return false;
    }

    public static boolean isCalcEnabled() {
        // A true value here also turns on file logging in AppLogger.init, whatever the user
        // preference says.
        return BuildConfig.USE_CALC;
    }

    public static boolean isStrictMode() {
        return true;
    }

    public static String getMapProvider() {
        return "gmap";
    }

    public static String getVersionName() {
        return "2.60";
    }

    public static int getVersionCode() {
        return 26000;
    }

    public static String getAppPackage() {
        return "com.mirabex.mirabex";
    }

}
