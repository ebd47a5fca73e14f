/*
 * Checks two rules of customer 1's debts screen against a stub server: narrowing by the filter
 * form and the toolbar search, and a payment the server refuses. setUp signs in, opens
 * DebtsActivity with the customer locked and downloads through the refresh item. It then waits for
 * two debts and one payment, so each test starts from those lists. payment and filterForm return
 * the intent that DebtsActivity starts for EditPaymentActivityNew; the tests build that form,
 * operate it and hand its result back with receiveResult. awaitLists waits on the sizes of the
 * model's live lists.
 */
package com.mirabex.mirabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.mirabex.mirabex.debts.DebtsActivity;
import com.mirabex.mirabex.debts.DebtsPayments;
import com.mirabex.mirabex.debts.DebtsViewModel;
import com.mirabex.mirabex.debts.Payment;
import com.mirabex.mirabex.debts.edit.EditPaymentActivityNew;
import com.mirabex.mirabex.workers.queued.SendPaymentsWorker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.sync.DownloadState;
import stubserver.StubServer;

/**
 * Rules of the debts and payments of a stop: the payments filter and search, and a payment the
 * server refuses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshDatabaseApp.class)
public class DebtsRulesTest {
    /**
     * These fields are set in setUp, shared by both tests, and released in tearDown.
     */
    private StubServer server;
    private ActivityController<MainActivity> main;
    private ActivityController<DebtsActivity> debts;
    private DebtsViewModel model;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        main = SalesSession.signIn();
        // Corner Shop's debts and payments, as its route stop opens them, downloaded first.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DebtsActivity.class)
                .putExtra("EXTRA_COMP_ID", 1)
                .putExtra("EXTRA_DEBT_COMP_LOCKED", true);
        debts = Robolectric.buildActivity(DebtsActivity.class, open).setup();
        model = new ViewModelProvider(debts.get()).get(DebtsViewModel.class);
        shadowOf(debts.get()).clickMenuItem(R.id.action_refresh);
        SalesSession.runUniqueWork("RefreshOrderDataWorker");
        // This baseline of two debts and one payment is what the later awaits return to or narrow
        // from.
        awaitLists(2, 1);
    }

    @After
    public void tearDown() {
        // Closes the screens in the reverse of setUp's order, before the server stops.
        debts.close();
        main.close();
        server.stop();
    }

    @Test
    public void filterAndSearchNarrowDebtsAndPayments() throws Exception {
        // The filter form keeps the stop's customer and takes a document number.
        Intent form = filterForm();
        try (ActivityController<EditPaymentActivityNew> filter = Robolectric.buildActivity(EditPaymentActivityNew.class, form).setup()) {
            assertFalse(filter.get().findViewById(R.id.layoutComp).isEnabled());
            ((EditText) filter.get().findViewById(R.id.etDocId)).setText("INV-1010");
            SalesSession.click(filter.get(), R.id.fab_apply);
            // Only this hand-back of the form's result reaches the model, so the lists are not
            // narrowed until it runs.
            shadowOf(debts.get()).receiveResult(form, Activity.RESULT_OK, shadowOf(filter.get()).getResultIntent());
        }
        // INV-1010 matches one debt and no payment.
        awaitLists(1, 0);
        assertEquals("INV-1010", model.debts.getValue().get(0).DocNumber);
        assertTrue(model.isFilterSet.getValue());

        // Cleared again in the form: the customer stays, the document goes.
        form = filterForm();
        try (ActivityController<EditPaymentActivityNew> filter = Robolectric.buildActivity(EditPaymentActivityNew.class, form).setup()) {
            // The second form opens with INV-1010 still filled in, so the filter persists between
            // openings.
            assertEquals("INV-1010", ((EditText) filter.get().findViewById(R.id.etDocId)).getText().toString());
            shadowOf(filter.get()).clickMenuItem(R.id.menu_commit);
            SalesSession.click(filter.get(), R.id.fab_apply);
            shadowOf(debts.get()).receiveResult(form, Activity.RESULT_OK, shadowOf(filter.get()).getResultIntent());
        }
        // Back to two debts and one payment, so the cleared form no longer narrows anything.
        awaitLists(2, 1);

        // The search finds text in the document numbers.
        SearchView search = (SearchView) ((Toolbar) debts.get().findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        search.setQuery("1010", true);
        // "1010" leaves one debt and no payment. "1001" leaves one debt and one payment, so the
        // search also reaches the payments' document numbers.
        awaitLists(1, 0);
        search.setQuery("1001", true);
        awaitLists(1, 1);
    }

    @Test
    public void paymentRefusedByTheServerStaysToBeSent() throws Exception {
        // Opens the form through onPaymentSelected, as tapping the INV-1001 row does.
        Intent pay = payment(debt("INV-1001"));
        try (ActivityController<EditPaymentActivityNew> form = Robolectric.buildActivity(EditPaymentActivityNew.class, pay).setup()) {
            // The session is closed after the download and before pay, so only the upload meets
            // the closed session.
            server.closeSession(null);
            SalesSession.click(form.get(), R.id.btnPay);
            shadowOf(debts.get()).receiveResult(pay, Activity.RESULT_OK, shadowOf(form.get()).getResultIntent());
        }
        SalesSession.runWork(SendPaymentsWorker.class);

        // The refused payment is still listed locally beside the downloaded one: two payments.
        awaitLists(2, 2);
        Payment left = null;
        // Keeps the last payment not flagged sent.
        for (Payment p : model.payments.getValue()) if (!p.isSent) left = p;
        assertNotNull("payment still to be sent", left);
        // The server still holds exactly one payment of customer 1, so the upload added nothing.
        assertEquals(1, server.rows("Payments").stream().filter(p -> p.get("Comp_Id").getAsInt() == 1).count());
        DownloadState state = ALApp.getInstance().getComponentHolder().getDownloadStateDao(RuntimeEnvironment.getApplication())
                .getRecord(DownloadState.SyncType.Payments.ordinal());
        // These are the exact values that the refused run leaves in the Payments sync record.
        assertEquals(1, state.state);
        assertEquals(0, state.remoteId);
    }

    // ---- steps

    private void awaitLists(int debtRows, int paymentRows) throws InterruptedException {
        // Rewraps await's AssertionError with the actual list sizes, which read null while
        // unloaded, and keeps the original error as its cause.
        try {
            TestBackend.await(() -> model.debts.getValue() != null && model.debts.getValue().size() == debtRows
                    && model.payments.getValue() != null && model.payments.getValue().size() == paymentRows);
        } catch (AssertionError e) {
            throw new AssertionError("debts " + (model.debts.getValue() == null ? null : model.debts.getValue().size())
                    + ", payments " + (model.payments.getValue() == null ? null : model.payments.getValue().size()), e);
        }
    }

    /** The row of that document in the debts list as it stands. */
    private DebtsPayments debt(String docNumber) {
        for (DebtsPayments d : model.debts.getValue()) if (docNumber.equals(d.DocNumber)) return d;
        throw new AssertionError("no debt " + docNumber);
    }

    /** The payment form for a debt, as a debt row opens it. */
    private Intent payment(DebtsPayments debt) {
        // Calls the activity's handler directly instead of laying out the list and tapping a row.
        debts.get().onPaymentSelected(debt);
        return SalesSession.started(debts.get(), EditPaymentActivityNew.class);
    }

    private Intent filterForm() {
        // The filter item starts the same EditPaymentActivityNew, which then acts as the filter
        // form.
        shadowOf(debts.get()).clickMenuItem(R.id.action_filter);
        return SalesSession.started(debts.get(), EditPaymentActivityNew.class);
    }

}
