/*
 * Screen that shows one task and the input fragment for its type, then returns the entered result
 * to the caller. onCreate reads the intent extras into TaskFormViewModel once, and LiveData
 * observers then drive the title, subtitle, description, menu, done button and the chosen
 * fragment. Tapping the done button either hands the value back in the result Intent or saves it
 * locally and queues SendTasksWorker. Leaving with unsaved changes first asks for confirmation,
 * and every exit path ends in setResult followed by finish.
 */
package com.mirabex.mirabex.tasks.executing.single

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.mirabex.mirabex.R
import com.mirabex.mirabex.workers.queued.SendTasksWorker
import com.google.android.material.floatingactionbutton.FloatingActionButton
import app.common.AppLogger
import date.DateFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import input.InputFragment
import note.NoteFragment
import photos.PhotoFragment
import app.tasks.select.TaskSelectFragment
import app.sign.TaskSignFragment
import app.tasks.TaskFormViewModel
import app.tasks.TaskUiState

/**
 * Экран выполнения одной задачи.
 * Отображает заголовок, описание и фрагмент по типу задачи.
 */
class SingleTaskActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "SingleTaskActivity"
    }

    val viewModel: TaskFormViewModel by viewModels()

    /**
     * The last shown fragment that implements TaskUiState. It stays null for type 0, unknown types
     * and fragments without that interface, and canClose and submitResult depend on that.
     */
    private var taskFragment: TaskUiState? = null
    /**
     * Read from the "isDetailed" extra. When true, the value goes back to the caller in the result
     * Intent instead of being saved and queued for sending.
     */
    private var isDetailed = false

    lateinit var taskDescription: TextView
    lateinit var fabDone: FloatingActionButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Тип задачи 5 (TaskSignFragment) открывается только в портретной ориентации
        if (intent.getIntExtra("TaskType_Id", 0) == 5) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        setContentView(R.layout.activity_single_task)
        initToolbar()
        initViews()
        setupObservers()
        // Read after the observers are registered. It is only used once the user taps done.
        isDetailed = intent.getBooleanExtra("isDetailed", false)
    }

    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        val clearDrawable: Drawable = resources.getDrawable(R.drawable.ic_action_select_clear, null)
        supportActionBar?.setHomeAsUpIndicator(clearDrawable)
    }

    private fun initViews() {
        taskDescription = findViewById(R.id.taskDescription)
        fabDone = findViewById(R.id.fab_done)
        fabDone.setOnClickListener { onDoneClicked(it) }
    }

    private fun setupObservers() {
        // The ViewModel outlives configuration changes such as rotation, so the extras are bound
        // only on the first creation and the current edits are not reset. Missing extras fall back
        // to 0 or null, and to -1 for Product_Id.
        if (!viewModel.isInitialized()) {
            val taskId = intent.getIntExtra("Task_Id", 0)
            val taskName = intent.getStringExtra("Task_Name")
            val taskDesc = intent.getStringExtra("Task_Desc")
            val taskTypeId = intent.getIntExtra("TaskType_Id", 0)
            val taskTypeName = intent.getStringExtra("TaskType_Name")
            val taskCategoryName = intent.getStringExtra("TaskCategory_Name")
            val routeId = intent.getIntExtra("Route_Id", 0)
            val posIdent = intent.getIntExtra("EXTRA_POS_IDENT", 0)
            val compId = intent.getIntExtra("Comp_Id", 0)
            val compName = intent.getStringExtra("Comp_Name")
            val taskValue = intent.getStringExtra("task_value")
            val isExecuted = intent.getIntExtra("executed", 0)
            val productId = intent.getIntExtra("Product_Id", -1)
            val productName = intent.getStringExtra("Product_Name")

            viewModel.bindTask(
                taskId, taskName, taskDesc,
                taskTypeId, taskTypeName, taskCategoryName,
                routeId, posIdent,
                compId, compName,
                taskValue, isExecuted,
                productId, productName
            )
        }

        viewModel.taskKind.observe(this) { onTaskTypeChanged(it) }
        viewModel.title.observe(this) { updateTitle(it) }
        viewModel.comment.observe(this) { updateSubtitle(it) }
        viewModel.address.observe(this) { updateDescription(it) }
        viewModel.sortOrder.observe(this) { refreshOptionsMenu(it) }
        viewModel.changed.observe(this) { updateDoneButton(it) }
    }

    /**
     * The argument is ignored. showTypeFragment reads taskKind.value again.
     */
    private fun onTaskTypeChanged(taskType: Int?) {
        showTypeFragment()
    }

    private fun showTypeFragment() {
        var fragment: Fragment? = null
        val taskType = viewModel.taskKind.value

        // Тип задачи определяет фрагмент ввода значения; для типа 0 фрагмента нет
        when (taskType) {
            0 -> {}
            1 -> fragment = InputFragment.newInstance(InputFragment.Kind.TEXT)
            2 -> fragment = InputFragment.newInstance(InputFragment.Kind.NUMBER_DECIMAL)
            3 -> fragment = DateFragment()
            4 -> fragment = PhotoFragment.newInstance()
            5 -> fragment = TaskSignFragment()
            6 -> fragment = TaskSelectFragment.newInstance(false)
            7 -> fragment = NoteFragment()
            8 -> fragment = TaskSelectFragment.newInstance(true)
            else -> {
                val error = "Unknown task type: ${viewModel.taskKind.value}"
                Toast.makeText(this, error, Toast.LENGTH_LONG).show()
                AppLogger.logError(TAG, RuntimeException(error))
            }
        }

        // The fragment replaces whatever is in the container. taskFragment is kept unchanged when
        // nothing is created, so a type 0 or unknown value leaves any earlier reference in place.
        fragment?.let {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.container, it, it.tag)
                .commit()
            if (it is TaskUiState) {
                taskFragment = it
            }
        }
    }

    private fun updateTitle(title: String?) {
        supportActionBar?.title = title
    }

    private fun updateSubtitle(subtitle: String?) {
        supportActionBar?.subtitle = subtitle
    }

    private fun updateDescription(description: String?) {
        // Null and "" both show the placeholder string.
        if (TextUtils.isEmpty(description)) {
            taskDescription.setText(R.string.task_empty_description)
        } else {
            taskDescription.text = description
        }
    }

    /**
     * The sort order value is not used. Invalidating makes the system rebuild the options menu.
     */
    private fun refreshOptionsMenu(sortOrder: Int?) {
        invalidateOptionsMenu()
    }

    /**
     * The done button is enabled only while the ViewModel reports unsaved changes.
     */
    private fun updateDoneButton(hasChanges: Boolean) {
        fabDone.isEnabled = hasChanges
    }

    private fun onDoneClicked(view: View) {
        try {
            submitResult()
        } catch (e: Exception) {
            AppLogger.logError(TAG, e)
            Toast.makeText(this, e.message, Toast.LENGTH_LONG).show()
        }
    }

    private fun submitResult() {
        // Any Throwable here is logged and shown as a toast, and the activity stays open.
        try {
            if (canClose()) {
                val resultIntent = Intent()
                // The task id is always returned, so the caller knows which task the result
                // belongs to.
                resultIntent.putExtra("Task_Id", viewModel.taskId)

                if (isDetailed) {
                    val valueJsonString = viewModel.selectValueForType()
                    resultIntent.putExtra("Task_Value", valueJsonString)
                } else {
                    // The field is copied to a local so the null check and the call use the same
                    // reference.
                    val fragment = taskFragment
                    // With a TaskUiState fragment, only its isReadOnly() is called here. Without
                    // one, the ViewModel saves the task itself. Both paths then queue
                    // SendTasksWorker.
                    if (fragment != null) {
                        fragment.isReadOnly()
                    } else {
                        viewModel.saveTask()
                    }
                    SendTasksWorker.enqueue(this)
                }

                setResult(RESULT_OK, resultIntent)
                finish()
            }
        } catch (ex: Throwable) {
            AppLogger.logError(TAG, ex)
            Toast.makeText(this, ex.message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Returns what the current TaskUiState fragment's isBusy() reports, or true when no such
     * fragment was shown.
     */
    private fun canClose(): Boolean = taskFragment?.isBusy() ?: true

    /**
     * super is not called, so the system back action no longer finishes the activity directly and
     * goes through the unsaved-changes check.
     */
    override fun onBackPressed() {
        handleBackNavigation()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's clear icon (android.R.id.home) behaves exactly like the back button.
        return if (item.itemId == android.R.id.home) {
            handleBackNavigation()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    private fun handleBackNavigation() {
        // Only an explicit true shows the dialog. Null or false exits at once with
        // RESULT_CANCELED.
        if (viewModel.changed.value == true) {
            showExitConfirmation()
        } else {
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    private fun showExitConfirmation() {
        // These bound method references match the DialogInterface.OnClickListener signature
        // (dialog, which).
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.title_confirmation)
            .setMessage(R.string.question_exit_without_saving)
            .setPositiveButton(R.string.dlg_exit_without_save, ::onExitConfirmed)
            .setNegativeButton(R.string.dlg_cancel, ::dismissDialog)
            .show()
    }

    private fun dismissDialog(di: DialogInterface, i: Int) {
        di.dismiss()
    }

    /**
     * Confirming discards the edits. The activity cancels and finishes without saving or queuing
     * anything.
     */
    private fun onExitConfirmed(di: DialogInterface, i: Int) {
        di.dismiss()
        setResult(RESULT_CANCELED)
        finish()
    }
}
