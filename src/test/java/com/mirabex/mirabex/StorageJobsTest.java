/*
 * Runs the app's storage jobs end to end against a stub server that is started before each test
 * and stopped after it. signIn drives the sign-in view model until a session exists. runQueuedWork
 * releases the matching WorkManager jobs, plus any jobs they enqueue. ask reads the server's state
 * back through AL in that session. Most tests sign in first, then save local rows or enqueue a
 * worker, run it, and check both the server's reply and that the local queue is empty; ask depends
 * on the session that signIn sets up.
 */
package com.mirabex.mirabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.TextView;

import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;
import androidx.work.testing.TestDriver;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirabex.al_classes.types.Mobi_Comps;
import com.mirabex.mirabex.login.LoginActivity;
import com.mirabex.mirabex.workers.RefreshOrderDataWorker;
import com.mirabex.mirabex.workers.SendPhotosAzureWorker;
import com.mirabex.mirabex.workers.SendPhotosWorker;
import com.mirabex.mirabex.workers.paged.MobiCompsGetWorker;
import com.mirabex.mirabex.workers.queued.SendCompCoordsWorker;
import com.mirabex.mirabex.workers.queued.SendVisitedWorker;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.database.AppSettingsToolboxTable;
import app.database.CompsCoordsQueueTable;
import app.database.CompsDirectionsTable;
import app.database.CurrenciesTable;
import app.database.DatabaseManager;
import app.database.DebtsSchema;
import app.database.DeliveryProductsQueueSchema;
import app.database.GadgetStateSchema;
import app.database.OrderProductsSchema;
import app.database.OrdersSchema;
import app.database.PaymentsSchema;
import app.database.PhotosQueueSchema;
import app.database.PriceListsSchema;
import app.database.ProductPriceListsSchema;
import app.database.ProductsDirectionsSchema;
import app.database.ProductsPhotosSchema;
import app.database.TasksQueueTable;
import app.database.ValriVoSchema;
import app.database.ValriVoViewSchema;
import app.database.VisitedQueueTable;
import app.files.AppPaths;
import app.login.LoginViewModel;
import app.queue2.PhotoQueue;
import stubserver.StubServer;

/**
 * The storage jobs as the app runs them: the database a fresh install makes, a download through
 * AL by its worker into the local store, and edits queued locally and posted by their workers.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageJobsTest {
    /**
     * Stub server for the current test; tests use it to check received images and to close the
     * session from the server side.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, including failed ones, so no server outlives its test.
        server.stop();
    }

    /** Signs in as LoginViewModel does for the sign-in screen: config request, then UserAuthorization. */
    static void signIn() throws InterruptedException {
        LoginViewModel model = new LoginViewModel();
        // The third argument is passed as null; the result is read back through getLoginSuccess
        // rather than a callback.
        model.login(TestBackend.EMAIL, TestBackend.PASSWORD, null);
        // Polls until the live value is TRUE; Boolean.TRUE.equals also copes with the null value
        // that is there before the reply arrives.
        TestBackend.await(() -> Boolean.TRUE.equals(model.getLoginSuccess().getValue()));
        // Both ask and the workers send this session id, so a missing session would fail every
        // later step.
        assertNotNull(ORM.getSession());
    }

    /**
     * Runs the work of these workers waiting in WorkManager, as the system does once their network
     * constraint is met, and then the work of theirs that it chains on.
     */
    static void runQueuedWork(Class<?>... workers) throws Exception {
        WorkManager workManager = WorkManager.getInstance(ALApp.getInstance());
        TestDriver driver = WorkManagerTestInitHelper.getTestDriver(ALApp.getInstance());
        // Holds the id of each job already released, so each job is started at most once and the
        // loop is bound to end.
        Set<UUID> started = new HashSet<>();
        boolean more = true;
        // Repeats the scan until a pass releases nothing new, so a job that a finished worker
        // enqueues is picked up in the next pass.
        while (more) {
            more = false;
            // get() blocks on the future until WorkManager has returned the list of ENQUEUED work.
            for (WorkInfo info : workManager.getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).get()) {
                for (Class<?> worker : workers) {
                    // Work is matched by a tag equal to the worker's class name; add returns false
                    // for an id seen before, so a job that is still ENQUEUED, for example a retry,
                    // is not released again.
                    if (info.getTags().contains(worker.getName()) && started.add(info.getId())) {
                        // Marks the job's constraints as met in the test driver, which is how the
                        // network condition is satisfied here.
                        driver.setAllConstraintsMet(info.getId());
                        more = true;
                    }
                }
            }
        }
    }

    /** A reply of the stand-in, asked through AL in the signed-in session. */
    static JsonObject ask(String method, String... nameValue) throws Exception {
        List<NameValuePair> params = new ArrayList<>();
        // The session goes first on every call, which is why signIn must come before ask.
        params.add(new NameValuePair("Session_Ident", ORM.getSession()));
        // The arguments are read in name, value pairs: ask("X", "Comp_Id", "3") sends
        // Session_Ident and Comp_Id=3. An odd count throws on the last name.
        for (int i = 0; i < nameValue.length; i += 2) params.add(new NameValuePair(nameValue[i], nameValue[i + 1]));
        // Gson throws if the reply is not a JSON object.
        return JsonParser.parseString(AL.get(method, params)).getAsJsonObject();
    }

    @Test
    public void aFreshInstallHasEveryTableViewAndIndex() {
        SQLiteDatabase db = DatabaseManager.getInstance().getReadableDb("test");
        TreeSet<String> tables = new TreeSet<>(Arrays.asList(OrdersSchema.ordersTableName, "tasks",
                VisitedQueueTable.TABLE_NAME, PhotosQueueSchema.photosQueueTableName, "products",
                GadgetStateSchema.tableName, "sale_analytics", "CompsQueue", "CompsQueuePhotos", "com_directions",
                "product_filters", "product_groups", "comps", DebtsSchema.debtsTableName, "tasks_progress",
                DeliveryProductsQueueSchema.tableName, "rest_stock", PaymentsSchema.paymentsTableName,
                ProductsDirectionsSchema.productsDirectionsTableName, CurrenciesTable.TABLE_NAME,
                CompsDirectionsTable.TABLE_NAME, ProductPriceListsSchema.productPriceListsTableName,
                PriceListsSchema.priceListsTableName, OrderProductsSchema.orderProductsTableName, "exchange_log",
                CompsCoordsQueueTable.TABLE_NAME, "security_table", "request_delivery_comps", "security_table_bans",
                AppSettingsToolboxTable.TABLE_NAME, ValriVoSchema.valriVoTableName,
                ProductsPhotosSchema.productsPhotosTableName, "products_filters", TasksQueueTable.TABLE_NAME));
        TreeSet<String> views = new TreeSet<>(Arrays.asList("DebtsWithPaid", "v_payments", "ordersList",
                ValriVoViewSchema.valriVoViewTableName));
        TreeSet<String> indexes = new TreeSet<>(Arrays.asList("VisitedQueue_Sent", "PhotosQueue_Sent",
                ProductsPhotosSchema.productsPhotosPosOrderIndexName));

        // These are exact set comparisons, so an extra object fails the test as surely as a
        // missing one.
        assertEquals(tables, names(db, "table"));
        assertEquals(views, names(db, "view"));
        assertEquals(indexes, names(db, "index"));
        // every view reads columns that exist
        for (String view : views) {
            // LIMIT 0 returns no rows, but SQLite still has to prepare the view's SELECT, and that
            // throws if the view names a column that no longer exists.
            db.rawQuery("SELECT * FROM `" + view + "` LIMIT 0", null).close();
        }
    }

    private static TreeSet<String> names(SQLiteDatabase db, String type) {
        TreeSet<String> names = new TreeSet<>();
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[]{type})) {
            while (c.moveToNext()) {
                String name = c.getString(0);
                // Leaves out SQLite's internal objects and Android's locale table, because neither
                // belongs to the app's own schema.
                if (!name.startsWith("sqlite_") && !name.equals("android_metadata")) names.add(name);
            }
        }
        return names;
    }

    @Test
    public void theCustomersDownloadFillsTheLocalStore() throws Exception {
        signIn();
        // REPLACE discards any download of the same name that is still pending, so only this run
        // is queued.
        MobiCompsGetWorker.enqueue(ExistingWorkPolicy.REPLACE);
        runQueuedWork(MobiCompsGetWorker.class);

        // The worker writes the downloaded customers into this store; 2 is the key the stub's
        // bakery is looked up by.
        Mobi_Comps bakery = ALApp.getInstance().getComponentHolder().getCompStore().get(2);
        assertNotNull(bakery);
        assertEquals("Bakery Two", bakery.Comp_Name);
        assertEquals(56.9552, bakery.lat, 1e-9);
    }

    @Test
    public void newCoordinatesOfACustomerReachTheServer() throws Exception {
        signIn();
        // Saves the new coordinates of customer 3 locally and enqueues the sender in one call.
        SendCompCoordsWorker.saveAndEnqueue(ALApp.getInstance(), 3, 56.95, 24.1);
        runQueuedWork(SendCompCoordsWorker.class);

        JsonObject comp = ask("MobiAgent_Comps_Get", "Comp_Id", "3").getAsJsonArray("rows").get(0).getAsJsonObject();
        assertEquals(56.95, comp.get("lat").getAsDouble(), 1e-9);
        assertEquals(24.1, comp.get("lng").getAsDouble(), 1e-9);
        // After a successful post, the pending coordinates queue must be empty, not just the
        // server updated.
        assertTrue(ALApp.getInstance().getComponentHolder().getDeliveryDao().getPendingCoords().isEmpty());
    }

    @Test
    public void aStopMarkedVisitedReachesTheServer() throws Exception {
        signIn();
        // Row 0 is the first stop of route 101; its Pos_Ident is what the server later reports as
        // visited.
        JsonObject stop = ask("ResponseDeliveryComps_Get", "Route_Id", "101").getAsJsonArray("rows").get(0).getAsJsonObject();
        int posIdent = stop.get("Pos_Ident").getAsInt();
        // as the stops list does when the driver marks the stop visited
        ALApp.getInstance().getComponentHolder().getVisitedDao().insertVisited(101, posIdent,
                stop.get("Comp_Id").getAsInt(), true, 56.95, 24.1, 5f, System.currentTimeMillis());
        SendVisitedWorker.enqueue(ExistingWorkPolicy.REPLACE);
        runQueuedWork(SendVisitedWorker.class);

        // LastGetData 0 asks for every change of the sample day, so the only visited stop is this
        // one.
        JsonObject changes = ask("ResponseDeliveryLastChangeData_Get", "Date_Data", TestBackend.SAMPLE_DAY, "LastGetData", "0");
        assertEquals(String.valueOf(posIdent), changes.get("Visited_Items").getAsString());
        // Sent visits must leave the unsent queue.
        assertTrue(ALApp.getInstance().getComponentHolder().getVisitedDao().getUnsent().isEmpty());
    }

    @Test
    public void aCustomerPhotoIsUploadedAndReported() throws Exception {
        signIn();
        File folder = new File(ALApp.getInstance().getFilesDir(), "images");
        // The queue looks for photo files in the folder named by the IMAGES_PATH preference, so
        // the folder and the file must exist before the worker runs.
        folder.mkdirs();
        ALApp.getPrefs().edit().putString("IMAGES_PATH", folder.getAbsolutePath()).commit();
        // The file content is irrelevant; only the upload of the named file is checked.
        Files.write(new File(folder, "shop-front.jpg").toPath(), new byte[]{1, 2, 3});
        // as the photos screen queues a new photo of customer 1
        PhotoQueue queue = ALApp.getInstance().getComponentHolder().getPhotoDao(ALApp.getInstance());
        AppPaths photo = new AppPaths();
        photo.dataAreaId = ORM.getUser().DataArea_Id;
        photo.compId = 1;
        // Asks the queue for the next free position among the photos of customer 1 in this data
        // area.
        photo.posId = queue.nextPosition(photo.dataAreaId, 1);
        photo.filename = "shop-front.jpg";
        photo.created = System.currentTimeMillis();
        queue.enqueue(photo, "add");
        SendPhotosWorker.enqueueSend(ExistingWorkPolicy.REPLACE);
        // Both worker classes are released, so the upload and the report each run, whichever of
        // them the other enqueues.
        runQueuedWork(SendPhotosAzureWorker.class, SendPhotosWorker.class);

        // Checks that the file arrived; the next lines check that the photo was reported on the
        // customer's stop and that the local queue emptied.
        assertTrue(server.hasImage("shop-front.jpg"));
        JsonObject stop = ask("ResponseDeliveryComps_Get", "Route_Id", "101").getAsJsonArray("rows").get(0).getAsJsonObject();
        assertEquals("shop-front.jpg", stop.getAsJsonArray("Photos").get(0).getAsJsonObject().get("file_name").getAsString());
        assertTrue(queue.loadPendingGroups("add").isEmpty());
    }

    @Test
    public void aWrongPasswordKeepsTheSignInScreenWithTheServersMessage() throws Exception {
        try (ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup()) {
            ((EditText) login.get().findViewById(R.id.email)).setText(TestBackend.EMAIL);
            ((EditText) login.get().findViewById(R.id.password)).setText("not-the-password");
            login.get().findViewById(R.id.email_sign_in_button).performClick();
            // The failure message is shown in a dialog; the test waits until one appears.
            TestBackend.await(() -> ShadowDialog.getLatestDialog() != null);

            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertEquals("Wrong e-mail or password", message.getText().toString());
            // No activity was started, so the sign-in screen stays open.
            assertNull(shadowOf(login.get()).getNextStartedActivity());
        }
    }

    @Test
    public void aClosedSessionSignsTheDriverOut() throws Exception {
        signIn();
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            // Ends the session on the server while the app still holds its id, so the next refresh
            // gets a no-auth error.
            server.closeSession(null);
            RefreshOrderDataWorker.enqueueRefresh(false);
            runQueuedWork(RefreshOrderDataWorker.class);
            // Waits until the main screen has started another activity; the toast and the target
            // are checked next.
            TestBackend.await(() -> shadowOf(main.get()).peekNextStartedActivity() != null);

            assertEquals(AL.ERROR_NO_AUTH, ShadowToast.getTextOfLatestToast());
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
