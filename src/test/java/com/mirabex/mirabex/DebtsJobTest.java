package com.mirabex.mirabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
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

import java.util.List;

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
 * The debts job of a route stop: its debts and payments downloaded and listed, a cash payment of a
 * debt entered, stored, listed and sent to the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshDatabaseApp.class)
public class DebtsJobTest {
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
        try (ActivityController<MainActivity> main = SalesSession.signIn()) {
            // The DEBTS_AND_PAYMENTS action of the first stop (Corner Shop), as RouteDetailFragment starts it.
            Intent open = new Intent(RuntimeEnvironment.getApplication(), DebtsActivity.class)
                    .putExtra("EXTRA_COMP_ID", 1)
                    .putExtra("EXTRA_DEBT_COMP_LOCKED", true);
            try (ActivityController<DebtsActivity> debts = Robolectric.buildActivity(DebtsActivity.class, open).setup()) {
                DebtsViewModel model = new ViewModelProvider(debts.get()).get(DebtsViewModel.class);
                // The refresh item downloads the debts and payments.
                shadowOf(debts.get()).clickMenuItem(R.id.action_refresh);
                SalesSession.runUniqueWork("RefreshOrderDataWorker");
                // The currencies come with the order references, their exchange state recorded.
                DownloadState currencies = ALApp.getInstance().getComponentHolder().getDownloadStateDao(debts.get())
                        .getRecord(DownloadState.SyncType.Currencies.ordinal());
                assertEquals(0, currencies.state);
                assertEquals(2, currencies.version);
                RecyclerView debtRows = list(debts.get(), DebtsFragment.class);
                RecyclerView paymentRows = list(debts.get(), PaymentsFragment.class);
                TestBackend.await(() -> debtRows.getAdapter().getItemCount() == 2 && paymentRows.getAdapter().getItemCount() == 1);
                assertEquals("Corner Shop", debts.get().getSupportActionBar().getSubtitle());

                // The row of invoice INV-1001 opens the payment form for it.
                List<DebtsPayments> shown = model.debts.getValue();
                int row = shown.get(0).DocNumber.equals("INV-1001") ? 0 : 1;
                debtRows.measure(0, 0);
                debtRows.layout(0, 0, 1000, 2000);
                debtRows.findViewHolderForAdapterPosition(row).itemView.performClick();
                Intent pay = SalesSession.started(debts.get(), EditPaymentActivityNew.class);
                Intent result;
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
                    result = shadowOf(form.get()).getResultIntent();
                }
                shadowOf(debts.get()).receiveResult(pay, Activity.RESULT_OK, result);
                TestBackend.await(() -> paymentRows.getAdapter().getItemCount() == 2);
                TestBackend.await(() -> Math.abs(debt(model, "INV-1001").Debt - 63.4) < 0.001);

                SalesSession.runWork(SendPaymentsWorker.class);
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
                assertEquals(1, sent.get("Currency_Id").getAsInt());

                // Stored locally as sent.
                model.refresh();
                TestBackend.await(() -> model.payments.getValue() != null && model.payments.getValue().size() == 2);
                for (Payment p : model.payments.getValue()) assertTrue(p.Payment_Ident, p.isSent);
            }
        }
    }

    private static DebtsPayments debt(DebtsViewModel model, String docNumber) {
        for (DebtsPayments d : model.debts.getValue()) if (docNumber.equals(d.DocNumber)) return d;
        throw new AssertionError("no debt " + docNumber);
    }

    private static RecyclerView list(DebtsActivity activity, Class<? extends Fragment> page) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) return f.getView().findViewById(R.id.recyclerView);
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }
}
