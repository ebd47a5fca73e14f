/*
 * Tests the delivery requests screen of route 101 against a stub server. The screen loads six
 * requests once the network is reported up. The tests check that a checked request joins the route
 * through Done, that refresh reloads the list each time, and that a long press deletes a request
 * already in the route. rowOf finds a row by the position number it shows. The tests read the
 * server's ResponseDeliveryComps and RequestDeliveryComps rows to see each change.
 */
package com.mirabex.mirabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.mirabex.mirabex.request_delivery.RDCActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Delivery requests (RDCActivity as RouteDetailFragment's add button starts it). */
@RunWith(RobolectricTestRunner.class)
public class DeliveryRequestsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        StopSession.openRoute(server, 101);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Starts RDCActivity with no extras.
     */
    static ActivityController<RDCActivity> open() {
        return Robolectric.buildActivity(RDCActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RDCActivity.class)).setup();
    }

    /**
     * Lays the list out 1000×5000 px so all rows are bound. It then matches the posId text against
     * the number followed by a dot, so 506 matches "506.".
     */
    static RecyclerView.ViewHolder rowOf(RecyclerView rv, int posId) {
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 5000);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
            android.widget.TextView pos = h.itemView.findViewById(R.id.posId);
            if (pos.getText().toString().equals(posId + ".")) return h;
        }
        throw new AssertionError("no row " + posId);
    }

    @Test
    public void aCheckedRequestIsAddedToTheRouteAtTheServer() throws Exception {
        try (ActivityController<RDCActivity> c = open()) {
            RecyclerView rv = c.get().findViewById(R.id.recyclerView);
            // The requests load only after the network is reported up; six rows are expected.
            StopSession.networkUp();
            TestBackend.await(() -> rv.getAdapter().getItemCount() == 6);

            ((CheckBox) rowOf(rv, 506).itemView.findViewById(R.id.checked)).performClick();
            // the last request, at the bottom of the list, lies clear of the Cancel and Done buttons now shown
            rv.scrollToPosition(5);
            rv.requestLayout();
            android.view.View last = RouteDetailsTest.row(c.get(), rv, 5);
            RouteDetailsTest.assertClearOf(c.get().findViewById(R.id.fab_cancel), last);
            RouteDetailsTest.assertClearOf(c.get().findViewById(R.id.fab_done), last);
            c.get().findViewById(R.id.fab_done).performClick();

            // A dialog shown is the sign that Done has been handled before the server is read.
            TestBackend.await(() -> ShadowDialog.getLatestDialog() != null);
            // Exactly one response row for route 101 and request 506 must exist, with customer 6.
            List<JsonObject> stops = server.rows("ResponseDeliveryComps", "Route_Id", "101", "Pos_Id_req", "506");
            assertEquals(1, stops.size());
            assertEquals(6, stops.get(0).get("Comp_Id").getAsInt());
            // the fourth stop of the route
            assertEquals(4, stops.get(0).get("Pos_Id").getAsInt());
            // The request's Count_Response rises to 1.
            assertEquals(1, server.rows("RequestDeliveryComps", "Pos_Id", "506").get(0).get("Count_Response").getAsInt());
        }
    }

    /** Refresh (the toolbar's item, its icon an animation) fetches the requests again, each time it is tapped. */
    @Test
    public void refreshReloadsTheRequests() throws Exception {
        try (ActivityController<RDCActivity> c = open()) {
            RecyclerView rv = c.get().findViewById(R.id.recyclerView);
            StopSession.networkUp();
            TestBackend.await(() -> rv.getAdapter().getItemCount() == 6);
            androidx.appcompat.widget.Toolbar toolbar = c.get().findViewById(R.id.toolbar);
            // Runs twice to show that refresh works again after its first use.
            for (int i = 0; i < 2; i++) {
                assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_refresh, 0));
                // The progress bar shows as soon as refresh is tapped.
                assertEquals(android.view.View.VISIBLE, c.get().findViewById(R.id.progressBar).getVisibility());
                // The network is reported up again so the reloaded requests arrive.
                StopSession.networkUp();
                TestBackend.await(() -> rv.getVisibility() == android.view.View.VISIBLE && rv.getAdapter().getItemCount() == 6);
                // The refresh icon is still an AnimationDrawable after the reload.
                assertTrue(toolbar.getMenu().findItem(R.id.action_refresh).getIcon() instanceof android.graphics.drawable.AnimationDrawable);
            }
        }
    }

    /** A request already in the route offers "Delete" on a long press (the account may edit the route); it leaves the route. */
    @Test
    public void aRequestInTheRouteIsDeletedFromItByALongPress() throws Exception {
        try (ActivityController<RDCActivity> c = open()) {
            RecyclerView rv = c.get().findViewById(R.id.recyclerView);
            StopSession.networkUp();
            TestBackend.await(() -> rv.getAdapter().getItemCount() == 6);

            // A long press on request 502 opens a popup window, which Robolectric records on the
            // application's shadow.
            rowOf(rv, 502).itemView.performLongClick();
            android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertNotNull("no actions offered", popup);
            // Clicks the first item of the popup's list.
            android.widget.ListView items = findList(popup.getContentView());
            items.performItemClick(items.getChildAt(0), 0, items.getItemIdAtPosition(0));

            // The route's response row for 502 disappears, and the request's Count_Response
            // returns to 0.
            TestBackend.await(() -> server.rows("ResponseDeliveryComps", "Route_Id", "101", "Pos_Id_req", "502").isEmpty());
            assertEquals(0, server.rows("RequestDeliveryComps", "Pos_Id", "502").get(0).get("Count_Response").getAsInt());
        }
    }

    /**
     * Searches depth first and returns the first ListView found, or null if there is none.
     */
    private static android.widget.ListView findList(android.view.View v) {
        if (v instanceof android.widget.ListView) return (android.widget.ListView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.widget.ListView l = findList(g.getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }
}
