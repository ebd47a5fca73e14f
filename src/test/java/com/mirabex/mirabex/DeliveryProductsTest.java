package com.mirabex.mirabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.mirabex.mirabex.deliveryproducts.DeliveryProduct;
import com.mirabex.mirabex.deliveryproducts.DeliveryProductsFragment;
import com.mirabex.mirabex.deliveryproducts.ProductsActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Delivered products of a route stop (ProductsActivity as RouteDetailFragment starts it). */
@RunWith(RobolectricTestRunner.class)
public class DeliveryProductsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        StopSession.openRoute(server, 101);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static ActivityController<ProductsActivity> open(int posIdent) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductsActivity.class);
        intent.putExtra("EXTRA_POS_IDENT", posIdent);
        return Robolectric.buildActivity(ProductsActivity.class, intent).setup();
    }

    private static DeliveryProductsFragment listFragment(ProductsActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof DeliveryProductsFragment) return (DeliveryProductsFragment) f;
        throw new AssertionError("no product list");
    }

    /** Whether product productId of stop 1001 waits in the queue (the database outlives a test). */
    static boolean pending(int productId) {
        for (DeliveryProduct p : ALApp.getInstance().getComponentHolder().getDeliveryProductStore().getPendingProducts())
            if (p.PosIdent == 1001 && p.Product_Id == productId) return true;
        return false;
    }

    @Test
    public void editedQuantityIsStoredAndSentToTheServer() throws Exception {
        try (ActivityController<ProductsActivity> c = open(1001)) {
            DeliveryProductsFragment list = listFragment(c.get());
            RecyclerView rv = list.getView().findViewById(R.id.recyclerView);
            assertEquals(2, rv.getAdapter().getItemCount());

            rv.measure(0, 0);
            rv.layout(0, 0, 1000, 2000);
            int row = -1;
            for (int i = 0; i < 2; i++) {
                RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
                if (((com.mirabex.mirabex.deliveryproducts.DeliveryProductViewHolder) h).getProduct().Product_Id == 3) row = i;
            }
            rv.findViewHolderForAdapterPosition(row).itemView.performClick();
            TestBackend.await(() -> !list.getChildFragmentManager().getFragments().isEmpty());

            DialogFragment dialogFragment = (DialogFragment) list.getChildFragmentManager().getFragments().get(0);
            AlertDialog dialog = (AlertDialog) dialogFragment.getDialog();
            ((EditText) dialog.findViewById(R.id.etNewQty)).setText("4");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            TestBackend.await(() -> pending(3));
            StopSession.networkUp();
            TestBackend.await(() -> server.rows("ResponseDeliveryProducts", "Route_Id", "101", "Pos_Ident", "1001",
                    "Product_Id", "3").get(0).get("New_Qty").getAsDouble() == 4.0);
            List<JsonObject> sent = server.rows("ResponseDeliveryProducts", "Route_Id", "101", "Pos_Ident", "1001", "Product_Id", "3");
            assertEquals(1, sent.size());
            assertEquals(1, sent.get(0).get("Comp_Id").getAsInt());
            assertNotNull(ALApp.getInstance().getComponentHolder().getDeliveryProductStore().getProduct(101, 1001, 1, 3));
            assertFalse(pending(3));
        }
    }
}
