/*
 * Holds the order line being edited and the settings that shape its edit form, kept across
 * activity recreation. The constructor loads and filters the field metadata, and init must then
 * run once with the line and ids; it sets the initialized flag that the activity checks. Fields
 * are read by name through reflection on public fields of OrderProductsListItem. The auto order
 * values (formula id, coefficient and last sale quantity) feed the activity's quantity suggestion.
 */
package com.mirabex.mirabex.orders.edit;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.preference.PreferenceManager;

import app.common.AppLogger;

import com.mirabex.al_classes.md.MetaField;
import com.mirabex.al_classes.types.Mobi_OrderType;
import com.mirabex.al_classes.types.Mobi_SaleAnalytics;
import com.mirabex.al_classes.ui.Mobi_OrderParamsUI;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.R;
import com.mirabex.mirabex.orders.OrderProductsListItem;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

import org.apache.log4j.Level;

public class OrderQtyViewModel extends ViewModel {
    private int companyId;
    private int directionId;
    public int orderTypeId;

    public int autoOrderFormulaId;
    public float autoOrderCoefficient;
    public float lastSaleQty;
    public String[] showFields;

    public ArrayList<MetaField> metaFields;

    /**
     * At most two decimals, a dot separator and no grouping, so its output parses back with
     * Double.valueOf; 12.0 prints as 12.
     */
    DecimalFormat qtyFormat = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));

    private MutableLiveData<OrderProductsListItem> productLiveData;
    private MutableLiveData<String> lastSaleLiveData;

    private boolean initialized;

    public OrderQtyViewModel(){
        loadMetaFields();
        productLiveData = new MutableLiveData<>();
        lastSaleLiveData = new MutableLiveData<>();
    }

    /**
     * Keeps only the seven field names listed below, in comparator order. Other entries are
     * removed through the iterator, which avoids a ConcurrentModificationException.
     */
    private void loadMetaFields(){
        metaFields = new ArrayList<>(ORM.getMDMap("10802").values());
        Collections.sort(metaFields, MetaField.MFComparator);
        Iterator<MetaField> it = metaFields.iterator();
        while (it.hasNext()){
            MetaField mf = it.next();
            switch (mf.name){
                case "Order_Qty":
                case "Return_Qty":
                case "Rest_Qty":
                case "OrderTypeValue_Id":
                case "OrderUserField_1":
                case "OrderUserField_2":
                case "OrderUserField_3":
                    break;

                default:
                    it.remove();
            }
        }

    }

    /**
     * Returns the field as a Double, parsing its text form if it has another type. Returns null
     * when the field is missing, null or not numeric, and a parse failure is logged.
     */
    public Double getDoubleField(String fieldName){
        Double result = null;
        Object value = getField(fieldName);

        if (value != null){
            if (value instanceof Double){
                result = (Double)value;
            }
            else {
                try{
                    result = Double.parseDouble(value.toString());
                }
                catch (Exception e){
                    AppLogger.logError("com.mirabex.mirabex.orders.edit.EditOrderQtyVewModel", e);
                }

            }
        }
        return result;
    }

    /**
     * Reads a public field of the current item by name. Returns null when there is no item yet or
     * the name is not a public field, and the error is logged.
     */
    public Object getField(String fieldName){
        Object result = null;
        try {
            if (productLiveData.getValue() != null) {
                Field f = OrderProductsListItem.class.getField(fieldName);
                result = f.get(productLiveData.getValue());
            }
        }
        catch (NoSuchFieldException e){
            AppLogger.logWithThrowable("com.mirabex.mirabex.orders.edit.EditOrderQtyVewModel", Level.ERROR, e);
        }
        catch (IllegalAccessException e){
            AppLogger.logWithThrowable("com.mirabex.mirabex.orders.edit.EditOrderQtyVewModel", Level.ERROR, e);
        }
        return result;
    }

    /**
     * Works like getDoubleField but parses to Integer, so a value of 2.5 gives null.
     */
    public Integer getIntField(String fieldName){
        Integer result = null;
        Object value = getField(fieldName);

        if (value != null){
            if (value instanceof Integer){
                result = (Integer)value;
            }
            else {
                try{
                    result = Integer.parseInt(value.toString());
                }
                catch (Exception e){
                    AppLogger.logError("com.mirabex.mirabex.orders.edit.EditOrderQtyVewModel", e);
                }
            }
        }
        return result;
    }

    /**
     * Returns 0 when no item is set, and otherwise the item's own value.
     */
    public Integer getOrderTypeValueId(){
        return (productLiveData.getValue() != null) ? productLiveData.getValue().OrderTypeValue_Id : Integer.valueOf(0);
    }

    /**
     * Returns 0 when no item is set; the activity adds the quantity watcher only when this is
     * positive.
     */
    public double getPackageQty(){
        return (productLiveData.getValue() != null) ? productLiveData.getValue().Package_Qty : 0d;
    }

    /**
     * Must run once before the form is built. Edits go to the object returned by clone rather than
     * the instance passed in. If cloning fails, the error is logged and the LiveData stays empty.
     */
    public void init(Context context, int compId, int directionId, int orderTypeId, OrderProductsListItem opli){
        companyId = compId;
        this.directionId = directionId;
        this.orderTypeId = orderTypeId;
        try {
            productLiveData.setValue((OrderProductsListItem) opli.clone());
        } catch (CloneNotSupportedException e) {
            AppLogger.logError("com.mirabex.mirabex.orders.edit.EditOrderQtyVewModel", e);
        }
        // calculation auto orders
        Mobi_OrderParamsUI orderParams = ORM.mobi_OrderParams;
        // The labeled break lets the first matching order type end both the loop and the block.
        // autoOrderFormulaId is taken from the parameters even if no order type matches.
        // Show_Fields is split on commas without trimming, so names must match exactly.
        findOrderType: {
            if (orderParams != null) {
                autoOrderFormulaId = orderParams.AutoOrderFormula_Id;

                for (Mobi_OrderType orderType : orderParams.OrderTypes) {
                    if (orderType.OrderType_Id == orderTypeId) {
                        String _showFields = orderType.Show_Fields;
                        if (_showFields != null) {
                            showFields = _showFields.split(",");
                        }
                        break findOrderType;
                    }
                }
            }
        }
        if (autoOrderFormulaId != 0) {
            // get last sale qty
            if (autoOrderFormulaId == 1) {
                Mobi_SaleAnalytics sales = ALApp.getInstance().getComponentHolder().getSaleAnalyticsRepository().getAnalytics(companyId, this.directionId, opli.Product_Id);
                // The coefficient is read only when the product has a positive package quantity,
                // and it stays 0 otherwise; the preference default is 1.5.
                if (opli.Package_Qty > 0d) {
                    SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                    autoOrderCoefficient = sPrefs.getFloat(ALApp.getInstance().getString(R.string.prefs_key_auto_order_koeff), 1.5f);
                }
                // The label starts as the R.string.no text. If Sale_Qty is positive, it shows the
                // quantity with up to three decimals, followed by the last sale date in brackets
                // when there is one.
                String saleQtyStr = context.getString(R.string.no);
                if (sales != null) {
                    if (sales.Sale_Qty > 0d) {
                        lastSaleQty = (float) sales.Sale_Qty;
                        saleQtyStr = String.format("%s %s", new DecimalFormat("#.###").format(sales.Sale_Qty),
                                (sales.Sale_LastDate == null) ? "" : "(" + sales.Sale_LastDate + ")"
                        );
                    }
                }
                // postValue delivers on the main thread later, and LiveData keeps the value, so
                // the activity's observer still receives it when it subscribes.
                lastSaleLiveData.postValue(saleQtyStr);
            }
        }
        // Set last, so a retained instance skips init when the activity is recreated.
        initialized = true;
    }

    /**
     * Called on a dropdown pick, this writes into the item that buildResultIntent returns.
     */
    public void setOrderTypeValueId(int orderTypeValueId){
        if (productLiveData.getValue() != null) {
            productLiveData.getValue().OrderTypeValue_Id = orderTypeValueId;
        }
    }

    public MutableLiveData<String> getLastSaleLiveData(){
        return lastSaleLiveData;
    }

    public MutableLiveData<OrderProductsListItem> getProductLiveData(){
        return productLiveData;
    }

    public boolean isInitialized(){
        return initialized;
    }
}
