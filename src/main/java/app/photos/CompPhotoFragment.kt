/*
 * Lists the comp's photos in a three-column grid and lets the user add them with the camera, open
 * them in a viewer or delete them. The photo names live in the activity-scoped AddCompViewModel
 * and are resolved against the images folder only when used. Taking a photo checks the camera
 * permission, stores the new name in viewModel.currentFile, then launches the camera on a
 * FileProvider URI, and the result callback reads that name back to keep or discard the file.
 */
package app.photos

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.addcomp.AddCompViewModel
import app.common.AppConfig
import app.files.AppPaths
import com.bumptech.glide.Glide
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.mirabex.mirabex.R
import images.ImageNameUtils
import java.io.File

/**
 * Photos tab of AddCompActivity. The camera writes each photo into the images folder (preference
 * IMAGES_PATH) under a new name; the names go to AddCompViewModel.files, which submit() hands to
 * EditCompsWorker together with the new point.
 */
class CompPhotoFragment : Fragment() {

    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"
        private const val SPAN_COUNT = 3

        @JvmStatic
        fun newInstance(param1: String, param2: String): CompPhotoFragment {
            val fragment = CompPhotoFragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Scoped to the activity, so the photo list and the pending name outlive this fragment's view.
     */
    private val viewModel: AddCompViewModel by activityViewModels()

    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyText: TextView
    /**
     * Holds no list of its own; binding and item count read viewModel.files each time.
     */
    private val adapter = CompPhotoAdapter()

    /**
     * The name of the photo being taken is kept in viewModel.currentFile, so it survives the
     * activity being recreated while the camera is open.
     */
    private val takePicture = registerForActivityResult(ActivityResultContracts.TakePicture()) { saved ->
        onPictureTaken(saved)
    }

    /**
     * When granted, takePhoto runs again and now passes its permission check; a refusal only shows
     * a message.
     */
    private val cameraPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            takePhoto()
        } else {
            Toast.makeText(requireContext(), R.string.message_camera_permission, Toast.LENGTH_LONG).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is not called and the take-photo action does not
        // appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_comp_photo, container, false)
        recyclerView = root.findViewById(R.id.recyclerView)
        emptyText = root.findViewById(R.id.emptyText)
        recyclerView.layoutManager = GridLayoutManager(requireContext(), SPAN_COUNT)
        recyclerView.adapter = adapter

        // Both report an index of viewModel.files; the list itself is read by the adapter.
        viewModel.currentFileIndex.observe(viewLifecycleOwner) { index ->
            showPhotos()
            // A null, negative or out-of-range index still refreshes the grid but does not scroll.
            if (index != null && index >= 0 && index < adapter.itemCount)
                recyclerView.scrollToPosition(index)
        }
        // The removed index itself is not used; any removal rebinds the whole grid.
        viewModel.removedFileIndex.observe(viewLifecycleOwner) { showPhotos() }
        // Sets the empty text right even when neither LiveData holds a value yet and no observer
        // fires.
        showPhotos()
        return root
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_comp_photo, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.action_take_photo) {
            takePhoto()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    private fun showPhotos() {
        // A full rebind, because the adapter reads the list live and no per-item change is
        // reported.
        adapter.notifyDataSetChanged()
        val empty = viewModel.files.isEmpty()
        recyclerView.visibility = if (empty) View.GONE else View.VISIBLE
        emptyText.visibility = if (empty) View.VISIBLE else View.GONE
    }

    private fun imagesDir(): File {
        // The preference is reread on each call and names are stored without a folder, so each
        // photo is looked up in the folder set at the time of use.
        return File(PreferenceManager.getDefaultSharedPreferences(requireContext())
            .getString("IMAGES_PATH", AppPaths.DEFAULT_IMAGES_PATH)!!)
    }

    private fun uriOf(file: File): Uri {
        // getUriForFile needs a FileProvider registered under this authority whose paths cover the
        // file, otherwise it throws IllegalArgumentException.
        return FileProvider.getUriForFile(requireContext(), "${AppConfig.getAppPackage()}.provider", file)
    }

    private fun takePhoto() {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            cameraPermission.launch(Manifest.permission.CAMERA)
            return
        }
        val dir = imagesDir()
        // mkdirs runs only when the folder is missing; if it fails, the method stops before a name
        // is stored.
        if (!dir.exists() && !dir.mkdirs()) {
            Toast.makeText(requireContext(), R.string.rs_message_no_images_folder, Toast.LENGTH_LONG).show()
            return
        }
        val name = ImageNameUtils.generateImageName()
        // Must be set before launching, since the result callback gets only a success flag and
        // takes the name from here.
        viewModel.currentFile = name
        try {
            takePicture.launch(uriOf(File(dir, name)))
        } catch (e: android.content.ActivityNotFoundException) {
            // Cleared so no later capture result acts on a photo that never started.
            viewModel.currentFile = null
            Toast.makeText(requireContext(), R.string.rs_message_no_camera, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * A cancelled capture may leave an empty file behind; it is removed and nothing is added.
     */
    private fun onPictureTaken(saved: Boolean) {
        // Without a pending name there is no file to check, so the result is ignored.
        val name = viewModel.currentFile ?: return
        val file = File(imagesDir(), name)
        // Both are required: a capture reported as saved whose file is missing counts as
        // cancelled.
        if (saved && file.exists()) {
            viewModel.addFile(name)
            Toast.makeText(requireContext(), R.string.photo_saved, Toast.LENGTH_SHORT).show()
        } else {
            file.delete()
            viewModel.currentFile = null
        }
    }

    private fun openPhoto(index: Int) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uriOf(File(imagesDir(), viewModel.files[index])), "image/*")
        // The read grant lets the chosen viewer open the content URI, which it could not read
        // otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            startActivity(intent)
        } catch (e: android.content.ActivityNotFoundException) {
            Toast.makeText(requireContext(), R.string.no_activity_found_to_handle_intent, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The photo has not been sent anywhere yet, so its file goes with it.
     */
    private fun confirmDelete(index: Int) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.title_confirmation)
            .setMessage(R.string.message_delete_photo)
            .setPositiveButton(R.string.dlg_ok) { dialog, _ ->
                dialog.dismiss()
                // Rechecks the index because the list may have shrunk while the dialog was open;
                // with two photos, index 2 is skipped.
                if (index < viewModel.files.size) {
                    // The file is deleted first, while its name can still be read at this index.
                    File(imagesDir(), viewModel.files[index]).delete()
                    viewModel.removeFile(index)
                }
            }
            .setNegativeButton(R.string.dlg_cancel) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    private inner class CompPhotoHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.photoImage)
        val deleteButton: ImageButton = view.findViewById(R.id.buttonDelete)
    }

    private inner class CompPhotoAdapter : RecyclerView.Adapter<CompPhotoHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CompPhotoHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_comp_photo, parent, false)
            val holder = CompPhotoHolder(view)
            holder.image.setOnClickListener {
                // Read at click time, not at creation, because holders are rebound to other items;
                // it can be NO_POSITION while the item is being removed.
                val position = holder.bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) openPhoto(position)
            }
            holder.deleteButton.setOnClickListener {
                val position = holder.bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) confirmDelete(position)
            }
            return holder
        }

        override fun onBindViewHolder(holder: CompPhotoHolder, position: Int) {
            // Glide.with(fragment) ties the load to the fragment's lifecycle; a missing or
            // unreadable file shows the error drawable.
            Glide.with(this@CompPhotoFragment)
                .load(File(imagesDir(), viewModel.files[position]))
                .centerCrop()
                .error(R.drawable.ic_image_loading_error)
                .into(holder.image)
        }

        override fun getItemCount(): Int {
            return viewModel.files.size
        }
    }
}
