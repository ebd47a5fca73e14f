package app.work;

import androidx.work.impl.WorkDatabase;

import androidx.work.ProgressUpdater;

/**
 * Keeps the database and the executor. It declares no methods of its own.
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


}
