/*
 * Connects ItemTouchHelper gestures to an ItemMoveListener. A long press starts a drag, and each
 * step over a row of the same view type becomes onItemMove with the two adapter positions. A
 * finished swipe becomes onItemDismiss. While a holder is dragged or swiped it is tinted through
 * Highlightable, and clearView removes the tint and restores full opacity when the gesture ends.
 */
package toolbox;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ToolboxTouchCallback extends ItemTouchHelper.Callback {

    private final ItemMoveListener listener;

    public ToolboxTouchCallback(ItemMoveListener listener) {

        this.listener = listener;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // We only want the active item
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // Unhighlighting is left to clearView, which ItemTouchHelper calls once the gesture
            // ends.
            if (viewHolder instanceof Highlightable)
                ((Highlightable) viewHolder).highlight();
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // Undoes the fade that onChildDraw sets during a swipe, so a recycled holder does not stay
        // translucent.
        viewHolder.itemView.setAlpha(1.0f);

        // If the viewHolder is the Highlightable type, we call unhighlight
        if (viewHolder instanceof Highlightable)
            ((Highlightable) viewHolder).unhighlight();
    }

    // drag and swipe directions depend on the layout manager and its orientation
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

        int dragFlags = 0;
        int swipeFlags = 0;
        // GridLayoutManager is checked first because it extends LinearLayoutManager; in the
        // reverse order, grids would get the linear flags.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT;
        } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager lm = ((LinearLayoutManager)recyclerView.getLayoutManager());
            if (lm.getOrientation() == LinearLayoutManager.VERTICAL) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
            } else {
                dragFlags = ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT;
            }
        }
        // With any other layout manager both flags stay 0, so no drag or swipe is allowed.
        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
    }

    // fades the item out while it is swiped
    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fade out the view as it is swiped out of the parent's bounds
            final float alpha = 1.0f - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            // Setting the translation here replaces the default drawing done by super, so the row
            // still follows the finger.
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY,
                    actionState, isCurrentlyActive);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Keeps the header row from trading places with items, since the adapter identifies the
        // header by its view type.
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        // The listener's return value is ignored; returning true tells ItemTouchHelper that the
        // move happened, so the drag continues from the target position.
        listener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // While this is false, ItemTouchHelper starts no swipe from touching an item view, even on
        // vertical lists whose flags allow swipes.
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // A drag begins on a long press of any row whose flags allow it, the header included;
        // onMove then refuses moves across view types.
        return true;
    }
}
