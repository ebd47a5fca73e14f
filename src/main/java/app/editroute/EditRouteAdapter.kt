/*
 * Feeds route items to a RecyclerView and tells the drag helper which positions may be dragged.
 * updateItems recomputes that range for every new list, moveItem swaps neighbours in place during
 * a drag, and onItemMoved tells the listener the drag has settled.
 */
package app.editroute

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mirabex.mirabex.R
import java.util.Collections

class EditRouteAdapter( private val dragStartListener: DragHolderCallback) : RecyclerView.Adapter<EditRouteViewHolder>(), DragAdapter {
    private var addressList: List<ListItem> = listOf()
    private var sectionStart = 0
    /**
     * Integer.MAX_VALUE means no posTypeId 3 item was found, so the draggable range has no upper
     * bound.
     */
    private var sectionEnd = Integer.MAX_VALUE

    var selectedPosition: Int = RecyclerView.NO_POSITION

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditRouteViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.edit_route_list_item, parent, false)
        return EditRouteViewHolder(view, dragStartListener)
    }

    override fun onViewRecycled(holder: EditRouteViewHolder) {
        holder.itemView.setOnLongClickListener(null)
        super.onViewRecycled(holder)
    }

    override fun onBindViewHolder(holder: EditRouteViewHolder, position: Int) {
        val address = addressList[position]
        holder.bind(address)
    }

    override fun getItemCount(): Int {
        return addressList.size
    }

    fun updateItems(data: List<ListItem>) {
        addressList = data
        sectionStart = 0
        sectionEnd = Integer.MAX_VALUE
        // Each leading item that is not posTypeId 2 pushes sectionStart past itself, and the first
        // posTypeId 3 item ends the range just before it. Types [1,2,2,3] give start 1 and end 2.
        for ((index, item) in data.withIndex()) {
            if (item.posTypeId != 2 && sectionStart == index) sectionStart = index + 1
            if (item.posTypeId == 3 && sectionEnd == Integer.MAX_VALUE) {
                sectionEnd = index - 1
                break // 次のアイテムは不要なのでループを抜ける
            }
        }
        notifyDataSetChanged()
    }

    override fun moveItem(from: Int, to: Int): Boolean {
        // Swap writes into the list given to updateItems, so that list must be mutable.
        Collections.swap(addressList, from, to)
        notifyItemMoved(from, to)
        return true
    }

    override fun onItemMoved(recyclerView: RecyclerView?, viewHolder: RecyclerView.ViewHolder?, fromPos: Int, target: RecyclerView.ViewHolder?, toPos: Int, x: Int, y: Int) {
        dragStartListener.onItemClear()
    }

    override val firstDraggable: Int
        get() = sectionStart

    override val lastDraggable: Int
        get() = sectionEnd

}
