package app.support;

import io.reactivex.exceptions.CompositeException;

import java.util.concurrent.atomic.AtomicReference;

public final class ExceptionHelper {

    public static final Throwable TERMINATED = new Terminated();

    public static <T> boolean addThrowable(AtomicReference<Throwable> field, Throwable exception) {
        // Retries whenever another thread changed the field between get and compareAndSet, so no
        // concurrently added error is lost.
        for (; ; ) {
            Throwable current = field.get();

            if (current == TERMINATED) {
                return false;
            }

            Throwable next;
            if (current == null) {
                next = exception;
            } else {
                // A later error is combined with everything held so far instead of replacing it.
                next = new CompositeException(current, exception);
            }

            if (field.compareAndSet(current, next)) {
                return true;
            }
        }
    }

    /**
     * Atomically terminates the target failure container if it is not already terminated.
     * @param field the shared failure container
     * @return the Throwable that was contained before termination, or TERMINATED if it was already terminated
     */
    public static <T> Throwable terminate(AtomicReference<Throwable> field) {
        Throwable current = field.get();
        // Skips the write when already terminated; if another thread terminates first, getAndSet
        // returns TERMINATED.
        if (current != TERMINATED) {
            current = field.getAndSet(TERMINATED);
        }
        return current;
    }

    /**
     * Throws the {@link Error} or the unchecked-wrapped exception at least.
     *
     * @param exception an exception.
     * @return an {@link RuntimeException}.
     */
    public static RuntimeException toRuntimeException(Throwable exception) {
        if (exception instanceof Error) {
            throw (Error) exception;
        } else if (exception instanceof RuntimeException) {
            return (RuntimeException) exception;
        } else {
            return new RuntimeException(exception);
        }
    }

    // Marker that signals the container is terminated
    static final class Terminated extends Throwable {
        Terminated() {
            super("No further exceptions");
        }

        /**
         * No stack trace is captured, because the single instance is only compared by identity.
         */
        @Override
        public Throwable fillInStackTrace() {
            return this;
        }
    }
}
