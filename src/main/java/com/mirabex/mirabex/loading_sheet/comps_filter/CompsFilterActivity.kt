/*
 * Lets the user edit a loading-sheet filter, made of a not-loaded-only flag and a warehouse, and
 * hands it back to the calling screen. The starting values come in as intent extras and seed
 * WarehouseViewModel once. The layout binds to that model, and the apply button copies the model's
 * current values into the result intent. There are three ways out: apply returns RESULT_OK with
 * extras, the up arrow cancels, and the clear menu item finishes with result code 2 and no data.
 */
package com.mirabex.mirabex.loading_sheet.comps_filter

import app.adapters.GenericFilterAdapter
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LiveData
import app.binding.WarehouseFormBinding
import com.mirabex.mirabex.R
import com.mirabex.mirabex.baseActivity.BaseActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import app.warehouse.WarehouseViewModel
import java.io.Serializable

class CompsFilterActivity : BaseActivity() {

    private val viewModel: WarehouseViewModel by viewModels()
    private lateinit var binding: WarehouseFormBinding
    private lateinit var fabApply: FloatingActionButton

    private fun clearFilter() {
        // Code 2 is neither RESULT_OK (-1) nor RESULT_CANCELED (0), so the caller can tell this
        // exit apart from both.
        setResult(2)
        finish()
    }

    private fun returnFilterResult() {
        val filter = Intent()
        val filterEmpty: LiveData<Boolean?> = viewModel.checked
        // The extra keys match those read in onCreate, so a caller can pass the returned extras
        // straight back in. If checked was never set, a null Serializable is stored.
        filter.putExtra("EXTRA_LOADING_SHEET_NOT_LOADED_ONLY", filterEmpty.getValue() as Serializable?)
        val warehouse = viewModel.warehouse
        filter.putExtra("EXTRA_LOADING_SHEET_WAREHOUSE", warehouse.value)
        setResult(Activity.RESULT_OK, filter)
        finish()
    }

    private fun initViews() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val ab = supportActionBar
        // The up indicator is replaced with a clear icon, and pressing it cancels rather than
        // navigating up.
        ab!!.setDisplayHomeAsUpEnabled(true)
        ab.setDisplayShowTitleEnabled(false)
        val icon: Drawable = resources.getDrawable(R.drawable.ic_action_select_clear)
        ab.setHomeAsUpIndicator(icon)
        toolbar.setTitle(R.string.filter)
        fabApply = findViewById(R.id.fab_apply)
        fabApply!!.setOnClickListener(View.OnClickListener { v -> onApplyClick(this, v) })

        val spinnerAdapter = GenericFilterAdapter(this, android.R.layout.simple_spinner_item, viewModel.warehouses)
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // The dropdown lists viewModel.warehouses, so initialize must have run before this.
        binding.warehouseInput.setAdapter(spinnerAdapter)
        binding.warehouseInput.setOnItemClickListener(AdapterView.OnItemClickListener { parent, v, pos, id ->
            onWarehouseSelected(this, spinnerAdapter, parent, v, pos, id)
        })
    }

    // --BEGIN_INCLUDE(create)--
    override fun onCreate(savedInstanceState: Bundle?) {
        // binding must be assigned here before initViews, which reads binding.warehouseInput.
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_comps_filter)
        binding.setViewModel(viewModel)
        binding.setLifecycleOwner(this)

        //  avail warehouses
        val availWarehouses: ArrayList<String?>? = intent.getStringArrayListExtra("EXTRA_AVAIL_WAREHOUSES")
        // A missing flag extra defaults to false. A missing warehouse or list extra arrives as
        // null and is passed on unchanged.
        val notLoadedOnly: Boolean = intent.getBooleanExtra("EXTRA_LOADING_SHEET_NOT_LOADED_ONLY", false)
        val warehouse: String? = intent.getStringExtra("EXTRA_LOADING_SHEET_WAREHOUSE")
        //  Initialize the filter only once
        if (!viewModel.isInitialized()) {
            // The view model outlives configuration changes. The guard keeps a recreation from
            // overwriting the user's edits with the original intent values.
            viewModel.initialize(notLoadedOnly, warehouse, availWarehouses)
        }

        // Set up the toolbar, the apply button and the warehouse list
        initViews()
    }
    // --END_INCLUDE(create)--

    // --BEGIN_INCLUDE(menu)--

    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.filter_activity, menu)
        return super.onCreateOptionsMenu(menu)
    }

    // --END_INCLUDE(menu)--

    // --BEGIN_INCLUDE(click_listeners)--

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            android.R.id.home -> {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
            R.id.menu_clear_filter -> clearFilter()
        }
        // super still runs after the result and finish calls; both branches only queue the finish.
        return super.onOptionsItemSelected(item)
    }

    private fun onApplyClick(activity: CompsFilterActivity, v: View?) {
        activity?.returnFilterResult()
    }

    private fun onWarehouseSelected(activity: CompsFilterActivity, spinnerAdapter: GenericFilterAdapter<String>, parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Passing false writes the chosen warehouse text without re-running the list filter on the
        // input.
        activity.binding.warehouseInput.setText(spinnerAdapter.getItem(position) as CharSequence?, false)
    }

    companion object
    // --END_INCLUDE(click_listeners)--
}
