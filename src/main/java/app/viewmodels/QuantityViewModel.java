package app.viewmodels;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.mirabex.mirabex.loading_sheet.ValriVoItem;

/**
 * State of the loading sheet item editor (layout activity_loading_sheet_edit). The "loaded" fields
 * show the planned Qty, QtyV and QtyW; the "order" fields hold the Load_* quantities the user
 * enters, editable while the check box (item loaded) is checked.
 */
public class QuantityViewModel extends ViewModel {
    private final MutableLiveData<String> title = new MutableLiveData<>();
    private final MutableLiveData<String> status = new MutableLiveData<>();
    private final MutableLiveData<Boolean> checked = new MutableLiveData<>();
    private final MutableLiveData<Double> orderQty = new MutableLiveData<>();
    private final MutableLiveData<Double> orderQtyV = new MutableLiveData<>();
    private final MutableLiveData<Double> orderQtyW = new MutableLiveData<>();
    private final MutableLiveData<Double> loadedQty = new MutableLiveData<>();
    private final MutableLiveData<Double> loadedQtyV = new MutableLiveData<>();
    private final MutableLiveData<Double> loadedQtyW = new MutableLiveData<>();
    private int position = -1;
    private boolean initialized = false;

    /**
     * position is the item's adapter position (-1 for a new item); warning is the status line,
     * hidden when empty; checked tells whether the item counts as loaded.
     */
    public void initialize(int position, String title, String warning, boolean checked,
                           double qty, double qtyV, double qtyW,
                           double loadQty, double loadQtyV, double loadQtyW) {
        this.position = position;
        this.title.setValue(title);
        this.status.setValue(warning);
        this.checked.setValue(checked);
        loadedQty.setValue(qty);
        loadedQtyV.setValue(qtyV);
        loadedQtyW.setValue(qtyW);
        orderQty.setValue(loadQty);
        orderQtyV.setValue(loadQtyV);
        orderQtyW.setValue(loadQtyW);
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Checking the box loads the item as planned where nothing is entered yet; clearing it
     * unloads the item.
     */
    public void onCheckedChanged(CheckBox checkBox, boolean isChecked) {
        if (isChecked) {
            if (value(orderQty) + value(orderQtyV) + value(orderQtyW) == 0) {
                orderQty.setValue(value(loadedQty));
                orderQtyV.setValue(value(loadedQtyV));
                orderQtyW.setValue(value(loadedQtyW));
            }
        } else {
            orderQty.setValue(0.0);
            orderQtyV.setValue(0.0);
            orderQtyW.setValue(0.0);
        }
    }

    /**
     * A loaded item needs some quantity; an unloaded one is committed with nothing loaded.
     */
    public boolean hasLoadingData() {
        return !Boolean.TRUE.equals(checked.getValue())
                || value(orderQty) + value(orderQtyV) + value(orderQtyW) > 0;
    }

    /**
     * The item with the entered Load_* quantities, and its adapter position, for the caller.
     */
    public Intent createResult(ValriVoItem item) {
        item.Load_Qty = value(orderQty);
        item.Load_QtyV = value(orderQtyV);
        item.Load_QtyW = value(orderQtyW);
        item.recalcFields();
        Intent result = new Intent();
        result.putExtra("EXTRA_LOADING_SHEET_ITEM", item);
        result.putExtra("EXTRA_ADAPTER_POSITION", position);
        return result;
    }

    private static double value(MutableLiveData<Double> data) {
        Double v = data.getValue();
        return v == null ? 0 : v;
    }

    public int getPosition() {
        return position;
    }

    public int getStatusVisibility() {
        return TextUtils.isEmpty(status.getValue()) ? View.GONE : View.VISIBLE;
    }

    public MutableLiveData<String> getTitle() {
        return title;
    }

    public MutableLiveData<String> getStatus() {
        return status;
    }

    public MutableLiveData<Boolean> getChecked() {
        return checked;
    }

    public MutableLiveData<Double> getOrderQty() {
        return orderQty;
    }

    public MutableLiveData<Double> getOrderQtyV() {
        return orderQtyV;
    }

    public MutableLiveData<Double> getOrderQtyW() {
        return orderQtyW;
    }

    public MutableLiveData<Double> getLoadedQty() {
        return loadedQty;
    }

    public MutableLiveData<Double> getLoadedQtyV() {
        return loadedQtyV;
    }

    public MutableLiveData<Double> getLoadedQtyW() {
        return loadedQtyW;
    }
}
