/*
 * Binds a check box and a warehouse text field two ways to a WarehouseViewModel's checked and
 * warehouse LiveData. A change to either LiveData sets bit 0x1 or 0x2 through onFieldChange,
 * setViewModel sets 0x4 and invalidateAll sets 0x8. executeBindings then rereads only what those
 * bits select. User edits go back through checkedListener and warehouseTextListener, which write
 * straight into the LiveData and so return as dirty bits on the next pass.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.mirabex.mirabex.R;

import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import app.warehouse.WarehouseViewModel;

public class WarehouseFormBindingImpl extends WarehouseFormBinding {
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    // Slots 3–5 (toolbar, text-input layout, apply button) are found by these IDs; the constructor
    // reads the other views from slots 0–2.
    sViewsWithIds.put(R.id.toolbar, 3);
    sViewsWithIds.put(R.id.layoutWarehouse, 4);
    sViewsWithIds.put(R.id.fab_apply, 5);
  }

  // views
  private final CoordinatorLayout rootLayout;

  /**
   * Copies each toggle into the checked LiveData; the write returns as bit 0x1. setListeners is
   * given no other check-change listener, so this is this binding's only reaction to a toggle.
   */
  private InverseBindingListener checkedListener = new InverseBindingListener() {
    @Override
    public void onChange() {
      boolean callbackArg_0 = checkBox.isChecked();
      // localize variables for thread safety
      // viewModel
      WarehouseViewModel viewModel = WarehouseFormBindingImpl.this.viewModel;
      // viewModel.getChecked()
      MutableLiveData<Boolean> viewModelCheckedItem = null;
      // viewModel != null
      boolean viewModelJavaLangObjectNull = false;
      // viewModel.getChecked() != null
      boolean viewModelCheckedJavaLangObjectNull = false;



      viewModelJavaLangObjectNull = (viewModel) != (null);
      if (viewModelJavaLangObjectNull) {



        viewModelCheckedItem = viewModel.getChecked();

        viewModelCheckedJavaLangObjectNull = (viewModelCheckedItem) != (null);
        if (viewModelCheckedJavaLangObjectNull) {




          viewModelCheckedItem.setValue(((boolean) (callbackArg_0)));
        }
      }
    }
  };
  /**
   * Writes the raw text of warehouseInput, unparsed, into the warehouse LiveData on each change.
   * The write returns as bit 0x2, and setText then finds the same text and leaves the field alone.
   */
  private InverseBindingListener warehouseTextListener = new InverseBindingListener() {
    @Override
    public void onChange() {
      String callbackArg_0 = TextViewBindingAdapter.getTextString(warehouseInput);
      // localize variables for thread safety
      // viewModel
      WarehouseViewModel viewModel = WarehouseFormBindingImpl.this.viewModel;
      // viewModel.getWarehouse()
      MutableLiveData<String> viewModelWarehouseGetValue = null;
      // viewModel != null
      boolean viewModelJavaLangObjectNull = false;
      // viewModel.getWarehouse() != null
      boolean viewModelWarehouseJavaLangObjectNull = false;



      viewModelJavaLangObjectNull = (viewModel) != (null);
      if (viewModelJavaLangObjectNull) {



        viewModelWarehouseGetValue = viewModel.getWarehouse();

        viewModelWarehouseJavaLangObjectNull = (viewModelWarehouseGetValue) != (null);
        if (viewModelWarehouseJavaLangObjectNull) {




          viewModelWarehouseGetValue.setValue(((java.lang.String) (callbackArg_0)));
        }
      }
    }
  };
  // dirty flag
  private  long mDirtyFlags = -1L;

  public WarehouseFormBindingImpl(DataBindingComponent bindingComponent, View root) {
    // 6 slots: the root at 0, the check box at 1, the text field at 2, and the three ID-mapped
    // views at 3–5.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
  }
  private WarehouseFormBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 2 is the number of LiveData slots: 0 for checked, 1 for warehouse.
    super(bindingComponent, root, 2
      , (android.widget.CheckBox) bindings[1]
      , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[5]
      , (com.google.android.material.textfield.TextInputLayout) bindings[4]
      , (android.widget.AutoCompleteTextView) bindings[2]
      , (androidx.appcompat.widget.Toolbar) bindings[3]
      );
    this.checkBox.setTag(null);
    this.rootLayout = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.warehouseInput.setTag(null);
    setRootTag(root);
    // Sets 0x8, so the first pass reads both values and attaches the listeners.
    invalidateAll();
  }
  @Override
  public  boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }
  @Override
  public void invalidateAll() {
    synchronized(this) {
      // 0x8 alone is enough: both read masks (0xd and 0xe) and the listener block include it.
      mDirtyFlags = 0x8L;
    }
    requestRebind();
  }
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Slot k sets bit 1 << k: checked on slot 0 gives 0x1 and warehouse on slot 1 gives 0x2. A
    // true result makes ViewDataBinding request a rebind.
    switch (localFieldId) {
      case 0 :
        return onChangeViewModelChecked((MutableLiveData<Boolean>) object, fieldId);
      case 1 :
        return onChangeViewModelWarehouse((MutableLiveData<String>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewModelChecked(MutableLiveData<Boolean> ViewModelChecked, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelWarehouse(MutableLiveData<String> ViewModelWarehouse, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  /**
   * Variable 1 is "viewmodel" (see the module's BR keys); any other id is not bound here.
   */
  @Override
  public boolean setVariable(int variableId, Object variable) {
    if (1 == variableId) {
      // A value of another type throws ClassCastException; null clears the view model.
      setViewModel((WarehouseViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(WarehouseViewModel ViewModel) {
    this.viewModel = ViewModel;
    synchronized(this) {
      // Bit 0x4 is in both read masks, so the next pass moves both LiveData registrations to the
      // new model, or drops them for null.
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Snapshot and clear under the lock; bits set during the pass wait for the next one.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    String viewModelWarehouseGetValue = null;
    boolean viewModelCheckedGetValue = false;
    Boolean viewModelCheckedItemGetValue = null;
    WarehouseViewModel viewModel = this.viewModel;
    LiveData<Boolean> viewModelCheckedItem = null;
    LiveData<String> viewModelWarehouseGetValueItem = null;

    // Example: only warehouse changed, so dirtyFlags is 0x2. Then 0x2 & 0xd is 0 and checked is
    // skipped, while 0x2 & 0xe is nonzero and the text is reread and set.
    if ((dirtyFlags & 0xfL) != 0) {



        if ((dirtyFlags & 0xdL) != 0) {

                if (viewModel != null) {
                    // read viewModel.getChecked()
                    viewModelCheckedItem = viewModel.getChecked();
                }
                // Observes the current checked LiveData under slot 0, replacing the previous one;
                // safeUnbox below turns a missing value into false.
                updateLiveDataRegistration(0, viewModelCheckedItem);


                if (viewModelCheckedItem != null) {
                    // read viewModel.getChecked().getValue()
                    viewModelCheckedItemGetValue = viewModelCheckedItem.getValue();
                }


                // read safeUnbox(viewModel.getChecked().getValue())
                viewModelCheckedGetValue = ViewDataBinding.safeUnbox(viewModelCheckedItemGetValue);
        }
        if ((dirtyFlags & 0xeL) != 0) {

                if (viewModel != null) {
                    // read viewModel.getWarehouse()
                    viewModelWarehouseGetValueItem = viewModel.getWarehouse();
                }
                updateLiveDataRegistration(1, viewModelWarehouseGetValueItem);


                if (viewModelWarehouseGetValueItem != null) {
                    // read viewModel.getWarehouse().getValue()
                    viewModelWarehouseGetValue = ((String) viewModelWarehouseGetValueItem.getValue());
                }
        }
    }
    // batch finished
    if ((dirtyFlags & 0xdL) != 0) {

        // setChecked only changes the box when its state differs, so reapplying the value
        // checkedListener just wrote does not fire it again.
        CompoundButtonBindingAdapter.setChecked(this.checkBox, viewModelCheckedGetValue);
    }
    if ((dirtyFlags & 0x8L) != 0) {

        // Attached only on full refresh (bit 0x8).
        CompoundButtonBindingAdapter.setListeners(this.checkBox, null, checkedListener);
        TextViewBindingAdapter.setTextWatcher(this.warehouseInput
            , null
            , null
            , null
            , warehouseTextListener);
    }
    if ((dirtyFlags & 0xeL) != 0) {

        // With no view model or an empty LiveData, the text is set to null.
        TextViewBindingAdapter.setText(this.warehouseInput, viewModelWarehouseGetValue);
    }
  }
  // dirty flag values
  /* flag mapping
      flag 0 (0x1L): viewModel.checked
      flag 1 (0x2L): viewModel.warehouse
      flag 2 (0x4L): viewModel
      flag 3 (0x8L): null
    flag mapping end*/
}
