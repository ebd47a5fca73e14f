/*
 * Tests the delivered-products screen of route 101 against a stub server, opened for one stop at a
 * time through EXTRA_POS_IDENT. The rows helper lays out the product list to reach its view
 * holders. editNewQty taps a row, saves a quantity in its dialog and waits until pending sees the
 * change in the delivery product store's queue. StopSession triggers the upload or waits for it.
 * The tests cover an edited quantity reaching the server, issuing every product of a stop, and a
 * refused change that stays queued until a new sign-in.
 */
package com.mirabex.mirabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.mirabex.mirabex.deliveryproducts.DeliveryProduct;
import com.mirabex.mirabex.deliveryproducts.DeliveryProductViewHolder;
import com.mirabex.mirabex.deliveryproducts.DeliveryProductsFragment;
import com.mirabex.mirabex.deliveryproducts.ProductsActivity;
import com.mirabex.mirabex.workers.queued.DeliveryProductsWorker;

import java.util.ArrayList;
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

/** Delivered products of a route stop (ProductsActivity as RouteDetailFragment starts it). */
@RunWith(RobolectricTestRunner.class)
public class DeliveryProductsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // Route 101 is opened before each test; the server rows checked below are keyed by it.
        StopSession.openRoute(server, 101);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Opens ProductsActivity for the stop whose number is passed as EXTRA_POS_IDENT.
     */
    private static ActivityController<ProductsActivity> open(int posIdent) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductsActivity.class);
        intent.putExtra("EXTRA_POS_IDENT", posIdent);
        return Robolectric.buildActivity(ProductsActivity.class, intent).setup();
    }

    /**
     * Returns the first DeliveryProductsFragment, or throws AssertionError if the activity has
     * none.
     */
    private static DeliveryProductsFragment listFragment(ProductsActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof DeliveryProductsFragment) return (DeliveryProductsFragment) f;
        throw new AssertionError("no product list");
    }

    /** Whether product productId of stop 1001 waits in the queue (the database outlives a test). */
    static boolean pending(int productId) {
        // Scans every pending product and matches only stop 1001 with the given product id, so the
        // helper serves only stop 1001.
        for (DeliveryProduct p : ALApp.getInstance().getComponentHolder().getDeliveryProductStore().getPendingProducts())
            if (p.PosIdent == 1001 && p.Product_Id == productId) return true;
        return false;
    }

    /** The products shown in the list, by row. */
    private static List<DeliveryProductViewHolder> rows(ProductsActivity activity) {
        // A layout 1000×2000 px is needed before findViewHolderForAdapterPosition returns the
        // rows.
        RecyclerView rv = listFragment(activity).getView().findViewById(R.id.recyclerView);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        List<DeliveryProductViewHolder> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++)
            out.add((DeliveryProductViewHolder) rv.findViewHolderForAdapterPosition(i));
        return out;
    }

    /** Taps the product's row and saves the delivered quantity in the edit dialog. */
    private static void editNewQty(ProductsActivity activity, int productId, String qty) throws Exception {
        DeliveryProductsFragment list = listFragment(activity);
        // Taps each row whose product id matches.
        for (DeliveryProductViewHolder row : rows(activity))
            if (row.getProduct().Product_Id == productId) row.itemView.performClick();
        // The edit dialog is a DialogFragment added to the list fragment's child fragment manager.
        // The await waits for it, and the first child is taken as the dialog.
        TestBackend.await(() -> !list.getChildFragmentManager().getFragments().isEmpty());
        AlertDialog dialog = (AlertDialog) ((DialogFragment) list.getChildFragmentManager().getFragments().get(0)).getDialog();
        ((EditText) dialog.findViewById(R.id.etNewQty)).setText(qty);
        // The positive button saves the quantity. The await on pending makes sure the change is
        // queued before the helper returns.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.await(() -> pending(productId));
    }

    @Test
    public void editedQuantityIsStoredAndSentToTheServer() throws Exception {
        try (ActivityController<ProductsActivity> c = open(1001)) {
            // Stop 1001 shows two products.
            assertEquals(2, rows(c.get()).size());
            editNewQty(c.get(), 3, "4");

            // Waits until product 3 leaves the queue, which marks it as sent.
            StopSession.awaitSent(() -> !pending(3));
            // The extra arguments narrow the server rows by column and value pairs.
            List<JsonObject> sent = server.rows("ResponseDeliveryProducts", "Route_Id", "101", "Pos_Ident", "1001", "Product_Id", "3");
            assertEquals(1, sent.size());
            // The server row carries the 4 typed in the dialog.
            assertEquals(4.0, sent.get(0).get("New_Qty").getAsDouble(), 0.001);
            assertEquals(1, sent.get(0).get("Comp_Id").getAsInt());
            // The arguments match the route, stop, Comp_Id and product of the sent row, and the
            // product must still be stored locally.
            assertNotNull(ALApp.getInstance().getComponentHolder().getDeliveryProductStore().getProduct(101, 1001, 1, 3));
        }
    }

    /** "Issue all" issues every product of the stop at the server and returns RESULT_OK. */
    @Test
    public void issueAllIssuesEveryProductOfTheStop() throws Exception {
        try (ActivityController<ProductsActivity> c = open(1002)) {
            // The menu item opens a confirmation dialog, and its positive button confirms.
            shadowOf(c.get()).clickMenuItem(R.id.action_issue_all);
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                    .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling the main looper lets the confirmation's work and setResult run before the
            // result code is read.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(android.app.Activity.RESULT_OK, shadowOf(c.get()).getResultCode());

            // Both products of stop 1002 must reach the server with Is_Issued set to true.
            StopSession.awaitSent(() -> server.rows("ResponseDeliveryProducts", "Pos_Ident", "1002", "Is_Issued", "true").size() == 2);
        }
    }

    /** A change the server has not taken (closed session) stays queued and shown, and goes out after a new sign-in. */
    @Test
    public void aChangeTheServerRefusesStaysQueuedAndShown() throws Exception {
        // The session is closed before the screen opens, so the upload is refused.
        server.closeSession(null);
        try (ActivityController<ProductsActivity> c = open(1001)) {
            editNewQty(c.get(), 1, "1");
            // Reporting the network up starts the worker; the await waits for
            // DeliveryProductsWorker to finish.
            StopSession.networkUp();
            TestBackend.await(() -> StopSession.finished("DeliveryProductsWorker"));
            // Product 1 stays queued, and the server keeps its earlier 6.0.
            assertTrue(pending(1));
            assertEquals(6.0, server.rows("ResponseDeliveryProducts", "Pos_Ident", "1001", "Product_Id", "1")
                    .get(0).get("New_Qty").getAsDouble(), 0.001);
        }
        try (ActivityController<ProductsActivity> again = open(1001)) {
            // A fresh screen shows the queued quantity 1.0, not the server's 6.0.
            assertTrue(rows(again.get()).stream().anyMatch(r -> r.getProduct().Product_Id == 1 && r.getProduct().New_Qty == 1.0));
        }
        // After a new sign-in, enqueueReplace runs the upload again and the server takes 1.0.
        StopSession.signIn(server);
        DeliveryProductsWorker.enqueueReplace();
        StopSession.awaitSent(() -> !pending(1));
        assertEquals(1.0, server.rows("ResponseDeliveryProducts", "Pos_Ident", "1001", "Product_Id", "1")
                .get(0).get("New_Qty").getAsDouble(), 0.001);
    }
}
