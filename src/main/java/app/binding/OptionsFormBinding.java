/*
 * Holds the views of a filter form (three check boxes, a title, an apply button, a content
 * container, a text-input layout around a drop-down text field, and a toolbar) together with the
 * FilterViewModel they are bound to. The constructor hands the binding component, root view and
 * observed-field count to ViewDataBinding, then stores each view a subclass passes in. The
 * subclass implements setViewModel, which is how the view model reaches these views.
 */
package app.binding;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import app.valrivo.FilterViewModel;

public abstract class OptionsFormBinding extends ViewDataBinding {
  public final CheckBox firstCheckBox;

  public final CheckBox secondCheckBox;

  public final CheckBox thirdCheckBox;

  public final TextView titleText;

  public final FloatingActionButton applyButton;

  public final LinearLayout contentLayout;

  public final TextInputLayout inputLayout;

  public final AutoCompleteTextView inputField;

  public final Toolbar toolbar;

  /**
   * Stays null until a subclass assigns it through setViewModel.
   */
  protected FilterViewModel viewModel;

  protected OptionsFormBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox firstCheckBox, CheckBox secondCheckBox, CheckBox thirdCheckBox,
      TextView titleText, FloatingActionButton applyButton, LinearLayout contentLayout,
      TextInputLayout inputLayout, AutoCompleteTextView inputField, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.firstCheckBox = firstCheckBox;
    this.secondCheckBox = secondCheckBox;
    this.thirdCheckBox = thirdCheckBox;
    this.titleText = titleText;
    this.applyButton = applyButton;
    this.contentLayout = contentLayout;
    this.inputLayout = inputLayout;
    this.inputField = inputField;
    this.toolbar = toolbar;
  }

  public abstract void setViewModel(FilterViewModel viewModel);
}
