package com.mirabex.mirabex.tasks.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirabex.al_classes.types.Position_Task;
import com.mirabex.al_classes.types.ResponseDeliveryComps;
import com.mirabex.al_classes.types.Tasks;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.R;
import com.mirabex.mirabex.tasks.executing.detail.TaskDetailActivity;
import com.mirabex.mirabex.tasks.executing.single.SingleTaskActivity;

import java.util.ArrayList;
import java.util.List;

import app.common.AppLogger;
import tasks.TaskRepository;

/**
 * Lists the tasks of one stop of the current route (extras EXTRA_COMP_ID and EXTRA_POS_IDENT)
 * with the state the task store keeps for each, and opens the tapped task in SingleTaskActivity
 * (TaskDetailActivity for a task done per product).
 * Replaces the deprecated TasksActivity.
 */
public class TaskListActivity extends AppCompatActivity {

    private static final String TAG = "TaskListActivity";

    /** Request code of SingleTaskActivity and TaskDetailActivity; a saved task redraws the list. */
    private static final int REQUEST_TASK = 10;

    private ResponseDeliveryComps comp;
    private TaskRepository taskRepository;
    private final List<TaskRow> rows = new ArrayList<>();
    private TaskAdapter adapter;

    /** One task of the stop: its position entry and its catalogue entry. */
    private static class TaskRow {
        final Position_Task position;
        final Tasks task;

        TaskRow(Position_Task position, Tasks task) {
            this.position = position;
            this.task = task;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.task_list_title);
        }

        int compId = getIntent().getIntExtra("EXTRA_COMP_ID", 0);
        int posIdent = getIntent().getIntExtra("EXTRA_POS_IDENT", 0);
        comp = findComp(compId, posIdent);
        // Without the stop (the route is no longer in memory) there is nothing to list.
        if (comp == null) {
            Toast.makeText(this, R.string.toast_error_no_comp_data, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(comp.Comp_Name);
        }

        taskRepository = ALApp.getInstance().getComponentHolder().getTaskRepository();
        loadRows();

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new TaskAdapter();
        recyclerView.setAdapter(adapter);

        TextView emptyText = findViewById(R.id.emptyText);
        emptyText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The stop of the current route with this comp and position; null when there is none. */
    private ResponseDeliveryComps findComp(int compId, int posIdent) {
        if (ORM.route_comps == null || ORM.route_comps.rows == null) {
            return null;
        }
        for (ResponseDeliveryComps c : ORM.route_comps.rows) {
            if (c.Comp_Id == compId && c.Pos_Ident == posIdent) {
                return c;
            }
        }
        return null;
    }

    /** The catalogue entry of the task; null when the route's catalogue lacks it. */
    private Tasks findTask(int taskId) {
        for (Tasks t : ORM.route_comps.tasks) {
            if (t.Task_Id == taskId) {
                return t;
            }
        }
        return null;
    }

    /**
     * One row per task id (a per-product task has one entry per product). A task missing from the
     * catalogue is left out and logged.
     */
    private void loadRows() {
        rows.clear();
        if (comp.Task_List == null) {
            return;
        }
        List<Integer> seen = new ArrayList<>();
        for (Position_Task pt : comp.Task_List) {
            if (seen.contains(pt.Task_Id)) {
                continue;
            }
            seen.add(pt.Task_Id);
            Tasks task = findTask(pt.Task_Id);
            if (task == null) {
                AppLogger.logError(TAG, new IllegalStateException("Task " + pt.Task_Id + " not in the route's tasks"));
                continue;
            }
            rows.add(new TaskRow(pt, task));
        }
    }

    /** Opens the task with the extras SingleTaskActivity reads. */
    private void openTask(TaskRow row) {
        Intent intent = new Intent(this, row.task.TaskDetail_Id != 0 ? TaskDetailActivity.class : SingleTaskActivity.class);
        intent.putExtra("Task_Id", row.task.Task_Id);
        intent.putExtra("Task_Name", row.task.Task_Name);
        intent.putExtra("Task_Desc", row.task.Task_Desc);
        intent.putExtra("TaskType_Id", row.task.TaskType_Id);
        intent.putExtra("TaskType_Name", row.task.TaskType_Name);
        intent.putExtra("TaskCategory_Name", row.task.TaskCategory_Name);

        intent.putExtra("Route_Id", comp.Route_Id);
        intent.putExtra("EXTRA_POS_IDENT", comp.Pos_Ident);
        intent.putExtra("Comp_Id", comp.Comp_Id);
        intent.putExtra("Comp_Name", comp.Comp_Name);

        // The value the server holds; a value saved on the device overrides it in the task screen.
        intent.putExtra("task_value", row.position.Task_Value);
        intent.putExtra("executed", row.position.TaskStatus_Id);
        startActivityForResult(intent, REQUEST_TASK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The states are read again when the rows are bound; the route screen reloads on return.
        if (requestCode == REQUEST_TASK && resultCode == RESULT_OK) {
            adapter.notifyDataSetChanged();
            setResult(RESULT_OK);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class TaskAdapter extends RecyclerView.Adapter<TaskHolder> {

        @Override
        public TaskHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.task, parent, false);
            return new TaskHolder(view);
        }

        @Override
        public void onBindViewHolder(TaskHolder holder, int position) {
            holder.bind(rows.get(position));
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }

    private class TaskHolder extends RecyclerView.ViewHolder {
        private final ImageView typeIcon;
        private final ImageView priorityIcon;
        private final TextView nameText;
        private final TextView descText;
        private final ImageView sentIcon;
        private final CheckBox doneCheck;

        TaskHolder(View view) {
            super(view);
            typeIcon = view.findViewById(R.id.taskIcon);
            priorityIcon = view.findViewById(R.id.task_priority);
            nameText = view.findViewById(R.id.task_name);
            descText = view.findViewById(R.id.task_desc);
            sentIcon = view.findViewById(R.id.taskIcon2);
            doneCheck = view.findViewById(R.id.task_done);
            // The box only shows the state; a tap anywhere on the row opens the task.
            doneCheck.setClickable(false);
            doneCheck.setFocusable(false);
        }

        void bind(TaskRow row) {
            nameText.setText(row.task.Task_Name);
            descText.setText(row.task.Task_Desc);

            // Same icons as the older list; other types show none.
            int typeRes = 0;
            switch (row.task.TaskType_Id) {
                case 1:
                    typeRes = R.drawable.ic_comment_text;
                    break;
                case 2:
                    typeRes = R.drawable.ic_numeric;
                    break;
                case 3:
                    typeRes = R.drawable.ic_calendar_clock;
                    break;
                case 4:
                    typeRes = R.drawable.ic_camera;
                    break;
                case 5:
                    typeRes = R.drawable.ic_pen;
                    break;
            }
            typeIcon.setImageResource(typeRes);

            int priorityRes = 0;
            switch (row.task.TaskPriority_Id) {
                case 0:
                    priorityRes = R.drawable.tsk_pr_lw;
                    break;
                case 1:
                    priorityRes = R.drawable.tsk_pr_mid;
                    break;
                case 2:
                    priorityRes = R.drawable.tsk_pr_hg;
                    break;
            }
            priorityIcon.setImageResource(priorityRes);

            // -1: not done, 0: done and not sent yet, 1: done and sent
            int status = taskRepository.getComponentStatus(comp, row.task.Task_Id);
            doneCheck.setChecked(status >= 0);
            sentIcon.setImageResource(status == 1 ? R.drawable.dg_w2 : 0);

            itemView.setOnClickListener(v -> openTask(row));
        }
    }
}
