/*
 * Runs an Android service that filters incoming locations into a TrackDatabase and uploads them in
 * batches through AL.GadgetDataByUser_Edit from a background loop. onCreate must run first,
 * because it sets app and locationHelper. After that, onStartCommand resets the counters, creates
 * the database, registers the accelerometer and location listeners, and starts the loop. Location
 * callbacks and the loop thread share the database, the point counters and the volatile
 * running/stopRequested flags. Stopping is two-phase: requestStop lets pending batches drain, and
 * the loop calls stopSelf once prepareBatch reports nothing left. When uploads keep failing with
 * the screen off, the app-level lock is held for a fixed number of loop iterations.
 */
package com.mirabex.mirabex.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import app.database.TrackDatabase;

import com.mirabex.mirabex.AL;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.FirebaseHelper;
import com.mirabex.mirabex.LocationHelper;
import com.mirabex.mirabex.LocationPoint;
import com.mirabex.mirabex.MainActivity;
import com.mirabex.mirabex.R;
import com.mirabex.mirabex.utils.MoskLocationException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Level;

import app.common.AppLogger;

public class ALTracker extends Service
        implements LocationListener, SensorEventListener, SharedPreferences.OnSharedPreferenceChangeListener
{
    /*
    Service, который собирает показания GPS и Accelerometer, формирует внутренний массив, который по интервалу отсылает на
    сервер
     */

    public static final String TAG = ALTracker.class.getSimpleName();


    /**
     * Assigned in onCreate and cleared in onDestroy. showNotification checks it for null before
     * use.
     */
    private ALApp app;
    /**
     * Created in onStartCommand with sendIntervalMin as its batch limit. Nulling it in onDestroy
     * makes the loop exit and makes onLocationChanged ignore further points.
     */
    private TrackDatabase savingHelper;
    /**
     * Batch limit derived from the "sync_frequency" preference by reloadSyncFrequency. It is 10
     * when the stored value is not one of the mapped ones.
     */
    private int sendIntervalMin = 10;
    private PendingIntent contentIntent;
    /**
     * Written from the main thread and read by the loop thread, hence volatile. Clearing running
     * ends the loop at its next condition check.
     */
    private volatile boolean running;
    private volatile boolean stopRequested;
    /**
     * Identifies the current loop thread. A loop whose thread no longer matches exits.
     */
    private volatile Thread loopThread;
    /**
     * Starts at 99 so that the first positive bearing more than 5 degrees away from 99 counts as a
     * change.
     */
    private float lastBearing = 99.0f;
    /**
     * Earliest time at which onSensorChanged will accept the next accelerometer sample.
     */
    private long nextSensorTime = System.currentTimeMillis() + 1000;
    private int errorCount;
    private final int error_limit = 5;
    private int pendingCount;
    /**
     * Counts saved points and is seeded with the stored count in onStartCommand. sentPointCount
     * counts uploaded points; together they give the sent percentage.
     */
    private int totalPointCount;
    private int sentPointCount;
    private int sendAttempts;
    private LocationHelper locationHelper;
    private Location lastLocation;
    private float accelX;
    private float accelY;
    private float accelZ;
    private boolean mockLocationDetected;
    /**
     * A location counts as movement when any one axis differs from the last saved reading by more
     * than this value.
     */
    private final float accelThreshold = 0.75f;

    /**
     * Starting at 99 means that both a not-yet-updated reading of 0 and a realistic acceleration
     * differ by more than the threshold. The first location checked with an accelerometer present
     * is therefore saved.
     */
    private float savedAccelX = 99.0f;
    private float savedAccelY = 99.0f;
    private float savedAccelZ = 99.0f;
    private Sensor accelerometer;

    /**
     * When non-null, this text replaces the computed notification text.
     */
    private String statusTextOverride;
    /**
     * Counts failed iterations while the device is not interactive. It is reset only when it
     * reaches 5.
     */
    private int consecutiveErrors;
    private final int lockHoldCount = 5;
    /**
     * Number of loop iterations still to pass before the app lock taken after repeated errors is
     * released.
     */
    private int lockHoldRemaining;


    boolean useFusedLocations;


    /**
     * Minimum gap between accepted accelerometer samples.
     */
    private final int sensorIntervalMs = 750;

    /**
     * Interface for clients that bind.
     */
    private final IBinder binder = new LocalBinder();

    /**
     * Called from the loop's finally block after every iteration. It counts the hold down and
     * releases the app lock when the count reaches 0. Example: the lock is taken with the count at
     * 5, and the same iteration's finally brings it to 4. The lock is then released at the end of
     * the fourth iteration after that one.
     */
    private void releaseTrackingLock()
    {
        try
        {
            if (lockHoldRemaining != 0)
            {
                lockHoldRemaining--;
                if (lockHoldRemaining == 0)
                {
                    app.releaseLock();
                }
            }
        }
        catch (Exception err)
        {
            logError("error releaseLock", err);
        }
    }

    /**
     * Returned by onBind and adds no methods of its own.
     */
    public class LocalBinder extends Binder
    {
    }

    /**
     * Integer division truncates; for example, 7 sent of 9 saved gives 700 / 9 = 77, formatted as
     * "77%". With no saved points the result is "0%".
     */
    private String getSentPercent()
    {
        int _percent = 0;
        if (totalPointCount != 0)
        {
            if (totalPointCount != 0)
            {
                _percent = sentPointCount * 100 / totalPointCount;
            }
        }
        return String.format("%s%%", _percent);
    }

    /**
     * Each pass works like this. When online and prepareBatch reports a batch, the pass loads the
     * pending points, uploads them, clears them and counts them. Otherwise, or afterwards, it
     * refreshes the notification and sleeps for AL.GPS_POST_SEND_INTERVAL. A pass that fails is
     * counted, may escalate to the app lock, and then sleeps.
     */
    private void startTrackingLoop()
    {
        Thread thread = new Thread(new Runnable()
        {

            @Override
            public void run()
            {

                ALApp _app = getApp();

                // Ends when running is cleared, onDestroy nulls savingHelper, or a newer loop replaces this one.
                while (running && savingHelper != null && loopThread == Thread.currentThread())
                {
                    int _sent_track_count = 0;

                    try
                    {

                        // When offline, the pass goes straight to the notification refresh and the
                        // sleep.
                        if (_app.isOnline())
                        {
                            if (savingHelper.prepareBatch())
                            {
                                sendAttempts++;

                                ArrayList<LocationPoint> _track_points = savingHelper.loadPendingTracks();
                                _sent_track_count = _track_points.size();
                                if (_sent_track_count > 0)
                                {
                                    // The upload comes before the clear. If the upload throws, the
                                    // points stay in the database and are sent again on a later
                                    // pass.
                                    AL.GadgetDataByUser_Edit(_track_points);
                                    savingHelper.clearSentTracks();
                                    sentPointCount += _sent_track_count;
                                    // While a stop is pending, or while the lock is held, the loop
                                    // continues at once without sleeping, so queued batches drain
                                    // quickly.
                                    if (stopRequested)
                                    {
                                        continue;
                                    }
                                    if (lockHoldRemaining != 0)
                                    {
                                        continue;
                                    }
                                }
                            }
                            else
                            {
                                // The service stops only after a stop was requested and no batch
                                // remains.
                                if (stopRequested)
                                {
                                    running = false;
                                    stopSelf();
                                    break;
                                }
                            }
                        }
                        showNotification(false);

                        {
                            // A full batch (size at least the limit) suggests more points are
                            // waiting, so the sleep is skipped. Example: with a limit of 5 and 5
                            // points just sent, the next pass starts immediately.
                            if (_sent_track_count < savingHelper.getLimit())
                            {
                                TimeUnit.MILLISECONDS.sleep(AL.GPS_POST_SEND_INTERVAL);
                            }
                        }
                    }
                    catch (Throwable err)
                    {
                        errorCount++;

                        // IOException and IllegalStateException are not logged, but errorCount
                        // still counts them.
                        if ((err instanceof IOException) || (err instanceof IllegalStateException))
                        {
                            // connection errors are not logged
                        }
                        else
                        {
                            logError("error SaveGPSTrack II", err);
                        }

                        // Escalation happens only when no lock is currently held and the device is
                        // not interactive. On the fifth such error the counter resets, the app
                        // lock is taken for lockHoldCount iterations, and the pass retries
                        // immediately without sleeping.
                        if (lockHoldRemaining == 0)
                        {
                            if (!_app.isInteractive())
                            {
                                consecutiveErrors++;
                                if (consecutiveErrors == 5)
                                {
                                    consecutiveErrors = 0;
                                    _app.acquireLock();
                                    lockHoldRemaining = lockHoldCount;
                                    continue;
                                }
                            }
                        }

                        // Kept in its own try so that an interrupt or notification error here is
                        // logged instead of escaping the loop.
                        try
                        {
                            showNotification(false);
                            TimeUnit.MILLISECONDS.sleep(AL.GPS_POST_SEND_INTERVAL);
                        }
                        catch (Exception err1)
                        {
                            logError("error SaveGPSTrack III", err1);
                        }
                    }
                    finally
                    {
                        // The finally block runs on every pass, including those that end with
                        // continue, so the hold count falls once per iteration.
                        releaseTrackingLock();
                    }
                }
            }
        }
        );
        // Recorded before start so that the new thread's loop condition matches itself, while any
        // older loop sees a different thread and exits.
        loopThread = thread;
        thread.start();
    }

    /**
     * Posts only when consume_notify is false. It uses id 1, the same id as the foreground
     * notification, so the tracking notification is updated in place. The text shows either the
     * sent percentage or the no-coordinates label. The stop suffix is appended while a stop is
     * pending, and the tap action is left out during that time.
     */
    private void showNotification(boolean consume_notify)
    {
        try
        {
            if (app != null)
            {
                String _snt_percent = null;
                if (!consume_notify)
                {
                    if (totalPointCount != 0)
                    {
                        _snt_percent = getSentPercent();
                    }
                }

                app.useTrackingId();
                String text = _snt_percent == null ? getString(R.string.notify_no_coord) + (stopRequested ? getString(R.string.notify_send_loc_clk_auto) : "")
                        : _snt_percent + getString(R.string.notify_x_send) + (stopRequested ? getString(R.string.notify_send_loc_clk_auto) : "");
                if (statusTextOverride != null) text = statusTextOverride;

                // set properties
                NotificationCompat.Builder builder;
                {
                    builder = new NotificationCompat.Builder(getApp(),
                            ALApp.getInstance().NOTIFICATION_CHANNEL_ID);
                }

                builder.setContentTitle(getString(R.string.notify_send_loc_en))
                        .setContentText(text)
                        .setTicker(getString(R.string.notify_send_loc_en))
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.home_20)
                        .setSound(null)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                if (!stopRequested) builder.setContentIntent(getContentIntent());

                Notification notification;

                if (consume_notify)
                {
                    builder.setPriority(NotificationCompat.PRIORITY_MAX);
                }
                else
                {
                    notification = builder.build();
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.notify(1, notification);
                }
            }
        }
        catch (
                Exception err)
        {
            logError("error ShowNotify", err);
        }
    }

    /**
     * Builds the ongoing notification passed to startForeground. Called with true, it always shows
     * the no-coordinates text unless statusTextOverride is set. It returns null if building
     * throws. The channel is set only on Android O and later.
     */
    private Notification buildNotification(boolean consume_notify)
    {
        Notification _notification = null;
        try
        {
            String _snt_percent = null;
            if (!consume_notify)
            {
                if (totalPointCount != 0)
                {
                    _snt_percent = getSentPercent();
                }
            }

            app.useTrackingId();
            String text = _snt_percent == null ? getString(R.string.notify_no_coord) + (stopRequested ? getString(R.string.notify_send_loc_clk_auto) : "")
                    : _snt_percent + getString(R.string.notify_x_send) + (stopRequested ? getString(R.string.notify_send_loc_clk_auto) : "");
            if (statusTextOverride != null) text = statusTextOverride;

            // set properties
            Notification.Builder builder = new Notification.Builder(getApp());

            builder.setContentTitle(getString(R.string.notify_send_loc_en))
                    .setContentText(text)
                    .setTicker(getString(R.string.notify_send_loc_en))
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.home_20)
                    .setOngoing(true)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                builder.setChannelId(ALApp.getInstance().NOTIFICATION_CHANNEL_ID);
            }
            if (!stopRequested) builder.setContentIntent(getContentIntent());

            _notification = builder.getNotification();
        }
        catch (
                Exception err)
        {
            logError("error getNotify", err);
        }

        return _notification;
    }


    /**
     * Created lazily and cached until onDestroy clears it. FLAG_UPDATE_CURRENT refreshes the
     * extras of an existing matching PendingIntent.
     */
    private PendingIntent getContentIntent()
    {
        if (contentIntent == null)
        {
            Intent notificationIntent = new Intent(this, MainActivity.class);

            contentIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return contentIntent;
    }

    /**
     * Uses id 3, so the cancel(1) in onDestroy does not remove it. It ends the service through
     * stopSelf.
     */
    void showFailureNotification(String errText)
    {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Notification.Builder builder = new Notification.Builder(getApp());
        // set properties
        builder.setContentTitle(errText)
                .setContentText(getString(R.string.notify_send_loc_dis))
                .setTicker(errText)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.dg_w3);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            builder.setChannelId(ALApp.getInstance().NOTIFICATION_CHANNEL_ID);
        }

        Notification notification = builder.getNotification();


        notificationManager.notify(3, notification);
        stopSelf();
    }

    /**
     * Returns false when a batch is still pending: the stop is deferred and the loop calls
     * stopSelf after draining. Returns true when nothing is pending: only the loop is ended,
     * through running.
     */
    public boolean requestStop()
    {
        if (savingHelper != null && savingHelper.prepareBatch())
        {
            stopRequested = true;
            showNotification(false);
            return false;
        }
        else
        {
            running = false;
            return true;
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();


        // Polls up to 5 times at 500 ms for the application instance, then reads the instance
        // again whatever the outcome.
        for (int n = 0; n < 5; n++)
        {
            try
            {
                if ((app = ALApp.getInstance()) != null)
                {
                    break;
                }
                TimeUnit.MILLISECONDS.sleep(500);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();

                try
                {
                    TimeUnit.MILLISECONDS.sleep(500);
                }
                catch (InterruptedException e1)
                {
                    e1.printStackTrace();
                }
            }
        }
        app = ALApp.getInstance();
        app.setALTracker(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            AppLogger.log(TAG, Level.DEBUG, "Start tracker as foreground service");
            // On Android O and later the service goes to the foreground with notification id 1,
            // which showNotification later updates.
            startForeground(1, buildNotification(true));
        }

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        useFusedLocations = prefs.getBoolean("PREFS_USE_FUSED_LOCATIONS", false);

        locationHelper = FirebaseHelper.getLocationHelper();
        locationHelper.init(null);
    }


    /**
     * Listeners and updates are unregistered first. Then the lock is released and the tracking
     * notification is cancelled. Nulling savingHelper and clearing running makes the loop thread
     * end at its next condition check.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (app != null)
        {
            app.setALTracker(null);
        }

        if (hasAccelerometer())
        {
            SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            sensorManager.unregisterListener(this);
        }

        locationHelper.stopLocationUpdates();
        ALApp.getPrefs().unregisterOnSharedPreferenceChangeListener(this);

        ALApp _app = getApp();
        if (_app != null) _app.releaseLock();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(1);

        accelerometer = null;
        running = false;
        savingHelper = null;
        contentIntent = null;
        app = null;
        lastLocation = null;
        stopForeground(true);
        stopSelf();
    }


    @Deprecated
    public void setAutoStart(boolean autoStart)
    {
    }

    @Override
    public void onProviderDisabled(String provider)
    {
    }

    /**
     * Points are ignored until onStartCommand has created the database. Mock locations are
     * dropped, and the error is logged once per unbroken run of mock points. Otherwise a point is
     * kept only if it has no accuracy or is accurate to under 25 m. It must also be at least 50 m
     * from the last saved point, show an accelerometer change, or show a bearing change.
     */
    @Override
    public void onLocationChanged(Location location)
    {
        if (location != null && savingHelper != null)
        {
            AppLogger.debug(TAG, "onLocationChanged: " + location);
            //Checking if location is mock
            if (location.isFromMockProvider())
            {
                if (!mockLocationDetected)
                {
                    mockLocationDetected = true;
                    AppLogger.logError(TAG, new MoskLocationException(location));
                }
                AppLogger.debug(TAG, "Mock Location detected");
                return;
            }
            else
            {
                if (mockLocationDetected)
                {
                    //Mock location turned off
                    mockLocationDetected = false;
                }
            }

            float accuracy = location.getAccuracy();
            // A location without an accuracy value passes this check.
            if (!location.hasAccuracy() || accuracy < 25)
            {
                boolean need_save = true;

                if (lastLocation != null)
                {
                    float distance = location.distanceTo(lastLocation);
                    if (Math.abs(distance) < 50)
                    {
                        need_save = false;
                        AppLogger.debug(TAG, "need save = false: distance < 50");
                    }
                }

                // The accelerometer check runs even when distance already requires a save. It
                // updates the saved axes whenever any axis moves more than the threshold.
                if (hasAccelerometer())
                {
                    boolean accelChanged = false;

                    if (Math.abs(accelX - savedAccelX) > accelThreshold)
                    {
                        accelChanged = true;
                    }
                    if (Math.abs(accelY - savedAccelY) > accelThreshold)
                    {
                        accelChanged = true;
                    }
                    if (Math.abs(accelZ - savedAccelZ) > accelThreshold)
                    {
                        accelChanged = true;
                    }
                    if (accelChanged)
                    {
                        savedAccelX = accelX;
                        savedAccelY = accelY;
                        savedAccelZ = accelZ;
                        need_save = true;
                        AppLogger.debug(TAG, " need_save=true: accel trembles");
                    }
                    else
                    {
                        AppLogger.debug(TAG, " accel not trembles");
                    }
                }
                else
                {
                    AppLogger.debug(TAG, "useAccelerometer = false");
                }

                // Bearing is consulted only when nothing else required a save, and a bearing of 0
                // is ignored. Example: a point 30 m from the last saved one with a steady
                // accelerometer and bearing 90 against a last bearing of 80 gives a delta of 10,
                // which is more than 5. The point is saved and lastBearing becomes 90.
                if (!need_save)
                {
                    if (location.hasBearing())
                    {
                        float _bearing = location.getBearing();
                        if (_bearing > 0)
                        {
                            float bearingDiff = Math.abs(_bearing - lastBearing);
                            if (bearingDiff > 5)
                            {
                                need_save = true;
                                lastBearing = _bearing;
                                AppLogger.debug(TAG, " need_save=true: bearing changed, delta " + bearingDiff);
                            }
                        }
                    }
                }

                if (need_save)
                {
                    // lastLocation moves only when a point is saved, so distance is always
                    // measured from the last stored point.
                    savingHelper.insertTrack(location, getDebugInfo(location));
                    lastLocation = location;
                    totalPointCount++;
                    AppLogger.log(TAG, Level.DEBUG, "Location saved: " + location);
                }
                else
                {
                    AppLogger.log(TAG, Level.DEBUG, "No need to save");
                }
            }
            else
            {
                AppLogger.log(TAG, Level.DEBUG, "bad accuracy: " + location.getAccuracy());
            }
        }

    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    @Override
    public void onProviderEnabled(String provider)
    {
    }

    @Override
    public void onStatusChanged(String arg0, int arg1, Bundle arg2)
    {
    }

    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1)
    {
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // Accepts at most one sample per 750 ms and drops the rest, so the axes hold the latest
        // accepted reading.
        if (System.currentTimeMillis() > nextSensorTime)
        {

            accelX = event.values[0];
            accelY = event.values[1];
            accelZ = event.values[2];

            nextSensorTime = System.currentTimeMillis() + sensorIntervalMs;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Only a change to "sync_frequency" triggers a reload. Other keys are ignored.
        if (key != null)
            if (key.equals("sync_frequency"))
            {
                reloadSyncFrequency();
            }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A start while already running only cancels a pending stop.
        if (running)
        {
            stopRequested = false;
            return START_REDELIVER_INTENT;
        }

        pendingCount = 0;
        sendAttempts = 0;
        errorCount = 0;
        totalPointCount = 0;
        sentPointCount = 0;

        running = true;
        reloadSyncFrequency();
        ALApp.getPrefs().registerOnSharedPreferenceChangeListener(this);
        try
        {
            // On failure, a failure notification is shown, which calls stopSelf, and running is
            // cleared before returning.
            savingHelper = new TrackDatabase(sendIntervalMin);
        }
        catch (Exception err)
        {
            logError("error create SavingTrackHelper", err);
            showFailureNotification(err.getMessage());
            running = false;
            return START_REDELIVER_INTENT;
        }

        // The count is seeded with points already stored, so the percentage also covers points
        // left from an earlier run.
        totalPointCount += savingHelper.getTrackCount();

        try
        {
            SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // The accelerometer is optional. Without one, hasAccelerometer is false and location
            // filtering skips the movement check.
            if (accelerometer != null)
            {
                sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
        catch (Exception err)
        {
            logError("error registerListener on _accelerometer", err);
            accelerometer = null;
        }

        startLocationUpdates();

        try
        {
            startTrackingLoop();
        }
        catch (Exception err)
        {
            logError("error SaveGPSTrack", err);
            showFailureNotification(err.getMessage());
        }

        return START_REDELIVER_INTENT;
    }

    /**
     * Produces the debug string stored with each saved point. It records online and interactive
     * flags as 1 or 0, the three accelerometer axes, the bearing, the sent percentage, the
     * consecutive-error count and the remaining lock hold.
     */
    public String getDebugInfo(Location location)
    {
        ALApp _app = getApp();
        return String.format("online:%s active:%s acc:%.3f/%.3f/%.3f bear:%s debug:%s pe:%s lc:%s",
                _app.isOnline() ? 1 : 0,
                _app.isInteractive() ? 1 : 0,
                accelX,
                accelY,
                accelZ,
                location.getBearing(),
                getSentPercent(),
                consecutiveErrors,
                lockHoldRemaining);
    }

    /**
     * Maps the preference to a batch limit: 1 gives 1, 15 gives 2, 30 gives 3, 60 gives 5, and any
     * other value gives 10. The preference value in seconds times 1000 becomes the loop's sleep;
     * for example, "30" gives a limit of 3 and a 30000 ms sleep. If parsing fails, sendIntervalMin
     * stays 10, the error is logged, and neither the limit nor the interval changes.
     */
    public void reloadSyncFrequency()
    {
        sendIntervalMin = 10;
        try
        {
            SharedPreferences prefs = ALApp.getPrefs();
            String prefsSyncFrequency = prefs.getString("sync_frequency", "60");
            int sync_freq = Integer.parseInt(prefsSyncFrequency);

            switch (sync_freq)
            {
                case 1:
                {
                    sendIntervalMin = 1;
                    break;
                }
                case 15:
                {
                    sendIntervalMin = 2;
                    break;
                }
                case 30:
                {
                    sendIntervalMin = 3;
                    break;
                }
                case 60:
                {
                    sendIntervalMin = 5;
                    break;
                }
            }

            if (savingHelper != null)
            {
                savingHelper.setLimit(sendIntervalMin);
            }

            AL.GPS_POST_SEND_INTERVAL = sync_freq * 1000;
        }
        catch (Exception err)
        {
            logError("error set GPS_POST_SEND_INTERVAL", err);
        }
    }

    /**
     * True only while the loop runs and no stop is pending.
     */
    public boolean isTracking()
    {
        return running && !stopRequested;
    }

    private boolean hasAccelerometer()
    {
        return accelerometer != null;
    }

    private ALApp getApp()
    {
        return app;
    }

    private void startLocationUpdates()
    {
        locationHelper.requestLocationUpdates(this);
    }

    /**
     * Logs the throwable under TAG at DEBUG level.
     */
    private void logError(String tag, Throwable throwable)
    {
        AppLogger.logWithThrowable(TAG, Level.DEBUG, throwable);
    }
}
