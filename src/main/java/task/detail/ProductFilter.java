/*
 * Decides whether a task detail item's product passes up to three optional criteria: a single
 * group id, a name pattern and a set of product filter ids. matches checks them in that order and
 * stops at the first failure. A value of -1, null or an empty string turns a criterion off, and
 * the no-argument constructor uses this to let everything pass. toFilterString renders the id set
 * as a comma-separated list.
 */
package task.detail;

import com.mirabex.al_classes.types.Product;
import com.mirabex.mirabex.tasks.executing.data.DetailItemWithTaskResult;

import java.util.Collection;
import java.util.regex.Pattern;

public class ProductFilter {
    private final Collection<Integer> productGroupIds;
    private final int groupId;
    private final String nameFilter;

    public ProductFilter(Collection<Integer> productGroupIds, int groupId, String nameFilter) {
        this.productGroupIds = productGroupIds;
        this.groupId = groupId;
        this.nameFilter = nameFilter;
    }

    public ProductFilter() {
        this(null, -1, null);
    }

    public boolean matches(DetailItemWithTaskResult item) {
        boolean matches = true;
        Product product = item.getData();
        if (this.groupId != -1 && this.groupId != product.ProductGroup_Id)
            matches = false;
        if (matches)
            matches = matchesName(product.getName());
        // The item passes when any non-empty entry in the product's filter collection parses to an
        // id in the set. An entry that is not an integer throws NumberFormatException.
        if (matches && productGroupIds != null && !productGroupIds.isEmpty()) {
            matches = false;
            for (String pf : product.getProductFilterCollection()) {
                if (pf != null && !pf.isEmpty()) {
                    matches = productGroupIds.contains(Integer.parseInt(pf));
                    if (matches)
                        break;
                }
            }
        }
        return matches;
    }

    public String toFilterString() {
        // Returns null rather than an empty string when no ids are set.
        String result = null;
        if (productGroupIds != null && !productGroupIds.isEmpty()) {
            StringBuilder filter = new StringBuilder();
            for (Integer groupId : productGroupIds) {
                if (filter.length() > 0)
                    filter.append(",");
                filter.append(groupId);
            }
            result = filter.toString();
        }
        return result;
    }

    private boolean matchesName(String name) {
        boolean matches;
        // A null or empty filter accepts every name, so name is only lowercased, and must only be
        // non-null, when a filter is present.
        if (nameFilter == null || nameFilter.isEmpty())
            matches = true;
        else {
            String nameFilterLC = nameFilter.toLowerCase();
            name = name.toLowerCase();
            boolean hasAsterisk = nameFilterLC.contains("*");
            if (hasAsterisk)
                nameFilterLC = Pattern.quote(nameFilterLC).replace("*", "\\E.*\\Q");
            if (hasAsterisk)
                matches = name.matches(".*" + nameFilterLC + ".*");
            else
                matches = name.contains(nameFilterLC);
        }
        return matches;
    }

    public Collection<Integer> getProductGroupIds() {
        return productGroupIds;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getNameFilter() {
        return nameFilter;
    }
}
