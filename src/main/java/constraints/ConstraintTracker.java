package constraints;

import android.content.Context;

import androidx.work.Logger;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Abstract class for all the {@link ConstraintTracker}s.
 *
 */
public abstract class ConstraintTracker<T> {

    private static final String TAG = Logger.tagWithPrefix("ConstraintTracker");

    protected final Context appContext;
    protected final androidx.work.impl.utils.taskexecutor.TaskExecutor taskExecutor;

    /**
     * LinkedHashSet ignores duplicate listeners and keeps registration order, which is also the
     * order listeners are notified in.
     */
    private final Set<androidx.work.impl.constraints.ConstraintListener<T>> listeners = new LinkedHashSet<>();
    private final Object lock = new Object();
    T currentState;

    ConstraintTracker(Context context, androidx.work.impl.utils.taskexecutor.TaskExecutor taskExecutor) {
        // Keeps the application context rather than the one passed in, so the tracker does not
        // hold on to a shorter-lived context.
        this.appContext = context.getApplicationContext();
        this.taskExecutor = taskExecutor;
    }


    /**
     * Adds a new {@link androidx.work.impl.constraints.ConstraintListener} listener to the {@link ConstraintTracker}.
     *
     */
    public void addListener(androidx.work.impl.constraints.ConstraintListener<T> listener) {
        synchronized (lock) {
            // A listener that is already registered is ignored and gets no callback.
            if (listeners.add(listener)) {
                // Only the first listener reads the initial state and starts tracking. This
                // happens before the listener is notified, so it never sees an unset state.
                if (listeners.size() == 1) {
                    currentState = getInitialState();
                    Logger.get().debug(TAG, String.format("%s: initial state = %s", getClass().getSimpleName(), currentState));
                    startTracking();
                }
                // Every new listener gets the current state at once, on the calling thread and
                // under the lock.
                listener.onConstraintChanged(currentState);
            }
        }
    }

    /**
     * Removes the {@link androidx.work.impl.constraints.ConstraintListener} listener from the {@link ConstraintTracker}.
     *
     */
    public void removeListener(androidx.work.impl.constraints.ConstraintListener<T> listener) {
        synchronized (lock) {
            // Tracking stops only when the last listener leaves. Removing an unknown listener does
            // nothing.
            if (listeners.remove(listener) && listeners.isEmpty()) {
                stopTracking();
            }
        }
    }

    /**
     * Sets the new state for the {@link ConstraintTracker} and notifies all the registered
     * {@link androidx.work.impl.constraints.ConstraintListener}s.
     *
     */
    public void setState(final T newState) {
        synchronized (lock) {
            // The identity check covers null to null. Otherwise equals() decides, so a change from
            // or to null still counts.
            if ((currentState != newState)
                    && (currentState == null || !currentState.equals(newState))) {
                currentState = newState;

                // The snapshot lets listeners be added or removed while the task is pending
                // without affecting this dispatch.
                final List<androidx.work.impl.constraints.ConstraintListener<T>> listenersList =
                        new ArrayList<androidx.work.impl.constraints.ConstraintListener<T>>(listeners);
                taskExecutor.getMainThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        for (androidx.work.impl.constraints.ConstraintListener<T> listener : listenersList) {
                            listener.onConstraintChanged(currentState);
                        }
                    }
                });
            }
        }
    }

    /**
     * @return The initial state of the system.
     */
    public abstract T getInitialState();

    /**
     * Starts tracking the constraint that determines the current state.  This method is only called
     * when the number of listeners goes from 0 to 1.
     */
    public abstract void startTracking();

    /**
     * Stops tracking the constraint that determines the current state.  This method is only called
     * when the number of listeners goes from 1 to 0.
     */
    public abstract void stopTracking();
}
