package app.scheduler;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.TimeUnit;

import ub.h_2;

import xb.c_2;

final class HandlerScheduler extends h_2 {
  private final Handler handler;
  private final boolean async;

  HandlerScheduler(Handler handler, boolean async) {
    this.handler = handler;
    this.async = async;
  }

  /**
   * Posts with postDelayed, so the async flag is never applied here; only worker messages can be
   * asynchronous.
   */
  @Override
  public xb.b_2 c(Runnable run, long delay, TimeUnit unit) {
    if (run == null) throw new NullPointerException("run == null");
    if (unit == null) throw new NullPointerException("unit == null");

    run = kc.a_2.o(run);
    ScheduledRunnable scheduled = new ScheduledRunnable(handler, run);
    handler.postDelayed(scheduled, unit.toMillis(delay));
    return scheduled;
  }

  @Override public h_2.b_2 a() {
    return new HandlerWorker(handler, async);
  }

  private static final class HandlerWorker extends h_2.b_2 {
    private final Handler handler;
    private final boolean async;
    private volatile boolean disposed;

    HandlerWorker(Handler handler, boolean async) {
      this.handler = handler;
      this.async = async;
    }

    @Override @SuppressLint("NewApi")
    public xb.b_2 b(Runnable run, long delay, TimeUnit unit) {
      if (run == null) throw new NullPointerException("run == null");
      if (unit == null) throw new NullPointerException("unit == null");

      // After disposal nothing is posted; c_2.a() is returned instead.
      if (disposed) {
        return c_2.a();
      }

      run = kc.a_2.o(run);

      ScheduledRunnable scheduled = new ScheduledRunnable(handler, run);

      Message message = Message.obtain(handler, scheduled);
      // e() removes every pending message tagged with this worker in one
      // removeCallbacksAndMessages call.
      message.obj = this; // Used as token for batch disposal of this worker's runnables.

      // Message.setAsynchronous is public only from API 22, which the NewApi lint suppression
      // covers.
      if (async) {
        message.setAsynchronous(true);
      }

      handler.sendMessageDelayed(message, unit.toMillis(delay));

      // Re-check disposed state for removing in case we were racing a call to dispose().
      if (disposed) {
        handler.removeCallbacks(scheduled);
        return c_2.a();
      }

      return scheduled;
    }

    @Override public void e() {
      disposed = true;
      handler.removeCallbacksAndMessages(this /* token */);
    }

    @Override public boolean h() {
      return disposed;
    }
  }

  private static final class ScheduledRunnable implements Runnable, xb.b_2 {
    private final Handler handler;
    private final Runnable runnable;
    private volatile boolean disposed; // Tracked solely for h().

    ScheduledRunnable(Handler handler, Runnable runnable) {
      this.handler = handler;
      this.runnable = runnable;
    }

    /**
     * Removes the pending post before flagging, so a call before it runs cancels it.
     */
    @Override public void e() {
      handler.removeCallbacks(this);
      disposed = true;
    }

    @Override public boolean h() {
      return disposed;
    }

    /**
     * Throwables are not rethrown to the Handler's looper; they go to kc.a_2.m.
     */
    @Override public void run() {
      try {
        runnable.run();
      } catch (Throwable t) {
        kc.a_2.m(t);
      }
    }
  }
}
