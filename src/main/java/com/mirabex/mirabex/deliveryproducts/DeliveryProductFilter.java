/*
 * Narrows the callback's full product list by product group, by category ids and by a free-text
 * query, then hands the result back to the same callback. Text matching reads, by reflection, the
 * DeliveryProduct fields named in the metadata, except those flagged as hidden from search. The
 * criteria live in fields so refilter can rerun the last search after the list changes.
 * android.widget.Filter runs performFiltering on a worker thread and publishResults on the UI
 * thread.
 */
package com.mirabex.mirabex.deliveryproducts;

import android.text.TextUtils;
import android.widget.Filter;

import com.mirabex.al_classes.md.MetaField;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeliveryProductFilter extends Filter {

    private ArrayList<MetaField> visibleFields;
    private FilterCallback callback;
    private String query;
    /**
     * -1 means no group restriction.
     */
    private int groupId = -1;
    private boolean exclusive;
    private int[] categoryIds;

    /**
     * The list is copied so that removing fields does not change the caller's list. Bit 4 is
     * tested: hide = 5 removes the field, hide = 3 keeps it.
     */
    public DeliveryProductFilter(ArrayList<MetaField> fields) {
        visibleFields = new ArrayList<>(fields);
        Iterator<MetaField> iterator = visibleFields.iterator();
        // Fields with hide flag 4 are not searched
        while (iterator.hasNext()) {
            MetaField field = iterator.next();
            if ((field.hide & 4) == 4)
                iterator.remove();
        }
    }

    /**
     * Returns true for an empty constraint. Otherwise it returns true once any searchable field's
     * string form matches, case-insensitively. A field that is null or cannot be reflected counts
     * as no match.
     */
    private boolean matchesText(DeliveryProduct product, String constraint) {
        boolean contains = true;
        if (!TextUtils.isEmpty(constraint)) {
            constraint = constraint.toLowerCase();
            boolean wildCard = constraint.contains("*");
            if (wildCard)
                constraint = "\\Q" + constraint.replace("\\E", "\\E\\\\E\\Q").replace("*", "\\E.*\\Q") + "\\E";
            contains = false;
            for (MetaField field : visibleFields) {
                try {
                    Object obj = DeliveryProduct.class.getField(field.name).get(product);
                    if (obj != null) {
                        if (wildCard)
                            contains = obj.toString().toLowerCase().matches(".*" + constraint + ".*");
                        else
                            contains = obj.toString().toLowerCase().contains(constraint);
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // contains is reset by each non-null field, so the loop stops at the first match
                // and otherwise ends false.
                if (contains)
                    break;
            }
        }
        return contains;
    }

    /**
     * Reruns with the stored query, so changing group or categories keeps the current search text.
     */
    public void setFilter(int groupId, int[] categoryIds, boolean exclusive) {
        this.categoryIds = categoryIds;
        this.groupId = groupId;
        this.exclusive = exclusive;

        filter(query);
    }

    public void search(String query, int groupId, int[] categoryIds, boolean exclusive) {
        this.query = query;
        setFilter(groupId, categoryIds, exclusive);
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults filterResults = new FilterResults();
        ArrayList<DeliveryProduct> tList = new ArrayList<>();
        for (DeliveryProduct product : getCallback().getProducts()) {
            boolean suitable = true;
            // Group is checked first and cheapest. A product passes categories if any id in its
            // comma-separated ProductFilters equals any requested id: "3,7" against {7} passes. An
            // empty ProductFilters fails whenever categories are given.
            if (groupId != -1 && product.ProductGroup_Id != groupId)
                continue;
            if (categoryIds != null && categoryIds.length > 0) {
                suitable = false;
                if (!TextUtils.isEmpty(product.ProductFilters)) {
                    String[] filterIds = product.ProductFilters.split(",");
                    for (String id : filterIds) {
                        // Each entry is parsed with Integer.valueOf, so entries must be plain
                        // integers without spaces.
                        int fId = Integer.valueOf(id);
                        for (int fIdF : categoryIds) {
                            if (fId == fIdF) {
                                suitable = true;
                                break;
                            }
                        }
                        if (suitable)
                            break;
                    }
                }
            }
            // The reflective text match runs last, only on products that passed the group and
            // category checks.
            if (suitable && constraint != null && constraint.length() > 0)
                suitable = matchesText(product, constraint.toString());
            if (suitable)
                tList.add(product);
        }
        filterResults.count = tList.size();
        filterResults.values = tList;
        return filterResults;
    }

    /**
     * Used after the product list changes, with the same query and criteria as before.
     */
    public void refilter() {
        filter(query);
    }

    public FilterCallback getCallback() {
        return callback;
    }

    public void setCallback(FilterCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // results.values is the ArrayList of DeliveryProduct built in performFiltering.
        getCallback().showResults((List<DeliveryProduct>) results.values);
    }

    public interface FilterCallback {
        List<DeliveryProduct> getProducts();

        void showResults(List<DeliveryProduct> values);
    }
}
