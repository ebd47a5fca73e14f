/*
 * Connects the add-company form's ten text inputs to an AddCompViewModel: one way from ten
 * LiveData strings into the views, and back again from six of the inputs. A bitmask in dirtyFlags
 * records what changed. onFieldChange() maps an observed slot to its bit, setViewModel() adds 1024
 * and invalidateAll() sets 2048, and each of these schedules a pass through requestRebind().
 * executeBindings() takes and clears the mask under the lock, re-reads and re-registers only the
 * LiveData whose mask matches, and sets the matching inputs. On a full rebind it also attaches the
 * six text watchers, each pushing an edited input's text into the LiveData that fills it.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.mirabex.mirabex.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.databinding.adapters.TextViewBindingAdapter;
import app.addcomp.AddCompViewModel;

public class AddCompInfoBindingImpl extends AddCompInfoBinding {

    // View ids without bindings, mapped to their index in the bound views array
    private static final SparseIntArray viewsWithIds;
    /**
     * Created once in the constructor and attached by executeBindings() only when bit 2048 is set;
     * each reads one input and writes one LiveData of the current view model.
     */
    private InverseBindingListener addressWatcher;
    private InverseBindingListener contactWatcher;
    private InverseBindingListener nameWatcher;
    /**
     * Index 0 of the bindings array; kept only so its binding tag can be cleared.
     */
    private final NestedScrollView rootScrollView;
    private InverseBindingListener phoneWatcher;
    private InverseBindingListener remarksWatcher;
    // Bits 0-9: observed LiveData fields, 0x400: view model, 0x800: full rebind
    private long dirtyFlags;
    private InverseBindingListener workTimeWatcher;

    static {
        // mapBindings() places each of these views at the given index in the bindings array, so
        // the constructor can cast them out by number; indices 11 to 27 come from here.
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.etLocation, 11);
        viewsWithIds.put(R.id.buttonRefresh, 12);
        viewsWithIds.put(R.id.layoutName, 13);
        viewsWithIds.put(R.id.layoutAddress, 14);
        viewsWithIds.put(R.id.btnClearWorkTime, 15);
        viewsWithIds.put(R.id.layoutWorkTime, 16);
        viewsWithIds.put(R.id.layoutWorkTimeStart, 17);
        viewsWithIds.put(R.id.divider1, 18);
        viewsWithIds.put(R.id.layoutWorkTimeEnd, 19);
        viewsWithIds.put(R.id.btnClearBreakTime, 20);
        viewsWithIds.put(R.id.layoutBreakTimeStart, 21);
        viewsWithIds.put(R.id.divider2, 22);
        viewsWithIds.put(R.id.layoutBreakTimeEnd, 23);
        viewsWithIds.put(R.id.layoutUnloadTime, 24);
        viewsWithIds.put(R.id.layoutContactPerson, 25);
        viewsWithIds.put(R.id.layoutPhone, 26);
        viewsWithIds.put(R.id.layoutAdditionalInfo, 27);
    }

    public AddCompInfoBindingImpl(DataBindingComponent bindingComponent, View view) {
        // 28 is the size of the bindings array: index 0 for the root scroll view, 1 to 10 for the
        // tagged inputs and 11 to 27 from viewsWithIds.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 28, null, viewsWithIds));
    }

    private AddCompInfoBindingImpl(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // The 10 is the count of observed slots and matches cases 0 to 9 in onFieldChange().
        super(bindingComponent, view, 10, (TextView) bindings[20], (TextView) bindings[15], (ImageButton) bindings[12], (ImageView) bindings[18], (ImageView) bindings[22], (TextInputEditText) bindings[10], (TextInputEditText) bindings[2], (TextInputEditText) bindings[6], (TextInputEditText) bindings[5], (TextInputEditText) bindings[8], (TextView) bindings[11], (TextInputEditText) bindings[1], (TextInputEditText) bindings[9], (TextInputEditText) bindings[7], (TextInputEditText) bindings[4], (TextInputEditText) bindings[3], (TextInputLayout) bindings[27], (TextInputLayout) bindings[14], (TextInputLayout) bindings[23], (TextInputLayout) bindings[21], (TextInputLayout) bindings[25], (TextInputLayout) bindings[13], (TextInputLayout) bindings[26], (TextInputLayout) bindings[24], (ConstraintLayout) bindings[16], (TextInputLayout) bindings[19], (TextInputLayout) bindings[17], (TextInputLayout) bindings[13]);
        // Pushes nameInput's text into getContactName(), the LiveData that executeBindings() reads
        // in slot 7 to fill nameInput, so an edit and its echo use the same pair. With no view
        // model or a null LiveData, the edit stays in the view only.
        this.nameWatcher = new InverseBindingListener() {
            @Override
            public void onChange() {
                String textValue = TextViewBindingAdapter.getTextString(AddCompInfoBindingImpl.this.nameInput);
                AddCompViewModel model = AddCompInfoBindingImpl.this.viewModel;
                if (model != null) {
                    MutableLiveData<String> contactName = model.getContactName();
                    if (contactName != null) {
                        contactName.setValue(textValue);
                    }
                }
            }
        };
        // Same shape as nameWatcher, for addressInput and getAddress(), which slot 8 reads back
        // into addressInput.
        this.addressWatcher = new InverseBindingListener() {
            @Override
            public void onChange() {
                String textValue = TextViewBindingAdapter.getTextString(AddCompInfoBindingImpl.this.addressInput);
                AddCompViewModel model = AddCompInfoBindingImpl.this.viewModel;
                if (model != null) {
                    MutableLiveData<String> address = model.getAddress();
                    if (address != null) {
                        address.setValue(textValue);
                    }
                }
            }
        };
        // A watcher must read the same input that executeBindings() fills from its LiveData, or an edit will not
        // round-trip. Here workTimeInput pairs with contactPhone in both directions.
        this.contactWatcher = new InverseBindingListener() {
            @Override
            public void onChange() {
                String textValue = TextViewBindingAdapter.getTextString(AddCompInfoBindingImpl.this.workTimeInput);
                AddCompViewModel model = AddCompInfoBindingImpl.this.viewModel;
                if (model != null) {
                    MutableLiveData<String> contactPhone = model.getContactPhone();
                    if (contactPhone != null) {
                        contactPhone.setValue(textValue);
                    }
                }
            }
        };
        // Writes startTimeInput's text to getCompanyName(); slot 0 reads that LiveData back into
        // startTimeInput.
        this.phoneWatcher = new InverseBindingListener() {
            @Override
            public void onChange() {
                String textValue = TextViewBindingAdapter.getTextString(AddCompInfoBindingImpl.this.startTimeInput);
                AddCompViewModel model = AddCompInfoBindingImpl.this.viewModel;
                if (model != null) {
                    MutableLiveData<String> companyName = model.getCompanyName();
                    if (companyName != null) {
                        companyName.setValue(textValue);
                    }
                }
            }
        };
        // Writes endTimeInput's text to getContactEmail(), which slot 5 reads back into
        // endTimeInput.
        this.workTimeWatcher = new InverseBindingListener() {
            @Override
            public void onChange() {
                String textValue = TextViewBindingAdapter.getTextString(AddCompInfoBindingImpl.this.endTimeInput);
                AddCompViewModel model = AddCompInfoBindingImpl.this.viewModel;
                if (model != null) {
                    MutableLiveData<String> contactEmail = model.getContactEmail();
                    if (contactEmail != null) {
                        contactEmail.setValue(textValue);
                    }
                }
            }
        };
        // Writes breakInput's text to getDescription(), which slot 3 reads back into breakInput.
        this.remarksWatcher = new InverseBindingListener() {
            @Override
            public void onChange() {
                String textValue = TextViewBindingAdapter.getTextString(AddCompInfoBindingImpl.this.breakInput);
                AddCompViewModel model = AddCompInfoBindingImpl.this.viewModel;
                if (model != null) {
                    MutableLiveData<String> description = model.getDescription();
                    if (description != null) {
                        description.setValue(textValue);
                    }
                }
            }
        };
        // All bits set marks everything stale while the views below are prepared; invalidateAll()
        // at the end narrows this to 2048, which still selects every value.
        this.dirtyFlags = -1;
        // Clearing each tag removes the marker data binding placed in the layout to find the view,
        // so the tag is free for other use once mapping is done.
        this.nameInput.setTag((Object) null);
        this.addressInput.setTag((Object) null);
        this.contactInput.setTag((Object) null);
        this.phoneInput.setTag((Object) null);
        this.workTimeInput.setTag((Object) null);
        this.startTimeInput.setTag((Object) null);
        this.endTimeInput.setTag((Object) null);
        this.breakInput.setTag((Object) null);
        this.extraInput.setTag((Object) null);
        this.noteInput.setTag((Object) null);
        NestedScrollView nestedScrollView = (NestedScrollView) bindings[0];
        this.rootScrollView = nestedScrollView;
        nestedScrollView.setTag((Object) null);
        // Stores this binding on the root view so DataBindingUtil.getBinding() can find it later.
        setRootTag(view);
        // Schedules the first pass, which fills the inputs and attaches the watchers.
        invalidateAll();
    }

    /**
     * Each onChange…Field handler sets bit 2^slot for its slot in onFieldChange(); this one is slot 9, bit
     * 512. A non-zero fieldId returns false and marks nothing.
     */
    private boolean onChangeAddressField(MutableLiveData<String> liveData, int fieldId) {
        // Slot 9 holds workEnd, so bit 512 falls in mask 3584 and refreshes extraInput. LiveData
        // changes arrive with fieldId 0.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // The lock pairs with the read-and-clear in executeBindings(). A bit set while a pass
            // runs lands either before the snapshot or after it, where the rebind requested for a
            // true result picks it up.
            this.dirtyFlags |= 512;
        }
        return true;
    }

    /**
     * Reached for slot 4, the contactPhone LiveData; bit 16 lies in mask 3088, which refreshes
     * workTimeInput.
     */
    private boolean onChangeBreakField(MutableLiveData<String> liveData, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 16;
        }
        return true;
    }

    /**
     * Slot 2 is breakEnd; bit 4 lies in mask 3076, which refreshes contactInput.
     */
    private boolean onChangeContactField(MutableLiveData<String> liveData, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 4;
        }
        return true;
    }

    /**
     * Slot 7 is contactName; bit 128 lies in mask 3200, which refreshes nameInput.
     */
    private boolean onChangeExtraField(MutableLiveData<String> liveData, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 128;
        }
        return true;
    }

    /**
     * Slot 0 is companyName; bit 1 lies in mask 3073, which refreshes startTimeInput.
     */
    private boolean onChangeNameField(MutableLiveData<String> liveData, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        return true;
    }

    /**
     * Slot 8 is address; bit 256 lies in mask 3328, which refreshes addressInput.
     */
    private boolean onChangeNoteField(MutableLiveData<String> liveData, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 256;
        }
        return true;
    }

    /**
     * Slot 5 is contactEmail; bit 32 lies in mask 3104, which refreshes endTimeInput.
     */
    private boolean onChangePhoneField(MutableLiveData<String> liveData, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 32;
        }
        return true;
    }

    /**
     * Slot 3 is description; bit 8 lies in mask 3080, which refreshes breakInput.
     */
    private boolean onChangeRemarksField(MutableLiveData<String> liveData, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 8;
        }
        return true;
    }

    /**
     * Slot 6 is breakStart; bit 64 lies in mask 3136, which refreshes phoneInput.
     */
    private boolean onChangeUnloadField(MutableLiveData<String> liveData, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 64;
        }
        return true;
    }

    /**
     * Slot 1 is workStart; bit 2 lies in mask 3074, which refreshes noteInput.
     */
    private boolean onChangeWorkTimeField(MutableLiveData<String> liveData, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 2;
        }
        return true;
    }

    /**
     * Variable 1 is "viewmodel" (see the module's BR keys); any other id is not bound here.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The cast throws ClassCastException if the value is not an AddCompViewModel; null passes
        // and clears the model.
        if (1 == variableId) {
            setViewModel((AddCompViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(AddCompViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // 1024 is in every value mask, so the next pass re-reads all ten LiveData and
            // re-registers each slot against the new model, dropping the old model's sources.
            this.dirtyFlags |= 1024;
        }
        // Tells observers of this binding that property 1, the view model, changed.
        notifyPropertyChanged(1);
        // Only schedules executeBindings(); the views change on that later pass.
        super.requestRebind();
    }

    public void invalidateAll() {
        // 2048 is part of every mask in executeBindings(), so the next pass re-reads every value and attaches
        // the watchers.
        synchronized (this) {
            // Overwriting instead of OR-ing drops no work, since any bit it replaces selects a
            // subset of what 2048 selects.
            this.dirtyFlags = 2048;
        }
        super.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True from construction until a pass clears the mask, and true again after any change
        // handler, setViewModel() or invalidateAll().
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number passed to updateLiveDataRegistration() in
        // executeBindings(); returning true makes the base class request a rebind.
        switch (localFieldId) {
            case 0:
                return onChangeNameField((MutableLiveData) object, fieldId);
            case 1:
                return onChangeWorkTimeField((MutableLiveData) object, fieldId);
            case 2:
                return onChangeContactField((MutableLiveData) object, fieldId);
            case 3:
                return onChangeRemarksField((MutableLiveData) object, fieldId);
            case 4:
                return onChangeBreakField((MutableLiveData) object, fieldId);
            case 5:
                return onChangePhoneField((MutableLiveData) object, fieldId);
            case 6:
                return onChangeUnloadField((MutableLiveData) object, fieldId);
            case 7:
                return onChangeExtraField((MutableLiveData) object, fieldId);
            case 8:
                return onChangeNoteField((MutableLiveData) object, fieldId);
            case 9:
                return onChangeAddressField((MutableLiveData) object, fieldId);
            default:
                // Unknown slots report no change, so no rebind follows.
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        long flags;
        String companyName;
        String workStart;
        String breakEnd;
        String description;
        String contactPhone;
        String contactEmail;
        String breakStart;
        String contactName;
        String address;
        String workEnd;
        // Read and clear together under the lock, so a bit set during this pass is kept for the
        // next one rather than lost.
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Read once so every value in this pass comes from the same model even if setViewModel()
        // runs meanwhile; that call sets 1024 and brings another pass.
        AddCompViewModel addCompViewModel = this.viewModel;
        // 4095 covers bits 0 to 11, so any pending bit enters this branch.
        if ((4095 & flags) != 0) {
            // Example: 3073 is 2048 + 1024 + 1, so companyName is re-read on a full rebind, a new
            // view model or a slot 0 change, and skipped when only bit 2 is set.
            if ((flags & 3073) != 0) {
                LiveData<String> companyNameData = addCompViewModel != null ? addCompViewModel.getCompanyName() : null;
                // Points slot 0 at the current model's LiveData, replacing whatever it observed
                // before; with no model the slot observes nothing.
                updateLiveDataRegistration(0, companyNameData);
                // A LiveData that was never set gives null, which the view receives as is.
                companyName = companyNameData != null ? (String) companyNameData.getValue() : null;
            } else {
                companyName = null;
            }
            if ((flags & 3074) != 0) {
                LiveData<String> workStartData = addCompViewModel != null ? addCompViewModel.getWorkStart() : null;
                updateLiveDataRegistration(1, workStartData);
                workStart = workStartData != null ? (String) workStartData.getValue() : null;
            } else {
                workStart = null;
            }
            if ((flags & 3076) != 0) {
                LiveData<String> breakEndData = addCompViewModel != null ? addCompViewModel.getBreakEnd() : null;
                updateLiveDataRegistration(2, breakEndData);
                breakEnd = breakEndData != null ? (String) breakEndData.getValue() : null;
            } else {
                breakEnd = null;
            }
            if ((flags & 3080) != 0) {
                LiveData<String> descriptionData = addCompViewModel != null ? addCompViewModel.getDescription() : null;
                updateLiveDataRegistration(3, descriptionData);
                description = descriptionData != null ? (String) descriptionData.getValue() : null;
            } else {
                description = null;
            }
            if ((flags & 3088) != 0) {
                LiveData<String> contactPhoneData = addCompViewModel != null ? addCompViewModel.getContactPhone() : null;
                updateLiveDataRegistration(4, contactPhoneData);
                contactPhone = contactPhoneData != null ? (String) contactPhoneData.getValue() : null;
            } else {
                contactPhone = null;
            }
            if ((flags & 3104) != 0) {
                LiveData<String> contactEmailData = addCompViewModel != null ? addCompViewModel.getContactEmail() : null;
                updateLiveDataRegistration(5, contactEmailData);
                contactEmail = contactEmailData != null ? (String) contactEmailData.getValue() : null;
            } else {
                contactEmail = null;
            }
            if ((flags & 3136) != 0) {
                LiveData<String> breakStartData = addCompViewModel != null ? addCompViewModel.getBreakStart() : null;
                updateLiveDataRegistration(6, breakStartData);
                breakStart = breakStartData != null ? (String) breakStartData.getValue() : null;
            } else {
                breakStart = null;
            }
            if ((flags & 3200) != 0) {
                LiveData<String> contactNameData = addCompViewModel != null ? addCompViewModel.getContactName() : null;
                updateLiveDataRegistration(7, contactNameData);
                contactName = contactNameData != null ? (String) contactNameData.getValue() : null;
            } else {
                contactName = null;
            }
            if ((flags & 3328) != 0) {
                LiveData<String> addressData = addCompViewModel != null ? addCompViewModel.getAddress() : null;
                updateLiveDataRegistration(8, addressData);
                address = addressData != null ? (String) addressData.getValue() : null;
            } else {
                address = null;
            }
            if ((flags & 3584) != 0) {
                LiveData<String> workEndData = addCompViewModel != null ? addCompViewModel.getWorkEnd() : null;
                updateLiveDataRegistration(9, workEndData);
                workEnd = workEndData != null ? (String) workEndData.getValue() : null;
            } else {
                workEnd = null;
            }
        } else {
            workEnd = null;
            companyName = null;
            workStart = null;
            breakEnd = null;
            description = null;
            contactEmail = null;
            breakStart = null;
            contactName = null;
            address = null;
            contactPhone = null;
        }
        // Each view write uses the same mask as the read of its value, so a view never receives a
        // value this pass skipped reading.
        if ((flags & 3200) != 0) {
            // TextViewBindingAdapter.setText leaves the view alone when the text already matches,
            // so a watcher's write that returns through its LiveData does not set the text again
            // or fire the watcher a second time.
            TextViewBindingAdapter.setText(this.nameInput, contactName);
        }
        // Only a full rebind attaches the watchers; TextViewBindingAdapter.setTextWatcher swaps
        // out the watcher it installed earlier on the same view instead of adding a second one.
        if ((flags & 2048) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.nameInput, null, null, null, this.nameWatcher);
            TextViewBindingAdapter.setTextWatcher(this.addressInput, null, null, null, this.addressWatcher);
            TextViewBindingAdapter.setTextWatcher(this.workTimeInput, null, null, null, this.contactWatcher);
            TextViewBindingAdapter.setTextWatcher(this.startTimeInput, null, null, null, this.phoneWatcher);
            TextViewBindingAdapter.setTextWatcher(this.endTimeInput, null, null, null, this.workTimeWatcher);
            TextViewBindingAdapter.setTextWatcher(this.breakInput, null, null, null, this.remarksWatcher);
        }
        if ((flags & 3328) != 0) {
            TextViewBindingAdapter.setText(this.addressInput, address);
        }
        // contactInput, phoneInput, extraInput and noteInput get values but have no watcher, so
        // edits to them do not reach the view model.
        if ((flags & 3076) != 0) {
            TextViewBindingAdapter.setText(this.contactInput, breakEnd);
        }
        if ((flags & 3136) != 0) {
            TextViewBindingAdapter.setText(this.phoneInput, breakStart);
        }
        if ((flags & 3088) != 0) {
            TextViewBindingAdapter.setText(this.workTimeInput, contactPhone);
        }
        if ((flags & 3073) != 0) {
            TextViewBindingAdapter.setText(this.startTimeInput, companyName);
        }
        if ((flags & 3104) != 0) {
            TextViewBindingAdapter.setText(this.endTimeInput, contactEmail);
        }
        if ((flags & 3080) != 0) {
            TextViewBindingAdapter.setText(this.breakInput, description);
        }
        if ((flags & 3584) != 0) {
            TextViewBindingAdapter.setText(this.extraInput, workEnd);
        }
        if ((flags & 3074) != 0) {
            TextViewBindingAdapter.setText(this.noteInput, workStart);
        }
    }
}
