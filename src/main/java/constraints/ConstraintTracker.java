package constraints;

import android.content.Context;

import g1.k_2;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Abstract class for all the {@link ConstraintTracker}s.
 *
 */
public abstract class ConstraintTracker<T> {

    private static final String TAG = k_2.f("ConstraintTracker");

    protected final Context appContext;
    protected final q1.a_2 taskExecutor;

    /**
     * LinkedHashSet ignores duplicate listeners and keeps registration order, which is also the
     * order listeners are notified in.
     */
    private final Set<k1.a_2<T>> listeners = new LinkedHashSet<>();
    private final Object lock = new Object();
    T currentState;

    ConstraintTracker(Context context, q1.a_2 taskExecutor) {
        // Keeps the application context rather than the one passed in, so the tracker does not
        // hold on to a shorter-lived context.
        this.appContext = context.getApplicationContext();
        this.taskExecutor = taskExecutor;
    }


    /**
     * Adds a new {@link k1.a_2} listener to the {@link ConstraintTracker}.
     *
     */
    public void addListener(k1.a_2<T> listener) {
        synchronized (lock) {
            // A listener that is already registered is ignored and gets no callback.
            if (listeners.add(listener)) {
                // Only the first listener reads the initial state and starts tracking. This
                // happens before the listener is notified, so it never sees an unset state.
                if (listeners.size() == 1) {
                    currentState = getInitialState();
                    k_2.c().a(TAG, String.format("%s: initial state = %s", getClass().getSimpleName(), currentState));
                    startTracking();
                }
                // Every new listener gets the current state at once, on the calling thread and
                // under the lock.
                listener.a(currentState);
            }
        }
    }

    /**
     * Removes the {@link k1.a_2} listener from the {@link ConstraintTracker}.
     *
     */
    public void removeListener(k1.a_2<T> listener) {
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
     * {@link k1.a_2}s.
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
                final List<k1.a_2<T>> listenersList =
                        new ArrayList<k1.a_2<T>>(listeners);
                taskExecutor.a().execute(new Runnable() {
                    @Override
                    public void run() {
                        for (k1.a_2<T> listener : listenersList) {
                            listener.a(currentState);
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
