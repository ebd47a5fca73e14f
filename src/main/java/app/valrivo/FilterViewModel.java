package app.valrivo;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.mirabex.al_classes.types.Mobi_ProductFilter;
import com.mirabex.al_classes.types.Mobi_ProductGroup;

import java.util.ArrayList;
import java.util.HashMap;

import app.common.AppUtils;
import productfilter.FilterMode;

/**
 * State of the products filter screen (layout activity_products_filter_new): the product group,
 * the product filters of that group with their checked marks, and the options of the mode (not
 * loaded only for the loading sheet, zero quantity and zero stock for an order).
 */
public class FilterViewModel extends ViewModel {
    private final MutableLiveData<FilterMode> mode = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<Mobi_ProductGroup>> groups = new MutableLiveData<>();
    private final MutableLiveData<Mobi_ProductGroup> selectedGroup = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<Mobi_ProductFilter>> filters = new MutableLiveData<>();
    private final MutableLiveData<String> counterText = new MutableLiveData<>();
    private final MutableLiveData<Boolean> notLoadedOnly = new MutableLiveData<>();
    private boolean showZeroQty;
    private boolean hideZeroStock;
    private boolean initialized = false;

    private ArrayList<Mobi_ProductFilter> allFilters = new ArrayList<>();
    private HashMap<Integer, int[]> groupsAndFilters;

    /**
     * availGroups and availFilters are the ids offered; groupsAndFilters gives the filter ids of
     * each group (key -1: of all groups); productFilters are the ids checked before.
     */
    public void initialize(Context context, FilterMode mode, ArrayList<Integer> availFilters,
                           ArrayList<Integer> availGroups, int comDirectionId, boolean notLoadedOnly,
                           int[] productFilters, int productGroup,
                           HashMap<Integer, int[]> groupsAndFilters, boolean showZeroQty,
                           boolean showZeroStock) {
        this.mode.setValue(mode);
        this.groupsAndFilters = groupsAndFilters;
        this.notLoadedOnly.setValue(notLoadedOnly);
        this.showZeroQty = showZeroQty;
        this.hideZeroStock = showZeroStock;

        allFilters = availFilters != null ? AppUtils.getProductFiltersByIds(context, availFilters) : new ArrayList<>();
        for (Mobi_ProductFilter filter : allFilters) {
            filter.checked = contains(productFilters, filter.ProductFilter_Id);
        }

        ArrayList<Mobi_ProductGroup> groupList = AppUtils.getProductGroupsByIds(context, availGroups);
        groups.setValue(groupList);
        // The first entry is "all" (id -1); it stands in when the given group is not offered.
        Mobi_ProductGroup selected = groupList.get(0);
        for (Mobi_ProductGroup group : groupList) {
            if (group.ProductGroup_Id == productGroup) {
                selected = group;
                break;
            }
        }
        selectGroup(selected);
        initialized = true;
    }

    public boolean getInitialized() {
        return initialized;
    }

    /**
     * Shows the filters of the group; their checked marks are kept across group changes.
     */
    public void selectGroup(Mobi_ProductGroup group) {
        selectedGroup.setValue(group);
        int[] groupFilterIds = groupsAndFilters != null ? groupsAndFilters.get(group.ProductGroup_Id) : null;
        ArrayList<Mobi_ProductFilter> groupFilters = new ArrayList<>();
        for (Mobi_ProductFilter filter : allFilters) {
            if (groupFilterIds == null || contains(groupFilterIds, filter.ProductFilter_Id))
                groupFilters.add(filter);
        }
        filters.setValue(groupFilters);
        recalculate();
    }

    /**
     * Counts the checked filters of the shown group, as "checked/total".
     */
    public void recalculate() {
        ArrayList<Mobi_ProductFilter> shown = filters.getValue();
        int total = shown != null ? shown.size() : 0;
        counterText.setValue(String.format("%d/%d", getCheckedFilters().length, total));
    }

    /**
     * The ids of the checked filters of the shown group.
     */
    public int[] getCheckedFilters() {
        ArrayList<Integer> ids = new ArrayList<>();
        ArrayList<Mobi_ProductFilter> shown = filters.getValue();
        if (shown != null)
            for (Mobi_ProductFilter filter : shown)
                if (filter.checked)
                    ids.add(filter.ProductFilter_Id);
        int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = ids.get(i);
        return result;
    }

    private static boolean contains(int[] ids, int id) {
        if (ids != null)
            for (int i : ids)
                if (i == id)
                    return true;
        return false;
    }

    public MutableLiveData<FilterMode> getMode() {
        return mode;
    }

    public MutableLiveData<ArrayList<Mobi_ProductGroup>> getGroups() {
        return groups;
    }

    public MutableLiveData<Mobi_ProductGroup> getSelectedGroup() {
        return selectedGroup;
    }

    public MutableLiveData<ArrayList<Mobi_ProductFilter>> getFilters() {
        return filters;
    }

    public MutableLiveData<String> getCounterText() {
        return counterText;
    }

    public MutableLiveData<Boolean> getNotLoadedOnly() {
        return notLoadedOnly;
    }

    public boolean getShowZeroQty() {
        return showZeroQty;
    }

    public void setShowZeroQty(boolean showZeroQty) {
        this.showZeroQty = showZeroQty;
    }

    public boolean getHideZeroStock() {
        return hideZeroStock;
    }

    public void setHideZeroStock(boolean hideZeroStock) {
        this.hideZeroStock = hideZeroStock;
    }
}
