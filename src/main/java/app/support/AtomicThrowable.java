package app.support;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Collects every error reported to it until terminate() is called; after that addThrowable returns
 * false and nothing more is kept.
 */
public final class AtomicThrowable extends AtomicReference<Throwable> {

    /**
     * Atomically adds the throwable to this.
     *
     * @param throwable the throwable to add
     * @return true if successful, false if this object is terminated
     */
    public boolean addThrowable(Throwable throwable) {
        return ExceptionHelper.addThrowable(this, throwable);
    }

    /**
     * Atomically terminates this object and returns the contents.
     *
     * @return the contents before the termination or ExceptionHelper.TERMINATED
     */
    public Throwable terminate() {
        return ExceptionHelper.terminate(this);
    }
}
