/*
 * Abstracts creating, measuring and naming one kind of array for a pool.
 */
package image.pool;

interface ArrayPoolType<T> {
    T newArray(int length);

    int getSize(T array);

    int getMaxSize();

    String getName();
}
