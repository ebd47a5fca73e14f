/*
 * Checks the rules beneath the storage jobs, reusing signIn, runQueuedWork and ask from
 * StorageJobsTest and a stub server that is started and stopped for each test. The component
 * holder gives each test the local stores: the visited, coordinates, device state and delivery
 * product queues, and the exchange log. Outbox tests seed rows, run the worker, then inspect the
 * rows left behind and the log record. The log is read through RefsStore.getRecord, keyed by the
 * ordinal of a DownloadState.SyncType.
 */
package com.mirabex.mirabex;

import static com.mirabex.mirabex.StorageJobsTest.ask;
import static com.mirabex.mirabex.StorageJobsTest.runQueuedWork;
import static com.mirabex.mirabex.StorageJobsTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.ExistingWorkPolicy;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mirabex.al_classes.md.MetaFieldList;
import com.mirabex.al_classes.types.Mobi_Comps;
import com.mirabex.mirabex.compslist.CompsListActivity2;
import com.mirabex.mirabex.workers.paged.MobiCompsGetWorker;
import com.mirabex.mirabex.workers.paged.MobiDebtsGetWorker;
import com.mirabex.mirabex.workers.queued.DeliveryProductsWorker;
import com.mirabex.mirabex.workers.queued.SendGadgetStateWorker;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.database.DatabaseManager;
import app.database.GadgetStateDao;
import app.sync.DownloadState;
import app.sync.RefsStore;
import components.ComponentHolder;
import compsadapter.CompsAdapter;
import stubserver.StubServer;

/**
 * The rules the storage jobs rest on: the customer list's query, the outboxes (only unsent rows go,
 * and they are marked sent) and the exchange log.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageRulesTest {
    private StubServer server;
    /**
     * Taken from the app once per test; every DAO and store used below comes from it.
     */
    private ComponentHolder holder;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        holder = ALApp.getInstance().getComponentHolder();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static List<String> shownNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Reads whatever the adapter currently holds; this is null before the first page loads,
        // and then the list is empty.
        PagedList<Mobi_Comps> comps = ((CompsAdapter) list.getAdapter()).getCurrentList();
        // Entries not yet loaded appear as null, so the await comparisons below keep failing until
        // the real names are in.
        if (comps != null) for (Mobi_Comps c : comps) names.add(c == null ? null : c.Comp_Name);
        return names;
    }

    @Test
    public void theCustomerListShowsTheCustomersOfTheDirectionThatMatchTheSearch() throws Exception {
        signIn();
        // the searchable customer fields, as MainActivity loads them after sign-in
        AL.getMDCache().put("10801", new Gson().fromJson("{'ErrorResponse':{'error':0},'FieldList':["
                + "{'name':'Comp_Name','col_num':1},{'name':'Address','col_num':2}]}", MetaFieldList.class));
        MobiCompsGetWorker.enqueue(ExistingWorkPolicy.REPLACE);
        runQueuedWork(MobiCompsGetWorker.class);

        // as the order and payment screens open it to pick a customer of direction 2
        Intent pick = new Intent(ALApp.getInstance(), CompsListActivity2.class).putExtra("EXTRA_COM_DIRECTION_ID", 2);
        try (ActivityController<CompsListActivity2> screen = Robolectric.buildActivity(CompsListActivity2.class, pick).setup()) {
            RecyclerView list = screen.get().findViewById(R.id.recyclerView);
            // Only these three customers, in this order, belong to direction 2; Bakery Two is not
            // among them.
            TestBackend.await(() -> shownNames(list).equals(List.of("Cafe Three", "Corner Shop", "Kiosk Five")));

            Toolbar toolbar = screen.get().findViewById(R.id.toolbar);
            SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
            // Passing true submits the query, not just types it.
            search.setQuery("Terbatas", true);
            TestBackend.await(() -> shownNames(list).equals(List.of("Kiosk Five")));
            search.setQuery("Bakery", true);
            // Bakery Two's name matches, but it is outside direction 2, so the list must be empty.
            TestBackend.await(() -> shownNames(list).isEmpty());
        }
    }

    @Test
    public void deviceStatesGoOnlyWhenEnoughAreUnsentAndAreClearedOnceSent() throws Exception {
        signIn();
        GadgetStateDao states = holder.getGadgetStateDao();
        states.saveGadgetState("{\"Battery_Level\":40}");
        states.saveGadgetState("{\"Battery_Level\":41}");
        states.saveGadgetState("{\"Battery_Level\":42}");
        // The first of the three states is marked sent, which leaves two unsent.
        states.markSent(states.getPending().get(0).index);
        RefsStore log = holder.getDownloadStateDao(ALApp.getInstance());

        // A minimum of 3 with only 2 unsent rows: nothing is sent and the log records no remote
        // id.
        SendGadgetStateWorker.enqueueWithMinCount(ExistingWorkPolicy.REPLACE, 3);
        runQueuedWork(SendGadgetStateWorker.class);
        assertEquals(2, states.getPending().size());
        assertEquals(0, log.getRecord(DownloadState.SyncType.GadgetState.ordinal()).remoteId);

        // With the minimum lowered to 2, both unsent rows go, and the log records 2 local and 2
        // remote.
        SendGadgetStateWorker.enqueueWithMinCount(ExistingWorkPolicy.REPLACE, 2);
        runQueuedWork(SendGadgetStateWorker.class);
        DownloadState run = log.getRecord(DownloadState.SyncType.GadgetState.ordinal());
        assertEquals(2, run.localId);
        assertEquals(2, run.remoteId);
        // The table is empty afterwards, so sending also cleared the row that was already marked
        // sent.
        try (Cursor rows = DatabaseManager.getInstance().getReadableDb("test").rawQuery("SELECT COUNT(*) FROM GadgetState", null)) {
            rows.moveToFirst();
            assertEquals(0, rows.getInt(0));
        }
    }

    @Test
    public void anIssuedProductReachesItsStopAndIsMarkedSentThere() throws Exception {
        signIn();
        // stop 1002 of route 101 is customer 2: the stop and the customer ids differ
        holder.getDeliveryProductStore().insert(101, 2, 1002, 2, "Rye bread", 0, null,
                12, 10, 0, 0, 0, 0, true, "edit");
        DeliveryProductsWorker.enqueueReplace();
        runQueuedWork(DeliveryProductsWorker.class);

        assertTrue(holder.getDeliveryProductStore().getPendingProducts().isEmpty());
        // Once sent, the product is no longer listed for stop 1002 of route 101 when the last
        // argument is true.
        assertTrue(holder.getDeliveryProductStore().getProductsForRoute(101, 1002, 2, true).isEmpty());
        // Row 1 is the second stop of route 101, which is stop 1002.
        JsonObject stop = ask("ResponseDeliveryComps_Get", "Route_Id", "101").getAsJsonArray("rows").get(1).getAsJsonObject();
        JsonObject product = null;
        for (JsonElement p : stop.getAsJsonArray("Product_List")) {
            if (p.getAsJsonObject().get("Product_Id").getAsInt() == 2) product = p.getAsJsonObject();
        }
        // If product 2 is missing, product stays null and this line throws, which fails the test.
        assertEquals(10, product.get("New_Qty").getAsDouble(), 1e-9);
        assertTrue(product.get("Is_Issued").getAsBoolean());
    }

    @Test
    public void aStopMarkedTwiceIsQueuedOnceWithItsLastState() {
        holder.getVisitedDao().insertVisited(101, 1001, 1, true, null, null, null, null);
        holder.getVisitedDao().insertVisited(101, 1002, 2, true, null, null, null, null);
        // Same route, stop and customer as the first call, but now marked not visited.
        holder.getVisitedDao().insertVisited(101, 1001, 1, false, null, null, null, null);

        // Two rows, not three: the repeated stop replaced its earlier row instead of adding one.
        assertEquals(2, holder.getVisitedDao().getUnsent().size());
        holder.getVisitedDao().deleteVisited(101, 1002, 2);
        assertEquals(1, holder.getVisitedDao().getUnsent().size());
        // The row left is stop 1001, and it carries its last state, false.
        assertEquals(false, holder.getVisitedDao().getUnsent().get(0).visited);
    }

    @Test
    public void theExchangeLogRecordsEachDownloadAndKeepsTheLastGoodTimeOnAFailure() throws Exception {
        signIn();
        RefsStore log = holder.getDownloadStateDao(ALApp.getInstance());
        MobiDebtsGetWorker.enqueue(ExistingWorkPolicy.REPLACE);
        runQueuedWork(MobiDebtsGetWorker.class);

        DownloadState good = log.getRecord(DownloadState.SyncType.MobiDebts.ordinal());
        // State 0 marks a successful run; these assertions check the fields the stub's debts
        // download fills.
        assertEquals(0, good.state);
        assertEquals(3, good.parentId);
        assertEquals(3, good.version);
        // On this first run, the creation and update times are equal.
        assertEquals(good.createdAt, good.updatedAt);
        assertEquals(1, holder.getDebtsApi(ALApp.getInstance()).getDebts(1, 1).blockingGet().size());

        server.closeSession(null);
        MobiDebtsGetWorker.enqueue(ExistingWorkPolicy.REPLACE);
        runQueuedWork(MobiDebtsGetWorker.class);
        DownloadState failed = log.getRecord(DownloadState.SyncType.MobiDebts.ordinal());
        // After the session is closed, the same download is recorded with state 1 and the server's
        // message as its label.
        assertEquals(1, failed.state);
        assertEquals("Session closed. Please sign in again", failed.label);
        // The update time stays at the last successful run.
        assertEquals(good.updatedAt, failed.updatedAt);
    }

    @Test
    public void theExchangeLogCountsWhatEachOutboxStillHolds() {
        holder.getVisitedDao().insertVisited(101, 1001, 1, true, null, null, null, null);
        holder.getVisitedDao().insertVisited(101, 1002, 2, true, null, null, null, null);
        holder.getDeliveryDao().saveCoords(3, 56.95, 24.1);
        RefsStore log = holder.getDownloadStateDao(ALApp.getInstance());

        // Outbox types report how many rows are still unsent: two visits, one set of coordinates,
        // no payments.
        assertEquals(2, log.getRecord(DownloadState.SyncType.Visited.ordinal()).pendingCount);
        assertEquals(1, log.getRecord(DownloadState.SyncType.CompCoords.ordinal()).pendingCount);
        assertEquals(0, log.getRecord(DownloadState.SyncType.Payments.ordinal()).pendingCount);
        // A download type such as MobiComps reports -1, not a count.
        assertEquals(-1, log.getRecord(DownloadState.SyncType.MobiComps.ordinal()).pendingCount);
    }
}
