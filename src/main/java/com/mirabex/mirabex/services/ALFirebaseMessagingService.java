/*
 * Receives Firebase Cloud Messaging pushes, turns some of them into system notifications, and
 * keeps the messaging token in sync. A data payload whose "type" is "ChangeRoute" is handled on a
 * background thread: its embedded JSON is parsed, a notification is posted, and the route date is
 * forwarded to the AL handler. A message with only a notification part is shown as a plain message
 * notification. New tokens are written to the default preferences and, when ORM reports a
 * logged-in user, sent on through AL.RefreshAuthorization.
 */
package com.mirabex.mirabex.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;

import androidx.preference.PreferenceManager;

import com.mirabex.mirabex.AL;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import notifications.NotificationHelper;

import app.common.AppLogger;

public class ALFirebaseMessagingService extends FirebaseMessagingService
{
    private static final String TAG = ALFirebaseMessagingService.class.getSimpleName();

    /**
     * Wakes the screen before posting. The id decides replacement: route changes always use 100
     * and plain messages 0, so a new one of the same kind replaces the one already shown.
     */
    private void showNotification(Map<String, String> data, int id, String title, String msgText, String type)
    {
        wakeScreen();

        Notification _notification = NotificationHelper.createNotification(this, data, id, title, msgText, type);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(id, _notification);
    }

    /**
     * Saves the token to the preferences and refreshes the authorization when a user is logged in.
     * @param token The new token.
     */
    private void storeToken(String token)
    {
        // commit() writes synchronously, so the token is stored before the authorization refresh
        // runs. Any Throwable is caught and logged, so the token callback itself never throws.
        try
        {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            prefs.edit()
                    .putString(getString(R.string.prefs_fb_messaging_token), token)
                    .commit();

            // Pass the new token to the server for the logged in user
            if (ORM.getUser() != null)
            {
                // The device id falls back to an empty string, and the locale falls back to the
                // device's current language when no preference is stored.
                AL.RefreshAuthorization(prefs.getString("PREFS_DEVICE_ID", ""),
                        prefs.getString(getString(R.string.prefs_key_locale), Locale.getDefault().getLanguage()), token);
            }
        }
        catch (Throwable th)
        {
            logError(th);
        }
    }

    /**
     * Acts only when the screen is not interactive. Both locks are acquired with a 2000 ms
     * timeout, so they release themselves without an explicit release call. ON_AFTER_RELEASE keeps
     * the screen on briefly after that.
     */
    private void wakeScreen()
    {
        PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = pm.isInteractive();

        if (isScreenOn == false)
        {
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, getPackageName() + ":MH24_SCREENLOCK");
            wl.acquire(2000);
            PowerManager.WakeLock wl_cpu = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getPackageName() + ":MH24_SCREENLOCK");
            wl_cpu.acquire(2000);
        }
    }

    /**
     * The work runs on a new thread. If the "data" entry is missing, parsing the empty string
     * throws JSONException, and the same happens if "Date_Data" is absent. The error is logged and
     * neither the notification nor the handler message is sent.
     */
    private void handleRouteChange(final Map<String, String> data)
    {
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    String _data = data.get("data");
                    JSONObject _obj = new JSONObject(_data != null ? _data : "");
                    final String _dateData = _obj.getString("Date_Data");
                    String _title = getString(R.string.fcm_route_changed, _dateData);
                    String _msg = null;
                    int _id = 100;
                    showNotification(data, _id, _title, _msg, NotificationHelper.TYPE_ROUTE_CHANGE);

                    // Message code 58 carries the date string. It is posted only when AL currently
                    // has a handler.
                    if (AL.getHandler() != null)
                    {
                        AL.getHandler().obtainMessage(58, _dateData).sendToTarget();
                    }
                }
                catch (JSONException th)
                {
                    logError(th);
                }
            }
        });
        thread.start();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    /**
     * Called when message is received.
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        Date _dt_sent = new Date(remoteMessage.getSentTime());
        String _messageId = remoteMessage.getMessageId();
        logDebug("New message From: " + remoteMessage.getFrom() + ", MessageId: " + _messageId + ", sent time: " + _dt_sent.toString());

        String _title = null;
        String _msg = null;

        Map<String,String> _data = null;
        // A data payload takes precedence: when a message carries both data and a notification
        // part, the notification branch is skipped. Data whose type is missing or not
        // "ChangeRoute" produces nothing.
        if (remoteMessage.getData().size() > 0)
        {
            logDebug("Message data payload: " + remoteMessage.getData());
            _data = remoteMessage.getData();
            if (_data.containsKey("type"))
            {
                String _type = _data.get("type");
                switch (_type)
                {
                    case "ChangeRoute":
                        handleRouteChange(_data);break;
                }

            }
        }
        else if (remoteMessage.getNotification() != null)
        {
            logDebug("Message Notification Body: " + remoteMessage.getNotification().getBody());
            _title = remoteMessage.getNotification().getTitle();
            _msg = remoteMessage.getNotification().getBody();
            String _type = NotificationHelper.TYPE_MESSAGE;

            // This branch runs only when the data map is empty, so an empty map is what reaches
            // the helper.
            showNotification(remoteMessage.getData(), 0, _title, _msg, _type);
        }
    }

    /**
     * Called when a new token is generated or the token is refreshed.
     */
    @Override
    public void onNewToken(String token)
    {
        logDebug("New/Refreshed token received");
        storeToken(token);
    }

    private void logDebug(String message)
    {
        AppLogger.debug(TAG, message);
    }

    private void logError(Throwable th)
    {
        AppLogger.logError(TAG, th);
    }
}
