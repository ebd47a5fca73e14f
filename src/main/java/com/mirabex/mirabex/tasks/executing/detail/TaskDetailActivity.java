/*
 * Shows the products of one per-product task and collects a value for each. onCreate loads the
 * task from the task repository, builds the two-column adapter, wires it to TaskDetailViewModel's
 * LiveData, and then calls initialize with a TaskIdentifier built from the intent extras. A tapped
 * row records productId and opens SingleTaskActivity. The Task_Value it returns goes to
 * viewModel.saveResult, and pairs arriving on the selected LiveData reach the adapter through
 * updateResult. Done hands the adapter's modified items to the view model. The screen finishes
 * only after the loading LiveData reports true, having queued SendTasksWorker and set RESULT_OK.
 */
package com.mirabex.mirabex.tasks.executing.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirabex.al_classes.md.MetaField;
import com.mirabex.al_classes.types.Tasks;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.R;
import com.mirabex.mirabex.tasks.executing.data.DetailItemWithTaskResult;
import com.mirabex.mirabex.tasks.executing.single.SingleTaskActivity;
import com.mirabex.mirabex.workers.queued.SendTasksWorker;

import java.util.ArrayList;
import java.util.List;

import app.task.TaskIdentifier;
import app.taskdetail.TaskDetailViewModel;
import task.detail.TaskDetailAdapter;

/**
 * A task done per product (one with a TaskDetail_Id): the task's products with their results.
 * A product tapped opens SingleTaskActivity in its detailed mode, which hands the value back; the
 * value is kept through TaskDetailViewModel, and Done stores the changed results and queues them
 * to be sent with the other task results. TaskListActivity starts it with the extras it gives
 * SingleTaskActivity.
 */
public class TaskDetailActivity extends AppCompatActivity {

    /**
     * Kept apart from TaskListActivity's request code 10; onActivityResult acts only on this code,
     * so results of any other request are ignored.
     */
    private static final int REQUEST_PRODUCT = 11;

    private TaskDetailViewModel viewModel;
    private TaskDetailAdapter adapter;
    /** the product whose value SingleTaskActivity was opened for */
    private int productId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("Task_Name"));
        getSupportActionBar().setSubtitle(getIntent().getStringExtra("Comp_Name"));
        if (savedInstanceState != null) {
            // Restored because the activity can be recreated while SingleTaskActivity is open;
            // without it the returned value would be saved under product 0, the field's default.
            productId = savedInstanceState.getInt("Product_Id");
        }

        Tasks task = ALApp.getInstance().getComponentHolder().getTaskRepository()
                .getTask(getIntent().getIntExtra("Task_Id", 0));
        // openProduct is the row tap callback; the adapter is built before the observers below so
        // that setItems and updateResult always have an adapter to reach.
        adapter = new TaskDetailAdapter(fields(), task.TaskType_Id, this::openProduct, null, null);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);

        viewModel = new ViewModelProvider(this).get(TaskDetailViewModel.class);
        // The observers are tied to this activity's lifecycle, so they stop when it is destroyed
        // and receive the last value again after a recreation.
        viewModel.getDetailItemsLiveData().observe(this, adapter::setItems);
        viewModel.getSelectedLiveData().observe(this, selected -> {
            if (selected != null) {
                adapter.updateResult(selected.first, selected.second);
            }
        });
        // set once the changed results are stored
        viewModel.getLoadingLiveData().observe(this, stored -> {
            // Boolean.TRUE.equals is false for both null and false, so only a true value queues
            // the send, sets RESULT_OK for TaskListActivity to redraw its list, and closes the
            // screen.
            if (Boolean.TRUE.equals(stored)) {
                SendTasksWorker.enqueue(this);
                setResult(RESULT_OK);
                finish();
            }
        });
        // the products: all those of the task's product filters (1) when Add_all is set, else
        // the stop's products (2)
        TaskIdentifier identifier = new TaskIdentifier(getIntent().getIntExtra("Route_Id", 0),
                getIntent().getIntExtra("EXTRA_POS_IDENT", 0), getIntent().getIntExtra("Comp_Id", 0),
                task.Task_Id, task.TaskType_Id, task.Add_all ? 1 : 2);
        viewModel.initialize(identifier, task.ProductFilterId_List, true, task.values);

        findViewById(R.id.fab_done).setOnClickListener(v -> storeResults());
    }

    /** The columns of a product's row: its name and the task's value. */
    private static List<MetaField> fields() {
        // Each column gets width 160, and the order of the names is the order of the row's
        // columns, with the product name first.
        List<MetaField> fields = new ArrayList<>();
        for (String name : new String[]{"Product_Name", "Task_Value"}) {
            MetaField field = new MetaField();
            field.name = name;
            field.width = 160;
            fields.add(field);
        }
        return fields;
    }

    private void openProduct(int id, DetailItemWithTaskResult item) {
        productId = id;
        // Copying the incoming intent carries every extra TaskListActivity gave (Task_Id,
        // Route_Id, Comp_Id and the rest) on to SingleTaskActivity; only the target class changes,
        // and task_value below replaces the task-wide value with this product's result.
        Intent intent = new Intent(getIntent()).setClass(this, SingleTaskActivity.class);
        intent.putExtra("isDetailed", true);
        intent.putExtra("Product_Id", id);
        intent.putExtra("Product_Name", item.getData().getName());
        intent.putExtra("task_value", item.getTaskResult());
        startActivityForResult(intent, REQUEST_PRODUCT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen or missing data leaves the product's result untouched; the raw value
        // is passed as null, so only the text comes back.
        if (requestCode == REQUEST_PRODUCT && resultCode == RESULT_OK && data != null) {
            viewModel.saveResult(productId, data.getStringExtra("Task_Value"), null);
        }
    }

    private void storeResults() {
        List<DetailItemWithTaskResult> changed = adapter.getModifiedItems();
        // With nothing changed the screen closes without RESULT_OK, so TaskListActivity does not
        // redraw; otherwise the finish waits for the loading observer set up in onCreate.
        if (changed.isEmpty()) {
            finish();
        } else {
            viewModel.loadDetailItems(changed);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("Product_Id", productId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen without calling storeResults, so results changed here but not
        // stored are not queued.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
