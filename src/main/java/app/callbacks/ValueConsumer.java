/*
 * Callback that receives one value of type T and returns nothing.
 */
package app.callbacks;

public interface ValueConsumer<T> {
    void accept(T value);
}
