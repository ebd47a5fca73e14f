/*
 * Shows the tasks of the current route component as a list and launches TaskExecActivity for them.
 * onCreate picks the component at ORM.CurrentRouteCompPosition, and showAllTaskList adds one row
 * per Position_Task. Each row's task is found in ORM.route_comps.tasks and checked against the
 * local tasks table to mark it executed. Tapping a row starts execution with request code 10, and
 * a RESULT_OK result rebuilds the list. A long press deletes the saved row and sends a "deleted"
 * edit through AL.ResponseDeliveryTasks_Edit.
 */
package com.mirabex.mirabex;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.database.DatabaseHelper;

import com.mirabex.al_classes.types.Position_Task;
import com.mirabex.al_classes.types.ResponseDeliveryComps;
import com.mirabex.al_classes.types.Tasks;

@Deprecated
public class TasksActivity extends Activity {

    /**
     * Component whose tasks are shown; set in onCreate and read by every row listener.
     */
    private ResponseDeliveryComps comp;
    /**
     * Value column of the last tasks row read while building the list; later rows overwrite it.
     */
    String task_value;
    /**
     * Database handle shared by the list builder and the delete dialog; each opens it before use
     * and closes it in finally.
     */
    SQLiteDatabase dbAnt;

    /**
     * Linear search of the route's task catalogue by id; returns null when nothing matches, which
     * the caller reports through showError.
     */
    private Tasks getTask(int task_id) {
        for (Tasks c : ORM.route_comps.tasks) {
            if (c.Task_Id == task_id)
                return c;
        }
        return null;
    }

    /**
     * Rebuilds the whole screen and replaces the content view, so a second call discards earlier
     * rows and listeners. task_id is only compared with -1: -1 allows a lone unexecuted task to
     * open automatically, and any other value prevents it.
     */
    private void showAllTaskList(int task_id) {


            LayoutInflater inflater = getLayoutInflater();
            if (inflater == null)
                return;
            View outer_row = inflater.inflate(R.layout.activity_task, null);
            if (outer_row == null)
                return;

            // With no component or task list, the empty outer layout is still shown.
            if (comp != null && comp.Task_List != null) {
                LinearLayout layout = outer_row.findViewById(R.id.tasks);

                for (int i = 0; i < comp.Task_List.size(); i++) {

                    int sizeofList = comp.Task_List.size();

                    View row = inflater.inflate(R.layout.task, null);
                    final Position_Task pt = comp.Task_List.get(i);

                    // The row and its widgets carry the Position_Task as tag, so listeners can
                    // recover it from the clicked view.
                    row.setTag(pt);

                    final Tasks task = getTask(pt.Task_Id);

                    // A missing catalogue entry reports an error and skips only that row; the loop
                    // goes on.
                    if (task == null)
                        showError(null);
                    else {
                        TextView name = row.findViewById(R.id.task_name);
                        name.setTag(pt);
                        name.setText(task.Task_Name);

                        TextView desc = row.findViewById(R.id.task_desc);

                        ImageView task_img = row.findViewById(R.id.taskIcon);
                        // The type icon is drawn as background; type ids outside 1 to 5 get no
                        // icon.
                        task_img.setImageResource(0);
                        switch (task.TaskType_Id) {
                            case 1:
                                task_img.setBackgroundResource(R.drawable.ic_comment_text);
                                break;
                            case 2:
                                task_img.setBackgroundResource(R.drawable.ic_numeric);
                                break;
                            case 3:
                                task_img.setBackgroundResource(R.drawable.ic_calendar_clock);
                                break;
                            case 4:
                                task_img.setBackgroundResource(R.drawable.ic_camera);
                                break;
                            case 5:
                                task_img.setBackgroundResource(R.drawable.ic_pen);
                                break;
                        }

                        desc.setTag(pt);
                        desc.setText(task.Task_Desc);

                        final ImageView task_img2 = row.findViewById(R.id.taskIcon2);
                        task_img2.setImageResource(0);

                        ImageView task_priority = row.findViewById(R.id.task_priority);
                        task_priority.setTag(pt);
                        // Priority ids other than 0, 1 and 2 leave this image empty.
                        switch (task.TaskPriority_Id) {
                            case 0:
                                task_priority.setImageResource(R.drawable.tsk_pr_lw);
                                break;
                            case 1:
                                task_priority.setImageResource(R.drawable.tsk_pr_mid);
                                break;
                            case 2:
                                task_priority.setImageResource(R.drawable.tsk_pr_hg);
                                break;
                        }
                        final CheckBox task_done = row.findViewById(R.id.task_done);

                        // A writable database is opened and closed once per row, so n tasks mean n
                        // open/close cycles.
                        DatabaseHelper dbHelper = (DatabaseHelper) app.database.DatabaseManager.getInstance().getOpenHelper();
                        final SQLiteDatabase db = dbAnt = dbHelper.openWritableDatabase();

                        try {
                            db.beginTransaction();

                            String query = " SELECT Task_value,Task_sended FROM tasks WHERE  id =?";
                            // Composite key of route, position, task and component ids, e.g. 5,
                            // 12, 3, 7 gives "5_12_3_7"; the delete dialog builds the same key.
                            String taskKey = comp.Route_Id + "_" + comp.Pos_Id + "_" + task.Task_Id + "_" + comp.Comp_Id;
                            Log.d("ant", "Запрос задачи" + query);
                            Cursor cursor = dbAnt.rawQuery(query, new String[]{taskKey});

                            // Any stored row marks the task executed in memory; a second column
                            // equal to 1 also sets the extra icon.
                            if (cursor.getCount() > 0) {
                                while (cursor.moveToNext()) {
                                    pt.TaskStatus_Id = 1;
                                    Log.d("ant", "Задача уже выполнена " + pt.Task_Value);
                                    task_value = cursor.getString(0);
                                    int mNumber = Integer.parseInt(cursor.getString(1));

                                    if (mNumber == 1)
                                        task_img2.setImageResource(R.drawable.dg_w2);


                                }

                            }
                            cursor.close();
                            // Without this call, endTransaction would roll the transaction back.
                            db.setTransactionSuccessful();
                        } catch (SQLException e) {
                            Log.e(getClass().toString(), e.getMessage());
                            logError("erorr get executed task from db", e);
                        } finally {
                            db.endTransaction();
                            db.close();
                        }

                        // a single not yet executed task is opened right away on first display
                        if (pt.TaskStatus_Id == 0)
                        {
                            // For example, one task with the -1 from onCreate opens at once, while
                            // the 0 passed by onRestoreInstanceState does not.
                            if ((sizeofList == 1) && (task_id == -1)){
                                startTask(comp,task,pt);
                            }
                        }

                        // A tap opens the executor whether or not the task is done; the status
                        // goes along as the "executed" extra.
                        row.setOnClickListener(v -> startTask(comp, task, pt));

                        row.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override

                            public boolean onLongClick(View view) {
                                try {
                                    // Only the positive button touches the database; cancel just
                                    // closes the dialog.
                                    AlertDialog.Builder dlg = new AlertDialog.Builder(TasksActivity.this);
                                    dlg.setIcon(R.mipmap.ic_launcher)
                                            .setCancelable(true)
                                            .setMessage(getResources().getString(R.string.task_del_title))
                                            .setNegativeButton(getResources().getString(R.string.dlg_cancel),new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            })

                                            .setPositiveButton(getResources().getString(R.string.dlg_yes), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {

                                                    DatabaseHelper dbHelper = (DatabaseHelper) app.database.DatabaseManager.getInstance().getOpenHelper();
                                                    dbAnt = dbHelper.openWritableDatabase();

                                                    try {
                                                        dbAnt.beginTransaction();

                                                        String delete_tasks = " DELETE FROM tasks WHERE  id =?";
                                                        dbAnt.execSQL(delete_tasks, new Object[]{comp.Route_Id + "_" + comp.Pos_Id + "_" + task.Task_Id + "_" + comp.Comp_Id});
                                                        ResponseDeliveryComps ev = new ResponseDeliveryComps();
                                                        ev.Route_Id = comp.Route_Id;
                                                        ev.Pos_Id = comp.Pos_Id;
                                                        ev.Comp_Id = comp.Comp_Id;

                                                        Position_Task edited_task = new Position_Task();
                                                        edited_task.Task_Id = task.Task_Id;
                                                        // The server receives the literal value "deleted"
                                                        // with status 0, and resetting pt means the next tap
                                                        // passes executed 0.
                                                        edited_task.Task_Value = "deleted";
                                                        edited_task.TaskStatus_Id = 0;
                                                        pt.TaskStatus_Id=0;
                                                        AL.ResponseDeliveryTasks_Edit(comp, edited_task);

                                                        // Unchecks this row in place without rebuilding the
                                                        // list.
                                                        task_done.setChecked(false);
                                                        dbAnt.setTransactionSuccessful();
                                                    } catch (SQLException e) {
                                                        Log.e(getClass().toString(), e.getMessage());
                                                        logError("erorr get executed task from db", e);
                                                    } finally {
                                                        dbAnt.endTransaction();
                                                        dbAnt.close();
                                                    }

                                                    dialog.cancel();
                                                }
                                            });

                                    AlertDialog dialog = dlg.create();
                                    dialog.show();
                                    TextView msg = dialog.findViewById(android.R.id.message);

                                    msg.setGravity(Gravity.CENTER);

                                } catch (Exception e) {
                                    Log.e(getClass().toString(), e.getMessage());
                                    logError("cant create dialog", e);
                                }
                                // Errors while building or showing the dialog are logged, and the
                                // long press still counts as handled.
                                return true;
                            }


                        });

                        task_done.setTag(pt);
                        // The checked state mirrors the status read from the database, where 0
                        // means not executed.
                        task_done.setChecked(pt.TaskStatus_Id != 0);

                        task_done.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Position_Task edited_task = (Position_Task) v.getTag();

                                CheckBox cb = (CheckBox) v;
                                // Undoes the toggle the click just made, so the box keeps showing
                                // pt's status; the tagged Position_Task is then sent unchanged.
                                if (pt.TaskStatus_Id == 0)
                                    cb.setChecked(false);
                                else
                                    cb.setChecked(true);
                                AL.ResponseDeliveryTasks_Edit(comp, edited_task);

                            }
                        });

                        layout.addView(row);

                    }
                }
            }

            // Replaced even when no rows were added.
            setContentView(outer_row);

        }



    /**
     * Null selects the default no-data text, which is posted with message code 14 to the Handler
     * from AL.getHandler(); it is dropped if that returns null.
     */
    private void showError(String errorDesc) {
        try {
            if (errorDesc == null)
                errorDesc = getResources().getString(R.string.toast_error_no_comp_data);

            Handler handler = AL.getHandler();
            if (handler != null)
                handler.obtainMessage(14, errorDesc).sendToTarget();
        } catch (Exception e) {
            Log.e(getClass().toString(), e.getMessage());
            logError("erorr cant show erorr", e);
        }
    }

    /**
     * Sends the position as EXTRA_POS_IDENT; the result comes back to onActivityResult under
     * request code 10.
     */
    private void startTask(ResponseDeliveryComps comp, Tasks task, Position_Task pt) {
        Intent i = new Intent(ALApp.getInstance(), TaskExecActivity.class);

        i.putExtra("Task_Id", task.Task_Id);
        i.putExtra("Task_Name", task.Task_Name);
        i.putExtra("Task_Desc", task.Task_Desc);
        i.putExtra("TaskType_Id", task.TaskType_Id);
        i.putExtra("TaskType_Name", task.TaskType_Name);
        i.putExtra("TaskCategory_Name", task.TaskCategory_Name);

        i.putExtra("Route_Id", comp.Route_Id);
        i.putExtra("EXTRA_POS_IDENT",comp.Pos_Ident);
        i.putExtra("Comp_Id", comp.Comp_Id);
        i.putExtra("Comp_Name", comp.Comp_Name);

        i.putExtra("executed",pt.TaskStatus_Id);
        startActivityForResult(i, 10);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result with data rebuilds the list, so changes made in the executor
        // are re-read from the database; a returned Task_Id other than -1 suppresses auto-opening.
        if ((requestCode == 10) && (resultCode == RESULT_OK) ) {
            if (data != null)
                showAllTaskList(data.getIntExtra("Task_Id", -1));
        }
        else {
            if (resultCode == Activity.RESULT_CANCELED) {
                Log.d("ant", "Canceled");
            }
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        int task_id=-1;
        try {
            // An out-of-range position throws here; that, or a missing component or task list,
            // ends in showError and leaves no content view set.
            comp = ORM.route_comps.rows.get(ORM.CurrentRouteCompPosition);
            if ((comp == null) || (comp.Task_List == null)) {
                throw new Exception(getString(R.string.toast_error_no_comp_data));
            }
        } catch (Exception e) {
            showError(e.getMessage());
            return;
        }

        showAllTaskList(task_id);
    }

    @Override

    public boolean onOptionsItemSelected (MenuItem item){

        // The Up arrow just finishes the activity.
        if (item.getItemId() == android.R.id.home) {

            finish();
            return true;
        }

        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d("ant", "восстановили");
        // Rebuilds without the automatic opening, which onCreate has already handled.
        showAllTaskList(0);
    }

    /**
     * Errors go to the server tagged with this class name.
     */
    private void logError(String theError, Throwable e) {
        AL.LogErrorToServer("TasksActivity", theError, e);
    }




}
