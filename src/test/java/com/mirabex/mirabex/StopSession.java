package com.mirabex.mirabex;

import com.google.gson.Gson;
import com.mirabex.al_classes.md.MetaFieldList;
import com.mirabex.al_classes.types.ResponseDeliveryRoutes;
import com.mirabex.al_classes.types.UserAuthorization;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;
import androidx.work.testing.TestDriver;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The state the route-stop screens open in: the sample account signed in at the stand-in (as
 * LoginViewModel does it, less the https probe, with its images folder), the screen metadata and
 * access rights loaded (as MainActivity and RefreshOrderDataWorker load them), and one route of
 * the sample day opened with its stops (as RoutesFragment opens it).
 */
final class StopSession {
    static final String[] MD_IDENTS = {"1601", "10002", "10101", "10102", "10105", "10108",
            "10801", "10802", "10806", "10807", "10808"};

    private StopSession() {
    }

    static void signIn(StubServer server) throws Exception {
        // FileProvider keeps the folders of the first test of this JVM in a static cache
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        synchronized (cache.get(null)) {
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        }
        AL.setALService(server.baseUrl() + "/api/");
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("Email", TestBackend.EMAIL));
        params.add(new NameValuePair("pass", TestBackend.PASSWORD));
        params.add(new NameValuePair("type", "login"));
        Gson gson = new Gson();
        ORM.setUser(gson.fromJson(AL.get("UserAuthorization", params), UserAuthorization.class));
        // the images folder the sign-in sets (LoginViewModel.migrateImages: Pictures/Acme-Transport
        // of the external storage; Robolectric keeps its public Pictures folder elsewhere)
        java.io.File images = new java.io.File(android.os.Environment.getExternalStorageDirectory(),
                android.os.Environment.DIRECTORY_PICTURES + "/Acme-Transport");
        images.mkdirs();
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("IMAGES_PATH", images.getAbsolutePath()).commit();
        for (String ident : MD_IDENTS) {
            List<NameValuePair> p = new ArrayList<>();
            p.add(new NameValuePair("Session_Ident", ORM.getSession()));
            p.add(new NameValuePair("Ident", ident));
            MetaFieldList md = gson.fromJson(AL.get("MetaData_Get", p), MetaFieldList.class);
            if (md.ErrorResponse.error == 0) AL.getMDCache().put(ident, md);
        }
        AL.MideRex_Get();
    }

    /**
     * The system's part for queued uploads: the network is there, so the constraints of every
     * enqueued work are met (the synchronous test WorkManager then runs it at once).
     */
    static void networkUp() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        TestDriver driver = WorkManagerTestInitHelper.getTestDriver(app);
        for (WorkInfo info : WorkManager.getInstance(app).getWorkInfos(
                WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).get()) {
            driver.setAllConstraintsMet(info.getId());
        }
    }

    /** Whether every work queued under the unique name has finished. */
    static boolean finished(String uniqueWork) {
        try {
            for (WorkInfo info : WorkManager.getInstance(RuntimeEnvironment.getApplication())
                    .getWorkInfosForUniqueWork(uniqueWork).get()) {
                if (!info.getState().isFinished()) return false;
            }
            return true;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, with the network up, until the condition holds. */
    static void awaitSent(java.util.function.BooleanSupplier condition) throws InterruptedException {
        TestBackend.await(() -> {
            try {
                networkUp();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return condition.getAsBoolean();
        });
    }

    /** Signs in, loads the routes of the sample day and opens the route routeId with its stops. */
    static void openRoute(StubServer server, int routeId) throws Exception {
        signIn(server);
        ORM.clearRoutes();
        ORM.clearRouteDetail();
        AL.ResponseDeliveryRoutes_Get(TestBackend.SAMPLE_DAY);
        TestBackend.await(() -> ORM.routes != null);
        for (int i = 0; i < ORM.routes.rows.size(); i++) {
            ResponseDeliveryRoutes r = ORM.routes.rows.get(i);
            if (r.Route_Id == routeId) ORM.CurrentRoutePosition = i;
        }
        AL.ResponseDeliveryComps_Get(routeId);
        TestBackend.await(() -> ORM.route_comps != null);
        // MainActivity, under which these screens open, keeps AL's handler set
        if (AL._handler == null) AL._handler = new android.os.Handler(android.os.Looper.getMainLooper());
    }
}
