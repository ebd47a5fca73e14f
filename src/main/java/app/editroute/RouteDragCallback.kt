/*
 * Connects ItemTouchHelper drag events to a DragAdapter so route rows can be reordered. Rows
 * outside the adapter's draggable range get no movement flags and cannot be drop targets, so those
 * rows stay where they are. During a drag the row's EditRouteViewHolder is highlighted, and the
 * highlight is removed when ItemTouchHelper releases the view.
 */
package app.editroute

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class RouteDragCallback(private val adapter: DragAdapter) : ItemTouchHelper.Callback() {
    /**
     * With long press off, a drag starts only when other code calls ItemTouchHelper.startDrag.
     */
    override fun isLongPressDragEnabled(): Boolean {
        return false
    }
    
    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        
        // The cast assumes every row holder is an EditRouteViewHolder; any other holder type
        // throws ClassCastException.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            (viewHolder as EditRouteViewHolder).setHighlighted(true)
        }
    }
    
    override fun clearView(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ) {
        super.clearView(recyclerView, viewHolder)
        
        (viewHolder as EditRouteViewHolder).setHighlighted(false)
    }
    
    // Only rows inside the adapter's draggable range can be dragged, up or down; swiping is off.
    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        val pos = viewHolder.adapterPosition
        val canDrag = pos >= adapter.firstDraggable && pos <= adapter.lastDraggable
        
        return makeMovementFlags(if (canDrag) ItemTouchHelper.UP or ItemTouchHelper.DOWN else 0, 0)
    }
    
    override fun onMove(
        recyclerView: RecyclerView,
        source: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        val firstDrag = adapter.firstDraggable
        val lastDrag = adapter.lastDraggable
        val to = target.layoutPosition
        // Both bounds are inclusive. With a range of 1..8, a target at 0 or 9 is refused and the
        // row does not move.
        if (firstDrag <= to && to <= lastDrag) {
            // The Boolean that moveItem returns is ignored. Returning true makes ItemTouchHelper
            // call onMoved next.
            adapter.moveItem(source.adapterPosition, target.layoutPosition)
            return true
        } else {
            return false
        }
    }
    
    override fun onMoved(
        recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
        fromPos: Int, target: RecyclerView.ViewHolder, toPos: Int, x: Int, y: Int
    ) {
        // super scrolls the list when needed to keep the moved view visible; the adapter is told
        // only after that.
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y)
        
        adapter.onItemMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y)
    }
    
    /**
     * Never called, because getMovementFlags gives no swipe directions.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }
}
