package com.mirabex.mirabex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import java.io.File;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Test set-up shared by the tests: the stand-in back-end on a free port of this machine, the
 * app's server setting pointed at it, and a WorkManager that runs work at once.
 */
final class TestBackend {
    /** the day of the stand-in's sample routes */
    static final String SAMPLE_DAY = "15.12.2026";
    static final String EMAIL = "driver@example.com";
    static final String PASSWORD = "secret";

    private TestBackend() {
    }

    static StubServer start() throws Exception {
        java.util.Locale.setDefault(java.util.Locale.US);
        StubServer server = StubServer.start(0, new File("stubs/server/data"));
        String host = "127.0.0.1:" + server.port();
        ALApp app = (ALApp) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_key_server), host).commit();
        AL.AL_SERVER = host;
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        ORM.setUser(null);
        ORM.clearRoutes();
        ORM.clearRouteDetail();
        ORM.DocDate = SAMPLE_DAY;
        return server;
    }

    /** The n-th fix the phone's GPS gets (10 s after the one before), as its LocationManager hands it on. */
    static void gpsFix(int n, double lat, double lng) {
        shadowOf(Looper.getMainLooper()).idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(n * 10_000_000_000L);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background calls answer meanwhile). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
