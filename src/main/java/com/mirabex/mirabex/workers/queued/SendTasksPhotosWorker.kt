/*
 * Uploads the image files attached to pending tasks, with pending tasks taken from the task
 * repository. For each task, sendItem splits imageNames into file names, resolves each one under
 * an images folder read from shared preferences, and uploads it through ImageStorage. A missing
 * file or a failed upload writes a message and the value 1 into state. Even one such failure
 * leaves the task status unchanged; it is set only when every file succeeds. No endpoint or
 * request params are supplied, because the network work happens inside sendItem.
 */
package com.mirabex.mirabex.workers.queued

import android.content.Context
import android.net.Uri
import android.widget.Toast

import androidx.preference.PreferenceManager
import androidx.work.WorkerParameters

import com.mirabex.mirabex.AL
import com.mirabex.mirabex.ALApp
import com.mirabex.mirabex.ImageStorage

import app.common.AppLogger
import app.images.ImageConstants
import task.model.AzureTask
import app.files.AppPaths
import app.sync.DownloadState

import java.io.File

import org.apache.log4j.Level

/**
Отправка фото задач
 */


class SendTasksPhotosWorker(context: Context, workerParams: WorkerParameters) :
    QueuedSendWorker<AzureTask>(context, workerParams) {

    override fun getEndpoint(): String? = null
    override fun getStateType(): DownloadState.SyncType = DownloadState.SyncType.TaskImages


    private val repository = ALApp.getInstance().componentHolder.taskRepository
    /**
     * Read once when the worker is constructed: the key IMAGES_PATH, falling back to
     * AppPaths.DEFAULT_IMAGES_PATH.
     */
    private val imagesPath =
        PreferenceManager.getDefaultSharedPreferences(applicationContext)
            .getString("IMAGES_PATH", AppPaths.DEFAULT_IMAGES_PATH)

    override fun loadPending() = repository.pendingTasks

    /**
     * Both builders return null; uploads do not go through form params here.
     */
    override fun buildItemParams(item: AzureTask) = null
    override fun buildBatchParams(items: List<AzureTask>) = null

    override fun sendItem(item: AzureTask) {
        // If imageNames holds two names joined by the separator, two files are tried. The loop
        // keeps going after a failure, so later files are still uploaded and state.label keeps the
        // latest error.
        val splits = item.imageNames.split(ImageConstants.IMAGE_FILENAMES_SEPARATOR)

        var err: String?
        var failed = false
        splits.forEach {
            val f = File(imagesPath, it)
            // A file that is absent counts as a failure, just like an upload error.
            if( f.exists()) {
                val uri = Uri.fromFile(f)
                err = uploadImage(it, uri)
                if(err == null) {
                    // remoteId counts successful uploads. The task is marked as uploaded only
                    // after every file has been uploaded.
                    state.remoteId++
                } else {
                    failed = true
                    state.apply {
                        label = err
                        state = 1
                    }
                }
            }else {
                failed = true
                state.apply {
                    label = "File not found: ${f.absolutePath}"
                    state = 1
                }
            }
        }
        // Status is set through the same repository call that markSent uses.
        if (!failed) {
            repository.setTaskStatus(
                item.routeId,
                item.posId,
                item.taskId,
                item.productId
            )
        }
    }

    override fun markSent(item: AzureTask) {
        repository.setTaskStatus(
            item.routeId, item.posId,
            item.taskId, item.productId
        )
    }

    override fun onSendFinished() {}

    /**
     * Returns null on success, otherwise the caught Throwable's message.
     */
    private fun uploadImage(name: String, uri: Uri): String?  {
        var err: String? = null
        try {
            val inputStream = applicationContext.contentResolver.openInputStream(uri)
            // The byte count passed is whatever available() reports for the opened stream.
            ImageStorage.UploadImage(name, inputStream!!, inputStream.available())
            AppLogger.log(
                logTag,
                Level.DEBUG,
                "имя  изображения в облаке $name"
            )
        } catch (t: Throwable) {
            AppLogger.logError(logTag, t)
            err = t.message
            // The Toast is posted through AL._handler rather than shown from the worker's thread.
            // If that handler is null, only the log entry remains.
            if (AL._handler != null)
            AL._handler!!.post {
                 Toast.makeText(applicationContext, err, Toast.LENGTH_SHORT).show()
            }
        }
        return err
    }
}
