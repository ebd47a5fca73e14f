/*
 * Callback that turns one value of type T into a result of type R.
 */
package app.callbacks;

public interface ValueMapper<T,R> {
    R map(T value);
}
