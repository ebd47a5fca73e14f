package date

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.binding.TaskDateBinding
import app.common.AppLogger
import app.tasks.TaskFormViewModel
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Date task (type 3): a calendar showing the stored date. A tapped day, or the selected one when
 * the button is pressed, goes into the shared view model as the task value (dd.MM.yyyy). It takes
 * no part in validation, so the host saves the task through the view model.
 */
class DateFragment : Fragment() {

    val viewModel by activityViewModels<TaskFormViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = TaskDateBinding.inflate(inflater, container, false)
        binding.setLifecycleOwner(viewLifecycleOwner)
        binding.setViewModel(viewModel)
        val calendarView = binding.calendarView
        val stored = parseDate(viewModel.imageFileNames.value)
        if (stored != null)
            calendarView.setDate(stored)
        calendarView.setOnDayClickListener { event -> viewModel.applyDate(event.date.timeInMillis) }
        binding.confirmButton.setOnClickListener {
            viewModel.applyDate(calendarView.selectedDates[0].timeInMillis)
        }
        return binding.root
    }

    /**
     * The value is kept as dd.MM.yyyy, the form the view model writes; null when it is empty or
     * does not read as a date.
     */
    private fun parseDate(value: String?): Calendar? {
        if (TextUtils.isEmpty(value))
            return null
        return try {
            val date = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).parse(value!!)
            Calendar.getInstance().also { it.time = date!! }
        } catch (e: ParseException) {
            AppLogger.logError("DateFragment", e)
            null
        }
    }
}
