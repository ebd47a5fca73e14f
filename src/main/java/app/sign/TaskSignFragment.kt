/*
 * Hosts a signature drawing view in a fragment and keeps it in step with the activity-scoped task
 * form view model. When the view model publishes an image file name, the fragment looks for that
 * file in the images folder from shared preferences. If the file is missing, it downloads it with
 * Glide and caches it as a JPEG, then draws it on the view on the main thread. Saving goes the
 * other way: the view's drawing cache is written as a JPEG under the pending name, and that name
 * goes back into the view model.
 */
package app.sign

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.preference.PreferenceManager
import app.common.AppLogger
import app.files.AppPaths
import app.tasks.TaskFormViewModel
import app.tasks.TaskUiState
import com.mirabex.mirabex.ImageStorage
import com.mirabex.mirabex.R
import com.mirabex.mirabex.tasks.executing.single.fragments.sign.MyView
import com.bumptech.glide.Glide
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

class TaskSignFragment : Fragment(), MyView.SignListener, TaskUiState {

    /**
     * Assigned in onCreateView, so saveBitmapToFile or any other use before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mv: MyView

    /**
     * Scoped to the activity, so this instance is shared with the other screens of the task form.
     */
    val viewModel: TaskFormViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is never called and the clear item never appears.
        setHasOptionsMenu(true)
    }
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.task_siqn,menu)
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mv = inflater.inflate(R.layout.fragment_task_sign, container, false) as MyView
        // Turns on the drawing cache that saveBitmapToFile reads.
        mv.isDrawingCacheEnabled = true
        mv.setBackgroundColor(Color.WHITE)
        mv.listener = this

        // Tied to the view lifecycle, so loads stop once the view is destroyed, and each new file
        // name triggers a load.
        viewModel.imageFileNames.observe(viewLifecycleOwner) { loadImage(it) }

        return mv
    }
    override fun  onOptionsItemSelected(item: MenuItem):Boolean {
        val id = item.itemId

        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_clear) {
            mv.clear()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    private fun loadImage(imageFileName: String?) {
        // Null or empty names are ignored, so the current drawing is left as it is.
        if (!TextUtils.isEmpty(imageFileName)) {
            // Captured before leaving the main thread, because the coroutine outlives any
            // guarantee that the fragment is attached.
            val appContext = requireContext().applicationContext
            CoroutineScope(Dispatchers.IO).launch {
                    val preferences = PreferenceManager.getDefaultSharedPreferences(appContext)


                    val signImageFile = File(preferences.getString("IMAGES_PATH", AppPaths.DEFAULT_IMAGES_PATH), imageFileName)
                // Download the image and cache it locally when it is not there yet
                if (!signImageFile.exists()) {
                    val uri = Uri.parse(ImageStorage.getImageUrl(imageFileName))
                    try {
                        // submit().get() blocks this IO thread until the download finishes. If it
                        // fails, the error is printed and decoding below finds no file.
                        val bitmap = Glide.with(appContext).asBitmap().load(uri).submit().get()

                        val out: OutputStream = FileOutputStream(signImageFile)
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                        } finally {
                            out.close()
                        }
                    }
                    catch (e: Exception) { e.printStackTrace() }

                }
           // decodeFile returns null for a missing or unreadable file, and then nothing is drawn.
           val bitmap = BitmapFactory.decodeFile(signImageFile.absolutePath)
           if (bitmap != null) {

                // post moves the drawing onto the UI thread, the only thread that may touch views.
                mv.post {
                    mv.drawBitmap(bitmap)
                    mv.invalidate()}

                    }




            }
        }
    }


    fun saveBitmapToFile(): String? {
        val imageFileName = viewModel.pendingImageName
        mv.isDrawingCacheEnabled = true
        val bitmap = mv.drawingCache
        var result: String? = null
        val preferences = PreferenceManager.getDefaultSharedPreferences(
            this@TaskSignFragment.requireContext()
        )
        val fileFolder = preferences.getString("IMAGES_PATH", AppPaths.DEFAULT_IMAGES_PATH)
        val dir = File(fileFolder)
        if (dir.exists() == false) {
            dir.mkdirs()
        }

        val file = File(dir, imageFileName)

        try {
            if (!file.exists()) {
                file.createNewFile()
            }

            val stream = FileOutputStream(file)

            try {
                // Quality 10 of 100 keeps stored signatures small, unlike the quality 100 used
                // when caching downloads.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 10, stream)
            } finally {
                stream.close()
            }
            // Set only after the write succeeds, so any exception leaves the result null.
            result = imageFileName
            mv.invalidate()
        } catch (e: Exception) {
            AppLogger.logError("TaskSignFragment", e)
        }
        finally {
            mv.isDrawingCacheEnabled = false
        }
        return result
    }

    override fun isBusy(): Boolean {
        val imageFileName = saveBitmapToFile()


        if (!TextUtils.isEmpty(imageFileName)) {

            // Setting this also fires the observer in onCreateView, which reloads the saved file
            // onto the view.
            viewModel.imageFileNames.value = imageFileName
            return  true
        }

        return false
    }

    override fun isReadOnly(): Boolean {
        try {


            // The result is true only if saveTask returns; any Throwable is logged and the result
            // is false.
            viewModel.saveTask()

            return true
        } catch (e: Throwable) {
            AppLogger.logError("TaskSignFragment", e)
        }

        return false
    }


    override fun onSignChanged() {
        viewModel.changed.value = true

    }


    companion object {
    }
}
