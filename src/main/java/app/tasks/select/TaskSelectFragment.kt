/*
 * Shows the task values of the activity-scoped TaskFormViewModel either as radio buttons or as
 * checkboxes, depending on the "multiSelect" argument. onCreateView picks the mode, fills the
 * matching container once and then observes imageFileNames. Each update checks the items whose
 * names match and attaches listeners. These listeners keep each row's CheckedPositionTaskValue tag
 * in step and post changed to the view model. isBusy checks that something is chosen in
 * multi-select mode, and onSaveInstanceState hands the selection back to the view model in the way
 * that fits the mode.
 */
package app.tasks.select

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import androidx.core.view.get
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.binding.TaskSelectBinding
import app.tasks.TaskFormViewModel
import app.tasks.TaskUiState
import com.mirabex.mirabex.R

/**
 * Single-select fragment uses radiobuttons.
 * Multiselect allows to click checkboxes.
 */
class TaskSelectFragment : Fragment(), TaskUiState {

    val viewModel by activityViewModels<TaskFormViewModel>()
    /**
     * Read from the arguments in onCreateView; it decides which of the two containers is filled
     * and shown.
     */
    private var multiSelect = false
    lateinit var radioGroup: RadioGroup
    lateinit var valuesList: LinearLayout

    /**
     * Each row is inflated without attaching and then added to the chosen container, and its tag
     * keeps the value that applySelection and the listeners later cast to
     * CheckedPositionTaskValue. A null or empty list leaves both containers empty.
     */
    private fun populateValues() {
        if (viewModel.taskValues.getValue() != null
            && !viewModel.taskValues.getValue()!!.isEmpty()
        )
            for (value in viewModel.taskValues.getValue()!!) {
                if (multiSelect) {
                    val item = LayoutInflater.from(context)
                        .inflate(R.layout.task_select_checkbox, valuesList, false) as CheckBox
                    item.text = value.TaskValue_Name
                    item.tag = value
                    valuesList.addView(item)
                } else {
                    val rbtn = LayoutInflater.from(context)
                        .inflate(R.layout.task_select_radiobutton, radioGroup, false) as RadioButton
                    rbtn.text = value.TaskValue_Name
                    rbtn.tag = value
                    radioGroup.addView(rbtn)
                }
            }
    }

    /**
     * Checks the values with the given names; in multi-select mode names are separated by ';'.
     */
    private fun applySelection(names: String?) {
        if (names != null) {
            if (multiSelect) {
                // For example "Red;Blue" checks the boxes named Red and Blue; a name that matches
                // no box is skipped, and the break stops at the first box with that name.
                val chkNames = names.split(";")
                for (chkName in chkNames) {
                    if (valuesList.childCount - 1 >= 0)
                        for (k in 0..valuesList.childCount - 1) {
                            val taskValue =
                                valuesList[k].tag as CheckedPositionTaskValue
                            if (taskValue.TaskValue_Name == chkName) {
                                taskValue.isChecked = true
                                (valuesList[k] as CheckBox).isChecked = true
                                break
                            }
                        }
                }
            } else {
                if (radioGroup.childCount - 1 >= 0)
                    for (k in 0..radioGroup.childCount - 1) {
                        val taskValue = radioGroup[k].tag as CheckedPositionTaskValue
                        // In single mode the whole string must equal a value name, so only an
                        // exact match gets checked.
                        if (taskValue.TaskValue_Name == names) {
                            taskValue.isChecked = true
                            radioGroup.check(radioGroup[k].id)
                            break
                        }
                    }
            }
        }
        // Listeners are attached only after the stored names are checked, so restoring the
        // selection on the first call posts no change; after that, each toggle updates the tag's
        // isChecked and posts changed.
        for (k in 0..valuesList.childCount - 1) {
            (valuesList[k] as CheckBox).setOnCheckedChangeListener { buttonView, isChecked ->
                val value = buttonView.tag as CheckedPositionTaskValue
                value.isChecked = isChecked
                viewModel.changed.postValue(true)
            }
        }
        for (k in 0..radioGroup.childCount - 1) {
            (radioGroup[k] as RadioButton).setOnCheckedChangeListener { buttonView, isChecked ->
                val value = buttonView.tag as CheckedPositionTaskValue
                // The group also fires this for the button that loses its check, so that value's
                // isChecked returns to false.
                value.isChecked = isChecked
                viewModel.changed.postValue(true)
            }
        }
    }

    override fun isBusy(): Boolean {
        // Single mode starts as found and skips the check; multi-select passes when any box is
        // checked, and otherwise shows the not_selected toast and returns false.
        var found = !multiSelect
        if (multiSelect)
            for (k in 0..valuesList.childCount - 1) {
                val chk = valuesList[k] as CheckBox
                if (chk.isChecked) {
                    found = true
                    break
                }
            }
        if (!found)
            Toast.makeText(requireContext(), R.string.not_selected, Toast.LENGTH_LONG)
                .show()
        return found
    }

    override fun isReadOnly(): Boolean {
        viewModel.saveTask()
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = TaskSelectBinding.inflate(inflater, container, false)
        binding.setLifecycleOwner(viewLifecycleOwner)
        binding.setViewModel(viewModel)
        // requireArguments throws when there are no arguments, which newInstance supplies; the
        // mode must be known before populateValues runs.
        multiSelect = requireArguments().getBoolean("multiSelect")
        radioGroup = binding.radioGroup
        radioGroup.visibility = if (multiSelect) View.GONE else View.VISIBLE
        valuesList = binding.valuesList
        valuesList.visibility = if (multiSelect) View.VISIBLE else View.GONE
        populateValues()
        // Bound to the view lifecycle, so the selection is applied again on each imageFileNames
        // change while the view exists, and updates stop once the view is destroyed.
        viewModel.imageFileNames.observe(viewLifecycleOwner) { names -> applySelection(names) }
        return binding.root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The view model step that runs before state is saved depends on the mode.
        if (multiSelect)
            viewModel.joinTaskValueNames()
        else
            viewModel.pickFirstTaskValueName()
    }

    companion object {
        /**
         * Stores the mode under "multiSelect", the key onCreateView reads back.
         */
        fun newInstance(multiSelect: Boolean): TaskSelectFragment {
            val fragment = TaskSelectFragment()
            val args = Bundle()
            args.putBoolean("multiSelect", multiSelect)
            fragment.setArguments(args)
            return fragment
        }
    }
}
