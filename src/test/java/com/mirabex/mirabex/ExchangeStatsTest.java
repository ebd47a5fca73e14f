package com.mirabex.mirabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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
        StopSession.signIn(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static RecyclerView listOf(StatsActivity activity, Class<? extends Fragment> tab) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (tab.isInstance(f)) return f.getView().findViewById(R.id.recyclerView);
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    /** The time shown on the row of the exchange named name. */
    private static String timeOf(RecyclerView rv, String name) {
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 20000);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            android.view.View row = rv.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) row.findViewById(R.id.tvName)).getText().toString().equals(name))
                return ((TextView) row.findViewById(R.id.tvTime)).getText().toString();
        }
        throw new AssertionError("no row " + name);
    }

    /** All exchange states, sent and received on their tabs, with the time of the last run. */
    @Test
    public void theScreenListsTheSentAndReceivedExchanges() throws Exception {
        // one upload and one download have run
        EditCompsWorker.enqueueSend(ExistingWorkPolicy.REPLACE);
        MobiCompsGetWorker.enqueue(ExistingWorkPolicy.REPLACE);
        StopSession.awaitSent(() -> ALApp.getInstance().getComponentHolder().getDownloadStateDao(ALApp.getInstance())
                .getRecord(app.sync.DownloadState.SyncType.MobiComps.ordinal()) != null
                && ALApp.getInstance().getComponentHolder().getDownloadStateDao(ALApp.getInstance())
                .getRecord(app.sync.DownloadState.SyncType.EditComps.ordinal()) != null);

        Intent stats;
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            shadowOf(main.get()).clickMenuItem(R.id.action_stats);
            stats = shadowOf(main.get()).getNextStartedActivity();
        }
        assertEquals(StatsActivity.class.getName(), stats.getComponent().getClassName());
        try (ActivityController<StatsActivity> c = Robolectric.buildActivity(StatsActivity.class, stats).setup()) {
            shadowOf(c.get()).clickMenuItem(R.id.action_refresh);
            RecyclerView sent = listOf(c.get(), SentStatsFragment.class);
            RecyclerView received = listOf(c.get(), ReceivedStatsFragment.class);
            TestBackend.await(() -> sent.getAdapter().getItemCount() == 10 && received.getAdapter().getItemCount() == 17);
            String never = c.get().getString(R.string.message_never_send).toUpperCase();
            assertNotEquals(never, timeOf(sent, "Edited customers"));
            assertNotEquals(never, timeOf(received, "Customers"));
            assertEquals(never, timeOf(sent, "Payments"));
        }
    }
}
