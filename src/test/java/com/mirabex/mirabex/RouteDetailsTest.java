/*
 * Drives the route details screen end to end under Robolectric against a local stub backend. Each
 * test signs in, opens a route's stops through the shared helpers, and then acts as a user would:
 * taps, drags, menus, toolbox buttons and dialogs. It checks the app's static route state, the
 * stored queues, the stub server's rows and the intents that were started. Static route state is
 * cleared before each test and the server is stopped after it. The static helpers are shared by
 * other tests, and most of them wait on the main looper through TestBackend.await before reading
 * views.
 */
package com.mirabex.mirabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.gson.JsonObject;
import com.mirabex.mirabex.debts.DebtsActivity;
import com.mirabex.mirabex.deliveryproducts.ProductsActivity;
import com.mirabex.mirabex.edit_route.EditRouteActivity;
import com.mirabex.mirabex.loading_sheet.ValriVoActivity;
import com.mirabex.mirabex.login.LoginActivity;
import com.mirabex.mirabex.maps.DefaultMapFragment;
import com.mirabex.mirabex.maps.MapFocusMode;
import com.mirabex.mirabex.orders.list.OrdersListActivityNew;
import com.mirabex.mirabex.photos.PhotosActivity;
import com.mirabex.mirabex.request_delivery.RDCActivity;
import com.mirabex.mirabex.tasks.list.TaskListActivity;
import com.mirabex.mirabex.toolbox.settings.ToolBoxSettingsActivity;

import app.route.ui.RouteActionsDialog;
import app.route.ui.RouteFilterDialog;
import app.routestops.RouteStopRecord;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import toolbox.ToolboxAdapter;
import toolbox.ToolboxItem;

/**
 * The route details screen and its actions, run from the sign-in as the user goes: the routes of
 * the sample day, a route picked, its stops and what is done with them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class RouteDetailsTest {
    /**
     * A fresh stub server for each test; setUp starts it and tearDown stops it.
     */
    private StubServer server;
    /**
     * Set only once a test signs in, so tearDown must allow it to be null when a test fails
     * earlier.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // The route tables live in static fields, so without this a test would start with routes
        // and stops loaded by the test before it.
        forgetRoutes();
    }

    /** The app's route state is static: a test starts, as the app does, with none loaded. */
    static void forgetRoutes() {
        ORM.clearRoutes();
        ORM.clearRouteDetail();
        ORM.clearRouteFeatures();
    }

    @After
    public void tearDown() {
        // Closing the controller takes the main activity through its destroy steps before the
        // server goes away.
        if (main != null) main.close();
        server.stop();
    }

    /** Signs in with the sample account and opens the main screen the sign-in starts. */
    static ActivityController<MainActivity> signIn() throws Exception {
        // try-with-resources closes the login controller once the main controller is built, so
        // only the main activity stays alive.
        try (ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup()) {
            ((EditText) login.get().findViewById(R.id.email)).setText(TestBackend.EMAIL);
            ((EditText) login.get().findViewById(R.id.password)).setText(TestBackend.PASSWORD);
            login.get().findViewById(R.id.email_sign_in_button).performClick();
            // The sign-in only starts the next activity after its server round trip, so the intent
            // is polled for rather than read at once.
            TestBackend.await(() -> shadowOf(login.get()).peekNextStartedActivity() != null);
            Intent next = shadowOf(login.get()).getNextStartedActivity();
            // The intent the login started is replayed as a real activity, so MainActivity gets
            // the extras the login put on it.
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
            RecyclerView routes = main.get().findViewById(R.id.recyclerView);
            // The sample day has two routes, so a count of 2 means the routes list finished
            // loading and not just that it was created.
            TestBackend.await(() -> routes.getAdapter() != null && routes.getAdapter().getItemCount() == 2);
            return main;
        }
    }

    /** Runs the main looper, which lays the views out again. */
    static void layout(Activity activity) throws InterruptedException {
        // Waits until no view asks for layout, so positions and sizes read after this are current.
        TestBackend.await(() -> !activity.getWindow().getDecorView().isLayoutRequested());
    }

    /** The row view of a list position, once laid out. */
    static View row(Activity activity, RecyclerView list, int position) throws InterruptedException {
        layout(activity);
        // Null when the position is scrolled off or not bound yet; the assertion makes that a
        // clear failure instead of a NullPointerException.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " is laid out", holder);
        return holder.itemView;
    }

    /** Picks the route at a position of the routes list and goes on to its stops. */
    static RecyclerView openRoute(ActivityController<MainActivity> main, int position) throws Exception {
        MainActivity activity = main.get();
        View routesView = activity.getSupportFragmentManager().findFragmentByTag("routes").getView();
        RecyclerView routes = routesView.findViewById(R.id.recyclerView);
        // The first tap on the header only selects the route and starts loading its stops; the
        // details button is tapped after the load.
        row(activity, routes, position).findViewById(R.id.header).performClick();
        // Checking the first stop's Route_Id against the current route guards against stops still
        // held from a route picked earlier.
        TestBackend.await(() -> ORM.route_comps != null && ORM.getCurrentRoute() != null
                && ORM.route_comps.rows.size() > 0 && ORM.route_comps.rows.get(0).Route_Id == ORM.getCurrentRoute().Route_Id);
        // The row is looked up again because the list may have rebound its views while the stops
        // loaded.
        row(activity, routes, position).findViewById(R.id.route_details_btn).performClick();
        View details = activity.getSupportFragmentManager().findFragmentByTag("details").getView();
        RecyclerView stops = details.findViewById(R.id.recyclerView);
        // The stops list fills asynchronously, so an empty adapter here means the details step is
        // shown but not ready.
        TestBackend.await(() -> stops.getAdapter().getItemCount() > 0);
        return stops;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // texts measured as drawn
    public void pickingARouteShowsItsStops() throws Exception {
        main = signIn();
        // Waits for the customer's master data to be cached, so the stop rows can show its fields.
        TestBackend.await(() -> AL.getMDCache().containsKey("10102"));
        RecyclerView stops = openRoute(main, 0);
        assertTrue(stepShown(main.get(), "details"));
        layout(main.get());
        assertEquals(List.of("Corner Shop", "Bakery Two", "Cafe Three"), names(stops));
        assertEquals(101, ORM.getCurrentRoute().Route_Id);
        // the columns of a stop (arrival, quantity) show their captions and values whole
        ViewGroup columns = row(main.get(), stops, 1).findViewById(R.id.rd_gr_layout_prop);
        List<TextView> texts = new ArrayList<>();
        for (int i = 0; i < columns.getChildCount(); i++) {
            // Only nested column groups are walked; any other direct child is skipped, so the
            // texts are collected column by column.
            if (!(columns.getChildAt(i) instanceof ViewGroup)) continue;
            ViewGroup column = (ViewGroup) columns.getChildAt(i);
            for (int j = 0; j < column.getChildCount(); j++) {
                if (column.getChildAt(j) instanceof TextView) texts.add((TextView) column.getChildAt(j));
            }
        }
        // The order is caption then value for each column: arrival first, then quantity.
        assertEquals(List.of("Arrival", "10:05", "Qty", "30.0"), texts.stream().map(t -> t.getText().toString()).collect(java.util.stream.Collectors.toList()));
        for (TextView text : texts) {
            // Native graphics mode makes measureText return real widths, so a view narrower than
            // its text means the text is cut.
            assertTrue(text.getText() + " whole", text.getWidth() >= text.getPaint().measureText(text.getText().toString()));
        }
        // the stops stand in their order from the top, each route button clear of the + button
        View add = main.get().getSupportFragmentManager().findFragmentByTag("details").getView().findViewById(R.id.fab_add);
        // Each top must be below the one before, which checks that the rows run top down in stop
        // order.
        for (int i = 0; i < 3; i++) {
            if (i > 0) assertTrue(row(main.get(), stops, i).getTop() > row(main.get(), stops, i - 1).getTop());
            assertClearOf(add, row(main.get(), stops, i).findViewById(R.id.rd_gr_layout_btn));
        }
        // the last stop, drawn at the bottom, takes a tap on its route button: not the + button
        tap(main.get(), row(main.get(), stops, 2).findViewById(R.id.rd_gr_layout_btn));
        assertTrue(stepShown(main.get(), "map"));
    }

    /** A finger's tap on the screen at the centre of the view. */
    static void tap(Activity activity, View v) throws InterruptedException {
        // getLocationInWindow gives the view's position in the decor view's coordinates, which is
        // what the decor view's touch dispatch uses.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // For example, a view at (10, 100) that is 40 wide and 20 high is tapped at (30, 110).
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down, well under the long-press timeout, so the gesture
        // reads as a tap.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the click handlers posted by the touch run before the caller checks their effect.
        TestBackend.await(() -> true);
    }

    /** Fails if the view lies, even in part, under the floating button. */
    static void assertClearOf(View button, View v) {
        int[] a = new int[2], b = new int[2];
        // Both rectangles are taken in screen coordinates, so views in different parents can be
        // compared.
        button.getLocationOnScreen(a);
        v.getLocationOnScreen(b);
        // Rect.intersects needs real overlap; rectangles that only share an edge do not count as
        // under the button.
        assertFalse("under the floating button", android.graphics.Rect.intersects(
                new android.graphics.Rect(a[0], a[1], a[0] + button.getWidth(), a[1] + button.getHeight()),
                new android.graphics.Rect(b[0], b[1], b[0] + v.getWidth(), b[1] + v.getHeight())));
    }

    /** Opens the toolbox of a list row (a tap on its header, unless open); its list of buttons. */
    static RecyclerView openToolbox(Activity activity, RecyclerView list, int position) throws InterruptedException {
        ViewGroup box = row(activity, list, position).findViewById(R.id.toolBox);
        // The header is tapped only when the box has no children, so a toolbox that is already
        // open is not tapped again.
        if (box.getChildCount() == 0) row(activity, list, position).findViewById(R.id.header).performClick();
        // The row is looked up again after the tap because opening the toolbox can rebind the
        // row's views.
        RecyclerView toolbox = row(activity, list, position).findViewById(R.id.toolBox).findViewById(R.id.list);
        layout(activity);
        return toolbox;
    }

    /** Taps an action's button in the toolbox of a list row (null: the settings button at its end). */
    static void tapRowAction(Activity activity, RecyclerView list, int position, ToolboxItem.ToolboxAction action)
            throws InterruptedException {
        RecyclerView toolbox = openToolbox(activity, list, position);
        // Only bound holders are checked; a button not yet laid out is skipped and can lead to the
        // AssertionError below.
        for (int i = 0; i < toolbox.getAdapter().getItemCount(); i++) {
            ToolboxAdapter.ToolboxViewHolder holder = (ToolboxAdapter.ToolboxViewHolder) toolbox.findViewHolderForAdapterPosition(i);
            // The adapter's last item is the settings button and the others are actions; with four
            // actions, position 4 is settings.
            boolean header = i == toolbox.getAdapter().getItemCount() - 1;
            // A null action matches only the last item; any other action matches only a non-last
            // item whose holder has that action.
            if (holder != null && (action == null ? header : !header && holder.action == action)) {
                // The click goes to the icon, which takes the button's clicks, rather than to the
                // whole item view.
                holder.icon.performClick();
                TestBackend.await(() -> true);
                return;
            }
        }
        throw new AssertionError(action + " is not in the toolbox");
    }

    @Test
    public void markingAStopVisitedStoresItAndUploadsIt() throws Exception {
        main = signIn();
        RecyclerView stops = openRoute(main, 0);
        // Row 1 is the second stop of route 101, whose position ident is 1002, as the queue check
        // below expects.
        tapRowAction(main.get(), stops, 1, ToolboxItem.ToolboxAction.COMP_VISITED);

        assertTrue(ORM.route_comps.rows.get(1).Is_Visited);
        // Marking writes the stop to the local visited table first; getUnsent lists what has not
        // been uploaded yet.
        List<RouteStopRecord> queued = ALApp.getInstance().getComponentHolder().getVisitedDao().getUnsent();
        assertEquals(1, queued.size());
        assertEquals(1002, queued.get(0).posId);
        assertTrue(queued.get(0).visited);
        // the upload waits for the network; the system then runs it, and what is sent leaves the queue
        runQueuedWork(main.get(), "SendVisitedWorker");
        // Both conditions are awaited together: the server has the row, and the local queue has
        // emptied after the upload.
        TestBackend.await(() -> server.rows("ResponseDeliveryVisited", "Route_Id", "101", "Pos_Ident", "1002").size() == 1
                && ALApp.getInstance().getComponentHolder().getVisitedDao().getUnsent().isEmpty());
        JsonObject visited = server.rows("ResponseDeliveryVisited", "Route_Id", "101", "Pos_Ident", "1002").get(0);
        assertEquals("true", visited.get("Is_Visited").getAsString());
        // The server row names the customer (Comp_Id 2) as well as the position ident.
        assertEquals(2, visited.get("Comp_Id").getAsInt());
        assertEquals(View.VISIBLE, row(main.get(), stops, 1).findViewById(R.id.visitedIndicator).getVisibility());

        // the stops loaded again carry the mark
        Object before = ORM.route_comps;
        // Reloads the stops of route 101 from the server, so the check below reads the server's
        // mark and not the local copy.
        AL.ResponseDeliveryComps_Get(101);
        TestBackend.await(() -> ORM.route_comps != before);
        assertTrue(ORM.route_comps.rows.get(1).Is_Visited);
    }

    @Test
    public void theFilterHidesVisitedStopsAndIsKept() throws Exception {
        main = signIn();
        RecyclerView stops = openRoute(main, 0);
        // Marks the first stop visited, so of the three stops exactly one should be filtered out.
        tapRowAction(main.get(), stops, 0, ToolboxItem.ToolboxAction.COMP_VISITED);

        shadowOf(main.get()).clickMenuItem(R.id.action_filter);
        TestBackend.await(() -> true);
        Fragment details = main.get().getSupportFragmentManager().findFragmentByTag("details");
        // The filter dialog is a child of the details fragment, so it is looked up in that
        // fragment's child manager.
        DialogFragment filter = (DialogFragment) details.getChildFragmentManager().findFragmentByTag(RouteFilterDialog.TAG);
        AlertDialog dialog = (AlertDialog) filter.getDialog();
        // rb2 is the radio button for not-visited stops, which the stored preference below
        // confirms.
        dialog.findViewById(R.id.rb2).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.await(() -> true);

        // Three stops minus the one visited leaves 2 rows.
        assertEquals(2, stops.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            // INVISIBLE, not GONE, means the indicator still holds its space, so the rows keep the
            // same layout.
            assertEquals(View.INVISIBLE, row(main.get(), stops, i).findViewById(R.id.visitedIndicator).getVisibility());
        }
        // The filter is stored as the enum ordinal; -1 is the value when the key is missing.
        assertEquals(VisitFilter.NOT_VISITED.ordinal(),
                PreferenceManager.getDefaultSharedPreferences(main.get()).getInt("PREFS_ROUTE_FILTER_MODE", -1));
    }

    @Test
    public void aTappedStopBecomesCurrentAndTheMapOpensOnIt() throws Exception {
        main = signIn();
        RecyclerView stops = openRoute(main, 0);
        // Row 2 is the third stop, position ident 1003.
        row(main.get(), stops, 2).findViewById(R.id.rd_gr_layout_btn).performClick();
        TestBackend.await(() -> true);

        assertEquals(1003, ORM.getCurrentCompPosition().Pos_Ident);
        assertTrue(stepShown(main.get(), "map"));
        DefaultMapFragment map = (DefaultMapFragment) main.get().getSupportFragmentManager().findFragmentByTag("map");
        // The map was opened from a stop, so it is focused on that stop rather than the whole
        // route.
        assertEquals(MapFocusMode.CURRENT_POINT, map.getEntryMode());

        // a tap on the marker of the second stop makes it current
        java.lang.reflect.Field field = com.mirabex.mirabex.maps.GoogleMapFragment.class.getDeclaredField("map");
        field.setAccessible(true);
        com.google.android.gms.maps.GoogleMap googleMap = (com.google.android.gms.maps.GoogleMap) field.get(map);
        // Markers are added after the map is ready, so there are at least three, one per stop.
        TestBackend.await(() -> googleMap.getMarkers().size() >= 3);
        com.google.android.gms.maps.model.Marker second = null;
        // Marker titles are the stop number, a dot and a space, then the name; the one starting
        // "2. " is the second stop. If none matches, second stays null and the next lines fail.
        for (com.google.android.gms.maps.model.Marker m : googleMap.getMarkers()) if (m.getTitle().startsWith("2. ")) second = m;
        View mapView = map.getView().findViewById(R.id.map);
        com.google.android.gms.maps.model.CameraPosition camera = googleMap.getCameraPosition();
        // At zoom z the world is 256 times 2 to the z pixels wide; for example, zoom 10 gives
        // 262144.
        double scale = Math.pow(2, camera.zoom) * 256;
        // Longitude maps linearly to x. At zoom 0 (scale 256), a marker 90 degrees east of the
        // camera target is 64 px right of the map's centre.
        float x = (float) ((second.getPosition().longitude - camera.target.longitude) / 360 * scale + mapView.getWidth() / 2.0);
        // Screen y grows downwards, so the marker's Mercator y is taken from the target's; a
        // marker north of the target lands above the centre.
        float y = (float) ((mercator(camera.target.latitude) - mercator(second.getPosition().latitude)) * scale + mapView.getHeight() / 2.0);
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Both events carry the same time, so the map reads them as a tap on the marker and not a
        // long press.
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        // The current stop moves from 1003 to 1002, the second stop.
        assertEquals(1002, ORM.getCurrentCompPosition().Pos_Ident);
    }

    /** The Mercator y of a latitude, in parts of the world's height. */
    static double mercator(double latitude) {
        // For latitude 0, s is 0 and the log is of 1, so the result is 0; the value grows towards
        // the poles.
        double s = Math.sin(Math.toRadians(latitude));
        // Equals ln(tan(pi/4 + lat/2)) / (2 pi), so the full world height of Web Mercator spans
        // one unit, matching the x scale above.
        return Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    @Test
    public void editRouteSavesTheNewOrderOfTheStops() throws Exception {
        main = signIn();
        RecyclerView stops = openRoute(main, 0);
        // The edit action must be visible in the tool bar before it is clicked, since
        // clickMenuItem would not tell a hidden item apart.
        assertTrue(menuItem(main.get(), R.id.action_edit).isVisible());
        shadowOf(main.get()).clickMenuItem(R.id.action_edit);
        // The edit screen is started for a result, so the same intent is later passed to
        // receiveResult.
        ShadowActivity.IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(EditRouteActivity.class.getName(), started.intent.getComponent().getClassName());

        // The edit activity is built from the captured intent, so it gets the route the details
        // passed in its extras.
        try (ActivityController<EditRouteActivity> edit = Robolectric.buildActivity(EditRouteActivity.class, started.intent).setup()) {
            moveFirstStop(edit.get());
            // the stop now last is taken off the route by its long-press menu
            RecyclerView list = edit.get().findViewById(R.id.recyclerView);
            // After the move, row 2 is the stop last in the list.
            row(edit.get(), list, 2).performLongClick();
            // The long press opens a platform AlertDialog, which ShadowDialog records as the
            // latest dialog.
            android.app.AlertDialog menu = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            // Item 0 of the long-press menu is the one that takes the stop off the route; the
            // count dropping to 2 shows it did.
            menu.getListView().performItemClick(null, 0, 0);
            TestBackend.await(() -> list.getAdapter().getItemCount() == 2);
            // the tool bar offers only what it handles
            assertEquals(1, ((Toolbar) edit.get().findViewById(R.id.toolbar)).getMenu().size());
            assertTrue(menuItem(edit.get(), R.id.action_done).isEnabled());
            shadowOf(edit.get()).clickMenuItem(R.id.action_done);
            // Done saves to the server and then finishes, so the save's round trip is awaited
            // before the result code is read.
            TestBackend.await(() -> edit.get().isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(edit.get()).getResultCode());
        }
        // The stops start as 1001, 1002, 1003. Moving the first on one place gives 1002, 1001,
        // 1003, and removing the last leaves [1002, 1001].
        assertEquals(List.of(1002, 1001), serverOrder(server));

        // The result is handed to the main activity by hand, as Robolectric does not return it
        // from the separate edit controller.
        shadowOf(main.get()).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(main.get().getString(R.string.message_edit_route_success), ShadowToast.getTextOfLatestToast());
        // the details show the saved stops at once
        TestBackend.await(() -> names(stops).equals(List.of("Bakery Two", "Corner Shop")));
        // numbered in their new order
        List<String> numbered = new ArrayList<>();
        // Pos_Id is the stop's number in the route; after the save it follows the new order, 1 and
        // 2.
        for (com.mirabex.al_classes.types.ResponseDeliveryComps stop : ORM.route_comps.rows) numbered.add(stop.Pos_Id + ". " + stop.Comp_Name);
        assertEquals(List.of("1. Bakery Two", "2. Corner Shop"), numbered);
    }

    @Test
    public void requestsAddedAndStopsTheServerAddedShowAmongTheStops() throws Exception {
        main = signIn();
        RecyclerView stops = openRoute(main, 0);
        // a request added on the requests screen shows on the return
        main.get().getSupportFragmentManager().findFragmentByTag("details").getView().findViewById(R.id.fab_add).performClick();
        ShadowActivity.IntentForResult requests = shadowOf(main.get()).getNextStartedActivityForResult();
        try (ActivityController<RDCActivity> screen = Robolectric.buildActivity(RDCActivity.class, requests.intent).setup()) {
            RecyclerView list = screen.get().findViewById(R.id.recyclerView);
            // The requests screen loads over the network, so the test's network is marked up
            // before the list is awaited.
            StopSession.networkUp();
            // The sample data has 6 delivery requests to choose from.
            TestBackend.await(() -> list.getAdapter().getItemCount() == 6);
            // Request 506 is checked; after the return it shows among the stops as "Deli Six".
            DeliveryRequestsTest.rowOf(list, 506).itemView.findViewById(R.id.checked).performClick();
            screen.get().findViewById(R.id.fab_done).performClick();
            TestBackend.await(() -> shadowOf(screen.get()).getResultCode() == Activity.RESULT_OK);
        }
        shadowOf(main.get()).receiveResult(requests.intent, Activity.RESULT_OK, null);
        // The stops reload after the result, so the new name is awaited and not read at once.
        TestBackend.await(() -> names(stops).contains("Deli Six"));

        // the dispatcher adds a request to the route: Refresh shows it
        List<NameValuePair> add = new ArrayList<>();
        add.add(new NameValuePair("Session_Ident", ORM.getSession()));
        add.add(new NameValuePair("Route_Id", "101"));
        add.add(new NameValuePair("oper", "add"));
        add.add(new NameValuePair("FilterPositions", "504"));
        AL.post("ResponseDeliveryComps_Edit", add);
        assertTrue(menuItem(main.get(), R.id.action_refresh).isVisible());
        shadowOf(main.get()).clickMenuItem(R.id.action_refresh);
        // Position 504 is the customer "Market Four".
        TestBackend.await(() -> names(stops).contains("Market Four"));
    }

    /** The customer names of the stops shown, in their order. */
    static List<String> names(RecyclerView stops) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < stops.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = stops.findViewHolderForAdapterPosition(i);
            // A row not bound to a view gives null, so a list that is only partly laid out shows
            // up as nulls rather than being shortened.
            names.add(row == null ? null : ((TextView) row.itemView.findViewById(android.R.id.text2)).getText().toString());
        }
        return names;
    }

    /**
     * Drags the first stop of the edit list by its handle one row up the screen: one place on, as
     * the list is drawn from the bottom.
     */
    static void moveFirstStop(EditRouteActivity edit) throws Exception {
        RecyclerView list = edit.findViewById(R.id.recyclerView);
        // Route 101 has three stops, so the edit list is loaded once it holds 3.
        TestBackend.await(() -> list.getAdapter().getItemCount() == 3);
        View first = row(edit, list, 0);
        View handle = first.findViewById(R.id.rd_gr_layout_btn);
        // The handle must be visible, since the drag starts on it; a hidden handle would take no
        // touch.
        assertEquals(View.VISIBLE, handle.getVisibility());
        // A negative dy moves up the screen, by one row's height.
        drag(edit, list, handle, -first.getHeight(), false);
    }

    /** The stops of route 101 on the stand-in, in their order. */
    static List<Integer> serverOrder(StubServer server) {
        List<Integer> order = new ArrayList<>();
        // server.rows returns the stored rows of route 101 in their stored order, which is the
        // route's stop order.
        for (JsonObject stop : server.rows("ResponseDeliveryComps", "Route_Id", "101")) order.add(stop.get("Pos_Ident").getAsInt());
        return order;
    }

    @Test
    public void toolboxSettingsReorderTheActionsOfTheStops() throws Exception {
        main = signIn();
        RecyclerView stops = openRoute(main, 0);
        // A null action taps the settings button at the end of the stop's toolbox, which opens the
        // toolbox settings for a result.
        tapRowAction(main.get(), stops, 0, null);
        ShadowActivity.IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(ToolBoxSettingsActivity.class.getName(), started.intent.getComponent().getClassName());

        try (ActivityController<ToolBoxSettingsActivity> settings = Robolectric.buildActivity(ToolBoxSettingsActivity.class, started.intent).setup()) {
            RecyclerView list = settings.get().findViewById(R.id.list);
            TestBackend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 2);
            View first = list.findViewHolderForAdapterPosition(0).itemView;
            // The first entry is the mark-as-visited action, so it can be checked to have moved
            // below.
            assertEquals(main.get().getString(R.string.mark_as_visits), ((TextView) first.findViewById(R.id.text)).getText().toString());
            // A long press starts drags in this list, so the drag holds first; moving down one row
            // swaps the first two actions.
            drag(settings.get(), list, first, first.getHeight(), true);
            // Going back is what saves the order; there is no done button.
            settings.get().onBackPressed();
        }
        // Reads the saved order for the route details screen straight from the actions provider,
        // not from the screen.
        List<ToolboxItem> saved = ALApp.getInstance().getComponentHolder().getActionsProvider()
                .loadActions(ToolboxAdapter.ToolboxScreen.ROUTE_DETAILS, 1, true);
        // COMP_VISITED was first and TASKS second; after the swap TASKS leads.
        assertEquals(List.of(ToolboxItem.ToolboxAction.TASKS, ToolboxItem.ToolboxAction.COMP_VISITED,
                ToolboxItem.ToolboxAction.ROUTE_COMP_NOTE, ToolboxItem.ToolboxAction.NOTIFY_CLIENTS), actions(saved));

        // The settings screen is left by back, so the main activity gets RESULT_CANCELED and must
        // still show the saved order.
        shadowOf(main.get()).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(actions(saved), toolboxActions(main.get(), stops, 0));
    }

    /** The actions the toolbox of a row shows, in their order. */
    static List<ToolboxItem.ToolboxAction> toolboxActions(Activity activity, RecyclerView list, int position) throws InterruptedException {
        RecyclerView toolbox = openToolbox(activity, list, position);
        List<ToolboxItem.ToolboxAction> shown = new ArrayList<>();
        // Stops one short of the count, leaving out the last item, which is the settings button
        // and not an action.
        for (int i = 0; i < toolbox.getAdapter().getItemCount() - 1; i++) {
            // The cast assumes every action is bound; a holder still off screen would give a
            // NullPointerException here.
            shown.add(((ToolboxAdapter.ToolboxViewHolder) toolbox.findViewHolderForAdapterPosition(i)).action);
        }
        return shown;
    }

    @Test
    public void stopActionsStartTheirScreensWithTheExtrasTheyRead() throws Exception {
        main = signIn();
        RecyclerView routes = main.get().getSupportFragmentManager().findFragmentByTag("routes").getView().findViewById(R.id.recyclerView);
        // The loading sheet is an action of the routes list, not of a stop, so it is chosen on the
        // routes step first.
        chooseAction(main.get(), "routes", routes, 0, ToolboxItem.ToolboxAction.LOADING_SHEET);
        TestBackend.await(() -> shadowOf(main.get()).peekNextStartedActivity() != null); // once its stops arrived
        Intent loadingSheet = shadowOf(main.get()).getNextStartedActivity();
        RecyclerView stops = openRoute(main, 0);
        // Waits for the data of customer key 10105 to be cached before the stop actions are used.
        TestBackend.await(() -> AL.getMDCache().containsKey("10105"));
        Map<ToolboxItem.ToolboxAction, Intent> started = new LinkedHashMap<>();
        // Each action is chosen from the first stop's long-press dialog, and the intent it started
        // is taken off the queue before the next one.
        for (ToolboxItem.ToolboxAction action : List.of(ToolboxItem.ToolboxAction.ORDERS, ToolboxItem.ToolboxAction.DEBTS_AND_PAYMENTS,
                ToolboxItem.ToolboxAction.PRODS, ToolboxItem.ToolboxAction.TASKS, ToolboxItem.ToolboxAction.PHOTOS)) {
            chooseStopAction(main.get(), stops, 0, action);
            started.put(action, shadowOf(main.get()).getNextStartedActivity());
        }
        main.get().getSupportFragmentManager().findFragmentByTag("details").getView().findViewById(R.id.fab_add).performClick();
        // getNextStartedActivity removes the intent from the queue, so each one is read exactly
        // once and stays separate from the others.
        Intent requests = shadowOf(main.get()).getNextStartedActivity();

        // Extras hold plain values: the first stop's customer id is 1 and its position ident is
        // 1001.
        assertStarts(OrdersListActivityNew.class, started.get(ToolboxItem.ToolboxAction.ORDERS), "EXTRA_COMP_ID", 1);
        assertStarts(DebtsActivity.class, started.get(ToolboxItem.ToolboxAction.DEBTS_AND_PAYMENTS), "EXTRA_COMP_ID", 1,
                "EXTRA_DEBT_COMP_LOCKED", true);
        assertStarts(ProductsActivity.class, started.get(ToolboxItem.ToolboxAction.PRODS), "EXTRA_POS_IDENT", 1001);
        assertStarts(TaskListActivity.class, started.get(ToolboxItem.ToolboxAction.TASKS), "EXTRA_COMP_ID", 1, "EXTRA_POS_IDENT", 1001);
        assertStarts(PhotosActivity.class, started.get(ToolboxItem.ToolboxAction.PHOTOS), "EXTRA_COMP_ID", 1,
                "EXTRA_COMP_NAME", "Corner Shop", "EXTRA_DATA_AREA_ID", 1);
        assertStarts(RDCActivity.class, requests);
        assertStarts(ValriVoActivity.class, loadingSheet, "EXTRA_ROUTE_ID", 101, "EXTRA_ROUTE_TITLE", "Van 1  15.12.2026",
                "EXTRA_LOADING_SHEET_TYPE", 1);
    }

    /** The intent names the activity, which the manifest declares, with these extras (name, value, ...). */
    void assertStarts(Class<?> activity, Intent intent, Object... extras) throws Exception {
        // extras come in pairs of name and value; the intent's extras are compared by equals, so
        // their types must match too (int 1, not long 1).
        assertNotNull(activity.getSimpleName() + " started", intent);
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        // getActivityInfo throws NameNotFoundException for a component the manifest does not
        // declare, so this check fails for undeclared activities.
        assertNotNull(main.get().getPackageManager().getActivityInfo(intent.getComponent(), 0));
        for (int i = 0; i < extras.length; i += 2) {
            assertEquals(activity.getSimpleName() + " " + extras[i], extras[i + 1], intent.getExtras().get((String) extras[i]));
        }
    }

    /** Long-presses a stop and picks an action in the actions dialog that opens (null: its settings button). */
    static void chooseStopAction(MainActivity activity, RecyclerView stops, int position, ToolboxItem.ToolboxAction action)
            throws InterruptedException {
        chooseAction(activity, "details", stops, position, action);
    }

    /** Long-presses a row of the list of a step (routes, details) and picks an action in the dialog that opens. */
    static void chooseAction(MainActivity activity, String step, RecyclerView list, int position, ToolboxItem.ToolboxAction action)
            throws InterruptedException {
        // The long press goes to the row's header, which opens the actions dialog for that row.
        row(activity, list, position).findViewById(R.id.header).performLongClick();
        TestBackend.await(() -> true);
        Fragment host = activity.getSupportFragmentManager().findFragmentByTag(step);
        // The actions dialog is a child fragment of the step's fragment, so it is looked up under
        // that tag.
        DialogFragment actions = (DialogFragment) host.getChildFragmentManager().findFragmentByTag(RouteActionsDialog.TAG);
        android.app.AlertDialog dialog = (android.app.AlertDialog) actions.getDialog();
        if (action == null) {
            // The neutral button of the actions dialog is its settings button.
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            TestBackend.await(() -> true);
            return;
        }
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Dialog items carry their action as an ordinal, so an enum action is matched by
            // ordinal().
            if (((RouteActionsDialog.ActionItem) items.getAdapter().getItem(i)).actionId == action.ordinal()) {
                // performItemClick needs a view for the position, so one is built from the
                // adapter; the position and id are the adapter's own.
                items.performItemClick(items.getAdapter().getView(i, null, items), i, items.getAdapter().getItemId(i));
                TestBackend.await(() -> true);
                return;
            }
        }
        // Reached when no item has that ordinal, for example when the action is not offered for
        // this row.
        throw new AssertionError(action + " is not in the actions dialog");
    }

    /**
     * Maps toolbox items to their actions in the same order, so two orders can be compared as
     * lists.
     */
    static List<ToolboxItem.ToolboxAction> actions(List<ToolboxItem> items) {
        List<ToolboxItem.ToolboxAction> actions = new ArrayList<>();
        for (ToolboxItem item : items) actions.add(item.action);
        return actions;
    }

    /**
     * Drags a list row with the touches a finger makes: down on its grip (held for a long press
     * when the list starts drags so), then moves of dy in small steps, then up.
     */
    static void drag(Activity activity, RecyclerView list, View grip, float dy, boolean longPress) throws InterruptedException {
        // Positions are read after layout settles, as layout does; otherwise the offsets below
        // could be stale.
        TestBackend.await(() -> !activity.getWindow().getDecorView().isLayoutRequested());
        float x = grip.getWidth() / 2f, y = grip.getHeight() / 2f;
        // Adds up each view's offset within its parent until the list is reached, so the grip's
        // centre is in list coordinates. The grip must be a descendant of the list.
        for (View v = grip; v != list; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Only the main looper's clock is moved past the long-press timeout, plus a 100 ms margin,
        // so the list sees a press held long enough to start a drag.
        if (longPress) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        for (int step = 1; step <= 10; step++) {
            // Ten moves of dy/8 each: the eighth reaches dy, and the last two go a quarter row
            // further, which pushes the row past the swap point. For dy = -100, the moves are
            // -12.5, -25, and so on to -125.
            list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + step * dy / 8, 0));
            // The looper runs after each move, so the list handles every step before the next one
            // arrives.
            TestBackend.await(() -> true);
        }
        // The up is at 1.25 times dy, the same place as the last move, so the drop is where the
        // drag ended.
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + dy * 1.25f, 0));
        TestBackend.await(() -> true);
    }

    /** An item of the screen's menu, as its tool bar shows it. */
    static MenuItem menuItem(Activity activity, int id) throws InterruptedException {
        // The tool bar's menu is built on the looper, so it is run first; items are then read from
        // the tool bar's own menu.
        TestBackend.await(() -> true);
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /** Lets the queued work of a unique name run, as the system does once its constraints are met. */
    static void runQueuedWork(MainActivity activity, String uniqueName) throws Exception {
        // getWorkInfosForUniqueWork returns a future, and get() blocks until it is done.
        for (WorkInfo info : WorkManager.getInstance(activity).getWorkInfosForUniqueWork(uniqueName).get()) {
            // Only work still waiting is released; work already running or finished is left alone.
            if (info.getState() == WorkInfo.State.ENQUEUED) {
                WorkManagerTestInitHelper.getTestDriver(activity).setAllConstraintsMet(info.getId());
            }
        }
        // Runs the looper so the released work starts before the caller waits on what it does.
        TestBackend.await(() -> true);
    }

    static boolean stepShown(MainActivity activity, String tag) {
        // A step is a fragment of the main activity under this tag; isVisible is true only while
        // it is added, shown and attached to the window.
        return activity.getSupportFragmentManager().findFragmentByTag(tag).isVisible();
    }
}
