/*
 * Operations a list screen exposes: clear its items, return them, show an error, and select an
 * item.
 */
package app.items;

import java.util.List;

public interface ItemListView {
    void clearItems();

    List<ListItem> getItems();

    void showError(String error);

    void selectItem(Integer index);
}
