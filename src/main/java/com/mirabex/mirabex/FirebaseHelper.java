/*
 * Wraps Firebase services in static calls: fetching the messaging token, reporting exceptions and
 * custom keys to Crashlytics, logging Analytics events and user properties, and supplying a
 * location helper. Token retrieval is asynchronous. When it completes, the callback saves the
 * token in default shared preferences. Only when ORM.getUser() returns a user does it also pass
 * the stored device id, the locale and the token to AL.RefreshAuthorization. The class holds no
 * state beyond its two key constants.
 */
package com.mirabex.mirabex;

import android.content.Context;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import app.common.AppLogger;

import org.apache.log4j.Level;

public class FirebaseHelper {
    /**
     * Key names for the type and payload entries of message data.
     */
    public static final String MESSAGE_TYPE_KEY = "type";
    public static final String MESSAGE_DATA_KEY = "data";

    public static void initializeFirebaseMessaging(final Context context) {
        //Запрос firebase messaging token
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // On failure nothing is stored or sent, so any token saved earlier stays in
                // preferences.
                if (!task.isSuccessful()) {
                    AppLogger.log("FBM", Level.DEBUG, "FirebaseMessaging.getInstance() failed");
                    return;
                }

                String registrationToken = task.getResult();

                // apply() writes asynchronously, but the in-memory preferences already hold the
                // new token for the reads below.
                PreferenceManager.getDefaultSharedPreferences(context)
                        .edit()
                        .putString(context.getString(R.string.prefs_fb_messaging_token), registrationToken)
                        .apply();

                // Without a user, the only effect is that the token is saved to preferences.
                if (ORM.getUser() != null) {
                    String deviceName = PreferenceManager.getDefaultSharedPreferences(context).getString("PREFS_DEVICE_ID", null);
                    String loc = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.prefs_key_locale), null);
                    AL.RefreshAuthorization(deviceName, loc, registrationToken);
                }
            }
        });
    }

    public static void logExeption(Throwable e) {
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    public static void setCrashlyticsCustomKey(String key, String value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void logFBAEvent(Context context, String eventName, Bundle params) {
        FirebaseAnalytics.getInstance(context).logEvent(eventName, params);
    }

    public static void setFBAUserProperty(Context context, String key, String value) {
        FirebaseAnalytics.getInstance(context).setUserProperty(key, value);
    }

    /**
     * Each call returns a new FusedLocationHelper rather than a shared instance.
     */
    public static LocationHelper getLocationHelper() {
        return new FusedLocationHelper();
    }
}
