/*
 * Robolectric tests that drive the order editor, the quantity form, the orders list and the
 * uploader against a stub server, then check both what the screens show and what the order store
 * holds. Every test begins in setUp, which starts the backend, signs in, and runs the products
 * download and then the order-data refresh to completion, so editors opened afterwards find their
 * customers, directions and products. The store field reads the same database the screens write,
 * so a test can seed a status before opening a screen and read results back after closing it. The
 * helpers below open editors, save a one-line order and drive the list's long-press selection
 * menu.
 */
package com.mirabex.mirabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.textfield.TextInputLayout;
import com.mirabex.mirabex.orders.OrderProductsListItem;
import com.mirabex.mirabex.orders.edit.EditOrderActivityNew;
import com.mirabex.mirabex.orders.edit.EditOrderQtyActivity;
import com.mirabex.mirabex.orders.list.OrderRecyclerAdapter;
import com.mirabex.mirabex.orders.list.OrdersListActivityNew;
import com.mirabex.mirabex.services.ALUploader;
import com.mirabex.mirabex.workers.ProductsDownloadWorker;
import com.mirabex.mirabex.workers.RefreshOrderDataWorker;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.orders.EditOrderViewModel;
import app.orders.service.SqliteOrderStore;
import app.sync.DownloadState;
import stubserver.StubServer;

/**
 * Rules of the orders: totals of the lines, the auto order from the rest on the shelf, what may
 * be deleted, confirmed or returned to work, and an upload the server refuses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshDatabaseApp.class)
public class OrdersRulesTest {
    /**
     * Started anew in each setUp and stopped in tearDown; refusedUploadLeavesTheOrderWaiting
     * closes its session so that the upload is refused.
     */
    private StubServer server;
    /**
     * The signed-in main screen, kept open for the whole test and closed in tearDown.
     */
    private ActivityController<MainActivity> main;
    /**
     * Used to seed statuses (updateOrderStatus, markOrderReady) and to read them back with
     * getOrderStatus, which the delete test expects to give -1 once an order is gone.
     */
    private SqliteOrderStore store;

    @Before
    public void setUp() throws Exception {
        // The backend is started before sign-in and before both downloads.
        server = TestBackend.start();
        main = SalesSession.signIn();
        // Each enqueue is followed by runUniqueWork under the same name, so that work has finished
        // before the next step and before any test opens a screen.
        ProductsDownloadWorker.enqueue();
        SalesSession.runUniqueWork(ProductsDownloadWorker.TAG);
        RefreshOrderDataWorker.enqueueRefresh(true);
        SalesSession.runUniqueWork("RefreshOrderDataWorker");
        // Taken from the app's component holder, so it works on the same data as the editor and
        // the list.
        store = ALApp.getInstance().getComponentHolder().getOrderRepository();
    }

    @After
    public void tearDown() {
        // The main activity is closed before the server stops, so the next test starts from a
        // fresh sign-in.
        main.close();
        server.stop();
    }

    @Test
    public void totalsTabSumsQuantitiesLinesAndAmounts() throws Exception {
        // Customer 1, with no EXTRA_ORDER_ID, so the editor starts a new order.
        try (ActivityController<EditOrderActivityNew> editor = newOrder(1)) {
            // The view model is scoped to the editor activity, so this is the instance its tabs
            // observe; rows changed through it reach the totals tab without any typing in the UI.
            EditOrderViewModel model = new ViewModelProvider(editor.get()).get(EditOrderViewModel.class);
            // 3 x water at 0.60 and 2 x juice at 1.80 ordered; 4 loaves of bread (1.20) left on the shelf.
            model.updateProductRow(1, 3d, null, null, null, null, null, null);
            // In updateProductRow the first argument is the product id and the second the ordered
            // quantity; the fourth, used on the next line, is the rest on the shelf.
            model.updateProductRow(2, 2d, null, null, null, null, null, null);
            model.updateProductRow(3, null, null, 4d, null, null, null, null);
            ((ViewPager) editor.get().findViewById(R.id.viewPager)).setCurrentItem(2);
            // The totals tab fills in asynchronously, so the test waits on the ordered quantity: 3
            // + 2 = 5 pieces.
            TestBackend.await(() -> "5".equals(text(editor.get(), R.id.textOrderQty)));
            // Two lines carry an ordered quantity; the bread has only a rest.
            assertEquals("2", text(editor.get(), R.id.textOrderPosCount));
            // 3 x 0.60 + 2 x 1.80 = 1.80 + 3.60 = 5.40; the text is trimmed before comparing.
            assertEquals("5.40", text(editor.get(), R.id.textOrderSum).trim());
            // The rest totals count only the bread line: 4 pieces on 1 line.
            assertEquals("4", text(editor.get(), R.id.textRestQty));
            assertEquals("1", text(editor.get(), R.id.textRestPosCount));
            // 4 x 1.20 = 4.80.
            assertEquals("4.80", text(editor.get(), R.id.textRestSum).trim());
            // Returns are hidden by the line metadata.
            assertEquals(View.GONE, editor.get().findViewById(R.id.layout_return).getVisibility());
        }
    }

    @Test
    public void debtsTabHeaderSumsTheCustomersDebts() throws Exception {
        // A new order for customer 1; the debts tab is read without any line ordered.
        try (ActivityController<EditOrderActivityNew> editor = newOrder(1)) {
            EditOrderViewModel model = new ViewModelProvider(editor.get()).get(EditOrderViewModel.class);
            ((ViewPager) editor.get().findViewById(R.id.viewPager)).setCurrentItem(3);
            // Both the debts data and the header view must exist before the header text can be
            // read.
            TestBackend.await(() -> model.getDebts().getValue() != null && editor.get().findViewById(R.id.tvHeader) != null);
            // INV-1001 of the food direction, of the second kind, in the user's currency.
            String header = text(editor.get(), R.id.tvHeader);
            // The header opens with the customer's name on a line of its own.
            assertTrue(header, header.startsWith("Corner Shop\n"));
            // The labels come from string resources, so the check holds whatever their text; the
            // first amount is 54.20 EUR and the second 0.00 EUR.
            assertTrue(header, header.contains(editor.get().getString(R.string.label_saldo_cont) + ": 54.20 EUR"));
            assertTrue(header, header.contains(editor.get().getString(R.string.label_saldo_prod) + ": 0.00 EUR"));
        }
    }

    @Test
    public void restOnTheShelfGivesTheOrderQuantityInWholePackages() throws Exception {
        // Opened only to reach the products tab and the quantity form behind a line.
        try (ActivityController<EditOrderActivityNew> editor = newOrder(1)) {
            ((ViewPager) editor.get().findViewById(R.id.viewPager)).setCurrentItem(1);
            // The product lines of the second tab, found inside the view pager.
            RecyclerView lines = editor.get().findViewById(R.id.viewPager).findViewById(R.id.recyclerView);
            // Four lines, the products of the customer's direction.
            TestBackend.await(() -> lines.getAdapter().getItemCount() == 4);
            // A RecyclerView has no view holders until it is measured and laid out; 1000 x 2000 is
            // room enough for all four rows, so the lookups below don't return null.
            lines.measure(0, 0);
            lines.layout(0, 0, 1000, 2000);
            View water = null;
            for (int i = 0; i < lines.getAdapter().getItemCount(); i++) {
                View row = lines.findViewHolderForAdapterPosition(i).itemView;
                // Child 1 of a row is the product name cell; if no name matches, water stays null
                // and the click below fails.
                if (((TextView) ((LinearLayout) row).getChildAt(1)).getText().toString().startsWith("Mineral water")) water = row;
            }
            // Clicking a line opens the quantity form.
            water.performClick();
            // The intent the editor started; the form is then built from it by hand, as
            // Robolectric does not start activities on its own.
            Intent qty = SalesSession.started(editor.get(), EditOrderQtyActivity.class);
            try (ActivityController<EditOrderQtyActivity> form = Robolectric.buildActivity(EditOrderQtyActivity.class, qty).setup()) {
                // Last sale 24 (sale analytics); rest 4; coefficient 1.5; packages of 6:
                // round((24 - 4) * 1.5 - 4) = 26 pieces, rounded to 4 packages = 24.
                assertEquals("Last sale: 24 (08.12.2026)", text(form.get(), R.id.tvLastSaleQty));
                // Qty is worked out again as soon as Rest changes: (24 - 4) x 1.5 = 30, less the
                // rest 4 gives 26, and whole packages of 6 bring it down to 24.
                field(form.get(), "Rest").setText("4");
                // The form's fields are found by their caption through the field helper below.
                assertEquals("24", field(form.get(), "Qty").getText().toString());
                // More left than sold: nothing to order.
                field(form.get(), "Rest").setText("30");
                // (24 - 30) x 1.5 - 4 = -13, which gives 0 rather than a negative quantity.
                assertEquals("0", field(form.get(), "Qty").getText().toString());
            }
        }
    }

    @Test
    public void anotherDirectionAsksFirstThenBringsItsOwnProductsAndPrices() throws Exception {
        // A new order for customer 1, which starts in the food direction.
        try (ActivityController<EditOrderActivityNew> editor = newOrder(1)) {
            EditOrderViewModel model = new ViewModelProvider(editor.get()).get(EditOrderViewModel.class);
            // One line with a quantity, which is what makes the later direction change ask first.
            model.updateProductRow(1, 3d, null, null, null, null, null, null);
            assertEquals("Food", model.getDirection().getValue().ComDirection_Name);
            // The header's price-list field leaves the editor its list for the direction.
            assertEquals(1, model.getPriceLists().getValue().size());

            // Household picked in the header (the order metadata shows the field); with a line
            // ordered, the change is asked first.
            assertEquals(View.VISIBLE, editor.get().findViewById(R.id.layoutDirections).getVisibility());
            // The direction picker in the order header.
            AutoCompleteTextView directions = editor.get().findViewById(R.id.directions_spn);
            // The dropdown list is never shown in a test, so a plain ListView over the picker's
            // adapter serves as the parent view passed to the click listener.
            ListView shown = new ListView(editor.get());
            shown.setAdapter(directions.getAdapter());
            // Stays -1 if no entry reads Household.
            int household = -1;
            for (int i = 0; i < shown.getAdapter().getCount(); i++) {
                if (shown.getAdapter().getItem(i).toString().equals("Household")) household = i;
            }
            // Calling the listener directly picks the item as a tap would; the index goes in as
            // both position and id.
            directions.getOnItemClickListener().onItemClick(shown, null, household, household);
            // Lets queued work run so that the question dialog is there to be read.
            TestBackend.await(() -> true);
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            // Accepting the change.
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The direction switches only after the answer.
            TestBackend.await(() -> "Household".equals(model.getDirection().getValue().ComDirection_Name));

            // The household products at the customer's price list for it (wholesale), nothing ordered.
            assertEquals("Wholesale", model.getPriceList().getValue().PriceList_Name);
            // One household product, with the wholesale price below.
            assertEquals(1, model.getProducts().getValue().size());
            assertEquals("Dish soap 0.5 l", model.getProducts().getValue().get(0).Product_Name);
            assertEquals(2.04, model.getProducts().getValue().get(0).Price_Sale, 0.001);
            // The ordered line of the old direction is not carried over.
            assertEquals(0, model.countOrderedProducts());
        }
    }

    @Test
    public void onlyANewOrderMayBeDeleted() throws Exception {
        // Both orders are saved through the editor, so they start with the same status.
        String fresh = savedOrder();
        String sent = savedOrder();
        // Status 2 stands for a sent order in this test.
        store.updateOrderStatus(sent, 2);

        // The editor of a sent order offers neither delete nor confirm.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), EditOrderActivityNew.class)
                .putExtra("EXTRA_COMP_ID", 1).putExtra("EXTRA_ORDER_ID", sent);
        // EXTRA_ORDER_ID opens the saved order rather than a new one.
        try (ActivityController<EditOrderActivityNew> editor = Robolectric.buildActivity(EditOrderActivityNew.class, open).setup()) {
            // Lets the editor load the order before its menu is read.
            TestBackend.await(() -> true);
            Menu menu = ((Toolbar) editor.get().findViewById(R.id.toolbar)).getMenu();
            // A sent order can still be printed.
            assertTrue(menu.findItem(R.id.print).isVisible());
            assertFalse(menu.findItem(R.id.delete).isVisible());
            assertFalse(menu.findItem(R.id.confirm).isVisible());
        }

        // The list is opened after the status change, so its rows include it.
        try (ActivityController<OrdersListActivityNew> list = ordersList()) {
            // The delete item is offered and confirmed, but the sent order is refused with a
            // toast.
            deleteInList(list.get(), sent);
            assertEquals("This order cannot be deleted", ShadowToast.getTextOfLatestToast());
            // Still 2: the refused delete left the order untouched.
            assertEquals(2, store.getOrderStatus(sent));

            deleteInList(list.get(), fresh);
            // -1 is what the store gives once the order is gone.
            assertEquals(-1, store.getOrderStatus(fresh));
            RecyclerView rows = list.get().findViewById(R.id.recyclerView);
            // Only the sent order is left in the list.
            TestBackend.await(() -> rows.getAdapter().getItemCount() == 1);
        }
    }

    @Test
    public void cancelledDeleteInTheEditorSavesNothing() throws Exception {
        // Holds 3 bottles of water, as savedOrder writes it.
        String order = savedOrder();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), EditOrderActivityNew.class)
                .putExtra("EXTRA_COMP_ID", 1).putExtra("EXTRA_ORDER_ID", order);
        // The saved order opened again by its id.
        try (ActivityController<EditOrderActivityNew> editor = Robolectric.buildActivity(EditOrderActivityNew.class, open).setup()) {
            TestBackend.await(() -> true);
            // Raises the water to 5 in the view model only; the store still has 3.
            new ViewModelProvider(editor.get()).get(EditOrderViewModel.class).updateProductRow(1, 5d, null, null, null, null, null, null);
            // Delete asks first; the negative answer then leaves the editor, as the comment below
            // states.
            shadowOf(editor.get()).clickMenuItem(R.id.delete);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        }
        // Left without saving: the order keeps its 3 bottles of water.
        OrderProductsListItem water = store.getOrder(order).getProducts().stream().filter(l -> l.Product_Id == 1).findFirst().get();
        // Still 3: the 5 set in the editor was never written.
        assertEquals(3d, water.Order_Qty, 0.001);
    }

    @Test
    public void listConfirmsNewOrdersAndReturnsConfirmedOnesToWork() throws Exception {
        // A new order, saved with status 0.
        String order = savedOrder();
        try (ActivityController<OrdersListActivityNew> list = ordersList()) {
            // The tool bar holds the list's own items; the selection items come with a long press.
            Menu bar = ((Toolbar) list.get().findViewById(R.id.toolbar)).getMenu();
            Set<Integer> items = new HashSet<>();
            // Collects the ids of every item in the tool bar.
            for (int i = 0; i < bar.size(); i++) items.add(bar.getItem(i).getItemId());
            // Exactly these three; confirm, delete and inprocess live only in the selection menu
            // that actionInList opens.
            assertEquals(Set.of(R.id.action_filter, R.id.action_refresh, R.id.action_search), items);

            // Confirming a new order takes it from 0 to 1.
            actionInList(list.get(), order, R.id.confirm);
            assertEquals(1, store.getOrderStatus(order));

            // Returning it to work brings it back to 0.
            actionInList(list.get(), order, R.id.inprocess);
            assertEquals(0, store.getOrderStatus(order));

            // An order being sent stays as it is.
            store.updateOrderStatus(order, 3);
            actionInList(list.get(), order, R.id.inprocess);
            // The inprocess action leaves status 3 as it was and shows the denial message instead.
            assertEquals(3, store.getOrderStatus(order));
            // The message is read from the string resource, so the check holds for any wording.
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message_order_sending_unconfirm_denied),
                    ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void refusedUploadLeavesTheOrderWaiting() throws Exception {
        // Saved with status 0.
        String order = savedOrder();
        // Marked ready, which gives status 1, the value checked after the upload.
        store.markOrderReady(order);
        // Closing the server's session makes it refuse the upload that follows.
        server.closeSession(null);

        // Runs the uploader once, on this thread, before anything is checked.
        runUploader();

        // Still 1: a refused upload leaves the order waiting to be sent.
        assertEquals(1, store.getOrderStatus(order));
        // The server received no order rows.
        assertTrue(server.rows("Orders").isEmpty());
        // The orders sync record is read by the ordinal of its SyncType.
        DownloadState state = ALApp.getInstance().getComponentHolder().getDownloadStateDao(RuntimeEnvironment.getApplication())
                .getRecord(DownloadState.SyncType.Orders.ordinal());
        // State 1, the same value the failed price download records in ProductsRulesTest; remoteId
        // stays 0 and a label is set.
        assertEquals(1, state.state);
        assertEquals(0, state.remoteId);
        assertNotNull(state.label);
    }

    // ---- steps

    /** The editor of a new order for the customer, as the orders list opens it. */
    private static ActivityController<EditOrderActivityNew> newOrder(int compId) {
        // Only EXTRA_COMP_ID is set, so the editor starts a new order for that customer.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), EditOrderActivityNew.class).putExtra("EXTRA_COMP_ID", compId);
        // setup() takes the activity through create, start and resume, so it is ready for use on
        // return.
        return Robolectric.buildActivity(EditOrderActivityNew.class, edit).setup();
    }

    /** A new order of 3 bottles of water for Corner Shop, saved in the editor. */
    private static String savedOrder() {
        // The editor is closed when the method returns, after the id has been read from the model.
        try (ActivityController<EditOrderActivityNew> editor = newOrder(1)) {
            EditOrderViewModel model = new ViewModelProvider(editor.get()).get(EditOrderViewModel.class);
            // Product 1, 3 pieces: the water line that cancelledDeleteInTheEditorSavesNothing
            // checks for.
            model.updateProductRow(1, 3d, null, null, null, null, null, null);
            // The save button writes the order; its id is then read back from the model's
            // LiveData.
            SalesSession.click(editor.get(), R.id.fab_save);
            return model.getOrderId().getValue();
        }
    }

    private static ActivityController<OrdersListActivityNew> ordersList() {
        // The orders list for customer 1, the customer whose orders savedOrder creates.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), OrdersListActivityNew.class).putExtra("EXTRA_COMP_ID", 1);
        return Robolectric.buildActivity(OrdersListActivityNew.class, open).setup();
    }

    private static void deleteInList(OrdersListActivityNew list, String orderId) throws Exception {
        // Delete goes the same way as the other selection actions, confirmation included.
        actionInList(list, orderId, R.id.delete);
    }

    /**
     * Long-presses the order's row and picks the item of the selection menu, then confirms.
     */
    private static void actionInList(OrdersListActivityNew list, String orderId, int item) throws Exception {
        // The list's rows, whose adapter is cast to OrderRecyclerAdapter for getOrderAt.
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        OrderRecyclerAdapter adapter = (OrderRecyclerAdapter) rows.getAdapter();
        // The rows must be measured and laid out before findViewHolderForAdapterPosition returns a
        // holder.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        int index = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Rows are matched by comparing orderTypeCode with the order id; index stays -1 if
            // none matches, and the lookup below then fails.
            if (adapter.getOrderAt(i).orderTypeCode.equals(orderId)) index = i;
        }
        // A long press starts the selection mode with this row selected.
        rows.findViewHolderForAdapterPosition(index).itemView.performLongClick();
        // The selection menu holds its items in the overflow; the mode is the screen's own.
        Field modeField = OrdersListActivityNew.class.getDeclaredField("actionMode");
        modeField.setAccessible(true);
        ActionMode mode = (ActionMode) modeField.get(list);
        // The item is shown even where the action will be refused, as for the delete of a sent
        // order.
        assertTrue(mode.getMenu().findItem(item).isVisible());
        // Runs the menu item as a tap would.
        mode.getMenu().performIdentifierAction(item, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the action's work and the list's refresh run before the caller checks.
        TestBackend.await(() -> true);
    }

    private static void runUploader() throws Exception {
        // The service is only created, not started, so nothing runs until onHandleWork is called.
        ServiceController<ALUploader> service = Robolectric.buildService(ALUploader.class).create();
        // onHandleWork is not public, so it is reached through reflection and runs on this thread.
        Method work = ALUploader.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(service.get(), new Intent());
        // Destroyed once the single run is over.
        service.destroy();
    }

    private static EditText field(EditOrderQtyActivity form, String caption) {
        // Each child of layout_fields is cast to a TextInputLayout; a child of another type fails
        // with a ClassCastException.
        LinearLayout fields = form.findViewById(R.id.layout_fields);
        for (int i = 0; i < fields.getChildCount(); i++) {
            TextInputLayout layout = (TextInputLayout) fields.getChildAt(i);
            // Fields are matched on their hint; the first match wins.
            if (caption.contentEquals(layout.getHint())) return layout.getEditText();
        }
        // Reached only when no field has the caption.
        throw new AssertionError("no field " + caption);
    }

    private static String text(android.app.Activity activity, int id) {
        // Works only for views that are TextViews; the result is the text as shown.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
