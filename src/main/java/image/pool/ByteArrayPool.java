/*
 * Supplies byte arrays to an array pool, sizing each one by its length and reporting a maximum
 * size of one.
 */
package image.pool;

public final class ByteArrayPool implements ArrayPoolType<byte[]> {
    @Override
    public byte[] newArray(int length) {
        return new byte[length];
    }

    @Override
    public int getSize(byte[] array) {
        return array.length;
    }

    @Override
    public int getMaxSize() {
        return 1;
    }

    @Override
    public String getName() {
        return "ByteArrayPool";
    }

}
