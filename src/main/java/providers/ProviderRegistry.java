/*
 * Builds RxJava schedulers for single, computation, IO, trampoline and new-thread work and exposes
 * the IO one through io(). Each scheduler except the trampoline lives in its own holder class and
 * is reached through a Callable task that RxJavaPlugins.init*Scheduler uses to produce the value
 * stored in a static field. io() then passes that field through RxJavaPlugins.onIoScheduler, so an
 * IO hook set in RxJavaPlugins can replace it at call time.
 */
package providers;

import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.internal.schedulers.TrampolineScheduler;

import java.util.concurrent.Callable;

public final class ProviderRegistry {

    // Lazily created scheduler instances
    final static class SingleHolder {
        static final io.reactivex.Scheduler instance = new SingleScheduler();
    }
    final static class ComputationHolder {
        static final io.reactivex.Scheduler instance = new io.reactivex.internal.schedulers.ComputationScheduler();
    }
    final static class IoHolder {
        static final io.reactivex.Scheduler instance = new io.reactivex.internal.schedulers.IoScheduler();
    }
    final static class NewThreadHolder {
        static final io.reactivex.Scheduler instance = new io.reactivex.internal.schedulers.NewThreadScheduler();
    }

    /**
     * Each task only reads its holder's field, so the scheduler is built by the JVM's
     * initialization of that holder when the task is first called, and the same instance is
     * returned on every later call.
     */
    static final class SingleTask implements Callable<io.reactivex.Scheduler> {
        @Override public io.reactivex.Scheduler call() {
            return SingleHolder.instance;
        }
    }

    static final class ComputationTask implements Callable<io.reactivex.Scheduler> {
        @Override public io.reactivex.Scheduler call() {
            return ComputationHolder.instance;
        }
    }

    static final class IOTask implements Callable<io.reactivex.Scheduler> {
        @Override public io.reactivex.Scheduler call() {
            return IoHolder.instance;
        }
    }

    static final class NewThreadTask implements Callable<io.reactivex.Scheduler> {
        @Override public io.reactivex.Scheduler call() {
            return NewThreadHolder.instance;
        }
    }

    /**
     * Each provider is built from a factory, except TRAMPOLINE, which comes from TrampolineScheduler.instance() directly.
     */
    static final io.reactivex.Scheduler SINGLE = io.reactivex.plugins.RxJavaPlugins.initSingleScheduler(new  SingleTask());
    static final io.reactivex.Scheduler COMPUTATION =io.reactivex.plugins.RxJavaPlugins.initComputationScheduler(new  ComputationTask());
    static final io.reactivex.Scheduler IO =io.reactivex.plugins.RxJavaPlugins.initIoScheduler(new  IOTask());
    /**
     * The trampoline scheduler is taken as-is and is not passed through any RxJavaPlugins init
     * method.
     */
    static final io.reactivex.Scheduler TRAMPOLINE = TrampolineScheduler.instance();
    static final io.reactivex.Scheduler NEW_THREAD =io.reactivex.plugins.RxJavaPlugins.initNewThreadScheduler(new  NewThreadTask());

    public static io.reactivex.Scheduler io(){
        return io.reactivex.plugins.RxJavaPlugins.onIoScheduler(IO);
    }
}
