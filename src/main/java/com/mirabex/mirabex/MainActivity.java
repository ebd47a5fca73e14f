/*
 * Runs the main screen as three fragments (routes, route stops, map) held in one container, one
 * step shown at a time. On first creation all three are added at once, with the hidden two capped
 * at STARTED. showStep then swaps which one is shown and resumed. The handler, bound to the main
 * looper, is registered as AL._handler, so messages from AL, the workers and the map reach
 * onHandlerMessage, which dispatches on msg.what and refreshes fragments, toasts or the menu.
 * After sign-in, onCreate requests the routes of ORM.DocDate and loads field metadata in the
 * background; onStop and logOff save ORM's state.
 */
package com.mirabex.mirabex;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.google.gson.Gson;
import com.mirabex.al_classes.md.MetaFieldList;
import com.mirabex.mirabex.addcomp.AddCompActivity;
import com.mirabex.mirabex.baseActivity.BaseActivity;
import com.mirabex.mirabex.maps.DefaultMapFragment;
import com.mirabex.mirabex.maps.MapFocusMode;
import com.mirabex.mirabex.services.ALTracker;
import com.mirabex.mirabex.workers.CheckRouteChangesWorker;
import com.mirabex.mirabex.workers.paged.PagedGetWorker;
import com.mirabex.mirabex.workers.queued.SendGadgetStateWorker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.common.AppLogger;
import app.route.ui.RouteDetailFragment;
import app.routes.RoutesFragment;

/**
 * The main screen after sign-in: the routes of the day, then the stops of the chosen route, then
 * the map, as forward steps (back returns one step). It is the target of the handler messages of
 * AL, the workers and the map.
 */
public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";
    /** the screen field metadata that the lists and the editors read */
    private static final String[] MD_IDENTS = {"1601", "10002", "10101", "10102", "10105", "10108",
            "10801", "10802", "10806", "10807", "10808"};
    /**
     * Step numbers double as indexes into the fragment array in showStep, so their order must
     * match routes, details, map.
     */
    private static final int STEP_ROUTES = 0;
    private static final int STEP_DETAILS = 1;
    private static final int STEP_MAP = 2;

    /**
     * True while a routes request is out; cleared by MSG_ROUTES_LOADED or by the error codes 0,
     * 14, 22 and 51.
     */
    public boolean _waiting_refresh = false;

    /**
     * A handler on the main looper runs handleMessage on the UI thread, whatever thread sent the
     * message, so fragments and toasts can be touched there.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            onHandlerMessage(msg);
        }
    };
    private RoutesFragment routesFragment;
    private RouteDetailFragment routeDetailFragment;
    private DefaultMapFragment mapFragment;
    private int step = STEP_ROUTES;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.title_routes_list);
        // Set again in onResume, so messages come back here once this screen is in front again.
        AL._handler = handler;

        if (ORM.DocDate == null) {
            // Defaults the working date to today as day.month.year; Locale.US keeps the digits
            // ASCII.
            ORM.DocDate = new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(new Date());
        }
        // Fragments are added only on first creation; a recreated activity finds them again by
        // tag, and adding them again would duplicate them.
        if (savedInstanceState == null) {
            routesFragment = new RoutesFragment();
            routeDetailFragment = new RouteDetailFragment();
            mapFragment = new DefaultMapFragment();
            // commitNow makes the fragments exist before the code below runs; the hidden two stop
            // at STARTED, so only the routes list reaches RESUMED.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_container, routesFragment, "routes")
                    .add(R.id.main_container, routeDetailFragment, "details")
                    .add(R.id.main_container, mapFragment, "map")
                    .hide(routeDetailFragment)
                    .hide(mapFragment)
                    .setMaxLifecycle(routeDetailFragment, Lifecycle.State.STARTED)
                    .setMaxLifecycle(mapFragment, Lifecycle.State.STARTED)
                    .commitNow();
        } else {
            routesFragment = (RoutesFragment) getSupportFragmentManager().findFragmentByTag("routes");
            routeDetailFragment = (RouteDetailFragment) getSupportFragmentManager().findFragmentByTag("details");
            mapFragment = (DefaultMapFragment) getSupportFragmentManager().findFragmentByTag("map");
            // The step is restored so back and forward continue from the step shown before.
            step = savedInstanceState.getInt("step", STEP_ROUTES);
        }

        // Only on the first creation after sign-in; a recreation does not request the routes
        // again.
        if (getIntent().getBooleanExtra("EXTRA_LOGGED", false) && savedInstanceState == null) {
            loadMetaData();
            _waiting_refresh = true;
            AL.ResponseDeliveryRoutes_Get(ORM.DocDate);
        }
        // A launch from a failed-download notification carries the worker tag; offerResume asks
        // whether to continue.
        if (savedInstanceState == null && getIntent().hasExtra("KEY_WORKER_TAG")) offerResume(getIntent());
        CheckRouteChangesWorker.enqueue();
        startTracking();
        // the device's state (battery, GPS, screen) is reported with the periodic upload
        ALApp.getInstance().putGadgetState();
        SendGadgetStateWorker.schedulePeriodic(true);
    }

    /**
     * The notification of a failed paged download opened this screen: its message is shown and,
     * when the user agrees, the download resumes from its page.
     */
    private void offerResume(final Intent intent) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.message_incompleted_download)
                .setMessage(intent.getStringExtra("KEY_RESTART_MESSAGE") + "\n" + getString(R.string.question_resume_download))
                .setPositiveButton(R.string.dlg_yes, (dialog, which) -> PagedGetWorker.resumeWorkerByTag(
                        intent.getStringExtra("KEY_WORKER_TAG"), intent.getIntExtra("KEY_PAGE_INDEX", 1),
                        intent.getIntExtra("KEY_PAGE_SIZE", 1000)))
                .setNegativeButton(R.string.dlg_no, null)
                .show();
    }

    /**
     * Starts the GPS track upload when the user's account tracks the vehicle by this phone.
     */
    private void startTracking() {
        // Without a signed-in user, tracking is not started.
        if (ORM.getUser() == null) return;
        ALApp app = ALApp.getInstance();
        app.setTrackingId(ORM.getUser().Use_Traking_Id);
        if (app.useTrackingId()) {
            startService(new Intent(this, ALTracker.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AL._handler = handler;
    }

    @Override
    protected void onStop() {
        super.onStop();
        ORM.saveState(this);
    }

    @Override
    protected void onDestroy() {
        // Clears the global handler only if it is still this one, so a handler set by another
        // screen stays; pending messages are dropped so none arrive after destroy.
        if (AL._handler == handler) AL._handler = null;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("step", step);
    }

    public Handler getHandler() {
        return handler;
    }

    public RouteDetailFragment get_route_detail() {
        return routeDetailFragment;
    }

    /**
     * Goes on to the next step: from the routes to the stops, from the stops to the map.
     */
    public void forwardPressed() {
        // For example, from the stops (1) this goes to the map (2); on the map it does nothing.
        if (step < STEP_MAP) showStep(step + 1);
    }

    @Override
    public void onBackPressed() {
        // Back steps one screen back; only on the routes list does it leave the activity.
        if (step > STEP_ROUTES) {
            showStep(step - 1);
        } else {
            super.onBackPressed();
        }
    }

    private void showStep(int newStep) {
        // Indexed by the step constants, so the array order must stay routes, details, map.
        Fragment[] steps = {routesFragment, routeDetailFragment, mapFragment};
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < steps.length; i++) {
            // only the step shown is resumed, so only it sets the title and its menu
            if (i == newStep) tx.show(steps[i]).setMaxLifecycle(steps[i], Lifecycle.State.RESUMED);
            else tx.hide(steps[i]).setMaxLifecycle(steps[i], Lifecycle.State.STARTED);
        }
        tx.commitNow();
        step = newStep;
        if (step == STEP_ROUTES) getSupportActionBar().setTitle(R.string.title_routes_list);
        // Entering the map redraws it.
        if (step == STEP_MAP) mapFragment.draw(true);
        // Rebuilds the menu so onPrepareOptionsMenu shows the add-comp item only on the map.
        invalidateOptionsMenu();
    }

    public void setMapEntryMode(MapFocusMode mode) {
        mapFragment.setMapEntryMode(mode);
    }

    /**
     * Reloads the routes of ORM.DocDate and the stops of the current route from the server.
     */
    public void refreshCurrentDate() {
        _waiting_refresh = true;
        routesFragment.refreshRoutes();
        AL.ResponseDeliveryRoutes_Get(ORM.DocDate);
        reloadCurrentStops();
        invalidateOptionsMenu();
    }

    private void reloadCurrentStops() {
        if (ORM.getCurrentRoute() != null) AL.ResponseDeliveryComps_Get(ORM.getCurrentRoute().Route_Id);
    }

    /**
     * Makes the folder for photos and signatures (pref IMAGES_PATH) and creates or upgrades the
     * database tables.
     */
    public void createFoldersUpdateDB() {
        // Without a stored preference the folder defaults to "images" under the app's external
        // files dir; storing it back fixes the folder for later reads of IMAGES_PATH.
        String path = ALApp.getPrefs().getString("IMAGES_PATH",
                new File(getExternalFilesDir(null), "images").getAbsolutePath());
        File dir = new File(path);
        if (!dir.exists() && !dir.mkdirs()) {
            AppLogger.debug(TAG, "cannot create " + path);
        }
        ALApp.getPrefs().edit().putString("IMAGES_PATH", path).apply();
        // Opening the writable database makes DatabaseManager create or upgrade the tables; it is
        // released at once under the same tag.
        app.database.DatabaseManager.getInstance().getWritableDb(TAG);
        app.database.DatabaseManager.getInstance().release(TAG);
    }

    public void InvalidateMenu() {
        invalidateOptionsMenu();
    }

    /**
     * Loads the screen field metadata into AL's cache, in the background.
     */
    private void loadMetaData() {
        // Runs off the main thread; a list is cached only when it parses and its
        // ErrorResponse.error is 0.
        new Thread(() -> {
            Gson gson = new Gson();
            for (String ident : MD_IDENTS) {
                try {
                    List<NameValuePair> params = new ArrayList<>();
                    params.add(new NameValuePair("Session_Ident", ORM.getSession()));
                    params.add(new NameValuePair("Ident", ident));
                    MetaFieldList md = gson.fromJson(AL.get("MetaData_Get", params), MetaFieldList.class);
                    if (md != null && md.ErrorResponse.error == 0) AL.getMDCache().put(ident, md);
                } catch (Exception e) {
                    AppLogger.logError(TAG, e);
                }
            }
        }).start();
    }

    private void onHandlerMessage(Message msg) {
        switch (msg.what) {
            case AL.MSG_ROUTES_LOADED:
                _waiting_refresh = false;
                // The routes arrived: the list refreshes itself and the refresh flag is cleared.
                routesFragment.onRefreshClick(null);
                invalidateOptionsMenu();
                break;
            case AL.MSG_ROUTE_COMPS_LOADED:
                routeDetailFragment.reloadData();
                // msg.obj carries the Integer passed to the routes list for the loaded stops; the
                // map is redrawn only when it is showing.
                routesFragment.onStopsLoaded((Integer) msg.obj);
                if (step == STEP_MAP) mapFragment.draw(true);
                invalidateOptionsMenu();
                break;
            case AL.MSG_DONE:
                Toast.makeText(this, R.string.message_done, Toast.LENGTH_SHORT).show();
                break;
            // These codes end a request with an error: the flag is cleared and the text in
            // msg.obj, if any, is shown.
            case 0:
            case 14:
            case 22:
            case 51:
                _waiting_refresh = false;
                if (msg.obj != null) Toast.makeText(this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                invalidateOptionsMenu();
                break;
            case 15:
                // the map found the position of a new customer point: the form finds its own fix
                startActivity(new Intent(this, AddCompActivity.class));
                break;
            case 24:
                refreshCurrentDate();
                break;
            case 29:
                // the current route changed on the server
                reloadCurrentStops();
                break;
            case 36:
                // The phone location is drawn only when the map is the step shown.
                if (step == STEP_MAP) mapFragment.startDrawPhoneLocation();
                break;
            case 38:
                // An authorization error shows AL.ERROR_NO_AUTH and signs the user out.
                Toast.makeText(this, AL.ERROR_NO_AUTH, Toast.LENGTH_LONG).show();
                logOff();
                break;
            case 58:
                // msg.obj holds the new working date; without it the current date is refreshed.
                if (msg.obj != null) ORM.DocDate = msg.obj.toString();
                refreshCurrentDate();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The add-comp action only makes sense on the map.
        menu.findItem(R.id.action_add_comp).setVisible(step == STEP_MAP);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_add_comp) {
            // The map finds the position of the new point; it later posts message 15 to open the
            // form.
            mapFragment.startNewComp(ALApp.getLocationManager());
            return true;
        } else if (id == R.id.action_refresh) {
            // the route details' Refresh
            reloadCurrentStops();
            return true;
        } else if (id == R.id.action_stats) {
            startActivity(new Intent(this, stats.StatsActivity.class));
            return true;
        } else if (id == R.id.action_logoff) {
            logOff();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back to the sign-in screen; the state is kept for an offline re-login.
     */
    private void logOff() {
        ORM.saveState(this);
        // USER_LOGOFF is kept in the preferences for the sign-in screen to read.
        ALApp.getPrefs().edit().putBoolean("USER_LOGOFF", true).apply();
        Intent intent = new Intent(this, com.mirabex.mirabex.login.LoginActivity.class);
        intent.putExtra("EXTRA_AUTO_LOGIN", false);
        // Clearing the task leaves the sign-in screen alone, so back cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
