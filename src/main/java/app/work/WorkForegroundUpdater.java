package app.work;

import android.content.Context;
import android.content.Intent;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.utils.futures.d_2;

import g1.u_2;

import java.util.UUID;

import o1.q_2;

/**
 * Reports foreground info for a work item. The check and the service start run on the task
 * executor, and their result comes back through the returned future.
 */
public class WorkForegroundUpdater implements g1.g_2 {

    final n1.a_2 notifier;
    final q_2 workSpecDao;
    private static final String TAG;
    private final q1.a_2 taskExecutor;
    static {
        TAG = g1.k_2.f("WMFgUpdater");
    }

    public WorkForegroundUpdater(
            final WorkDatabase workDatabase,
            final n1.a_2 notifier,
            final q1.a_2 taskExecutor) {
        this.notifier = notifier;
        this.taskExecutor = taskExecutor;
        this.workSpecDao = workDatabase.D();
    }

    @Override
    public y9.a_2<Void> a(final Context context, final UUID id, final g1.f_2 foregroundInfo) {
        final d_2 future = d_2.t();
        this.taskExecutor.b(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the future is already cancelled, the notifier and the service are
                    // skipped, but the future is still completed below.
                    if (!future.isCancelled()) {
                        final String workSpecId = id.toString();
                        final u_2.a_2 state = WorkForegroundUpdater.this.workSpecDao.k(workSpecId);
                        // A missing row, or one for which d() is true, fails the future with the
                        // message below.
                        if (state == null || state.d()) {
                            throw new IllegalStateException("Calls to setForegroundAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result.");
                        }
                        // The notifier is updated before the service intent is started.
                        WorkForegroundUpdater.this.notifier.c(workSpecId, foregroundInfo);
                        final Intent intent = androidx.work.impl.foreground.a_2.b(context, workSpecId, foregroundInfo);
                        context.startService(intent);
                    }
                    future.p(null);
                } catch (Throwable t) {
                    // Any failure, including the IllegalStateException above, goes into the future
                    // and is not thrown on the executor thread.
                    future.q(t);
                }
            }
        });
        return future;
    }
}
