/*
 * Supplies int arrays to an array pool, sizing each one by element count and reporting a maximum
 * size of four.
 */
package image.pool;

public final class IntArrayPool implements ArrayPoolType<int[]> {

    @Override
    public String getName() {
        return "IntegerArrayPool";
    }

    @Override
    public int getMaxSize() {
        return 4;
    }

    @Override
    public int getSize(int[] array) {
        return array.length;
    }

    @Override
    public int[] newArray(int length) {
        return new int[length];
    }
}
