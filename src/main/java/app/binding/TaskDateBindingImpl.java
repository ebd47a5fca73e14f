/*
 * Ties the fragment_task_date layout to its binding: the calendar and the confirm button found in
 * the view tree are handed to the TaskDateBinding base class, and a dirty-flag word tracks whether
 * a rebind is pending. Setting the view model sets bit 0x1 and requests a rebind, invalidateAll
 * resets the flags to 0x2, and executeBindings clears them, since no view takes a value from the
 * model.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;

import androidx.databinding.DataBindingComponent;

import com.applandeo.materialcalendarview.CalendarView;
import com.mirabex.mirabex.R;

import app.tasks.TaskFormViewModel;

/**
 * Binding of layout fragment_task_date as the data-binding mapper creates it: the calendar and the
 * confirm button are looked up by id, and the view model (variable 1, "viewmodel") binds no
 * expressions.
 */
public class TaskDateBindingImpl extends TaskDateBinding {
    /**
     * Maps each view id to its slot in the array that mapBindings fills: slot 0 is the root, 1 the
     * calendar and 2 the button, which is why mapBindings is asked for 3 slots.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.calendarView, 1);
        sViewsWithIds.put(R.id.buttonDone, 2);
    }

    /**
     * Every bit is set at first; the constructor's invalidateAll replaces this with 0x2 before the
     * binding is used.
     */
    private long dirtyFlags = -1L;

    public TaskDateBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private TaskDateBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts rely on the slot numbers given in sViewsWithIds; changing one there without
        // changing it here breaks the constructor.
        super(bindingComponent, root, 0, (CalendarView) bindings[1], (Button) bindings[2]);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (1 == variableId) {
            setViewModel((TaskFormViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(TaskFormViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
    }
}
