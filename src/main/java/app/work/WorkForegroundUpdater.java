/*
 * Moves a running WorkManager job into the foreground. The request is queued on the task executor
 * and answered through a future, which completes once the processor and the foreground service
 * have been told. The job's stored state is checked first, so foreground status can be requested
 * only while the job has not finished.
 */
package app.work;

import android.content.Context;
import android.content.Intent;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.utils.futures.SettableFuture;

import androidx.work.WorkInfo;

import java.util.UUID;

import androidx.work.impl.model.WorkSpecDao;

public class WorkForegroundUpdater implements androidx.work.ForegroundUpdater {

    final androidx.work.impl.foreground.ForegroundProcessor notifier;
    final WorkSpecDao workSpecDao;
    private static final String TAG;
    private final androidx.work.impl.utils.taskexecutor.TaskExecutor taskExecutor;
    static {
        TAG = androidx.work.Logger.tagWithPrefix("WMFgUpdater");
    }

    public WorkForegroundUpdater(
            final WorkDatabase workDatabase,
            final androidx.work.impl.foreground.ForegroundProcessor notifier,
            final androidx.work.impl.utils.taskexecutor.TaskExecutor taskExecutor) {
        this.notifier = notifier;
        this.taskExecutor = taskExecutor;
        this.workSpecDao = workDatabase.workSpecDao();
    }

    @Override
    public com.google.common.util.concurrent.ListenableFuture<Void> setForegroundAsync(final Context context, final UUID id, final androidx.work.ForegroundInfo foregroundInfo) {
        // Every outcome goes through this future: null on success or cancellation, and the thrown
        // error otherwise.
        final SettableFuture future = SettableFuture.create();
        this.taskExecutor.executeOnTaskThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the future is cancelled before the task runs, all of the work is skipped,
                    // and the set below then has no effect on it.
                    if (!future.isCancelled()) {
                        final String workSpecId = id.toString();
                        final WorkInfo.State state = WorkForegroundUpdater.this.workSpecDao.getState(workSpecId);
                        // A missing row, or one for which isFinished() is true, fails the future with the
                        // message below.
                        if (state == null || state.isFinished()) {
                            throw new IllegalStateException("Calls to setForegroundAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result.");
                        }
                        // The processor is told first. Then the notify intent goes to the system
                        // foreground service so it can show the notification from foregroundInfo.
                        WorkForegroundUpdater.this.notifier.startForeground(workSpecId, foregroundInfo);
                        final Intent intent = androidx.work.impl.foreground.SystemForegroundDispatcher.createNotifyIntent(context, workSpecId, foregroundInfo);
                        context.startService(intent);
                    }
                    future.set(null);
                } catch (Throwable t) {
                    future.setException(t);
                }
            }
        });
        return future;
    }
}
