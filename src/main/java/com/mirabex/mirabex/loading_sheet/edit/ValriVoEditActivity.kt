/*
 * Edits the quantities of one ValriVoItem received as an intent extra and returns the updated item
 * to the caller. onCreate captions the form from an ORM metadata map and, on first creation only,
 * seeds QuantityViewModel from the item's Qty and Load_Qty values. About 300 ms later it moves
 * focus to the first visible, enabled quantity field and opens the keyboard. The commit menu item
 * returns viewModel.createResult(item) with RESULT_OK, but only when hasLoadingData() is true;
 * otherwise a snackbar asks for data. The up arrow cancels.
 */
package com.mirabex.mirabex.loading_sheet.edit

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import app.binding.QuantityFormBinding
import com.mirabex.mirabex.ORM
import com.mirabex.mirabex.R
import com.mirabex.mirabex.baseActivity.BaseActivity
import com.mirabex.mirabex.loading_sheet.ValriVoItem
import com.google.android.material.snackbar.Snackbar
import app.viewmodels.QuantityViewModel

class ValriVoEditActivity : BaseActivity() {

    val viewModel: QuantityViewModel by viewModels()
    lateinit var binding: QuantityFormBinding
    /**
     * Kept as a field so the same Runnable is posted after the view model is first initialized.
     */
    private val focusRunnable = Runnable { focusFirstEmptyField(this) }

    private fun bindHints() {
        // The Qty, QtyV and QtyW metadata fields caption the loadedQty* layouts. When bit value 4
        // is set in a field's hide flags, the matching qty* row is removed with GONE. The Load_*
        // fields only caption the orderQty* layouts and never hide anything. Each getField call is
        // force-unwrapped, so a missing map or field throws.
        val mdMap = ORM.getMDMap("10108")
        var mdField = mdMap!!.getField("Qty")
        binding!!.loadedQtyLayout.hint = mdField!!.caption
        if ((mdField!!.hide and 4) == 4) {
            binding!!.qtyLayout.visibility = View.GONE
        }
        mdField = mdMap!!.getField("QtyV")
        binding!!.loadedQtyVLayout.hint = mdField!!.caption
        if ((mdField!!.hide and 4) == 4) {
            binding!!.qtyVLayout.visibility = View.GONE
        }
        mdField = mdMap!!.getField("QtyW")
        binding!!.loadedQtyWLayout.hint = mdField!!.caption
        if ((mdField!!.hide and 4) == 4) {
            binding!!.qtyWLayout.visibility = View.GONE
        }
        mdField = mdMap!!.getField("Load_Qty")
        binding!!.orderQtyLayout.hint = mdField!!.caption
        mdField = mdMap!!.getField("Load_QtyV")
        binding!!.orderQtyVLayout.hint = mdField!!.caption
        mdField = mdMap!!.getField("Load_QtyW")
        binding!!.orderQtyWLayout.hint = mdField!!.caption
    }

    private fun commitItem() {
        // Reads the item again from the intent rather than from the view model. The extra must be
        // present here.
        val item = intent.getParcelableExtra<ValriVoItem>("EXTRA_LOADING_SHEET_ITEM")
        setResult(Activity.RESULT_OK, viewModel.createResult(item!!))
        finish()
    }

    private fun focusFirstEmptyField(activity: ValriVoEditActivity) {
        // Fields are tried in the order Qty, QtyV, QtyW, and the first one whose row is visible
        // and whose edit is enabled gets focus. If none match, nothing happens. The fields'
        // contents are not checked.
        if (activity.binding!!.qtyLayout.visibility == View.VISIBLE && activity.binding!!.orderQtyEdit.isEnabled) {
            activity.showSoftKeyboard(activity.binding!!.orderQtyEdit)
        } else if (activity.binding!!.qtyVLayout.visibility == View.VISIBLE && activity.binding!!.orderQtyVEdit.isEnabled) {
            activity.showSoftKeyboard(activity.binding!!.orderQtyVEdit)
        } else if (activity.binding!!.qtyWLayout.visibility == View.VISIBLE && activity.binding!!.orderQtyWEdit.isEnabled) {
            activity.showSoftKeyboard(activity.binding!!.orderQtyWEdit)
        }
    }

    // --BEGIN_INCLUDE(create)--
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val item: ValriVoItem? = intent.getParcelableExtra<ValriVoItem>("EXTRA_LOADING_SHEET_ITEM")
        // When the intent has no position extra, pos is -1.
        val pos: Int = intent.getIntExtra("EXTRA_ADAPTER_POSITION", -1)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_loading_sheet_edit)
        binding.setViewModel(viewModel)
        binding.setLifecycleOwner(this)
        val toolbar = binding.toolbar
        setSupportActionBar(toolbar)
        val ab = supportActionBar
        ab!!.setDisplayHomeAsUpEnabled(true)
        ab.setDisplayShowTitleEnabled(false)
        val icon: Drawable = resources.getDrawable(R.drawable.ic_action_select_clear)
        ab.setHomeAsUpIndicator(icon)
        toolbar.setTitle(R.string.title_edit)

        bindHints()

        //  Skip if the view model is already initialized
        if (!viewModel.isInitialized()) {
            if (item != null) {
                // Uses Product_Name, or Comp_Name when the product name is empty or null.
                var curPagerPageName = if (!TextUtils.isEmpty(item.Product_Name)) item.Product_Name else item.Comp_Name
                var warning: String? = item.getWarning(this)
                var showSoftKeyboard = item.isLoaded()
                // With pos -1 the item's own warning is replaced by the enter-loading-data
                // message, and the keyboard flag is forced to true. Otherwise the flag follows
                // item.isLoaded().
                if (pos == -1) {
                    warning = getString(R.string.message_enter_loading_data)
                    showSoftKeyboard = true
                }
                viewModel.initialize(pos, curPagerPageName, warning, showSoftKeyboard, item.Qty, item.QtyV, item.QtyW, item.Load_Qty, item.Load_QtyV, item.Load_QtyW)
                // Posted on a view so it runs 300 ms later, after onCreate has returned. This only
                // happens on the first initialization with a non-null item, so a recreated screen
                // does not refocus.
                binding!!.checkBox.postDelayed(focusRunnable, 300)

            }
        }
    }
    // --END_INCLUDE(create)--

    // --BEGIN_INCLUDE(menu)--
    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.loading_edit_activity, menu)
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
            R.id.menu_commit -> if (viewModel.hasLoadingData()) {
                commitItem()
            } else {
                // An indefinite snackbar stays up until its close action dismisses it, and the
                // screen stays open for more input.
                val checkBoxMsg = Snackbar.make(binding!!.checkBox, R.string.warning_no_loading_data, Snackbar.LENGTH_INDEFINITE)
                checkBoxMsg.setAction(R.string.close, View.OnClickListener { v -> dismissSnackbar(checkBoxMsg, v) })
                checkBoxMsg.show()
            }
        }
        // super is reached for every item, including after finish has been requested.
        return super.onOptionsItemSelected(item)
    }

    // --END_INCLUDE(click_listeners)--
    fun showSoftKeyboard(view: View) {
        // The keyboard is toggled only if the view actually accepted focus. SHOW_FORCED opens it
        // even without a direct touch on the field.
        if (view.requestFocus()) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        }
    }

    private fun dismissSnackbar(snack: Snackbar, v: View?) {
        snack.dismiss()
    }

}
