/*
 * Lets the user reorder and delete the stops of a route, then save or discard the changes. The
 * activity binds the view model's LiveData to the header text views and the adapter. The canEdit
 * flag switches the context menu for the list on or off, and canSort attaches or detaches drag
 * support. The listChanged flag enables or disables the done action and decides whether leaving
 * asks for confirmation. Saving waits for a new operationResult and then either finishes with
 * RESULT_OK or turns saving back on and shows the error.
 */
package com.mirabex.mirabex.edit_route

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mirabex.mirabex.ALApp
import com.mirabex.mirabex.R
import com.mirabex.mirabex.baseActivity.BaseActivity
import com.google.android.material.snackbar.Snackbar

import app.editroute.DragHolderCallback
import app.editroute.EditRouteAdapter
import app.editroute.EditRouteViewModel
import app.editroute.RouteDragCallback

class EditRouteActivity : BaseActivity(), DragHolderCallback {

    lateinit var adapter: EditRouteAdapter
    private lateinit var recyclerView: RecyclerView
    /**
     * Built in setupRecyclerView but attached only while canSort is true, so the same helper is
     * attached and detached as that flag changes.
     */
    private var touchHelper: ItemTouchHelper? = null
    lateinit var routeName: TextView
    lateinit var routeDate: TextView
    lateinit var routeInfo: TextView
    lateinit var progressBar: ProgressBar


    val viewModel: EditRouteViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_route)
        setSupportActionBar(findViewById(R.id.toolbar))
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            val icon = getResources().getDrawable(R.drawable.ic_action_select_clear, null)
            supportActionBar!!.setHomeAsUpIndicator(icon)
            supportActionBar!!.setTitle(R.string.title_edit)
        }
        routeName = findViewById(R.id.routeName)
        routeDate = findViewById(R.id.routeDate)
        routeInfo = findViewById(R.id.routeInfo)
        progressBar = findViewById(R.id.progressBar)
        // Must run before the observers below, because the items observer calls
        // adapter.updateItems and the canSort observer uses touchHelper.
        setupRecyclerView()
        viewModel.routeTitle.observe(this) { routeName.text = it }
        viewModel.dateData.observe(this) { routeDate.text = it }
        viewModel.summary.observe(this) { routeInfo.text = it }
        viewModel.items.observe(this) { adapter.updateItems(it) }
        // The viewModels delegate keeps the view model across configuration changes, so loading is
        // skipped when it already reports being initialized.
        if (!viewModel.isInitialized) viewModel.loadRoute(this)
        // Each change of listChanged rebuilds the menu, which runs onPrepareOptionsMenu and
        // refreshes the done item.
        viewModel.listChanged.observe(this) { invalidateOptionsMenu() }
        viewModel.canEdit.observe(this) { canEdit ->
            if (canEdit == true) registerForContextMenu(recyclerView)
            else unregisterForContextMenu(recyclerView)
        }
        viewModel.canSort.observe(this) { canSort ->
            if (canSort == true) touchHelper?.attachToRecyclerView(recyclerView) else touchHelper?.attachToRecyclerView(null)
        }
    }

    private fun setupRecyclerView() {
        adapter = EditRouteAdapter(this)
        recyclerView = findViewById(R.id.recyclerView)
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL)
        // Reverse layout places the first list item at the bottom of the screen and fills upward.
        linearLayoutManager.setReverseLayout(true)
        recyclerView.setLayoutManager(linearLayoutManager)
        recyclerView.setAdapter(adapter)
        val callback = RouteDragCallback(adapter)
        touchHelper = ItemTouchHelper(callback)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.edit_route_activity, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        return if (id == android.R.id.home) {
            confirmExit()
            true
        } else if (id == R.id.action_done) {
            if (ALApp.getInstance().isOnline) {
                submitRoute()
            } else {
                Snackbar.make(recyclerView, R.string.toast_error_no_internet, Snackbar.LENGTH_LONG).show()
            }
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val item = menu.findItem(R.id.action_done)
        item?.let {
            // While listChanged has no value yet, the done item keeps its state from the inflated
            // menu.
            val isEnabled = viewModel.listChanged.value ?: return@let
            it.isEnabled = isEnabled
            // Alpha 130 out of 255 dims the icon to about half, so a disabled done action looks
            // different from an enabled one.
            if (isEnabled) it.icon?.alpha = 255
            else it.icon?.alpha = 130
        }
        return super.onPrepareOptionsMenu(menu)
    }

    private fun submitRoute() {
        progressBar.visibility = View.VISIBLE
        recyclerView.isEnabled = false
        // Clearing listChanged disables the done action while the save runs, which blocks a second
        // submit.
        viewModel.listChanged.postValue(false)
        // LiveData replays its current value to a new observer, so the value held before saving is
        // captured to tell that replay apart from the result of this save.
        val previousResult = viewModel.operationResult.value
        viewModel.operationResult.observe(this) { result ->
            if (previousResult != null && result === previousResult) return@observe
            // Removing the observer after the first new result keeps later results from finishing
            // the screen again.
            viewModel.operationResult.removeObservers(this)
            progressBar.visibility = View.GONE
            recyclerView.isEnabled = true
            // Codes 0 and 4 count as success; anything else re-enables saving and shows the error
            if (result.errorCode != 0 && result.errorCode != 4) {
                viewModel.listChanged.postValue(true)
                showErrorDialog(result.message)
            } else {
                recyclerView.post {
                    // With code 0 the message is replaced by the success string. With code 4 the
                    // message from the result is kept.
                    if (result.errorCode == 0) result.message = getString(R.string.message_edit_route_success)
                    setResult(Activity.RESULT_OK)
                    finishWithResult(result.message)
                }
            }
        }
        viewModel.saveChanges()
    }

    private fun confirmExit() {
        // Unsaved changes get a confirmation dialog. Otherwise the screen closes at once as
        // canceled.
        if (viewModel.listChanged.value == true) {
            AlertDialog.Builder(this, R.style.AntDialogStyle)
                .setTitle(R.string.title_confirmation)
                .setMessage(R.string.question_exit_without_saving)
                .setPositiveButton(R.string.dlg_exit) { _, _ ->
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                }
                .setNegativeButton(R.string.dlg_cancel) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                .show()
        } else {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    /**
     * Both gates read the current flag value, and a null value counts as disabled.
     */
    override val isDragEnabled get() = viewModel.canSort.value == true
    override val isSwipeEnabled get() = viewModel.canEdit.value == true
    override fun onItemSelected(holder: RecyclerView.ViewHolder?) {
        // Does nothing when the holder is null or no touch helper exists.
        holder?.let { touchHelper?.startDrag(it) }
    }

    /**
     * Runs after a drag or swipe ends, so the summary is recomputed once per gesture rather than
     * on every move.
     */
    override fun onItemClear() {
        viewModel.updateSummary()
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        val position: Int
        try {
            // If reading selectedPosition throws, the selection falls through to the default
            // handling without deleting anything.
            position = adapter.selectedPosition
        } catch (e: Exception) {
            return super.onContextItemSelected(item)
        }
        if (item.itemId == R.id.delete) deleteStop(position)
        return super.onContextItemSelected(item)
    }

    private fun deleteStop(position: Int) {
        viewModel.selectItem(position)
    }

    private fun finishWithResult(result: String?) {
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun showErrorDialog(errorMessage: String?) {
        // Shows the error text with a single OK button that only closes the dialog. The screen
        // stays open and saving stays enabled.
        AlertDialog.Builder(this, R.style.AntDialogStyle).setTitle(R.string.error).setMessage(errorMessage).setPositiveButton(R.string.dlg_ok) {
                dialog: DialogInterface, which: Int -> dialog.dismiss() }.show()
    }

}
