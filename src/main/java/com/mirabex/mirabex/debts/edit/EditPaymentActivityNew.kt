/*
 * Hosts a form that either records a debt payment (mode 0) or edits payment filter settings (mode
 * 1), with the mode read from EXTRA_PAYMENT_ACTIVITY_MODE. All form state lives in
 * EditPaymentViewModel LiveData fields. View callbacks write to those fields, and observers
 * registered in onCreate copy each change back into the views. In mode 0 the Pay button validates
 * the form, then either saves a cash payment directly or starts a card payment through the
 * configured POS setting before saving. In mode 1 the apply button packs the fields into a
 * PaymentParcel result, and the toolbar action resets the fields.
 */
package com.mirabex.mirabex.debts.edit

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager
import com.mirabex.al_classes.types.Mobi_ComDirection
import com.mirabex.al_classes.types.Mobi_Payments
import com.mirabex.al_classes.types.URefsCurrency
import com.mirabex.mirabex.ALApp
import com.mirabex.mirabex.ORM
import com.mirabex.mirabex.R
import com.mirabex.mirabex.baseActivity.BaseActivity
import com.mirabex.mirabex.compslist.CompsListActivity2
import com.mirabex.mirabex.pay_terminals.PaymentInfo
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import app.adapters.ComDirectionAdapter
import adapters.CurrencyAdapter
import app.common.AppLogger
import app.payments.PaymentParcel
import app.payments.edit.EditPaymentViewModel
import com.google.gson.Gson
import dx8000.Dx8000Callback
import org.apache.log4j.Level
import java.io.Serializable
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class EditPaymentActivityNew: BaseActivity() {
    private lateinit var toolbar: Toolbar

    /**
     * Selects the screen variant: 0 shows the payment controls and 1 shows the filter controls. It
     * must be set before initViews, which reads it.
     */
    private var mode = 0

    private val viewModel by viewModels<EditPaymentViewModel>()

    companion object {
        // Shared by every instance; US symbols force a dot separator with no grouping, so 1234.5
        // is shown as "1234.50".
        private val amountFormat = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US))
    }

    private lateinit var layoutDocDate: TextInputLayout
    private lateinit var etDocDate: TextInputEditText

    private lateinit var layoutComp: TextInputLayout
    private lateinit var etComp: TextInputEditText

    private lateinit var layoutDirections: TextInputLayout
    private lateinit var directionsSpinner: AutoCompleteTextView

    private lateinit var layoutCurrency: TextInputLayout
    private lateinit var currencySpinner: AutoCompleteTextView

    private lateinit var layoutDocId: TextInputLayout
    private lateinit var etDocId: TextInputEditText

    private lateinit var layoutSum: TextInputLayout
    private lateinit var etSum: TextInputEditText

    private lateinit var fabApply: FloatingActionButton
    private lateinit var btnPay: Button

    private lateinit var rbCash: RadioButton
    private lateinit var rbCard: RadioButton
    private lateinit var tvDisabledCardMessage: TextView

    private lateinit var directionsAdapter: ComDirectionAdapter
    private lateinit var currenciesAdapter: CurrencyAdapter

    /**
     * Checks run in a fixed order and stop at the first failure, showing a snackbar. The amount is
     * parsed and pushed into the view model before the company and direction checks, so a later
     * failure still leaves the parsed amount stored.
     */
    private fun validateForm(): Boolean {
        // sum
        if (TextUtils.isEmpty(etSum.text.toString())) {
            Snackbar.make(etComp, R.string.toast_error_no_amount, Snackbar.LENGTH_LONG).show()
            return false
        }

        try {
            viewModel.amount.value = etSum.text.toString().toDouble()
        }
        catch (e: NumberFormatException) {
            Snackbar.make(etComp, e.message!!, Snackbar.LENGTH_LONG)
                .show()
            return false
        }

        // docnumber
        viewModel.docNumber.value = etDocId.text.toString()

        // comp
        if (viewModel.compId.value == -1) {
            Snackbar.make(etComp, R.string.toast_error_no_comp_data, Snackbar.LENGTH_LONG).show()
            return false
        }

        // comp direction
        if (viewModel.directionId.value == -1) {
            Snackbar.make(etComp, R.string.toast_error_no_direction_data, Snackbar.LENGTH_LONG).show()
            return false
        }

        // docnumber - date
        if ((!TextUtils.isEmpty(viewModel.dateDoc.value) && TextUtils.isEmpty(viewModel.docNumber.value)) ||
            (TextUtils.isEmpty(viewModel.dateDoc.value) && !TextUtils.isEmpty(viewModel.docNumber.value))) {
            Snackbar.make(etComp, R.string.toast_error_payment_linking, Snackbar.LENGTH_LONG).show()
            return false
        }

        return true
    }

    private fun clearCurrentFocus() {
        currentFocus?.clearFocus()
    }

    /**
     * Succeeds only when the intent fully describes a debt: document number, date, company id,
     * direction id and company name must all be present. Amount defaults to Double.MAX_VALUE and
     * currency to 0 when missing. On false, onCreate falls back to a partial prepareNew.
     */
    private fun loadFromIntent() : Boolean {
        val docNum = intent.getStringExtra("EXTRA_DEBT_DOCNUM")
        val docDate = intent.getStringExtra("EXTRA_DEBT_DOCDATE")
        val compId = intent.getIntExtra("EXTRA_DEBT_COMPID", -1)
        val directionId = intent.getIntExtra("EXTRA_DEBT_COM_DIRECTION_ID", -1)
        val compName = intent.getStringExtra("EXTRA_DEBT_COMPNAME")
        val amount = intent.getDoubleExtra("EXTRA_DEBT_AMOUNT", Double.MAX_VALUE)
        val currencyId = intent.getIntExtra("EXTRA_CURRENCY_ID", 0)

        if (!TextUtils.isEmpty(docNum) && !TextUtils.isEmpty(docDate) && (compId != -1) && (directionId != -1) &&
            !TextUtils.isEmpty(compName)) {
            viewModel.prepareNew(docNum, docDate, compId, directionId, amount, currencyId)

            return true
        }

        return false
    }

    private fun onDocDateClearClick(v: View) {
        // Setting null makes onDocDateChanged clear the text and remove the clear icon.
        viewModel.dateDoc.value = null
    }

    private fun onCompClick(v: View) {
        clearCurrentFocus()

        openCompsList()
    }

    /**
     * Both branches validate first. A null payment type, meaning neither radio button has been
     * checked yet, does nothing.
     */
    private fun onPayClick(v: View) {
        when (viewModel.paymentType.value) {
            Mobi_Payments.PaymentType.Cash -> {
                if (validateForm()) {
                    finishWithPayment()
                }
            }
            Mobi_Payments.PaymentType.Card -> {
                if (validateForm()) {
                    startPosPayment()
                }
            }
            else -> {
            }
        }
    }

    private fun onCashChecked(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            viewModel.paymentType.value = Mobi_Payments.PaymentType.Cash
            // Re-enables the currency choice that onCardChecked disables.
            currencySpinner.isEnabled = true
        }
    }

    /**
     * Card payments are locked to the user's own currency, so the spinner is disabled and the
     * currency is forced to ORM.getUser().Currency_Id. The observer then updates the spinner text.
     */
    private fun onCardChecked(buttonView : CompoundButton, isChecked : Boolean) {
        if (isChecked) {
            viewModel.paymentType.value = Mobi_Payments.PaymentType.Card
            currencySpinner.isEnabled = false

            // set user currency
            if (viewModel.currencyId.value != ORM.getUser().Currency_Id) {
                viewModel.currencyId.value = ORM.getUser().Currency_Id
            }
        }
    }

    private fun onDirectionSelected(
        parent: AdapterView<*>,
        view: View?,
        position: Int,
        id: Long
    ) {
        val item = parent.adapter.getItem(position) as Mobi_ComDirection
        val directionId = item.ComDirection_Id

        // The id is written only when it differs, because each LiveData write notifies
        // onDirectionIdChanged, which resets the spinner text.
        if (viewModel.directionId.value == null || directionId != viewModel.directionId.value) {
            viewModel.directionId.value = directionId
        }
    }

    private fun onCurrencySelected(
        parent: AdapterView<*>,
        view: View?,
        position: Int,
        id: Long
    ) {
        val item = parent.adapter.getItem(position) as URefsCurrency
        val currencyId = item.Currency_Id

        if (viewModel.currencyId.value == null || currencyId != viewModel.currencyId.value) {
            // A list entry whose id is -1 clears the currency to null. onCurrencyIdChanged shows
            // null as blank text, and returnFilterSettings turns null back into -1.
            if (currencyId != -1) {
                viewModel.currencyId.value = currencyId
            }
            else {
                viewModel.currencyId.value = null
            }
        }
    }

    private fun onDocDateClick(v: View) {
        clearCurrentFocus()

        showDatePicker()
    }

    /**
     * Observer for dateDoc. The end icon appears only while a date is set, and its click clears
     * the date through onDocDateClearClick.
     */
    private fun onDocDateChanged(value: String?) {
        etDocDate.setText(value)

       if (value != null) {
            layoutDocDate.setEndIconDrawable(R.drawable.ic_clear)
        }
        else {
            layoutDocDate.endIconDrawable = null
        }
    }

    /**
     * Text is cleared first, so a null id, an empty adapter or an id not found in the list all
     * leave the field blank. Otherwise a linear scan shows the first matching direction's name.
     */
    private fun onDirectionIdChanged(value: Int?) {
        directionsSpinner.setText(null)

        if (directionsAdapter.isEmpty || value == null) {
            return
        }

        for (i in 0 until directionsAdapter.count) {
            val direction = directionsAdapter.getItem(i) as Mobi_ComDirection
            if (direction.ComDirection_Id == value) {
                directionsSpinner.setText(direction.ComDirection_Name)

                return
            }
        }
    }

    private fun onCurrencyIdChanged(value: Int?) {
        currencySpinner.setText(null)

        if (currenciesAdapter.isEmpty || value == null) {
            return
        }

        for (i in 0 until currenciesAdapter.count) {
            val direction = currenciesAdapter.getItem(i) as URefsCurrency
            if (direction.Currency_Id == value) {
                // Passing false to setText keeps the autocomplete field from filtering its
                // dropdown list to the new text.
                currencySpinner.setText(direction.toString(), false)

                return
            }
        }
    }

    /**
     * Chooses the card flow from the first character of the POS preference string. An empty value
     * or a leading "0" means no terminal and shows an error. A leading "1" stores a JSON
     * PaymentInfo in the view model and saves immediately. A leading "2" hands off to
     * startDx8000Payment. Any other prefix shows a toast.
     */
    private fun startPosPayment() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        val settings = preferences.getString(getString(R.string.pref_key_pos), null)

        when {
            TextUtils.isEmpty(settings) || settings?.startsWith("0") == true -> {
                Toast.makeText(this, R.string.error_no_pos_terminal_settings, Toast.LENGTH_LONG)
                    .show()
            }
            settings?.startsWith("1") == true -> {
                val locale: Locale = Locale.getDefault()
                // ZZZZZ formats the zone offset with a colon, so together with the pattern the
                // time field carries a full local timestamp with offset.
                val dateFormatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss ZZZZZ", locale)

                val paymentInfo = PaymentInfo()
                paymentInfo.action = "standalone.PURCHASE"
                // BigDecimal(Double) keeps the double's exact binary value, so it is rounded to
                // cents here.
                paymentInfo.amount = BigDecimal(viewModel.amount.value!!).setScale(2, RoundingMode.HALF_UP)
                paymentInfo.currency = "UAH"
                paymentInfo.date = ALApp.getDateFormat().format(Date())
                paymentInfo.time = dateFormatter.format(Date())

                // Serialized before finishWithPayment so the view model holds the payment details
                // when save runs.
                viewModel.paymentInfo.value = Gson().toJson(paymentInfo)

                AppLogger.log("EditPaymentActivityNew", Level.DEBUG, viewModel.paymentInfo.value)

                finishWithPayment()
            }
            settings?.startsWith("2") == true -> {
                startDx8000Payment()
            }
            else -> {
                Toast.makeText(this, "Not implemented", Toast.LENGTH_LONG)
                    .show()
            }
        }
    }

    private fun onNegativeAmountSnackbarAction(snackbar: Snackbar, view: View) {
        snackbar.dismiss()
    }

    private fun onDx8000SnackbarAction(snackbar: Snackbar, view: View) {
        snackbar.dismiss()
    }

    /**
     * Refuses zero or negative amounts, and a missing service or one with no state, each with an
     * indefinite snackbar that stays until its Close action dismisses it.
     */
    private fun startDx8000Payment() {
        val amount = viewModel.amount.value!!
        if (amount <= 0.0) {
            val snackbar = Snackbar.make(toolbar, R.string.error_negative_payment_amount, Snackbar.LENGTH_INDEFINITE)
            snackbar.setAction(R.string.close) { view -> onNegativeAmountSnackbarAction(snackbar, view) }
                .show()
            return
        }

        val dx8000 = ALApp.getInstance().dx8000
        if (dx8000 == null || dx8000.state == null) {
            val snackbar = Snackbar.make(toolbar, R.string.error_dx8000_service, Snackbar.LENGTH_INDEFINITE)
            snackbar.setAction(R.string.close) { view -> onDx8000SnackbarAction(snackbar, view) }
                .show()
            return
        }

        // Rounds the exact binary value of the double: 10.005 is stored as 10.00499999…, so it
        // becomes 10.00.
        val value = BigDecimal(amount).setScale(2, RoundingMode.HALF_UP)
        dx8000.startPayment(value, object : Dx8000Callback {
        })
    }

    /**
     * Builds the mode 1 result. The document number is re-read from the text field first, since
     * typing there does not update the view model. compId and directionId are unwrapped with !!
     * and must be non-null at this point. onCreate reads the same parcel fields back in the
     * matching order when it reopens the filter.
     */
    private fun returnFilterSettings() {
        viewModel.docNumber.value = etDocId.text.toString()

        val resultIntent = Intent()
        val filterSettings = PaymentParcel()

        filterSettings.compId = viewModel.compId.value!!
        filterSettings.comDirectionId = viewModel.directionId.value!!
        filterSettings.name = viewModel.dateDoc.value
        filterSettings.dateDoc = viewModel.docNumber.value
        filterSettings.docNumber = viewModel.compName.value
        filterSettings.paymentTypeId = viewModel.currencyId.value ?: -1

        resultIntent.putExtra("EXTRA_FILTER_SETTINGS", filterSettings)
        setResult(Activity.RESULT_OK, resultIntent)

        finish()
    }

    /**
     * Nothing is returned and the screen stays open when save reports failure. On success the
     * caller receives the amount, the payment id and the payment type as its enum ordinal.
     */
    private fun finishWithPayment() {
        if (viewModel.save(this)) {
            val resultIntent = Intent()
            // The cast to Serializable? selects the putExtra overload that accepts a nullable
            // boxed value.
            resultIntent.putExtra("EXTRA_DEBT_AMOUNT", viewModel.amount.value as Serializable?)
            resultIntent.putExtra("EXTRA_PAYMENT_ID", viewModel.paymentIdent)
            resultIntent.putExtra("EXTRA_PAYMENT_TYPE", viewModel.paymentType.value!!.ordinal)
            setResult(Activity.RESULT_OK, resultIntent)

            finish()
        }
    }

    private fun openCompsList() {
        // run activity
        val intent = Intent(this, CompsListActivity2::class.java)
        intent.putExtra("EXTRA_COM_DIRECTION_ID", viewModel.directionId.value as Serializable?)
        // Request code 100 must match the branch in onActivityResult that reads the chosen
        // company.
        startActivityForResult(intent, 100)
    }

    private fun updateModeVisibility() {
        when (mode) {
            0 -> {
                rbCash.visibility = View.VISIBLE
                rbCard.visibility = View.VISIBLE
                btnPay.visibility = View.VISIBLE
                val radioGroupHeader = findViewById<TextView>(R.id.radioGroupHeader)
                radioGroupHeader.visibility = View.VISIBLE

                val preferences = PreferenceManager.getDefaultSharedPreferences(this)
                val settings = preferences.getString(getString(R.string.pref_key_pos), null)

                // Uses the same test as the first branch of startPosPayment, so the card option is
                // disabled exactly when a card payment would fail with the no-terminal error.
                rbCard.isEnabled = !(TextUtils.isEmpty(settings) || settings?.startsWith("0") == true)
                if (!rbCard.isEnabled) {
                    tvDisabledCardMessage.visibility = View.VISIBLE
                }
                else {
                    tvDisabledCardMessage.visibility = View.GONE
                }
            }
            1 -> {
                val radioGroupHeader = findViewById<TextView>(R.id.radioGroupHeader)
                radioGroupHeader.visibility = View.GONE
                rbCash.visibility = View.GONE
                rbCard.visibility = View.GONE
                btnPay.visibility = View.GONE

                tvDisabledCardMessage.visibility = View.GONE
            }
        }
    }

    /**
     * Opens the picker at the current date, or at dateDoc when it parses as dd.MM.yyyy in UTC. If
     * parsing fails, the error is logged and the current date is used instead.
     */
    private fun showDatePicker() {
        var todayDate = Date()
        if (viewModel.dateDoc.value != null) {
            val formatter = SimpleDateFormat("dd.MM.yyyy")
            formatter.timeZone = TimeZone.getTimeZone("UTC")

            try {
                todayDate = formatter.parse(viewModel.dateDoc.value)
            } catch (e: ParseException) {
                AppLogger.logError("com.mirabex.mirabex.orders.edit.HeaderFragment", e)
            }
        }
        val constraintsBuilder = CalendarConstraints.Builder().setOpenAt(todayDate.time).build()

        val datePicker = MaterialDatePicker.Builder.datePicker()
            .setSelection(todayDate.time)
            .setCalendarConstraints(constraintsBuilder)
            .build()

        datePicker.addOnPositiveButtonClickListener {selection ->
            onDatePicked(selection)
        }

        datePicker.show(supportFragmentManager, "datepicker")
    }

    /**
     * The picker's selection is UTC midnight of the chosen day, so formatting in UTC keeps the
     * same calendar day in every device time zone.
     */
    private fun onDatePicked(selection: Long?) {
        val formatter = SimpleDateFormat("dd.MM.yyyy")
        formatter.timeZone = TimeZone.getTimeZone("UTC")
        val date = formatter.format(Date(selection!!))
        viewModel.dateDoc.value = date
    }

    private fun onCancelDialog(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
    }

    private fun onExitRequested() {
        // A confirmation dialog is shown only when creating a payment with unsaved changes. Filter
        // mode and an unchanged form exit at once with RESULT_CANCELED.
        if (mode == 0 && viewModel.isChanged()) {
            AlertDialog.Builder(this, R.style.AntDialogStyle)
                .setTitle(R.string.title_confirmation)
                .setMessage(R.string.confirmation_new_payment_exit)
                .setPositiveButton(R.string.dlg_exit, DialogInterface.OnClickListener { dialogInterface, i -> onExitConfirmed(dialogInterface, i) })
                .setNegativeButton(R.string.dlg_cancel, DialogInterface.OnClickListener { dialogInterface, i -> onCancelDialog(dialogInterface, i) })
                .show()
        }
        else {
            setResult(Activity.RESULT_CANCELED)

            finish()
        }
    }

    private fun onExitConfirmed(dialogInterface: DialogInterface, which: Int) {
        setResult(Activity.RESULT_CANCELED)

        finish()
    }

    /**
     * Back and the toolbar home arrow both go through onExitRequested, so they share the same
     * unsaved-change prompt.
     */
    override fun onBackPressed() {
        onExitRequested()
    }

    private fun initToolbar() {
        toolbar = findViewById(R.id.toolbar)

        setSupportActionBar(toolbar)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        val upArrow = resources.getDrawable(R.drawable.ic_arrow_home, null)
        supportActionBar!!.setHomeAsUpIndicator(upArrow)
    }

    /**
     * Looks up every view and attaches listeners, then sets visibility according to mode. The
     * currency list also depends on mode through getCurrencies. It must run before the observers
     * fire, since they write into these lateinit views.
     */
    private fun initViews() {
        layoutDocDate = findViewById(R.id.layoutDocDate)
        etDocDate = findViewById(R.id.etDocDate)
        etDocDate.setOnClickListener { v -> onDocDateClick(v) }
        layoutDocDate.setEndIconOnClickListener { v -> onDocDateClearClick(v) }

        layoutComp = findViewById(R.id.layoutComp)
        etComp = findViewById(R.id.etComp)
        etComp.setOnClickListener { v -> onCompClick(v) }

        layoutDirections = findViewById(R.id.layoutDirections)
        directionsSpinner = findViewById(R.id.directions_spn)

        layoutCurrency = findViewById(R.id.layoutCurrency)
        currencySpinner = findViewById(R.id.currency_spn)

        layoutDocId = findViewById(R.id.layoutDocId)
        etDocId = findViewById(R.id.etDocId)

        layoutSum = findViewById(R.id.layoutSum)
        etSum = findViewById(R.id.etSum)

        fabApply = findViewById(R.id.fab_apply)
        btnPay = findViewById(R.id.btnPay)

        btnPay.setOnClickListener { v -> onPayClick(v) }

        rbCash = findViewById(R.id.rbCash)
        rbCash.setOnCheckedChangeListener { buttonView, isChecked -> onCashChecked(buttonView, isChecked) }

        rbCard = findViewById(R.id.rbCard)
        rbCard.setOnCheckedChangeListener { buttonView, isChecked -> onCardChecked(buttonView, isChecked) }
        tvDisabledCardMessage = findViewById(R.id.disabledCardMessage)

        // Mode 0 takes the amount from etSum and submits with the Pay button. Mode 1 hides the
        // amount and submits with fabApply instead.
        when (mode) {
            0 -> {
                fabApply.visibility = View.GONE
                etSum.visibility = View.VISIBLE
            }
            1 -> {
                fabApply.visibility = View.VISIBLE
                etSum.visibility = View.GONE
            }
        }

        updateModeVisibility()

        fabApply.setOnClickListener { view -> onApplyClick(view) }

        directionsAdapter = ComDirectionAdapter(this, android.R.layout.simple_spinner_item, viewModel.getComDirections())
        directionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        directionsSpinner.setAdapter(directionsAdapter)
        directionsSpinner.setOnItemClickListener {parent, view, position, id -> onDirectionSelected(parent, view, position, id)}

        currenciesAdapter = CurrencyAdapter(this, android.R.layout.simple_spinner_item, viewModel.getCurrencies(mode))
        currenciesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        currencySpinner.setAdapter(currenciesAdapter)
        currencySpinner.setOnItemClickListener {parent, view, position, id -> onCurrencySelected(parent, view, position, id)}
    }

    /**
     * Handles only the company picker started by openCompsList. On RESULT_OK, data is assumed
     * non-null, and the company is replaced only when the result carries EXTRA_COMP_ID. The
     * observers then refresh the company text.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            100 -> {
                when (resultCode) {
                    RESULT_OK -> {
                        if (data!!.hasExtra("EXTRA_COMP_ID")) {
                            val compId = data.getIntExtra("EXTRA_COMP_ID", -1)
                            val compName = data.getStringExtra("EXTRA_COMP_NAME")

                            viewModel.compId.value = compId
                            viewModel.compName.value = compName
                        }
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_edit_payment_new)

        initToolbar()

        // Read after initToolbar and before initViews, because initViews and later steps branch on
        // mode.
        mode = intent.getIntExtra("EXTRA_PAYMENT_ACTIVITY_MODE", 0)

        initViews()

        // When editable is true, onLockedChanged disables the company field, so the company cannot
        // be changed.
        viewModel.editable.observe(this, { value -> onLockedChanged(value) })
        viewModel.dateDoc.observe(this) { value -> onDocDateChanged(value) }
        viewModel.compName.observe(this) { value -> onCompNameChanged(value) }
        viewModel.docNumber.observe(this) { value -> onDocIdChanged(value) }
        viewModel.amount.observe(this) { value -> onSumChanged(value) }
        viewModel.directionId.observe(this) { value -> onDirectionIdChanged(value) }
        viewModel.currencyId.observe(this) { value -> onCurrencyIdChanged(value) }

        when {
            // Filter mode restores the previous filter from the parcel, passing its fields to
            // prepareNew in the same order that returnFilterSettings wrote them.
            mode == 1 -> {
                supportActionBar!!.setTitle(R.string.filter)

                val filterSettings = intent.getParcelableExtra<PaymentParcel>("EXTRA_FILTER_SETTINGS")
                if (filterSettings != null) {
                    viewModel.editable.value = filterSettings.isSent
                    viewModel.prepareNew(filterSettings.dateDoc, filterSettings.name, filterSettings.compId,
                    filterSettings.comDirectionId, Double.MAX_VALUE, filterSettings.paymentTypeId)
                }
            }
            else -> {
                supportActionBar!!.setTitle(R.string.title_new_payment)

                // An existing payment id takes priority. Otherwise debt details from the intent
                // are used. If those are incomplete, the form starts with only the company from
                // the intent, no direction, and the given or user currency.
                if (intent.hasExtra("EXTRA_PAYMENT_ID")) {
                    viewModel.loadPayment(this, intent.getStringExtra("EXTRA_PAYMENT_ID"))
                }
                else {
                    if (!loadFromIntent()) {
                        viewModel.prepareNew(
                            null, null, intent.getIntExtra("EXTRA_DEBT_COMPID", -1), -1,
                            Double.MAX_VALUE, intent.getIntExtra("EXTRA_CURRENCY_ID", ORM.getUser().Currency_Id))
                    }
                }
            }
        }

        // Runs after both branches, so the lock state always ends up coming from
        // EXTRA_DEBT_COMP_LOCKED, even when filter mode set it from the parcel above.
        viewModel.editable.value = intent.getBooleanExtra("EXTRA_DEBT_COMP_LOCKED", false)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.edit_payment_activity, menu)

        // The commit item is hidden in payment mode and shown with a reset icon in filter mode.
        val menuSend = menu.findItem(R.id.menu_commit)
        if (menuSend != null) {
            when (mode) {
                0 -> {
                    menuSend.setIcon(R.drawable.ic_done_black_24dp)
                    menuSend.isVisible = false
                }
                1 -> {
                    menuSend.setIcon(R.drawable.ic_toolbox_reset)
                    menuSend.isVisible = true
                }
            }
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var ret = true

        when (item.itemId) {
            android.R.id.home -> {
               onExitRequested()
            }
            // In payment mode this item is hidden, and selecting it does nothing even if it is
            // reached.
            R.id.menu_commit -> {

                if (mode == 1) {
                    submitPayment()
                }
            }
            else -> {
                ret = super.onOptionsItemSelected(item)
            }
        }

        return ret
    }

    /**
     * In filter mode the toolbar action only clears the fields through resetFields. The result is
     * returned later by fabApply.
     */
    private fun submitPayment() {
        viewModel.resetFields()
    }

    private fun onApplyClick(view: View) {
        returnFilterSettings()
    }

    private fun onLockedChanged(value: Boolean?) {
        // The !! expects editable to always hold a value once it is observed.
        layoutComp.isEnabled = !value!!
    }

    private fun onCompNameChanged(value: String?) {
        etComp.setText(value)
    }

    private fun onDocIdChanged(value: String?) {
        etDocId.setText(value)
    }

    private fun onSumChanged(value: Double?) {
        // The !! expects amount to always hold a value once it is observed, and amountFormat
        // renders it with two decimals.
        etSum.setText(amountFormat.format(value!!))
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
