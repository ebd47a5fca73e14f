/*
 * Declares the typed view references and the view-model slot for the fragment_add_comp_info
 * layout, and leaves the wiring to a concrete subclass. The subclass passes every view to the
 * protected constructor, which stores each one in a final field. The subclass also implements
 * setViewModel to store the model and schedule a rebind. The static inflate methods call
 * ViewDataBinding.inflateInternal with the layout id, which builds that subclass and returns it
 * behind this type. Callers reach views through the public fields and attach data with
 * setViewModel.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.mirabex.mirabex.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.addcomp.AddCompViewModel;

public abstract class AddCompInfoBinding extends ViewDataBinding {
    public final TextInputEditText addressInput;
    public final TextInputLayout layoutAddress;
    public final TextInputEditText breakInput;
    public final TextInputLayout layoutBreak;
    public final ImageButton buttonClear;
    public final TextInputEditText contactInput;
    public final TextInputLayout layoutContact;
    public final TextView labelSubtitle;
    public final ImageView iconPrimary;
    public final ConstraintLayout rootLayout;
    public final TextInputEditText nameInput;
    public final TextInputLayout layoutName;
    public final TextInputEditText noteInput;
    public final TextInputLayout layoutNotes;
    public final TextInputEditText workTimeInput;
    public final TextInputLayout layoutWorkTime;
    public final TextInputEditText endTimeInput;
    public final TextInputLayout layoutAdditionalInfo;
    public final TextView labelTitle;
    public final TextInputEditText startTimeInput;
    public final TextInputLayout layoutUnload;
    public final ImageView iconSecondary;
    public final TextInputEditText phoneInput;
    public final TextInputLayout layoutPhone;
    public final TextInputEditText extraInput;
    public final TextInputLayout layoutExtra;
    public final TextView unloadLabel;
    public final TextInputLayout layoutTags;
    /**
     * Null until setViewModel runs; subclasses read it on every rebind and in every watcher, so
     * they must treat null as no model.
     */
    protected AddCompViewModel viewModel;

    /**
     * Views arrive by position, in an order that differs from the field order above, so a caller
     * must follow this parameter list exactly; swapping two parameters of the same type still
     * compiles and wires the wrong view. localFieldCount is the number of observed slots the
     * subclass will use.
     */
    protected AddCompInfoBinding(Object obj, View view, int localFieldCount,
                                 TextView labelTitle, TextView labelSubtitle,
                                 ImageButton buttonClear, ImageView iconPrimary, ImageView iconSecondary,
                                 TextInputEditText nameInput, TextInputEditText addressInput,
                                 TextInputEditText contactInput, TextInputEditText phoneInput,
                                 TextInputEditText workTimeInput, TextView unloadLabel,
                                 TextInputEditText startTimeInput, TextInputEditText endTimeInput,
                                 TextInputEditText breakInput, TextInputEditText extraInput,
                                 TextInputEditText noteInput, TextInputLayout layoutAdditionalInfo,
                                 TextInputLayout layoutAddress, TextInputLayout layoutContact,
                                 TextInputLayout layoutPhone, TextInputLayout layoutWorkTime,
                                 TextInputLayout layoutBreak, TextInputLayout layoutUnload,
                                 TextInputLayout layoutExtra, ConstraintLayout rootLayout,
                                 TextInputLayout layoutNotes, TextInputLayout layoutTags,
                                 TextInputLayout layoutName) {
        // The base class must be set up first; it keeps the root view and sizes its table of
        // observed slots from localFieldCount.
        super(obj, view, localFieldCount);
        this.labelTitle = labelTitle;
        this.labelSubtitle = labelSubtitle;
        this.buttonClear = buttonClear;
        this.iconPrimary = iconPrimary;
        this.iconSecondary = iconSecondary;
        this.nameInput = nameInput;
        this.addressInput = addressInput;
        this.contactInput = contactInput;
        this.phoneInput = phoneInput;
        this.workTimeInput = workTimeInput;
        this.unloadLabel = unloadLabel;
        this.startTimeInput = startTimeInput;
        this.endTimeInput = endTimeInput;
        this.breakInput = breakInput;
        this.extraInput = extraInput;
        this.noteInput = noteInput;
        this.layoutAdditionalInfo = layoutAdditionalInfo;
        this.layoutAddress = layoutAddress;
        this.layoutContact = layoutContact;
        this.layoutPhone = layoutPhone;
        this.layoutWorkTime = layoutWorkTime;
        this.layoutBreak = layoutBreak;
        this.layoutUnload = layoutUnload;
        this.layoutExtra = layoutExtra;
        this.rootLayout = rootLayout;
        this.layoutNotes = layoutNotes;
        this.layoutTags = layoutTags;
        this.layoutName = layoutName;
    }

    /**
     * Uses the process-wide default DataBindingComponent, which is null unless the app installs
     * one.
     */
    public static AddCompInfoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return inflateWithComponent(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static AddCompInfoBinding inflateWithComponent(LayoutInflater inflater, ViewGroup parent, boolean attachToParent, Object component) {
        // The cast holds because inflateInternal builds the binding class that the data binding
        // mapper registers for R.layout.fragment_add_comp_info; the component is passed through to
        // that binding's constructor.
        return (AddCompInfoBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_add_comp_info, parent, attachToParent, component);
    }

    /**
     * Implementations store the model and mark the binding dirty; the views update on the next
     * binding pass, not inside this call.
     */
    public abstract void setViewModel(AddCompViewModel viewModel);
}
