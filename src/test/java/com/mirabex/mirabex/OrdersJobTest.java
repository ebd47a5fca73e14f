/*
 * Robolectric tests of the order job of a route stop, run on FreshDatabaseApp so each test starts
 * on its own database, against a stub server started per test. The first test signs in, runs the
 * products download, opens customer 4's orders list and adds an order with two quantities entered
 * through EditOrderQtyActivity. It then follows the order's stored status from 0 (saved) to 1
 * (confirmed, uploader queued) to 2 (sent, after running the uploader by hand), and finally
 * reopens the order to print it. The second test lays out the debts tab of a new order for
 * customer 3 on a fixed screen and checks that each value fits on one line and that the row is
 * clear of the save button. The private helpers find each tab's RecyclerView through its fragment
 * and lay it out so that rows can be clicked and read.
 */
package com.mirabex.mirabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.mirabex.mirabex.orders.edit.EditOrderActivityNew;
import com.mirabex.mirabex.orders.edit.EditOrderQtyActivity;
import com.mirabex.mirabex.orders.list.OrdersListActivityNew;
import com.mirabex.mirabex.print.PrintDocumentActivity;
import com.mirabex.mirabex.services.ALUploader;
import com.mirabex.mirabex.workers.ProductsDownloadWorker;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import app.orders.OrderDebtsFragment;
import app.orders.ProductsFragment;
import app.orders.service.SqliteOrderStore;
import stubserver.StubServer;

/**
 * The order job of a route stop: the stop's orders list, a new order with a quantity entered on
 * the products tab, saved and confirmed, its upload to the server, and its print form.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshDatabaseApp.class)
public class OrdersJobTest {
    /**
     * Started in setUp and stopped in tearDown; the Orders rows it received prove the upload.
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
    public void newOrderIsStoredSentAndPrinted() throws Exception {
        // Closing the main activity's controller at the end of the try ends the session it opened.
        try (ActivityController<MainActivity> main = SalesSession.signIn()) {
            // The products, as the exchange screen downloads them.
            ProductsDownloadWorker.enqueue();
            // Enqueuing alone does not run the work; runUniqueWork runs the worker under this tag,
            // so the products exist before the order editor needs them.
            SalesSession.runUniqueWork(ProductsDownloadWorker.TAG);

            // The ORDERS action of the stop Market Four (wholesale prices), as RouteDetailFragment starts it.
            Intent open = new Intent(RuntimeEnvironment.getApplication(), OrdersListActivityNew.class)
                    .putExtra("EXTRA_COMP_ID", 4);
            try (ActivityController<OrdersListActivityNew> list = Robolectric.buildActivity(OrdersListActivityNew.class, open).setup()) {
                // Refreshes the list's data for the stop, which still has no orders, as the next
                // check shows.
                SalesSession.runUniqueWork("RefreshOrderDataWorker");
                RecyclerView orders = list.get().findViewById(R.id.recyclerView);
                assertEquals(0, orders.getAdapter().getItemCount());

                SalesSession.click(list.get(), R.id.fab_add);
                Intent edit = SalesSession.started(list.get(), EditOrderActivityNew.class);
                // Declared outside the editor's try block, so the id stays available for the
                // upload and print checks after the editor closes.
                String orderId;
                try (ActivityController<EditOrderActivityNew> editor = Robolectric.buildActivity(EditOrderActivityNew.class, edit).setup()) {
                    // Products tab: 3 bottles of water and 2 of juice.
                    ((ViewPager) editor.get().findViewById(R.id.viewPager)).setCurrentItem(1);
                    TestBackend.await(() -> productsList(editor.get()) != null
                            && productsList(editor.get()).getAdapter().getItemCount() > 0);
                    // Rows 0 and 1 are the water and the juice, matched by the printed lines
                    // below.
                    enterQuantity(editor.get(), 0, "3");
                    enterQuantity(editor.get(), 1, "2");
                    Menu menu = ((Toolbar) editor.get().findViewById(R.id.toolbar)).getMenu();
                    // Print stays hidden until the order is saved.
                    assertFalse("no print before the save", menu.findItem(R.id.print).isVisible());

                    // The condition is already true, so the wait returns at once; the print item
                    // must be visible right after the save.
                    SalesSession.click(editor.get(), R.id.fab_save);
                    TestBackend.await(() -> true);
                    assertTrue("print right after the save", menu.findItem(R.id.print).isVisible());
                    SqliteOrderStore store = ALApp.getInstance().getComponentHolder().getOrderRepository();
                    // Exactly one order is stored; its orderTypeCode is the id used for every
                    // later lookup and is the Order_Ident the server receives.
                    List<app.orders.data.OrderTypeInfo> saved = store.queryOrderList(-1, -1, 4, -1, -1, true, true, true);
                    assertEquals(1, saved.size());
                    orderId = saved.get(0).orderTypeCode;
                    // Status 0: saved but not confirmed.
                    assertEquals(0, store.getOrderStatus(orderId));

                    // Confirm: the order waits for sending and the uploader is queued.
                    shadowOf(editor.get()).clickMenuItem(R.id.confirm);
                    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                    TestBackend.await(() -> true);
                    assertTrue(editor.get().isFinishing());
                    // Status 1: confirmed and waiting to be sent.
                    assertEquals(1, store.getOrderStatus(orderId));
                }
                // Back in the list, the order is shown as ready to be sent.
                shadowOf(list.get()).receiveResult(edit, Activity.RESULT_OK, null);
                TestBackend.await(() -> orders.getAdapter().getItemCount() == 1);
                assertEquals(list.get().getString(R.string.order_status_ready), rowStatus(orders));

                // The uploader, queued at the confirmation, sends it while the list is open.
                JobScheduler jobs = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
                // Any pending job whose service is ALUploader counts, whatever the job's id.
                boolean queued = false;
                for (JobInfo job : jobs.getAllPendingJobs()) {
                    queued |= job.getService().getClassName().equals(ALUploader.class.getName());
                }
                assertTrue("uploader queued", queued);
                // The uploader is run by hand, since the host runs no scheduled jobs.
                runUploader();
                TestBackend.await(() -> true);

                JsonObject sent = null;
                // If several server rows match the order id, the last one is kept.
                for (JsonObject row : server.rows("Orders")) {
                    if (orderId.equals(row.get("Order_Ident").getAsString())) sent = row;
                }
                assertNotNull("order on the server", sent);
                assertEquals(4, sent.get("Comp_Id").getAsInt());
                // Products arrives as a JSON string; the water line must carry its quantity of 3,
                // and the string is the failure message.
                assertTrue(sent.get("Products").getAsString(), sent.get("Products").getAsString().contains("\"Order_Qty\":3"));
                SqliteOrderStore store = ALApp.getInstance().getComponentHolder().getOrderRepository();
                // Status 2: sent.
                assertEquals(2, store.getOrderStatus(orderId));
                // The list's row follows the uploader's status broadcast.
                TestBackend.await(() -> list.get().getString(R.string.order_status_sent).equals(rowStatus(orders)));

                // The order opens again and prints.
                orders.measure(0, 0);
                orders.layout(0, 0, 1000, 2000);
                orders.findViewHolderForAdapterPosition(0).itemView.performClick();
                Intent reopen = SalesSession.started(list.get(), EditOrderActivityNew.class);
                // The reopened editor is given the same order id that was stored and sent.
                assertEquals(orderId, reopen.getStringExtra("EXTRA_ORDER_ID"));
                try (ActivityController<EditOrderActivityNew> editor = Robolectric.buildActivity(EditOrderActivityNew.class, reopen).setup()) {
                    TestBackend.await(() -> true);
                    shadowOf(editor.get()).clickMenuItem(R.id.print);
                    // Print starts PrintDocumentActivity with the whole document text in
                    // EXTRA_DATA.
                    Intent print = SalesSession.started(editor.get(), PrintDocumentActivity.class);
                    String text = print.getStringExtra("EXTRA_DATA");
                    // The order's date (stored as yyyy-MM-dd) is printed as dd.MM.yyyy.
                    String[] ymd = store.getOrder(orderId).getDate().split("-");
                    assertTrue(text, text.contains("of " + ymd[2] + "." + ymd[1] + "." + ymd[0] + "\n"));
                    assertTrue(text, text.contains("Customer: Market Four"));
                    // The order's own (wholesale) line prices.
                    assertTrue(text, text.contains("1. Mineral water 1.5 l 3.0 pcs x 0.51 = 1.53"));
                    assertTrue(text, text.contains("2. Orange juice 1 l 2.0 pcs x 1.53 = 3.06"));
                    assertTrue(text, text.contains("total 4.59 (four euros 59 cents)"));
                    try (ActivityController<PrintDocumentActivity> printer = Robolectric.buildActivity(PrintDocumentActivity.class, print).setup()) {
                        // The print screen shows exactly the text it was given.
                        assertEquals(text, ((TextView) printer.get().findViewById(R.id.tvDocument)).getText().toString());
                        SalesSession.click(printer.get(), R.id.btnPrint);
                        // The printer took it: the screen closes with RESULT_OK; the printer's paper
                        // (the stand-in's file) holds ESC @ (init), then the document in CP866.
                        assertTrue(printer.get().isFinishing());
                        // RESULT_OK means the print went through.
                        assertEquals(Activity.RESULT_OK, shadowOf(printer.get()).getResultCode());
                        // The printed bytes are decoded as CP866, the encoding in which the
                        // document is written.
                        String paper = new String(Files.readAllBytes(new File(printer.get().getFilesDir(),
                                "escpos-printer.bin").toPath()), "CP866");
                        // The ESC @ prefix must come first, and the full document text must follow
                        // somewhere after it.
                        assertTrue(paper, paper.startsWith("\u001b@") && paper.contains(text));
                    }
                }
            }
        }
    }

    /** The debts tab of a new order of Cafe Three: each value of its debt on one line, clear of the save button. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // texts measured as drawn
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theDebtsTabShowsADebtWholeAboveTheSaveButton() throws Exception {
        try (ActivityController<MainActivity> main = SalesSession.signIn()) {
            // Customer 3 is the one with a debt row to show.
            Intent open = new Intent(RuntimeEnvironment.getApplication(), OrdersListActivityNew.class).putExtra("EXTRA_COMP_ID", 3);
            try (ActivityController<OrdersListActivityNew> list = Robolectric.buildActivity(OrdersListActivityNew.class, open).setup()) {
                // The list's data is refreshed before adding, as in the first test.
                SalesSession.runUniqueWork("RefreshOrderDataWorker");
                SalesSession.click(list.get(), R.id.fab_add);
                try (ActivityController<EditOrderActivityNew> editor = Robolectric.buildActivity(EditOrderActivityNew.class,
                        SalesSession.started(list.get(), EditOrderActivityNew.class)).setup()) {
                    ViewPager pager = editor.get().findViewById(R.id.viewPager);
                    // The debts tab is the last page; false switches to it without a smooth
                    // scroll.
                    pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
                    // The wait tolerates a missing list until the tab's fragment has a view, and
                    // it ends when the single debt row is there.
                    TestBackend.await(() -> debtsList(editor.get()) != null && debtsList(editor.get()).getAdapter().getItemCount() == 1);
                    ViewGroup row = (ViewGroup) RouteDetailsTest.row(editor.get(), debtsList(editor.get()), 0);
                    // The row's balance field shows the debt of 120.5.
                    assertEquals("120.5", ((TextView) row.findViewById(R.id.tvSaldoT)).getText().toString());
                    // after its colour marker: number, date, days overdue and the four balances
                    for (int i = 1; i < row.getChildCount(); i++) {
                        TextView value = (TextView) row.getChildAt(i);
                        assertEquals(value.getText() + " on one line", 1, value.getLineCount());
                    }
                    // The row must not overlap the floating save button.
                    RouteDetailsTest.assertClearOf(editor.get().findViewById(R.id.fab_save), row);
                }
            }
        }
    }

    /**
     * Returns null while no OrderDebtsFragment has a view, so callers must allow for null.
     */
    private static RecyclerView debtsList(EditOrderActivityNew editor) {
        for (Fragment f : editor.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderDebtsFragment && f.getView() != null) return f.getView().findViewById(R.id.recyclerView);
        }
        return null;
    }

    /** The products tab's line at that row gets the quantity on the line's form. */
    private static void enterQuantity(EditOrderActivityNew editor, int row, String qty) {
        RecyclerView products = productsList(editor);
        // Laid out on every call, since a row has no view holder until layout.
        products.measure(0, 0);
        products.layout(0, 0, 1000, 2000);
        products.findViewHolderForAdapterPosition(row).itemView.performClick();
        // The row click must have started EditOrderQtyActivity; its intent is also the request
        // that the result answers.
        Intent open = SalesSession.started(editor, EditOrderQtyActivity.class);
        try (ActivityController<EditOrderQtyActivity> form = Robolectric.buildActivity(EditOrderQtyActivity.class, open).setup()) {
            LinearLayout fields = form.get().findViewById(R.id.layout_fields);
            ((EditText) fields.getChildAt(0).findViewById(R.id.etText)).setText(qty);
            shadowOf(form.get()).clickMenuItem(R.id.menu_commit);
            assertEquals(Activity.RESULT_OK, shadowOf(form.get()).getResultCode());
            // The form's result is handed to the editor as the answer to the same request intent,
            // just as a real return would deliver it.
            shadowOf(editor).receiveResult(open, Activity.RESULT_OK, shadowOf(form.get()).getResultIntent());
        }
    }

    /** The status shown on the first row of the orders list. */
    private static String rowStatus(RecyclerView orders) {
        // Laid out again before every read, since rows may have changed after a reload.
        orders.measure(0, 0);
        orders.layout(0, 0, 1000, 2000);
        // Reads the status text of position 0 only, so it fits lists with a single order.
        return ((TextView) orders.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvOrderStatus)).getText().toString();
    }

    /**
     * Returns null until the products tab's fragment has a view, which the callers' wait allows
     * for.
     */
    private static RecyclerView productsList(EditOrderActivityNew editor) {
        for (Fragment f : editor.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProductsFragment && f.getView() != null) return f.getView().findViewById(R.id.recyclerView);
        }
        return null;
    }

    /** The uploader's work as its job runs it (the host runs no scheduled jobs itself). */
    private static void runUploader() throws Exception {
        ServiceController<ALUploader> service = Robolectric.buildService(ALUploader.class).create();
        // onHandleWork is reached by reflection; setAccessible lets the call go through whatever
        // its access modifier.
        Method work = ALUploader.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        // An empty Intent carries no extras; the upload work itself takes no input from it.
        work.invoke(service.get(), new Intent());
        // The service is destroyed after the work, as its job would end.
        service.destroy();
    }
}
