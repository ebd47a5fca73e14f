/*
 * A form screen for entering a company's details: name, address, work and break hours, unload
 * time, contact, phone, notes, and the device location. It shares one AddCompViewModel with its
 * host activity. onCreateView finds the views and wires the clear and location buttons.
 * onViewCreated then attaches the time pickers, the LiveData observers and the text watchers, so
 * it depends on the lateinit fields already being set. Time values flow one way: a
 * MaterialTimePicker result is formatted and passed to viewModel.updateField, and the view model
 * alone stores it. Location state, geocoded address, errors and form errors come back as LiveData
 * and are turned into text, colours, dialogs and toasts.
 */
package app.addcomp

import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.binding.AddCompInfoBinding
import app.common.AppLogger
import com.mirabex.mirabex.ALApp
import com.mirabex.mirabex.R
import com.mirabex.mirabex.addcomp.AddCompActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import java.text.DecimalFormat

class AddCompInfoFragment : Fragment() {

    /**
     * Scoped to the hosting activity, so other fragments of the same activity that use
     * activityViewModels get this same instance and its values.
     */
    private val viewModel: AddCompViewModel by activityViewModels()

    // UI components
    lateinit var layoutCompName: TextInputLayout
    /**
     * Every lateinit view field below is assigned in onCreateView. Reading one before then throws
     * UninitializedPropertyAccessException, which is why the observers and watchers are attached
     * only in onViewCreated.
     */
    lateinit var etCompName: TextInputEditText

    lateinit var layoutAddress: TextInputLayout
    lateinit var etAddress: TextInputEditText

    // Work time components
    lateinit var btnClearWorkTime: TextView
    lateinit var layoutWorkTimeStart: TextInputLayout
    lateinit var etWorkTimeStart: TextInputEditText
    lateinit var layoutWorkTimeEnd: TextInputLayout
    lateinit var etWorkTimeEnd: TextInputEditText

    // break time components
    lateinit var btnClearBreakTime: TextView
    lateinit var layoutBreakTimeStart: TextInputLayout
    lateinit var etBreakTimeStart: TextInputEditText
    lateinit var layoutBreakTimeEnd: TextInputLayout
    lateinit var etBreakTimeEnd: TextInputEditText

    lateinit var layoutUnloadTime: TextInputLayout
    lateinit var etUnloadTime: TextInputEditText

    lateinit var layoutContactPerson: TextInputLayout
    lateinit var etContactPerson: TextInputEditText

    lateinit var layoutPhone: TextInputLayout
    lateinit var etPhone: TextInputEditText

    lateinit var layoutAdditionalInfo: TextInputLayout
    lateinit var etAdditionalInfo: TextInputEditText

    /**
     * Shows only a status message whose text and colour the locationState observer sets; it never
     * shows coordinates.
     */
    lateinit var etLocation: TextView

    /**
     * Both its icon and its click action depend on locationState. It shows a map icon that opens
     * maps in RECEIVED, and a restart icon that retries in the failure states.
     */
    lateinit var buttonRefresh: ImageButton

    companion object {
        /**
         * Says which of the four time inputs a picker edits; it is passed to getFieldText,
         * updateField and titleFor.
         */
        enum class TimeField { WorkStart, WorkEnd, BreakStart, BreakEnd }
        /**
         * Pads to at least two digits, so 7 becomes "07" and 15 stays "15", giving stored times
         * such as "07:05".
         */
        private val twoDigitFormat = DecimalFormat("00")
        fun newInstance(): AddCompInfoFragment = AddCompInfoFragment()
    }

    /* ==========================
     * Lifecycle
     * ========================== */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Opts this fragment into options-menu callbacks; onOptionsItemSelected below handles no
        // items itself.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = AddCompInfoBinding.inflate(inflater, container, false)
        // Lets binding expressions observe LiveData only while this view exists, so nothing
        // updates a destroyed view.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.setViewModel(viewModel)

        val root = binding.root

        // Company name field
        layoutCompName = root.findViewById(R.id.layoutName)
        etCompName = root.findViewById(R.id.etName)
        // The keyboard action key moves focus to the next field instead of closing the keyboard.
        etCompName.imeOptions = EditorInfo.IME_ACTION_NEXT

        // Address field
        layoutAddress = root.findViewById(R.id.layoutAddress)
        etAddress = root.findViewById(R.id.etAddress)

        // Work time "Clear" button
        btnClearWorkTime = root.findViewById(R.id.btnClearWorkTime)
        // The lambda reads layoutWorkTimeStart and layoutWorkTimeEnd when clicked, not now, so
        // those fields being assigned further down is fine. The view model is cleared first, then
        // the error texts on both fields are removed.
        btnClearWorkTime.setOnClickListener {
            viewModel.clearWorkTimes()
            layoutWorkTimeStart.error = null
            layoutWorkTimeEnd.error = null
        }

        // Work start time field
        layoutWorkTimeStart = root.findViewById(R.id.layoutWorkTimeStart)
        etWorkTimeStart = root.findViewById(R.id.etWorkTimeStart)

        // Work end time field
        layoutWorkTimeEnd = root.findViewById(R.id.layoutWorkTimeEnd)
        etWorkTimeEnd = root.findViewById(R.id.etWorkTimeEnd)

        // Break time "Clear" button
        btnClearBreakTime = root.findViewById(R.id.btnClearBreakTime)
        // Same pattern as the work-time clear button: reset the break times in the view model,
        // then drop the errors on both break fields.
        btnClearBreakTime.setOnClickListener {
            viewModel.clearBreakTimes()
            layoutBreakTimeStart.error = null
            layoutBreakTimeEnd.error = null
        }

        // Break start time field
        layoutBreakTimeStart = root.findViewById(R.id.layoutBreakTimeStart)
        etBreakTimeStart = root.findViewById(R.id.etBreakTimeStart)

        // Break end time field
        layoutBreakTimeEnd = root.findViewById(R.id.layoutBreakTimeEnd)
        etBreakTimeEnd = root.findViewById(R.id.etBreakTimeEnd)

        // Unload time field
        layoutUnloadTime = root.findViewById(R.id.layoutUnloadTime)
        etUnloadTime = root.findViewById(R.id.etUnloadTime)

        // Contact person field
        layoutContactPerson = root.findViewById(R.id.layoutContactPerson)
        etContactPerson = root.findViewById(R.id.etContactPerson)

        // Phone field
        layoutPhone = root.findViewById(R.id.layoutPhone)
        etPhone = root.findViewById(R.id.etPhone)

        // Additional info field
        layoutAdditionalInfo = root.findViewById(R.id.layoutAdditionalInfo)
        etAdditionalInfo = root.findViewById(R.id.etAdditionalInfo)

        // Location info components
        buttonRefresh = root.findViewById(R.id.buttonRefresh)
        // The action is chosen from the locationState value at click time, not from the icon.
        // RECEIVED opens maps, SETTINGS_OFF re-checks settings, NO_PERMISSION and TIMEOUT re-check
        // permission, and any other value (including null) does nothing.
        buttonRefresh.setOnClickListener {
            when (viewModel.locationState.value) {
                LocationState.RECEIVED -> {
                    openInMaps(
                        viewModel.location.value?.latitude,
                        viewModel.location.value?.longitude
                    )
                }
                LocationState.SETTINGS_OFF -> {
                    // lastPosition is reset to 0 before the host activity re-checks the location
                    // settings. The cast assumes the host is AddCompActivity.
                    viewModel.lastPosition = 0
                    (activity as AddCompActivity).checkLocationSettingAndStart()
                }
                // A missing permission and a timed-out request take the same retry path through
                // the activity's permission check.
                LocationState.NO_PERMISSION, LocationState.TIMEOUT -> {
                    (activity as AddCompActivity).checkLocationPermission()
                }
                else -> {
                }
            }
        }
        etLocation = root.findViewById(R.id.etLocation)

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Work time and break time clicks
        etWorkTimeStart.setOnClickListener { openTimePicker(TimeField.WorkStart) }
        etWorkTimeEnd.setOnClickListener { openTimePicker(TimeField.WorkEnd) }
        etBreakTimeStart.setOnClickListener { openTimePicker(TimeField.BreakStart) }
        etBreakTimeEnd.setOnClickListener { openTimePicker(TimeField.BreakEnd) }

        // Location state Live-data
        viewModel.locationState.observe(viewLifecycleOwner) { state ->
            when (state) {
                // Each handled state sets the status text, colour and button; a state not listed
                // leaves the previous display as it was.
                LocationState.NO_PERMISSION -> {
                    etLocation.text = getString(R.string.location_not_avail)
                    etLocation.setTextColor(resolveColor(resources, R.color.textColorRed))
                    buttonRefresh.visibility = View.VISIBLE
                    buttonRefresh.setImageResource(R.drawable.ic_restart_alt_black_24dp)
                }
                LocationState.SETTINGS_OFF -> {
                    etLocation.text = getString(R.string.location_not_avail)
                    etLocation.setTextColor(resolveColor(resources, R.color.textColorRed))
                    buttonRefresh.setImageResource(R.drawable.ic_restart_alt_black_24dp)
                    buttonRefresh.visibility = View.VISIBLE
                }
                // The button is hidden while a request is running, so no retry or map action can
                // start until the state changes.
                LocationState.IN_PROGRESS -> {
                    etLocation.text = getString(R.string.location_in_progress)
                    etLocation.setTextColor(resolveColor(resources, R.color.textColorRed))
                    buttonRefresh.visibility = View.GONE
                }
                LocationState.RECEIVED -> {
                    etLocation.text = getString(R.string.location_received)
                    etLocation.setTextColor(resolveColor(resources, R.color.textColorGreen))
                    buttonRefresh.setImageResource(R.drawable.ic_outline_map_24)
                    buttonRefresh.visibility = View.VISIBLE
                }
                LocationState.TIMEOUT -> {
                    etLocation.text = getString(R.string.location_request_fail)
                    etLocation.setTextColor(resolveColor(resources, R.color.textColorRed))
                    buttonRefresh.setImageResource(R.drawable.ic_restart_alt_black_24dp)
                    buttonRefresh.visibility = View.VISIBLE
                }
                else -> {
                }
            }
        }

        // Address LiveData
        viewModel.resolvedAddress.observe(viewLifecycleOwner) { address ->
            if (address != null && viewModel.position != 2) {
                // The dialog is offered only for a non-null address while position is not 2.
                // showGeocodeResultDialog sets position to 2 when the dialog closes, so later
                // results are skipped while it stays 2. addressFound is set to false before the
                // dialog shows.
                viewModel.addressFound = false
                showGeocodeResultDialog(address)
            }
        }

        // Error LiveData
        viewModel.errorMessage.observe(viewLifecycleOwner) { msg ->
            if (!TextUtils.isEmpty(msg)) {
                // The message text itself is never shown; it only decides whether a toast appears.
                // Connectivity picks the wording: online gives the cannot-determine-address text,
                // offline gives the no-internet text.
                val txtId = if (ALApp.getInstance().isOnline)
                    R.string.toast_error_cant_determine_address
                else
                    R.string.toast_error_no_internet
                Toast.makeText(activity, getString(txtId), Toast.LENGTH_LONG).show()
            }
        }

        // Live data for form errors
        viewModel.formErrors.observe(viewLifecycleOwner) { errors ->
            if (errors.isNotEmpty()) {
                // Each listed error sets the message on its own field. This observer never clears
                // errors, and an empty list changes nothing; errors are removed by the text
                // watchers and the clear buttons.
                for (err in errors) {
                    when (err) {
                        FormError.COMP_NAME_EMPTY -> layoutCompName.error = getString(R.string.error_required_field)
                        FormError.COMP_ADDRESS_EMPTY -> layoutAddress.error = getString(R.string.error_no_address)
                        FormError.WORK_TIME_START_EMPTY -> layoutWorkTimeStart.error = getString(R.string.error_no_work_time)
                        FormError.WORK_TIME_END_EMPTY -> layoutWorkTimeEnd.error = getString(R.string.error_no_work_time)
                        FormError.BREAK_TIME_START_EMPTY -> layoutBreakTimeStart.error = getString(R.string.error_no_work_time)
                        FormError.BREAK_TIME_END_EMPTY ->layoutBreakTimeEnd.error = getString(R.string.error_no_work_time)
                        else -> {}
                    }
                }
            }
        }

        // Show or hide work time "Clear" button
        viewModel.workTimeFilled.observe(viewLifecycleOwner, { show: Boolean ->
            btnClearWorkTime.visibility = if (show) View.VISIBLE else View.GONE
        })

        // Show or hide break time "Clear" button
        viewModel.breakTimeFilled.observe(viewLifecycleOwner, { show: Boolean ->
            btnClearBreakTime.visibility = if (show) View.VISIBLE else View.GONE
        })

        // Hide company name error on typing
        etCompName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The error is removed only once the field has text. Emptying the field again does
                // not bring the error back; only a new formErrors emission does.
                if (s!!.isNotEmpty()) {
                    layoutCompName.error = null
                }
            }
        })

        // Hide address error on typing
        etAddress.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s!!.isNotEmpty()) {
                    layoutAddress.error = null
                }
            }
        })

        // Hide work time error on typing
        etWorkTimeStart.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // As with the name and address, any non-empty value in the field, such as one set
                // after a picker choice, removes its error.
                if (s!!.isNotEmpty()) {
                    layoutWorkTimeStart.error = null
                }
            }
        })

        etWorkTimeEnd.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s!!.isNotEmpty()) {
                    layoutWorkTimeEnd.error = null
                }
            }
        })

        // Hide break time error on typing
        etBreakTimeStart.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s!!.isNotEmpty()) {
                    layoutBreakTimeStart.error = null
                }
            }
        })

        etBreakTimeEnd.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s!!.isNotEmpty()) {
                    layoutBreakTimeEnd.error = null
                }
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Defers entirely to Fragment's default handling.
        return super.onOptionsItemSelected(item)
    }

    /* ==========================
     * Private helpers
     * ========================== */

    @Suppress("DEPRECATION")
    private fun resolveColor(resources: Resources, resId: Int): Int {
        // Resources.getColor(int, Theme) exists from API 23 (M). Older devices use the
        // single-argument form, which is deprecated, hence the @Suppress on this method; passing a
        // null theme resolves the plain colour.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            resources.getColor(resId, null)
        } else {
            resources.getColor(resId)
        }
    }

    private fun showGeocodeResultDialog(addr: String) {
        // position is 1 while the dialog is open and becomes 2 once it closes, which the
        // resolvedAddress observer checks.
        viewModel.position = 1
        context?.let {
            val builder = MaterialAlertDialogBuilder(it)
                .setTitle(R.string.title_geocode_result)
                .setMessage(getString(R.string.address_template, addr))
                .setPositiveButton(R.string.dlg_ok) { dialog, _ ->
                    viewModel.address.value = addr
                    // Only the OK button copies the geocoded text into viewModel.address. Both
                    // buttons return focus to the address field.
                    etAddress.requestFocus()
                    dialog.dismiss()
                }
                .setNegativeButton(R.string.dlg_cancel) { dialog, _ ->
                    etAddress.requestFocus()
                    dialog.dismiss()
                }
            val dialog = builder.create()
            // Taps outside the dialog cannot dismiss it, so the user has to choose a button (or
            // press back).
            dialog.setCanceledOnTouchOutside(false)
            // Runs however the dialog closes, whether by OK, Cancel or back, so position always
            // ends at 2.
            dialog.setOnDismissListener { viewModel.position = 2 }
            dialog.show()
        }
    }

    private fun openInMaps(latitude: Double?, longitude: Double?) {
        // Nothing happens when either coordinate is missing; no toast is shown.
        if (latitude != null && longitude != null) {
            try {
                val label = getString(R.string.map_your_current_loc)
                // The same point is used as centre and query, with the label in parentheses as the
                // pin name. For example, 52.5 and 13.4 give "geo:52.5,13.4?q=52.5,13.4(label)".
                val uri = "geo:$latitude,$longitude?q=$latitude,$longitude($label)"
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // Restricting the intent to the Google Maps package makes startActivity throw if
                // that app is absent, which lands in the catch below.
                intent.setPackage("com.google.android.apps.maps")
                startActivity(intent)
            } catch (ex: Exception) {
                // The toast appends the literal "Google Maps" to the resource string, so the
                // resource is expected to end ready for an app name.
                val errorFmt = getString(R.string.error_must_install_app)
                Toast.makeText(context, errorFmt + "Google Maps",
                    Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun titleFor(field: TimeField): String {
        // The when is exhaustive over TimeField, so adding a new constant fails to compile until
        // it gets a title here.
        return when (field) {
            TimeField.WorkStart -> getString(R.string.title_work_start)
            TimeField.WorkEnd -> getString(R.string.title_work_end)
            TimeField.BreakStart -> getString(R.string.title_break_start)
            TimeField.BreakEnd -> getString(R.string.title_break_end)
        }
    }

    fun openTimePicker(field: TimeField) {
        var hour = 0
        var minute = 0
        // Reads the stored text for this field so the picker opens at the current value; with no
        // text it opens at 00:00.
        val currentTime = viewModel.getFieldText(field)

        if (!TextUtils.isEmpty(currentTime)) {
            try {
                val timeParts = currentTime!!.split(":")
                // Only exactly two parts are parsed. "08:30" opens at 8:30, while "8" or
                // "08:30:00" stay at 0:00. "08:xx" sets the hour to 8, then the exception is
                // logged and the minute stays 0.
                if (timeParts.isNotEmpty() && timeParts.size == 2) {
                    hour = timeParts[0].toInt()
                    minute = timeParts[1].toInt()
                }
            } catch (ex: NumberFormatException) {
                AppLogger.logError("AddCompInfoFragment", ex)
            }
        }

        // The picker always uses a 24-hour clock, matching the HH:mm strings built below.
        val picker = MaterialTimePicker.Builder()
            .setTimeFormat(TimeFormat.CLOCK_24H)
            .setHour(hour)
            .setMinute(minute)
            .setTitleText(titleFor(field))
            .build()

        picker.addOnPositiveButtonClickListener {
            // Builds HH:mm from the picker's values; hour 7 and minute 5 produce "07:05".
            val time = String.format("%s:%s",
                twoDigitFormat.format(picker.hour),
                twoDigitFormat.format(picker.minute))
            // The fragment never writes the edit text itself; it hands the value to the view
            // model.
            viewModel.updateField(field, time)
        }
        // Shown through childFragmentManager under the tag "picker", so the picker belongs to this
        // fragment rather than to the activity.
        picker.show(childFragmentManager, "picker")
    }
}
