/*
 * Receives taps on an action icon, together with the adapter's payload, and taps on the trailing
 * header icon.
 */
package toolbox;

public interface ToolboxClickListener {
    public void onActionClick(ToolboxItem.ToolboxAction action, Object payload);
    public void onHeaderClick();
}
