/*
 * Holds one grid cell: a thumbnail, a marker kept hidden, and a delete button. The constructor
 * attaches the adapter's shared listeners and stores this holder in the tags of the thumbnail and
 * delete views, which is how those listeners find the position. bind first sets the delete
 * button's enabled state and tint. It then loads the image with Glide from a FileProvider URI when
 * the file exists under the IMAGES_PATH directory, or otherwise from the URL that ImageStorage
 * gives for the name.
 */
package photos

import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.core.content.FileProvider
import androidx.core.widget.ImageViewCompat
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.common.AppConfig
import app.files.AppPaths
import com.mirabex.mirabex.ImageStorage
import com.mirabex.mirabex.R
import com.bumptech.glide.Glide
import java.io.File

class PhotoViewHolder(
    itemView: View,
    deleteListener: View.OnClickListener?,
    thumbnailListener: View.OnClickListener?
) : RecyclerView.ViewHolder(itemView) {
    private val photoView: ImageView
    private val markerView: ImageView
    private val deleteButton: ImageView
    private val imagesPath: String

    init {
        photoView = itemView.findViewById(R.id.iv_photo)
        photoView.setOnClickListener(thumbnailListener)
        photoView.tag = this

        markerView = itemView.findViewById(R.id.marker)
        markerView.visibility = View.GONE

        deleteButton = itemView.findViewById(R.id.buttonDelete)
        deleteButton.setOnClickListener(deleteListener)
        deleteButton.tag = this

        // The path is read once per holder, so a later preference change only affects holders
        // created afterwards.
        imagesPath = PreferenceManager.getDefaultSharedPreferences(
            itemView.context).getString("IMAGES_PATH", AppPaths.DEFAULT_IMAGES_PATH).toString()
    }

    fun bind(path: String, deleteEnabled: Boolean) {
        deleteButton.isEnabled = deleteEnabled
        // A disabled button gets a light grey tint. Passing null restores the drawable's own
        // colours, so a recycled holder does not keep the grey.
        if (!deleteEnabled) {
            ImageViewCompat.setImageTintList(
                deleteButton, ColorStateList.valueOf(Color.LTGRAY))
        } else {
            ImageViewCompat.setImageTintList(deleteButton, null)
        }

        val uri = getImageUri(path)

        // Glide shows the placeholder while loading, the error drawable when the load fails, and
        // the fallback drawable when the model is null.
        Glide.with(itemView.context)
            .load(uri)
            .centerCrop()
            .placeholder(R.drawable.ic_stub)
            .error(R.drawable.no_images)
            .fallback(R.drawable.ic_image_loading_error)
            .into(photoView)
    }

    fun getImageUri(photoName: String): Uri {
        val file = File(imagesPath, photoName)

        // When no local file with this name exists, the image is loaded from the URL built by
        // ImageStorage instead.
        return if (file.exists()) {
            FileProvider.getUriForFile(
                itemView.context,
                "${AppConfig.getAppPackage()}.provider",
                file
            )
        } else {
            Uri.parse(ImageStorage.getImageUrl(photoName))
        }
    }
}
