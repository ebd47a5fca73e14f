/*
 * Robolectric tests of the product screens reached from the order editor and of the stand-alone
 * product picker, against a stub server. setUp starts the backend, signs in and runs the products
 * download to completion; the editor test also runs the order-data refresh, since a new order
 * needs a customer and its direction. Activities started by a screen are not launched by
 * Robolectric, so each test takes the started intent, builds the next screen from it and passes
 * any result back to the caller by hand.
 */
package com.mirabex.mirabex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mirabex.mirabex.orders.edit.EditOrderActivityNew;
import com.mirabex.mirabex.productCard.ProductCardActivity;
import com.mirabex.mirabex.productsFilter.ProductsFilterActivityNew;
import com.mirabex.mirabex.productsList.ProductsListActivity;
import com.mirabex.mirabex.workers.ProductsDownloadWorker;
import com.mirabex.mirabex.workers.RefreshOrderDataWorker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.orders.ProductsFragment;
import stubserver.StubServer;

/**
 * The product screens: the lines of an order narrowed on the products filter screen, a line's
 * product card, and the product picker narrowed by its filter dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshDatabaseApp.class)
public class ProductsJobTest {
    /**
     * Started in setUp and stopped in tearDown.
     */
    private StubServer server;
    /**
     * The signed-in main screen, closed in tearDown.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        main = SalesSession.signIn();
        // The products, as the exchange screen downloads them.
        ProductsDownloadWorker.enqueue();
        // The products must be downloaded before the lists can show them.
        SalesSession.runUniqueWork(ProductsDownloadWorker.TAG);
    }

    @After
    public void tearDown() {
        // Closed before the server stops.
        main.close();
        server.stop();
    }

    @Test
    public void orderLinesAreFilteredAndOpenTheProductCard() throws Exception {
        // The order parameters and customers, as the orders list loads them.
        RefreshOrderDataWorker.enqueueRefresh(true);
        // The editor below needs this data as well as the products.
        SalesSession.runUniqueWork("RefreshOrderDataWorker");
        // Only EXTRA_COMP_ID, so a new order for customer 1.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), EditOrderActivityNew.class).putExtra("EXTRA_COMP_ID", 1);
        try (ActivityController<EditOrderActivityNew> editor = Robolectric.buildActivity(EditOrderActivityNew.class, edit).setup()) {
            ((ViewPager) editor.get().findViewById(R.id.viewPager)).setCurrentItem(1);
            // The products tab's fragment may not have its view yet, so productsList returns null
            // until it does.
            TestBackend.await(() -> productsList(editor.get()) != null);
            RecyclerView lines = productsList(editor.get());
            // The four food products of the customer's direction.
            TestBackend.await(() -> lines.getAdapter().getItemCount() == 4);

            // The filter menu item starts the products filter screen.
            shadowOf(editor.get()).clickMenuItem(R.id.action_filter);
            Intent filter = SalesSession.started(editor.get(), ProductsFilterActivityNew.class);
            // Holds the result intent after the filter screen is closed.
            Intent chosen;
            try (ActivityController<ProductsFilterActivityNew> screen = Robolectric.buildActivity(ProductsFilterActivityNew.class, filter).setup()) {
                LinearLayout filters = screen.get().findViewById(R.id.filtersContainer);
                CheckBox promo = null;
                // Every child of filtersContainer is cast to a CheckBox; promo stays null if none
                // reads Promo.
                for (int i = 0; i < filters.getChildCount(); i++) {
                    CheckBox box = (CheckBox) filters.getChildAt(i);
                    if (box.getText().toString().equals("Promo")) promo = box;
                }
                promo.performClick();
                // After the one box is checked the counter reads 1/2.
                assertEquals("1/2", ((TextView) screen.get().findViewById(R.id.counter)).getText().toString());
                SalesSession.click(screen.get(), R.id.fab_apply);
                // Applying closes the screen with RESULT_OK.
                assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
                chosen = shadowOf(screen.get()).getResultIntent();
            }
            // The chosen filter comes back as the id array {2}.
            assertArrayEquals(new int[]{2}, chosen.getIntArrayExtra("EXTRA_PRODUCT_FILTERS"));
            // The result is handed to the editor by hand, as Robolectric does not pass it on
            // itself.
            shadowOf(editor.get()).receiveResult(filter, Activity.RESULT_OK, chosen);
            // One line is left once the Promo filter is applied.
            TestBackend.await(() -> lines.getAdapter().getItemCount() == 1);

            // The photo cell of the line left (orange juice) opens its card.
            lines.measure(0, 0);
            // Laid out so the holder at position 0 exists.
            lines.layout(0, 0, 1000, 2000);
            ((ViewGroup) lines.findViewHolderForAdapterPosition(0).itemView).getChildAt(0).performClick();
            // The card is built from the intent the editor started.
            Intent card = SalesSession.started(editor.get(), ProductCardActivity.class);
            try (ActivityController<ProductCardActivity> screen = Robolectric.buildActivity(ProductCardActivity.class, card).setup()) {
                // The card shows the name, code, group, stock and prices of the product.
                assertEquals("Orange juice 1 l", text(screen.get(), R.id.tvProductName));
                assertEquals("Code: 2002 / P002", text(screen.get(), R.id.tvProductCode));
                assertEquals("Drinks", text(screen.get(), R.id.tvProductGroup));
                assertEquals("In stock: 40 pcs", text(screen.get(), R.id.tvProductStock));
                LinearLayout prices = screen.get().findViewById(R.id.pricesLayout);
                // The first child of pricesLayout holds the first price.
                assertEquals("Price: 1.80", ((TextView) prices.getChildAt(0)).getText().toString());
            }
        }
    }

    @Test
    public void productPickerIsFilteredByGroupAndReturnsTheProduct() throws Exception {
        // As the delivered products and loading sheet screens start it.
        try (ActivityController<ProductsListActivity> picker = Robolectric.buildActivity(ProductsListActivity.class).setup()) {
            RecyclerView rows = picker.get().findViewById(R.id.recyclerView);
            // Opened with no extras, the picker lists all five products.
            TestBackend.await(() -> rows.getAdapter().getItemCount() == 5);

            // The filter menu item shows the filter dialog as a fragment, looked up below by its
            // tag.
            shadowOf(picker.get()).clickMenuItem(R.id.action_filter);
            TestBackend.await(() -> true);
            DialogFragment dialog = (DialogFragment) picker.get().getSupportFragmentManager().findFragmentByTag("ProdsFilterFragment");
            // This dialog is the framework AlertDialog, not the appcompat one, hence the full
            // class name.
            android.app.AlertDialog alert = (android.app.AlertDialog) dialog.getDialog();
            Spinner groups = alert.findViewById(R.id.spinner);
            for (int i = 0; i < groups.getCount(); i++) {
                // If several entries read Bakery, the last is selected.
                if (groups.getItemAtPosition(i).toString().equals("Bakery")) groups.setSelection(i);
            }
            alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Bakery holds two products.
            TestBackend.await(() -> rows.getAdapter().getItemCount() == 2);

            rows.measure(0, 0);
            rows.layout(0, 0, 1000, 2000);
            // The test does not fix the order of the two Bakery rows, so the name of the first row
            // decides the expected id.
            RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(0);
            String name = ((TextView) row.itemView.findViewById(android.R.id.text1)).getText().toString();
            // The done button closes the picker with the product as its result.
            row.itemView.findViewById(R.id.buttonDone).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(picker.get()).getResultCode());
            // -1 comes back only if the extra is missing.
            int id = shadowOf(picker.get()).getResultIntent().getIntExtra("EXTRA_PRODUCT_ID", -1);
            // Rye bread is product 3; the other Bakery product is 4.
            assertEquals(name.startsWith("Rye") ? 3 : 4, id);
        }
    }

    private static RecyclerView productsList(EditOrderActivityNew editor) {
        for (Fragment f : editor.getSupportFragmentManager().getFragments()) {
            // Only a ProductsFragment whose view exists qualifies; the first one found is used.
            if (f instanceof ProductsFragment && f.getView() != null) return f.getView().findViewById(R.id.recyclerView);
        }
        // Null until the products tab has its view, which the await on it relies on.
        return null;
    }

    private static String text(Activity activity, int id) {
        // Works only for views that are TextViews.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
