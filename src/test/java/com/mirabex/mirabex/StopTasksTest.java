package com.mirabex.mirabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.mirabex.al_classes.types.Position_Task;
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

import stubserver.StubServer;
import task.detail.TaskDetailAdapter;

/** The tasks of a route stop (TaskListActivity as RouteDetailFragment starts it, SingleTaskActivity). */
@RunWith(RobolectricTestRunner.class)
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
        for (ResponseDeliveryComps c : ORM.route_comps.rows) if (c.Pos_Ident == posIdent) return c;
        throw new AssertionError("no stop " + posIdent);
    }

    /**
     * The sample day has no text or number task: the stop gets one in its task list as the
     * server's reply would carry it (a catalogue entry and a position entry).
     */
    static void giveTask(ResponseDeliveryComps stop, int taskId, int typeId) {
        Tasks task = new Tasks();
        task.Task_Id = taskId;
        task.Task_Name = "Task " + taskId;
        task.TaskType_Id = typeId;
        task.values = new ArrayList<>();
        ORM.route_comps.tasks.add(task);
        Position_Task pt = new Position_Task();
        pt.Task_Id = taskId;
        if (stop.Task_List == null) stop.Task_List = new ArrayList<>();
        stop.Task_List.add(pt);
    }

    /** The results of task taskId waiting to be sent (the database outlives a test). */
    static List<task.model.QueuedTask> queued(int taskId) {
        List<task.model.QueuedTask> out = new ArrayList<>();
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
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        rv.findViewHolderForAdapterPosition(row).itemView.performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    @Test
    public void aTextTaskExecutedIsStoredAndSent() throws Exception {
        ResponseDeliveryComps stop = stop(1002);
        giveTask(stop, 4, 1);
        try (ActivityController<TaskListActivity> list = openList(stop)) {
            Intent open = tapTask(list.get(), 0);
            assertEquals(SingleTaskActivity.class.getName(), open.getComponent().getClassName());
            try (ActivityController<SingleTaskActivity> task = Robolectric.buildActivity(SingleTaskActivity.class, open).setup()) {
                ((EditText) task.get().findViewById(R.id.valueEdit)).setText("Door code 1234");
                task.get().findViewById(R.id.fab_done).performClick();
                assertTrue(task.get().isFinishing());
            }
        }
        StopSession.awaitSent(() -> !server.rows("ResponseDeliveryTasks", "Route_Id", "101", "Task_Id", "4").isEmpty());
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
        return new boolean[]{((android.widget.CheckBox) item.findViewById(R.id.task_done)).isChecked(),
                ((android.widget.ImageView) item.findViewById(R.id.taskIcon2)).getDrawable() != null};
    }

    /** Stop 1003's return reason (its result held by the server) is ticked and marked sent. */
    @Test
    public void aTaskTheServerHoldsIsTickedAsSent() {
        try (ActivityController<TaskListActivity> list = openList(stop(1003))) {
            assertTrue(state(list.get(), 0)[0]);
            assertTrue(state(list.get(), 0)[1]);
        }
    }

    /**
     * The stand-in's per-product task of stop 1003 (the products of product filter 1) opens its
     * product list; a value given to each of the two products is sent with its product.
     */
    @Test
    public void aPerProductTaskSendsAValuePerProduct() throws Exception {
        ProductsDownloadWorker.enqueue();
        SalesSession.runUniqueWork(ProductsDownloadWorker.TAG);
        try (ActivityController<TaskListActivity> list = openList(stop(1003))) {
            assertFalse(state(list.get(), 1)[0]);
            Intent open = tapTask(list.get(), 1);
            assertEquals(TaskDetailActivity.class.getName(), open.getComponent().getClassName());
            try (ActivityController<TaskDetailActivity> detail = Robolectric.buildActivity(TaskDetailActivity.class, open).setup()) {
                RecyclerView rv = detail.get().findViewById(R.id.recyclerView);
                TestBackend.await(() -> rv.getAdapter().getItemCount() == 2);
                for (int i = 0; i < 2; i++) {
                    rv.measure(0, 0);
                    rv.layout(0, 0, 1000, 2000);
                    rv.findViewHolderForAdapterPosition(i).itemView.performClick();
                    Intent product = shadowOf(detail.get()).getNextStartedActivity();
                    assertTrue(product.getBooleanExtra("isDetailed", false));
                    try (ActivityController<SingleTaskActivity> task = Robolectric.buildActivity(SingleTaskActivity.class, product).setup()) {
                        ((EditText) task.get().findViewById(R.id.valueEdit)).setText((i + 1) + ",5");
                        task.get().findViewById(R.id.fab_done).performClick();
                        assertTrue(task.get().isFinishing());
                        shadowOf(detail.get()).receiveResult(product, android.app.Activity.RESULT_OK, shadowOf(task.get()).getResultIntent());
                    }
                }
                TestBackend.await(() -> ((TaskDetailAdapter) rv.getAdapter()).getModifiedItems().size() == 2);
                rv.measure(0, 0);
                rv.layout(0, 0, 1000, 2000);
                assertEquals("1.5", ((android.widget.TextView) ((android.view.ViewGroup) rv.getChildAt(0)).getChildAt(1)).getText().toString());
                detail.get().findViewById(R.id.fab_done).performClick();
                TestBackend.await(() -> detail.get().isFinishing());
            }
            shadowOf(list.get()).receiveResult(open, android.app.Activity.RESULT_OK, new Intent());
            assertTrue(state(list.get(), 1)[0]);
        }
        StopSession.awaitSent(() -> server.rows("ResponseDeliveryTasks", "Task_Id", "11", "Comp_Id", "3").size() == 3);
        assertEquals("1.5", server.rows("ResponseDeliveryTasks", "Task_Id", "11", "Product_Id", "1").get(0).get("Task_Value").getAsString());
        assertEquals("2.5", server.rows("ResponseDeliveryTasks", "Task_Id", "11", "Product_Id", "3").get(0).get("Task_Value").getAsString());
    }

    private static void execute(Intent open, String value) {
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
        giveTask(stop, 6, 1);
        try (ActivityController<TaskListActivity> list = openList(stop)) {
            Intent open = tapTask(list.get(), 0);
            execute(open, "Left at the back door");
            shadowOf(list.get()).receiveResult(open, android.app.Activity.RESULT_OK, new Intent());

            RecyclerView rv = list.get().findViewById(R.id.recyclerView);
            rv.measure(0, 0);
            rv.layout(0, 0, 1000, 2000);
            assertTrue(((android.widget.CheckBox) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.task_done)).isChecked());
            Intent again = tapTask(list.get(), 0);
            try (ActivityController<SingleTaskActivity> task = Robolectric.buildActivity(SingleTaskActivity.class, again).setup()) {
                assertEquals("Left at the back door", ((EditText) task.get().findViewById(R.id.valueEdit)).getText().toString());
            }
        }
        StopSession.awaitSent(() -> queued(6).isEmpty());
    }

    /** A number task takes a decimal comma as a point and refuses what is not a number. */
    @Test
    public void aNumberTaskRefusesWhatIsNotANumber() throws Exception {
        ResponseDeliveryComps stop = stop(1002);
        giveTask(stop, 5, 2);
        try (ActivityController<TaskListActivity> list = openList(stop)) {
            Intent open = tapTask(list.get(), 0);
            try (ActivityController<SingleTaskActivity> task = Robolectric.buildActivity(SingleTaskActivity.class, open).setup()) {
                ((EditText) task.get().findViewById(R.id.valueEdit)).setText("-.");
                task.get().findViewById(R.id.fab_done).performClick();
                assertFalse(task.get().isFinishing());
                assertTrue(queued(5).isEmpty());
            }
            execute(open, "2,5");
        }
        assertEquals("2.5", queued(5).get(0).getTaskValue());
        StopSession.awaitSent(() -> queued(5).isEmpty());
    }

    /**
     * The sample photo task of stop 1001: the camera opens at once, the photo taken is uploaded to
     * the image store first, then the result is sent with the photo's name.
     */
    @Test
    public void aPhotoTaskUploadsItsPhotoThenSendsTheResult() throws Exception {
        StopPhotosTest.addCamera();
        String name;
        try (ActivityController<TaskListActivity> list = openList(stop(1001))) {
            Intent open = tapTask(list.get(), 0);
            try (ActivityController<SingleTaskActivity> task = Robolectric.buildActivity(SingleTaskActivity.class, open).setup()) {
                name = StopPhotosTest.takePicture(task.get());
                task.get().findViewById(R.id.fab_done).performClick();
                assertTrue(task.get().isFinishing());
            }
        }
        StopSession.awaitSent(() -> server.hasImage(name)
                && !server.rows("ResponseDeliveryTasks", "Route_Id", "101", "Task_Id", "1", "Task_Value", name).isEmpty());
    }
}
