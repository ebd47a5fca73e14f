/*
 * Holds the views of a quantity form together with the QuantityViewModel they show. The views are
 * a check box, a title, a status line, a toolbar and three groups (plain, V and W). Each group has
 * a container plus an ordered and a loaded quantity edit field, each inside a text-input layout. A
 * subclass locates the views, passes them to the constructor in the order declared there, and
 * implements setViewModel. QuantityFormBindingImpl does both, and its executeBindings moves
 * view-model values into these fields.
 */
package app.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.viewmodels.QuantityViewModel;

public abstract class QuantityFormBinding extends ViewDataBinding {
  public final CheckBox checkBox;

  public final TextInputEditText orderQtyEdit;

  public final TextInputEditText orderQtyVEdit;

  public final TextInputEditText orderQtyWEdit;

  public final TextInputEditText loadedQtyEdit;

  public final TextInputEditText loadedQtyVEdit;

  public final TextInputEditText loadedQtyWEdit;

  public final TextInputLayout orderQtyLayout;

  public final TextInputLayout orderQtyVLayout;

  public final TextInputLayout orderQtyWLayout;

  public final TextInputLayout loadedQtyLayout;

  public final TextInputLayout loadedQtyVLayout;

  public final TextInputLayout loadedQtyWLayout;

  public final LinearLayout qtyLayout;

  public final LinearLayout qtyVLayout;

  public final LinearLayout qtyWLayout;

  public final TextView titleText;

  public final Toolbar toolbar;

  public final TextView statusText;

  /**
   * Null until setViewModel runs; the subclass's input listeners read it on every edit and skip
   * their write-back while it is null.
   */
  protected QuantityViewModel viewModel;

  protected QuantityFormBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox checkBox, TextInputEditText orderQtyEdit, TextInputEditText orderQtyVEdit,
      TextInputEditText orderQtyWEdit, TextInputEditText loadedQtyEdit,
      TextInputEditText loadedQtyVEdit, TextInputEditText loadedQtyWEdit,
      TextInputLayout orderQtyLayout, TextInputLayout orderQtyVLayout,
      TextInputLayout orderQtyWLayout, TextInputLayout loadedQtyLayout,
      TextInputLayout loadedQtyVLayout, TextInputLayout loadedQtyWLayout, LinearLayout qtyLayout,
      LinearLayout qtyVLayout, LinearLayout qtyWLayout, TextView titleText, Toolbar toolbar,
      TextView statusText) {
    // _localFieldCount tells ViewDataBinding how many observed values to track; the subclass
    // passes 9, one per LiveData it watches.
    super(_bindingComponent, _root, _localFieldCount);
    this.checkBox = checkBox;
    this.orderQtyEdit = orderQtyEdit;
    this.orderQtyVEdit = orderQtyVEdit;
    this.orderQtyWEdit = orderQtyWEdit;
    this.loadedQtyEdit = loadedQtyEdit;
    this.loadedQtyVEdit = loadedQtyVEdit;
    this.loadedQtyWEdit = loadedQtyWEdit;
    this.orderQtyLayout = orderQtyLayout;
    this.orderQtyVLayout = orderQtyVLayout;
    this.orderQtyWLayout = orderQtyWLayout;
    this.loadedQtyLayout = loadedQtyLayout;
    this.loadedQtyVLayout = loadedQtyVLayout;
    this.loadedQtyWLayout = loadedQtyWLayout;
    this.qtyLayout = qtyLayout;
    this.qtyVLayout = qtyVLayout;
    this.qtyWLayout = qtyWLayout;
    this.titleText = titleText;
    this.toolbar = toolbar;
    this.statusText = statusText;
  }

  public abstract void setViewModel(QuantityViewModel viewModel);
}
