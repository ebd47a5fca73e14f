package app.scheduling;

import java.util.Objects;
import java.util.concurrent.Callable;

import io.reactivex.Scheduler;

import io.reactivex.functions.Function;

import io.reactivex.exceptions.Exceptions;

/**
 * Utility to override default schedulers.
 */
public final class SchedulerPlugins {

    /**
     * Both hooks are volatile, so a hook set on one thread is seen by the next scheduler request
     * on any other thread. Null means no hook is set.
     */
    private static volatile Function<Callable<Scheduler>, Scheduler> callableHook;
    private static volatile Function<Scheduler, Scheduler> schedulerHook;

    /**
     * Checked exceptions from the mapper are passed through Exceptions.propagate. The throw keeps
     * the compiler from requiring a return value.
     */
    static <T, R> R applyUnchecked(Function<T, R> mapper, T value) {
        try {
            return mapper.apply(value);
        } catch (Throwable e) {
            throw Exceptions.propagate(e);
        }
    }

    static Scheduler applyCallableHook(Function<Callable<Scheduler>, Scheduler> mapper, Callable<Scheduler> callable) {
        Scheduler scheduler = applyUnchecked(mapper, callable);
        Objects.requireNonNull(scheduler, "Scheduler Callable returned null");
        return scheduler;
    }

    /**
     * The null check sits inside the try, so its NullPointerException goes through
     * Exceptions.propagate like any other failure of the callable.
     */
    static Scheduler callWithNullCheck(Callable<Scheduler> callable) {
        try {
            Scheduler scheduler = callable.call();
            if (scheduler == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
            return scheduler;
        } catch (Throwable e) {
            throw Exceptions.propagate(e);
        }
    }

    /**
     * Creates an instance of a {@link Scheduler} which is created by the plugin if enabled.
     *
     * @param defaultScheduler
     *     The default scheduler to use if no plugin is present.
     *     this is also the value that will be passed as the parameter to the plugin if present.
     *
     * @return An instance of the default scheduler or the modified scheduler if a plugin is set.
     */
    public static Scheduler createScheduler(Callable<Scheduler> defaultScheduler) {
        Objects.requireNonNull(defaultScheduler, "scheduler == null");

        // The hook is read once, so a concurrent reset between the check and the call cannot cause
        // a NullPointerException.
        Function<Callable<Scheduler>, Scheduler> f = callableHook;
        if (f == null) {
            return callWithNullCheck(defaultScheduler);
        }
        return applyCallableHook(f, defaultScheduler);
    }

    /**
     * Wraps a Scheduler and hooks it if there is a hook for it set. If not, it returns the same scheduler back.
     *
     * @param defaultScheduler
     *     The default Scheduler to use if no plugin is patching it.
     *
     * @return The possibly plugin-modified Scheduler
     */
    public static Scheduler hookScheduler(Scheduler defaultScheduler) {
        Objects.requireNonNull(defaultScheduler, "scheduler == null");

        Function<Scheduler, Scheduler> f = schedulerHook;
        if (f == null) {
            return defaultScheduler;
        }
        return applyUnchecked(f, defaultScheduler);
    }
}
