/*
 * Binds one route stop to its row: a numbered title, name and address texts whose roles follow the
 * address-priority preference, a visited marker, and, for posTypeId 2 items only, a drag handle
 * and a delete context menu. The handle reports touches to the DragHolderCallback, and a long
 * press stores the row's position in EditRouteAdapter.selectedPosition before the menu opens.
 */
package app.editroute

import android.graphics.Color
import android.view.ContextMenu
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.mirabex.mirabex.R

class EditRouteViewHolder(itemView: View, private val dragListener: DragHolderCallback?) :
    RecyclerView.ViewHolder(itemView), View.OnCreateContextMenuListener {
    private val titleView: TextView = itemView.findViewById(R.id.text1)
    private val subtitleView: TextView = itemView.findViewById(R.id.text2)
    private val addressView: TextView = itemView.findViewById(R.id.address)
    private val visitedIcon: ImageView = itemView.findViewById(R.id.visitedIndicator)
    private val reorderHandle: ImageView = itemView.findViewById(R.id.rd_gr_layout_btn)

    fun bind(item: ListItem) {
        val address_priority = PreferenceManager.getDefaultSharedPreferences(itemView.context).getBoolean(itemView.context.getString(R.string.pref_key_address_priority), false)
        // With posId 3 and time 10:00, the title reads "3. 10:00".
        val num = String.format("%d. %s", item.posId, item.time)
        val name: String
        val add: String
        // With the preference on, the subtitle wraps and shows the address while addressView shows
        // the name. With it off, the address goes to addressView and the name becomes a one-line
        // subtitle.
        if (address_priority) {
            subtitleView.setSingleLine(false)
            name = String.format("%s", item.name)
            add = String.format("%s", item.address)
        } else {
            subtitleView.setSingleLine(true)
            name = String.format("%s", item.address)
            add = String.format("%s", item.name)
        }
        titleView.text = num
        subtitleView.text = add
        addressView.text = name
        if (item.isVisited) {
            visitedIcon.visibility = View.VISIBLE
        } else {
            visitedIcon.visibility = View.INVISIBLE
        }

        // Every branch sets or clears the handle and listeners because a recycled holder keeps
        // whatever an earlier item set.
        if (item.posTypeId == 2) {
            if (dragListener != null && dragListener.isDragEnabled) {
                reorderHandle.visibility = View.VISIBLE
                // Returning false leaves the touch unconsumed, and only ACTION_DOWN starts the
                // drag through onItemSelected.
                reorderHandle.setOnTouchListener { v, event ->
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> dragListener.onItemSelected(this)
                    }
                    return@setOnTouchListener false
                }
            } else {
                reorderHandle.visibility = View.INVISIBLE
                reorderHandle.setOnTouchListener(null)
            }

            if (dragListener != null && dragListener.isSwipeEnabled) {
                itemView.setOnLongClickListener { v ->
                    (this.bindingAdapter as EditRouteAdapter).selectedPosition = this.bindingAdapterPosition
                    return@setOnLongClickListener false
                }
                itemView.setOnCreateContextMenuListener(this)
            } else {
                itemView.setOnLongClickListener(null)
                itemView.setOnCreateContextMenuListener(null)
            }
        } else {
            reorderHandle.visibility = View.INVISIBLE
            itemView.setOnLongClickListener(null)
            itemView.setOnCreateContextMenuListener(null)
        }
    }

    fun setHighlighted(highlight: Boolean) {
        if (highlight) {
            itemView.setBackgroundColor(Color.LTGRAY)
        } else {
            itemView.setBackgroundColor(Color.TRANSPARENT)
        }

    }

    /**
     * Adds one entry with id R.id.delete, titled by R.string.delete.
     */
    override fun onCreateContextMenu(menu: ContextMenu?, v: View?, menuInfo: ContextMenu.ContextMenuInfo?) {
        menu?.add(0,
            R.id.delete,
            0,
            R.string.delete)
    }

    companion object
}
