/*
 * Lets the user choose a product group, tick product filters and set mode-dependent options, then
 * hands the choices back to the calling activity as Intent extras. onCreate reads the caller's
 * extras and initializes FilterViewModel only if it is not yet initialized, so edits kept in the
 * view model across recreation are not overwritten. The activity then binds the views and observes
 * the view model's LiveData, whose observers rebuild the group dropdown and the filter checkboxes.
 * Each checkbox writes its state into its Mobi_ProductFilter and asks the view model to
 * recalculate. The activity finishes with RESULT_OK and extras on apply, RESULT_CANCELED on home,
 * or result code 2 on clear.
 */
package com.mirabex.mirabex.productsFilter

import productfilter.FilterMode
import app.valrivo.FilterViewModel
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import app.adapters.GenericFilterAdapter
import app.binding.OptionsFormBinding
import app.common.AppLogger
import com.mirabex.al_classes.types.Mobi_ProductFilter
import com.mirabex.al_classes.types.Mobi_ProductGroup
import com.mirabex.mirabex.R
import com.mirabex.mirabex.baseActivity.BaseActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton

class ProductsFilterActivityNew : BaseActivity(){

    /**
     * Only shown in LOADING_SHEET_PRODUCTS mode; the two zero-quantity and zero-stock boxes are
     * only shown in ORDER_PRODUCTS mode.
     */
    private lateinit var notLoadedCheckBox: CheckBox

    /**
     * Used as a dropdown: its text mirrors the selected group's name rather than being free input.
     */
    private lateinit var groupsSpinner: AutoCompleteTextView
    /**
     * Holds one inflated checkbox per filter and is emptied and rebuilt on every filters emission.
     */
    private lateinit var filtersContainer: LinearLayout
    private lateinit var showZeroQtyCheckBox: CheckBox
    private lateinit var hideZeroStockCheckBox: CheckBox
    private lateinit var applyButton: FloatingActionButton
    private lateinit var counterView: TextView

    /**
     * Obtained through viewModels(), so it outlives configuration changes; onCreate relies on that
     * through getInitialized().
     */
    private val viewModel: FilterViewModel by viewModels()

    /**
     * Finishes without an Intent; the caller tells this apart from RESULT_OK (-1) and
     * RESULT_CANCELED (0) only by the code 2.
     */
    private fun clearFilter() {
        // Result code 2 asks the caller to clear the filter
        setResult(2)
        finish()
    }

    @Suppress("RedundantCast")
    private fun initViews() {

        val toolbar = findViewById(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        // The home indicator gets the clear icon, but pressing home cancels (see
        // onOptionsItemSelected) rather than calling clearFilter.
        val filterIcon = resources.getDrawable(R.drawable.ic_action_select_clear)
        supportActionBar!!.setHomeAsUpIndicator(filterIcon)
        toolbar.setTitle(R.string.filter)

        notLoadedCheckBox = findViewById(R.id.cbNotLoadedOnly)

        groupsSpinner = findViewById(R.id.spinner)
        filtersContainer = findViewById(R.id.filtersContainer)

        showZeroQtyCheckBox = findViewById(R.id.cbShowZeroQty)
        hideZeroStockCheckBox = findViewById(R.id.cbHideZeroStock)

        applyButton = findViewById(R.id.fab_apply)
        // The function reference matches View.OnClickListener, so a tap on the button runs
        // applyFilter.
        applyButton.setOnClickListener(::onApplyClicked)
        counterView = findViewById(R.id.counter)
    }

    /**
     * The group extra is only added when a group is selected, so the caller sees the key missing
     * rather than a sentinel; the filter ids are always put, even if empty.
     */
    private fun applyFilter() {

        val result = Intent()

        val group = viewModel.selectedGroup.value
        if (group != null) {
            result.putExtra("EXTRA_PRODUCT_GROUP", group.ProductGroup_Id)
        }

        val filterIds = viewModel.getCheckedFilters()
        result.putExtra("EXTRA_PRODUCT_FILTERS", filterIds)

        val notLoadedOnly = viewModel.notLoadedOnly.value
        result.putExtra("EXTRA_LOADING_SHEET_NOT_LOADED_ONLY", notLoadedOnly)

        result.putExtra("EXTRA_SHOW_ZERO_QTY", viewModel.getShowZeroQty())

        result.putExtra("EXTRA_SHOW_ZERO_STOCK", viewModel.getHideZeroStock())

        val message = "Apply filter: hide loaded: " + notLoadedOnly  + ", selected group: " + viewModel.selectedGroup.value?.ProductGroup_Name + " checked filters: " + filterIds.contentToString()
        AppLogger.log("ProductsFilterActivityN", org.apache.log4j.Level.DEBUG, message)

        setResult(Activity.RESULT_OK, result)
        finish()
    }

    private fun observeViewModel() {

        // Observers are tied to this activity's lifecycle and receive the current values once
        // started, so after recreation the UI is rebuilt from view-model state.
        viewModel.mode.observe(this){ applyModeVisibility(it) }

        viewModel.groups.observe(this) { setGroupsAdapter(it) }

        viewModel.selectedGroup.observe(this){ onSelectedGroupChanged(it) }

        viewModel.filters.observe(this){ onFiltersLoaded(it) }

        viewModel.counterText.observe(this){ updateCounter(it) }
    }

    private fun applyModeVisibility(mode: FilterMode?) {
        // A null mode or any other value leaves the visibility as declared in the layout.
        when(mode) {
            FilterMode.ORDER_PRODUCTS -> {
                notLoadedCheckBox.visibility = View.GONE
                showZeroQtyCheckBox.visibility = View.VISIBLE
                hideZeroStockCheckBox.visibility = View.VISIBLE
            }
            FilterMode.LOADING_SHEET_PRODUCTS -> {
                notLoadedCheckBox.visibility = View.VISIBLE
                showZeroQtyCheckBox.visibility = View.GONE
                hideZeroStockCheckBox.visibility = View.GONE
            }
            else -> {}
        }
    }

    private fun setGroupsAdapter(groups: ArrayList<Mobi_ProductGroup>) {

        // A fresh adapter is made for each groups emission, and the click listener below captures
        // it so that positions index this same list.
        val adapterGroups = GenericFilterAdapter<Mobi_ProductGroup>(this, android.R.layout.simple_spinner_item, groups)
        adapterGroups.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        groupsSpinner.setAdapter(adapterGroups)

        groupsSpinner.setOnItemClickListener{ adapter: AdapterView<*>?, view1: View?, i: Int, l: Long ->
            onGroupSelected(adapterGroups, adapter, view1, i, l)
        }
    }

    private fun onGroupSelected(adapterGroups: GenericFilterAdapter<Mobi_ProductGroup>, adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {

        // A null item only skips selectGroup; the name is still written to the field on the next
        // line.
        val selectedGroup = adapterGroups.getItem(i) as Mobi_ProductGroup?
        if (selectedGroup != null) {
            viewModel.selectGroup(selectedGroup)
        }

        // Passing false to setText stops the AutoCompleteTextView from filtering on the new text
        // and reopening the dropdown.
        groupsSpinner.setText(adapterGroups.getItem(i)!!.ProductGroup_Name, false)
    }

    private fun onSelectedGroupChanged(group: Mobi_ProductGroup) {

        // The comparison skips a redundant setText when the change came from the dropdown, whose
        // handler has already set the text; a restored or programmatic selection still updates the
        // field.
        if (group.ProductGroup_Name != groupsSpinner.text.toString()) {
            groupsSpinner.setText(group.ProductGroup_Name, false)
        }
    }

    private fun populateFilters(products: ArrayList<Mobi_ProductFilter>) {

        // Without this, each new emission would append a second set of checkboxes.
        filtersContainer.removeAllViews()

        for (productFilter in products) {

            val inflater = LayoutInflater.from(this)
            // Inflated with attachToRoot false so the layout params come from the container, then
            // added explicitly below.
            val checkBox = inflater.inflate(R.layout.products_filter_item, filtersContainer, false) as CheckBox
            // Set before the listener is attached, so restoring the initial state does not call
            // onFilterChecked.
            checkBox.isChecked = productFilter.checked
            checkBox.tag = productFilter
            checkBox.setOnCheckedChangeListener { compoundButton: CompoundButton, checked: Boolean ->
                onFilterChecked(productFilter, compoundButton, checked)
            }
            checkBox.text = productFilter.ProductFilter_Name
            filtersContainer.addView(checkBox)
        }

        // A single recalculate after building all boxes makes the counter reflect the restored
        // checks.
        viewModel.recalculate()
    }

    private fun onFilterChecked(productFilter: Mobi_ProductFilter, compoundButton: CompoundButton, checked: Boolean) {

        // Mutates in place the object from the list the view model emitted; no new list is posted,
        // so the checkboxes are not rebuilt.
        productFilter.checked = checked
        viewModel.recalculate()
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // The binding receives the view model and this activity as lifecycle owner so layout
        // expressions can observe its LiveData.
        val binding: OptionsFormBinding = DataBindingUtil.setContentView(this, R.layout.activity_products_filter_new)

        binding.setViewModel(viewModel)
        binding.setLifecycleOwner(this)

        val mode = intent.getSerializableExtra("EXTRA_PRODUCTS_FILTER_MODE") as FilterMode
        // -1 is the default when the caller supplies no com direction id; EXTRA_PRODUCT_GROUP
        // below uses the same default.
        val comDirectionId = intent.getIntExtra("EXTRA_COM_DIRECTION_ID", -1)
        val availGroups = intent.getIntegerArrayListExtra( "EXTRA_AVAIL_GROUPS" )
        val availFilters = intent.getIntegerArrayListExtra( "EXTRA_AVAIL_FILTERS" )
        val valriVoNotLoadedOnly = intent.getBooleanExtra("EXTRA_LOADING_SHEET_NOT_LOADED_ONLY", false)
        val productFilters = intent.getIntArrayExtra("EXTRA_PRODUCT_FILTERS")
        val productGroup = intent.getIntExtra("EXTRA_PRODUCT_GROUP", -1)
        val showZeroQty = intent.getBooleanExtra("EXTRA_SHOW_ZERO_QTY", false)
        val showZeroStock = intent.getBooleanExtra("EXTRA_SHOW_ZERO_STOCK", false)
        val groupsAndFilters = intent.getSerializableExtra("EXTRA_GROUPS_FILTERS_MAP") as HashMap<Int, IntArray>

        // On a recreated activity the view model already holds the user's edits, so the extras are
        // then used only for logging.
        if (!viewModel.getInitialized()) {

            viewModel.initialize(this, mode, availFilters, availGroups, comDirectionId, valriVoNotLoadedOnly,
                productFilters, productGroup, groupsAndFilters, showZeroQty, showZeroStock)

            val message = "New filter: hide loaded: " + valriVoNotLoadedOnly  + ", selected group: " + viewModel.selectedGroup.value?.ProductGroup_Name + ", checked filters: " + productFilters.contentToString()
            AppLogger.log("ProductsFilterActivityN", org.apache.log4j.Level.DEBUG, message)
        }
        else {
            val message = "Existing filter: hide loaded: " + valriVoNotLoadedOnly  + ", selected group: " + viewModel.selectedGroup.value?.ProductGroup_Name + ", checked filters: " + productFilters.contentToString()
            AppLogger.log("ProductsFilterActivityN", org.apache.log4j.Level.DEBUG, message)

        }

        // Must run before observeViewModel, because the observers write to these lateinit views.
        initViews()
        observeViewModel()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.filter_activity, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {

        when (menuItem.itemId) {

            // The home button cancels and leaves any previous filter in place.
            android.R.id.home -> {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }

            R.id.menu_clear_filter -> {
                clearFilter()
            }
        }
        // Super is still called after the handled items, and its return value is passed back.
        return super.onOptionsItemSelected(menuItem)
    }

    private fun onFiltersLoaded(filtersList: ArrayList<Mobi_ProductFilter>) {

        populateFilters(filtersList)
    }

    private fun updateCounter(counter: String) {
        counterView.text = counter
    }

    /**
     * Adapts the View argument of the click listener to the no-argument applyFilter.
     */
    private fun onApplyClicked(view: View) { applyFilter() }


    companion object {
    }

}
