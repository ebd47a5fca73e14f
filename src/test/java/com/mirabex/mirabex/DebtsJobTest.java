/*
 * Drives customer 1's debts screen end to end against a stub server that is started fresh for each
 * test. openDebts starts DebtsActivity with the customer locked. payInvoice then downloads the
 * debts and payments and waits for two debts and one payment. It taps the INV-1001 row and returns
 * the intent of the payment form that the row starts. The cash test fills that form, feeds its
 * result back to DebtsActivity and runs SendPaymentsWorker, then checks the server row and the
 * local sent flags. The card test checks only the terminal helper's log.
 */
package com.mirabex.mirabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.mirabex.mirabex.debts.DebtsActivity;
import com.mirabex.mirabex.debts.DebtsFragment;
import com.mirabex.mirabex.debts.DebtsPayments;
import com.mirabex.mirabex.debts.DebtsViewModel;
import com.mirabex.mirabex.debts.Payment;
import com.mirabex.mirabex.debts.PaymentsFragment;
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
import org.robolectric.shadows.ShadowLog;

import app.sync.DownloadState;
import stubserver.StubServer;

/**
 * The debts job of a route stop: its debts and payments downloaded and listed, a cash payment of a
 * debt entered, stored, listed and sent to the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshDatabaseApp.class)
public class DebtsJobTest {
    /**
     * Stub backend for a single test: started in setUp and stopped in tearDown.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void debtIsPaidInCashAndThePaymentSent() throws Exception {
        // The nested try-with-resources blocks close the debts screen before the main activity,
        // the reverse of the order they were opened in.
        try (ActivityController<MainActivity> main = SalesSession.signIn()) {
            try (ActivityController<DebtsActivity> debts = openDebts()) {
                // The owner is the same activity that payInvoice uses, so ViewModelProvider hands
                // both places one DebtsViewModel instance.
                DebtsViewModel model = new ViewModelProvider(debts.get()).get(DebtsViewModel.class);
                // This must come first: it leaves the lists loaded with two debts and one payment,
                // and it returns the intent that the debt row started.
                Intent pay = payInvoice(debts.get());
                // the totals under the last debt lie clear of the pay button
                RouteDetailsTest.layout(debts.get());
                // The footer is found through the parent of DebtsFragment's list, and the pay
                // button must not overlap it.
                RouteDetailsTest.assertClearOf(debts.get().findViewById(R.id.fab_add),
                        ((View) list(debts.get(), DebtsFragment.class).getParent()).findViewById(R.id.footer));
                // The currencies come with the order references, their exchange state recorded.
                DownloadState currencies = ALApp.getInstance().getComponentHolder().getDownloadStateDao(debts.get())
                        .getRecord(DownloadState.SyncType.Currencies.ordinal());
                // If the refresh had written no Currencies record, getRecord would give null and
                // this line would throw NullPointerException instead of failing the assertion.
                assertEquals(0, currencies.state);
                assertEquals(2, currencies.version);
                // The payments list is taken now, while it holds one row, and is polled after the
                // form's result comes back.
                RecyclerView paymentRows = list(debts.get(), PaymentsFragment.class);
                assertEquals("Corner Shop", debts.get().getSupportActionBar().getSubtitle());
                Intent result;
                // The form is built from the intent the debt row started, as the system would
                // start it, and is destroyed when the block ends.
                try (ActivityController<EditPaymentActivityNew> form = Robolectric.buildActivity(EditPaymentActivityNew.class, pay).setup()) {
                    // What is left of it: saldo 54.20 + 54.20, less the 20.00 paid before.
                    assertEquals("88.40", ((EditText) form.get().findViewById(R.id.etSum)).getText().toString());
                    // The currencies came with the order references; the debt's own is chosen.
                    AutoCompleteTextView currency = form.get().findViewById(R.id.currency_spn);
                    assertEquals("EUR", currency.getText().toString());
                    assertEquals(2, currency.getAdapter().getCount());
                    assertEquals("USD", currency.getAdapter().getItem(1).toString());
                    ((EditText) form.get().findViewById(R.id.etSum)).setText("25");
                    SalesSession.click(form.get(), R.id.btnPay);
                    assertEquals(Activity.RESULT_OK, shadowOf(form.get()).getResultCode());
                    // The result intent is read while the form is still open, because the block
                    // closes it.
                    result = shadowOf(form.get()).getResultIntent();
                }
                // Hands the form's OK result to DebtsActivity under the original request intent.
                // Robolectric matches the result to its request by that intent, and the awaits
                // below then see the second payment and the lower debt.
                shadowOf(debts.get()).receiveResult(pay, Activity.RESULT_OK, result);
                TestBackend.await(() -> paymentRows.getAdapter().getItemCount() == 2);
                // Debt is a double and 88.40 − 25 is not exact in binary floating point, so it is
                // compared within 0.001.
                TestBackend.await(() -> Math.abs(debt(model, "INV-1001").Debt - 63.4) < 0.001);

                // The upload of payments runs here; the server's rows are read only after it.
                SalesSession.runWork(SendPaymentsWorker.class);
                // Rows whose Payment_Ident begins with "pay-" are passed over, and the last other
                // row is taken as the one the worker sent.
                JsonObject sent = null;
                for (JsonObject p : server.rows("Payments")) {
                    if (!p.get("Payment_Ident").getAsString().startsWith("pay-")) sent = p;
                }
                assertNotNull("payment on the server", sent);
                assertEquals("INV-1001", sent.get("DocNumber").getAsString());
                assertEquals(1, sent.get("Comp_Id").getAsInt());
                assertEquals(1, sent.get("ComDirection_Id").getAsInt());
                assertEquals(25.0, sent.get("Amount").getAsDouble(), 0.001);
                assertEquals("0", sent.get("PaymentType_Id").getAsString());
                // The sent row must carry the invoice number, customer 1, the amount 25.0 and the
                // currency id 1.
                assertEquals(1, sent.get("Currency_Id").getAsInt());

                // Stored locally as sent.
                model.refresh();
                TestBackend.await(() -> model.payments.getValue() != null && model.payments.getValue().size() == 2);
                // Both the downloaded payment and the new one must be flagged sent; the
                // Payment_Ident is the failure message.
                for (Payment p : model.payments.getValue()) assertTrue(p.Payment_Ident, p.isSent);
            }
        }
    }

    /** A card payment (POS setting "2": ALApp binds the DX8000 terminal as it starts) is started on the terminal. */
    @Test
    @Config(application = Dx8000App.class)
    public void debtIsPaidByCardOnTheDx8000Terminal() throws Exception {
        // The three resources close in reverse order: the form first, then the debts screen, then
        // the main activity.
        try (ActivityController<MainActivity> main = SalesSession.signIn();
             ActivityController<DebtsActivity> debts = openDebts();
             ActivityController<EditPaymentActivityNew> form = Robolectric.buildActivity(EditPaymentActivityNew.class,
                     payInvoice(debts.get())).setup()) {
            // The card option is selected before pay, so the payment goes to the terminal rather
            // than being stored as cash.
            SalesSession.click(form.get(), R.id.rbCard);
            ((EditText) form.get().findViewById(R.id.etSum)).setText("25.5");
            SalesSession.click(form.get(), R.id.btnPay);
            // Joins every message logged under the tag "Dx8000Helper", one per line. The expected
            // text shows that 25.5 is formatted with two decimals and that no other message was
            // logged under that tag.
            String log = "";
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Dx8000Helper")) log += item.msg + "\n";
            assertEquals("payment started: 25.50\n", log);
        }
    }

    /** The app as it starts with the POS terminal setting "2" (DX8000). */
    public static class Dx8000App extends FreshDatabaseApp {
        @Override
        public void onCreate() {
            // commit writes the preference synchronously, so the value is stored before
            // super.onCreate runs.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString(getString(R.string.pref_key_pos), "2").commit();
            super.onCreate();
        }
    }

    /** The DEBTS_AND_PAYMENTS action of the first stop (Corner Shop), as RouteDetailFragment starts it. */
    private static ActivityController<DebtsActivity> openDebts() {
        // Carries the extras a route stop passes: customer id 1 and the lock on the customer
        // choice.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DebtsActivity.class)
                .putExtra("EXTRA_COMP_ID", 1)
                .putExtra("EXTRA_DEBT_COMP_LOCKED", true);
        // setup() runs the activity through create, start and resume, so its fragments and menu
        // exist on return.
        return Robolectric.buildActivity(DebtsActivity.class, open).setup();
    }

    /** Downloads the debts and payments (the refresh item), then opens the payment form of invoice INV-1001 from its row. */
    private static Intent payInvoice(DebtsActivity debts) throws InterruptedException {
        // This is the same model instance the calling test obtains from this activity.
        DebtsViewModel model = new ViewModelProvider(debts).get(DebtsViewModel.class);
        // Taps refresh, then runs the unique work "RefreshOrderDataWorker" so the download
        // completes within the test.
        shadowOf(debts).clickMenuItem(R.id.action_refresh);
        SalesSession.runUniqueWork("RefreshOrderDataWorker");
        RecyclerView debtRows = list(debts, DebtsFragment.class);
        RecyclerView paymentRows = list(debts, PaymentsFragment.class);
        TestBackend.await(() -> debtRows.getAdapter().getItemCount() == 2 && paymentRows.getAdapter().getItemCount() == 1);
        // The order of the two debts is not fixed here. The row is position 0 if the model's first
        // debt is INV-1001, otherwise 1, which assumes the adapter keeps the model's order.
        int row = model.debts.getValue().get(0).DocNumber.equals("INV-1001") ? 0 : 1;
        // RecyclerView binds rows only when laid out. A 1000×2000 px layout binds both rows, so
        // findViewHolderForAdapterPosition does not return null.
        debtRows.measure(0, 0);
        debtRows.layout(0, 0, 1000, 2000);
        debtRows.findViewHolderForAdapterPosition(row).itemView.performClick();
        return SalesSession.started(debts, EditPaymentActivityNew.class);
    }

    /**
     * Searches the model's current list by document number. It throws AssertionError if the number
     * is absent, and NullPointerException if the list has not loaded yet.
     */
    private static DebtsPayments debt(DebtsViewModel model, String docNumber) {
        for (DebtsPayments d : model.debts.getValue()) if (docNumber.equals(d.DocNumber)) return d;
        throw new AssertionError("no debt " + docNumber);
    }

    /**
     * Returns the recyclerView of the first fragment of the given class; a missing page fails with
     * its simple name.
     */
    private static RecyclerView list(DebtsActivity activity, Class<? extends Fragment> page) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) return f.getView().findViewById(R.id.recyclerView);
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }
}
