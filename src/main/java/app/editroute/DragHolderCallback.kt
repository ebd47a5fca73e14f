/*
 * Lets a row holder report drag and swipe availability and selection changes.
 */
package app.editroute

import androidx.recyclerview.widget.RecyclerView

interface DragHolderCallback {
    val isDragEnabled: Boolean
    val isSwipeEnabled: Boolean
    
    fun onItemSelected(holder: RecyclerView.ViewHolder?)
    fun onItemClear()
}
