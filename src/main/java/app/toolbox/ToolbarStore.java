/*
 * Loads and saves the ordered toolbar items for one screen and item type, optionally limited to
 * visible items.
 */
package app.toolbox;

import java.util.List;

import toolbox.ToolboxAdapter;
import toolbox.ToolboxItem;

public interface ToolbarStore {
    List<ToolboxItem> loadItems(ToolboxAdapter.ToolboxScreen screen, int type, boolean visibleOnly);
    void saveItems(ToolboxAdapter.ToolboxScreen screen, int type, List<ToolboxItem> items);
    List<ToolboxItem> loadAllItems(ToolboxAdapter.ToolboxScreen screen, int type);
}
