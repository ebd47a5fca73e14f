/*
 * Keeps the quantity form and a QuantityViewModel in step in both directions. Each LiveData the
 * view model exposes is watched under a local field id 0–8, and a change sets one bit in
 * mDirtyFlags. executeBindings later snapshots and clears the bits, rereads only the values whose
 * own bit (or the view-model or full-refresh bit) is set, formats quantities through
 * QuantityFormatter and pushes them to the views. In the other direction, text watchers and a
 * check-change listener write user input back into the view model's MutableLiveData, which then
 * returns as a dirty bit. Until a view model is supplied, those listeners skip their writes and
 * the views show defaults.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CompoundButton;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.mirabex.mirabex.R;

import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import app.callbacks.CheckedChangeCallback;
import app.viewmodels.QuantityFormatter;
import app.viewmodels.QuantityViewModel;

/**
 * Implements CheckedChangeHandler so the CheckedChangeCallback built in the constructor, which is
 * given this binding, can route check-box toggles to onCheckedChanged here.
 */
public class QuantityFormBindingImpl extends QuantityFormBinding implements CheckedChangeCallback.CheckedChangeHandler {
  /**
   * Maps layout view IDs to slots of the array mapBindings fills. Slots 10–19 hold the toolbar,
   * the three group containers and the six text-input layouts, which the constructor then casts by
   * slot number.
   */
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.toolbar, 10);
    sViewsWithIds.put(R.id.layoutQty, 11);
    sViewsWithIds.put(R.id.ilOrderQty, 12);
    sViewsWithIds.put(R.id.ilLoadedQty, 13);
    sViewsWithIds.put(R.id.layoutQtyV, 14);
    sViewsWithIds.put(R.id.ilOrderQtyV, 15);
    sViewsWithIds.put(R.id.ilLoadedQtyV, 16);
    sViewsWithIds.put(R.id.layoutQtyW, 17);
    sViewsWithIds.put(R.id.ilOrderQtyW, 18);
    sViewsWithIds.put(R.id.ilLoadedQtyW, 19);
  }

  // views
  private final CoordinatorLayout rootLayout;
  // variables
  private final CompoundButton.OnCheckedChangeListener checkedChangeCallback;
  /**
   * Runs on each check-box toggle once executeBindings has wired it in with setListeners. It
   * copies isChecked into the view model's checked LiveData, so the change comes back as dirty bit
   * 0x10 and reapplies the enabled state of the three order fields. A null view model or null
   * LiveData makes it a no-op.
   */
  private InverseBindingListener checkedListener = new InverseBindingListener() {
    @Override
    public void onChange() {
      boolean callbackArg_0 = checkBox.isChecked();
      // localize variables for thread safety
      // viewModel
      QuantityViewModel viewModel = QuantityFormBindingImpl.this.viewModel;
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
   * Fires on each text change in orderQtyEdit and stores what QuantityFormatter.parse returns, so
   * the view model holds a Double rather than the raw string. The write comes back through
   * onFieldChange as dirty bit 0x100, which formats the value and sets the text again.
   */
  private InverseBindingListener orderQtyListener = new InverseBindingListener() {
    @Override
    public void onChange() {
      String callbackArg_0 = TextViewBindingAdapter.getTextString(orderQtyEdit);
      // localize variables for thread safety
      // viewModel
      QuantityViewModel viewModel = QuantityFormBindingImpl.this.viewModel;
      // viewModel.getOrderQty()
      MutableLiveData<Double> viewModelOrderQtyItem = null;
      // viewModel != null
      boolean viewModelJavaLangObjectNull = false;
      // viewModel.getOrderQty() != null
      boolean viewModelOrderQtyJavaLangObjectNull = false;
      // parse(orderQtyEdit, viewModel.getOrderQty().getValue(), callbackArg_0)
      java.lang.Double parseOrderQtyEditViewModelOrderQtyItemGetValueCallbackArg = null;
      // viewModel.getOrderQty().getValue()
      java.lang.Double viewModelOrderQtyItemGetValue = null;


      viewModelJavaLangObjectNull = (viewModel) != (null);
      if (viewModelJavaLangObjectNull) {



        viewModelOrderQtyItem = viewModel.getOrderQty();

        viewModelOrderQtyJavaLangObjectNull = (viewModelOrderQtyItem) != (null);
        if (viewModelOrderQtyJavaLangObjectNull) {




          viewModelOrderQtyItemGetValue = viewModelOrderQtyItem.getValue();

          // The field itself and the current LiveData value go to parse along with the new text;
          // whatever it returns, null included, is written back as is.
          parseOrderQtyEditViewModelOrderQtyItemGetValueCallbackArg = QuantityFormatter.parse(orderQtyEdit, viewModelOrderQtyItemGetValue, callbackArg_0);


          viewModelOrderQtyItem.setValue(parseOrderQtyEditViewModelOrderQtyItemGetValueCallbackArg);
        }
      }
    }
  };
  /**
   * Same round trip as orderQtyListener, for orderQtyVEdit; its write returns on local field 6
   * (bit 0x40), the slot executeBindings registers orderQtyV under.
   */
  private InverseBindingListener orderQtyVListener = new InverseBindingListener() {
    @Override
    public void onChange() {
      String callbackArg_0 = TextViewBindingAdapter.getTextString(orderQtyVEdit);
      // localize variables for thread safety
      // viewModel
      QuantityViewModel viewModel = QuantityFormBindingImpl.this.viewModel;
      // viewModel.getOrderQtyV()
      MutableLiveData<Double> viewModelOrderQtyVItem = null;
      // viewModel != null
      boolean viewModelJavaLangObjectNull = false;
      // viewModel.getOrderQtyV() != null
      boolean viewModelOrderQtyVJavaLangObjectNull = false;
      // parse(orderQtyVEdit, viewModel.getOrderQtyV().getValue(), callbackArg_0)
      java.lang.Double parseOrderQtyVEditViewModelOrderQtyVItemGetValueCallbackArg = null;
      // viewModel.getOrderQtyV().getValue()
      java.lang.Double viewModelOrderQtyVItemGetValue = null;


      viewModelJavaLangObjectNull = (viewModel) != (null);
      if (viewModelJavaLangObjectNull) {



        viewModelOrderQtyVItem = viewModel.getOrderQtyV();

        viewModelOrderQtyVJavaLangObjectNull = (viewModelOrderQtyVItem) != (null);
        if (viewModelOrderQtyVJavaLangObjectNull) {




          viewModelOrderQtyVItemGetValue = viewModelOrderQtyVItem.getValue();

          parseOrderQtyVEditViewModelOrderQtyVItemGetValueCallbackArg = QuantityFormatter.parse(orderQtyVEdit, viewModelOrderQtyVItemGetValue, callbackArg_0);


          viewModelOrderQtyVItem.setValue(parseOrderQtyVEditViewModelOrderQtyVItemGetValueCallbackArg);
        }
      }
    }
  };
  /**
   * Same round trip, for orderQtyWEdit; its write returns on local field 1 (bit 0x2).
   */
  private InverseBindingListener orderQtyWListener = new InverseBindingListener() {
    @Override
    public void onChange() {
      String callbackArg_0 = TextViewBindingAdapter.getTextString(orderQtyWEdit);
      // localize variables for thread safety
      // viewModel
      QuantityViewModel viewModel = QuantityFormBindingImpl.this.viewModel;
      // viewModel.getOrderQtyW()
      MutableLiveData<Double> viewModelOrderQtyWItem = null;
      // viewModel != null
      boolean viewModelJavaLangObjectNull = false;
      // viewModel.getOrderQtyW() != null
      boolean viewModelOrderQtyWJavaLangObjectNull = false;
      // parse(orderQtyWEdit, viewModel.getOrderQtyW().getValue(), callbackArg_0)
      java.lang.Double parseOrderQtyWEditViewModelOrderQtyWItemGetValueCallbackArg = null;
      // viewModel.getOrderQtyW().getValue()
      java.lang.Double viewModelOrderQtyWItemGetValue = null;


      viewModelJavaLangObjectNull = (viewModel) != (null);
      if (viewModelJavaLangObjectNull) {



        viewModelOrderQtyWItem = viewModel.getOrderQtyW();

        viewModelOrderQtyWJavaLangObjectNull = (viewModelOrderQtyWItem) != (null);
        if (viewModelOrderQtyWJavaLangObjectNull) {




          viewModelOrderQtyWItemGetValue = viewModelOrderQtyWItem.getValue();

          parseOrderQtyWEditViewModelOrderQtyWItemGetValueCallbackArg = QuantityFormatter.parse(orderQtyWEdit, viewModelOrderQtyWItemGetValue, callbackArg_0);


          viewModelOrderQtyWItem.setValue(parseOrderQtyWEditViewModelOrderQtyWItemGetValueCallbackArg);
        }
      }
    }
  };
  // dirty flag
  private  long mDirtyFlags = -1L;

  /**
   * mapBindings walks root and fills a 20-slot array: slot 0 is the root CoordinatorLayout, slots
   * 10–19 are found through sViewsWithIds, and the others are located by mapBindings itself.
   */
  public QuantityFormBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 20, null, sViewsWithIds));
  }
  /**
   * Casts each slot to its view type and passes them in the order QuantityFormBinding's
   * constructor declares. 9 is the number of LiveData local fields, matching cases 0–8 in
   * onFieldChange.
   */
  private QuantityFormBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 9
      , (android.widget.CheckBox) bindings[3]
      , (com.google.android.material.textfield.TextInputEditText) bindings[5]
      , (com.google.android.material.textfield.TextInputEditText) bindings[7]
      , (com.google.android.material.textfield.TextInputEditText) bindings[9]
      , (com.google.android.material.textfield.TextInputEditText) bindings[4]
      , (com.google.android.material.textfield.TextInputEditText) bindings[6]
      , (com.google.android.material.textfield.TextInputEditText) bindings[8]
      , (com.google.android.material.textfield.TextInputLayout) bindings[13]
      , (com.google.android.material.textfield.TextInputLayout) bindings[16]
      , (com.google.android.material.textfield.TextInputLayout) bindings[19]
      , (com.google.android.material.textfield.TextInputLayout) bindings[12]
      , (com.google.android.material.textfield.TextInputLayout) bindings[15]
      , (com.google.android.material.textfield.TextInputLayout) bindings[18]
      , (android.widget.LinearLayout) bindings[11]
      , (android.widget.LinearLayout) bindings[14]
      , (android.widget.LinearLayout) bindings[17]
      , (android.widget.TextView) bindings[1]
      , (androidx.appcompat.widget.Toolbar) bindings[10]
      , (android.widget.TextView) bindings[2]
      );
    // Clears the tags on the views this binding writes to, now that mapBindings has located them.
    this.checkBox.setTag(null);
    this.orderQtyEdit.setTag(null);
    this.orderQtyVEdit.setTag(null);
    this.orderQtyWEdit.setTag(null);
    this.loadedQtyEdit.setTag(null);
    this.loadedQtyVEdit.setTag(null);
    this.loadedQtyWEdit.setTag(null);
    this.rootLayout = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.titleText.setTag(null);
    this.statusText.setTag(null);
    // Stores this binding on the root view's tag so it can be looked up from the view.
    setRootTag(root);
    // listeners
    this.checkedChangeCallback = new CheckedChangeCallback(this, 1);
    // Sets only the full-refresh bit 0x400 and schedules a rebind; the first executeBindings then
    // runs every block, including the one-time listener setup.
    invalidateAll();
  }
  @Override
  public  boolean hasPendingBindings() {
    // Any set bit, including the -1L the field starts with, means executeBindings still has work
    // to do.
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
      // Replaces rather than ORs the flags. 0x400 alone is enough because every mask in
      // executeBindings includes it, so all values are reread and the listeners reattached.
      mDirtyFlags = 0x400L;
    }
    requestRebind();
  }
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // localFieldId is the slot under which executeBindings registered a LiveData with
    // updateLiveDataRegistration, and slot k sets bit 1 << k. For example, a new orderQty value
    // arrives on slot 8 and sets 0x100. Returning true tells ViewDataBinding a rebind is needed;
    // an unknown slot returns false.
    switch (localFieldId) {
      case 0 :
        return onChangeViewModelTitle((MutableLiveData<String>) object, fieldId);
      case 1 :
        return onChangeViewModelOrderQtyW((MutableLiveData<Double>) object, fieldId);
      case 2 :
        return onChangeViewModelLoadedQtyW((MutableLiveData<Double>) object, fieldId);
      case 3 :
        return onChangeViewModelLoadedQty((MutableLiveData<Double>) object, fieldId);
      case 4 :
        return onChangeViewModelChecked((MutableLiveData<Boolean>) object, fieldId);
      case 5 :
        return onChangeViewModelStatus((MutableLiveData<String>) object, fieldId);
      case 6 :
        return onChangeViewModelLoadedQtyV((MutableLiveData<Double>) object, fieldId);
      case 7 :
        return onChangeViewModelOrderQtyV((MutableLiveData<Double>) object, fieldId);
      case 8 :
        return onChangeViewModelOrderQty((MutableLiveData<Double>) object, fieldId);
    }
    return false;
  }
  /**
   * LiveData changes arrive with fieldId 0; other ids leave the flags untouched. The eight
   * handlers below follow the same pattern, each with its own bit.
   */
  private boolean onChangeViewModelTitle(MutableLiveData<String> ViewModelTitle, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelOrderQtyW(MutableLiveData<Double> ViewModelOrderQtyW, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelLoadedQtyW(MutableLiveData<Double> ViewModelLoadedQtyW, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelLoadedQty(MutableLiveData<Double> ViewModelLoadedQty, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }
  /**
   * Bit 0x10 drives both the check box's state and the enabled state of the three order fields in
   * executeBindings.
   */
  private boolean onChangeViewModelChecked(MutableLiveData<Boolean> ViewModelChecked, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x10L;
      }
      return true;
    }
    return false;
  }
  /**
   * Bit 0x20 only resets statusText's text; its visibility is reread only with bit 0x200 or 0x400.
   */
  private boolean onChangeViewModelStatus(MutableLiveData<String> ViewModelStatus, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x20L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelLoadedQtyV(MutableLiveData<Double> ViewModelLoadedQtyV, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x40L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelOrderQtyV(MutableLiveData<Double> ViewModelOrderQtyV, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x80L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelOrderQty(MutableLiveData<Double> ViewModelOrderQty, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x100L;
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
      // A value of another type throws ClassCastException here; null is accepted and clears the
      // view model.
      setViewModel((QuantityViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(QuantityViewModel ViewModel) {
    // No LiveData is unregistered here. That happens in executeBindings, where bit 0x200 makes
    // every block call updateLiveDataRegistration with the new model's LiveData, or with null.
    this.viewModel = ViewModel;
    synchronized(this) {
      mDirtyFlags |= 0x200L;
    }
    // notifyPropertyChanged(1) reports the change of variable 1, and requestRebind schedules
    // executeBindings rather than running it immediately.
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    // Takes and clears the flags under the lock, so a change arriving while bindings run sets
    // fresh bits for the next pass instead of being lost.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    QuantityViewModel viewModel = this.viewModel;
    // These defaults apply when the view model or a LiveData is null: position 0 (counted as
    // valid), statusVisibility 0, null texts, and false for checked.
    int viewModelPosition = 0;
    String viewModelTitleGetValue = null;
    String viewModelOrderQtyWFormatted = null;
    String viewModelLoadedQtyVFormatted = null;
    String viewModelLoadedQtyFormatted = null;
    String viewModelStatusGetValue = null;
    String viewModelOrderQtyVFormatted = null;
    String viewModelLoadedQtyWFormatted = null;
    String viewModelOrderQtyFormatted = null;
    boolean viewModelCheckedGetValue = false;
    boolean viewModelPositionValid = false;
    int viewModelStatusVisibility = 0;

    // 0x7ff covers bits 0–10, and each block below tests its own bit ORed with 0x600 (view-model
    // swap and full refresh). Example: only the title changed, so dirtyFlags is 0x1. Then 0x1 &
    // 0x601 is nonzero and the title is reread, while 0x1 & 0x602 is zero and orderQtyW is
    // skipped.
    if ((dirtyFlags & 0x7ffL) != 0) {



        if ((dirtyFlags & 0x601L) != 0) {
                LiveData<String> viewModelTitleItem = null;

                if (viewModel != null) {
                    // read viewModel.getTitle()
                    viewModelTitleItem = viewModel.getTitle();
                }
                // Makes this binding the observer of the current title LiveData under slot 0,
                // dropping the previous registration; with null it only unregisters. Each block
                // below does the same for its own slot.
                updateLiveDataRegistration(0, viewModelTitleItem);


                if (viewModelTitleItem != null) {
                    // read viewModel.getTitle().getValue()
                    viewModelTitleGetValue = ((String) viewModelTitleItem.getValue());
                }
        }
        // Position and status visibility are plain getters, not LiveData, so no change
        // notification reaches them; they are reread only on a view-model swap or full refresh. A
        // position of -1 disables the check box, and any other value, including the 0 default,
        // enables it.
        if ((dirtyFlags & 0x600L) != 0) {

                if (viewModel != null) {
                    // read viewModel.getPosition()
                    viewModelPosition = viewModel.getPosition();
                    // read viewModel.getStatusVisibility()
                    viewModelStatusVisibility = viewModel.getStatusVisibility();
                }


                // read viewModel.getPosition() != -1
                viewModelPositionValid = (viewModelPosition) != (-1);
        }
        if ((dirtyFlags & 0x602L) != 0) {
                LiveData<Double> viewModelOrderQtyWItem = null;
                java.lang.Double viewModelOrderQtyWItemGetValue = null;

                if (viewModel != null) {
                    // read viewModel.getOrderQtyW()
                    viewModelOrderQtyWItem = viewModel.getOrderQtyW();
                }
                updateLiveDataRegistration(1, viewModelOrderQtyWItem);


                // A null LiveData leaves the value null, which safeUnbox turns into 0.0, so the
                // field shows a formatted zero. The formatted string is applied at the 0x602
                // setText after the batch. Every quantity block follows this pattern with its own
                // slot and field.
                if (viewModelOrderQtyWItem != null) {
                    // read viewModel.getOrderQtyW().getValue()
                    viewModelOrderQtyWItemGetValue = viewModelOrderQtyWItem.getValue();
                }


                // read safeUnbox(viewModel.getOrderQtyW().getValue())
                double viewModelOrderQtyWGetValue = ViewDataBinding.safeUnbox(viewModelOrderQtyWItemGetValue);
                QuantityFormatter.format(orderQtyWEdit, viewModelOrderQtyWGetValue, viewModelOrderQtyWGetValue);
                viewModelOrderQtyWFormatted = QuantityFormatter.format(orderQtyWEdit, viewModelOrderQtyWGetValue, viewModelOrderQtyWGetValue);
        }
        if ((dirtyFlags & 0x604L) != 0) {
                LiveData<Double> viewModelLoadedQtyVItem = null;
                java.lang.Double viewModelLoadedQtyVItemGetValue = null;

                if (viewModel != null) {
                    // read viewModel.getLoadedQtyV()
                    viewModelLoadedQtyVItem = viewModel.getLoadedQtyV();
                }
                // Slot 2 here is the one onFieldChange case 2 answers to, so a loadedQtyV change
                // sets 0x4 and comes back to this block.
                updateLiveDataRegistration(2, viewModelLoadedQtyVItem);


                if (viewModelLoadedQtyVItem != null) {
                    // read viewModel.getLoadedQtyV().getValue()
                    viewModelLoadedQtyVItemGetValue = viewModelLoadedQtyVItem.getValue();
                }


                // read safeUnbox(viewModel.getLoadedQtyV().getValue())
                double viewModelLoadedQtyVGetValue = ViewDataBinding.safeUnbox(viewModelLoadedQtyVItemGetValue);
                QuantityFormatter.format(loadedQtyVEdit, viewModelLoadedQtyVGetValue, viewModelLoadedQtyVGetValue);
                viewModelLoadedQtyVFormatted = QuantityFormatter.format(loadedQtyVEdit, viewModelLoadedQtyVGetValue, viewModelLoadedQtyVGetValue);
        }
        if ((dirtyFlags & 0x608L) != 0) {
                LiveData<Double> viewModelLoadedQtyItem = null;
                java.lang.Double viewModelLoadedQtyItemGetValue = null;

                if (viewModel != null) {
                    // read viewModel.getLoadedQty()
                    viewModelLoadedQtyItem = viewModel.getLoadedQty();
                }
                updateLiveDataRegistration(3, viewModelLoadedQtyItem);


                if (viewModelLoadedQtyItem != null) {
                    // read viewModel.getLoadedQty().getValue()
                    viewModelLoadedQtyItemGetValue = viewModelLoadedQtyItem.getValue();
                }


                // read safeUnbox(viewModel.getLoadedQty().getValue())
                double viewModelLoadedQtyGetValue = ViewDataBinding.safeUnbox(viewModelLoadedQtyItemGetValue);
                QuantityFormatter.format(loadedQtyEdit, viewModelLoadedQtyGetValue, viewModelLoadedQtyGetValue);
                viewModelLoadedQtyFormatted = QuantityFormatter.format(loadedQtyEdit, viewModelLoadedQtyGetValue, viewModelLoadedQtyGetValue);
        }
        if ((dirtyFlags & 0x610L) != 0) {
                LiveData<Boolean> viewModelCheckedItem = null;
                java.lang.Boolean viewModelCheckedGetValueItem = null;

                if (viewModel != null) {
                    // read viewModel.getChecked()
                    viewModelCheckedItem = viewModel.getChecked();
                }
                updateLiveDataRegistration(4, viewModelCheckedItem);


                if (viewModelCheckedItem != null) {
                    // read viewModel.getChecked().getValue()
                    viewModelCheckedGetValueItem = viewModelCheckedItem.getValue();
                }


                // read safeUnbox(viewModel.getChecked().getValue())
                viewModelCheckedGetValue = ViewDataBinding.safeUnbox(viewModelCheckedGetValueItem);
        }
        if ((dirtyFlags & 0x620L) != 0) {
                LiveData<String> viewModelStatusItem = null;

                if (viewModel != null) {
                    // read viewModel.getStatus()
                    viewModelStatusItem = viewModel.getStatus();
                }
                updateLiveDataRegistration(5, viewModelStatusItem);


                if (viewModelStatusItem != null) {
                    // read viewModel.getStatus().getValue()
                    viewModelStatusGetValue = ((String) viewModelStatusItem.getValue());
                }
        }
        if ((dirtyFlags & 0x640L) != 0) {
                LiveData<Double> viewModelOrderQtyVItem = null;
                java.lang.Double viewModelOrderQtyVItemGetValue = null;

                if (viewModel != null) {
                    // read viewModel.getOrderQtyV()
                    viewModelOrderQtyVItem = viewModel.getOrderQtyV();
                }
                // Slots 6 and 7 follow the registrations here: orderQtyV under 6 (bit 0x40) and
                // loadedQtyW under 7 (bit 0x80).
                updateLiveDataRegistration(6, viewModelOrderQtyVItem);


                if (viewModelOrderQtyVItem != null) {
                    // read viewModel.getOrderQtyV().getValue()
                    viewModelOrderQtyVItemGetValue = viewModelOrderQtyVItem.getValue();
                }


                // read safeUnbox(viewModel.getOrderQtyV().getValue())
                double viewModelOrderQtyVGetValue = ViewDataBinding.safeUnbox(viewModelOrderQtyVItemGetValue);
                QuantityFormatter.format(orderQtyVEdit, viewModelOrderQtyVGetValue, viewModelOrderQtyVGetValue);
                viewModelOrderQtyVFormatted = QuantityFormatter.format(orderQtyVEdit, viewModelOrderQtyVGetValue, viewModelOrderQtyVGetValue);
        }
        if ((dirtyFlags & 0x680L) != 0) {
                LiveData<Double> viewModelLoadedQtyWItem = null;
                java.lang.Double viewModelLoadedQtyWItemGetValue = null;

                if (viewModel != null) {
                    // read viewModel.getLoadedQtyW()
                    viewModelLoadedQtyWItem = viewModel.getLoadedQtyW();
                }
                updateLiveDataRegistration(7, viewModelLoadedQtyWItem);


                if (viewModelLoadedQtyWItem != null) {
                    // read viewModel.getLoadedQtyW().getValue()
                    viewModelLoadedQtyWItemGetValue = viewModelLoadedQtyWItem.getValue();
                }


                // read safeUnbox(viewModel.getLoadedQtyW().getValue())
                double viewModelLoadedQtyWGetValue = ViewDataBinding.safeUnbox(viewModelLoadedQtyWItemGetValue);
                QuantityFormatter.format(loadedQtyWEdit, viewModelLoadedQtyWGetValue, viewModelLoadedQtyWGetValue);
                viewModelLoadedQtyWFormatted = QuantityFormatter.format(loadedQtyWEdit, viewModelLoadedQtyWGetValue, viewModelLoadedQtyWGetValue);
        }
        if ((dirtyFlags & 0x700L) != 0) {
                LiveData<Double> viewModelOrderQtyItem = null;
                java.lang.Double viewModelOrderQtyItemGetValue = null;

                if (viewModel != null) {
                    // read viewModel.getOrderQty()
                    viewModelOrderQtyItem = viewModel.getOrderQty();
                }
                // Slot 8 (bit 0x100) is where orderQtyListener's writes come back.
                updateLiveDataRegistration(8, viewModelOrderQtyItem);


                if (viewModelOrderQtyItem != null) {
                    // read viewModel.getOrderQty().getValue()
                    viewModelOrderQtyItemGetValue = viewModelOrderQtyItem.getValue();
                }


                // read safeUnbox(viewModel.getOrderQty().getValue())
                double viewModelOrderQtyGetValue = ViewDataBinding.safeUnbox(viewModelOrderQtyItemGetValue);
                QuantityFormatter.format(orderQtyEdit, viewModelOrderQtyGetValue, viewModelOrderQtyGetValue);
                viewModelOrderQtyFormatted = QuantityFormatter.format(orderQtyEdit, viewModelOrderQtyGetValue, viewModelOrderQtyGetValue);
        }
    }
    // batch finished
    if ((dirtyFlags & 0x610L) != 0) {

        // setChecked only touches the box when its state differs, so reapplying a toggle the user
        // just made does not fire the listeners again. Only the three order fields follow the
        // checked value; the loaded fields are never enabled or disabled here.
        CompoundButtonBindingAdapter.setChecked(this.checkBox, viewModelCheckedGetValue);
        this.orderQtyEdit.setEnabled(viewModelCheckedGetValue);
        this.orderQtyVEdit.setEnabled(viewModelCheckedGetValue);
        this.orderQtyWEdit.setEnabled(viewModelCheckedGetValue);
    }
    if ((dirtyFlags & 0x600L) != 0) {

        // Uses the values read in the 0x600 block; with no view model the box is enabled and
        // statusText gets visibility 0.
        this.checkBox.setEnabled(viewModelPositionValid);
        this.statusText.setVisibility(viewModelStatusVisibility);
    }
    if ((dirtyFlags & 0x400L) != 0) {

        // Runs only on full refresh (0x400), so listeners are attached once per invalidateAll, not
        // on every value change. The check box gets the view-model callback plus checkedListener,
        // and the three order fields get text watchers that call their listeners. The loaded
        // fields get none, so they only display values.
        CompoundButtonBindingAdapter.setListeners(this.checkBox, this.checkedChangeCallback, checkedListener);
        TextViewBindingAdapter.setTextWatcher(this.orderQtyEdit
            , null
            , null
            , null
            , this.orderQtyListener);
        TextViewBindingAdapter.setTextWatcher(this.orderQtyVEdit
            , null
            , null
            , null
            , this.orderQtyVListener);
        TextViewBindingAdapter.setTextWatcher(this.orderQtyWEdit
            , null
            , null
            , null
            , this.orderQtyWListener);
    }
    if ((dirtyFlags & 0x700L) != 0) {

        // TextViewBindingAdapter.setText leaves the view alone when its text already equals the
        // new string. This stops the watcher attached above from writing the same value back
        // again.
        TextViewBindingAdapter.setText(this.orderQtyEdit, viewModelOrderQtyFormatted);
    }
    if ((dirtyFlags & 0x640L) != 0) {

        TextViewBindingAdapter.setText(this.orderQtyVEdit, viewModelOrderQtyVFormatted);
    }
    if ((dirtyFlags & 0x602L) != 0) {

        TextViewBindingAdapter.setText(this.orderQtyWEdit, viewModelOrderQtyWFormatted);
    }
    if ((dirtyFlags & 0x608L) != 0) {

        // Loaded quantities flow one way: they are set here from the view model and never read
        // back.
        TextViewBindingAdapter.setText(this.loadedQtyEdit, viewModelLoadedQtyFormatted);
    }
    if ((dirtyFlags & 0x604L) != 0) {

        TextViewBindingAdapter.setText(this.loadedQtyVEdit, viewModelLoadedQtyVFormatted);
    }
    if ((dirtyFlags & 0x680L) != 0) {

        TextViewBindingAdapter.setText(this.loadedQtyWEdit, viewModelLoadedQtyWFormatted);
    }
    if ((dirtyFlags & 0x601L) != 0) {

        TextViewBindingAdapter.setText(this.titleText, viewModelTitleGetValue);
    }
    if ((dirtyFlags & 0x620L) != 0) {

        TextViewBindingAdapter.setText(this.statusText, viewModelStatusGetValue);
    }
  }
  // callback impls
  @Override
  public final void onCheckedChanged(int sourceId, CompoundButton callbackArg_0, boolean callbackArg_1) {
    // localize variables for thread safety
    // viewModel
    QuantityViewModel viewModel = this.viewModel;
    boolean viewModelJavaLangObjectNull = false;



    viewModelJavaLangObjectNull = (viewModel) != (null);
    if (viewModelJavaLangObjectNull) {



      // Reports the toggle to the view model with the binding's checkBox and the new state;
      // sourceId and the button argument are unused. The checked LiveData itself is written by
      // checkedListener, not here.
      viewModel.onCheckedChanged(checkBox, callbackArg_1);
    }
  }
  // dirty flag values
  /* flag mapping
      flag 0 (0x1L): viewModel.title
      flag 1 (0x2L): viewModel.orderQtyW
      flag 2 (0x4L): viewModel.loadedQtyV
      flag 3 (0x8L): viewModel.loadedQty
      flag 4 (0x10L): viewModel.checked
      flag 5 (0x20L): viewModel.status
      flag 6 (0x40L): viewModel.orderQtyV
      flag 7 (0x80L): viewModel.loadedQtyW
      flag 8 (0x100L): viewModel.orderQty
      flag 9 (0x200L): viewModel
      flag 10 (0x400L): null
    flag mapping end*/
}
