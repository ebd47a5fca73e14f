/*
 * Hosts the photo step of a task form. It shows a bottom-anchored grid of photo names from the
 * activity-scoped TaskFormViewModel, offers a menu action to capture a photo, and offers per-photo
 * view and delete actions. Capture writes to the file named by pendingImageName inside the
 * IMAGES_PATH preference directory. Only when the camera returns RESULT_OK is the view model asked
 * to append that name. If the list is empty while the view model is editable, the camera opens at
 * once. The editable flag is cleared first, so this happens one time.
 */
package photos

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.AppConfig
import app.tasks.TaskFormViewModel
import app.tasks.TaskUiState
import app.files.AppPaths
import com.mirabex.mirabex.R
import com.bumptech.glide.Glide
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.File
import java.util.concurrent.ExecutionException

class PhotoFragment : Fragment(), PhotoListener, TaskUiState {
    companion object {
        /**
         * Request code for the capture intent, which onActivityResult uses to pick out the
         * camera's result.
         */
        private const val CAMERA_RP = 1500

        fun newInstance(): PhotoFragment {
            return PhotoFragment()
        }
    }
    /**
     * Scoped to the hosting activity, so the photo list and pending name outlive this fragment's
     * view.
     */
    private val viewModel: TaskFormViewModel by activityViewModels()
    /**
     * The fragment passes itself as the listener, so taps come back to onPhotoClick and
     * onDeleteClick.
     */
    private val adapter =
        PhotoAdapter(this)

    lateinit var recyclerView: RecyclerView
    lateinit var emptyText: TextView

    /* lifecycle */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu is not invoked and the add-photo item never
        // appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_task_photo, container, false)
        recyclerView = root.findViewById(R.id.recyclerView)
        emptyText = root.findViewById(R.id.emptyText)
        val layoutManager = GridLayoutManager(
            context,
            calculateSpanCount(resources.getDimension(R.dimen.thumbnail_width)))
        // Rows fill from the bottom (a GridLayoutManager refuses stack from end: reverse layout).
        layoutManager.setReverseLayout(true)
        // The spacing decoration is skipped when context is null.
        context?.let { activity ->
            val decoration =
                SpacingItemDecoration(activity)
            recyclerView.addItemDecoration(decoration)
        }
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        // Observing with viewLifecycleOwner stops updates once the view is destroyed, so
        // onPhotosChanged only touches the current recyclerView and emptyText.
        viewModel.imageList.observe(viewLifecycleOwner) { photos ->
            onPhotosChanged(photos)
        }
        // A reload is requested each time the view is created, and the observer above receives
        // whatever the view model then posts.
        viewModel.refreshImageList()
        return root
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_task_photo, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        menu.findItem(R.id.menu_add_photo)
    }

    override fun onOptionsItemSelected(item : MenuItem): Boolean {
        val itemID = item.itemId
        return if (itemID == R.id.menu_add_photo) {
            takePhoto()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled capture skips the append, so pendingImageName is not added to the task.
        if (requestCode == CAMERA_RP && resultCode == Activity.RESULT_OK) {
            Toast.makeText(context, resources.getString(R.string.photo_saved), Toast.LENGTH_LONG)
                .show()
            viewModel.appendImageName()
        }
    }

    /* Others */

    override fun isBusy(): Boolean {
        // Returns true when imageFileNames holds any text. A null or empty value counts as no
        // photos and also shows a toast.
        val result = !TextUtils.isEmpty(viewModel.imageFileNames.value)

        if (!result) {
            Toast.makeText(requireContext(), R.string.no_photos, Toast.LENGTH_LONG).show()
        }

        return result
    }

    override fun isReadOnly(): Boolean {
        // Saving happens as a side effect of this check, and the answer is always true.
        viewModel.saveTask()

        return true
    }

    /**
     * Example: a 1080 px screen with f = 300 and padding 60 gives 1080/360 = 3 columns. With
     * padding 50 it gives 1080/350 = 3.08, which the cast truncates to 3.
     */
    private fun calculateSpanCount(f: Float): Int {
        val screenWidth: Int = resources.displayMetrics.widthPixels
        val padding = resources.getDimension(R.dimen.thumbnail_padding)
        return (screenWidth.toFloat() / (f + padding)).toInt()
    }

    private fun onPhotosChanged(names: List<String>?) {
        // The list is submitted first, so the adapter matches even when the list is null or empty.
        adapter.submitList(names)
        if (names.isNullOrEmpty()) {
            recyclerView.visibility = View.GONE
            emptyText.visibility = View.VISIBLE
            // The flag is cleared before takePhoto, so later empty lists, such as after deleting
            // the last photo, only show the empty text, unless the view model becomes editable
            // again.
            if (viewModel.isEditable()) {
                viewModel.setEditable(false)
                takePhoto()
            }
        } else {
            recyclerView.visibility = View.VISIBLE
            emptyText.visibility = View.GONE
        }
    }

    private fun takePhoto() {
        // Without the camera permission, this only requests it and returns. This call does not go
        // on to capture after the permission is granted.
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            activity?.let {
                ActivityCompat.requestPermissions(it,
                    arrayOf(Manifest.permission.CAMERA), 1400)
            }
            return
        }
        val takePhoto = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // resolveActivity returns null when no app handles image capture, and then nothing
        // happens.
        if (takePhoto.resolveActivity(
                requireActivity().packageManager) != null) {
            val dir = File(PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("IMAGES_PATH", AppPaths.DEFAULT_IMAGES_PATH))
            var created = true
            // If mkdirs returns false, the directory could not be made and the capture is skipped
            // silently.
            if (!dir.exists()) {
                created = dir.mkdirs()
            }

            if (created) {
                val newFile = File(dir, viewModel.pendingImageName)
                // The authority is the app package plus ".provider", the same authority shareImage
                // and PhotoViewHolder use. The camera app writes the image through this content
                // URI.
                val contentUri = FileProvider.getUriForFile(
                    requireContext(),
                    "${AppConfig.getAppPackage()}.provider",
                    newFile)
                takePhoto.putExtra(MediaStore.EXTRA_OUTPUT, contentUri)
                startActivityForResult(takePhoto, CAMERA_RP)
            }
        }
    }

    override fun onPhotoClick(index: Int) {
        // Runs on a new thread because shareImage blocks on Glide's futureTarget.get().
        Thread {
            shareImage(index)
        }.start()
    }

    override fun onDeleteClick(index: Int) {
        // No dialog is shown when context is null. Only the positive button removes the photo at
        // the given index.
        context?.let {
            MaterialAlertDialogBuilder(it)
                .setTitle(R.string.title_confirmation)
                .setMessage(R.string.message_delete_photo)
                .setPositiveButton(R.string.dlg_ok) { dialog: DialogInterface, which: Int ->
                    deletePhoto(index, dialog, which)
                }
                .setNegativeButton(R.string.dlg_cancel) { dialog: DialogInterface, which: Int ->
                    dismissDialog(
                        dialog,
                        which
                    )
                }
                .show()
        }
    }

    private fun shareImage(index: Int) {
        // The name is resolved against the same IMAGES_PATH directory that takePhoto writes into.
        val path = adapter.currentList[index]
        val imagesPath: String = PreferenceManager.getDefaultSharedPreferences(
            requireContext()).getString("IMAGES_PATH", AppPaths.DEFAULT_IMAGES_PATH).toString()
        val photo = File(imagesPath, path)

        var uri = FileProvider.getUriForFile(
            requireContext(), "${AppConfig.getAppPackage()}.provider",
            photo
        )

        val shareIntent = Intent()

        var tmp: File? = null
        try {
            // Glide loads the URI into a file while skipping its memory cache. get() waits for the
            // load to finish, and clear releases the request afterward.
            val futureTarget = Glide.with(requireContext())
                .asFile()
                .load(uri)
                .skipMemoryCache(true)
                .submit()
            tmp = futureTarget.get()
            Glide.with(requireContext()).clear(futureTarget)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } catch (e: ExecutionException) {
            e.printStackTrace()
        }

        // If Glide produced a file, the intent points at that file with an image MIME type.
        // Otherwise it falls back to the first URI with no type set.
        if (tmp != null && tmp.isFile) {
            uri = FileProvider.getUriForFile(
                requireContext(),
                "${AppConfig.getAppPackage()}.provider",
                tmp
            )
            shareIntent.action = Intent.ACTION_VIEW
            shareIntent.setDataAndType(uri, "image/*") // or file type
        } else {
            shareIntent.action = Intent.ACTION_VIEW
            shareIntent.data = uri
        }
        // The read grant lets the receiving app open the FileProvider content URI.
        shareIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        val chooser = Intent.createChooser(shareIntent, "")
        chooser.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(chooser)
    }

    private fun dismissDialog(
        dialog: DialogInterface,
        which: Int
    ) {
        dialog.dismiss()
    }

    private fun deletePhoto(
        index: Int,
        dialog: DialogInterface,
        which: Int
    ) {
        // The dialog is dismissed first, then the view model drops the entry. Any change to
        // imageList then reaches the grid through the observer set in onCreateView.
        dialog.dismiss()
        viewModel.removeImageAt(index)
    }
}
