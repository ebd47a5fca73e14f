/*
 * Shows an edit form for one order line and returns the edited line to the caller as an activity
 * result. onCreate reads the company, direction and order type ids and the line from the launching
 * intent, and passes them to OrderQtyViewModel. It then builds one input per kept MetaField and
 * fills the inputs from the view model's product LiveData, reading the public field named after
 * each input by reflection. saveFieldValues writes text inputs back into that same object, while
 * the order type value dropdown writes its choice through the view model on click. inputViews maps
 * field names to widgets and is shared by the builders, the fill observer, the save step and the
 * quantity watcher, so it must be created before initViews runs.
 */
package com.mirabex.mirabex.orders.edit;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.adapters.GenericFilterAdapter;
import app.common.AppLogger;

import com.mirabex.al_classes.md.MetaField;
import com.mirabex.al_classes.types.Mobi_OrderTypeValue;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.R;
import com.mirabex.mirabex.baseActivity.BaseActivity;
import com.mirabex.mirabex.orders.OrderProductsListItem;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class EditOrderQtyActivity extends BaseActivity {

    private static final String TAG = EditOrderQtyActivity.class.getSimpleName();

    private Toolbar toolbar;

    private OrderQtyViewModel viewModel;

    private LinearLayout fieldsLayout;
    private TextView productNameView;
    private TextView lastSaleView;
    /**
     * Field name to the widget holding its value. Each key must name a public field of
     * OrderProductsListItem, because fill and save both look it up with getField.
     */
    private HashMap<String, View> inputViews;
    /**
     * True while the product observer copies stored values into the inputs, so qtyWatcher ignores
     * those text changes instead of recomputing Order_Qty.
     */
    private boolean isFilling;

    /**
     * The home button shows a clear icon and acts as cancel in onOptionsItemSelected.
     */
    private void initToolbar(){
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        Drawable del_icon = getResources().getDrawable(R.drawable.ic_action_select_clear);
        getSupportActionBar().setHomeAsUpIndicator(del_icon);
        toolbar.setTitle(R.string.title_edit);
    }

    private void initViews(){
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        for(MetaField mf : viewModel.metaFields){
            Log.d("Meta", mf.name + " - " + mf.data_type);
            // Bit value 4 of mf.hide marks the field hidden, and the order type's Show_Fields list
            // can bring it back. Example: hide = 5 has that bit set, so the field shows only if
            // its exact name is in showFields.
            boolean isHidden = (mf.hide & 4) == 4;
            if (isHidden && (viewModel.showFields != null)){
                for (String sfld : viewModel.showFields){
                    if (sfld.equals(mf.name)){
                       isHidden = false;
                       break;
                    }
                }
            }
            if (!isHidden){
                // Only double, int and date get typed inputs, and every other data type becomes
                // plain text. OrderTypeValue_Id is the one int shown as a dropdown of order type
                // values.
                switch (mf.data_type){
                    case "double":
                        addDoubleField(layoutInflater, mf.caption, mf.name, viewModel.getDoubleField(mf.name));
                        break;
                    case "int":
                            if (mf.name.equals("OrderTypeValue_Id")) {
                                addSpinnerField(layoutInflater, mf.caption, mf.name, viewModel.getIntField(mf.name));
                            }
                            else {
                                addIntegerField(layoutInflater, mf.caption, mf.name, viewModel.getIntField(mf.name));
                            }
                        break;
                    case "date":
                        addDateField(layoutInflater, mf.caption, mf.name, (String)viewModel.getField(mf.name));
                        break;
                    default:
                        addTextField(layoutInflater, mf.caption, mf.name, InputType.TYPE_CLASS_TEXT, (String)viewModel.getField(mf.name));
                }
            }
        }
        // Focus is requested in a posted runnable, so it runs after the views just added are
        // attached to the window.
        if (fieldsLayout.getChildCount() > 0) {
            final View firstChild = fieldsLayout.getChildAt(0);
            firstChild.post(new Runnable() {
                @Override
                public void run() {
                    firstChild.requestFocusFromTouch();
                }
            });
        }
        // Fires only once the view model has posted a last-sale text, which happens for auto order
        // formula 1. Otherwise the label keeps the visibility set by the layout.
        viewModel.getLastSaleLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                lastSaleView.setText(getString(R.string.label_last_sale_qty, s));
                lastSaleView.setVisibility(View.VISIBLE);
            }
        });
        // LiveData delivers the current item to this observer once the activity starts, and again
        // after recreation. The new inputs are then refilled from the retained item, including
        // values written back by onSaveInstanceState.
        viewModel.getProductLiveData().observe(this, new Observer<OrderProductsListItem>() {
                @Override
                public void onChanged(OrderProductsListItem orderProductsListItem) {
                    if (orderProductsListItem != null){
                        productNameView.setText(orderProductsListItem.Product_Name);
                        // Set before any text is written, so the watcher on Rest_Qty does not
                        // overwrite Order_Qty while stored values are loaded.
                        isFilling = true;
                        try {
                            // The catch sits outside this loop, so one name that is not a public
                            // field ends the fill for all remaining inputs.
                            for (String fldName : inputViews.keySet()) {
                                Field f = orderProductsListItem.getClass().getField(fldName);
                                View view = inputViews.get(fldName);
                                if (view instanceof TextView) {
                                    Object value = f.get(orderProductsListItem);
                                    // Integers are shown as is; unlike addIntegerField, an Integer
                                    // 0 appears as 0. Doubles go through qtyFormat with 0 shown as
                                    // empty, and null clears the input.
                                    if (value != null) {
                                        if (value instanceof Integer) {
                                            // The dropdown shows names, so the stored id is
                                            // matched against the adapter items. If there is no
                                            // adapter or no id matches, the text stays as it was.
                                            if (fldName.equals("OrderTypeValue_Id")) { // spinner
                                                for (int i = 0; ((AutoCompleteTextView) view).getAdapter() != null && i < ((AutoCompleteTextView) view).getAdapter().getCount(); i++) {
                                                    Mobi_OrderTypeValue orderTypeValue = (Mobi_OrderTypeValue) ((AutoCompleteTextView) view).getAdapter().getItem(i);
                                                    if (orderTypeValue.OrderTypeValue_Id == (int) value) {
                                                        ((AutoCompleteTextView) view).setText(orderTypeValue.OrderTypeValue_Name, false);
                                                        break;
                                                    }
                                                }
                                            }
                                            else {
                                                ((TextView) view).setText(String.valueOf(value));
                                            }
                                        } else if (value instanceof Double) {
                                            ((TextView) view).setText(((double) value == 0d) ?
                                                    "" :
                                                    viewModel.qtyFormat.format((Double) value));
                                        } else if (value instanceof String) {
                                            ((TextView) view).setText(value.toString());
                                        }
                                    } else {
                                        ((TextView) view).setText(null);
                                    }
                                }
                            }
                        } catch (NoSuchFieldException | IllegalAccessException ignored) {

                        }
                        // Reached even after a reflection failure, because the catch ends the loop
                        // but not the method.
                        isFilling = false;
                    }
                }
            });

    }

    /**
     * A date is a text input with a date keyboard, and its value is the raw string from the item.
     */
    private void addDateField(LayoutInflater layoutInflater, String caption, String fieldName, String date){
        Log.d(TAG, "add IDate field: " + fieldName + " = " + date);
        addTextField(layoutInflater, caption, fieldName, InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE,  date);
    }

    /**
     * Null and 0 both start as an empty input. Other values are formatted with qtyFormat, so
     * 3.14159 shows as 3.14. The input accepts signed decimals.
     */
    private void addDoubleField(LayoutInflater layoutInflater, String caption, String fieldName, Double doubleValue){
        String sValue = (doubleValue != null) && (doubleValue != 0d) ?
                viewModel.qtyFormat.format(doubleValue) :
                "";
        Log.d(TAG, "add Double field: " + fieldName + " = " + sValue);
        addTextField(layoutInflater, caption, fieldName, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED, sValue);
    }

    /**
     * Null and 0 start as an empty input. The product observer later rewrites the text from the
     * item.
     */
    private void addIntegerField(LayoutInflater layoutInflater, String caption, String fieldName, Integer intValue){
        final String sValue = (intValue != null) && (intValue != 0) ?
                String.valueOf(intValue) :
                "";
        Log.d(TAG, "add Integer field: " + fieldName + " = " + sValue);
        addTextField(layoutInflater, caption, fieldName, InputType.TYPE_CLASS_NUMBER, sValue);
    }

    /**
     * Fills the dropdown with the order type values whose OrderType_Id equals the view model's
     * order type. A pick calls setOrderTypeValueId at once, which is why saveFieldValues skips
     * this field. With no matching values, the control gets no adapter and no click handler, but
     * is still registered in inputViews.
     */
    private void addSpinnerField(LayoutInflater layoutInflater, String caption, String fieldName, Integer intValue){
        TextInputLayout spinnerLayout = (TextInputLayout)layoutInflater.inflate(R.layout.edit_qty_spinner_layout, fieldsLayout, false);
        spinnerLayout.setHint(caption);

        final AutoCompleteTextView spinner = spinnerLayout.findViewById(R.id.spinner);
        ArrayList<Mobi_OrderTypeValue> values = new ArrayList<>();
        for (Mobi_OrderTypeValue otv : ORM.mobi_OrderParams.OrderTypes_Values){
            if (otv.OrderType_Id == viewModel.orderTypeId){
                values.add(otv);
            }
        }
        if (values.size() > 0) {
            final ArrayAdapter adapter = new GenericFilterAdapter<Mobi_OrderTypeValue>(this, android.R.layout.simple_spinner_item, values);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            // getOrderTypeValueId gives 0 when the view model has no item, so no name is
            // preselected unless some value has id 0.
            Integer orderValue = viewModel.getOrderTypeValueId();
            if (orderValue != null) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    Mobi_OrderTypeValue orderTypeValue = (Mobi_OrderTypeValue) adapter.getItem(i);
                    if (orderTypeValue.OrderTypeValue_Id == orderValue.intValue()) {
                        spinner.setText(orderTypeValue.OrderTypeValue_Name, false);
                        break;
                    }
                }
            }
            spinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    viewModel.setOrderTypeValueId(((Mobi_OrderTypeValue) adapter.getItem(position)).OrderTypeValue_Id);
                }
            });
        }
        // The value is picked from a list, so the soft keyboard is hidden whenever the dropdown
        // gains focus.
        spinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b){
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(spinner.getWindowToken(), 0);
                }
            }
        });
        inputViews.put(fieldName, spinner);
        fieldsLayout.addView(spinnerLayout);
    }

    /**
     * Builds every input except the dropdown. The watcher, when one applies, is added after
     * setText, so setting the initial value does not trigger it.
     */
    private void addTextField(LayoutInflater layoutInflater, String caption, String fieldName, int inputType, String value){
        TextInputLayout inputLayout = (TextInputLayout)layoutInflater.inflate(R.layout.edit_qty_text_input_layout, fieldsLayout, false);
        TextInputEditText editText = inputLayout.findViewById(R.id.etText);
        inputViews.put(fieldName, editText);

        editText.setInputType(inputType);
        editText.setText(value);
        inputLayout.setHint(caption);
        TextWatcher watcher = getWatcherForField(fieldName);
        if (watcher != null) {
            editText.addTextChangedListener(watcher);
        }
        fieldsLayout.addView(inputLayout);
    }

    /**
     * Copies each text input back into the product item by reflection, parsing by the field's
     * declared type, and an empty input stores null. Returns false if any field failed, for
     * example Integer.valueOf on 1.5, Double.valueOf on 1,5, or no item at all. Fields after a
     * failure are still processed.
     */
    private boolean saveFieldValues(){
        boolean result = true;
        OrderProductsListItem opli = viewModel.getProductLiveData().getValue();
        for (String fldName : inputViews.keySet()){
            try {
                Field f = opli.getClass().getField(fldName);
                View view = inputViews.get(fldName);
                // OrderTypeValue_Id is skipped because its text is a name and the dropdown click
                // has already stored the id.
                if (!fldName.equals("OrderTypeValue_Id") && view instanceof TextView){
                    String value = ((TextView)view).getText().toString();
                    if (f.getType() == Integer.class){
                        if ( !TextUtils.isEmpty(value) ) {
                            f.set(opli, Integer.valueOf(value));
                        }
                        else {
                            f.set(opli, null);
                        }
                    }
                    else if (f.getType() == Double.class) {
                        if ( !TextUtils.isEmpty(value) ) {
                            f.set(opli, Double.valueOf(value));
                        }
                        else {
                            f.set(opli, null);
                        }
                    }
                    else  {
                        // Any other declared type gets the raw string, and if the field cannot
                        // hold a String, f.set throws and the field counts as failed.
                        if ( !TextUtils.isEmpty(value) ) {
                            f.set(opli, value);
                        }
                        else {
                            f.set(opli, null);
                        }
                    }
                }
            } catch (Exception ignored) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Attached only to Rest_Qty, and only for auto order formula 1 with a positive package
     * quantity (see getWatcherForField), so the division by getPackageQty below never divides by
     * zero.
     */
    private TextWatcher qtyWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!isFilling && inputViews.containsKey("Order_Qty")) {
                String currentStr = s.toString();
                try {
                    // An empty rest counts as 0. Text that does not parse throws
                    // NumberFormatException, which is logged, and Order_Qty is left unchanged.
                    Double qty = TextUtils.isEmpty(currentStr) ? 0d : Double.valueOf(currentStr);
                    // Suggested order is (lastSaleQty - rest) * coefficient - rest, rounded, then
                    // rounded to a whole number of packages. Example: last sale 10, rest 2,
                    // coefficient 1.5 and package 6 give 8 * 1.5 - 2 = 10, and 10 / 6 = 1.67
                    // rounds to 2 packages, so Order_Qty becomes 12.
                    double result = Math.round(Math.round((viewModel.lastSaleQty - qty) * viewModel.autoOrderCoefficient - qty) / viewModel.getPackageQty()) * viewModel.getPackageQty();
                    // Negative suggestions are clamped to 0. Example: last sale 2, rest 5,
                    // coefficient 1.5 and package 6 give -9.5, which rounds to -9; -9 / 6 = -1.5
                    // rounds to -1, and -6 becomes 0.
                    result = (result < 0) ? 0 : result;
                    String output = viewModel.qtyFormat.format(result);
                    View view = inputViews.get("Order_Qty");
                    // Writing Order_Qty does not re-enter this watcher, because only Rest_Qty
                    // carries it.
                    if (view != null) {
                        ((EditText) view).setText(output);
                    }
                } catch (NumberFormatException e) {
                    AppLogger.logError(TAG, e);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Returns qtyWatcher for Rest_Qty only, and null for every other field or formula. Package
     * quantity comes from the item already in the view model, so init must have run first.
     */
    private TextWatcher getWatcherForField(String fieldName){
        TextWatcher result = null;
        // add watcher if auto order formula 1 is used
        if (viewModel.autoOrderFormulaId != 0) {
            if (viewModel.autoOrderFormulaId == 1) {
                if ((viewModel.getPackageQty() > 0d) && fieldName.equals("Rest_Qty")) {
                    result = qtyWatcher;
                }
            }
        }
        return result;
    }

    /**
     * Returns the item set in init, under the same extra key used to launch this activity. A
     * dropdown pick is already in it, but text edits are there only after saveFieldValues.
     */
    private Intent buildResultIntent(){
        Intent result = new Intent();
        result.putExtra("EXTRA_ORDER_PRODUCTS_LIST_ITEM", (Parcelable) viewModel.getProductLiveData().getValue());
        return result;
    }

    /**
     * ViewModelProvider returns the same instance across configuration changes, so init runs only
     * on the first create. Later creates keep the edited item instead of reading the intent again.
     */
    private void initViewModel(int compId, int directionId, int orderTypeId){
        viewModel =  new ViewModelProvider(this).get(OrderQtyViewModel.class);
        if (!viewModel.isInitialized()) {
            OrderProductsListItem opli = getIntent().getParcelableExtra("EXTRA_ORDER_PRODUCTS_LIST_ITEM");
            viewModel.init(this, compId, directionId, orderTypeId, opli);
        }
    }

    // ======== Standard Android part ============================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_order_qty);
        initToolbar();
        fieldsLayout = findViewById(R.id.layout_fields);
        productNameView = findViewById(R.id.productName);
        lastSaleView = findViewById(R.id.tvLastSaleQty);
        inputViews = new HashMap<>();
        // Missing extras arrive as -1, and inputViews must exist before initViews fills it.
        initViewModel(getIntent().getIntExtra("EXTRA_COMP_ID", -1),
                      getIntent().getIntExtra("EXTRA_COM_DIRECTION_ID", -1),
                      getIntent().getIntExtra("EXTRA_ORDER_TYPE_ID", -1));
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_order_qty_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()){
            case android.R.id.home:
                // Cancel returns RESULT_CANCELED with the current item, without saving the text
                // inputs.
                setResult(RESULT_CANCELED, buildResultIntent());
                finish();
                result = true;
                break;

            case R.id.menu_commit:
                // If any field fails to save, the screen stays open, and the item keeps whatever
                // fields did save.
                if (saveFieldValues()) {
                    setResult(RESULT_OK, buildResultIntent());
                    finish();
                }
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the text inputs into the retained item so the product observer can restore them
        // after recreation. The save result is ignored here.
        saveFieldValues();
    }
}
