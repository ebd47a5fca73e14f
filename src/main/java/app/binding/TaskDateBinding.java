/*
 * Declares the view references and the view-model slot for the fragment_task_date layout: a
 * calendar and a confirm button, both set once by the protected constructor. The inflate overloads
 * build the concrete binding for that layout through ViewDataBinding.inflateInternal, and
 * setViewModel is left to that binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.mirabex.mirabex.R;
import com.applandeo.materialcalendarview.CalendarView;

import app.tasks.TaskFormViewModel;

public abstract class TaskDateBinding extends ViewDataBinding {
    public final CalendarView calendarView;
    public final Button confirmButton;
    protected TaskFormViewModel viewModel;

    protected TaskDateBinding(Object obj, View view, int localFieldCount, CalendarView calendarView, Button button) {
        super(obj, view, localFieldCount);
        this.calendarView = calendarView;
        this.confirmButton = button;
    }

    public static TaskDateBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Passes the default component, which is null unless the app installs one.
        return inflate(layoutInflater, viewGroup, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static TaskDateBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent, Object component) {
        // The cast holds because inflateInternal creates the binding registered for
        // R.layout.fragment_task_date.
        return (TaskDateBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.fragment_task_date, viewGroup, attachToParent, component);
    }

    public abstract void setViewModel(TaskFormViewModel taskFormViewModel);
}
