package com.mirabex.mirabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.gson.JsonObject;
import com.mirabex.mirabex.login.LoginActivity;

import app.routestops.RouteStopRecord;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;
import toolbox.ToolboxAdapter;
import toolbox.ToolboxItem;

/**
 * The route details screen and its actions, run from the sign-in as the user goes: the routes of
 * the sample day, a route picked, its stops and what is done with them.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteDetailsTest {
    private StubServer server;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        if (main != null) main.close();
        server.stop();
    }

    /** Signs in with the sample account and opens the main screen the sign-in starts. */
    static ActivityController<MainActivity> signIn() throws Exception {
        try (ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup()) {
            ((EditText) login.get().findViewById(R.id.email)).setText(TestBackend.EMAIL);
            ((EditText) login.get().findViewById(R.id.password)).setText(TestBackend.PASSWORD);
            login.get().findViewById(R.id.email_sign_in_button).performClick();
            TestBackend.await(() -> shadowOf(login.get()).peekNextStartedActivity() != null);
            Intent next = shadowOf(login.get()).getNextStartedActivity();
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
            RecyclerView routes = main.get().findViewById(R.id.recyclerView);
            TestBackend.await(() -> routes.getAdapter() != null && routes.getAdapter().getItemCount() == 2);
            return main;
        }
    }

    /** Runs the main looper until the view tree is laid out again. */
    static void layout(MainActivity activity) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        TestBackend.await(() -> true);
    }

    /** The row view of a list position, once laid out. */
    static View row(MainActivity activity, RecyclerView list, int position) throws InterruptedException {
        layout(activity);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " is laid out", holder);
        return holder.itemView;
    }

    /** Picks the route at a position of the routes list and goes on to its stops. */
    static RecyclerView openRoute(ActivityController<MainActivity> main, int position) throws Exception {
        MainActivity activity = main.get();
        View routesView = activity.getSupportFragmentManager().findFragmentByTag("routes").getView();
        RecyclerView routes = routesView.findViewById(R.id.recyclerView);
        row(activity, routes, position).findViewById(R.id.header).performClick();
        TestBackend.await(() -> ORM.route_comps != null && ORM.getCurrentRoute() != null
                && ORM.route_comps.rows.size() > 0 && ORM.route_comps.rows.get(0).Route_Id == ORM.getCurrentRoute().Route_Id);
        row(activity, routes, position).findViewById(R.id.route_details_btn).performClick();
        View details = activity.getSupportFragmentManager().findFragmentByTag("details").getView();
        RecyclerView stops = details.findViewById(R.id.recyclerView);
        TestBackend.await(() -> stops.getAdapter().getItemCount() > 0);
        return stops;
    }

    @Test
    public void pickingARouteShowsItsStops() throws Exception {
        main = signIn();
        RecyclerView stops = openRoute(main, 0);
        assertTrue(activityShows(main.get(), "details"));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < stops.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(main.get(), stops, i).findViewById(android.R.id.text2)).getText().toString());
        }
        assertEquals(List.of("Corner Shop", "Bakery Two", "Cafe Three"), names);
        assertEquals(101, ORM.getCurrentRoute().Route_Id);
    }

    /** Opens the toolbox of a stop (a tap on its header) and taps the action's button there. */
    static void tapStopAction(MainActivity activity, RecyclerView stops, int position, ToolboxItem.ToolboxAction action)
            throws InterruptedException {
        row(activity, stops, position).findViewById(R.id.header).performClick();
        RecyclerView toolbox = row(activity, stops, position).findViewById(R.id.toolBox).findViewById(R.id.list);
        layout(activity);
        for (int i = 0; i < toolbox.getAdapter().getItemCount(); i++) {
            ToolboxAdapter.ToolboxViewHolder holder = (ToolboxAdapter.ToolboxViewHolder) toolbox.findViewHolderForAdapterPosition(i);
            if (holder != null && holder.action == action) {
                holder.icon.performClick();
                TestBackend.await(() -> true);
                return;
            }
        }
        throw new AssertionError(action + " is not in the stop's toolbox");
    }

    @Test
    public void markingAStopVisitedStoresItAndUploadsIt() throws Exception {
        main = signIn();
        RecyclerView stops = openRoute(main, 0);
        tapStopAction(main.get(), stops, 1, ToolboxItem.ToolboxAction.COMP_VISITED);

        assertTrue(ORM.route_comps.rows.get(1).Is_Visited);
        List<RouteStopRecord> queued = ALApp.getInstance().getComponentHolder().getVisitedDao().getUnsent();
        assertEquals(1, queued.size());
        assertEquals(1002, queued.get(0).posId);
        assertTrue(queued.get(0).visited);
        // the upload waits for the network; the system then runs it
        runQueuedWork(main.get(), "SendVisitedWorker");
        TestBackend.await(() -> server.rows("ResponseDeliveryVisited", "Route_Id", "101", "Pos_Ident", "1002").size() == 1);
        JsonObject visited = server.rows("ResponseDeliveryVisited", "Route_Id", "101", "Pos_Ident", "1002").get(0);
        assertEquals("true", visited.get("Is_Visited").getAsString());
        assertEquals(2, visited.get("Comp_Id").getAsInt());
        // sent, so no longer queued
        assertTrue(ALApp.getInstance().getComponentHolder().getVisitedDao().getUnsent().isEmpty());
        assertEquals(View.VISIBLE, row(main.get(), stops, 1).findViewById(R.id.visitedIndicator).getVisibility());
    }

    /** Lets the queued work of a unique name run, as the system does once its constraints are met. */
    static void runQueuedWork(MainActivity activity, String uniqueName) throws Exception {
        for (WorkInfo info : WorkManager.getInstance(activity).getWorkInfosForUniqueWork(uniqueName).get()) {
            if (info.getState() == WorkInfo.State.ENQUEUED) {
                WorkManagerTestInitHelper.getTestDriver(activity).setAllConstraintsMet(info.getId());
            }
        }
        TestBackend.await(() -> true);
    }

    static boolean activityShows(MainActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag).isVisible();
    }
}
