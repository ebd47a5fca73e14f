/*
 * Implements an RxJava Scheduler that runs work by posting it to an Android Handler, so tasks
 * execute on that Handler's looper thread. Direct scheduling posts a ScheduledRunnable wrapper.
 * Each Worker sends Messages tagged with itself, so its dispose can drop all of its pending tasks
 * at once. When the async flag is set, worker messages are marked asynchronous. ScheduledRunnable
 * sends task errors to RxJavaPlugins and lets a single task be cancelled.
 */
package app.scheduler;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.TimeUnit;

import io.reactivex.Scheduler;

import io.reactivex.disposables.Disposables;

final class HandlerScheduler extends Scheduler {
  private final Handler handler;
  private final boolean async;

  HandlerScheduler(Handler handler, boolean async) {
    this.handler = handler;
    this.async = async;
  }

  @Override
  public io.reactivex.disposables.Disposable scheduleDirect(Runnable run, long delay, TimeUnit unit) {
    if (run == null) throw new NullPointerException("run == null");
    if (unit == null) throw new NullPointerException("unit == null");

    // Applies any installed RxJavaPlugins schedule hook before wrapping, so the runnable returned
    // by the hook is the one posted.
    run = io.reactivex.plugins.RxJavaPlugins.onSchedule(run);
    ScheduledRunnable scheduled = new ScheduledRunnable(handler, run);
    // TimeUnit.toMillis truncates, so a delay of 500 microseconds is posted with a 0 ms delay.
    handler.postDelayed(scheduled, unit.toMillis(delay));
    return scheduled;
  }

  @Override public Scheduler.Worker createWorker() {
    // Each call returns a fresh worker with its own disposed flag, sharing this scheduler's
    // Handler.
    return new HandlerWorker(handler, async);
  }

  private static final class HandlerWorker extends Scheduler.Worker {
    private final Handler handler;
    private final boolean async;
    /**
     * Volatile because dispose may run on another thread while schedule reads the flag before and
     * after posting.
     */
    private volatile boolean disposed;

    HandlerWorker(Handler handler, boolean async) {
      this.handler = handler;
      this.async = async;
    }

    @Override @SuppressLint("NewApi")
    public io.reactivex.disposables.Disposable schedule(Runnable run, long delay, TimeUnit unit) {
      if (run == null) throw new NullPointerException("run == null");
      if (unit == null) throw new NullPointerException("unit == null");

      // After disposal nothing is posted; Disposables.disposed() is returned instead.
      if (disposed) {
        return Disposables.disposed();
      }

      run = io.reactivex.plugins.RxJavaPlugins.onSchedule(run);

      ScheduledRunnable scheduled = new ScheduledRunnable(handler, run);

      // A Message obtained with a callback makes the Handler run scheduled directly rather than
      // calling handleMessage.
      Message message = Message.obtain(handler, scheduled);
      // dispose() removes every pending message tagged with this worker in one
      // removeCallbacksAndMessages call.
      message.obj = this; // Used as token for batch disposal of this worker's runnables.

      if (async) {
        // Asynchronous messages are not held back by synchronization barriers in the looper's
        // queue.
        message.setAsynchronous(true);
      }

      handler.sendMessageDelayed(message, unit.toMillis(delay));

      // Re-check disposed state for removing in case we were racing a call to dispose().
      if (disposed) {
        handler.removeCallbacks(scheduled);
        return Disposables.disposed();
      }

      return scheduled;
    }

    @Override public void dispose() {
      disposed = true;
      handler.removeCallbacksAndMessages(this /* token */);
    }

    @Override public boolean isDisposed() {
      return disposed;
    }
  }

  private static final class ScheduledRunnable implements Runnable, io.reactivex.disposables.Disposable {
    private final Handler handler;
    private final Runnable runnable;
    private volatile boolean disposed; // Tracked solely for isDisposed().

    ScheduledRunnable(Handler handler, Runnable runnable) {
      this.handler = handler;
      this.runnable = runnable;
    }

    @Override public void dispose() {
      // Removes the task only if it is still queued; a task that is already running is not
      // interrupted.
      handler.removeCallbacks(this);
      disposed = true;
    }

    @Override public boolean isDisposed() {
      return disposed;
    }

    /**
     * Throwables are not rethrown to the Handler's looper; they go to RxJavaPlugins.onError.
     */
    @Override public void run() {
      try {
        runnable.run();
      } catch (Throwable t) {
        io.reactivex.plugins.RxJavaPlugins.onError(t);
      }
    }
  }
}
