/*
 * Holds the views of the fragment_task_select layout, looked up by id once when the layout is
 * inflated, along with the view model and lifecycle owner set from outside. Unlike the generated
 * bindings it keeps no dirty state and runs no bindings; it only stores these references and hands
 * them back.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.lifecycle.LifecycleOwner;

import com.mirabex.mirabex.R;

import app.tasks.TaskFormViewModel;

/**
 * Views of the task select screen (layout fragment_task_select): the radio group of the
 * single-select mode and the list of check boxes of the multi-select mode.
 */
public class TaskSelectBinding {
    private final View root;
    public final RadioGroup radioGroup;
    public final LinearLayout valuesList;
    private TaskFormViewModel viewModel;
    private LifecycleOwner lifecycleOwner;

    private TaskSelectBinding(View root) {
        this.root = root;
        // findViewById returns null when no view in the inflated tree has that id, so each field
        // is null for a layout without it.
        this.radioGroup = root.findViewById(R.id.radioGroup);
        this.valuesList = root.findViewById(R.id.valuesList);
    }

    public static TaskSelectBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new TaskSelectBinding(inflater.inflate(R.layout.fragment_task_select, parent, attachToParent));
    }

    public View getRoot() {
        return root;
    }

    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }

    public void setViewModel(TaskFormViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public TaskFormViewModel getViewModel() {
        return viewModel;
    }
}
