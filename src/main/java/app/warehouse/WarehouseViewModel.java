/*
 * Keeps the loading sheet filter's values in a ViewModel. A screen calls initialize to fill them,
 * then observes or sets the two LiveData fields directly. isInitialized tells whether initialize
 * has already run, so a recreated screen can skip it and keep the values the user changed.
 */
package app.warehouse;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the loading sheet filter (layout activity_comps_filter): "not loaded only" (the check
 * box), the chosen warehouse and the warehouses to choose from.
 */
public class WarehouseViewModel extends ViewModel {
    private final MutableLiveData<Boolean> checked = new MutableLiveData<>();
    private final MutableLiveData<String> warehouse = new MutableLiveData<>();
    private final List<String> warehouses = new ArrayList<>();
    /**
     * Set only by initialize and never reset, so it stays true for the ViewModel's whole life.
     */
    private boolean initialized = false;

    public void initialize(boolean notLoadedOnly, String warehouse, List<String> availWarehouses) {
        checked.setValue(notLoadedOnly);
        this.warehouse.setValue(warehouse);
        // Cleared first so a repeated call replaces the list; a null list leaves it empty.
        warehouses.clear();
        if (availWarehouses != null)
            warehouses.addAll(availWarehouses);
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public MutableLiveData<Boolean> getChecked() {
        return checked;
    }

    public MutableLiveData<String> getWarehouse() {
        return warehouse;
    }

    /**
     * Returns the field itself, so callers' changes alter this state, and a later initialize
     * clears them.
     */
    public List<String> getWarehouses() {
        return warehouses;
    }
}
