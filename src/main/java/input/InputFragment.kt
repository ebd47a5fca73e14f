package input

import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.tasks.TaskFormViewModel
import app.tasks.TaskUiState
import com.mirabex.mirabex.R

/**
 * Value of a text (type 1) or number (type 2) task, typed into one field. The text goes into the
 * shared view model as the task value.
 */
class InputFragment : Fragment(), TaskUiState {

    enum class Kind { TEXT, NUMBER_DECIMAL }

    /**
     * Scoped to the activity, so the value and the changed flag are shared with the host.
     */
    val viewModel by activityViewModels<TaskFormViewModel>()
    private var kind = Kind.TEXT
    lateinit var valueEdit: EditText

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_task_input, container, false)
        kind = Kind.valueOf(requireArguments().getString("kind", Kind.TEXT.name))
        valueEdit = root.findViewById(R.id.valueEdit)
        valueEdit.inputType =
            if (kind == Kind.NUMBER_DECIMAL)
                InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
            else
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        // The view model outlives the view, so it is the one source of the text; the field does
        // not restore its own text, and showing the value before the listener is attached does not
        // mark the form changed.
        valueEdit.isSaveEnabled = false
        valueEdit.setText(viewModel.imageFileNames.value)
        valueEdit.doAfterTextChanged { text ->
            var value = text?.toString() ?: ""
            // A decimal comma is stored as a point.
            if (kind == Kind.NUMBER_DECIMAL)
                value = value.replace(',', '.')
            viewModel.imageFileNames.value = value
            viewModel.changed.value = true
        }
        return root
    }

    /**
     * Passes when a value is entered, and for a number task when it reads as a number; otherwise
     * it tells the user and returns false.
     */
    override fun isBusy(): Boolean {
        val value = viewModel.imageFileNames.value
        val message = when {
            TextUtils.isEmpty(value) -> R.string.task_value_empty
            kind == Kind.NUMBER_DECIMAL && value!!.toDoubleOrNull() == null -> R.string.task_value_not_number
            else -> 0
        }
        if (message != 0) {
            Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
            return false
        }
        return true
    }

    override fun isReadOnly(): Boolean {
        // Saves the task and always returns true.
        viewModel.saveTask()
        return true
    }

    companion object {
        /**
         * The kind travels in the arguments, so it survives when the system recreates the
         * fragment.
         */
        fun newInstance(kind: Kind): InputFragment {
            val fragment = InputFragment()
            val args = Bundle()
            args.putString("kind", kind.name)
            fragment.setArguments(args)
            return fragment
        }
    }
}
