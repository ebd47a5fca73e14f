/*
 * Keeps the filter form's checkboxes and title in step with a FilterViewModel. The constructor
 * maps the views, builds one inverse listener per checkbox and calls invalidateAll().
 * setViewModel() adds bit 4, and onFieldChange() turns slot 0 and slot 1 LiveData changes into
 * bits 1 and 2. executeBindings() takes and clears the mask, reads only the values whose masks
 * match and writes the matching views, attaching the listeners on a full rebind. The first and
 * third boxes are read through plain getters, so they refresh only on a new view model or a full
 * rebind, not on observed changes.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import app.valrivo.FilterViewModel;
import com.mirabex.mirabex.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Binds the filter screen's three checkboxes and title text to a FilterViewModel. The checkboxes
 * bind both ways. Dirty bits record what changed, so executeBindings() only touches the affected views.
 */
public class FilterBindingImpl extends OptionsFormBinding {

    // View ids without bindings, mapped to their index in the bound views array
    private static final SparseIntArray viewsWithIds;
    /**
     * Each listener reads one checkbox's checked state and hands it to the current view model;
     * none is attached until a pass with bit 8 runs.
     */
    private InverseBindingListener firstCheckListener;
    /**
     * Index 0 of the bindings array; kept only so its tag can be cleared.
     */
    private final CoordinatorLayout rootLayout;
    private InverseBindingListener secondCheckListener;
    private InverseBindingListener thirdCheckListener;
    // 1: second checked, 2: search text, 4: view model, 8: full rebind
    private long dirtyFlags;

    static {
        // Unbound views land at indices 5 to 9 of the bindings array; the bound checkboxes and
        // title take indices 1 to 4.
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.toolbar, 5);
        viewsWithIds.put(R.id.layoutGroup, 6);
        viewsWithIds.put(R.id.spinner, 7);
        viewsWithIds.put(R.id.filtersContainer, 8);
        viewsWithIds.put(R.id.fab_apply, 9);
    }

    public FilterBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 10 is the size of the bindings array, covering indices 0 to 9.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, null, viewsWithIds));
    }

    private FilterBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observed LiveData slots and must match onFieldChange(): slot 0 is the second
        // checkbox's flag and slot 1 is the search text.
        super(bindingComponent, root, 2, (CheckBox) bindings[3], (CheckBox) bindings[1], (CheckBox) bindings[2], (TextView) bindings[4], (FloatingActionButton) bindings[9], (LinearLayout) bindings[8], (TextInputLayout) bindings[6], (AutoCompleteTextView) bindings[7], (Toolbar) bindings[5]);
        // Sends the first box's state to setShowZeroQty(); since that value is not observed, the
        // box is not re-read until bit 4 or 8 is set.
        this.firstCheckListener = new InverseBindingListener() {
            @Override
            public void onChange() {
                boolean isChecked = FilterBindingImpl.this.firstCheckBox.isChecked();
                FilterViewModel model = FilterBindingImpl.this.viewModel;
                if (model != null) {
                    model.setShowZeroQty(isChecked);
                }
            }
        };
        // This one writes into the observed LiveData in slot 0, so a toggle comes back through executeBindings()
        // as a dirty bit 1. The other two use plain setters.
        this.secondCheckListener = new InverseBindingListener() {
            @Override
            public void onChange() {
                boolean isChecked = FilterBindingImpl.this.secondCheckBox.isChecked();
                FilterViewModel model = FilterBindingImpl.this.viewModel;
                if (model != null) {
                    MutableLiveData<Boolean> secondChecked = model.getNotLoadedOnly();
                    if (secondChecked != null) {
                        secondChecked.setValue(isChecked);
                    }
                }
            }
        };
        // Same as the first listener, through setHideZeroStock().
        this.thirdCheckListener = new InverseBindingListener() {
            @Override
            public void onChange() {
                boolean isChecked = FilterBindingImpl.this.thirdCheckBox.isChecked();
                FilterViewModel model = FilterBindingImpl.this.viewModel;
                if (model != null) {
                    model.setHideZeroStock(isChecked);
                }
            }
        };
        // Marks everything stale until invalidateAll() below replaces it with 8.
        this.dirtyFlags = -1;
        this.firstCheckBox.setTag((Object) null);
        this.secondCheckBox.setTag((Object) null);
        this.thirdCheckBox.setTag((Object) null);
        this.titleText.setTag((Object) null);
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) bindings[0];
        this.rootLayout = coordinatorLayout;
        coordinatorLayout.setTag((Object) null);
        // Stores this binding on the root view so DataBindingUtil.getBinding() can return it.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * A slot 0 change sets bit 1; among the masks that write views only 13 contains it, so just
     * the second box is refreshed.
     */
    private boolean onChangeFlag(MutableLiveData<Boolean> liveData, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        return true;
    }

    /**
     * A slot 1 change sets bit 2, found in mask 14, which refreshes titleText alone.
     */
    private boolean onChangeSearchText(LiveData<String> liveData, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 2;
        }
        return true;
    }

    /**
     * Replaces any pending bits with 8. Every mask in executeBindings() includes 8, so the next pass refreshes
     * all views and attaches the listeners.
     */
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 8;
        }
        super.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot numbers match the updateLiveDataRegistration() calls in executeBindings(); any
        // other id reports no change.
        if (localFieldId == 0) {
            return onChangeFlag((MutableLiveData) object, fieldId);
        }
        if (localFieldId != 1) {
            return false;
        }
        return onChangeSearchText((LiveData) object, fieldId);
    }

    @Override
    protected void executeBindings() {
        long flags;
        synchronized (this) {
            // Read and clear under the lock so a bit set during the pass survives for the next
            // one.
            flags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        boolean firstChecked;
        boolean thirdChecked;
        String searchText;
        boolean secondChecked;
        FilterViewModel filterViewModel = this.viewModel;
        // 15 is bits 0 to 3, so any pending bit enters here.
        if ((15 & flags) != 0) {
            // 13 is 8 + 4 + 1: a full rebind, a new view model or a slot 0 change.
            if ((flags & 13) != 0) {
                LiveData<Boolean> secondCheckedData = filterViewModel != null ? filterViewModel.getNotLoadedOnly() : null;
                updateLiveDataRegistration(0, secondCheckedData);
                // safeUnbox turns a null LiveData value into false, so an unset flag shows an
                // unchecked box.
                secondChecked = ViewDataBinding.safeUnbox(secondCheckedData != null ? (Boolean) secondCheckedData.getValue() : null);
            } else {
                secondChecked = false;
            }
            // 14 is 8 + 4 + 2: a full rebind, a new view model or a slot 1 change.
            if ((flags & 14) != 0) {
                LiveData<String> searchTextData = filterViewModel != null ? filterViewModel.getCounterText() : null;
                updateLiveDataRegistration(1, searchTextData);
                searchText = searchTextData != null ? (String) searchTextData.getValue() : null;
            } else {
                searchText = null;
            }
            // 12 is 8 + 4; with no view model both plain getters are skipped, and both boxes are
            // set unchecked below.
            if ((flags & 12) == 0 || filterViewModel == null) {
                firstChecked = false;
                thirdChecked = false;
            } else {
                firstChecked = filterViewModel.getShowZeroQty();
                thirdChecked = filterViewModel.getHideZeroStock();
            }
        } else {
            secondChecked = false;
            searchText = null;
            thirdChecked = false;
            firstChecked = false;
        }
        if ((12 & flags) != 0) {
            // CompoundButtonBindingAdapter.setChecked skips the call when the box is already in
            // that state, so writing back a listener's own value fires no second change.
            CompoundButtonBindingAdapter.setChecked(this.firstCheckBox, firstChecked);
            CompoundButtonBindingAdapter.setChecked(this.thirdCheckBox, thirdChecked);
        }
        if ((8 & flags) != 0) {
            // Listeners attach only on a full rebind; each setListeners call replaces the
            // checked-change listener set on that box before.
            CompoundButtonBindingAdapter.setListeners(this.firstCheckBox, null, this.firstCheckListener);
            CompoundButtonBindingAdapter.setListeners(this.secondCheckBox, null, this.secondCheckListener);
            CompoundButtonBindingAdapter.setListeners(this.thirdCheckBox, null, this.thirdCheckListener);
        }
        if ((13 & flags) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.secondCheckBox, secondChecked);
        }
        if ((flags & 14) != 0) {
            // titleText shows getCounterText(); a null value clears it.
            this.titleText.setText(searchText);
        }
    }

    /**
     * Variable 1 is "viewmodel" (see the module's BR keys); any other id is not bound here.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The cast throws ClassCastException for a value that is not a FilterViewModel; null
        // clears the model.
        if (1 == variableId) {
            setViewModel((FilterViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(FilterViewModel filterViewModel) {
        this.viewModel = filterViewModel;
        synchronized (this) {
            // Bit 4 lies in masks 12, 13 and 14, so every value is re-read from the new model,
            // while the listeners stay as attached.
            this.dirtyFlags |= 4;
        }
        // Tells observers of this binding that property 1, the view model, changed; the views
        // update on the pass that requestRebind() schedules.
        notifyPropertyChanged(1);
        super.requestRebind();
    }
}
