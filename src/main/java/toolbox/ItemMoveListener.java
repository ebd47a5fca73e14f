/*
 * Receives drag reorders and swipe removals from ToolboxTouchCallback, given as adapter positions.
 */
package toolbox;

public interface ItemMoveListener {
    public boolean onItemMove(int fromPosition, int toPosition);
    public void onItemDismiss(int position);
}
