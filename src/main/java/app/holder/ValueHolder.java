/*
 * Generic contract for holding a value, its runtime type, a count and a reset.
 */
package app.holder;

public interface ValueHolder<Z> {
    Z get();
    Class<Z> getValueType();
    int getCount();

    void reset();

}
