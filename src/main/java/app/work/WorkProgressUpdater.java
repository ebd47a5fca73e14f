/*
 * Saves progress data reported by a WorkManager job, doing the lookup and the write inside one
 * database transaction on the task executor thread. The caller gets a future that succeeds once
 * the data is stored or skipped. The future fails if the job's row cannot be found or the
 * transaction throws.
 */
package app.work;

import android.content.Context;

import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.WorkProgress;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.futures.SettableFuture;

import androidx.work.ProgressUpdater;

import java.util.UUID;

/**
 * Keeps the database and the executor. It declares no methods of its own beyond updateProgress,
 * which stores the progress of a running work item on the task executor.
 */
public class WorkProgressUpdater implements ProgressUpdater {

    final WorkDatabase database;
    final androidx.work.impl.utils.taskexecutor.TaskExecutor taskExecutor;
    static final String TAG;

    static {
        TAG = androidx.work.Logger.tagWithPrefix("WorkProgressUpdater");
    }


    public WorkProgressUpdater(
            final WorkDatabase workDatabase,
            final androidx.work.impl.utils.taskexecutor.TaskExecutor executor) {
        this.database = workDatabase;
        this.taskExecutor = executor;
    }

    @Override
    public com.google.common.util.concurrent.ListenableFuture<Void> updateProgress(final Context context, final UUID id, final Data data) {
        final SettableFuture<Void> future = SettableFuture.create();
        this.taskExecutor.executeOnTaskThread(new Runnable() {
            @Override
            public void run() {
                final String workSpecId = id.toString();
                // Wrapping the read and the insert in one transaction ties the progress write to
                // the state that the check below sees.
                database.beginTransaction();
                try {
                    final WorkSpec workSpec = database.workSpecDao().getWorkSpec(workSpecId);
                    // A missing row fails the future; progress of work that is not running is
                    // dropped with a warning.
                    if (workSpec == null) {
                        throw new IllegalStateException("Calls to setProgressAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result.");
                    }
                    if (workSpec.state == WorkInfo.State.RUNNING) {
                        // Progress is kept only for RUNNING work. Any other state is logged as a
                        // warning, and the future still succeeds with null.
                        database.workProgressDao().insert(new WorkProgress(workSpecId, data));
                    } else {
                        androidx.work.Logger.get().warning(TAG, "Ignoring setProgressAsync(...). WorkSpec (" + workSpecId + ") is not in a RUNNING state.");
                    }
                    future.set(null);
                    // This is reached only when nothing threw. Without it, endTransaction rolls
                    // the work back, so a failed insert stores no progress.
                    database.setTransactionSuccessful();
                } catch (Throwable t) {
                    future.setException(t);
                } finally {
                    // This runs on every path and closes the transaction opened above, whether or
                    // not it was marked successful.
                    database.endTransaction();
                }
            }
        });
        return future;
    }

}
