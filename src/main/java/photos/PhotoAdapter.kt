/*
 * Shows photo file names as grid cells, each bound by a PhotoViewHolder. One pair of click
 * listeners is created per adapter and shared by every holder. Each listener reads the holder
 * stored in the clicked view's tag and passes that holder's current bindingAdapterPosition to the
 * PhotoListener given to the constructor. When that listener is null, clicks do nothing. The diff
 * callback treats each name as both identity and content, so a reordered list of the same names is
 * applied as moves, not as changed items.
 */
package photos

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.mirabex.mirabex.R

class PhotoAdapter(
    listener: PhotoListener?
) : ListAdapter<String, PhotoViewHolder>(diffCallback) {

    /**
     * Because these listeners are shared, the position is read from the tag at click time rather
     * than captured at bind time.
     */
    private val photoClickListener = View.OnClickListener { view: View ->
        handlePhotoClick(listener, view)
    }
    private var deleteClickListener = View.OnClickListener { view: View ->
        handleDeleteClick(listener, view)
    }

    private var deleteEnabled = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_photos_item, parent, false)
        return PhotoViewHolder(itemView, deleteClickListener, photoClickListener)
    }

    override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
        // The current deleteEnabled flag is applied on every bind, so a holder reused from the
        // pool picks up the flag's present value.
        holder.bind(getItem(position), deleteEnabled)
    }

    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<String>() {
            override fun areItemsTheSame(
                oldItem: String,
                newItem: String
            ): Boolean {
                return oldItem == newItem
            }

            override fun areContentsTheSame(
                oldItem: String,
                newItem: String
            ): Boolean {
                return oldItem == newItem
            }
        }

        private fun handlePhotoClick(listener: PhotoListener?, view: View) {
            val tag = view.tag
            // Views without a holder tag are ignored. The position can be RecyclerView.NO_POSITION
            // (-1) if the item left the adapter before the click was handled.
            if (tag is PhotoViewHolder) {
                listener?.onPhotoClick(tag.bindingAdapterPosition)
            }
        }

        private fun handleDeleteClick(listener: PhotoListener?, view: View) {
            val tag = view.tag
            if (tag is PhotoViewHolder) {
                listener?.onDeleteClick(tag.bindingAdapterPosition)
            }
        }
    }
}
