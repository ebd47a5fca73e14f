/*
 * Sends task statuses as form parameters to ResponseDeliveryTasks_Edit. enqueue chains the photo
 * upload worker ahead of this one, so images go before statuses. Items come from
 * repository.routes, and each one becomes a parameter list in buildItemParams. markSent updates
 * the route status for that item. onSendFinished hands control back to the repository through
 * onSyncFinished.
 */
package com.mirabex.mirabex.workers.queued

import android.content.Context

import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import com.mirabex.mirabex.ALApp
import com.mirabex.mirabex.NameValuePair

import task.model.QueuedTask
import app.sync.DownloadState

/**
Отправка статусов задач
 */

class SendTasksWorker(context: Context, workerParams: WorkerParameters) :
    QueuedSendWorker<QueuedTask>(context, workerParams) {

    override fun getEndpoint() = "ResponseDeliveryTasks_Edit"
    override fun getStateType(): DownloadState.SyncType = DownloadState.SyncType.Tasks
    private val repository = ALApp.getInstance().componentHolder.taskRepository

    companion object {

        /**
         * Отправка всех задач, если есть подключение к интернету.
         * Сначала отправка фото, потом статусов
         */
        @JvmStatic
        fun enqueue(context: Context) {
            // Both requests wait for a connected network.
            val constraints: Constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED).build()
            val taskImagesRequest: OneTimeWorkRequest =
                OneTimeWorkRequest.Builder(SendTasksPhotosWorker::class.java).setConstraints(constraints).build()
            val taskRequest: OneTimeWorkRequest =
                OneTimeWorkRequest.Builder(SendTasksWorker::class.java).setConstraints(constraints).build()
            // Under the unique name with REPLACE, a new enqueue cancels any unfinished chain of
            // that name. Through then(), WorkManager starts the status request only after the
            // photo request succeeds.
            WorkManager.getInstance(context)
                .beginUniqueWork(
                    "SendTasksWorker",
                    ExistingWorkPolicy.REPLACE,
                    taskImagesRequest
                )
                .then(taskRequest)
                .enqueue()
        }
    }

    override fun loadPending() = repository.routes

    /**
     * Route, POS, company, task and status ids are converted with toString; appending an empty
     * string leaves them unchanged.
     */
    override fun buildItemParams(data: QueuedTask): MutableList<NameValuePair> {
        val params: MutableList<NameValuePair> =
            java.util.ArrayList<NameValuePair>()
        params.add(
            NameValuePair(
                "Route_Id", data.routeId.toString() + ""
            )
        )
        params.add(
            NameValuePair(
                "Pos_Ident",
                data.posId.toString() + ""
            )
        )
        params.add(
            NameValuePair(
                "Comp_Id", data.compId.toString() + ""
            )
        )
        params.add(
            NameValuePair(
                "Task_Id", data.taskId.toString() + ""
            )
        )
        params.add(
            NameValuePair(
                "TaskStatus_Id", data.statusId.toString() + ""
            )
        )
        // Task_Value is sent only for status 1; for example, statusId 2 sends no Task_Value.
        if (data.statusId == 1) {
            params.add(
                NameValuePair(
                    "Task_Value",
                    data.taskValue
                )
            )
        }
        if(data.productId > 0) {

        }
        // Product_Id is added for every item, including when it is 0.
        params.add(
            NameValuePair(
                "Product_Id", data.productId.toString() + ""
            )
        )
        params.add(NameValuePair("oper", data.oper))
        return params
    }

    override fun buildBatchParams(items: List<QueuedTask>) = null

    override fun markSent(item: QueuedTask) {
        repository.updateRouteStatus(
            item.routeId, item.posId,
            item.taskId, item.productId
        )
    }

    /**
     * Called once sending ends, so the repository can finish its sync.
     */
    override fun onSendFinished() {
        repository.onSyncFinished()
    }
}
