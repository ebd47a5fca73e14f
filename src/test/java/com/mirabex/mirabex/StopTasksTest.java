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
import com.mirabex.mirabex.tasks.executing.single.SingleTaskActivity;
import com.mirabex.mirabex.tasks.list.TaskListActivity;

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
        for (ResponseDeliveryComps c : ORM.route_comps.rows) if (c.Pos_Ident == posIdent) return c;
        throw new AssertionError("no stop " + posIdent);
    }

    /** The results of task taskId waiting to be sent. */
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

    /** Every stop's task list shows the tasks its TaskId_List names; over the day, one of each type. */
    @Test
    public void everyStopsTaskListOpensWithItsTasks() throws Exception {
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
                    for (String id : stop.TaskId_List.split(",")) {
                        for (Tasks t : ORM.route_comps.tasks) {
                            if (!id.isEmpty() && t.Task_Id == Integer.parseInt(id)) {
                                named.add(t.Task_Name);
                                types.add(t.TaskType_Id);
                            }
                        }
                    }
                    assertEquals(stop.Comp_Name, named, names);
                }
            }
        }
        assertEquals(java.util.Set.of(1, 2, 3, 4, 5, 6, 7, 8), types);
    }

    /** The text task of stop 1002 (its second); the result updates the task's planned row. */
    @Test
    public void aTextTaskExecutedIsStoredAndSent() throws Exception {
        ResponseDeliveryComps stop = stop(1002);
        try (ActivityController<TaskListActivity> list = openList(stop)) {
            Intent open = tapTask(list.get(), 1);
            assertEquals(SingleTaskActivity.class.getName(), open.getComponent().getClassName());
            try (ActivityController<SingleTaskActivity> task = Robolectric.buildActivity(SingleTaskActivity.class, open).setup()) {
                ((EditText) task.get().findViewById(R.id.valueEdit)).setText("Door code 1234");
                task.get().findViewById(R.id.fab_done).performClick();
                assertTrue(task.get().isFinishing());
            }
        }
        StopSession.awaitSent(() -> !server.rows("ResponseDeliveryTasks", "Task_Id", "4", "Task_Value", "Door code 1234").isEmpty());
        List<JsonObject> sent = server.rows("ResponseDeliveryTasks", "Route_Id", "101", "Task_Id", "4");
        assertEquals(1, sent.size());
        assertEquals(2, sent.get(0).get("Comp_Id").getAsInt());
        assertEquals(1002, sent.get(0).get("Pos_Ident").getAsInt());
        assertEquals("Door code 1234", sent.get(0).get("Task_Value").getAsString());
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
        try (ActivityController<TaskListActivity> list = openList(stop)) {
            Intent open = tapTask(list.get(), 1);
            execute(open, "Left at the back door");
            shadowOf(list.get()).receiveResult(open, android.app.Activity.RESULT_OK, new Intent());

            RecyclerView rv = list.get().findViewById(R.id.recyclerView);
            rv.measure(0, 0);
            rv.layout(0, 0, 1000, 2000);
            assertTrue(((android.widget.CheckBox) rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.task_done)).isChecked());
            Intent again = tapTask(list.get(), 1);
            try (ActivityController<SingleTaskActivity> task = Robolectric.buildActivity(SingleTaskActivity.class, again).setup()) {
                assertEquals("Left at the back door", ((EditText) task.get().findViewById(R.id.valueEdit)).getText().toString());
            }
        }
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
            execute(open, "2,5");
        }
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
                name = StopPhotosTest.takePicture(task.get());
                task.get().findViewById(R.id.fab_done).performClick();
                assertTrue(task.get().isFinishing());
            }
        }
        StopSession.awaitSent(() -> server.hasImage(name)
                && !server.rows("ResponseDeliveryTasks", "Route_Id", "101", "Task_Id", "1", "Task_Value", name).isEmpty());
        assertEquals(1, server.rows("ResponseDeliveryTasks", "Route_Id", "101", "Comp_Id", "1", "Task_Id", "1").size());

        java.io.File local = new java.io.File(androidx.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("IMAGES_PATH", null), name);
        assertTrue(local.delete());
        try (ActivityController<TaskListActivity> list = openList(stop(1001))) {
            try (ActivityController<SingleTaskActivity> task = Robolectric.buildActivity(SingleTaskActivity.class, tapTask(list.get(), 0)).setup()) {
                RecyclerView photos = task.get().findViewById(R.id.recyclerView);
                photos.measure(0, 0);
                photos.layout(0, 0, 1000, 1000);
                TestBackend.await(() -> server.imageRead(name));
            }
        }
    }
}
