package app.taskfilter;

import java.util.List;

/**
 * The filter of a product list: the chosen product groups (null for all), the checked radio button
 * and the search text.
 */
public class FilterState {
    private final List<Integer> groupIds;
    private final int radioGroup;
    private final String searchText;

    public FilterState() {
        this(null, 0, null);
    }

    public FilterState(List<Integer> groupIds, int radioGroup, String searchText) {
        this.groupIds = groupIds;
        this.radioGroup = radioGroup;
        this.searchText = searchText;
    }

    public List<Integer> getGroupIds() {
        return groupIds;
    }

    public int getRadioGroup() {
        return radioGroup;
    }

    public String getSearchText() {
        return searchText;
    }
}
