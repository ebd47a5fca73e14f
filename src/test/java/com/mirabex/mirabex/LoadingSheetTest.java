/*
 * Robolectric tests of a route's loading sheet, each run against a stub server that is started
 * before the test and stopped after it. Each test prepares a route through StopSession, opens
 * ValriVoActivity with the extras built by open, and waits for the list to show the expected
 * number of rows. It then drives the screen, either through the "load as planned" menu action and
 * its confirm dialog or through a row click, the edit screen and its returned result. Finally it
 * waits until the server holds the ResponseDeliveryLoading rows for that route and checks their
 * fields. The server field is the only state shared between setUp, the test and tearDown.
 */
package com.mirabex.mirabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.mirabex.mirabex.loading_sheet.ValriVoActivity;
import com.mirabex.mirabex.loading_sheet.ValriVoAdapter;
import com.mirabex.mirabex.loading_sheet.edit.ValriVoEditActivity;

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

/** The loading sheet of a route (ValriVoActivity as RoutesFragment starts it). */
@RunWith(RobolectricTestRunner.class)
public class LoadingSheetTest {
    /**
     * Queried by table, followed by column/value pairs, to read what the app sent.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, so rows received in an earlier test never satisfy a later
        // test's wait.
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        // Runs even when the test fails, so each started server is stopped.
        server.stop();
    }

    /** The extras RoutesFragment.openValriVo puts. */
    static ActivityController<ValriVoActivity> open(int routeId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ValriVoActivity.class);
        intent.putExtra("EXTRA_ROUTE_ID", routeId);
        intent.putExtra("EXTRA_ROUTE_TITLE", "Van  " + TestBackend.SAMPLE_DAY);
        // Read from the signed-in user at call time, so a test that changes Mobile_LoadingType_Id
        // must do so before calling open, as the express test does.
        intent.putExtra("EXTRA_LOADING_SHEET_TYPE", ORM.getUser().Mobile_LoadingType_Id);
        // setup() drives create, start and resume, so the returned activity already has its views.
        return Robolectric.buildActivity(ValriVoActivity.class, intent).setup();
    }

    @Test
    public void loadAsPlannedStoresAndSendsThePlannedQuantities() throws Exception {
        StopSession.openRoute(server, 102);
        try (ActivityController<ValriVoActivity> c = open(102)) {
            RecyclerView rv = c.get().findViewById(R.id.recyclerView);
            // The list fills after setup returns; route 102 plans two rows, and the test acts only
            // once both are shown.
            TestBackend.await(() -> rv.getAdapter().getItemCount() == 2);

            // The menu action only asks first; the positive button of the newest dialog performs
            // the load.
            shadowOf(c.get()).clickMenuItem(R.id.action_load_as_planned);
            Dialog confirm = ShadowDialog.getLatestDialog();
            ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Rows are filtered to route 102 so that rows of other routes don't count; both must
            // be stored and still unsent before the network comes up.
            TestBackend.await(() -> ALApp.getInstance().getComponentHolder().getValriVoDao().getUnsentItems().stream().filter(i -> i.Route_Id == 102).count() == 2);

            // The network is brought up only after the unsent check, so the test sees storing and
            // sending as separate steps.
            StopSession.networkUp();
            TestBackend.await(() -> server.rows("ResponseDeliveryLoading", "Route_Id", "102").size() == 2);
            List<JsonObject> product5 = server.rows("ResponseDeliveryLoading", "Route_Id", "102", "Product_Id", "5");
            // The planned quantity of product 5 on route 102 is 20, and it is sent unchanged.
            assertEquals(20.0, product5.get(0).get("Load_Qty").getAsDouble(), 0.001);
            // Once the server has both rows, none of the route's stored items is left unsent.
            assertEquals(0, ALApp.getInstance().getComponentHolder().getValriVoDao().getUnsentItems().stream().filter(i -> i.Route_Id == 102).count());
        }
    }

    /** A row edited in ValriVoEditActivity is stored and sent with the entered quantity. */
    @Test
    public void anEditedRowIsStoredAndSent() throws Exception {
        StopSession.openRoute(server, 101);
        try (ActivityController<ValriVoActivity> c = open(101)) {
            RecyclerView rv = c.get().findViewById(R.id.recyclerView);
            TestBackend.await(() -> rv.getAdapter().getItemCount() == 4);
            // Without a measure and layout pass the RecyclerView binds no view holders, and
            // findViewHolderForAdapterPosition would return null.
            rv.measure(0, 0);
            rv.layout(0, 0, 1000, 4000);
            // The row of product 2 is found by scanning all four positions, so the test does not
            // depend on the list's order.
            for (int i = 0; i < 4; i++) {
                if (((ValriVoAdapter) rv.getAdapter()).getItem(i).Product_Id == 2)
                    rv.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
            // The row click starts the edit screen; the captured intent is used both to build it
            // and to hand its result back.
            Intent edit = shadowOf(c.get()).getNextStartedActivity();
            assertEquals(ValriVoEditActivity.class.getName(), edit.getComponent().getClassName());

            Intent result;
            try (ActivityController<ValriVoEditActivity> e = Robolectric.buildActivity(ValriVoEditActivity.class, edit).setup()) {
                ((EditText) e.get().findViewById(R.id.etLoadedQty)).setText("10");
                shadowOf(e.get()).clickMenuItem(R.id.menu_commit);
                // After commit the edit screen is finishing, and its result intent is read before
                // the controller closes.
                assertTrue(e.get().isFinishing());
                result = shadowOf(e.get()).getResultIntent();
            }
            // The result is delivered to the list as if the edit screen had returned, with the
            // request intent it was started with.
            shadowOf(c.get()).receiveResult(edit, Activity.RESULT_OK, result);

            // The wait matches Load_Qty against the text "10", the quantity typed into
            // etLoadedQty.
            StopSession.awaitSent(() -> !server.rows("ResponseDeliveryLoading", "Route_Id", "101", "Product_Id", "2", "Load_Qty", "10").isEmpty());
            // the product's planned loading row is the one updated
            assertEquals(1, server.rows("ResponseDeliveryLoading", "Route_Id", "101", "Product_Id", "2").size());
        }
    }

    /** Express loading (loading type 2): one row per stop, named; "load as planned" loads each stop with its quantity. */
    @Test
    public void expressLoadingLoadsEachStop() throws Exception {
        StopSession.openRoute(server, 102);
        // Set before open, which copies the loading type into the intent.
        ORM.getUser().Mobile_LoadingType_Id = 2;
        try (ActivityController<ValriVoActivity> c = open(102)) {
            RecyclerView rv = c.get().findViewById(R.id.recyclerView);
            TestBackend.await(() -> rv.getAdapter().getItemCount() == 2);
            rv.measure(0, 0);
            rv.layout(0, 0, 1000, 4000);
            // A set of names is compared, so the order of the two stops in the list does not
            // matter.
            java.util.Set<String> names = new java.util.HashSet<>();
            for (int i = 0; i < 2; i++)
                names.add(((android.widget.TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewWithTag("Comp_Name")).getText().toString());
            assertEquals(java.util.Set.of("Market Four", "Kiosk Five"), names);

            shadowOf(c.get()).clickMenuItem(R.id.action_load_as_planned);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            // Express loading sends one row per stop, so one row each for Pos_Ident 1004 and 1005
            // is expected.
            StopSession.awaitSent(() -> server.rows("ResponseDeliveryLoading", "Route_Id", "102", "Pos_Ident", "1004").size() == 1
                    && server.rows("ResponseDeliveryLoading", "Route_Id", "102", "Pos_Ident", "1005").size() == 1);
            // Stop 1004 belongs to customer 4 and is loaded with its planned quantity of 20.
            JsonObject stop = server.rows("ResponseDeliveryLoading", "Route_Id", "102", "Pos_Ident", "1004").get(0);
            assertEquals(4, stop.get("Comp_Id").getAsInt());
            assertEquals(20.0, stop.get("Load_Qty").getAsDouble(), 0.001);
        }
    }
}
