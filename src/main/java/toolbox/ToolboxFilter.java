/*
 * Decides per item whether ToolboxAdapter.setItems keeps it; returning false drops the item from
 * display.
 */
package toolbox;

public interface ToolboxFilter {
    public boolean accept(ToolboxItem item);
}
