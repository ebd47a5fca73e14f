/*
 * Robolectric tests of the order lines' filter, search and sort options, of the product picker's
 * filter that lasts from one opening to the next, and of a failed price-list download that resumes
 * from its notification. setUp starts the backend, signs in and runs the products download to
 * completion. For the order lines, applyOptions opens the filter screen, switches its boxes, and
 * passes the result back to the editor by hand. The failed-download test instead enqueues the
 * download itself and releases its steps one by one through the WorkManager test driver.
 */
package com.mirabex.mirabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.TestDriver;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.mirabex.mirabex.orders.edit.EditOrderActivityNew;
import com.mirabex.mirabex.productsFilter.ProductsFilterActivityNew;
import com.mirabex.mirabex.productsList.ProductsListActivity;
import com.mirabex.mirabex.workers.ProductsDownloadWorker;
import com.mirabex.mirabex.workers.RefreshOrderDataWorker;
import com.mirabex.mirabex.workers.paged.ProductsPriceListDownloadWorker;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.orders.EditOrderViewModel;
import app.orders.ProductsFragment;
import app.sync.DownloadState;
import app.sync.RefsStore;
import stubserver.StubServer;

/**
 * Rules of the product lists: the order lines' options (only with a quantity, only in stock),
 * search and sorting, and the product picker's filter kept for its next opening.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshDatabaseApp.class)
public class ProductsRulesTest {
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
        ProductsDownloadWorker.enqueue();
        // Runs the products download to completion before any test begins.
        SalesSession.runUniqueWork(ProductsDownloadWorker.TAG);
    }

    @After
    public void tearDown() {
        main.close();
        server.stop();
    }

    @Test
    public void orderLinesNarrowToTheOrderedOrTheStockedAndSortBySearchAndColumn() throws Exception {
        RefreshOrderDataWorker.enqueueRefresh(true);
        // The editor needs the order data of customer 1 as well as the products.
        SalesSession.runUniqueWork("RefreshOrderDataWorker");
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), EditOrderActivityNew.class).putExtra("EXTRA_COMP_ID", 1);
        try (ActivityController<EditOrderActivityNew> editor = Robolectric.buildActivity(EditOrderActivityNew.class, edit).setup()) {
            // Product 2, the orange juice, is given a quantity of 2 before the tab is opened.
            new ViewModelProvider(editor.get()).get(EditOrderViewModel.class).updateProductRow(2, 2d, null, null, null, null, null, null);
            ((ViewPager) editor.get().findViewById(R.id.viewPager)).setCurrentItem(1);
            // Waits until the fragment has its view and all four lines are in.
            TestBackend.await(() -> lines(editor.get()) != null && lines(editor.get()).getAdapter().getItemCount() == 4);
            RecyclerView lines = lines(editor.get());

            // Only the lines with a quantity: the juice.
            applyOptions(editor.get(), R.id.cbShowZeroQty);
            TestBackend.await(() -> lines.getAdapter().getItemCount() == 1);
            assertEquals(List.of("Orange juice 1 l"), names(lines));

            // Only what is in stock: not the rye bread (none left). The screen shows the options set.
            applyOptions(editor.get(), R.id.cbShowZeroQty, R.id.cbHideZeroStock);
            TestBackend.await(() -> lines.getAdapter().getItemCount() == 3);
            assertFalse(names(lines).contains("Rye bread 500 g"));

            // "*" stands for any text in the search.
            SearchView search = (SearchView) ((Toolbar) editor.get().findViewById(R.id.toolbar)).getMenu()
                    .findItem(R.id.action_search).getActionView();
            // "w*r" matches "Mineral water", where any text may fall between the w and the r.
            search.setQuery("w*r", false);
            TestBackend.await(() -> lines.getAdapter().getItemCount() == 1);
            assertEquals(List.of("Mineral water 1.5 l"), names(lines));
            // An empty query brings back the 3 lines the options allow.
            search.setQuery("", false);
            TestBackend.await(() -> lines.getAdapter().getItemCount() == 3);

            // A column caption sorts by it; a second click turns the order round.
            View price = ((ViewGroup) fragment(editor.get()).getView().findViewById(R.id.header_layout)).findViewWithTag("Price_Sale");
            price.performClick();
            // The first click sorts by price from low to high: water, croissant, juice.
            TestBackend.await(() -> names(lines).equals(List.of("Mineral water 1.5 l", "Croissant", "Orange juice 1 l")));
            price.performClick();
            // The second click turns the same three round.
            TestBackend.await(() -> names(lines).equals(List.of("Orange juice 1 l", "Croissant", "Mineral water 1.5 l")));
        }
    }

    @Test
    public void pickerKeepsItsFilterUntilAllProductsAreAskedAndSearchesItsFields() throws Exception {
        // The first opening sets the filter; the second opening below checks that it was kept.
        try (ActivityController<ProductsListActivity> picker = Robolectric.buildActivity(ProductsListActivity.class).setup()) {
            RecyclerView rows = picker.get().findViewById(R.id.recyclerView);
            // All five products before any filter.
            TestBackend.await(() -> rows.getAdapter().getItemCount() == 5);
            AlertDialog dialog = filterDialog(picker.get());
            Spinner groups = dialog.findViewById(R.id.spinner);
            for (int i = 0; i < groups.getCount(); i++) {
                // If several entries read Cleaning, the last is selected.
                if (groups.getItemAtPosition(i).toString().equals("Cleaning")) groups.setSelection(i);
            }
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Cleaning holds one product.
            TestBackend.await(() -> rows.getAdapter().getItemCount() == 1);
        }

        // Opened again later: the same group, and the filter shown as set.
        try (ActivityController<ProductsListActivity> picker = Robolectric.buildActivity(ProductsListActivity.class).setup()) {
            RecyclerView rows = picker.get().findViewById(R.id.recyclerView);
            // One row right away: the group saved by the first opening applies again.
            TestBackend.await(() -> rows.getAdapter().getItemCount() == 1);
            MenuItem filter = ((Toolbar) picker.get().findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_filter);
            // The two icons are compared by the resource they were made from; a set filter shows
            // ic_filter_remove_outline.
            assertEquals(shadowOf(picker.get().getDrawable(R.drawable.ic_filter_remove_outline)).getCreatedFromResId(),
                    shadowOf(filter.getIcon()).getCreatedFromResId());

            // The neutral button clears the filter, and all five products come back.
            filterDialog(picker.get()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            TestBackend.await(() -> rows.getAdapter().getItemCount() == 5);

            // The search looks in the fields the list shows (here name, code, unit, price).
            SearchView search = (SearchView) ((Toolbar) picker.get().findViewById(R.id.toolbar)).getMenu()
                    .findItem(R.id.action_search).getActionView();
            // "P004" matches a product code; submitting with true runs the search right away.
            search.setQuery("P004", true);
            TestBackend.await(() -> rows.getAdapter().getItemCount() == 1);
        }
    }

    /**
     * The price lists fail to download (the stand-in out of reach); the failure's notification
     * opens the main screen, which offers to resume, and the download ends from the failed page.
     */
    @Test
    public void aFailedPriceDownloadResumesFromItsNotification() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Returns the id of the price-list step; the other steps of the unique work run first.
        UUID prices = ProductsDownloadWorker.enqueue();
        TestDriver driver = WorkManagerTestInitHelper.getTestDriver(context);
        for (WorkInfo step : WorkManager.getInstance(context).getWorkInfosForUniqueWork(ProductsDownloadWorker.TAG).get()) {
            // Every step but the price lists is released, so only that step is still held when the
            // service address changes.
            if (!step.getId().equals(prices)) driver.setAllConstraintsMet(step.getId());
        }
        // Saved so the address can be put back once the failure has been recorded.
        String service = AL.getALService();
        // Port 0 asks for any free port; once the socket is closed at the end of the block,
        // nothing listens there and requests to it are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            AL.setALService("http://127.0.0.1:" + closed.getLocalPort() + "/api/");
        }
        // The price-list step now runs against that address and fails.
        driver.setAllConstraintsMet(prices);
        RefsStore states = ALApp.getInstance().getComponentHolder().getDownloadStateDao(context);
        int priceLists = DownloadState.SyncType.ProductPrices.ordinal();
        // State 1 in the ProductPrices record marks the failed download.
        TestBackend.await(() -> states.getRecord(priceLists).state == 1);
        // Put back before the resume, so the retry reaches the stub server.
        AL.setALService(service);

        // The failure notification, read by the id it is posted under.
        Notification failed = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0x384);
        // The intent saved in the notification's PendingIntent.
        Intent open = shadowOf(failed.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // Opening the main screen with that intent brings up the offer to resume.
        try (ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, open).setup()) {
            androidx.appcompat.app.AlertDialog offer = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            String message = ((TextView) offer.findViewById(android.R.id.message)).getText().toString();
            // The offer's message begins with the price-list notification title.
            assertTrue(message, message.startsWith(context.getString(R.string.product_prices_notification_title)));
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Accepting queues the resume, which runs here to completion under the worker's
            // logTag.
            SalesSession.runUniqueWork(ProductsPriceListDownloadWorker.logTag);
        }
        DownloadState done = states.getRecord(priceLists);
        // State 0 once the download has ended.
        assertEquals(0, done.state);
        // Version 10, which the assertion's message ties to page 1 of the price lists fetched
        // once.
        assertEquals("the price lists of page 1, once", 10, done.version);
    }

    // ---- steps

    /** The filter screen of the order lines opened from the products tab, options switched, applied. */
    private static void applyOptions(EditOrderActivityNew editor, int... switched) {
        // The filter menu item starts the filter screen; Robolectric does not launch it, so it is
        // built from the started intent.
        shadowOf(editor).clickMenuItem(R.id.action_filter);
        Intent open = SalesSession.started(editor, ProductsFilterActivityNew.class);
        try (ActivityController<ProductsFilterActivityNew> screen = Robolectric.buildActivity(ProductsFilterActivityNew.class, open).setup()) {
            for (int option : switched) {
                CheckBox box = screen.get().findViewById(option);
                // Each option must be on screen, so a hidden option fails here instead of being
                // clicked.
                assertTrue(box.isShown());
                // Each click toggles the box from whatever state the screen restored.
                box.performClick();
            }
            SalesSession.click(screen.get(), R.id.fab_apply);
            // The result is passed back to the editor by hand, as Robolectric does not deliver it.
            shadowOf(editor).receiveResult(open, Activity.RESULT_OK, shadowOf(screen.get()).getResultIntent());
        }
    }

    private static AlertDialog filterDialog(ProductsListActivity picker) throws InterruptedException {
        // The filter menu item shows the dialog fragment found below by its tag.
        shadowOf(picker).clickMenuItem(R.id.action_filter);
        // Lets the fragment transaction run so the dialog exists.
        TestBackend.await(() -> true);
        DialogFragment fragment = (DialogFragment) picker.getSupportFragmentManager().findFragmentByTag("ProdsFilterFragment");
        // The framework AlertDialog, which the picker's filter dialog is.
        return (AlertDialog) fragment.getDialog();
    }

    private static ProductsFragment fragment(EditOrderActivityNew editor) {
        for (Fragment f : editor.getSupportFragmentManager().getFragments()) {
            // The first ProductsFragment that has a view, or null before the tab has built one.
            if (f instanceof ProductsFragment && f.getView() != null) return (ProductsFragment) f;
        }
        return null;
    }

    private static RecyclerView lines(EditOrderActivityNew editor) {
        ProductsFragment f = fragment(editor);
        // Null until the fragment and its view exist, which the waits on this list rely on.
        return f == null ? null : f.getView().findViewById(R.id.recyclerView);
    }

    /** The product names of the lines shown, in their order. */
    private static List<String> names(RecyclerView lines) {
        // Laid out taller than in the other tests, so every row has a holder.
        lines.measure(0, 0);
        lines.layout(0, 0, 1000, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lines.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = lines.findViewHolderForAdapterPosition(i);
            // Child 1 of each row is the name cell.
            names.add(((TextView) ((ViewGroup) row.itemView).getChildAt(1)).getText().toString());
        }
        return names;
    }
}
