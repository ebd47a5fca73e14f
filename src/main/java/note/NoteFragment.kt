package note

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.tasks.TaskFormViewModel
import com.mirabex.mirabex.R

/**
 * Note task (type 7): shows the stored note in a multi-line field and writes each edit into the
 * shared view model as the task value. It takes no part in validation, so the host saves the
 * task through the view model.
 */
class NoteFragment : Fragment() {

    val viewModel by activityViewModels<TaskFormViewModel>()
    lateinit var noteEdit: EditText

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_task_note, container, false)
        noteEdit = root.findViewById(R.id.noteEdit)
        // The view model holds the note across recreation; the stored note is shown before the
        // listener is attached, so showing it does not mark the form changed.
        noteEdit.isSaveEnabled = false
        noteEdit.setText(viewModel.imageFileNames.value)
        noteEdit.doAfterTextChanged { text ->
            viewModel.imageFileNames.value = text?.toString() ?: ""
            viewModel.changed.value = true
        }
        return root
    }
}
