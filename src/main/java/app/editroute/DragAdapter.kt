/*
 * Adapter contract for drag reordering: an inclusive draggable position range, a call to move an
 * item, and a notice after each move.
 */
package app.editroute

import androidx.recyclerview.widget.RecyclerView

interface DragAdapter {
    val firstDraggable: Int
    val lastDraggable: Int
    
    fun moveItem(fromPosition: Int, toPosition: Int): Boolean
    
    fun onItemMoved(
        recyclerView: RecyclerView?,
        source: RecyclerView.ViewHolder?,
        fromPos: Int,
        target: RecyclerView.ViewHolder?,
        toPos: Int,
        x: Int,
        y: Int
    )
}
