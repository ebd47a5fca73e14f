package com.mirabex.mirabex;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.preference.PreferenceManager;

import java.util.Locale;

/**
 * Applies the app language chosen on the sign-in screen, kept in the preferences under
 * "prefs_key_locale" (the device language until one is chosen).
 */
public class LocaleHelper {
    private static final String PREFS_KEY_LOCALE = "prefs_key_locale";

    public static Context onAttach(Context context) {
        String lang = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREFS_KEY_LOCALE, Locale.getDefault().getLanguage());
        return setLocale(context, lang);
    }

    /**
     * Stores the language and returns a context whose resources use it.
     */
    public static Context setLocale(Context context, String lang) {
        if (lang == null || lang.isEmpty()) lang = Locale.getDefault().getLanguage();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREFS_KEY_LOCALE, lang).apply();

        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
        return context.createConfigurationContext(config);
    }
}
