/*
 * Tests the exchange statistics screen against a signed-in stub server. Real exchanges run through
 * workers, and the tests wait for the DownloadState records those exchanges write. They then open
 * StatsActivity, refresh it and read its sent and received tabs, each a fragment holding a
 * RecyclerView. rowOf finds a row by its tvName text, and timeOf reads that row's tvTime. One test
 * checks that both tabs list every exchange with a time after a run; the other checks that a row's
 * update button reruns its exchange.
 */
package com.mirabex.mirabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.ExistingWorkPolicy;

import com.mirabex.mirabex.workers.paged.MobiCompsGetWorker;
import com.mirabex.mirabex.workers.queued.EditCompsWorker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stats.ReceivedStatsFragment;
import stats.SentStatsFragment;
import stats.StatsActivity;
import stubserver.StubServer;

/** The exchange statistics screen (StatsActivity as MainActivity's menu action_stats opens it). */
@RunWith(RobolectricTestRunner.class)
public class ExchangeStatsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // Signs in before each test, and the second test relies on this sign-in to have written
        // the MobiDebts record.
        StopSession.signIn(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the recyclerView of the first fragment of the given tab class, or throws
     * AssertionError.
     */
    private static RecyclerView listOf(StatsActivity activity, Class<? extends Fragment> tab) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (tab.isInstance(f)) return f.getView().findViewById(R.id.recyclerView);
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    /** The row of the exchange named name. */
    private static android.view.View rowOf(RecyclerView rv, String name) {
        // A layout 20000 px tall binds every row. The helper throws AssertionError when no tvName
        // matches.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 20000);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            android.view.View row = rv.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) row.findViewById(R.id.tvName)).getText().toString().equals(name)) return row;
        }
        throw new AssertionError("no row " + name);
    }

    /** The time shown on the row of the exchange named name. */
    private static String timeOf(RecyclerView rv, String name) {
        return ((TextView) rowOf(rv, name).findViewById(R.id.tvTime)).getText().toString();
    }

    /** All exchange states, sent and received on their tabs, with the time of the last run. */
    @Test
    public void theScreenListsTheSentAndReceivedExchanges() throws Exception {
        // one upload and one download have run
        EditCompsWorker.enqueueSend(ExistingWorkPolicy.REPLACE);
        // REPLACE runs each exchange anew. The wait ends only when both the MobiComps record and
        // the EditComps record exist.
        MobiCompsGetWorker.enqueue(ExistingWorkPolicy.REPLACE);
        StopSession.awaitSent(() -> ALApp.getInstance().getComponentHolder().getDownloadStateDao(ALApp.getInstance())
                .getRecord(app.sync.DownloadState.SyncType.MobiComps.ordinal()) != null
                && ALApp.getInstance().getComponentHolder().getDownloadStateDao(ALApp.getInstance())
                .getRecord(app.sync.DownloadState.SyncType.EditComps.ordinal()) != null);

        Intent stats;
        // Taps the stats item of MainActivity and captures the activity it starts; main is closed
        // before that intent is used.
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            shadowOf(main.get()).clickMenuItem(R.id.action_stats);
            stats = shadowOf(main.get()).getNextStartedActivity();
        }
        assertEquals(StatsActivity.class.getName(), stats.getComponent().getClassName());
        try (ActivityController<StatsActivity> c = Robolectric.buildActivity(StatsActivity.class, stats).setup()) {
            // Refreshing makes the lists read the current records.
            shadowOf(c.get()).clickMenuItem(R.id.action_refresh);
            RecyclerView sent = listOf(c.get(), SentStatsFragment.class);
            RecyclerView received = listOf(c.get(), ReceivedStatsFragment.class);
            // The sent tab lists 10 exchanges and the received tab 17.
            TestBackend.await(() -> sent.getAdapter().getItemCount() == 10 && received.getAdapter().getItemCount() == 17);
            // Each time must differ from the upper-cased never text, so the run recorded above is
            // what the row shows.
            String neverSent = c.get().getString(R.string.message_never_send).toUpperCase();
            String neverReceived = c.get().getString(R.string.message_never_received).toUpperCase();
            assertNotEquals(neverSent, timeOf(sent, "Edited customers"));
            assertNotEquals(neverReceived, timeOf(received, "Customers"));
            // the rows keep the list's order from the top, so a group's caption (on its first row) heads it
            rowOf(sent, "Edited customers");
            // Each row's top must lie strictly below the one before, for all ten sent rows.
            for (int i = 1; i < 10; i++)
                assertTrue(sent.findViewHolderForAdapterPosition(i).itemView.getTop() > sent.findViewHolderForAdapterPosition(i - 1).itemView.getTop());
        }
    }

    /** A row's update button runs that exchange; refreshed, the row shows when it ran. */
    @Test
    public void aRowsUpdateButtonRunsItsExchange() throws Exception {
        try (ActivityController<StatsActivity> c = Robolectric.buildActivity(StatsActivity.class).setup()) {
            shadowOf(c.get()).clickMenuItem(R.id.action_refresh);
            RecyclerView received = listOf(c.get(), ReceivedStatsFragment.class);
            TestBackend.await(() -> received.getAdapter().getItemCount() == 17);
            app.sync.RefsStore states = ALApp.getInstance().getComponentHolder().getDownloadStateDao(c.get());
            // The MobiDebts record's createdAt before the update is the baseline; the record must
            // already exist here.
            long before = states.getRecord(app.sync.DownloadState.SyncType.MobiDebts.ordinal()).createdAt;

            rowOf(received, "Debts").findViewById(R.id.updateBtn).performClick();
            // Waits until MobiDebtsGetWorker has finished; its record's createdAt must then be
            // later than the baseline.
            StopSession.awaitSent(() -> StopSession.finished("MobiDebtsGetWorker"));
            assertTrue(states.getRecord(app.sync.DownloadState.SyncType.MobiDebts.ordinal()).createdAt > before);
            // After another refresh, the await waits until the Debts row no longer shows the
            // never-received text.
            shadowOf(c.get()).clickMenuItem(R.id.action_refresh);
            String never = c.get().getString(R.string.message_never_received).toUpperCase();
            TestBackend.await(() -> !never.equals(timeOf(received, "Debts")));
        }
    }
}
