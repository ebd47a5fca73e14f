package app.work;

import androidx.work.impl.WorkDatabase;

import g1.q_2;

/**
 * Keeps the database and the executor. It declares no methods of its own.
 */
public class WorkProgressUpdater implements q_2 {

    final WorkDatabase database;
    final q1.a_2 taskExecutor;
    static final String TAG;

    static {
        TAG = g1.k_2.f("WorkProgressUpdater");
    }


    public WorkProgressUpdater(
            final WorkDatabase workDatabase,
            final q1.a_2 executor) {
        this.database = workDatabase;
        this.taskExecutor = executor;
    }


}
