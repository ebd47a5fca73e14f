/*
 * Holds the views of a warehouse form (a check box, an apply button, a text-input layout around a
 * drop-down text field, and a toolbar) and the WarehouseViewModel they display.
 * WarehouseFormBindingImpl supplies the views through the constructor and implements setViewModel,
 * and its executeBindings fills them.
 */
package app.binding;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import app.warehouse.WarehouseViewModel;

public abstract class WarehouseFormBinding extends ViewDataBinding {
  public final CheckBox checkBox;

  public final FloatingActionButton applyButton;

  public final TextInputLayout warehouseLayout;

  public final AutoCompleteTextView warehouseInput;

  public final Toolbar toolbar;

  /**
   * Null until setViewModel runs; while it is null, the subclass's listeners skip their writes.
   */
  protected WarehouseViewModel viewModel;

  protected WarehouseFormBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox checkBox, FloatingActionButton applyButton, TextInputLayout warehouseLayout,
      AutoCompleteTextView warehouseInput, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.checkBox = checkBox;
    this.applyButton = applyButton;
    this.warehouseLayout = warehouseLayout;
    this.warehouseInput = warehouseInput;
    this.toolbar = toolbar;
  }

  public abstract void setViewModel(WarehouseViewModel viewModel);
}
