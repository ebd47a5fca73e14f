/*
 * Edits one order line in a dialog whose inputs are built from metadata rather than from a fixed
 * layout. onCreate clones the product passed in the arguments, reads the auto-order formula and
 * the order type's list of forced fields, and keeps only seven supported metadata fields.
 * onCreateDialog inflates one input per visible field, fills each from a reflective read of the
 * product's public fields, and registers the text inputs in fieldViews by field name. On save,
 * each registered input is written back into the clone through reflection, and the values are
 * handed to the host's OrderProductsHolder.addOrderProduct; cancel simply drops the clone. Under
 * auto-order formula 1, with a positive package size, typing a rest quantity recomputes the order
 * quantity as the user types.
 */
package com.mirabex.mirabex.orders;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import app.common.AppLogger;

import app.analytics.SaleAnalyticsDao;

import com.mirabex.al_classes.md.MetaField;
import com.mirabex.al_classes.types.Mobi_OrderType;
import com.mirabex.al_classes.types.Mobi_OrderTypeValue;
import com.mirabex.al_classes.types.Mobi_SaleAnalytics;
import com.mirabex.al_classes.ui.Mobi_OrderParamsUI;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Level;

@Deprecated
public class ProductEditDialog extends androidx.fragment.app.DialogFragment {


    private static final String TAG = ProductEditDialog.class.getSimpleName();

    // Use this instance of the interface to deliver action events
    private OrderProductsHolder productsHolder;
    /**
     * Working copy that every input edits; it is a clone of the argument or the saved-state copy,
     * so the caller's item stays untouched until save hands the values back.
     */
    private OrderProductsListItem product;
    /**
     * Контрагент
     */
    private int compId;

    /**
     * Код направления продаж
     */
    private int directionId;

    /**
     * Код типа заказа
     */
    private int orderTypeId;

    /** Формула автозаказа */
    private int autoOrderFormulaId;

    /** Список полей для показа: скрытые в мд поля всё же показываются, если входят в этот список. */
    private String[] showFields;

    /**
     * onCreate filters and sorts this list, and onCreateDialog walks it in order, so it decides
     * the on-screen order of the fields.
     */
    private ArrayList<MetaField> metaFields;

    private SaleAnalyticsDao analyticsSource;

    /**
     * Loaded only under formula 1 with a positive Package_Qty, and null when no sale is on record;
     * qtyWatcher treats null as a sale quantity of 0.
     */
    @Nullable
    private Mobi_SaleAnalytics lastSale;

    private LinearLayout fieldsLayout;

    /** Коэффициент автозаказа, на который нужно умножить Sale_Qty */
    double autoOrderKoeff;

    private TextView lastSaleQtyView;

    /**
     * Maps a product field name to the EditText that holds its text. Only addTextField fills this
     * map, so the combo box is not in it and is saved through its own listener instead.
     */
    private HashMap<String, View> fieldViews;

    private void addDateField(LayoutInflater inflater, String label, String fieldName, String fieldValue){

        Log.d(TAG, "add IDate field: " + fieldName + " = " + fieldValue);

        // A date is entered as plain text on a date keyboard, and that string is what gets stored
        // back.
        addTextField(inflater, label, fieldName, InputType.TYPE_CLASS_DATETIME|InputType.TYPE_DATETIME_VARIATION_DATE, fieldValue);
    }

    private void addDoubleField(LayoutInflater inflater, String label, String fieldName, Double fieldValue){

        String value = "";
        // Null and zero both show an empty box, so 0.0 reads as unset; on save an empty box
        // becomes null, not 0.
        if (fieldValue != null && fieldValue != 0.0){
            value = String.valueOf(fieldValue);
        }

        Log.d(TAG, "add Double field: " + fieldName + " = " + value);

        addTextField(inflater, label, fieldName, InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_NUMBER_FLAG_DECIMAL, value);
    }

    private void addIntegerField(LayoutInflater inflater, String label, String fieldName, Integer fieldValue){

        String value = "";
        // Uses the same rule as doubles: zero or null shows as an empty box.
        if (fieldValue != null && fieldValue != 0){
            value = String.valueOf(fieldValue);
        }

        Log.d(TAG, "add Integer field: " + fieldName + " = " + value);

        addTextField(inflater, label, fieldName, InputType.TYPE_CLASS_NUMBER, value);
    }

    private void addComboBoxField(LayoutInflater inflater, String label, String fieldName, Integer fieldValue){
        LinearLayout fieldLayout = (LinearLayout) inflater.inflate(R.layout.combobox_input_layout, null);

        TextView captionView = fieldLayout.findViewById(R.id.caption);
        captionView.setText(label);

        final Spinner spinner = fieldLayout.findViewById(R.id.spinner);

        /** Значения типов заказа для текущего типа заказа */
        ArrayList<Mobi_OrderTypeValue> typeValues = new ArrayList<>();
        // Only values that belong to the current order type are offered. With none, no adapter or
        // listener is set, and OrderTypeValue_Id keeps its old value.
        for (Mobi_OrderTypeValue orderTypeValue : ORM.mobi_OrderParams.OrderTypes_Values){
            if (orderTypeValue.OrderType_Id == orderTypeId){
                typeValues.add(orderTypeValue);
            }
        }

        if (typeValues.size() > 0) {
            // создаем адаптер
            final ArrayAdapter<Mobi_OrderTypeValue> adapter = new ArrayAdapter<>(
                    getContext(), android.R.layout.simple_spinner_item, typeValues);

            // устанавливаем стиль элемента списка, который показывается при нажатии
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // устанавливаем адаптер и слушателя
            spinner.setAdapter(adapter);

            // Preselects the product's current value when that value is in the list.
            if (product.OrderTypeValue_Id != null) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    final Mobi_OrderTypeValue typeValue = adapter.getItem(i);
                    if (typeValue.OrderTypeValue_Id == product.OrderTypeValue_Id) {
                        spinner.setSelection(i);
                        break;
                    }
                }
            }

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // получаем выбранный объект
                    Mobi_OrderTypeValue typeValue = adapter.getItem(position);

                    // Writes straight into the working copy, because this input is not registered
                    // in fieldViews and applyFieldValues never sees it.
                    product.OrderTypeValue_Id = typeValue.OrderTypeValue_Id;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        fieldsLayout.addView(fieldLayout);
    }

    private void addTextField(LayoutInflater inflater, String label, String fieldName, int inputType, String value){
        TextInputLayout fieldLayout = (TextInputLayout) inflater.inflate(R.layout.text_input_layout, null);
        EditText fieldView = (TextInputEditText) fieldLayout.findViewById(R.id.etText);
        // Registering by field name is what lets applyFieldValues and the save handler find the
        // matching public field through reflection.
        fieldViews.put(fieldName, fieldView);

        fieldView.setInputType(inputType);
        fieldView.setText(value);

        fieldLayout.setHint(label);

        // Only Rest_Qty under auto-order formula 1 gets a watcher; watcherFor returns null for
        // every other field.
        TextWatcher watcher = watcherFor(fieldName);

        if (watcher != null) {
            fieldView.addTextChangedListener(watcher);
        }

        fieldsLayout.addView(fieldLayout);
    }

    private void applyFieldValues(){
        try {
            // Each field is converted by the declared type of its public field: Integer and Double
            // are parsed, any other type gets the raw string, and an empty box becomes null. A
            // value that fails to parse is skipped, and the product keeps its earlier value for
            // that field.
            for (String fieldName : fieldViews.keySet()) {
                try {
                    // getField finds only public fields; a name with no such field is printed and
                    // skipped.
                    Field field = product.getClass().getField(fieldName);
                    View view = fieldViews.get(fieldName);

                    if (view instanceof TextView){
                        String value = ((TextView) view).getText().toString();

                        if (field.getType() == Integer.class){
                            if (!TextUtils.isEmpty(value)){
                                field.set(product, Integer.valueOf(value));
                            } else {
                                field.set(product, null);
                            }
                        } else if (field.getType() == Double.class){
                            if (!TextUtils.isEmpty(value)){
                                field.set(product, Double.valueOf(value));
                            } else {
                                field.set(product, null);
                            }
                        } else {   // todo тип дата!
                            if (!TextUtils.isEmpty(value)){
                                field.set(product, value);
                            } else {
                                field.set(product, null);
                            }
                        }
                    }
                } catch (NumberFormatException ignored) {
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        } catch (NumberFormatException ignored) {

        }
    }

    private TextWatcher watcherFor(String fieldName){

        // Если ввели Остаток_факт, то рассчитываем Заказ_кол-во
        if (autoOrderFormulaId != 0
                && autoOrderFormulaId == 1) {
            // Package_Qty must be positive here because qtyWatcher divides by it.
            if (product.Package_Qty > 0) {
                switch (fieldName) {
                    case "Rest_Qty":

                        return qtyWatcher;
                    default:
                        break;
                }
            }
        }
        return null;
    }
    private TextWatcher qtyWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Nothing is computed unless Order_Qty is on screen, since the result has nowhere else
            // to go.
            if (fieldViews.containsKey("Order_Qty")) {
                // Округляем результат: ОКРУГЛ(сумма_по_строкам / Package_Qty) * Package_Qty
                String source = s.toString();
                try {
                    // Empty input counts as 0. Text that is not a number is dropped by the
                    // NumberFormatException catch, and Order_Qty stays unchanged.
                    Double restQty = TextUtils.isEmpty(source) ? 0D : Double.valueOf(source);

                    double lastSaleQty = lastSale != null ? lastSale.Sale_Qty : 0;

                    // The need is (last sale − rest) × koeff − rest, rounded and then rounded to
                    // whole packages. For example, last sale 10, rest 2 and koeff 1.5 give 8 × 1.5
                    // − 2 = 10, which with Package_Qty 5 is 2 packages, so 10. With last sale 0
                    // and rest 4 the need is −10, and the check below cuts it to 0.
                    double orderQty = Math.round(Math.round((lastSaleQty - restQty)
                            * autoOrderKoeff - restQty) / product.Package_Qty) * product.Package_Qty;

                    // не отображаем отрицательные
                    if (orderQty < 0) {
                        orderQty = 0D;
                    }

                    // String.valueOf on a double always prints a decimal point, so the box shows
                    // "10.0" rather than "10".
                    String newField = String.valueOf(orderQty);

                    View orderQtyView = fieldViews.get("Order_Qty");
                    // Setting Order_Qty does not call back into this watcher, because only
                    // Rest_Qty carries it.
                    if (orderQtyView != null) {
                        ((EditText) orderQtyView).setText(newField);
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Returns the field as a Double, parsing its text form when it holds another type. The result
     * is null when the field is missing, null or unparsable, and a parse failure is logged.
     */
    private Double getDoubleValue(String fieldName){
        Double value = null;
        Object objValue = getFieldValue(fieldName);
        if (objValue != null){
            if (objValue instanceof Double) {
                value = (Double) objValue;
            } else {
                try {
                    value = Double.parseDouble(objValue.toString());
                } catch (Exception ex){
                    AppLogger.logError(TAG, ex);
                }
            }
        }

        return value;
    }

    private Object getFieldValue(String fieldName){
        Object value = null;

        try {
            // Reads a public field by name. A missing or inaccessible field is logged and yields
            // null, which callers show as an empty input.
            Field field = product.getClass().getField(fieldName);
            value = field.get(product);
        } catch (NoSuchFieldException e) {
            AppLogger.logWithThrowable(TAG, Level.ERROR, e);
        } catch (IllegalAccessException e) {
            AppLogger.logWithThrowable(TAG, Level.ERROR, e);
        }

        return value;
    }

    /**
     * Integer counterpart of getDoubleValue: it uses the value as is when it is an Integer,
     * otherwise parses its text, and returns null on any failure.
     */
    private Integer getIntegerValue(String fieldName){
        Integer value = null;
        Object objValue = getFieldValue(fieldName);
        if (objValue != null){
            if (objValue instanceof Integer) {
                value = (Integer) objValue;
            } else {
                try {
                    value = Integer.parseInt(objValue.toString());
                } catch (Exception ex){
                    AppLogger.logError(TAG, ex);
                }
            }
        }

        return value;
    }

    /**
     * Only the values needed to rebuild the dialog go into the arguments, so the system can
     * recreate the fragment. The product travels as a Parcelable.
     */
    public static ProductEditDialog newInstance(int con_Id, int com_DirectionId, int orderTypeId, OrderProductsListItem product){
        ProductEditDialog fragment = new ProductEditDialog();
        Bundle args = new Bundle();
        args.putInt("EXTRA_COMP_ID", con_Id);
        args.putInt("EXTRA_COM_DIRECTION_ID", com_DirectionId);
        args.putInt("EXTRA_ORDER_TYPE_ID", orderTypeId);
        args.putParcelable("EXTRA_ORDER_PRODUCTS_LIST_ITEM", product);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Only the activity is accepted as the result holder; a parent fragment is never searched.
        if (context instanceof OrderProductsHolder) {
            productsHolder = (OrderProductsHolder) context;
        } else {
            throw new RuntimeException("Activity must implement OrderProductsHolder interface!");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(null); // у нас нет собственного состояния!
        compId = getArguments().getInt("EXTRA_COMP_ID");
        directionId = getArguments().getInt("EXTRA_COM_DIRECTION_ID");
        OrderProductsListItem product = getArguments().getParcelable("EXTRA_ORDER_PRODUCTS_LIST_ITEM");
        /** клонируем, чтобы можно было отменить изменения */
        if (product != null) {
            try {
                // Editing a clone means Cancel needs no undo, because the caller's item is never
                // touched.
                this.product = (OrderProductsListItem) product.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        // A saved copy replaces the fresh clone, so edits that onSaveInstanceState applied to the
        // product come back after recreation.
        if (savedInstanceState != null){
            if (savedInstanceState.containsKey("EXTRA_ORDER_PRODUCTS_LIST_ITEM")){
                this.product = savedInstanceState.getParcelable("EXTRA_ORDER_PRODUCTS_LIST_ITEM");
            }
        }
        fieldViews = new HashMap<>();

        orderTypeId = getArguments().getInt("EXTRA_ORDER_TYPE_ID");
        Mobi_OrderParamsUI orderParams = ORM.mobi_OrderParams;
        if (orderParams != null){
            // The formula id stays 0 when the order params are missing, which turns off all
            // auto-order behaviour below.
            this.autoOrderFormulaId = orderParams.AutoOrderFormula_Id;
            for (Mobi_OrderType orderType : orderParams.OrderTypes){
                if (orderType.OrderType_Id == orderTypeId){
                    String show_fields = orderType.Show_Fields;
                    if (show_fields != null){
                        // Names are compared exactly as split, so a space after a comma would stop
                        // that name from matching.
                        this.showFields = show_fields.split(",");
                    }
                    break;
                }
            }
        }

        metaFields = new ArrayList<>(ORM.getMDMap("10802").values());
        // Sorting here fixes the on-screen order of the fields by the metadata comparator.
        Collections.sort(metaFields, MetaField.MFComparator);

        for (Iterator<MetaField> fieldIterator = metaFields.iterator(); fieldIterator.hasNext();){
            MetaField metaField = fieldIterator.next();

            // Any metadata field outside these seven names is removed, so a new metadata field
            // does not appear until it is added here.
            switch (metaField.name){
                case "Order_Qty":
                case "Rest_Qty":
                case "OrderTypeValue_Id":
                case "Return_Qty":

                // we use these fields.

                case "OrderUserField_1":
                case "OrderUserField_2":
                case "OrderUserField_3":
                    break;
                default:
                    fieldIterator.remove();
                    break;
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.title_edit);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        final View view = inflater.inflate(R.layout.products_dialog, null);

        fieldsLayout = view.findViewById(R.id.layout_fields);

        TextView productNameTextView = view.findViewById(R.id.productName);
        productNameTextView.setText(product.Product_Name);

        lastSaleQtyView = view.findViewById(R.id.tvLastSaleQty);

        for (final MetaField metaField : metaFields){
            Log.d("Meta", metaField.name + " - " + metaField.data_type);

            // A hide value with bit 4 set marks the field hidden on this form, but showFields can
            // override that.
            boolean hidden = (metaField.hide & 4) == 4;

            // скрытые поля из списка показа всё же показываем
            if (hidden && showFields != null) {
                for (String field : showFields){
                    if (field.equals(metaField.name)){
                        hidden = false;
                        break;
                    }
                }
            }

            if (hidden){
                // field is hidden - skip it.
                continue;
            }

            String caption = metaField.caption;
            // data_type picks the input: OrderTypeValue_Id becomes a combo box, other ints and
            // doubles become numeric boxes, dates become a date box, and anything else becomes a
            // plain text box.
            switch (metaField.data_type){
                case "int":
                    if (metaField.name.equals("OrderTypeValue_Id")){
                        addComboBoxField(inflater, caption, metaField.name, getIntegerValue(metaField.name));
                    } else {
                        addIntegerField(inflater, caption, metaField.name, getIntegerValue(metaField.name));
                    }
                    break;
                case "double":
                    addDoubleField(inflater, caption, metaField.name, getDoubleValue(metaField.name));
                    break;
                case "date":
                    addDateField(inflater, caption, metaField.name, (String) getFieldValue(metaField.name));
                    break;

                default:
                    addTextField(inflater, caption, metaField.name, InputType.TYPE_CLASS_TEXT, (String) getFieldValue(metaField.name));
                    break;
            }
        }

        if (fieldsLayout.getChildCount() > 0){
            // set focus to the first field

            final View firstField = fieldsLayout.getChildAt(0);
            // Posting runs the focus request after the dialog's view has been attached and laid
            // out.
            firstField.post(new Runnable() {
                @Override
                public void run() {
                    firstField.requestFocusFromTouch();
                }
            });
        }

        // Uses the same conditions as watcherFor, so lastSale and autoOrderKoeff are loaded
        // exactly when qtyWatcher can be attached and run.
        if (autoOrderFormulaId != 0) {
            if (autoOrderFormulaId == 1) {
                if (product.Package_Qty > 0) {
                    if (analyticsSource == null){
                        analyticsSource = ALApp.getInstance().getComponentHolder().getSaleAnalyticsRepository();
                    }

                    this.lastSale = analyticsSource.getAnalytics(compId, directionId, product.Product_Id);

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                    // The coefficient comes from the user's preferences and defaults to 1.5 when
                    // it is unset.
                    this.autoOrderKoeff = prefs.getFloat(getString(R.string.prefs_key_auto_order_koeff), 1.5F);
                }

                // Shows the "no" string unless there is a positive last-sale quantity, which is
                // printed with up to three decimals.
                String lastSaleQtyStr = getString(R.string.no);
                if (this.lastSale != null && this.lastSale.Sale_Qty > 0) {
                    DecimalFormat decimalFormat = new DecimalFormat("#.###");
                    lastSaleQtyStr = decimalFormat.format(lastSale.Sale_Qty);
                }

                lastSaleQtyView.setText(getString(R.string.label_last_sale_qty, lastSaleQtyStr));
            }
        }

        builder.setView(view)
                .setPositiveButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // Applies the same conversion as applyFieldValues, so the product
                            // holds the typed values before they are passed to the host.
                            for (String fieldName : fieldViews.keySet()) {
                                try {
                                    Field field = product.getClass().getField(fieldName);
                                    View view = fieldViews.get(fieldName);

                                    if (view instanceof TextView){
                                        String value = ((TextView) view).getText().toString();

                                        if (field.getType() == Integer.class){
                                            if (!TextUtils.isEmpty(value)){
                                                field.set(product, Integer.valueOf(value));
                                            } else {
                                                field.set(product, null);
                                            }
                                        } else if (field.getType() == Double.class){
                                            if (!TextUtils.isEmpty(value)){
                                                field.set(product, Double.valueOf(value));
                                            } else {
                                                field.set(product, null);
                                            }
                                        } else {   // todo тип дата!
                                            if (!TextUtils.isEmpty(value)){
                                                field.set(product, value);
                                            } else {
                                                field.set(product, null);
                                            }
                                        }
                                    }
                                } catch (NumberFormatException ignored) {
                                } catch (NoSuchFieldException e) {
                                    e.printStackTrace();
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                }
                            }

                        // Send the positive button event back to the host activity
                        productsHolder.addOrderProduct(product.Product_Id, product.Order_Qty, product.Return_Qty,
                                product.Rest_Qty, product.OrderUserField_1, product.OrderUserField_2, product.OrderUserField_3, product.OrderTypeValue_Id);
                        // The dialog is dismissed only after the host has received the values.
                        dialog.dismiss();

                        } catch (NumberFormatException ignored) {

                        }

                    }
                })
                .setNegativeButton(getResources().getString(R.string.dlg_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Keeps the soft keyboard open while the dialog shows, since every input expects typing.
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // save field values...
        applyFieldValues();
        // The inputs were applied to the product just above, so the saved copy includes unsaved
        // edits and onCreate restores it after recreation.
        outState.putParcelable("EXTRA_ORDER_PRODUCTS_LIST_ITEM", product);
    }
}
