/*
 * Robolectric tests, under FreshDatabaseApp, of the task screens of a route stop, against the stub
 * server with route 101 opened in setUp; some tests reopen route 102. The helpers find a stop by
 * Pos_Ident, open its task list with the extras the route screen puts, tap a row and return the
 * activity it starts, read a row's tick and sent mark, and list the results still waiting in the
 * task repository. Results are saved on the device first and sent by queued work, so tests wait
 * through StopSession.awaitSent for the server rows, or for the local queue to empty. Because
 * Robolectric passes no results between activities, each test hands a finished screen's result
 * back by hand with receiveResult.
 */
package com.mirabex.mirabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.mirabex.al_classes.types.ResponseDeliveryComps;
import com.mirabex.al_classes.types.Tasks;
import com.mirabex.mirabex.tasks.executing.detail.TaskDetailActivity;
import com.mirabex.mirabex.tasks.executing.single.SingleTaskActivity;
import com.mirabex.mirabex.tasks.list.TaskListActivity;
import com.mirabex.mirabex.workers.ProductsDownloadWorker;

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
import org.robolectric.annotation.Config;

import stubserver.StubServer;
import task.detail.TaskDetailAdapter;

/** The tasks of a route stop (TaskListActivity as RouteDetailFragment starts it, SingleTaskActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshDatabaseApp.class)
public class StopTasksTest {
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

    static ResponseDeliveryComps stop(int posIdent) {
        // Linear search of the open route's stops; a stop of the other route fails with the number
        // that was looked for.
        for (ResponseDeliveryComps c : ORM.route_comps.rows) if (c.Pos_Ident == posIdent) return c;
        throw new AssertionError("no stop " + posIdent);
    }

    /** The results of task taskId waiting to be sent. */
    static List<task.model.QueuedTask> queued(int taskId) {
        List<task.model.QueuedTask> out = new ArrayList<>();
        // Filters the repository's pending results by task id; an empty list means nothing of that
        // task is still waiting to be sent.
        for (task.model.QueuedTask t : ALApp.getInstance().getComponentHolder().getTaskRepository().getRoutes())
            if (t.getTaskId() == taskId) out.add(t);
        return out;
    }

    /** The extras RouteDetailFragment.openTasks puts. */
    static ActivityController<TaskListActivity> openList(ResponseDeliveryComps stop) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskListActivity.class);
        intent.putExtra("EXTRA_COMP_ID", stop.Comp_Id);
        intent.putExtra("EXTRA_POS_IDENT", stop.Pos_Ident);
        return Robolectric.buildActivity(TaskListActivity.class, intent).setup();
    }

    static Intent tapTask(TaskListActivity list, int row) {
        // measure(0, 0) and a 1000 by 2000 px layout make the list bind its rows; a row outside
        // that area would have no view holder and the click would throw a NullPointerException.
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        rv.findViewHolderForAdapterPosition(row).itemView.performClick();
        // Null if the tap started no activity.
        return shadowOf(list).getNextStartedActivity();
    }

    /** Every stop's task list shows the tasks its TaskId_List names; over the day, one of each type. */
    @Test
    public void everyStopsTaskListOpensWithItsTasks() throws Exception {
        // A sorted set, so the comparison at the end does not depend on the order the types were
        // found in.
        java.util.Set<Integer> types = new java.util.TreeSet<>();
        for (int route : new int[]{101, 102}) {
            StopSession.openRoute(server, route);
            for (ResponseDeliveryComps stop : ORM.route_comps.rows) {
                try (ActivityController<TaskListActivity> list = openList(stop)) {
                    RecyclerView rv = list.get().findViewById(R.id.recyclerView);
                    rv.measure(0, 0);
                    rv.layout(0, 0, 1000, 2000);
                    List<String> names = new ArrayList<>();
                    for (int i = 0; i < rv.getAdapter().getItemCount(); i++)
                        names.add(((android.widget.TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.task_name)).getText().toString());
                    List<String> named = new ArrayList<>();
                    // TaskId_List is split on commas: "4,5" gives ids 4 and 5, in that order, and
                    // an empty list gives one empty piece, which is skipped. The expected names
                    // follow that order.
                    for (String id : stop.TaskId_List.split(",")) {
                        for (Tasks t : ORM.route_comps.tasks) {
                            if (!id.isEmpty() && t.Task_Id == Integer.parseInt(id)) {
                                named.add(t.Task_Name);
                                types.add(t.TaskType_Id);
                            }
                        }
                    }
                    // The stop's name is the assertion message, so a failure says which stop
                    // differed.
                    assertEquals(stop.Comp_Name, named, names);
                }
            }
        }
        // Across both routes, each TaskType_Id from 1 to 8 must turn up at least once.
        assertEquals(java.util.Set.of(1, 2, 3, 4, 5, 6, 7, 8), types);
    }

    /** The text task of stop 1002 (its second); the result updates the task's planned row. */
    @Test
    public void aTextTaskExecutedIsStoredAndSent() throws Exception {
        ResponseDeliveryComps stop = stop(1002);
        try (ActivityController<TaskListActivity> list = openList(stop)) {
            // Row 1 is the stop's second task.
            Intent open = tapTask(list.get(), 1);
            assertEquals(SingleTaskActivity.class.getName(), open.getComponent().getClassName());
            try (ActivityController<SingleTaskActivity> task = Robolectric.buildActivity(SingleTaskActivity.class, open).setup()) {
                ((EditText) task.get().findViewById(R.id.valueEdit)).setText("Door code 1234");
                task.get().findViewById(R.id.fab_done).performClick();
                // A valid value makes the done button close the screen.
                assertTrue(task.get().isFinishing());
            }
        }
        StopSession.awaitSent(() -> !server.rows("ResponseDeliveryTasks", "Task_Id", "4", "Task_Value", "Door code 1234").isEmpty());
        // Exactly one row for task 4 of route 101, with stop 1002's Comp_Id and Pos_Ident, and the
        // entered value.
        List<JsonObject> sent = server.rows("ResponseDeliveryTasks", "Route_Id", "101", "Task_Id", "4");
        assertEquals(1, sent.size());
        assertEquals(2, sent.get(0).get("Comp_Id").getAsInt());
        assertEquals(1002, sent.get(0).get("Pos_Ident").getAsInt());
        assertEquals("Door code 1234", sent.get(0).get("Task_Value").getAsString());
    }

    /** Whether the row's task is ticked as done, and whether it shows the sent mark. */
    static boolean[] state(TaskListActivity list, int row) {
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        android.view.View item = rv.findViewHolderForAdapterPosition(row).itemView;
        // Index 0 is the done checkbox; index 1 is true when the sent-mark icon has a drawable.
        return new boolean[]{((android.widget.CheckBox) item.findViewById(R.id.task_done)).isChecked(),
                ((android.widget.ImageView) item.findViewById(R.id.taskIcon2)).getDrawable() != null};
    }

    /** Stop 1005's return reason (its result held by the server) is ticked and marked sent. */
    @Test
    public void aTaskTheServerHoldsIsTickedAsSent() throws Exception {
        // Stop 1005 is on route 102, not on the route setUp opened.
        StopSession.openRoute(server, 102);
        try (ActivityController<TaskListActivity> list = openList(stop(1005))) {
            assertTrue(state(list.get(), 0)[0]);
            assertTrue(state(list.get(), 0)[1]);
        }
    }

    /**
     * The stand-in's per-product task of stop 1005 (the products of product filter 1) opens its
     * product list; a value given to each of the two products is sent with its product.
     */
    @Test
    public void aPerProductTaskSendsAValuePerProduct() throws Exception {
        StopSession.openRoute(server, 102);
        // The product list needs the products downloaded: the worker is enqueued, then its unique
        // work is run with its network constraint met until it ends.
        ProductsDownloadWorker.enqueue();
        SalesSession.runUniqueWork(ProductsDownloadWorker.TAG);
        try (ActivityController<TaskListActivity> list = openList(stop(1005))) {
            // Row 2 is the per-product task, not yet done.
            assertFalse(state(list.get(), 2)[0]);
            Intent open = tapTask(list.get(), 2);
            assertEquals(TaskDetailActivity.class.getName(), open.getComponent().getClassName());
            try (ActivityController<TaskDetailActivity> detail = Robolectric.buildActivity(TaskDetailActivity.class, open).setup()) {
                RecyclerView rv = detail.get().findViewById(R.id.recyclerView);
                // The product rows load asynchronously; two is the count expected for product
                // filter 1.
                TestBackend.await(() -> rv.getAdapter().getItemCount() == 2);
                for (int i = 0; i < 2; i++) {
                    rv.measure(0, 0);
                    rv.layout(0, 0, 1000, 2000);
                    rv.findViewHolderForAdapterPosition(i).itemView.performClick();
                    Intent product = shadowOf(detail.get()).getNextStartedActivity();
                    // Each product row opens the task screen with isDetailed set.
                    assertTrue(product.getBooleanExtra("isDetailed", false));
                    try (ActivityController<SingleTaskActivity> task = Robolectric.buildActivity(SingleTaskActivity.class, product).setup()) {
                        ((EditText) task.get().findViewById(R.id.valueEdit)).setText((i + 1) + ",5");
                        task.get().findViewById(R.id.fab_done).performClick();
                        assertTrue(task.get().isFinishing());
                        // The task screen's own result intent is handed to the detail screen,
                        // which records the value for that product.
                        shadowOf(detail.get()).receiveResult(product, android.app.Activity.RESULT_OK, shadowOf(task.get()).getResultIntent());
                    }
                }
                // Both products must count as modified before the detail screen's done button is
                // pressed.
                TestBackend.await(() -> ((TaskDetailAdapter) rv.getAdapter()).getModifiedItems().size() == 2);
                rv.measure(0, 0);
                rv.layout(0, 0, 1000, 2000);
                // The second child of the first row shows that product's value.
                assertEquals("1.5", ((android.widget.TextView) ((android.view.ViewGroup) rv.getChildAt(0)).getChildAt(1)).getText().toString());
                detail.get().findViewById(R.id.fab_done).performClick();
                TestBackend.await(() -> detail.get().isFinishing());
            }
            // Delivering the detail screen's result lets the list tick row 2.
            shadowOf(list.get()).receiveResult(open, android.app.Activity.RESULT_OK, new Intent());
            assertTrue(state(list.get(), 2)[0]);
        }
        // The test expects three rows for task 11 at Comp_Id 5; two of them carry Product_Id 1 and
        // 3 with their values.
        StopSession.awaitSent(() -> server.rows("ResponseDeliveryTasks", "Task_Id", "11", "Comp_Id", "5").size() == 3);
        assertEquals("1.5", server.rows("ResponseDeliveryTasks", "Task_Id", "11", "Product_Id", "1").get(0).get("Task_Value").getAsString());
        assertEquals("2.5", server.rows("ResponseDeliveryTasks", "Task_Id", "11", "Product_Id", "3").get(0).get("Task_Value").getAsString());
    }

    /** Served with an empty ProductFilterId_List, task 11 lists all five products of Products.json. */
    @Test
    public void aPerProductTaskWithoutFilterListsEveryProduct() throws Exception {
        StopSession.openRoute(server, 102);
        // The filter list is cleared on the in-memory task before the screens open, and the test
        // then expects all five products.
        for (Tasks t : ORM.route_comps.tasks) if (t.Task_Id == 11) t.ProductFilterId_List = "";
        ProductsDownloadWorker.enqueue();
        SalesSession.runUniqueWork(ProductsDownloadWorker.TAG);
        // Both controllers close when the block ends, the detail screen before the list, in
        // reverse order of opening.
        try (ActivityController<TaskListActivity> list = openList(stop(1005));
             ActivityController<TaskDetailActivity> detail = Robolectric.buildActivity(TaskDetailActivity.class, tapTask(list.get(), 2)).setup()) {
            RecyclerView rv = detail.get().findViewById(R.id.recyclerView);
            TestBackend.await(() -> rv.getAdapter().getItemCount() > 0);
            assertEquals(5, rv.getAdapter().getItemCount());
        }
    }

    private static void execute(Intent open, String value) {
        // Enters the value, clicks done and requires the screen to be finishing; the result is not
        // passed to the list, so callers do that with receiveResult.
        try (ActivityController<SingleTaskActivity> task = Robolectric.buildActivity(SingleTaskActivity.class, open).setup()) {
            ((EditText) task.get().findViewById(R.id.valueEdit)).setText(value);
            task.get().findViewById(R.id.fab_done).performClick();
            assertTrue(task.get().isFinishing());
        }
    }

    /** A done task is ticked in the list, and opened again it shows the value saved on the device. */
    @Test
    public void aDoneTaskIsTickedAndShowsItsSavedValue() throws Exception {
        ResponseDeliveryComps stop = stop(1002);
        try (ActivityController<TaskListActivity> list = openList(stop)) {
            Intent open = tapTask(list.get(), 1);
            execute(open, "Left at the back door");
            // Delivering RESULT_OK makes the list refresh its rows.
            shadowOf(list.get()).receiveResult(open, android.app.Activity.RESULT_OK, new Intent());

            RecyclerView rv = list.get().findViewById(R.id.recyclerView);
            rv.measure(0, 0);
            rv.layout(0, 0, 1000, 2000);
            assertTrue(((android.widget.CheckBox) rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.task_done)).isChecked());
            Intent again = tapTask(list.get(), 1);
            try (ActivityController<SingleTaskActivity> task = Robolectric.buildActivity(SingleTaskActivity.class, again).setup()) {
                // Reopened, the screen shows the value saved on the device for task 4.
                assertEquals("Left at the back door", ((EditText) task.get().findViewById(R.id.valueEdit)).getText().toString());
            }
        }
        // Waits until task 4's result has left the local queue.
        StopSession.awaitSent(() -> queued(4).isEmpty());
    }

    /** A number task takes a decimal comma as a point and refuses what is not a number. */
    @Test
    public void aNumberTaskRefusesWhatIsNotANumber() throws Exception {
        ResponseDeliveryComps stop = stop(1002);
        try (ActivityController<TaskListActivity> list = openList(stop)) {
            Intent open = tapTask(list.get(), 2);
            try (ActivityController<SingleTaskActivity> task = Robolectric.buildActivity(SingleTaskActivity.class, open).setup()) {
                ((EditText) task.get().findViewById(R.id.valueEdit)).setText("-.");
                task.get().findViewById(R.id.fab_done).performClick();
                assertFalse(task.get().isFinishing());
                assertTrue(queued(5).isEmpty());
            }
            // The same intent is opened again; this time 2,5 is accepted.
            execute(open, "2,5");
        }
        // The decimal comma is stored as a point, so 2,5 becomes 2.5.
        assertEquals("2.5", queued(5).get(0).getTaskValue());
        StopSession.awaitSent(() -> queued(5).isEmpty());
    }

    /**
     * The sample photo task of stop 1001: the camera opens at once, the photo taken is uploaded to
     * the image store first, then the result is sent with the photo's name into the task's
     * planned row. Not on the device any more, the photo is shown from the image store.
     */
    @Test
    public void aPhotoTaskUploadsItsPhotoThenSendsTheResult() throws Exception {
        StopPhotosTest.addCamera();
        String name;
        try (ActivityController<TaskListActivity> list = openList(stop(1001))) {
            Intent open = tapTask(list.get(), 0);
            try (ActivityController<SingleTaskActivity> task = Robolectric.buildActivity(SingleTaskActivity.class, open).setup()) {
                // Nothing is clicked before this: the task screen starts the capture itself when
                // it opens.
                name = StopPhotosTest.takePicture(task.get());
                task.get().findViewById(R.id.fab_done).performClick();
                assertTrue(task.get().isFinishing());
            }
        }
        // The photo has to reach the image store, and the task's row must hold the photo's file
        // name as its value.
        StopSession.awaitSent(() -> server.hasImage(name)
                && !server.rows("ResponseDeliveryTasks", "Route_Id", "101", "Task_Id", "1", "Task_Value", name).isEmpty());
        // Still one row for task 1 at stop 1: the result did not add a second row.
        assertEquals(1, server.rows("ResponseDeliveryTasks", "Route_Id", "101", "Comp_Id", "1", "Task_Id", "1").size());

        // The local file under IMAGES_PATH is deleted, so the reopened task can show the photo
        // only from the server.
        java.io.File local = new java.io.File(androidx.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("IMAGES_PATH", null), name);
        assertTrue(local.delete());
        try (ActivityController<TaskListActivity> list = openList(stop(1001))) {
            try (ActivityController<SingleTaskActivity> task = Robolectric.buildActivity(SingleTaskActivity.class, tapTask(list.get(), 0)).setup()) {
                RecyclerView photos = task.get().findViewById(R.id.recyclerView);
                // Layout makes the photo list bind its row, which is where the image is read.
                photos.measure(0, 0);
                photos.layout(0, 0, 1000, 1000);
                // Passes once the server has recorded a read of that image.
                TestBackend.await(() -> server.imageRead(name));
            }
        }
    }
}
