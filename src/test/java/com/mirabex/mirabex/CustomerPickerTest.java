/*
 * A Robolectric test of the customer picker against a stub server. setUp signs in, runs the
 * customer download worker and waits for it, so the picker lists downloaded rows. tearDown stops
 * the server after each test. The test opens the picker for one direction, waits for its rows,
 * taps the first row and checks the result the activity returns.
 */
package com.mirabex.mirabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.ExistingWorkPolicy;

import com.mirabex.mirabex.compslist.CompsListActivity2;
import com.mirabex.mirabex.workers.paged.MobiCompsGetWorker;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** The customer picker (CompsListActivity2 as the order header and the payment screens start it). */
@RunWith(RobolectricTestRunner.class)
public class CustomerPickerTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        StopSession.signIn(server);
        // the customers downloaded
        MobiCompsGetWorker.enqueue(ExistingWorkPolicy.REPLACE);
        // Polls until the worker, known by its simple class name, has finished, so the picker does
        // not read a table still being filled.
        StopSession.awaitSent(() -> StopSession.finished(MobiCompsGetWorker.class.getSimpleName()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Only the customers of the commercial direction the caller names are offered; the one tapped is returned. */
    @Test
    public void theCustomersOfTheDirectionAreOfferedAndThePickedOneReturned() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompsListActivity2.class);
        // The test expects three customers for direction 2, and a picked id of 1, 3 or 5.
        intent.putExtra("EXTRA_COM_DIRECTION_ID", 2);
        try (ActivityController<CompsListActivity2> c = Robolectric.buildActivity(CompsListActivity2.class, intent).setup()) {
            RecyclerView rv = c.get().findViewById(R.id.recyclerView);
            // The list fills asynchronously, so the item count is polled rather than read once.
            TestBackend.await(() -> rv.getAdapter().getItemCount() == 3);
            // Measuring and laying out in a 1000 by 3000 pixel box binds the first rows, so
            // findViewHolderForAdapterPosition(0) has a holder to click.
            rv.measure(0, 0);
            rv.layout(0, 0, 1000, 3000);
            rv.findViewHolderForAdapterPosition(0).itemView.performClick();

            // A pick finishes the activity with RESULT_OK and EXTRA_COMP_ID. The default of -1
            // fails the membership check if the extra is absent.
            assertTrue(c.get().isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
            int picked = shadowOf(c.get()).getResultIntent().getIntExtra("EXTRA_COMP_ID", -1);
            assertTrue(Arrays.asList(1, 3, 5).contains(picked));
        }
    }
}
